/*
 * Shows the first setup step, with power-on instructions, two step images and a tinted bottom bar.
 * Continue replaces it with FragFabriqDirectStep2; the back arrow and Cancel Setup both lead to
 * returnToSearch. onCreateView calls loadProductList, setupListeners and setupContent in that
 * order, because the later two use widgets bound in loadProductList.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import config.GlobalUIConfig;

public class FragFabriqDirectStep1 extends FragDirectLinkBase implements IInitView {
    private View mView = null;
    private ImageView imgStepPic1 = null;
    private ImageView imgStepPic2 = null;
    private TextView powerOnText = null;
    private TextView desText = null;
    private Resources res = null;
    private Button btnContinue = null;
    private Button btnLast = null;
    private TextView textSkip;
    private TextView titleText;
    /**
     * Bound in loadProductList and tinted with GlobalUIConfig.bottomBarColor in applyStepImages.
     */
    View bottomBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.frag_fabriq_direct_link_step1, null);
        }

        loadProductList();
        setupListeners();
        setupContent();
        return mView;
    }

    /**
     * Binds every widget and sets its text; res is assigned here for the transparent fallbacks in
     * applyStepImages.
     */
    public void loadProductList() {
        res = WAApplication.instance.getResources();
        bottomBar = mView.findViewById(R.id.easy_link_fabriq_step_btm);
        powerOnText = (TextView) mView.findViewById(R.id.vtxt1);
        desText = (TextView) mView.findViewById(R.id.vtxt2);
        imgStepPic1 = (ImageView) mView.findViewById(R.id.vimg1);
        imgStepPic2 = (ImageView) mView.findViewById(R.id.vimg2);
        btnContinue = (Button) mView.findViewById(R.id.vbtn1);
        btnLast = (Button) mView.findViewById(R.id.veasy_link_prev);
        titleText = (TextView) mView.findViewById(R.id.vtxt_title);
        textSkip = (TextView) mView.findViewById(R.id.vtxt_cancel);


        powerOnText.setText(SkinResourcesUtils.resolveString("POWER ON"));
        // toUpperCase with no argument uses the device's default locale.
        btnContinue.setText(SkinResourcesUtils.resolveString("adddevice_Continue").toUpperCase());
        textSkip.setText(SkinResourcesUtils.resolveString("Cancel Setup"));
        titleText.setText(SkinResourcesUtils.resolveString("SETUP"));
        // The first sentence formats the resolved title_dev_add string into a resolved pattern,
        // and the second is appended after one space. Example: if the pattern stays "%s comes
        // pre-charged and ready to use." and the title resolves to "Speaker", the text is "Speaker
        // comes pre-charged and ready to use. Press and hold…".
        String str = String.format(SkinResourcesUtils.resolveString("%s comes pre-charged and ready to use."), SkinResourcesUtils.resolveString("title_dev_add"));
        String str1 = SkinResourcesUtils.resolveString("Press and hold the power button for 3 seconds until you see the light begin to flash.");
        desText.setText(str + " " + str1);


    }

    public void setupListeners() {
        btnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPrevious repeats this attached check.
                if(getActivity()!=null)
                    onPrevious();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is cast to LinkDeviceAddActivity, and Step2 is pushed with true as the
                // second replaceFragment argument.
                FragFabriqDirectStep2 f = new FragFabriqDirectStep2();
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(f,true);
            }
        });

        textSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Cancel calls returnToSearch directly, without the attached check that onPrevious
               // makes.
               returnToSearch();
            }
        });
    }

    /**
     * super.onPrevious is not called, so going back from this step returns to the search flow
     * instead of the previous page, and only while attached.
     */
    @Override
    public void onPrevious() {
        if(getActivity()!=null) {

            returnToSearch();
        }
    }

    public void setupContent() {
        applyStepImages();
    }

    /**
     * The first step image is a fixed skin drawable, falling back to a transparent background. The
     * second depends on FragEasyLinkBackBase.currentStep and goes through the bitmap cache; the
     * back button gets its left icon last.
     */
    private void applyStepImages() {
        if (mView != null) {
            /***set color**/
            bottomBar.setBackgroundColor(GlobalUIConfig.bottomBarColor);

            /**加载步骤图片**/
            Drawable draw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_1of4");
            if (draw != null) {
                imgStepPic1.setImageDrawable(draw);
            }
            else {
                imgStepPic1.setBackgroundColor(res.getColor(R.color.transparent));
            }

            Bitmap bmp = null;
            // currentStep 1 uses launchflow_help_fabriq_004 and 2 uses the _1 variant; any other
            // value leaves bmp null, so a transparent ColorDrawable is shown. On a cache miss the
            // decoded result is stored, whatever it is.
            if (FragEasyLinkBackBase.currentStep == 1) {
                bmp = WAApplication.instance.getCachedBitmap("launchflow_help_fabriq_004");

                if (null == bmp) {
                    bmp = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("launchflow_help_fabriq_004"));
                    WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004", bmp);
                }
            }
            else if (FragEasyLinkBackBase.currentStep == 2) {
                bmp = WAApplication.instance.getCachedBitmap("launchflow_help_fabriq_004_1");

                if (null == bmp) {
                    bmp = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("launchflow_help_fabriq_004_1"));
                    WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004_1", bmp);
                }

            }

            if (bmp != null) {
                imgStepPic2.setImageBitmap(bmp);
            }
            else {
                imgStepPic2.setImageDrawable(new ColorDrawable(res.getColor(R.color.transparent)));
            }
            Drawable drawLast = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            if (drawLast != null) {
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // to its minimum size first; without them the icon would draw at zero size.
                drawLast.setBounds(0, 0, drawLast.getMinimumWidth(), drawLast.getMinimumHeight());
                btnLast.setCompoundDrawables(drawLast, null, null, null); //设置左图标
            }
        }
    }

}
