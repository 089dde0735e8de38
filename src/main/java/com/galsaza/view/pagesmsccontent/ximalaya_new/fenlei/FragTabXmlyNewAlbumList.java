/*
 * Shows the albums of one category in three tabs (1 hot, 2 recently updated, 3 classic), each with
 * its own item list, more-pages flag and page counter, fetched 20 at a time through
 * XmlyNewHttpRequestAction. setCategory supplies the category, initView binds the views and
 * adapter, and initUtils colours the tab bar using the resources initView loaded. The first load,
 * load-more, tab switches and loadSkippedTab all start fetches through loadPage, which lets one
 * fetch run at a time and records its tab in loadingOrder. albumListCallback uses that tab to file
 * the result and posts the list update to the handler. Item clicks open a details fragment for the
 * album at that position in the current tab's list.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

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
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya_new.XmlyNewAlbumListAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewAlbumList extends FragTabXmlyNewBase implements IInitView {

    private TextView titleView = null, emptyLabel = null;
    private Button backButton = null, moreButton = null;
    /**
     * Callback results and tab switches that already have items are posted here, so list updates
     * run on the looper of the thread that constructed the fragment.
     */
    Handler handler = new Handler();
    /**
     * Set by loadPage and cleared by both callback methods; while it is true, further loadPage
     * calls return at once and load-more does not advance any page counter.
     */
    private boolean loading = false;
    /**
     * Tab number (1 to 3) of the fetch in flight, or of the last fetch once it has ended; the
     * callback reads it to decide which list receives the result and which counter to roll back.
     */
    private int loadingOrder = 1;

    private LinearLayout tabhostLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null, radioTwo = null, radioThree = null;

    // 1 = hot, 2 = recent update, 3 = classic
    private int currentTab = 1;

    /**
     * A list can become null when an empty tab adopts a null response, so the tab switch, the
     * callback and loadSkippedTab check for null before use.
     */
    private List<XmlyNewBaseItem> hotList = new ArrayList<XmlyNewBaseItem>(),
            recentList = new ArrayList<XmlyNewBaseItem>(), classicList = new ArrayList<XmlyNewBaseItem>();

    /**
     * Set from the last response alone: true if it had any items. After a full page of 20, one
     * more load-more therefore fetches an empty page before the flag turns false.
     */
    private boolean hasMoreHot = false, hasMoreRecent = false, hasMoreClassic = false;

    /**
     * The next page is requested by incrementing this counter before the fetch. A failed fetch
     * puts the counter back, so the next load-more asks for that page again.
     */
    private int hotPage = 1, recentPage = 1, classicPage = 1;

    private Resources resources = null;

    /**
     * Passed with the title and tab number to every fetch, so setCategory must run before the
     * first loadPage or the fetch uses 0 and an empty title.
     */
    private int categoryId = 0;
    private String categoryTitle = "";

    /**
     * The title is read only once, in initView, so a later call changes later fetches but not the
     * shown header.
     */
    public void setCategory(int cId, String cTitle) {
        categoryId = cId;
        categoryTitle = cTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_albumlist;
    }


    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    private void resetLoading() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the content area and starts the first fetch for the hot tab; hotPage starts at 1,
        // so page 1 is requested.
        showContentView(true);
        loadPage(1, hotPage);
    }

    @Override
    public void onPause() {
        super.onPause();
        resetLoading();
    }

    @Override
    public void initView() {
        // resources stays null until this line, and applyBackground reads it, so initUtils must
        // run after initView.
        resources = WAApplication.instance.getResources();
        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylable);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        tabhostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabhostLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        radioOne.setText(SkinResourcesUtils.resolveString("ximalaya_Hot"));
        radioTwo.setText(SkinResourcesUtils.resolveString("ximalaya_Recent_update"));
        radioThree.setText(SkinResourcesUtils.resolveString("ximalaya_Classic"));

        // The header uses the value setCategory left in categoryTitle at this point, shown in
        // upper case.
        titleView.setText(categoryTitle.toUpperCase());
        emptyLabel.setText(SkinResourcesUtils.resolveString("ximalaya_No_Results"));
        // Stays hidden until showList is given an empty or null list.
        emptyLabel.setVisibility(View.GONE);

        initPTRBox(cview);
        // showList does nothing while adapter is null, so no list can be drawn before this line
        // runs.
        adapter = createAdapter();
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The more button opens the search screen over this list.
                FragTabXmlyNewSearchMain listFrag = new FragTabXmlyNewSearchMain();
                FragTabUtils.addFragment(getActivity(),
                        R.id.vfrag, listFrag, true);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout paramPullToRefreshLayout) {
                // Pull-down refresh only ends its animation; no tab is cleared or fetched again.
                paramPullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout paramPullToRefreshLayout) {
                // Each branch advances the current tab's counter only when a fetch will actually
                // start; for example hotPage 1 becomes 2 and page 2 is requested. Otherwise the
                // load-more indicator is closed at once.
                if (currentTab == 1) {
                    if (hasMoreHot && !loading) {
                        hotPage++;
                        loadPage(1, hotPage);
                    } else {
                        loadmoreCompleted();
                    }
                } else if (currentTab == 2) {
                    if (hasMoreRecent && !loading) {
                        recentPage++;
                        loadPage(2, recentPage);
                    } else {
                        loadmoreCompleted();
                    }
                } else if (currentTab == 3) {
                    if (hasMoreClassic && !loading) {
                        classicPage++;
                        loadPage(3, classicPage);
                    } else {
                        loadmoreCompleted();
                    }
                }
            }
        });

        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                adapter.setScrolling(true);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    resetLoading();
                }
            }

            @Override
            public void onScrollUpdated(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onItemScrolledIn(AbsListView view, int itemIndex) {
                // Loads the cover of the row that scrolled in; the item at itemIndex in the
                // current tab's list must be an XmlyNewAlbumListHotItem, or the cast fails.
                ImageView iconView = FragTabPTRBase.getDestImageView(view, itemIndex, R.id.vicon);
                if (iconView != null) {
                    String iconUrl = "";
                    if (currentTab == 1) {
                        iconUrl = ((XmlyNewAlbumListHotItem) hotList.get(itemIndex)).coverUrl;
                    } else if (currentTab == 2) {
                        iconUrl = ((XmlyNewAlbumListHotItem) recentList.get(itemIndex)).coverUrl;
                    } else if (currentTab == 3) {
                        iconUrl = ((XmlyNewAlbumListHotItem) classicList.get(itemIndex)).coverUrl;
                    }
                    // The cover is requested as a square of the width_80 dimension, with the
                    // adapter's default image as placeholder and as error image, and source images
                    // kept in the disk cache.
                    int dSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(dSize, dSize);
                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(adapter.getDefaultImageResId())
                            .setErrorResId(adapter.getDefaultImageResId())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(size)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), iconView, iconUrl, config, null);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                resetLoading();

                adapter.setScrolling(false);
                // Each branch redraws a tab that already has items through the handler; an empty
                // or null tab is shown empty at once, so the empty label appears, and then fetched
                // at its current page counter.
                if (checkedId == radioOne.getId()) {
                    currentTab = 1;
                    if (hotList != null && hotList.size() > 0) {
                        handler.post(new Runnable() {
                            public void run() {
                                showList(hotList);
                            }
                        });

                    } else {
                        showList(hotList);
                        loadPage(1, hotPage);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 2;
                    if (recentList != null && recentList.size() > 0) {
                        handler.post(new Runnable() {
                            public void run() {
                                showList(recentList);
                            }
                        });

                    } else {
                        showList(recentList);
                        loadPage(2, recentPage);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 3;

                    if (classicList != null && classicList.size() > 0) {
                        handler.post(new Runnable() {
                            public void run() {
                                showList(classicList);
                            }
                        });

                    } else {
                        showList(classicList);
                        loadPage(3, classicPage);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        // Both the tab bar and the radio group get the content_bg colour.
        applyBackground();
    }

    private void applyBackground() {
        tabhostLayout.setBackgroundColor(resources.getColor(R.color.content_bg));
        radioGroup.setBackgroundColor(resources.getColor(R.color.content_bg));
    }

    private XmlyNewAlbumListAdapter createAdapter() {
        XmlyNewAlbumListAdapter ret = new XmlyNewAlbumListAdapter(getActivity());
        ret.setOnItemClickListener(new XmlyNewAlbumListAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> songArray) {
                // songArray is ignored; the album comes from the current tab's list at position
                // and must be an XmlyNewAlbumListHotItem.
                if (currentTab == 1) {
                    XmlyNewBaseItem itemdl = hotList.get(position);
                    FragTabXmlyNewAlbumListDetails listFrag = new FragTabXmlyNewAlbumListDetails();
                    listFrag.setHotItem((XmlyNewAlbumListHotItem) itemdl);
                    FragTabUtils.addFragment(getActivity(),
                            R.id.vfrag, listFrag, true);
                } else if (currentTab == 2) {
                    XmlyNewBaseItem itemdl = recentList.get(position);
                    FragTabXmlyNewAlbumListDetails listFrag = new FragTabXmlyNewAlbumListDetails();
                    listFrag.setHotItem((XmlyNewAlbumListHotItem) itemdl);
                    FragTabUtils.addFragment(getActivity(),
                            R.id.vfrag, listFrag, true);
                } else if (currentTab == 3) {
                    XmlyNewBaseItem itemdl = classicList.get(position);
                    FragTabXmlyNewAlbumListDetails listFrag = new FragTabXmlyNewAlbumListDetails();
                    listFrag.setHotItem((XmlyNewAlbumListHotItem) itemdl);
                    FragTabUtils.addFragment(getActivity(),
                            R.id.vfrag, listFrag, true);
                }
            }
        });
        return ret;
    }

    private XmlyNewAlbumListAdapter adapter;

    private XmlyNewAlbumListAdapter getAdapter() {

        return adapter;
    }

    /**
     * The result is filed under the tab that made the request, and is shown only if that tab is
     * still current when the response arrives.
     */
    IXmlyNewAlbumListCallback albumListCallback = new IXmlyNewAlbumListCallback() {

        @Override
        public void onAlbumListLoaded(XmlyNewAlbumListItem result, final List<XmlyNewBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The busy flag is cleared here, before the posted update runs, so another loadPage
            // can start from this point on.
            loading = false;
            if (handler == null)
                return;
            // The requesting tab is read before posting, so the runnable files the items under
            // that tab even if the user has switched since.
            final int tab = loadingOrder;
            if (tab == 1) {
                handler.post(new Runnable() {
                    public void run() {
                        // Example: hotList holds 20 and page 2 returns 20, so hotList grows to 40
                        // and hasMoreHot stays true; an empty first response leaves hotList as
                        // that empty or null list and shows the empty label.
                        if (items != null && items.size() > 0) {
                            hasMoreHot = true;
                        } else {
                            hasMoreHot = false;
                        }

                        // An empty tab adopts the returned list object itself instead of copying
                        // it; later pages are then appended to that same list.
                        if (hotList != null && hotList.size() > 0) {
                            if (items != null) hotList.addAll(items);
                        } else {
                            hotList = items;
                        }

                        // If the user has left this tab, the items are stored but not drawn, and
                        // the tab now shown is fetched if it has nothing yet.
                        if (currentTab == 1) showList(hotList); else loadSkippedTab();
                    }
                });
            } else if (tab == 2) {
                handler.post(new Runnable() {
                    public void run() {
                        if (items != null && items.size() > 0) {
                            hasMoreRecent = true;
                        } else {
                            hasMoreRecent = false;
                        }

                        if (recentList != null && recentList.size() > 0) {
                            if (items != null) recentList.addAll(items);
                        } else {
                            recentList = items;
                        }

                        if (currentTab == 2) showList(recentList); else loadSkippedTab();
                    }
                });
            } else if (tab == 3) {
                handler.post(new Runnable() {
                    public void run() {
                        if (items != null && items.size() > 0) {
                            hasMoreClassic = true;
                        } else {
                            hasMoreClassic = false;
                        }

                        if (classicList != null && classicList.size() > 0) {
                            if (items != null) classicList.addAll(items);
                        } else {
                            classicList = items;
                        }

                        if (currentTab == 3) showList(classicList); else loadSkippedTab();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable e) {
            loading = false;
            // Only the failed tab's counter goes back, and never below 1, so a failed first page
            // is requested again as page 1.
            if (loadingOrder == 1 && hotPage > 1) {
                hotPage--;
            } else if (loadingOrder == 2 && recentPage > 1) {
                recentPage--;
            } else if (loadingOrder == 3 && classicPage > 1) {
                classicPage--;
            }
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The current tab is redrawn with the items it already has, which also closes the
            // load-more indicator; loadingOrder is read again when this runnable runs.
            handler.post(new Runnable() {
                public void run() {
                    List<XmlyNewBaseItem> temp = null;
                    if (currentTab == 1) {
                        temp = hotList;
                    } else if (currentTab == 2) {
                        temp = recentList;
                    } else if (currentTab == 3) {
                        temp = classicList;
                    }

                    showList(temp);
                    if (loadingOrder != currentTab) loadSkippedTab();
                }
            });
        }
    };

    /**
     * A tab chosen while another tab's fetch was running got no fetch of its own; it is fetched
     * once that fetch has ended.
     */
    private void loadSkippedTab() {
        // Closes the load-more indicator even when no list is redrawn for the current tab.
        loadmoreCompleted();
        // A tab that already has items is left as it is; an empty or null one is fetched at its
        // current page counter, which is still 1 if it has never loaded.
        if (currentTab == 1 && (hotList == null || hotList.isEmpty())) {
            loadPage(1, hotPage);
        } else if (currentTab == 2 && (recentList == null || recentList.isEmpty())) {
            loadPage(2, recentPage);
        } else if (currentTab == 3 && (classicList == null || classicList.isEmpty())) {
            loadPage(3, classicPage);
        }
    }

    /**
     * Only one fetch runs at a time across all tabs. A call made while loading is dropped; load-more
     * then leaves the page counter as it is, and a tab chosen meanwhile is fetched by
     * loadSkippedTab.
     */
    private void loadPage(int order, int page) {
        if (loading == true)
            return;
        loading = true;
        loadingOrder = order;
        // The loading dialog stays up until one of the callback methods hides it.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("ximalaya_Loading____"));
        // Asks for 20 albums per page in this category, with order set to the tab number.
        XmlyNewHttpRequestAction.fetchAlbumList(categoryId, categoryTitle, order, page, 20, albumListCallback);
    }

    private void showList(List<XmlyNewBaseItem> list) {
        XmlyNewAlbumListAdapter ret = getAdapter();
        // Returns quietly until initView has created the adapter.
        if (ret == null)
            return;
        loadmoreCompleted();
        if (list != null && list.size() > 0) {
            emptyLabel.setVisibility(View.GONE);
        } else {
            emptyLabel.setVisibility(View.VISIBLE);
        }
        ret.setItems(list);
        // The adapter receives the current tab number along with the items.
        ret.setSelectedIndex(currentTab);
        ret.notifyDataSetChanged();
    }

}
