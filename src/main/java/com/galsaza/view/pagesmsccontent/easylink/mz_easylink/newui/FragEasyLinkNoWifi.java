/*
 * Shows the step reached when the phone's Wi-Fi is off: a notice naming the device model, a hint
 * to enable Wi-Fi and a settings button that starts hidden. onCreateView inflates once, then binds
 * views, wires the button to the system Wi-Fi settings screen and applies skin colors. Entering
 * this step immediately redirects the activity to device search, and back does nothing here.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragEasyLinkNoWifi extends FragEasyLinkBackBase implements IInitView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is cached and reused. initViews, initListeners and applySkin rerun on each
		// call, in this order because the later two use fields that initViews sets.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_no_wifi, null);
		}
		initViews();
		initListeners();
		applySkin();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private View rootView = null;
	private ImageView wifiIcon;
	private TextView noticeText, subText;
	private Button settingsButton;
	private boolean wifiEnabled = false;

	public void initViews() {
		wifiIcon = (ImageView) rootView.findViewById(R.id.iv_wifi_icon);
		noticeText = (TextView) rootView.findViewById(R.id.tv_device_notice);
		subText = (TextView) rootView.findViewById(R.id.tv_txt2);
		settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
		String modelName = Build.MODEL;

		// Both strings are format templates that receive Build.MODEL; a template without a
		// placeholder simply ignores the extra argument.
		String noticeStr = SkinResourcesUtils.resolveString("adddevice_Your_device_____doesn_t_enable_Wi_Fi_connection");
		noticeStr = String.format(noticeStr, modelName);
		FontUtil.setTextWithStyle(noticeText, noticeStr, Typeface.NORMAL);
		String subStr = SkinResourcesUtils.resolveString("adddevice_Please_enable_Wi_Fi_connection_then_search_again");
		subStr = String.format(subStr, modelName);
		FontUtil.setTextWithStyle(subText, subStr, Typeface.NORMAL);

		settingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings"));
		// The button is hidden right after its text is set; initListeners still attaches its click
		// handler.
		settingsButton.setVisibility(View.GONE);
	}

	public void initListeners() {
		settingsButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}

	public void applySkin() {
		applySkinColors();// 应用皮肤颜色
	}

	private void applySkinColors() {
		// Compact flow uses plain background and content colors. The other flows apply the theme,
		// tint the Wi-Fi icon with the theme color and tint the button with normal and pressed
		// theme colors. Alt skin then re-tints the icon with iconTintColor, replacing the first
		// tint.
		if (AppConfig.compactLinkFlow) {
			rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
			noticeText.setTextColor(GlobalUIConfig.contentTextColor);
			subText.setTextColor(GlobalUIConfig.contentTextColor);
		} else {
			applyTheme(rootView);
			noticeText.setTextColor(GlobalUIConfig.primaryTextColor);
			subText.setTextColor(GlobalUIConfig.primaryTextColor);
			Drawable pro = WAApplication.instance.getResources()
					.getDrawable(R.drawable.launchflow_wificonnecttips_001_an);
			Drawable drawable1 = SkinResourcesUtils
					.tintDrawableWithColor(WAApplication.instance, pro, GlobalUIConfig.themeColor);
			if (drawable1 != null && wifiIcon != null) {
				wifiIcon.setImageDrawable(drawable1);
			}
			Drawable drawableOri = WAApplication.instance.getResources()
					.getDrawable(R.drawable.btn_background);
			Drawable drawable = SkinResourcesUtils.tintDrawableWithList(
					SkinResourcesUtils.wrapDrawable(drawableOri),
					SkinResourcesUtils.createColorStateList(
							GlobalUIConfig.themeColor, GlobalUIConfig.themePressedColor));
			if (drawable != null && settingsButton != null) {
				settingsButton.setBackground(drawable);
				settingsButton.setTextColor(GlobalUIConfig.buttonTextColor);

			}

			if (AppConfig.altSkin) {
				Drawable proVoxxC = WAApplication.instance.getResources()
						.getDrawable(R.drawable.launchflow_wificonnecttips_001_an);
				Drawable drawable2 = SkinResourcesUtils
						.tintDrawableWithColor(WAApplication.instance, proVoxxC, GlobalUIConfig.iconTintColor);
				if (drawable2 != null) {
					wifiIcon.setImageDrawable(drawable2);
				}

			}

		}
	}

	/**
	 * Does nothing and does not call super, so back has no effect from this step.
	 */
	@Override
	public void onPrevious() {
	}

	/**
	 * Entering this step forwards straight to device search after the base handling.
	 */
	@Override
	public void onStepEnter() {
		super.onStepEnter();
		((LinkDeviceAddActivity) getActivity())
				.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
	}

	@Override
	public void onStepExit() {
		super.onStepExit();
	}

}
