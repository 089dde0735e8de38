/*
 * Shows a text-entry dialog whose title, message, initial text, button labels and colors are
 * stored by setters. They are copied onto the views in onCreate, which Android runs once when the
 * dialog is first shown, so setters called after that change only the fields, not the views. Empty
 * strings fall back to skin-resolved default texts. Each edit is forwarded, together with the
 * confirm button, to an optional DlgInputEditListener that can enable or restyle it. A button
 * click hides the keyboard, calls DlgInputListener and dismisses.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;

import config.GlobalUIConfig;

public class DlgInput extends Dialog {
	/**
	 * Read once when the class loads, so WAApplication.instance must already be set by then.
	 */
	public static final int titleColor = WAApplication.instance.getResources().getColor(R.color.black);
	public static final int messageColor = WAApplication.instance.getResources().getColor(R.color.black);
	private TextView titleView;
	private TextView messageView;
	public EditText editText;
	private Button cancelButton;
	private Button confirmButton;
	private RelativeLayout layoutDialog;

	private String title = "";
	private String message = "";
	private String inputText = "";
	private String cancelText = "";
	private String confirmText = "";
	private boolean confirmEnabled = true;

	/**
	 * Both button colors start as the global button color until setCancelText or setConfirmText
	 * supplies another.
	 */
	private int confirmTextColor = GlobalUIConfig.buttonTextColor;
	private int cancelTextColor = GlobalUIConfig.buttonTextColor;

	public void setConfirmEnabled(boolean enabled) {
		confirmEnabled = enabled;
	}

	public void setTitleText(String str) {
		title = str;
	}

	public void setMessageText(String str) {
		message = str;
	}

	public void setInputText(String str) {
		inputText = str;
	}
	
	public void setCancelText(String str, int color) {
		cancelTextColor = color;
		cancelText = str;
	}
	
	public void setConfirmText(String str, int color) {
		confirmTextColor = color;
		confirmText = str;
	}
	
	private DlgInputListener listener;

	public DlgInput(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bg_dlg_input);

		bindViews();
		// The watcher is attached before applyContent sets the initial text, so that first setText
		// also reaches the edit listener.
		setupTextWatcher();
		setupViews();
	}

	private void bindViews() {
		layoutDialog = (RelativeLayout)findViewById(R.id.layout_dlg);
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		cancelButton = (Button) findViewById(R.id.vcancel);
		editText = (EditText) findViewById(R.id.et_passwd);
		confirmButton = (Button) findViewById(R.id.vconfirm);

		// Applied only once, here. Later calls to setConfirmEnabled do not reach the button,
		// though an edit listener can change the button directly.
		confirmButton.setEnabled(confirmEnabled);
		cancelButton.setOnClickListener(buttonListener);
		confirmButton.setOnClickListener(buttonListener);
		setCanceledOnTouchOutside(false);
	}

	private DlgInputEditListener editListener = null;
	public interface DlgInputEditListener {
		public void onTextChanged2(CharSequence s, Button confirmButton);
	}
	
	public void setEditListener(DlgInputEditListener listener) {
		editListener = listener;
	}
	
	private void setupTextWatcher() {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (editListener != null) {
					editListener.onTextChanged2(s, confirmButton);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setupViews() {
		applyContent();

	}

	private void applyContent() {
		layoutDialog.setBackgroundResource(R.drawable.dialog_message);
		titleView.setTextColor(titleColor);
		messageView.setTextColor(messageColor);
		cancelButton.setTextColor(cancelTextColor);
		editText.setText(inputText);
    	// Places the cursor after the initial text; a null input gives position 0.
    	editText.setSelection(inputText == null ? 0 : inputText.length());
		
		if (StringUtils.isEmpty(title)) {
			titleView.setText(SkinResourcesUtils
					.resolveString("tidal_Create_New_Playlist"));
		} else {
			titleView.setText(title);
		}
		
		if (StringUtils.isEmpty(message)) {
			messageView
					.setText(SkinResourcesUtils
							.resolveString("tidal_Enter_a_name_for_the_new_playlist"));
		} else {
			messageView
					.setText(message);
		}
		
		if (StringUtils.isEmpty(cancelText)) {
			cancelButton.setText(SkinResourcesUtils
					.resolveString("content_Cancel"));
		} else {
			cancelButton.setText(cancelText);
		}
		if (StringUtils.isEmpty(confirmText)) {
			confirmButton.setText(SkinResourcesUtils
					.resolveString("tidal_Create"));
		} else {
			confirmButton.setText(confirmText);
		}
		
		// A disabled confirm button gets the global disabled color instead of its configured one.
		if (confirmEnabled) {
			confirmButton.setTextColor(confirmTextColor);
		} else {
			confirmButton.setTextColor(GlobalUIConfig.disabledTextColor);
		}
		
	}

	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden for both buttons before the listener runs.
			hideKeyboard(editText);
			if (v == cancelButton) {
				// Without a listener neither button dismisses the dialog, so it stays open after
				// the click.
				if (listener != null) {
					listener.onCancel();
					dismiss();
				}

			} else if (v == confirmButton) {
				if (listener != null) {
					listener.onConfirm(editText.getText().toString());
					dismiss();
				}
			}
		}
	};
	
	private void hideKeyboard(View view) {
		view.clearFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks to hide the keyboard only when the input method service exists and is active.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
		}
	}
	
	public void setListener(DlgInputListener listener) {
		this.listener = listener;
	}

	public interface DlgInputListener {
		void onCancel();

		void onConfirm(String passwrod);
	}
}
