/*
 * Shows the on-demand programs of one QingTing search result as a paged list under a header with a
 * blurred cover, a play button and a preset button. After the activity is created it installs the
 * adapter, loads the cover and requests page 1. Each page arrives in albumDetailsListener, which
 * copies the search item's image and startTime onto every item, appends the page to albumList and
 * hands the list to the adapter through the handler. Pulling up asks for the next page until
 * loadedCount reaches totalCount. The play button toggles playback on the current DLNA device when
 * that device's album matches a listed item, and otherwise pushes the whole list as a new play
 * queue. setSearchItem must be called with a QingTingSearchProgramOnDemandItem before the view is
 * created, because initView, createAdapter and the requests cast it and read it.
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
import com.galsaza.model.qingting.search.QingTingSearchProgramOnDemandItem;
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
 * Implements Observer so that a fragment-hide menu message refreshes the play icon.
 */
public class FragQingTingSearchStationsAlbumDetails extends FragTabQingTingBase implements IInitView, Observer {
    /**
     * Row added above the list items; it holds the cover image and the play and preset buttons.
     */
    public View headerView = null;
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    public ImageView headerBgImage = null;
    public ImageView playButton = null;

    public ImageView presetButton = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; list updates and
     * loading-dialog dismissals are posted here.
     */
    public Handler handler = new Handler();

    /**
     * Cast to QingTingSearchProgramOnDemandItem wherever its startTime or channelId is read;
     * startTime becomes the title and is stamped onto every item.
     */
    private QingTingSearchBaseItems searchItem = null;
    /**
     * Item to put first in the list once the first non-empty page arrives, when pendingHeader is
     * set.
     */
    private QingTingBaseAlbumInfoItem headerItem = null;
    /**
     * Cleared on the first non-empty page, so the header insertion and the automatic playback from
     * index 0 happen once.
     */
    private boolean pendingHeader = false;
    /**
     * One-based page number sent with each request; it advances only on load-more, when the
     * previous page had data and no request is running.
     */
    private int pageIndex = 1;
    /**
     * Guards against overlapping requests; requestAlbums sets it and the listener callbacks or the
     * all-loaded shortcut clear it.
     */
    private boolean loading = false;
    /**
     * Set by a non-empty page and cleared by an error or an empty page; load-more keeps pageIndex
     * unchanged while it is false.
     */
    private boolean hasMoreData = false;

    /**
     * Items asked for per page; totalCount comes from the server and loadedCount sums the sizes of
     * the pages received.
     */
    private final int pageSize = 50;
    /**
     * Example: with a total of 120, pages of 50, 50 and 20 bring loadedCount to 120, so the next
     * load-more takes the shortcut in requestAlbums and sends no request.
     */
    private int totalCount = 0;
    private int loadedCount = 0;
    private Resources resources = null;
    /**
     * The first page's list object becomes albumList and later pages are appended to it; the same
     * list object is handed to the adapter.
     */
    private List<QingTingBaseAlbumInfoItem> albumList = null;

    public void setSearchItem(QingTingSearchBaseItems item) {
        searchItem = item;
    }

    /**
     * The startTime stamps give headerItem the same artist and sourceType values as the page
     * items, so shouldInsertHeader compares like with like. They are applied only if setSearchItem
     * was called first, and headerItem must be non-null in that case.
     */
    public void setPendingHeader(boolean isPending, QingTingBaseAlbumInfoItem headerItem) {
        pendingHeader = isPending;
        this.headerItem = headerItem;
        if (searchItem != null) {
            this.headerItem.sourceTag = ((QingTingSearchProgramOnDemandItem) searchItem).startTime;
            this.headerItem.artist = ((QingTingSearchProgramOnDemandItem) searchItem).startTime;
            this.headerItem.sourceType = ((QingTingSearchProgramOnDemandItem) searchItem).startTime;
        }
    }

