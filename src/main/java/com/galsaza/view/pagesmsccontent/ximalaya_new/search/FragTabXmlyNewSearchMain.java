/*
 * Drives a three-tab search screen for albums, people and voices over one shared keyword. The
 * search box opens a history dialog; picking an entry resets all paging and searches the current
 * tab, and pulling up loads that tab's next page. Each tab keeps its own page counter, accumulated
 * result list and has-more flag, while one isLoading flag turns away any new request from the
 * three load methods while a reply is pending. Each reply is posted to handler, merged into its
 * tab's list and shown only if that tab is still selected. Two radio groups, one scrolling in the
 * list header and one pinned above the list, mirror each other's selection, and both lead to
 * switchTab.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya_new.XmlyNewSearchMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewAlbumListDetails;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * The inherited cview, vptrList and vptrBox hold the root view, the result list and the pull
 * layout, and onCreateView drives the IInitView steps initView, bindSlots and initUtils.
 */
public class FragTabXmlyNewSearchMain extends FragTabXmlyNewBase implements IInitView {
    Button searchButton;

    /**
     * Sent as the page size with every search. The has-more flags never compare a reply against
     * it, so a page shorter than 50 still counts as having more.
     */
    private final int pageSize = 50;
    private RelativeLayout searchBoxLayout;
    private Button backButton;
    private TextView titleText;
    /**
     * Built in onCreate, so it lives as long as the fragment, not its view. Its item listener is
     * the only shown place that starts a search from typed or stored text.
     */
    private DlgSearchHistory searchHistoryDialog;
    private TextView emptyHintText;
    private TextView searchMsgText;
    private Button moreButton = null;

    /**
     * Pinned tab bar outside the list. It is hidden until the list scrolls, and switchTab compares
     * checked ids against its buttons.
     */
    private LinearLayout topTabLayout;
    private RadioGroup topRadioGroup;
    private RadioButton topRadioOne;
    private RadioButton topRadioTwo;
    private RadioButton topRadioThree;

    /**
     * Second tab bar, added as a list header so it scrolls with the results. It stays hidden until
     * a history entry is picked.
     */
    private View headerTabView = null;
    private LinearLayout headerTabLayout = null;
    private RadioGroup headerRadioGroup = null;
    private RadioButton headerRadioOne;
    private RadioButton headerRadioTwo;
    private RadioButton headerRadioThree;
    private RelativeLayout headerLayout;

    /**
     * Set in onCreate and cleared by the first onActivityCreated, so a later view rebuild shows
     * the cached tab instead of searching again.
     */
    private boolean isFirstLoad = false;
    /**
     * Shared by all three tabs. It is set just before a request is sent and cleared only inside a
     * callback's posted runnable.
     */
    private boolean isLoading = false;

    /**
     * One-based page numbers, one per tab. onLoadMore advances a counter only while its tab has
     * more and nothing is loading; a new keyword or a history pick puts it back to 1.
     */
    private int  albumPage = 1;
    private int  personPage = 1;
    private int  voicePage = 1;
    /**
     * Shared by all tabs, so switching tabs searches the same text and a history pick replaces it
     * for every tab.
     */
    private String keyword = "";
    private String searchHint = "";

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     * Every reply, list update and delayed hide runs through it, one message at a time, in posting
     * order.
     */
    private Handler handler = new Handler();
    /**
     * Selected tab: 0 album, 1 person, 2 voice. The same number is passed to the adapter's
     * setMode.
     */
    private int  currentTab = 0;

    /**
     * Accumulated results per tab, null until the tab's first reply. That reply's list becomes the
     * field itself, and later pages are appended into it.
     */
    private List<XmlyNewBaseItem> albumResults = null;
    private List<XmlyNewBaseItem> personResults = null;
    private List<XmlyNewBaseItem> voiceResults = null;
    /**
     * True when the tab's last successful reply held at least one item; an empty reply or an error
     * clears it.
     */
    private boolean hasMoreAlbums = false;
    private boolean hasMorePersons = false;
    private boolean hasMoreVoices = false;

