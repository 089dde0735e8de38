/*
 * Keeps at most one shared message dialog at a time. Showing a new one first dismisses a previous
 * one that is still visible, then builds a non-cancelable single-button dialog from the item. The
 * button click is routed to the caller's listener.
 */
package com.galsaza.view.dlg;

import android.view.View;

import com.galsaza.R;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;

public class MessageDlgUtil {
    private static MessageDialog dialog;
	public static void showMessageDialog(MessageDlgItem item,View.OnClickListener listener){
 		if(item == null ||item.activity ==null)
    		return;
    	// A dialog that exists but is no longer showing is not dismissed here; its reference is
    	// simply overwritten below.
    	if(dialog != null){
    		if(dialog.isShowing())
    		{
    			dialog.dismiss();
    			dialog = null;
    		}
     	}
    	dialog = new MessageDialog(item.activity,R.style.CustomDialog);
    	
		dialog.show();
		dialog.setTitleText(item.title);
		dialog.setMessageText(item.message);
		dialog.setSingleButtonTextAndColor(item.buttonText,item.buttonColor);
		dialog.setTwoButtonMode(false);
		dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setSingleButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onClick(v);
			}
		});
	}
	
	public static void dismissMessageDialog(){
    	if(dialog != null){
    		if(dialog.isShowing())
    		{
    			dialog.dismiss();
    			dialog = null;
    		}
     	}
	}
}
