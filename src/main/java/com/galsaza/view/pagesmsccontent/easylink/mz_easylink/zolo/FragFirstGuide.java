/*
 * Shows a three-page first-run guide: a ViewPager of FragFirstGuidePager pages, with a row of
 * three dots that follows the selected page. onCreateView inflates the layout once and caches it.
 * initViews then builds the pages and adapter, and initListeners sends page-selection changes to
 * updateIndicator, which highlights the matching dot.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class FragFirstGuide extends Fragment implements IInitView
{
    private View  rootView  = null;
    private ImageView point1,point2,point3;
    /**
     * Indexed by pager position 0 to 2, in the same order as the pages.
     */
    private ImageView[] points;
    private ViewPager viewPager;
    private FirstGuideViewPagerAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_first_guide_zolo, null);
        }
        initViews();
        initListeners();
        refreshTheme();
        return rootView;
    }

    private List<Fragment> createPages()
    {
        List<Fragment> fragments = new ArrayList<>();
        // Pager positions start at 0 and page numbers start at 1. For example, position 2 becomes
        // page 3, the only page that shows its button.
        for (int i = 0;i < 3;i++)
        {
            FragFirstGuidePager fragment = new FragFirstGuidePager();
            fragment.setPage(i + 1);
            fragments.add(fragment);
        }
        return fragments;
    }

    public void initViews()
    {
        point1 = (ImageView) rootView.findViewById(R.id.point_1);
        point2 = (ImageView) rootView.findViewById(R.id.point_2);
        point3 = (ImageView) rootView.findViewById(R.id.point_3);

        points = new ImageView[]{point1,point2,point3};

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_img);
        List<Fragment> fragments = createPages();
        // The adapter uses the activity's fragment manager, so the page fragments are not children
        // of this fragment.
        adapter = new FirstGuideViewPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // ViewPager does not call onPageSelected for the first page when the adapter is set, so
        // the first dot is highlighted directly here.
        updateIndicator(0);
    }

    public void initListeners()
    {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only page selection is handled; the scroll callbacks are left empty.
                updateIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * This guide applies no theme colours.
     */
    public void refreshTheme() {

    }

    /**
     * Loads both drawables on every call and walks exactly three dots. An index outside 0 to 2
     * leaves every dot normal, and index 1 highlights only the second dot.
     */
    private void updateIndicator(int index)
    {
        Drawable drawableSelected = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"lunch_hints_004");
        Drawable drawableNormal = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"lunch_hints_005");

        for (int i = 0;i < 3;i++)
        {
            if (i == index)
            {
                points[i].setImageDrawable(drawableSelected);
            }else {
                points[i].setImageDrawable(drawableNormal);
            }
        }
    }
}
