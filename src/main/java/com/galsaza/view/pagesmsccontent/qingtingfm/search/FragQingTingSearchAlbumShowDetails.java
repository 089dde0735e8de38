/*
 * Shows the program list for one QingTing search result, with a blurred header image, a play
 * button and a preset button, and loads further pages when the user pulls up. onCreateView
 * inflates or reuses the root view, then initView builds the header, bindSlots wires the clicks
 * and initUtils sets up the preset button; onActivityCreated then installs the adapter, loads the
 * header bitmap and asks for the first page. requestAlbums and albumInfoListener share the paging
 * state (page, loading, hasItems, total, loadedCount) and append each page to albumItems.
 * updateAlbums then pushes albumItems into the adapter on the handler's thread. setSearchItems
 * must be called before the view is created, because initView, createAdapter and every request
 * read searchItems without a null check.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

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
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;
import com.galsaza.model.qingting.QingTingBastChoicesShowDetailsItem;
import com.galsaza.model.qingting.search.QingTingSearchBaseItems;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragTabQingTingBase;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Also an Observer: update only reacts to fragment-hide menu messages, by re-syncing the play
 * button.
 */
public class FragQingTingSearchAlbumShowDetails extends FragTabQingTingBase implements IInitView, Observer {

    /**
     * Header row put at the top of the list; the field keeps it so a re-created view can remove
     * the old header before adding a new one.
     */
    public View headerView = null;

    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;

    /**
     * Receives either the blurred search image or the global_banner default, from the load started
     * in onActivityCreated.
     */
    public ImageView headBgView = null;
    public ImageView playButton = null;
    public ImageView presetButton = null;

    /**
     * Built when the fragment is constructed, so it posts to that thread's looper. It moves
     * network callbacks onto that thread and runs the 15-second loading timeout;
     * removeCallbacksAndMessages(null) drops every pending post at once.
     */
    public Handler handler = new Handler();

    /**
     * Supplies name, id, imageUrl and extras for the title, requests, header image and the fields
     * stamped on each item.
     */
    private QingTingSearchBaseItems searchItems = null;

    public void setSearchItems(QingTingSearchBaseItems searchItems) {
        this.searchItems = searchItems;
    }

    /**
     * One-based page index sent with each request; pull-up only advances it when the previous
     * response had items.
     */
    private int page = 1;
    /**
     * Re-entry guard: true from the moment requestAlbums starts until a response, an error or the
     * all-loaded branch clears it.
     */
    private boolean loading = false;
    /**
     * Whether the last response had items, so a failed or empty page is requested again instead of
     * skipped.
     */
    private boolean hasItems = false;
    private final int pageSize = 50;
    /**
     * total comes from the server on each response and loadedCount adds up page sizes. When they
     * are equal and non-zero, no more requests go out: with total 120 and pages of 50, 50 and 20,
     * loadedCount reaches 120 and the fourth pull-up only ends the gesture.
     */
    private int total = 0;
    private int loadedCount = 0;
    private Resources resources = null;
    /**
     * Holds every loaded page in order. The first response's list object is adopted as-is, and
     * later pages are appended to it.
     */
    private List<QingTingBaseAlbumInfoItem> albumItems = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view outlives view re-creation. It must be detached from its old parent first,
        // because Android lets a view have only one parent and adding it again would throw.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }

