/*
 * Shows one artist's albums from the device's local music library in a list with a back button and
 * a title. onCreateView inflates or reuses the root view and calls initView, bindSlots and
 * initUtils in that order. onActivityCreated turns off pulling, installs a new adapter, builds a
 * page request for the artist and starts a background load. loadAlbums fetches a page through
 * MusicPageController, merges it with the adapter's albums, caches pinyin keys, sorts by track
 * number and posts the list to the handler's thread; a second thread then resolves artwork URLs
 * and posts again. Tapping a row pushes the list to the play queue, and a row's more button opens
 * the options dialog.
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

/**
 * cview, vptrBox, vptrList, vptrGrid, vptrView and the dialog helpers used here are inherited, not
 * declared in this class.
 */
public class FragNormalLocalMusicArtistDetails extends FragTabLocBase implements IInitView {

    View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    protected Handler handler = new Handler();
    private Resources resources = null;
    private List<AlbumInfo> albumList = null;
    /**
     * Must be set through setArtistName before the view is created, because initView puts it in
     * the title and onActivityCreated builds the query from it.
     */
    private String artistName = "";
    /**
     * pageIndex advances after each non-empty page; set to null in onDestroy, which loadAlbums
     * checks before advancing.
     */
    private MusicSplitPageItem pageItem = null;
    /**
     * Static, so it is shared by every instance and survives the fragment; synchronized because
     * cachePinyin writes it from a worker thread.
     */
    public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());

    public FragNormalLocalMusicArtistDetails() {
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across view recreation; it is detached from its old parent first,
        // since Android throws IllegalStateException when a view that already has a parent is
        // added again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_artist_details,
                    null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }

        // bindSlots uses backButton, vptrBox and vptrList, which are assigned during initView, so
        // the order matters.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((PullableListViewWithControl) vptrList).setCanPullDown(false);
        ((PullableListViewWithControl) vptrList).setCanPullUp(false);
        // Each activity creation installs a fresh adapter; getCurrentAdapter reads it back from
        // the list view.
        vptrList.setAdapter(createAdapter());

        // Each single quote in the artist name is doubled, the form SQL string literals use, e.g.
        // O'Brien becomes O''Brien.
        pageItem = new MusicSplitPageItem(true, 50, 1, 0, artistName.replace("'", "''"), true);
        startLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping view references lets the views be collected; later code tests vptrList, vptrBox
        // and pageItem for null before using them.
        vptrView = null;
        vptrList = null;

        pageItem = null;
        artistName = null;

        cview = null;
        resources = null;
        backButton = null; // 返回按钮
        moreButton = null;
        titleView = null; // 顶部标题栏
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

        initPageView(cview);

        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);

        initPTRBox(cview);


        // Shows the artist name in uppercase, e.g. "abba" becomes "ABBA".
        titleView.setText(artistName.toUpperCase());

        // The empty message stays hidden until a load finishes with no albums.
        setEmptyText(cview, SkinResourcesUtils.resolveString("search_NO_Result"));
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

        // Pulling is switched off in onActivityCreated, so both callbacks only finish the gesture
        // and nothing reloads.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollUpdated(AbsListView view, int firstVisibleItem,
                                        int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                // Any scroll-state change marks the adapter as scrolling; loadAlbums and
                // refreshEmptyView set it back to false.
                LocalNormalPhoneMusicDetailsAdapter adapter = getCurrentAdapter();
                if (adapter != null) {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onItemScrolledIn(AbsListView view, int position) {
                LocalNormalPhoneMusicDetailsAdapter adapter = getCurrentAdapter();
                if (adapter != null) {
                    // Rows with no icon view found are skipped.
                    ImageView icon = FragTabPTRBase.getDestImageView(vptrList, position,
                            R.id.vicon);
                    if (icon != null) {
                        AlbumInfo o = (AlbumInfo) adapter.getItem(position);
                        if (o != null) {
                            String path = o.albumArtUri.replaceAll("http://##:" + MediaServer.serverPort, "");
                            // The thumbnail is requested as a square of the width_80 dimension in
                            // pixels.
                            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
                            // Loads as a bitmap with the memory cache on, caches the source on
                            // disk, and shows the adapter's default image while loading and on
                            // error.
                            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(adapter.getDefaultImageResId()).setErrorResId(adapter.getDefaultImageResId()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
                            GlideMgtUtil.loadStringRes(getActivity(), icon, path, config, null);
                        }
                    }
                }
            }

        });
    }

    @Override
    public void initUtils() {

        initDefaults();
    }

    private void initDefaults() {

    }

    private void startLoading() {
        // The loading indicator is hidden by the first runnable that loadAlbums posts.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        // The page fetch and pinyin lookups run off the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadAlbums();
            }
        });
        thread.start();
    }

    private void loadAlbums() {

        // Nothing is fetched when the list view is gone, since the adapter then comes back null.
        final LocalNormalPhoneMusicDetailsAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            Collection<AlbumInfo> temp = MusicPageController.getMusicPage(pageItem);
            List<AlbumInfo> albums = adapter.getAlbums();
            List<AlbumInfo> obj = new ArrayList<AlbumInfo>();
            // New albums are appended to the list the adapter returns, so each page adds to the
            // ones already shown.
            if (albums != null && albums.size() > 0) {
                obj = albums;
            }
            if (temp != null) {
                obj.addAll(temp);
                // Only the newly fetched albums are added to the pinyin cache.
                cachePinyin(temp);
            }
            // The whole merged list is sorted, so rows from earlier pages can move when a new page
            // arrives.
            Comparator<AlbumInfo> comp = getSortComparator();
            if (comp != null) {
                Collections.sort(obj, comp);
            }
            albumList = obj;
            // The page index advances only when the fetch returned items, so an empty page leaves
            // the next request on the same index.
            if (temp != null && temp.size() > 0) {
                MusicSplitPageItem item = pageItem;
                if (item != null) {
                    item.pageIndex++;
                }
            }

            adapter.setScrolling(false);

            // Adapter and view changes go through the handler, which runs them on the looper of
            // the thread that created the fragment.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    adapter.setListMode(0);
                    adapter.setAlbums(albumList);
                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    if (vptrBox != null) {
                        vptrBox.loadmoreCompleted();
                    }
                    // The empty message appears only when the merged list has no albums.
                    if (albumList != null && albumList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }

                }
            });

            // Artwork URLs are resolved after the list is first shown, so rows appear without
            // waiting; each album's albumArtUri is overwritten and the adapter is refreshed again.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < albumList.size(); i++) {
                        albumList.get(i).albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(albumList.get(i));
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
            });
            t.start();
        }
    }

    /**
     * Sorts albums by track number in ascending order.
     */
    protected Comparator<AlbumInfo> getSortComparator() {
        Comparator<AlbumInfo> comp = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareAlbums((AlbumInfo) o1, (AlbumInfo) o2);
            }

            public int compareAlbums(AlbumInfo a, AlbumInfo b) {
                int result = 0;
                // Tracks are compared as integers, so "10" sorts after "9". A null or non-numeric
                // track counts as 0.
                if (parseTrack(a.track) > parseTrack(b.track)) {
                    // Trace: a.track "10" and b.track " 9" parse to 10 and 9, so a sorts after b.
                    result = 1;
                } else if (parseTrack(a.track) == parseTrack(b.track)) {
                    result = 0;
                } else if (parseTrack(a.track) < parseTrack(b.track)) {
                    result = -1;
                }
                return result;
            }
        };
        return comp;
    }

    /**
     * Trims spaces before parsing, so " 07" gives 7; values such as "2/12" fail to parse and give
     * 0, sorting them with tracks that have no number.
     */
    private static int parseTrack(String track) {
        if (track == null) {
            return 0;
        }
        try {
            return Integer.parseInt(track.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Picks the key field by the page request's type: 2 uses the title, 0 the artist, 1 the album;
     * other types, null albums and null keys add nothing.
     */
    private void cachePinyin(Collection<AlbumInfo> data) {
        for (AlbumInfo info : data) {
            if (pageItem != null && info != null) {
                String key = null;
                // the page item's key type selects the field used as pinyin key
                if (pageItem.type == 2) {
                    key = info.title;
                } else if (pageItem.type == 0) {
                    key = info.artist;
                } else if (pageItem.type == 1) {
                    key = info.album;
                }
                // Keys already in memory are skipped; otherwise the persistent LocalPinyin store
                // is tried, and on a miss the pinyin is computed with no separator and saved
                // there.
                if (key != null && !pinyinCache.containsKey(key)) {
                    String pinyin = LocalPinyin.getPinyin(key);
                    if (pinyin == null) {
                        pinyin = PinyinUtil.toPinyinWithSeparator(key, "");
                        if (pinyin != null) {
                            LocalPinyin.insertPinyin(key, pinyin);
                        }
                    }
                    // A key whose pinyin is still null is not cached, so it is looked up again on
                    // the next load.
                    if (pinyin != null)
                        pinyinCache.put(key, pinyin);
                }
            }
        }
    }

    /**
     * The whole list is pushed with the tapped index so playback starts at that album; the host
     * activity must be a MusicContentPagersActivity for the cast.
     */
    protected void playAlbums(final int index, final List<AlbumInfo> albums) {
        SourceItemBase local = new SourceItemBase();
        local.name = IPlayQueueType.remoteLocalName;
        local.source = IPlayQueueType.remoteLocalName;
        local.searchUrl = "";
        local.loaded = false;

        MusicPushHelper.pushPlayQueue(local, albums, index);
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
    }

    /**
     * Deleting is not offered. The singer and album options show only when that field is non-null,
     * non-blank and not "<UNKNOWN>" in any letter case, so "<unknown>" hides them too.
     */
    public void showOptionsDialog(int position, List<AlbumInfo> albums) {
        setAlbumInfos(albums, position);
        setDelOption(false);
        setFavoriteOption();
        AlbumInfo current = albums.get(position);
        if (current.artist == null || current.artist.toUpperCase().equals("<UNKNOWN>") || current.artist.trim().length() == 0) {
            setSingerOption(false);
        } else {
            setSingerOption(true);
        }
        if (current.album == null || current.album.toUpperCase().equals("<UNKNOWN>") || current.album.trim().length() == 0) {
            setAlbumOption(false);
        } else {
            setAlbumOption(true);
        }
        showDlg(vptrList);
    }

    /**
     * Row taps play the albums and more-button taps open the options dialog, each with the
     * adapter's position and list.
     */
    private LocalNormalPhoneMusicDetailsAdapter createAdapter() {
        LocalNormalPhoneMusicDetailsAdapter adapter = new LocalNormalPhoneMusicDetailsAdapter(getActivity());

        adapter.setOnAlbumItemMoreClickListener(new LocalNormalPhoneMusicDetailsAdapter.OnAlbumItemMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumInfo> albums) {
                showOptionsDialog(position, albums);
            }
        });

        adapter.setOnAdapterItemClickListener(new LocalNormalPhoneMusicDetailsAdapter.OnAdapterItemClickListener() {

            @Override
            public void onItemClick(int position, List<AlbumInfo> albums) {
                playAlbums(position, albums);
            }
        });
        return adapter;
    }

    private LocalNormalPhoneMusicDetailsAdapter getCurrentAdapter() {
        // A list view with header or footer views wraps its adapter in a HeaderViewListAdapter, so
        // the inner adapter is unwrapped; the result is null when vptrList is null.
        LocalNormalPhoneMusicDetailsAdapter adapter = vptrList != null ? ((vptrList.getAdapter() instanceof HeaderViewListAdapter) ? (LocalNormalPhoneMusicDetailsAdapter) ((HeaderViewListAdapter) vptrList
                .getAdapter()).getWrappedAdapter() : (LocalNormalPhoneMusicDetailsAdapter) vptrList
                .getAdapter()) : null;
        return adapter;
    }

    /**
     * Redraws the rows and chooses between the list and the empty message from the adapter's
     * current albums.
     */
    private void refreshEmptyView() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocalNormalPhoneMusicDetailsAdapter adapter = getCurrentAdapter();
                    if (adapter != null) {
                        adapter.setScrolling(false);
                        adapter.notifyDataSetChanged();
                        if (adapter.getAlbums() != null && adapter.getAlbums().size() > 0) {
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
     * A fragment-hide menu message refreshes the list and its empty view; a skin message calls
     * updateThemeWisound.
     */
    @Override
    public void update(Observable observable, final Object data) {
        if (data instanceof MessageMenuObject) {

            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshEmptyView();
            }
        } else if (data instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
    }

    /**
     * Empty, so a skin change leaves this screen as it is.
     */
    @Override
    public void updateThemeWisound() {
    }
}
