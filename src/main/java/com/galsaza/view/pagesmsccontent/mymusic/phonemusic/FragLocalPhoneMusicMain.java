/*
 * Shows the phone's local music in a fragment with four tabs (songs, artists, albums and folders),
 * each backed by a list loaded from MusicPageController and cached in a field. The radio group
 * drives switchTab, which either redisplays the cached list through updateListView or calls the
 * start and load methods for that tab. Each load method fetches a page on the calling thread,
 * appends it to the cached list and sorts it with pinyin-aware comparators fed by the shared
 * pinyinCache, then posts the adapter update to the handler. Song, artist and album lists get
 * first-letter section keys from buildSectionIndex so the side bar can jump to a letter, while
 * folder results are deduplicated and merged by mergeFolderAlbums. Item clicks play songs or open
 * a detail fragment for the chosen row.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.phonemusic.LocalPhoneMusicMainAdapter;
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
import com.galsaza.utils.chinesesort.PinyinComparator;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

/**
 * The fragment also acts as an Observer through update, redrawing its list when told it was
 * hidden; cview, vptrList, vptrBox and the options-dialog helpers are inherited, not declared
 * here.
 */
public class FragLocalPhoneMusicMain extends FragTabLocBase implements IInitView {

    /**
     * Static, so every instance shares it; it mirrors currentTab (0 song, 1 artist, 2 album, 3
     * folder) and goes back to 0 in onStop, in initUtils and when a folder row is opened.
     */
    public static int selectedTab = 0;// current showed tab

    /**
     * some views
     */
    private View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    protected TextView emptyTextView = null;

    private LinearLayout tabHostLayout;

    /**
     * Created along with the fragment, so posted runnables run on the looper of the thread that
     * constructed it; every adapter and view update after a load goes through it.
     */
    protected Handler handler = new Handler();

    private Resources resources = null;

    // radio for switching content
    private RadioGroup tabRadioGroup = null;
    private RadioButton songRadio = null;
    private RadioButton artistRadio = null;
    private RadioButton albumRadio = null;
    private RadioButton folderRadio = null;

    private SideBar sideBar;
    private TextView sideBarDialog;
    private View sidebarLayout;

    public int pageIndex = 0;
    /**
     * Per-instance tab that item clicks, load-more and updateListView branch on; only
     * onActivityCreated and switchTab change it.
     */
    private int currentTab = 0;// 0-song,1-artist,2-album,3-folder

    /**
     * Paging state for the three paged tabs; each load passes its item to
     * MusicPageController.getMusicPage and advances pageIndex only when the page returned rows.
     */
    private MusicSplitPageItem songPageItem;
    private MusicSplitPageItem artistPageItem;
    private MusicSplitPageItem albumPageItem;

    /**
     * Cached per-tab lists; a null or empty list counts as not loaded, so switchTab starts a new
     * load instead of redisplaying it.
     */
    private List<AlbumInfo> songList = null;// store songs
    private List<AlbumInfo> artistList = null;// store song artists
    private List<AlbumInfo> albumList = null;// store song albums

    private List<AlbumInfo> folderList = null;
    /**
     * Every folder entry accepted so far, across all folder loads; filterNewAlbums drops results
     * whose albumGenre is already here, and getFolderPaths reads it when a folder is opened.
     * Nothing in this class clears it.
     */
    private List<AlbumInfo> loadedAlbums = new ArrayList<>();// used in merge
    // operation
    LocalPhoneMusicMainItem folderItem = null;

    /**
     * Set in onCreate; buildSectionIndex calls it, so no list can get section letters before
     * onCreate has run.
     */
    private CharacterParser characterParser;

    /**
     * Static and synchronized, so one map from title, artist and album text to pinyin is shared by
     * every instance and thread; buildPinyinCache fills it, the comparators read it, and nothing
     * in this class removes entries.
     */
    public static final Map<String, String> pinyinCache = Collections
            .synchronizedMap(new HashMap<String, String>());

    public FragLocalPhoneMusicMain() {

    }

