/*
 * Shows the Fabriq setup step that asks the user to press the speaker's Pair button, then moves on
 * to device configuration. onCreateView inflates the layout once and keeps it in rootView. It then
 * runs initViews, bindClickListeners and setupView in that order, and initViews must come first
 * because the other two use the views it looks up. setupView picks the tip picture from the shared
 * FragEasyLinkBackBase.currentStep value and keeps decoded bitmaps in the application cache so
 * later visits reuse them. With a custom skin enabled, the plain description is replaced by HTML
 * text that shows a pair-button icon inline.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragFabriqEasyLinkAddStep3 extends FragEasyLinkBackBase implements IInitView {
    TextView vtxt1, vtxt2;
    View menu_backLayout;
    private View rootView;
    private ImageView vimg1;
    private ImageView vimg2;
    private Button vbtn1;
    private Resources resource;
    private TextView vtxt_title;
    private Button vback;

    public FragFabriqEasyLinkAddStep3() {
        rootView = null;
        vimg1 = null;
        vimg2 = null;
        resource = null;
        vtxt_title = null;
        vbtn1 = null;
        vback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across onCreateView calls, so a return to this fragment reuses
        // it. initViews still runs again each time and resets the texts on the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_add_step3, null);
        }
        initViews();
        bindClickListeners();
        setupView();
        return rootView;
    }

    public void initViews() {
        // Kept in a field because setupView reads the transparent fallback colour and the button
        // drawable from it.
        resource = WAApplication.instance.getResources();
        menu_backLayout = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        vimg1 = (ImageView) rootView.findViewById(R.id.vimg1);
        vimg2 = (ImageView) rootView.findViewById(R.id.vimg2);
        vbtn1 = (Button) rootView.findViewById(R.id.vbtn1);
        vback = (Button) rootView.findViewById(R.id.veasy_link_prev);

        vtxt_title = (TextView) rootView.findViewById(R.id.vtxt_title);
        vtxt1 = (TextView) rootView.findViewById(R.id.vtxt1);
        vtxt2 = (TextView) rootView.findViewById(R.id.vtxt2);

        vtxt1.setText(SkinResourcesUtils.resolveString("INITIATE CONNECTION"));
        vtxt2.setText(SkinResourcesUtils.resolveString("Press and hold the Pair button on your speaker to connect it to the Wifi network."));
        vtxt_title.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_setup")));
        vbtn1.setText(SkinResourcesUtils.resolveString("adddevice_Continue").toUpperCase());
    }

    public void bindClickListeners() {
        vback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, so a late tap does
                // nothing instead of dereferencing null.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        vbtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast assumes the host is LinkDeviceAddActivity, and goToStep advances the
                // flow to the device configuration step.
                LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
                act.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG, true);
            }
        });
    }

    @Override
    public void goBack() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void setupView() {
        if (menu_backLayout != null) {
            menu_backLayout.setBackgroundColor(GlobalUIConfig.bottomBarBgColor);

        }

        Drawable bgDraw = null;
        // The skin drawable is looked up by name. If the skin has none, the image gets a
        // transparent background instead.
        bgDraw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_004");
        if (bgDraw != null)
            vimg1.setBackgroundDrawable(bgDraw);
        else
            vimg1.setBackgroundColor(resource.getColor(R.color.transparent));

        Bitmap bitmap = null;
        // currentStep selects the tip picture. 1 uses deviceaddflow_wpstips_001_fabriq, 2 uses the
        // _1 variant, and any other value leaves bitmap null, so vimg2 gets a transparent
        // background. Each branch checks the application cache under that name first and decodes
        // and stores the bitmap only on a miss.
        if (FragEasyLinkBackBase.currentStep == 1) {
            bitmap = WAApplication.instance.getCachedBitmap("deviceaddflow_wpstips_001_fabriq");
            if (bitmap == null) {
                bitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("deviceaddflow_wpstips_001_fabriq"));
                WAApplication.instance.cacheBitmap("deviceaddflow_wpstips_001_fabriq", bitmap);
            }
        } else if (FragEasyLinkBackBase.currentStep == 2) {
            bitmap = WAApplication.instance.getCachedBitmap("deviceaddflow_wpstips_001_fabriq_1");
            if (bitmap == null) {
                bitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("deviceaddflow_wpstips_001_fabriq_1"));
                WAApplication.instance.cacheBitmap("deviceaddflow_wpstips_001_fabriq_1", bitmap);
            }
        }

        if (bitmap != null)
            vimg2.setImageBitmap(bitmap);
        else
            vimg2.setBackgroundColor(resource.getColor(R.color.transparent));

        // The button drawable is wrapped before tinting so a colour list with normal and pressed
        // colours can be applied. If createColorStateList returns null, the untinted wrapped
        // drawable is used as is.
        Drawable dr = resource.getDrawable(R.drawable.alexa_button8);
        dr = SkinResourcesUtils.wrapDrawable(dr);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonBgColor, GlobalUIConfig.buttonBgPressedColor);
        if (csl != null) {
            dr = SkinResourcesUtils.tintDrawableWithList(dr, csl);
        }

        if (dr != null && vbtn1 != null) {
            vbtn1.setBackgroundDrawable(dr);
        }

        // setCompoundDrawables draws nothing useful without bounds, so the back icon is given its
        // minimum size first.
        Drawable leftdr = WAApplication.instance.getResources().getDrawable(
                R.drawable.select_icon_menu_back);
        if (leftdr != null) {
            leftdr.setBounds(0, 0, leftdr.getMinimumWidth(),
                    leftdr.getMinimumHeight());
            vback.setCompoundDrawables(leftdr, null, null, null);
        }

        // Only with a custom skin is vtxt2's plain text from initViews replaced by the HTML
        // version with the icon.
        if (AppConfig.customSkinEnabled) {
            applyHtmlDescription();
        }
    }

    private void applyHtmlDescription() {
        if (vtxt1 != null) {
            vtxt1.setTextColor(GlobalUIConfig.headerTextColor);
        }
        if (vtxt2 != null) {
            // the image source is a drawable resource id resolved by the ImageGetter below
            String desc = String.format(SkinResourcesUtils.resolveString("Press and hold the %s Pair button on your speaker to connect it to the Wifi network."), "<img src='" + R.drawable.tip_pair_button + "'/>");

            // The img src in desc is the decimal resource id of tip_pair_button, so this getter
            // turns it back into an int with parseInt and loads that drawable. Bounds are set to
            // the intrinsic size because a drawable without bounds has zero size and would not
            // show in the text.
            Html.ImageGetter imgGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    Drawable d = FragFabriqEasyLinkAddStep3.this.getResources().getDrawable(id);
                    if (d != null) {
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    }
                    return d;
                }
            };

            // fromHtml calls imgGetter once for each img tag in desc. The tag handler is null, so
            // tags it does not know are ignored. If the resolved sentence has no %s, String.format
            // drops the extra argument and the text appears without the icon.
            Spanned ss = Html.fromHtml(desc, imgGetter, null);
            vtxt2.setText(ss);
        }
    }

}
