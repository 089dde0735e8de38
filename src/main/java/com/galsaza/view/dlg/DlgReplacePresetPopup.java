/*
 * Shows a centered, untitled dialog asking whether to replace a named preset, with cancel and
 * confirm buttons that hand the dialog to a listener. The views are built in the one-argument
 * constructor, so setPresetName and setButtonLabels only take effect after it. Neither button
 * closes the dialog itself; the listener must dismiss it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.utils.FontManager;

import config.GlobalUIConfig;

public class DlgReplacePresetPopup extends Dialog {
	private Context context;

	IOnClickBtnListener clickListener;
	Button cancelButton;
	Button confirmButton;
	TextView messageView;

	String presetName = "";
	String cancelLabel = "";
	String confirmLabel = "";

	/**
	 * Builds no content; only the one-argument form creates the views that the setters write to.
	 */
	public DlgReplacePresetPopup(Context context, int theme) {
		super(context, theme);
	}

	public DlgReplacePresetPopup(Context context) {
		this(context, R.style.CustomDialog);
		this.context = context;
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// requestFeature has to run before setContentView, which is why the content view is set
		// last.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The back key and outside touches cannot close it, so only the listener's dismiss does.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(buildContentView());
	}

	/**
	 * The message is the localized prompt followed by the name and '?'; the text stays unset if no
	 * view was built.
	 */
	public void setPresetName(String presetName) {
		this.presetName = presetName;
		if (messageView != null) {
			String s_Are_you_sure_want_to_replace__ = SkinResourcesUtils
					.resolveString("preset_Are_you_sure_want_to_replace_");
			this.messageView.setText(s_Are_you_sure_want_to_replace__
					+ presetName + "?");
		}
	}

	public void setButtonLabels(String cancelLabel, String confirmLabel) {
		this.cancelLabel = cancelLabel;
		this.confirmLabel = confirmLabel;
		cancelButton.setText(cancelLabel);
		confirmButton.setText(confirmLabel);
	}

	private View buildContentView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dlg_replace_preset_popup, null);
		// Applies the app font to the whole inflated tree before the child views are looked up.
		FontManager.applyFont((ViewGroup) view);
		messageView = (TextView) view.findViewById(R.id.lan_group_label);
		cancelButton = (Button) view.findViewById(R.id.lan_cancel);

		confirmButton = (Button) view.findViewById(R.id.lan_confirm);
		cancelButton.setTextColor(GlobalUIConfig.themeColor);
		confirmButton.setTextColor(GlobalUIConfig.themeColor);
		cancelButton.setText(SkinResourcesUtils.resolveString("preset_Cancel"));
		confirmButton.setText(SkinResourcesUtils
				.resolveString("preset_Confirm"));

		// Passes this dialog so the listener can dismiss it; with no listener the buttons do
		// nothing.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onConfirm(DlgReplacePresetPopup.this);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onCancel(DlgReplacePresetPopup.this);
				}
			}
		});

		return view;
	}

	public interface IOnClickBtnListener {
		void onConfirm(Dialog dlg);

		void onCancel(Dialog dlg);
	}

	public void setOnClickBtnListener(IOnClickBtnListener listener) {
		this.clickListener = listener;
	}
}
