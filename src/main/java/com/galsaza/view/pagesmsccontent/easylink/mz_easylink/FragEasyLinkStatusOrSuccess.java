/*
 * Waits for the just-linked device to appear in UPnP discovery and then shows a success or failure
 * layout. Every 2 s a Timer looks the device up by uuid and checks that its IP equals the stored
 * deviceId, starting a new search on each tick. A match, or 15 s without one, sends a message to
 * statusHandler on the main thread, which switches between waiting, failure and success sections.
 * From those layouts the buttons restart the add flow, retry discovery, skip, or go on to alias
 * setup through onNext.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FragEasyLinkStatusOrSuccess extends FragEasyLinkBackBase implements IInitView {
    View rootView;
    TextView label1Text;
    TextView hintText;
    TextView progressHintText;
    TextView label4Text;
    TextView label2Text;
    TextView label3Text;
    FrameLayout successBox;
    private ImageView loadingImage;
    private Button addAnotherButton;
    private Button notNowButton;
    private Button retryButton;
    private Button skipButton;

    /**
     * deviceId holds the IP the discovered device must report. Both setters must run before
     * onCreateView, because discovery starts there with these values and the retry button reuses
     * them.
     */
    private String deviceId = null;
    private String deviceUuid = null;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_status_or_success, null);
        }
        prepareLayout();
        initView();
        bindSlots();
        initUtils();
        setupNavigation(rootView);
        // Discovery starts on every onCreateView, with its own Timer and 15 s limit.
        startDeviceDiscovery(deviceId, deviceUuid);
        return rootView;
    }

    private void startDeviceDiscovery(String ip, String uuid) {
        // The Timer ticks at 0, 2, 4 s and so on, on a background thread. The first tick past 15 s
        // is the one at about 16 s; it cancels the Timer and posts 0, the failure state.
        final long start = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - start > 15 * 1000) {
                    timer.cancel();
                    statusHandler.sendEmptyMessage(0);
                    return;
                }
                // With a null ip or uuid, ticks skip the lookup, but the time-out still fires, so
                // the screen ends in the failure state.
                if (ip == null || uuid == null)
                    return;
                String devUUID = uuid;
                // The lookup uses the "uuid:" form: a bare id such as "abc" becomes "uuid:abc",
                // and an already prefixed one is left unchanged.
                if (!uuid.contains("uuid:")) {
                    devUUID = "uuid:" + uuid;
                }
                LogsUtil.logVerbose("EZLINK", "devUUID: " + uuid + " uuid: " + devUUID);
                DeviceItem dev = WAUpnpDeviceManager.getInstance().getDevice(devUUID);
                // A match needs both the uuid and the expected IP. It posts 1, the success state,
                // and stores the device in the host activity, where initView and onNext read it
                // back.
                if (dev != null && dev.ip.equals(ip)) {
                    timer.cancel();
                    statusHandler.sendEmptyMessage(1);

                    LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                    if (activity != null) {
                        activity.setCurrentDevice(dev);
                    }
                }
                // Starts a new UPnP search on each tick so a device not yet listed can appear by
                // the next one.
                WAApplication.instance.searchTemplate.search();
            }
        }, 0, 2000);
    }

    /**
     * The handler runs on the thread that created the fragment, so the Timer's results reach the
     * views here: 0 shows failure, 1 shows success, and other values do nothing.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 0:
                    showFailedState();
                    break;
                case 1:
                    showSuccessState();
                    break;
                default:
                    break;
            }

        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == addAnotherButton) {
                // 重新开启一次添加流程
                Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (v == notNowButton) {
                // 进入下一步
                onNext();
            } else if (v == retryButton) {
                // 再次尝试发现设备
                showWaitingState();
                // Retry restores the waiting layout and its spinner, then starts a new Timer with
                // a fresh 15 s limit.
                startDeviceDiscovery(deviceId, deviceUuid);
            } else if (v == skipButton) {
                // 关闭当前页面
                getActivity().finish();
            }
        }
    };
    private void prepareLayout() {

    }

    private void showFailedState() {
        // 停止旋转图片
        AnimationDrawable ad = (AnimationDrawable) loadingImage.getBackground();
        if (ad != null && ad.isRunning()) {
            ad.stop();
        }
        // 更新按钮布局
        rootView.findViewById(R.id.line_fail).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rl_retry).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line_suc_hint).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_add_another).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_wait).setVisibility(View.GONE);
    }

    private void showSuccessState() {
        // 停止旋转图片
        AnimationDrawable ad = (AnimationDrawable) loadingImage.getBackground();
        if (ad != null && ad.isRunning()) {
            ad.stop();
        }
        // 更新按钮布局
        rootView.findViewById(R.id.line_fail).setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_retry).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_suc_hint).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line_add_another).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line_wait).setVisibility(View.GONE);
    }

    private void showWaitingState() {
        // 开始旋转图片
        AnimationDrawable ad = (AnimationDrawable) loadingImage.getBackground();
        if (ad != null && !ad.isRunning()) {
            ad.start();
        }
        // 更新按钮布局
        rootView.findViewById(R.id.line_fail).setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_retry).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_suc_hint).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_add_another).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_wait).setVisibility(View.VISIBLE);
    }

    public void initView() {
        rootView.findViewById(R.id.easy_link_step_btm).setVisibility(View.GONE);
        label1Text = (TextView) rootView.findViewById(R.id.tv_label1);
        if (label1Text != null)
            label1Text.setText(SkinResourcesUtils.resolveString("adddevice_Success").toUpperCase());
        hintText = (TextView) rootView.findViewById(R.id.vezlink_success_hintb);
        if (hintText != null)
            hintText.setText(SkinResourcesUtils.resolveString("Your VARO speaker is now connected"));

        label2Text = (TextView) rootView.findViewById(R.id.tv_label2);
        if (label2Text != null)
            label2Text.setText(SkinResourcesUtils.resolveString("adddevice_Success").toUpperCase());
        progressHintText = (TextView) rootView.findViewById(R.id.tv_progress_hint);
        if (progressHintText != null)
            progressHintText.setText(SkinResourcesUtils.resolveString("adddevice_Please_wait"));

        label3Text = (TextView) rootView.findViewById(R.id.tv_label3);
        if (label3Text != null)
            label3Text.setText(SkinResourcesUtils.resolveString("adddevice_Success").toUpperCase());

        label4Text = (TextView) rootView.findViewById(R.id.tv_label4);
        if (label4Text != null)
            label4Text.setText(SkinResourcesUtils.resolveString("Failed to get Device Info , please retry or skip."));

        successBox = (FrameLayout) rootView.findViewById(R.id.vezlink_success_box);

        // The next-button label uses the same test as onNext. A blank name, or one equal to
        // ssidName, leads to alias setup and reads NEXT; any other name finishes and reads Finish.
        DeviceItem device = ((LinkDeviceAddActivity) this.getActivity()).getCurrentDevice();
        if (device != null) {
            if (device.name.trim().length() == 0 || device.name.equals(device.ssidName)) {
                setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));
            } else {
                setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Finish"));
            }
        }
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Connected").toUpperCase());
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_wating);
        // 开始旋转图片
        AnimationDrawable ad = (AnimationDrawable) loadingImage.getBackground();
        if (ad != null) {
            ad.start();
        }

        addAnotherButton = (Button) rootView.findViewById(R.id.btn_add_another);
        notNowButton = (Button) rootView.findViewById(R.id.btn_not_now);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        skipButton = (Button) rootView.findViewById(R.id.btn_skip);

        if (addAnotherButton!=null)
            addAnotherButton.setText(SkinResourcesUtils.resolveString("ADD ANOTHER SPEAKER"));
        if (notNowButton!=null)
            notNowButton.setText(SkinResourcesUtils.resolveString("NOT NOW, IM READY TO PLAY MUSIC"));
        if (skipButton!=null)
            skipButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel"));
        if (retryButton!=null)
            retryButton.setText(SkinResourcesUtils.resolveString("adddevice_Retry"));

        setPrevVisible(rootView, false);
        setTitleShown(rootView,false);
    }

    public void bindSlots() {
                // Listeners are attached only when the add-another and not-now buttons were both
                // found.
                if (addAnotherButton != null && notNowButton != null) {
            addAnotherButton.setOnClickListener(buttonClickListener);
            notNowButton.setOnClickListener(buttonClickListener);
            retryButton.setOnClickListener(buttonClickListener);
            skipButton.setOnClickListener(buttonClickListener);
        }
    }

    public void initUtils() {
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // Going back closes the host activity instead of returning to an earlier link step.
        getActivity().finish();
    }

    @Override
    public void onNext() {
        super.onNext();
        DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
        if (device !=null) {
            // A name that is non-blank and differs from ssidName just finishes the activity.
            // Otherwise the device goes to AliasSettingActivity through its static currentDevice
            // field, with a "fromWPS" extra, and this activity finishes. When there is no current
            // device, nothing happens.
            if (device.name.trim().length() != 0 &&
                    !device.name.equals(device.ssidName)) {
                WAActivityManager.getInstance().finishActivity(getActivity());
            } else {
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", device);
                Intent mIntent = new Intent(getActivity(), AliasSettingActivity.class);
                mIntent.putExtra("fromWPS", "fromWPS");
                startActivity(mIntent);
                getActivity().finish();
            }
        }
    }
}
