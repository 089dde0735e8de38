/*
 * Shows a page of up to three tabs of track lists, each tab backed by one filtered category item
 * and filled 50 tracks at a time through a listener callback. setTabItems runs before the view
 * exists. onCreateView then builds the widgets, wires the listeners and styles the tabs, and
 * onActivityCreated asks for the first tab's first page. Each tab keeps its own cached list,
 * server total and loaded count, while a single loading flag and requestTab allow one request at a
 * time and let a reply for a tab the user has left be discarded. Tapping a row either pushes the
 * shown list to the play queue or, in alarm mode, hands it to the alarm screen.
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

/**
 * Receives observer updates through update, which defers to the base class and then redraws the
 * list when a fragment-hide message arrives.
 */
public class FragTabGenresListViewTracks extends FragTidalBase implements IInitView, Observer
{
    private LinearLayout        tabHostLayout;
    private Button              backButton              = null;
    private Button              moreButton              = null;
    private TextView            titleView               = null;
    private Handler             handler                 = new Handler();
    private RadioGroup          radioGroup              = null;
    private RadioButton         radioOne                = null;
    private RadioButton         radioTwo                = null;
    private RadioButton         radioThree              = null;
    /**
     * Number of kept tab items, set only by setTabItems; it can exceed three, but only the first
     * three items get radio buttons.
     */
    public int                  tabCount                = 0;
    /**
     * Index of the selected tab, 0 to 2; it decides which cache, total and loaded counter a reply
     * or a load-more touches.
     */
    private int                 currentTab              = 0;

    private TiDalWhatsNewTracksDetailAdapter     tracksAdapter           = null;
    private String                          title                   = "";
    private String                          contentType             = "";
    /**
     * Stays null until setTabItems gets a non-empty list; each item's title is sent as the request
     * category and its id is used as the tab label.
     */
    private List<TiDalMainBaseItem>              tabItems            = null;
    private Resources                       resources               = null;
    /**
     * Per-tab caches: the first non-empty reply is adopted as the list, and later pages are
     * appended to it.
     */
    private List<TiDalTracksBaseItem>            tab0Tracks          = null;
    private List<TiDalTracksBaseItem>            tab1Tracks          = null;
    private List<TiDalTracksBaseItem>            tab2Tracks          = null;
    /**
     * True from the moment loadTracks starts a request until a reply, an error or
     * completeLoading's posted runnable clears it; while it is true, further loadTracks calls do
     * nothing.
     */
    private boolean loading                 = false;
    /**
     * Tab that was selected when the running request started; replies compare it with currentTab.
     */
    private int requestTab                  = 0;
    /**
     * Per-tab total from the latest reply and count of tracks received so far; the count doubles
     * as the next page offset, e.g. 50 after one full page.
     */
    private int                             tab0Total               = 0;
    private int                             tab0Loaded              = 0;
    private int                             tab1Total               = 0;
    private int                             tab1Loaded              = 0;
    private int                             tab2Total               = 0;
    private int                             tab2Loaded              = 0;
    
    /**
     * Keeps only favorite items, and only when the type is exactly "tracks", so any other type
     * gives an empty list and tabCount 0. A null or empty input still updates title and type but
     * leaves tabItems and tabCount as they were. It must run before onCreateView, because initView
     * reads tabCount, tabItems and title.
     */
    public void setTabItems(List<TiDalMainBaseItem> items, String t, String type)
    {
        title = t;
        contentType = type;
        if(items != null && items.size() > 0)
        {
            int count = items.size();
            tabItems = new ArrayList<TiDalMainBaseItem>();
            for(int i=0; i<count; i++)
            {
                TiDalMainBaseItem item = items.get(i);
                if(contentType.equals("tracks") && item.favorite)
                {
                    tabItems.add(item);
                }
            }
            
            tabCount = tabItems.size();
        }
    }

