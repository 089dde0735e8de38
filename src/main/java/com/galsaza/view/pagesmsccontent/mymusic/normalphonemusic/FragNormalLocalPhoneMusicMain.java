/*
 * Shows the phone's local music in up to four tabs (songs, artists, albums, folders) and opens
 * playback, item options, detail pages or search from them. A tab with no cached items starts a
 * worker thread that fetches a page from MusicPageController and merges it into that tab's list
 * field. Song, artist and album pages are sorted by pinyin through the shared pinyinCache. Folder
 * pages are deduplicated and merged by filterNewItems and mergeFolderItems instead. Results reach
 * the adapter through runnables posted to handler, and song, artist and album loads then start a
 * second worker that fills albumArtUri. currentTab, read when those runnables run, decides which
 * field the sort letters come from and whether late updates are still applied.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.phonemusic.LocalNormalPhoneMusicMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.ParseImgUrlUtil;
import com.galsaza.view.pagesmsccontent.mymusic.phonemusic.FragLocalMusicFolderDetail;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.PinyinComparator;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

/**
 * Implements IInitView; onCreateView calls initView, bindSlots and initUtils in that order,
 * because the later two use the views that initView looks up.
 */
public class FragNormalLocalPhoneMusicMain extends FragTabLocBase implements IInitView {

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	protected TextView emptyTextView = null;
	protected Handler handler = new Handler();
	private Resources resources = null;

	private LinearLayout tabHostLayout;
	private RadioGroup radioGroup = null;
	private RadioButton radioSong = null, radioArtist = null, radioAlbum = null, radioFolder = null;
	public int tabPosition = 0;
	/**
	 * Index of the visible tab: 0 songs, 1 artists, 2 albums, 3 folders. Posted runnables and
	 * addSortLetters read it when they run, not when they were posted.
	 */
	private int currentTab = 0;
	
	/**
	 * Cached per-tab results; null until the first load. onTabSelected reuses a list only when it
	 * is non-empty, so an empty list triggers a fresh load.
	 */
	private List<AlbumInfo> songs = null;
	private List<AlbumInfo> artists = null;
	private List<AlbumInfo> albums = null;
	private List<AlbumInfo> folders = null;
	/**
	 * Every folder entry that filterNewItems has accepted so far. It is used to drop repeats on
	 * later pages and by getTitlesInFolder.
	 */
	private List<AlbumInfo> allItems = new ArrayList<AlbumInfo>();
	private View sideBarLayout;
	private SideBar sideBar;
	private TextView sideBarDialog;	
	// display name -> pinyin, shared by the sort comparators
	public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * Replaced on every loadFolders call; handleFolderResult bumps its itemType after each
	 * non-empty page.
	 */
	LocalPhoneMusicMainItem folderPageItem = null;

	/**
	 * Read only in initView, so it must be set before the view is created to affect the fourth
	 * tab's visibility.
	 */
	private boolean showFolderTab = false;
	/**
	 * Both values are written by scrollListener.onScroll; lastVisibleItem is the first index plus
	 * the visible count.
	 */
	private int firstVisibleItem;
    private int lastVisibleItem;
    View listViewLayout;
	View headerView;
	View groupBox;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	public void setShowFolderTab(boolean isShow){
		this.showFolderTab = isShow;
	}
	
	/**
	 * Static, so it is shared by all instances. It is reset to 0 in onStop and initUtils, and set
	 * on tab changes and item clicks.
	 */
	public static int selectedTab = 0;

	@Override
    public void onStop() {
    	selectedTab = 0;
    	super.onStop();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing cview makes the next onCreateView inflate a fresh layout instead of reusing
		// this one.
		vptrView = null;
		vptrList = null;

		cview = null;

		resources = null;
		backButton = null;
		moreButton = null;
		titleView = null;
		emptyTextView = null;

		vptrBox = null;

		dlgSongOptions = null;

		vptrBox = null;
		vptrList = null;
		vptrGrid = null;
		vptrView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
		// cview survives detach and reattach, because only the fragment's view is torn down. The
		// inflated tree is therefore reused rather than rebuilt.
		if (cview == null)
		{
			cview = inflater.inflate(R.layout.frag_normal_local_music_folder_detail, null);
		}
		else
		{
			// A View can have only one parent, so the reused tree is removed from its old
			// container before it is returned for reattachment.
			if (cview.getParent() != null)
			{
				ViewGroup p = (ViewGroup)cview.getParent();
				p.removeView(cview);
			}
		}
		
		initView();
		bindSlots();
		initUtils();
		return cview;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		((PullableListViewWithControl)vptrList).setCanPullDown(false);
		((PullableListViewWithControl)vptrList).setCanPullUp(false);
		// The adapter must be set before loadSongs, because each page loader calls getListAdapter
		// and does nothing when it returns null.
		vptrList.setAdapter(createAdapter());
		
		// last argument is the sort type: 2 = title, 0 = artist, 1 = album
		songPageItem = new MusicSplitPageItem(true, MusicPageController.getPageSize(), 1, 2);
		// Artists and albums are fetched 50 per page; songs use the controller's page size.
		artistPageItem = new MusicSplitPageItem(true, 50, 1, 0);
		albumPageItem = new MusicSplitPageItem(true, 50, 1, 1);
		
		// Clearing songs makes loadSongPage start a new list. currentTab 0 keeps the posted song
		// update from being skipped.
		songs = null;
		currentTab = 0;
		loadSongs();
    }

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		headerView = cview.findViewById(R.id.vheader);
		backButton = (Button)cview.findViewById(R.id.vback);
		titleView = (TextView)cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		listViewLayout = cview.findViewById(R.id.vlistview_layout);
		emptyTextView = (TextView)cview.findViewById(R.id.emtpy_textview);

