/*
 * Builds a confirmation dialog that the back key cannot close. It has a title, either an alias
 * line or an editable name field, and cancel and confirm buttons whose clicks go, with the dialog
 * itself, to an ILinkWarningListener. The constructor inflates the layout and binds every view.
 * The public setters then reshape it by swapping the alias text for the input, hiding buttons or
 * changing texts. submitAlias reads and checks the typed name before passing it to a separately
 * set alias editor listener. Dismissing always tries to close the soft keyboard first.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.InputerChecker;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

public class DlgLinkWarningNew extends Dialog
{
	private View rootView = null;
	public ILinkWarningListener listener;
	private EditText customNameInput;
	public TextView confirmButton;
	public TextView aliasView;
	public TextView titleView;
	public TextView cancelButton;
	public LinearLayout contentLayout;
	public TextView dividingLine;
	public ImageView warningIcon;
	private RelativeLayout cancelLayout, contentPanel, bodyLayout, confirmLayout;
	private RelativeLayout backgroundLayout;

	public DlgLinkWarningNew(Context context)
	{
		super(context, R.style.CustomDialog);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable with no colour set is transparent, so only the inflated layout's own
		// background is drawn, without the style's frame.
		window.setBackgroundDrawable(new ColorDrawable());
		// The back key does not close the dialog, so it closes only when the listener or another
		// caller dismisses it.
		setCancelable(false);

		// Views are bound only with a non-null context, and every setter below dereferences them,
		// so those setters need a dialog built with a real context.
		if (context != null)
		{
			rootView = LayoutInflater.from(context).inflate(
					R.layout.dlg_link_ok_new, null);
			setContentView(rootView);

			// The font is applied right after inflation, so the button texts set just below are
			// drawn with it.
			FontManager.applyFont((ViewGroup) rootView);

			warningIcon = (ImageView) rootView.findViewById(R.id.vimg_warning);
			titleView = (TextView) rootView.findViewById(R.id.vtitle);
			aliasView = (TextView) rootView.findViewById(R.id.valias);
			cancelButton = (TextView) rootView.findViewById(R.id.vcancel);
			confirmButton = (TextView) rootView.findViewById(R.id.vconfirm);
			contentLayout = (LinearLayout) rootView.findViewById(R.id.lay1);
			dividingLine = (TextView) rootView.findViewById(R.id.dividing_line);
			customNameInput = (EditText) rootView.findViewById(R.id.custom_name);

			confirmButton.setText(SkinResourcesUtils.resolveString("adddevice_Yes__change"));
			cancelButton.setText(SkinResourcesUtils.resolveString("content_Cancel"));
			
			cancelLayout = (RelativeLayout) rootView.findViewById(R.id.vcancellayout);
			contentPanel = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
			bodyLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);
			confirmLayout = (RelativeLayout) rootView.findViewById(R.id.vconfirmlayout);
			backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.background);
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The listener is read at click time, so setListener may be called after
					// construction. With none set, the buttons do nothing and the dialog stays
					// open.
					if (listener != null)
						listener.onCancel(DlgLinkWarningNew.this);
				}
			});

			confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
						listener.onConfirm(DlgLinkWarningNew.this);
				}
			});
			// In the alternate style, sizes come from dimens already converted to pixels, and
			// COMPLEX_UNIT_PX stops them from being scaled a second time.
			if (AppConfig.customDialogStyle) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
				titleView.setPadding(0, (int)context.getResources().getDimension(R.dimen.width_20), 0, 0);
				aliasView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
				cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
				confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
				contentPanel.setMinimumHeight((int)context.getResources().getDimension(R.dimen.width_80));
				bodyLayout.setBackgroundResource(R.drawable.shape_alexalanguage_dlg_btn_zolo);
				rootView.findViewById(R.id.divide_long).setBackgroundColor(GlobalUIConfig.dividerColor);
				dividingLine.setBackgroundColor(GlobalUIConfig.dividerColor);
				cancelButton.setTextColor(GlobalUIConfig.buttonTextColor);
				confirmButton.setTextColor(GlobalUIConfig.buttonTextColor);
			}
		}

	}

	/**
	 * backgroundLayout is bound in the constructor; resId must be a drawable resource.
	 */
	public void setBackgroundResourceId(int resId) {
		backgroundLayout.setBackgroundResource(resId);
	}
	
	public interface IAliasEditorListener
	{
	}

	public interface ILinkWarningListener
	{
		void onCancel(Dialog dlg);

		void onConfirm(Dialog dlg);
	}

	/**
	 * Exactly one of the input field and the alias label is visible; true shows the editable field
	 * and hides the label.
	 */
	public void setAliasEditVisible(boolean isVisbiled)
	{
		if (isVisbiled)
		{
			customNameInput.setVisibility(View.VISIBLE);
			aliasView.setVisibility(View.GONE);
		}
		else
		{
			customNameInput.setVisibility(View.GONE);
			aliasView.setVisibility(View.VISIBLE);
		}
	}

	public void setButtonTexts(String cancelText, String confirmText)
	{
		cancelButton.setText(cancelText);
		confirmButton.setText(confirmText);
	}

	/**
	 * Hides the cancel area and the divider between the buttons, and leaves the confirm button in
	 * place.
	 */
	public void hideCancelButton()
	{
		cancelLayout.setVisibility(View.GONE);
		dividingLine.setVisibility(View.GONE);
	}
	
	/**
	 * Hiding also removes the divider. Showing restores only the cancel layout and leaves the
	 * divider as it was.
	 */
	public void setCancelVisible(boolean b) {
		if (b) {
			cancelLayout.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.dividing_line).setVisibility(View.GONE);
			cancelLayout.setVisibility(View.GONE);
		}
		
	}

	public void setConfirmVisible(boolean b) {
		if (b) {
			confirmLayout.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.dividing_line).setVisibility(View.GONE);
			confirmLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Setting a title also forces the title view visible.
	 */
	public void setTitleText(String content)
	{
		titleView.setText(content);
		titleView.setVisibility(View.VISIBLE);
	}

	public void hideContentLayout()
	{
		contentLayout.setVisibility(View.GONE);
	}

	public void setAliasText(String content)
	{
		aliasView.setText(content);
	}

	public void setListener(ILinkWarningListener listener)
	{
		this.listener = listener;
	}

	public void setConfirmText(String text)
	{
		confirmButton.setText(text);
	}

	public void setHint(String content)
	{
		customNameInput.setHint(content);
	}

	public void setInputText(String content) {
		customNameInput.setText(content);
	}
	
	public void clearInput()
	{
		customNameInput.setText("");
	}

	/**
	 * Returns the field's live Editable, so later typing changes what the caller holds; call
	 * toString for a fixed copy.
	 */
	public Editable getInputText() {
		return customNameInput.getText();
	}
	
	public DlgAliasEditor.IAliasEditorListener aliasEditorListener;

	public void setAliasEditorListener(DlgAliasEditor.IAliasEditorListener listener) {
		aliasEditorListener = listener;
	}

	/**
	 * Does nothing when no alias editor listener is set. The text is trimmed, so "  abc " is
	 * checked and passed on as "abc". When useAltAliasCheck is on, the symbol-permitting check
	 * decides instead of isValidName. A failed check shows a toast and returns without calling the
	 * listener, leaving the dialog open.
	 */
	public void submitAlias(Activity activity) {
		if (aliasEditorListener != null) {
			String alias = customNameInput.getText().toString().trim();
			boolean isAlias = InputerChecker.isValidName(alias);
			boolean isValid = GlobalConstant.useAltAliasCheck ? InputerChecker.isValidNameWithSymbols(alias)
					: isAlias;
			if (!isValid)
			{
				WAApplication.instance.showToast(
						activity,
						true,
						SkinResourcesUtils.resolveString("adddevice_Only_numbers__letters_and_underscore_are_allowed"));
				return;
			}
			aliasEditorListener.onAliasConfirmed(this, alias);
	  }
	}
	
	public void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The alias label's window token is the dialog window's, whichever of label or input is
		// visible.
		imm.hideSoftInputFromWindow(aliasView.getWindowToken(), 0);
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden before super.dismiss, while the views are still attached to the
		// window.
		hideKeyboard(getContext());
		super.dismiss();
	}
}
