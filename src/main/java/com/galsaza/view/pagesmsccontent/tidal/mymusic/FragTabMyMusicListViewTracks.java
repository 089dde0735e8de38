/*
 * Shows a pull-to-refresh list of tracks split across up to three radio-button tabs, loading each
 * tab's tracks in pages of 50 through TiDalRequestAction and either pushing the chosen list to the
 * play queue or, when bAlarmMode is set, handing it to the alarm picker. setTabItems must run
 * before the view is built, because initView labels the tabs from it. onActivityCreated starts the
 * first load, and later loads come from pull-to-end refresh or from switching to a tab that has no
 * tracks yet. Each tab keeps its own cached list plus an index/count pair. The shared loading flag
 * and requestTab let only one request run at a time and drop replies that arrive after the user
 * has moved to another tab.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.adapter.tidal.TiDalWhatsNewTracksDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragTabMyMusicListViewTracks extends FragTidalBase implements IInitView, Observer {

    private LinearLayout tabHostLayout;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * the fragment; the UI updates and the loading timeout run through it.
     */
    private Handler handler = new Handler();
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Number of entries copied in setTabItems; stays 0 if no items were given, and then initView
     * hides the tab bar.
     */
    public int tabCount = 0;
    /**
     * Tab now on screen: 0, 1 or 2, set only by the radio group listener.
     */
    private int currentTab = 0;
    private TiDalWhatsNewTracksDetailAdapter trackAdapter = null;
    private String listTitle = "";
    private String category = "";
    private List<TiDalMainBaseItem> tabItems = null;
    private Resources resources = null;
    private List<TiDalTracksBaseItem> tabOneTracks = null;
    private List<TiDalTracksBaseItem> tabTwoTracks = null;
    private List<TiDalTracksBaseItem> tabThreeTracks = null;
    /**
     * True while a request is in flight; loadTracks does nothing while it is set, so a tab switch
     * during a load starts no request of its own.
     */
    private boolean loading = false;
    /**
     * Tab that was current when the running request was sent, compared with currentTab when the
     * reply arrives.
     */
    private int requestTab = 0;
    /**
     * Per tab: the index the last non-empty reply reported, and the running total of tracks
     * received. The total counts items before tab one's de-duplication, so it can exceed the
     * list's size. Refresh passes it as the next page offset.
     */
    private int tabOneIndex = 0, tabOneCount = 0;
    private int tabTwoIndex = 0, tabTwoCount = 0;
    private int tabThreeIndex = 0, tabThreeCount = 0;

    /**
     * Copies the items into a new list so later changes to the caller's list do not reach this
     * fragment; a null or empty list leaves the earlier items and tabCount untouched. Title and
     * category are stored in every case.
     */
    public void setTabItems(List<TiDalMainBaseItem> tabItems, String title, String category) {
        this.listTitle = title;
        this.category = category;
        if (tabItems != null && tabItems.size() > 0) {
            int size = tabItems.size();
            this.tabItems = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                TiDalMainBaseItem item = tabItems.get(i);
                this.tabItems.add(item);
            }
            tabCount = this.tabItems.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation; a view that still has a parent has to
        // be removed from it before it is returned again, since Android will not attach a view
        // that already has a parent. initView then runs again, which creates a new adapter.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_mymusic_listview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (tabItems != null && tabItems.size() > 0) {
            // Passes tabOneCount as the offset: 0 on first display, or the number of tracks
            // already received if the view is being re-created.
            loadTracks(tabItems.get(0).title, category, tabOneCount);
        } else {
            showEmptyView(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the pull-from-end mode and loading text colour on each resume.
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
            listView.setJustScrolling(false);
        }

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // The label shown on each radio button is the item's id, while loads use the item's title;
        // items beyond the third have no button.
        for (int i = 0; i < tabCount; i++) {
            String str = tabItems.get(i).id;
            if (i == 0) {
                radioOne.setText(str);
            } else if (i == 1) {
                radioTwo.setText(str);
            } else if (i == 2) {
                radioThree.setText(str);
            }
        }

        // With zero or one tab the tab bar is hidden; the hide is posted to the handler.
        if (tabCount <= 1) {
            hideTabLayout();
        }

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        titleView.setText(listTitle);
        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        showEmptyView(false);
        // initView creates a new adapter each time the view is built, so the tab lists are shown
        // again only when showTracks or update hands them to it.
        trackAdapter = new TiDalWhatsNewTracksDetailAdapter(getActivity(), -1);
        trackAdapter.setMoreHidden(bAlarmMode);
        trackAdapter.setShowIcons(true);
        listView.setAdapter(trackAdapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull on a tab with no matching item only ends the refresh animation.
                if (tabItems == null || tabItems.size() <= currentTab) {
                    listView.onRefreshComplete();
                    return;
                }
                // Each tab asks for the page that starts after the tracks it has already received,
                // for example offset 50 after one full page.
                if (currentTab == 0) {
                    loadTracks(tabItems.get(0).title, category, tabOneCount);
                } else if (currentTab == 1) {
                    loadTracks(tabItems.get(1).title, category, tabTwoCount);
                } else if (currentTab == 2) {
                    loadTracks(tabItems.get(2).title, category, tabThreeCount);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab that already has tracks shows its cache with no request; otherwise it
                // loads from offset 0.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (tabOneTracks != null && tabOneTracks.size() > 0) {
                        showTracks(tabOneTracks);
                    } else {
                        loadTracks(tabItems.get(0).title, category, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (tabTwoTracks != null && tabTwoTracks.size() > 0) {
                        showTracks(tabTwoTracks);
                    } else {
                        loadTracks(tabItems.get(1).title, category, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (tabThreeTracks != null && tabThreeTracks.size() > 0) {
                        showTracks(tabThreeTracks);
                    } else if (tabItems.size() > 2) {
                        loadTracks(tabItems.get(2).title, category, 0);
                    } else {
                        showTracks(new ArrayList<TiDalTracksBaseItem>());
                        showEmptyView(true);
                    }
                }
                // Moves the indicator drawable to the newly chosen tab.
                updateTabSelection(currentTab);
            }
        });
        trackAdapter.setOnItemClickListener(new TiDalWhatsNewTracksDetailAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Every adapter item is converted to AlbumInfo, and items whose conversion returns
                // null are dropped. The queue URL names the selected tab's list from its first
                // track.
                List<TiDalTracksBaseItem> items = trackAdapter.getItems();
                if (items != null && items.size() > 0) {
                    int size = items.size();
                    List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < size; i++) {
                        TiDalTracksBaseItem trk = items.get(i);
                        AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(trk);
                        if (info != null) {
                            tracks.add(info);
                        }
                    }
                    // The tab-zero URL is built from the first item's durationMs, the same value
                    // loadTracks sends for that tab; the other tabs use the tab's title and the
                    // category, first 50 entries.
                    String durationStr = "" + tabItems.get(0).durationMs;
                    String url = currentTab == 0 ? TiDalRequestURLContent.topTracksUrl("artists", durationStr + "", 0, 50)
                            : TiDalRequestURLContent.categoryUrl("genres", tabItems.get(currentTab).title, category, 0, 50);
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.name = listTitle;
                    sourceItem.source = "Tidal";
                    sourceItem.searchUrl = url;
                    sourceItem.loaded = false;
                    // In alarm mode the click chooses a track for the alarm instead of playing it.
                    if (bAlarmMode) {
                        selectAlarmTrack(sourceItem, position);
                    } else {
                        MusicPushHelper.pushPlayQueue(sourceItem, tracks, position);
                        withWaiting3sShowing();
                    }
                }

            }
        });
        trackAdapter.setOnMoreItemClickListener(new TiDalWhatsNewTracksDetailAdapter.OnMoreItemClickListener() {
            @Override
            public void onMoreItemClick(int position, List<TiDalTracksBaseItem> items) {
                // Converts the adapter's items to AlbumInfo, drops the ones that convert to null,
                // then sets the options of the more dialog before showing it over the list.
                if (items != null && items.size() > 0) {
                    int size = items.size();
                    List<AlbumInfo> tracks = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        TiDalTracksBaseItem trk = items.get(i);
                        AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(trk);
                        if (info != null) {
                            tracks.add(info);
                        }
                    }
                    setAlbumInfos(tracks, position);
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    showDlg(listView);
                }
            }
        });
    }

    /**
     * Stores the list URL and a one-based play index for the alarm; for example position 0 becomes
     * lastPlayIndex 1. The host activity is cast to AlarmMusicSelectActivity, so this works only
     * when the fragment lives in that activity.
     */
    private void selectAlarmTrack(SourceItemBase item, int position) {
        ListInfoItem playInfo = new ListInfoItem();
        playInfo.searchUrl = item.searchUrl;
        playInfo.lastPlayIndex = position + 1;
        AlarmContextItem aci = new AlarmContextItem("Tidal", playInfo);
        aci.setKey(item.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(aci);
    }

    @Override
    public void initUtils() {
        setupPullToRefresh();
    }

    /**
     * Colours the tab bar from GlobalUIConfig and starts with the first tab marked.
     */
    private void setupPullToRefresh() {
        tabHostLayout.setBackgroundColor(GlobalUIConfig.tabBarBackgroundColor);
        radioGroup.setBackgroundColor(GlobalUIConfig.tabBarBackgroundColor);
        applyTextColors();
        updateTabSelection(0);
    }

    /**
     * Each radio button gets its own checked/normal colour list built from the same two config
     * colours.
     */
    private void applyTextColors() {
        radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextSelectedColor, GlobalUIConfig.tabTextNormalColor));
        radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextSelectedColor, GlobalUIConfig.tabTextNormalColor));
        radioThree.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextSelectedColor, GlobalUIConfig.tabTextNormalColor));
    }

    private void prepareLoad() {

    }

    /**
     * Tinted indicator drawable, built once on first use and then shared by whichever radio button
     * is selected.
     */
    Drawable tabBackground = null;

    private void updateTabSelection(int tab) {
        if (tabBackground == null) {
            tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinResourcesUtils.wrapDrawable(tabBackground);
            tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.tabIndicatorColor);
        }

        // All three backgrounds are cleared first so only one tab ever shows the indicator; a tab
        // number outside 0 to 2 leaves none marked.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if (tabBackground != null) {
            if (0 == tab) {
                radioOne.setBackground(tabBackground);
            } else if (1 == tab) {
                radioTwo.setBackground(tabBackground);
            } else if (2 == tab) {
                radioThree.setBackground(tabBackground);
            }
        }
    }

    /**
     * Back pops the fragment stack; more adds the search fragment into R.id.vfrag and detaches
     * this one.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragment = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragTabUtils.detachFragment(getActivity(), FragTabMyMusicListViewTracks.this);
            }
        }
    };

    private void hideTabLayout() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tabHostLayout.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Only the current tab is loaded; listID and genreID reach the request only for tabs 1 and 2,
     * while tab 0 asks for album tracks keyed by the first item's durationMs. Index is the page
     * offset and 50 the page size.
     */
    private void loadTracks(String listID, String genreID, int index) {
        if (!loading) {
            prepareLoad();
            loading = true;
            // Records which tab this request belongs to, so onTracksLoaded can tell a reply that
            // has gone stale.
            requestTab = currentTab;
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            // Dismiss the loading dialog after 20 s in case no response arrives
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);
            // The empty view is hidden while loading; the reply or the error path shows it again
            // if nothing arrives.
            showEmptyView(false);
            if (currentTab == 0) {
                // A tab whose last reported index equals its received total, and is not zero,
                // makes no request. For example reported index 50 and total 50 goes straight to
                // finishLoading; index 0 always requests.
                if (tabOneIndex == tabOneCount && tabOneIndex != 0) {
                    finishLoading();
                } else {
                    TiDalRequestAction.loadAlbumTracks("artists", tabItems.get(0).durationMs + "", "320x320", "Tracks", index, 50, requestListener);
                }
            } else if (currentTab == 1) {
                if (tabTwoIndex == tabTwoCount && tabTwoIndex != 0) {
                    finishLoading();
                } else {
                    TiDalRequestAction.loadPlaylistTracks("genres", listID, genreID, "320x320", index, 50, requestListener);
                }
            } else if (currentTab == 2) {
                if (tabThreeIndex == tabThreeCount && tabThreeIndex != 0) {
                    finishLoading();
                } else {
                    TiDalRequestAction.loadPlaylistTracks("genres", listID, genreID, "320x320", index, 50, requestListener);
                }
            }
        }
    }

    /**
     * Clears every runnable waiting on the handler, including the 20 s timeout, then hides the
     * dialog and resets loading on the handler's thread. Without a handler loading is not reset
     * here.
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
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
        }
    }

    // Appends only the tracks not already present in the first tab's list
    private void mergeTracks(List<TiDalTracksBaseItem> albums) {
        // Each new track is compared by trackId with every track already in tab one, so this costs
        // one pass of the list per new track.
        int count = albums.size();
        for (int i = 0; i < count; i++) {
            TiDalTracksBaseItem album = albums.get(i);
            boolean found = false;
            int cnt = tabOneTracks.size();
            for (int j = 0; j < cnt; j++) {
                TiDalTracksBaseItem item = tabOneTracks.get(j);
                if (item.trackId == album.trackId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                tabOneTracks.add(album);
            }
        }
    }

    /**
     * Called after a reply for another tab: starts a load for the current tab from offset 0, but
     * only if that tab has no cached tracks and has an item to load.
     */
    private void requestCurrentTab() {
        List<TiDalTracksBaseItem> shown = currentTab == 0 ? tabOneTracks : (currentTab == 1 ? tabTwoTracks : tabThreeTracks);
        if ((shown == null || shown.size() <= 0) && tabItems != null && tabItems.size() > currentTab) {
            loadTracks(tabItems.get(currentTab).title, category, 0);
        }
    }

    /**
     * Callback for all three tabs. A response for a tab that is no longer current is dropped.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener requestListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {

        @Override
        public void onTracksLoaded(String key, final int index, final List<TiDalTracksBaseItem> baseItem) {
            // The loading state is cleared before the tab check, so even a dropped reply frees the
            // next request.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // A reply for a tab that is no longer selected is dropped.
            if (requestTab != currentTab) {
                requestCurrentTab();
                return;
            }
            // Replies are processed only while the handler exists.
            if (handler != null) {
                if (currentTab == 0) {
                    // An empty reply keeps whatever the tab already shows and turns on the empty
                    // view only if the tab has no tracks at all.
                    if (baseItem != null && baseItem.size() > 0) {
                        showEmptyView(false);
                        tabOneIndex = index;
                        tabOneCount += baseItem.size();
                        if (tabOneTracks == null) {
                            // The first page's list is kept as the tab's cache itself, and later
                            // pages are added to it.
                            tabOneTracks = baseItem;
                        } else {
                            // Tab one de-duplicates later pages by trackId, while tabs two and
                            // three append every item with addAll.
                            mergeTracks(baseItem);
                        }
                        showTracks(tabOneTracks);
                    } else if (tabOneTracks == null || tabOneTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                } else if (currentTab == 1) {
                    if (baseItem != null && baseItem.size() > 0) {
                        showEmptyView(false);
                        tabTwoIndex = index;
                        tabTwoCount += baseItem.size();
                        if (tabTwoTracks == null) {
                            tabTwoTracks = baseItem;
                        } else {
                            tabTwoTracks.addAll(baseItem);
                        }
                        showTracks(tabTwoTracks);
                    } else if (tabTwoTracks == null || tabTwoTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                } else if (currentTab == 2) {
                    if (baseItem != null && baseItem.size() > 0) {
                        showEmptyView(false);
                        tabThreeIndex = index;
                        tabThreeCount += baseItem.size();
                        if (tabThreeTracks == null) {
                            tabThreeTracks = baseItem;
                        } else {
                            tabThreeTracks.addAll(baseItem);
                        }
                        showTracks(tabThreeTracks);
                    } else if (tabThreeTracks == null || tabThreeTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            // The error branch resets loading and the refresh state straight away; the dialog and
            // empty view are updated on the handler.
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (trackAdapter != null) {
                            // The empty view follows what the adapter already holds, so an error
                            // after an earlier page keeps those tracks on screen.
                            if (trackAdapter.getItems() == null || trackAdapter.getItems().size() <= 0) {
                                showEmptyView(true);
                            } else {
                                showEmptyView(false);
                            }
                        }
                        // After an error on a tab the user has left, the current tab is loaded if
                        // it has nothing cached.
                        if (requestTab != currentTab) {
                            requestCurrentTab();
                        }
                    }
                });
            }
        }
    };

    /**
     * Runs on the handler's thread: it ends the pull-to-refresh animation and gives the adapter
     * the list itself, so later additions to a tab's cache show at the next notify.
     */
    private void showTracks(final List<TiDalTracksBaseItem> albums) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    trackAdapter.setItems(albums);
                    trackAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // On a fragment-hide menu message the adapter's current items are posted again to refresh
        // the list; an empty adapter is left alone.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (trackAdapter != null) {
                    List<TiDalTracksBaseItem> items = trackAdapter.getItems();
                    if (items != null && items.size() > 0) {
                        showTracks(items);
                    }
                }
            }
        }
    }
}
