/*
 * Shows up to three tabs of tracks for a "What's New" category and loads them page by page.
 * setTabItems must run before the view is built, because initView reads tabCount and
 * onActivityCreated reads tabItems to fetch the first tab. requestTracks starts one request at a
 * time through TiDalRequestAction, and tracksDetailListener adds each reply to that tab's list and
 * counters before showTracks hands the list to the adapter. Tapping a track either pushes the
 * visible list as a play queue or, in alarm mode, passes an alarm context to the hosting activity.
 * The handler keeps adapter and visibility changes on the thread that created the fragment.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.adapter.tidal.TiDalWhatsNewTracksDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

/**
 * As an Observer it receives menu messages through update, after the base class has handled them.
 */
public class FragTabWhatsNewListViewTracks extends FragTidalBase implements IInitView, Observer
{
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler handler = new Handler();
    private LinearLayout tabHostLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;

    /**
     * Set by setTabItems; initView labels only the first three tabs, and a value of 0 or 1 hides
     * the tab bar.
     */
    public int tabCount = 0;

    /**
     * Index 0 to 2 of the selected tab; it picks which list and counters requestTracks and the
     * listener use.
     */
    private int currentTab = 0;

    private TiDalWhatsNewTracksDetailAdapter adapter = null;

    private String title = "";
    private String contentType = "";
    private List<TiDalMainBaseItem> tabItems = null;

    private Resources resources = null;
    /**
     * True from the start of a request until a reply, an error or finishLoading clears it;
     * requestTracks returns early while it is set.
     */
    private boolean loading = false;
    /**
     * Holds currentTab as it was when the running request started, so the listener can tell
     * whether the user changed tab meanwhile.
     */
    private int requestTab = 0;

    /**
     * The total comes from the latest reply and the loaded count is a running sum. With a total of
     * 120 and pages of 50, requests at offsets 0, 50 and 100 bring the loaded count to 50, 100 and
     * 120; the next load-more then finishes without a request.
     */
    private int totalCountTab0 = 0;
    private int loadedCountTab0 = 0;

    private int totalCountTab1 = 0;
    private int loadedCountTab1 = 0;

    private int totalCountTab2 = 0;
    private int loadedCountTab2 = 0;

    /**
     * Per-tab caches: the first reply's list is stored as is and later pages are appended with
     * addAll, so tab switches show cached tracks without fetching them again.
     */
    private List<TiDalTracksBaseItem> tracksTab0 = null;
    private List<TiDalTracksBaseItem> tracksTab1 = null;
    private List<TiDalTracksBaseItem> tracksTab2 = null;

    /**
     * Keeps the title and content type even when items is null or empty; in that case tabItems
     * stays as it was and tabCount is unchanged.
     */
    public void setTabItems(List<TiDalMainBaseItem> items, String title, String contentType)
    {
        this.title = title;
        this.contentType = contentType;

        if (items == null || items.size() <= 0) {
            return;
        }

        final int size = items.size();
        tabItems = new ArrayList<TiDalMainBaseItem>();

        for (int i = 0; i < size; i++) {
            TiDalMainBaseItem item = items.get(i);

            // Only the "tracks" type keeps items, and only those with hasTracks; for any other
            // type tabItems ends empty and tabCount becomes 0.
            if (this.contentType.equals("tracks")) {
                if (item.hasTracks) {
                    tabItems.add(item);
                }
            }
        }

        tabCount = tabItems.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // A reused view is detached from its old parent first, because a view can have only one
        // parent and the new container adds it again. initView, bindSlots and initUtils still run
        // each time, so the adapter and listeners are rebuilt.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }

        // initView must come first, since it creates the adapter and finds the views that
        // bindSlots and initUtils work on.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The first tab's page starts at its loaded count, which is 0 on the first run but
        // continues from earlier pages when the fragment is recreated with the same fields.
        if (tabItems != null && tabItems.size() > 0) {
            final TiDalMainBaseItem item = tabItems.get(0);
            requestTracks(item.id, contentType, loadedCountTab0);
        } else {
            showEmptyView(true);
        }
    }

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();

        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        // The more button is always shown here; its click opens the search fragment.
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // Tab labels come from item.id, the name that the category parser stores there.
        for (int i = 0; i < tabCount; i++) {
            TiDalMainBaseItem item = tabItems.get(i);
            String title = SkinResourcesUtils.formatTitle(item.id);
            if (i == 0) {
                radioOne.setText(title);
            } else if (i == 1) {
                radioTwo.setText(title);
            } else if (i == 2) {
                radioThree.setText(title);
            }
        }

