/*
 * Shows a two-tab list, stations and categories, backed by QingTing request actions, and opens a
 * detail or search fragment when the user picks an entry. onCreateView builds or reuses the
 * inherited root view, then finds views, wires listeners and applies theme colours, in that order.
 * onActivityCreated sets the adapter and requests an access token. The token listener stores the
 * token and loads the current tab's list. Result listeners fill stationItems or categoryItems, and
 * refreshList posts each list with a mode (0 or 1) to the adapter on the handler's thread.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qingting.QingTingCheckSessions;
import com.galsaza.action.qingting.QingTingRequestAction;
import com.galsaza.adapter.qingting.QingTingMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qingting.QingTingAccessTokenItem;
import com.galsaza.model.qingting.QingTingCategoriesItem;
import com.galsaza.model.qingting.QingTingMainBaseItem;
import com.galsaza.model.qingting.QingTingStationMainItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The fragment is its own Observer, so update() below receives menu messages, and the superclass
 * handles them first.
 */
public class FragQingTingFMMain extends FragTabQingTingBase implements
        IInitView, Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private LinearLayout tabHostLayout;

    private RadioGroup tabRadioGroup = null;
    private RadioButton stationRadio = null;
    private RadioButton favoriteRadio = null;
    /**
     * Index of the selected tab, 0 for stations and 1 for categories; it picks both the backing
     * list and the adapter mode.
     */
    private int currentTab = 0;

    /**
     * Built by onMainItems as three fixed entries followed by the fetched items, so a click
     * position indexes straight into it.
     */
    public List<QingTingMainBaseItem> stationItems = new ArrayList<QingTingMainBaseItem>();
    /**
     * Replaced wholesale by each category response and may become null, which is why every read
     * checks for null first.
     */
    public List<QingTingMainBaseItem> categoryItems = new ArrayList<QingTingMainBaseItem>();

    /**
     * The no-argument Handler binds to the looper of the thread constructing the fragment; it
     * carries the list updates and the 15 second loading timeout.
     */
    private Handler handler = new Handler();

    private Resources resources = null;
    /**
     * Created lazily on the first highlightTab call and then shared, so only one radio button ever
     * carries it as background.
     */
    Drawable tabDrawable = null;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Compares view identity, so a click only counts if it comes from the exact button
            // instances found in initView.
            if (v == backButton) {
                goBack();
            } else if (v == moreButton) {
                FragQingTingSearchMain frag = new FragQingTingSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                // The search fragment goes into the same container first, then this fragment is
                // detached while keeping its cview and lists for when it returns.
                FragTabUtils.detachFragment(getActivity(), FragQingTingFMMain.this);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view survives re-creation, so the lists and tab state stay as they were; an old
        // parent must drop it first, because Android throws IllegalStateException when adding a
        // view that already has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_main, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }

        // Order matters: bindSlots and initUtils use the views that initView looks up, and would
        // hit null references if they ran first.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before any list arrives, otherwise getAdapter returns null and
        // refreshList silently drops the update.
        vptrList.setAdapter(createAdapter());

        loadAccessToken();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);

        tabRadioGroup = (RadioGroup) cview.findViewById(R.id.vradio_group);
        stationRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        favoriteRadio = (RadioButton) cview.findViewById(R.id.radio_two);

        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        stationRadio.setText(SkinResourcesUtils.resolveString("qingtingfm_Station"));
        favoriteRadio.setText(SkinResourcesUtils.resolveString("qingtingfm_Favorite"));
        // toUpperCase without a locale uses the device default locale.
        titleView.setText(SkinResourcesUtils.resolveString("qingtingfm_QINGTINGFM").toUpperCase());

        initPTRBox(cview);
        setEmptyText(cview, SkinResourcesUtils.resolveString("qingtingfm_NO_Result"));
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        tabRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // selectTab updates currentTab and may start a load; the radio at child
                        // index currentTab is then checked again, so the group's visual state
                        // follows currentTab even when checkedId matched neither button.
                        selectTab(checkedId);
                        RadioButton radioButton = (RadioButton) tabRadioGroup.getChildAt(currentTab);
                        if (radioButton != null) {
                            radioButton.setChecked(true);
                        }
                    }
                });

        // Pull-to-refresh and load-more are closed at once; neither gesture reloads data.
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

        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos,
                                    long id) {
                // pos is used as an index into the list for the current tab, which matches what
                // refreshList last gave the adapter.
                if (currentTab == 0) {
                    QingTingStationMainItem stationItem = (QingTingStationMainItem) stationItems
                            .get(pos);

                    // Live stations are ignored, and the early return also skips the detach below,
                    // so this fragment stays visible.
                    if (stationItem.isLive)
                        return;

                    FragQingTingStationDetails details = new FragQingTingStationDetails();
                    details.setStationItem(stationItem);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, details, true);
                } else if (currentTab == 1) {
                    QingTingCategoriesItem categoryItem = (QingTingCategoriesItem) categoryItems.get(pos);
                    FragQingTingdianBoClassifyInfo view = new FragQingTingdianBoClassifyInfo();
                    view.setCategory(categoryItem);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, view, true);
                }
                // Runs after either branch, so opening a station or category always hides this
                // fragment while keeping its state.
                FragTabUtils.detachFragment(getActivity(), FragQingTingFMMain.this);
            }

        });
    }

    /**
     * Reuses a non-empty cached list and only fetches when the list is empty or null. For example,
     * switching back to stations after they have loaded just re-posts stationItems with mode 0.
     */
    private void selectTab(int checkedId) {
        if (checkedId == stationRadio.getId()) {
            currentTab = 0;
            if (stationItems != null && stationItems.size() > 0) {
                refreshList(currentTab, stationItems);
            } else {
                loadStationList();
            }
        } else if (checkedId == favoriteRadio.getId()) {
            currentTab = 1;
            if (categoryItems != null && categoryItems.size() > 0) {
                refreshList(currentTab, categoryItems);
            } else {
                loadCategoryList();
            }
        }

        highlightTab(currentTab);
    }

    @Override
    public void initUtils() {
        // Run after initView, because applyTheme needs tabRadioGroup and both radio buttons.
        applyTheme();
    }

    public void applyTheme() {
        ((RelativeLayout) cview.findViewById(R.id.vcontent))
                .setBackgroundColor(GlobalUIConfig.backgroundColor);
        tabRadioGroup.setBackgroundColor(GlobalUIConfig.backgroundColor);

        stationRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(
                GlobalUIConfig.normalTextColor, GlobalUIConfig.highlightColor));
        favoriteRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(
                GlobalUIConfig.normalTextColor, GlobalUIConfig.highlightColor));

        // Matches the selected currentTab.
        highlightTab(currentTab);
    }

    /**
     * The parameter shadows the field; callers pass the field's value.
     */
    private void highlightTab(int currentTab) {
        if (tabDrawable == null) {
            // The AppConfig flag picks the tint colour: the highlight colour or the theme colour.
            tabDrawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            if (AppConfig.useHighlightTabColor) {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(tabDrawable, GlobalUIConfig.highlightColor);
            } else {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(tabDrawable, GlobalUIConfig.themeColor);
            }
        }

        // Both backgrounds are cleared first, so at most one tab shows the drawable; a currentTab
        // other than 0 or 1 leaves both bare.
        stationRadio.setBackground(null);
        favoriteRadio.setBackground(null);

        if (tabDrawable != null) {
            if (currentTab == 0) {
                stationRadio.setBackground(tabDrawable);
            } else if (1 == currentTab) {
                favoriteRadio.setBackground(tabDrawable);
            }
        }
    }

    private void loadAccessToken() {
        // Entry point of the load chain: the list requests below read the token that this callback
        // saves.
        QingTingRequestAction.requestAccessToken(accessTokenListener);
    }

    QingTingRequestAction.IOnQingTingRequestAccessTokenListener accessTokenListener = new QingTingRequestAction.IOnQingTingRequestAccessTokenListener() {

        @Override
        public void onError(Throwable error) {
            // Without a token no fetch is possible, so a cached list for the current tab is shown
            // if one exists, and otherwise the empty view.
            List<QingTingMainBaseItem> items = currentTab == 1 ? categoryItems : stationItems;
            if (items == null || items.size() <= 0) {
                showEmptyView(true);
            } else {
                refreshList(currentTab, items);
            }

            // Any exception thrown while showing the toast is swallowed, so the list state set
            // above stands.
            try {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccessToken(QingTingAccessTokenItem accessToken) {
            // Saved before loading, because loadStationList and loadCategoryList read the token
            // back from QingTingCheckSessions.
            QingTingCheckSessions.getInstance().saveToken(accessToken);
            if (currentTab == 1) {
                if (categoryItems != null && categoryItems.size() > 0) {
                    refreshList(1, categoryItems);
                } else {
                    loadCategoryList();
                }
            } else {
                // Unlike the category tab, the station tab always fetches again here, even if
                // stationItems already holds data.
                loadStationList();
            }
        }
    };

    public void loadStationList() {
        // The text resource keys used here are looked up through SkinResourcesUtils, not through
        // Android resource ids.
        final String searching = SkinResourcesUtils.resolveString("qingtingfm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, searching);

        // hide the loading indicator after 15 seconds at the latest
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);
        // Needs a token already saved through onAccessToken, since it dereferences getToken()
        // directly.
        QingTingRequestAction.requestMainDetails(QingTingCheckSessions.getInstance().getToken().accessToken,
                stationDetailsListener);
    }

    QingTingRequestAction.IOnQingTingRequestMainDetailsListener stationDetailsListener = new QingTingRequestAction.IOnQingTingRequestMainDetailsListener() {

        @Override
        public void onError(Throwable error) {
            // On failure, existing stations stay in the list; the empty view appears only when
            // nothing was loaded before.
            WAApplication.instance.showLoading(getActivity(), false, null);

            if (stationItems == null || stationItems.size() <= 0) {
                showEmptyView(true);
            }

            try {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
                refreshList(0, stationItems);
            } catch (Exception e) {
            }
        }

        @Override
        public void onMainItems(List<QingTingMainBaseItem> mainItems) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            if (mainItems != null && mainItems.size() > 0) {
                // A non-empty response rebuilds the list: the three fixed entries come first (ids
                // 0, 1242 and 1243, none live, so all are clickable), then the fetched items. Five
                // fetched items therefore give eight rows, with fetched positions starting at 3.
                stationItems.clear();
                // fixed entries shown ahead of the fetched items
                QingTingMainBaseItem baseItem = new QingTingStationMainItem();
                baseItem.mainId = 0;
                baseItem.mainTitle = SkinResourcesUtils.resolveString("qingtingfm_Ranking_List");
                ((QingTingStationMainItem) baseItem).isLive = false;
                stationItems.add(baseItem);

                baseItem = new QingTingStationMainItem();
                baseItem.mainId = 1242;
                baseItem.mainTitle = SkinResourcesUtils.resolveString("qingtingfm_States_Station");
                ((QingTingStationMainItem) baseItem).isLive = false;
                stationItems.add(baseItem);

                baseItem = new QingTingStationMainItem();
                baseItem.mainId = 1243;
                baseItem.mainTitle = SkinResourcesUtils.resolveString("qingtingfm_Net_Station");
                ((QingTingStationMainItem) baseItem).isLive = false;
                stationItems.add(baseItem);
            } else {
                showEmptyView(true);
            }

            // Kept outside the if so that an empty but non-null response still passes through;
            // addAll of nothing leaves the list unchanged.
            if (mainItems != null) {
                stationItems.addAll(mainItems);
            }

            // Posted with mode 0 whichever tab is showing, so the adapter switches to station
            // layout.
            refreshList(0, stationItems);
        }
    };

    private void loadCategoryList() {
        final String searching = SkinResourcesUtils.resolveString("qingtingfm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, searching);

        // Same 15 second fallback for hiding the loading indicator as in loadStationList.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);
        QingTingRequestAction.requestCategories(QingTingCheckSessions.getInstance().getToken().accessToken,
                categoryDetailsListener);
    }

    QingTingRequestAction.IOnQingTingRequestMainDetailsListener categoryDetailsListener = new QingTingRequestAction.IOnQingTingRequestMainDetailsListener() {

        @Override
        public void onError(Throwable error) {
            // Existing categories stay as they are; the empty view appears only when none were
            // loaded before.
            WAApplication.instance.showLoading(getActivity(), false, null);

            if (categoryItems == null || categoryItems.size() <= 0) {
                showEmptyView(true);
            }

            try {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
                refreshList(1, categoryItems);
            } catch (Exception e) {
            }
        }

        @Override
        public void onMainItems(List<QingTingMainBaseItem> mainItems) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (mainItems == null || mainItems.size() <= 0) {
                showEmptyView(true);
            }

            // The response list itself becomes the backing list; if it is null, refreshList
            // ignores it and the adapter keeps its previous items.
            categoryItems = mainItems;
            refreshList(1, categoryItems);
        }
    };

    /**
     * A fresh adapter for each onActivityCreated; it starts with no items until refreshList fills
     * it.
     */
    private QingTingMainAdapter createAdapter() {
        QingTingMainAdapter adapter = new QingTingMainAdapter(getActivity());
        return adapter;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers exist, so the
     * wrapped one is taken out before the cast.
     */
    private QingTingMainAdapter getAdapter() {
        QingTingMainAdapter adapter = null;
        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter wrapAdapter = (HeaderViewListAdapter) vptrList
                    .getAdapter();
            adapter = (QingTingMainAdapter) wrapAdapter.getWrappedAdapter();
        } else {
            adapter = (QingTingMainAdapter) vptrList.getAdapter();
        }
        return adapter;
    }

    /**
     * A null list is ignored. Otherwise the mode, the items and the change notice are posted
     * together, so the adapter is only changed on the handler's thread, after the current callback
     * returns.
     */
    private void refreshList(final int mode, final List<QingTingMainBaseItem> aolist) {
        if (aolist != null) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        QingTingMainAdapter adapter = getAdapter();
                        if (adapter != null) {
                            adapter.setMode(mode);
                            adapter.setItems(aolist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // vptrList is checked when the runnable runs, not when it is posted,
                            // since the view may be gone by then.
                            if (vptrList != null) {
                                if (currentTab == 0) {
                                    refreshList(0, stationItems);
                                } else if (currentTab == 1) {
                                    refreshList(1, categoryItems);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
