/*
 * Shows the failure page of the Baidu direct setup and offers retry, exit and help. The first text
 * names the Wi-Fi the phone is on and the network the speaker was sent to, colours both, and turns
 * the Wi-Fi Settings phrase into a link to the system settings. onCreateView must call
 * loadProductList first, because it finds the views that setListeners and initData use. Retry
 * returns to LINK_BAIDU_DIRECT_READY, exit calls returnToSearch, and help opens
 * FragDirectHelp_Android_O.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectHelp_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.GlobalUIConfig;

/**
 * 百度配网失败
 *
 * @ClassName: FragBaiduDirectFailed
 */
public class FragBaiduDirectFailed extends FragDirectLinkBase implements IInitView {
    private TextView vtxtTitle;
    private TextView vtxtSubtitle;
    private TextView helpText;
    private TextView retryButton;
    private TextView cancelButton;
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree is inflated once and reused, but its views are looked up and filled again on
        // every view creation.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_baidu_direct_failed, null);
        }
        loadProductList();
        setListeners();
        initData();
        setupNavigation(this.rootView);
        setTitleShown(this.rootView, true);
        setPrevVisible(this.rootView, false);
        setNextVisible(this.rootView, false);
        // Runs after loadProductList, so this uppercase title replaces the one set there.
        setTitleText(this.rootView, SkinResourcesUtils.resolveString("adddevice_connection_failed").toUpperCase());

        return this.rootView;
    }

    /**
     * Finds the five text views, sets their fixed texts and builds the error message, in that
     * order, because setErrorMessage writes into the views found here.
     */
    public void loadProductList() {

        this.vtxtTitle = (TextView) this.rootView.findViewById(R.id.vtxt1);
        this.vtxtSubtitle = (TextView) this.rootView.findViewById(R.id.vtxt2);
        this.helpText = (TextView) this.rootView.findViewById(R.id.vtxt_help);
        this.retryButton = (TextView) this.rootView.findViewById(R.id.tv_retry);
        this.cancelButton = (TextView) this.rootView.findViewById(R.id.tv_cancel);

        this.helpText.setText(SkinResourcesUtils.resolveString("adddevice_Help"));
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, which underlines the Help text so it reads as a
        // link.
        this.helpText.getPaint().setFlags(8);
        this.helpText.getPaint().setAntiAlias(true);

        this.retryButton.setText(SkinResourcesUtils.resolveString("重试"));
        this.cancelButton.setText(SkinResourcesUtils.resolveString("退出连接"));

        setTitleText(this.rootView, SkinResourcesUtils.resolveString("连接失败"));

        setErrorMessage();


    }

    private void setErrorMessage() {

        // With no selected scan item, the speaker's network name is empty.
        String ssid = LinkDeviceAddActivity.selectedApScanItem == null ? "" : ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
        String wifiName = WAApplication.stripQuotes(WifiResultsUtil.getWifiInfo().getSSID());
        if (wifiName.equals("0x")) {
            wifiName = "unkown";
        }
        String wifiSettings = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings");
        // Percent signs in both names are doubled before String.format, so they stay literal and
        // are not read as format specifiers, while the formatting inserts the Wi-Fi Settings text
        // into the template. Example: a name 50%off becomes 50%%off and comes out of the
        // formatting as 50%off again, so the indexOf calls below still find it.
        String msgstr = String.format(SkinResourcesUtils.resolveString("adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g").replace("XXXX", wifiName.replace("%", "%%")).replace("YYYY", ssid.replace("%", "%%")), wifiSettings);
        // indexOf returns -1 if a name is missing from the text; setSpan would then throw.
        // The SSID span takes the first match and entryAgain
        // the last, so an SSID used twice is highlighted twice.
        int first = msgstr.indexOf(wifiName);
        int end = msgstr.indexOf(ssid);
        int entryAgain = msgstr.lastIndexOf(ssid);


        int wifiSettingsFirst = msgstr.indexOf(wifiSettings);
        // Every span uses flag 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either
        // edge of a span does not take its style.
        SpannableString t = new SpannableString(msgstr);
        // Both network names get the theme colour without an underline; their onClick does
        // nothing, so they are only highlighted.
        t.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(GlobalUIConfig.themeColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, first, wifiName.length() + first, 33);
        t.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(GlobalUIConfig.themeColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, end, ssid.length() + end, 33);

        t.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(GlobalUIConfig.themeColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, entryAgain, ssid.length() + entryAgain, 33);

        // The link is added only when the phrase is found after the first character. It keeps an
        // underline and opens the system Wi-Fi settings screen.
        if (wifiSettingsFirst > 0) {
            t.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.themeColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
            }, wifiSettingsFirst, wifiSettingsFirst + wifiSettings.length(), 33);
        }

        vtxtTitle.setText(t);
        // A transparent highlight hides the flash on tap, and LinkMovementMethod is what lets the
        // clickable spans respond to touches.
        vtxtTitle.setHighlightColor(0);
        vtxtTitle.setMovementMethod(LinkMovementMethod.getInstance());


        // The second paragraph is plain text with no spans.
        String msgstr2 = SkinResourcesUtils.resolveString("adddevice_2__Failed_to_setup_your_speaker__Please_retry_if_you_entered_the_password_incorrectly__Check_help_fo");
        vtxtSubtitle.setText(msgstr2);


    }

    public void setListeners() {
        // Help swaps in the help page, while retry and exit act only while the fragment is still
        // attached to its activity.
        this.helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LogsUtil.logVerbose("DIRECT-LINK", "ip:" + WAApplication.instance.selectedDevice.ip);
                FragDirectHelp_Android_O helpPage = new FragDirectHelp_Android_O();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(helpPage, true);
            }
        });

        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY);
                }
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (getActivity() != null) {
                    returnToSearch();
                }
            }
        });
    }

    public void initData() {
        applySkinColors();
    }

    private void applySkinColors() {
        // Each button background is wrapped and then tinted with a normal/pressed colour list, so
        // its colour follows the press state.
        this.vtxtTitle.setTextColor(GlobalUIConfig.contentTextColor);
        this.vtxtSubtitle.setTextColor(GlobalUIConfig.contentTextColor);
        this.helpText.setTextColor(GlobalUIConfig.themeColor);

        this.retryButton.setTextColor(GlobalUIConfig.buttonTextColor);
        Drawable drawableAdded = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable drawableDone = SkinResourcesUtils.wrapDrawable(drawableAdded);
        ColorStateList btnColorList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        Drawable tintDrawableWithList = SkinResourcesUtils.tintDrawableWithList(drawableDone, btnColorList);
        this.retryButton.setBackground(tintDrawableWithList);

        this.cancelButton.setTextColor(GlobalUIConfig.buttonTextColor);
        Drawable drawableAdded2 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
        Drawable drawableDone2 = SkinResourcesUtils.wrapDrawable(drawableAdded2);
        ColorStateList btnColorList2 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        Drawable tintDrawableWithList2 = SkinResourcesUtils.tintDrawableWithList(drawableDone2, btnColorList2);
        this.cancelButton.setBackground(tintDrawableWithList2);

        setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.backgroundColor));


        setTitleColor(rootView, GlobalUIConfig.titleColor);
    }

    /**
     * Both navigation buttons are hidden in onCreateView, so previous and next do nothing on this
     * page.
     */
    @Override
    public void onPrevious() {
    }

    @Override
    public void onNext() {
    }
}