    /**
     * Back pops this page. More adds the search page into the R.id.vfrag container and only hides
     * this fragment, so its caches survive for when it is shown again.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v == backButton)
            {
                FragTabUtils.popBack(getActivity());
            }
            
            else if(v == moreButton)
            {
                FragTiDalSearchMain fragment = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragTabUtils.hideFragment(getActivity(), FragTabGenresListViewTracks.this);
            }
        }
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        // The inflated view is kept across view recreation; a reused view must first be detached
        // from its old parent, because a view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_genres_listview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        
        // Order matters: bindSlots sets listeners on the adapter that initView creates, and
        // initUtils styles the radio buttons that initView looks up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Tab 0's first page is requested at offset tab0Loaded, which is 0 on a first show, so the
        // request starts at the first track.
        if(tabItems != null && tabItems.size() > 0)
        {
            loadTracks(tabItems.get(0).title, contentType, tab0Loaded);
        }
        else
        {
            showEmptyView(true);
        }
    }
    
    @Override
    public void initView()
    {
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
        
        // Labels come from each item's id, not its title; with tabCount 0 the loop never touches
        // tabItems.
        for(int i=0; i<tabCount; i++) 
        {
            String content = tabItems.get(i).id;
            if(i == 0)
            {
                radioOne.setText(content);
            }
            else if(i == 1)
            {
                radioTwo.setText(content);
            }
            else if(i == 2)
            {
                radioThree.setText(content);
            }
        }
        
        // Tabs are only useful when there are at least two. The layout is made visible earlier in
        // initView, and this posts the change to GONE to the handler.
        if(tabCount <= 1)
        {
            hideTabLayout();
        }
        
        initPTRBox(cview);
        
        titleView.setText(title.toUpperCase());
        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        showEmptyView(false);
        tracksAdapter = new TiDalWhatsNewTracksDetailAdapter(getActivity(), -1);
        // Hides each row's more control when the page is used to pick alarm music.
        tracksAdapter.setMoreHidden(bAlarmMode);
        tracksAdapter.setShowIcons(true);
        vptrList.setAdapter(tracksAdapter);
    }

    @Override
    public void bindSlots()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // Pulling down only ends the refresh gesture and clears the adapter's loading state; it
        // fetches nothing and keeps every cache.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {
                resetRequestState();
                pullToRefreshLayout.refreshCompleted();
                if(tracksAdapter != null)
                {
                    tracksAdapter.setLoadingState(false);
                }
            }
            
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
                // Ends the gesture right away, then asks for the next page at the current tab's
                // loaded count, e.g. offset 50 after tab 1 has received 50 tracks.
                pullToRefreshLayout.loadmoreCompleted();
                if(tabItems == null || tabItems.size() <= currentTab)
                {
                    return;
                }
                if(currentTab == 0)
                {
                    loadTracks(tabItems.get(0).title, contentType, tab0Loaded);
                }
                else if(currentTab == 1)
                {
                    loadTracks(tabItems.get(1).title, contentType, tab1Loaded);
                }
                else if(currentTab == 2)
                {
                    loadTracks(tabItems.get(2).title, contentType, tab2Loaded);
                }
                
            }
        });
        
        // Switching to a tab with cached tracks shows them without a request; otherwise its first
        // page is requested. If a request is already running that call is ignored, and the running
        // reply's stale-tab check issues it instead.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == radioOne.getId())
                {
                    currentTab = 0;
                    if(tab0Tracks != null && tab0Tracks.size() > 0)
                    {
                        showTracks(tab0Tracks);
                    }
                    else
                    {
                        loadTracks(tabItems.get(0).title, contentType, 0);
                    }
                }
                else if(checkedId == radioTwo.getId())
                {
                    currentTab = 1;
                    if(tab1Tracks != null && tab1Tracks.size() > 0)
                    {
                        showTracks(tab1Tracks);
                    }
                    else
                    {
                        loadTracks(tabItems.get(1).title, contentType, 0);
                    }
                }
                else if(checkedId == radioThree.getId())
                {
                    currentTab = 2;
                    if(tab2Tracks != null && tab2Tracks.size() > 0)
                    {
                        showTracks(tab2Tracks);
                    }
                    else if(tabItems.size() > 2)
                    {
                        loadTracks(tabItems.get(2).title, contentType, 0);
                    }
                    else
                    {
                        showTracks(new ArrayList<TiDalTracksBaseItem>());
                        showEmptyView(true);
                    }
                }
                
                // Runs for every checked id, so the indicator follows the selection even when no
                // load happens.
                highlightTab(currentTab);
            }
        });
        
        tracksAdapter.setOnItemClickListener(new TiDalWhatsNewTracksDetailAdapter.IOnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Builds the play list from every row the adapter holds, leaving out rows whose
                // conversion returns null.
                List<TiDalTracksBaseItem> tracks = tracksAdapter.getItems();
                if(tracks != null && tracks.size() > 0)
                {
                    int count = tracks.size();
                    List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
                    for(int i=0; i<count; i++)
                    {
                        AlbumInfo albumTemp = TiDalTracksBaseItem.toAlbumInfo(tracks.get(i));
                        if(albumTemp != null)
                        {
                            albumInfos.add(albumTemp);
                        }
                    }
                    // The source URL asks for a page of 50 of the active tab, starting at its
                    // first track.
                    String url = TiDalRequestURLContent.categoryUrl("genres", tabItems.get(currentTab).title, contentType, 0, 50);
                    // The queue entry carries the page title as its name and is marked not loaded,
                    // so the receiver fetches tracks from searchUrl.
                    SourceItemBase sourceItemBase = new SourceItemBase();
                    sourceItemBase.name = title;
                    sourceItemBase.source = "Tidal";
                    sourceItemBase.searchUrl=url;
                    sourceItemBase.loaded=false;
                    // In alarm mode the choice goes to the alarm screen; otherwise the list is
                    // pushed to the play queue and the base class's waiting display is shown.
                    if(bAlarmMode) {
                        sendToAlarm(sourceItemBase, position);
                    } else {
                        MusicPushHelper.pushPlayQueue(sourceItemBase, albumInfos, position);
                        withWaiting3sShowing();
                    }
                }
            }
        });
        
        tracksAdapter.setOnMoreItemClickListener(new TiDalWhatsNewTracksDetailAdapter.OnMoreItemClickListener()
        {

            @Override
            public void onMoreItemClick(int position, List<TiDalTracksBaseItem> tracks)
            {
                // Converts the adapter-supplied rows, sets the dialog options for a track, and
                // then opens the options dialog anchored on the list view.
                if(tracks != null && tracks.size() > 0)
                {
                    int count = tracks.size();
                    List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
                    for(int i=0; i<count; i++)
                    {
                        AlbumInfo albumTemp = TiDalTracksBaseItem.toAlbumInfo(tracks.get(i));
                        if(albumTemp != null)
                        {
                            albumInfos.add(albumTemp);
                        }
                    }
                    
                    setAlbumInfos(albumInfos, position);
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
     * Stores the tapped row one-based, so row 0 is saved as lastPlayIndex 1, and keys the entry by
     * the page title. The host activity is cast to AlarmMusicSelectActivity, so alarm mode needs
     * that activity as host.
     */
    private void sendToAlarm(SourceItemBase sourceItemBase, int position) {
        ListInfoItem listInfoItem=new ListInfoItem();
        listInfoItem.searchUrl=sourceItemBase.searchUrl;
        listInfoItem.lastPlayIndex=position+1;
        AlarmContextItem entry=new AlarmContextItem("Tidal", listInfoItem);
        entry.setKey(sourceItemBase.name);
        ((AlarmMusicSelectActivity)getActivity()).applyAlarmContext(entry);
    }