    public FragQingTingSearchStationsAlbumDetails() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreation; on reuse it is detached from its old
        // parent, since Android throws IllegalStateException when a view that already has a parent
        // is added again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
            initView();
            bindSlots();
            initUtils();
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset so the first request always goes out, even if an earlier load on this instance
        // left the flag set.
        loading = false;
        vptrList.setAdapter(createAdapter());
        // The cover is requested at scanCount pixels wide and width_150 high.
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int) getResources().getDimension(R.dimen.width_150));
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_banner).setErrorResId(R.drawable.global_banner).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();
        // A blurred version of the loaded cover fills the header; on failure the default banner is
        // shown instead.
        GlideMgtUtil.loadBitmap(getContext(), searchItem.imageUrl, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                TtpodDetailsHeaderUtils.setBlurredImage(headerBgImage, bitmap);
            }

            @Override
            public void onError() {
                BigPictureLoader.loadDefaultImage(headerBgImage, FragQingTingSearchStationsAlbumDetails.this.getActivity(), R.drawable.global_banner);
            }
        });
        requestAlbums();
    }

    private void requestAlbums() {
        if (!loading) {
            refreshData();
            loading = true;
            // A 15-second delayed dismissal is posted with the dialog, so the dialog closes even
            // if no callback ever arrives.
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(FragQingTingSearchStationsAlbumDetails.this.getActivity(), false, null);
                }
            }, 15000);
            showEmptyView(false);
            // Every page is already loaded. All pending runnables on the handler, including the
            // 15-second dismissal, are dropped, and one runnable is posted that closes the dialog,
            // clears loading and ends the load-more animation.
            if (totalCount == loadedCount && totalCount != 0) {
                if (handler == null)
                    WAApplication.instance.showLoading(getActivity(), false, null);
                else {
                    handler.removeCallbacksAndMessages(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(FragQingTingSearchStationsAlbumDetails.this.getActivity(), false, null);
                            loading = false;
                            loadmoreCompleted();
                        }
                    });
                }

            } else {
                // Asks for page pageIndex of up to 50 items of the channel, using the session's
                // access token; the answer comes back through albumDetailsListener.
                QingTingRequestAction.requestBestChoiceShows(QingTingCheckSessions.getInstance().getToken().accessToken, ((QingTingSearchProgramOnDemandItem) searchItem).channelId, pageIndex, pageSize, albumDetailsListener);
            }
        }
    }

    QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener albumDetailsListener = new QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener() {
        @Override
        public void onError(Throwable e) {
            // Clearing hasMoreData stops later load-more gestures from advancing pageIndex, so the
            // next pull retries the same page.
            loading = false;
            hasMoreData = false;
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            String title = SkinResourcesUtils.resolveString("qingtingfm_Fail");
            WAApplication.instance.showToast(getActivity(), true, title);
            // The empty view and the disabled buttons appear only when nothing was loaded before;
            // earlier pages stay visible and are pushed to the adapter again below.
            if (albumList == null || albumList.size() <= 0) {
                showEmptyView(true);
                presetButton.setEnabled(false);
                playButton.setEnabled(false);
            }

            setAlbumList(albumList);
        }

        @Override
        public void onAlbumInfos(int totalCount, final List<QingTingBaseAlbumInfoItem> data) {
            // loading and the counts are updated before the adapter check, so they change even
            // when the page is then dropped.
            loading = false;
            loadmoreCompleted();
            FragQingTingSearchStationsAlbumDetails.this.totalCount = totalCount;
            loadedCount += data.size();
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (getAdapter() == null) return;
            if (handler != null) {
                // Merging runs on the handler, in the same queue as the setAlbumList updates.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data.size() > 0) {
                            hasMoreData = true;
                            int len = data.size();
                            for (int i = 0; i < len; i++) {
                                QingTingBaseAlbumInfoItem item = data.get(i);
                                // Every item gets the search cover and the same startTime stamps
                                // as headerItem, which the header and now-playing matches rely on.
                                item.imageUrl = searchItem.imageUrl;
                                item.sourceTag = ((QingTingSearchProgramOnDemandItem) searchItem).startTime;
                                item.artist = ((QingTingSearchProgramOnDemandItem) searchItem).startTime;
                                item.sourceType = ((QingTingSearchProgramOnDemandItem) searchItem).startTime;
                            }
                            if (albumList == null) albumList = data;
                            else albumList.addAll(data);
                            if (pendingHeader) {
                                pendingHeader = false;
                                // The header is put at position 0 only when no item with the same
                                // name, artist and sourceType already exists; playback then starts
                                // from the first entry.
                                if (shouldInsertHeader(albumList)) {
                                    albumList.add(0, headerItem);
                                }
                                playFromIndex(0);
                            }

                            setAlbumList(albumList);
                        } else {
                            // An empty page shows the empty view and disables both buttons even
                            // when earlier pages are listed.
                            showEmptyView(true);
                            presetButton.setEnabled(false);
                            playButton.setEnabled(false);
                            hasMoreData = false;
                        }
                    }
                });
            }
        }
    };

    // true when the header item is not already contained in the list
    private boolean shouldInsertHeader(List<QingTingBaseAlbumInfoItem> list) {
        // Null entries are skipped. The loop runs through the whole list after a match and simply
        // keeps the flag false.
        boolean flag = true;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            QingTingBaseAlbumInfoItem item = list.get(i);
            if (item == null) continue;
            if (item.name.equals(headerItem.name) &&
                    item.artist.equals(headerItem.artist) &&
                    item.sourceType.equals(headerItem.sourceType))
                flag = false;
        }
        return flag;
    }

    /**
     * 初始化页面
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        // The header height is two fifths of scanCount; for example, a scanCount of 1080 gives a
        // height of 432.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5));
        headerBgImage = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        presetButton = (ImageView) headerView.findViewById(R.id.vpreset);
        initPTRBox(cview);
        // The header is added here, before onActivityCreated sets the adapter, so the ListView
        // wraps the adapter in a HeaderViewListAdapter, which getAdapter unwraps.
        vptrList.addHeaderView(headerView);
        // searchItem must already be set and must be the on-demand type, or the cast or
        // toUpperCase fails.
        titleView.setText(((QingTingSearchProgramOnDemandItem) searchItem).startTime.toUpperCase());
        setEmptyText(cview, SkinResourcesUtils.resolveString("content_No_Playlist"));
    }


    private void presetAlbums() {
        // Builds the preset from what the adapter currently holds, including a header item that
        // was inserted. Each item is cast to QingTingBastChoicesShowDetailsItem, and null items or
        // failed conversions are left out.
        QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
        if (adapter != null) {
            int albumCount = adapter.getItems() == null ? 0 : adapter.getItems().size();
            List<AlbumInfo> albumInfoList = new ArrayList<>();
            for (int i = 0; i < albumCount; i++) {
                QingTingBaseAlbumInfoItem item = adapter.getItems().get(i);
                if (item != null) {
                    AlbumInfo albumInfo = QingTingBastChoicesShowDetailsItem.toAlbumInfo((QingTingBastChoicesShowDetailsItem) item);
                    if (albumInfo != null) {
                        albumInfoList.add(albumInfo);
                    }
                }
            }

            PresetModeItem modeItem = new PresetModeItem();
            modeItem.activity = getActivity();
            modeItem.view = cview;
            modeItem.createdAt = 0;
            modeItem.imageUrl = "";
            modeItem.name = searchItem.name;
            modeItem.position = 0;
            modeItem.type = 0;
            modeItem.source = searchItem.imageUrl;
            modeItem.albums = albumInfoList;
            // The preset's song id is the search item's name followed by a fixed QingTing suffix;
            // doPresetAlbums receives the assembled item.
            modeItem.songId = searchItem.name + "_#~qingting";
            modeItem.stationId = "Qingtingfm";
            modeItem.enabled = false;

            doPresetAlbums(modeItem);
        }
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button opens a new search page on top of this one, with back-stack
                // handling left to FragTabUtils.
                FragQingTingSearchMain fragQingTingSearchMain = new FragQingTingSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragQingTingSearchMain, true);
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
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // A pull while a request is running leaves pageIndex unchanged and requestAlbums
                // does nothing; the running request's callback ends the animation.
                if (hasMoreData && !loading) {
                    pageIndex++;
                }
                requestAlbums();
            }

        });
    }

    private void refreshData() {
    }

    /**
     * Matches the device's albumInfo title, album and artist against each item's name, artist and
     * sourceType. Both of the item fields carry startTime, and playFromIndex sends startTime as
     * album and artist, so a queue pushed from this page matches. Returns false when there is no
     * device, adapter or item.
     */
    private boolean isCurrentAlbumInList() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
            QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
            if (adapter != null) {
                List<QingTingBaseAlbumInfoItem> items = adapter.getItems();
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        QingTingBaseAlbumInfoItem item = items.get(i);
                        if (deviceInfo.albumInfo.title.equals(item.name) &&
                                deviceInfo.albumInfo.album.equals(item.artist) &&
                                deviceInfo.albumInfo.artist.equals(item.sourceType)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * If the device is playing this list, it cycles STOPPED to play, PLAYING to pause and
     * PAUSED_PLAYBACK to play. The new status is stored locally at once so the icon flips without
     * waiting for the device. Any other status is written back unchanged. If the device is not
     * playing this list, the whole list is pushed from the first entry.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
            if (isCurrentAlbumInList()) {
                String state = deviceInfo.getPlayStatus();
                if (state.equals("STOPPED")) {
                    WAApplication.instance.getDlnaServiceProvider().play();
                    state = "PLAYING";
                } else if (state.equals("PLAYING")) {
                    WAApplication.instance.getDlnaServiceProvider().pause();
                    state = "PAUSED_PLAYBACK";
                } else if (state.equals("PAUSED_PLAYBACK")) {
                    WAApplication.instance.getDlnaServiceProvider().play();
                    state = "PLAYING";
                }
                deviceInfo.setPlayStatus(state);
                updatePlayIcon(state);
            } else {
                playFromIndex(0);
            }
        }
    }

    /**
     * PLAYING shows the play drawable, STOPPED and PAUSED_PLAYBACK show the pause drawable, and
     * any other status leaves the icon as it is.
     */
    private void updatePlayIcon(String state) {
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
        // The global hidePreset flag decides whether the preset button is shown at all.
        if (GlobalConstant.hidePreset)
            presetButton.setVisibility(View.GONE);
        else
            presetButton.setVisibility(View.VISIBLE);
        initExtras();
    }

    private void initExtras() {

    }

    private QingTingCategoriesShowDetailsAdapter createAdapter() {
        // The adapter gets the search cover and name. Item clicks start the queue at the clicked
        // position, and album clicks are routed to onItemClick.
        QingTingCategoriesShowDetailsAdapter adapter = new QingTingCategoriesShowDetailsAdapter(getActivity());
        adapter.setImageUrl(searchItem.imageUrl);
        adapter.setCategoryName(searchItem.name);
        adapter.setOnAlbumItemClickListener(new QingTingCategoriesShowDetailsAdapter.OnAlbumItemClickListener() {
            @Override
            public void onAlbumClick(int position, List<QingTingBaseAlbumInfoItem> list) {
                onItemClick(position, list);
            }
        });
        adapter.setOnAdapterItemClickListener(new QingTingCategoriesShowDetailsAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<QingTingBaseAlbumInfoItem> list) {
                playFromIndex(position);
            }
        });
        return adapter;
    }

    private void playFromIndex(int index) {
        // Uses albumList rather than the adapter's items, though both refer to the same list after
        // setAlbumList.
        if (getAdapter() == null) return;
        int len = albumList == null ? 0 : albumList.size();
        if (len == 0) return;
        List<AlbumInfo> albumInfoList = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            QingTingBaseAlbumInfoItem item = albumList.get(i);
            if (item != null) {
                // Each entry gets the search cover, and its album, creator and artist are replaced
                // by startTime so that isCurrentAlbumInList recognises the pushed queue.
                item.imageUrl = searchItem.imageUrl;
                AlbumInfo info = QingTingBastChoicesShowDetailsItem.toAlbumInfo((QingTingBastChoicesShowDetailsItem) item);
                if (info != null) {
                    info.album = ((QingTingSearchProgramOnDemandItem) searchItem).startTime;
                    info.creator = ((QingTingSearchProgramOnDemandItem) searchItem).startTime;
                    info.artist = ((QingTingSearchProgramOnDemandItem) searchItem).startTime;
                    albumInfoList.add(info);
                }
            }
        }
        if (albumInfoList != null) {
            // The queue is named after the search item with the source "Qingtingfm". index selects
            // the starting entry, and a waiting indicator is shown after the push.
            SourceItemBase modeItem = new SourceItemBase();
            modeItem.name = searchItem.name;
            modeItem.source = "Qingtingfm";
            modeItem.searchUrl = "";
            modeItem.loaded = false;
            MusicPushHelper.pushPlayQueue(modeItem, albumInfoList, index);
            withWaiting3sShowing();
        }
    }

    public QingTingCategoriesShowDetailsAdapter getAdapter() {
        if (vptrList != null) {
            // The ListView returns a HeaderViewListAdapter wrapper once a header exists; the real
            // adapter is taken out of it.
            return vptrList.getAdapter() instanceof HeaderViewListAdapter ? (QingTingCategoriesShowDetailsAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter() : (QingTingCategoriesShowDetailsAdapter) vptrList.getAdapter();
        }
        return null;
    }

    public void setAlbumList(final List<QingTingBaseAlbumInfoItem> albums) {
        if (handler != null) {
            // Posted so the adapter change runs on the handler's thread; after the data changes,
            // the play icon is recomputed.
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
    }

    /**
     * Shows the device's real status when it is playing this list and the stopped icon otherwise.
     * It returns before notifying the adapter when there is no current device, and skips the icon
     * when the list is empty.
     */
    public void refreshPlayState() {
        QingTingCategoriesShowDetailsAdapter adapter = getAdapter();
        if (adapter != null) {
            List<QingTingBaseAlbumInfoItem> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                if (deviceItem == null) return;
                DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
                if (isCurrentAlbumInList()) {
                    String state = deviceInfo.getPlayStatus();
                    updatePlayIcon(state);
                } else updatePlayIcon("STOPPED");
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(int position, List<QingTingBaseAlbumInfoItem> list) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable observable, final Object data) {
        if (data instanceof MessageMenuObject) {
            // Only fragment-hide menu messages are handled; the icon refresh is posted to the
            // handler rather than run on the notifying thread.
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
