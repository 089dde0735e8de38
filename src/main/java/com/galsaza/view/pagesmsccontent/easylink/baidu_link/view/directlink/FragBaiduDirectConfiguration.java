/*
 * Drives the direct (AP) network setup of a Baidu speaker and then binds the speaker to the user's
 * account. When the view is created it starts a spinning loader and runs DuerlinkConfigManager
 * with the AP device, ticket and session key from the base class. A returned DuerDevice is kept in
 * device2 and paired through DevicePairWrapper; on success it is added to BaiduOauthUtils and
 * FragBaiduDirectSuccess opens with the device IP. A second path, started by OauthResultCallback,
 * connects device2 locally, asks for a passport pair and waits for AuthenticationObserver
 * messages. Each failure path shown sends LinkDeviceAddActivity to LINK_BAIDU_DIRECT_FAILED, and
 * onStop stops configuration and drops the listeners.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.config.DuerlinkConfigManager;
import com.baidu.duer.smartmate.duerlink.config.DuerlinkConfigState;
import com.baidu.duer.smartmate.duerlink.config.IDuerlinkConfigListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.controller.AuthenticationObserver;
import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.BaiduFinalListManager;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login.BaiduOauthUtils;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.pair.DevicePairWrapper;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import config.GlobalUIConfig;

/**
 * 百度直连配网
 *
 * @ClassName: FragBaiduDirectConfiguration
 */
public class FragBaiduDirectConfiguration extends FragBaiduLinkBase implements IInitView {
    private Activity activity;
    private TextView connectingText;
    private TextView label1Text;
    private ImageView loadingImage;
    private View rootView = null;
    private LocalWifiPwd wifiPwd;
    private TextView label0Text;

    private final boolean enabled = true;
    private BaiduFinalListManager.AuthenticationType authType = BaiduFinalListManager.AuthenticationType.PASSPORT_PAIR;
    /**
     * Rebuilt by initViews each time the view is created, and stopped in onStop.
     */
    private DuerlinkConfigManager configManager = null;
    /**
     * Device returned by a successful configuration; it is null until then and is read by the
     * pairing listeners, the success page and onStop.
     */
    private DuerDevice device2 = null;
    /**
     * Only onLocalConnected acts: once the phone reaches the device on the local network it asks
     * for a passport pair, and the answer arrives at authObserver.
     */
    private IConnectionListener connectionListener = new IConnectionListener() {
        @Override
        public void onConnected() {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration IConnectionListener onConnected");
        }

        @Override
        public void onLocalConnected() {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration IConnectionListener onLocalConnected");

            device2.getControllerManager().passportPair();
        }

        @Override
        public void onConnectionFailed() {
            LogsUtil.logError("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration IConnectionListener onConnectionFailed");
        }

        @Override
        public void onDisconnected() {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration IConnectionListener onDisconnected");
        }
    };

