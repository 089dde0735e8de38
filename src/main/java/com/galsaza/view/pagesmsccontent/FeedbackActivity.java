/*
 * Hosts the feedback screen. On first creation it adds SubmitFeedbackFragment or
 * SendDebugLogFragment into vfeedbackframe, depending on GlobalConstant.useSubmitFeedback.
 * MusicContentPagersActivity.isFirmwareDialogShown is set to true while the screen is open and
 * cleared five seconds after it is destroyed. When standardUi is off, the back key does not reach
 * the default handling.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesdevcenter.local.SubmitFeedbackFragment;

import config.AppConfig;
import config.GlobalConstant;

import java.lang.ref.WeakReference;

public class FeedbackActivity extends FragmentActivity 
implements IInitView {

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_feed_back);
		MusicContentPagersActivity.isFirmwareDialogShown = true;
		// On re-creation the fragment manager restores the fragment, so adding it again would
		// stack a second copy.
		if (arg0 == null)
			addFeedbackFragment();
		initView();
		bindSlots();

	}
	
    public void addFeedbackFragment(){
    	if(GlobalConstant.useSubmitFeedback){
			SubmitFeedbackFragment frag = new SubmitFeedbackFragment();
			WeakReference<SubmitFeedbackFragment> wr = new WeakReference<SubmitFeedbackFragment>(frag);
			FragTabUtils.addFragment(this, R.id.vfeedbackframe, wr.get(), false);
			System.gc();
    	}
    	else{
			SendDebugLogFragment frag = new SendDebugLogFragment();
			// Only the debug-log fragment is told to close the activity along with itself.
			frag.setFinishActivityOnClose(true);
			WeakReference<SendDebugLogFragment> wr = new WeakReference<SendDebugLogFragment>(frag);
			FragTabUtils.addFragment(this, R.id.vfeedbackframe, wr.get(), false);
			System.gc();
    	}
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void initView() {		
	}

	@Override
	public void bindSlots() {		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In standard UI every key, back included, goes to the default handling.
        if (!AppConfig.standardUi) {
            // the back key is swallowed here
            if (keyCode == KeyEvent.KEYCODE_BACK) {
	            return false;
            } else {
        		return super.onKeyDown(keyCode, event);
            }
        }else{
			return super.onKeyDown(keyCode, event);
        }
	}
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The flag set in onCreate stays true for 5000 ms after the activity is destroyed, so for
    	// that short time after closing it still reads as shown.
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MusicContentPagersActivity.isFirmwareDialogShown = false;
			}
		}, 5000);
    }
}
