/*
 * Shows up to three tabs of tracks from a Tidal "rising" category, and for each tab it loads a
 * page of 50 tracks at a time and keeps what it has loaded. setTabItems must run before the view
 * is built, because it fills tabItems and tabCount, which initView uses to label the radio buttons
 * and decide whether the tab bar is shown. A tab switch, a load-more or the first
 * onActivityCreated call goes through loadTracks. loadTracks allows one request at a time and
 * records the tab it was made for. The shared listener then adds the reply to that tab's list,
 * total and loaded count and shows it. A track tap pushes the whole list to the play queue, and
 * the more button on a row opens the options dialog.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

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
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Besides the lifecycle callbacks, update receives menu messages as an Observer. onCreateView
 * calls the three IInitView methods in the order initView, bindSlots, initUtils.
 */
public class FragTabRisingListViewTracks extends FragTidalBase implements IInitView, Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Every adapter refresh, tab-bar hide and loading-overlay change is posted through this one
     * handler, so removeCallbacksAndMessages(null) in showCachedTracks clears all of them at once.
     */
    private Handler handler = new Handler();
    private LinearLayout tabHostLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Equals the number of filtered tab items and can be more than three, but only three radio
     * buttons exist.
     */
    public int tabCount = 0;
    private int currentTab = 0; // 0,1,2 ... tabCount-1
    private TiDalWhatsNewTracksDetailAdapter detailAdapter = null;

    private String title = "";
    private String listType = "";
    /**
     * Stays null when setTabItems gets a null or empty list, and is empty when nothing passes its
     * filter.
     */
    private List<TiDalMainBaseItem> tabItems = null;

    private Resources resources = null;

    /**
     * Each list holds every page loaded so far for one tab. It stays null until that tab's first
     * non-empty reply.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null;
    private List<TiDalTracksBaseItem> tab1Tracks = null;
    private List<TiDalTracksBaseItem> tab2Tracks = null;

    /**
     * One flag covers all tabs, so while any request is in flight, loadTracks for any tab returns
     * without doing anything.
     */
    private boolean loading = false;
    /**
     * The tab that was current when the in-flight request was sent, checked against currentTab
     * when the reply arrives.
     */
    private int requestTab = 0;

    /**
     * The total is the count reported by the last reply and the loaded count is the sum of items
     * received. When they are equal and not zero, the tab is complete and no further request is
     * sent.
     */
    private int tab0Total = 0;
    private int tab0Loaded = 0;

    private int tab1Total = 0;
    private int tab1Loaded = 0;

    private int tab2Total = 0;
    private int tab2Loaded = 0;

    public void setTabItems(List<TiDalMainBaseItem> list, String t, String listType_) {
        title = t;
        listType = listType_;
        // With a null or empty list, tabItems and tabCount keep their previous values.
        if (list != null && list.size() > 0) {
            int size = list.size();
            tabItems = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                TiDalMainBaseItem item = list.get(i);
                // An item is kept only if listType is exactly "tracks" and the item is marked
                // favorite. Any other listType leaves tabItems empty and tabCount at 0.
                if (listType.equals("tracks") && item.favorite) {
                    tabItems.add(item);
                }
            }
            tabCount = tabItems.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls and detached from its old parent before it is
        // returned again, because a view cannot have two parents.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup vg = (ViewGroup) cview.getParent();
                vg.removeView(cview);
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
        // Loads the first tab starting at tab0Loaded, which is 0 the first time. With no tab
        // items, the empty view is shown and no request is made.
        if (tabItems != null && tabItems.size() > 0) {
            TiDalMainBaseItem item = tabItems.get(0);
            loadTracks(item.title, listType, tab0Loaded);
        } else {
            showEmptyView(true);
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

        // Buttons are labelled with each item's id, while requests use the item's title.
        for (int i = 0; i < tabCount; i++) {
            TiDalMainBaseItem item = tabItems.get(i);
            String tString = item.id;
            if (i == 0) {
                radioOne.setText(tString);
            } else if (i == 1) {
                radioTwo.setText(tString);
            } else if (i == 2) {
                radioThree.setText(tString);
            }
        }
        initPTRBox(cview);
        titleView.setText(title.toUpperCase());
        // With zero or one tab the bar is hidden. hideTabHost posts this, so it happens after
        // initView returns.
        if (tabCount <= 1) {
            hideTabHost();
        }
        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        showEmptyView(false);
        detailAdapter = new TiDalWhatsNewTracksDetailAdapter(getActivity(), -1);
        detailAdapter.setShowIcons(true);
        vptrList.setAdapter(detailAdapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down refresh only closes the refresh indicator. It sends no request and
                // leaves the loaded tracks as they are.
                resetData();
                pullToRefreshLayout.refreshCompleted();
                if (detailAdapter != null) detailAdapter.setLoadingState(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
                // Guards the tabItems.get call below when the selected tab has no matching item.
                if (tabItems == null || tabItems.size() <= currentTab) {
                    return;
                }
                // Each tab continues from its own loaded count. For example, after 50 tracks on
                // tab 1, the next request starts at 50.
                if (currentTab == 0) {
                    loadTracks(tabItems.get(0).title, listType, tab0Loaded);
                } else if (currentTab == 1) {
                    loadTracks(tabItems.get(1).title, listType, tab1Loaded);
                } else if (currentTab == 2) {
                    loadTracks(tabItems.get(2).title, listType, tab2Loaded);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab that already has tracks is shown from memory. An empty tab is requested
                // from offset 0. highlightTab runs in every case.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (tab0Tracks != null && tab0Tracks.size() > 0) {
                        showTracks(tab0Tracks);
                    } else {
                        loadTracks(tabItems.get(0).title, listType, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (tab1Tracks != null && tab1Tracks.size() > 0) {
                        showTracks(tab1Tracks);
                    } else {
                        loadTracks(tabItems.get(1).title, listType, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (tab2Tracks != null && tab2Tracks.size() > 0) {
                        showTracks(tab2Tracks);
                    } else if (tabItems.size() > 2) {
                        loadTracks(tabItems.get(2).title, listType, 0);
                    } else {
                        showTracks(new ArrayList<TiDalTracksBaseItem>());
                        showEmptyView(true);
                    }
                }
                highlightTab(currentTab);
            }
        });
        detailAdapter.setOnItemClickListener(new TiDalWhatsNewTracksDetailAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // The queue is built from every row the adapter holds, not just the tapped one.
                // Tracks that toAlbumInfo turns into null are left out of the list.
                List<TiDalTracksBaseItem> items = detailAdapter.getItems();
                if (items != null && items.size() > 0) {
                    int size = items.size();
                    List<AlbumInfo> infos = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                        if (info != null) infos.add(info);
                    }

                    // The queue source URL is built from the active tab, starting at its first
                    // track. The page size of 50 matches the request size in loadTracks.
                    String trackUrl = TiDalRequestURLContent.categoryUrl("rising", tabItems.get(currentTab).title, listType, 0, 50);
                    SourceItemBase sourceItemInfo = new SourceItemBase();
                    sourceItemInfo.name = title;
                    sourceItemInfo.source = "Tidal";
                    sourceItemInfo.searchUrl = trackUrl;
                    sourceItemInfo.loaded = false;
                    // The play queue gets the full list, the tapped position and a source whose
                    // searchUrl points at the first 50 tracks of the current tab. loaded=false
                    // marks the source as not fully fetched.
                    MusicPushHelper.pushPlayQueue(sourceItemInfo, infos, position);

                    withWaiting3sShowing();
                }
            }
        });
        detailAdapter.setOnMoreItemClickListener(new TiDalWhatsNewTracksDetailAdapter.OnMoreItemClickListener() {
            @Override
            public void onMoreItemClick(int position, List<TiDalTracksBaseItem> items) {
                if (items != null && items.size() > 0) {
                    int size = items.size();
                    List<AlbumInfo> infos = new ArrayList();
                    for (int i = 0; i < size; i++) {
                        AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                        if (info != null) infos.add(info);
                    }
                    // Sets up the options dialog for the whole list at the tapped position: delete
                    // is turned off, and the Tidal, singer and album options are turned on before
                    // the dialog is shown.
                    setAlbumInfos(infos, position);
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    showDlg(vptrList);
                }
            }
        });
    }

    /**
     * Created and tinted once by highlightTab, then moved between the radio buttons.
     */
    Drawable tabBackground = null;

    @Override
    public void initUtils() {
        setupPullToRefresh();
    }

    /**
     * Colours the tab bar and radio text from GlobalUIConfig, with the checked text colour used
     * for the selected button. Then it highlights the first tab.
     */
    private void setupPullToRefresh() {
        tabHostLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
        radioGroup.setBackgroundColor(GlobalUIConfig.backgroundColor);
        radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.selectedTextColor, GlobalUIConfig.textColor));
        radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.selectedTextColor, GlobalUIConfig.textColor));
        radioThree.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.selectedTextColor, GlobalUIConfig.textColor));

        highlightTab(0);
    }

    /**
     * One drawable instance is shared, so all three backgrounds are cleared first and then only
     * the selected button gets it. An index outside 0 to 2 leaves no tab highlighted.
     */
    private void highlightTab(final int index) {
        if (tabBackground == null) {
            tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinResourcesUtils.wrapDrawable(tabBackground);
            tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.themeColor);
        }
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if (tabBackground != null) {
            if (0 == index) {
                radioOne.setBackground(tabBackground);
            } else if (1 == index) {
                radioTwo.setBackground(tabBackground);
            } else if (2 == index) {
                radioThree.setBackground(tabBackground);
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops this fragment. More opens the search page in R.id.vfrag with back-stack
            // support and hides this fragment instead of removing it.
            if (v == backButton) {
                FragTabUtils.popBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragTiDalSearchMain = new FragTiDalSearchMain();
                FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, fragTiDalSearchMain, true);
                FragTabUtils.hideFragment(getActivity(), FragTabRisingListViewTracks.this);
            }
        }
    };

    private void resetData() {

    }

    /**
     * type is the tab item's title and start is the offset of the first track to request. The
     * request always asks for 50 tracks with a 320x320 image size.
     */
    private void loadTracks(String type, String listType_, int start) {
        // Any call made while another request is pending is dropped. onTracksLoaded and onError
        // then call requestCurrentTab to cover a tab switch that happened in the meantime.
        if (loading) return;
        resetData();
        loading = true;
        requestTab = currentTab;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
        // If no reply or cached path hides the loading overlay within 20 seconds, it is hidden
        // anyway.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);

        showEmptyView(false);
        if (currentTab == 0) {
            // Example: total 120, and pages of 50, 50 and 20 bring the loaded count to 120. The
            // next load-more then goes to showCachedTracks and sends no request.
            if (tab0Total == tab0Loaded && tab0Total != 0) {
                showCachedTracks();
            } else {
                TiDalRequestAction.loadPlaylistTracks("rising", type, listType_, "320x320", start, 50, tracksDetailListener);
            }
        } else if (currentTab == 1) {
            if (tab1Total == tab1Loaded && tab1Total != 0) {
                showCachedTracks();
            } else {
                TiDalRequestAction.loadPlaylistTracks("rising", type, listType_, "320x320", start, 50, tracksDetailListener);
            }
        } else if (currentTab == 2) {
            if (tab2Total == tab2Loaded && tab2Total != 0) {
                showCachedTracks();
            } else {
                TiDalRequestAction.loadPlaylistTracks("rising", type, listType_, "320x320", start, 50, tracksDetailListener);
            }
        }
    }

    /**
     * Finishes a load that needs no request. It hides the loading overlay, clears the loading flag
     * and ends the load-more state.
     */
    private void showCachedTracks() {
        if (handler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            // Cancels the pending 20-second hide and any other posted work before posting the
            // final hide.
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

    /**
     * Requests the current tab from offset 0 only if its list is still empty and it has a matching
     * tab item.
     */
    private void requestCurrentTab() {
        List<TiDalTracksBaseItem> shown = currentTab == 0 ? tab0Tracks : (currentTab == 1 ? tab1Tracks : tab2Tracks);
        if ((shown == null || shown.size() <= 0) && tabItems != null && tabItems.size() > currentTab) {
            loadTracks(tabItems.get(currentTab).title, listType, 0);
        }
    }

    /**
     * Shared by every tab's requests. Which list a reply belongs to comes from requestTab and
     * currentTab, not from albumId.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String albumId, int count, List<TiDalTracksBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                return;
            }
            // A reply for a tab that is no longer selected is dropped, so a page is never filed
            // under another tab.
            if (requestTab != currentTab) {
                // The switch to the new tab asked for a load while loading was true, so that call
                // did nothing. This call makes the request now that loading is false.
                requestCurrentTab();
                return;
            }
            if (currentTab == 0) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    // Example: count 120 with a first page of 50 gives total 120 and loaded 50, so
                    // the next load-more starts at 50.
                    tab0Total = count;
                    tab0Loaded += items.size();
                    // The first page's list becomes the tab's list itself, and later pages are
                    // appended to it.
                    if (tab0Tracks == null) {
                        tab0Tracks = items;
                    } else {
                        tab0Tracks.addAll(items);
                    }
                    showTracks(tab0Tracks);
                } else {
                    // An empty reply keeps the tracks already shown. The empty view appears only
                    // if the tab has nothing.
                    if (tab0Tracks == null || tab0Tracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (currentTab == 1) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    tab1Total = count;
                    tab1Loaded += items.size();
                    if (tab1Tracks == null) {
                        tab1Tracks = items;
                    } else {
                        tab1Tracks.addAll(items);
                    }
                    showTracks(tab1Tracks);
                } else {
                    if (tab1Tracks == null || tab1Tracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (currentTab == 2) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    tab2Total = count;
                    tab2Loaded += items.size();
                    if (tab2Tracks == null) {
                        tab2Tracks = items;
                    } else {
                        tab2Tracks.addAll(items);
                    }
                    showTracks(tab2Tracks);
                } else {
                    if (tab2Tracks == null || tab2Tracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // loading is cleared before posting, so a new request may start before the posted work
            // runs. The posted work bases the empty view on what the adapter currently holds.
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (detailAdapter != null) {
                            if (detailAdapter.getItems() != null && detailAdapter.getItems().size() > 0) {
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }
                        }
                        // As in onTracksLoaded, a failed reply for a tab that is no longer current
                        // starts the request for the current tab.
                        if (requestTab != currentTab) {
                            requestCurrentTab();
                        }
                    }
                });
            }
        }
    };

    /**
     * The adapter update is posted to the handler instead of run right away. Nothing is shown if
     * the handler is null.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    detailAdapter.setItems(items);
                    detailAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void hideTabHost() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tabHostLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgMenu = (MessageMenuObject) data;
            if (msgMenu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (detailAdapter != null) {
                    List<TiDalTracksBaseItem> items = detailAdapter.getItems();
                    if (items != null && items.size() > 0) {
                        showTracks(items);
                    }
                }
            }
        }
    }
}