    @Override
    public void onStop() {
        // Resetting the shared tab lets the next screen that reads it start on the song tab.
        selectedTab = 0;
        super.onStop();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        characterParser = CharacterParser.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup, Bundle paramBundle) {

        // The inflated view is kept in cview and reused when the view is recreated; a reused view
        // still attached to its old container has to be detached first, because Android throws
        // when a view that already has a parent is added to another.
        if (cview == null) {
            cview = paramLayoutInflater.inflate(
                    R.layout.frag_local_music_folder_detail, null);
        } else {
            ViewGroup localViewGroup = (ViewGroup) cview.getParent();
            if (localViewGroup != null) {
                localViewGroup.removeView(cview);
            }
        }
        // initView must run before bindSlots, which attaches listeners to the buttons, radio
        // group, list and refresh box that initView looks up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set before any load because the song, artist and album loads do nothing
        // at all when getAdapter returns null.
        vptrList.setAdapter(createAdapter());

        // Fresh paging state is built each time the activity is created, while the cached lists
        // are left as they are; then the song tab is made current and loaded.
        songPageItem = new MusicSplitPageItem(true, 50, 1, 2);
        artistPageItem = new MusicSplitPageItem(true, 50, 1, 0);
        albumPageItem = new MusicSplitPageItem(true, 50, 1, 1);

        currentTab = 0;
        startSongLoad();
    }

    @Override
    public void initView() {
        // All lookups go through cview, so onCreateView must have set it before this runs.
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button starts hidden and is shown only when the global phoneMusicMoreEnabled
        // switch is on.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        if (GlobalConstant.phoneMusicMoreEnabled == true) {
            moreButton.setVisibility(View.VISIBLE);
        }
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        // sub tabhost
        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        // The tab strip and, further down, the side bar are forced visible whatever the layout
        // declares.
        tabHostLayout.setVisibility(View.VISIBLE);

        tabRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);

        songRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        artistRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        albumRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        folderRadio = (RadioButton) cview.findViewById(R.id.radio_four);
        // Tab labels are resolved from the skin resources by key rather than taken from the
        // layout.
        songRadio.setText(SkinResourcesUtils.resolveString("content_Song"));
        artistRadio.setText(SkinResourcesUtils.resolveString("content_Artist"));
        albumRadio.setText(SkinResourcesUtils.resolveString("content_Album"));
        folderRadio.setText(SkinResourcesUtils.resolveString("search_Folder"));

        initPTRBox(cview);

        titleView.setText(SkinResourcesUtils.resolveString("content_Phone")
                .toUpperCase());

        setEmptyText(cview,
                SkinResourcesUtils.resolveString("search_NO_Result"));
        // The empty hint starts hidden; each load decides afterwards whether to show it from the
        // size of the list it displays.
        showEmptyView(false);

        sidebarLayout = cview.findViewById(R.id.rl_sidebar);
        sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
        sideBarDialog = (TextView) cview.findViewById(R.id.dialog);
        sidebarLayout.setVisibility(View.VISIBLE);

        // The side bar shows the touched letter in sideBarDialog; its jump listener is only
        // attached once a list is shown, in loadSongPage or updateListView.
        sideBar.setTextView(sideBarDialog);
        sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Back pops this fragment through FragTabUtils using the host activity.
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // More adds the search fragment into the vfrag container on top of this one.
                FragNormalLocalPhoneMusicMainSearch furtherFrag = new FragNormalLocalPhoneMusicMainSearch();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag,
                        furtherFrag, true);
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout ptrlayout) {
                // Pull-to-refresh reloads nothing; it only ends the refresh animation.
                ptrlayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout ptrlayout) {
                // Every tab just ends the load-more animation, so no further page is fetched from
                // here.
                if (currentTab == 0) {
                    vptrBox.loadmoreCompleted();
                } else if (currentTab == 1) {
                    vptrBox.loadmoreCompleted();
                } else if (currentTab == 2) {
                    vptrBox.loadmoreCompleted();
                } else {
                    vptrBox.loadmoreCompleted();
                }
            }
        });
        tabRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int arg1) {
                        // arg1 is the id of the radio button that became checked, which switchTab
                        // compares against the four tab ids.
                        switchTab(arg1);
                    }
                });

        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {

            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                // Any scroll-state change marks the adapter as scrolling; the load paths set it
                // back to false after they hand over a list.
                LocalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScrollUpdated(AbsListView view,
                                        int firstVisibleItemIndex, int visibleItemCount,
                                        int totalItemCount) {
            }

            @Override
            public void onItemScrolledIn(AbsListView view, int position) {
                LocalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null) {
                    // Finds the icon view for a row that scrolled into view; it is null when the
                    // row is not laid out, and then no image is requested.
                    ImageView ivAlbumart = FragTabPTRBase
                            .getDestImageView(vptrList, position, R.id.vicon);
                    if (ivAlbumart != null) {
                        AlbumInfo ai = (AlbumInfo) (adapter.getItem(position));
                        // Album art is requested from albumArtUri as a bitmap of a square size
                        // taken from the width_120 dimension, with the adapter's default image as
                        // placeholder and error image, the source kept in the disk cache and the
                        // memory cache in use.
                        int width = WAApplication.instance.getResources()
                                .getDimensionPixelSize(R.dimen.width_120);
                        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(
                                width, width);
                        ImageLoadConfig config = ImageLoadConfig
                                .parseBuilder(GlideMgtUtil.defConfig)
                                .setSkipMemoryCache(false).setAsBitmap(true)
                                .setPlaceHolderResId(adapter.getDefaultImageResId())
                                .setErrorResId(adapter.getDefaultImageResId())
                                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                .setSize(overrideSize).build();
                        GlideMgtUtil.loadStringRes(getActivity().getApplicationContext(),
                                ivAlbumart, ai.albumArtUri, config, null);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        // Puts the shared tab back on songs each time the view is set up, matching the song list
        // that onActivityCreated loads.
        selectedTab = 0;
    }

    private LocalPhoneMusicMainAdapter createAdapter() {
        // Both callbacks receive the clicked index and the list the row came from, so
        // data.get(index) is the clicked row.
        LocalPhoneMusicMainAdapter adapter = new LocalPhoneMusicMainAdapter(getActivity());

        // Click the 'More' button
        adapter.setOnAlbumItemMoreClickListener(new LocalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {

            @Override
            public void onMoreClick(int index, List<AlbumInfo> data) {
                showItemOptions(index, data);
            }
        });

        // Play the song or open the artist, album or folder details
        adapter.setOnAdapterItemClickListener(new LocalPhoneMusicMainAdapter.OnAdapterItemClickListener() {

            @Override
            public void onItemClick(int index, List<AlbumInfo> data) {
                // Songs are played starting at the clicked one, artist and album rows open detail
                // fragments keyed by that row's artist or album text, and folder rows open a
                // folder detail.
                if (currentTab == 0) {
                    playAlbumList(index, data);
                } else if (currentTab == 1) {
                    FragLocalMusicArtistDetails artistFrag = new FragLocalMusicArtistDetails();
                    artistFrag.setArtistName(data.get(index).artist);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag,
                            artistFrag, true);
                } else if (currentTab == 2) {
                    FragLocalMusicAlbumDetails albumFrag = new FragLocalMusicAlbumDetails();
                    albumFrag.setAlbumKey(data.get(index).album);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag,
                            albumFrag, true);
                } else if (currentTab == 3) {
                    // Folder rows are LocalMusicAlbumInfo entries; the detail gets the row and the
                    // albumTrackCount strings of every loaded entry that shares its albumArtist.
                    selectedTab = 0;
                    AlbumInfo album = data.get(index);
                    FragLocalMusicFolderDetail folderFrag = new FragLocalMusicFolderDetail();
                    folderFrag.setAlbum(album,
                            getFolderPaths(((LocalMusicAlbumInfo) album).albumArtist));
                    // Only the folder branch checks that the fragment is still attached before
                    // adding the detail.
                    if (getActivity() != null) {

                        FragTabUtils.addFragment(getActivity(), R.id.vfrag,
                                folderFrag, true);
                    }
                }
            }
        });

        return adapter;
    }

    /**
     * Builds a play-queue source named by IPlayQueueType.remoteLocalName, with an empty search URL
     * and marked not loaded, and pushes the whole displayed list with the clicked index as the
     * starting track.
     */
    protected void playAlbumList(int index, List<AlbumInfo> data) {
        SourceItemBase sib = new SourceItemBase();
        sib.name = IPlayQueueType.remoteLocalName;
        sib.source = IPlayQueueType.remoteLocalName;
        sib.searchUrl = "";
        sib.loaded = false;
        MusicPushHelper.pushPlayQueue(sib, data, index);
        // Precondition: the host activity must be a MusicContentPagersActivity, or this cast
        // throws ClassCastException; after the push it shows the menu page animated.
        MusicContentPagersActivity mainActivity = (MusicContentPagersActivity) getActivity();
        mainActivity.showMenuPageAnimated(true);
    }

    public void showItemOptions(int index, List<AlbumInfo> data) {
        // Prepares the shared options dialog for the row at index, with delete turned off and the
        // favourite option set up.
        setAlbumInfos(data, index);
        setDelOption(false);
        setFavoriteOption();
        AlbumInfo info = data.get(index);
        // An artist counts as known when it is non-null, not blank and not <UNKNOWN> ignoring
        // case; for example <unknown> or three spaces turn the singer option off, Abc turns it on.
        // The album option follows the same rule.
        if (info.artist != null
                && !info.artist.toUpperCase().equals("<UNKNOWN>")
                && info.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }
        if (info.album != null
                && !info.album.toUpperCase().equals("<UNKNOWN>")
                && info.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }
        // The options dialog is anchored to the list view.
        showDlg(vptrList);
    }

    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
     * added, so the real adapter is unwrapped here; the result is null while vptrList is not set.
     */
    private LocalPhoneMusicMainAdapter getAdapter() {
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                return (LocalPhoneMusicMainAdapter) ((HeaderViewListAdapter) vptrList
                        .getAdapter()).getWrappedAdapter();
            } else {
                return (LocalPhoneMusicMainAdapter) vptrList.getAdapter();
            }
        }
        return null;
    }

    private void prepareLoad() {
    }

    // process tab click operation
    private void switchTab(int checkId) {
        // Each branch sets both currentTab and the shared selectedTab, then redisplays the cached
        // list or starts a load when it is null or empty; the side bar is hidden only on the
        // folder tab, whose rows get no section letters.
        if (checkId == songRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 0;
            selectedTab = 0;
            if ((songList != null) && (songList.size() > 0)) {
                updateListView(currentTab, songList);
            } else {
                startSongLoad();
            }
        } else if (checkId == artistRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 1;
            selectedTab = 1;
            if ((artistList != null) && (artistList.size() > 0)) {
                updateListView(currentTab, artistList);
            } else {
                startArtistLoad();
            }
        } else if (checkId == albumRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 2;
            selectedTab = 2;
            if ((albumList != null) && (albumList.size() > 0)) {
                updateListView(currentTab, albumList);
            } else {
                startAlbumLoad();
            }
        } else if (checkId == folderRadio.getId()) {
            sideBar.setVisibility(View.INVISIBLE);
            currentTab = 3;
            selectedTab = 3;
            if ((folderList != null) && (folderList.size() > 0)) {
                updateListView(currentTab, folderList);
            } else {
                startFolderLoad();
            }
        }
    }

    /**
     * Shows the wait dialog and then fetches on the calling thread; loadArtistPage hides the
     * dialog right after the fetch.
     */
    private void startArtistLoad() {
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        loadArtistPage();
    }

    private void loadArtistPage() {
        prepareLoad();
        final LocalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter != null) {
            // The fetch, the hiding of the dialog and the update all sit inside the adapter check
            // above.
            Collection<AlbumInfo> results = MusicPageController
                    .getMusicPage(artistPageItem);
            WAApplication.instance.showLoading(getActivity(), false, null);

            // When artistList already holds rows, lastResults is that same list object, so the
            // addAll below grows the cached list in place; otherwise a new list is started.
            List<AlbumInfo> lastResults = new ArrayList<>();
            {
                if (artistList != null && artistList.size() > 0) {
                    lastResults = artistList;
                }
            }
            if (results != null) {
                lastResults.addAll(results);
                // The new rows' pinyin is cached before sorting so the comparator can compare them
                // by stored keys.
                buildPinyinCache(artistPageItem, results);
            }

            // The whole accumulated list, old and new rows together, is sorted, so the order in
            // which the controller returns rows does not matter.
            java.util.Comparator<AlbumInfo> comparator = getArtistComparator();
            if (comparator != null) {
                Collections.sort(lastResults, comparator);
            }

            artistList = lastResults;
            // pageIndex advances only for a non-empty page, so after an empty page the next call
            // asks for the same page again.
            if (results != null && results.size() > 0) {
                artistPageItem.pageIndex++;
            }
            adapter.setScrolling(false);
            // Only the adapter hand-over is posted to the handler; the fetch and sort above have
            // already run on the calling thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    List<AlbumInfo> displayList = artistList;
                    adapter.setDisplayMode(currentTab);
                    // Type 2 builds section letters from the artist field into a new list for the
                    // adapter; artistList still holds the same row objects, which now carry those
                    // sort keys.
                    displayList = buildSectionIndex(displayList, 2);
                    adapter.setAlbumList(displayList);
                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();
                    if (displayList != null && displayList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    }

    /**
     * Same start as the artist tab, plus a one-shot Timer whose task hides the dialog 15 * 1000 =
     * 15000 ms later; that task runs on the Timer's own background thread, not through the
     * handler.
     */
    private void startAlbumLoad() {
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("mymusic_Please_wait"));

        // hide the loading dialog after 15 seconds at the latest
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        };
        timer.schedule(timerTask, 15 * 1000);

        loadAlbumPage();
    }

    private void loadAlbumPage() {
        prepareLoad();
        final LocalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter != null) {
            // Same accumulate, sort, advance and post sequence as loadArtistPage, keyed on the
            // album field, with section letters built with type 3.
            Collection<AlbumInfo> results = MusicPageController
                    .getMusicPage(albumPageItem);
            WAApplication.instance.showLoading(getActivity(), false, null);

            List<AlbumInfo> lastResults = new ArrayList<>();
            {
                if (albumList != null && albumList.size() > 0) {
                    lastResults = albumList;
                }
            }
            if (results != null) {
                lastResults.addAll(results);
                buildPinyinCache(albumPageItem, results);
            }

            java.util.Comparator<AlbumInfo> comparator = getAlbumComparator();
            if (comparator != null) {
                Collections.sort(lastResults, comparator);
            }

            albumList = lastResults;
            if (results != null && results.size() > 0) {
                albumPageItem.pageIndex++;
            }
            adapter.setScrolling(false);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    List<AlbumInfo> displayList = albumList;
                    adapter.setDisplayMode(currentTab);
                    displayList = buildSectionIndex(displayList, 3);
                    adapter.setAlbumList(displayList);
                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();
                    if (displayList != null && displayList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    }

    /**
     * Each folder load starts a new paging item, but loadedAlbums is kept, so entries whose
     * albumGenre was seen by an earlier load are filtered out of the new results.
     */
    private void startFolderLoad() {
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        folderItem = new LocalPhoneMusicMainItem(true, 0, 1);
        loadFolderPage();
    }

    private void loadFolderPage() {
        prepareLoad();
        // Unlike the other tabs, the folder fetch does not check for an adapter first; the results
        // go through the merge before any UI work.
        final Collection<AlbumInfo> results = MusicPageController
                .getFolderPage(folderItem);
        WAApplication.instance.showLoading(getActivity(), false, null);
        applyFolderResults(results);
    }

    private void applyFolderResults(final Collection<AlbumInfo> results) {
        // The merged list replaces folderList and is shown unsorted and without section letters;
        // the branch for a null merge result clears the adapter's list instead.
        List<AlbumInfo> lastResults = mergeFolderAlbums(results);
        if (lastResults == null) {
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (folderList != null && folderList.size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                        LocalPhoneMusicMainAdapter adapter = getAdapter();
                        if (adapter != null) {
                            adapter.setDisplayMode(currentTab);
                            adapter.setAlbumList((List<AlbumInfo>) null);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else {
            folderList = lastResults;
            if (results != null && results.size() > 0) {
                // itemType is advanced only when the fetch returned rows.
                folderItem.itemType++;
            }
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        LocalPhoneMusicMainAdapter adapter = getAdapter();
                        if (adapter != null) {
                            vptrBox.loadmoreCompleted();
                            adapter.setScrolling(false);
                            adapter.setDisplayMode(currentTab);
                            adapter.setAlbumList(folderList);
                            adapter.notifyDataSetChanged();
                            if (folderList != null && folderList.size() > 0) {
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Combines the new folder entries with folderList, in place when folderList already has rows.
     * An entry whose albumArtist equals an existing row's is not added; that row's albumYear is
     * incremented instead, so albumYear counts matches. Otherwise the entry's albumArtPath must be
     * unique among the rows: on a clash its original albumArtPath with 1, 2 and so on appended is
     * tried until no row has it.
     */
    private List<AlbumInfo> mergeFolderAlbums(final Collection<AlbumInfo> results) {
        List<AlbumInfo> newAlbums = filterNewAlbums(results);
        List<AlbumInfo> mergedAlbums = new ArrayList<>();
        {
            if (folderList != null && folderList.size() > 0) {
                mergedAlbums = folderList;
            }
        }
        if (newAlbums != null && newAlbums.size() > 0) {
            for (int i = 0; i < newAlbums.size(); i++) {
                LocalMusicAlbumInfo newAlbum = (LocalMusicAlbumInfo) newAlbums
                        .get(i);

                if (newAlbum == null) {
                    continue;
                }

                String folderPath = newAlbum.albumArtPath;
                boolean done = false;
                int index = 0;
                // Each pass scans all merged rows, and a name clash restarts the scan with the
                // next suffix. Example: rows hold albumArtPath Music and Music1 with other
                // albumArtist values; a new entry named Music clashes, becomes Music1, clashes
                // again, becomes Music2, passes and is added with its albumYear raised by one.
                while (!done) {
                    boolean existed = false;
                    done = true;
                    for (int j = 0; j < mergedAlbums.size(); j++) {
                        LocalMusicAlbumInfo album = (LocalMusicAlbumInfo) mergedAlbums
                                .get(j);

                        if (album == null) {
                            continue;
                        }

                        // albumArtist is checked before the name, so an entry that is already
                        // present is counted, never renamed.
                        if (newAlbum.albumArtist.equals(album.albumArtist)) {
                            existed = true;
                            album.albumYear++;
                            break;
                        }

                        // name clash: append a number and check again
                        if (folderPath.equals(album.albumArtPath)) {
                            existed = false;
                            index++;
                            // The suffix is always appended to the entry's original albumArtPath,
                            // not to the last name tried, giving Music1 and then Music2 rather
                            // than Music12.
                            folderPath = newAlbum.albumArtPath + index;
                            done = false;
                            break;
                        }
                    }

                    if (existed) {
                        break;
                    }

                    if (done) {
                        newAlbum.albumYear++;
                        newAlbum.albumArtPath = folderPath;
                        mergedAlbums.add(newAlbum);
                        break;
                    }

                }
            }
        }

        return mergedAlbums;
    }

    /**
     * Returns null for null input; otherwise it returns the results whose albumGenre is not in
     * loadedAlbums and records them there. Rows of one batch are only checked against earlier
     * batches, because loadedAlbums is extended after the loop, so two rows of one batch with the
     * same albumGenre both pass.
     */
    private List<AlbumInfo> filterNewAlbums(final Collection<AlbumInfo> results) {
        if (results == null) {
            return null;
        }

        List<AlbumInfo> albums = new ArrayList<>(results);
        List<AlbumInfo> newAlbums = null;
        newAlbums = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {

            AlbumInfo album = albums.get(i);

            boolean existed = false;
            for (int j = 0, count = loadedAlbums.size(); j < count; j++) {

                AlbumInfo loadedAlbum = loadedAlbums.get(j);

                if (loadedAlbum == null) {
                    continue;
                }

                // The casts require every folder result and loaded entry to be a
                // LocalMusicAlbumInfo, and the result's albumGenre to be non-null.
                if (((LocalMusicAlbumInfo) album).albumGenre
                        .equals(((LocalMusicAlbumInfo) loadedAlbum).albumGenre)) {
                    existed = true;
                    break;
                }
            }

            if (!existed) {
                newAlbums.add(album);
            }
        }

        if (newAlbums != null) {
            loadedAlbums.addAll(newAlbums);
        }

        return newAlbums;
    }

    /**
     * Runs when the fragment is told it was hidden: redraws whatever list the adapter already
     * holds and sets the empty hint from it, without loading anything.
     */
    private void refreshOnHide() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocalPhoneMusicMainAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.setScrolling(false);
                        adapter.notifyDataSetChanged();
                        if (adapter.getAlbumList() != null && adapter.getAlbumList().size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Collects, as strings, the albumTrackCount of every loaded folder entry whose albumArtist
     * equals the argument; for example two such entries with counts 12 and 5 give the list 12, 5,
     * and no match gives an empty list.
     */
    private List<String> getFolderPaths(String albumArtist) {
        List<String> paths = new ArrayList<>();
        if (loadedAlbums != null && loadedAlbums.size() > 0) {
            for (int i = 0; i < loadedAlbums.size(); i++) {
                AlbumInfo album = loadedAlbums.get(i);
                if (((LocalMusicAlbumInfo) album).albumArtist
                        .equals(albumArtist)) {
                    paths.add(""
                            + ((LocalMusicAlbumInfo) album).albumTrackCount);
                }
            }

        }
        return paths;
    }

    /**
     * Orders by title: when both titles have a cached pinyin the keys are compared ignoring case,
     * otherwise PinyinComparator.compareByPinyin compares the raw titles.
     */
    protected java.util.Comparator<AlbumInfo> getSongComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareAlbums(lhs, rhs);
            }

            public int compareAlbums(AlbumInfo lhs, AlbumInfo rhs) {
                String lhsKey = pinyinCache.get(lhs.title);
                String rhsKey = pinyinCache.get(rhs.title);
                if (lhsKey != null && rhsKey != null) {
                    return lhsKey.compareToIgnoreCase(rhsKey);
                }
                return PinyinComparator.compareByPinyin(lhs.title, rhs.title);
            }
        };
    }

    /**
     * Same rule as the song comparator, applied to the album field.
     */
    protected java.util.Comparator<AlbumInfo> getAlbumComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareAlbums(lhs, rhs);
            }

            public int compareAlbums(AlbumInfo lhs, AlbumInfo rhs) {
                String lhsKey = pinyinCache.get(lhs.album);
                String rhsKey = pinyinCache.get(rhs.album);
                if (lhsKey != null && rhsKey != null) {
                    return lhsKey.compareToIgnoreCase(rhsKey);
                }
                return PinyinComparator.compareByPinyin(lhs.album, rhs.album);
            }
        };
    }

    /**
     * Same rule as the song comparator, applied to the artist field.
     */
    protected java.util.Comparator<AlbumInfo> getArtistComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareAlbums(lhs, rhs);
            }

            public int compareAlbums(AlbumInfo lhs, AlbumInfo rhs) {
                String lhsKey = pinyinCache.get(lhs.artist);
                String rhsKey = pinyinCache.get(rhs.artist);
                if (lhsKey != null && rhsKey != null) {
                    return lhsKey.compareToIgnoreCase(rhsKey);
                }
                return PinyinComparator.compareByPinyin(lhs.artist, rhs.artist);
            }
        };
    }

    /**
     * Fills pinyinCache for a fetched page, taking the title when item.type is 2, the artist for 0
     * and the album for 1; other types, null keys and keys already cached are skipped.
     */
    private void buildPinyinCache(MusicSplitPageItem item,
                                  Collection<AlbumInfo> results) {
        for (AlbumInfo album : results) {
            if (item == null || album == null) continue;

            String key = null;
            if (item.type == 2) {
                key = album.title;
            } else if (item.type == 0) {
                key = album.artist;
            } else if (item.type == 1) {
                key = album.album;
            }

            if (key == null || pinyinCache.containsKey(key)) continue;

            // look up the stored pinyin first, compute and store it if missing
            String pinyin = LocalPinyin.getPinyin(key);
            if (pinyin == null) {
                pinyin = PinyinUtil.toPinyinWithSeparator(key, "");
                if (pinyin != null) LocalPinyin.insertPinyin(key, pinyin);
            }
            if (pinyin != null) pinyinCache.put(key, pinyin);
        }
    }

    /**
     * Entry point for the song tab, called from onActivityCreated and from switchTab when songList
     * is null or empty.
     */
    private void startSongLoad() {
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        loadSongPage();
    }

    private void loadSongPage() {
        prepareLoad();
        final LocalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter != null) {
            Collection<AlbumInfo> results = MusicPageController
                    .getMusicPage(songPageItem);
            WAApplication.instance.showLoading(getActivity(), false, null);

            // This local songList hides the field: it starts from the adapter's current list when
            // that has rows, or from a new list otherwise, and the merged, sorted result is
            // written back to the field below.
            List<AlbumInfo> songList = adapter.getAlbumList();
            {
                if (songList != null && songList.size() > 0) {
                    songList = adapter.getAlbumList();
                } else {
                    songList = new ArrayList<>();
                }
            }
            if (results != null) {
                songList.addAll(results);
                buildPinyinCache(songPageItem, results);
            }

            java.util.Comparator<AlbumInfo> comparator = getSongComparator();
            if (comparator != null) {
                Collections.sort(songList, comparator);
            }

            FragLocalPhoneMusicMain.this.songList = songList;
            if (results != null && results.size() > 0) {
                songPageItem.pageIndex++;
            }

            adapter.setScrolling(false);

            handler.post(new Runnable() {

                @Override
                public void run() {
                    List<AlbumInfo> displayList = FragLocalPhoneMusicMain.this.songList;
                    adapter.setDisplayMode(currentTab);
                    displayList = buildSectionIndex(displayList, 1);
                    adapter.setAlbumList(displayList);
                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();
                    if (displayList != null && displayList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }

                    // The side-bar listener is attached on every song load; a touched letter maps
                    // to the adapter position of its first row, -1 means no row starts with that
                    // letter, and otherwise the list jumps there and then scrolls smoothly.
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                        @Override
                        public void onTouchingLetterChanged(String s) {
                            LogsUtil.logVerbose("SIDE_BAR", s);
                            if (!StringUtils.isEmpty(s)) {
                                char c = s.charAt(0);
                                int j = adapter.findPositionByLetter(c);
                                if (j != -1) {
                                    vptrList.setSelection(j);
                                    vptrList.smoothScrollToPosition(j);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    // pagetype: 1-title, 2-artist, 3-album
    private List<AlbumInfo> buildSectionIndex(List<AlbumInfo> list_temp,
                                              int pagetype) {
        // Each row's sort key becomes its raw title, artist or album per pagetype, or ## when that
        // is empty, and its section letter is the uppercased first character of
        // characterParser.convert's output. Example: output starting with h gives H; output
        // starting with 7, or empty output, gives #. The rows are the same objects as in the
        // input, copied into a new list in the same order, and an unknown pagetype gives every row
        // the key ##.
        if (list_temp == null) {
            return null;
        }
        List<AlbumInfo> list = new ArrayList<>();
        for (int i = 0; i < list_temp.size(); i++) {
            String pinyin = "";
            AlbumInfo Info = list_temp.get(i);
            switch (pagetype) {
                case 1:
                    pinyin = list_temp.get(i).getTitle();
                    break;
                case 2:
                    pinyin = list_temp.get(i).getArtist();
                    break;
                case 3:
                    pinyin = list_temp.get(i).getAlbum();
                    break;
            }
            if (TextUtils.isEmpty(pinyin)) {
                pinyin = "##";
            }
            Info.setSortKey(pinyin);
            String firstName = characterParser.convert(pinyin);
            String fl = "";
            if (!(StringUtils.isEmpty(firstName))) {
                firstName = firstName.substring(0, 1).toUpperCase();
                fl = firstName;
            }
            // Only a single ASCII capital from A to Z counts as a section; anything else falls
            // under #.
            if (fl.matches("[A-Z]")) {
                Info.setSortLetters(firstName.toUpperCase());
            } else {
                Info.setSortLetters("#");
            }
            list.add(Info);
        }
        return list;
    }

    /**
     * Shows the already loaded list of the given tab.
     */
    private void updateListView(final int tabPageType,
                                final List<AlbumInfo> listData) {
        // Runs on the handler: hides the wait dialog, toggles emptyTextView directly rather than
        // through showEmptyView, and sets the adapter's display mode from tabPageType.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false,
                            null);
                    LocalPhoneMusicMainAdapter adapter = getAdapter();
                    if (adapter != null) {
                        if (listData != null && listData.size() > 0) {
                            emptyTextView.setVisibility(View.GONE);
                        } else {
                            emptyTextView.setVisibility(View.VISIBLE);
                        }
                        adapter.setDisplayMode(tabPageType);
                        List<AlbumInfo> displayList = listData;
                        // Section letters and the side-bar listener are built only for songs,
                        // artists and albums, with the type taken from currentTab when the
                        // runnable runs: 0 gives 1 (title), 1 gives 2 (artist) and 2 gives 3
                        // (album); folder lists are shown as they are.
                        if (currentTab == 0
                                || currentTab == 1
                                || currentTab == 2) {
                            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                                @Override
                                public void onTouchingLetterChanged(String s) {
                                    LogsUtil.logVerbose("SIDE_BAR", s);
                                    if (!StringUtils.isEmpty(s)) {
                                        char c = s.charAt(0);
                                        int j = adapter
                                                .findPositionByLetter(c);
                                        if (j != -1) {
                                            vptrList
                                                    .setSelection(j);
                                            vptrList.smoothScrollToPosition(j);
                                        }
                                    }
                                }
                            });

                            int type = 1;
                            if (currentTab == 0) {
                                type = 1;
                            } else if (currentTab == 1) {
                                type = 2;
                            } else if (currentTab == 2) {
                                type = 3;
                            }
                            displayList = buildSectionIndex(displayList, type);
                        }

                        adapter.setAlbumList(displayList);

                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Observer callback; only a MessageMenuObject of type TYPE_FRAGMENT_HIDE triggers
     * refreshOnHide, and every other notification is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshOnHide();
            }
        }
    }
}
