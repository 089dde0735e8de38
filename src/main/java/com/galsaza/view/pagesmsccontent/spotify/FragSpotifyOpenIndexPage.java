/*
 * Landing page for the com.spotify.music app, with a skinned background, a logo and a single
 * button. onCreateView inflates the inherited cview once, then runs initView, bindSlots and
 * initUtils in that order. The button launches the app when it is installed. Otherwise it shows a
 * DlgLinkWarning asking whether to download it. Confirming opens the store listing through
 * com.android.vending, but only when that package answers an APP_MARKET query; the launch is
 * posted on the fragment's handler.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.List;
import java.util.Observer;

public class FragSpotifyOpenIndexPage extends FragTabBackBase implements IInitView, Observer{
	private ImageView backgroundImage;
	private ImageView logoImage;
	private TextView openButton;

	/**
	 * Captured when the fragment is constructed. It is used only to look up the dialog's link
	 * color.
	 */
	private Resources resources = WAApplication.instance.getResources();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Makes the footer visible each time the host activity is created.
		FragMenuContentCT.setFooterVisible(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cview comes from FragTabBackBase and is inflated only once. bindSlots depends on
		// openButton having been found by initView just before.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_spotify_open_index_page,
					null);
			initView();
			bindSlots();
			initUtils();
		}

		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		backgroundImage = (ImageView) cview.findViewById(R.id.iv_bg);
		logoImage = (ImageView) cview.findViewById(R.id.iv_logo);
		openButton = (TextView) cview.findViewById(R.id.tv_open);
		
		// Skin drawables are looked up by name. When a lookup returns null, the layout's own
		// background for that view stays.
		Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_spotify_008_an");
		if(drawable!=null) {
			backgroundImage.setBackgroundDrawable(drawable);
		}
		drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_spotify_010_an");
		if(drawable!=null) {
			logoImage.setBackgroundDrawable(drawable);
		}
		// The button label comes from the "setting_Help" key, uppercased.
		if(openButton!=null) {
			openButton.setText(SkinResourcesUtils.resolveString("setting_Help").toUpperCase());
			drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_spotify_009_an");
			if(drawable!=null) {
				openButton.setBackgroundDrawable(drawable);
			}
		}
	}

	@Override
	public void bindSlots() {
		if (openButton != null) {
			openButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openSpotifyApp();
				}
			});
		}
	}

	@Override
    public void initUtils() {
        
    }

	private void openSpotifyApp() {
		PackageManager packageManager = WAApplication.instance.getApplicationContext().getPackageManager();
		Intent intent = new Intent();
		Intent launchIntent = packageManager.getLaunchIntentForPackage("com.spotify.music");
		// A null launch intent means the app is not installed or has no launcher entry, so the
		// user is asked to download it instead.
		if(launchIntent == null) {
			showDownloadSpotifyDialog();
		}else{
			startActivity(launchIntent);
		}
	}
	private void showDownloadSpotifyDialog() {
		DlgLinkWarning dlgLinkWarning = new DlgLinkWarning(getActivity());
		dlgLinkWarning.setAliasText(SkinResourcesUtils.resolveString("spotify_Find_no_Spotify__would_like_to_download_"));
		dlgLinkWarning.setAliasColor(resources.getColor(R.color.blue_txt_normal));
		dlgLinkWarning.setListener(new DlgLinkWarning.ILinkWarningListener() {

			@Override
			public void onConfirm(Dialog dlg) {
				dlg.dismiss();
				// After the dialog closes, the store is opened only if com.android.vending is
				// found and the handler exists. In every other case confirming just closes the
				// dialog.
				if (isMarketAppInstalled(WAApplication.instance.getBaseContext(), "com.android.vending") && handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							String url = "market://details?id=com.spotify.music";
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
							if (intent != null) {
								intent.setPackage("com.android.vending");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
					});
				}
			}

			@Override
			public void onCancel(Dialog dlg) {
				dlg.dismiss();
			}
		});
		dlgLinkWarning.show();
	}

	/**
	 * Returns false for a null context, an empty query result, or no exact package-name match. It
	 * queries activities declaring MAIN with the APP_MARKET category and compares each package
	 * name. An entry whose name cannot be read is printed and skipped. For example, a result list
	 * holding com.android.vending with packageName com.android.vending returns true.
	 */
	public boolean isMarketAppInstalled(Context context, String packageName) {
        if(context == null){
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.APP_MARKET");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        if (list == null || list.size() == 0) {
            return false;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            String pkgName = "";
            try {
                pkgName = list.get(i).activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(pkgName)) {
                if(pkgName.equals(packageName)){
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's Looper. The posted
	 * store launch runs on that thread.
	 */
	Handler handler = new Handler();

}
