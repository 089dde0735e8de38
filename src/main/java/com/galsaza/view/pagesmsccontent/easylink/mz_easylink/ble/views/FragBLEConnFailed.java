/*
 * Shows the page after a failed BLE Wi-Fi setup and offers ways out: try again, switch to another
 * setup method, open help, or cancel the whole flow. The caller passes an error text through
 * setErrorMessage before the page is added; initViews puts it in the tip1 view. With the custom
 * skin, applySkin runs after initViews and overwrites that view with a failure text naming the
 * current SSID. Navigation goes through back-stack pops or LinkDeviceAddActivity steps, and the
 * back action ends the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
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
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragBLEConnFailed extends FragEasyLinkBackBase implements IInitView {

    private View rootView = null;

    private TextView titleText = null;
    private TextView alternateButton = null;
    private TextView retryButton = null;
    private TextView cancelAllButton;
    private TextView helpText;
    private ImageView failedImage;

    /**
     * Null keeps the default tip text; it must be set before onCreateView for the text to appear.
     */
    private String message;

    public void setErrorMessage(String message) {
        this.message = message;
    }

    TextView tipText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_ble_conn_failed, null);
        // With the custom skin the default layout is inflated and then replaced, so every lookup
        // in initViews uses the alternate layout's ids.
        if (AppConfig.customSkinEnabled) {
            rootView = inflater.inflate(R.layout.frag_ble_conn_failed_zolo, null);
        }
        initViews();
        setListeners();
        applySkin();

        setupNavigation(rootView);


        return rootView;
    }

    @Override
    public void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
        alternateButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
        retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
        cancelAllButton = (TextView) rootView.findViewById(R.id.cancel_all);
        helpText = (TextView) rootView.findViewById(R.id.help);
        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        tipText = (TextView) rootView.findViewById(R.id.tip1);

        // titleText, alternateButton, retryButton and tipText are used without null checks, so
        // both layouts must contain them; tiptvv1 to tiptvv3, help and cancel_all may be absent.
        titleText.setText(SkinResourcesUtils.resolveString("adddevice_UH_OH_"));
        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Retry"));
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Next"));
        setTitleText(rootView,SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
        alternateButton.setText(SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup"));
        retryButton.setText(SkinResourcesUtils.resolveString("adddevice_Try_Again"));
        // The format string takes the app title as its single argument.
        tipText.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Tap_Next_to_try_an_alternate_way_of_connecting_"), SkinResourcesUtils.resolveString("app_title")));
        TextView tip1 = (TextView) rootView.findViewById(R.id.tiptvv1);
        TextView tip2 = (TextView) rootView.findViewById(R.id.tiptvv2);
        TextView tip3 = (TextView) rootView.findViewById(R.id.tiptvv3);
        if (tip1 != null) tip1.setText(SkinResourcesUtils.resolveString("adddevice_1_Please_make_sure_the_correct_password_is_entered"));
        if (tip2 != null) tip2.setText(SkinResourcesUtils.resolveString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely"));
        if (tip3 != null) tip3.setText(SkinResourcesUtils.resolveString("adddevice_3_Please_make_sure_the_device_is_close_to_router"));

        // Overrides the formatted tip set above whenever the setup page passed a message.
        if (message!=null) tipText.setText(message);

        // The shared prev and next buttons are hidden; this page relies on its own buttons.
        setPrevShown(rootView, false);
        setNextShown(rootView, false);
        setTitleShown(rootView, true);
    }

    @Override
    public void setListeners() {
        alternateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under the custom skin this button reads Try Again (set in applySkin); each
                // popBackStack call queues one pop, so four entries are removed. Otherwise it
                // jumps to the device-settings step.
                if (AppConfig.customSkinEnabled) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();

                } else {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);

                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Three pops, one fewer than the custom-skin alternate button.
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        if (helpText != null) {
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_HELP);
                }
            });
        }

        if (cancelAllButton != null) {
            cancelAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the activity, leaving the whole add-device flow.
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void applySkin() {
        if (AppConfig.customSkinEnabled) {
            // helpText and cancelAllButton.setText are used unguarded here, so the alternate
            // layout must contain both views.
            helpText.setTextColor(GlobalUIConfig.linkTextColor);
            if (cancelAllButton != null) {
                cancelAllButton.setTextColor(GlobalUIConfig.linkTextColor);
            }
            cancelAllButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));

            Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            Drawable dDraw = SkinResourcesUtils.wrapDrawable(d);
            ColorStateList drawable = SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryButtonColor, GlobalUIConfig.primaryButtonPressedColor);
            // When no colour list is returned the wrapped drawable stays untinted.
            if (drawable != null)
                dDraw = SkinResourcesUtils.tintDrawableWithList(dDraw, drawable);

            // The primary button style is applied only when the source drawable loaded and the
            // button exists.
            if (d != null && alternateButton != null) {
                alternateButton.setText(SkinResourcesUtils.resolveString("adddevice_Try_Again"));
                alternateButton.setBackground(dDraw);
                alternateButton.setTextColor(GlobalUIConfig.primaryButtonTextColor);
            }

            Drawable dd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, getResources().getDrawable(R.drawable.deviceaddflow_addfail_001_an_2), GlobalUIConfig.themeColor);
            if (dd != null && failedImage != null)
                failedImage.setImageDrawable(dd);

            TextView tipText = (TextView) rootView.findViewById(R.id.tip1);
            // The SSID of the phone's current Wi-Fi connection, with quotes stripped, fills the
            // failure text, replacing any message from setErrorMessage.
            WifiInfo info = WifiResultsUtil.getConnectionInfo();
            String ssid = WAApplication.instance.stripQuotes(info.getSSID());
            tipText.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), ssid));
            setTitleText(rootView, SkinResourcesUtils.resolveString("Connection Failed").toUpperCase());
            setNextVisible(rootView, false);
            setPrevVisible(rootView, false);

            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);

            // Under the custom skin the bottom bar uses its own colour, unlike the page
            // background.
            rootView.findViewById(R.id.easy_link_step_btm).setBackgroundColor(GlobalUIConfig.bottomBarColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // Back from this page ends the activity rather than returning to the setup step.
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void onNext() {
        super.onNext();
    }
}
