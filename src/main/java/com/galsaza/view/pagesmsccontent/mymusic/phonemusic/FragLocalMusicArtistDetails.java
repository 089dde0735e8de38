/*
 * Shows one artist's local phone tracks in a pull-to-refresh list, loading them a page at a time
 * and keeping them sorted by track number. onCreateView wires the views and listeners, and
 * onActivityCreated installs a fresh adapter and paging state, then runs the first load. Each
 * pull-up repeats loadPage, which appends the next page to the adapter's list, re-sorts it and
 * posts the UI update through a Handler. Tapping a row pushes the adapter's list to the play queue
 * from that position, and the more button opens an options dialog; pinyin for loaded items goes
 * into a static cache shared by all instances.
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

public class FragLocalMusicArtistDetails extends FragTabLocBase implements IInitView{

    private View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private TextView emptyTextView = null;
    /**
     * Created with the fragment, so its Runnables run on the looper of the thread that built this
     * object; loadPage and refreshOnHide use it to defer adapter updates.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    /**
     * Static and synchronized, so every instance and thread shares one map from a raw title,
     * artist or album string to its pinyin; entries are never removed.
     */
    private final static Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Holds the merged, sorted list from the latest loadPage so the posted Runnable can read it
     * after loadPage returns.
     */
    private List<AlbumInfo> albumInfos = null;
    private String artistName = "";
    /**
     * Paging state for the query; rebuilt in onActivityCreated and advanced by loadPage only when
     * a page comes back non-empty.
     */
    private MusicSplitPageItem pageItem = null;
    public void setArtistName(String name){
        artistName = name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; a reused view is first detached from
        // its old parent, because Android refuses to add a view that still has one.
        if (cview != null) {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        } else {
            cview = inflater.inflate(R.layout.frag_local_music_artist_details, null);
        }
        // These run on every onCreateView, including with a reused view, so listeners and title
        // are set again each time.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is set on each activity creation, so any previously loaded rows are
        // dropped and loading restarts from the new pageItem.
        vptrList.setAdapter(createAdapter());
        // single quotes are doubled so the artist name can be used in the query
        pageItem = new MusicSplitPageItem(true, 50, 1, 0, artistName.replace("'", "''"), true);
        startLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.release();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        initPTRBox(cview);
        // The title shows whatever name was set before the view was created; a later setArtistName
        // does not update it.
        titleView.setText(artistName.toUpperCase());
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
        // Pull-down triggers no new query and only ends the gesture; only pull-up calls startLoad,
        // which appends the next page.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                vptrBox.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                startLoad();
            }
        });

        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollUpdated(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onItemScrolledIn(AbsListView view, int position) {
                LocalPhoneMusicMainAdapter adapter = getMusicAdapter();
                if (adapter == null) return;
                // Returns null when the row at this position is not currently laid out, in which
                // case no image load is started.
                ImageView imageView = FragTabPTRBase.getDestImageView(FragLocalMusicArtistDetails.this.vptrList, position, R.id.vicon);
                if (imageView == null) return;
                AlbumInfo albumInfo = (AlbumInfo) adapter.getItem(position);

                int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_120);
                // Album art is requested as a square whose side is the width_120 dimension, with
                // the adapter's default image as both placeholder and error image.
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(width, width);
                ImageLoadConfig localConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(adapter.getDefaultImageResId()).setErrorResId(adapter.getDefaultImageResId()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
                GlideMgtUtil.loadStringRes(FragLocalMusicArtistDetails.this.getActivity().getApplicationContext(), imageView, albumInfo.albumArtUri, localConfig,null);
            }

            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                // Any scroll-state change marks the adapter as scrolling; loadPage and
                // refreshOnHide clear the flag again.
                LocalPhoneMusicMainAdapter adapter = getMusicAdapter();
                if (adapter != null) {
                    adapter.setScrolling(true);
                }
            }
        });
    }

    private void startLoad() {
        // Shows the blocking loading indicator; loadPage hides it right after the page query
        // returns.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        loadPage();
    }

    private void loadPage() {
        // Query result is merged into the adapter's current list; when that list is null or empty,
        // a new ArrayList is used instead.
        this.release();
        final LocalPhoneMusicMainAdapter adapter = getMusicAdapter();
        if (adapter != null) {
            Collection<AlbumInfo> page = MusicPageController.queryPage(pageItem);
            WAApplication.instance.showLoading(getActivity(), false, null);
            List<AlbumInfo> list = adapter.getAlbumList();
            List<AlbumInfo> tmp = new ArrayList<>();
            if (list == null || list.size() <= 0) list = tmp;
            if (page != null) {
                // Merged rows are re-sorted below, so a later page mixes into track order instead
                // of just following the earlier rows.
                list.addAll(page);
                cachePinyin(page);
            }
            Comparator<AlbumInfo> comparator = getComparator();
            if (comparator != null) {
                Collections.sort(list, comparator);
            }
            this.albumInfos = list;
            // The page index advances only on a non-empty page; for example, after a full page at
            // index 1 it becomes 2, while an empty page leaves it unchanged, so the next pull-up
            // asks for the same index again.
            if (page != null && page.size() > 0) {
                pageItem.pageIndex++;
            }
            adapter.setScrolling(false);
            // The adapter is refilled in a posted Runnable, which runs after loadPage returns, on
            // the handler's looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<AlbumInfo> list = FragLocalMusicArtistDetails.this.albumInfos;
                    adapter.setDisplayMode(0);
                    adapter.setAlbumList(list);
                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    FragLocalMusicArtistDetails.this.vptrBox.loadmoreCompleted();
                    if (list == null || list.size() <= 0) {
                        FragLocalMusicArtistDetails.this.showEmptyView(true);
                    } else {
                        FragLocalMusicArtistDetails.this.showEmptyView(false);
                    }
                }
            });
        }
    }

    /**
     * Protected so a subclass can change the order; a null return skips sorting in loadPage, but
     * this version never returns null.
     */
    protected Comparator<AlbumInfo> getComparator() {
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareIndex(lhs, rhs);
            }

            public int compareIndex(AlbumInfo lhs, AlbumInfo rhs) {
                int ret = 0;
                // Each track field is compared as an integer; a null or non-numeric track sorts
                // after all numbered tracks. Tracks "2" and "10" order as 2 before 10, not as
                // strings.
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
    }

    /**
     * Integer.parseInt does not trim, so "07" gives 7, while " 7" or "3/12" give Integer.MAX_VALUE
     * and tie with missing tracks.
     */
    private static int trackNumber(String track) {
        try {
            return Integer.parseInt(track);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Pinyin lookup order is the static map, then the LocalPinyin store, then a fresh conversion
     * that is written back to LocalPinyin; only non-null results are cached, so a null result is
     * looked up again on the next load.
     */
    private void cachePinyin(Collection<AlbumInfo> infos) {
        for (AlbumInfo albumInfo : infos) {
            if (pageItem == null || albumInfo == null) continue;
            String buf = null;
            // Which field is cached depends on pageItem.type: 2 picks the title, 0 the artist, 1
            // the album, and any other type caches nothing.
            if (pageItem.type == 2) {
                buf = albumInfo.title;
            } else if (pageItem.type == 0) {
                buf = albumInfo.artist;
            } else if (pageItem.type == 1) {
                buf = albumInfo.album;
            }
            if (buf == null) continue;
            if (pinyinCache.containsKey(buf)) continue;
            String py = LocalPinyin.getPinyin(buf);

            if (py == null) {
                py = PinyinUtil.toPinyinWithSeparator(buf, "");

                if (py != null) {
                    LocalPinyin.insertPinyin(buf, py);
                }
            }

            if (py != null) {
                pinyinCache.put(buf, py);
            }
        }
    }

    /**
     * The queue source is marked with the remote-local name, an empty search URL and loaded false,
     * and playback starts at the tapped position within the given list.
     */
    protected void pushToPlayQueue(int position, List<AlbumInfo> albumInfos) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.name = IPlayQueueType.remoteLocalName;
        sourceItem.source = IPlayQueueType.remoteLocalName;
        sourceItem.searchUrl = "";
        sourceItem.loaded = false;
        MusicPushHelper.pushPlayQueue(sourceItem, albumInfos, position);
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
    }

    /**
     * prevPosition must be a valid index into dataSource, since the item is read with get.
     */
    public void showItemOptions(int prevPosition, List<AlbumInfo> dataSource) {
        setAlbumInfos(dataSource, prevPosition);
        setDelOption(false);
        setFavoriteOption();
        AlbumInfo musicItem = dataSource.get(prevPosition);
        // Artist and album options are enabled only for a non-null, non-blank value that is not
        // "<UNKNOWN>" in any letter case; for example, "<unknown>" or "   " disable the option.
        if (musicItem.artist != null
                && !musicItem.artist.toUpperCase().equals(
                "<UNKNOWN>")
                && musicItem.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }
        if (musicItem.album != null
                && !musicItem.album.toUpperCase().equals(
                "<UNKNOWN>")
                && musicItem.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }
        showDlg(vptrList);
    }

    /**
     * Row clicks push the clicked list to the play queue, while the more button on a row opens the
     * options dialog for that position.
     */
    private LocalPhoneMusicMainAdapter createAdapter() {
        LocalPhoneMusicMainAdapter adapter = new LocalPhoneMusicMainAdapter(getActivity());
        adapter.setOnAlbumItemMoreClickListener(new LocalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumInfo> infos) {
                showItemOptions(position, infos);
            }
        });
        adapter.setOnAdapterItemClickListener(new LocalPhoneMusicMainAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> infos) {
                pushToPlayQueue(position, infos);
            }
        });
        return adapter;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist, so
     * the wrapped adapter is unwrapped here; the result is null when the list or its adapter is
     * not set.
     */
    private LocalPhoneMusicMainAdapter getMusicAdapter() {
        LocalPhoneMusicMainAdapter adapter = null;
        if (vptrList == null) {
            return adapter;
        }
        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) vptrList.getAdapter();
            adapter = (LocalPhoneMusicMainAdapter) headerAdapter.getWrappedAdapter();
        } else {
            adapter = (LocalPhoneMusicMainAdapter) vptrList.getAdapter();
        }
        return adapter;
    }

    private void release() {

    }

    /**
     * Posted so the adapter refresh and empty-view toggle run on the handler's looper, not inside
     * the observer callback.
     */
    private void refreshOnHide() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocalPhoneMusicMainAdapter adapter = getMusicAdapter();
                    if (adapter != null) {
                        adapter.setScrolling(false);
                        adapter.notifyDataSetChanged();
                        if (adapter.getAlbumList() == null
                                || adapter.getAlbumList().size() <= 0) {
                            showEmptyView(true);
                        } else {
                            showEmptyView(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reacts only to menu messages of the fragment-hide type; every other notification is
        // ignored.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                this.refreshOnHide();
            }
        }
    }
}
