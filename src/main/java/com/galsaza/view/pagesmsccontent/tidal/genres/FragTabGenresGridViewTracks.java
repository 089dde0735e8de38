/*
 * Shows a grid of tracks for up to three genre items, one per radio tab, fetched from a remote
 * tracks request in pages of 50. A caller first hands in the items through setFilteredItems, which
 * keeps only those matching the genre type. The view lifecycle then builds the views, wires the
 * listeners and styles the tabs, and onActivityCreated requests the first page of tab 0. Each tab
 * keeps its own track cache and its own total and loaded counters, so going back to a tab reuses
 * what it already fetched. A single loading flag allows one request at a time, and loadingTab
 * records which tab the pending answer belongs to, so results are filed correctly even if the user
 * switches tabs meanwhile.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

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
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer so menu messages reach update; cview, vptrBox, vptrGrid and the
 * empty-view helpers used here are inherited from FragTidalBase.
 */
public class FragTabGenresGridViewTracks extends FragTidalBase implements IInitView, Observer {

    /**************** click slot ******************/
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the fragment; deferred view changes, the loading-dialog timeout and
     * stopLoading's cleanup all go through this handler, and stopLoading clears every message
     * pending on it.
     */
    private Handler handler45 = new Handler();

    /**************** Content View ******************/
    // tab
    private RadioGroup tabGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    private LinearLayout tabLayout;
    /**
     * Number of genre items that passed the filter; it decides how many tab labels are set and
     * whether the tab strip is hidden, and only setFilteredItems writes it.
     */
    public int itemCount = 0;
    /**
     * Selected tab, 0 to 2; it starts at 0 to match the updateTabBackground(0) call made during
     * setup.
     */
    private int tabIndex = 0;

    // PTR
    private TiDalWhatsNewGridViewAdapter adapter = null;
    private String title = "";
    private String genreType = "";
    /**
     * One item per tab, in order; it stays null until setFilteredItems gets a non-empty list. The
     * title of item N is sent as the request id for tab N.
     */
    private List<TiDalMainBaseItem> filteredItems = null;

    private Resources resources = null;

    /**
     * Per-tab track caches; each stays null until that tab's first non-empty page arrives, and
     * later pages are appended to it. Item clicks index into these lists.
     */
    private List<TiDalTracksBaseItem> tracksTab0 = null;
    private List<TiDalTracksBaseItem> tracksTab1 = null;
    private List<TiDalTracksBaseItem> tracksTab2 = null;
    /**
     * True from the moment loadTracks sends a request until its answer or error arrives; any
     * loadTracks call in between is dropped. loadingTab holds the tab whose answer is awaited.
     */
    private boolean loading = false;
    private int loadingTab = 0;

    /**
     * totalTabN holds the size passed with the last answer for that tab, and loadedTabN counts the
     * tracks received so far. When they are equal and non-zero, every page is in; loadedTabN is
     * also the offset used for the next load-more page.
     */
    private int totalTab0 = 0;
    private int loadedTab0 = 0;
    private int totalTab1 = 0;
    private int loadedTab1 = 0;
    private int totalTab2 = 0;
    private int loadedTab2 = 0;