        // With no tab or a single tab the bar is hidden through a posted runnable.
        if (tabCount <= 1) {
            hideTabBar();
        }

        initPTRBox(cview);

        titleView.setText(title.toUpperCase());
        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        showEmptyView(false);

        // In alarm mode the adapter hides its per-row more action, so only plain taps are offered.
        adapter = new TiDalWhatsNewTracksDetailAdapter(getActivity(), -1);
        adapter.setMoreHidden(bAlarmMode);
        adapter.setShowIcons(true);
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // Pull-to-refresh only ends the gesture and resets the adapter's loading state, without
        // fetching again; load-more asks for the next page of the selected tab.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener()
        {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {
                if (null != pullToRefreshLayout) {
                    pullToRefreshLayout.refreshCompleted();
                }
                if (null != adapter) {
                    adapter.setLoadingState(false);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
                // The gesture is ended at once; the loading dialog stays up until the reply or the
                // timeout hides it.
                pullToRefreshLayout.loadmoreCompleted();
                // Guards against a selected tab with no matching item, which happens when fewer
                // items were kept than tabs exist.
                if (tabItems == null || tabItems.size() <= currentTab) {
                    return;
                }
                if (currentTab == 0) {
                    TiDalMainBaseItem item = tabItems.get(0);
                    requestTracks(item.id, contentType, loadedCountTab0);
                } else if (currentTab == 1) {
                    TiDalMainBaseItem item = tabItems.get(1);
                    requestTracks(item.id, contentType, loadedCountTab1);
                } else if (currentTab == 2) {
                    TiDalMainBaseItem item = tabItems.get(2);
                    requestTracks(item.id, contentType, loadedCountTab2);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A tab with cached tracks is shown straight away; an empty one is fetched from
                // offset 0, which finishLoading may skip if its counters already match.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;

                    if (tracksTab0 != null && tracksTab0.size() > 0) {
                        showTracks(tracksTab0);
                    } else {
                        final TiDalMainBaseItem item = tabItems.get(0);
                        requestTracks(item.id, contentType, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;

                    if (tracksTab1 != null && tracksTab1.size() > 0) {
                        showTracks(tracksTab1);
                    } else {
                        final TiDalMainBaseItem item = tabItems.get(1);
                        requestTracks(item.id, contentType, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;

                    // The third tab checks that a third item exists; without one it clears the
                    // list and shows the empty view.
                    if (tracksTab2 != null && tracksTab2.size() > 0) {
                        showTracks(tracksTab2);
                    } else if (tabItems.size() > 2) {
                        final TiDalMainBaseItem item = tabItems.get(2);
                        requestTracks(item.id, contentType, 0);
                    } else {
                        showTracks(new ArrayList<TiDalTracksBaseItem>());
                        showEmptyView(true);
                    }
                }

                // The indicator moves to the chosen tab whether or not a request was started.
                updateTabSelection(currentTab);
            }
        });

        adapter.setOnItemClickListener(new TiDalWhatsNewTracksDetailAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final List<TiDalTracksBaseItem> listItems = adapter.getItems();

                if (listItems == null || listItems.size() <= 0) {
                    return;
                }

                // Outside alarm mode, tapping the track the current device already plays only
                // opens the player page and pushes nothing.
                if (!bAlarmMode) {
                    final TiDalTracksBaseItem mChooiseItem = listItems.get(position);
                    if (isCurrentDeviceTrack(mChooiseItem)) {
                        showPlayerLoading(false);
                        return;
                    }
                }

                // The whole visible list is converted, so the queue holds every track and position
                // picks where playback starts; items that convert to null are left out.
                final int size = listItems.size();
                List<AlbumInfo> mAlbumInfos = new ArrayList<AlbumInfo>();

                for (int i = 0; i < size; i++) {
                    TiDalTracksBaseItem item = listItems.get(i);
                    AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(item);
                    if (info != null)
                        mAlbumInfos.add(info);
                }

                // The source URL is built from the active tab, starting at its first track.
                final TiDalMainBaseItem baseItem = tabItems.get(currentTab);
                String url = TiDalRequestURLContent.categoryUrl("featured", baseItem.id, contentType, 0, 50);

                // Describes the queue source; loaded is false so the stored search URL can be
                // fetched later.
                SourceItemBase item = new SourceItemBase();
                item.name = title;
                item.source = "Tidal";
                item.searchUrl = url;
                item.loaded = false;

                // In alarm mode the name combines the tapped track's title with a localized suffix
                // and becomes the alarm context key.
                if (bAlarmMode) {
                    item.name = listItems.get(position).title + " - " + SkinResourcesUtils.resolveString("tidal_What_s_New");
                    sendAlarmItem(item, position);
                } else {
                    // Playback starts at the tapped position, and a loading dialog covers the wait
                    // for three seconds.
                    MusicPushHelper.pushPlayQueue(item, mAlbumInfos, position, new Object[] {});
                    showPlayerLoading(true);
                }
            }
        });

        adapter.setOnMoreItemClickListener(new TiDalWhatsNewTracksDetailAdapter.OnMoreItemClickListener() {
            @Override
            public void onMoreItemClick(int position, List<TiDalTracksBaseItem> itemsTrack) {
                // Converts the given track list and sets up the options dialog for the row at
                // position, with delete off and singer, album and Tidal options on, anchored on
                // the list.
                if( itemsTrack == null || itemsTrack.size() <= 0 ) {
                    return;
                }

                final int size = itemsTrack.size();
                List<AlbumInfo> items = new ArrayList<AlbumInfo>();

                for (int i = 0; i < size; i++) {
                    TiDalTracksBaseItem item = itemsTrack.get(i);
                    AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(item);
                    if (info != null)
                        items.add(info);
                }

                setAlbumInfos(items, position);
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);
                showDlg(vptrList);
            }
        });
    }

