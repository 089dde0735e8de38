/*
 * Waits for a freshly configured device to reappear, then moves the LinkDeviceAddActivity wizard
 * to its success or retry step. onCreate starts a timer that ticks at once and then every 2 s.
 * Each tick looks the device up by uuid, accepts it only if its ip equals deviceId, and otherwise
 * triggers a new search. After 40 s the tick moves to the retry step. setDeviceUuid must be called
 * before onCreate, because the first tick dereferences deviceUuid immediately.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FragEasyLinkDeviceStatus extends FragEasyLinkBackBase implements
        IInitView {

    TextView configHintText;
    TextView waitText;

    private String deviceId;
    private String deviceUuid;
    private View rootView = null;
    private ImageView waitingImage = null;
    /**
     * A Handler with no looper argument binds to the looper of the thread that constructs the
     * fragment; step changes are posted through it from the timer thread.
     */
    private Handler handler = new Handler();

    /**
     * 设置发现设备的ID
     *
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        // Compared against the discovered device's ip, so this value is matched as an IP address.
        this.deviceId = deviceId;
    }

    public void setDeviceUuid(String uuid) {
        deviceUuid = uuid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Elapsed wall-clock time decides the timeout; with 2 s ticks the retry step comes
                // on the first tick past 40 s.
                if (System.currentTimeMillis() - startTime > 40 * 1000) {
                    LogsUtil.logDebug("MUZO-UI","ezlink link device status timeout");
                    if (timer != null) {
                        timer.cancel();
                    }
                    notifyLinkRetry();
                } else {
                    // The manager is queried with the "uuid:" prefix: "abc" becomes "uuid:abc",
                    // and "uuid:abc" is left unchanged.
                    String strUuid =deviceUuid.contains("uuid:")?deviceUuid:"uuid:"+deviceUuid;
                    DeviceItem discoveredDevice = WAUpnpDeviceManager.getInstance().getDevice(strUuid);
                    if (discoveredDevice != null){
                        // A device found under the uuid but at another ip does not count; polling
                        // goes on.
                        if (discoveredDevice.ip.equals(deviceId)) {
                            LogsUtil.logDebug("MUZO-UI","ezlink link get device success");
                            if (timer != null) {
                                timer.cancel();
                            }
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            onDeviceFound(discoveredDevice);
                        }
                    }
                    // Every tick that has not timed out starts another search, so a device that is
                    // not yet listed can be found on a later tick.
                    WAApplication.instance.searchTemplate.search();
                }
            }
        }, 0, 2000);

    }

    private void onDeviceFound(DeviceItem result) {
        // swtich deviceItem
        ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(result);
        notifyLinkSuccess();
    }

    private void notifyLinkSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((LinkDeviceAddActivity) getActivity())
                        .goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
            }
        });
    }

    private void notifyLinkRetry() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_config_network,
                    null);
        } else {
            // A reused root view is removed from its old parent first, because a view can have
            // only one parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        initViews();
        initListeners();
        initHelpers();
        return rootView;
    }

    public void initViews() {
        waitingImage = (ImageView) rootView.findViewById(R.id.connect_wating);
        configHintText = (TextView) rootView.findViewById(R.id.txt_config_net);
        waitText = (TextView) rootView.findViewById(R.id.txt_wait);
        setPrevShown(rootView, false);
        setNextShown(rootView, false);
        setTitleShown(rootView, false);

        configHintText.setText(SkinResourcesUtils
                .resolveString("adddevice_to_continue_configure_process"));
        waitText.setText(SkinResourcesUtils
                .resolveString("adddevice_Please_wait"));
    }

    public void initListeners() {

    }

    // 启动等待动画
    public void initHelpers() {
        if (waitingImage != null) {
            // The image's background must be an AnimationDrawable; setOneShot(false) makes it loop
            // until the view goes away.
            AnimationDrawable drawable = ((AnimationDrawable) waitingImage.getBackground());
            drawable.setOneShot(false);
            drawable.start();
        }
    }

}
