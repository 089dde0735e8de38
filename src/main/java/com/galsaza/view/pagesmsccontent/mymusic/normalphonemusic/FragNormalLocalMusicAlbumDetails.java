/*
 * Shows the entries matching one search keyword as a list, with the keyword upper-cased as the
 * title. Once the activity exists, loadAlbums shows a wait dialog and fetches one page from
 * MusicPageController on a worker thread. The worker merges that page into the adapter's entries,
 * sorts them by numeric track and caches pinyin for each name. A posted runnable then fills the
 * adapter and switches the empty view, and a second worker resolves artwork URLs and posts another
 * refresh. Scrolling a row into view loads its artwork, a tap pushes the list to the play queue
 * and the more button opens an options dialog.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.phonemusic.LocalNormalPhoneMusicDetailsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.ParseImgUrlUtil;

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
import org.lanvalia.mediaserver.MediaServer;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragNormalLocalMusicAlbumDetails extends FragTabLocBase implements IInitView {
    /**
     * Static, so it is shared by every instance and lives for the whole process. It is a
     * synchronized map because the loader thread writes to it through cacheAlbumPinyin.
     */
    public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());
    View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Resources resources = null;
    private List<AlbumInfo> albumList = null;
    /**
     * Starts as an empty string so toUpperCase in initView and replace in onActivityCreated have a
     * value even when setKeyword was never called.
     */
    private String keyword = "";
    private MusicSplitPageItem pageItem = null;

    /**
     * Must be called before the view is created, because initView reads keyword for the title and
     * onActivityCreated reads it for the page query.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    protected TextView emptyTextView = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this fragment, and
     * every runnable the loaders post runs there.
     */
    protected Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. A reused view is first detached from
        // its old parent, because Android rejects adding a view that still has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_artist_details, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        // The order matters: initView looks up the buttons and the pull-to-refresh box that
        // bindSlots then attaches listeners to.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set here rather than in onCreateView, so getAlbumAdapter returns null
        // until this point and the scroll callbacks do nothing before it.
        PullableListViewWithControl ptrlist = (PullableListViewWithControl) vptrList;
        ptrlist.setAdapter(createAdapter());
        // Both pull gestures are switched off, so each visit loads a single page.
        ptrlist.setCanPullDown(false);
        ptrlist.setCanPullUp(false);
        // Each single quote in the keyword is doubled before it goes into the page query; for
        // example "Rock 'n' Roll" becomes "Rock ''n'' Roll".
        pageItem = new MusicSplitPageItem(true, 50, 1, 1, keyword.replace("'", "''"), true);
        loadAlbums();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view references are dropped here. The posted loader runnable checks vptrBox for null
        // to detect that the fragment has gone.
        this.vptrView = null;
        this.vptrList = null;
        pageItem = null;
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
    public void initView() {

        resources = WAApplication.instance.getResources();

        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // Hidden with INVISIBLE rather than GONE, so the button keeps its space in the header
        // layout.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        initPTRBox(cview);
        titleView.setText(keyword.toUpperCase());
        setEmptyText(cview, SkinResourcesUtils.resolveString("search_NO_Result"));
        // The empty text stays hidden until the first load decides whether any entries came back.
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // Pulling is disabled, so these handlers only end any refresh or load-more indicator at
        // once.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout v) {
                v.loadmoreCompleted();
            }

            @Override
            public void onRefresh(PullToRefreshLayout v) {
                vptrBox.loadmoreCompleted();
            }
        });
        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                LocalNormalPhoneMusicDetailsAdapter adapter = getAlbumAdapter();
                if (adapter != null) {
                    // Any change in scroll state marks the adapter as loading. Only the background
                    // load clears the flag, by calling setScrolling(false).
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScrollUpdated(AbsListView view, int firstItem, int visibleCount, int totalCount) {

            }

            @Override
            public void onItemScrolledIn(AbsListView view, int position) {
                LocalNormalPhoneMusicDetailsAdapter adapter = getAlbumAdapter();
                if (adapter != null) {
                    // Returns null when the row at position has no icon view on screen, and then
                    // nothing is loaded.
                    final ImageView imageView = FragTabPTRBase.getDestImageView(vptrList, position, R.id.vicon);
                    if (imageView != null) {
                        AlbumInfo albumInfo = (AlbumInfo) adapter.getItem(position);
                        if (albumInfo != null) {
                            String artwork_url = albumInfo.albumArtUri;
                            // Strips the local media server prefix, using port MediaServer.serverPort, from
                            // the artwork URL before loading it. A URL without that prefix passes
                            // through unchanged. A null f would throw here.
                            String realUrl = artwork_url.replaceAll("http://##:" + MediaServer.serverPort, "");
                            // Each artwork is requested as a square of the width_80 dimension. The
                            // same drawable is used as placeholder and on error, so a failed load
                            // looks like a row with no art.
                            int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                            ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(width, width);
                            ImageLoadConfig requestBuilder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                                    .setSkipMemoryCache(false)
                                    .setAsBitmap(true)
                                    .setPlaceHolderResId(R.drawable.sourcemanage_mymusic_007_an)
                                    .setErrorResId(R.drawable.sourcemanage_mymusic_007_an)
                                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                    .setSize(size).build();
                            GlideMgtUtil.loadStringRes(getActivity(), imageView, realUrl, requestBuilder, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        // initData is empty, so this step does nothing beyond the call.
        initData();
    }

    public void initData() {

    }

    private void loadAlbums() {
        // The wait dialog is only hidden by the runnable that loadAlbumsInBackground posts after
        // the fetch.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAlbumsInBackground();
            }
        }).start();
    }


    /**
     * Returns an ordering by the numeric value of each entry's track string, giving -1, 0 or 1.
     */
    protected Comparator<AlbumInfo> createTrackComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo o1, AlbumInfo o2) {
                return this.compareTrackNumbers(o1, o2);
            }

            /**
             * compare the two track objects
             */
            public int compareTrackNumbers(AlbumInfo track1, AlbumInfo track2) {
                int ret = 0;
                // Compares the parsed numbers, so "3" sorts before "10", which a string comparison
                // would reverse.
                if (parseTrack(track1.track) > parseTrack(track2.track)) {
                    ret = 1;
                } else if (parseTrack(track1.track) == parseTrack(track2.track)) {
                    ret = 0;
                } else if (parseTrack(track1.track) < parseTrack(track2.track)) {
                    ret = -1;
                }

                return ret;
            }
        };
    }

    /**
     * Turns a track string into a sort key, for example "07" gives 7, while null, "" or " 7" give
     * Integer.MAX_VALUE.
     */
    private static int parseTrack(String track) {
        if (track == null) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(track);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Runs on the worker thread started by loadAlbums. A null adapter or page means the list view
     * or the fragment is already gone, and then nothing is fetched.
     */
    private void loadAlbumsInBackground() {
        LocalNormalPhoneMusicDetailsAdapter adapter = getAlbumAdapter();
        // pageItem is copied to a local variable so that onDestroy setting the field to null
        // cannot affect this run partway through.
        final MusicSplitPageItem page = pageItem;
        if (adapter != null && page != null) {
            Collection<AlbumInfo> albums = MusicPageController.getMusicPage(page);

            List<AlbumInfo> infos = adapter.getAlbums();
            List<AlbumInfo> mlist = new ArrayList<AlbumInfo>();

            if (infos != null && infos.size() > 0) {
                // When the adapter already holds entries, the new page is appended to the list
                // getAlbums returned rather than to a fresh copy.
                mlist = infos;
            }
            if (albums != null) {
                mlist.addAll(albums);
                cacheAlbumPinyin(albums);
            }

            Comparator<AlbumInfo> comparator = createTrackComparator();
            if (comparator != null) {
                // Sorting compares the m field as an integer on both sides. Any album whose m is
                // null or not numeric is sorted after the numbered ones.
                Collections.sort(mlist, comparator);
            }
            albumList = mlist;
            // The page index only advances when the page returned entries, so an empty result asks
            // for the same page again next time.
            if (albums != null && albums.size() > 0)
                page.pageIndex++;
            adapter.setScrolling(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // A null vptrBox means onDestroy has run, so the adapter is not touched after
                    // the dialog is hidden.
                    if (vptrBox == null) {
                        return;
                    }
                    adapter.setListMode(0);
                    adapter.setAlbums(albumList);
                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();
                    if (albumList != null && albumList.size() > 0)
                        showEmptyView(false);
                    else
                        showEmptyView(true);
                }
            });
            // Artwork URLs are worked out on a second worker thread so the list can show before
            // they are ready. This thread writes albumArtUri into the same objects the adapter is
            // showing, then posts one more refresh.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < albumList.size(); i++) {
                        String url = ParseImgUrlUtil.getAlbumArtUrl(albumList.get(i));
                        albumList.get(i).albumArtUri = url;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setListMode(0);
                            adapter.setAlbums(albumList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Fills pinyinCache for this page's albums. Which field serves as the key depends on
     * pageItem.type: 2 uses title, 0 uses artist and 1 uses album. Any other value adds nothing. Keys that are
     * already cached are skipped, so each name is converted at most once per process.
     */
    private void cacheAlbumPinyin(Collection<AlbumInfo> albums) {

        for (final AlbumInfo item : albums) {
            if (pageItem == null || item == null) {
                continue;
            }

            String key = null;
            int type = pageItem.type;

            if (type == 2) {
                key = item.title;
            } else if (type == 0) {
                key = item.artist;
            } else if (type == 1) {
                key = item.album;
            }
            if (key == null) {
                continue;
            }

            if (pinyinCache.containsKey(key)) {
                continue;
            }

            String py = LocalPinyin.getPinyin(key);
            if (py == null) { // 从数据库中未获取到拼音
                py = PinyinUtil.toPinyinWithSeparator(key, "");
                if (py != null) {
                    LocalPinyin.insertPinyin(key, py);
                }
            }
            if (py != null) {
                pinyinCache.put(key, py);
            }
        }
    }

    /**
     * Builds a play-queue source with name and source both set to remoteLocalName, an empty search
     * URL and loaded set to false. It then pushes albums to the queue starting at position.
     */
    protected void pushAlbumQueue(final int position, final List<AlbumInfo> albums) {
        SourceItemBase param = new SourceItemBase();

        param.name = IPlayQueueType.remoteLocalName;
        param.source = IPlayQueueType.remoteLocalName;
        param.searchUrl = "";
        param.loaded = false;

        MusicPushHelper.pushPlayQueue(param, albums, position);

        // The host activity must be a MusicContentPagersActivity, or this cast throws
        // ClassCastException.
        MusicContentPagersActivity parentActivity = (MusicContentPagersActivity) getActivity();
        parentActivity.showMenuPageAnimated(true);
    }

    /**
     * Fills the options dialog for the entry at position. The delete option is always off here.
     */
    public void showAlbumOptions(int position, List<AlbumInfo> albums) {

        setAlbumInfos(albums, position);
        setDelOption(false);
        setFavoriteOption();
        AlbumInfo playlistItem = albums.get(position);
        // The artist option is turned off when the artist is null, blank, or equal to "<unknown>"
        // in any letter case; for example "<Unknown>" upper-cases to "<UNKNOWN>" and turns the
        // option off.
        if (playlistItem.artist == null ||
                playlistItem.artist.toUpperCase().equals("<UNKNOWN>") ||
                playlistItem.artist.trim().length() == 0) {
            setSingerOption(false);
        } else {
            setSingerOption(true);
        }
        if (playlistItem.album == null ||
                playlistItem.album.toUpperCase().equals("<UNKNOWN>") ||
                playlistItem.album.trim().length() == 0) {
            setAlbumOption(false);
        } else {
            setAlbumOption(true);
        }
        // The dialog is anchored to the list view.
        showDlg(vptrList);
    }

    /**
     * Connects the adapter's two row actions: the more button opens showAlbumOptions and a row tap
     * calls pushAlbumQueue, each with the row position and the adapter's list.
     */
    private LocalNormalPhoneMusicDetailsAdapter createAdapter() {
        LocalNormalPhoneMusicDetailsAdapter adapter = new LocalNormalPhoneMusicDetailsAdapter(getActivity());
        adapter.setOnAlbumItemMoreClickListener(new LocalNormalPhoneMusicDetailsAdapter.OnAlbumItemMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumInfo> albums) {
                showAlbumOptions(position, albums);
            }
        });
        adapter.setOnAdapterItemClickListener(new LocalNormalPhoneMusicDetailsAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albums) {
                pushAlbumQueue(position, albums);
            }
        });
        return adapter;
    }

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
     * real adapter is unwrapped here. Returns null once vptrList has been cleared in onDestroy.
     */
    private LocalNormalPhoneMusicDetailsAdapter getAlbumAdapter() {
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter hAapter = (HeaderViewListAdapter) vptrList.getAdapter();
                LocalNormalPhoneMusicDetailsAdapter adapter = (LocalNormalPhoneMusicDetailsAdapter) hAapter.getWrappedAdapter();
                return adapter;
            } else {
                return (LocalNormalPhoneMusicDetailsAdapter) vptrList.getAdapter();
            }
        }
        return null;
    }

    /**
     * Runs on the handler's looper. It clears the scrolling flag, redraws the list and shows the
     * empty view only when the adapter holds no entries.
     */
    private void refreshEmptyState() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocalNormalPhoneMusicDetailsAdapter adapter = getAlbumAdapter();
                    if (adapter != null) {
                        adapter.setScrolling(false);
                        adapter.notifyDataSetChanged();
                        if (adapter.getAlbums() != null && adapter.getAlbums().size() > 0)
                            showEmptyView(false);
                        else
                            showEmptyView(true);
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Skin-change messages re-apply the theme, but updateThemeWisound is empty here. Any other
        // message that is not a menu message is ignored.
        if (!(data instanceof MessageMenuObject)) {
            if (data instanceof SkinInstaller.SkinMessageObject) {
                updateThemeWisound();
            }
            return;
        }
        // When the menu signals that a fragment was hidden, the list is redrawn and its empty
        // state is checked again.
        if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            refreshEmptyState();
        }
    }

    @Override
    public void updateThemeWisound() {
    }

}
