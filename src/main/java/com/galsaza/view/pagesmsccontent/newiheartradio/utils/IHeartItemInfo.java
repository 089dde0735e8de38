package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

public class IHeartItemInfo implements Serializable {

    private FragmentActivity activity;
    private int position = -1;
    private boolean isSelected = false;

    public IHeartItemInfo() {

    }

    public IHeartItemInfo(FragmentActivity activity, int position, boolean isSelected) {
        this.activity = activity;
        this.position = position;
        this.isSelected = isSelected;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
