/*
 * Shows one message dialog at a time, held in a single static field. Each show method first
 * dismisses whatever dialog is still on screen. It then builds a new MessageDialog with the
 * CustomDialog style and fills in the title, message and button texts, using the global highlight
 * color for the main button. The caller's listener is wrapped so that a null listener is allowed.
 * dismissDialog closes the tracked dialog and forgets it.
 */
package com.galsaza.view.pagesmsccontent.rhapsody.utils;

import android.content.Context;
import android.view.View;

import com.galsaza.R;
import com.galsaza.view.dlg.MessageDialog;

import config.GlobalUIConfig;

public class RhapsodyDlgUtils {
	/**
	 * Shared by all three methods. It keeps the dialog, and through it the Context it was built
	 * with, until it is replaced or dismissed here.
	 */
	private static MessageDialog currentDialog;

	public static void showMessageDialog(Context context, String title,
			String message, String buttonText, final View.OnClickListener listener) {
		// Ensures only one tracked dialog is visible. A dialog that exists but is no longer
		// showing is simply overwritten below without a dismiss call.
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		currentDialog = new MessageDialog(context, R.style.CustomDialog);
		currentDialog.show();
		currentDialog.setTitleText(title);
		currentDialog.setMessageText(message);
		currentDialog.setSingleButtonTextAndColor(buttonText,
				GlobalUIConfig.highlightColor);
		// In single-button mode, setCancelable(false) and the outside-touch setting block both the
		// back key and outside taps, so the button is the only way to act on the dialog.
		currentDialog.setTwoButtonMode(false);
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.setCancelable(false);
		// Forwards the click to the caller only when one was given, so passing null is valid.
		currentDialog.setSingleButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public static void showTwoButtonMessageDialog(Context context, String title,
			String message, String cancelText, String optionText,
			final MessageDialog.MessageDlgClickListener listener) {
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		currentDialog = new MessageDialog(context, R.style.CustomDialog);
		currentDialog.show();
		currentDialog.setTitleText(title);
		currentDialog.setMessageText(message);
		currentDialog.setCancelButtonText(cancelText);
		currentDialog.setOptionButtonTextAndColor(optionText,
				GlobalUIConfig.highlightColor);
		currentDialog.setTwoButtonMode(true);
		// Only taps outside are blocked here; back-key cancellation is left at the dialog's
		// default.
		currentDialog.setCanceledOnTouchOutside(false);
		// Relays both option and cancel to the caller's listener, skipping either call when the
		// listener is null.
		currentDialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {

			@Override
			public void onOption() {
				if (listener != null) {
					listener.onOption();
				}
			}

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}
	/**
	 * Does nothing when no dialog is tracked or the tracked one is already hidden.
	 */
	public static void dismissDialog() {
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}
}