    /**
     * Receives pairing results once startAccountPair has registered it on device2's controller
     * manager.
     */
    private AuthenticationObserver authObserver = new AuthenticationObserver() {
        @Override
        public void onDataChanaged(String key, AuthenticationMessage value) {
            handleAuthMessage(key, value);
        }

        // A verified PassportPairReturn or ThirdPartyPairReturn adds device2 and opens the success
        // page, and only the passport case also marks the controller as verified. Any other key, a
        // null message or a failed verification goes to the failure step. The getActivity checks
        // skip navigation once the fragment is detached.
        public void handleAuthMessage(String key, AuthenticationMessage authMessage) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration  AuthenticationObserver onDataChanaged, type:" + key + ", msg:" + authMessage);
            if ("PassportPairReturn".equals(key) && authMessage != null && authMessage.isVerifySucc()) {
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration  AuthenticationObserver onDataChanaged_PassportPairReturn success");
                device2.getControllerManager().setVerifySucc(true);
                BaiduOauthUtils.getInstance().addDevice(device2);

                if (getActivity() != null) {
                    FragBaiduDirectSuccess fragBaiduDirectSuccess = new FragBaiduDirectSuccess();
                    fragBaiduDirectSuccess.setDeviceId(device2.getIp());
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragBaiduDirectSuccess, true);
                }
            } else if ("ThirdPartyPairReturn".equals(key) && authMessage != null && authMessage.isVerifySucc()) {
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration  AuthenticationObserver onDataChanaged_ThirdPartyPairReturn success");
                BaiduOauthUtils.getInstance().addDevice(device2);

                if (getActivity() != null) {
                    FragBaiduDirectSuccess fragBaiduDirectSuccess = new FragBaiduDirectSuccess();
                    fragBaiduDirectSuccess.setDeviceId(device2.getIp());
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragBaiduDirectSuccess, true);
                }
            } else {
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_FAILED);
                }
            }
        }

        @Override
        public void onDeviceCodePairReturn(DeviceCodePairReturnPayload payload) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across view recreation, but the rest of this method still runs
        // each time, so initViews builds a new config manager and restarts configuration.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_baidu_direct_configuration, null);
        }
        activity = getActivity();
        // initViews must run before initSkin, because it finds the views that initSkin colours; it
        // also starts the loader and the configuration.
        initViews();
        initEvents();
        initSkin();
        setupNavigation(this.rootView);
        return this.rootView;
    }

    public void initViews() {

        wifiPwd = new LocalWifiPwd(getActivity());
        // Built on the application context, so the manager gets no reference to the activity
        // itself.
        configManager = new DuerlinkConfigManager(getActivity().getApplicationContext());
        this.connectingText = (TextView) this.rootView.findViewById(R.id.txt_connecting);
        this.label1Text = (TextView) this.rootView.findViewById(R.id.txt_label1);
        this.loadingImage = (ImageView) this.rootView.findViewById(R.id.anim_load);
        label0Text = (TextView) this.rootView.findViewById(R.id.tv_label0);


        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_CONNECTING"));
        if (label0Text != null) {
            label0Text.setText(SkinResourcesUtils.resolveString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }
        FontUtil.setTextWithStyle(connectingText, SkinResourcesUtils.resolveString("adddevice_Connecting___"), 0);
        // YYYY is replaced with the target network's name, which is decoded from the hex form in
        // which the scan item keeps its SSID.
        String message1 = "智能音箱连接到网络YYYY。".replace(
                "YYYY",
                ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid)
        );
        FontUtil.setTextWithStyle(label1Text, message1, 0);

        // Configuration starts as soon as the views are ready; the Next button is hidden above, so
        // the user has nothing to press first.
        startLoadingFlow();
    }

    public void initEvents() {

    }

    public void initSkin() {
        applySkinColors();
    }

    private void applySkinColors() {
        if (connectingText != null) {
            connectingText.setTextColor(config.GlobalUIConfig.contentTextColor);
        }
        if (label1Text != null) {
            label1Text.setTextColor(config.GlobalUIConfig.hintTextColor);
        }


        setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.backgroundColor));
        setTitleColor(rootView, GlobalUIConfig.titleColor);

    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        returnToSearch();
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    private void startLoadingFlow() {
        startRotateAnimation();
        startApConfig();
    }

    private void startRotateAnimation() {
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the image spins about its own centre
        // (0.5, 0.5). One turn takes 3000 ms, the linear interpolator keeps the speed steady
        // across turns, and Integer.MAX_VALUE repeats keep it turning while the page is shown.
        RotateAnimation operatingAnim = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setRepeatMode(-1);
        operatingAnim.setRepeatCount(Integer.MAX_VALUE);
        operatingAnim.setDuration(3000);
        operatingAnim.setInterpolator(lin);
        this.loadingImage.startAnimation(operatingAnim);
    }

    private void startApConfig() {
        // All three values come from the base class; the ticket is passed as the client id and the
        // session key as the access token.
        DuerApDevice duerApDevice = loadProductList();
        String clientId = getTicket();
        String accessToken = getSessionKey();
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp 开始配网");
        configManager.startConfig(duerApDevice, clientId, accessToken, new IDuerlinkConfigListener() {
            @Override
            public void onSuccess(DuerDevice device) {
                // While OAuth is running, the log prints a fixed text instead of the device's
                // client id.
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp onSuccess, ClientId: " + (BaiduOauthUtils.getInstance().isOauthRunning() ? "YOUR_CLIENT_ID" : (device != null ? device.getClientId() : null)));
                // A success callback with no device is treated as a failure, because bindAccount
                // and the success page both need device2.
                if (device != null) {
                    device2 = device;
                    bindAccount();
                } else {
                    LogsUtil.logError("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp onSuccess, but device is null");
                    if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_FAILED);
                    }
                }
            }

            @Override
            public void onFail(DuerlinkError duerlinkError) {
                // Any configuration error ends on the failure step, while state changes are only
                // logged.
                LogsUtil.logError("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp onFail:" + duerlinkError.toString());
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_FAILED);
                }
            }

            @Override
            public void onStateChanged(DuerlinkConfigState duerlinkConfigState) {
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp onStateChanged:" + duerlinkConfigState.toString());
            }
        });
    }

    /**
     * Package-private so that the nested OauthResultCallback can start it after authorization. The
     * listener passed to connect triggers the passport pair, and the observer registered next
     * receives its result.
     */
    final void startAccountPair() {
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration accountPair 开始配对流程");
        device2.connect(getActivity().getApplication(), connectionListener);
        device2.getControllerManager().registerAuthenticationObserver(authObserver);
    }

    @Override
    public void onStop() {
        // configManager or device2 may still be null if the view was never created or
        // configuration had not succeeded, hence the checks before releasing them.
        super.onStop();
        if (configManager != null) {
            configManager.stopConfig();
        }
        if (device2 != null) {
            device2.unregisterConnectionListener(connectionListener);
            device2.getControllerManager().unregisterAuthenticationObserver(authObserver);
        }
    }

    /**
     * Pairs device2 with the account using the OAuth type that BaiduOauthUtils currently holds.
     * Success adds the device and opens the success page, and any error code goes to the failure
     * step.
     */
    private void bindAccount() {
        DevicePairWrapper devicePairWrapper = new DevicePairWrapper(getActivity(), device2, new IResponseCallback() {
            @Override
            public void onSuccess() {
                BaiduOauthUtils.getInstance().addDevice(device2);
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration 帐号绑定成功");
                openSuccessPage();
            }

            @Override
            public void onError(long l, String msg) {
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration 帐号绑定失败, code:" + l + ", msg:" + msg);
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_FAILED);
                }
            }
        });
        devicePairWrapper.startPair(BaiduOauthUtils.getInstance().getOauthType());
    }

    private void openSuccessPage() {

        // The success page gets device2's IP as its device id; nothing happens if the fragment is
        // already detached.
        if (getActivity() != null) {
            FragBaiduDirectSuccess fragBaiduDirectSuccess = new FragBaiduDirectSuccess();
            fragBaiduDirectSuccess.setDeviceId(device2.getIp());
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragBaiduDirectSuccess, true);
        }
    }

    /**
     * Static, so it reaches the fragment only through owner. A finished authorization starts the
     * local-connect pairing, while an error is only logged and the page stays as it is.
     */
    static class OauthResultCallback implements IOauthCallback {
        final FragBaiduDirectConfiguration owner;

        OauthResultCallback(FragBaiduDirectConfiguration fragBaiduDirectConfiguration) {
            this.owner = fragBaiduDirectConfiguration;
        }

        @Override
        public void onFinished(String result) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration 小度授权成功");
            owner.startAccountPair();
        }

        @Override
        public void onError(int code, String message) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration 小度授权失败，code:" + code + "msg:" + message);
        }
    }
}
