/*
 * Shows the WPS step of the add-device flow, where the user presses the device's WPS key and then
 * taps Next. onCreateView inflates the layout once and keeps it in rootView. It then runs
 * initViews, initData and applySkin in that order, so the skin overrides win over the texts set
 * first. initViews picks a layout variant through showModeLayout, which may start a looping tip
 * animation held in animDrawable; onNext stops it before moving on. onPrevious and onNext route
 * through LinkDeviceAddActivity steps depending on AppConfig and GlobalConstant flags.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.easylink.SpeakerCompatibilityWpsUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

public class FragEasyLinkNewWPS extends FragEasyLinkBackBase implements IInitView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in the field and reused when the view is recreated; the init
		// calls below still run each time and rebind the fields to it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_wpsgif_new, null);
		}
		// initViews must come before applySkin, which reads hintText, nextButton and tipImage and
		// may overwrite the texts initViews sets.
		initViews();
		initData();
		applySkin();
		setupNavigation(rootView);
		setTitleShown(rootView, true);
		return rootView;
	}

	/**
	 * Null until the first onCreateView; every other method reads views through it, so none of
	 * them may run before onCreateView.
	 */
	private View rootView = null;
	private FrameLayout contentBox;
	private ImageView tipImage;

	private ImageView topBox = null;
	private ImageView bottomBox = null;
	/**
	 * Main hint under the title; initViews sets its text, which applySkin, updateHintText or
	 * showModeA may then replace.
	 */
	TextView hintText;
	TextView nextTip;
	Button nextButton;

	public void initViews() {
		hintText = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta);
		nextTip = (TextView) rootView.findViewById(R.id.nexttip);
		nextButton = (Button) rootView.findViewById(R.id.next);
		setNextButtonText(rootView,
				SkinResourcesUtils.resolveString("adddevice_Next"));

		setTitleText(rootView, SkinResourcesUtils
				.resolveString("adddevice_Press_to_Enter_Setup_Mode"));
		if (hintText != null)
			hintText.setText(SkinResourcesUtils
					.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		if (nextButton != null)
			nextButton.setText(SkinResourcesUtils
					.resolveString("adddevice_Next"));

		if (nextTip != null)
			nextTip.setText(SkinResourcesUtils.resolveString("Click \"Next\" when you hear voice prompt"));

		contentBox = (FrameLayout) rootView.findViewById(R.id.vcontent_box);
		topBox = (ImageView) rootView.findViewById(R.id.vezlink_wps_topb);
		bottomBox = (ImageView) rootView.findViewById(R.id.vezlink_wps_btmb);
		tipImage = (ImageView) rootView.findViewById(R.id.tip1);
		// applyIcons runs after topBox and bottomBox are found, because it only skins views that
		// are non-null.
		applyIcons();
		showModeLayout();
	}

	/**
	 * Distinct codes that showModeLayout compares to pick one layout variant; only their equality
	 * matters.
	 */
	private int modeA = 65;
	private int modeB = 66;
	private int modeC = 67;
	private int modeD = 68;
	private int modeE = 69;
	private int modeF = 70;
	private int modeG = 71;
	private int modeH = 72;

	// Layout variant shown on this page; always mode A.
	private int currentMode() {
		return modeA;
	}

	public void initData() {

	}

	/**
	 * Tints the shared button background with the theme's normal and pressed colors and colors the
	 * title and hint, then applies flow-specific overrides.
	 */
	public void applySkin() {
		applyTheme(rootView);
		Drawable drawableOri = WAApplication.instance.getResources()
				.getDrawable(R.drawable.btn_background);
		Drawable drawable = SkinResourcesUtils.wrapDrawable(drawableOri);
		ColorStateList cl = SkinResourcesUtils.createColorStateList(
				GlobalUIConfig.themeColor, GlobalUIConfig.themePressedColor);
		// Without a color state list the wrapped drawable is used untinted.
		if (cl != null) {
			drawable = SkinResourcesUtils.tintDrawableWithList(drawable, cl);
		}
		// If the drawable resource could not be loaded, the button keeps its layout background and
		// text color.
		if (drawableOri != null) {
			if (nextButton != null) {
				nextButton.setBackground(drawable);
				nextButton.setTextColor(GlobalUIConfig.buttonTextColor);

			}

		}

		TextView textView = (TextView) rootView
				.findViewById(R.id.vezlink_wps_hinttitle);

		if (textView != null) {
			textView.setText(SkinResourcesUtils
					.resolveString("Wi-Fi Connection"));
			textView.setTextColor(GlobalUIConfig.primaryTextColor);

		}
		if (hintText != null) {
			// primaryHintColor picks the stronger text color for the hint; otherwise the secondary
			// one is used.
			if (AppConfig.primaryHintColor)
				hintText.setTextColor(GlobalUIConfig.primaryTextColor);
			else
				hintText.setTextColor(GlobalUIConfig.secondaryTextColor);
		}

		// Compact flow replaces what initViews set: an uppercase title, Continue instead of Next,
		// larger text and a hidden tip image. Alt skin instead rewrites the hint for the current
		// link step.
		if (AppConfig.compactLinkFlow) {
			setTitleText(rootView, SkinResourcesUtils.resolveString(
					"adddevice_Press_to_Enter_Setup_Mode").toUpperCase());
			if (nextButton != null) {
				nextButton.setText(SkinResourcesUtils
						.resolveString("adddevice_Continue"));
				nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.font_18));

			}
			tipImage.setVisibility(View.GONE);
			if (hintText != null) {
				hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.font_18));
				hintText.setTextColor(GlobalUIConfig.primaryTextColor);
				// Padding of width_20 on the left and right, width_10 on top and none at the
				// bottom.
				hintText.setPadding(
						getResources().getDimensionPixelSize(
								R.dimen.width_20), getResources()
								.getDimensionPixelSize(R.dimen.width_10),
						getResources().getDimensionPixelSize(
								R.dimen.width_20), 0);

			}
		} else if (AppConfig.altSkin) {
			updateHintText();
		}

	}

	/**
	 * Step index 0 gets the standard press-WPS hint and any later step gets the follow-up tip
	 * string; the primary color is applied in both cases.
	 */
	private void updateHintText() {
		if (hintText == null)
			return;

		if (LinkDeviceAddActivity.linkStepIndex == 0) {
			hintText.setText(SkinResourcesUtils
					.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));

		} else {
			hintText.setText(SkinResourcesUtils
					.resolveString("voxx_sl_deviceaddflow_wpstips_002"));

		}
		hintText.setTextColor(GlobalUIConfig.primaryTextColor);

	}

	/**
	 * Loads the top and bottom box images by skin name; a missing drawable or view leaves that box
	 * as laid out.
	 */
	public void applyIcons() {
		if (rootView != null) {
			Drawable drawable1 = SkinResourcesUtils.getDrawable(
					WAApplication.instance, 0, "icon_vezlink_wps_topb");

			if (drawable1 != null && topBox != null)
				topBox.setBackgroundDrawable(drawable1);

			Drawable drawable2 = SkinResourcesUtils.getDrawable(
					WAApplication.instance, 0, "icon_vezlink_wps_btmb");

			if (drawable2 != null && bottomBox != null)
				bottomBox.setBackgroundDrawable(drawable2);
		}
	}

	@Override
	public void onPrevious() {
		super.onPrevious();

		// Compact flow just pops the fragment back stack. Otherwise, without direct WPS linking
		// the user returns to password entry. With direct WPS linking the activity closes if
		// devices are already known, and otherwise returns to device search.
		if (AppConfig.compactLinkFlow) {
			if (getActivity() != null)
				getActivity().getSupportFragmentManager().popBackStack();

		} else {
			if (!GlobalConstant.directWpsLink) {
				((LinkDeviceAddActivity) getActivity()).goToStep(
						LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD, false);
				return;
			}

			if (WAUpnpDeviceManager.getInstance().hasDevices()) {
				WAActivityManager.getInstance().finishActivity(getActivity());
				return;

			}

			((LinkDeviceAddActivity) getActivity()).goToStep(
					LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);

		}

	}

	@Override
	public void onNext() {
		super.onNext();
		// The looping tip animation is stopped and released before leaving this step so it does
		// not keep running after the page is left.
		if (animDrawable != null) {
			animDrawable.stop();
			animDrawable = null;
			System.gc();
		}

		// Compact flow moves on to device settings; the other flows go to device configuration.
		if (AppConfig.compactLinkFlow)
			((LinkDeviceAddActivity) getActivity())
					.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
		else
			((LinkDeviceAddActivity) getActivity())
					.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
	}

	/**
	 * Looping tip animation started by showModeA or showModeH, which onNext stops. Animations held
	 * only in locals, such as the speaker-compatibility one, are not tracked here.
	 */
	AnimationDrawable animDrawable;

	/**
	 * Dispatches on currentMode(); a value matching none of the codes shows no variant.
	 */
	void showModeLayout() {
		int mode = currentMode();
		if (mode == modeA) {
			showModeA();
		} else if (mode == modeB) {
			showModeB();
		} else if (mode == modeC) {
			showModeC();
		} else if (mode == modeD) {
			showModeD();
		} else if (mode == modeE) {
			showModeE();
		} else if (mode == modeF) {
			showModeF();
		} else if (mode == modeG) {
			showModeG();

		} else if (mode == modeH) {
			showModeH();

		}

	}

	void showModeA() {
		// Without the hint view the method returns before making mode A's layout visible.
		if (hintText == null)
			return;
		contentBox.findViewById(R.id.vcontent_layout_modeA).setVisibility(View.VISIBLE);
		ImageView topFlag = (ImageView) contentBox.findViewById(R.id.vezlink_wps_boxa);
		// Next is hidden and its text cleared here, and its click is wired straight to onNext.
		this.setNextVisible(rootView, false);
		this.setNextButtonText(rootView, "");

		rootView.findViewById(R.id.next).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragEasyLinkNewWPS.this.onNext();
			}
		});

		// This path applies only when the activity skips the Wi-Fi setting step. Its hint replaces
		// the default only when non-empty. A non-null animation loops and returns early, bypassing
		// the image choices below.
		if (GlobalConstant.speakerCompatibility
				&& ((LinkDeviceAddActivity) getActivity()).getSkipWifiSetting()) {
			String hint = SpeakerCompatibilityWpsUtils.getWpsHint();
			if (!TextUtils.isEmpty(hint)) {
				hintText.setText(hint);
			}
			AnimationDrawable ad = SpeakerCompatibilityWpsUtils.getCurrentAnimation();
			if (ad != null) {
				topFlag.setImageDrawable(ad);
				ad.setOneShot(false);
				ad.start();
				return;
			}

		}

		// Compact flow shows a static tip. Custom WPS tips under alt skin show a second-step image
		// after step 0 and the built animation at step 0, while custom tips without alt skin set
		// no image. Every other case loops the built animation.
		if (AppConfig.compactLinkFlow) {
			Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
					"deviceaddflow_wpstips_002");
			topFlag.setImageDrawable(drawable);
		} else if (LinkDeviceAddActivity.customWpsTips) {
			if (AppConfig.altSkin) {
				if (LinkDeviceAddActivity.linkStepIndex != 0) {
					Drawable gif = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
							"deviceaddflow_wpstips_second_001");
					topFlag.setImageDrawable(gif);
				} else {
					// As in the branch below, a null animation leaves the image untouched.
					animDrawable = SpeakerCompatibilityWpsUtils.buildWpsTipsAnimation();
					if (animDrawable != null) {
						topFlag.setImageDrawable(animDrawable);
						animDrawable.setOneShot(false);
						animDrawable.start();
					}
				}
			}
		} else {
			animDrawable = SpeakerCompatibilityWpsUtils.buildWpsTipsAnimation();
			if (animDrawable != null) {
				topFlag.setImageDrawable(animDrawable);
				animDrawable.setOneShot(false);
				animDrawable.start();
			}
		}
	}

	/**
	 * Shows mode B's own press-WPS text and uses the skin background, falling back to white when
	 * none is found.
	 */
	void showModeB() {
		contentBox.findViewById(R.id.vcontent_layout_modeB).setVisibility(View.VISIBLE);
		TextView txtPress = (TextView) contentBox.findViewById(R.id.txt_press_wps);
		if (txtPress != null) {
			txtPress.setText(SkinResourcesUtils
					.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		}
		Drawable drawableBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"icon_easylink_bg");
		if (drawableBg == null)
			rootView.setBackgroundColor(Color.WHITE);
		else
			rootView.setBackgroundDrawable(drawableBg);

	}

	/**
	 * Sets mode C's hint and the WPS content background; with no fallback, a missing drawable
	 * leaves the root without a background.
	 */
	void showModeC() {
		contentBox.findViewById(R.id.vcontent_layout_modeC).setVisibility(View.VISIBLE);

		TextView hint = (TextView) contentBox.findViewById(R.id.vezlink_wps_hintc);
		if (hint != null) {
			hint.setText(SkinResourcesUtils
					.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		}

		Drawable drawableBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"icon_easylink_wps_contentbg");
		rootView.setBackgroundDrawable(drawableBg);

	}

	/**
	 * Puts deviceaddflow_wpstips_002 on vezlink_wps_boxd and _001 on vezlink_wps_boxd_front, each
	 * only when both the view and the drawable exist.
	 */
	void showModeD() {
		contentBox.findViewById(R.id.vcontent_layout_modeD).setVisibility(View.VISIBLE);
		ImageView btnImg = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd);
		Drawable drawableBackImg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"deviceaddflow_wpstips_002");
		if (btnImg != null && drawableBackImg != null) {
			btnImg.setBackground(drawableBackImg);
		}

		ImageView frontImg = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd_front);
		Drawable drawableFrontImg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"deviceaddflow_wpstips_001");
		if (frontImg != null && drawableFrontImg != null) {
			frontImg.setBackground(drawableFrontImg);
		}

		Drawable drawableBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"icon_easylink_bg");
		if (drawableBg == null)
			rootView.setBackgroundColor(Color.WHITE);
		else
			rootView.setBackgroundDrawable(drawableBg);
	}

	/**
	 * Shows the first tip image, mode E's own hint and Next button texts, and the WPS content
	 * background.
	 */
	void showModeE() {
		contentBox.findViewById(R.id.vcontent_layout_modeE).setVisibility(View.VISIBLE);
		ImageView img = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxe);
		Drawable drawablePath = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"deviceaddflow_wpstips_001");
		if (img != null && drawablePath != null) {
			img.setBackground(drawablePath);
		}

		TextView hint = (TextView) contentBox.findViewById(R.id.vezlink_wps_hinte);
		if (hint != null) {
			hint.setText(SkinResourcesUtils
					.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		}

		Button btnE = (Button) contentBox.findViewById(R.id.vezlink_wps_nexte);
		if (btnE != null)
			btnE.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
		Drawable drawableBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"icon_easylink_wps_contentbg");
		rootView.setBackgroundDrawable(drawableBg);

	}

	/**
	 * Shows a logo, a divider line and the anim_device_switch animation, and sets the hint in a
	 * font loaded from the app assets.
	 */
	void showModeF() {
		View layout = contentBox.findViewById(R.id.vcontent_layout_modeF);
		layout.setVisibility(View.VISIBLE);

		TextView hint = (TextView) contentBox.findViewById(R.id.vezlink_wps_hintf);
		if (hint != null)
			hint.setText(SkinResourcesUtils
					.resolveString("Press the CONNECT button\n on the back of speaker to\n connect your network"));
		Drawable drawableLogo = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"global_logo");
		ImageView imgLogo = (ImageView) layout.findViewById(R.id.vezlink_wps_logof);
		imgLogo.setImageDrawable(drawableLogo);

		ImageView imgAn = (ImageView) layout.findViewById(R.id.vezlink_wps_boxf);

		AnimationDrawable ad = (AnimationDrawable) SkinResourcesUtils.getDrawable(
				WAApplication.instance, 0, "anim_device_switch");
		if (ad != null) {
			imgAn.setBackgroundDrawable(ad);
			ad.start();
		}

		Drawable drawableLine = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"global_line");

		ImageView imgLine = (ImageView) layout.findViewById(R.id.vezlink_wps_linef);
		imgLine.setImageDrawable(drawableLine);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
		// This local shadows the hintText field, so the typeface goes to mode F's hint only.
		TextView hintText = (TextView) layout.findViewById(R.id.vezlink_wps_hintf);

		hintText.setTypeface(face);

	}

	/**
	 * Sets the skin background first, with a white fallback, then mode G's hint and the
	 * wifi_load_switch animation.
	 */
	void showModeG() {
		Drawable drawableBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"icon_easylink_bg");
		if (drawableBg == null)
			rootView.setBackgroundColor(Color.WHITE);
		else
			rootView.setBackgroundDrawable(drawableBg);

		View layout = contentBox.findViewById(R.id.vcontent_layout_modeG);
		layout.setVisibility(View.VISIBLE);

		TextView hint = (TextView) contentBox.findViewById(R.id.vezlink_wps_hintg);
		if (hint != null)
			hint.setText(SkinResourcesUtils
					.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));

		ImageView imgAn = (ImageView) layout.findViewById(R.id.vezlink_wps_boxg);
		AnimationDrawable ad = (AnimationDrawable) SkinResourcesUtils.getDrawable(
				WAApplication.instance, 0, "wifi_load_switch");
		if (ad != null) {
			imgAn.setBackgroundDrawable(ad);
			ad.start();
		}

	}

	/**
	 * Puts the built WPS tips animation on mode H's box as a looping background; it is kept in
	 * animDrawable so onNext can stop it.
	 */
	void showModeH() {
		contentBox.findViewById(R.id.vcontent_layout_modeH).setVisibility(View.VISIBLE);
		ImageView btnImg = (ImageView) contentBox.findViewById(R.id.vezlink_wps_boxh);
		animDrawable = SpeakerCompatibilityWpsUtils.buildWpsTipsAnimation();
		if (animDrawable != null && btnImg != null) {
			btnImg.setBackground(animDrawable);
			animDrawable.setOneShot(false);
			animDrawable.start();
		}

		TextView hint = (TextView) contentBox.findViewById(R.id.vezlink_wps_hinth);
		if (hint != null) {
			hint.setText(SkinResourcesUtils
					.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		}

		Drawable drawableBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
				"icon_easylink_wps_contentbg");
		rootView.setBackgroundDrawable(drawableBg);

	}
}
