/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a header and a back button
 * that closes it. The constructor inflates the layout, sizes the window, wires the back button and
 * sets the root background, in that order.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsaza.R;

import config.AppConfig;

public class DlgDeviceDragHolder extends Dialog {
	Context context;
	private View rootView;
	private ImageView dragHolderView, backView, moreView;
	private RelativeLayout headerLayout;

	public DlgDeviceDragHolder(Context context) {		
		super(context,R.style.ShareDialog);
		this.context = context;		
		rootView = LayoutInflater.from(context).inflate(R.layout.dlg_device_dragholder, null); 
		setContentView(rootView);

		initViews();
		setListeners();
		setBackground();
	}
	
	private void initViews() {
		dragHolderView = (ImageView)rootView.findViewById(R.id.vdev_drag_holder);
		backView = (ImageView)rootView.findViewById(R.id.vback);
		moreView = (ImageView)rootView.findViewById(R.id.vmore);
		headerLayout = (RelativeLayout)rootView.findViewById(R.id.vheader);

	    Window dialogWindow = getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    lp.width = LayoutParams.MATCH_PARENT;
		// Without skin style the window wraps its content; with skin style it fills the screen
		// height.
		if(!AppConfig.useSkinStyle){
			lp.height = LayoutParams.WRAP_CONTENT;
		}else{
			lp.height = LayoutParams.MATCH_PARENT;
		}
	    lp.gravity = Gravity.BOTTOM;
	    dialogWindow.setAttributes(lp);
	}

	private void setListeners() {
		// The back listener is attached only if the layout contains the back view.
		if (backView != null) {
			backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	private void setBackground() {
		rootView.setBackgroundResource(R.drawable.global_backgound_an);
	}
}
