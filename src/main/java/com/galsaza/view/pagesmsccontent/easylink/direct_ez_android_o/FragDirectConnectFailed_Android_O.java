/*
 * Shows the direct-link failure screen: a description that names the phone's current Wi-Fi and the
 * target network in highlighted spans, a tappable Wi-Fi Settings link, and Help, Retry and Cancel
 * actions. onCreateView sets up the title bar, binds views in loadProductList (which also builds
 * the description), wires the buttons and colours them. The resumed flag ties onResume to the Help
 * button. The first resume only arms the flag. A later resume, such as after returning from the
 * system Wi-Fi settings, checks whether the phone is now on the target SSID and, if so, moves to
 * the research step. Help clears the flag, so coming back from the help page does not trigger that
 * check.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragDirectConnectFailed_Android_O extends FragDirectLinkBase implements IInitView {
    private View rootView = null;

    /**
     * All are bound in loadProductList and used directly by applySkin and initListeners, so the
     * layout must contain every one of these ids.
     */
    private TextView descText1, descText2, helpText, retryText,cancelText;
    private ImageView failedImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per fragment instance and reused if the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_connect_failed_android_o, null);
        }
        setupNavigation(rootView);
        setTitleShown(rootView, true);
        setPrevVisible(rootView,false);
        setNextVisible(rootView, false);
        // The resolved title is shown in upper case.
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_connection_failed").toUpperCase());

        loadProductList();
        initListeners();
        initSkin();
        return rootView;
    }

    public void loadProductList() {
        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        descText1 = (TextView) rootView.findViewById(R.id.vtxt1);
        descText2 = (TextView) rootView.findViewById(R.id.vtxt2);
        helpText = (TextView) rootView.findViewById(R.id.vtxt_help);
        retryText = (TextView) rootView.findViewById(R.id.tv_retry);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);

        helpText.setText(SkinResourcesUtils.resolveString("adddevice_Help"));
        // The underline flag is set on the paint directly, which gives link-style text without a
        // span.
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.getPaint().setAntiAlias(true);

        retryText.setText(SkinResourcesUtils.resolveString("adddevice_Retry"));
        cancelText.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));

        // Runs after descText1 is bound, because it writes the built text into that view.
        buildDescription();

    }

    private void buildDescription(){
        // Stays empty when no scan item is selected, so the YYYY placeholder becomes empty text.
        String ssid ="";
        if(LinkDeviceAddActivity.selectedApScanItem ==null){

        } else {
            ssid = ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
        }
        String nameStr = WifiResultsUtil.getConnectionInfo().getSSID();
        nameStr = WAApplication.stripQuotes(nameStr);
        // A stripped SSID of "0x" is replaced by the literal text "unkown" before it goes into the
        // message.
        if(nameStr.equals("0x")){
            nameStr = "unkown";
        }
        final String colorName = nameStr;
        String temp1 = SkinResourcesUtils.resolveString("adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g");
        final String specStr = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings");
        // String.format fills the template's format specifier with the Wi-Fi Settings label. XXXX
        // and YYYY are then replaced by the phone's SSID and the target SSID.
        temp1 = String.format(temp1,specStr);
        temp1 = temp1.replace("XXXX",colorName).replace("YYYY",ssid);
        final String color2 = ssid;

        // Indices are found in temp1, which is the prefix of the combined text, so they stay valid
        // in ss1. start2 searches from start1, and start3 takes the last match of the target SSID.
        // Example: "Phone on Cafe, speaker on Home. Open Wi-Fi Settings." with colorName "Cafe"
        // and ssid "Home" gives start1 9, start2 26 and start3 26, so the same range gets two
        // spans.
        int start1 = temp1.indexOf(colorName);
        int start2 = temp1.indexOf(color2, start1);
        int start3 = temp1.lastIndexOf(color2);
        int start4 = temp1.indexOf(specStr);
        String temp2 = SkinResourcesUtils.resolveString("adddevice_2__Failed_to_setup_your_speaker__Please_retry_if_you_entered_the_password_incorrectly__Check_help_fo");
        SpannableString ss1 = new SpannableString(temp1 + "\r\n\r\n" + temp2);
        ClickableSpan span1;
        // A span is set only for an index above 0. A name that is not found (-1), or one found at
        // the very start, gets no colour.
        if(start1>0){
            // Colour-only span: accent colour with no underline, and its click does nothing.
            span1 = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            };
            ss1.setSpan(span1, start1, start1 + colorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(start2>0){
            span1 = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            };
            ss1.setSpan(span1, start2, start2 + color2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(start3>0){
            span1 = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            };
            ss1.setSpan(span1, start3, start3 + color2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(start4>0){
            // Only this span acts on click, opening the system Wi-Fi settings, and it keeps the
            // underline so it looks like a link. Returning from there leaves resumed true, so
            // onResume runs its SSID check.
            span1 = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.accentColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            };
            ss1.setSpan(span1, start4, start4 + specStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        descText1.setText(ss1);
        // A transparent highlight hides the tap background on spans, and LinkMovementMethod is
        // needed for span clicks to reach onClick.
        descText1.setHighlightColor(Color.TRANSPARENT);
        descText1.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * False until the first onResume. Help resets it, so returning from the help page counts as a
     * first resume again.
     */
    boolean resumed = false;
    public void initListeners() {
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before leaving, so the resume after the help page only re-arms the flag.
                resumed = false;
                // Logs the selected device's IP, or null if no device is selected.
                LogsUtil.logVerbose("DIRECT-LINK","ip:" + (WAApplication.instance.selectedDevice == null ? null : WAApplication.instance.selectedDevice.ip));
                // Unlike Retry and Cancel, this path has no getActivity() check, so the host must
                // be an attached LinkDeviceAddActivity.
                FragDirectHelp_Android_O frag = new FragDirectHelp_Android_O();
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(frag, true);

            }
        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes back to device selection, and the direct-link flow continues from
                // that step.
                if(getActivity()!=null){
                    ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                }

            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null){
                    // returnToSearch is inherited from FragDirectLinkBase.
                    returnToSearch();
                }

            }
        });
    }

    @Override
    public void initSkin() {
        applySkin();
    }

    public void applySkin() {

        descText1.setTextColor(GlobalUIConfig.primaryTextColor);
        descText2.setTextColor(GlobalUIConfig.primaryTextColor);
        helpText.setTextColor(GlobalUIConfig.accentColor);
        retryText.setTextColor(GlobalUIConfig.buttonTextColor);
        // Retry and Cancel each get a background tinted with a normal and pressed colour list
        // built from the button colours; each drawable is wrapped before it is tinted.
        ColorStateList stateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonColor, GlobalUIConfig.buttonPressedColor);
        Drawable calRes1 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        calRes1 = SkinResourcesUtils.wrapDrawable(calRes1);
        calRes1 = SkinResourcesUtils.tintDrawableWithList(calRes1, stateList);
        retryText.setBackground(calRes1);

        cancelText.setTextColor(GlobalUIConfig.tintColor);
        stateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonColor, GlobalUIConfig.buttonPressedColor);
        Drawable dw = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
        dw = SkinResourcesUtils.wrapDrawable(dw);
        dw = SkinResourcesUtils.tintDrawableWithList(dw, stateList);
        cancelText.setBackground(dw);
        applyTheme(rootView);
        // With custom skins on, Cancel's text takes the button colour in place of the tint colour
        // set above, and the failure image may also be tinted.
        if (AppConfig.customSkinEnabled) {
            cancelText.setTextColor(GlobalUIConfig.buttonColor);
            if (AppConfig.tintImagesEnabled) {
                Drawable wifiBg0 = SkinResourcesUtils.getDrawable(WAApplication.instance, Color.TRANSPARENT, "deviceaddflow_addfail_001_an_2");
                Drawable bg0 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, wifiBg0, GlobalUIConfig.tintColor);
                if (bg0 != null && failedImage != null) {
                    failedImage.setImageDrawable(bg0);
                }
            }
        }
    }

    /**
     * Both navigation handlers are empty because the previous and next buttons are hidden on this
     * screen.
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
        if(getActivity()!=null){
            // The first resume after the flag is cleared only arms it.
            if(!resumed){
                resumed = true;
            } else {
                // Needs both a selected device and a selected scan item; if either is missing, the
                // resume does nothing.
                if(WAApplication.instance.selectedDevice!=null){
                    ApScanItem targetApscanItem = LinkDeviceAddActivity.selectedApScanItem;
                    if(targetApscanItem!=null){
                        String ssid1 = ByteIntConverter.hexToString(targetApscanItem.ssid);
                        String nameStr = WifiResultsUtil.getConnectionInfo().getSSID();
                        nameStr = WAApplication.stripQuotes(nameStr);
                        // The target SSID, decoded from hex, is compared exactly with the phone's
                        // stripped SSID. A match jumps to the research step; a mismatch is only
                        // logged.
                        if (ssid1.equals(nameStr)) {
                            // 如果App连接了目标wifi，就直接进入聚焦重连设备的状态
                            LogsUtil.logVerbose("DIRECT-LINK"," FragDirectConnectFailed_Android_O onResume connected to " + ssid1 + " ready to research...");
                            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_RESEARCH);
                        } else {
                            LogsUtil.logVerbose("DIRECT-LINK"," FragDirectConnectFailed_Android_O onResume connected to " + nameStr);

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logVerbose("DIRECT-LINK"," FragDirectConnectFailed_Android_O onDestroyView");
    }


}
