/*
 * Shows the first device-add step, which asks the user to power on the speaker. setupViews fills
 * two labels, a speaker icon and an HTML notice that shows one phrase in color, then sets
 * upper-cased navigation labels and hides the title. Back closes the activity or returns to device
 * search, depending on the static isFromLinkLoader flag. Next pushes the speaker selection step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyPoweredSpeakerNotice extends FragEasyLinkBackBase implements IInitView{
	View rootView;
    TextView labelTitle,labelBody;
    private ImageView speakerIcon;
    private TextView noticeText;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated once and reused on later calls, without a parent.
    	if (rootView == null) {
    		rootView = inflater.inflate(R.layout.frag_link_powered_speaker_notice, null);
    	}
    	
    	setupViews();
    	bindListeners();
    	prepareContent(); 
    	setupNavigation(rootView);
    	return rootView;
    }
    
    public void setupViews() {
    	speakerIcon = (ImageView)rootView.findViewById(R.id.iv_speaker_icon);
    	noticeText=(TextView)rootView.findViewById(R.id.tv_speaker_notice);
    	labelTitle=(TextView)rootView.findViewById(R.id.tv_label1);
    	// Each label is filled only if the layout provides its view.
    	if(labelTitle!=null){
    		labelTitle.setText(SkinResourcesUtils.resolveString("POWERING THE SPEAKER"));
    	}
    	labelBody=(TextView)rootView.findViewById(R.id.tv_label2);
    	if(labelBody!=null){
    		labelBody.setText(SkinResourcesUtils.resolveString("Ensure the speaker that you'd like to setup is fully charged or plugged into a power outlet. Turn on the speaker by pressing the power button"));
    	}
    	Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_002_varo");
    	speakerIcon.setBackgroundDrawable(d);
    	// Three localized pieces are joined into one HTML string. The middle piece starts on a new
    	// line in the given color, and a non-breaking space separates it from the last piece.
    	// Html.fromHtml turns the string into styled text.
    	noticeText.setText(Html.fromHtml(
    			SkinResourcesUtils.resolveString("Once you turn the speaker on, the ")
    			+ "<br/><font color=\"#01d5ed\">"
    	        + SkinResourcesUtils.resolveString("blue Wifi indicator light")
                + "</font>&nbsp;"
                + SkinResourcesUtils.resolveString("will blink on the front of the VARO Speaker.")));
    	
    	setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK").toUpperCase());
    	setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Next").toUpperCase());
    	setPrevVisible(rootView, true);
    	// Unlike the neighbouring steps, this one hides the title and shows both navigation
    	// buttons.
    	setTitleShown(rootView, false);
    	setNextVisible(rootView, true);
    }
    
    public void bindListeners() {
    	
    }
    
    public void prepareContent() {
    	initExtras();
    }
    
    @Override
	public void onPrevious() {
		super.onPrevious();
		
		// getActivity returns null once the fragment is detached, so Back is ignored then.
		if(getActivity() != null)
		{
			// If the flow was not opened from the link loader, Back closes the whole activity;
			// otherwise it returns to device search.
			if(!LinkDeviceAddActivity.isFromLinkLoader)
			{
				getActivity().finish();
			}
			else
			{
				((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
			}
		}
		 
	}

	@Override
	public void onNext() {
		super.onNext();
		// Next replaces this step with the speaker selection fragment, passing true to
		// replaceFragment.
		if (getActivity() != null) {
			FragEasySelectSpeaker frag = new FragEasySelectSpeaker();
			((LinkDeviceAddActivity)getActivity()).replaceFragment(frag, true);
		}
	}

	private void initExtras() {
    	
    }
}
