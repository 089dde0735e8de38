/*
 * A pop-up menu anchored to the top right, with a music item and a preset item that each forward
 * clicks to an IOnClickItemCallback. The constructor builds the view first, then
 * applyPresetVisibility sets the preset row and divider from showPreset and colours both labels.
 * showAtOffset shows the dialog and applies the stored offsets to its window.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.GlobalConstant;

public class DlgMoreEdit extends Dialog {

	private TextView musicText = null;
	private TextView presetText = null;
	
	private LinearLayout musicLayout;
	private LinearLayout presetLayout;
	
	private View dividerLine;
	
	/**
	 * Pixel offsets measured from the right and top screen edges, applied in showAtOffset.
	 */
	int offsetX, offsetY;
	
	private boolean presetHidden = false;
	
	private IOnClickItemCallback itemCallback;
	
	private Resources resources = null;
	
	private boolean showPreset = false;

	
	private Context context;
	
	public DlgMoreEdit(Context context,int offsetX, int offsetY, boolean pHideFlag,boolean showPreset) {
		super(context);
		this.context = context;
		this.showPreset = showPreset;
		getWindow().getAttributes().gravity = Gravity.RIGHT | Gravity.TOP;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.presetHidden = pHideFlag;
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		// createView must run before applyPresetVisibility, which reads presetLayout, dividerLine
		// and resources that are only assigned there.
		setContentView(createView());
		
		applyPresetVisibility();
	}
	
	public void setMusicText(String pTxt){
		// Only sets the text if the label has been bound.
		if(musicText != null){
			musicText.setText(pTxt);
		}
	}
	
	public void setPresetText(String pTxt){
		if(presetText != null){
			presetText.setText(pTxt);
		}
	}
	
	private View createView(){
		
		resources = WAApplication.instance.getResources();
		
		View rootView = LayoutInflater.from(context).inflate(R.layout.dlg_thridpoint_more, null);
		musicText = (TextView) rootView.findViewById(R.id.vtxt_music_mgt);
		presetText = (TextView) rootView.findViewById(R.id.vtxt_prset_mgt);
		
		musicLayout = (LinearLayout) rootView.findViewById(R.id.vmusiclayout);
		presetLayout = (LinearLayout) rootView.findViewById(R.id.vpresetlayout);
		
		dividerLine = rootView.findViewById(R.id.vitem_line);
		
		musicLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemCallback != null){
					itemCallback.onMusicClick();
				}
			}
		});
		
		presetLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemCallback != null){
					itemCallback.onPresetClick();
				}
			}
		});
		
		
		// Either the global hidePreset flag or the constructor's pHideFlag hides the preset row
		// and its divider, but applyPresetVisibility later replaces this choice.
		if(GlobalConstant.hidePreset || presetHidden){
			
			presetLayout.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
			
		} else {
			
			presetLayout.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
		}
		
		return rootView;
		
	}
	
	
	/**
	 * Runs last in the constructor, so showPreset alone decides the final state: with showPreset
	 * true, the preset row shows even when hidePreset or pHideFlag is set.
	 */
	private void applyPresetVisibility() {
		
		if(showPreset){
			presetLayout.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
		} else {
			presetLayout.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
		}
		
		musicText.setTextColor(resources.getColor(R.color.black));
		
		presetText.setTextColor(resources.getColor(R.color.black));

	}
	
	
	public void showAtOffset() {
		if(!this.isShowing()) show();
		
		// With RIGHT|TOP gravity, x counts leftwards from the right edge and y counts down from
		// the top. So offsetX 20 places the dialog's right side 20 px in from the screen edge. The
		// attributes are applied after show, and again on each call.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.x = offsetX;
        lp.y = offsetY;
        getWindow().setAttributes(lp);
	}
	
	public void dismissIfShowing() {
	    // The guard lets callers close the menu without checking its state first.
	    if(isShowing()) dismiss();
	}
	
	
	public void setItemCallback(IOnClickItemCallback cb){
		this.itemCallback = cb;
	}

	
	public static interface IOnClickItemCallback {
		
		public void onMusicClick();
		
		public void onPresetClick();
		
	}

}
