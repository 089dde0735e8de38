/*
 * A fragment listing the tracks of one album, loaded page by page through MusicPageController and
 * kept sorted by track number. setAlbumKey must be called before the view is created: initView
 * shows the key as the title, and onActivityCreated builds the page query from it. Each load,
 * triggered first by onActivityCreated and then by each pull-up, shows a loading dialog and
 * queries the next page. It appends the page to the rows already in the adapter, re-sorts them and
 * advances the page index, then posts the adapter update to the handler. Row clicks play the list
 * from that row, and "more" clicks open an options dialog.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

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
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.phonemusic.LocalPhoneMusicMainAdapter;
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

public class FragLocalMusicAlbumDetails extends FragTabLocBase implements IInitView {
    /**
     * Static and synchronized, so it is shared by every instance and outlives any one fragment.
     * cachePinyin fills it with the pinyin of each key.
     */
    public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<>());

    private View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    protected Handler handler = new Handler();

    private Resources resources = null;

    private List<AlbumInfo> albumInfos = null;
    /**
     * Used both as the page title and as the query key; the empty default yields a blank title.
     */
    private String albumKey = "";
    /**
     * Holds the query and its current page index. It is created in onActivityCreated, so it is
     * null before that.
     */
    private MusicSplitPageItem pageItem = null;


    public FragLocalMusicAlbumDetails() {
    }

    /**
     * Must be called before onCreateView, because initView and onActivityCreated both read the
     * key.
     */
    public void setAlbumKey(String key) {
        this.albumKey = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is reused across onCreateView calls and detached from any former parent
        // first, since a View can have only one parent.
        if (cview == null) {
            cview = inflater
                    .inflate(
                            R.layout.frag_local_music_artist_details,
                            null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        vptrList.setAdapter(createAdapter());
        // Each single quote in the key is doubled so the key can sit inside a single-quoted
        // literal. For example, "Rock 'n' Roll" becomes "Rock ''n'' Roll".
        pageItem = new MusicSplitPageItem(true, 50, 1, 1, albumKey.replace("'", "''"), true);
        // Must follow the pageItem assignment, because loadAlbums reads and advances pageItem.
        reloadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // INVISIBLE keeps the header layout unchanged while hiding the button.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        initPTRBox(cview);
        // The title is the album key in upper case.
        titleView.setText((albumKey.toUpperCase()));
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

        // Pull-down only ends the gesture. Pull-up fetches the next page, and that gesture is
        // ended by the runnable loadAlbums posts.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                vptrBox.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                reloadData();
            }
        });
        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                // Every scroll-state change sets the scrolling flag; loadAlbums and
                // refreshEmptyView clear it.
                LocalPhoneMusicMainAdapter adapter = currentAdapter();
                if(adapter != null) {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScrollUpdated(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onItemScrolledIn(AbsListView view, int scrolledInPosition) {
                LocalPhoneMusicMainAdapter adapter = currentAdapter();
                if(adapter != null) {
                    ImageView iconIView = FragTabPTRBase.getDestImageView(vptrList, scrolledInPosition, R.id.vicon);
                    if(iconIView != null) {
                        AlbumInfo albuminfo = (AlbumInfo) adapter.getItem(scrolledInPosition);
                        // Artwork is loaded square at the width_120 dimension, with the adapter's
                        // default image as placeholder and error image.
                        int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_120);
                        ImageLoadConfig.OverrideSize tImageSize = new ImageLoadConfig.OverrideSize(size, size);
                        ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(adapter.getDefaultImageResId()).setErrorResId(adapter.getDefaultImageResId()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(tImageSize).build();
                        // The application context is used here, and the art URI is passed as
                        // stored, without rewriting.
                        GlideMgtUtil.loadStringRes(getActivity().getApplicationContext(), iconIView, albuminfo.albumArtUri, loadConfig, null);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    private void reloadData() {
        // The loading dialog opened here is closed in loadAlbums right after the page query
        // returns.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        loadAlbums();
    }

    protected Comparator<AlbumInfo> createComparator() {
        Comparator<AlbumInfo> c = new Comparator<AlbumInfo>() {
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                // Ordering depends only on the track field.
                return this.compareTrack(lhs, rhs);
            }

            // Tracks are compared as integers, so "10" sorts after "9". A null or non-numeric
            // track sorts after all numbered tracks.
            public int compareTrack(AlbumInfo lhs, AlbumInfo rhs) {
                int ret = 0;
                // For example, "12" against "3" compares 12 > 3 and returns 1, so track 3 comes
                // first.
                if (trackNumber(lhs.track) > trackNumber(rhs.track)) {
                    ret = 1;
                } else if (trackNumber(lhs.track) == trackNumber(rhs.track)) {
                    ret = 0;
                } else if (trackNumber(lhs.track) < trackNumber(rhs.track)) {
                    ret = -1;
                }
                return ret;
            }
        };
        return c;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for text such as "3/12" or
     * " 3", so all of these map to Integer.MAX_VALUE.
     */
    private static int trackNumber(String track) {
        try {
            return Integer.parseInt(track);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }


    private void loadAlbums() {
        releaseResources();

        final LocalPhoneMusicMainAdapter adapter = currentAdapter();
        if (adapter != null) {
            // The page query runs on the calling thread before the loading dialog is dismissed.
            final Collection<AlbumInfo> albums = MusicPageController.queryPage(pageItem);
            WAApplication.instance.showLoading(getActivity(), false, null);
            List<AlbumInfo> currentInfos = adapter.getAlbumList();
            List<AlbumInfo> displayInfos = new ArrayList<AlbumInfo>();
            // When the adapter already has rows, the new page is appended to that same list
            // object; otherwise a fresh list is used.
            if (currentInfos != null && currentInfos.size() > 0) {
                displayInfos = currentInfos;
            }
            if (albums != null) {
                displayInfos.addAll(albums);
                // Only the newly fetched page is passed to cachePinyin, not rows loaded earlier.
                cachePinyin(albums);
            }

            final Comparator<AlbumInfo> comparator = createComparator();
            if (comparator != null) {
                // The whole accumulated list is re-sorted after each page, so later pages merge
                // into track order. Tracks 1 and 3 from page one plus track 2 from page two become
                // 1, 2, 3.
                Collections.sort(displayInfos, comparator);
            }

            albumInfos = displayInfos;
            // The index advances only when the page returned rows, so after an empty page the next
            // pull-up asks for the same page again.
            if (albums != null && albums.size() > 0) {
                pageItem.pageIndex++;
            }
            adapter.setScrolling(false);

            // The adapter refresh, the end of the load-more gesture and the empty-view toggle
            // happen later, when the handler runs this runnable.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<AlbumInfo> infos = albumInfos;
                    adapter.setDisplayMode(0);
                    adapter.setAlbumList(infos);
                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();
                    if (infos != null && infos.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });


        }

    }

    /**
     * The field used as the key depends on pageItem.type: 2 uses the title, 0 the artist and 1 the
     * album. A key already in pinyinCache is skipped. Otherwise the stored value from LocalPinyin
     * is used, or pinyin is computed with an empty separator and stored there. Null albums are
     * skipped, and null results are never cached.
     */
    private void cachePinyin(Collection<AlbumInfo> albums) {
        for (AlbumInfo album : albums) {
            if (pageItem == null || album == null)
                continue;
            String key = null;
            int type = pageItem.type;
            if (type == 2) {
                key = album.title;
            } else if (type == 0) {
                key = album.artist;
            } else if (type == 1) {
                key = album.album;
            }
            if (key != null && !pinyinCache.containsKey(key)) {
                String result = LocalPinyin.getPinyin(key);
                if (result == null) {
                    result = PinyinUtil.toPinyinWithSeparator(key, "");
                    if (result != null) {
                        LocalPinyin.insertPinyin(key, result);
                    }
                }
                if (result != null) pinyinCache.put(key, result);
            }
        }
    }

    /**
     * Queues the given list from index under the remote-local source name, then opens the menu
     * page; the activity must be a MusicContentPagersActivity.
     */
    protected void playAlbumList(int index, List<AlbumInfo> albumInfos) {
        SourceItemBase simple_sourceItemObj = new SourceItemBase();
        simple_sourceItemObj.name = IPlayQueueType.remoteLocalName;
        simple_sourceItemObj.source = IPlayQueueType.remoteLocalName;
        simple_sourceItemObj.searchUrl = "";
        simple_sourceItemObj.loaded = false;
        MusicPushHelper.pushPlayQueue(simple_sourceItemObj, albumInfos, index, new Object[0]);
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
    }

    /**
     * index must be within albumInfosTmp. The singer and album options are each enabled only for a
     * non-null, non-blank value other than "<UNKNOWN>" in any letter case.
     */
    public void showItemOptions(int index, List<AlbumInfo> albumInfosTmp) {
        setAlbumInfos(albumInfosTmp, index);

        setDelOption(false);
        setFavoriteOption();
        AlbumInfo albumInfo = albumInfosTmp.get(index);
        if (albumInfo.artist != null && !albumInfo.artist.toUpperCase().equals("<UNKNOWN>") && albumInfo.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }
        if (albumInfo.album != null && !albumInfo.album.toUpperCase().equals("<UNKNOWN>") && albumInfo.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }
        showDlg(vptrList);
    }

    /**
     * A "more" click opens the options dialog, and a row click plays the list from that row.
     */
    private LocalPhoneMusicMainAdapter createAdapter() {
        LocalPhoneMusicMainAdapter adapter = new LocalPhoneMusicMainAdapter(getActivity());
        adapter.setOnAlbumItemMoreClickListener(new LocalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {
            @Override
            public void onMoreClick(int index, List<AlbumInfo> albumInfosTmp) {
                showItemOptions(index, albumInfosTmp);
            }
        });
        adapter.setOnAdapterItemClickListener(new LocalPhoneMusicMainAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int index, List<AlbumInfo> albums) {
                playAlbumList(index, albums);
            }
        });
        return adapter;
    }

    private LocalPhoneMusicMainAdapter currentAdapter() {
        // The list may wrap the adapter in a HeaderViewListAdapter, which is unwrapped here. The
        // method returns null while vptrList is null.
        return vptrList != null ? vptrList.getAdapter() instanceof HeaderViewListAdapter ? (LocalPhoneMusicMainAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter() : (LocalPhoneMusicMainAdapter) vptrList.getAdapter() : null;
    }

    private void releaseResources() {
    }

    private void refreshEmptyView() {
        if (handler != null) {
            // Runs later on the handler's thread. It clears the scrolling flag, redraws, and shows
            // the empty view only when the adapter's list is null or empty.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocalPhoneMusicMainAdapter adapter = currentAdapter();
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

    @Override
    public void update(Observable observable, Object data) {
        // Only fragment-hide menu messages cause a refresh; any other notification is ignored.
        if(data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            refreshEmptyView();
        }
    }
}