    /**
     * The stored play index is one-based: tapping the third row, position 2, saves lastPlayIndex
     * 3. The activity cast means this works only when the fragment is hosted by
     * AlarmMusicSelectActivity.
     */
    private void sendAlarmItem(SourceItemBase base, int position) {
        ListInfoItem alarmInfo = new ListInfoItem();
        alarmInfo.searchUrl = base.searchUrl;
        alarmInfo.lastPlayIndex = position + 1;
        AlarmContextItem item = new AlarmContextItem("Tidal", alarmInfo);
        item.setKey(base.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(item);
    }

    @Override
    public void initUtils()
    {
        // Despite its name, setupPullToRefresh styles the tab bar: text colors, the first tab's
        // indicator and the bar background.
        setupPullToRefresh();
    }

    private void setupPullToRefresh()
    {
        applyTextColors();
        updateTabSelection(0);

        tabHostLayout.setBackgroundColor(GlobalUIConfig.tabBarBackgroundColor);
        radioGroup.setBackgroundColor(GlobalUIConfig.tabBarBackgroundColor);
    }

    /**
     * Each button gets its own ColorStateList built from the checked and normal tab colors.
     */
    private void applyTextColors()
    {
        ColorStateList stateList = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor);
        radioOne.setTextColor(stateList);

        stateList = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor);
        radioTwo.setTextColor(stateList);

