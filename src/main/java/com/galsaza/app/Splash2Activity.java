/*
 * Shows a splash screen with the app version, then after a delay moves on to the main content
 * screen, finishes itself, and on a background thread opens either a first-run guide or the
 * device-linking screen. onCreate sets up the window and views, then calls applyTheme and
 * scheduleNavigation. scheduleNavigation posts enterMainScreen on the shared handler 2500 ms
 * later, and onDestroy clears that handler. enterMainScreen is package-visible, so other classes
 * in the package, such as an animation listener, can trigger the same hand-off.
 */
package com.galsaza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.menucontroller.drawermenu.library.MenuDrawer;
import com.zalsabex.ResourceManage;
import com.zalsabex.SkinResourcesUtils;
import com.zalsabex.SkinResourcesValue;
import com.galsaza.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class Splash2Activity extends Activity {

	private Handler handler = new Handler();
	private TextView versionText;
	private Button searchButton = null;
	private ImageView logoView = null;
	private Context activityContext;
	/**
	 * Request code checked in onActivityResult for the return from the overlay-permission screen.
	 */
	private final int overlayRequestCode = 1234;

	@Override
	public void onDestroy() {
		// Dropping pending callbacks stops the delayed enterMainScreen from starting screens after
		// this activity is destroyed.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityContext = this;
		super.onCreate(savedInstanceState);
		// API 19 is the first level that has the translucent status and navigation bar flags.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(View.inflate(this, R.layout.act_splash, null));
		versionText = (TextView) findViewById(R.id.vapp_version);
		searchButton = (Button) findViewById(R.id.vsplash_search);
		logoView = (ImageView) findViewById(R.id.vsplash_logo);

		String tver = WAApplication.instance.getVersionName();
		// Drops the last dot-separated part, so a version name of 1.4.2 shows as 1.4; the name
		// must contain a dot, because lastIndexOf returns -1 otherwise and substring throws.
		String ver = tver.substring(0, tver.lastIndexOf("."));
		versionText.setText(ver);

		applyTheme();

		WAApplication.instance.retryCount = MenuDrawer.MenuSizeHelper
				.getScreenWidth(Splash2Activity.this);
		WAApplication.instance.scanCount = MenuDrawer.MenuSizeHelper
				.getScreenWidth(Splash2Activity.this);
		WAApplication.instance.errorCount = MenuDrawer.MenuSizeHelper
				.getScreenHeight(Splash2Activity.this);

		logoView.setVisibility(View.INVISIBLE);
		scheduleNavigation();

	}


	private boolean shouldShowSearch() {
		return false;
	}

	private void scheduleNavigation() {
		// shouldShowSearch returns false, so the timer branch runs and enterMainScreen fires 2500
		// ms after onCreate with no user action.
		if (shouldShowSearch()) {
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					enterMainScreen();
				}
			});
		} else {
			searchButton.setVisibility(View.GONE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					enterMainScreen();
				}
			}, 2500);
		}
	}

	final void enterMainScreen() {
		// The main content screen is started on the calling thread, before the background thread
		// picks the next screen.
		startActivity(new Intent(activityContext, MusicContentPagersActivity.class));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The guide opens only when the config enables it and the first-time check passes;
				// otherwise the linking screen opens, and its LinkLoader extra tells it whether
				// Wi-Fi is connected.
				if (AppConfig.showFirstGuide && AppFirstTimeSessions.isFirstTime()) {
					Splash2Activity.this.startActivity(
							new Intent(Splash2Activity.this, ContainerActivity.class).putExtra("FRAGMENT_TAG", "first_guide_zolo"));
				} else {
					Intent toLinkActi = new Intent(activityContext, LinkDeviceAddActivity.class);
					// getNetworkInfo can return null on devices without Wi-Fi, which counts as
					// not connected.
					if (!isWifiConnected())
						toLinkActi.putExtra("LinkLoader", "no wifi");
					else
						toLinkActi.putExtra("LinkLoader", "home oncreated");
					Splash2Activity.this.startActivity(toLinkActi);
				}
			}
		}).start();
		// finish() runs right after the thread starts, without waiting for it to open its screen.
		finish();
	}

	public void applyTheme() {
		if (shouldShowSearch()) {
			searchButton.setText(SkinResourcesUtils.resolveString("content_Search"));
			StateListDrawable statelistd = ResourceManage.getInstance(getApplicationContext())
					.createStateListDrawable(
							getResources(),
							SkinResourcesValue.getPackageName(),
							"global_button_default",
							"global_button_highlighted"
					);
			if (statelistd != null && searchButton != null)
				searchButton.setBackgroundDrawable(statelistd);
		}
		if (versionText != null)
			versionText.setTextColor(GlobalUIConfig.splashTextColor);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the user to the home screen instead of closing the splash
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			// The splash is not finished here, so the posted enterMainScreen stays queued on the
			// handler.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the overlay-permission result is handled: on API 23 and above the app exits if
		// drawing over other apps is still not allowed, and below 23 nothing happens.
		if (requestCode == overlayRequestCode) {
			if (Build.VERSION.SDK_INT >= 23) {
				if (!Settings.canDrawOverlays(this)) {
					// SYSTEM_ALERT_WINDOW permission not granted...
					WAApplication.instance.exitApp();
				}
			}
		}
	}

	private boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
	}
}