    private Resources resources = null;

    /**
     * Runs once per fragment instance, unlike onCreateView, so the dialog and the first-load flag
     * outlive view rebuilds from the back stack.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchHistoryDialog = new DlgSearchHistory(getActivity(), "xmly_search");
        isFirstLoad = true;
    }

    /**
     * cview is inflated once and then reused, so initView runs only on the first call, while
     * bindSlots and initUtils run on every call and register their listeners again on the same
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_xmly_new_search_main, null);
            initView();
        } else {
            // A reused view can still be attached to its previous container, and adding a view
            // that has a parent throws, so it is detached first.
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        bindSlots();
        initUtils();
        return cview;
    }

    /**
     * Each call sets a fresh adapter on the list, so the cached results have to be pushed into it
     * again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        XmlyNewSearchMainAdapter search_adapter = createAdapter();
        vptrList.setAdapter(search_adapter);

        // Return visit: shows what the selected tab already holds, which may be null, without
        // sending a request.
        if (!isFirstLoad) {
            vptrList.setVisibility(View.VISIBLE);
            showResults(currentTab, currentTab == 0 ? albumResults : (currentTab == 1 ? personResults : voiceResults));
        } else {
            // First visit searches only when keyword already holds non-blank text. It is trimmed
            // before the call, so loadAlbumResults sees an unchanged word and keeps page 1 and the
            // list.
            if (keyword != null && keyword.trim().length() > 0) {
                albumPage = 1;
                keyword = keyword.trim();
                loadAlbumResults(keyword, false);
            }
            isFirstLoad = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        clearPendingInput();

        // Closes an open history dialog whenever the fragment pauses.
        if (searchHistoryDialog != null && searchHistoryDialog.isShowing()) {
            searchHistoryDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void clearPendingInput() {
    }

    @Override
    public void initView() {
        // searchHint is the toast text that the load methods show when the keyword is blank.
        resources = WAApplication.instance.getResources();
        searchHint = "";

        moreButton = (Button) cview.findViewById(R.id.vmore);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleText = (TextView) cview.findViewById(R.id.vtitle);
        emptyHintText = (TextView) cview.findViewById(R.id.vemptyHint);
        moreButton.setVisibility(View.GONE);

        initPageView(cview);

        topTabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        topRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        topRadioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        topRadioOne.setText(SkinResourcesUtils.resolveString("ximalaya_Album"));
        topRadioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        topRadioTwo.setText(SkinResourcesUtils.resolveString("ximalaya_Person"));
        topRadioThree = (RadioButton) cview.findViewById(R.id.radio_three);
        topRadioThree.setText(SkinResourcesUtils.resolveString("ximalaya_Voice"));
        searchMsgText = (TextView) cview.findViewById(R.id.vsearch_msg);
        emptyHintText.setText(SkinResourcesUtils.resolveString("ximalaya_No_Results"));
        initPTRBox(cview);

        // The intro message depends on whether Wi-Fi is switched on at the time the view is built;
        // nothing shown updates it afterwards.
        WifiManager wifiManager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            String devName = StringUtils.getDeviceName();
            String msg = SkinResourcesUtils.resolveString("ximalaya_Search") + devName + SkinResourcesUtils.resolveString("ximalaya_your_favorite_voice_n");
            String msg2 = SkinResourcesUtils.resolveString("ximalaya_Search_for") + devName + SkinResourcesUtils.resolveString("ximalaya_albums_people_voice");
            // The two parts are joined with an HTML line break and the second is wrapped in a grey
            // font tag. Html.fromHtml turns this into styled text for the TextView.
            msg = msg + " <br> ";
            msg = msg + "<font color=#999999>" + msg2 + "</font>";
            searchMsgText.setText(Html.fromHtml(msg));
            Drawable top = getResources().getDrawable(R.drawable.icon_available_search);
            // setCompoundDrawables draws with the drawable's own bounds, which start empty, so
            // they are first set to its minimum size or the icon would not appear.
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            searchMsgText.setCompoundDrawables(null, top, null, null);
        } else {
            searchMsgText.setText(SkinResourcesUtils.resolveString("search_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));
            Drawable top = getResources().getDrawable(R.drawable.icon_not_available_search);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            searchMsgText.setCompoundDrawables(null, top, null, null);
        }

        // The search box is added as a list header before the tab row, so both scroll with the
        // results.
        View topView = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
        searchBoxLayout = (RelativeLayout) topView.findViewById(R.id.vsearch_box);
        headerLayout = (RelativeLayout) topView.findViewById(R.id.relayout1);
        searchButton = (Button) topView.findViewById(R.id.vearch_btn);
        searchButton.setText(SkinResourcesUtils.resolveString("search_Search"));
        vptrList.addHeaderView(topView);

        headerTabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_3_radiobtns, null);
        headerRadioOne = (RadioButton) headerTabView.findViewById(R.id.radio_one);
        headerRadioTwo = (RadioButton) headerTabView.findViewById(R.id.radio_two);
        headerRadioThree = (RadioButton) headerTabView.findViewById(R.id.radio_three);
        headerTabLayout = (LinearLayout) headerTabView.findViewById(R.id.tabhost_layout);
        headerRadioGroup = (RadioGroup) headerTabView.findViewById(R.id.radiogroup);
        ((RadioButton) headerRadioGroup.getChildAt(0)).setText(SkinResourcesUtils.resolveString("ximalaya_Album"));
        ((RadioButton) headerRadioGroup.getChildAt(1)).setText(SkinResourcesUtils.resolveString("ximalaya_Person"));
        ((RadioButton) headerRadioGroup.getChildAt(2)).setText(SkinResourcesUtils.resolveString("ximalaya_Voice"));

        // Both tab bars start hidden: the header one appears on a history pick, the pinned one
        // when the list scrolls.
        headerTabLayout.setVisibility(View.GONE);
        vptrList.addHeaderView(headerTabView);
        topTabLayout.setVisibility(View.GONE);
        emptyHintText.setVisibility(View.GONE);
        titleText.setText(SkinResourcesUtils.resolveString("ximalaya_XIMALAYA_SEARCH").toUpperCase());
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // The two groups mirror each other. After switchTab, the button at currentTab in the other
        // group is checked, which fires that group's listener once more; it stops there because
        // checking a button that is already checked raises no change. switchTab therefore runs
        // twice per tap, and if the first run started a request, the second run's load is dropped
        // by isLoading.
        headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                clearPendingInput();
                // arg1 is a header button id, yet switchTab compares it with the pinned buttons'
                // ids. This works because both layouts use R.id.radio_one, radio_two and
                // radio_three.
                switchTab(arg1);

                // getChildAt returns null for an index outside the group, hence the check.
                RadioButton tempTabButton = (RadioButton) topRadioGroup.getChildAt(currentTab);
                if (tempTabButton != null) {
                    tempTabButton.setChecked(true);
                }
            }
        });

        topRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switchTab(arg1);
                RadioButton tempTabButton = (RadioButton) headerRadioGroup.getChildAt(currentTab);
                if (tempTabButton != null) {
                    tempTabButton.setChecked(true);
                }
            }
        });

        // A pick empties every tab's cache and resets all pages, then searches only the current
        // tab. The other tabs search the new keyword when next selected, because switchTab loads
        // any tab whose list is empty.
        searchHistoryDialog.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemSelected(SearchHistoryItem item) {
                clearPendingInput();
                headerTabLayout.setVisibility(View.VISIBLE);

                resetPagingState();

                if (currentTab == 0) {
                    loadAlbumResults(item.keyword, false);
                } else if (1 == currentTab) {
                    loadPersonResults(item.keyword);
                } else if (2 == currentTab) {
                    loadVoiceResults(item.keyword);
                }
            }
        });

        // A tap on the box only opens the history dialog; searches start from that dialog's item
        // listener.
        searchBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchHistoryDialog.show(v);
                clearPendingInput();
            }
        });

        // Pull-down has nothing to reload and only ends the refresh at once.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The work runs later as its own message on handler's looper rather than inside
                // the pull callback.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example for albums: after page 1 returns 50 items, hasMoreAlbums is
                            // true and a pull asks for page 2. If page 2 comes back empty,
                            // hasMoreAlbums turns false and the next pull asks for page 2 again,
                            // not page 3. While a request is pending the counter is left alone and
                            // the load call returns early.
                            if (currentTab == 0) {
                                if (hasMoreAlbums && !isLoading) {
                                    albumPage++;
                                }
                                loadAlbumResults(keyword, false);
                            } else if (1 == currentTab) {
                                if (hasMorePersons && !isLoading) {
                                    personPage++;
                                }
                                loadPersonResults(keyword);
                            } else if (2 == currentTab) {
                                if (hasMoreVoices && !isLoading) {
                                    voicePage++;
                                }
                                loadVoiceResults(keyword);
                            }
                        }
                    });
                }
            }
        });

        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollStateUpdated(AbsListView scrollView, int scrollPosition) {
            }
            @Override
            public void onItemScrolledIn(AbsListView scrollView, int scrollPosition) {
            }
            @Override
            public void onScrollUpdated(AbsListView view, int firstVisibleItem,
                          int visibleItemCount, int totalVtem) {
                // show the pinned tab bar once the header tabs scroll out of view
                if (firstVisibleItem >= 1) {
                    // firstVisibleItem counts header rows too, so it is 0 only while the first
                    // header is the top row.
                    topTabLayout.setVisibility(View.VISIBLE);
                } else {
                    topTabLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets currentTab from the checked id and shows that tab's cached list at once; a null or
     * empty cache also starts a search for the shared keyword. An id that matches none of the
     * three leaves currentTab and the list unchanged.
     */
    private void switchTab(int checkedId) {
        if (checkedId == topRadioOne.getId()) {
            currentTab = 0;
            if (albumResults != null && albumResults.size() > 0) {
                showResults(currentTab, albumResults);
            } else {
                showResults(currentTab, albumResults);
                loadAlbumResults(keyword, false);
            }
        } else if (checkedId == topRadioTwo.getId()) {
            currentTab = 1;
            if (personResults != null && personResults.size() > 0) {
                showResults(currentTab, personResults);
            } else {
                showResults(currentTab, personResults);
                loadPersonResults(keyword);
            }
        } else if (checkedId == topRadioThree.getId()) {
            currentTab = 2;
            if (voiceResults != null && voiceResults.size() > 0) {
                showResults(currentTab, voiceResults);
            } else {
                showResults(currentTab, voiceResults);
                loadVoiceResults(keyword);
            }
        }
    }

