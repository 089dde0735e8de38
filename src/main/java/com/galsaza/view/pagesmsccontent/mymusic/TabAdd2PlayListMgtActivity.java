/*
 * Screen that adds the items passed in the "ADD_TO_PLAYLIST" intent extra to a playlist folder
 * picked from a list, and lets the user create a new folder first. onCreate runs initViews,
 * setListeners and initPage in that order: initViews finds the views the later steps use, reads
 * the extra and builds the adapter. The list shows the favorites entry first unless
 * GlobalConstant.hideFavorites is set, then each named folder with its album count and first
 * album. Tapping a row copies every album into that folder, skipping ones already there, shows a
 * toast and closes the screen. The more button opens a name dialog that creates a folder and
 * appends it to folderItems.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.adapter.Add2PlaylistAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.model.RecentlyMgtInfo;
import com.galsaza.utils.InputerChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.contentview_tintcolor.ContentView;
import com.galsaza.view.contentview_tintcolor.ContentViewImpl;
import com.galsaza.view.dlg.DlgAliasEditor;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的音乐-歌单管理-添加到 *
 */
public class TabAdd2PlayListMgtActivity extends Activity implements IInitView, ContentView {

	/**
	 * Gets its background colour from applyTheme when skins are enabled.
	 */
	View header;
	RelativeLayout rootContent;
	private Button backButton = null;
	private TextView titleText = null;
	private Button moreButton = null;
	/**
	 * A single dialog reused for every new-list request; showNewListDialog resets its texts and
	 * replaces its listener each time.
	 */
	DlgAliasEditor aliasEditor;

	private ListView listView = null;
	MusicFolderAction musicFolderAction;
	AlbumInfoAction albumInfoAction;
	RelativeLayout contentLayout;

