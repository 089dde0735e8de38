/*
 * Shows the live radio stations of one category, set through setZhiboInfo, over three tabs
 * numbered 1 to 3 (country, city, network), each with its own item list, page counter and has-more
 * flag. loadPage runs one fetch at a time and records in loadingTab which tab it is for. The
 * shared albumListCallback adds the result to that tab's list, redraws it only if that tab is
 * still selected, and then fetches the selected tab if its request was dropped while busy. Pulling
 * up asks for the selected tab's next page, and switching tabs shows its cached list or fetches
 * its first page. Tapping a station either pushes it to the play queue or, in alarm mode, hands it
 * to the alarm activity.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhibo;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListDetailCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya_new.XmlyNewZhiboStationAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmInstance;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabXmlyNewZhiboStation extends FragTabXmlyNewBase implements IInitView {

    private TextView titleView = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    private LinearLayout tabLayout;

    XmlyNewZhiboStationAdapter adapter;
    Handler handler = new Handler();

    /**
     * One flag shared by all three tabs, so at most one fetch is in flight. A loadPage call made
     * while it is set is dropped, not queued; loadSkippedTab later makes up for a dropped first
     * page.
     */
    private boolean loading = false;
    /**
     * Tab number of the fetch in flight. The callback files results by this value rather than by
     * currentTab, because the user may switch tabs before the response arrives.
     */
    private int loadingTab = 1;

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Selected tab: 1 is country, 2 city, 3 network. These match radioOne to radioThree and the
     * tab argument passed to fetchRadios and buildRadiosUrl.
     */
    private int currentTab = 1;

    private List<XmlyNewBaseItem> countryItems = new ArrayList<>();
    private List<XmlyNewBaseItem> cityItems = new ArrayList<>();
    private List<XmlyNewBaseItem> networkItems = new ArrayList<>();

    /**
     * Set true whenever a page comes back non-empty, so load-more keeps asking until an empty page
     * arrives. They start false, so pulling up before the first result only ends the indicator.
     */
    private boolean hasMoreCountry = false;
    private boolean hasMoreCity = false;
    private boolean hasMoreNetwork = false;

    /**
     * Last page requested per tab, starting at 1. Each is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int countryPage = 1;
    private int cityPage = 1;
    private int networkPage = 1;

    private Resources resources = null;

    private XmlyNewZhiboItemInfo zhiboInfo = null;

    /**
     * Must be called before initView and onActivityCreated, since the title comes from info.title
     * and every loadPage and playItem call reads info.id.
     */
    public void setZhiboInfo(XmlyNewZhiboItemInfo info) {
        this.zhiboInfo = info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhibo_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return super.onCreateView(inflater, container, bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tab 1 is selected by default, so its first page is fetched as soon as the view exists.
        showContentView(true);
        loadPage(1, countryPage);
    }

    @Override
    public void onPause() {
        super.onPause();
        clearPendingTasks();
    }

    private void clearPendingTasks() {
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylable);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        emptyLabel.setText(SkinResourcesUtils.resolveString("ximalaya_No_Results"));
        radioOne.setText(SkinResourcesUtils.resolveString("ximalaya_Country"));
        radioTwo.setText(SkinResourcesUtils.resolveString("ximalaya_City"));
        radioThree.setText(SkinResourcesUtils.resolveString("ximalaya_Network"));

        // The category title is shown upper-cased in the header.
        titleView.setText(zhiboInfo.title.toUpperCase());
        initPTRBox(cview);

        // The adapter's click listener looks each index up in the selected tab's own list, so that
        // list and the rows shown must stay in step through showList.
        adapter = createAdapter();
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain searchMain = new FragTabXmlyNewSearchMain();
                FragTabUtils.openFragment(getActivity(), R.id.vfrag, searchMain, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(getActivity());
            }
        });

        // 下拉刷新 上拉加载
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout ptrl) {
                // 下拉
                ptrl.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout ptrl) {
                // Example: on the country tab with countryPage 1, hasMoreCountry true and no fetch
                // running, countryPage becomes 2 and page 2 is requested. Otherwise
                // loadmoreCompleted ends the indicator at once so it does not stay open.
                if (currentTab == 1) {
                    if (hasMoreCountry && !loading) {
                        countryPage += 1;
                        loadPage(1, countryPage);
                    } else {
                        loadmoreCompleted();
                    }
                } else if (currentTab == 2) {
                    if (hasMoreCity && !loading) {
                        cityPage += 1;
                        loadPage(2, cityPage);
                    } else {
                        loadmoreCompleted();
                    }
                } else if (currentTab == 3) {
                    if (hasMoreNetwork && !loading) {
                        networkPage += 1;
                        loadPage(3, networkPage);
                    } else {
                        loadmoreCompleted();
                    }
                }
            }
        });
        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollUpdated(AbsListView view, int first, int visible, int total) {
            }

            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                // Any change of scroll state clears the adapter's scrolling flag, undoing the true
                // set on each tab switch.
                adapter.setScrolling(false);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    clearPendingTasks();
                }
            }

            @Override
            public void onItemScrolledIn(AbsListView view, int position) {
                // The new item scrolled in, find the ImageView and its URI
                // in it, then start a task to load image for it.
                ImageView imgView = FragTabPTRBase.getDestImageView(view, position, R.id.vicon);
                if (imgView != null) {
                    // The position is looked up in the selected tab's list, the same list showList
                    // gave the adapter. The URI stays empty only if currentTab matches no tab.
                    String imageUri = "";
                    if (currentTab == 1) {
                        imageUri = ((XmlyNewZhiboStationItemInfo) countryItems.get(position)).coverUrl;
                    } else if (currentTab == 2) {
                        imageUri = ((XmlyNewZhiboStationItemInfo) cityItems.get(position)).coverUrl;
                    } else if (currentTab == 3) {
                        imageUri = ((XmlyNewZhiboStationItemInfo) networkItems.get(position)).coverUrl;
                    }
                    // Images are requested as a square of the width_60 dimension, with the
                    // adapter's default image as placeholder and on error, and the source image
                    // cached on disk.
                    int picSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
                    ImageLoadConfig.OverrideSize imageSize = new ImageLoadConfig.OverrideSize(picSize, picSize);
                    ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(adapter.getDefaultImageResId())
                            .setErrorResId(adapter.getDefaultImageResId())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(imageSize)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), imgView, imageUri, imageLoadConfig, null);
                }
            }
        });
        // radiogroup selected listener
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                clearPendingTasks();
                // Marks the adapter as scrolling while the list is swapped; the next scroll-state
                // change clears it again.
                adapter.setScrolling(true);
                if (i == radioOne.getId()) {
                    currentTab = 1;
                    // Both branches call showList so the previous tab's rows are replaced at once,
                    // with the empty view when the list is empty. An empty tab then fetches its
                    // current page; if another tab's fetch is running, loadPage returns and the
                    // callback's loadSkippedTab fetches it later.
                    if (countryItems != null && countryItems.size() > 0) {
                        showList(countryItems);
                    } else {
                        showList(countryItems);
                        loadPage(1, countryPage);
                    }
                } else if (i == radioTwo.getId()) {
                    currentTab = 2;
                    if (cityItems != null && cityItems.size() > 0) {
                        showList(cityItems);
                    } else {
                        showList(cityItems);
                        loadPage(2, cityPage);
                    }
                } else if (i == radioThree.getId()) {
                    currentTab = 3;
                    if (networkItems != null && networkItems.size() > 0) {
                        showList(networkItems);
                    } else {
                        showList(networkItems);
                        loadPage(3, networkPage);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        applyBackgroundColor();
    }

    private void applyBackgroundColor() {
        // The tab strip and the radio group both take the global background colour.
        tabLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
        radioGroup.setBackgroundColor(GlobalUIConfig.backgroundColor);
    }

    private XmlyNewZhiboStationAdapter createAdapter() {
        XmlyNewZhiboStationAdapter adt = new XmlyNewZhiboStationAdapter(getActivity());
        adt.setItemClickListener(new XmlyNewZhiboStationAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int index, List<XmlyNewBaseItem> items) {
                // The clicked index is looked up in the selected tab's list and cast to a station
                // item.
                if (currentTab == 1) {
                    playItem((XmlyNewZhiboStationItemInfo) countryItems.get(index), index);
                } else if (currentTab == 2) {
                    playItem((XmlyNewZhiboStationItemInfo) cityItems.get(index), index);
                } else if (currentTab == 3) {
                    playItem((XmlyNewZhiboStationItemInfo) networkItems.get(index), index);
                }
            }
        });
        return adt;
    }

    private void playItem(XmlyNewZhiboStationItemInfo info, int index) {
        if (info == null) {
            return;
        }
        // Stops quietly if the station is null or cannot be turned into an album.
        AlbumInfo albumInfo = XmlyNewZhiboStationItemInfo.toAlbumInfo(info);
        if (albumInfo == null) {
            return;
        }
        // The play queue holds just this one station.
        List<AlbumInfo> queue = new ArrayList<>();
        queue.add(albumInfo);
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.name = info.title;
        sourceItem.source = "Ximalaya";
        sourceItem.searchUrl = "";
        sourceItem.loaded = true;
        if (currentTab == 1) {
            // searchUrl records the request for the selected tab's last-fetched page at page size
            // 10; for example, the city tab after two load-mores gives page 3.
            sourceItem.searchUrl = XmlyNewHttpRequestAction.buildRadiosUrl(1, zhiboInfo.id, countryPage, 10);
        } else if (currentTab == 2) {
            sourceItem.searchUrl = XmlyNewHttpRequestAction.buildRadiosUrl(2, zhiboInfo.id, cityPage, 10);
        } else if (currentTab == 3) {
            sourceItem.searchUrl = XmlyNewHttpRequestAction.buildRadiosUrl(3, zhiboInfo.id, networkPage, 10);
        }

        if (bAlarmMode) {
            // lastPlayIndex is the 1-based position as a string, so index 0 gives "1". The name
            // becomes "album title - station title".
            sourceItem.lastPlayIndex = (index + 1) + "";
            sourceItem.name = (albumInfo.title + " - " + info.title);
            sendToAlarm(sourceItem, queue);
        } else {
            // Outside alarm mode the queue is pushed to start at position 0, then the waiting
            // indicator is shown.
            MusicPushHelper.pushPlayQueue(sourceItem, queue, 0, new Object[0]);
            withWaiting3sShowing();
        }
    }

    private void sendToAlarm(SourceItemBase sourceItem, List<AlbumInfo> queue) {
        // Wraps the source and queue into an alarm instance under the "Ximalaya" label, keyed by
        // the source name. The cast below requires the host activity to be
        // AlarmMusicSelectActivity.
        AlarmInstance liveNow = new AlarmInstance(sourceItem, queue);
        AlarmContextItem context = new AlarmContextItem("Ximalaya", liveNow);
        context.setKey(sourceItem.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(context);
    }

    private void loadPage(int tab, int page) {
        // Drops the request while any tab is loading; the caller's page counter has still been
        // raised in the load-more path.
        if (loading) {
            return;
        }
        loading = true;
        // Set before the request so the callback knows which tab's list and flags the response
        // belongs to.
        loadingTab = tab;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("ximalaya_Loading____"));
        // Page size 10, the same size buildRadiosUrl uses in playItem.
        XmlyNewHttpRequestAction.fetchRadios(tab, zhiboInfo.id, page, 10, albumListCallback);
    }

    private void loadSkippedTab() {
        // Fetches only when the selected tab has nothing yet; a tab that already holds items is
        // left alone.
        if (currentTab == 1 && (countryItems == null || countryItems.isEmpty())) {
            loadPage(1, countryPage);
        } else if (currentTab == 2 && (cityItems == null || cityItems.isEmpty())) {
            loadPage(2, cityPage);
        } else if (currentTab == 3 && (networkItems == null || networkItems.isEmpty())) {
            loadPage(3, networkPage);
        }
    }

    IXmlyNewAlbumListDetailCallback albumListCallback = new IXmlyNewAlbumListDetailCallback() {
        @Override
        public void onAlbumListDetailLoaded(XmlyNewAlbumListItem item, List<XmlyNewBaseItem> items) {
            // Clears the loading flag before the results are handled, so that loadSkippedTab at
            // the end can start a new fetch.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // Results are stored under the tab that was passed to loadPage, and shown only if that
            // tab is still selected.
            if (loadingTab == 1) {
                if (items != null && items.size() > 0) {
                    // 有更多数据
                    hasMoreCountry = true;
                } else {
                    // 没有更多数据
                    hasMoreCountry = false;
                }
                // A tab that already has items gets the new page appended; an empty tab takes the
                // received list as its own.
                if (countryItems != null && countryItems.size() > 0) {
                    countryItems.addAll(items);
                } else {
                    countryItems = items;
                }
                if (currentTab == 1) {
                    showList(countryItems);
                }
            } else if (loadingTab == 2) {
                if (items != null && items.size() > 0) {
                    // 有更多数据
                    hasMoreCity = true;
                } else {
                    // 没有更多数据
                    hasMoreCity = false;
                }
                if (cityItems != null && cityItems.size() > 0) {
                    cityItems.addAll(items);
                } else {
                    cityItems = items;
                }
                if (currentTab == 2) {
                    showList(cityItems);
                }
            } else if (loadingTab == 3) {
                if (items != null && items.size() > 0) {
                    // 有更多数据
                    hasMoreNetwork = true;
                } else {
                    // 没有更多数据
                    hasMoreNetwork = false;
                }
                if (networkItems != null && networkItems.size() > 0) {
                    networkItems.addAll(items);
                } else {
                    networkItems = items;
                }
                if (currentTab == 3) {
                    showList(networkItems);
                }
            }
            // Example: the user opened the city tab while country page 1 was loading, so the city
            // fetch was dropped. Here loadingTab 1 differs from currentTab 2, and city page 1 is
            // fetched now.
            if (loadingTab != currentTab) {
                loadSkippedTab();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            loading = false;
            // A failed load-more puts its tab's page counter back, so the next load-more asks for
            // that page again.
            if (loadingTab == 1 && countryPage > 1) {
                countryPage--;
            } else if (loadingTab == 2 && cityPage > 1) {
                cityPage--;
            } else if (loadingTab == 3 && networkPage > 1) {
                networkPage--;
            }
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The selected tab's cached list is shown again, so the empty view matches what is
            // held after the failure.
            List<XmlyNewBaseItem> data = null;
            if (currentTab == 1) {
                data = countryItems;
            } else if (currentTab == 2) {
                data = cityItems;
            } else if (currentTab == 3) {
                data = networkItems;
            }
            showList(data);
            // As on success, a tab whose fetch was dropped during the failed request is fetched
            // now.
            if (loadingTab != currentTab) {
                loadSkippedTab();
            }
        }
    };

    private void showList(final List<XmlyNewBaseItem> items) {
        // Does nothing until initView has created the adapter. The update is posted to the
        // handler, which belongs to the thread that created this fragment.
        if (handler != null && adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        showEmptyView(cview, false);
                    } else {
                        showEmptyView(cview, true);
                    }
                    adapter.setItems(items);
                    // Passes the selected tab number to the adapter together with the new items.
                    adapter.setSelectedPosition(currentTab);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageAlbumObject) {
            MessageAlbumObject message = (MessageAlbumObject) data;
            if (message.getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
