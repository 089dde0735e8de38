package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galsaza.R;
import com.galsaza.model.menuslide.MenuSlideInstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose content is a horizontal pager of the fragments that the subclass supplies in
 * supplyTabs; supplyTabs returns the index of the starting page.
 */
public abstract class RUDY_IndicatorFragmentActivity extends FragmentActivity {

    protected View rootView;
    protected RUDY_ViewPagerCompat mPager;
    protected List<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected int currentPage = 0;

    protected abstract int supplyTabs(List<TabInfo> tabs);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTabs.clear();
        // The returned start index is applied only when it is within the tab list.
        currentPage = supplyTabs(mTabs);

        mPager = new RUDY_ViewPagerCompat(this);
        // FragmentPagerAdapter names its fragments by the pager's id, so a fixed id lets them be
        // found again after recreation.
        mPager.setId(R.id.rudy_pager);
        // A limit equal to the tab count keeps every page alive once created; ViewPager's minimum
        // is 1.
        mPager.setOffscreenPageLimit(Math.max(1, mTabs.size()));
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TabInfo tab = mTabs.get(position);
                // getItem runs only when the fragment manager holds no fragment for that position,
                // so tab.fragment is set only for pages made here.
                tab.fragment = Fragment.instantiate(RUDY_IndicatorFragmentActivity.this, tab.fragmentClass.getName());
                return tab.fragment;
            }

            @Override
            public int getCount() {
                return mTabs.size();
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The slide menu is enabled only on the first page.
                MenuSlideInstaller.getInstance().setMenuShowing(position == 0);
            }
        });
        if (currentPage >= 0 && currentPage < mTabs.size())
            mPager.setCurrentItem(currentPage, false);

        rootView = mPager;
        setContentView(rootView);
    }

    /** Shows the page at index, without animation; out-of-range indexes are ignored. */
    protected void switchToPage(int index) {
        if (mPager == null || index < 0 || index >= mTabs.size())
            return;
        currentPage = index;
        // Set here as well, because selecting the page already shown triggers no onPageSelected.
        MenuSlideInstaller.getInstance().setMenuShowing(index == 0);
        mPager.setCurrentItem(index, false);
    }
}