        stateList = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor);
        radioThree.setTextColor(stateList);
    }

    /**
     * Built once on first use, then wrapped and tinted with the indicator color; the one drawable
     * is shared, and all three backgrounds are cleared before it is set on the selected button.
     */
    Drawable tabBackground = null;
    private void updateTabSelection(int selectValue)
    {
        if (tabBackground == null) {
            tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinResourcesUtils.wrapDrawable(tabBackground);
            tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.tabIndicatorColor);
        }

        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (tabBackground != null) {
            // An index outside 0 to 2 leaves every tab without an indicator.
            if (selectValue == 0) {
                radioOne.setBackground(tabBackground);
            } else if (1 == selectValue) {
                radioTwo.setBackground(tabBackground);
            } else if (2 == selectValue) {
                radioThree.setBackground(tabBackground);
            }
        }
    }

    /**
     * currentId is the category item id and offset the first track to fetch; each request asks for
     * 50 tracks with 320x320 images under "featured".
     */
    private void requestTracks(String currentId, String contentType, final int offset)
    {
        // Only one request runs at a time; a page change during a load is ignored, and a tab
        // change is requested once the reply arrives. The flag is cleared in onTracksLoaded,
        // onError or finishLoading.
        if (loading) {
            return;
        }
        loading = true;
        requestTab = currentTab;

        final Activity context = getActivity();
        WAApplication.instance.showLoading(context, true, SkinResourcesUtils.resolveString("tidal_Loading____"));
        // Fallback that hides the loading dialog after 20 seconds if no reply arrives;
        // finishLoading removes it, but a normal reply leaves it pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        // Hides the empty view while the request is running; the reply or error shows it again if
        // there is still nothing to list.
        showEmptyView(false);

        // A tab whose loaded count reached its reported total needs no further request
        if (currentTab == 0) {
            if (loadedCountTab0 == totalCountTab0 && totalCountTab0 != 0) {
                finishLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("featured", currentId, contentType, "320x320", offset, 50, tracksDetailListener);
            }
        } else if (currentTab == 1) {
            if (loadedCountTab1 == totalCountTab1 && totalCountTab1 != 0) {
                finishLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("featured", currentId, contentType, "320x320", offset, 50, tracksDetailListener);
            }
        } else if (currentTab == 2) {
            if (loadedCountTab2 == totalCountTab2 && totalCountTab2 != 0) {
                finishLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("featured", currentId, contentType, "320x320", offset, 50, tracksDetailListener);
            }
        }
    }

    /**
     * Removes every pending handler callback, the 20-second fallback included, then on the handler
     * hides the dialog, clears loading and ends the load-more gesture.
     */
    private void finishLoading() {
        if (handler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final Activity context = getActivity();
                    WAApplication.instance.showLoading(context, false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
        }
    }

    /**
     * After a reply or error for a tab that is no longer selected, fetches the selected tab from
     * offset 0 only if it has no cached tracks and an item exists for it.
     */
    private void requestCurrentTab() {
        List<TiDalTracksBaseItem> shown = currentTab == 0 ? tracksTab0 : (currentTab == 1 ? tracksTab1 : tracksTab2);
        if ((shown == null || shown.size() <= 0) && tabItems != null && tabItems.size() > currentTab) {
            requestTracks(tabItems.get(currentTab).id, contentType, 0);
        }
    }

    /**
     * Every request shares this listener; requestTab and currentTab decide which tab a reply
     * belongs to.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String category, int totalCount, final List<TiDalTracksBaseItem> items) {
            final Activity context = getActivity();
            WAApplication.instance.showLoading(context, false, null);
            // loading is cleared before the tab check so requestCurrentTab can start a new request
            // at once.
            loading = false;

            loadmoreCompleted();

            // A reply for a tab that is no longer selected is dropped.
            if (requestTab != currentTab) {
                requestCurrentTab();
                return;
            }
            if (handler != null) {
                if (currentTab == 0) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);

                        // The total is replaced by each reply, while the loaded count adds the
                        // page size, which gives the next offset for load-more.
                        totalCountTab0 = totalCount;
                        loadedCountTab0 += items.size();

                        if (tracksTab0 == null) {
                            tracksTab0 = items;
                        } else {
                            tracksTab0.addAll(items);
                        }

                        showTracks(tracksTab0);
                    } else {
                        // An empty page shows the empty view only if the tab has nothing yet, so a
                        // last empty page keeps the tracks already listed.
                        if (tracksTab0 == null || tracksTab0.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                } else if (currentTab == 1) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);

                        totalCountTab1 = totalCount;
                        loadedCountTab1 += items.size();

                        if (tracksTab1 == null) {
                            tracksTab1 = items;
                        } else {
                            tracksTab1.addAll(items);
                        }

                        showTracks(tracksTab1);
                    } else {
                        if (tracksTab1 == null || tracksTab1.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                } else if (currentTab == 2) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);

                        totalCountTab2 = totalCount;
                        loadedCountTab2 += items.size();

                        if (tracksTab2 == null) {
                            tracksTab2 = items;
                        } else {
                            tracksTab2.addAll(items);
                        }

                        showTracks(tracksTab2);
                    } else {
                        if (tracksTab2 == null || tracksTab2.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                }
            }
        }

        // loading is cleared at once; dialog and empty-view updates run on the handler, and a tab
        // change during the request leads to fetching the selected tab.
        @Override
        public void onError(Throwable error) {
            loading = false;

            loadmoreCompleted();

            if( handler == null ) {
                final Activity context = getActivity();
                WAApplication.instance.showLoading(context, false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Activity context = getActivity();
                        WAApplication.instance.showLoading(context, false, null);
                        if (adapter != null) {
                            List<TiDalTracksBaseItem> items = adapter.getItems();
                            // The empty view depends on what the adapter holds, which may be
                            // another tab's list if the user switched tabs.
                            if (items != null && items.size() > 0) {
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }
                        }
                        if (requestTab != currentTab) {
                            requestCurrentTab();
                        }
                    }
                });
            }
        }
    };

    /**
     * The adapter gets the tab's own list, so later addAll calls on that list change what it
     * shows; notifyDataSetChanged redraws the rows.
     */
    private void showTracks(final List<TiDalTracksBaseItem> tracks)
    {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(tracks);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void hideTabBar()
    {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tabHostLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private boolean isCurrentDeviceTrack(final TiDalTracksBaseItem item)
    {
        // A track counts as current only if title, album and artist all equal the device's album
        // info.
        if (WAApplication.instance.currentDevice != null) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            DeviceInfoExt ext = deviceItem.deviceInfoExt;
            if (ext.albumInfo.title.equals(item.title) && ext.albumInfo.album.equals(item.album) && ext.albumInfo.artist.equals(item.artist)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Casts the host to MusicContentPagersActivity and shows its menu page; with isLoading true it
     * also shows a dialog that closes after three seconds.
     */
    private void showPlayerLoading(boolean isLoading)
    {
        MusicContentPagersActivity myActivity = (MusicContentPagersActivity) getActivity();
        myActivity.showMenuPageAnimated(true);

        if (isLoading) {
            final Activity context = getActivity();

            WAApplication.instance.showLoading(context, true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3*1000);
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);

        // When a fragment-hide message arrives, the adapter's current items are posted again so
        // the list redraws.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (adapter != null) {
                    List<TiDalTracksBaseItem> items = adapter.getItems();
                    if (items != null && items.size() > 0) {
                        showTracks(items);
                    }
                }
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton) {
                FragTabUtils.popBackStack(getActivity());
            } else if (v == moreButton) {
                // The search fragment is added to R.id.vfrag with true and this one is hidden, not
                // removed, so its caches and counters remain when it is shown again.
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.hideFragment(getActivity(), FragTabWhatsNewListViewTracks.this);
            }
        }
    };
}
