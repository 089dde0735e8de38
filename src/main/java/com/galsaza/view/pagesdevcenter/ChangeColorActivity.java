/*
 * Lets the user pick one of three color skins and previews the choice on this page before
 * committing it. Choosing a radio button loads the matching skin package, under the
 * SkinApplication.defaultValue prefix, through a callback. On success, the loaded name, resources
 * and package are kept and used to recolor the title, the buttons and the window. Only the Done
 * button commits: it saves the skin type, path and package to SkinColorSessions, installs the
 * resources into the application's skin object and notifies SkinInstaller. The back button just
 * finishes, dropping the preview.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.skin.ISkinUpdateWisound;
import com.galsaza.action.skin.ResourcesUtils;
import com.galsaza.action.skin.SkinApplication;
import com.galsaza.action.skin.SkinColorSessions;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinPkgManager;
import com.galsaza.action.skin.SkinUpdateAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;

public class ChangeColorActivity extends Activity implements
		ISkinUpdateWisound,IInitView{
	private TextView titleView = null;
	private Button backButton = null;
	private Button finishButton = null;
	private RadioGroup colorGroup = null;
	private RadioButton blackButton = null;
	private RadioButton violetButton = null;
	private RadioButton whiteButton = null;
	/**
	 * Read from the saved skin type when the activity is created, where 0 is black, 1 violet and 2
	 * white; updated on each radio choice.
	 */
	private int currentColorIndex = SkinColorSessions.getSkinType();
	/**
	 * These three fields stay null until a skin load succeeds, and Done commits only when all
	 * three are set.
	 */
	private String skinName = null;
	private Resources skinResources = null;
	private String skinPackage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_color_content);
		initViews();
		bindListeners();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		blackButton.setEnabled(true);
		violetButton.setEnabled(true);
		whiteButton.setEnabled(true);

		// The button for the current skin is disabled so it cannot be picked again, while the
		// other two stay enabled.
		if (currentColorIndex == 0) {
			blackButton.setEnabled(false);
		} else if (currentColorIndex == 1) {
			violetButton.setEnabled(false);
		} else if (currentColorIndex == 2) {
			whiteButton.setEnabled(false);

		}
		refreshSkin();
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.vtxt_title);
		backButton = (Button) findViewById(R.id.vbtn_back);
		finishButton = (Button) findViewById(R.id.vbtn_finish);

		colorGroup = (RadioGroup) findViewById(R.id.vradiobtn_group);
		blackButton = (RadioButton) findViewById(R.id.vradiobtn_black);
		violetButton = (RadioButton) findViewById(R.id.vradiobtn_violet);
		whiteButton = (RadioButton) findViewById(R.id.vradiobtn_write);

		finishButton.setText(SkinResourcesUtils
				.resolveString("devicelist_Done"));

		SkinUpdateAction.applySkinBackground(blackButton, "select_btn_black");
		SkinUpdateAction.applySkinBackground(violetButton, "select_btn_violet");
		SkinUpdateAction.applySkinBackground(whiteButton, "select_btn_white");
		backButton
				.setText(SkinResourcesUtils
						.formatTitle(SkinResourcesUtils
								.resolveString("devicelist_BACK")));
		
	}
	RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// All buttons are re-enabled first, so only the newly checked one ends up disabled.
			blackButton.setEnabled(true);
			violetButton.setEnabled(true);
			whiteButton.setEnabled(true);
			String skinPath = null;
			if (checkedId == blackButton.getId()) {
				currentColorIndex = 0;
				// Each choice records its index and maps to its own skin file under the
				// SkinApplication.defaultValue prefix.
				skinPath = SkinApplication.defaultValue + "skin_black.apk";
				blackButton.setEnabled(false);
			} else if (checkedId == violetButton.getId()) {
				currentColorIndex = 1;
				skinPath = SkinApplication.defaultValue + "skin_violet.apk";
				violetButton.setEnabled(false);
			} else if (checkedId == whiteButton.getId()) {
				currentColorIndex = 2;
				skinPath = SkinApplication.defaultValue + "skin_white.apk";
				whiteButton.setEnabled(false);
			}
			loadSkinPackage(skinPath);
		}
	};

	public void bindListeners() {

		colorGroup.setOnCheckedChangeListener(checkListener);
		backButton.setOnClickListener(clickListener);
		finishButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == finishButton) {
				// Pressing Done when no skin has loaded just closes the page and keeps the saved
				// skin as it was.
				if (skinName == null||skinResources == null||skinPackage == null) {
					finish();
					return;
				}
				// The new choice is saved to the session first, then applied to the running
				// application through its skin object.
				SkinColorSessions.setSkinType(currentColorIndex);
				
				SkinColorSessions.setSkinPath(skinName);
				SkinColorSessions.setSkinPackageName(skinPackage);
				
				if(skinResources!=null){
					WAApplication.instance.skinApplication.setResources(skinResources);
					WAApplication.instance.skinApplication.setPackageName(skinPackage);
					SkinInstaller.getInstance().notifySkinChanged();
				}
			}
			// Both Back and Done end here; only Done with a loaded skin has saved anything.
			finish();

		}
	};

	public void initData() {

	}

	private void loadSkinPackage(String skinPath) {
		// The start and failure callbacks do nothing, so a failed load leaves the fields from the
		// last successful load in place, and Done would commit that one.
		SkinPkgManager.loadSkin(this, skinPath,
				new SkinPkgManager.ILoadSkinCallBack() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String skinName,
							Resources skinResources, String skinPackageName) {

						ChangeColorActivity.this.skinName = skinName;
						ChangeColorActivity.this.skinResources = skinResources;
						ChangeColorActivity.this.skinPackage = skinPackageName;
						
						// The preview colors are applied as soon as the package loads, before
						// anything is committed.
						applySkinColors(skinResources, skinPackageName);
					}

					@Override
					public void onFailure() {
					}

				});
	}

	public void applySkinColors(Resources resources, String skinPkg) {
		if (resources != null) {

			// Each color is looked up by name in the skin package, and the app's own color
			// resource id is passed along with it.
			int col_font = com.galsaza.action.skin.ResourcesUtils
					.getColorByName(getApplication(),
							R.color.color_font_default, resources,
							"color_font_default", skinPkg);

			int col_bg = com.galsaza.action.skin.ResourcesUtils
					.getColorByName(getApplication(),
							R.color.color_content_bg, resources,
							"color_content_bg", skinPkg);

			titleView.setTextColor(col_font);
			// The window background takes the skin's content color, recoloring the whole page.
			this.getWindow().setBackgroundDrawable(new ColorDrawable(col_bg));

			backButton.setTextColor(col_font);
			finishButton.setTextColor(col_font);
		}
	}

	public void refreshSkin() {
		
	}

}
