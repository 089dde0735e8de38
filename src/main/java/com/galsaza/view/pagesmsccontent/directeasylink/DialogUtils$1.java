package com.galsaza.view.pagesmsccontent.directeasylink;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Click listener where item 0 opens LinkDeviceAddActivity and item 1 opens InputPwdActivity. Both
 * intent and activity must be set before any click.
 */
final class DialogUtils$1 implements android.content.DialogInterface.OnClickListener {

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
