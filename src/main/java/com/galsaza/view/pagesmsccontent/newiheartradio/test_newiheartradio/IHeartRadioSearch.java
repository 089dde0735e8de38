/*
 * Shows search results for stations, artists, songs and podcasts in one pull-to-refresh list, with
 * two mirrored tab bars choosing the category. A keyword picked in the history dialog goes to
 * search(). When the active tab's last answered keyword matches, search() redisplays that tab's
 * cached list; otherwise it asks IHeartRadioRequestAction for a first page of 50. The four
 * listener classes store each reply in a per-tab list and keyword, and feed the adapter through
 * the handler. Pulling up at the end requests the next page at an offset equal to the loaded
 * count, and switching tabs reruns search() with the current keyword. Tapping a row plays it,
 * opens a podcast detail page or, in alarm mode, hands it to the alarm screen, while the more
 * button opens an options dialog whose favorite options follow the cached and then freshly loaded
 * favorites.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.adapter.newiheartradio.IHeartRadioBaseAdapter;
import com.galsaza.adapter.newiheartradio.IHeartRadioSearchAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.PodcastRadio;
import com.galsaza.model.newiheartradio.model.SearchArtistItem;
import com.galsaza.model.newiheartradio.model.SearchPodcastItem;
import com.galsaza.model.newiheartradio.model.SearchSongItem;
import com.galsaza.model.newiheartradio.model.SearchStationItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 *
 * Search with tabs: stations, artist, song, podcast
 *
 */
public class IHeartRadioSearch extends IHeartRadioBase {

    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private TextView hintView;

    View headerView;
    /**
     * Tab bar laid out outside the list. It starts gone, and the scroll listener shows it once the
     * list has scrolled past its top rows, so a tab bar stays reachable while browsing results.
     */
    private View fixedTabBar;
    private RadioGroup topTabGroup;
    /**
     * First list header, a tappable row that opens the history dialog and, after a search,
     * displays the keyword.
     */
    private View searchHeaderView;
    private TextView searchKeyView;
    /**
     * Second list header holding headerTabGroup, a copy of the fixed tabs; the change listeners of
     * the two groups keep both checked on the same tab.
     */
    private View headerTabBar;
    private RadioGroup headerTabGroup;

    /**
     * Keyword entry and history dialog; its item listener is the only path that starts a search
     * with a new keyword.
     */
    private DlgSearchHistory historyDialog;

    /**
     * Results requested per call. The next page starts at the count already loaded, so with 50 per
     * page the second request uses offset 50 and the third offset 100 when each page comes back
     * full.
     */
    private final int pageSize = 50;
    /**
     * Shows one category at a time; it is told which one by setSearchType with searchType plus
     * one, giving 1 to 4.
     */
    IHeartRadioSearchAdapter adapter = null;
    /**
     * Changed only by the tab listeners, and read by the result listeners to decide whether a
     * reply belongs to the visible tab.
     */
    private int searchType = 0; // 0 -- station, 1 -- artist, 2 -- song, 3 -- podcast
    /**
     * Keyword of the latest search() call; tab switches and paging reuse it, and the history
     * listener compares against it to ignore reselecting the same keyword.
     */
    private String currentQuery = "";
    /**
     * Keyword whose results each listener last stored; search() skips the request when the active
     * tab's value equals the keyword. All four start empty, so a tab switch before any search
     * takes the cached branch with an empty keyword, and choosing a new history keyword clears all
     * four.
     */
    private String stationQuery = "";
    private String artistQuery = "";
    private String songQuery = "";
    private String podcastQuery = "";

    /**
     * Set by the first search(); until then the scroll listener leaves the in-list tab bar
     * invisible when the list is at the top.
     */
    private boolean showHeaderTabs = false;

    /**
     * Created on first use by search() or by paging, then reused for every request of that
     * category, first pages and later pages alike.
     */
    SearchStationListener stationListener = null;
    SearchArtistListener artistListener = null;
    SearchSongListener songListener = null;
    SearchPodcastListener podcastListener = null;
    /**
     * Per-tab result caches: null after an empty first page, replaced by each first page and
     * extended by addAll with each later page.
     */
    List<SearchStationItem> stations;
    List<SearchArtistItem> artists;
    List<SearchSongItem> songs;
    List<SearchPodcastItem> podcasts;

    public IHeartRadioSearch() {
    }