		groupBox = cview.findViewById(R.id.vgroupbox);
		tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		tabHostLayout.setVisibility(View.VISIBLE);
		radioGroup = (RadioGroup)cview.findViewById(R.id.radiogroup);
		radioSong = (RadioButton)cview.findViewById(R.id.radio_one);
		radioArtist = (RadioButton)cview.findViewById(R.id.radio_two);
		radioAlbum = (RadioButton)cview.findViewById(R.id.radio_three);
		radioFolder = (RadioButton)cview.findViewById(R.id.radio_four);
		
		radioSong.setText(SkinResourcesUtils.resolveString("search_Song"));
		radioArtist.setText(SkinResourcesUtils.resolveString("search_Artist"));
		radioAlbum.setText(SkinResourcesUtils.resolveString("search_Album"));
		radioFolder.setText(SkinResourcesUtils.resolveString("search_Folder"));
		// When AppConfig.f is set, the fourth tab shows the playlist label instead of the folder
		// label.
		if(AppConfig.f)
		{
			radioFolder.setText(SkinResourcesUtils.resolveString("search_Playlist"));
		}
		if(showFolderTab){
			radioFolder.setVisibility(View.VISIBLE);
		}
		else{
			radioFolder.setVisibility(View.GONE);
		}
		initPTRBox(cview);

		titleView.setText(SkinResourcesUtils.resolveString("content_Phone").toUpperCase());
		// The empty message starts blank and hidden until a load result decides whether it is
		// needed.
		setEmptyText(cview, "");
		showEmptyView(false);

