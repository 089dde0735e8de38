/*
 * Shows a notice that cannot be cancelled, with an optional icon, a description, and cancel and
 * confirm buttons. The layout is inflated and bound in the constructor, so setters work right
 * away, but only when the context is non-null; with a null context the view fields stay null.
 * Button clicks only report to ILinkNoticeListener, passing this dialog as the argument, and never
 * dismiss it themselves.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;

public class DlgLinkNotice extends Dialog{
	private ImageView iconView;
	private TextView descView;
	private Button cancelButton;
	private Button confirmButton;
	private View contentView = null;
	private Context context = null;
	public DlgLinkNotice(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
		Window dlgWindow = this.getWindow();
		dlgWindow.requestFeature(Window.FEATURE_NO_TITLE);
		dlgWindow.setBackgroundDrawable(new ColorDrawable());
		// Back does not close the dialog, so closing is left to whoever handles the listener
		// callbacks.
		this.setCancelable(false);
		if (context != null) {
			this.context = context;
			contentView = LayoutInflater.from(context).inflate(
					R.layout.dlg_link_notice, null);
			setContentView(contentView);
			bindViews();
			setupExtras();
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancel(DlgLinkNotice.this);
					}
					
				}
			});
			
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onConfirm(DlgLinkNotice.this);
					}
					
				}
			});
		}
	}

	private void bindViews() {
		iconView = (ImageView)contentView.findViewById(R.id.iv_notice_icon);
		descView = (TextView)contentView.findViewById(R.id.tv_notice_desc);
		confirmButton = (Button)contentView.findViewById(R.id.btn_confirm);
		cancelButton = (Button)contentView.findViewById(R.id.btn_cancel);
		// These default labels can be replaced by setButtonTexts.
		confirmButton.setText(SkinResourcesUtils.resolveString("Yes"));
		cancelButton.setText(SkinResourcesUtils.resolveString("content_Cancel"));
	}
	
	public void setButtonTexts(String cancelText, String confirmText){
		cancelButton.setText(cancelText);
		confirmButton.setText(confirmText);
	}
	
	public void setDescText(String str) {
		descView.setText(str);
	}

	public void setIconResource(int resId){
		// Setting an icon also makes the icon view visible.
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(resId);
	}

	
	private void setupExtras(){
		
	}
	
	
	/**
	 * Public and called without any dismiss; if it is left null, both buttons do nothing.
	 */
	public ILinkNoticeListener listener;


	public void setListener(ILinkNoticeListener listener) {
		this.listener = listener;
	}


	public interface ILinkNoticeListener {
		public void onCancel(Dialog dialog);
		public void onConfirm(Dialog dialog);
	}
}
