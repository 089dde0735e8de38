/*
 * Guides the user to join the speaker's own Wi-Fi network by hand and waits for the speaker to
 * appear before offering Continue. onCreateView inflates once and runs initViews,
 * bindClickListeners and setupView in that order. setupView reads back the instruction text set by
 * initViews, colours parts of it, and turns the Wi-Fi settings phrase into a link to the system
 * Wi-Fi settings screen. Each onResume shows a loading dialog and posts a device check five
 * seconds later, and onPause cancels it. The check takes the first master device from
 * WAUpnpDeviceManager, stores it as the application's selected device and passes it to the hosting
 * LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.GlobalUIConfig;

import java.util.List;

/**
 * @brief Fabriq alternate WiFi connection instruction fragment
 */
public class FragFabriqEasyLinkAlternate extends FragEasyLinkBackBase implements View.OnClickListener, IInitView {
    View menu_backLayout;
    private View rootView = null;

    private TextView headerTitle = null;
    private TextView instructionText = null;
    private TextView returnText = null;
    private ImageView image1 = null;
    private ImageView image2 = null;
    private ImageView image3 = null;
    private Button backButton = null;
    private Button continueButton = null;
    private RelativeLayout contentLayout = null;

    private LocalWifiPwd wifiPwdHelper;
    private Resources resources = null;

    /**
     * Bound to the looper of the thread that creates the fragment. It carries the delayed device
     * check, and onPause clears it.
     */
    Handler handler = new Handler();

