/*
 * Shows the paged program list of one QingTing album in a pull-to-refresh list, under a header
 * with a blurred cover, a play button and a preset button. setAlbumInfo must be called before the
 * view is created, because initView, createAdapter and loadData all read albumInfo. onCreateView
 * builds or reuses the view, then onActivityCreated installs a fresh adapter and either restores
 * the items already fetched or calls loadData. Each page request is answered through
 * detailsListener, which adds to albumList and pushes it to the adapter through handler posts. The
 * play button either toggles DLNA playback or pushes the list as a play queue, and in alarm mode
 * it hands a rotated list to AlarmMusicSelectActivity instead.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.qingting.QingTingCheckSessions;
import com.galsaza.action.qingting.QingTingRequestAction;
import com.galsaza.action.qingting.QingTingRequestURLContent;
import com.galsaza.adapter.qingting.QingTingCategoriesShowDetailsAdapter;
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
import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;
import com.galsaza.model.qingting.QingTingBastChoicesShowDetailsItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Also registered as an Observer, where only MessageMenuObject notifications of type
 * TYPE_FRAGMENT_HIDE trigger a refresh of the play button.
 */
public class FragQingTingdianBoCategoriesShowDetails extends FragTabQingTingBase implements IInitView, Observer {

    /**
     * The header is inflated once and kept across view recreation; the play and preset buttons are
     * found inside it, not in cview.
     */
    public View headerView = null;
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    public ImageView headerBackground = null;
    public ImageView playButton = null;
    public ImageView presetButton = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; adapter and view updates
     * from request callbacks are posted through it.
     */
    private Handler handler = new Handler();
    private QingTingBaseAlbumInfoItem albumInfo = null;
    /**
     * One-based page number sent with each request, advanced only by load-more after a page that
     * returned items.
     */
    private int pageIndex = 1;

    /**
     * Blocks overlapping requests; cleared by both listener callbacks and by the all-loaded path
     * in loadData.
     */
    private boolean loading = false;
    /**
     * True when the last response delivered at least one item; an empty or failed page leaves
     * pageIndex unchanged so the next load-more retries it.
     */
    private boolean hasContent = false;

    public void setAlbumInfo(QingTingBaseAlbumInfoItem albumInfo) {
        this.albumInfo = albumInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to the previous container, and a view can have only
        // one parent, so it is detached before being returned again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
        } else {
            if (cview.getParent() != null)
                ((ViewGroup) cview.getParent()).removeView(cview);
        }