    /**
     * Must run before the view is created, because initView reads itemCount and filteredItems.
     * Title and genre type are stored even when the list is null or empty; in that case any
     * earlier filtered items stay as they were.
     */
    public void setFilteredItems(List<TiDalMainBaseItem> tidalDatas, String titleParams, String genreTypeParams)
    {
        title = titleParams;
        genreType = genreTypeParams;

        if (tidalDatas == null || tidalDatas.size() <= 0) {
            return;
        }

        int rawSize = tidalDatas.size();
        filteredItems = new ArrayList<>();
        for (int i = 0; i < rawSize; i++)
        {
            TiDalMainBaseItem ba = tidalDatas.get(i);

            boolean found = false;
            // For "playlists" an item is kept when its explicit flag is set, and for "albums" when
            // streamable is set. Any other genre type keeps nothing, which leaves itemCount at 0
            // so onActivityCreated shows the empty view.
            if (genreType.equals("playlists") && ba.explicit) {
                found = true;
            } else if( genreType.equals("albums") && ba.streamable) {
                found = true;
            }

            if(found)
            {
                filteredItems.add(ba);
            }
        }

        itemCount = filteredItems.size();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. On reuse it is first detached from
        // its old parent, because a View may have only one parent and adding it again would throw.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_gridview_tracks, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }

        // Order matters: initView finds the views and creates the adapter that bindSlots attaches
        // listeners to, and initUtils styles the tabs that initView found.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (filteredItems != null && filteredItems.size() > 0 )
        {
            // Requests tab 0 at offset loadedTab0. That offset is 0 on a fresh fragment; otherwise
            // it equals the number of tracks tab 0 already holds.
            loadTracks(filteredItems.get(0).title, genreType, loadedTab0);
        } else {
            showEmptyView(true);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject mo = (MessageMenuObject) data;

            if (mo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            }
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        // titlebar
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabLayout = (LinearLayout)cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // Only the first three filtered items get a tab. Each label is the item's id, while the
        // requests use its title.
        for (int i = 0; i < itemCount; i++)
        {
            String id = filteredItems.get(i).id;
            if (i == 0) {
                radioOne.setText(id);
            } else if (i == 1) {
                radioTwo.setText(id);
            } else if (i == 2) {
                radioThree.setText(id);
            }
        }

        // With one item or none there is nothing to switch between, so the tab strip is hidden.
        if (itemCount <= 1) {
            hideTabLayout();
        }


        // content view
        initPTRBox(cview);

        // init title
        titleView.setText(title.toUpperCase());

        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));

        // The empty view starts hidden; onActivityCreated shows it when there are no items to
        // load.
        showEmptyView(false);

        // init adapter
        adapter = new TiDalWhatsNewGridViewAdapter(getActivity(), genreType, -1);
        vptrGrid.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(tabClickListener);
        backButton.setOnClickListener(tabClickListener);

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling down does not refetch anything: clearState does nothing, the indicator
                // closes at once and grid selection is turned off.
                clearState();
                pullToRefreshLayout.refreshCompleted();

