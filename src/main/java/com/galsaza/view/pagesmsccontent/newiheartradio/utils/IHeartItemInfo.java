/*
 * Serializable holder for an activity, an int position and a boolean flag, all set only by the
 * constructor. The alias getters return the same three fields: the activity under three names,
 * position through getContainer and getContainerId, and the flag through isAlarmMode.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

public class IHeartItemInfo implements Serializable {

    private FragmentActivity activity;
    /**
     * Stays -1, with the flag false and activity null, when the no-argument constructor is used.
     */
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

    // The constructor's position is the container id and isSelected the alarm mode.
    public FragmentActivity getHost() {
        return activity;
    }

    public FragmentActivity getHostActivity() {
        return activity;
    }

    public FragmentActivity getFragmentActivity() {
        return activity;
    }

    public int getContainer() {
        return position;
    }

    public int getContainerId() {
        return position;
    }

    public boolean isAlarmMode() {
        return isSelected;
    }
}
