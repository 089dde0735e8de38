/*
 * Shows the Alexa sign-in prompt for one device. When the user is already logged in, it offers to
 * switch accounts or skip instead. Callers set deviceInfo, loggedIn and inLinkFlow before the view
 * is created, because initView reads them to pick the texts. onCreateView then runs initView,
 * bindSlots and initUtils in that order. The first button asks the device for its Alexa profile
 * and, on a complete profile, opens FragAmazonAlexaLogin. The second button leaves the screen in a
 * way that depends on inLinkFlow and the host activity.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragAmazonAlexaReadyInfo extends FragAmazonBase implements IInitView {
	private TextView primaryText;
	private TextView secondaryText;
	private ImageView headerImage;
	private ImageView settingImage;

	/**
	 * Chooses which of the two text sets initView shows, so it must be set before onCreateView
	 * runs.
	 */
	private boolean loggedIn = false;

	private View rootView = null;
	private Resources resources = null;
	private Button prevButton = null;
	private Button nextButton = null;
	private TextView deviceNameText = null;

	/**
	 * Supplies the device name, the IP for the settings screen and the item sent with the profile
	 * request. The sign-in and settings paths read deviceInfo.deviceItem directly, so it must be
	 * set before those clicks.
	 */
	DataInfo deviceInfo = null;
	/**
	 * True when the screen is part of the device-setup flow hosted by LinkDeviceAddActivity. It
	 * decides where Cancel/Skip and a successful profile lead.
	 */
	private boolean inLinkFlow = false;

	public void setDeviceInfo(DataInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setInLinkFlow(boolean flow) {
		this.inLinkFlow = flow;
	}

	public boolean getInLinkFlow() {
		return inLinkFlow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated once per fragment instance and reused if the view is created
		// again. initView still looks up the views and reapplies the texts on every call.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_amazon_alexa_readyinfo, null);
		}
		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	@Override
	public void initView() {

		resources = WAApplication.instance.getResources();
		primaryText = (TextView) rootView.findViewById(R.id.vtxt1);
		secondaryText = (TextView) rootView.findViewById(R.id.vtxt2);
		headerImage = (ImageView) rootView.findViewById(R.id.vimg1);
		prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
		nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
		deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
		settingImage = (ImageView) rootView.findViewById(R.id.alexa_setting);

		if (deviceInfo != null && deviceInfo.deviceItem != null) {
			// Fall back to the default name when no custom name is set
			String devName = deviceInfo.deviceItem.name;
			if (StringUtils.isEmpty(devName)) {
				devName = deviceInfo.deviceItem.ssidName;
			}
			// If deviceInfo or its item is null, the name view keeps whatever text the layout
			// gives it.
			if (deviceNameText != null) {
				FontUtil.setTextWithStyle(deviceNameText, devName, 0);
			}
		}
		if (settingImage != null) {
			// The settings icon is hidden each time the view is built, so its branch in
			// handleClick runs only if the icon is made visible again.
			settingImage.setVisibility(View.GONE);
		}

		LinearLayout lv = (LinearLayout) rootView.findViewById(R.id.ll_devname);
		if (lv != null) {
			// The cast relies on ll_devname sitting inside a RelativeLayout; the rule centres the
			// name block in its parent.
			RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) lv.getLayoutParams();
			flp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lv.setLayoutParams(flp);
		}

		// Only the labels differ between the two states. The first button always runs
		// fetchAlexaProfile ("Switch account" or "Sign in"), and the second always runs the leave
		// logic ("Skip" or "Cancel").
		if (loggedIn) {
			FontUtil.setTextWithStyle(
					primaryText,
					SkinResourcesUtils
							.resolveString("alexa_You_are_logged_into_Amazon_Alexa__If_you_don_t_need_to_switch_accounts__please_skip_this_step_"),
					0);
			FontUtil.setTextWithStyle(secondaryText, "", -1);
			FontUtil.setButtonTextWithStyle(prevButton, SkinResourcesUtils.resolveString("alexa_Switch_account"), 0);
			FontUtil.setButtonTextWithStyle(nextButton, SkinResourcesUtils.resolveString("alexa_Skip"), 0);

		} else {
			FontUtil.setTextWithStyle(
					primaryText,
					SkinResourcesUtils
							.resolveString("alexa_Your_device_includes_access_to_Alexa__Connect_your_Amazon_account_to_access_personalized_featu"),
					0);
			String alexaTips = SkinResourcesUtils.resolveString("alexa_Alexa_allows_you_to_use_your_voice_to_play_music_and_get_news__sports_scores__weather_and_more") + "\n"
					+ SkinResourcesUtils.resolveString("alexa__All_you_have_to_do_is_ask_Alexa_");
			FontUtil.setTextWithStyle(secondaryText, alexaTips, -1);
			FontUtil.setButtonTextWithStyle(prevButton, SkinResourcesUtils.resolveString("alexa_Sign_in_with_Amazon"),
					0);
			FontUtil.setButtonTextWithStyle(nextButton, SkinResourcesUtils.resolveString("alexa_Cancel"), 0);
		}

		// Runs after the texts are set. It applies the base background and icon tints, and
		// applyTheme later overrides some of these colours.
		initPageView(rootView);
	}

	@Override
	public void bindSlots() {
		// A single listener serves every control; handleClick tells them apart by comparing view
		// identity.
		prevButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		if (settingImage != null) {
			settingImage.setOnClickListener(clickListener);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			handleClick(v);

		}
	};

	private void handleClick(View v) {
		// Clicks that arrive after the fragment is detached are ignored.
		if (getActivity() != null) {

			if (v == prevButton) {

				fetchAlexaProfile();

			} else if (v == nextButton) {

				// In the setup flow, a lost Wi-Fi connection closes the activity; otherwise the
				// flow moves on to FragDirectSwitchNetwork_Android_O. If the host is not
				// LinkDeviceAddActivity, nothing happens.
				if (getInLinkFlow()) {
					if (getActivity() instanceof LinkDeviceAddActivity) {
						if (WAApplication.instance.wifiDisconnected) {
							this.getActivity().finish();
						} else {
							FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
							((LinkDeviceAddActivity) this.getActivity())
									.replaceFragment(frag, false);
						}
					}
				} else {
					// Outside the setup flow, the pager activity shows its left page instead of
					// being finished; any other host is finished.
					if (getActivity() instanceof MusicContentPagersActivity) {
						((MusicContentPagersActivity) getActivity())
								.showLeftPage(true);
					} else {
						this.getActivity().finish();
					}
				}
			} else if (v == settingImage) {
				// The device IP travels to the settings screen under the extra key "ip".
				startActivity(new Intent(getActivity(),
						AlexaSettingsActivity.class).putExtra("ip", deviceInfo.deviceItem.ip));
			}
		}
	}

	private void fetchAlexaProfile() {

		// Logs the device's internet-connected flag and netStatus before the request.
		LogsUtil.logVerbose(
				"AMAZON-ALEXA",
				"设备联网状态:" + deviceInfo.deviceItem.deviceProperty.isInternetConnected() + " netstat: "
						+ deviceInfo.deviceItem.deviceProperty.netStatus);

		// The request completes asynchronously, so both callbacks re-check getActivity() before
		// touching the UI.
		AmazonRequestAction.getAlexaProfile(deviceInfo.deviceItem,
				new IOkHttpRequestCallback() {

					@Override
					public void onSuccess2(Object result) {

						// Results that are not an AlexaProfileInfo are dropped with no message.
						if (result != null
								&& result instanceof AlexaProfileInfo) {
							AlexaProfileInfo profile = (AlexaProfileInfo) result;
							if (profile == null || FragAmazonAlexaReadyInfo.this.getActivity() == null) {
								return;
							}

							// All four fields must be non-empty. For example, a profile whose
							// token is "" shows the same retry toast as a network error.
							if (!TextUtils.isEmpty(profile.id)
									&& !TextUtils.isEmpty(profile.token)
									&& !TextUtils.isEmpty(profile.email)
									&& !TextUtils.isEmpty(profile.serverUrl)) {
								// This branch casts the host straight to LinkDeviceAddActivity,
								// relying on the setup flow always being hosted there.
								if (getInLinkFlow()) {

									FragAmazonAlexaLogin frag = new FragAmazonAlexaLogin();
									frag.setProfileInfo(profile);
									frag.setDataInfo(deviceInfo);
									frag.setLinkDeviceMode(getInLinkFlow());
									((LinkDeviceAddActivity) FragAmazonAlexaReadyInfo.this
											.getActivity()).replaceFragment(frag,
											true);
								} else {
									FragAmazonAlexaLogin frag = new FragAmazonAlexaLogin();
									frag.setProfileInfo(profile);
									frag.setDataInfo(deviceInfo);
									// Outside the setup flow, the login page is added through
									// FragTabUtils under deviceInfo.type, and link mode is left
									// unset.
									FragTabUtils.addFragment(getActivity(), deviceInfo.type, frag, false);
								}
							} else {
								Toast.makeText(
										FragAmazonAlexaReadyInfo.this
												.getActivity(),
										SkinResourcesUtils
										.resolveString("alexa_Time_out__please_retry"),
										Toast.LENGTH_SHORT).show();
							}

						}

					}

					@Override
					public void onError2(Exception error) {
						// No toast is shown if the fragment is detached or if initView never ran,
						// which leaves resources null.
						if (FragAmazonAlexaReadyInfo.this.getActivity() == null
								|| resources == null) {
							return;
						}
						Toast.makeText(
								FragAmazonAlexaReadyInfo.this.getActivity(),
								SkinResourcesUtils
								.resolveString("alexa_Time_out__please_retry"),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void initUtils() {
		// applyTheme uses the views found in initView, so this must run after initView.
		applyTheme();
	}

	private void applyButtonSkin() {

		primaryText.setTextColor(GlobalUIConfig.primaryTextColor);
		Drawable d1 = WAApplication.instance.getResources().getDrawable(
				R.drawable.alexa_button1);
		d1 = SkinResourcesUtils.wrapDrawable(d1);
		ColorStateList csl1 = SkinResourcesUtils
				.createColorStateList(GlobalUIConfig.themeColor, GlobalUIConfig.themePressedColor);
		// Both buttons share the theme/pressed tint. The first button gets buttonTextColor text
		// and the second gets themeColor text.
		d1 = SkinResourcesUtils.tintDrawableWithList(d1, csl1);
		prevButton.setBackground(d1);
		prevButton.setTextColor(GlobalUIConfig.buttonTextColor);

		Drawable d2 = WAApplication.instance.getResources().getDrawable(
				R.drawable.alexa_button2);
		d2 = SkinResourcesUtils.wrapDrawable(d2);
		ColorStateList csl2 = SkinResourcesUtils
				.createColorStateList(GlobalUIConfig.themeColor, GlobalUIConfig.themePressedColor);
		d2 = SkinResourcesUtils.tintDrawableWithList(d2, csl2);
		if (nextButton != null && d2 != null) {
			nextButton.setBackground(d2);
			nextButton.setTextColor(GlobalUIConfig.themeColor);
		}

	}

	public void applyTheme() {
		applyButtonSkin();
		// solidBackgroundStyle takes precedence, and largeFontStyle applies only when it is off.
		// Sizes come from dimension resources already in pixels, hence COMPLEX_UNIT_PX.
		if (AppConfig.solidBackgroundStyle) {
			rootView.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
			primaryText.setTextColor(GlobalUIConfig.contentTextColor);
			deviceNameText.setTextColor(GlobalUIConfig.headerTextColor);

		} else if (AppConfig.largeFontStyle) {
			primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			if (secondaryText != null) {
				secondaryText.setTextColor(GlobalUIConfig.secondaryTextColor);
				secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
			}

			prevButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			deviceNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			
			rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
			
			prevButton.setTextColor(GlobalUIConfig.buttonTextColor);
			nextButton.setTextColor(GlobalUIConfig.secondaryButtonTextColor);
			// The cast relies on the next button's parent being a RelativeLayout. It sets the top
			// margin to width_10 and the bottom margin to width_40.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
			params.setMargins(0, (int) (WAApplication.instance.getResources().getDimension(R.dimen.width_10)), 0, (int) (WAApplication.instance.getResources().getDimension(R.dimen.width_40)));
			nextButton.setLayoutParams(params);
		}
	}

}
