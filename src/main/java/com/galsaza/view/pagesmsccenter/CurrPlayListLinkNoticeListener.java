/*
 * Handles a link-notice dialog: confirming dismisses it and clears the activity's play queue, and
 * cancelling only dismisses it.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Dialog;

import com.galsaza.view.dlg.DlgLinkNotice;

class CurrPlayListLinkNoticeListener implements DlgLinkNotice.ILinkNoticeListener {
	DlgLinkNotice linkNotice;
	CurrPlayListDragActivity activity;
	
	@Override
	public void onConfirm(Dialog dialog) {
		linkNotice.dismiss();
		activity.clearQueue();
	}
	
	@Override
	public void onCancel(Dialog dialog) {
		linkNotice.dismiss();
	}

}
