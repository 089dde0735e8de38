/*
 * Shows a grid of tracks for up to three discovery tabs, where each tab is one filtered discovery
 * item whose tracks are fetched page by page through TiDalRequestAction. setDiscoveryItems must
 * run before the view is created, because initView labels the radio tabs from the filtered list
 * and onActivityCreated starts the first request for tab 0. The initial load, tab switches and
 * pull-up load-more all go through loadTracks. loadTracks allows one request at a time and records
 * which tab asked. requestListener then appends each page to that tab's cached list and counters,
 * or drops the page and reloads if the user switched tabs in the meantime. Grid updates and
 * loading-indicator changes are posted through one shared Handler, and tapping a track opens a
 * detail fragment and hides this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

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
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Per-tab state lives in parallel fields (the tracks list, total and loaded count for each of tabs
 * 0, 1 and 2) rather than arrays, so every branch on tabIndex must be changed in all three places
 * together.
 */
public class FragTabDiscoveryGridViewTracks extends FragTidalBase implements IInitView, Observer {
    private LinearLayout tabHostLayout;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the fragment and shared by every posted task: grid updates, hiding the tab bar,
     * the loading-indicator timeout and error handling. finishLoading clears its whole queue.
     */
    private Handler handler = new Handler();

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;

    /**
     * Number of discovery items that passed the filter in setDiscoveryItems. initView labels at
     * most the first three and hides the tab bar when the count is 0 or 1.
     */
    public int itemCount = 0;
    /**
     * Selected tab, 0 to 2. It is set by the radio listener and read by loadTracks, the item click
     * handler and the response listener to pick which cached list and counters to use.
     */
    private int tabIndex = 0;
    private TiDalWhatsNewGridViewAdapter gridAdapter = null;

    private String title = "";
    /**
     * "playlists" or "albums" chooses the filter, the image size and the detail source. Any other
     * value leaves tabItems empty and sends an empty image size.
     */
    private String mediaType = "";

    /**
     * Filtered discovery items, one per tab in order. Stays null until setDiscoveryItems receives
     * a non-empty list.
     */
    private List<TiDalMainBaseItem> tabItems = null;
    private Resources resources = null;

    /**
     * Cached tracks per tab. Each is null until that tab's first non-empty response and then grows
     * as later pages arrive, so switching back to a tab shows the cache without a new request.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null;
    private List<TiDalTracksBaseItem> tab1Tracks = null;
    private List<TiDalTracksBaseItem> tab2Tracks = null;

    /**
     * True while a request is in flight. loadTracks ignores calls until a response, an error or
     * finishLoading resets it.
     */
    private boolean loading = false;
    /**
     * Tab that was selected when the last request was sent. The response and error handlers
     * compare it with tabIndex to detect a tab switch in between.
     */
    private int requestTabIndex = 0;
    /**
     * The total is taken from the last non-empty response. The loaded count is the number of
     * tracks received so far and doubles as the offset of the next page.
     */
    private int tab0Total = 0;
    private int tab0Loaded = 0;

    private int tab1Total = 0;
    private int tab1Loaded = 0;

    private int tab2Total = 0;
    private int tab2Loaded = 0;

