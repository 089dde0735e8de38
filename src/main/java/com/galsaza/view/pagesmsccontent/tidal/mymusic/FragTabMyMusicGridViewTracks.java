/*
 * Shows the tracks of up to three tabs in a pull-to-refresh grid, each tab backed by its own track
 * list, received count and reported total. A caller hands in the tab items, title and category
 * through setTabData before the view is created. onCreateView then runs initView, bindSlots and
 * initUtils in that order, and onActivityCreated requests the first page of the first tab.
 * Requests go through loadTracks, which allows one at a time and remembers the tab that asked;
 * tracksListener appends each reply to that tab's list and pushes it to the shared adapter through
 * handler51. Tapping a cell opens a detail fragment for that track and hides this grid.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.adapter.tidal.TiDalMyMusicGridViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

// 网格View切换时的 tracks View
public class FragTabMyMusicGridViewTracks extends FragTidalBase implements IInitView, Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the fragment, so posted work runs on the looper of the thread that built it;
     * adapter updates, the tab-bar hide and the loading timeout all go through it.
     */
    private Handler handler51 = new Handler();

    private LinearLayout tabLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null, radioTwo = null, radioThree = null;
    /**
     * Set only by setTabData; initView labels that many radio buttons (no more than three are
     * used) and hides the tab bar when it is 0 or 1.
     */
    public int tabCount = 0; // 页卡总数
    /**
     * Index 0 to 2 of the selected tab; loads, replies, load-more and cell clicks all branch on
     * it.
     */
    private int currentTab = 0; // 当前选中的页卡的下标

    private TiDalMyMusicGridViewAdapter adapter = null;

    private String title = ""; // 父级title
    private String category = ""; // 父级category

    /**
     * Private copy of the caller's list; item i supplies the label and request arguments for tab
     * i.
     */
    private List<TiDalMainBaseItem> tabItems = null; // 三个页卡的数据
    private Resources resources = null;

    /**
     * Tracks received so far for each tab, kept across tab switches so going back to a tab redraws
     * it without a new request; the first non-empty reply list is adopted as it is and later pages
     * are appended to it.
     */
    private List<TiDalTracksBaseItem> firstTabTracks = null, secondTabTracks = null, thirdTabTracks = null;

    /**
     * Must run before onCreateView, since initView reads tabCount and tabItems. Title and category
     * are always replaced; a null or empty list leaves the previous tabs and tabCount untouched.
     * Items are copied one by one into a new list, so later changes to the caller's list do not
     * change the tabs.
     */
    public void setTabData(List<TiDalMainBaseItem> tabItems, String title, String category) {
        this.title = title;
        this.category = category;
        if (tabItems != null && tabItems.size() > 0) {
            int tabCount = tabItems.size();
            this.tabItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < tabCount; i++) {
                TiDalMainBaseItem tabItem = tabItems.get(i);
                this.tabItems.add(tabItem);
            }
            this.tabCount = this.tabItems.size();
        }
    }

    public FragTabMyMusicGridViewTracks() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview and reused when the fragment's view is recreated; a
        // reused view is first detached from its old parent, because Android throws when a view
        // that still has a parent is added again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_mymusic_gridview_tracks, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }

        // Order matters: bindSlots attaches listeners to the views and the adapter created in
        // initView, and initUtils styles the radio buttons found there.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the first tab is requested here, starting at firstTabCount, which is 0 on a fresh
        // fragment; the other tabs load when first selected. With no tab data the empty view is
        // shown instead.
        if (tabItems != null && tabItems.size() > 0) {
            loadTracks(tabItems.get(0).title, category, firstTabCount);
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
        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // Relies on tabItems being non-null whenever tabCount is above 0, which setTabData
        // ensures; items past the third get no button.
        for (int i = 0; i < tabCount; i++) {
            String title = tabItems.get(i).title;
            if (i == 0) {
                radioOne.setText(title);
            } else if (i == 1) {
                radioTwo.setText(title);
            } else if (i == 2) {
                radioThree.setText(title);
            }
        }

        if (tabCount <= 1) {
            hideTabs();
        }

        initPTRBox(cview);

        titleView.setText(title);
        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        showEmptyView(false);

        // One adapter serves all tabs; switching tabs replaces its list through showTracks.
        adapter = new TiDalMyMusicGridViewAdapter(getActivity(), category, -1);
        vptrGrid.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(tabClickListener);
        backButton.setOnClickListener(tabClickListener);
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The refresh gesture is marked complete in the same call, so the spinner closes
                // without waiting for any request.
                reload();
                pullToRefreshLayout.refreshCompleted();
                if (adapter == null) {

                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Asks for the next page of the selected tab, using that tab's received count as
                // the start index: after two pages of 50, firstTabCount is 100, so the request
                // starts at 100. The gesture is closed first; loadTracks skips the network when
                // the count already equals a non-zero total.
                pullToRefreshLayout.loadmoreCompleted();
                if (tabItems == null || tabItems.size() <= currentTab) {
                    return;
                }
                if (currentTab == 0) {
                    loadTracks(tabItems.get(0).title, category, firstTabCount);
                } else if (currentTab == 1) {
                    loadTracks(tabItems.get(1).title, category, secondTabCount);
                } else if (currentTab == 2) {
                    loadTracks(tabItems.get(2).title, category, thirdTabCount);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab with cached tracks is redrawn from its list; otherwise it is requested
                // from index 0. The third tab with fewer than three tab items gets an empty list
                // and the empty view. The highlight follows the selection in every branch.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (firstTabTracks != null && firstTabTracks.size() > 0) {
                        showTracks(firstTabTracks);
                    } else {
                        loadTracks(tabItems.get(0).title, category, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (secondTabTracks != null && secondTabTracks.size() > 0) {
                        showTracks(secondTabTracks);
                    } else {
                        loadTracks(tabItems.get(1).title, category, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (thirdTabTracks != null && thirdTabTracks.size() > 0) {
                        showTracks(thirdTabTracks);
                    } else if (tabItems.size() > 2) {
                        loadTracks(tabItems.get(2).title, category, 0);
                    } else {
                        showTracks(new ArrayList<TiDalTracksBaseItem>());
                        showEmptyView(true);
                    }

                }
                highlightTab(currentTab);
            }
        });

        adapter.setOnItemClickedListener(new TiDalMyMusicGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // position indexes the list of the selected tab, which is the list showTracks last
                // gave the adapter for it. The detail fragment goes into R.id.vfrag and this grid
                // is hidden rather than removed, so its tabs and loaded tracks remain when it is
                // shown again.
                if (currentTab == 0) {
                    FragTabMyMusicTracksDetail frag = new FragTabMyMusicTracksDetail();
                    frag.setTrackContext(firstTabTracks.get(position), category, false, true);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (currentTab == 1) {
                    FragTabMyMusicTracksDetail frag = new FragTabMyMusicTracksDetail();
                    frag.setTrackContext(secondTabTracks.get(position), category, false, true);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (currentTab == 2) {
                    FragTabMyMusicTracksDetail frag = new FragTabMyMusicTracksDetail();
                    frag.setTrackContext(thirdTabTracks.get(position), category, false, true);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                }
                FragTabUtils.hideFragment(getActivity(), FragTabMyMusicGridViewTracks.this);
            }
        });
    }

    @Override
    public void initUtils() {
        setupPullToRefresh();
    }

    private void setupPullToRefresh() {
        // Styles the tab bar only: background and checked/unchecked text colors from
        // GlobalUIConfig, then tab 0 is highlighted to match the initial selection.
        tabLayout.setBackgroundColor(GlobalUIConfig.tabBarBackgroundColor);
        radioGroup.setBackgroundColor(GlobalUIConfig.tabBarBackgroundColor);
        applyTextColors();
        highlightTab(0);
    }

    private void applyTextColors() {
        radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextSelectedColor, GlobalUIConfig.tabTextNormalColor));  // 字体颜色
        radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextSelectedColor, GlobalUIConfig.tabTextNormalColor));  // 字体颜色
        radioThree.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextSelectedColor, GlobalUIConfig.tabTextNormalColor));  // 字体颜色
    }

    Drawable tabBackground = null;

    private void highlightTab(int index) {
        // 切换图片样式
        if (tabBackground == null) {
            // The tinted drawable is built once and cached in tabBackground, so later tab switches
            // only reassign it.
            tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinResourcesUtils.wrapDrawable(tabBackground);
            tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.themeColor);
        }

        // All three backgrounds are cleared first so only the button at index shows the drawable;
        // an index outside 0 to 2 leaves every button without one.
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

    private void reload() {
    }

    // 如果只有一个page时，页卡头隐藏起来
    private void hideTabs() {
        if (handler51 != null) {
            // Posted to handler51 rather than run inline, so the tab bar is hidden after initView
            // has returned.
            handler51.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Back pops this fragment; the more button opens the search page in R.id.vfrag and
                // hides this grid.
                FragTabUtils.popBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.hideFragment(getActivity(), FragTabMyMusicGridViewTracks.this);
            }
        }
    };

    // 当前是否正在执行网络请求加载信息
    private boolean loading = false;
    /**
     * Tab selected when the pending request started; replies compare it with currentTab to decide
     * whether the result still belongs on screen.
     */
    private int requestTab = 0;

    /**
     * Every caller passes a tab title as offset and the page start position as index; each request
     * asks for 50 items. Calls made while a request is pending are ignored. The 20-second task
     * hides the loading indicator if no reply arrives. Tab 0 asks loadPlaylistItems for the tab
     * item's id under "artists"; tabs 1 and 2 ask loadPlaylistTracks under "genres" with offset.
     */
    private void loadTracks(final String offset, final String category, int index) {
        if (!loading) {
            reload();
            loading = true;
            requestTab = currentTab;
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            handler51.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            showEmptyView(false);

            if (currentTab == 0) {
                // A tab whose count already equals its non-zero total, such as 120 of 120, is
                // complete, so no request is made and finishLoading only resets the state.
                if (firstTabTotal == firstTabCount && firstTabTotal != 0) {
                    finishLoading();
                } else {
                    TiDalRequestAction.loadPlaylistItems("artists", "" + tabItems.get(0).id, "160x160", this.category, index, 50, tracksListener);
                }
            } else if (currentTab == 1) {
                if (secondTabTotal == secondTabCount && secondTabTotal != 0) {
                    finishLoading();
                } else {
                    TiDalRequestAction.loadPlaylistTracks("genres", offset, category, "160x160", index, 50, tracksListener);
                }
            } else if (currentTab == 2) {
                if (thirdTabTotal == thirdTabCount && thirdTabTotal != 0) {
                    finishLoading();
                } else {
                    TiDalRequestAction.loadPlaylistTracks("genres", offset, category, "160x160", index, 50, tracksListener);
                }
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending task on handler51, including the
     * 20-second timeout, before the indicator is hidden and loading is cleared in a posted task.
     * Until that task runs, loading stays true and further loadTracks calls are ignored.
     */
    private void finishLoading() {
        if (handler51 == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            handler51.removeCallbacksAndMessages(null);
            handler51.post(new Runnable() {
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
     * Runs when a reply or error arrives for a tab the user has left; it requests the now-selected
     * tab only if that tab has nothing cached and exists in tabItems. loading must already be
     * false, or loadTracks ignores the call.
     */
    private void requestCurrentTab() {
        List<TiDalTracksBaseItem> shown = currentTab == 0 ? firstTabTracks : (currentTab == 1 ? secondTabTracks : thirdTabTracks);
        if ((shown == null || shown.size() <= 0) && tabItems != null && tabItems.size() > currentTab) {
            loadTracks(tabItems.get(currentTab).title, category, 0);
        }
    }

    /**
     * Shared by every request from loadTracks. On success, total is the size the service reports
     * and is stored for the tab; the count grows by the page size, so a 50-item reply moves the
     * next start index from 0 to 50. A null or empty reply keeps earlier pages and shows the empty
     * view only when the tab has none.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(final String id, final int total, final List<TiDalTracksBaseItem> itemsResult) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();

            // A reply for a tab that is no longer selected is dropped, so it is never stored
            // under another tab.
            if (requestTab != currentTab) {
                requestCurrentTab();
                return;
            }
            if (handler51 != null) {
                if (currentTab == 0) {
                    if (itemsResult != null && itemsResult.size() > 0) {
                        showEmptyView(false);
                        firstTabTotal = total;
                        firstTabCount += itemsResult.size();

                        if (firstTabTracks == null) {
                            firstTabTracks = itemsResult;
                        } else {
                            firstTabTracks.addAll(itemsResult);
                        }

                        showTracks(firstTabTracks);
                    } else {
                        if (firstTabTracks == null || firstTabTracks.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                } else if (currentTab == 1) {
                    if (itemsResult != null && itemsResult.size() > 0) {
                        showEmptyView(false);
                        secondTabTotal = total;
                        secondTabCount += itemsResult.size();

                        if (secondTabTracks == null) {
                            secondTabTracks = itemsResult;
                        } else {
                            secondTabTracks.addAll(itemsResult);
                        }

                        showTracks(secondTabTracks);
                    } else {
                        if (secondTabTracks == null || secondTabTracks.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                } else if (currentTab == 2) {
                    if (itemsResult != null && itemsResult.size() > 0) {
                        showEmptyView(false);
                        thirdTabTotal = total;
                        thirdTabCount += itemsResult.size();

                        if (thirdTabTracks == null) {
                            thirdTabTracks = itemsResult;
                        } else {
                            thirdTabTracks.addAll(itemsResult);
                        }

                        showTracks(thirdTabTracks);
                    } else {
                        if (thirdTabTracks == null || thirdTabTracks.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            // The pending flag is cleared at once so a retry can start; the posted task then hides
            // the indicator, shows the empty view only if the adapter holds no tracks, and
            // requests the newly selected tab if the user switched tabs meanwhile.
            loading = false;
            loadmoreCompleted();
            if (handler51 == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler51.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (adapter != null) {
                            if (adapter.getTracks() == null || adapter.getTracks().size() <= 0) {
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

    private void showTracks(final List<TiDalTracksBaseItem> items) {
        // The adapter is updated and redrawn in a task posted to handler51, so the change runs on
        // that handler's thread.
        if (handler51 != null) {
            handler51.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setTracks(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * For each tab, Total is the size last reported by the service and Count the number of tracks
     * received so far, which is also the start index of the next page. Both stay 0 until a
     * non-empty reply arrives, so the completion check in loadTracks never fires for a tab that
     * has not loaded yet.
     */
    private int firstTabTotal = 0;
    private int firstTabCount = 0;
    private int secondTabTotal = 0;
    private int secondTabCount = 0;
    private int thirdTabTotal = 0;
    private int thirdTabCount = 0;

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        //页面跳转触发逻辑
        if (data != null && data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            }
        }
    }

}
