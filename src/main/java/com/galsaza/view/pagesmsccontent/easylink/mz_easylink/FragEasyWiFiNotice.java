/*
 * Shows which Wi-Fi network the phone is on and asks the user to confirm it before the password
 * step. initViews reads the current SSID through WifiResultsUtil and fills the notice and label
 * texts. Continue pushes FragEasyLinkInputPwd through the activity's replaceFragment. The other
 * button opens the system Wi-Fi settings so the user can switch networks. Back pops the fragment
 * back stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyWiFiNotice extends FragEasyLinkBackBase implements IInitView {

	View rootView;
	private Button okButton;
	private Button setWifiButton;
	private TextView wifiNoticeText;

	private TextView label1;
	private TextView label2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once and reused; initViews still runs on every view creation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_wifi_notice, null);
		}

		initViews();
		bindListeners();
		applySkinTheme();

		// Setup navigation using base class
		setupNavigation(rootView);

		return rootView;
	}

	public void initViews() {
		okButton = (Button) rootView.findViewById(R.id.btn_ok);
		setWifiButton = (Button) rootView.findViewById(R.id.btn_set_wifi);

		wifiNoticeText = (TextView) rootView.findViewById(R.id.tv_wifi_notice);

		// The SSID is read only here, so the text shows the network that was active when the view
		// was created.
		String ssidName = WifiResultsUtil.normalizeSsid(WifiResultsUtil.getCurrentWifiInfo().getSSID());

		// toUpperCase runs before formatting and turns %s into %S, so Formatter upper-cases the
		// SSID as well. For example, a network named home_net is shown as HOME_NET.
		wifiNoticeText.setText(String.format(SkinResourcesUtils.resolveString("your mobile device is connected to %s").toUpperCase(), ssidName));
		label2 = (TextView) rootView.findViewById(R.id.tv_label2);
		label1 = (TextView) rootView.findViewById(R.id.tv_label1);

		// The two labels are optional in the layout and are filled only when present.
		if (label1 != null) {
			label1.setText(SkinResourcesUtils
					.resolveString("Do you want to connect your Wi-Fi music system to this Wi-Fi network? If not, please click the button of\"Change to Different Wi-Fi\"."));
		}
		if (label2 != null) {
			label2.setText(SkinResourcesUtils
					.resolveString("PLEASE NOTE: Your phone needs to be connected to your router on a 2.4GHz band during setup..."));
		}
		okButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue"));
		setWifiButton.setText(SkinResourcesUtils.resolveString("Change to Different Wi-Fi"));

		// Setup navigation using base class
		setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK").toUpperCase());
		setPrevVisible(rootView, true);
		setTitleShown(rootView, false);
		setNextVisible(rootView, false);
	}

	public void bindListeners() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragEasyLinkInputPwd fragment = new FragEasyLinkInputPwd();
				((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
			}
		});

		setWifiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi settings screen; this fragment stays on the back stack
				// for when the user returns.
				Intent intent = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(intent);
			}
		});
	}

	@Override
	public void applySkinTheme() {
		applyThemeColors();
	}

	private void applyThemeColors() {
	}

	@Override
	public void onPrevious() {
		super.onPrevious();
		// The null check guards against back arriving after the fragment has detached from its
		// activity.
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
