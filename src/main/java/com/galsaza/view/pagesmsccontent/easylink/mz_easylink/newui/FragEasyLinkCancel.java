/*
 * Shows the options page after a failed setup. A Next text moves the host LinkDeviceAddActivity to
 * the device-settings step, a tip ends in a link that returns to password input, and a cancel link
 * calls returnToSearch. The root view is inflated once and reused. initViews finds, fills and
 * hides views, then setListeners wires clicks and applyTheme colors them. This order matters
 * because the later two dereference fields found by the first. The shared previous and next
 * buttons are labeled but hidden, and the retry text is hidden too, so the visible exits are the
 * Next text, the tip link and the cancel link.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragEasyLinkCancel extends FragEasyLinkBackBase implements IInitView {

    Resources resources = WAApplication.instance.getResources();
    private View rootView = null;
    private TextView tipText;
    private TextView failedText = null;
    private TextView connectText = null;
    private TextView retryText = null;
    TextView tipTextSecond;
    private TextView cancelAllButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_link_cancel, null);
        }

        initViews();
        setListeners();
        applyTheme();
        setupNavigation(rootView);
        return rootView;
    }


    // 初始化控件
    public void initViews() {
        tipText = (TextView) rootView.findViewById(R.id.select_tip);
        failedText = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
        connectText = (TextView) rootView.findViewById(R.id.vtxt_connect);
        retryText = (TextView) rootView.findViewById(R.id.vtxt_retry);
        tipTextSecond = (TextView)rootView.findViewById(R.id.select_tip02);
        // These labels are set even though setPrevShown and setNextShown hide the shared buttons
        // further down.
        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Retry"));
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Next"));

        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Setup_failed").toUpperCase());
        connectText.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
        tipTextSecond.setText(SkinResourcesUtils.resolveString("adddevice_Tap_Next_for_an_alternative_way_to_setup_"));

        cancelAllButton = (TextView) rootView.findViewById(R.id.cancel_all);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Options").toUpperCase());
        // Retry is hidden here, yet setListeners still attaches a click to LINK_2P4G and the new
        // theme still gives it a background.
        retryText.setVisibility(View.GONE);
        // Must run after tipText is found, since it replaces tipText's content with a clickable
        // span.
        setupClickableTip();
        if (cancelAllButton != null) {
            cancelAllButton.setText(SkinResourcesUtils.capitalizeWords(SkinResourcesUtils.resolveString("adddevice_Cancel_setup")));
        }
        setPrevShown(rootView, false);
        setNextShown(rootView, false);
        setTitleShown(rootView, true);
    }

    // 监听事件处理函数
    public void setListeners() {
        connectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
            }
        });
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
            }
        });

        if (cancelAllButton != null) {
            cancelAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToSearch();
                }
            });
        }
    }

    public void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors(){
        applyTheme(rootView);
        tipText.setTextColor(GlobalUIConfig.textColor);
        tipTextSecond.setTextColor(GlobalUIConfig.textColor);

        // Builds the same tinted background as the other link pages: wrap the shared drawable,
        // tint it with the normal and checked colors when a list could be built, and apply it to
        // connectText only when the drawable loaded.
        Drawable background = resources.getDrawable(R.drawable.btn_background);
        Drawable wrappedDrawable = SkinResourcesUtils.wrapDrawable(background);

        ColorStateList tintList = SkinResourcesUtils.createColorStateList(
                GlobalUIConfig.buttonNormalColor
                , GlobalUIConfig.buttonCheckedColor);

        if(tintList != null) {
            wrappedDrawable = SkinResourcesUtils.tintDrawableWithList(wrappedDrawable, tintList);
        }
        if(background != null && null != connectText) {
            connectText.setBackground(wrappedDrawable);
            connectText.setTextColor(GlobalUIConfig.buttonTextColor);
        }

        cancelAllButton.setTextColor(GlobalUIConfig.linkColor);

        // Only the new theme styles the hidden retry text, using the second button drawable tinted
        // with the alternative normal and checked colors.
        if (AppConfig.useNewTheme) {
            Drawable background1 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
            Drawable wrappedDrawable1 = SkinResourcesUtils.wrapDrawable(background1);

            ColorStateList tintList1 = SkinResourcesUtils.createColorStateList(
                    GlobalUIConfig.altButtonNormalColor
                    , GlobalUIConfig.altButtonCheckedColor);
            wrappedDrawable1 = SkinResourcesUtils.tintDrawableWithList(wrappedDrawable1, tintList1);
            retryText.setBackground(wrappedDrawable1);
            retryText.setTextColor(GlobalUIConfig.textColor);
            tipText.setTextColor(GlobalUIConfig.textColor);
        }
    }


    /**
     * Builds the tip from the prompt, an optional space and the link text in the link color, then
     * adds a period. The part from the link text to the end becomes a clickable span that goes to
     * password input.
     */
    private void setupClickableTip() {
        if(tipText != null) {
            String color = MixTextImg.toHexColorString(GlobalUIConfig.linkColor);
            String tipTemplate = "%s%s";
            String thisString = SkinResourcesUtils.resolveString("adddevice_If_your_password_was_incorrect__tap_here_to_");
            // Chinese (simplified or traditional), Japanese and Korean join prompt and link with
            // no space. Every other language gets one space.
            String spacer = (UserPhoneInfo.isChineseSimplified() || UserPhoneInfo.isChineseTraditional() || UserPhoneInfo.isJapanese() || UserPhoneInfo.isKorean()) ? "" : " ";
            String undertext = SkinResourcesUtils.resolveString("adddevice_Try_Again");
            // Html.fromHtml renders the font tag, but the period is joined by string
            // concatenation, so tipText receives plain text. The link color then comes from the
            // span added below.
            tipText.setText(
                    Html.fromHtml(String.format(tipTemplate
                            , thisString + spacer
                            , "<font color=" + color + ">"
                                    + undertext
                                    + "</font>"))
                            + "."
            );
            // The span starts at the first occurrence of the link text and runs to the end, so it
            // covers the link and the period. For example, with a 10-character prompt, a space and
            // a 9-character link, start is 11 and the span covers 11 to 21 of the 21-character
            // text.
            int start = tipText.getText().toString().indexOf(undertext);
            SpannableString spannableString = new SpannableString(tipText.getText().toString());
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is drawn in the link color without an underline.
                    ds.setColor(GlobalUIConfig.linkColor);
                    ds.setUnderlineText(false);
                }
                @Override
                public void onClick(View widget) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
            }, start, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tipText.setText(spannableString);
            // A fully transparent highlight removes the default tap background on the link.
            tipText.setHighlightColor(0x00000000);
            // LinkMovementMethod is what lets a ClickableSpan inside a TextView receive taps.
            tipText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
