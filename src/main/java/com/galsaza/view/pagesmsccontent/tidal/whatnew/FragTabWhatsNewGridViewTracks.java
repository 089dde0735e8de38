/*
 * Shows a tabbed grid of tracks, with up to three tabs, each tied to one of the first three items
 * kept by setData. setData must run before the view is built, because initView reads itemCount and
 * filteredItems to title the tabs. onActivityCreated requests the first page, a tab switch shows
 * that tab's cached list or requests page one, and a pull-up requests the next page of 50 from the
 * tab's loaded offset. Each reply arrives through tracksDetailListener and is filed under
 * currentTab. The per-tab lists and counters, isLoading and requestTab are shared by these paths,
 * and view updates are posted through handler61.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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

public class FragTabWhatsNewGridViewTracks extends FragTidalBase implements IInitView, Observer {

    private Button backButton = null, moreButton = null;
    private TextView titleView = null;
    private LinearLayout tabHostLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null, radioTwo = null, radioThree = null;

    /**
     * Number of items kept by setData. It decides which tabs get titles, and values of 1 or less
     * hide the tab bar.
     */
    public int itemCount = 0;
    /**
     * Index (0 to 2) of the selected tab. Replies, load-more pulls and item taps all look up lists
     * by this index.
     */
    private int currentTab = 0;

    private TiDalWhatsNewGridViewAdapter adapter = null;
    private String titleText = "", category = "";
    /**
     * Items kept by setData, in input order. Index i holds the title that tab i requests.
     */
    private List<TiDalMainBaseItem> filteredItems = null;
    private Resources resources = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment. Every adapter refresh and most loading-indicator changes go through it.
     */
    private Handler handler61 = new Handler();

    /**
     * Per-tab track caches. The first non-empty reply becomes the list itself, and later pages are
     * appended to it.
     */
    private List<TiDalTracksBaseItem> firstTabTracks = null;
    private List<TiDalTracksBaseItem> secondTabTracks = null;
    private List<TiDalTracksBaseItem> thirdTabTracks = null;
    /**
     * Gate that allows only one request at a time; set in requestTracks and cleared by the reply,
     * the error path or finishLoading.
     */
    private boolean isLoading = false;
    /**
     * Tab that was selected when the current request was sent. It is compared with currentTab to
     * find replies that arrive after a tab switch.
     */
    private int requestTab = 0;

    /**
     * For each tab, the server-reported total and the number of tracks received so far. The loaded
     * count is the offset for the next page, and equal non-zero values mean the tab has no more
     * pages.
     */
    private int firstTabTotal = 0, firstTabLoaded = 0;
    private int secondTabTotal = 0, secondTabLoaded = 0;
    private int thirdTabTotal = 0, thirdTabLoaded = 0;

    /**
     * Keeps only items that pass the category rule: "playlists" keeps explicit items, "albums"
     * keeps streamable ones, and any other category keeps none. For example, 5 album items of
     * which 3 are streamable give itemCount 3.
     */
    public void setData(List<TiDalMainBaseItem> items, String title, String pCategory) {
        titleText = title;
        category = pCategory;
        // A null or empty list leaves filteredItems and itemCount as they were.
        if (items != null && items.size() > 0) {
            int count = items.size();
            filteredItems = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = items.get(i);
                if (category.equals("playlists") && item.explicit) {
                    filteredItems.add(item);
                } else if (category.equals("albums") && item.streamable) {
                    filteredItems.add(item);
                }
            }

            itemCount = filteredItems.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls. When it is reused, it is detached from its old
        // parent first, because a view can have only one parent when it is returned again.
        if (cview == null) {
            cview = inflater.inflate(
                    R.layout.frag_tidal_whatsnew_gridview_tracks, null);
        } else {
            ViewParent parent = cview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(cview);
            }
        }

        // The order matters: initView creates the adapter and finds the views that bindSlots and
        // initUtils then use.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current tab is loaded from its loaded offset, which is 0 unless the fragment has
        // already loaded pages. With no filtered items, the empty view is shown instead.
        if (filteredItems != null && filteredItems.size() > currentTab) {
            int loaded = currentTab == 0 ? firstTabLoaded : (currentTab == 1 ? secondTabLoaded : thirdTabLoaded);
            requestTracks(filteredItems.get(currentTab).title, loaded, category);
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

        // Only the first three kept items get a tab label; any later items have no tab.
        for (int i = 0; i < itemCount; i++) {
            String title = SkinResourcesUtils.formatTitle(filteredItems.get(i).id);
            if (i == 0) {
                radioOne.setText(title);
            } else if (i == 1) {
                radioTwo.setText(title);
            } else if (i == 2) {
                radioThree.setText(title);
            }
        }

        // Hiding is posted through the handler, so the tab bar stays visible until the queued
        // runnable runs.
        if (itemCount <= 1) {
            hideTabLayout();
        }

        initPTRBox(cview);

        titleView.setText(titleText.toUpperCase());

        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        showEmptyView(false);

        // A new adapter is built on every view creation, so the grid starts empty until
        // refreshAdapter posts a list.
        adapter = new TiDalWhatsNewGridViewAdapter(getActivity(), category, -1);
        vptrGrid.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // Pull-down does not reload. It only ends the refresh animation and turns off selection in
        // the adapter.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout v) {
                if (v != null) {
                    v.refreshCompleted();
                }
                if (adapter != null) {
                    adapter.setSelectable(false);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout v) {
                // The load-more animation is ended before any request is made, so it stops even
                // when nothing is requested or the request is dropped because one is already
                // running.
                v.loadmoreCompleted();
                if (filteredItems == null || filteredItems.size() <= currentTab) {
                    return;
                }
                // Each tab continues from its own loaded count. For example, after one page of 50
                // on tab 1, the next pull asks tab 1's title from offset 50.
                if (currentTab == 0) {
                    requestTracks(filteredItems.get(0).title, firstTabLoaded, category);
                } else if (currentTab == 1) {
                    requestTracks(filteredItems.get(1).title, secondTabLoaded, category);
                } else if (currentTab == 2) {
                    requestTracks(filteredItems.get(2).title, thirdTabLoaded, category);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    // A tab that already holds tracks is shown from its cache without a request.
                    // An empty tab asks for its first page, at offset 0.
                    if (firstTabTracks != null && firstTabTracks.size() > 0) {
                        refreshAdapter(firstTabTracks);
                    } else {
                        requestTracks(filteredItems.get(0).title, 0, category);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (secondTabTracks != null && secondTabTracks.size() > 0) {
                        refreshAdapter(secondTabTracks);
                    } else {
                        requestTracks(filteredItems.get(1).title, 0, category);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (thirdTabTracks != null && thirdTabTracks.size() > 0) {
                        refreshAdapter(thirdTabTracks);
                    } else if (filteredItems.size() > 2) {
                        requestTracks(filteredItems.get(2).title, 0, category);
                    } else {
                        refreshAdapter(new ArrayList<TiDalTracksBaseItem>());
                        showEmptyView(true);
                    }
                }
                // The highlight moves even when the request above was dropped because another
                // request was running.
                selectTab(currentTab);
            }
        });

        adapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the list of the selected tab, which is the list the adapter
                // was last given for that tab.
                if (currentTab == 0) {
                    FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
                    fragment.setItemAndSource(firstTabTracks.get(position), category);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (currentTab == 1) {
                    FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
                    fragment.setItemAndSource(secondTabTracks.get(position), category);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (currentTab == 2) {
                    FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
                    fragment.setItemAndSource(thirdTabTracks.get(position), category);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }
                // The detail fragment is added before this one is detached, for both item taps and
                // the more button.
                FragTabUtils.detachFragment(getActivity(), FragTabWhatsNewGridViewTracks.this);
            }
        });
    }

    @Override
    public void initUtils() {
        setupPullToRefresh();
    }

    private void setupPullToRefresh() {
        // Styles the tab bar and radio group, then highlights tab 0 to match the initial
        // currentTab.
        tabHostLayout.setBackgroundColor(GlobalUIConfig.tabBackgroundColor);
        radioGroup.setBackgroundColor(GlobalUIConfig.tabBackgroundColor);
        applyTextColors();
        selectTab(0);
    }

    private void applyTextColors() {
        radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor));
        radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor));
        radioThree.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor));
    }

    Drawable selectorDrawable = null;

    private void selectTab(int newIndex) {
        // The selector drawable is loaded, wrapped and tinted with the theme color only once, then
        // reused. One instance is moved between buttons.
        if (selectorDrawable == null) {
            selectorDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            selectorDrawable = SkinResourcesUtils.wrapDrawable(selectorDrawable);
            selectorDrawable = SkinResourcesUtils.tintDrawableWithResColor(selectorDrawable, GlobalUIConfig.themeColor);
        }

        // All three backgrounds are cleared first, so only the button at newIndex keeps the
        // highlight; an index outside 0 to 2 leaves none.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (selectorDrawable != null) {
            if (newIndex == 0) {
                radioOne.setBackground(selectorDrawable);
            } else if (1 == newIndex) {
                radioTwo.setBackground(selectorDrawable);
            } else if (2 == newIndex) {
                radioThree.setBackground(selectorDrawable);
            }
        }
    }

    private void hideTabLayout() {
        if (handler61 == null) {
            return;
        }
        // Posted instead of applied directly, so it runs after the current message on the
        // handler's looper.
        handler61.post(new Runnable() {
            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only one request runs at a time: while isLoading is set, further calls return at once, so a
     * pull during a load is dropped; a switched-to tab is requested once the reply arrives. The
     * flag is cleared in onTracksLoaded, onError or the posted finishLoading runnable.
     */
    private void requestTracks(final String relatedItemTitle, int offsetNum, String category) {
        if (isLoading) {
            return;
        }

        isLoading = true;
        // Records the tab the reply will belong to, before the early-finish check below can end
        // the load.
        requestTab = currentTab;

        WAApplication.instance.showLoading(getActivity(),true, SkinResourcesUtils.resolveString("tidal_Loading____"));
        // Safety timer that hides the loading indicator after 20 seconds. It does not clear
        // isLoading; finishLoading cancels it.
        handler61.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(),false,null);
            }
        }, 20000);

        showEmptyView(false);

        // The icon size depends on the category; any category other than the two shown sends an
        // empty string.
        String iconSize = "";
        if (category.equals("playlists")) {
            iconSize = "320x214";
        } else if (category.equals("albums")) {
            iconSize = "160x160";
        }

        if (currentTab == 0) {
            // A tab is done when its loaded count reaches a non-zero total. For example, with a
            // total of 120 and pages of 50, 50 and 20, loaded reaches 120 and the next pull sends
            // no request.
            if (firstTabTotal == firstTabLoaded && firstTabTotal != 0) {
                finishLoading();
            } else {
                // Asks for up to 50 tracks starting at offsetNum; the reply goes to
                // tracksDetailListener.
                TiDalRequestAction.loadPlaylistTracks("featured", relatedItemTitle, category, iconSize, offsetNum, 50, tracksDetailListener);
            }
        } else if (currentTab == 1) {
            if (secondTabTotal == secondTabLoaded && secondTabTotal != 0) {
                finishLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("featured", relatedItemTitle, category, iconSize, offsetNum, 50, tracksDetailListener);
            }
        } else if (currentTab == 2) {
            if (thirdTabTotal == thirdTabLoaded && thirdTabTotal != 0) {
                finishLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("featured", relatedItemTitle, category, iconSize, offsetNum, 50, tracksDetailListener);
            }
        }
    }

    private void finishLoading() {
        if (handler61 == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            // Clears every pending runnable on the handler, not just the 20-second timer. Any
            // queued adapter refresh or tab hide is dropped too.
            handler61.removeCallbacksAndMessages(null);
            handler61.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    isLoading = false;
                    loadmoreCompleted();
                }
            });
        }
    }

    private void requestCurrentTab() {
        // The tab index selects the cache; any index other than 0 or 1 is treated as the third
        // tab.
        List<TiDalTracksBaseItem> shown = currentTab == 0 ? firstTabTracks : (currentTab == 1 ? secondTabTracks : thirdTabTracks);
        // A page-one request is sent only when the selected tab has no tracks and has a matching
        // filtered item.
        if ((shown == null || shown.size() <= 0) && filteredItems != null && filteredItems.size() > currentTab) {
            requestTracks(filteredItems.get(currentTab).title, 0, category);
        }
    }

    /**
     * Results are filed under currentTab. A reply for a tab that is no longer selected is dropped,
     * and the selected tab is requested if it holds no tracks yet.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String tabID, int totalSize, final List<TiDalTracksBaseItem> items) {
            // isLoading is cleared before the tab check, so requestCurrentTab can start a new
            // request instead of being turned away.
            WAApplication.instance.showLoading(getActivity(),false, null);
            isLoading = false;
            loadmoreCompleted();

            if (handler61 == null) {
                return;
            }
            // A reply for a tab that is no longer selected is dropped.
            if (requestTab != currentTab) {
                requestCurrentTab();
                return;
            }

            if (currentTab == 0) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    // The total and loaded counts change only on a non-empty page. An empty page
                    // leaves them as they were, so the end-of-list check cannot be met by it.
                    firstTabTotal = totalSize;
                    firstTabLoaded += items.size();
                    // The first page's list becomes the cache itself. Later pages are added to
                    // that same list, which is then handed to the adapter again.
                    if (firstTabTracks == null) {
                        firstTabTracks = items;
                    } else {
                        firstTabTracks.addAll(items);
                    }
                    refreshAdapter(firstTabTracks);
                } else {
                    // An empty page shows the empty view only when the tab has nothing cached;
                    // tracks already shown stay in place.
                    if (firstTabTracks == null || firstTabTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (currentTab == 1) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    secondTabTotal = totalSize;
                    secondTabLoaded += items.size();
                    if (secondTabTracks == null) {
                        secondTabTracks = items;
                    } else {
                        secondTabTracks.addAll(items);
                    }
                    refreshAdapter(secondTabTracks);
                } else {
                    if (secondTabTracks == null || secondTabTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (currentTab == 2) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    thirdTabTotal = totalSize;
                    thirdTabLoaded += items.size();
                    if (thirdTabTracks == null) {
                        thirdTabTracks = items;
                    } else {
                        thirdTabTracks.addAll(items);
                    }
                    refreshAdapter(thirdTabTracks);
                } else {
                    if (thirdTabTracks == null || thirdTabTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Cleared right away, so a new request can start before the posted runnable runs.
            isLoading = false;
            loadmoreCompleted();

            if (handler61 == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                // The loading indicator is hidden and the empty state chosen on the handler's
                // looper, based on whatever list the adapter currently holds.
                handler61.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (adapter != null) {
                            // The empty view is shown when the adapter holds no items, whichever
                            // tab they came from.
                            if (adapter.getItems() == null || adapter.getItems().size() <= 0) {
                                showEmptyView(true);
                            } else {
                                showEmptyView(false);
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

    private void refreshAdapter(final List<TiDalTracksBaseItem> items) {
        if (handler61 == null) {
            return;
        }

        // The adapter is changed and notified in a single posted runnable, so the grid never sees
        // a new list without the change notice.
        handler61.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // The base class handles the notification first.
        super.update(o, arg);
        if (arg instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) arg;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                // Back pops the back stack. More adds the search fragment and then detaches this
                // one, as item taps do.
                FragTabUtils.popBackStack2(getActivity());
            } else if (view == moreButton) {
                FragTiDalSearchMain fragment = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragTabUtils.detachFragment(getActivity(), FragTabWhatsNewGridViewTracks.this);
            }
        }
    };

}