                if (adapter != null) {
                    adapter.setSelectable(false);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The load-more indicator is closed before the request goes out, so the loading
                // dialog from loadTracks is the only progress cue. The offset is the tab's loaded
                // count; for example, after 50 tracks on tab 1 the next request asks for offset
                // 50.
                pullToRefreshLayout.loadmoreCompleted();

                // Keeps filteredItems.get(tabIndex) in range when the selected tab has no genre
                // item.
                if (filteredItems == null || filteredItems.size() <= tabIndex) {
                    return;
                }

                if(tabIndex == 0)
                {
                    loadTracks(filteredItems.get(0).title, genreType, loadedTab0);
                } else if(tabIndex == 1)
                {
                    loadTracks(filteredItems.get(1).title, genreType, loadedTab1);
                } else if(tabIndex == 2)
                {
                    loadTracks(filteredItems.get(2).title, genreType, loadedTab2);
                }

            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A tab that already holds tracks is redrawn from its cache without a request;
                // otherwise its first page is requested at offset 0. If another request is still
                // running, that call is dropped, and loadPendingTab fetches the tab once the
                // running request answers.
                if (i == radioOne.getId()) {
                    tabIndex = 0;

                    if(tracksTab0 != null && tracksTab0.size() > 0)
                    {
                        refreshAdapter(tracksTab0);
                    } else {
                        loadTracks(filteredItems.get(0).title, genreType, 0);
                    }

                } else if(i == radioTwo.getId())
                {
                    tabIndex = 1;

                    if(tracksTab1 != null && tracksTab1.size() > 0)
                    {
                        refreshAdapter(tracksTab1);
                    } else {
                        // filteredItems.get(1) needs at least two filtered items; with fewer
                        // items the tab strip is hidden.
                        loadTracks(filteredItems.get(1).title, genreType, 0);
                    }

                } else if (i == radioThree.getId())
                {
                    tabIndex = 2;

                    if(tracksTab2 != null && tracksTab2.size() > 0)
                    {
                        refreshAdapter(tracksTab2);
                    } else if (filteredItems != null && filteredItems.size() > 2) {
                        loadTracks(filteredItems.get(2).title, genreType, 0);
                    } else {
                        refreshAdapter(new ArrayList<TiDalTracksBaseItem>());
                        showEmptyView(true);
                    }

                }

                // Runs after every branch, so the highlight always follows the tab just chosen.
                updateTabBackground(tabIndex);
            }
        });


        // grid view
        adapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int i)
            {
                // The clicked position i is used as an index into the active tab's cached list,
                // which is the list last handed to the adapter for that tab. The detail fragment
                // is added over this one, and this one is then hidden.
                if(tabIndex == 0)
                {
                    FragTabGenresTracksDetail tracksDetail = new FragTabGenresTracksDetail();
                    tracksDetail.setItemAndSource(tracksTab0.get(i), genreType);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, tracksDetail, true);
                } else if(tabIndex == 1)
                {
                    FragTabGenresTracksDetail tracksDetail = new FragTabGenresTracksDetail();
                    tracksDetail.setItemAndSource(tracksTab1.get(i), genreType);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, tracksDetail, true);
                } else if(tabIndex == 2)
                {
                    FragTabGenresTracksDetail tracksDetail = new FragTabGenresTracksDetail();
                    tracksDetail.setItemAndSource(tracksTab2.get(i), genreType);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, tracksDetail, true);
                }

                FragTabUtils.hideFragment(getActivity(), FragTabGenresGridViewTracks.this);
            }
        });

    }

    @Override
    public void initUtils()
    {
        // Despite its name, setupPullToRefresh only styles the tab strip: it applies the theme
        // background and the checked and unchecked text colors, and places the selector on the
        // first tab.
        setupPullToRefresh();

    }

    private void setupPullToRefresh()
    {
        tabLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
        tabGroup.setBackgroundColor(GlobalUIConfig.backgroundColor);

        // Apply colors to RadioButtons based on GlobalUIConfig
        applyTextColors();
        // Set default selected tab
        updateTabBackground(0);
    }
    private void applyTextColors() {
        // Each button gets a color state list that uses checkedTextColor while checked and
        // normalTextColor otherwise.
        radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(
                GlobalUIConfig.checkedTextColor, GlobalUIConfig.normalTextColor));
        radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(
                GlobalUIConfig.checkedTextColor, GlobalUIConfig.normalTextColor));
        radioThree.setTextColor(SkinResourcesUtils.createCheckedColorStateList(
                GlobalUIConfig.checkedTextColor, GlobalUIConfig.normalTextColor));
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Back pops the fragment stack. More opens the search page over this fragment and
            // hides this one.
            if (v == backButton) {
                FragTabUtils.popBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragment = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragTabUtils.hideFragment(getActivity(), FragTabGenresGridViewTracks.this);
            }
        }
    };

    /**
     * Built on first use and reused afterwards. Only one button holds it at a time, because the
     * other buttons are cleared first.
     */
    Drawable selectorDrawable = null;

    /**
     * The parameter shadows the tabIndex field, so this highlights whichever index is passed in.
     */
    private void updateTabBackground(int tabIndex)
    {

        if(selectorDrawable == null){
            // Apply drawable for RadioButtons according to GlobalUIConfig
            selectorDrawable = WAApplication.instance.getResources()
                    .getDrawable(R.drawable.select_tabs_radiobtn_color);
            // The drawable is wrapped before tinting, so the themeColor tint can be applied to it.
            selectorDrawable = SkinResourcesUtils.wrapDrawable(selectorDrawable);
            selectorDrawable = SkinResourcesUtils
                    .tintDrawableWithResColor(selectorDrawable,
                            GlobalUIConfig.themeColor);
        }

        // All three buttons are cleared first so that the previously selected tab loses its
        // highlight.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if(selectorDrawable != null) {
            if (tabIndex == 0) {
                radioOne.setBackground(selectorDrawable);
            } else if (1 == tabIndex) {
                radioTwo.setBackground(selectorDrawable);
            } else if (2 == tabIndex) {
                radioThree.setBackground(selectorDrawable);
            }
        }
    }

    private void clearState() {
    }

    private void hideTabLayout() {
        if (handler45 != null) {
            // Posted rather than applied at once, so the strip is hidden after the current
            // initView pass finishes.
            handler45.post(new Runnable() {

                @Override
                public void run() {

                    tabLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Fetches one 50-item page of tracks for the genre item titled id, at the given offset, for
     * the tab in tabIndex. A call made while an earlier request is still pending is dropped; a tab
     * switched to during a load is fetched once that load has answered.
     */
    private void loadTracks(String id, String genreType, int offset)
    {
        if(loading )
        {
            return;
        }
        clearState();
        loading = true;
        // Captured now so the answer is filed under this tab even if tabIndex changes before it
        // arrives.
        loadingTab = tabIndex;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));

        // Hides the dialog after 20 seconds even if no answer or error has come.
        handler45.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);

        showEmptyView(false);

        String type = genreType;
        String imageSize = "";
        // The image size sent depends on the genre type: playlists use 320x214 and albums use
        // 160x160.
        if(type.equals("playlists"))
        {
            imageSize = "320x214";
        } else if (type.equals("albums"))
        {
            imageSize = "160x160";
        }

        if(tabIndex == 0)
        {
            // Example: if the reported total is 120, pages of 50, 50 and 20 raise the loaded count
            // to 120, so a further load-more ends here with stopLoading instead of a request.
            // Before the first answer the total is 0, so a request is always sent.
            if((totalTab0 == loadedTab0) && totalTab0 != 0)
            {
                // loading stays true until the task posted by stopLoading runs, so loadTracks
                // calls made before then are dropped.
                stopLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("genres", id, type, imageSize, offset, 50, tracksListener);
            }
        } else if(tabIndex == 1)
        {
            if((totalTab1 == loadedTab1) && totalTab1 != 0)
            {
                stopLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("genres", id, type, imageSize, offset, 50, tracksListener);
            }

        } else if(tabIndex == 2) {

            if ((totalTab2 == loadedTab2) && totalTab2 != 0) {
                stopLoading();
            } else {
                TiDalRequestAction.loadPlaylistTracks("genres", id, type, imageSize, offset, 50, tracksListener);
            }
        }
    }

    /**
     * Results are stored under the tab that asked for them, and shown only if that tab is still
     * selected when the response arrives.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String url, int size, List<TiDalTracksBaseItem> tDatas) {
            // The loading flag is cleared before the results are filed, so the loadPendingTab call
            // at the end can start a new request.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();

            if (handler45 != null) {
                if(loadingTab == 0)
                {
                    if (tDatas != null && tDatas.size() > 0) {
                        showEmptyView(false);
                        // The total takes the size passed with this answer, and the loaded count
                        // grows by the page length, for example 50 and then 100 after two full
                        // pages.
                        totalTab0 = size;
                        loadedTab0 = loadedTab0 + tDatas.size();
                        // The first page's list becomes the cache itself, and later pages are
                        // appended to it.
                        if(tracksTab0 == null)
                        {
                            tracksTab0 = tDatas;
                        } else {
                            tracksTab0.addAll(tDatas);
                        }

                        // If the user has moved to another tab, the tracks are only cached here;
                        // onCheckedChanged redraws them from the cache when the user comes back.
                        if (loadingTab == tabIndex) {
                            refreshAdapter(tracksTab0);
                        }

                    } else {

                        // An empty page shows the empty view only when this tab is on screen and
                        // nothing was cached before. An empty page after earlier pages leaves the
                        // grid as it is.
                        if(loadingTab == tabIndex && (tracksTab0 == null || tracksTab0.size() <= 0))
                        {
                            showEmptyView(true);
                        }

                    }
                } else if(loadingTab == 1) {
                    // Same handling as for tab 0, applied to tab 1's counters and cache.
                    if (tDatas != null && tDatas.size() > 0) {
                        showEmptyView(false);
                        totalTab1 = size;
                        loadedTab1 = loadedTab1 + tDatas.size();

                        if(tracksTab1 == null)
                        {
                            tracksTab1 = tDatas;
                        } else {
                            tracksTab1.addAll(tDatas);
                        }

                        if (loadingTab == tabIndex) {
                            refreshAdapter(tracksTab1);
                        }

                    } else {

                        if(loadingTab == tabIndex && (tracksTab1 == null || tracksTab1.size() <= 0))
                        {
                            showEmptyView(true);
                        }

                    }

                } else if(loadingTab == 2) {
                    // Same handling as for tab 0, applied to tab 2's counters and cache.
                    if (tDatas != null && tDatas.size() > 0) {
                        showEmptyView(false);
                        totalTab2 = size;
                        loadedTab2 = loadedTab2 + tDatas.size();

                        if(tracksTab2 == null)
                        {
                            tracksTab2 = tDatas;
                        } else {
                            tracksTab2.addAll(tDatas);
                        }
                        if (loadingTab == tabIndex) {
                            refreshAdapter(tracksTab2);
                        }

                    } else {

                        if(loadingTab == tabIndex && (tracksTab2 == null || tracksTab2.size() <= 0))
                        {
                            showEmptyView(true);
                        }

                    }
                }
            }

            // If the user switched to another tab during this request, that tab's first page is
            // fetched now.
            loadPendingTab();
        }

        @Override
        public void onError(Throwable e) {
            // The counters and caches are left unchanged, so a later load-more asks for the same
            // offset again.
            loading = false;
            loadmoreCompleted();
            loadPendingTab();

            if (handler45 == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler45.post(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);

                        // show the empty page when the adapter has no items
                        if (adapter != null) {

                            // The empty view follows whatever the adapter currently holds,
                            // whichever tab's request failed.
                            if(adapter.getItems() != null && adapter.getItems().size() > 0)
                            {
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }

                        }
                    }
                });

            }
        }
    };

    /**
     * Called when a tab already has every page. It clears every message pending on handler45,
     * including the 20-second timeout from loadTracks, and then posts the dialog hide together
     * with the reset of the loading flag.
     */
    private void stopLoading() {
        if (handler45 == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            handler45.removeCallbacksAndMessages(null);
            handler45.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
        }
    }

    private void loadPendingTab() {
        // Nothing to do when the answer was for the selected tab, or when the selected tab has no
        // genre item.
        if (loadingTab == tabIndex || filteredItems == null || filteredItems.size() <= tabIndex) {
            return;
        }
        // Example: tab 0 is loading and the user picks tab 1, so the tab listener's loadTracks
        // call is dropped because loading is set. When tab 0 answers, loadingTab 0 differs from
        // tabIndex 1 and tracksTab1 is null, so tab 1's first page is requested here.
        List<TiDalTracksBaseItem> current = tabIndex == 0 ? tracksTab0 : (tabIndex == 1 ? tracksTab1 : tracksTab2);
        if (current == null || current.size() <= 0) {
            loadTracks(filteredItems.get(tabIndex).title, genreType, 0);
        }
    }

    private void refreshAdapter(final List<TiDalTracksBaseItem> items)
    {
        // The adapter update is posted to handler45, so it runs after the current callback returns
        // rather than inside it.
        if(handler45 != null)
        {
            handler45.post(new Runnable() {
                @Override
                public void run() {

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
