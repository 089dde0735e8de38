/*
 * Failure screen of the link flow offering two text links: one returns to the device settings step
 * and the other to the password step. The shared prev and next buttons are set not visible, and
 * only the header title, a timeout message, stays visible.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyNewLinkFailed extends FragEasyNewLinkBackBase implements IInitView {

	private View rootView = null;
	private TextView titleText = null;
	private TextView connectLink = null;
	private TextView retryText = null;
	private Resources resources = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused when the view is recreated, and it is detached from any old
		// parent first, because a view can be attached to only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_new_link_failed, null);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		initViews();
		setListeners();
		initData();
		setupButtons(rootView);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public void initViews(){
		resources = WAApplication.instance.getResources();
		titleText = ((TextView) rootView.findViewById(R.id.txt_dev_add_failed));
		connectLink = ((TextView)rootView.findViewById(R.id.vtxt_connect));
		retryText = (TextView)rootView.findViewById(R.id.vtxt_retry);
		titleText.setText(SkinResourcesUtils.resolveString("adddevice_UH_OH_"));
		retryText.setText(SkinResourcesUtils.resolveString("adddevice_Try_Again"));
		connectLink.setText(SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup"));
		setPrevText(rootView, SkinResourcesUtils.resolveString("adddevice_Retry"));
		setNextText(rootView, SkinResourcesUtils.resolveString("adddevice_Next"));
		setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout"));
		// Both shared navigation buttons are set not visible, so the two links in setListeners are
		// how the user leaves this screen.
		setPrevVisible(rootView, false);
		setNextVisible(rootView, false);
		setTitleVisible(rootView, true);
	}

	public void setListeners(){
		connectLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SETTING);
			}
		});
		retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD);
			}
		});
	}

	public void initData(){
		applyTextColor();
	}
	public void applyTextColor() {
		titleText.setTextColor(Color.BLACK);
	}
	@Override
	public void onPrevClick() {
		super.onPrevClick();
	}

	@Override
	public void onNextClick() {
		super.onNextClick();
	}
	
}
