/*
 * Shows one MessageDialog at a time through a single static reference: each show method dismisses
 * any dialog still on screen, builds a new one with the CustomDialog style, shows it, then sets
 * its texts, button colours and listeners. dismissDialog closes whatever is showing and clears the
 * reference.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

import android.content.Context;
import android.view.View;

import com.galsaza.R;
import com.galsaza.view.dlg.MessageDialog;

import config.GlobalUIConfig;

public class NIheartRadioDialogUtils {

    /**
     * Shared by all three methods; a dialog that has already closed stays referenced until the
     * next show replaces it.
     */
    private static MessageDialog dialog = null;

    public NIheartRadioDialogUtils() {

    }

    public static void showSingleButtonDialog(Context context, String title, String message, String btnTitle, final View.OnClickListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setSingleButtonTextAndColor(btnTitle, GlobalUIConfig.highlightTextColor);
        dialog.setTwoButtonMode(false);
        dialog.setCanceledOnTouchOutside(false);
        // Blocks both outside touches and the back key from cancelling this dialog.
        dialog.setCancelable(false);

        dialog.setSingleButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the click then reaches nothing beyond MessageDialog
                // itself.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public static void showTwoButtonDialog(Context context, String title, String message, String unOptionBtnTitle, String optionBtnTitle, final MessageDialog.MessageDlgClickListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setCancelButtonTextAndColor(unOptionBtnTitle, GlobalUIConfig.cancelTextColor);
        dialog.setOptionButtonTextAndColor(optionBtnTitle, GlobalUIConfig.highlightTextColor);
        dialog.setTwoButtonMode(true);
        // Only outside touches are blocked; setCancelable is not called, so the dialog keeps its
        // default cancel setting.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onOption() {
                if (listener != null) {
                    listener.onOption();
                }
            }
        });
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
