/*
 * Shows a batch-edit screen for a list of albums passed in through the launching Intent, where
 * rows can be checked one by one or all at once and then removed or sent to an add-to-playlist
 * screen. Each incoming AlbumInfo is wrapped in a RecentlyMgtInfo that carries the selection flag,
 * and infoList holds those wrappers while the adapter draws them. Every selection change ends in
 * updateSelectionState, which recounts the checked rows and from that sets the select-all label,
 * the title and whether the action buttons are enabled. Removal edits albumList and then rebuilds
 * infoList from it, which clears every selection. initViews must run before bindListeners because
 * the adapter it creates gets a listener there.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.RecentlyMgtAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.RecentlyMgtInfo;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.view.contentview_tintcolor.ContentView;
import com.galsaza.view.contentview_tintcolor.ContentViewImpl;

import config.AppConfig;
import config.GlobalUIConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the list's scroll listener, and as a ContentView it applies the shared page styling
 * through initPageView.
 */
public class  TabMusicRecentlyMgtActivity  extends Activity implements AbsListView.OnScrollListener, IInitView, ContentView {
	View headerView;
	private RelativeLayout bottomLayout;
	private TextView backView = null;
	private TextView titleView = null;
	private TextView moreView = null;
	private TextView emptyLabel = null;
	private ListView listView = null;
	private Button removeButton = null;
	private Button downloadButton = null;
	private Button addedButton = null;
	RecentlyMgtAdapter adapter = null;
	/**
	 * Wrappers rebuilt from albumList by loadRecentlyList; list positions index straight into this
	 * list.
	 */
	List<RecentlyMgtInfo> infoList = null;
	/**
	 * Taken from the Intent extra "recently_list"; removeSelected deletes from this list, and it
	 * is the source for every rebuild.
	 */
	List<AlbumInfo> albumList = null;
	/**
	 * Tracks whether every row is checked; the select-all button flips it and updateSelectionState
	 * resets it from the real count.
	 */
	private boolean allSelected = false;
	/**
	 * From the Intent extra "recently_key"; only the value 0 also removes the album through
	 * MusicUpdateHelper.removeLastPlayed.
	 */
	private int recentlyKey = 0;

