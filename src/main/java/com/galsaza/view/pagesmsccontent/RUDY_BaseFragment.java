package com.galsaza.view.pagesmsccontent;

import android.support.v4.app.Fragment;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the pager pages and tab fragments: the view hooks (initView, bindSlots, initUtils),
 * observer and skin callbacks, all empty here for subclasses to fill.
 */
public class RUDY_BaseFragment extends Fragment implements Observer {

    public void initView() {
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    /** Whether the fragment offers the bottom "more" options dialog. */
    public boolean hasMoreDialog() {
        return false;
    }

    public void updateThemeWisound() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
