/*
 * Asks the user to reconnect the phone to the network the speaker is joining, named by the current
 * device's extendedSsid. onCreateView hides both arrows, sets the title, and builds a description
 * in which the Wi-Fi Settings phrase is a link and the SSID is coloured. The page closes the
 * activity once the phone is off the device AP and on that same SSID. This check runs in onResume,
 * in onStepEnter and when the button is tapped; otherwise the button and link open the system
 * Wi-Fi settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragDirectSwitchNetwork_Android_O extends FragDirectLinkBase implements IInitView {

    private ImageView warnImage;
    private View rootView = null;
    private TextView descriptionText, continueText;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is cached, but navigation, text and styling are applied again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_switch_network_android_o, null);
        }
        setupNavigation(rootView);
        setTitleShown(rootView, true);
        setPrevShown(rootView, false);
        setNextShown(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Connect_phone_back_to_router").toUpperCase());
        loadProductList();
        bindListeners();
        applyStyles();

        return rootView;
    }

    public void loadProductList() {
        warnImage = (ImageView) rootView.findViewById(R.id.img_warn);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt1);
        continueText = (TextView) rootView.findViewById(R.id.tv_continue);

        String tmpStr = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings");
        continueText.setText(tmpStr);
        buildDescriptionSpan();
    }

    private void buildDescriptionSpan() {
        // Requires the host to be LinkDeviceAddActivity; the activity is attached while
        // onCreateView runs.
        DeviceItem dev = ((LinkDeviceAddActivity) this.getActivity()).getCurrentDevice();

        // Without a current device, the description keeps the layout's own text and gets no links.
        if (dev != null) {
            String deviceSsid = dev.deviceProperty.extendedSsid;
            String tmpStr = SkinResourcesUtils.resolveString("adddevice_The_speaker_is_connecting_to_network_YYYY__Please_go_to_your_Phone_s_Wi_Fi_Settings_and_connect_to_Y");
            String wiFiSettings = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings");
            // The format step fills the settings label first; replace then swaps every literal
            // YYYY for the SSID without treating it as a pattern.
            tmpStr = String.format(tmpStr, wiFiSettings);
            tmpStr = tmpStr.replace("YYYY", deviceSsid);

            // Gives the first and last SSID positions. With a single occurrence they are equal and
            // both spans cover the same range.
            int checkIndex = tmpStr.indexOf(deviceSsid);
            int endIndex = tmpStr.lastIndexOf(deviceSsid);
            int checkWifiSettings = tmpStr.indexOf(wiFiSettings);
            SpannableString ss = new SpannableString(tmpStr);

            // A check of greater than 0 skips both not-found (−1) and a match at the very start;
            // either case gets no span.
            if (checkWifiSettings > 0) {
                ClickableSpan licenseSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GlobalUIConfig.linkColor);
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        FragDirectSwitchNetwork_Android_O.this.startActivity(intent);
                    }
                };

                // The link covers exactly the settings label, from its first position to that
                // position plus its length.
                ss.setSpan(licenseSpan, checkWifiSettings, checkWifiSettings + wiFiSettings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The SSID spans only colour the name, with no underline; their empty onClick makes
            // tapping do nothing.
            if (endIndex > 0) {
                ClickableSpan licenseSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GlobalUIConfig.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                    }
                };

                ss.setSpan(licenseSpan, endIndex, endIndex + deviceSsid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (checkIndex > 0) {
                ClickableSpan licenseSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GlobalUIConfig.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                    }
                };

                ss.setSpan(licenseSpan, checkIndex, checkIndex + deviceSsid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            descriptionText.setText(ss);
            // LinkMovementMethod is what delivers taps to the ClickableSpans, and the transparent
            // highlight hides the selection it would draw on press.
            descriptionText.setHighlightColor(Color.TRANSPARENT);
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void bindListeners() {
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check guards the cast inside isSameDeviceConnected.
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {

                    // Already on the speaker's network, so the flow is done and the activity
                    // closes instead of opening settings.
                    if (!WifiResultsUtil.isConnectedToDeviceAp() && isSameDeviceConnected()) {
                        getActivity().finish();
                        return;
                    }


                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    FragDirectSwitchNetwork_Android_O.this.startActivity(intent);
                }
            }
        });
    }

    public void applyStyles() {
        applyColors();
    }

    private void applyColors() {
        descriptionText.setTextColor(GlobalUIConfig.labelTextColor);

        continueText.setTextColor(GlobalUIConfig.buttonTextColor);
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList stateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, stateList);
        continueText.setBackground(drawable);
        applyTheme(rootView);

        // The skinned warning image is used only when the flag is set and the drawable resolves;
        // otherwise the layout's image stays.
        if (AppConfig.useSkinWarnImage) {
            Drawable drawable22 = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addfail_001_an_2");
            if (null != drawable22 && null != warnImage) {
                warnImage.setImageDrawable(drawable22);
            }
        }
    }

    /**
     * Both arrows are hidden in onCreateView, so these handlers do nothing.
     */
    @Override
    public void onPrevious() {
    }

    @Override
    public void onNext() {

    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // Returning from Wi-Fi settings lands here, so a successful switch closes the flow
            // without a tap.
            if (!WifiResultsUtil.isConnectedToDeviceAp() && isSameDeviceConnected()) {
                getActivity().finish();
            }
        }
    }

    /**
     * getSSID reports the name in quotes, so it is stripped before comparing. No current device
     * counts as not connected.
     */
    private boolean isSameDeviceConnected() {
        DeviceItem dev = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();

        if (dev != null) {
            String deviceSsid = dev.deviceProperty.extendedSsid;
            return deviceSsid.equals(WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID()));
        }

        return false;
    }


    @Override
    public void onStepEnter() {
        super.onStepEnter();
        if (getActivity() != null) {
            if (!WifiResultsUtil.isConnectedToDeviceAp() && isSameDeviceConnected()) {
                getActivity().finish();
            }
        }
    }
}
