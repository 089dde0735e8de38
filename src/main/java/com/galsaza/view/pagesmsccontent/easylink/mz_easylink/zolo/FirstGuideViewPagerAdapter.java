/*
 * Feeds a given list of fragments to a ViewPager. The page count is the list size, and page i is
 * fragments.get(i).
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FirstGuideViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = null;

    public FirstGuideViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never asks getItem for a position.
        return (fragments == null) ? 0 : fragments.size();
    }

}