    /**
     * Keeps only explicit items for playlists and only streamable items for albums. For example,
     * five playlist items of which two are explicit give a tabItems of size 2 and an itemCount of
     * 2. A null or empty list leaves tabItems and itemCount as they were.
     */
    public void setDiscoveryItems(List<TiDalMainBaseItem> items, String mTitle, String type) {
        title = mTitle;
        mediaType = type;
        if (items != null && items.size() > 0) {
            int count = items.size();
            tabItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem ti = items.get(i);
                if (mediaType.equals("playlists") && ti.explicit) {
                    tabItems.add(ti);
                } else if (mediaType.equals("albums") && ti.streamable) {
                    tabItems.add(ti);
                }
            }
            itemCount = tabItems.size();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated view is reused when the view is recreated. It is first detached from its
        // previous parent, because a View can have only one parent and adding it again would
        // throw.
        if (cview == null) {
            cview = layoutInflater.inflate(R.layout.frag_discovery_gridview_tracks, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }
        // Order matters: initView creates gridAdapter, the buttons and the radio buttons, which
        // bindSlots and initUtils then use.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests tab 0 from offset tab0Loaded, which is 0 on a fresh fragment. With no filtered
        // items, only the empty view is shown.
        if (tabItems != null && tabItems.size() > 0) {
            loadTracks(tabItems.get(0).title, mediaType, tab0Loaded);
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
        // Tab labels come from each item's id field, while requests later pass its title. Items
        // after the third get no tab.
        for (int i = 0; i < itemCount; i++) {
            TiDalMainBaseItem res = tabItems.get(i);
            String title = res.id;
            if (i == 0) {
                radioOne.setText(title);
            } else if (i == 1) {
                radioTwo.setText(title);
            } else if (i == 2) {
                radioThree.setText(title);
            }
        }
        // With one item or none, the tab bar is hidden. The hide is posted, so it takes effect
        // after initView returns.
        if (itemCount <= 1) {
            hideTabHost();
        }

        initPTRBox(cview);
        titleView.setText(title.toUpperCase());
        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        // The empty view stays hidden until a response or an error decides otherwise.
        showEmptyView(false);

        gridAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), mediaType, -1);
        vptrGrid.setAdapter(gridAdapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshView) {
                // A pull-down does not reload anything: the refresh indicator is closed at once
                // and the adapter's selectable mode is turned off.
                cancelPending();
                pullToRefreshView.refreshCompleted();
                if (gridAdapter != null) {
                    gridAdapter.setSelectable(false);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshView) {
                // The indicator is closed before the request is sent. Each tab resumes at its own
                // loaded count; for example, tab 1 with 50 tracks received asks for offset 50.
                pullToRefreshView.loadmoreCompleted();
                // Protects against a selected tab with no matching item, for example tab 2 when
                // only two items passed the filter.
                if (tabItems == null || tabIndex >= tabItems.size()) {
                    return;
                }
                if (tabIndex == 0) {
                    loadTracks(tabItems.get(0).title, mediaType, tab0Loaded);
                } else if (tabIndex == 1) {
                    loadTracks(tabItems.get(1).title, mediaType, tab1Loaded);
                } else if (tabIndex == 2) {
                    loadTracks(tabItems.get(2).title, mediaType, tab2Loaded);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab with cached tracks shows them directly; otherwise its first page is
                // requested from offset 0. If a request is already in flight, loadTracks returns,
                // and the response listener later loads the newly selected tab.
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;
                    if (tab0Tracks != null && tab0Tracks.size() > 0) {
                        showTracks(tab0Tracks);
                    } else {
                        loadTracks(tabItems.get(0).title, mediaType, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 1;
                    if (tab1Tracks != null && tab1Tracks.size() > 0) {
                        showTracks(tab1Tracks);
                    } else {
                        loadTracks(tabItems.get(1).title, mediaType, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    tabIndex = 2;
                    if (tab2Tracks != null && tab2Tracks.size() > 0) {
                        showTracks(tab2Tracks);
                    } else if (tabItems != null && tabItems.size() > 2) {
                        loadTracks(tabItems.get(2).title, mediaType, 0);
                    } else {
                        showTracks(new ArrayList<TiDalTracksBaseItem>());
                        showEmptyView(true);
                    }
                }
                // The highlight moves to the new tab at once, even while that tab's data is still
                // loading.
                selectTab(tabIndex);
            }
        });

        gridAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the selected tab's cached list, which is the list last handed
                // to the adapter. The cached item is changed in place, because its albumRef is
                // overwritten with its trackRef before it is passed to the detail fragment.
                if (tabIndex == 0) {
                    FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                    item = tab0Tracks.get(position);
                    item.albumRef = item.trackRef;
                    frag.setItemAndSource(item, mediaType);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (tabIndex == 1) {
                    FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                    item = tab1Tracks.get(position);
                    item.albumRef = item.trackRef;
                    frag.setItemAndSource(item, mediaType);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (tabIndex == 2) {
                    FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                    item = tab2Tracks.get(position);
                    item.albumRef = item.trackRef;
                    frag.setItemAndSource(item, mediaType);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                }
                // After the detail fragment is added, this fragment is hidden. Its fields,
                // including the cached tabs, stay on the instance.
                FragTabUtils.hideFragment(getActivity(), FragTabDiscoveryGridViewTracks.this);
            }
        });
    }

    @Override
    public void initUtils() {
        applyThemeColors();
    }

    /**
     * Each radio's text gets a colour state list with a checked and an unchecked colour from
     * GlobalUIConfig. Tab 0 is highlighted to match the initial tabIndex of 0.
     */
    private void applyThemeColors() {
        tabHostLayout.setBackgroundColor(GlobalUIConfig.tabBackgroundColor);
        radioGroup.setBackgroundColor(GlobalUIConfig.tabBackgroundColor);
        radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor, GlobalUIConfig.tabTextColor));
        radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor, GlobalUIConfig.tabTextColor));
        radioThree.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor, GlobalUIConfig.tabTextColor));
        selectTab(0);
    }

    /**
     * Tinted tab highlight, built on first use in selectTab and reused after that.
     */
    Drawable tabBackground = null;

    /**
     * Clears all three backgrounds, then puts the shared highlight on the button at index. An
     * index outside 0 to 2 leaves all three plain.
     */
    private void selectTab(int index) {
        if (tabBackground == null) {
            tabBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.themeColor);
        }
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if (tabBackground != null) {
            if (index == 0) {
                radioOne.setBackground(tabBackground);
            } else if (1 == index) {
                radioTwo.setBackground(tabBackground);
            } else if (2 == index) {
                radioThree.setBackground(tabBackground);
            }
        }
    }

    /**
     * Shared by the back and more buttons, which are told apart by identity. Back pops the
     * fragment stack; more opens the search page on top and hides this fragment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.popBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.hideFragment(getActivity(), FragTabDiscoveryGridViewTracks.this);
            }
        }
    };

    private void cancelPending() {

    }

    /**
     * Called after a response or error that belonged to a tab the user has since left. Any
     * tabIndex other than 0 or 1 maps to tab2Tracks. Without a matching item, or when the tab
     * already holds tracks, it returns; otherwise it starts that tab from offset 0.
     */
    private void loadCurrentTab() {
        List<TiDalTracksBaseItem> shown = tabIndex == 0 ? tab0Tracks : (tabIndex == 1 ? tab1Tracks : tab2Tracks);
        if (tabItems == null || tabIndex >= tabItems.size() || (shown != null && shown.size() > 0)) {
            return;
        }
        loadTracks(tabItems.get(tabIndex).title, mediaType, 0);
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

    /**
     * uuid receives the item's title from every caller, offset is the index of the first track to
     * fetch, and each page holds 50 tracks. Setting the loading flag here turns later calls into
     * no-ops until this request ends, and requestTabIndex records the tab for the listener.
     */
    private void loadTracks(String uuid, String type, int offset) {
        if (loading) {
            return;
        }
        cancelPending();
        loading = true;
        requestTabIndex = tabIndex;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
        // hide the loading indicator after 20 seconds in any case
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);

            }
        }, 1000 * 20);
        showEmptyView(false);
        // Image size depends on mediaType; any other type sends an empty string.
        String imageSize = "";
        if (type.equals("playlists")) {
            imageSize = "320x214";
        } else if (type.equals("albums")) {
            imageSize = "160x160";
        }

        // nothing more to request once every item of the tab has been loaded
        if (tabIndex == 0) {
            // Example: a tab with a total of 120 is fetched at offsets 0, 50 and 100. After the
            // third page its loaded count is 120, so the next load-more finishes without a
            // request. A total of 0 means no non-empty page has been stored yet, so the request is
            // sent.
            if (tab0Total == tab0Loaded && tab0Total != 0) {
                finishLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("discovery", uuid, type, imageSize, offset, 50, requestListener);
            }
        } else if (tabIndex == 1) {
            if (tab1Total == tab1Loaded && tab1Total != 0) {
                finishLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("discovery", uuid, type, imageSize, offset, 50, requestListener);
            }
        } else if (tabIndex == 2) {
            if (tab2Total == tab2Loaded && tab2Total != 0) {
                finishLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("discovery", uuid, type, imageSize, offset, 50, requestListener);
            }
        }
    }

    /**
     * A response for a tab that is no longer selected is discarded, and the selected tab is
     * requested if it holds no tracks yet.
     */
    private TiDalRequestAction.IOnTiDalRequestTracksDetailListener requestListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String id, int total, List<TiDalTracksBaseItem> items) {
            // Loading state is reset first so the next loadTracks call is accepted, including the
            // one posted below for a switched tab.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            if (handler == null) return;
            if (requestTabIndex != tabIndex) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadCurrentTab();
                    }
                });
                return;
            }
            // A non-empty page replaces the stored total and adds to the loaded count. The first
            // page's list becomes the cache and later pages are appended to it, then the whole
            // list is shown. An empty page shows the empty view only when the tab has nothing
            // cached, so an empty final load-more keeps the grid visible.
            if (tabIndex == 0) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    tab0Total = total;
                    tab0Loaded += items.size();
                    if (tab0Tracks == null) {
                        tab0Tracks = items;
                    } else {
                        tab0Tracks.addAll(items);
                    }
                    showTracks(tab0Tracks);
                } else {
                    if (tab0Tracks == null || tab0Tracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (tabIndex == 1) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    tab1Total = total;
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
            } else if (tabIndex == 2) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    tab2Total = total;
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
            // The flags are reset at once, and the view changes run later on the handler.
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (gridAdapter != null) {
                            // Whether the empty view shows depends on what the adapter currently
                            // holds, not on the cache of the tab that failed.
                            if (gridAdapter.getItems() != null && gridAdapter.getItems().size() > 0) {
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }
                        }
                        // A failure for a tab the user has left leads to a load of the current
                        // tab. A failure for the current tab is not retried here.
                        if (requestTabIndex != tabIndex) {
                            loadCurrentTab();
                        }
                    }
                });
            }
        }
    };

    /**
     * Runs instead of a request once a tab has all its tracks. removeCallbacksAndMessages(null)
     * drops every pending post on the shared handler, including the 20-second timeout and any
     * showTracks or hideTabHost task not yet run. The loading flag is reset inside the posted
     * task.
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

    /**
     * The adapter update runs as a posted task on the handler's thread, whatever thread calls this
     * method. The adapter receives the list reference itself.
     */
    private void showTracks(final List<TiDalTracksBaseItem> list) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gridAdapter.setItems(list);
                    gridAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The superclass handles the message first; this class looks only at MessageMenuObject
        // data.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

            }
        }
    }
}
