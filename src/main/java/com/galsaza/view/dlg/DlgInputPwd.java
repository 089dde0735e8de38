/*
 * Shows a password dialog whose views are bound only in onCreate. Until the dialog has been shown,
 * the public view fields are null and the text setters do nothing. The toggle, when present,
 * switches the field between hidden and visible password input. The confirm button passes the
 * entered text to DlgPwdInputListener and then dismisses.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;

public class DlgInputPwd extends Dialog {
	public TextView titleView;
	public Button cancelButton;
	public EditText passwordEdit;
	public Button confirmButton;
	public Context context;
	public ToggleButton showPwdToggle;

	private DlgPwdInputListener listener;
	
	public DlgInputPwd(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bg_dlg_input_pwd);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		cancelButton = (Button) findViewById(R.id.vcancel);
		passwordEdit = (EditText) findViewById(R.id.et_passwd);
		confirmButton = (Button) findViewById(R.id.vconfirm);
		showPwdToggle = (ToggleButton)findViewById(R.id.pwd_shower);

		confirmButton.setText(SkinResourcesUtils
				.resolveString("devicelist_Confirm"));
		
		cancelButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		// The toggle is optional: when findViewById finds none, the field keeps the input type the
		// layout gives it.
		if (showPwdToggle != null) {
			showPwdToggle
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							hideKeyboard();
							if (isChecked) {
								passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								
							} else {
								passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
							} 
							// After the input type changes, focus returns to the field and the
							// cursor is placed after the last character.
							passwordEdit.requestFocus();
							passwordEdit.setSelection(passwordEdit.getText().toString().length());
						}
					});
		}

	}
	
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null & imm.isActive()) {
			imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 2);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == cancelButton) {
				// Without a listener neither button dismisses the dialog.
				if (listener != null) {
					listener.onCancel();
					dismiss();
				}

			} else if (v == confirmButton) {
				String str = passwordEdit.getText().toString();
				if (listener != null) {
					if (str == null) {
						str = "";
					}
					listener.onConfirm(str);
					dismiss();
				}
			}
		}
	};

	public void setCancelText(String str) {
		if (cancelButton != null) {
			cancelButton.setText(str);
		}
	}

	public void setConfirmText(String str) {
		if (confirmButton != null) {
			confirmButton.setText(str);
		}
	}

	public void setTitleText(String str) {
		if (titleView != null) {
			titleView.setText(str);
		}
	}

	/**
	 * Like the text setters, this has no effect before onCreate has bound passwordEdit, and it
	 * does not change the toggle's checked state.
	 */
	public void setPasswordHidden(boolean hidden) {
		if (passwordEdit != null) {
			if (hidden) {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}

		}
	}

	public void setListener(DlgPwdInputListener listener) {
		this.listener = listener;
	}

	public interface DlgPwdInputListener {
		void onCancel();

		void onConfirm(String passwrod);
	}
}