        // initView must run first: bindSlots and initUtils use the buttons and list it looks up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any flag left from an earlier view, so the first request below is not swallowed
        // by the guard.
        loading = false;
        // The header was added in initView, so the list wraps this adapter in a
        // HeaderViewListAdapter; getAdapter unwraps it.
        vptrList.setAdapter(createAdapter());
        int placeHolderResId = R.drawable.global_banner;
        // Decodes to scanCount wide by the width_150 dimension high, enough for a blurred
        // backdrop.
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int) getResources().getDimension(R.dimen.width_150));
        ImageLoadConfig imageCfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(placeHolderResId)
                .setErrorResId(placeHolderResId)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(overrideSize)
                .build();
        // On success the bitmap is blurred into the header; on failure the header falls back to
        // the same banner used as placeholder.
        GlideMgtUtil.loadBitmap(getContext(), searchItems.imageUrl, imageCfg, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bmp) {
                TtpodDetailsHeaderUtils.setBlurredImage(headBgView, bmp);
            }

            @Override
            public void onError() {
                BigPictureLoader.setDefaultImage(headBgView,
                        getActivity(), R.drawable.global_banner);
            }
        });
        // The first call uses page 1, since page has not been advanced yet.
        requestAlbums();
    }

    private void requestAlbums() {
        // A second pull-up while a request is in flight does nothing.
        if (loading) return;
        loading = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Loading____"));
        // safety timeout for the loading indicator
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000L);
        // Hides the empty-state text while waiting, so it only shows again after a confirmed empty
        // or failed result.
        showEmptyView(false);
        // total is 0 until the first response, so the first page is always requested even though
        // loadedCount is also 0.
        if (total == loadedCount && total != 0) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            // Clearing the queue also cancels the timeout just posted. The posted runnable then
            // hides the indicator, resets the guard and ends the load-more gesture without a
            // network call.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
            return;
        }
        // The session token comes from the QingTingCheckSessions singleton; pageSize is fixed at
        // 50.
        QingTingRequestAction.requestBestChoiceShows(QingTingCheckSessions.getInstance().getToken().accessToken, searchItems.id, page, pageSize, albumInfoListener);
    }

    QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener albumInfoListener = new QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener() {

        @Override
        public void onAlbumInfos(int searchtotal, final List<QingTingBaseAlbumInfoItem> items) {
            // The guard and the load-more gesture are released before the data is handled, so the
            // user can pull again at once.
            loading = false;
            loadmoreCompleted();
            total = searchtotal;
            // total is replaced by each response, while loadedCount keeps adding up across pages.
            loadedCount = loadedCount + items.size();
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Without an adapter the page is dropped, but the counters above have already moved.
            if (getAdapter() == null) return;

            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty page disables play and preset and clears hasItems, so the next
                    // pull-up asks for the same page number.
                    if (items == null || items.size() <= 0) {
                        showEmptyView(true);
                        presetButton.setEnabled(false);
                        playButton.setEnabled(false);
                        hasItems = false;
                        return;
                    }
                    hasItems = true;
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        QingTingBaseAlbumInfoItem item = items.get(i);
                        // Every item is stamped with the large_thumb extra and the search name.
                        // isCurrentAlbumPlaying later compares artist and sourceType against the
                        // device's album and artist.
                        if (item != null) {
                            item.imageUrl = searchItems.extras.get("large_thumb");
                            item.artist = searchItems.name;
                            item.sourceTag = searchItems.name;
                            item.sourceType = searchItems.name;
                        }
                    }

                    // The whole accumulated list goes to the adapter, not just the new page.
                    if (albumItems == null)
                        albumItems = items;
                    else
                        albumItems.addAll(items);

                    updateAlbums(albumItems);
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            // Clearing hasItems makes the next pull-up retry the page that failed.
            loading = false;
            hasItems = false;
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            String toastStr = SkinResourcesUtils.resolveString("qingtingfm_Fail");
            WAApplication.instance.showToast(getActivity(), true, toastStr);
            // Buttons are disabled and the empty text shown only if nothing loaded before; earlier
            // pages stay usable.
            if (albumItems == null || albumItems.size() <= 0) {
                presetButton.setEnabled(false);
                playButton.setEnabled(false);
                showEmptyView(true);
            }
            // Re-posts whatever is already loaded, which may still be null after a failure on the
            // first page.
            updateAlbums(albumItems);
        }
    };

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        // The title shows the search result's name in upper case.
        titleView.setText(searchItems.name.toUpperCase());
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        // On re-creation the previous header is removed first, so headers do not pile up in the
        // list.
        if (headerView != null && vptrList != null) {
            vptrList.removeHeaderView(headerView);
        }
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_albumdetail_head_layout, null);
        // Header is scanCount wide and two-fifths of that high; for example, 1080 gives 1080 ×
        // 432.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5));
        headBgView = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        presetButton = (ImageView) headerView.findViewById(R.id.vpreset);
        // The header goes in before onActivityCreated calls setAdapter.
        initPTRBox(cview);
        vptrList.addHeaderView(headerView);

        String emptyStr = SkinResourcesUtils.resolveString("content_No_Playlist");
        setEmptyText(cview, emptyStr);
    }

    /**
     * Presets the loaded items: each one is cast to QingTingBastChoicesShowDetailsItem, so the
     * list must hold only that type, or the cast throws. Items that convert to null are skipped.
     */
    private void presetAlbums() {
        QingTingCategoriesShowDetailsAdapter adapter = getAdapter();

        if (adapter == null) return;
        int size = adapter.getItems() == null ? 0 : adapter.getItems().size();
        List<AlbumInfo> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            QingTingBaseAlbumInfoItem item = adapter.getItems().get(i);
            if (item != null) {
                AlbumInfo info = QingTingBastChoicesShowDetailsItem.toAlbumInfo((QingTingBastChoicesShowDetailsItem) item);
                if (info != null) {
                    list.add(info);
                }
            }
        }

        PresetModeItem r = new PresetModeItem();
        // Uses the current page, so after two successful pull-ups the URL points at page 3, not
        // page 1.
        int offset = page;
        String url = QingTingRequestURLContent.channelProgramsUrl(QingTingCheckSessions.getInstance().getToken().accessToken, searchItems.id, offset, 50);

        r.activity = getActivity();
        r.view = cview;
        r.createdAt = 0L;
        // The request URL for the channel's programs goes into imageUrl and the search image goes
        // into source; doPresetAlbums receives both.
        r.imageUrl = url;
        r.name = searchItems.name;
        r.position = 0;
        r.type = 0;
        r.source = searchItems.imageUrl;
        r.albums = list;
        r.songId = searchItems.name + "_#~qingting";
        r.stationId = "Qingtingfm";
        r.enabled = false;
        doPresetAlbums(r);
    }

    @Override
    public void bindSlots() {
        // Adds a fresh search fragment into the vfrag container.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragQingTingSearchMain frag = new FragQingTingSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presetAlbums();
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout m_pullToRefreshLayout) {
                m_pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout m_pullToRefreshLayout) {
                m_pullToRefreshLayout.loadmoreCompleted();
            }
        });

        // Pull-down only ends the refresh gesture, because this fragment's onRefresh has no body.
        // Pull-up moves to the next page only if the last page had items. For example, page 1
        // returns 50 items, so hasItems is true and the pull-up requests page 2.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout m_pullToRefreshLayout) {
                FragQingTingSearchAlbumShowDetails.this.onRefresh();
                m_pullToRefreshLayout.refreshCompleted();
                QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
                if (adapter == null) return;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (hasItems) {
                    page++;
                }
                requestAlbums();
            }
        });
    }

    private void onRefresh() {
    }

    /**
     * Matches the device's current album against the list: title against name, album against
     * artist and artist against sourceType, using the values stamped in onAlbumInfos. It returns
     * false with no device, adapter or items, and expects deviceInfoExt.albumInfo and its fields
     * to be non-null.
     */
    private boolean isCurrentAlbumPlaying() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) return false;
        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;

        QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
        if (adapter == null) return false;
        List<QingTingBaseAlbumInfoItem> items = adapter.getItems();
        if (items == null || items.size() <= 0) return false;

        for (int i = 0; i < items.size(); i++) {
            QingTingBaseAlbumInfoItem item = items.get(i);
            if (deviceInfoExt.albumInfo.title.equals(item.name)
                    && deviceInfoExt.albumInfo.album.equals(item.artist)
                    && deviceInfoExt.albumInfo.artist.equals(item.sourceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If this list is what the device plays, cycles STOPPED and PAUSED_PLAYBACK to play, and
     * PLAYING to pause. It writes the new state locally without waiting for the device and redraws
     * the button; any other state is left unchanged. Otherwise it queues the whole list from the
     * first item.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) return;
        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;

        if (isCurrentAlbumPlaying()) {
            String playState = deviceInfoExt.getPlayStatus();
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

            deviceInfoExt.setPlayStatus(playState);
            updatePlayButton(playState);
        } else {
            playAlbumAt(0);
        }
    }

    /**
     * Rewrites every adapter item's imageUrl to the search image, and sets album, creator and
     * artist of each AlbumInfo to the search name. The queue's searchUrl points at the current
     * page, and playback starts at the given position.
     */
    private void playAlbumAt(int position) {
        QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
        if (adapter == null) return;
        int size = adapter.getItems() == null ? 0 : adapter.getItems().size();
        if (size == 0) return;
        List<AlbumInfo> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            QingTingBaseAlbumInfoItem item = adapter.getItems().get(i);
            if (item != null) {
                item.imageUrl = searchItems.imageUrl;
                AlbumInfo info = QingTingBastChoicesShowDetailsItem.toAlbumInfo((QingTingBastChoicesShowDetailsItem) item);
                if (info != null) {
                    info.album = searchItems.name;
                    info.creator = searchItems.name;
                    info.artist = searchItems.name;
                    list.add(info);
                }
            }
        }
        if (list == null) return;
        int offset = page;
        String url = QingTingRequestURLContent.channelProgramsUrl(QingTingCheckSessions.getInstance().getToken().accessToken, searchItems.id, offset, pageSize);

        SourceItemBase sourceItemBase = new SourceItemBase();
        sourceItemBase.name = searchItems.name;
        sourceItemBase.source = "Qingtingfm";
        sourceItemBase.searchUrl = url;
        sourceItemBase.loaded = false;
        sourceItemBase.tag = searchItems.name;
        sourceItemBase.picUrl = searchItems.imageUrl;

        MusicPushHelper.pushPlayQueue(sourceItemBase, list, position);
        withWaiting3sShowing();
    }

    /**
     * PLAYING shows the play icon; STOPPED and PAUSED_PLAYBACK show the pause icon. Any other
     * string leaves the button as it is.
     */
    private void updatePlayButton(String playState) {
        if (playState.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (playState.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        } else if (playState.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    @Override
    public void initUtils() {
        // GlobalConstant.hidePreset removes the preset button from the layout entirely, rather
        // than just hiding it.
        if (GlobalConstant.hidePreset) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }

        initPlayerState();
    }

    private void initPlayerState() {

    }

    /**
     * The adapter gets the search image and name up front. Tapping a row plays the whole list
     * starting at that row.
     */
    private QingTingCategoriesShowDetailsAdapter createAdapter() {
        QingTingCategoriesShowDetailsAdapter adapter = new QingTingCategoriesShowDetailsAdapter(
                getActivity());
        adapter.setImageUrl(searchItems.imageUrl);
        adapter.setCategoryName(searchItems.name);
        adapter.setOnAlbumItemClickListener(new QingTingCategoriesShowDetailsAdapter.OnAlbumItemClickListener() {
            @Override
            public void onAlbumClick(int position, List<QingTingBaseAlbumInfoItem> items) {
                FragQingTingSearchAlbumShowDetails.this.onAlbumClick(position, items);
            }
        });
        adapter.setOnAdapterItemClickListener(new QingTingCategoriesShowDetailsAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<QingTingBaseAlbumInfoItem> items) {
                playAlbumAt(position);
            }
        });
        return adapter;
    }

    public QingTingCategoriesShowDetailsAdapter getAdapter() {
        // A list with a header returns a HeaderViewListAdapter wrapper, so the real adapter is
        // unwrapped before the cast. It returns null when the list does not exist.
        return vptrList != null ? vptrList.getAdapter() instanceof HeaderViewListAdapter ? (QingTingCategoriesShowDetailsAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter() : (QingTingCategoriesShowDetailsAdapter) vptrList.getAdapter() : null;
    }

    /**
     * Posted so that adapter changes happen on the handler's thread. refreshPlayState runs after
     * the new items are set, so the match uses the full list.
     */
    public void updateAlbums(final List<QingTingBaseAlbumInfoItem> albums) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setItems(albums);
                    adapter.notifyDataSetChanged();
                    refreshPlayState();
                }
            }
        });
    }

    /**
     * The button follows the device's state only when this list is the current album; otherwise it
     * shows the STOPPED icon. With no items or no device the button is left alone, but only a
     * missing device also skips the final notify.
     */
    public void refreshPlayState() {
        QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
        if (adapter == null) return;
        List<QingTingBaseAlbumInfoItem> list = adapter.getItems();

        if (list != null && list.size() > 0) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null) return;
            DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;

            if (isCurrentAlbumPlaying()) {
                updatePlayButton(deviceInfoExt.getPlayStatus());
            } else {
                updatePlayButton("STOPPED");
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onAlbumClick(int position, List<QingTingBaseAlbumInfoItem> items) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlayState();
                    }
                });
            }
        }

    }
}
