/*
 * An activity with a settings list whose rows depend on config flags: an optional legal/about row,
 * an always-present version row, and an optional feedback row. Each row carries a fixed key string
 * in its subtitle, and taps are routed by that key rather than by position, because the rows
 * present vary. Each target screen is added as a fragment into R.id.vcontent. Theming first
 * applies the GlobalUIConfig colors and then lets AppConfig flags override the header and the
 * container.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragZoloLicense;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class LocalSettingActivity extends FragmentActivity implements IInitView
{

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton;

    ListView listView;
    View headerView;
    RelativeLayout containerLayout;

    SettingActivityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_local_settings);

        initViews();
        setListeners();

        refreshTheme();
    }

    public void initViews()
    {
        titleView = (TextView) findViewById(R.id.vtitle);
        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);

        headerView = findViewById(R.id.vheader);
        listView = (ListView) findViewById(R.id.vlist);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_container);

        // INVISIBLE rather than GONE keeps the button's space in the header layout.
        moreButton.setVisibility(View.INVISIBLE);
        
        // For example, a resolved "Settings" in a beta build becomes "SETTINGS(BETA)".
        titleView.setText(SkinResourcesUtils.resolveString("setting_Settings").toUpperCase() + (GlobalConstant.isBeta ? "(BETA)" : ""));

        adapter = new SettingActivityAdapter(getApplicationContext());

        adapter.setItems(buildSettingItems());
        listView.setAdapter(adapter);
    }

    /**
     * Order is about, then version, then feedback, with the flagged rows skipped. With
     * showLegalAbout off and feedback on, the list is [version, feedback], so position 0 is the
     * version row; this is why clicks are dispatched on subtitle.
     */
    private List<SettingActItem> buildSettingItems()
    {
        List<SettingActItem> list = new ArrayList<SettingActItem>();

        //About
        if(AppConfig.showLegalAbout)
        {

            SettingActItem item = new SettingActItem();
            item.title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "setting_Legal___about");
            item.description = "";
            // The subtitle is the dispatch key matched in handleItemClick, so it must equal that
            // string exactly.
            item.subtitle = "compare about";
            list.add(item);
        }

        //"Ver" and its description
        {
            SettingActItem item = new SettingActItem();
            item.title = SkinResourcesUtils.resolveString("setting_Ver");
            item.description = WAApplication.instance.getVersionName();
            item.subtitle = "compare ver";
            list.add(item);
        }


        //Send us feedback
        if(GlobalConstant.feedbackEnabled)
        {
            SettingActItem item = new SettingActItem();

            // The title choice follows the same flag that showFeedback uses to pick the fragment,
            // so the label matches the screen it opens.
            if(GlobalConstant.submitRequestEnabled)
                item.title = SkinResourcesUtils.resolveString("setting_Submit_a_request");
            else
                item.title = SkinResourcesUtils.resolveString("setting_Send_us_feedback");

            item.description = "";
            item.subtitle = "compare feedback";
            list.add(item);
        }

        return list;
    }

    public void setListeners()
    {
        // Back
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                LocalSettingActivity.this.finish();
            }
        });

        adapter.setOnItemClickListener(new SettingActivityAdapter.OnItemClickImp()
        {
            @Override
            public void onItemClick(int position, SettingActItem dataItem)
            {
                handleItemClick(position, dataItem);
            }
        });
    }

    private void handleItemClick(int position, SettingActItem dataItem)
    {
        if(dataItem == null)
            return;

        // subtitle must be non-null for equals. Every item built in buildSettingItems sets one.
        if(dataItem.subtitle.equals("compare about"))
        {
            // The flag is checked again at click time, so the about screen only opens while the
            // flag is still set.
            if(AppConfig.showLegalAbout)
            {
                FragZoloLicense ff = new FragZoloLicense();
                FragTabUtils.addFragment(this, R.id.vcontent, ff, true);
            }
        }
        else if(dataItem.subtitle.equals("compare ver"))
        {
            showVersion();
        }
        else if(dataItem.subtitle.equals("compare feedback"))
        {
            showFeedback();
        }
        else if(dataItem.subtitle.equals("compare faq"))
        {
            showFaq();
        }
        else if(dataItem.subtitle.equals("compare eula"))
        {
            showEula();
        }
    }

    public void refreshTheme()
    {
        applyTheme();
    }

    private void showVersion()
    {
        LogoFragment ff = new LogoFragment();
        FragTabUtils.addFragment(this, R.id.vcontent, ff, true);
    }

    private void showFeedback()
    {
        // When submitRequestEnabled is set, the request form is shown. Otherwise a
        // SendDebugLogFragment is added, and both inner branches add the same fragment.
        if(GlobalConstant.submitRequestEnabled)
        {
            SubmitFeedbackFragment ff = new SubmitFeedbackFragment();
            FragTabUtils.addFragment(this, R.id.vcontent, ff, true);
        }
        else
        {
            if(AppConfig.showLegalAbout)
            {
                SendDebugLogFragment ff = new SendDebugLogFragment();
                FragTabUtils.addFragment(this, R.id.vcontent, ff, true);
            }
            else
            {
                SendDebugLogFragment ff = new SendDebugLogFragment();
                FragTabUtils.addFragment(this, R.id.vcontent, ff, true);
            }
        }
    }

    private void showFaq()
    {
        FAQFragment ff = new FAQFragment();
        FragTabUtils.addFragment(this, R.id.vcontent, ff, true);
    }

    private void showEula()
    {
    }

    /**
     * The header, title and container are each null-checked, so a layout without one of those
     * views is skipped for that view.
     */
    private void applyThemeColors()
    {
        // head
        if(headerView != null)
            headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);

        if(titleView != null)
            titleView.setTextColor(GlobalUIConfig.headerTextColor);

        if(containerLayout != null)
            containerLayout.setBackgroundColor(GlobalUIConfig.contentBgColor);

        Drawable backarrow = SkinResourcesUtils.wrapDrawable(
                WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));

        int topBarOffColor = GlobalUIConfig.headerTextColor; // off color

        // The state list pairs the header text color, used as the off color, with the highlight
        // color. The same list tints the back arrow and colors the back button text.
        ColorStateList csl = SkinResourcesUtils.createColorStateList(
                topBarOffColor, GlobalUIConfig.highlightColor);

        // Tinting and the background swap happen only when both the state list and the drawable
        // could be made. Otherwise the back button keeps its layout styling.
        if (csl != null && backarrow != null) {
            backarrow = SkinResourcesUtils.tintDrawableWithList(backarrow, csl);
            backButton.setTextColor(csl);
            backButton.setBackground(backarrow);
        }
    }

    public void applyTheme()
    {
        // The base colors are applied first, so the flag branches below overwrite them.
        // useThemeHeader wins over showLegalAbout, and only the header color changes in that case.
        applyThemeColors();

        if(AppConfig.useThemeHeader)
        {
            if(headerView != null)
                headerView.setBackgroundColor(GlobalUIConfig.themeHeaderColor);
        }
        else if(AppConfig.showLegalAbout)
        {
            // The dimension resource is already in pixels, hence COMPLEX_UNIT_PX, which avoids
            // scaling it a second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
            containerLayout.setBackgroundColor(GlobalUIConfig.themeBgColor);
            if(headerView != null)
                headerView.setBackgroundColor(GlobalUIConfig.themeHeaderColor);
        }
    }
}
