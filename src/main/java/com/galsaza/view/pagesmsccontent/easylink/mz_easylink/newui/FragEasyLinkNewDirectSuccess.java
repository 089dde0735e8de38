/*
 * Shows the "device connected" screen at the end of the direct-link add-device flow, then after
 * one second routes the user onward according to the voice service the selected device reports.
 * onCreateView inflates the layout once, fills in the texts, schedules the delayed routing and
 * applies skin colors and the success icon. The delayed task checks Alexa first, then Tencent TVS,
 * then DuerOS, and otherwise opens the alias screen or closes the activity. Login-state queries
 * answer through callbacks, which post back to the main-thread handler before a ready-info
 * fragment is swapped in through LinkDeviceAddActivity. The alias screen is opened for result with
 * request code 1, and onActivityResult continues the flow from the extras it returns.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.action.DuerosRequestAction;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.tencent_tvs.action.TencentTVSAction;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.MimeRelInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.view.TencentTVSReadyInfoHelper;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

public class FragEasyLinkNewDirectSuccess extends FragEasyLinkBackBase implements IInitView {
    private Resources resources = null;
    /**
     * Cached so that a later onCreateView reuses the same inflated tree; every view lookup and
     * skin call below reads it.
     */
    private View rootView = null;
    private ImageView successImage = null;
    private TextView successText = null;
    private RelativeLayout contentLayout;
    /**
     * Set only once Tencent login info arrives; onResume checks it to close the activity after the
     * user comes back from the login step.
     */
    TencentTVSReadyInfoHelper tencentHelper;
    public FragEasyLinkNewDirectSuccess() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Filled before super.onCreate, so it is already set during the base class's own onCreate
        // work.
        resources = WAApplication.instance.getResources();
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, and only on the first call; later calls return the cached
        // view.
        if (rootView == null)
            rootView = layoutInflater.inflate(R.layout.frag_link_direct_success, null);
        LogsUtil.logVerbose("EASYLINK-UI","直连成功");
        // initViews must run before scheduleNavigation, because applySkin and the delayed task
        // read successText, successImage and contentLayout.
        initViews();
        initData();
        scheduleNavigation();
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void initViews() {
        // Hides the base class's next and previous buttons, so the user can't step through this
        // page by hand.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        successImage = (ImageView) rootView.findViewById(R.id.img_success);
        successText = (TextView) rootView.findViewById(R.id.tv_Success);
        contentLayout = rootView.findViewById(R.id.content);
        showSuccessText();
    }

    private void showSuccessText() {
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Connected").toUpperCase());
        successText.setText(SkinResourcesUtils.resolveString("adddevice_The_speaker_has_connected_successfully_"));
    }

    @Override
    public void initData() {
    }

    /**
     * Bound to the main looper, so Runnables posted from request callbacks touch views and
     * fragments on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public void scheduleNavigation() {
        //1秒后自动跳转
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the one-second wait, and every branch
                // below needs a live activity.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                DeviceItem device = WAApplication.instance.selectedDevice;
                // Alexa is chosen only when the global flag is on and alexaVersion is non-empty; a
                // device with an empty alexaVersion falls through to the TVS and DuerOS checks.
                if (GlobalConstant.alexaEnabled && !TextUtils.isEmpty(device.deviceProperty.alexaVersion)) {
                    // 查看是否有亚马逊在线语音
                    if (AppConfig.customSuccessFlow) {
                        // Hides the success content before the alias screen opens; request code 1
                        // and the "fromWPS" extra lead the result back into onActivityResult.
                        contentLayout.setVisibility(View.INVISIBLE);
                        Intent chIt = new Intent(getActivity(), AliasSettingActivity.class);
                        chIt.putExtra("fromWPS", "fromWPS");
                        startActivityForResult(chIt, 1);
                    } else {
                        // The name counts as unchanged when it equals the SSID name or is blank;
                        // for example "   " trims to length 0 and also opens the alias screen.
                        if (device.ssidName.equals(device.name) || device.name.trim().length() == 0) {
                            contentLayout.setVisibility(View.INVISIBLE);
                            Intent chIt = new Intent(getActivity(), AliasSettingActivity.class);
                            chIt.putExtra("fromWPS", "fromWPS");
                            startActivityForResult(chIt, 1);
                        } else {
                            // A custom name skips the alias screen and goes straight to the Amazon
                            // login-state query.
                            requestAmazonLogin(device);
                        }
                    }
                } else if ((GlobalConstant.tencentTvsEnabled) && !StringUtils.isEmpty(device.deviceProperty.tvsVersion)) {
                    //登录TencentTVS
                    requestTencentLogin(device);
                }
                // 查看是否有Dueros语音服务
                else if (GlobalConstant.duerosEnabled && !TextUtils.isEmpty(device.deviceProperty.duerosVersion)) {
                    requestDuerosLogin(device);
                } else {
                    // 不支持语音服务
                    if (device.ssidName.equals(device.name) || device.name.trim().length() == 0) {
                        // 没有改名字, 跳转至改名界面
                        Intent chIt = new Intent(getActivity(), AliasSettingActivity.class);
                        // Opened with startActivity rather than for a result, then the activity
                        // closes, so onActivityResult is not reached on this path.
                        startActivity(chIt);
                        getActivity().finish();
                    } else {
                        // 改了名字, 直接回首页
                        MenuRightFragInstaller.getInstance().notifyDeviceAdded();
                        getActivity().finish();
                    }
                    // Removes any still-pending copy of this task from the handler.
                    handler.removeCallbacks(this);
                }

            }
        }, 1000);
        // Runs at once, not after the one-second delay, so the skin is applied as soon as the view
        // is created.
        applySkin();
    }

    public void applySkin() {
        applyTheme(rootView);

        if (successText != null) {
            successText.setTextColor(GlobalUIConfig.contentTextColor);
        }

        // Looked up by skin name; a null result leaves the layout's own image in place.
        Drawable id = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_alternateaddsucess_001_2");
        if (id != null && successImage != null) {
            successImage.setImageDrawable(id);
        }

        // customSuccessFlow is checked here only when useSkinSuccessIcon is off, so
        // updateSuccessText never runs while the skin icon flag is on.
        if (AppConfig.useSkinSuccessIcon) {
            if (id != null && successImage != null) {
                successImage.setImageDrawable(id);
            }
        } else if (AppConfig.customSuccessFlow) {
            updateSuccessText();
        }

    }

    private void requestDuerosLogin(final DeviceItem item) {

        //判断是否已经登陆Dueros
        String message = SkinResourcesUtils.resolveString("adddevice_Please_wait");
        // The loading dialog is hidden by either callback, and the 20000 ms delayed hide closes it
        // if neither callback arrives.
        WAApplication.instance.showLoading(getActivity(), true, message);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);
            DuerosRequestAction.getUserInfo(item, "ALEXA", new DuerosRequestAction.ILoginCallback() {
                @Override
                public void onSuccess(final DuerosLoginInfo info) {
                    // Hides the loading dialog right away, then posts to the main handler before
                    // deciding the login state and replacing the fragment.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any status other than "login" leaves loggedIn false. A null
                                // status would throw.
                                boolean loggedIn = false;
                                if (info.status.equals("login")) {
                                    loggedIn = true;
                                } else if (info.status.equals("not login")) {
                                    loggedIn = false;
                                }
                                showDuerosReadyInfo(item, loggedIn);
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, Exception e) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // Shows a failure toast with no navigation, so the user stays on this page.
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Fail"));
                }
            });
        }
    }

    /**
     * Written by onActivityResult and read by the Runnable it posts; the local loggedIn variables
     * inside the callbacks shadow this field.
     */
    boolean loggedIn;

    @Override
    public void onResume() {
        super.onResume();
        // When the helper reports a login request, coming back to this fragment closes the whole
        // activity.
        if (tencentHelper != null && tencentHelper.getLoginRequest())
            getActivity().finish();

    }

    private void requestTencentLogin(final DeviceItem item) {
        // The query is made for WAApplication.instance.currentDevice, while the ready-info data
        // below carries the item passed in.
        TencentTVSAction.getUserInfo(WAApplication.instance.currentDevice, "ALEXA", new TVSCallbackImp() {
            @Override
            public void onSuccess(Object result) {
                // No loading dialog is shown in this method; this hides whatever loading dialog is
                // already showing.
                WAApplication.instance.showLoading(getActivity(), false, null);
                // A result that isn't a MimeRelInfo is ignored and leaves this page as it is.
                if (result instanceof MimeRelInfo && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean loggedIn = false;
                            MimeRelInfo info = (MimeRelInfo) result;
                            // Any msg other than "login" leaves loggedIn false; a null msg would
                            // throw.
                            if (info.msg.equals("login")) {
                                loggedIn = true;
                            } else if (info.msg.equals("not login")) {
                                loggedIn = false;
                            }

                            TencentTVSDataInfo dataInfo = new TencentTVSDataInfo();
                            // fromAddr 1 and the vlink_add_frame container tell the helper where
                            // the add-device flow shows its pages.
                            dataInfo.setFromAddr(1);
                            dataInfo.setDeviceItem(item);
                            dataInfo.setFrameId(R.id.vlink_add_frame);

                            // Kept in the field so onResume can check it; clickLogin then starts
                            // the login step.
                            tencentHelper = new TencentTVSReadyInfoHelper(getActivity(), dataInfo, loggedIn);
                            tencentHelper.clickLogin();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_Fail"));
            }
        });
    }

    private void requestAmazonLogin(final DeviceItem item) {
        //判断是否已经登陆Amazon
        AmazonRequestAction.getUserInfo(item, "ALEXA", new AmazonRequestAction.IAmazonLoginCallback() {
            @Override
            public void onSuccess(final AmazonLoginInfo info) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any status other than "login" or "not login" shows nothing, and the
                            // flow stops on this page.
                            if (info.status.equals("login")) {
                                showAlexaReadyInfo(item, true);
                            } else if (info.status.equals("not login")) {
                                showAlexaReadyInfo(item, false);
                            }
                            // Removes any pending copy of this Runnable once the status has been
                            // handled.
                            handler.removeCallbacks(this);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, Exception e) {
                // A failed query still opens the Alexa ready page as not logged in, then shows the
                // failure toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaReadyInfo(item, false);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Fail"));
                    }
                });
            }
        });
    }

    private void showAlexaReadyInfo(DeviceItem item, boolean loggedIn) {
        // The isAdded check stops a late callback from replacing fragments after this one is
        // detached; the cast means the host must be LinkDeviceAddActivity.
        if (getActivity() != null && isAdded()) {
            FragAmazonAlexaReadyInfo fragment = new FragAmazonAlexaReadyInfo();
            DataInfo dataInfo = new DataInfo();
            dataInfo.deviceItem = item;
            // The type field carries the container id that the next fragment is placed into.
            dataInfo.type = R.id.vlink_add_frame;
            fragment.setDeviceInfo(dataInfo);
            fragment.setLoggedIn(loggedIn);
            fragment.setInLinkFlow(true);
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
        }
    }

    private void showDuerosReadyInfo(DeviceItem item, boolean loggedIn) {
        // Guards only against a missing activity, unlike showAlexaReadyInfo, which also checks
        // isAdded.
        if (getActivity() != null) {
            FragDuerosReadyInfo fragment = new FragDuerosReadyInfo();
            // The constructor argument 1 is passed as it stands, and tabIndex carries the
            // container id for the next fragment.
            DuerosDataInfo dataInfo = new DuerosDataInfo(1);
            dataInfo.deviceItem = item;
            dataInfo.tabIndex = R.id.vlink_add_frame;
            fragment.setDataInfo(dataInfo);
            fragment.setLoggedIn(loggedIn);
            if (fragment != null) {
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 returning result 2 goes on; any other pair, including a cancelled alias
        // screen, closes the activity.
        if (requestCode == 1 && resultCode == 2) {
            // The device comes from the host activity's getCurrentDevice, not from WAApplication's
            // selectedDevice.
            final DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
            if (item != null) {
                // The extras are checked in a fixed order, Alexa then tvs then DUEROS, so only the
                // first one present is acted on; data is used without a null check.
                if (data.hasExtra("Alexa")) {
                    loggedIn = data.getBooleanExtra("Alexa", false);
                    // The Alexa page is posted through the handler, while the DuerOS page is shown
                    // directly inside this call.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlexaReadyInfo(item, loggedIn);
                        }
                    });
                } else if (data.hasExtra("tvs")) {
                    LogsUtil.logVerbose("TVS_LOG","has tvs");
                    requestTencentLogin(item);
                } else if (data.hasExtra("DUEROS")) {
                    loggedIn = data.getBooleanExtra("DUEROS", false);
                    showDuerosReadyInfo(item, loggedIn);
                } else {
                    // With no voice-service extra the flow ends and the activity closes.
                    getActivity().finish();
                }
            }

        } else {
            getActivity().finish();
        }
    }

    private void updateSuccessText() {
        // The dimension resource is read in pixels and applied with COMPLEX_UNIT_PX, so it isn't
        // scaled a second time.
        successText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        // This plain template stays on screen only when deviceModel is null; otherwise the
        // formatted text below replaces it.
        successText.setText(SkinResourcesUtils.resolveString("adddevice____has_successfully_connected_"));
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Connected").toUpperCase());

        // 按设备型号选择显示名称
        if (null != WAApplication.instance.selectedDevice.deviceModel) {
            String str = "";
            // A model of exactly "Zolo_Halo" fills the template with the "Halo" string; any other
            // model, such as "Zolo_Halo2", gets "Halo+".
            if (WAApplication.instance.selectedDevice.deviceModel.equals("Zolo_Halo")) {
                str = String.format(SkinResourcesUtils.resolveString("adddevice____has_successfully_connected_"), SkinResourcesUtils.resolveString("Halo"));
            } else {
                str = String.format(SkinResourcesUtils.resolveString("adddevice____has_successfully_connected_"), SkinResourcesUtils.resolveString("Halo+"));
            }
            successText.setText(str);
        }
        Drawable id = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_alternateaddsucess_001_2");
        // Tinted with iconTintColor; this runs after applySkin has set the untinted icon, so the
        // tinted one replaces it.
        Drawable drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, id, GlobalUIConfig.iconTintColor);
        if (drawable != null && successImage != null) {
            successImage.setImageDrawable(drawable);
        }
    }
}
