/*
 * Fragment that explains how to use the com.spotify.music app as a remote for the current device.
 * onCreateView inflates the layout once and caches it, then initViews fills each text with a
 * localized string from SkinResourcesUtils and sets fonts. bindListeners then wires three actions:
 * back finishes the activity, learn more opens a web page, and the open area launches the app or
 * falls back to its store page. The device name comes from the shared
 * WAApplication.instance.currentDevice at the time the view is first built.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

public class FragSpotifyInstructions extends Fragment {
	private View rootView;
	private TextView openSpotifyText;
	private TextView descriptionText1;
	private TextView descriptionText2;
	private RelativeLayout openLayout;

	private Button backButton;
	private TextView titleText;

	private TextView learnMoreText;

	private TextView step1Text;
	private TextView step2Text;
	private TextView step3Text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built only once. Later calls return the cached view with the text and
		// listeners from the first call, so the device name is not refreshed. Inflating with a
		// null parent means the container's layout params are not applied to the root.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.spotify_instructions, null);
			initViews();
			bindListeners();
			initContent();
		}
		return rootView;
	}

	private void initContent() {
		initExtras();
	}

	private void initExtras() {
	}

	/**
	 * Must run before bindListeners, which attaches listeners to the fields assigned here.
	 */
	private void initViews() {
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleText = (TextView) rootView.findViewById(R.id.vtitle);
		descriptionText1 = (TextView) rootView.findViewById(R.id.txt1);
		descriptionText2 = (TextView) rootView.findViewById(R.id.txt2);
		openSpotifyText = (TextView) rootView.findViewById(R.id.txt3);
		step1Text = (TextView) rootView.findViewById(R.id.txt_step1);
		step2Text = (TextView) rootView.findViewById(R.id.txt_step2);
		step3Text = (TextView) rootView.findViewById(R.id.txt_step3);
		learnMoreText = (TextView) rootView.findViewById(R.id.txt_learn_more);
		openLayout = (RelativeLayout) rootView.findViewById(R.id.rl_open);

		// getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to match the dimen
		// exactly.
		titleText.setText(SkinResourcesUtils.resolveString("Spotify").toUpperCase());
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getResources().getDimension(R.dimen.font_20));

		FontUtil.setTextWithFont(descriptionText1, SkinResourcesUtils.resolveString("spotify_READY_TO_PLAY_SOME_MUSIC_"), "fonts/Helvetica-Bold.otf");
		FontUtil.setTextWithFont(openSpotifyText, SkinResourcesUtils.resolveString("spotify_OPEN_SPOTIFY"),
				"fonts/Helvetica-Bold.otf");

		DeviceItem  device= com.galsaza.app.WAApplication.instance.currentDevice;
		// With no current device, the second description keeps whatever text the layout gives it.
		if(device!=null) {
			String deviceName = device.name;
			// Falls back to the SSID when the device has an empty name. For example, a name of ""
			// and an ssidName of "Kitchen" put "Kitchen" into the format placeholder.
			if(deviceName.isEmpty()) {
				deviceName = device.ssidName;
			} 
			deviceName = deviceName.isEmpty() ? "" : deviceName;
			String des2 = String.format(SkinResourcesUtils.resolveString("spotify_Listen_to_Spotify_on____using_the_Spotify_app_as_a_remote_"), deviceName);
			descriptionText2.setText(des2);
			FontUtil.setTextWithFont(descriptionText2, des2,
					"fonts/Helvetica.otf");
		}

		FontUtil.setTextWithFont(learnMoreText, SkinResourcesUtils.resolveString("spotify_Learn_More"),
				"fonts/Helvetica-Bold.otf");
		FontUtil.setTextWithFont(step1Text,
				SkinResourcesUtils.resolveString("spotify_Open_up_the_Spotify_app_on_your_phone__tablet_or_laptop_"),
				"fonts/Helvetica.otf");
		FontUtil.setTextWithFont(step3Text, SkinResourcesUtils.resolveString("spotify_Select_your_device_and_start_listening_"),
				"fonts/Helvetica.otf");

		// The "Devices Available" phrase is wrapped in <b> tags before being inserted into the
		// format string. Html.fromHtml then renders just that phrase in bold. For this reason step
		// 2 gets only a typeface afterwards, instead of going through setTextWithFont with a plain
		// string like the other steps.
		String sb = String.format(SkinResourcesUtils.resolveString("spotify_Play_s_song_and_select____"), "<b>" + SkinResourcesUtils.resolveString("spotify_Devices_Available")
				+ "</b>");
		step2Text.setText(Html.fromHtml(sb));
		FontUtil.setTypefaceFromAsset(step2Text, "fonts/Helvetica.otf");
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity can be null when the fragment is detached, so finish is skipped
				// then.
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

		learnMoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://spotify.com/connect");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		openLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager packageManager = WAApplication.instance.getApplicationContext().getPackageManager();
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher entry. In that case the store web page opens and this screen stays.
				// Otherwise the app is launched and the host activity is finished.
				Intent launchIntent = packageManager.getLaunchIntentForPackage("com.spotify.music");
				if(launchIntent == null) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music");
					intent.setData(content_url);
					startActivity(intent);
				}else{
					startActivity(launchIntent);
					getActivity().finish();
				}
			}
		});
	}
}
