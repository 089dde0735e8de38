/*
 * Presents a menu of buttons that each open one of the assistant SDK's web pages in web_layout.
 * The menu is hidden while a page is open and restored when the back button pops the fragment back
 * stack. During view setup, initUtils shows a loading dialog and fetches the current device's
 * profile through XiaoDuAction. On success it starts LAN discovery for a device whose client id
 * matches the profile's deviceId. The match is stored as current in the BaiduOauthUtils singleton
 * and connected, and onConnected marks it verified and hides the dialog. The web pages read that
 * shared current device, so none opens before one is set.
 */
package com.galsaza.view.pagesmsccontent.baiduwithxiaodu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.WebType;
import com.baidu.duer.smartmate.out.bean.DeviceBean;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosProfileInfo;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.action.XiaoDuAction;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login.BaiduOauthUtils;

import java.util.List;

public class FragAdditionFunctionWithXiaodu extends FragTabBackBase implements IInitView {
    /**
     * Kept across view recreation because onCreateView inflates only when it is null. initView,
     * bindSlots and the profile request still rerun on the same view each time.
     */
    private View rootView;

    private RelativeLayout webLayout;
    private RelativeLayout btnLayout;
    private Button backButton;
    private Button smartHomeButton;
    private Button skillStoreButton;
    private Button resourceButton;
    private Button unicastButton;
    private Button orderCenterButton;
    private Button chatFlowButton;

    private final String logTag = "FragAdditionFunctionWithXiaodu ";

