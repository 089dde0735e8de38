/*
 * Click listeners for dialogs that choose how a device is linked. Each one reads an intent and an
 * activity that its creator must assign before any click, then maps the chosen index 0 or 1 to a
 * screen.
 */
package com.galsaza.view.pagesmsccontent.directeasylink;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Has no members but the dialog listeners below.
 */
public class DialogUtils {

    /**
     * Index 0 opens LinkDeviceAddActivity and index 1 opens InputPwdActivity. setClass reuses the
     * same intent, so its extras carry over; other indexes do nothing.
     */
    static final class LinkChoiceListener implements android.content.DialogInterface.OnClickListener {

		Intent intent;
		Activity activity;
	
	
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            switch (which) {
                case 0:
                    intent.setClass(activity, LinkDeviceAddActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, 0);
                    break;
                case 1:
                    intent.setClass(activity, InputPwdActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, 0);
                    break;

            }
        
        }
    }

    static final class PwdStepChoiceListener implements android.content.DialogInterface.OnClickListener {

		Activity activity;
		Intent intent;
	
	
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            switch (which) {
                case 0:
                    ((LinkDeviceAddActivity)activity).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD);
                    break;
                case 1:
                    intent.setClass(activity, InputPwdActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, 0);
                    break;

            }
        }
    }
}
