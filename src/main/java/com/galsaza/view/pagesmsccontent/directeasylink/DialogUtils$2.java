package com.galsaza.view.pagesmsccontent.directeasylink;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

final class DialogUtils$2 implements android.content.DialogInterface.OnClickListener {

	Activity activity;
	Intent intent;
	
	
    /**
     * Item 0 casts activity to LinkDeviceAddActivity, so this listener only works when it is
     * hosted there; item 1 opens InputPwdActivity.
     */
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
