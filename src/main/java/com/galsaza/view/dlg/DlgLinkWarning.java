/*
 * Shows a confirm dialog that cannot be cancelled, with a title, an alias line, and cancel and
 * confirm text buttons. When the context is non-null, everything is inflated, styled with
 * FontManager and bound in the constructor, so setters can be called straight after construction.
 * setConfirmText and the two visibility setters return this so calls can be chained. Clicks only
 * call ILinkWarningListener with this dialog, and dismissing is up to the listener.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.utils.FontManager;

public class DlgLinkWarning extends Dialog {
	public TextView titleView;
	public TextView aliasView;
	TextView cancelView;
	TextView confirmView;
	TextView contentText;
	
	View contentView ;

	public DlgLinkWarning(Context context) {

		super(context, R.style.ActionSheetDialogStyle);
		Window dlgWindow = this.getWindow();
		dlgWindow.requestFeature(Window.FEATURE_NO_TITLE);
		dlgWindow.setBackgroundDrawable(new ColorDrawable());
		this.setCancelable(false);
		if (context != null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.dlg_link_ok, null);
			setContentView(contentView);
			// Fonts are applied to the whole inflated tree before any text is set.
			FontManager.applyFonts((ViewGroup)contentView);
			
			
			titleView = (TextView) contentView.findViewById(R.id.vtitle);
			aliasView = (TextView) contentView.findViewById(R.id.valias);
			
			cancelView = (TextView) contentView.findViewById(R.id.vcancel);
			confirmView = (TextView) contentView.findViewById(R.id.vconfirm);

			contentText = (TextView) contentView.findViewById(R.id.content);
			// These are defaults that setAliasText, setButtonTexts and setConfirmText can
			// overwrite.
			aliasView.setText(SkinResourcesUtils.resolveString("adddevice_Please_enter_name"));
			cancelView.setText(SkinResourcesUtils.resolveString("devicelist_Cancel"));
			confirmView.setText(SkinResourcesUtils.resolveString("devicelist_Confirm"));
			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancel(DlgLinkWarning.this);
					}

				}
			});

			confirmView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onConfirm(DlgLinkWarning.this);
					}

				}
			});
		}
	}

	public void setButtonTexts(String cancelText, String confirmText) {
		cancelView.setText(cancelText);
		confirmView.setText(confirmText);
	}

	public void setTitleText(String str) {
		titleView.setText(str);
	}

	public void setAliasText(String str) {
		aliasView.setText(str);
	}

	public void setAliasColor(int color) {
		aliasView.setTextColor(color);
	}


	/**
	 * Public and called without any dismiss; if it is left null, both buttons do nothing.
	 */
	public ILinkWarningListener listener;


	public void setListener(ILinkWarningListener listener) {
		this.listener = listener;
	}
	
	public DlgLinkWarning setConfirmText(String text){
		confirmView.setText(text);
		return this;
	}
	
	public DlgLinkWarning setConfirmVisible(boolean visible){
		if(visible){
			confirmView.setVisibility(View.VISIBLE);
		}else{
			// Uses GONE rather than INVISIBLE, so the hidden button gives up its space in the
			// layout.
			confirmView.setVisibility(View.GONE);
		}
		return this;
	}
	
	public DlgLinkWarning setCancelVisible(boolean visible){
		if(visible){
			cancelView.setVisibility(View.VISIBLE);
		}else{
			cancelView.setVisibility(View.GONE);
		}
		return this;
	}

	public interface ILinkWarningListener {
		public void onCancel(Dialog dialog);

		public void onConfirm(Dialog dialog);
	}
}
