/*
 * Shows how to put the speaker into setup mode, with a WPS image or frame animation, tip lines
 * that carry the device name, and a Continue button. Unlike the select-device page, onCreateView
 * reruns lookup, listeners and styling on every call, even when rootView is reused. Continue pops
 * this page through onPrevious and then opens the system Wi-Fi settings, so the user later returns
 * to the page beneath. The tip text comes from needsRestoreHint and is then overridden for two
 * specific device titles.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AnimImageView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;

public class FragDirectSetup_Android_O extends FragDirectLinkBase implements IInitView {
    private View rootView = null;
    private Button continueButton = null;
    LinearLayout tipLayout;
    TextView line2Text;
    TextView line1Text;
    private ImageView wpsImage;
    private Resources resources;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation is skipped on reuse; the setup calls below run every time, so a reused
        // view gets a fresh listener and, with several frames, a new animation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_setup_android_o, null);
        }

        resources = WAApplication.instance.getResources();
        loadProductList();
        bindListeners();
        applyStyles();

        setupNavigation(rootView);
        return rootView;
    }

    public void loadProductList() {
        line1Text = (TextView) rootView.findViewById(R.id.txt_lable1);
        line2Text = (TextView) rootView.findViewById(R.id.txt_lable2);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.rl_tip2);
        wpsImage = (ImageView) rootView.findViewById(R.id.vimg_wps);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);


        // Both arrows are hidden, so the user leaves this page through Continue or the system back
        // action.
        continueButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue"));

        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_setup").toUpperCase());
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);

        setupWpsImage();
    }

    private void setupWpsImage() {
        // productFlags holds drawable resource ids; a null or empty list, or a missing image view,
        // leaves the layout's default image.
        final List<Integer> wpsImages = FragDirectSetup_Android_O.productFlags;
        if (null != wpsImages && wpsImages.size() > 0 && null != wpsImage) {
            // A single id is shown as a still image.
            if (wpsImages.size() == 1) {

                int drawableId = wpsImages.get(0);
                wpsImage.setImageResource(drawableId);

            } else {
                // Several ids are played as frames on the same image view through AnimImageView.
                final AnimImageView anim = new AnimImageView();
                anim.setViewAndFrames(wpsImage, wpsImages);
                anim.start(true, 600);

                // Stopping on detach keeps the animation from running after the view leaves the
                // window.
                wpsImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        LogsUtil.logVerbose("AnimImageView", "onViewAttachedToWindow");

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        LogsUtil.logVerbose("AnimImageView", "onViewDetachedFromWindow");
                        anim.stop();

                    }
                });

            }
        }


    }

    public void bindListeners() {
        this.continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The page is popped first, so the system settings open over the page beneath it.
                onPrevious();

                Intent intent1 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent1);

            }
        });

    }

    public void applyStyles() {
        applyColors();
    }


    private void applyColors() {
        setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.pageBackgroundColor));
        applyTheme(rootView);
        line1Text.setTextColor(GlobalUIConfig.labelTextColor);
        line2Text.setTextColor(GlobalUIConfig.labelTextColor);
        continueButton.setTextColor(GlobalUIConfig.buttonTextColor);

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList stateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, stateList);
        continueButton.setBackground(drawable);


        boolean isVS01 = deviceTitle.equals("Tavix T01");
        boolean isXVS200 = deviceTitle.equals("Tavix T200");

        // needsRestoreHint returns true, so the tip layout is shown with both numbered lines.
        if (needsRestoreHint()) {

            tipLayout.setVisibility(View.VISIBLE);
            if (null != line2Text) {
                String tmpStr = SkinResourcesUtils.resolveString("adddevice_2__If_you_forget_the_Linkplay_XXXX_password_please_restore_factory_settings_and_try_again_");
                // Each occurrence of the literal placeholder is replaced with deviceName.
                tmpStr = tmpStr.replaceAll("Nuvora", deviceName);
                line2Text.setText(tmpStr);
            }

            if (null != line1Text) {
                String tmpStr = SkinResourcesUtils.resolveString("adddevice_1__If_you_could_not_find_Linkplay_XXXX__please_press_the_WPS_button_on_your_device_as_show_below_to_");
                tmpStr = tmpStr.replaceAll("Nuvora", deviceName);
                line1Text.setText(tmpStr);
            }
        } else {
            tipLayout.setVisibility(View.GONE);
            if (null != line1Text) {
                String tmpStr = SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_button_on_your_device_as_shown_below_to_enter_into_setup_mode_");
                line1Text.setText(tmpStr);
            }
        }

        if (null != line1Text) {
            if (isVS01) {
                String tmpStr = SkinResourcesUtils.resolveString("adddevice_1__If_you_could_not_find_Linkplay_XXXX__please_press_the_WPS_button_on_your_device_as_show_below_to_");
                tmpStr = tmpStr.replaceAll("Nuvora", deviceName);
                line1Text.setText(tmpStr);
            } else if (isXVS200) {

                String tmpStr = SkinResourcesUtils.resolveString("adddevice_1__If_you_could_not_find____XXXX__long_press_the___M___button_on_the_speaker_as_show_below_for_3_sec");
                // This string is filled through String.format with deviceName rather than through
                // the placeholder replacement used above.
                tmpStr = String.format(tmpStr, deviceName);
                line1Text.setText(tmpStr);
            }
        }

    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    // show restore hint
    private boolean needsRestoreHint() {
        // A constant result, so applyColors takes the tip branch on every call.
        return true;
    }


    @Override
    public void onPrevious() {
        super.onPrevious();
        // Removes this page from the host's back stack, which returns to the page that added it.
        FragTabUtils.popBackStack2(this.getActivity());
    }

    @Override
    public void onNext() {
        super.onNext();
    }


}
