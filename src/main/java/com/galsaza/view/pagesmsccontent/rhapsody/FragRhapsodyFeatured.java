/*
 * Shows a two-tab page in which each tab places a child fragment into R.id.container: the first
 * tab shows an all-posts list and the second a staff-picks list. onCreateView builds the view
 * once, then runs initView, bindSlots and initUtils in that order, because the listeners and the
 * first child need the views that initView looks up. initUtils configures the first all-posts
 * child from mode and posts, so setMode and setPosts only affect it if they are called before the
 * view is first created. The selected tab is marked by one tinted drawable, which highlightTab
 * builds lazily and moves between the two buttons.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;

public class FragRhapsodyFeatured extends FragRhapsodyBase implements IInitView {

    private Button backButton;
    private Button moreButton;
    private TextView titleView;

    private FragRhapsodyAllPosts allPostsFragment;
    private FragRhapsodyStaffPicks staffPicksFragment;

    private RadioGroup tabGroup;
    private RadioButton allPostsRadio;
    private RadioButton staffPicksRadio;

    /**
     * Only 1 or 2 can be stored, since setMode ignores other values. With 2 the all-posts child
     * gets the list from setPosts and posts type 2; with 1 it gets type 1 and no list.
     */
    private int mode = 1;
    /**
     * Handed to the all-posts child only when mode is 2; otherwise it is never read.
     */
    private List<Posts> posts = null;

    /**
     * Shared by both tabs: highlightTab creates it on first use and then sets it on whichever tab
     * is chosen.
     */
    Drawable tabDrawable = null;

    public void setPosts(List<Posts> posts) {
        this.posts = posts;
    }

    public void setMode(int mode) {
        if (mode == 1 || mode == 2) {
            this.mode = mode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When cview is already set, the earlier hierarchy is returned as is, so the children and
        // the tab highlight are not rebuilt.
        if (null == cview) {
            LogsUtil.logVerbose("RHAPSODY", "FragRhapsodyFeatured  onCreateView");
            cview = inflater.inflate(R.layout.frag_rhapsody_featured, null);

            initView();

            bindSlots();

            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        super.initView();

        titleView = (TextView)cview.findViewById(R.id.vtitle);
        backButton = (Button)cview.findViewById(R.id.vback);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Featured").toUpperCase());

        tabGroup = (RadioGroup)cview.findViewById(R.id.rg_tab);
        allPostsRadio = (RadioButton)cview.findViewById(R.id.radio_one);
        staffPicksRadio = (RadioButton)cview.findViewById(R.id.radio_two);

        allPostsRadio.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_All_Posts"));
        // The unit is raw pixels because getDimensionPixelSize already converts the dimen to px;
        // the default sp unit would scale the size a second time.
        allPostsRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_18));
        staffPicksRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_18));
        staffPicksRadio.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Staff_Picks"));
    }

    @Override
    public void bindSlots() {
        super.bindSlots();

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_one) {
                    highlightTab(0);

                    // initUtils assigns allPostsFragment before any tab can be clicked, so this
                    // branch only matters when the field is null; its setup matches initUtils.
                    if (allPostsFragment == null) {
                        allPostsFragment = new FragRhapsodyAllPosts();

                        if (mode == 2) {
                            allPostsFragment.setPosts(posts);
                            allPostsFragment.setPostsType(2);
                        } else {
                            allPostsFragment.setPostsType(1);
                        }
                    }

                    // The same child instances are reused on every switch, so each child keeps its
                    // own fields across tab changes.
                    FragTabUtils.replaceFragment(getActivity(), R.id.container, allPostsFragment, false);
                } else if (checkedId == R.id.radio_two) {
                    highlightTab(1);

                    if (staffPicksFragment == null) {
                        staffPicksFragment = new FragRhapsodyStaffPicks();
                    }

                    FragTabUtils.replaceFragment(getActivity(), R.id.container, staffPicksFragment, false);
                }
            }
        });

        backButton.setOnClickListener(backClickListener);
    }

    @Override
    public void initUtils() {
        super.initUtils();

        // Runs before the first child is shown, so the first tab is highlighted to match the
        // all-posts fragment placed below.
        initTabStyle();

        // Builds the first child directly rather than checking a radio button, so the
        // checked-change listener does not fire here. For example, with mode 2 the child receives
        // posts and type 2.
        allPostsFragment = new FragRhapsodyAllPosts();

        if (mode == 2) {
            allPostsFragment.setPosts(posts);
            allPostsFragment.setPostsType(2);
        } else {
            allPostsFragment.setPostsType(1);
        }

        FragTabUtils.replaceFragment(getActivity(), R.id.container, allPostsFragment, false);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            }
        }
    };

    private void initTabStyle() {
        // A checked-state colour list lets each RadioButton switch between the normal and
        // highlight text colours by itself as its checked state changes.
        allPostsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.normalTextColor, GlobalUIConfig.highlightTextColor));
        staffPicksRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.normalTextColor, GlobalUIConfig.highlightTextColor));

        highlightTab(0);
    }

    /**
     * tabFlag 0 marks the first tab and 1 marks the second; any other value clears both
     * backgrounds and marks neither.
     */
    private void highlightTab(int tabFlag) {
        // Built on the first call only: the drawable is wrapped, tinted with the tab indicator
        // colour and cached for later calls.
        if (null == tabDrawable) {
            tabDrawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(
                    R.drawable.select_rhapsody_tab));
            tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(tabDrawable, GlobalUIConfig.tabIndicatorColor);
        }

        // Both backgrounds are cleared first so that only the chosen tab ends up with the
        // indicator.
        allPostsRadio.setBackground(null);
        staffPicksRadio.setBackground(null);

        // If tinting returned null, both tabs stay without a background.
        if (tabDrawable != null) {
            if (tabFlag == 0) {
                allPostsRadio.setBackground(tabDrawable);
            } else if (1 == tabFlag) {
                staffPicksRadio.setBackground(tabDrawable);
            }
        }
    }
}