    private DuerlinkDiscoveryManager discoveryManager;
    /**
     * Filled from the profile's deviceId before discovery starts; discovered devices are matched
     * against it.
     */
    private String clientId = "";
    /**
     * Passed to showLoadingWithTimeout as the bound on how long the dialog waits for a connection.
     */
    private final int timeout = 20000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_addition_function_with_xiaodu, null);
        }

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void initView() {
        webLayout = (RelativeLayout) rootView.findViewById(R.id.web_layout);
        btnLayout = (RelativeLayout) rootView.findViewById(R.id.btn_layout);
        backButton = (Button) rootView.findViewById(R.id.vback);
        smartHomeButton = (Button) rootView.findViewById(R.id.btn_smarthome);
        skillStoreButton = (Button) rootView.findViewById(R.id.btn_skillstore);
        resourceButton = (Button) rootView.findViewById(R.id.btn_resource);
        unicastButton = (Button) rootView.findViewById(R.id.btn_unicast);
        orderCenterButton = (Button) rootView.findViewById(R.id.btn_order_center);
        chatFlowButton = (Button) rootView.findViewById(R.id.btn_chat_flow);

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        smartHomeButton.setOnClickListener(clickListener);
        skillStoreButton.setOnClickListener(clickListener);
        resourceButton.setOnClickListener(clickListener);
        unicastButton.setOnClickListener(clickListener);
        orderCenterButton.setOnClickListener(clickListener);
        chatFlowButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    private void onButtonClick(View v) {
        // Clicks that arrive after the fragment has left its activity are ignored.
        if (getActivity() == null) {
            return;
        }

        if (v == backButton) {
            if (getActivity() != null) {
                // The activity's fragment back stack tells whether a web page is open. A positive
                // count pops one entry and brings the menu back. At zero, a
                // MusicContentPagersActivity host is asked to show its left page instead.
                final int backCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();

                if (backCount > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();

                    btnLayout.setVisibility(View.VISIBLE);
                    webLayout.setVisibility(View.GONE);
                } else {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                    }
                }
            }

        } else if (v == smartHomeButton) {
            showWebFragment(WebType.SMARTHOME);
        } else if (v == skillStoreButton) {
            showWebFragment(WebType.SKILLSTORE);
        } else if (v == resourceButton) {
            showWebFragment(WebType.RESOURCE_ACCOUNT);
        } else if (v == unicastButton) {
            showWebFragment(WebType.UNICAST);
        } else if (v == orderCenterButton) {
            showWebFragment(WebType.ORDER_CENTER);
        } else if (v == chatFlowButton) {
            showWebFragment(WebType.CHAT_FLOW);
        }
    }

    @Override
    public void initUtils() {
        // Created before the profile request because its success callback starts discovery on this
        // manager. onDestroy nulls it, and the callback's null check then skips discovery.
        discoveryManager = new DuerlinkDiscoveryManager(getActivity());
        // Only connectionListener.onConnected hides this dialog. A failed profile, failed
        // discovery or missing device leaves it up until the timeout.
        WAApplication.instance.showLoadingWithTimeout(getActivity(), (long) timeout, null);

        XiaoDuAction.getProfile(WAApplication.instance.currentDevice, new XiaoDuAction.IProfileInfoCallback() {
            @Override
            public void onSuccess(DuerosProfileInfo dueros) {
                clientId = dueros.deviceId;

                if (discoveryManager != null) {
                    discoveryManager.startLanDiscovery(discoveryListener);
                }
            }

            // Failure is ignored: no discovery starts and clientId stays empty.
            @Override
            public void onFailure(int status, Exception e) {

            }
        });
        initExtra();
    }

    /**
     * Only onConnected acts, marking the shared current device verified and hiding the loading
     * dialog. The other callbacks only log, so a failed or lost connection leaves the dialog to
     * its timeout.
     */
    private IConnectionListener connectionListener = new IConnectionListener() {
        @Override
        public void onConnected() {
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", logTag + " getConnectedType onConnected");
            BaiduOauthUtils.getInstance().getCurrentDevice().setVerifySucc();
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onLocalConnected() {
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", logTag + " getConnectedType onLocalConnected");

        }

        @Override
        public void onConnectionFailed() {
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", logTag + " getConnectedType onConnectionFailed");

        }

        @Override
        public void onDisconnected() {
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", logTag + " getConnectedType onDisconnected");

        }
    };

    private IDuerlinkLanDiscoveryListener discoveryListener = new IDuerlinkLanDiscoveryListener() {
        @Override
        public void onDiscovery(DuerDevice duerDevice) {
            // Devices whose client id differs from the profile's are ignored. A match becomes the
            // shared current device and is connected, then discovery is stopped.
            if ((duerDevice != null) && clientId.equals(duerDevice.getClientId())) {
                LogsUtil.logInfo("XIAODUZHIJIA_LINK", logTag + " mDiscoveryListener onDiscovery, Current DuerDevice:" + duerDevice);

                BaiduOauthUtils.getInstance().setCurrentDevice(duerDevice);
                connectDevice(BaiduOauthUtils.getInstance().getCurrentDevice());

                discoveryManager.stopLanDiscovery();
            }
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> list) {

        }

        @Override
        public void onDiscoveryFail(DuerlinkError duerlinkError) {

        }
    };

    private void initExtra() {

    }

    /**
     * Opens nothing until a current device is set, by discovery or DeviceListCallback. UNICAST and
     * CHAT_FLOW pages are built with that device, the others only with the activity. The menu is
     * then hidden and the page placed in web_layout; the back button reverses both.
     */
    private void showWebFragment(WebType type) {
        DuerDevice duerDevice = BaiduOauthUtils.getInstance().getCurrentDevice();

        if (duerDevice != null) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", logTag + " Current selected type is " + type + ", is Connected? " + duerDevice.isConnected());

            WebViewFragment fragment = null;
            if (WebType.SMARTHOME.equals(type)) {
                fragment = DuerSDK.getDuerWebViewFragment(type, getActivity());
            } else if (WebType.SKILLSTORE.equals(type)) {
                fragment = DuerSDK.getDuerWebViewFragment(type, getActivity());
            } else if (WebType.RESOURCE_ACCOUNT.equals(type)) {
                fragment = DuerSDK.getDuerWebViewFragment(type, getActivity());
            } else if (WebType.UNICAST.equals(type) && (duerDevice != null)) {
                fragment = DuerSDK.getDuerWebViewFragment(type, getActivity(), duerDevice);
            } else if (WebType.ORDER_CENTER.equals(type)) {
                fragment = DuerSDK.getDuerWebViewFragment(type, getActivity());
            } else if (WebType.CHAT_FLOW.equals(type) && (duerDevice != null)) {
                fragment = DuerSDK.getDuerWebViewFragment(type, getActivity(), duerDevice);
            }

            if (fragment != null) {
                btnLayout.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);

                FragTabUtils.replaceFragment(getActivity(), R.id.web_layout, fragment, true);
            }
        }
    }

    void connectDevice(DuerDevice currentDevice) {
        if (currentDevice != null) {
            // Caps the SDK's reconnection attempts for this device at 3.
            currentDevice.setMaxReconnectTimes(3);
            // Connects once, with connectionListener, which onDestroyView unregisters.
            currentDevice.connect(getActivity(), connectionListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Discovery stops whenever the fragment stops, whether or not a device matched; only
        // another successful profile request in initUtils restarts it.
        if (discoveryManager != null) {
            discoveryManager.stopLanDiscovery();
        }
    }

    @Override
    public void onDestroy() {
        discoveryManager = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from whichever device BaiduOauthUtils holds now, while connectDevice
        // registered with the device that was current at that time.
        DuerDevice currentDevice = BaiduOauthUtils.getInstance().getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.unregisterConnectionListener(connectionListener);
        }

        super.onDestroyView();
    }

    /**
     * Holds the fragment only through host. It takes the first DeviceBean, builds a DuerDevice
     * from its client id and cuid, stores it as the shared current device and connects it through
     * host. A null or empty list, or a null first entry, changes nothing.
     */
    static class DeviceListCallback implements IResponseWithParamCallback {
        FragAdditionFunctionWithXiaodu host;

        DeviceListCallback(FragAdditionFunctionWithXiaodu host) {
            this.host = host;
        }

        @Override
        public void onSuccess(Object data) {
            // data must be a List, or this cast throws; its elements are then read as DeviceBean.
            this.handleDeviceList((List)data);
        }

        public void handleDeviceList(List<DeviceBean> list) {
            if(list != null && list.size() != 0) {
                DeviceBean bean = list.get(0);
                if(bean != null) {
                    DuerDevice duerDevice = DuerSDK.getDuerDevice(bean.getClientId(), bean.getCuid());
                    BaiduOauthUtils.getInstance().setCurrentDevice(duerDevice);
                    this.host.connectDevice(BaiduOauthUtils.getInstance().getCurrentDevice());
                    LogsUtil.logInfo("XIAODUZHIJIA_LINK", "FragAdditionFunctionWithXiaodu  getCurDuerDevice onSuccess 获取当前设备DuerDevice成功");
                }

            }
        }

        @Override
        public void onError(long code, String message) {
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", "FragAdditionFunctionWithXiaodu  getCurDuerDevice onError:" + message);
        }
    }
}
