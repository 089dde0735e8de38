/*
 * Button listener for the activity's messageDialog: both buttons dismiss it when showing, and the
 * option button then starts restoreFactory. The activity field must be set first.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.view.dlg.MessageDialog;

class AboutDeviceActivityDialogListener implements MessageDialog.MessageDlgClickListener {

	AboutDeviceActivity activity;

	/**
	 * 点击确认
	 */
	@Override
	public void onOption() {
		if(activity.messageDialog != null && activity.messageDialog.isShowing()) {
			activity.messageDialog.dismiss();
		}
		activity.restoreFactory();
	}

	/**
	 * 点击取消
	 */
	@Override
	public void onCancel() {
		if(activity.messageDialog != null && activity.messageDialog.isShowing()) {
			activity.messageDialog.dismiss();
		}
	}
}
