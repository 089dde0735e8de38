/*
 * Forwards both MessageDialog button clicks to the listener in delegate; while delegate is null,
 * both clicks do nothing.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.view.dlg.MessageDialog;

class DelegatingMessageDlgClickListener implements MessageDialog.MessageDlgClickListener {

	MessageDialog.MessageDlgClickListener delegate;

	@Override
	public void onOption() {
		if (delegate != null) {
			delegate.onOption();
		}
	}
	
	@Override
	public void onCancel() {
		if (delegate != null) {
			delegate.onCancel();
		}
	}
}