        // initView must run first, because bindSlots and initUtils use the buttons it looks up.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset so a reused fragment that was mid-request can issue a new request.
        loading = false;
        // Each activity creation gets a new empty adapter; items already fetched come back through
        // albumList below.
        vptrList.setAdapter(createAdapter());
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int) getResources().getDimension(R.dimen.width_150));
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_banner).setErrorResId(R.drawable.global_banner).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();
        // The large thumbnail is blurred into the header background, and the banner drawable is
        // shown if loading fails.
        GlideMgtUtil.loadBitmap(getContext(), albumInfo.extras.get("large_thumb"), config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                TtpodDetailsHeaderUtils.setBlurredImage(headerBackground, bitmap);
            }

            @Override
            public void onError() {
                BigPictureLoader.loadDrawable(headerBackground, getActivity(), R.drawable.global_banner);
            }
        });

        // A non-null albumList means pages were fetched before the view was recreated, so the list
        // is restored without a new request.
        if (null != albumList) {
            setAlbumList(albumList);
        } else {
            loadData();
        }
    }

    private void loadData() {
        if (true == loading) {
            return;
        }

        reload();
        loading = true;

        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Loading____"));

        // Hides the loading indicator after 15 seconds even if no callback arrives.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        showEmptyView(false);

        // Stops when every item reported by the server is loaded, e.g. total 120 after pages of
        // 50, 50 and 20 gives loadedCount 120. The nonzero check lets the first request through
        // while both counters are still 0.
        if ((totalCount == loadedCount) && (0 != totalCount)) {
            if (null == handler) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                loadmoreCompleted();
            } else {
                // Clearing all pending callbacks also cancels the 15-second timeout posted above
                // before the indicator is hidden here.
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        loading = false;
                        loadmoreCompleted();
                    }
                });
            }

            return;
        }

        // Requests page pageIndex of pageSize (50) programs for this album; the response goes to
        // detailsListener.
        QingTingRequestAction.requestBestChoiceShows(QingTingCheckSessions.getInstance().getToken().accessToken, albumInfo.id, pageIndex, pageSize, detailsListener);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        // Throws if albumInfo was not set before the view was created.
        titleView.setText(albumInfo.name.toUpperCase());
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        if (null == headerView)
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_albumdetail_head_layout, null);
        // The header is scanCount wide and two fifths of that high, e.g. 1080 gives a height of
        // 432.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount, (WAApplication.instance.scanCount * 2) / 5));
        headerBackground = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        presetButton = (ImageView) headerView.findViewById(R.id.vpreset);
        initPTRBox(cview);
        // cview and headerView are reused, so without this check a recreated view would add the
        // header to the list a second time.
        if (vptrList.getHeaderViewsCount() == 0)
            vptrList.addHeaderView(headerView);

        setEmptyText(cview, SkinResourcesUtils.resolveString("content_No_Playlist"));
    }

    /**
     * Turns every adapter item into an AlbumInfo and passes them as one preset. Each item must be
     * a QingTingBastChoicesShowDetailsItem for the cast; null items and failed conversions are
     * skipped.
     */
    private void addPresetAlbums() {
        QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
        if (null == adapter) {
            return;
        }

        int count = adapter.getItems() == null ? 0 : adapter.getItems().size();
        List<AlbumInfo> albumList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final QingTingBaseAlbumInfoItem model = adapter.getItems().get(i);
            if (null == model) {
                continue;
            }

            AlbumInfo info = QingTingBastChoicesShowDetailsItem.toAlbumInfo((QingTingBastChoicesShowDetailsItem) model);
            if (null == info) {
                continue;
            }

            albumList.add(info);
        }

        PresetModeItem modeItem = new PresetModeItem();

        String url = QingTingRequestURLContent.channelProgramsUrl(QingTingCheckSessions.getInstance().getToken().accessToken, albumInfo.id, pageIndex, pageSize);
        modeItem.activity = getActivity();
        modeItem.view = cview;
        modeItem.createdAt = 0;
        modeItem.imageUrl = url;
        modeItem.name = albumInfo.name;
        modeItem.position = 0;
        modeItem.type = 0;
        modeItem.source = albumInfo.extras.get("large_thumb");
        modeItem.albums = albumList;
        // The preset's song id is the album name plus a fixed suffix.
        modeItem.songId = albumInfo.name + "_#~qingting";
        modeItem.stationId = "Qingtingfm";

        modeItem.enabled = false;
        doPresetAlbums(modeItem);
    }

    @Override
    public void bindSlots() {
        // Opens the search fragment in R.id.vfrag and detaches this one.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragQingTingSearchMain subFrag = new FragQingTingSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, subFrag, true);
                FragTabUtils.detachFragment(getActivity(), FragQingTingdianBoCategoriesShowDetails.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // In alarm mode the first program is always chosen; otherwise playback is toggled or
        // started.
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bAlarmMode) {
                    playItem(0);
                } else {
                    togglePlayPause();
                }
            }
        });

        presetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addPresetAlbums();
            }
        });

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

        // Replaces the listener set just above. Pulling down only ends the refresh. Pulling up
        // moves to the next page only if the last page had items, e.g. after page 1 returns 50
        // items pageIndex becomes 2.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                reload();
                pullToRefreshLayout.refreshCompleted();

                if (null != getAdapter()) {
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (hasContent) {
                    pageIndex++;
                }

                loadData();
            }
        });
    }

    /**
     * totalCount is the server's total from the last response; loadedCount is the sum of all page
     * sizes received.
     */
    private int totalCount = 0;
    private int loadedCount = 0;
    private final int pageSize = 50;

    private void reload() {
    }

    /**
     * Finds whether the device is playing something from this list by comparing its current title,
     * album and artist with each item's name, artist and sourceType. detailsListener sets artist
     * and sourceType to the album name, and playItem sends album and artist as the album name, so
     * a queue pushed from here matches.
     */
    private boolean isPlayingInList() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (null == deviceItem) {
            return false;
        }

        DeviceInfoExt deviceExt = deviceItem.deviceInfoExt;
        QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
        if (null == adapter) {
            return false;
        }

        List<QingTingBaseAlbumInfoItem> list = adapter.getItems();
        if ((null == list) || (list.size() <= 0)) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            QingTingBaseAlbumInfoItem item = list.get(i);
            if ((deviceExt.albumInfo.title.equals(item.name)) && (deviceExt.albumInfo.album.equals(item.artist))
                    && (deviceExt.albumInfo.artist.equals(item.sourceType))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Toggles playback when the device is already playing from this list. STOPPED and
     * PAUSED_PLAYBACK send play and PLAYING sends pause; any other state sends nothing and is
     * stored unchanged. The new state is written locally at once, without waiting for the device.
     */
    private void togglePlayPause() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (null == deviceItem) {
            return;
        }

        DeviceInfoExt deviceExt = deviceItem.deviceInfoExt;
        if (isPlayingInList()) {
            String playState = deviceExt.getPlayStatus();

            if (playState.equals("STOPPED")) {
                WAApplication.instance.getDlnaServiceProvider().play();
                playState = "PLAYING";
            } else if (playState.equals("PLAYING")) {
                WAApplication.instance.getDlnaServiceProvider().pause();
                playState = "PAUSED_PLAYBACK";
            } else if (playState.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getDlnaServiceProvider().play();
                playState = "PLAYING";
            }

            deviceExt.setPlayStatus(playState);
            updatePlayButton(playState);
            return;
        }

        // When the device is not playing from this list, the whole list is queued starting at its
        // first item.
        playItem(0);
    }

    /**
     * PLAYING shows the play drawable, while STOPPED and PAUSED_PLAYBACK show the pause drawable.
     * Other states and alarm mode leave the button as it is.
     */
    private void updatePlayButton(String state) {
        if (bAlarmMode) {
            return;
        }

        if (state.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (state.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        } else if (state.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    @Override
    public void initUtils() {
        // The preset button is shown only when presets are globally enabled and the fragment is
        // not in alarm mode.
        if ((!GlobalConstant.presetDisabled) && (!bAlarmMode)) {
            presetButton.setVisibility(View.VISIBLE);
        } else {
            presetButton.setVisibility(View.GONE);
        }

        initExtra();
    }

    private void initExtra() {
    }

    /**
     * Item clicks play from the clicked position, and album clicks go to onAlbumClick, whose body
     * is empty.
     */
    private QingTingCategoriesShowDetailsAdapter createAdapter() {
        QingTingCategoriesShowDetailsAdapter adapter = new QingTingCategoriesShowDetailsAdapter(getActivity());
        adapter.setImageUrl(albumInfo.extras.get("small_thumb"));
        adapter.setCategoryName(albumInfo.name);
        adapter.setOnAlbumItemClickListener(new QingTingCategoriesShowDetailsAdapter.OnAlbumItemClickListener() {
            @Override
            public void onAlbumClick(int position, List<QingTingBaseAlbumInfoItem> list) {
                FragQingTingdianBoCategoriesShowDetails.this.onAlbumClick(position, list);
            }
        });
        adapter.setOnAdapterItemClickListener(new QingTingCategoriesShowDetailsAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<QingTingBaseAlbumInfoItem> list) {
                playItem(position);
            }
        });

        return adapter;
    }

    /**
     * Builds the play queue from all adapter items, stamping each with the large thumbnail and the
     * album name as album, creator and artist so that isPlayingInList can recognise it later.
     */
    private void playItem(int position) {
        QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
        if (null == adapter) {
            return;
        }

        int count = adapter.getItems() == null ? 0 : adapter.getItems().size();
        if (0 == count) {
            return;
        }

        List<AlbumInfo> albumList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final QingTingBaseAlbumInfoItem model = adapter.getItems().get(i);
            if (null == model) {
                continue;
            }

            model.imageUrl = albumInfo.extras.get("large_thumb");

            AlbumInfo info = QingTingBastChoicesShowDetailsItem.toAlbumInfo((QingTingBastChoicesShowDetailsItem) model);
            if (null == info) {
                continue;
            }

            info.album = albumInfo.name;
            info.creator = albumInfo.name;
            info.artist = albumInfo.name;
            albumList.add(info);
        }

        // The source entry carries the channel programs URL for the current page, marked as not
        // yet loaded.
        String url = QingTingRequestURLContent.channelProgramsUrl(QingTingCheckSessions.getInstance().getToken().accessToken, albumInfo.id, pageIndex, pageSize);
        SourceItemBase item = new SourceItemBase();
        item.name = albumInfo.name;
        item.source = "Qingtingfm";
        item.searchUrl = url;
        item.loaded = false;
        item.tag = albumInfo.name;
        item.picUrl = albumInfo.extras.get("large_thumb");
        // In alarm mode the chosen list goes to the alarm screen; otherwise it is pushed to the
        // device and a three-second wait is shown.
        if (bAlarmMode) {
            selectAlarmSong(item, albumList, position);
        } else {
            MusicPushHelper.pushPlayQueue(item, albumList, position);
            withWaiting3sShowing();
        }
    }

    /**
     * 设置闹钟铃声
     */
    private void selectAlarmSong(SourceItemBase item, List<AlbumInfo> albumList, int position) {
        // select song
        List<AlbumInfo> newList = rotateList(position, albumList);
        // The alarm list starts at the chosen program because rotateList moves it to the front.
        AlarmInstance inst = new AlarmInstance(item, newList);
        AlarmContextItem context = new AlarmContextItem("Qingtingfm", inst);
        // The alarm context is keyed by the title of the chosen program.
        context.setKey(albumList.get(position).title);

        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(context);
    }

    /**
     * Moves the item at position to the front and keeps the cyclic order, e.g. position 2 of
     * [A,B,C,D,E] gives [C,D,E,A,B], and position 0 gives a copy. Returns null for a null list or
     * a position at or beyond the size; a negative position throws from subList.
     */
    public static List<AlbumInfo> rotateList(int position, List<AlbumInfo> albumList) {
        if ((null == albumList) || (position >= albumList.size())) {
            return null;
        }
        List<AlbumInfo> newList = new ArrayList<>();
        newList.addAll(albumList.subList(position, albumList.size()));
        newList.addAll(albumList.subList(0, position));

        return newList;
    }

    /**
     * Adding a header view makes the ListView wrap its adapter in a HeaderViewListAdapter, so the
     * wrapped adapter is unwrapped before the cast.
     */
    public QingTingCategoriesShowDetailsAdapter getAdapter() {
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter)
                return (QingTingCategoriesShowDetailsAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            else
                return (QingTingCategoriesShowDetailsAdapter) vptrList.getAdapter();
        }

        return null;
    }

    /**
     * Applies the items on the handler's thread and then refreshes the play button.
     * detailsListener passes albumList itself, which later pages extend in place.
     */
    public void setAlbumList(final List<QingTingBaseAlbumInfoItem> items) {
        if (null != handler) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        updatePlayState();
                    }
                }
            });
        }
    }

    /**
     * Shows the device's state when it is playing from this list, and STOPPED otherwise. With no
     * current device it returns before notifying the adapter; with an empty list it only notifies.
     */
    public void updatePlayState() {
        if (null == handler) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {

                QingTingCategoriesShowDetailsAdapter adapter = getAdapter();

                if (adapter != null) {
                    List<QingTingBaseAlbumInfoItem> list = adapter.getItems();
                    if ((list != null) && (list.size() > 0)) {
                        DeviceItem deviceItem = WAApplication.instance.currentDevice;
                        if (null == deviceItem) {
                            return;
                        }

                        DeviceInfoExt deviceExt = deviceItem.deviceInfoExt;
                        if (isPlayingInList()) {
                            updatePlayButton(deviceExt.getPlayStatus());
                        } else {
                            updatePlayButton("STOPPED");
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void onAlbumClick(int position, List<QingTingBaseAlbumInfoItem> list) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Posts updatePlayState, which posts again, so the button refresh runs two turns of the
     * handler's queue later.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof MessageMenuObject)) {
            return;
        } else if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updatePlayState();
                }
            });
        }
    }

    private Resources resources = null;
    private List<QingTingBaseAlbumInfoItem> albumList = null;

    /**
     * Receives each page response: it updates the counters and hides the indicator at once, then
     * applies the items on the handler.
     */
    QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener detailsListener = new QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener() {

        @Override
        public void onAlbumInfos(int total, final List<QingTingBaseAlbumInfoItem> items) {
            // Cleared before the items are applied, so another load-more can start while this page
            // is still being posted.
            loading = false;
            loadmoreCompleted();

            totalCount = total;
            // A null page adds 0, e.g. pages of 50 and 20 make loadedCount 70.
            loadedCount += ((null == items) ? 0 : items.size());

            WAApplication.instance.showLoading(getActivity(), false, null);

            if ((null == getAdapter())) {
                return;
            }

            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {

                @Override
                public void run() {

                    if ((items != null) && (items.size() > 0)) {
                        hasContent = true;

                        for (int i = 0; i < items.size(); i++) {
                            QingTingBaseAlbumInfoItem e = items.get(i);
                            if (null != e) {
                                // Each program is tagged with the album thumbnail and the album
                                // name, which isPlayingInList later compares against the device's
                                // state.
                                e.imageUrl = albumInfo.extras.get("large_thumb");
                                e.artist = albumInfo.name;
                                e.sourceTag = albumInfo.name;
                                e.sourceType = albumInfo.name;
                            }
                        }

                        // The first non-empty page's list becomes albumList, and later pages are
                        // appended to it.
                        if (null == albumList) {
                            albumList = items;
                        } else {
                            albumList.addAll(items);
                        }

                        setAlbumList(albumList);
                    } else {
                        // An empty page shows the empty view, disables play and preset, and clears
                        // hasContent so the next load-more asks for the same page.
                        showEmptyView(true);
                        presetButton.setEnabled(false);
                        playButton.setEnabled(false);
                        hasContent = false;
                    }
                }
            });
        }

        @Override
        public void onError(Throwable ex) {
            loading = false;
            hasContent = false;
            loadmoreCompleted();

            WAApplication.instance.showLoading(getActivity(), false, null);
            String message = SkinResourcesUtils.resolveString("qingtingfm_Fail");
            WAApplication.instance.showToast(getActivity(), true, message);

            if ((null == albumList) || (albumList.size() <= 0)) {
                presetButton.setEnabled(false);
                playButton.setEnabled(false);
                showEmptyView(true);
            }

            setAlbumList(albumList);
        }
    };
}