    public FragFabriqEasyLinkAlternate() {
        rootView = null;
        headerTitle = null;
        image1 = null;
        image2 = null;
        backButton = null;
        continueButton = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_alternate, null);
        }
        initViews();
        bindClickListeners();
        setupView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new check starts on every resume, including a return from the system Wi-Fi settings
        // opened by the link in the instructions.
        this.waitAndCheckDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending check is dropped while paused; onResume posts it again.
        handler.removeCallbacksAndMessages(null);
        // Hides the loading dialog that waitAndCheckDevice showed, since the callback that would
        // have hidden it was just removed.
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    private void waitAndCheckDevice() {
        // The dialog stays up for the whole wait and is dismissed either by the posted callback or
        // by onPause.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));

        // The delay is 5 * 1000 = 5000 ms. There are three outcomes. Wi-Fi connected with at least
        // one master device shows Continue and records mlist.get(0). Wi-Fi not connected hides
        // Continue. Connected with an empty list leaves Continue as it was.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (WifiResultsUtil.isWifiConnected()) {
                    List<DeviceItem> mlist = WAUpnpDeviceManager.getInstance().getMasterDevices();
                    // When several master devices are found, only the first in the list is used.
                    if (!mlist.isEmpty()) {
                        WAApplication.instance.selectedDevice = mlist.get(0);
                        // The cast assumes a LinkDeviceAddActivity host. The activity receives the
                        // same device object that was stored in WAApplication.
                        LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
                        act.setCurrentDevice(WAApplication.instance.selectedDevice);
                        continueButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    continueButton.setVisibility(View.GONE);
                }
            }
        }, 5 * 1000);

    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        menu_backLayout = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        backButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        headerTitle = (TextView) rootView.findViewById(R.id.vtxt_title);
        headerTitle.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_setup")));
        // The back button is hidden and its listener does nothing, so this page offers no
        // on-screen back action.
        backButton.setVisibility(View.INVISIBLE);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
        image1 = (ImageView) rootView.findViewById(R.id.vimg1);
        instructionText = (TextView) rootView.findViewById(R.id.vtxt11);
        image2 = (ImageView) rootView.findViewById(R.id.vimg2);
        image3 = (ImageView) rootView.findViewById(R.id.vimg3);
        returnText = (TextView) rootView.findViewById(R.id.vtxt12);

        // Device_name_header is inserted into the sentence here. setupView finds it again by its
        // resolved text to colour it, so both places must resolve the same key.
        String showStr = String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"),
                SkinResourcesUtils.resolveString("Device_name_header"));
        instructionText.setText(showStr);
        returnText.setText(SkinResourcesUtils.resolveString("Return to this App to continue."));

        continueButton = (Button) rootView.findViewById(R.id.vbtn1);
        continueButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue").toUpperCase());
        wifiPwdHelper = new LocalWifiPwd(getActivity());

        contentLayout.setVisibility(View.VISIBLE);
    }

    public void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // go to FragFabriqEasyLinkConnWiFi page
                FragFabriqEasyLinkConnWiFi frag = new FragFabriqEasyLinkConnWiFi();
                // The cast assumes a LinkDeviceAddActivity host. The new
                // FragFabriqEasyLinkConnWiFi instance is passed straight to replaceFragment rather
                // than through goToStep.
                LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
                act.replaceFragment(frag, true);
            }
        });
    }

    public void setupView() {
        if (menu_backLayout != null) {
            menu_backLayout.setBackgroundColor(GlobalUIConfig.bottomBarBgColor);
        }

        // Reads back the text set in initViews, so initViews must already have run.
        String strText = instructionText.getText().toString();

        SpannableStringBuilder stylestr = new SpannableStringBuilder(strText);

        int linkTextColor = GlobalUIConfig.linkTextColor;

        // Both phrases are found by their resolved text. A phrase that the translated sentence
        // does not contain gives -1 and gets no span.
        int settings_index = strText.indexOf(SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings"));
        int settings_len = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings").length();
        int xxxx_index = strText.indexOf(SkinResourcesUtils.resolveString("Device_name_header"));
        int xxxx_len = SkinResourcesUtils.resolveString("Device_name_header").length();

        ForegroundColorSpan colorstyle = new ForegroundColorSpan(linkTextColor);
        if (settings_index >= 0 && (settings_index + settings_len) >= 0) {
            stylestr.setSpan(colorstyle, settings_index,
                    settings_index + settings_len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A fresh span object is needed here, because setting the same span object again on a
        // Spannable moves it instead of adding a second one.
        colorstyle = new ForegroundColorSpan(linkTextColor);
        if (xxxx_index >= 0 && (xxxx_index + xxxx_len) >= 0) {
            stylestr.setSpan(colorstyle, xxxx_index,
                    xxxx_index + xxxx_len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The click span covers the same range as the first colour span, so tapping the coloured
        // settings phrase opens the system Wi-Fi settings.
        if (settings_index >= 0 && (settings_index + settings_len) >= 0) {
            ClickSpan clickSpan = new ClickSpan(this);
            stylestr.setSpan(clickSpan, settings_index,
                    settings_index + settings_len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        instructionText.setMovementMethod(LinkMovementMethod.getInstance());
        instructionText.setText(stylestr);

        applySkinStyles();
    }

    public void applySkinStyles() {
        Drawable bgDraw = null;
        // Skin picture lookup by name, with a transparent background when the skin has none. This
        // applies to image3 below as well.
        bgDraw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "launchflow_help_fabriq_001");
        if (bgDraw != null)
            image1.setImageDrawable(bgDraw);
        else
            image1.setBackgroundColor(resources.getColor(R.color.transparent));

        // The decoded tip bitmap is kept in the application cache under its drawable name and is
        // decoded only on a cache miss.
        Bitmap bitmap = WAApplication.instance.getCachedBitmap("deviceaddflow_directlyconnecttips_001_fabriq");
        if (bitmap == null) {
            bitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("deviceaddflow_directlyconnecttips_001_fabriq"));
            WAApplication.instance.cacheBitmap("deviceaddflow_directlyconnecttips_001_fabriq", bitmap);
        }

        if (bitmap != null)
            image2.setImageBitmap(bitmap);
        else
            image2.setBackgroundColor(resources.getColor(R.color.transparent));

        bgDraw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "launchflow_help_fabriq_002");
        if (bgDraw != null)
            image3.setImageDrawable(bgDraw);
        else
            image3.setBackgroundColor(resources.getColor(R.color.transparent));

        // The button background is wrapped, then tinted with the normal and pressed colours when a
        // colour list is produced.
        Drawable dr = resources.getDrawable(R.drawable.alexa_button8);
        dr = SkinResourcesUtils.wrapDrawable(dr);
        ColorStateList csl = SkinResourcesUtils
                .createColorStateList(GlobalUIConfig.buttonBgColor,
                        GlobalUIConfig.buttonBgPressedColor);
        if (csl != null) {
            dr = SkinResourcesUtils.tintDrawableWithList(dr, csl);
        }

        if (dr != null) {
            if (backButton != null) {
                continueButton.setBackgroundDrawable(dr);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Link span that draws in the skin's link colour with an underline. A tap starts the system
     * Wi-Fi settings screen through the enclosing fragment's startActivity.
     */
    class ClickSpan extends ClickableSpan implements View.OnClickListener {
        private View.OnClickListener listener;

        public ClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Set after super.updateDrawState so the skin colour replaces the default link colour
            // that the base class applies.
            ds.setColor(GlobalUIConfig.linkTextColor);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        }
    }

    @Override
    public void goBack() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNext() {
        super.onNext();
    }
}