		sideBarLayout = cview.findViewById(R.id.rl_sidebar);
		sideBar = (SideBar)cview.findViewById(R.id.sidrbar);	
		sideBarDialog = (TextView)cview.findViewById(R.id.dialog);
		sideBarLayout.setVisibility(View.VISIBLE);		
		sideBar.setSideTextColor(resources.getColor(R.color.white));
		// The side bar writes the touched letter into sideBarDialog.
		sideBar.setTextView(sideBarDialog);
		sideBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTabUtils.popBackStack2(getActivity());
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches add a search fragment into R.id.vfrag and detach this one. They
				// differ only in which search fragment they use and the flag set on it.
				if (AppConfig.f) {
					FragNewNormalLocalPhoneMusicMainSearch frag = new FragNewNormalLocalPhoneMusicMainSearch();
					frag.setAutoOpenSearch(true);
					FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
					FragTabUtils.detachFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);
				} else {
					FragNormalLocalPhoneMusicMainSearch frag = new FragNormalLocalPhoneMusicMainSearch();
					frag.setFromPager(false);
					FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
					FragTabUtils.detachFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);
				}
			}
		});

		// Both callbacks finish at once, so the layout never stays in a refreshing or loading
		// state.
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreCompleted();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onTabSelected(checkedId);
			}
		});
	}
	/**
	 * Built lazily on the first updateTabBackground call and then shared by whichever tab is
	 * highlighted.
	 */
	Drawable tabBackground = null;

	@Override
	public void initUtils() {
		// Each new view starts with the songs tab recorded as selected.
		selectedTab = 0;
		applyThemeColors();
	}

	private void applyThemeColors() {
		// tab color
		radioSong.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.r, GlobalUIConfig.q));
		radioArtist.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.r, GlobalUIConfig.q));
		radioAlbum.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.r, GlobalUIConfig.q));
		radioFolder.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.r, GlobalUIConfig.q));
		// background
		if (groupBox != null) {
			groupBox.setBackgroundColor(GlobalUIConfig.b);
		}
		if (listViewLayout != null) {
			listViewLayout.setBackgroundColor(GlobalUIConfig.b);
		}
		// Highlights the songs tab, matching the tab loaded first in onActivityCreated.
		updateTabBackground(0);
		sideBar.setSideTextColor(GlobalUIConfig.p);
		// The AppConfig.c branch only changes the side bar colour. The AppConfig.f branch
		// overrides the tab text sizes and colours set above and repaints the root view.
		if(AppConfig.c)
		{
			sideBar.setSideTextColor(resources.getColor(R.color.gray));
		}else if(AppConfig.f)
		{
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
			radioSong.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			radioSong.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.p, GlobalUIConfig.q));
			radioArtist.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			radioArtist.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.p, GlobalUIConfig.q));
			radioAlbum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			radioAlbum.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.p, GlobalUIConfig.q));
			radioFolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			radioFolder.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.p, GlobalUIConfig.q));
			cview.setBackgroundColor(GlobalUIConfig.b);
		}

	}

	/**
	 * Highlights the tab at position 0–3. Any other position leaves every tab without a
	 * background.
	 */
	private void updateTabBackground(int position) {
		if (tabBackground == null) {
			tabBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
			if(AppConfig.f)
			{
				tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.q);
			} else {
				tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.a);
			}
		}
		// All four backgrounds are cleared first, so only one tab ever carries the shared
		// drawable.
		radioSong.setBackground(null);
		radioArtist.setBackground(null);
		radioAlbum.setBackground(null);
		radioFolder.setBackground(null);
		if (tabBackground != null) {

			if (position == 0) {
				radioSong.setBackground(tabBackground);
			} else if (1 == position) {
				radioArtist.setBackground(tabBackground);
			} else if (2 == position) {
				radioAlbum.setBackground(tabBackground);
			} else if (3 == position) {
				radioFolder.setBackground(tabBackground);
			}

		}
	}

	/**
	 * Maps the checked RadioButton to a tab index and shows that tab's cached list or loads it.
	 * The side bar is visible only on the songs tab. An id matching no tab leaves selectedTab
	 * unchanged, so the previous tab is re-highlighted.
	 */
	private void onTabSelected(int checkedId) {
		if (checkedId == radioSong.getId()) {
			sideBar.setVisibility(View.VISIBLE);
			currentTab = 0;
			selectedTab = 0;
			if(songs!=null && songs.size()>0){
				showTabList(currentTab, songs);
			}else{
				loadSongs();
			}
		} else if (checkedId == radioArtist.getId()) {
			sideBar.setVisibility(View.INVISIBLE);
			currentTab = 1;
			selectedTab = 1;
			if(artists!=null && artists.size()>0){
				showTabList(currentTab, artists);
			}else{
				loadArtists();
			}
		} else if (checkedId == radioAlbum.getId()) {
			sideBar.setVisibility(View.INVISIBLE);
			currentTab = 2;
			selectedTab = 2;
			if(albums!=null && albums.size()>0){
				showTabList(currentTab, albums);
			}else{
				loadAlbums();
			}
		} else if (checkedId == radioFolder.getId()) {
			sideBar.setVisibility(View.INVISIBLE);
			currentTab = 3;
			selectedTab = 3;
			if(folders!=null && folders.size()>0){
				showTabList(currentTab, folders);
			}else{
				loadFolders();
			}
		}
		updateTabBackground(selectedTab);
	}
	
	/**
	 * Shows the wait indicator, then fetches on a new thread; loadArtistPage hides the indicator
	 * from its posted runnable.
	 */
	private void loadArtists() {
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadArtistPage();
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. It appends one page to artists, which is the same list object when
	 * it already has items, caches pinyin keys, sorts the whole list and advances pageIndex. A
	 * null or empty page leaves pageIndex as is, so the next load asks for the same page again.
	 */
	private void loadArtistPage() {
		final LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
		if (adapter != null) {
			Collection<AlbumInfo> c = MusicPageController.getMusicPage(artistPageItem);
			List<AlbumInfo> list = new ArrayList<AlbumInfo>();
			if (null != artists && artists.size() > 0) {
				list = artists;
			}
			if (c != null) {
				list.addAll(c);
				cachePinyinKeys(artistPageItem, c);
			}

			Comparator<AlbumInfo> comparator = artistComparator();
			if (comparator != null) {
				Collections.sort(list, comparator);
			}
			artists = list;
			if (c != null && c.size() > 0) {
				artistPageItem.pageIndex++;
			}

			adapter.setScrolling(false);

			// View and adapter work is posted to handler, which was created with the fragment, so
			// it runs on that thread's looper.
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					List<AlbumInfo> list = artists;
					adapter.setType(currentTab);
					// addSortLetters uses currentTab at this moment to choose the field for the
					// sort letters, not the tab that started the load.
					adapter.setAlbumList(addSortLetters(list));
					adapter.notifyDataSetChanged();
					adapter.setScrolling(false);
					if (vptrBox != null)
						vptrBox.loadmoreCompleted();
					if (list != null && list.size() > 0) {
						showEmptyView(false);
					} else {
						showEmptyView(true);
					}
				}
			});
			// Resolves album art for each artist off the UI thread, then refreshes the list only
			// if the artist tab is still current.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < artists.size(); i++) {
						artists.get(i).albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(artists.get(i));
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (1 == currentTab)
								adapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Each call starts over with a new folderPageItem. mergeFolderItems still merges into existing
	 * folders, and filterNewItems still drops entries already in allItems.
	 */
	private void loadFolders() {
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
		new Thread(new Runnable() {

			@Override
			public void run() {
				folderPageItem = new LocalPhoneMusicMainItem(true,0,1);
				loadFolderPage();
			}
		}).start();
	}

	private void loadFolderPage() {
		// Blocking call on the worker thread; the wait indicator is hidden as soon as it returns.
		Collection<AlbumInfo> c = MusicPageController.getFolderPage(folderPageItem);

		WAApplication.instance.showLoading(getActivity(), false, null);
		
		handleFolderResult(c);
	}
	
	/**
	 * Takes the merged folder list as the new folders and advances itemType after a non-empty
	 * page. It then posts an adapter update that also shows or hides the empty view.
	 */
	private void handleFolderResult(Collection<AlbumInfo> c) {
		List<AlbumInfo> list = mergeFolderItems(c);
		if (list == null) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(folders!=null && folders.size()>0){
							showEmptyView(false);
						}else{
							showEmptyView(true);
						}
						LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
						if (adapter != null) {
							adapter.setType(currentTab);
							adapter.setAlbumList((List<AlbumInfo>) null);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
			return;
		}
		folders = list;
		if (c.size() > 0) {
			folderPageItem.itemType++;
		}
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
					if (adapter != null) {
						vptrBox.loadmoreCompleted();
						adapter.setScrolling(false);
						adapter.setType(currentTab);
						adapter.setAlbumList(folders);
						adapter.notifyDataSetChanged();
						if(folders!=null && folders.size()>0){
							showEmptyView(false);
						}else{
							showEmptyView(true);
						}
					}
				}
			});
		}
		
	}
	
	/**
	 * Returns the items of c whose albumGenre matches no entry in allItems, then appends them to
	 * allItems. For example, if allItems holds genre "a" and c holds "a" and "b", only "b" is
	 * returned and allItems grows to two. Items in the same call are checked only against the
	 * earlier allItems, so equal genres within one page all pass.
	 */
	private List<AlbumInfo> filterNewItems(Collection<AlbumInfo> c) {
		if (c == null) {
			return null;
		}
		List<AlbumInfo> list = new ArrayList<AlbumInfo>(c);
		List<AlbumInfo> newList = new ArrayList<AlbumInfo>();
		for (int i = 0; i < list.size(); i++) {
			AlbumInfo item = list.get(i);
			boolean isurl = false;
			for (AlbumInfo h : allItems) {
				if (h != null && ((LocalMusicAlbumInfo) item).albumGenre.equals(((LocalMusicAlbumInfo) h).albumGenre)) {
					isurl = true;
					break;
				}
			}
			if (!isurl) {
				newList.add(item);
			}
		}
		if (newList != null) {
			allItems.addAll(newList);
		}
		return newList;
	}
	
	/**
	 * Merges new entries into folders, or into a new list when folders is empty. newList then
	 * aliases folders, so counts change in place.
	 */
	private List<AlbumInfo> mergeFolderItems(Collection<AlbumInfo> c) {
		List<AlbumInfo> list = filterNewItems(c);
		List<AlbumInfo> newList = new ArrayList<AlbumInfo>();
		if (folders != null && folders.size() > 0) {
			// From here newList and folders are the same object when folders has items.
			newList = folders;
		}
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				AlbumInfo item = list.get(i);
				if (item == null) {
					continue;
				}
				int mark = 0;
				boolean isFound = false;
				boolean fromUrl = false;
				// The working name starts as the item's own albumArtPath and gains a numeric
				// suffix on each clash.
				String url = ((LocalMusicAlbumInfo) item).albumArtPath;
				// Repeats the scan until the item is either merged into an existing entry or
				// appended. Each name clash restarts the scan with the next suffix.
				while (isFound == false) {
					fromUrl = false;
					int j;
					for (j = 0; j < newList.size(); j++) {
						AlbumInfo h = newList.get(j);
						if (h == null) {
							continue;
						}
						// An entry with the same albumArtist absorbs the item: its albumYear goes
						// up by one and the item is not added. The artist check runs before the
						// name check for each entry, but an earlier entry with the same name is
						// reached first and forces a rename.
						if (((LocalMusicAlbumInfo) item).albumArtist.equals(((LocalMusicAlbumInfo) h).albumArtist)) {
							AlbumInfo old = newList.get(j);
							((LocalMusicAlbumInfo) old).albumYear += 1;
							isFound = true;
							break;
						} else if (url.equals(((LocalMusicAlbumInfo) h).albumArtPath)) {
							// same display name already taken: append a counter and scan again
							fromUrl = true;
							mark++;
							url = ((LocalMusicAlbumInfo) item).albumArtPath + mark;
							break;
						}
					}
					if (isFound) {
						break;
					}
					if (fromUrl) {
						continue;
					}
					if (j == newList.size()) {
						((LocalMusicAlbumInfo) item).albumYear += 1;
					}
					((LocalMusicAlbumInfo) item).albumArtPath = url;
					newList.add(item);
					isFound = true;
				}
			}
		}
		return newList;
	}

	/**
	 * Same pattern as loadArtists: indicator first, then work on a new thread, with the indicator
	 * hidden from the posted runnable.
	 */
	private void loadSongs() {
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadSongPage();
			}
		}).start();
	}

	private void loadAlbums() {
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadAlbumPage();
			}
		}).start();
	}

	/**
	 * Album counterpart of loadArtistPage. It appends, caches pinyin by album, sorts, advances
	 * pageIndex on a non-empty page, posts the adapter update, and then resolves art for the album
	 * tab (index 2).
	 */
	private void loadAlbumPage() {
		final LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
		if (adapter != null) {
			Collection<AlbumInfo> c = MusicPageController.getMusicPage(albumPageItem);
			List<AlbumInfo> list = new ArrayList<AlbumInfo>();
			if (null != albums && albums.size() > 0) {
				list = albums;
			}
			if (c != null) {
				list.addAll(c);
				cachePinyinKeys(albumPageItem, c);
			}

			Comparator<AlbumInfo> comparator = albumComparator();
			if (comparator != null) {
				Collections.sort(list, comparator);
			}
			albums = list;
			if (c != null && c.size() > 0) {
				albumPageItem.pageIndex++;
			}
			adapter.setScrolling(false);

			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					List<AlbumInfo> list = albums;
					adapter.setType(currentTab);
					adapter.setAlbumList(addSortLetters(list));
					adapter.notifyDataSetChanged();
					adapter.setScrolling(false);
					if (vptrBox != null)
						vptrBox.loadmoreCompleted();
					if (list != null && list.size() > 0) {
						showEmptyView(false);
					} else {
						showEmptyView(true);
					}
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < albums.size(); i++) {
						albums.get(i).albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(albums.get(i));
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (2 == currentTab)
								adapter.notifyDataSetChanged();
						}
					});
				}
			}).start();

		}
	}

	/**
	 * Any scroll state change marks the adapter as scrolling; the page loaders reset it to false
	 * after they bind new data.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
			adapter.setScrolling(true);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			FragNormalLocalPhoneMusicMain.this.firstVisibleItem = firstVisibleItem;
			FragNormalLocalPhoneMusicMain.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		}
	};

	/**
	 * Queues the whole list under the remoteLocalName source and starts at index. It then opens
	 * the menu page, so the host activity must be a MusicContentPagersActivity.
	 */
	protected void playAlbumList(int index, List<AlbumInfo> list) {
		SourceItemBase sourceItem = new SourceItemBase();
		sourceItem.name = IPlayQueueType.remoteLocalName;
		sourceItem.source = IPlayQueueType.remoteLocalName;
		sourceItem.searchUrl = "";
		sourceItem.loaded = false;

		MusicPushHelper.pushPlayQueue(sourceItem, list, index, new Object[] {});
		((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
	}

	/**
	 * Configures and shows the options dialog for one item. The singer and album options are
	 * disabled when the value is null, blank, or "<UNKNOWN>" in any letter case. For example, an
	 * artist of "<unknown>" disables the singer option.
	 */
	public void showItemOptions(int index, List<AlbumInfo> list) {
		setAlbumInfos(list, index);
		setDelOption(false);
		setFavoriteOption();

		AlbumInfo info = list.get(index);
		if(info.artist == null || info.artist.toUpperCase().equals("<UNKNOWN>") || info.artist.trim().length() == 0){
			setSingerOption(false);
		}
		else
		{
			setSingerOption(true);
		}
		
		if(info.album == null || info.album.toUpperCase().equals("<UNKNOWN>") || info.album.trim().length() == 0){
			setAlbumOption(false);
		}
		else
		{
			setAlbumOption(true);
		}
		
		showDlg(vptrList);
	}

	/**
	 * Item clicks depend on currentTab. On songs they play from the clicked index. On the other
	 * tabs they open artist, album or folder details, which replace this fragment by
	 * add-then-detach.
	 */
	private LocalNormalPhoneMusicMainAdapter createAdapter() {
		LocalNormalPhoneMusicMainAdapter adapter = new LocalNormalPhoneMusicMainAdapter(this.getActivity());
		adapter.setOnAlbumItemMoreClickListener(new LocalNormalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {
			@Override
			public void onMoreClick(int index, List<AlbumInfo> list) {
				showItemOptions(index, list);
			}
		});
		adapter.setOnAdapterItemClickListener(new LocalNormalPhoneMusicMainAdapter.OnAdapterItemClickListener() {
			@Override
			public void onItemClick(int index, List<AlbumInfo> list) {
				if (currentTab == 0) {
					selectedTab = 0;
					playAlbumList(index, list);
				} else if (currentTab == 1) {
					selectedTab = 1;
					FragNormalLocalMusicArtistDetails frag = new FragNormalLocalMusicArtistDetails();
					AlbumInfo info = list.get(index);
					frag.setArtistName(info.artist);
					FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
					FragTabUtils.detachFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);
				} else if (currentTab == 2) {
					selectedTab = 2;
					FragNormalLocalMusicAlbumDetails frag = new FragNormalLocalMusicAlbumDetails();
					AlbumInfo info = list.get(index);
					frag.setKeyword(info.album);
					FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
					FragTabUtils.detachFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);
				} else if (currentTab == 3) {
					selectedTab = 3;
					AlbumInfo info = list.get(index);
					FragLocalMusicFolderDetail frag = new FragLocalMusicFolderDetail();
					// The folder detail receives the clicked entry and the values from
					// getTitlesInFolder for its albumArtist.
					frag.setAlbum(info,getTitlesInFolder(((LocalMusicAlbumInfo) info).albumArtist));
					if (getActivity() != null) {
						FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
						FragTabUtils.detachFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);
					}
				}
			}
		});
		return adapter;
	}

	/**
	 * Collects albumTrackCount, as a string, for every entry in allItems whose albumArtist equals
	 * the argument. For example, two matching entries with counts 3 and 5 give ["3", "5"].
	 */
	private List<String> getTitlesInFolder(String artist) {
		List<String> list = new ArrayList<String>();
		if (allItems != null && allItems.size() > 0) {
			for (int i = 0; i < allItems.size(); i++) {
				AlbumInfo item = allItems.get(i);
				if (((LocalMusicAlbumInfo) item).albumArtist.equals(artist)) {
					list.add(((LocalMusicAlbumInfo) item).albumTrackCount + "");
				}
			}
		}
		return list;
	}
	
	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers exist, so this
	 * unwraps it. It returns null only when vptrList is null.
	 */
	private LocalNormalPhoneMusicMainAdapter getListAdapter() {
		if (vptrList != null) {
			if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) vptrList.getAdapter();
				return (LocalNormalPhoneMusicMainAdapter) headerAdapter.getWrappedAdapter();
			} else {
				return (LocalNormalPhoneMusicMainAdapter) vptrList.getAdapter();
			}
		} else {
			return null;
		}
	}

	/**
	 * Shows an already loaded list on the UI thread. It toggles the empty text, rebinds the side
	 * bar to this adapter and sets the list after addSortLetters.
	 */
	private void showTabList(final int tabid, final List<AlbumInfo> list) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					final LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
					if (adapter != null) {
						if(list!=null && list.size()>0){
							emptyTextView.setVisibility(View.GONE);
						}else{
							emptyTextView.setVisibility(View.VISIBLE);
						}
						adapter.setType(tabid);

						sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

							@Override
							public void onTouchingLetterChanged(String s) {
								LogsUtil.logVerbose("SIDE_BAR", s);
								if (!StringUtils.isEmpty(s)) {
									// The first character of the touched letter is looked up as a
									// section; -1 means no row starts with it.
									int position = adapter.getPositionForSection(s.charAt(0));
									if (position != -1) {
										vptrList.setSelection(position);
										// setSelection jumps to the row at once; the smooth scroll
										// follows.
										vptrList.smoothScrollToPosition(position);
									}

								}
							}
						});
						adapter.setAlbumList(addSortLetters(list));
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Compares by cached pinyin, ignoring case, when both titles are in pinyinCache. Otherwise it
	 * falls back to compareByPinyin on the raw titles, so a pair with only one cached entry uses
	 * the fallback.
	 */
	protected Comparator<AlbumInfo> songComparator() {
		return new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				return compareByTitle(lhs, rhs);
			}

			private int compareByTitle(AlbumInfo lhs, AlbumInfo rhs) {
				String pLhs = pinyinCache.get(lhs.title);
				String pRhs = pinyinCache.get(rhs.title);
				if (pLhs != null && pRhs != null) {
					return pLhs.compareToIgnoreCase(pRhs);
				}

				return com.galsaza.utils.chinesesort.PinyinComparator.compareByPinyin(lhs.title, rhs.title);
			}
		};
	}
	
	/**
	 * Same rule as songComparator, applied to the album field.
	 */
	protected Comparator<AlbumInfo> albumComparator() {

		return new Comparator<AlbumInfo>() {

			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				return compareByAlbum(lhs, rhs);
			}
			
			private int compareByAlbum(AlbumInfo lhs, AlbumInfo rhs) {
				String pLhs = pinyinCache.get(lhs.album);
				String pRhs = pinyinCache.get(rhs.album);
				if (pLhs != null && pRhs != null) {
					return pLhs.compareToIgnoreCase(pRhs);
				}

				return com.galsaza.utils.chinesesort.PinyinComparator.compareByPinyin(lhs.album, rhs.album);
			}
			
		};

	}

	/**
	 * Same rule as songComparator, applied to the artist field.
	 */
	protected Comparator<AlbumInfo> artistComparator() {
		return new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				return compareByArtist(lhs, rhs);
			}

			private int compareByArtist(AlbumInfo lhs, AlbumInfo rhs) {
				String pLhs = pinyinCache.get(lhs.artist);
				String pRhs = pinyinCache.get(rhs.artist);
				if (pLhs != null && pRhs != null) {
					return pLhs.compareToIgnoreCase(pRhs);
				}

				return com.galsaza.utils.chinesesort.PinyinComparator.compareByPinyin(lhs.artist, rhs.artist);
			}
		};

	}

	/**
	 * Fills pinyinCache for the field chosen by the page item's type: title, artist or album. A
	 * key is looked up first in the in-memory cache, then in the LocalPinyin store, and is
	 * otherwise computed with no separator and saved to the store. Null strings, already cached
	 * keys and unknown types are skipped.
	 */
	private void cachePinyinKeys(final MusicSplitPageItem sourceItem, final Collection<AlbumInfo> songList) {
		Collection<AlbumInfo> list = songList;
		for (AlbumInfo item : list) {
			if(sourceItem == null || item == null){
				continue;
			}
			String str = null;
			int sortType = sourceItem.type;
			if (sortType == 2) {
				str = item.title;
			} else if (sortType == 0) {
				str = item.artist;
			} else if (sortType == 1) {
				str = item.album;
			}
			if (str != null && !pinyinCache.containsKey(str)) {
				String localPinyin = LocalPinyin.getPinyin(str);
				if (localPinyin == null) {
					localPinyin = PinyinUtil.toPinyinWithSeparator(str, "");
					if (localPinyin != null) {
						LocalPinyin.insertPinyin(str, localPinyin);
					}
				}
				// A value only enters the in-memory cache when some lookup or conversion produced
				// one.
				if (localPinyin != null) {
					pinyinCache.put(str, localPinyin);
				}
			}
		}
	}

	/**
	 * Created in onActivityCreated. Each holds the page position that its loader advances after
	 * every non-empty page.
	 */
	private MusicSplitPageItem songPageItem;
	private MusicSplitPageItem artistPageItem;
	private MusicSplitPageItem albumPageItem;

	/**
	 * Runs on a worker thread. A non-null page is appended to songs and pinyin keys are cached.
	 * songs is then sorted and pageIndex advanced on a non-empty page, before the adapter update
	 * and the album-art pass are posted.
	 */
	private void loadSongPage() {
		final LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
		if (adapter != null) {
			Collection<AlbumInfo> c = MusicPageController.getMusicPage(songPageItem);
			// A null page still falls through to sorting. If songs has never been set,
			// the sort is skipped.
			if (c != null) {
				List<AlbumInfo> list = new ArrayList<AlbumInfo>();
				list.addAll(c);
				if (null == songs) {
					songs = list;
				} else {
					songs.addAll(list);
				}
				cachePinyinKeys(songPageItem, c);
			}

			Comparator<AlbumInfo> comparator = songComparator();
			if (comparator != null && songs != null) {
				Collections.sort(songs, comparator);
			}

			if (c != null && c.size() > 0) {
				songPageItem.pageIndex++;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					// If the user has left the songs tab by the time this runs, the whole update
					// is skipped.
					if (currentTab != 0) {
						return;
					}
					WAApplication.instance.showLoading(getActivity(), false, null);
					if (vptrBox != null)
						vptrBox.loadmoreCompleted();
					List<AlbumInfo> list = songs;
					if (list != null && list.size() > 0) {
						showEmptyView(false);
					} else {
						showEmptyView(true);
					}
					adapter.setType(currentTab);
					list = addSortLetters(list);
					// songs now refers to the list returned by addSortLetters, which holds the
					// same item objects in the same order.
					songs = list;
					sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
						@Override
						public void onTouchingLetterChanged(String s) {
							LogsUtil.logVerbose("SIDE_BAR", s);
							if (!StringUtils.isEmpty(s)) {
								int position = adapter.getPositionForSection(s.charAt(0));
								if (position != -1) {
									vptrList.setSelection(position);
									vptrList.smoothScrollToPosition(position);

								}
							}
						}
					});
					adapter.setAlbumList(list);
					adapter.setScrolling(false);
					adapter.notifyDataSetChanged();
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					// songs is read on every pass because the posted runnable may replace it
					// during this loop; the items stay the same objects.
					for (int i = 0; songs != null && i < songs.size(); i++) {
						AlbumInfo item = songs.get(i);
						if (item != null) {
							item.albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(item);
						}
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (currentTab == 0) {
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}).start();
		}

	}
	
	/**
	 * Returns a new list of the same items, each given a sort key from its title and a sort
	 * letter. The letter is the upper-cased first character of the pinyin of the field picked by
	 * currentTab: title, artist, album, or albumArtPath on the folder tab. A result outside A–Z
	 * becomes "#". For example, a pinyin starting with "z" gives "Z", and one starting with "1"
	 * gives "#".
	 */
	private List<AlbumInfo> addSortLetters(List<AlbumInfo> list){
		if(list == null){
			return null;
		}
		List<AlbumInfo> sortTitleList = new ArrayList<AlbumInfo>();
		for(int j = 0; j < list.size(); j++){
            AlbumInfo sortTitle = list.get(j);
            sortTitle.setSortKey(list.get(j).getTitle());
            
    		String longString = "";
    		switch (currentTab) {
    		case 0:
    			longString = PinyinUtil.toPinyin(list.get(j).getTitle());
    			break;
    		case 1:
    			longString = PinyinUtil.toPinyin(list.get(j).getArtist());
    			break;
    		case 2:
    			longString = PinyinUtil.toPinyin(list.get(j).getAlbum());
    			break;
    		case 3:
    			longString = PinyinUtil.toPinyin(((LocalMusicAlbumInfo)list.get(j)).albumArtPath);
    			break;
    		default:
    			break;
    		}
    		String firstStr = "";
    		if (!StringUtils.isEmpty(longString)) {
    			// Taking the first character is possible here because longString was just checked
    			// to be non-empty; an empty value keeps firstStr "" and falls to "#".
    			firstStr = longString.substring(0, 1).toUpperCase();
    		}
            if (firstStr.matches("[A-Z]")) {
            	sortTitle.setSortLetters(firstStr.toUpperCase());
            } else {
            	sortTitle.setSortLetters("#");
            }
            sortTitleList.add(sortTitle);
    	}
		return sortTitleList;
	}

	@Override
	public void updateThemeWisound() {
	}

	/**
	 * Runs when a fragment-hide message arrives. If the adapter already shows items and the songs
	 * tab is current, it rebinds songs. In every case it sets the empty view from the adapter's
	 * list rather than from the tab fields.
	 */
	private void refreshOnHide() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
				if (adapter == null) {
					return;
				}
				if (adapter.getAlbumList() != null && adapter.getAlbumList().size() > 0) {
					if (currentTab == 0) {
						adapter.setScrolling(false);
						adapter.setAlbumList(songs);
						adapter.notifyDataSetChanged();
					} 
					showEmptyView(false);
				} else {
					showEmptyView(true);
				}
			}
		});
	}

	/**
	 * Observer callback. Hide messages trigger refreshOnHide, skin messages call
	 * updateThemeWisound, and any other data is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				refreshOnHide();
			}
		} else if (data instanceof SkinInstaller.SkinMessageObject) {
			updateThemeWisound();
		}
	}
}
