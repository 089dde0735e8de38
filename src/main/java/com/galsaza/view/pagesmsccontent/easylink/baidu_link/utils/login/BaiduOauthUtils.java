/*
 * Holds pairing state shared across the app through a lazily created singleton: the oauthRunning
 * flag, the OAuth type, the current device and a list of known devices. OauthCodePair reads
 * isOauthRunning through getInstance to choose which client id its OAuth request uses. oauthType
 * starts as AUTHORIZATION_CODE and this class has no setter for it. Only the creation of the
 * instance is guarded by a lock; reads and writes of the fields are not.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.BaiduFinalListManager;

import java.util.ArrayList;
import java.util.List;

public class BaiduOauthUtils {
    private static BaiduOauthUtils instance;
    public boolean oauthRunning = false;
    private BaiduFinalListManager.OauthType oauthType = BaiduFinalListManager.OauthType.AUTHORIZATION_CODE;
    private DuerDevice currentDevice;
    public List<DuerDevice> devices = new ArrayList<>();

    public BaiduOauthUtils() {

    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each creating one.
     */
    public static BaiduOauthUtils getInstance() {
        if (instance == null) {
            synchronized (BaiduOauthUtils.class) {
                if (instance == null) {
                    instance = new BaiduOauthUtils();
                }
            }
        }
        return instance;
    }

    public boolean isOauthRunning() {
        return oauthRunning;
    }

    public void setOauthRunning(boolean oauthRunning) {
        this.oauthRunning = oauthRunning;
    }

    public BaiduFinalListManager.OauthType getOauthType() {
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK","getOauthType: "+oauthType);
        return oauthType;
    }


    public void addDevice(DuerDevice device) {
        // contains relies on DuerDevice equals, so a device that is already in the list is not
        // added again.
        if (!devices.contains(device)) devices.add(device);
    }


    public DuerDevice getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(DuerDevice currentDevice) {
        this.currentDevice = currentDevice;
    }

}
