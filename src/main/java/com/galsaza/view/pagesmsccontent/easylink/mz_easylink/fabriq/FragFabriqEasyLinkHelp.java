/*
 * Shows the help screen of the speaker setup flow: instructions to charge and power on the
 * speaker, four illustrations and a SEARCH AGAIN button. onCreateView inflates the layout once,
 * then runs bindViews, setClickListeners and refreshViews in that order, since the later two use
 * the views bound first. The first three images are skinned drawables, while the fourth is a
 * bitmap chosen by the inherited currentStep and shared through the WAApplication bitmap cache.
 * SEARCH AGAIN asks the hosting LinkDeviceAddActivity to return to the LINK_DEVICES_SEARCH step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import config.GlobalUIConfig;

public class FragFabriqEasyLinkHelp extends FragEasyLinkBackBase implements IInitView
{
    private View rootView = null;
    private ImageView helpImage1 = null;
    private ImageView helpImage2 = null;
    private ImageView helpImage3 = null;
    private ImageView helpImage4 = null;
    /**
     * These four text views are null-checked in bindViews, so a layout lacking one of them still
     * binds.
     */
    TextView chargeTitle;
    TextView chargeDescription;
    TextView powerOnText;
    TextView pressHoldText;
    private Button searchAgainButton = null;
    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated tree is reused on later onCreateView calls, while views are rebound and the
        // listener reattached each time.
        if ( rootView == null ) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_help, null);
        }

        // 获取View
        bindViews();

        // 添加事件
        setClickListeners();

        // 加载数据
        refreshViews();

        return rootView;
    }

    public void bindViews()
    {
        resources = WAApplication.instance.getResources();

        helpImage1 = (ImageView) rootView.findViewById(R.id.vimg1);
        helpImage2 = (ImageView) rootView.findViewById(R.id.vimg2);
        helpImage3 = (ImageView) rootView.findViewById(R.id.vimg3);
        helpImage4 = (ImageView) rootView.findViewById(R.id.vimg4);

        // 搜索按钮
        searchAgainButton = (Button) rootView.findViewById(R.id.vbtn1);

        chargeTitle = (TextView) rootView.findViewById(R.id.vtxt1);
        chargeDescription = (TextView) rootView.findViewById(R.id.vtxt2);
        powerOnText = (TextView) rootView.findViewById(R.id.vtxt3);
        pressHoldText = (TextView) rootView.findViewById(R.id.vtxt4);

        if(chargeTitle != null)
        {
            // Each English phrase is the skin lookup key, and the resolved text replaces what the
            // layout declares.
            chargeTitle.setText(SkinResourcesUtils.resolveString("CHARGE YOUR \n SPEAKER"));
        }

        if(chargeDescription != null)
        {
            chargeDescription.setText(SkinResourcesUtils.resolveString("if necessary plug in your speaker to charge it up."));
        }

        if(powerOnText != null)
        {
            powerOnText.setText(SkinResourcesUtils.resolveString("POWER ON"));
        }

        if(pressHoldText != null)
        {
            // The lookup key contains literal "&#x0A;" sequences. They are part of the key string
            // and are not decoded here.
            pressHoldText.setText(SkinResourcesUtils.resolveString("Press and hold the power button for&#x0A;3 seconds until you see the light&#x0A;begin to flash."));
        }

        searchAgainButton.setText(SkinResourcesUtils.resolveString("SEARCH AGAIN"));
    }

    public void setClickListeners()
    {
        // The cast requires LinkDeviceAddActivity as host; goToStep receives the search step along
        // with an extra true argument.
        searchAgainButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
            }
        });
    }

    public void refreshViews()
    {
        loadImages();
    }


    @Override
    public void goBack()
    {
        // super.goBack() is not called, so the back handling of FragEasyLinkBackBase does not run
        // from this screen; both branches return without doing anything.
        if(getActivity() == null)
        {
            return;
        }
    }

    private void loadImages()
    {
        // Guards calls made before the view exists.
        if(rootView == null)
        {
            return;
        }

        // Each image takes the skin drawable as its background when one is found, otherwise a
        // transparent background color, so a missing asset leaves an empty slot.
        Drawable drawableBack;
        drawableBack = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "launchflow_help_fabriq_001");
        if(drawableBack != null)
        {
            helpImage1.setBackgroundDrawable(drawableBack);
        }
        else
        {
            helpImage1.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        drawableBack = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "launchflow_help_fabriq_003");
        if(drawableBack != null)
        {
            helpImage2.setBackgroundDrawable(drawableBack);
        }
        else
        {
            helpImage2.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        drawableBack = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "launchflow_help_fabriq_002");
        if(drawableBack != null)
        {
            helpImage3.setBackgroundDrawable(drawableBack);
        }
        else
        {
            helpImage3.setBackgroundColor(resources.getColor(R.color.transparent));
        }


        // Cached bitmap depends on the current step
        Bitmap bitmapTemp = null;
        // The bitmap is looked up in the application-wide cache by name and decoded from the skin
        // resource only on a miss, then stored, so later lookups with the same key reuse it. Only
        // steps 1 and 2 load a bitmap; any other step reaches the transparent fallback.
        if(currentStep == 1)
        {
            bitmapTemp = WAApplication.instance.getCachedBitmap("launchflow_help_fabriq_004");
            if(bitmapTemp == null)
            {
                bitmapTemp = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("launchflow_help_fabriq_004"));
                WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004", bitmapTemp);
            }
        }
        else if(currentStep == 2)
        {
            bitmapTemp = WAApplication.instance.getCachedBitmap("launchflow_help_fabriq_004_1");
            if(bitmapTemp == null)
            {
                bitmapTemp = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("launchflow_help_fabriq_004_1"));
                WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004_1", bitmapTemp);
            }
        }
        if(bitmapTemp != null)
        {
            helpImage4.setImageBitmap(bitmapTemp);
        }
        else
        {
            helpImage4.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // The button background is wrapped and tinted with the normal and pressed colors from
        // GlobalUIConfig; without a state list it stays untinted.
        drawableBack = resources.getDrawable(R.drawable.alexa_button8);
        drawableBack = SkinResourcesUtils.wrapDrawable(drawableBack);
        ColorStateList defaultColor = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        if(defaultColor != null)
        {
            drawableBack = SkinResourcesUtils.tintDrawableWithList(drawableBack, defaultColor);
        }
        if(drawableBack != null && searchAgainButton != null)
        {
            searchAgainButton.setBackgroundDrawable(drawableBack);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Only the step-1 key is evicted here when the fragment is destroyed.
        WAApplication.instance.removeCachedBitmap("launchflow_help_fabriq_004");
    }
}
