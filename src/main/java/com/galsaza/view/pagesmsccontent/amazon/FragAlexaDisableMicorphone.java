/*
 * Shows the step of the Alexa setup flow that tells the user the microphone can be disabled for
 * privacy, with the device's name, an animation or static images, a Next button and a settings
 * icon. onCreateView inflates the layout once and then runs initView, bindSlots and initUtils in
 * that order, so views are looked up before listeners are attached and before the animation and
 * colours are applied. Next builds a FragAmazonAlexaOption_FraField carrying deviceInfo and the
 * microphone flag and shows it either by replacing the fragment in LinkDeviceAddActivity or
 * through FragTabUtils, and the settings icon opens AlexaSettingsActivity with the device's IP
 * address.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.GlobalUIConfig;

public class FragAlexaDisableMicorphone extends FragAmazonBase implements IInitView {

    private View rootView = null;
    private Resources resources = null;

    private TextView privacyText = null;
    private Button nextButton;
    private TextView deviceNameView;
    private ImageView settingsIcon;

    private Handler handler = new Handler();
    DataInfo deviceInfo = null;

    /**
     * Decides how Next shows the following page, and is also handed to that page as its link mode.
     */
    private boolean micDisabled = false;

    public boolean isMicDisabled() {
        return micDisabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field, so when the view is recreated the same tree is
        // reused, while the lookups, listeners and styling below run again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_disable_microphone, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    ImageView imageView1 = null;
    ImageView imageView3 = null;
    ImageView imageView2 = null;

    @Override
    public void initView() {

        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        privacyText = (TextView) rootView.findViewById(R.id.vtxt1);
        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        imageView1 = (ImageView) rootView.findViewById(R.id.vimg1);
        imageView3 = (ImageView) rootView.findViewById(R.id.vimg3);
        imageView2 = (ImageView) rootView.findViewById(R.id.vimg2);

        privacyText.setText(SkinResourcesUtils.resolveString("We value your privacy, so you can disable your microphone as shown in the image above."));
        FontUtil.setButtonTextWithStyle(nextButton, SkinResourcesUtils.resolveString("alexa_Next"), 0);

        // The device label falls back to the SSID name when the name is empty per
        // StringUtils.isEmpty; with no deviceInfo or deviceItem the label keeps its layout text.
        if (deviceInfo != null && deviceInfo.deviceItem != null) {
            String deviceName = deviceInfo.deviceItem.name;
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = deviceInfo.deviceItem.ssidName;
            }

            if (deviceNameView != null) {
                FontUtil.setTextWithStyle(deviceNameView, deviceName, 0);
            }
        }
        initPageView(rootView);
    }

    @Override
    public void bindSlots() {
        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);
        }
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    @Override
    public void initUtils() {
        selectGifAnimation();
        applyTheme();
    }

    // Prefers the far-field animation, falling back to the default Alexa animation if present.
    private void selectGifAnimation() {

        // getIdentifier returns 0 when the package has no drawable of that name, so each candidate
        // is checked before use; if neither exists showGif is never called and the three static
        // images stay as laid out.
        int GId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable",
                WAApplication.instance.getPackageName());
        if (GId != 0) {
            showGif(GId);
        } else {
            int identifier = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable",
                    WAApplication.instance.getPackageName());
            if (identifier != 0)
                showGif(identifier);
        }
    }

    private void showGif(int GID) {
        // The static images are hidden so only the GIF view shows; this relies on initView having
        // run first, since the image fields are null until then.
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.GONE);
        imageView3.setVisibility(View.GONE);


        GifView gifView = (GifView) rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(GID);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (v == nextButton) {
                if (getActivity() != null) {
                    // With the flag set, the activity is cast to LinkDeviceAddActivity and the
                    // current fragment is replaced; otherwise the page is added through
                    // FragTabUtils keyed by deviceInfo.type, which needs deviceInfo to be
                    // non-null.
                    if (isMicDisabled()) {
                        FragAmazonAlexaOption_FraField options_fraField = new FragAmazonAlexaOption_FraField();
                        options_fraField.setDeviceInfo(deviceInfo);
                        options_fraField.setLinkMode(isMicDisabled());
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(options_fraField, false);
                    } else {
                        FragAmazonAlexaOption_FraField options_fraField = new FragAmazonAlexaOption_FraField();
                        options_fraField.setDeviceInfo(deviceInfo);
                        options_fraField.setLinkMode(isMicDisabled());
                        FragTabUtils.addFragment(getActivity(), deviceInfo.type, options_fraField, false);
                    }
                }
            } else if (v == settingsIcon) {
                // Hands the device's IP address to the settings screen under the "ip" extra key.
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", deviceInfo.deviceItem.ip));
            }
        }
    };

    /**
     * Colours the privacy text and the Next button from GlobalUIConfig; the button background is
     * wrapped so it can take a tint, then tinted with a state list of the normal and pressed
     * colours so a press changes its colour.
     */
    public void applyTheme() {

        privacyText.setTextColor(GlobalUIConfig.textColor);
        Drawable nextButtonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        nextButtonDrawable = SkinResourcesUtils.wrapDrawable(nextButtonDrawable);
        ColorStateList colors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        nextButtonDrawable = SkinResourcesUtils.tintDrawableWithList(nextButtonDrawable, colors);
        nextButton.setBackground(nextButtonDrawable);
        nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