    @Override
    public void initUtils()
    {
        setupPullToRefresh();
    }

    /**
     * Colors the tab strip and the radio group and marks tab 0 as selected; the refresh listeners
     * themselves are set in bindSlots.
     */
    private void setupPullToRefresh()
    {
        tabHostLayout.setBackgroundColor(GlobalUIConfig.tabBackgroundColor);
        radioGroup.setBackgroundColor(GlobalUIConfig.tabBackgroundColor);
        
        applyTextColors();
        highlightTab(0);
    }
    
    private void applyTextColors(){
        // Each button gets its own checked/unchecked color list built from the global tab colors.
        radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextColor));
        radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextColor));
        radioThree.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextColor));
    }

    /**
     * Built and tinted once on the first highlight, then reused for every later tab change.
     */
    Drawable selectorDrawable=null;
    private void highlightTab(int currentTabIndex) {
        if(selectorDrawable==null) {
            selectorDrawable=SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            selectorDrawable= SkinResourcesUtils.tintDrawableWithResColor(selectorDrawable, GlobalUIConfig.tabIndicatorColor);
        }
        // All three backgrounds are cleared first, so exactly one button shows the indicator, or
        // none for an index outside 0 to 2.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if(selectorDrawable!=null) {
            if(0==currentTabIndex){
                radioOne.setBackground(selectorDrawable);
            }else if(1==currentTabIndex) {
                radioTwo.setBackground(selectorDrawable);
            }else if(2==currentTabIndex) {
                radioThree.setBackground(selectorDrawable);
            }
        }
    }
    private void resetRequestState()
    {

    }
    
    private void hideTabLayout()
    {
        if(handler != null)
        {
            // The handler was made with the no-argument constructor, so this runs later on the
            // looper of the thread that created the fragment, after initView has finished.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    tabHostLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void requestCurrentTab()
    {
        // Any index other than 0 or 1 selects tab 2's cache.
        List<TiDalTracksBaseItem> shown = currentTab == 0 ? tab0Tracks : (currentTab == 1 ? tab1Tracks : tab2Tracks);
        // Loads from offset 0 only when the selected tab has nothing cached and exists in
        // tabItems; a tab with cached tracks is left alone, since the radio handler already showed
        // them.
        if((shown == null || shown.size() <= 0) && tabItems != null && tabItems.size() > currentTab)
        {
            loadTracks(tabItems.get(currentTab).title, contentType, 0);
        }
    }

    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener()
    {

        @Override
        public void onTracksLoaded(String filter, int total, List<TiDalTracksBaseItem> retList)
        {
            // The loading display, the flag and the load-more state are all cleared before the
            // stale check, so a discarded reply still leaves the page idle.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // A reply for a tab that is no longer selected is dropped, so it is never filed
            // under another tab.
            if(requestTab != currentTab)
            {
                requestCurrentTab();
                return;
            }
            if(handler != null)
            {
                // A non-empty reply stores the total, adds its size and appends the tracks. An
                // empty reply shows the empty view only if the tab has nothing cached, so an empty
                // last page keeps the shown list. Example: 50 of 120, then 50, then 20 gives a
                // loaded count of 120, equal to the total.
                if(currentTab == 0)
                {
                    if(retList != null && retList.size() > 0)
                    {
                        showEmptyView(false);
                        tab0Total = total;
                        tab0Loaded += retList.size();
                        if(tab0Tracks == null)
                        {
                            // Adopts the reply list itself, and later pages are added into it.
                            tab0Tracks = retList;
                        }
                        else
                        {
                            tab0Tracks.addAll(retList);
                        }
                        showTracks(tab0Tracks);
                    }
                    else
                    {
                        if(tab0Tracks == null || tab0Tracks.size() <= 0)
                        {
                            showEmptyView(true);
                        }
                    }
                }
                else if(currentTab == 1)
                {
                    if(retList != null && retList.size() > 0)
                    {
                        showEmptyView(false);
                        tab1Total = total;
                        tab1Loaded += retList.size();
                        if(tab1Tracks == null)
                        {
                            tab1Tracks = retList;
                        }
                        else
                        {
                            tab1Tracks.addAll(retList);
                        }
                        
                        showTracks(tab1Tracks);
                    }
                    else 
                    {
                        if(tab1Tracks == null || tab1Tracks.size() <= 0)
                        {
                            showEmptyView(true);
                        }
                    }
                }
                else if(currentTab == 2)
                {
                    if(retList != null && retList.size() > 0)
                    {
                        showEmptyView(false);
                        tab2Total = total;
                        tab2Loaded += retList.size();
                        if(tab2Tracks == null)
                        {
                            tab2Tracks = retList;
                        }
                        else
                        {
                            tab2Tracks.addAll(retList);
                        }
                        
                        showTracks(tab2Tracks);
                    }
                    else
                    {
                        if(tab2Tracks == null || tab2Tracks.size() <= 0)
                        {
                            showEmptyView(true);
                        }
                    }
                }
                
            }
        }

        @Override
        public void onError(Throwable error)
        {
            // The flag is cleared at once so a later loadTracks is not blocked while the posted UI
            // work waits.
            loading = false;
            loadmoreCompleted();
            if(handler == null)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            else
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        
                        // The empty view follows what the adapter currently shows, not the current
                        // tab's cache.
                        if(tracksAdapter != null)
                        {
                            if(tracksAdapter.getItems() != null && tracksAdapter.getItems().size() > 0)
                            {
                                showEmptyView(false);
                            }
                            else
                            {
                                showEmptyView(true);
                            }
                        }
                        // As on success, a switched tab gets its own first page once this failed
                        // request is over.
                        if(requestTab != currentTab)
                        {
                            requestCurrentTab();
                        }
                    }
                });
            }
            
        }
        
    };
    
    private void loadTracks(String category, String categoryType, int offset)
    {
        if(!loading)
        {
        	resetRequestState();
            loading = true;
            // Records the tab the request belongs to, so onTracksLoaded can tell whether the user
            // switched tabs before the reply came.
            requestTab = currentTab;
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            // hide the loading dialog after 20 seconds at the latest
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    
                }
            }, 20 * 1000);
            
            showEmptyView(false);
            if(currentTab == 0)
            {
                // Equal nonzero counters mean every page has arrived, so no request is sent; a
                // total of 0 means no reply yet. Example: total 120 with 120 loaded calls
                // completeLoading, while 0 and 0 sends a request.
                if(tab0Total == tab0Loaded && tab0Total != 0)
                {
                    completeLoading();
                }
                else
                {
                    // Asks for 50 tracks from the offset under the "genres" group, with the tab's
                    // title as the category.
                    TiDalRequestAction.loadPlaylistTracks("genres", category, categoryType, "320x320", offset, 50, tracksDetailListener);
                }
            }
            else if(currentTab == 1)
            {
                if(tab1Total == tab1Loaded && tab1Total != 0)
                {
                    completeLoading();
                }
                else
                {
                    TiDalRequestAction.loadPlaylistTracks("genres", category, categoryType, "320x320", offset, 50, tracksDetailListener);
                }
            }
            else if(currentTab == 2)
            {
                if(tab2Total == tab2Loaded && tab2Total != 0)
                {
                    completeLoading();
                }
                else
                {
                    TiDalRequestAction.loadPlaylistTracks("genres", category, categoryType, "320x320", offset, 50, tracksDetailListener);
                }
            }
        }
    }
    
    /**
     * Ends a load that needed no request. removeCallbacksAndMessages(null) drops every pending
     * runnable on this handler, including the 20-second timeout and any queued showTracks or
     * hideTabLayout, before the finish is posted; loading stays true until that runnable runs.
     */
    private void completeLoading()
    {
        if(handler == null)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        }
        else
        {
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
        }
    }
    
    /**
     * Posts the change so the adapter is updated on the handler's thread after the current work.
     * The tab's cache list is passed as it is.
     */
    private void showTracks(final List<TiDalTracksBaseItem> list)
    {
        if(handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    tracksAdapter.setItems(list);
                    tracksAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    
    @Override
    public void update(Observable observable, Object data)
    {
        // After the base class handles the message, a fragment-hide message redraws the adapter's
        // own items; an empty adapter is left as it is.
        super.update(observable, data);
        
        if(data instanceof MessageMenuObject)
        {
            MessageMenuObject menuTmp = (MessageMenuObject) data;
            if((menuTmp.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) && tracksAdapter != null)
            {
                List<TiDalTracksBaseItem> list = tracksAdapter.getItems();
                if(list != null && list.size() > 0)
                {
                    showTracks(list);
                }
            }
        }
    }
}