    /**
     * Builds and wires the view only on the first call; later calls return the same cview, so
     * results, keywords and listeners survive the view being requested again. initView must run
     * before bindSlots, which attaches listeners to the views, headers and dialog created there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_search, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }

        return cview;
    }

    /**
     * Looks up the header controls and labels and colors both tab groups identically. It adds the
     * search header and then the tab bar as list headers, and attaches the adapter. This order
     * puts the search row first in the list and the tab bar second.
     */
    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_IHEARTRADIO_SEARCH"));
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button is disabled and invisible but keeps its space in the title bar.
        moreButton.setEnabled(false);
        moreButton.setVisibility(View.INVISIBLE);
        hintView = (TextView)cview.findViewById(R.id.search_hint);
        // Two localized strings are joined by CRLF so the hint shows on two lines; search() hides
        // it once a keyword is used.
        hintView.setText(SkinResourcesUtils.resolveString("iheartradio_Search_for_stations__artists_") + "\r\n" + SkinResourcesUtils.resolveString("iheartradio_songs_or_podcasts"));

        // list
        listView = (PTRListView) cview.findViewById(R.id.vlist);

        // fixed tab bar
        fixedTabBar = cview.findViewById(R.id.include_5_radiobutton);
        // Starts gone so it takes no space until the scroll listener asks for it.
        fixedTabBar.setVisibility(View.GONE);
        topTabGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        // Only this fixed group gets the translucent background; the in-list copy keeps the one
        // from its layout.
        topTabGroup.setBackgroundColor(resources.getColor(R.color.translucent));
        ((RadioButton) topTabGroup.getChildAt(0)).setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Stations"));
        ((RadioButton)topTabGroup.getChildAt(0)).setTextColor(WAApplication.instance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton) topTabGroup.getChildAt(0)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
        ((RadioButton) topTabGroup.getChildAt(1)).setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Artists"));
        ((RadioButton)topTabGroup.getChildAt(1)).setTextColor(WAApplication.instance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton) topTabGroup.getChildAt(1)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
        ((RadioButton) topTabGroup.getChildAt(2)).setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Songs"));
        ((RadioButton)topTabGroup.getChildAt(2)).setTextColor(WAApplication.instance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton) topTabGroup.getChildAt(2)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
        ((RadioButton) topTabGroup.getChildAt(3)).setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Podcasts"));
        ((RadioButton)topTabGroup.getChildAt(3)).setTextColor(WAApplication.instance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton) topTabGroup.getChildAt(3)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
        // Inflated without a parent from the activity's inflater, since the list holds it as a
        // header rather than the layout.
        searchHeaderView = LayoutInflater.from(itemInfo.getActivity()).inflate(R.layout.layout_search_header, null);
        searchKeyView = (TextView)searchHeaderView.findViewById(R.id.search_key);
        searchKeyView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Create_Artist_Radio_or_Search_for_Station"));
        // Added before the tab bar header, so it sits first in the list.
        listView.getRefreshableView().addHeaderView(searchHeaderView);
        headerTabBar = LayoutInflater.from(itemInfo.getActivity()).inflate(R.layout.item_tab_radiogroup_5_radiobtns, null);
        headerTabGroup = (RadioGroup) headerTabBar.findViewById(R.id.radiogroup);
        ((RadioButton) headerTabGroup.getChildAt(0)).setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Stations"));
        ((RadioButton)headerTabGroup.getChildAt(0)).setTextColor(WAApplication.instance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton) headerTabGroup.getChildAt(0)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
        ((RadioButton) headerTabGroup.getChildAt(1)).setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Artists"));
        ((RadioButton)headerTabGroup.getChildAt(1)).setTextColor(WAApplication.instance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton) headerTabGroup.getChildAt(1)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
        ((RadioButton) headerTabGroup.getChildAt(2)).setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Songs"));
        ((RadioButton)headerTabGroup.getChildAt(2)).setTextColor(WAApplication.instance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton) headerTabGroup.getChildAt(2)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
        ((RadioButton) headerTabGroup.getChildAt(3)).setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Podcasts"));
        ((RadioButton)headerTabGroup.getChildAt(3)).setTextColor(WAApplication.instance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton) headerTabGroup.getChildAt(3)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
        // Invisible rather than gone, so the row keeps its height and the results do not shift
        // when the tab bar appears after the first search.
        headerTabBar.setVisibility(View.INVISIBLE);
        listView.getRefreshableView().addHeaderView(headerTabBar);

