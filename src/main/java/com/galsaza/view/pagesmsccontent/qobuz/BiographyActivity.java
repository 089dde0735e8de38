/*
 * Shows an artist biography that arrives as a serializable extra under the key
 * "BiographyActivity", inside a themed content view whose title bar hides its more button.
 * onCreate inflates the layout and then runs initViews, setListeners and initData in that order.
 * initViews must come first because setListeners attaches to the back button that initViews looks
 * up. The on-screen back button finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.view.contentview_tintcolor.ContentView;
import com.galsaza.view.contentview_tintcolor.ContentViewImpl;

public class BiographyActivity extends Activity implements IInitView, ContentView {

	private TextView biographyText = null;
	private Button backButton = null;
	private Button moreButton;
	private TextView titleView = null;
	private Resources resources = null;
	/**
	 * Replaced in initViews by the intent extra, which may leave it null.
	 */
	private ArtistAlbumItem artistAlbumItem = new ArtistAlbumItem();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_biography);
		initViews();
		setListeners();
		initData();
	}
	
	@Override
	public void initPageView(View v) {
		ContentView cv = new ContentViewImpl();
		if(cv != null) cv.initPageView(v);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void initViews() {
		resources = WAApplication.instance.getResources();
		Intent intent = getIntent();
		// getSerializableExtra returns null when the extra is absent; the text assignment below
		// covers that case.
		artistAlbumItem = (ArtistAlbumItem) intent.getSerializableExtra("BiographyActivity");
	
		biographyText = (TextView) findViewById(R.id.vtxt1);
		backButton = (Button) findViewById(R.id.vback);
		moreButton = (Button) findViewById(R.id.vmore);
		titleView = (TextView) findViewById(R.id.vtitle);
		
		initPageView(findViewById(R.id.vcontent));
		moreButton.setVisibility(View.INVISIBLE);
		titleView.setText(SkinResourcesUtils.resolveString("qobuz_Biography").toUpperCase());
		// A null item and a null biography both display as an empty string.
		biographyText.setText(artistAlbumItem == null ? "" : artistAlbumItem.biography == null ? "" : artistAlbumItem.biography);
	}

	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
	}

	public void initData() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not passed to the default Activity handling here; every other key is.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