	RelativeLayout contentLayout = null;
	private Resources resources = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tabmusic_recentlymgt);

		// bindListeners needs the adapter built here, and initSkin recolors views found here, so
		// this order matters.
		initViews();
		bindListeners();
		initSkin();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Selections may have changed while another screen was in front, for example the add
		// button clears them, so the icons and labels are synced again here.
		refreshCheckBoxes();
		updateSelectionState();
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();

		contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
		bottomLayout = (RelativeLayout) findViewById(R.id.vbottomlayout);
		headerView = findViewById(R.id.vheader);
		backView = (TextView) findViewById(R.id.vback);
		titleView = (TextView) findViewById(R.id.vtitle);
		moreView = (TextView) findViewById(R.id.vmore);
		emptyLabel = (TextView) findViewById(R.id.vempty_lable);
		listView = (ListView) findViewById(R.id.vlist);
		removeButton = (Button) findViewById(R.id.vbtnremove);
		downloadButton = (Button) findViewById(R.id.vbtndownload);
		addedButton = (Button) findViewById(R.id.vbtnadded);

		emptyLabel.setText(SkinResourcesUtils.resolveString("mymusic_No_song"));
		moreView.setText(SkinResourcesUtils.resolveString("mymusic_Finish"));

		moreView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);

		removeButton.setText(SkinResourcesUtils.resolveString("mymusic_Remove"));
		addedButton.setText(SkinResourcesUtils.resolveString("mymusic_Add_to_playlist"));
		titleView.setText(SkinResourcesUtils.resolveString("mymusic_batch_operation").toUpperCase());
		infoList = new ArrayList<RecentlyMgtInfo>();
		// loadRecentlyList loops over this list, so the launching Intent must supply the extra.
		albumList = (List<AlbumInfo>) getIntent().getSerializableExtra("recently_list");
		recentlyKey = getIntent().getIntExtra("recently_key", 0);

		// Runs before the skin tinting below, so button backgrounds set there are not overwritten
		// by the shared page styling.
		initPageView(contentLayout);

		// tinted button icons for the skinned variants
		if (AppConfig.isFlatSkin || AppConfig.isTintSkin) {
			findViewById(R.id.content).setBackgroundColor(GlobalUIConfig.pageBackgroundColor);

			Drawable normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_remove);
			Drawable tintDrawable = SkinResourcesUtils.wrapDrawable(normalDrawable);
			ColorStateList colors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonTintColor, GlobalUIConfig.buttonTintColor);
			if (colors != null) {
				tintDrawable = SkinResourcesUtils.tintDrawableWithList(tintDrawable, colors);
			}
			if (tintDrawable != null) {
				if (removeButton != null)
					removeButton.setBackground(tintDrawable);
			}

			normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_music_mgt);
			tintDrawable = SkinResourcesUtils.wrapDrawable(normalDrawable);
			colors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonTintColor, GlobalUIConfig.buttonTintColor);
			if (colors != null) {
				tintDrawable = SkinResourcesUtils.tintDrawableWithList(tintDrawable, colors);
			}
			if (tintDrawable != null) {
				if (addedButton != null)
					addedButton.setBackground(tintDrawable);
			}
		}

		// Nothing is selected yet, so the buttons start dimmed and disabled.
		setButtonsEnabled(false);

		loadRecentlyList();
		updateEmptyState();
		// The adapter gets the same infoList reference, so flag changes on the wrappers show up
		// after notifyDataSetChanged.
		adapter = new RecentlyMgtAdapter(TabMusicRecentlyMgtActivity.this);
		adapter.setItems(infoList);
		listView.setAdapter(adapter);
	}

	@Override
	public void initPageView(View page) {
		ContentView cv = new ContentViewImpl();
		if (cv != null) {
			cv.initPageView(page);
		}

		// Text is in the normal color and turns to the highlight color in pressed or selected
		// states, as the color state list defines.
		ColorStateList cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.textNormalColor, GlobalUIConfig.textHighlightColor);
		if (cl != null) {
			backView.setTextColor(cl);
			moreView.setTextColor(cl);
		}

		backView.setMinWidth(resources.getDimensionPixelOffset(R.dimen.width_60));
		backView.setGravity(Gravity.CENTER);
		backView.setBackground(null);
		moreView.setBackground(null);
	}

	public void bindListeners() {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// backView serves as the select-all toggle; the label it shows is set afterwards
				// by updateSelectionState.
				allSelected = !allSelected;
				setAllChecked(allSelected);
				refreshCheckBoxes();
				updateSelectionState();
			}
		});

		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flags the menu bar for an update and tells the menu the fragment is hidden
				// before the screen closes.
				MenuSlideInstaller.getInstance().getMenuBarConfigure().setPendingUpdate(true);
				MenuSlideInstaller.getInstance().notifyFragmentHide();
				finish();
			}
		});

		removeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeSelected();
				updateSelectionState();
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		addedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gathers the checked wrappers and clears their flags, so the rows show as
				// unchecked when this screen resumes.
				List<RecentlyMgtInfo> addList = new ArrayList<RecentlyMgtInfo>();
				for (RecentlyMgtInfo info : infoList) {
					if (info.isSelected()) {
						addList.add(info);
						info.setSelected(false);
					}
				}

				Intent intent = new Intent(TabMusicRecentlyMgtActivity.this, TabAdd2PlayListMgtActivity.class);
				intent.putExtra("ADD_TO_PLAYLIST", (Serializable) addList);
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView checkedImageView = (ImageView) view.findViewById(R.id.item_checkedImg);
				// icon_music_checked is drawn for an unchecked row and icon_music_checked_pressed
				// for a checked one; the tapped row's icon is changed directly rather than through
				// a full redraw.
				if (infoList.get(position).isSelected()) {
					checkedImageView.setImageResource(R.drawable.icon_music_checked);
					infoList.get(position).setSelected(false);
				} else {
					checkedImageView.setImageResource(R.drawable.icon_music_checked_pressed);
					infoList.get(position).setSelected(true);
				}
				updateSelectionState();
			}
		});

		adapter.setCheckBoxClickListener(new RecentlyMgtAdapter.ICheckBoxClickListener() {

			@Override
			public void onCheckBoxClick(int position, ImageView checkedImageView) {
				if (infoList.get(position).isSelected()) {
					checkedImageView.setImageResource(R.drawable.icon_music_checked);
					infoList.get(position).setSelected(false);
				} else {
					checkedImageView.setImageResource(R.drawable.icon_music_checked_pressed);
					infoList.get(position).setSelected(true);
				}

				updateSelectionState();
			}
		});
	}

	private void updateEmptyState() {
		if (infoList.size() == 0) {
			emptyLabel.setVisibility(View.VISIBLE);
			// Only the flat skin hides select-all and the bottom bar on an empty list, since there
			// is nothing to act on.
			if (AppConfig.isFlatSkin) {
				backView.setVisibility(View.INVISIBLE);
				bottomLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			emptyLabel.setVisibility(View.GONE);
			if (AppConfig.isFlatSkin) {
				backView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setAllChecked(boolean allChecked) {
		for (RecentlyMgtInfo info : infoList) {
			if (true == allChecked) {
				info.setSelected(true);
			} else {
				info.setSelected(false);
			}
		}
	}

	private void refreshCheckBoxes() {
		// Only rows flagged as editing have a view stored by onScroll, so just those icons are set
		// directly; the redraw after that covers the rest.
		if (infoList != null && infoList.size() > 0) {
			for (RecentlyMgtInfo mgtInfo : infoList) {
				if (mgtInfo.isEditing()) {
					ImageView checkBox = (ImageView) mgtInfo.getView().findViewById(R.id.item_checkedImg);
					if (true == mgtInfo.isSelected()) {
						checkBox.setImageResource(R.drawable.icon_music_checked_pressed);
					} else {
						checkBox.setImageResource(R.drawable.icon_music_checked);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

	private void updateSelectionState() {
		int selectedCount = 0;
		for (RecentlyMgtInfo info : infoList) {
			if (info.isSelected())
				selectedCount++;
		}

		// With 3 rows and 3 checked, the result is true and the label reads "Not all"; with 0 rows
		// the count is 0, so an empty list never counts as all selected.
		if (selectedCount >= infoList.size() && selectedCount != 0) {
			allSelected = true;
			backView.setText(SkinResourcesUtils.resolveString("mymusic_Not_all"));
		} else {
			allSelected = false;
			backView.setText(SkinResourcesUtils.resolveString("mymusic_All"));
		}

		// Enabled first, then disabled again in the zero branch, so the buttons are dimmed exactly
		// when nothing is checked.
		setButtonsEnabled(true);
		if (selectedCount == 0) {
			titleView.setText(SkinResourcesUtils.resolveString("mymusic_batch_operation").toUpperCase());
			setButtonsEnabled(false);
		} else if (selectedCount == 1) {
			// For 1 row the title is "mymusic_Select_" + 1 + "mymusic__Song"; for 4 rows the
			// plural key "mymusic__Songs" is used.
			titleView.setText(SkinResourcesUtils.resolveString("mymusic_Select_") + selectedCount + SkinResourcesUtils.resolveString("mymusic__Song"));
		} else if (selectedCount > 1) {
			titleView.setText(SkinResourcesUtils.resolveString("mymusic_Select_") + selectedCount + SkinResourcesUtils.resolveString("mymusic__Songs"));
		}
	}

	private void loadRecentlyList() {
		if (infoList != null) {
			// Each rebuild makes new wrappers with selection false, so any earlier selection and
			// stored row views are dropped.
			infoList.clear();
			for (AlbumInfo info : albumList) {
				RecentlyMgtInfo mgtInfo = new RecentlyMgtInfo();
				mgtInfo.setAlbum(info);
				mgtInfo.setSelected(false);
				infoList.add(mgtInfo);
			}
		}
	}

	private void setButtonsEnabled(boolean enabled) {
		if (enabled) {
			removeButton.setEnabled(true);
			addedButton.setEnabled(true);
			// The enabled state uses full opacity (255) and the disabled state uses 120, so the
			// backgrounds of disabled buttons look faded.
			removeButton.getBackground().setAlpha(255);
			removeButton.setTextColor(getResources().getColorStateList(R.color.color_icon_music_remove));
			addedButton.getBackground().setAlpha(255);
			addedButton.setTextColor(getResources().getColorStateList(R.color.color_icon_music_mgt));

			// tinted button icons for the skinned variants
			if (AppConfig.isFlatSkin || AppConfig.isTintSkin) {
				Drawable normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_remove);
				Drawable tintDrawable = SkinResourcesUtils.wrapDrawable(normalDrawable);
				ColorStateList colors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonTintColor, GlobalUIConfig.buttonTintColor);
				if (colors != null) {
					tintDrawable = SkinResourcesUtils.tintDrawableWithList(tintDrawable, colors);
				}
				if (tintDrawable != null) {
					if (removeButton != null)
						removeButton.setBackground(tintDrawable);
				}

				normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_music_mgt);
				tintDrawable = SkinResourcesUtils.wrapDrawable(normalDrawable);
				colors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonTintColor, GlobalUIConfig.buttonTintColor);
				if (colors != null) {
					tintDrawable = SkinResourcesUtils.tintDrawableWithList(tintDrawable, colors);
				}
				if (tintDrawable != null) {
					if (addedButton != null)
						addedButton.setBackground(tintDrawable);
				}
			}
		} else {
			removeButton.setEnabled(false);
			addedButton.setEnabled(false);
			removeButton.getBackground().setAlpha(120);
			removeButton.setTextColor(Color.argb(120, 255, 0, 0));
			addedButton.getBackground().setAlpha(120);
			addedButton.setTextColor(Color.argb(120, 0, 0, 0));

			// tinted button icons for the skinned variants
			if (AppConfig.isFlatSkin || AppConfig.isTintSkin) {
				int color;
				// On the flat skin disabled buttons use the normal text color, on the tint skin
				// the highlight color; this replaces the translucent text colors set just above.
				if (AppConfig.isFlatSkin) {
					color = GlobalUIConfig.textNormalColor;
				} else {
					color = GlobalUIConfig.textHighlightColor;
				}

				removeButton.setTextColor(color);
				addedButton.setTextColor(color);

				// While disabled, the plain icons are tinted with one color instead of the
				// state-based selectors.
				Drawable normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.icon_recently_remove);
				Drawable tintDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, normalDrawable, color);

				if (tintDrawable != null) {
					if (removeButton != null)
						removeButton.setBackground(tintDrawable);
				}

				normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.icon_music_mgt);
				tintDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, normalDrawable, color);
				if (tintDrawable != null) {
					if (addedButton != null)
						addedButton.setBackground(tintDrawable);
				}
			}
		}
	}

	private void removeSelected() {
		for (int i = 0; i < infoList.size(); i++) {
			// Stops at the first null wrapper, so any rows after it are not handled.
			if (infoList.get(i) == null)
				break;

			RecentlyMgtInfo info = infoList.get(i);
			if (info.isSelected()) {
				for (int j = 0; j < albumList.size(); j++) {
					AlbumInfo albumInfo = albumList.get(j);
					// Compares by reference, so only the same AlbumInfo object that this row wraps
					// is removed, and only its first match.
					if (info.getAlbum() == albumInfo) {
						albumList.remove(albumInfo);
						break;
					}
				}

				if (recentlyKey == 0) {
					MusicUpdateHelper.removeLastPlayed(info.getAlbum());
				} else if (recentlyKey == 1) {
				}
			}
		}

		// Rebuilding from the shortened albumList drops the removed rows and clears every
		// selection; the caller's updateSelectionState then resets the title and buttons.
		loadRecentlyList();
		updateEmptyState();
		adapter.setItems(infoList);
		adapter.notifyDataSetChanged();
	}

	public void initSkin() {
		applyColors();
	}

	private void applyColors() {
		// The flat skin colors only the bottom bar; other skins color the header and its text, and
		// the tint skin also colors the bottom bar.
		if (AppConfig.isFlatSkin) {
			bottomLayout.setBackgroundColor(GlobalUIConfig.barBackgroundColor);
		} else {
			headerView.setBackgroundColor(GlobalUIConfig.barBackgroundColor);
			titleView.setTextColor(GlobalUIConfig.barTextColor);
			backView.setTextColor(GlobalUIConfig.barTextColor);
			moreView.setTextColor(GlobalUIConfig.barTextColor);
			if (AppConfig.isTintSkin) {
				bottomLayout.setBackgroundColor(GlobalUIConfig.barBackgroundColor);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// remembers the rows on screen so their check boxes can be refreshed directly
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Clears every editing flag first so that only rows now on screen keep one.
		for (int i = 0; i < infoList.size(); i++) {
			infoList.get(i).setEditing(false);
		}

		for (int i = 0; i < visibleItemCount; i++) {
			View checkboxView = view.getChildAt(i);
			// Uses firstVisibleItem + i as the infoList index, which relies on list positions
			// matching infoList one to one; for example with firstVisibleItem 5, child 0 is stored
			// on infoList[5].
			infoList.get(firstVisibleItem + i).setView(checkboxView);
			infoList.get(firstVisibleItem + i).setEditing(true);
		}
		refreshCheckBoxes();
	}

}
