/*
 * Serializable holder for one message dialog's code, title, message, hint, button text, two colors
 * and an Activity reference; texts default to empty strings.
 */
package com.galsaza.view.dlg.msgdlg;

import android.app.Activity;

import config.GlobalUIConfig;

import java.io.Serializable;

public class MessageDlgItem implements Serializable {

	public int code = -1;
	public String title = "";
	public String message = "";
	public String hint = "";
	public int titleColor = GlobalUIConfig.r;
	public String buttonText = "";
	public int buttonColor = GlobalUIConfig.q;
	public Activity activity;
	
}
