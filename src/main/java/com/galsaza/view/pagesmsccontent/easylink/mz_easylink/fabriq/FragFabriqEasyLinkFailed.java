/*
 * Shows the failure screen of the speaker Wi-Fi setup flow and offers three ways out. onCreateView
 * inflates the layout once and keeps it in rootView, then each time runs bindViews,
 * setClickListeners and refreshViews in that order, because the later two use the views and
 * resources the first one fills in. refreshViews builds the explanatory message, and
 * applySkinResources then loads skinned images and button backgrounds. The bottom image is picked
 * from the inherited currentStep and is hidden when AppConfig.alternateFlow is set. TRY AGAIN pops
 * three back-stack entries, while the other two buttons ask the hosting LinkDeviceAddActivity to
 * move to the LINK_DEVICES_SETTING step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.ResourceManage;
import com.zalsabex.SkinResourcesUtils;
import com.zalsabex.SkinResourcesValue;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragFabriqEasyLinkFailed extends FragEasyLinkBackBase implements IInitView
{
    private TextView titleText = null;
    private TextView subtitleText = null;
    private View rootView = null;
    /*
    * 提示文字
    */
    private TextView messageText = null;
    /*
    * 顶部图像
    */
    private ImageView topImage = null;
    /*
    * 底部图像
    */
    private ImageView bottomImage = null;
    /*
    * 按钮
    */
    private Button tryAgainButton = null;
    private Button alternateSetupButton = null;
    private Button helpButton;
    /**
     * Application-level Resources, set in bindViews; applySkinResources reads it for the
     * transparent color and the button drawable, so binding must come first.
     */
    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated tree is kept across onCreateView calls, so a fragment coming back from the
        // back stack returns the same view, while views are still rebound and listeners reattached
        // below.
        if ( rootView == null ) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_failed, null);
        }

        // 获取View
        bindViews();

        // 添加事件
        setClickListeners();

        refreshViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public void bindViews()
    {
        resources = WAApplication.instance.getResources();

        topImage = (ImageView) rootView.findViewById(R.id.vimg1);
        bottomImage = (ImageView) rootView.findViewById(R.id.vimg2);

        helpButton = (Button) rootView.findViewById(R.id.vbtn);
        tryAgainButton = (Button) rootView.findViewById(R.id.vbtn1);
        alternateSetupButton = (Button) rootView.findViewById(R.id.vbtn2);

        messageText = (TextView) rootView.findViewById(R.id.vtxt1);

        // Labels are looked up in the skin string table by key; the help and try-again labels are
        // upper-cased after lookup, so whatever text the key resolves to shows in capitals.
        helpButton.setText(SkinResourcesUtils.resolveString("adddevice_Help").toUpperCase());
        alternateSetupButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue"));
        alternateSetupButton.setText(SkinResourcesUtils.resolveString("ALTERNATE SETUP"));
        tryAgainButton.setText(SkinResourcesUtils.resolveString("adddevice_Try_Again").toUpperCase());
    }

    public void setClickListeners()
    {
        tryAgainButton.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The click can arrive after the fragment is detached, when getActivity() returns
                // null.
                if(getActivity() == null)
                {
                    return;
                }

                // Each call queues removal of the top back-stack entry; popBackStack is
                // asynchronous, so all three are queued before any of them runs.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // This and the help listener cast the host to LinkDeviceAddActivity, so the fragment must
        // live in that activity or the click throws ClassCastException.
        alternateSetupButton.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
            }
        });

        helpButton.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
            }
        });
    }

    public void refreshViews()
    {
        // The English sentence is itself the lookup key; the resolved template has two %s slots
        // that receive the localized TRY AGAIN and ALTERNATE SETUP labels, in that order.
        String tempString = SkinResourcesUtils.resolveString("There seems to be a problem configuring your speaker to the Wi-Fi network. If you have given a wrong password, you can press %s , otherwise press %s to try a different approach.");
        String longText = String.format(tempString, SkinResourcesUtils.resolveString("TRY AGAIN"), SkinResourcesUtils.resolveString("ALTERNATE SETUP"));

        // In the alternate flow a shorter template replaces the default one and takes the same two
        // labels in the same order.
        if(AppConfig.alternateFlow)
        {
            tempString = SkinResourcesUtils.resolveString("Connection Unsuccessful.\nTo re-enter your password press %s, otherwise press %s to try a different approach.");
            longText = String.format(tempString, SkinResourcesUtils.resolveString("TRY AGAIN"), SkinResourcesUtils.resolveString("ALTERNATE SETUP"));
        }

        int color = GlobalUIConfig.highlightColor;

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(longText);

        ForegroundColorSpan foregroundSpanBlack = new ForegroundColorSpan(color);
        // Each label is found by its first occurrence in the formatted text; indexOf gives -1 when
        // a translation leaves the label out, and the check below then skips the span. For
        // example, "TRY AGAIN" found at index 120 gets a span from 120 to 129, its nine
        // characters.
        int fs1 = longText.indexOf(SkinResourcesUtils.resolveString("TRY AGAIN"));
        int fe1 = fs1 + SkinResourcesUtils.resolveString("TRY AGAIN").length();
        if(fs1 >= 0 && fe1 >= 0)
        {
            ssBuilder.setSpan(foregroundSpanBlack, fs1, fe1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // ALTERNATE SETUP is set in bold, while the span above colors TRY AGAIN with
        // GlobalUIConfig.highlightColor.
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        int fs2 = longText.indexOf(SkinResourcesUtils.resolveString("ALTERNATE SETUP"));
        int fe2 = fs2 + SkinResourcesUtils.resolveString("ALTERNATE SETUP").length();
        if(fs2 >= 0 && fe2 >= 0)
        {
            ssBuilder.setSpan(boldSpan, fs2, fe2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageText.setText(ssBuilder);

        applySkinResources();
    }

    public void applySkinResources()
    {
        // 顶部画面
        Drawable drawable = null;
        // When the skin has no such drawable, the top image gets a transparent background instead.
        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addfail_fabriq_001");
        if(drawable != null)
        {
            topImage.setImageDrawable(drawable);
        }
        else
        {
            topImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // 底部画面
        if(!AppConfig.alternateFlow)
        {
            bottomImage.setVisibility(View.VISIBLE);
            drawable = null;
            // Only steps 1 and 2 have a bottom image; any other currentStep leaves drawable null
            // and takes the transparent fallback.
            if(currentStep == 1)
            {
                drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
            }
            else if(currentStep == 2)
            {
                drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
            }
            if(drawable != null)
            {
                bottomImage.setImageDrawable(drawable);
            }
            else
            {
                bottomImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }
        }
        else
        {
            bottomImage.setVisibility(View.GONE);
        }

        // The background is wrapped and tinted with a state list of the normal and pressed button
        // colors from GlobalUIConfig, so one shape shows both states; without a list it stays
        // untinted.
        Drawable drawableBack = resources.getDrawable(R.drawable.alexa_button8);
        drawableBack = SkinResourcesUtils.wrapDrawable(drawableBack);
        ColorStateList defaultColor = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        if(defaultColor != null)
        {
            drawableBack = SkinResourcesUtils.tintDrawableWithList(drawableBack, defaultColor);
        }
        if(drawableBack != null && tryAgainButton != null)
        {
            tryAgainButton.setBackgroundDrawable(drawableBack);
        }

        // 底部按钮
        StateListDrawable stackDrawable = ResourceManage.getInstance(getActivity()).createStateListDrawable(getResources(), SkinResourcesValue.getPackageName(),
                "deviceaddflow_addfail_fabriq_002_default", "deviceaddflow_addfail_fabriq_002_highlighted");
        // The state list is built from a default and a highlighted skin drawable; when the result
        // is null the layout's own background stays.
        if(stackDrawable != null && alternateSetupButton != null)
        {
            alternateSetupButton.setBackgroundDrawable(stackDrawable);
        }
    }

    /**
     * goBack and onNext only delegate to FragEasyLinkBackBase.
     */
    @Override
    public void goBack()
    {
        super.goBack();
    }

    @Override
    public void onNext()
    {
        super.onNext();
    }
}
