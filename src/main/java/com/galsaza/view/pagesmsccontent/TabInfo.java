package com.galsaza.view.pagesmsccontent;

import android.support.v4.app.Fragment;

/**
 * One page of RUDY_IndicatorFragmentActivity: its index, its name and the fragment class shown
 * there.
 */
public class TabInfo {

    public int id;
    public String name;
    public Class<? extends Fragment> fragmentClass;
    /**
     * Left null by the constructor, which sets only the index, name and fragment class.
     */
    public Fragment fragment;

    public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
        this.id = id;
        this.name = name;
        this.fragmentClass = fragmentClass;
    }
}
