/*
 * Shows a dialog with a text field for entering an alias, plus cancel and confirm buttons;
 * confirming passes the trimmed text to the listener. Callers set the title, button texts, hint
 * and initial text through the setters after construction. Every dismissal hides the soft keyboard
 * first.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.utils.FontManager;

public class DlgAliasEditor extends Dialog {

	View rootView;
	public IAliasEditorListener listener;

	TextView titleView, cancelView, confirmView;
	RelativeLayout contentLayout;
	EditText aliasInput;

	public DlgAliasEditor(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
		Window window = getWindow();
		// The title feature is removed before setContentView, because Android requires
		// requestFeature calls to happen before content is added.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable());

		rootView = LayoutInflater.from(context).inflate(
				R.layout.dlg_alias_editor_new, null);
		this.setContentView(rootView);

		FontManager.applyFont((ViewGroup) rootView);

		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		aliasInput = (EditText) rootView.findViewById(R.id.valias);
		cancelView = (TextView) rootView.findViewById(R.id.vcancel);
		confirmView = (TextView) rootView.findViewById(R.id.vconfirm);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);

		// Plain text input that capitalises the first letter of each word.
		aliasInput.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are trimmed, so an all-space entry gives an empty
				// alias. The dialog is dismissed before the listener runs, so the listener
				// receives an already closed dialog.
				String alias = aliasInput.getText().toString().trim();
				dismiss();
				if (listener != null) {
					listener.onAliasConfirmed(DlgAliasEditor.this, alias);
				}
			}
		});

		aliasInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setCancelText(String text) {
		if (cancelView != null) {
			cancelView.setText(text);
		}
	}

	public void setConfirmText(String text) {
		if (confirmView != null) {
			confirmView.setText(text);
		}
	}

	public void setHint(String hint) {
		if (aliasInput != null) {
			aliasInput.setHint(hint);
		}
	}

	public void setAlias(String alias) {
		if (alias != null) {
			aliasInput.setText(alias);
			// For a non-empty alias, the field takes focus with the cursor after the last
			// character. A null alias leaves the field unchanged.
			if (alias.length() > 0) {
				aliasInput.requestFocus();
				aliasInput.setSelection(alias.length());
			}
		}
	}

	public void clearAlias() {
		aliasInput.setText("");
	}

	public void setListener(IAliasEditorListener listener) {
		this.listener = listener;
	}

	/**
	 * Asks the input method manager to hide the keyboard attached to the alias field's window.
	 */
	public void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(aliasInput.getWindowToken(), 0);
	}

	@Override
	public void dismiss() {
		// Hiding the keyboard here covers cancel, confirm and any other path that calls dismiss.
		hideKeyboard(getContext());
		super.dismiss();

	}

	public interface IAliasEditorListener {
		void onAliasConfirmed(Dialog dialog, String alias);
	}

}
