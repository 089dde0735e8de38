/*
 * Shows a help page for the add-device flow with two troubleshooting paragraphs and a feedback
 * link that opens FeedbackActivity. onCreateView inflates the root once, fills and wires the
 * views, and applies one of three theme branches. It then configures the shared title and
 * navigation bar, with the previous arrow shown and next hidden. Back pops the fragment manager's
 * back stack instead of moving the host activity to a step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

public class FragEasyLinkHelp extends FragEasyLinkBackBase implements IInitView {

    /**
     * 本类控件变量
     */
    private View rootView = null;
    private ImageView helpImageOne = null;
    private ImageView helpImageTwo = null;

    private TextView feedbackText;
    private TextView helpText1;
    private TextView helpText2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null){
            rootView = inflater.inflate(
                    R.layout.frag_link_help, null);
        }
        initViews();
        setListeners();
        applyTheme();
        setupNavigation(rootView);
        setTitleShown(rootView, true);
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Help"));

        return rootView;
    }

    // 初始化控件
    public void initViews() {
        feedbackText=(TextView)rootView.findViewById(R.id.feedback);
        helpText1=(TextView)rootView.findViewById(R.id.help_txt_01);
        helpText2=(TextView)rootView.findViewById(R.id.help_txt_02);

        String p1 = SkinResourcesUtils.resolveString("adddevice_1_Make_sure_the_speaker_is_within_range_of_the_router__");
        String p2 = SkinResourcesUtils.resolveString("adddevice____signal_strength_is_too_weak_");
        // The name inserted into the signal-strength hint is the selected scan item's SSID,
        // decoded from hex. It is empty when the application has no selected device.
        String deviceName = WAApplication.instance.selectedDevice != null ? ByteIntConverter.hexToString(
                LinkDeviceAddActivity.selectedApScanItem.ssid) : "";
        // The second string is used as a format pattern with the name as its argument, then joined
        // to the first with a space.
        String line1 = p1 + " " + String.format(p2, deviceName);
        helpText1.setText(line1);
        helpText2.setText(SkinResourcesUtils.resolveString("adddevice_2_If_the_speaker_notifies_you_that_your_password_was_incorrect__please_try_entering_your_p"));
        SpannableString span = new SpannableString(SkinResourcesUtils.resolveString("adddevice_Send_us_feedback"));
        // When showSubmitRequest is set, the submit-request label replaces the send-feedback one.
        // Either way the span covers the whole label.
        if (GlobalConstant.showSubmitRequest) {
            span = new SpannableString(SkinResourcesUtils.resolveString("adddevice_Submit_a_request"));
        }
        // The span only styles the label as an underlined link in the link color. No movement
        // method is set on feedbackText.
        span.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(GlobalUIConfig.linkColor);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // handled by the click listener on feedbackText
            }
        }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append adds the label after any text the layout already gives feedbackText.
        feedbackText.append(span);
    }

    // 监听事件处理函数
    public void setListeners() {
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    public void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors(){
        // useNewTheme is checked first, so it wins when both theme flags are set. Only the last
        // branch calls the base applyTheme(rootView).
        if (AppConfig.useNewTheme) {
            rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);

            if(helpText1 != null)
                helpText1.setTextColor(GlobalUIConfig.textColor);
            if(helpText2 != null)
                helpText2.setTextColor(GlobalUIConfig.textColor);
            if(feedbackText != null)
                feedbackText.setTextColor(GlobalUIConfig.textColor);

            // The bottom step bar is looked up by id rather than kept in a field, and both themed
            // branches give it the alternative step-bar color.
            rootView.findViewById(R.id.easy_link_step_btm).setBackgroundColor(GlobalUIConfig.stepBottomColorAlt);
        } else if (AppConfig.useAltTheme) {
            rootView.setBackgroundColor(GlobalUIConfig.altBackgroundColor);

            if(helpText1 != null) {
                // getDimension returns a size already scaled to pixels for the display, so it is
                // passed with COMPLEX_UNIT_PX to avoid scaling it twice.
                helpText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
                helpText1.setTextColor(GlobalUIConfig.textColor);
            }
            if(helpText2 != null) {
                helpText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
                helpText2.setTextColor(GlobalUIConfig.textColor);
            }
            if(feedbackText != null) {
                feedbackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
                feedbackText.setTextColor(GlobalUIConfig.textColor);
            }

            rootView.findViewById(R.id.easy_link_step_btm).setBackgroundColor(GlobalUIConfig.stepBottomColorAlt);
        } else {
            applyTheme(rootView);

            if(helpText1 != null)
                helpText1.setTextColor(GlobalUIConfig.textColor);
            if(helpText2 != null)
                helpText2.setTextColor(GlobalUIConfig.textColor);
            if(feedbackText != null)
                feedbackText.setTextColor(GlobalUIConfig.textColor);
        }
    }

    @Override
    public void onPrevious() {
        // Skips the base handling and pops the top entry of the activity's fragment back stack,
        // but only while attached.
        if(getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onNext() {
        super.onNext();
    }
}
