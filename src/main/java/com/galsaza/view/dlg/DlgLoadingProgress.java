/*
 * Shows a centred, borderless "please wait" dialog with a looping frame animation and a message
 * line that callers can replace or hide.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;

public class DlgLoadingProgress extends Dialog{
	ImageView loadingImage;
	TextView titleView;

	public DlgLoadingProgress(Context context) {
		super(context);
		
		Window window = getWindow();
		window.getAttributes().gravity = Gravity.CENTER;
		
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// Colour 0 is fully transparent, which drops the default dialog frame around the layout.
		window.setBackgroundDrawable(new ColorDrawable(0));
		
		initView(context);
	}

	private void initView(Context context) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.dlg_loading_prog, null);
		setContentView(rootView);
		
		titleView = (TextView) findViewById(R.id.vtitle);
		titleView.setText(SkinResourcesUtils.resolveString("content_Please_wait"));
		
		loadingImage = (ImageView) findViewById(R.id.vimg);
		// The image's background must be an AnimationDrawable in the layout, or this cast fails.
		// setOneShot(false) makes it loop instead of stopping after one pass.
		AnimationDrawable animationDrawableT = (AnimationDrawable) loadingImage
				.getBackground();
		animationDrawableT.setOneShot(false);
		animationDrawableT.start();
	}
	
	/**
	 * Returns this, so the call can be chained before show. A null message hides the title line
	 * instead of showing empty text.
	 */
	public DlgLoadingProgress setMessageText(String msg){
		if(msg != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(msg);
		} else {
			titleView.setVisibility(View.GONE);
		}
		
		return this;
	}
}