        adapter = new IHeartRadioSearchAdapter(this);
        // Passes bAlarmMode to setMoreHidden, so the row more buttons follow alarm mode.
        adapter.setMoreHidden(bAlarmMode);
        listView.setAdapter(adapter);
        // Only creates the history dialog, which has to exist before bindSlots registers the
        // history item listener.
        configurePullToRefresh();
    }

    /**
     * Creates the history dialog for the host activity, passing "iheartradio_search", and sets its
     * localized edit hint.
     */
    private void configurePullToRefresh() {
        // history dialog
        historyDialog = new DlgSearchHistory(itemInfo.getActivity(), "iheartradio_search");
        historyDialog.setEditHint(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Create_Artist_Radio_or_Search_for_Station"));
    }

    /**
     * Registers the listeners for the back button, the search header, history selection,
     * scrolling, paging, both tab groups and the adapter's row and more callbacks.
     */
    @Override
    public void bindSlots() {
        // back event
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               FragTabUtils.popBackStack2(itemInfo.getActivity());
            }
        });
        // search button
        searchHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search header row opens the history dialog, passing the tapped view.
                historyDialog.show(v);
            }
        });
        // search with selected history item
        historyDialog.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemSelected(SearchHistoryItem h) {
                // Reselecting the keyword already shown does nothing and keeps every cache. A
                // different keyword clears all four per-tab keywords so no tab reuses results of
                // the old one. For example, after "jazz" was searched on stations and artists with
                // the stations tab active, choosing "rock" fetches stations now and refetches
                // artists when that tab is chosen.
                if (!currentQuery.equals(h.keyword)) {
                    stationQuery = "";
                    artistQuery = "";
                    songQuery = "";
                    podcastQuery = "";
                    search(h.keyword);
                }
            }
        });
        // monitor scroll event, show / hide header tab bar
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With two or more rows scrolled off the top, the fixed bar takes over and the
                // in-list copy is hidden. Near the top the fixed bar goes away, and the in-list
                // bar returns only after a search has run.
                if (firstVisibleItem >= 2) {
                    fixedTabBar.setVisibility(View.VISIBLE);
                    headerTabBar.setVisibility(View.INVISIBLE);
                } else {
                    fixedTabBar.setVisibility(View.GONE);
                    if (showHeaderTabs) {
                        headerTabBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // load more data when pull to end
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) { }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                // Paging for the active tab: the offset is the number of items already loaded, and
                // the true flag makes the listener append. With no results yet there is nothing to
                // extend, so the pull only ends the refresh indicator. Example: 50 stations loaded
                // for "rock" asks for 50 more from offset 50.
                if (searchType == 0) {
                    if (stations == null || stations.size() == 0) {
                        finishRefresh();
                        return;
                    }

                    int offset = stations.size();
                    // Timed loading of 15 seconds naming the keyword; the listener hides it when a
                    // reply or an error arrives.
                    showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + currentQuery + "'", true, 15 * 1000);
                    if (stationListener == null) {
                        stationListener = new SearchStationListener();
                    }
                    IHeartRadioRequestAction.searchStations(currentQuery, offset, pageSize, true, stationListener);
                } else if (searchType == 1) {
                    if (artists == null || artists.size() == 0) {
                        finishRefresh();
                        return;
                    }

                    int offset = artists.size();
                    showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + currentQuery + "'", true, 15 * 1000);
                    if (artistListener == null) {
                        artistListener = new SearchArtistListener();
                    }
                    // Artists page the same way, from artists.size().
                    IHeartRadioRequestAction.searchArtists(currentQuery, offset, pageSize, true, artistListener);
                } else if (searchType == 2) {
                    if (songs == null || songs.size() == 0) {
                        finishRefresh();
                        return;
                    }

                    int offset = songs.size();
                    showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + currentQuery + "'", true, 15 * 1000);
                    if (songListener == null) {
                        songListener = new SearchSongListener();
                    }
                    IHeartRadioRequestAction.searchSongs(currentQuery, offset, pageSize, true, songListener);
                } else if (searchType == 3) {
                    if (podcasts == null || podcasts.size() == 0) {
                        finishRefresh();
                        return;
                    }

                    int offset = podcasts.size();
                    showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + currentQuery + "'", true, 15 * 1000);
                    if (podcastListener == null) {
                        podcastListener = new SearchPodcastListener();
                    }
                    IHeartRadioRequestAction.searchPodcasts(currentQuery, offset, pageSize, true, podcastListener);
                } else {
                    // Any other searchType value just ends the pull.
                    finishRefresh();
                }
            }
        });

        // set cb for radiogroup
        topTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sets searchType, checks the matching button in headerTabGroup, then reruns
                // search() with the current keyword. Checking the mirror button makes the other
                // group report a change and run its own listener. That listener's setChecked here
                // finds the button already checked, so the echo stops after one round.
                if (checkedId == R.id.radio_one) {
                    searchType = 0;
                    ((RadioButton)headerTabGroup.getChildAt(0)).setChecked(true);
                } else if (checkedId == R.id.radio_two) {
                    searchType = 1;
                    ((RadioButton) headerTabGroup.getChildAt(1)).setChecked(true);
                } else if (checkedId == R.id.radio_three) {
                    searchType = 2;
                    ((RadioButton) headerTabGroup.getChildAt(2)).setChecked(true);
                } else if (checkedId == R.id.radio_four) {
                    searchType = 3;
                    ((RadioButton) headerTabGroup.getChildAt(3)).setChecked(true);
                }
                // Uses the tab's cache when its keyword matches currentQuery, otherwise requests
                // the first page.
                search(currentQuery);
            }
        });
        // Mirror of the listener above with the groups swapped, so a tap on either bar leaves both
        // on the same tab.
        headerTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_one) {
                    searchType = 0;
                    ((RadioButton)topTabGroup.getChildAt(0)).setChecked(true);
                } else if (checkedId == R.id.radio_two) {
                    searchType = 1;
                    ((RadioButton) topTabGroup.getChildAt(1)).setChecked(true);
                } else if (checkedId == R.id.radio_three) {
                    searchType = 2;
                    ((RadioButton) topTabGroup.getChildAt(2)).setChecked(true);
                } else if (checkedId == R.id.radio_four) {
                    searchType = 3;
                    ((RadioButton) topTabGroup.getChildAt(3)).setChecked(true);
                }
                search(currentQuery);
            }
        });

        // play
        if (adapter != null) {
            adapter.setOnItemClickListener(new IHeartRadioBaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick4(int position, List items) {
                    // A row tap plays the item, opens a podcast page or sets an alarm, depending
                    // on the tab and alarm mode.
                    playItem(position, items);
                }
            });

            adapter.setOnItemMoreClickListener(new IHeartRadioBaseAdapter.OnItemMoreClickListener() {
                @Override
                public void onItemMoreClick(int position, List items) {
                    // The more button opens the options dialog for that row.
                    showItemOptions(position, items);
                }
            });
        }

    }

    @Override
    public void initUtils() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the history dialog when the fragment pauses so it does not stay over another
        // page.
        if (historyDialog != null && historyDialog.isShowing()) {
            historyDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only pulling up from the end is allowed, so the pull gesture always means loading the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    /**
     * Ends the pull indicator through the handler; used when a pull has nothing to page from.
     */
    private void finishRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    // search query, switch between stations / artists / songs / podcasts
    private void search(final String query) {
        // Shows the keyword in the header, hides the hint, turns on the in-list tabs and records
        // currentQuery, then handles only the active tab. When that tab's stored keyword matches,
        // the cached list or the no-results state is shown at once. Otherwise the first page is
        // requested at offset 0 with the paging flag false, so the listener replaces the list. The
        // adapter type is searchType plus one, e.g. the songs tab (2) uses setSearchType(3).
        showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + query + "'", true, 15 * 1000);
        showHeaderTabs = true;
        searchKeyView.setText(query);
        searchKeyView.setTextColor(resources.getColor(R.color.black));
        hintView.setVisibility(View.GONE);
        currentQuery = query;
        if (searchType == 0) {
            if (stationQuery.equals(query)) {
                // No request is sent on this branch, so the loading shown above is hidden right
                // away.
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                adapter.setSearchType(1);
                if (stations == null || stations.size() == 0) {
                    adapter.setStations(null);
                    // The localized no-results text is filled with the keyword through
                    // String.format.
                    showEmptyState(cview, true, String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                } else {
                    adapter.setStations(stations);
                    showEmptyState(cview, false, null);
                }
            } else {
                if (stationListener == null) {
                    stationListener = new SearchStationListener();
                }
                // Offset 0 and false request a fresh first page; the reply replaces stations and
                // sets stationQuery.
                IHeartRadioRequestAction.searchStations(query, 0, pageSize, false, stationListener);
            }
        } else if (searchType == 1) {
            if (artistQuery.equals(query)) {
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                adapter.setSearchType(2);
                if (artists == null || artists.size() == 0) {
                    adapter.setArtists(null);
                    showEmptyState(cview, true, String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                            "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));

                } else {
                    adapter.setArtists(artists);
                    showEmptyState(cview, false, null);
                }
            } else {
                if (artistListener == null) {
                    artistListener = new SearchArtistListener();
                }
                IHeartRadioRequestAction.searchArtists(query, 0, pageSize, false, artistListener);
            }
        } else if (searchType == 2) {
            if (songQuery.equals(query)) {
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                adapter.setSearchType(3);
                if (songs == null || songs.size() == 0) {
                    adapter.setSongs(null);
                    showEmptyState(cview, true, String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                            "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                } else {
                    adapter.setSongs(songs);
                    showEmptyState(cview, false, null);
                }
            } else {
                if (songListener == null) {
                    songListener = new SearchSongListener();
                }
                IHeartRadioRequestAction.searchSongs(query, 0, pageSize, false, songListener);
            }
        } else if (searchType == 3) {
            if (podcastQuery.equals(query)) {
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                adapter.setSearchType(4);
                if (podcasts == null || podcasts.size() == 0) {
                    adapter.setPodcasts(null);
                    showEmptyState(cview, true, String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                            "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                } else {
                    adapter.setPodcasts(podcasts);
                    showEmptyState(cview, false, null);
                }
            } else {
                if (podcastListener == null) {
                    podcastListener = new SearchPodcastListener();
                }
                IHeartRadioRequestAction.searchPodcasts(query, 0, pageSize, false, podcastListener);
            }
        } else {
            // An unknown tab sends nothing, so only the loading is hidden.
            WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
        }

    }

    // show item options
    private void showItemOptions(int position, List items) {
        // Converts every row of the tapped list to an AlbumInfo in list order, skipping objects of
        // other types, and stores them with the tapped position. optionFavorite and
        // optionUnfavorite later read dlgSongOptions.albumList at selectedIndex and act only on
        // IHeartRadioAlbumInfo entries.
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            if (obj instanceof SearchStationItem) {
                AlbumInfo album = IHeartRadioAlbumInfo.fromSearchStationItem((SearchStationItem)obj);
                albums.add(album);
            } else if (obj instanceof SearchArtistItem) {
                AlbumInfo album = IHeartRadioAlbumInfo.fromSearchArtistItem((SearchArtistItem)obj);
                albums.add(album);
            } else if (obj instanceof SearchSongItem) {
                AlbumInfo album = IHeartRadioAlbumInfo.fromSearchSongItem((SearchSongItem)obj);
                albums.add(album);
            } else if (obj instanceof SearchPodcastItem) {
                AlbumInfo album = IHeartRadioAlbumInfo.fromSearchPodcastItem((SearchPodcastItem)obj);
                albums.add(album);
            }
        }
        setAlbumInfos(albums, position);

        // The favorite options are first set from the cached favorites so the dialog opens at
        // once, then refreshed when the favorites request answers.
        SearchItem item = toSearchItem(items.get(position));
        // set options according to favorites list
        updateFavoriteOptions(item);
        loadFavoritesAndShow(item);
        showDlg(cview);
    }

    /**
     * Id and type of a row, built only to match the row against favorites.
     */
    class SearchItem {
        public String id;
        public String type; // LIVE, ARTIST, TRACK, TALK_SHOW
    }

    /**
     * Returns null for a null object and for any type other than the four search items. A song
     * uses its artistId, not its trackId, so it counts as a favorite when its artist's station is
     * one.
     */
    private SearchItem toSearchItem(Object obj) {
        SearchItem item = null;
        if (obj != null) {
            item = new SearchItem();
            if (obj instanceof SearchStationItem) {
                item.id = ((SearchStationItem) obj).stationId;
                item.type = "LIVE";
            } else if (obj instanceof SearchArtistItem) {
                item.id = ((SearchArtistItem) obj).artistId;
                item.type = "ARTIST";
            } else if (obj instanceof SearchSongItem) {
                item.id = ((SearchSongItem) obj).artistId;
                item.type = "TRACK";
            } else if (obj instanceof SearchPodcastItem) {
                item.id = ((SearchPodcastItem) obj).showId;
                item.type = "TALK_SHOW";
            } else {
                return null;
            }
        }

        return item;
    }

    /**
     * Enables exactly one of option 0 and option 1. With no cached favorites, option 0 is off and
     * option 1 on; otherwise option 0 is on only when the item matches a favorite. Stations match
     * on id when the favorite type contains LR or DL in any case. Artists and songs match on
     * contentId when stationType contains ARTIST. Podcasts match on seedShow when type contains CT
     * exactly as written. Example: a LIVE item with id "42" and a favorite of type "lr" with id
     * "42" enables option 0.
     */
    private void updateFavoriteOptions(SearchItem item) {
        List<FavoriteItem> favs = IHeartRadioRequestAction.getCachedFavorites(selectedUUID);
        if (favs == null || favs.size() == 0) {
            setOptionsEnabled(false, 0);
            setOptionsEnabled(true, 1);
        } else {
            boolean containSelected = false;
            for (int i = 0; i < favs.size(); i++) {
                FavoriteItem f = favs.get(i);
                // radio station
                if (item.type.equals("LIVE") && (f.type.toUpperCase().contains("LR") || f.type.toUpperCase().contains("DL"))) {
                    if (item.id.equals(f.id)) {
                        containSelected = true;
                        break;
                    }
                } else if (item.type.equals("ARTIST") && f.stationType.toUpperCase().contains("ARTIST")) {
                    if (item.id.equals(f.contentId)) {
                        containSelected = true;
                        break;
                    }
                } else if (item.type.equals("TRACK") && f.stationType.toUpperCase().contains("ARTIST")) {
                    if (item.id.equals(f.contentId)) {
                        containSelected = true;
                        break;
                    }
                } else if (item.type.equals("TALK_SHOW") && f.type.contains("CT")) {
                    if (item.id.equals(f.seedShow)) {
                        containSelected = true;
                        break;
                    }
                }
            }

            setOptionsEnabled(containSelected, 0);
            setOptionsEnabled(!containSelected, 1);
        }
    }

    /**
     * Requests favorites for selectedUUID with the arguments 999, 0 and false. On a reply it
     * ignores the delivered items and recomputes the options through updateFavoriteOptions, which
     * reads the cached favorites. This refresh and redisplay happen only while the options dialog
     * is not yet created or still showing, so a dismissed dialog is not reopened; errors leave the
     * earlier options.
     */
    private void loadFavoritesAndShow(final SearchItem item) {
        IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, false, new IHeartRadioRequestAction.IHeartRadioListener() {
            @Override
            public void onResult(List items, boolean more) {
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateFavoriteOptions(item);
                    showDlg(cview);
                }
            }

            @Override
            public void onError(Throwable e) {
                // do nothing
            }
        });
    }

    // favorite, unfavorite, set alarm

    // add selected item to favorites
    @Override
    public void optionFavorite() {
        // Adds the selected dialog entry to favorites under a 5 second timed loading. A station
        // first fetches its live playlist by stationId and lets AddFavoriteListener finish. An
        // artist or a song first resolves a radio station id from its artistId through
        // AddArtistListener, so a song adds its artist. Any other entry, podcasts included, only
        // hides the loading.
        if (hasMoreDialog()) {
            AlbumInfo item = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (item != null && item instanceof IHeartRadioAlbumInfo) {
                showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5000);
                IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo)item;
                if (albumInfo.searchStationItem != null) {
                    if (addFavoriteListener == null) {
                        addFavoriteListener = new AddFavoriteListener();
                    }
                    IHeartRadioRequestAction.getLivePlaylist(albumInfo.searchStationItem.stationId, addFavoriteListener);
                } else if (albumInfo.searchArtistItem != null) {
                    if (addArtistListener == null) {
                        addArtistListener = new AddArtistListener();
                    }
                    IHeartRadioRequestAction.getRadioStationId(albumInfo.searchArtistItem.artistId, null, null, addArtistListener);
                } else if (albumInfo.searchSongItem != null) {
                    if (addArtistListener == null) {
                        addArtistListener = new AddArtistListener();
                    }
                    IHeartRadioRequestAction.getRadioStationId(albumInfo.searchSongItem.artistId, null, null, addArtistListener);
                } else {
                    WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                }
            }
        }
    }

    // delete selected item from favorites
    @Override
    public void optionUnfavorite() {
        // Removes the selected entry from favorites with a type code per kind. Stations use LR
        // with the station id, and podcasts use CT with the show id. Artists and songs use CR with
        // the id that getArtistFavoriteId gives for the artist, so a song removes its artist's
        // favorite.
        if (hasMoreDialog()) {
            AlbumInfo item = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (item != null && item instanceof IHeartRadioAlbumInfo) {
                showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5000);
                IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo)item;
                if (unFavoriteListener == null) {
                    unFavoriteListener = new UnFavoriteListener();
                }
                if (albumInfo.searchStationItem != null) {
                    IHeartRadioRequestAction.removeFavoriteStation("LR", albumInfo.searchStationItem.stationId, unFavoriteListener);
                } else if (albumInfo.searchArtistItem != null) {
                    IHeartRadioRequestAction.removeFavoriteStation("CR", getArtistFavoriteId(albumInfo.searchArtistItem.artistId), unFavoriteListener);
                } else if (albumInfo.searchSongItem != null) {
                    IHeartRadioRequestAction.removeFavoriteStation("CR", getArtistFavoriteId(albumInfo.searchSongItem.artistId), unFavoriteListener);
                } else if (albumInfo.searchPodcastItem != null) {
                    IHeartRadioRequestAction.removeFavoriteStation("CT", albumInfo.searchPodcastItem.showId, unFavoriteListener);
                }
            }
        }
    }

    /**
     * Alarm-mode path: wraps the station as an alarm context labelled iHeartRadio, keyed by its
     * display name, and hands it to the host activity, which must be an AlarmMusicSelectActivity
     * for the cast to succeed.
     */
    private void setStationAlarm(SearchStationItem item) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.fromSearchStationItem(item);
        AlarmContextItem aci = new AlarmContextItem("iHeartRadio",
                albumInfo);
        aci.setKey(((IHeartRadioAlbumInfo) albumInfo).name);
        ((AlarmMusicSelectActivity) itemInfo.getActivity())
                .applyAlarmContext(aci);
    }

    /**
     * Same as setStationAlarm, for an artist row.
     */
    private void setArtistAlarm(SearchArtistItem item) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.fromSearchArtistItem(item);
        AlarmContextItem aci = new AlarmContextItem("iHeartRadio",
                albumInfo);
        aci.setKey(((IHeartRadioAlbumInfo) albumInfo).name);
        ((AlarmMusicSelectActivity) itemInfo.getActivity())
                .applyAlarmContext(aci);
    }

    /**
     * Same as setStationAlarm, for a song row.
     */
    private void setSongAlarm(SearchSongItem item) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.fromSearchSongItem(item);
        AlarmContextItem aci = new AlarmContextItem("iHeartRadio",
                albumInfo);
        aci.setKey(((IHeartRadioAlbumInfo) albumInfo).name);
        ((AlarmMusicSelectActivity) itemInfo.getActivity())
                .applyAlarmContext(aci);
    }

    /** Tells a free account (level "0") that only live stations can be played. */
    private void showAccountLimitTip() {
        WAApplication.instance.showToast(getActivity(), true,
                SkinResourcesUtils.resolveString("iheartradio_Your_account_can_only_play_live_radio"));
    }

    // play selected item, stations & artists & track
    private void playItem(int index, List items) {
        // Free accounts, accountLevel "0" in the stored user info, may play only from the stations
        // tab; alarm mode skips this check. Each other tab checks the row type and goes to the
        // alarm screen in alarm mode; otherwise it builds a URL from base() and the row id.
        // Podcasts open a detail page instead. The URL is pushed as a play queue entry and the
        // page loading indicator is switched on.
        Object playItem = items.get(index);
        String name = null;
        String url = null;

        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
        if (!bAlarmMode && userInfo != null && userInfo.accountLevel.equals("0") && searchType != 0) {
            showAccountLimitTip();
            return;
        }

        if (searchType == 0) {
            if (!(playItem instanceof SearchStationItem)) {
                return;
            }
            SearchStationItem station = ((SearchStationItem) playItem);
            if (bAlarmMode) {
                setStationAlarm(station);
                return;
            }
            name = station.name;
            // Example: a station id of 42 gives base() followed by
            // /api/v2/content/liveStations/42.
            url = String.format(IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/%s", station.stationId);
            // Avoid showing loading tips when user clicks playing station
            if (isPlayingAlbum(station.stationId)) {
                showPageLoading(false);
                return;
            }
        } else if (searchType == 1) {
            if (!(playItem instanceof SearchArtistItem))
                return;
            SearchArtistItem artist = (SearchArtistItem) playItem;
            if (bAlarmMode) {
                setArtistAlarm(artist);
                return;
            }
            name = artist.name;
            // Artists start a station from the artist id through the v1 createStation path.
            url = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/artistId/%s", artist.artistId);
            // Avoid showing loading tips when user clicks playing station
            if (isPlayingAlbum(artist.artistId)) {
                showPageLoading(false);
                return;
            }
        } else if (searchType == 2) {
            if (!(playItem instanceof SearchSongItem))
                return;
            SearchSongItem song = (SearchSongItem) playItem;
            if (bAlarmMode) {
                setSongAlarm(song);
                return;
            }
            name = song.title;
            // Songs start a station from the trackId, while favorites for songs use the artistId.
            url = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/trackId/%s", song.trackId);
            // Avoid showing loading tips when user clicks playing station
            if (isPlayingAlbum(song.trackId)) {
                showPageLoading(false);
                return;
            }
        } else if (searchType == 3) {
            // Podcasts are not queued: a detail fragment gets the show id, the title, and the
            // author as description, plus this page's itemInfo, and replaces this page in the same
            // container.
            if (playItem instanceof SearchPodcastItem) {
                SearchPodcastItem podcast = (SearchPodcastItem) playItem;
                PodcastRadio podcastRadio = new PodcastRadio();
                podcastRadio.id = podcast.showId;
                podcastRadio.title = podcast.title;
                podcastRadio.description = podcast.author;
                IHeartRadioPodcastDetail podcastDetail = new IHeartRadioPodcastDetail();
                podcastDetail.setPodcast(podcastRadio);
                podcastDetail.setItemInfo(itemInfo);
                replaceFragment(itemInfo.getActivity(), itemInfo.getContainerId(), podcastDetail, true);
            }
            // Returns on the podcast tab whether or not the row was a podcast, so nothing below
            // runs for that tab.
            return;
        }

        // The queue entry carries the name, the source label and the URL, with loaded and
        // available false and quality "0"; the track list holds a single blank AlbumInfo, which
        // index 0 selects.
        SourceItemBase pi = new SourceItemBase();
        pi.name = name;
        pi.source = "iHeartRadio";
        pi.searchUrl = url;
        pi.loaded = false;
        pi.quality = "0";
        pi.available = false;


        AlbumInfo ai = new AlbumInfo();
        List<AlbumInfo> infos = Arrays.asList(ai);
        MusicPushHelper.pushPlayQueue(pi, infos, 0);

        // Show pageloading when performs playing a radio
        showPageLoading(true);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject mmo = (MessageMenuObject) data ;
            if (mmo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    //~ Listeners

    class SearchStationListener implements IHeartRadioRequestAction.IHeartRadioListener2<SearchStationItem, String> {
        /**
         * Reply for a station search; param is the keyword the request was made with. It always
         * records stationQuery. If another tab is active, it keeps only a first page as cache,
         * drops later pages and hides the loading. On the stations tab, a later page is appended,
         * while a first page replaces the list or, when empty or null, sets it to null and shows
         * the no-results text. Example: 50 then 20 items give 70 stations and a next offset of 70.
         */
        @Override
        public void onResult(String param, List<SearchStationItem> items, boolean more) {
            stationQuery = param;
            if (searchType != 0) {
                // do not update ui if user switched tab, update cache
                if (!more) stations = items;
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                return;
            }

            if (more) {
                // An empty later page changes nothing, but the refresh still completes below.
                if (items != null && items.size() != 0) {
                    stations.addAll(items);
                }
            } else {
                if (items == null || items.size() == 0) {
                    stations = null;
                    showEmptyState(cview, true, String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                            "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), param));
                } else {
                    showEmptyState(cview, false, null);
                    stations = items;
                }
            }

            // Ending the pull, switching the adapter to stations (type 1) and handing it the list
            // all run through the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    adapter.setSearchType(1);
                    adapter.setStations(stations);
                    WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(String param, Throwable e) {
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
            WAApplication.instance.showToast(itemInfo.getActivity(), true, SkinResourcesUtils.getResourceString(
                    WAApplication.instance, 0, "iheartradio_Fail"));
        }
    }

    class SearchArtistListener implements IHeartRadioRequestAction.IHeartRadioListener2<SearchArtistItem, String> {
        /**
         * Same flow as SearchStationListener, for artists: it records artistQuery, caches a first
         * page when another tab is active, and gives the adapter type 2 with the artists list.
         */
        @Override
        public void onResult(String param, List<SearchArtistItem> items,  boolean more) {
            artistQuery = param;
            if (searchType != 1) {
                // Off-tab replies keep only a first page; a later page arriving here is dropped.
                if (!more) artists = items;
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                return;
            }

            if (more) {
                if (items != null && items.size() != 0) {
                    artists.addAll(items);
                }
            } else {
                if (items == null || items.size() == 0) {
                    artists = null;
                    showEmptyState(cview, true, String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                            "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), param));
                } else {
                    showEmptyState(cview, false, null);
                    artists = items;
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    adapter.setSearchType(2);
                    adapter.setArtists(artists);
                    WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(String param, Throwable e) {
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
            WAApplication.instance.showToast(itemInfo.getActivity(), true, SkinResourcesUtils.getResourceString(
                    WAApplication.instance, 0, "iheartradio_Fail"));
        }
    }

    class SearchSongListener implements IHeartRadioRequestAction.IHeartRadioListener2<SearchSongItem, String> {
        /**
         * Song counterpart: records songQuery, fills songs and uses adapter type 3.
         */
        @Override
        public void onResult(String param, List<SearchSongItem> items, boolean more) {
            songQuery = param;
            if (searchType != 2) {
                if (!more) songs = items;
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                return;
            }

            if (more) {
                if (items != null && items.size() != 0) {
                    songs.addAll(items);
                }
            } else {
                if (items == null || items.size() == 0) {
                    songs = null;
                    showEmptyState(cview, true, String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                            "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), param));
                } else {
                    showEmptyState(cview, false, null);
                    songs = items;
                }
            }

            // UI step posted through the handler, as in the station listener.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    adapter.setSearchType(3);
                    adapter.setSongs(songs);
                    WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(String param, Throwable e) {
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
            WAApplication.instance.showToast(itemInfo.getActivity(), true, SkinResourcesUtils.getResourceString(
                    WAApplication.instance, 0, "iheartradio_Fail"));
        }
    }

    class SearchPodcastListener implements IHeartRadioRequestAction.IHeartRadioListener2<SearchPodcastItem, String> {
        /**
         * Podcast counterpart: records podcastQuery, fills podcasts and uses adapter type 4.
         */
        @Override
        public void onResult(String param, List<SearchPodcastItem> items, boolean more) {
            podcastQuery = param;
            if (searchType != 3) {
                if (!more) podcasts = items;
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                return;
            }

            if (more) {
                if (items != null && items.size() != 0) {
                    podcasts.addAll(items);
                }
            } else {
                if (items == null || items.size() == 0) {
                    podcasts = null;
                    showEmptyState(cview, true, String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                            "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), param));
                } else {
                    showEmptyState(cview, false, null);
                    podcasts = items;
                }
            }

            // UI step posted through the handler, as in the other listeners.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    adapter.setSearchType(4);
                    adapter.setPodcasts(podcasts);
                    WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(String param, Throwable e) {
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
            WAApplication.instance.showToast(itemInfo.getActivity(), true, SkinResourcesUtils.getResourceString(
                    WAApplication.instance, 0, "iheartradio_Fail"));
        }
    }

}