    @Override
    public void initUtils() {
        applyThemeColors();
    }

    /**
     * The colors are read from GlobalUIConfig on every onCreateView, so a reused view gets the
     * current values again.
     */
    private void applyThemeColors() {
        topTabLayout.setBackgroundColor(GlobalUIConfig.tabBackgroundColor);
        headerLayout.setBackgroundColor(GlobalUIConfig.searchBoxBackgroundColor);
    }

    /**
     * Searches the album tab, or with a blank keyword only ends the load-more state and shows a
     * toast. A changed word resets albumPage to 1 and empties the adapter; the same word keeps the
     * counter, which is how onLoadMore fetches the following page. When isEnd is false, the list
     * is shown, the intro text is hidden and the loading overlay appears.
     */
    private void loadAlbumResults(final String word, boolean isEnd) {
        emptyHintText.setVisibility(View.GONE);

        // Only one search may be in flight across all three tabs. isLoading is cleared only inside
        // the callbacks' onSuccess and onFailure runnables, so a tab switch or a load-more during
        // a pending request returns here and is dropped, not queued. The tab chosen meanwhile is
        // searched by loadSkippedTab once the pending request ends.
        if (isLoading) {
            return;
        }

        if (!isEnd) {
            clearSearchState();
        }
        // Only the album path shows the pinned radio group; the person and voice paths leave its
        // visibility as it is.
        topRadioGroup.setVisibility(View.VISIBLE);

        // The adapter is emptied in a posted message, so the old rows stay on screen until that
        // message runs.
        if (!word.equals(keyword)) {
            albumPage = 1;
            keyword = word;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        XmlyNewSearchMainAdapter adapter = getResultAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null) {
                                adapter.getItems().clear();
                            }
                            adapter.setItems(null);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        // Blank keyword: no request is sent and isLoading stays false. vptrBox's load-more state
        // is completed 100 ms later, and a toast shows searchHint.
        if (keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                }
            }, 100);
            WAApplication.instance.showToast(getActivity(), true, searchHint);
        } else {
            // Set before the request goes out, so any trigger that arrives before a callback runs
            // is dropped.
            isLoading = true;
            if (!isEnd) {
                vptrList.setVisibility(View.VISIBLE);
                searchMsgText.setVisibility(View.GONE);
                WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("ximalaya_Loading____"));

                // Only the overlay is capped at 15 seconds; isLoading stays set until a callback
                // runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }, 15000L);
            }
            // Sends the one-based albumPage with 0 as the second argument; the reply arrives in
            // albumCallback.
            XmlyNewHttpRequestAction.searchAlbums(keyword, 0, albumPage, pageSize, albumCallback);
        }
    }

    /**
     * Same flow as loadAlbumResults for the person tab, except that the overlay and list reveal
     * always run, and the adapter's list is cleared but not set to null.
     */
    private void loadPersonResults(String key) {
        emptyHintText.setVisibility(View.GONE);

        if (isLoading) {
            return;
        }

        clearSearchState();

        if (!key.equals(keyword)) {
            personPage = 1;
            keyword = key;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        XmlyNewSearchMainAdapter adapter = getResultAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null) {
                                adapter.getItems().clear();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        if (keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                }
            }, 100);
            WAApplication.instance.showToast(getActivity(), true, searchHint);
        } else {
            isLoading = true;
            vptrList.setVisibility(View.VISIBLE);
            searchMsgText.setVisibility(View.GONE);
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("ximalaya_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 15000L);
            // People are searched with searchRadios, which has no argument before the page. Its
            // items are later cast to XmlyNewZhiboStationItemInfo when tapped.
            XmlyNewHttpRequestAction.searchRadios(keyword, personPage, pageSize, personCallback);
        }
    }

    /**
     * Follows loadPersonResults for the voice tab, using voicePage and voiceCallback.
     */
    private void loadVoiceResults(String key) {
        emptyHintText.setVisibility(View.GONE);

        if (isLoading) {
            return;
        }

        clearSearchState();

        if (!key.equals(keyword)) {
            voicePage = 1;
            keyword = key;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        XmlyNewSearchMainAdapter adapter = getResultAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null) {
                                adapter.getItems().clear();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        if (keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                }
            }, 100);
            WAApplication.instance.showToast(getActivity(), true, searchHint);
        } else {
            isLoading = true;
            vptrList.setVisibility(View.VISIBLE);
            searchMsgText.setVisibility(View.GONE);
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("ximalaya_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 15000L);
            // searchTracks results are later cast to XmlyNewAlbumListDetailItem when tapped or
            // opened from the more button.
            XmlyNewHttpRequestAction.searchTracks(keyword, 0, voicePage, pageSize, voiceCallback);
        }
    }

    /**
     * Handles the album reply on handler: clears isLoading, hides the overlay, sets hasMoreAlbums
     * from whether any item came back, then appends the page to albumResults. The adapter is
     * updated only while the album tab is selected; otherwise the list is kept for switchTab.
     */
    final IXmlyNewAlbumListCallback albumCallback = new IXmlyNewAlbumListCallback() {
        @Override
        public void onAlbumListLoaded(XmlyNewAlbumListItem hotItem, final List<XmlyNewBaseItem> item) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (item != null && item.size() > 0) {
                            hasMoreAlbums = true;
                        } else {
                            hasMoreAlbums = false;
                        }
                        loadmoreCompleted();

                        // Example: page 1 returns 50 items and albumResults becomes that list;
                        // page 2 returns 20 and the list grows to 70, handed to the adapter in one
                        // setItems call.
                        List<XmlyNewBaseItem> temItem = albumResults;
                        if (temItem == null) {
                            temItem = item;
                        } else {
                            temItem.addAll(item);
                        }

                        // The hint follows the tab's whole list, not the new page, so an empty
                        // later page keeps the earlier rows and the hint hidden.
                        if (temItem != null && temItem.size() > 0) {
                            emptyHintText.setVisibility(View.GONE);
                        } else {
                            emptyHintText.setVisibility(View.VISIBLE);
                        }

                        albumResults = temItem;
                        XmlyNewSearchMainAdapter adapter = getResultAdapter();
                        if (adapter != null && currentTab == 0) {
                            adapter.setMode(0);
                            adapter.setItems(albumResults);
                            adapter.notifyDataSetChanged();
                        }
                        if (currentTab != 0) {
                            loadSkippedTab();
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // On failure, previously loaded pages stay on screen and only an empty
                        // result set shows the hint. The has-more flag is cleared, so the
                        // next pull retries with the same page counter.
                        hasMoreAlbums = false;
                        if (albumResults != null && albumResults.size() > 0) {
                            emptyHintText.setVisibility(View.GONE);
                            XmlyNewSearchMainAdapter adapter = getResultAdapter();
                            if (adapter != null && currentTab == 0) {
                                adapter.setMode(0);
                                adapter.setItems(albumResults);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            emptyHintText.setVisibility(View.VISIBLE);
                        }
                        if (currentTab != 0) {
                            loadSkippedTab();
                        }
                    }
                });
            }
        }
    };

    /**
     * Same steps as albumCallback for the person tab, using personResults, hasMorePersons and
     * adapter mode 1.
     */
    final IXmlyNewAlbumListCallback personCallback = new IXmlyNewAlbumListCallback() {
        @Override
        public void onAlbumListLoaded(XmlyNewAlbumListItem hotItem, final List<XmlyNewBaseItem> item) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (item != null && item.size() > 0) {
                            hasMorePersons = true;
                        } else {
                            hasMorePersons = false;
                        }
                        loadmoreCompleted();

                        List<XmlyNewBaseItem> temItem = personResults;
                        if (temItem == null) {
                            temItem = item;
                        } else {
                            temItem.addAll(item);
                        }

                        if (temItem != null && temItem.size() > 0) {
                            emptyHintText.setVisibility(View.GONE);
                        } else {
                            emptyHintText.setVisibility(View.VISIBLE);
                        }

                        personResults = temItem;
                        XmlyNewSearchMainAdapter adapter = getResultAdapter();
                        if (adapter != null && currentTab == 1) {
                            adapter.setMode(1);
                            adapter.setItems(personResults);
                            adapter.notifyDataSetChanged();
                        }
                        if (currentTab != 1) {
                            loadSkippedTab();
                        }
                    }
                });
            }
        }

        // Like the album error path: clears hasMorePersons, keeps existing person rows and shows
        // the hint only when none exist.
        @Override
        public void onError(Throwable error) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        hasMorePersons = false;
                        if (personResults != null && personResults.size() > 0) {
                            emptyHintText.setVisibility(View.GONE);
                            XmlyNewSearchMainAdapter adapter = getResultAdapter();
                            if (adapter != null && currentTab == 1) {
                                adapter.setMode(1);
                                adapter.setItems(personResults);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            emptyHintText.setVisibility(View.VISIBLE);
                        }
                        if (currentTab != 1) {
                            loadSkippedTab();
                        }
                    }
                });
            }
        }
    };

    /**
     * Same steps as albumCallback for the voice tab, using voiceResults, hasMoreVoices and adapter
     * mode 2.
     */
    final IXmlyNewAlbumListCallback voiceCallback = new IXmlyNewAlbumListCallback() {
        @Override
        public void onAlbumListLoaded(XmlyNewAlbumListItem hotItem, final List<XmlyNewBaseItem> item) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (item != null && item.size() > 0) {
                            hasMoreVoices = true;
                        } else {
                            hasMoreVoices = false;
                        }
                        loadmoreCompleted();

                        List<XmlyNewBaseItem> temItem = voiceResults;
                        if (temItem == null) {
                            temItem = item;
                        } else {
                            temItem.addAll(item);
                        }

                        if (temItem != null && temItem.size() > 0) {
                            emptyHintText.setVisibility(View.GONE);
                        } else {
                            emptyHintText.setVisibility(View.VISIBLE);
                        }

                        voiceResults = temItem;
                        XmlyNewSearchMainAdapter adapter = getResultAdapter();
                        if (adapter != null && currentTab == 2) {
                            adapter.setMode(2);
                            adapter.setItems(voiceResults);
                            adapter.notifyDataSetChanged();
                        }
                        if (currentTab != 2) {
                            loadSkippedTab();
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        hasMoreVoices = false;
                        if (voiceResults != null && voiceResults.size() > 0) {
                            emptyHintText.setVisibility(View.GONE);
                            XmlyNewSearchMainAdapter adapter = getResultAdapter();
                            if (adapter != null && currentTab == 2) {
                                adapter.setMode(2);
                                adapter.setItems(voiceResults);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            emptyHintText.setVisibility(View.VISIBLE);
                        }
                        if (currentTab != 2) {
                            loadSkippedTab();
                        }
                    }
                });
            }
        }
    };

    /**
     * Both listeners receive the adapter's current list, whose element type depends on the tab
     * that filled it.
     */
    private XmlyNewSearchMainAdapter createAdapter() {
        XmlyNewSearchMainAdapter adapter = new XmlyNewSearchMainAdapter(getActivity());
        // Converts the whole list to AlbumInfo, leaving out null items and failed conversions, and
        // then opens showDlg on vptrList.
        adapter.setTrackMoreListener(new XmlyNewSearchMainAdapter.OnTrackMoreClickListener() {
            @Override
            public void onTrackMoreClick(int pos, List<XmlyNewBaseItem> item) {
                List<AlbumInfo> alist = new ArrayList<>();
                int len = item.size();
                for (int i = 0; i < len; i++) {
                    // The cast assumes the list holds XmlyNewAlbumListDetailItem, as voice results
                    // do.
                    XmlyNewAlbumListDetailItem trackItem = (XmlyNewAlbumListDetailItem) item.get(i);
                    if (trackItem != null) {
                        AlbumInfo playItem = XmlyNewAlbumListDetailItem.toAlbumInfo(trackItem);
                        if (playItem != null) {
                            alist.add(playItem);
                        }
                    }
                }
                setAlbumInfos(alist, pos);
                setDelOption(false);
                setFavoriteOption();
                setSingerOption(true);
                setCustomListOption(true);
                setAlbumOption(false);
                setSingerOption(false);
                setNextPlayOptionStatus();
                showDlg(vptrList);
            }
        });

        adapter.setItemClickListener(new XmlyNewSearchMainAdapter.OnAdapterItemClickListener(){
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> item) {
                // Each branch casts on the assumption that the list belongs to currentTab; the
                // callbacks and showResults keep this by setting mode and items together.
                if (currentTab == 0) {
                    // Opens the details page for the tapped album in R.id.vfrag.
                    FragTabXmlyNewAlbumListDetails fragAlbum = new FragTabXmlyNewAlbumListDetails();
                    XmlyNewAlbumListHotItem albumItem = (XmlyNewAlbumListHotItem) item.get(position);
                    fragAlbum.setHotItem(albumItem);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragAlbum, true);
                } else if (currentTab == 1) {
                    XmlyNewZhiboStationItemInfo zhiboItem = (XmlyNewZhiboStationItemInfo) item.get(position);
                    pushZhiboItem(zhiboItem, position);
                } else if (currentTab == 2) {
                    // Sends every convertible voice result as one play queue named after the
                    // keyword, starting at the tapped position.
                    SourceItemBase sitem = new SourceItemBase();
                    sitem.name = keyword;
                    sitem.source = "Ximalaya";
                    sitem.searchUrl = "";
                    sitem.loaded = false;
                    List<AlbumInfo> albums = new ArrayList<>();
                    int len = item.size();
                    for (int i = 0; i < len; i++) {
                        XmlyNewAlbumListDetailItem albumItem = (XmlyNewAlbumListDetailItem) item.get(i);
                        if (albumItem != null) {
                            AlbumInfo currAlbumInfo = XmlyNewAlbumListDetailItem.toAlbumInfo(albumItem);
                            if (currAlbumInfo != null) {
                                albums.add(currAlbumInfo);
                            }
                        }
                    }
                    MusicPushHelper.pushPlayQueue(sitem, albums, position, new Object[0]);
                    withWaiting3sShowing();
                }
            }
        });
        return adapter;
    }

    /**
     * Pushes a station as a one-item queue named after its title, starting at index 0. A null item
     * or a null conversion pushes nothing.
     */
    private void pushZhiboItem(XmlyNewZhiboStationItemInfo zhiboItem, int position) {
        if (zhiboItem != null) {
            AlbumInfo currAlbumInfo = XmlyNewZhiboStationItemInfo.toAlbumInfo(zhiboItem);
            if (currAlbumInfo != null) {
                List<AlbumInfo> info = new ArrayList<>();
                info.add(currAlbumInfo);
                SourceItemBase sitem = new SourceItemBase();
                sitem.name = zhiboItem.title;
                sitem.source = "Ximalaya";
                sitem.searchUrl = "";
                sitem.loaded = true;
                MusicPushHelper.pushPlayQueue(sitem, info, 0, new Object[0]);
                withWaiting3sShowing();
            }
        }
    }

    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter once header views exist, so the
     * wrapper is opened to reach the search adapter. Returns null only when vptrList is null.
     */
    private XmlyNewSearchMainAdapter getResultAdapter() {
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                return (XmlyNewSearchMainAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            }
            return (XmlyNewSearchMainAdapter) vptrList.getAdapter();
        }
        return null;
    }

    /**
     * Posted, so it runs after any adapter clear posted before it. It always hides the empty hint,
     * even when item is null or empty.
     */
    private void showResults(final int mode, final List<XmlyNewBaseItem> item) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyHintText.setVisibility(View.GONE);
                    XmlyNewSearchMainAdapter adapter = getResultAdapter();
                    if (adapter != null) {
                        adapter.setMode(mode);
                        adapter.setItems(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void clearSearchState() {
    }

    /**
     * A tab chosen while another tab's search was running got no search of its own; it is
     * searched once that search has ended.
     */
    private void loadSkippedTab() {
        if (currentTab == 0 && (albumResults == null || albumResults.isEmpty())) {
            loadAlbumResults(keyword, false);
        } else if (currentTab == 1 && (personResults == null || personResults.isEmpty())) {
            loadPersonResults(keyword);
        } else if (currentTab == 2 && (voiceResults == null || voiceResults.isEmpty())) {
            loadVoiceResults(keyword);
        }
    }

    /**
     * The lists are emptied in place rather than set to null, so the next reply is appended to the
     * same list objects.
     */
    private void resetPagingState() {
        albumPage = 1;
        personPage = 1;
        voicePage = 1;
        hasMoreAlbums = false;
        hasMorePersons = false;
        hasMoreVoices = false;
        if (albumResults != null) {
            albumResults.clear();
        }
        if (personResults != null) {
            personResults.clear();
        }
        if (voiceResults != null) {
            voiceResults.clear();
        }
    }

    /**
     * On a fragment-hide menu message the list is redrawn only while the voice tab is selected;
     * all messages also reach the base class first.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menu = (MessageMenuObject) data;
            if (menu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vptrList != null) {
                            if (currentTab == 2) {
                                XmlyNewSearchMainAdapter adapter = getResultAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
