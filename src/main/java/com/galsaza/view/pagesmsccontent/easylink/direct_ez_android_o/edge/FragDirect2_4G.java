/*
 * Instruction screen that tells the user to join a 2.4G Wi-Fi network before continuing the
 * direct-link setup. The view is inflated once, then built by initViews, setListeners and
 * initData. Next hands off to nextClickListener when it is set, and otherwise asks
 * LinkDeviceAddActivity for the LINK_DIRECT_DEVICE_LIST step. Back hands off to prevClickListener
 * when it is set, and otherwise finishes the activity unless
 * LinkDeviceAddActivity.keepActivityOnBack is true. That static flag also decides whether the back
 * arrow is visible.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.edge;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.GlobalUIConfig;

public class FragDirect2_4G extends FragDirectLinkBase implements IInitView {
    private View rootView = null;
    private Button nextButton = null;
    private View.OnClickListener prevClickListener, nextClickListener;
    /**
     * Read when the fragment is constructed, so WAApplication.instance must already exist by then.
     */
    Resources resources = WAApplication.instance.getResources();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_2_4g, null);
        }
        initViews();
        setListeners();
        initData();
        return rootView;
    }

    TextView firstText, secondText;
    ImageView image;

    public void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.vnext);
        firstText = (TextView) rootView.findViewById(R.id.vtxt1);
        secondText = (TextView) rootView.findViewById(R.id.vtxt2);
        image = (ImageView) rootView.findViewById(R.id.vimg);

        nextButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
        firstText.setText(SkinResourcesUtils.resolveString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
        secondText.setText(SkinResourcesUtils.resolveString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));

        // The skinned picture is applied only when found; otherwise the layout's own image
        // background stays.
        Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_001");
        if (d != null) {
            image.setBackgroundDrawable(d);
        }

        // The resolved title is upper-cased with the default locale before it is shown.
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Add_Device").toUpperCase());

        setNextVisible(rootView, false);
        // The back arrow appears only when the activity may be finished on back and no custom back
        // listener is set; in every other case it is hidden.
        if (!LinkDeviceAddActivity.keepActivityOnBack && prevClickListener == null) {
            setPrevVisible(rootView, true);
        } else {
            setPrevVisible(rootView, false);
        }
        setTitleShown(rootView, true);
        setupNavigation(rootView);
    }

    public void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the activity type before the cast means taps while detached, or under
                // another host activity, are ignored.
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    if (nextClickListener != null) {
                        nextClickListener.onClick(nextButton);
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST, false);
                    }
                }
            }
        });
    }

    public void initData() {
        applyStyle();
    }

    public void applyStyle() {
        applyTheme(rootView);
        Drawable background = resources.getDrawable(R.drawable.btn_background);
        Drawable btn_bg = SkinResourcesUtils.wrapDrawable(background);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        if (csl != null) {
            btn_bg = SkinResourcesUtils.tintDrawableWithList(btn_bg, csl);
        }

        // The null check is on the raw background, not on the tinted result; the text colour is
        // applied together with the background.
        if (background != null && nextButton != null) {
            nextButton.setBackground(btn_bg);
            nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
        }

        // Only the first line is recoloured; secondText keeps its layout colour.
        if (firstText != null)
            firstText.setTextColor(GlobalUIConfig.mainTextColor);
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        if (prevClickListener != null) {
            // The back-arrow view from the layout is passed as the click source.
            prevClickListener.onClick(rootView.findViewById(R.id.veasy_link_prev));
        } else {
            // With keepActivityOnBack true and no custom listener, back does nothing beyond the
            // base class handling.
            if (!LinkDeviceAddActivity.keepActivityOnBack) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }
    }
}
