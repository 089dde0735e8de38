/*
 * Shows the DuerOS extension page: a header with a back button and one skills-store row that opens
 * the skill web view in the same tab. onCreateView inflates the layout into rootView and then runs
 * initView, bindSlots and initUtils in that order. The order matters because each later step uses
 * views found by initView. Unlike the setup pages, this page does not call initPageView, so its
 * header keeps the back button and takes the global header colors instead. dataInfo, set by the
 * page that opens this one, supplies the tab index and is passed on to the web view page.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

public class FragDuerosExtension extends FragDuerosBase{

    Button backButton = null;
    TextView titleView = null;
    TextView duerosTitleView;
    View headerView;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_extension, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        headerView = rootView.findViewById(R.id.vheader);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        duerosTitleView = rootView.findViewById(R.id.vtitle_dueros);
    }

    @Override
    public void bindSlots() {
        // Back pops the tab's back stack. It is ignored once the fragment is no longer attached to
        // an activity.
        backButton.setOnClickListener(v->{
            FragmentActivity activity = getActivity();
            if(activity!=null) {
                FragTabUtils.popBackStack2(activity);
            }
        });

        // Tapping the skills row replaces this page, in the same tab, with the skill web view and
        // passes along the same dataInfo. Nothing happens without an activity or a dataInfo.
        rootView.findViewById(R.id.vcontainer_dueros).setOnClickListener(v->{
            FragmentActivity activity = getActivity();
            if(activity!=null && dataInfo!=null) {
                FragDuerosSkillWebView frag = new FragDuerosSkillWebView();
                frag.setDataInfo(dataInfo);
                FragTabUtils.replaceFragment(activity, dataInfo.tabIndex, frag, true);
            }
        });
    }

    @Override
    public void initUtils() {
        applyStyles();
    }

    private void applyStyles() {

        // headerView is used without a null check, so the layout has to contain vheader.
        headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);

        if(titleView!=null) {
            titleView.setTextColor(GlobalUIConfig.headerTitleColor);
            // Strings are resolved by key through the skin utilities rather than read from
            // R.string.
            titleView.setText(SkinResourcesUtils.resolveString("dueros_extension_page"));

        }
        if (duerosTitleView!=null) {
            duerosTitleView.setText(SkinResourcesUtils.resolveString("dueros_skills_store"));
        }

        FrameLayout middleView = rootView.findViewById(R.id.fl_content_container);
        if(middleView!=null) {
            middleView.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
        }

        // The next arrow is tinted with the same color for both the normal and pressed states, so
        // it looks the same when pressed. It is set only when tinting returned a drawable.
        Drawable drawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.global_next_highlighted));
        ColorStateList strateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintColor, GlobalUIConfig.iconTintColor);
        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, strateList);
        ImageView moreImageView = rootView.findViewById(R.id.vmore_dueros);
        if (moreImageView!=null && drawable!=null) {
            moreImageView.setImageDrawable(drawable);
        }
    }
}
