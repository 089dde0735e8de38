/*
 * Shows a feedback menu whose visible entry depends on a global flag: either a submit-request row
 * or a send-debug-log row. Each onCreateView re-runs initViews, initListeners and initData on a
 * root inflated once. initData applies colours from GlobalUIConfig and then, depending on
 * AppConfig style flags, overrides some of them with theme colours and sizes. One shared click
 * listener tells the back button and the two rows apart by identity and pushes the matching
 * fragment into the vcontent container.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

public class FeedackFragment extends Fragment implements IInitView {

    private Button backButton;
    private RelativeLayout submitLayout;
    private RelativeLayout debugLogLayout;
    private Button moreButton;
    private TextView titleText;
    private TextView submitText;
    private TextView feedbackLabel;
    private View headerView;
    private View rootView;

    /**
     * Set in initViews from the application's resources, then read for the title and label text
     * sizes.
     */
    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_feedback, null);
        }
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        submitLayout = (RelativeLayout) rootView.findViewById(R.id.rl_submit_request);
        submitText = (TextView) rootView.findViewById(R.id.tv_submit);
        if (submitText != null) {
            submitText.setText(SkinResourcesUtils.resolveString("setting_Submit_a_request"));
        }

        debugLogLayout = (RelativeLayout) rootView.findViewById(R.id.rl_send_debug_log);
        feedbackLabel = (TextView) rootView.findViewById(R.id.tv_feedback_label);
        if (feedbackLabel != null) {
            feedbackLabel.setText(SkinResourcesUtils.resolveString("setting_Send_us_feedback"));
        }
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        headerView = rootView.findViewById(R.id.vheader);
        // INVISIBLE rather than GONE, so the hidden button still takes its space and the header
        // layout does not shift.
        moreButton.setVisibility(View.INVISIBLE);

        titleText.setText(SkinResourcesUtils.resolveString("setting_Feedback").toUpperCase());
        // Exactly one of the two rows is shown: the flag set shows the submit row and hides the
        // debug log row, otherwise the reverse.
        if (GlobalConstant.submitRequestEnabled) {
            debugLogLayout.setVisibility(View.GONE);
            submitLayout.setVisibility(View.VISIBLE);
        } else {
            debugLogLayout.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.GONE);

        }

    }

    @Override
    public void initListeners() {
        submitLayout.setOnClickListener(clickListener);
        debugLogLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    @Override
    public void initData() {
        applyLayoutByConfig();
    }


    /**
     * Created as a field initializer, so the listener already exists when initListeners attaches
     * it to all three views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks arriving after detachment are ignored, since every branch needs the activity.
            if (getActivity() == null)
                return;

            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == submitLayout) {
                // Checks the flag again, so the submit row opens nothing while the flag is off
                // even if it receives a click.
                if (GlobalConstant.submitRequestEnabled) {
                    SubmitFeedbackFragment mFragment = new SubmitFeedbackFragment();
                    FragTabUtils.addFragment(getActivity(), R.id.vcontent, mFragment, true);
                }
            } else if (v == debugLogLayout) {

                // Opens SendDebugLogFragment in the vcontent container; unlike the submit branch,
                // this one is not gated by the flag.
                SendDebugLogFragment mFragment = new SendDebugLogFragment();
                FragTabUtils.addFragment(getActivity(), R.id.vcontent, mFragment, true);
            }

        }

    };

    /**
     * Applies the base colour scheme; applyLayoutByConfig calls it first so its style branches can
     * override parts of it afterwards.
     */
    private void applyColors() {

        if (headerView != null) {
            headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        }

        if (titleText != null) {
            titleText.setTextColor(GlobalUIConfig.titleTextColor);
        }


        rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);

        // Both row labels share one item text colour.
        int colorNew = GlobalUIConfig.itemTextColor;
        if (submitText != null) {
            submitText.setTextColor(colorNew);
        }

        if (feedbackLabel != null) {
            feedbackLabel.setTextColor(colorNew);
        }
        // The back icon is wrapped, then tinted with a two-state list of the normal title colour
        // and the pressed colour, and the same list colours the button text. Both are applied only
        // when the list and the drawable are non-null; otherwise the button keeps its existing
        // look.
        Drawable db = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        db = SkinResourcesUtils.wrapDrawable(db);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.titleTextColor, GlobalUIConfig.titlePressedColor);
        if (csl != null && db != null) {
            Drawable d = SkinResourcesUtils.tintDrawableWithList(db, csl);
            backButton.setTextColor(csl);
            backButton.setBackground(d);
        }
    }

    private void applyLayoutByConfig() {
        applyColors();
        // 根据不同配置，对控件进行不同的显示与隐藏处理
        if (AppConfig.accentTextStyle) {
            if (headerView != null) {
                headerView.setBackgroundColor(GlobalUIConfig.themeHeaderColor);
            }
            // Looks up the same tv_submit view that submitText already holds.
            TextView tv_submit = (TextView) rootView.findViewById(R.id.tv_submit);
            if (tv_submit != null) {
                tv_submit.setTextColor(GlobalUIConfig.themeTextColor);
            }
            if (feedbackLabel != null) {
                feedbackLabel.setTextColor(GlobalUIConfig.themeTextColor);
            }

        } else if (AppConfig.darkListStyle) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_20));

            if (headerView != null) {
                headerView.setBackgroundColor(GlobalUIConfig.themeHeaderColor);
            }
            rootView.findViewById(R.id.divide_end).setBackgroundColor(getResources().getColor(R.color.color_10ffffff));
            rootView.findViewById(R.id.divide_mid).setVisibility(View.INVISIBLE);
            rootView.setBackgroundColor(GlobalUIConfig.themeBackgroundColor);

            if (feedbackLabel != null) {
                feedbackLabel.setTextColor(GlobalUIConfig.themeLabelColor);
                feedbackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_18));
            }
        }
    }

}
