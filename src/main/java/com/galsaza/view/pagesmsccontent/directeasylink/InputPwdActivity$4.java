package com.galsaza.view.pagesmsccontent.directeasylink;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message dialog with one dismiss button. message and activity must be set before it runs,
 * on the UI thread.
 */
class InputPwdActivity$4 implements Runnable {
	String message;
	InputPwdActivity activity;

	@Override
	public void run() 
	{
		activity.showProgress(false, null);
		
		final AlertDialog.Builder b = new AlertDialog.Builder(activity.context);
		final AlertDialog dlg = b.create();
		dlg.setMessage(message);

		dlg.setButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dlg.dismiss();
			}
		});
		
		dlg.show();

	}
}
