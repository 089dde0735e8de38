/*
 * Guides the user through joining the speaker's own Wi-Fi access point in the system settings,
 * then waits for that speaker to show up on the network. The view is built once and cached in
 * rootView, and onCreateView fills texts, wires buttons and applies colours on that first pass.
 * Each onResume checks the phone's current Wi-Fi. When it is the device AP, onResume records the
 * SSID and IP in the shared selectedDevice and in LinkDeviceAddActivity statics, then calls
 * onNext, which starts SearchThread. That thread polls the UPnP device list every two seconds for
 * up to thirty, and on an SSID match moves the activity to the choose-network step.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.GlobalConstant;
import config.GlobalUIConfig;

public class FragDirectSelectDevice_Android_O extends FragDirectLinkBase implements IInitView {

    private View rootView = null;
    private Resources resources;

    View num1View;
    TextView label1View;

    View num2View;
    TextView label2View;

    ImageView ssidHintImage;
    private Button wifiSettingsButton = null, cancelButton;
    private TextView helpText;

    /**
     * Lets the first onResume, which runs as the page opens, pass silently. Later resumes that
     * still lack the device AP, such as after coming back from Wi-Fi settings, show a toast.
     */
    private boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();

        // The inflated view is kept across view recreation, so lookups, texts, listeners and
        // colours are applied only when it is first inflated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_select_device_android_o, null);

            // loadProductList must run first, because bindListeners and applyStyles use the view
            // fields it assigns; calling them earlier would dereference null fields.
            loadProductList();
            bindListeners();
            applyStyles();

            setupNavigation(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectSelectDevice_Android_O  direct link started, currNetwork: " + WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID()));

        // The phone is not on the device AP yet, so nothing is recorded and no search starts.
        if (!WifiResultsUtil.isConnectedToDeviceAp()) {
            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectSelectDevice_Android_O  is not orvane wifi");
            if (firstResume) {
                firstResume = false;
            } else {
                // The message is the resolved prompt followed directly by deviceTitle, with no
                // separator added here.
                String tStr = SkinResourcesUtils.resolveString("adddevice_Please_connect_your_new_") + deviceTitle;
                WAApplication.instance.showToast(getActivity(), true, tStr);
            }
        } else {
            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectSelectDevice_Android_O  is orvane wifi");
            // A fresh DeviceItem replaces any earlier selection, and SearchThread later swaps it
            // for the discovered item whose SSID matches.
            WAApplication.instance.selectedDevice = new DeviceItem();

            final String wifiPswd = WifiIPUtil.getIpAddress(getActivity());

            WAApplication.instance.selectedDevice.ip = wifiPswd;
            // getSSID reports the name wrapped in quotes, so it is stripped before being stored
            // and later compared with the discovered devices' SSIDs.
            String ssid = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
            WAApplication.instance.selectedDevice.ssidName = ssid;
            WAApplication.instance.selectedDevice.name = ssid;
            // SearchThread matches against this static value, so it must be set before onNext
            // starts the thread.
            LinkDeviceAddActivity.wifiSsid = ssid;
            LinkDeviceAddActivity.wifiPassword = ssid;
            // Every resume that finds the device AP calls onNext, and each call starts its own
            // SearchThread.
            onNext();
        }
    }

    public void loadProductList() {
        this.num1View = rootView.findViewById(R.id.txt_num1);
        this.num2View = rootView.findViewById(R.id.txt_num2);
        label1View = (TextView) rootView.findViewById(R.id.txt_lable1);
        label2View = (TextView) rootView.findViewById(R.id.txt_lable2);
        ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        helpText = (TextView) rootView.findViewById(R.id.txt_help);

        // Each occurrence of the literal placeholder in the help text is replaced with deviceName
        // before the text is shown in the accent colour.
        String tmpStr = SkinResourcesUtils.resolveString("adddevice_Could_not_find_Linkplay_XXXX_");
        tmpStr = tmpStr.replaceAll("Nuvora", deviceName);
        helpText.setText(tmpStr);
        helpText.setTextColor(GlobalUIConfig.accentColor);

        wifiSettingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));

        if (null != cancelButton) {
            cancelButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));
        }

        // wifiSettingsHint is used as a format string, with deviceName as its only argument.
        String info = String.format(wifiSettingsHint, deviceName);
        label1View.setText(info);
        label2View.setText(SkinResourcesUtils.resolveString("adddevice_Then__come_back_to_this_App_"));

        setupSsidHint();

        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_setup").toUpperCase());
        // Both arrows are hidden first. The previous arrow is then shown again unless the direct
        // device list is off and the flow came from the link loader, which matches the cases
        // onPrevious handles.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);

        if (GlobalConstant.showDirectDeviceList) {
            setPrevVisible(rootView, true);
        } else {
            if (LinkDeviceAddActivity.isFromLinkLoader) {
                setPrevVisible(rootView, false);
            } else {
                setPrevVisible(rootView, true);
            }
        }
    }

    private void setupSsidHint() {
        // A skinned hint image is used as is, with no overlay. Otherwise the default image gets an
        // overlay label that is placed after layout.
        if (SkinResourcesUtils.hasDrawable(hintKey)) {
            ssidHintImage.setImageDrawable(SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
                    hintKey));

        } else {
            ssidHintImage.setImageResource(R.drawable.deviceaddflow_directlyconnecthint);

            // add device ssid name to image view
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            // View sizes are zero until layout, so placing the label waits for a global layout
            // pass.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    int viewHeight = ssidHintImage.getHeight();
                    int viewWidth = ssidHintImage.getWidth();

                    Drawable d = ssidHintImage.getDrawable();
                    int imgHeight = d.getIntrinsicHeight();
                    int imgWidth = d.getIntrinsicWidth();

                    // The offset scales with the image's intrinsic height, and when the view is
                    // taller, half the extra space is added. Example: imgHeight 296 and viewHeight
                    // 400 give 296 × 0.24324 ≈ 72.0, plus (400 − 296) / 2 = 52, so top ≈ 124. The
                    // half is integer-divided, so an odd difference drops half a pixel.
                    float top = ((float) imgHeight) * 0.24324f;
                    if (viewHeight > imgHeight) {
                        top += (viewHeight - imgHeight) / 2;
                    }

                    // Same pattern horizontally: imgWidth 300 in a 320-wide view gives 300 ×
                    // 0.0669 ≈ 20.07, plus 10, which is a right margin of 30 after the int cast.
                    float right = ((float) imgWidth) * 0.0669f;
                    if (viewWidth > imgWidth) {
                        right += (viewWidth - imgWidth) / 2;
                    }
                    float txtHeight = ((float) imgHeight) * 0.11824f;

                    TextView tvSsidHint = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                    // The cast requires the label's parent to be a RelativeLayout; any other
                    // parent throws ClassCastException here.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (tvSsidHint.getLayoutParams());
                    lp.width = resources.getDimensionPixelSize(R.dimen.width_80);
                    lp.height = (int) txtHeight;
                    lp.topMargin = (int) top;
                    lp.rightMargin = (int) right;
                    tvSsidHint.setLayoutParams(lp);
                    tvSsidHint.setText(deviceName + "_XXXX");

                    // Removing the listener makes the placement run once; left in place, it would
                    // rerun on every later layout pass.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });
        }
    }

    public void bindListeners() {
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the system Wi-Fi list. When the user comes back, onResume checks the
                // connection again.
                Intent intent1 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent1);

            }
        });

        if (null != cancelButton) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    returnToSearch();
                }
            });
        }

        if (null != helpText) {
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Help opens the setup page on top of this one, inside the vlink_add_frame
                    // container.
                    FragDirectSetup_Android_O frag = new FragDirectSetup_Android_O();
                    FragTabUtils.addFragment(FragDirectSelectDevice_Android_O.this.getActivity(),
                            R.id.vlink_add_frame, frag, true);
                }
            });
        }
    }

    public void applyStyles() {
        applyColors();
    }

    private void applyColors() {
        setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.pageBackgroundColor));

        label1View.setTextColor(GlobalUIConfig.labelTextColor);
        label2View.setTextColor(GlobalUIConfig.labelTextColor);
        num1View.setBackgroundColor(GlobalUIConfig.accentColor);
        num2View.setBackgroundColor(GlobalUIConfig.accentColor);
        applyTheme(rootView);
        wifiSettingsButton.setTextColor(GlobalUIConfig.buttonTextColor);

        // The shared button background is wrapped and tinted with a normal/pressed colour list so
        // it follows the skin colours.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList stateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, stateList);
        wifiSettingsButton.setBackground(drawable);

    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // Mirrors the previous-arrow rules in loadProductList. With the device list on, it goes
        // back to that step. A flow from the link loader does nothing here, and any other flow
        // closes the activity.
        if (GlobalConstant.showDirectDeviceList) {
            if (null != this.getActivity() && this.getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
            }
        } else {
            if (LinkDeviceAddActivity.isFromLinkLoader) {

            } else {
                if (null != this.getActivity()) {
                    this.getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onNext() {
        super.onNext();
        // Polling runs on its own thread so the sleeps do not block the UI.
        final SearchThread t = new SearchThread();
        t.start();
    }

    // Polls the discovered devices until the one whose SSID matches the device AP shows up, or time runs out
    class SearchThread extends Thread {
        boolean stopped = false;
        /**
         * Budget and interval in milliseconds. With 30000 and 2000, polls happen after 2 s, 4 s …
         * 28 s, which is 14 in all, and the 15th sleep brings leftTime to 0 and ends with the
         * failure toast.
         */
        int leftTime = 30 * 1000;
        int step = 2 * 1000;

        public void run() {
            super.run();
            // The loading indicator shown here stays up until a match or the timeout hides it.
            WAApplication.instance.showLoading(FragDirectSelectDevice_Android_O.this.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
            while (!stopped) {
                try {
                    // An interrupt is printed and ignored; the step is still subtracted, so the
                    // timeout still advances.
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                leftTime -= step;
                if (leftTime <= 0) {
                    stopped = true;
                    WAApplication.instance.showLoading(FragDirectSelectDevice_Android_O.this.getActivity(), false, null);
                    String tStr = SkinResourcesUtils.resolveString("adddevice_Fail");
                    WAApplication.instance.showToast(FragDirectSelectDevice_Android_O.this.getActivity(), true, tStr);
                    LogsUtil.logVerbose("DIRECT-LINK", " FragDirectSelectDevice_Android_O  speaker is not online");
                    break;
                } else {
                    // Each poll scans the whole current device list; the first item whose unquoted
                    // SSID equals wifiSsid is taken.
                    for (DeviceItem item : WAUpnpDeviceManager.getInstance().getAllDevices()) {
                        String ssidName = WAApplication.stripQuotes(item.ssidName);
                        if (ssidName.equals(LinkDeviceAddActivity.wifiSsid)) {
                            WAApplication.instance.selectedDevice = item;

                            // With the fragment detached there is no activity to advance, so the
                            // thread simply stops.
                            if (FragDirectSelectDevice_Android_O.this.getActivity() == null) {
                                stopped = true;
                            } else {
                                // Gives this worker thread a Looper before it calls the UI
                                // helpers. Looper.prepare throws if the thread already has one,
                                // and this branch runs at most once per thread.
                                Looper.prepare();
                                WAApplication.instance.showLoading(FragDirectSelectDevice_Android_O.this.getActivity(), false, null);
                                ((LinkDeviceAddActivity) (FragDirectSelectDevice_Android_O.this.getActivity())).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                                // Quitting safely before loop lets loop handle messages already
                                // queued on this thread and then return, instead of blocking the
                                // thread forever.
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                stopped = true;
                            }

                            // The break leaves the device scan; stopped, set above, ends the
                            // polling loop.
                            break;
                        }
                    }
                }
            }
        }
    }
}
