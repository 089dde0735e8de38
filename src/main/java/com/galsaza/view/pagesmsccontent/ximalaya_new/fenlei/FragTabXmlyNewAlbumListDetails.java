/*
 * Shows the tracks of one album, chosen through setHotItem, as a list under a blurred cover
 * header, with play, preset and search controls. The first resume fetches page 1 (50 tracks,
 * ascending) through XmlyNewHttpRequestAction with the callback field. Each result is converted to
 * AlbumInfo, appended to albumInfos and posted to the adapter, so albumInfos grows across every
 * page that is loaded. The loading flag allows only one request at a time, and page and hasMore
 * drive pull-up paging. The play button pushes a play queue or toggles the current device's
 * playback; in alarm mode it instead hands the album to the hosting AlarmMusicSelectActivity.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListDetailCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ximalaya_new.XmlyNewAlbumListDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmInstance;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumInfo;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabXmlyNewAlbumListDetails extends FragTabXmlyNewBase implements IInitView {
    XmlyNewAlbumListDetailAdapter adapter;

    /**
     * Created in the constructor, so runnables run on the Looper of the thread that built the
     * fragment; every view update below is posted through it.
     */
    Handler handler;
    /**
     * Set by loadAlbums and cleared in both callback paths, so a second request cannot start while
     * one is pending.
     */
    private boolean loading;
    private TextView titleText;
    private Button backButton;
    private Button moreButton;
    private ImageView headerImage;
    private TextView emptyHintText;
    private Button presetButton;
    private Button playButton;
    private XmlyNewAlbumListHotItem hotItem;
    /**
     * Every track loaded so far, across all pages; it outlives a resume, so later resumes
     * redisplay it instead of fetching again.
     */
    private List<AlbumInfo> albumInfos;
    /**
     * True when the last response produced at least one playable track; only then does a load-more
     * advance the page.
     */
    private boolean hasMore;
    /**
     * One-based page number sent with each request; paging moves it by one in either direction.
     */
    private int page;
    /**
     * firstVisible and lastVisible hold the latest onScroll range as list positions including the
     * header, with lastVisible exclusive.
     */
    private int firstVisible;
    private int lastVisible;

    /**
     * Must be called before the fragment shows its views, since the cover, title and every request
     * read hotItem's fields.
     */
    public void setHotItem(XmlyNewAlbumListHotItem hotItem) {
        this.hotItem = hotItem;
    }

    public FragTabXmlyNewAlbumListDetails() {
        handler = new Handler();
        loading = false;
        titleText = null;
        backButton = null;
        moreButton = null;
        emptyHintText = null;
        hotItem = null;
        albumInfos = new ArrayList<>();
        hasMore = false;
        page = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_albumlist_detail;
    }

    public void reloadData() {
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        showContentView(true);
        // The header image matches the header view: full scanCount wide and two fifths of it high,
        // e.g. 1080 gives 1080 by 432.
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5);
        ImageLoadConfig config1 = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
            .setSkipMemoryCache(false).setAsBitmap(true)
            .setPlaceHolderResId(R.drawable.global_banner)
            .setErrorResId(R.drawable.global_banner)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .setSize(size).build();
        // The banner drawable is shown while loading; a decoded bitmap is blurred into the header,
        // and a failure loads the banner drawable instead.
        GlideMgtUtil.loadBitmap(getContext(), hotItem.coverUrl, config1, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap res) {
                TtpodDetailsHeaderUtils.setBlurredImage(headerImage, res);
            }

            @Override
            public void onError() {
                BigPictureLoader.loadDefault(headerImage, getActivity(), R.drawable.global_banner);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume fetches; later resumes reuse the cached tracks and only redraw them and
        // resync the play button.
        if (albumInfos.isEmpty()) {
            loadAlbums();
        } else {
            refreshList(albumInfos);
            syncPlayStatus();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        // Inflated with no parent, so the layout params are set explicitly on the next line to
        // size the header row.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
        v.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5));
        headerImage = v.findViewById(R.id.vcontent_header_img);
        presetButton = v.findViewById(R.id.vpreset);
        playButton = v.findViewById(R.id.vplay);
        emptyHintText = cview.findViewById(R.id.id_emptylable);
        titleText = cview.findViewById(R.id.vtitle);
        backButton = cview.findViewById(R.id.vback);
        moreButton = cview.findViewById(R.id.vmore);

        // The more button is shown here and opens the search page when tapped.
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        // The title is upper-cased from hotItem, which must already be set.
        titleText.setText(hotItem.title.toUpperCase());
        initPTRBox(cview);
        adapter = createAdapter();
        vptrList.addHeaderView(v);
        vptrList.setOnScrollListener(scrollListener);
        vptrList.setAdapter(adapter);
        emptyHintText.setText(SkinResourcesUtils.resolveString("ximalaya_No_Results"));
        emptyHintText.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the adapter holds tracks; the preset records the album's browse URL for
     * the current page at 50 per page, plus the title and cover.
     */
    private void presetAlbums() {
        if (adapter != null) {
            List<AlbumInfo> list = adapter.getItems();
            if (list != null && list.size() > 0) {
                PresetModeItem item = new PresetModeItem();
                String url = XmlyNewHttpRequestAction.buildAlbumBrowseUrl(hotItem.id, "asc", page, 50);
                item.activity = getActivity();
                item.view = cview;
                item.createdAt = 0L;
                item.imageUrl = url;
                item.name = hotItem.title;
                item.position = page;
                item.type = 1;
                item.source = hotItem.coverUrl;
                item.albums = new ArrayList<>();
                // The key joins the album title and a timestamp tag, so presetting the same album
                // twice gives distinct keys.
                item.songId = hotItem.title + PresetModeItem.generateTimestampTag();
                item.stationId = "Ximalaya";
                item.enabled = false;
                new PubPresetFuc().doPresetAlbums(item);
            }
        }
    }

    /**
     * Matches the device's current track against each listed track by title, album and artist; the
     * first match returns true. The adapter must already exist.
     */
    private boolean isCurrentAlbumPlaying() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt devInfoExt = deviceItem.deviceInfoExt;
            List<AlbumInfo> list = adapter.getItems();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    AlbumInfo info = list.get(i);
                    if (devInfoExt.albumInfo.title.equals(info.title) &&
                        devInfoExt.albumInfo.album.equals(info.album) &&
                        devInfoExt.albumInfo.artist.equals(info.artist)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Posted to the handler so it runs after any pending list update; a track from another album
     * shows as STOPPED.
     */
    private void syncPlayStatus() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceItem deviceItem = WAApplication.instance.currentDevice;
                    if (deviceItem != null) {
                        DeviceInfoExt devInfoExt = deviceItem.deviceInfoExt;
                        if (isCurrentAlbumPlaying()) {
                            updatePlayButton(devInfoExt.getPlayStatus());
                        } else {
                            updatePlayButton("STOPPED");
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing while the list is empty or no device is selected. In alarm mode it always
     * starts with the first track.
     */
    private void onPlayClicked() {
        if (adapter.getItems() != null && adapter.getItems().size() > 0) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem != null) {
                if (bAlarmMode) {
                    playFromIndex(0);
                } else {
                    DeviceInfoExt devInfoExt = deviceItem.deviceInfoExt;
                    // When this album is already on the device, the button toggles: STOPPED and
                    // PAUSED_PLAYBACK call play and become PLAYING, and PLAYING calls pause and
                    // becomes PAUSED_PLAYBACK.
                    if (isCurrentAlbumPlaying()) {
                        String action = devInfoExt.getPlayStatus();
                        if (action.equals("STOPPED")) {
                            // start playing
                            WAApplication.instance.getDlnaServiceProvider().play();
                            action = "PLAYING";
                        } else if (action.equals("PLAYING")) {
                            // to pause
                            WAApplication.instance.getDlnaServiceProvider().pause();
                            action = "PAUSED_PLAYBACK";
                        } else if (action.equals("PAUSED_PLAYBACK")) {
                            // to resume to play
                            WAApplication.instance.getDlnaServiceProvider().play();
                            action = "PLAYING";
                        }

                        // The new status is stored and shown straight away, without waiting for
                        // the device to report it; an unknown status is written back unchanged.
                        devInfoExt.setPlayStatus(action);
                        updatePlayButton(action);
                    } else {
                        // Otherwise this album is not playing, so a new queue starts at the first
                        // track.
                        playFromIndex(0);
                    }
                }
            }
        }
    }

    /**
     * The source's searchUrl names the same album browse URL, page and page size as the requests,
     * so the receiver can refetch the queue.
     */
    private void playFromIndex(int index) {
        if (adapter != null) {
            List<AlbumInfo> list = adapter.getItems();
            if (list != null && list.size() > 0) {
                SourceItemBase si = new SourceItemBase();
                si.name = hotItem.title;
                si.source = "Ximalaya";
                si.searchUrl = "";
                si.loaded = false;
                si.searchUrl = XmlyNewHttpRequestAction.buildAlbumBrowseUrl(hotItem.id, "asc", page, 50);
                if (bAlarmMode) {
                    // lastPlayIndex is one-based, e.g. index 0 is stored as "1", and the name is
                    // prefixed with the chosen track's title.
                    si.lastPlayIndex = "" + (index + 1);
                    si.name = list.get(index).title + " - " + hotItem.title;
                    showAlarmSelection(si, list);
                } else {
                    MusicPushHelper.pushPlayQueue(si, list, index);
                    withWaiting3sShowing();
                }
            }
        }
    }

    /**
     * Requires the hosting activity to be an AlarmMusicSelectActivity; the alarm entry is keyed by
     * the source name built in playFromIndex.
     */
    private void showAlarmSelection(SourceItemBase si, List<AlbumInfo> list) {
        AlarmInstance alarm = new AlarmInstance(si, list);
        AlarmContextItem item = new AlarmContextItem("Ximalaya", alarm);
        item.setKey(si.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(item);
    }

    /**
     * Does nothing in alarm mode. STOPPED and PAUSED_PLAYBACK both show the
     * select_icon_mymusic_pause drawable and PLAYING shows select_icon_mymusic_play; any other
     * status leaves the background as it is.
     */
    private void updatePlayButton(final String status) {
        if (!bAlarmMode) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status.equals("STOPPED")) {
                            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                        } else if (status.equals("PLAYING")) {
                            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                        } else if (status.equals("PAUSED_PLAYBACK")) {
                            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain search = new FragTabXmlyNewSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, search, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // A pull-down completes at once and clears the adapter's scrolling flag; no new page is
        // requested on that path.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout refreshableLayout) {
                reloadData();
                refreshableLayout.refreshCompleted();
                adapter.setScrolling(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout refreshableLayout) {
                // The page advances only after a response with tracks and while no request is
                // pending. For example, page 1 returned tracks, so the pull asks for page 2; if
                // page 1 was empty, page 1 is asked for again.
                if (hasMore && !loading) {
                    page++;
                }
                loadAlbums();
            }
        });

        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presetAlbums();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });
    }

    /**
     * Cover art for rows is loaded only once scrolling stops, using the range recorded by the most
     * recent onScroll.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            adapter.setScrolling(true);
            // State 0 is AbsListView.SCROLL_STATE_IDLE.
            if (scrollState == 0) {
                loadCoverImages(firstVisible, lastVisible);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstVisible = firstVisibleItem;
            lastVisible = firstVisibleItem + visibleItemCount;
        }
    };

    // List positions are shifted by one because of the header view
    private void loadCoverImages(int first, int last) {
        List<AlbumInfo> list = adapter.getItems();
        // Child indexes count from the first visible row. For example, firstVisible 3 and
        // lastVisible 7 load list items 2 to 5 into children 0 to 3.
        for (int i = first - 1; i < last - 1; i++) {
            View child = vptrList.getChildAt(i - first + 1);
            if (child != null) {
                ImageView icon = child.findViewById(R.id.vicon);
                if (icon != null) {
                    // Each icon is requested at the width_80 dimension in both directions, with
                    // the adapter's default image as placeholder and error.
                    int pixel = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(pixel, pixel);
                    ImageLoadConfig config1 = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(adapter.getDefaultImageResId())
                        .setErrorResId(adapter.getDefaultImageResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(size).build();
                    GlideMgtUtil.loadStringRes(getContext(), icon, list.get(i).albumArtUri, config1, null);
                }
            }
        }
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Presets are hidden when the global flag is set and always in alarm mode.
        if (GlobalConstant.hidePreset || bAlarmMode) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading flag is set before the request goes out, so a second pull while waiting is
     * dropped; the loading dialog stays up until a callback path hides it.
     */
    private void loadAlbums() {
        if (!loading) {
            loading = true;
            reloadData();

            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("ximalaya_Loading____"));
            XmlyNewHttpRequestAction.fetchAlbumTracks(this.hotItem.id, "asc", this.page, 50, this.callback);
        }
    }

    /**
     * Both paths clear loading first and end the pull footer, so paging can resume whether the
     * request worked or failed.
     */
    IXmlyNewAlbumListDetailCallback callback = new IXmlyNewAlbumListDetailCallback() {
        @Override
        public void onAlbumListDetailLoaded(XmlyNewAlbumListItem albumInfo, List<XmlyNewBaseItem> trackerList) {
            loading = false;
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
            // The albumInfo argument is not used; only the track list is appended.
            appendAlbums(trackerList);
            syncPlayStatus();
        }

        @Override
        public void onError(Throwable error) {
            loading = false;
            // A failed load-more puts the page back, so the next pull asks for it again.
            if (hasMore) {
                page--;
            }
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Redraws what is already loaded, which shows the empty hint if nothing has loaded
            // yet.
            refreshList(albumInfos);
        }
    };

    /**
     * Each item is cast to XmlyNewAlbumListDetailItem, so the callback must deliver only that
     * type; items without a play URL are dropped.
     */
    private void appendAlbums(List<XmlyNewBaseItem> list) {
        List<AlbumInfo> newItems = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                XmlyNewBaseItem item = list.get(i);
                AlbumInfo info = toAlbumInfo((XmlyNewAlbumListDetailItem) item);
                if (info != null) {
                    newItems.add(info);
                }
            }
        }

        // A page with no playable tracks, including a null or empty list, turns hasMore off and
        // stops page advances.
        if (newItems == null || newItems.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        if (newItems != null && newItems.size() > 0) {
            albumInfos.addAll(newItems);
        }
        // Redrawn even when nothing was added, so an empty first page shows the empty hint.
        refreshList(albumInfos);
    }

    /**
     * An empty or null list shows the hint and disables the play and preset buttons; the adapter
     * receives the same list either way.
     */
    private void refreshList(final List<AlbumInfo> albums) {
        if (handler != null && adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (albums != null && albums.size() > 0) {
                        emptyHintText.setVisibility(View.GONE);
                    } else {
                        playButton.setEnabled(false);
                        presetButton.setEnabled(false);
                        emptyHintText.setVisibility(View.VISIBLE);
                    }
                    adapter.setItems(albums);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns null when the item has no play URL. The album fields come from hotItem, albumCover
     * holds the formatted creation time and playCount2 holds the play count.
     */
    private AlbumInfo toAlbumInfo(XmlyNewAlbumListDetailItem item) {
        AlbumInfo info = null;
        if (item.playUrl != null) {
            info = new XmlyNewAlbumInfo();
            info.songId = item.id;
            info.title = item.title;
            info.creator = item.announcer;
            info.artist = item.announcer;
            info.duration = 0L;
            info.album = hotItem.title;
            info.albumId = hotItem.id;
            info.sourceType = "Ximalaya";
            info.track = "0";
            info.albumArtUri = item.coverUrl;
            info.playUri = item.playUrl;
            ((XmlyNewAlbumInfo) info).albumCover = XmlyNewHttpRequestAction.formatTimestamp(item.createdAt);
            ((XmlyNewAlbumInfo) info).playCount2 = item.playCount;
        }
        return info;
    }

    /**
     * In alarm mode the per-row more button is hidden. A row tap passes its position straight to
     * playFromIndex.
     */
    private XmlyNewAlbumListDetailAdapter createAdapter() {
        XmlyNewAlbumListDetailAdapter adapter = new XmlyNewAlbumListDetailAdapter(getActivity());
        adapter.setHideMoreButton(bAlarmMode);
        adapter.setOnItemClickListener(new XmlyNewAlbumListDetailAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> info) {
                playFromIndex(position);
            }
        });
        adapter.setOnMoreBtnClickListener(new XmlyNewAlbumListDetailAdapter.IOnMoreBtnClickListener() {
            @Override
            public void onMoreBtnClick(int position, List<AlbumInfo> albums) {
                // The menu is filled from the tapped row, with the custom-list option on and the
                // album and singer options off, then shown against the list.
                setAlbumInfos(albums, position);

                setFavoriteOption();
                setCustomListOption(true);
                setNextPlayOptionStatus();
                setAlbumOption(false);
                setSingerOption(false);
                showDlg(vptrList);
            }
        });
        return adapter;
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdapter();
                            syncPlayStatus();
                        }
                    });
                }
            }
        }
    }
}