	private Resources resources = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_tabmusic_add2playlist);
		initViews();
		setListeners();
		initPage();
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();
		contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
		rootContent = (RelativeLayout)findViewById(R.id.vrootcontent);
		header = findViewById(R.id.vheader);
		backButton = (Button)findViewById(R.id.vback);
		titleText = (TextView)findViewById(R.id.vtitle);
		moreButton = (Button)findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		listView = (ListView)findViewById(R.id.vlist);

		titleText.setText(SkinResourcesUtils.resolveString("mymusic_Add_to_playlist").toUpperCase());
		initPageView(this.rootContent);

		musicFolderAction = new MusicFolderAction();
		aliasEditor = new DlgAliasEditor(this);
		albumInfoAction = new AlbumInfoAction();
		// The items to add; addToPlaylist walks this list when a folder row is tapped.
		recentlyInfos = (List<RecentlyMgtInfo>)getIntent().getSerializableExtra("ADD_TO_PLAYLIST");
		// buildAdapter uses the two action objects created just above, so it must come after them.
		listView.setAdapter(buildAdapter());
	}
	@Override
	public void initPageView(View v) {
		ContentView contentView = new ContentViewImpl();
		if(contentView != null)contentView.initPageView(v);

		// Wraps the add icon and tints it with the normal and tint colours, so the more button
		// changes colour with its state.
		Drawable drawableMore = SkinResourcesUtils.tintDrawableWithList(
				SkinResourcesUtils.wrapDrawable(this.resources.getDrawable(R.drawable.select_icon_mymusic_edit_add)),
				SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.iconTintColor));

		this.moreButton.setBackground(drawableMore);
	}

	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabAdd2PlayListMgtActivity.this.finish();
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewListDialog();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The screen closes right after the add attempt, whatever the outcome; the toast
				// is shown through the application object.
				addToPlaylist(position);
				TabAdd2PlayListMgtActivity.this.finish();
			}
		});
	}

	public void initPage() {
		applyThemeIfEnabled();
	}

	/**
	 * 如果开启换肤，则应用主题
	 */
	private void applyThemeIfEnabled() {
		if (AppConfig.skinEnabled) {
			applyTheme();
		}
	}

	/**
	 * 应用主题
	 */
	public void applyTheme() {
		// 应用主题色
		contentLayout.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
		header.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
		titleText.setText(titleText.getText().toString().toUpperCase());
	}

	/**
	 * Rows in adapter order; the new-list dialog appends to this list before notifying the
	 * adapter.
	 */
	List<MusicFolderItem> folderItems = null;
	List<RecentlyMgtInfo> recentlyInfos = null;
	private Add2PlaylistAdapter buildAdapter() {
		folderItems = new ArrayList<MusicFolderItem>();
		List<String> folderNames = musicFolderAction.getFolderNames();

		// The favorites entry uses a fixed folder key, shows the localized "Favorites" label and
		// takes its first album as the cover.
		List<AlbumInfo> l = albumInfoAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default");
		MusicFolderItem folderItem = new MusicFolderItem(SkinResourcesUtils.resolveString("mymusic_Favorites"),albumInfoAction.countAlbumsInFolder("@Favorite5_@_2_@_0Default"));
		if(l!=null&&l.size()>0){
			folderItem.setAlbum(l.get(0));
		}

		// When favorites are hidden, every folder row moves up one position, which addToPlaylist
		// resolves through the adapter's own items.
		if(!GlobalConstant.hideFavorites){folderItems.add(folderItem);}
		for (String s : folderNames) {
			MusicFolderItem item = new MusicFolderItem(s,albumInfoAction.countAlbumsInFolder(s));

			// A folder's first album becomes its cover; empty folders keep the item without an
			// album.
			l = albumInfoAction.getAlbumsInFolder(s);
			if(l!=null&&l.size()>0){
				item.setAlbum(l.get(0));
			}

			folderItems.add(item);
		}

		Add2PlaylistAdapter adapter = new Add2PlaylistAdapter(this);
		adapter.setFolderItems(folderItems);
		return adapter;
	}

	/**
	 * The alias and hint are cleared on each open, so the dialog always starts empty.
	 */
	private void showNewListDialog(){
		aliasEditor.setTitle(SkinResourcesUtils.resolveString("mymusic_New_List"));
		aliasEditor.setCancelText(SkinResourcesUtils.resolveString("mymusic_Cancel"));
		aliasEditor.setConfirmText(SkinResourcesUtils.resolveString("mymusic_Confirm"));
		aliasEditor.setHint("");
		aliasEditor.setAlias("");
		aliasEditor.setListener(new DlgAliasEditor.IAliasEditorListener() {
			@Override
			public void onAliasConfirmed(Dialog dlg, String alias) {
				// Checks run in order (empty name, characters rejected by InputerChecker, existing
				// folder name), and the dialog stays open after any failure so the user can edit.
				if(StringUtils.isEmpty(alias)){
					WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this,
							true,
							SkinResourcesUtils.resolveString("mymusic_The_name_of_new_list_is_empty_"));
				}
				else if(!InputerChecker.isValidName(alias)){
					String msg = SkinResourcesUtils.resolveString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
					WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this,true, msg);
				}
				else if(musicFolderAction.hasFolder(alias)){
					WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this,
							true,
							SkinResourcesUtils.resolveString("content_This_song_already_exists"));
				}
				else{
					musicFolderAction.insertFolder(alias);
					// The new row starts with zero albums and no cover, matching the empty folder
					// just inserted.
					folderItems.add(new MusicFolderItem(alias,0));
					((Add2PlaylistAdapter)listView.getAdapter()).notifyDataSetChanged();
					dlg.dismiss();
				}
			}
		});
		aliasEditor.show();
	}

	/**
	 * The tapped row's name decides the target: the favorites label maps to the fixed favorites
	 * key, and any other name is used as the folder name.
	 */
	private void addToPlaylist(int position){
		String folderName = "";
		ListAdapter adapter = listView.getAdapter();
		if(adapter instanceof Add2PlaylistAdapter){
			folderName = ((Add2PlaylistAdapter)adapter).getFolderItems().get(position).name;
		}

		boolean hasItems = false;
		boolean hasAdded = false;
		for(RecentlyMgtInfo recentlyInfo:recentlyInfos){
			if(recentlyInfo == null)return;

			AlbumInfo albumInfo = recentlyInfo.getAlbum();
			if (albumInfo != null) {
				// Names are compared after trimming, so a folder whose name equals the favorites
				// label is treated as favorites.
				if (folderName.trim().equals(SkinResourcesUtils.resolveString("mymusic_Favorites").trim())) {
					if(!albumInfoAction.isFavorite(albumInfo)){
						albumInfoAction.insertAlbum(albumInfo, "@Favorite5_@_2_@_0Default");

						hasAdded = true;
					}
				} else {
					if(!albumInfoAction.hasAlbumInFolder(albumInfo, folderName)){
						albumInfoAction.insertAlbum(albumInfo, folderName);

						hasAdded = true;
					}
				}
				// Set for every non-null album, even one already in the folder, so hasItems
				// without hasAdded means everything was already there.
				hasItems = true;
			}
		}

		// No toast at all when none of the items had an album; otherwise success if at least one
		// was inserted, else the "already exists" message.
		if(hasItems){
			if(hasAdded){
				WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this,
						true,
						SkinResourcesUtils.resolveString("mymusic_Added_successfully"));
			}
			else{
				WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this,
						true,
						SkinResourcesUtils.resolveString("content_This_song_already_exists"));
			}
		}
	}
}
