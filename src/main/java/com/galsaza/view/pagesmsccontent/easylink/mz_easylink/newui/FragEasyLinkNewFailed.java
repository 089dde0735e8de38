/*
 * Shows the failure step of the device Wi-Fi link flow and offers ways onward. onCreateView
 * inflates the layout once and keeps it in rootView, then runs initViews, setListeners and
 * initStyles in that order, because the listeners and styles use the button fields that initViews
 * looks up. initViews fills the labels and sets which buttons and header parts are visible.
 * setListeners routes each button to a step of the hosting LinkDeviceAddActivity or back to
 * search. applyStyles colours texts and tints the button backgrounds and failure image from
 * GlobalUIConfig, and AppConfig.alternateLinkUi switches two buttons to another look.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragEasyLinkNewFailed extends FragEasyLinkBackBase implements IInitView {
    /**
     * Kept across view recreations, so a later onCreateView reuses these views instead of
     * inflating again; every field below is found inside it.
     */
    private View rootView = null;
    private TextView failedTitleText = null;
    private TextView connectButton = null;
    private TextView retryButton = null;
    private TextView cancelButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls rerun the whole setup on the same views, so
        // each setup step has to tolerate being repeated.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_failed_new, null);
        }

        // initViews must come first: setListeners and applyStyles use connectButton and
        // retryButton, which are only assigned here.
        this.initViews();
        this.setListeners();
        this.initStyles();
        this.setupNavigation(this.rootView);
        return this.rootView;
    }

    public void initViews() {
        // tip1, vtxt_connect and vtxt_retry are used without null checks, so the layout has to
        // contain them; cancel_all and txt_dev_add_failed are optional and checked below.
        TextView tipText = (TextView)this.rootView.findViewById(R.id.tip1);
        this.cancelButton = (TextView)this.rootView.findViewById(R.id.cancel_all);
        this.failedTitleText = (TextView)this.rootView.findViewById(R.id.txt_dev_add_failed);
        this.connectButton = (TextView)this.rootView.findViewById(R.id.vtxt_connect);
        this.retryButton = (TextView)this.rootView.findViewById(R.id.vtxt_retry);
        // The header prev and next labels are set although both are hidden at the end of this
        // method; the title string is upper-cased before display.
        this.setPrevButtonText(this.rootView, SkinResourcesUtils.resolveString("adddevice_Retry"));
        this.setNextButtonText(this.rootView, SkinResourcesUtils.resolveString("adddevice_Next"));
        this.setTitleText(this.rootView, SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
        // Of the two forward buttons only connect is shown; retry still gets its label and
        // listener, so showing it is enough to make it work.
        this.retryButton.setVisibility(View.GONE);
        this.connectButton.setVisibility(View.VISIBLE);
        if(this.failedTitleText != null) {
            this.failedTitleText.setText(SkinResourcesUtils.resolveString("adddevice_UH_OH_"));
        }

        this.retryButton.setText(SkinResourcesUtils.resolveString("adddevice_Try_Again"));
        this.connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
        if(this.cancelButton != null) {
            this.cancelButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));
        }

        tipText.setText(SkinResourcesUtils.resolveString("adddevice_Tap_Next_to_try_an_alternate_way_of_connecting_"));
        // All navigation on this page goes through the body buttons, so the header prev and next
        // are hidden and only the title stays.
        this.setPrevShown(this.rootView, false);
        this.setNextShown(this.rootView, false);
        this.setTitleShown(this.rootView, true);
    }

    public void setListeners() {
        // Each click casts the host to LinkDeviceAddActivity, so the fragment has to live inside
        // that activity; connect moves the flow to LINK_DEVICES_SETTING.
        this.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) FragEasyLinkNewFailed.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
            }
        });
        // Retry goes back to LINK_STEP_WPS, the same step the password page moves to when its Next
        // is pressed.
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) FragEasyLinkNewFailed.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
            }
        });
        // The cancel button is optional in the layout; when present it leaves the flow through the
        // inherited returnToSearch.
        if(this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragEasyLinkNewFailed.this.returnToSearch();
                }
            });
        }

    }

    public void initStyles() {
        this.applyStyles();
    }

    /**
     * Colours are read from GlobalUIConfig each time this runs, so every onCreateView reapplies
     * the current values to the reused views.
     */
    private void applyStyles() {
        this.applyTheme(this.rootView);
        TextView tip1 = (TextView)this.rootView.findViewById(R.id.tip1);
        if(tip1 != null) {
            tip1.setTextColor(GlobalUIConfig.primaryTextColor);
        }

        // tiptvv1 to tiptvv5 each get a hint text and the secondary colour, and each may be absent
        // from the layout.
        TextView txt_item_a = (TextView)this.rootView.findViewById(R.id.tiptvv1);
        TextView txt_item_b = (TextView)this.rootView.findViewById(R.id.tiptvv2);
        TextView txt_item_c = (TextView)this.rootView.findViewById(R.id.tiptvv3);
        TextView txt_item_d = (TextView)this.rootView.findViewById(R.id.tiptvv4);
        TextView txt_item_t = (TextView)this.rootView.findViewById(R.id.tiptvv5);
        if(txt_item_a != null) {
            txt_item_a.setTextColor(GlobalUIConfig.secondaryTextColor);
            txt_item_a.setText(SkinResourcesUtils.resolveString("adddevice_1_Please_make_sure_the_correct_password_is_entered"));
        }

        if(txt_item_b != null) {
            txt_item_b.setText(SkinResourcesUtils.resolveString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely"));
            txt_item_b.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if(txt_item_c != null) {
            txt_item_c.setText(SkinResourcesUtils.resolveString("adddevice_3_Please_make_sure_the_device_is_close_to_router"));
            txt_item_c.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if(txt_item_d != null) {
            txt_item_d.setText(SkinResourcesUtils.resolveString("adddevice_4_Please_use_the_alternate_way_to_setup_Wi_Fi"));
            txt_item_d.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if(txt_item_t != null) {
            txt_item_t.setTextColor(GlobalUIConfig.secondaryTextColor);
            txt_item_t.setText(SkinResourcesUtils.resolveString("adddevice_If_failed_again_please_try_direct_connection_mode_"));
        }

        // tiptv1 to tiptv5 only get the secondary colour; their text is not set here.
        TextView txti_item_a = (TextView)this.rootView.findViewById(R.id.tiptv1);
        TextView txti_item_b = (TextView)this.rootView.findViewById(R.id.tiptv2);
        TextView txti_item_c = (TextView)this.rootView.findViewById(R.id.tiptv3);
        TextView txti_item_d = (TextView)this.rootView.findViewById(R.id.tiptv4);
        TextView txti_item_t = (TextView)this.rootView.findViewById(R.id.tiptv5);
        if(txti_item_a != null) {
            txti_item_a.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if(txti_item_b != null) {
            txti_item_b.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if(txti_item_c != null) {
            txti_item_c.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if(txti_item_d != null) {
            txti_item_d.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if(txti_item_t != null) {
            txti_item_t.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if(this.failedTitleText != null) {
            this.failedTitleText.setTextColor(GlobalUIConfig.primaryTextColor);
        }

        // The connect background is btn_background wrapped and tinted with a colour state list
        // built from buttonColor and buttonPressedColor; if no list is built, the untinted wrap is
        // used.
        Resources res = WAApplication.instance.getResources();
        Drawable d = res.getDrawable(R.drawable.btn_background);
        Drawable d2 = SkinResourcesUtils.wrapDrawable(d);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonColor, GlobalUIConfig.buttonPressedColor);
        if(csl != null) {
            d2 = SkinResourcesUtils.tintDrawableWithList(d2, csl);
        }

        if(d != null && this.connectButton != null) {
            this.connectButton.setBackground(d2);
            this.connectButton.setTextColor(GlobalUIConfig.primaryTextColor);
        }

        if(this.cancelButton != null) {
            this.cancelButton.setTextColor(GlobalUIConfig.themeColor);
        }

        // The failure image is tinted with themeColor and keeps its layout image when the tint
        // returns null or the view is missing.
        ImageView imgFailed = (ImageView)this.rootView.findViewById(R.id.img_failed);
        Drawable unconnectSourceDrawable = res.getDrawable(R.drawable.deviceaddflow_addfail_001_an_2);
        Drawable unConnectTintDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, unconnectSourceDrawable, GlobalUIConfig.themeColor);
        if(unConnectTintDrawable != null && imgFailed != null) {
            imgFailed.setImageDrawable(unConnectTintDrawable);
        }

        // The retry background is built the same way but always tinted, and applied only when the
        // tint result is not null, with buttonTextColor for its text.
        Drawable bgRetryConnectLink = SkinResourcesUtils.wrapDrawable(res.getDrawable(R.drawable.btn_background));
        csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonColor, GlobalUIConfig.buttonPressedColor);
        d2 = SkinResourcesUtils.tintDrawableWithList(bgRetryConnectLink, csl);
        if(this.retryButton != null && d2 != null) {
            this.retryButton.setBackground(d2);
            this.retryButton.setTextColor(GlobalUIConfig.buttonTextColor);
        }

        // Runs last, so it overrides the styling above: retry gets the alternate colours with
        // themeColor text, and connect switches to btn_background2 tinted with the main button
        // colours.
        if(AppConfig.alternateLinkUi) {
            bgRetryConnectLink = SkinResourcesUtils.wrapDrawable(res.getDrawable(R.drawable.btn_background));
            csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.altButtonColor, GlobalUIConfig.altButtonPressedColor);
            d2 = SkinResourcesUtils.tintDrawableWithList(bgRetryConnectLink, csl);
            this.retryButton.setBackground(d2);
            this.retryButton.setTextColor(GlobalUIConfig.themeColor);

            Resources res2 = WAApplication.instance.getResources();
            Drawable bg2 = SkinResourcesUtils.wrapDrawable(res2.getDrawable(R.drawable.btn_background2));
            csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonColor, GlobalUIConfig.buttonPressedColor);
            d2 = SkinResourcesUtils.tintDrawableWithList(bg2, csl);
            if(this.connectButton != null && d2 != null) {
                this.connectButton.setBackground(d2);
                this.connectButton.setTextColor(GlobalUIConfig.primaryTextColor);
            }
        }

    }

    /**
     * Both navigation callbacks only defer to FragEasyLinkBackBase.
     */
    @Override
    public void onPrevious() {
        super.onPrevious();
    }

    @Override
    public void onNext() {
        super.onNext();
    }
}
