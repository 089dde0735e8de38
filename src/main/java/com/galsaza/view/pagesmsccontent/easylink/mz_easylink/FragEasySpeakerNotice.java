/*
 * Shows a notice asking the user to check that the speaker is powered on, within range of the
 * router, and that the phone is on 2.4G Wi-Fi. A single Next button jumps to the password-entry
 * step. onCreateView inflates the layout once. initViews then fills the texts and hides the bottom
 * bar and the base-class navigation, and bindListeners wires the button. initViews must run first
 * because bindListeners uses the button it looks up. Back returns to the device-search step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasySpeakerNotice extends FragEasyLinkBackBase implements IInitView {

	View rootView;
	private ImageView speakerIcon;
	private Button nextButton;

	TextView noticeText1;
	TextView noticeText2;
	TextView noticeText3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once and reused; the setup steps below run again on each view creation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_speaker_notice, null);
		}

		initViews();
		bindListeners();
		applySkinTheme();

		// Setup navigation using base class
		setupNavigation(rootView);

		return rootView;
	}

	public void initViews() {

		noticeText1 = (TextView) rootView.findViewById(R.id.tv_notice_1);
		// The three notice text views are optional in the layout, so each one is null-checked
		// before it is filled.
		if (noticeText1 != null) {
			noticeText1
					.setText(SkinResourcesUtils.resolveString("Confirm speaker is powered \"on\" and within range of your wifi router."));
		}
		noticeText2 = (TextView) rootView.findViewById(R.id.tv_notice_2);
		if (noticeText2 != null) {
			noticeText2.setText(SkinResourcesUtils.resolveString("Also, your phone needs to be connected to 2.4G Wi-Fi, not 5G"));
		}
		noticeText3 = (TextView) rootView.findViewById(R.id.tv_notice_3);
		if (noticeText3 != null) {
			noticeText3.setText(SkinResourcesUtils.resolveString("Refer to your user guide for more info"));
		}

		// This lookup has no null check, so the layout has to contain easy_link_step_btm.
		rootView.findViewById(R.id.easy_link_step_btm).setVisibility(View.GONE);

		speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_notice);
		nextButton = (Button) rootView.findViewById(R.id.btn_next);
		nextButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));

		// Setup navigation using base class
		setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK").toUpperCase());
		setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Next").toUpperCase());
		// The navigation texts are still set, but the back, title and next controls are all
		// hidden, which leaves nextButton as the only way forward.
		setPrevVisible(rootView, false);
		setTitleShown(rootView, false);
		setNextVisible(rootView, false);
	}

	public void bindListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
			}
		});
	}

	@Override
	public void applySkinTheme() {
		applyThemeColors();
	}

	@Override
	public void onPrevious() {
		// Back goes to the device-search step instead of popping the fragment back stack.
		super.onPrevious();
		((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
	}

	@Override
	public void onNext() {
		super.onNext();
	}

	private void applyThemeColors() {
	}
}
