/*
 * Builds the WPS step of the device-add flow: the layout is inflated once and the same root view
 * is reused across onCreateView calls. It then fills in skinned labels, box images and one
 * mode-specific content layout. Control runs onCreateView → initViews (view lookups, then
 * showCurrentStep) → initExtra → initImages → setupButtons and setTitleVisible from the base
 * class. initViews must run before initImages, because applyWpsImages reads the box image fields
 * that initViews assigns. Back and next hand control to LinkDeviceAddActivity.goToStep, targeting
 * the password step and the device-config step.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.easylink.SpeakerCompatibilityWpsUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyNewLinkWPS extends FragEasyNewLinkBackBase implements IInitView {

    private View rootView = null;

    /**
     * Content box that holds every mode layout; each showModeX looks its own layout up inside it.
     */
    private TextView titleView = null;

    /**
     * content box view
     */
    private FrameLayout contentBox;
    private TextView textView = null;
    private ImageView hintImageView = null;

    /**
     * Top and bottom box images, assigned in initViews and skinned by applyWpsImages; they stay
     * null until initViews has run.
     */
    private ImageView topBoxImage = null;
    private ImageView bottomBoxImage = null;


    private Resources resources = null;

    /**
     * Mode identifiers compared by showCurrentStep against getCurrentStep; only their equality
     * matters here, not their values.
     */
    private int modeA = 65;
    private int modeB = 66;
    private int modeC = 67;
    private int modeD = 68;
    private int modeE = 69;
    private int modeF = 70;
    private int modeG = 71;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only on the first call, with no parent, and reused afterwards,
        // so view state set earlier carries over.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_wps, null);
        } else {
            // A reused root may still be attached to the container from a previous creation; it is
            // detached first, since a view with a parent cannot be added to another ViewGroup
            // (Android throws IllegalStateException).
            if (rootView.getParent() != null) {
                ViewGroup vp = (ViewGroup) rootView.getParent();
                vp.removeView(rootView);
            }
        }

        // Order matters: initViews fills contentBox and the box image fields, which initImages and
        // the mode methods read.
        initViews();
        initExtra();
        initImages();
        setupButtons(rootView);
        setTitleVisible(rootView, true);
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        // The back label goes through formatTitle, while the next and title labels are used as
        // resolveString returns them.
        setPrevText(rootView, SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_BACK")));
        setNextText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));
        setTitleText(rootView, SkinResourcesUtils.resolveString("content_Searching"));
        contentBox = (FrameLayout) rootView.findViewById(R.id.vcontent_box);
        topBoxImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_topb);
        bottomBoxImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_btmb);
        // Runs last in initViews because the mode methods use contentBox and rootView, which must
        // already be set.
        showCurrentStep();
    }

    public void initExtra() {

    }

    public void initImages() {
        applyWpsImages();
    }

    /**
     * Returns early when called before onCreateView has inflated the root. Each image is skinned
     * only when both the skin drawable and the view exist, so a missing drawable leaves the
     * layout's own background in place.
     */
    public void applyWpsImages() {
        if (null == rootView)
            return;
        Drawable keyTop = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_topb");
        if (keyTop != null && topBoxImage != null) {
            topBoxImage.setBackgroundDrawable(keyTop);
        }

        Drawable btmTop = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_btmb");
        if (btmTop != null && bottomBoxImage != null) {
            bottomBoxImage.setBackgroundDrawable(btmTop);
        }
    }

    /**
     * The base handler runs first, then the activity moves back to the password step; the cast
     * requires the host activity to be a LinkDeviceAddActivity.
     */
    @Override
    public void onPrevClick() {
        super.onPrevClick();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD, false);
    }

    /**
     * The base handler runs first, then the activity advances to the device-config step; this
     * needs the same host activity as the back path.
     */
    @Override
    public void onNextClick() {
        super.onNextClick();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_DEVICE_CONFIG);
    }

    /**
     * Returns a fixed mode, so with the current code showCurrentStep takes the modeA branch.
     */
    private int getCurrentStep() {
        return modeA;
    }

    /**
     * Picks the single show method whose mode equals getCurrentStep. A value matching no mode
     * leaves every mode layout with its inflated visibility and the background unchanged.
     */
    private void showCurrentStep() {
        int current = getCurrentStep();

        if (current == modeA) {
            showModeA();
        } else if (current == modeB) {
            showModeB();
        } else if (current == modeC) {
            showModeC();
        } else if (current == modeD) {
            showModeD();
        } else if (current == modeE) {
            showModeE();
        } else if (current == modeF) {
            showModeF();
        } else if (current == modeG) {
            showModeG();
        }
    }

    /**
     * Uses the skinned easylink background, or plain white when the skin lacks it. It then shows
     * the mode A layout, sets its hint, and loops the WPS tips animation.
     */
    private void showModeA() {
        Drawable itemBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (itemBg == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(itemBg);
        }

        // The layout must contain vcontent_layout_modeA inside vcontent_box, because the lookup
        // result is used without a null check; the same holds for the other modes' layouts.
        View vcontent_layout = contentBox.findViewById(R.id.vcontent_layout_modeA);
        vcontent_layout.setVisibility(View.VISIBLE);

        TextView txtPressWPS = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta);
        if (txtPressWPS != null) {
            txtPressWPS.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        ImageView boxImage = (ImageView) vcontent_layout.findViewById(R.id.vezlink_wps_boxa);
        // The animation comes from SpeakerCompatibilityWpsUtils. setOneShot(false) makes it
        // repeat, and it starts only when both the animation and its target view exist.
        AnimationDrawable anim = SpeakerCompatibilityWpsUtils.buildWpsTipsAnimation();
        if (anim != null && boxImage != null) {
            boxImage.setBackground(anim);
            anim.setOneShot(false);
            anim.start();
        }
    }

    /**
     * Same hint and white-fallback background as mode A, but without the animation; the hint is
     * looked up inside contentBox.
     */
    private void showModeB() {
        View vcontent_layout = contentBox.findViewById(R.id.vcontent_layout_modeB);
        vcontent_layout.setVisibility(View.VISIBLE);

        TextView txtPressWPS = (TextView) contentBox.findViewById(R.id.txt_press_wps);
        if (txtPressWPS != null) {
            txtPressWPS.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }
        Drawable itemBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (itemBg == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(itemBg);
        }
    }

    /**
     * Uses a different skin background with no white fallback: if the drawable is missing, null is
     * passed and the root is left without a background.
     */
    private void showModeC() {
        View vcontent_layout = contentBox.findViewById(R.id.vcontent_layout_modeC);
        vcontent_layout.setVisibility(View.VISIBLE);

        TextView txtView = (TextView) contentBox.findViewById(R.id.vezlink_wps_hintc);
        if (txtView != null) {
            txtView.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        Drawable itemBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(itemBg);
    }

    /**
     * Layers two tip images: a back image and a front image. Each is set only when both the view
     * and its drawable are present.
     */
    private void showModeD() {
        View vcontent_layout = contentBox.findViewById(R.id.vcontent_layout_modeD);
        vcontent_layout.setVisibility(View.VISIBLE);

        ImageView boxImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd);
        Drawable db = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_002");
        if (boxImage != null && db != null) {
            boxImage.setBackground(db);
        }

        ImageView fImageView = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd_front);
        Drawable fdrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
        if (fImageView != null && fdrawable != null) {
            fImageView.setBackground(fdrawable);
        }

        Drawable itemBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (itemBg == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(itemBg);
        }
    }

    /**
     * Besides the hint, labels a next button inside the mode E layout. Like mode C, it passes the
     * content background without a fallback.
     */
    private void showModeE() {
        View vcontent_layout = contentBox.findViewById(R.id.vcontent_layout_modeE);
        vcontent_layout.setVisibility(View.VISIBLE);

        TextView pressWPSE = (TextView) contentBox.findViewById(R.id.vezlink_wps_hinte);
        if (pressWPSE != null) {
            pressWPSE.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        Button btn = (Button) contentBox.findViewById(R.id.vezlink_wps_nexte);
        if (btn != null) {
            btn.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
        }

        Drawable itemBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(itemBg);
    }

    /**
     * Looks its views up inside the mode F layout and uses them without null checks. The box
     * animation is the AnimationDrawable already set as that view's background in the layout, not
     * a skin drawable.
     */
    private void showModeF() {
        View vcontent_layout = contentBox.findViewById(R.id.vcontent_layout_modeF);
        vcontent_layout.setVisibility(View.VISIBLE);

        // logo image
        Drawable logoDb = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_logo");
        ImageView vezlink_wps_logof = (ImageView) vcontent_layout.findViewById(R.id.vezlink_wps_logof);
        vezlink_wps_logof.setImageDrawable(logoDb);

        // box image
        ImageView vezlink_wps_boxf = (ImageView) vcontent_layout.findViewById(R.id.vezlink_wps_boxf);
        AnimationDrawable boxDrawable = (AnimationDrawable) vezlink_wps_boxf.getBackground();
        boxDrawable.setOneShot(false);
        boxDrawable.start();

        // line image
        Drawable lineDb = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_line");
        ImageView vezlink_wps_linef = (ImageView) vcontent_layout.findViewById(R.id.vezlink_wps_linef);
        vezlink_wps_linef.setImageDrawable(lineDb);

        // The font is loaded from the host activity's assets, so this needs the fragment to be
        // attached. The hint text is resolved from a literal English key.
        Typeface face = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Gotham-Book.ttf");
        TextView pressWPSF = (TextView) vcontent_layout.findViewById(R.id.vezlink_wps_hintf);
        pressWPSF.setText(SkinResourcesUtils.resolveString("Press the CONNECT button\n on the back of speaker to\n connect your network"));
        pressWPSF.setTypeface(face);

    }

    /**
     * Sets the standard background with white fallback, then shows the mode G layout and its hint.
     */
    private void showModeG() {
        Drawable itemBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (itemBg == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(itemBg);
        }

        View vcontent_layout = contentBox.findViewById(R.id.vcontent_layout_modeG);
        vcontent_layout.setVisibility(View.VISIBLE);

        TextView txtPressWPS = (TextView) rootView.findViewById(R.id.vezlink_wps_hintg);
        txtPressWPS.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));

        ImageView boxImage = (ImageView) vcontent_layout.findViewById(R.id.vezlink_wps_boxg);

        Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "anim_device_switch");
        AnimationDrawable anim = null;
        // The device-switch animation starts only when the skin returns an AnimationDrawable; for
        // any other type or null, the box image keeps its layout background.
        if (drawable instanceof AnimationDrawable)
            anim = (AnimationDrawable) SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "anim_device_switch");
        if (anim != null) {
            boxImage.setBackgroundDrawable(anim);
            anim.start();
        }

    }
}
