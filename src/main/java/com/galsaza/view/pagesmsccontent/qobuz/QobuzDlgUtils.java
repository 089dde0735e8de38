package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.view.View;

import com.galsaza.R;
import com.galsaza.view.dlg.MessageDialog;

/**
 * The one message dialog of the Qobuz pages: a new one replaces a visible one, and
 * dismissDialog closes it.
 */
public class QobuzDlgUtils {
	/**
	 * Static, so it keeps the dialog and its activity referenced until dismissDialog or the next
	 * create replaces it.
	 */
	private static MessageDialog dialog = null;

	/**
	 * A dialog with a single button.
	 */
	public static void showDialog(Activity activity, String title, String message, String buttonText,
			View.OnClickListener listener) {
		MessageDialog dlg = create(activity, title, message);
		// Null when the activity is null or finishing; then nothing is shown and the listener is
		// never set.
		if (dlg == null) {
			return;
		}
		dlg.setSingleButtonText(buttonText);
		dlg.setTwoButtonMode(false);
		dlg.setSingleButtonListener(listener);
	}

	/**
	 * A dialog with a cancel and an option button.
	 */
	public static void showDialog(Activity activity, String title, String message, String cancelText,
			String optionText, MessageDialog.MessageDlgClickListener listener) {
		MessageDialog dlg = create(activity, title, message);
		if (dlg == null) {
			return;
		}
		dlg.setCancelButtonText(cancelText);
		dlg.setOptionButtonText(optionText);
		dlg.setTwoButtonMode(true);
		dlg.setTwoButtonListener(listener);
	}

	public static void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	private static MessageDialog create(Activity activity, String title, String message) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		// Closes any earlier dialog first, so at most one is ever held here.
		dismissDialog();
		dialog = new MessageDialog(activity, R.style.CustomDialog);
		// the views exist once the dialog is shown
		dialog.show();
		dialog.setTitleText(title);
		dialog.setMessageText(message);
		dialog.setCanceledOnTouchOutside(false);
		// Neither the back key nor a tap outside closes it; it stays until closed in code.
		dialog.setCancelable(false);
		return dialog;
	}
}
