/*
 * MessageDialog listener tied to one device: cancel only dismisses the dialog, while the option
 * button dismisses it and then calls activity.forceResetDevice(deviceItem). All three fields must
 * be set before either callback runs.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.dlg.MessageDialog;

class ForceResetClickListener implements MessageDialog.MessageDlgClickListener {
	
	DeviceItem deviceItem;
	
	MessageDialog messageDialog;
	
	DeviceLoserFragmentActivity activity;

	@Override
	public void onCancel() {
		messageDialog.dismiss();
	}

	@Override
	public void onOption() {
		messageDialog.dismiss();
		activity.forceResetDevice(deviceItem);
	}

}
