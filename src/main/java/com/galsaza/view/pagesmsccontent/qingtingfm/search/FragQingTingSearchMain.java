/*
 * Drives a search screen for the radio service, with a search box header that opens a history
 * popup, a four-tab bar (all, stations, albums, programmes) and one pull-to-refresh list with one
 * adapter. A keyword goes to a QingTingRequestAction search call. The matching listener appends
 * the results to that tab's list; the all listener also copies items by type into the other three
 * lists. Each listener then posts to the handler to give the adapter a list and a display mode
 * from 0 to 3. The shared requesting flag blocks a second request while one is pending. currentTab
 * decides which search a pull repeats and what a tapped row does. The tab bar exists twice, as a
 * list header and as a pinned bar, and the two copies are kept in step through selectTab and
 * highlightTab.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

import android.content.Context;
import android.content.res.ColorStateList;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.qingting.QingTingCheckSessions;
import com.galsaza.action.qingting.QingTingRequestAction;
import com.galsaza.adapter.qingting.QingTingSearchMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;
import com.galsaza.model.qingting.search.QingTingSearchBaseItems;
import com.galsaza.model.qingting.search.QingTingSearchChannelLiveItem;
import com.galsaza.model.qingting.search.QingTingSearchChannelOnDemandItem;
import com.galsaza.model.qingting.search.QingTingSearchProgramOnDemandItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragTabQingTingBase;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Keeps its inflated root view and result lists across onCreateView calls, so a detach and
 * re-attach shows the same state. The IInitView calls initView, bindSlots and initUtils are driven
 * from onCreateView.
 */
public class FragQingTingSearchMain extends FragTabQingTingBase implements IInitView {
    /**
     * Inflated once and reused. onCreateView removes it from any earlier parent before returning
     * it again.
     */
    View rootView;
    RelativeLayout searchBoxLayout;
    Button moreButton = null;
    TextView emptyHintView = null;
    Button backButton;
    TextView titleView;
    Button searchButton;
    PTRListView pullListView;
    RelativeLayout searchHeaderLayout;

    /**
     * Popup of past keywords, created in onCreate so that it exists before bindSlots registers its
     * item and dismiss listeners.
     */
    DlgSearchHistory historyDialog;

    private TextView searchMsgView;
    /**
     * Set in onCreate and cleared by the first onActivityCreated. A keyword already present at
     * that point gets one automatic search; later calls only make the list visible.
     */
    private boolean initialSearchPending = false;
    /**
     * True from the moment a search request is sent until its listener's onResults or onError
     * runs. All four search methods return early while it is set, so overlapping requests for
     * other tabs are dropped, not queued.
     */
    private boolean requesting = false;

    /**
     * Paging offset for each tab. A pull adds pageSize when the last response had items, and a
     * keyword change or resetResults sets it back to zero. Example: two pulls on the station tab,
     * each after a non-empty page, move offsetStation from 0 to 50 to 100.
     */
    private int offsetAll = 0;
    private int offsetStation = 0;
    private int offsetAlbum = 0;
    private int offsetProgramme = 0;
    /**
     * Last keyword searched. Each search method compares its argument with it to decide whether to
     * reset paging and clear the adapter. It starts empty, so the first non-empty term always
     * counts as a change.
     */
    private String keyword = "";
    /**
     * Toast text for a search attempted with a blank keyword, resolved once in onCreate.
     */
    private String emptyKeywordHint = "";
    /**
     * Step added to a tab's offset on each pull that follows a non-empty page.
     */
    private final int pageSize = 50;

    /**
     * Bound to the looper of the thread that builds the fragment. Listener results are posted
     * through it so that view changes run there. It also runs the delayed refresh-complete and
     * loading-dismiss tasks.
     */
    Handler handler = new Handler();

    /**
     * Second copy of the tab bar, added as a list header under the search box. It stays hidden
     * until a result listener shows it.
     */
    private View tabContainer = null;
    /**
     * Radio group inside tabContainer. Its children are reached by index 0 to 3, in the same order
     * as the pinned group's buttons.
     */
    private RadioGroup headerTabGroup = null;
    /**
     * Pinned radio group inside tabHostLayout, which the scroll listener shows once both headers
     * have scrolled away.
     */
    private RadioGroup tabGroup = null;
    private LinearLayout tabHostLayout;
    private RadioButton allRadio = null;
    private RadioButton stationRadio = null;
    private RadioButton albumRadio = null;
    private RadioButton programmeRadio = null;
    /**
     * 0 is all, 1 stations, 2 albums, 3 programmes. It serves as the child index into both radio
     * groups and as the adapter's display mode, and it picks the search a pull repeats and the
     * action for a tapped row.
     */
    private int currentTab = 0;

    /**
     * Results collected for each tab. allItems receives every all-search page, and the all
     * listener copies those items by type into the other three lists. Each tab listener also
     * appends its own pages to its list. The adapter is handed these list objects through
     * setItems.
     */
    private List<QingTingSearchBaseItems> allItems = new ArrayList<>();
    private List<QingTingSearchBaseItems> stationItems = new ArrayList<>();
    private List<QingTingSearchBaseItems> albumItems = new ArrayList<>();
    private List<QingTingSearchBaseItems> programmeItems = new ArrayList<>();

    /**
     * Set true when the last response for that tab had at least one item, and false on an empty,
     * null or failed response. A pull moves that tab's offset forward only while its flag is true.
     */
    private boolean hasMoreAll = false;
    private boolean hasMoreStation = false;
    private boolean hasMoreAlbum = false;
    private boolean hasMoreProgramme = false;
    private Resources resources = null;
    /**
     * Tinted tab highlight, built on the first highlightTab call and reused after that. The same
     * instance is set on the matching button in both radio groups.
     */
    Drawable selectedBackground = null;

    public FragQingTingSearchMain() {
    }

    /**
     * Creates the history popup before any view exists and arms the one-time automatic search for
     * onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyDialog = new DlgSearchHistory(this.getActivity(), "qingting_search");
        emptyKeywordHint = SkinResourcesUtils.resolveString("search_Please_enter_a_key");
        initialSearchPending = true;
    }

    /**
     * Inflates and initialises the layout only the first time. Later calls reuse rootView, which
     * must be removed from the parent it had at the last attach because a view can have only one
     * parent. bindSlots and initUtils run on every call, so listeners are registered again and
     * theme colours applied again each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(com.galsaza.R.layout.frag_qingting_search_main, null);
            initView();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Installs the adapter the first time only; before that, currentAdapter returns null. The
     * first call runs the pending search if keyword is not blank. With the default empty keyword,
     * nothing is sent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (currentAdapter() == null) {
            pullListView.setAdapter(createAdapter());
        }
        if (!initialSearchPending) {
            pullListView.setVisibility(View.VISIBLE);
        } else {
            if (keyword != null && keyword.trim().length() > 0) {
                keyword = keyword.trim();
                // keyword was just set to the same trimmed value, so searchAll finds no change: it
                // skips the reset branch and sends with offsetAll unchanged.
                searchAll(keyword);
            }
            initialSearchPending = false;
        }

    }

    /**
     * Closes the history popup if it is open when the fragment pauses. The check is skipped if no
     * adapter has been installed yet.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (currentAdapter() != null) {
            if (historyDialog != null)
                if (historyDialog.isShowing())
                    historyDialog.dismiss();
        }
    }

    /**
     * Looks up views, sets localised labels through SkinResourcesUtils and builds the two list
     * headers. Header order matters: the search box is added first and the tab copy second, and
     * the scroll listener's threshold of 2 counts on that order.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) rootView.findViewById(com.galsaza.R.id.vback);
        pullListView = (PTRListView) rootView.findViewById(com.galsaza.R.id.vlist);
        titleView = (TextView) rootView.findViewById(com.galsaza.R.id.vtitle);
        emptyHintView = (TextView) rootView.findViewById(com.galsaza.R.id.vemptyHint);


        tabHostLayout = (LinearLayout) rootView.findViewById(com.galsaza.R.id.tabhost_layout);
        // The pinned tab bar and the empty-result hint both start hidden; the scroll listener and
        // the result listeners reveal them.
        tabHostLayout.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.GONE);

        tabGroup = (RadioGroup) rootView.findViewById(com.galsaza.R.id.radiogroup);
        allRadio = (RadioButton) rootView.findViewById(com.galsaza.R.id.radio_one);
        stationRadio = (RadioButton) rootView.findViewById(com.galsaza.R.id.radio_two);
        albumRadio = (RadioButton) rootView.findViewById(com.galsaza.R.id.radio_three);
        programmeRadio = (RadioButton) rootView.findViewById(com.galsaza.R.id.radio_four);
        emptyHintView.setText(SkinResourcesUtils.resolveString("search_No_search_result"));
        allRadio.setText(SkinResourcesUtils.resolveString("qingtingfm_All"));
        stationRadio.setText(SkinResourcesUtils.resolveString("qingtingfm_Radio_Station"));
        albumRadio.setText(SkinResourcesUtils.resolveString("qingtingfm_Album"));
        programmeRadio.setText(SkinResourcesUtils.resolveString("qingtingfm_Programme"));
        searchMsgView = (TextView) rootView.findViewById(com.galsaza.R.id.vsearch_msg);
        moreButton = (Button) rootView.findViewById(com.galsaza.R.id.vmore);
        // The more button stays disabled and invisible; below, it only gets a tinted background.
        moreButton.setEnabled(false);
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);
        Drawable normal = resources.getDrawable(com.galsaza.R.drawable.select_icon_more);
        normal = SkinResourcesUtils.wrapDrawable(normal);
        ColorStateList cls = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconColor, GlobalUIConfig.textColor);
        normal = SkinResourcesUtils.tintDrawableWithList(normal, cls);

        if (moreButton != null && normal != null) {
            moreButton.setBackground(normal);
        }
        // Pulling starts disabled. The refresh listener set in bindSlots fires only after a mode
        // that allows pulls has been set.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The placeholder text and icon depend on whether the Wi-Fi radio is switched on when the
        // view is first built. isWifiEnabled reports the radio state, not a working connection.
        // Because initView runs only once, the choice is not made again on later attaches.
        WifiManager wifi = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            // Two lines joined with an HTML break, the second inside a font colour tag.
            // Html.fromHtml turns the markup into styled text, and HTML whitespace rules collapse
            // the literal newline.
            searchMsgView.setText(Html.fromHtml(String.format("%s <br> %s", SkinResourcesUtils.resolveString("qingtingfm_Find_") + SkinResourcesUtils.resolveString("qingtingfm__your_favorite_station_n") + "\n", "<font color=#999999>" + SkinResourcesUtils.resolveString("qingtingfm_Search_for_") + SkinResourcesUtils.resolveString("qingtingfm_Station__Album_and_Program") + "</font>")));
            Drawable drawableTop = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_available_search_an");
            if (AppConfig.tintSearchIcons)
                drawableTop = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableTop, GlobalUIConfig.themeColor);
            if (drawableTop != null) {
                // setCompoundDrawables does not size the drawable, so the bounds are set to its
                // minimum size before it is placed above the text.
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                searchMsgView.setCompoundDrawables(null, drawableTop, null, null);
            }
        } else {
            searchMsgView.setText(SkinResourcesUtils.resolveString("qingtingfm_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));
            Drawable drawableTop = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_not_available_search_an");
            if (AppConfig.tintSearchIcons)
                drawableTop = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableTop, GlobalUIConfig.themeColor);
            if (drawableTop != null) {
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                searchMsgView.setCompoundDrawables(null, drawableTop, null, null);
            }
        }

        // Inflated on its own and added as the list's first header, so the search box scrolls
        // along with the results.
        View view = View.inflate(getActivity(), com.galsaza.R.layout.item_ttpod_search_box, null);
        searchBoxLayout = (RelativeLayout) view.findViewById(com.galsaza.R.id.vsearch_box);
        searchHeaderLayout = (RelativeLayout) view.findViewById(com.galsaza.R.id.relayout1);
        searchButton = (Button) view.findViewById(com.galsaza.R.id.vearch_btn);

        searchButton.setText(SkinResourcesUtils.resolveString("content_Search"));
        // Headers are added here, before onActivityCreated sets the adapter, as older ListView
        // versions require. Once a list has headers, it wraps its adapter in a
        // HeaderViewListAdapter, which currentAdapter unwraps.
        pullListView.getRefreshableView().addHeaderView(view);
        pullListView.getRefreshableView().setHeaderDividersEnabled(false);

        // Inflated without a parent because it is attached as a list header just below.
        tabContainer = LayoutInflater.from(getActivity()).inflate(com.galsaza.R.layout.item_tab_radiogroup_4_radiobtns, null);
        headerTabGroup = (RadioGroup) tabContainer.findViewById(com.galsaza.R.id.radiogroup);
        ((RadioButton) headerTabGroup.getChildAt(0)).setText(SkinResourcesUtils.resolveString("qingtingfm_All"));
        ((RadioButton) headerTabGroup.getChildAt(1)).setText(SkinResourcesUtils.resolveString("qingtingfm_Radio_Station"));
        ((RadioButton) headerTabGroup.getChildAt(2)).setText(SkinResourcesUtils.resolveString("qingtingfm_Album"));
        ((RadioButton) headerTabGroup.getChildAt(3)).setText(SkinResourcesUtils.resolveString("qingtingfm_Programme"));
        // Hidden so that the tab row does not appear before the first response arrives.
        tabContainer.setVisibility(View.GONE);
        pullListView.getRefreshableView().addHeaderView(tabContainer);
        pullListView.getRefreshableView().setHeaderDividersEnabled(false);

        // The localised title is shown in upper case.
        titleView.setText(SkinResourcesUtils.resolveString("qingtingfm_QingTing_FM_Search").toUpperCase());


    }

    /*
     * 绑定响应点击事件
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this screen through FragTabUtils instead of using the activity's
                // default back handling.
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // Picking a tab in the header copy switches the content, then checks the same index in the
        // pinned group. That makes the pinned group's listener run selectTab with its own id and
        // check the header button at currentTab. The header button is already checked, so its
        // listener does not fire again and the exchange stops there.
        headerTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                selectTab(i);
                RadioButton radioBtn=(RadioButton)tabGroup.getChildAt(currentTab);
                if(radioBtn!=null) radioBtn.setChecked(true);
            }
        });

        // Mirror of the header listener: the pinned bar switches the content and checks the
        // matching child in the header group.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                selectTab(i);
                RadioButton radioBtn=(RadioButton)headerTabGroup.getChildAt(currentTab);
                if(radioBtn!=null) radioBtn.setChecked(true);
            }
        });

        /*
         *搜索历史记录回调
         */
        historyDialog.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemSelected(SearchHistoryItem item) {
                // Choosing a past keyword clears all four lists, offsets and flags first, so
                // results for the old keyword don't mix with the new ones. searchAll then also
                // clears the adapter if the keyword changed.
                resetResults();
                searchAll(item.keyword);
                // Forces the all tab. If searchAll sent a request, requesting is now true and
                // allItems is empty, so the searchAll call inside selectTab returns at once.
                selectTab(allRadio.getId());
                // Checking the header's first button keeps the header copy in step with the all
                // tab; its listener runs selectTab again.
                RadioButton radio = (RadioButton) headerTabGroup.getChildAt(0);
                if (radio != null) {
                    radio.setChecked(true);
                }
            }
        });

        /*
         *打开历史记录搜索
         */
        searchBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens anchored to the tapped search box, and this fragment is detached
                // while it shows. The popup's dismiss listener later calls
                // FragTabUtils.releaseActivity.
                historyDialog.show(v);
                FragTabUtils.detachFragment(getActivity(), FragQingTingSearchMain.this);
            }
        });


        historyDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every way the popup can close, including the dismiss done in onPause.
                FragTabUtils.releaseActivity(getActivity());
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull repeats the current tab's search. The offset moves forward only if the
                // previous response had items, so after an empty page the same offset is used
                // again. Example: on tab 2 with hasMoreAlbum true and offsetAlbum 50, a pull sets
                // it to 100 and calls searchAlbums with the same keyword, which skips the reset
                // branch.
                if (currentTab==0) {
                    if (hasMoreAll) {
                        offsetAll += pageSize;
                    }
                    searchAll(keyword);
                } else if (1 == currentTab) {
                    if (hasMoreStation) {
                        offsetStation += pageSize;
                    }
                    searchStations(keyword);

                } else if (2 == currentTab) {
                    if (hasMoreAlbum) {
                        offsetAlbum += pageSize;
                    }
                    searchAlbums(keyword);
                } else if (3 == currentTab) {
                    if (hasMoreProgramme) {
                        offsetProgramme += pageSize;
                    }
                    searchProgrammes(keyword);

                }
            }
        });
        pullListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Show the pinned tab bar once the list headers have scrolled out of view
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the search box and position 1 is the tab copy. Once the first
                // visible item is 2 or more, both headers are off screen and the pinned bar takes
                // their place. Example: at firstVisibleItem 1 the copy is still at least partly
                // visible, so the pinned bar stays hidden.
                if (firstVisibleItem >= 2) {
                    tabHostLayout.setVisibility(View.VISIBLE);
                } else {
                    tabHostLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Maps a radio id to a tab index, shows that tab's stored list and moves the highlight. The
     * all tab alone starts a search when its list is empty. The other tabs show whatever their
     * list holds, and showItems shows the empty hint when that is nothing. An id that matches no
     * button leaves currentTab as it was and applies its highlight again.
     */
    private void selectTab(int checkedId) {
        if (checkedId == allRadio.getId()) {
            currentTab=0;
            if (allItems != null && allItems.size() > 0) {
                showItems(currentTab, allItems);
            } else {
                searchAll(keyword);
            }
        } else if (checkedId == stationRadio.getId()) {
            currentTab=1;
            showItems(currentTab, stationItems);
        } else if (checkedId == albumRadio.getId()) {
            currentTab=2;
            showItems(currentTab, albumItems);
        } else if (checkedId == programmeRadio.getId()) {
            currentTab=3;
            showItems(currentTab, programmeItems);
        }
        highlightTab(currentTab);
    }

    @Override
    public void initUtils() {
        // Called from onCreateView each time, so colours are applied again after every re-attach.
        applyTheme();
    }

    /**
     * Paints the content, list, both tab bars and the pinned bar's layout with the global
     * background colour, and the search header with the search-bar colour. It ends by highlighting
     * tab 0 without changing currentTab.
     */
    @SuppressWarnings("deprecation")
    public void applyTheme() {
        RelativeLayout vcontent = (RelativeLayout) rootView.findViewById(com.galsaza.R.id.vcontent);
        if (emptyHintView != null) {
            emptyHintView.setTextColor(GlobalUIConfig.hintTextColor);
        }
        if (searchMsgView != null) {
            searchMsgView.setTextColor(GlobalUIConfig.hintTextColor);
        }
        if (tabContainer != null) {
            tabContainer.setBackgroundColor(GlobalUIConfig.backgroundColor);
        }

        if (vcontent != null) {
            vcontent.setBackgroundColor(GlobalUIConfig.backgroundColor);
        }

        if (pullListView != null) {
            pullListView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        }
        if (searchHeaderLayout != null) {
            searchHeaderLayout.setBackgroundColor(GlobalUIConfig.searchBarBackgroundColor);
        }

        headerTabGroup.setBackgroundColor(GlobalUIConfig.backgroundColor);
        tabGroup.setBackgroundColor(GlobalUIConfig.backgroundColor);
        tabHostLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
        applyTextColors();
        highlightTab(0);

    }

    /**
     * All eight buttons, four pinned and four in the header copy, get their own state list built
     * from the global text and highlight colours.
     */
    private void applyTextColors() {
        allRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
        stationRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
        albumRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
        programmeRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
        ((RadioButton) headerTabGroup.getChildAt(0)).setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
        ((RadioButton) headerTabGroup.getChildAt(1)).setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
        ((RadioButton) headerTabGroup.getChildAt(2)).setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
        ((RadioButton) headerTabGroup.getChildAt(3)).setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
    }

    @SuppressWarnings("deprecation")
    private void highlightTab(int selectedTab) {
        if (selectedBackground == null) {
            Drawable bg = WAApplication.instance.getResources().getDrawable(com.galsaza.R.drawable.select_tabs_radiobtn_color);
            if (AppConfig.useHighlightTabColor)
                selectedBackground = SkinResourcesUtils.tintDrawableWithResColor(bg, GlobalUIConfig.highlightColor);
            else
                selectedBackground = SkinResourcesUtils.tintDrawableWithResColor(bg, GlobalUIConfig.themeColor);
        }
        allRadio.setBackground(null);
        stationRadio.setBackground(null);
        albumRadio.setBackground(null);
        programmeRadio.setBackground(null);
        ((RadioButton) headerTabGroup.getChildAt(0)).setBackground(null);
        ((RadioButton) headerTabGroup.getChildAt(1)).setBackground(null);
        ((RadioButton) headerTabGroup.getChildAt(2)).setBackground(null);
        ((RadioButton) headerTabGroup.getChildAt(3)).setBackground(null);
        if (selectedBackground != null) {
            if (selectedTab == 0) {
                allRadio.setBackground(selectedBackground);
                ((RadioButton) headerTabGroup.getChildAt(0)).setBackground(selectedBackground);
            } else if (1 == selectedTab) {
                stationRadio.setBackground(selectedBackground);
                ((RadioButton) headerTabGroup.getChildAt(1)).setBackground(selectedBackground);
            } else if (2 == selectedTab) {
                albumRadio.setBackground(selectedBackground);
                ((RadioButton) headerTabGroup.getChildAt(2)).setBackground(selectedBackground);
            } else if (3 == selectedTab) {
                programmeRadio.setBackground(selectedBackground);
                ((RadioButton) headerTabGroup.getChildAt(3)).setBackground(selectedBackground);
            }
        }
    }

    /**
     * Search across all categories. A new keyword resets offsetAll and clears the adapter's rows.
     * A blank keyword shows a toast and completes any refresh 100 ms later, without sending
     * anything. Otherwise it marks a request as pending, shows the list and a loading overlay, and
     * sends the keyword with the session access token; allListener receives the answer.
     */
    private void searchAll(String keyword) {
        emptyHintView.setVisibility(View.GONE);
        // Checked before the keyword is stored, so a call made during another request leaves
        // keyword and offsets unchanged.
        if (requesting) {
            return;
        }

        if (!keyword.equals(this.keyword)) {
            offsetAll = 0;
            this.keyword = keyword;
            // If the list or adapter isn't ready yet, the new keyword stays stored and the method
            // returns without a request.
            if (pullListView == null) {
                return;
            }

            QingTingSearchMainAdapter adapter = currentAdapter();
            if (adapter == null) {
                return;
            }

            // Empties the rows on screen so stale results are gone before the new page arrives.
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }

        if (this.keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullListView.onRefreshComplete();
                }
            }, 100);
            WAApplication.instance.showToast(getActivity(), true, emptyKeywordHint);
        } else {
            requesting = true;
            pullListView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Loading____"));
            // Hides the overlay after 15 seconds even if no callback has come; the three
            // single-tab searches schedule no such timer.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }

            }, 15000);
            // The response goes to allListener, which clears requesting on success and on error.
            QingTingRequestAction.searchAll(this.keyword, QingTingCheckSessions.getInstance().getToken().accessToken, allListener);
        }
    }

    /**
     * Same flow as searchAll for the stations tab. A new keyword resets offsetStation, blank input
     * is refused, and the live-channel search is answered through stationListener, which also
     * hides the overlay.
     */
    private void searchStations(String keyword) {
        emptyHintView.setVisibility(View.GONE);
        if (requesting) {
            return;
        }

        if (!keyword.equals(this.keyword)) {
            offsetStation = 0;
            this.keyword = keyword;
            if (pullListView == null) {
                return;
            }

            QingTingSearchMainAdapter adapter = currentAdapter();
            if (adapter == null) {
                return;
            }

            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }

        if (this.keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullListView.onRefreshComplete();
                }
            }, 100);
            WAApplication.instance.showToast(getActivity(), true, emptyKeywordHint);
        } else {
            requesting = true;
            pullListView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            String loadingMsg = SkinResourcesUtils.resolveString("qingtingfm_Loading____");
            WAApplication.instance.showLoading(this.getActivity(), true, loadingMsg);
            QingTingRequestAction.searchChannelLive(this.keyword, QingTingCheckSessions.getInstance().getToken().accessToken, stationListener);

        }
    }

    /**
     * Album tab version: a new keyword resets offsetAlbum, and the on-demand channel search is
     * answered through albumListener.
     */
    private void searchAlbums(String keyword) {
        emptyHintView.setVisibility(View.GONE);
        if (requesting) {
            return;
        }

        if (!keyword.equals(this.keyword)) {
            offsetAlbum = 0;
            this.keyword = keyword;
            if (pullListView == null) {
                return;
            }
            QingTingSearchMainAdapter adapter = currentAdapter();
            if (adapter == null) {
                return;
            }

            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }

        if (this.keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullListView.onRefreshComplete();
                }
            }, 100);
            WAApplication.instance.showToast(getActivity(), true, emptyKeywordHint);
        } else {
            requesting = true;
            pullListView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            String loadingMsg = SkinResourcesUtils.resolveString("qingtingfm_Loading____");
            WAApplication.instance.showLoading(this.getActivity(), true, loadingMsg);
            QingTingRequestAction.searchChannelOnDemand(this.keyword, QingTingCheckSessions.getInstance().getToken().accessToken, albumListener);
        }

    }

    /**
     * Programme tab version: a new keyword resets offsetProgramme, and the on-demand programme
     * search is answered through programmeListener.
     */
    private void searchProgrammes(String keyword) {
        emptyHintView.setVisibility(View.GONE);
        if (requesting) {
            return;
        }

        if (!keyword.equals(this.keyword)) {
            offsetProgramme = 0;
            this.keyword = keyword;
            if (pullListView == null) {
                return;
            }
            QingTingSearchMainAdapter adapter = currentAdapter();
            if (adapter == null) {
                return;
            }

            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }

        if (this.keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pullListView.onRefreshComplete();
                }

            }, 100);
            WAApplication.instance.showToast(this.getActivity(), true, emptyKeywordHint);
        } else {
            requesting = true;
            pullListView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            String loadingMsg = SkinResourcesUtils.resolveString("qingtingfm_Loading____");
            WAApplication.instance.showLoading(this.getActivity(), true, loadingMsg);
            QingTingRequestAction.searchProgramOnDemand(this.keyword, QingTingCheckSessions.getInstance().getToken().accessToken, programmeListener);
        }

    }

    /**
     * Builds the single list adapter and its row-tap handler. The handler reads currentTab when
     * the row is tapped: on tab 0 it chooses by item type, while tabs 1 to 3 treat the row as the
     * type that tab holds.
     */
    private QingTingSearchMainAdapter createAdapter() {
        QingTingSearchMainAdapter adapter = new QingTingSearchMainAdapter(this.getActivity());
        adapter.setOnAlbumItemClickListener(new QingTingSearchMainAdapter.OnAlbumItemClickListener() {
        });
        adapter.setOnAdapterItemClickListener(new QingTingSearchMainAdapter.OnAdapterItemClickListener() {
                                                  @Override
                                                  public void onItemClick(final int pos, List<QingTingSearchBaseItems> datas) {
                                                      if (currentAdapter() == null) {
                                                          return;
                                                      }
                                                      final QingTingSearchBaseItems item = datas.get(pos);
                                                      // On the all tab, a live channel starts playing, an
                                                      // on-demand channel opens the album detail page and
                                                      // an on-demand programme opens the station-album
                                                      // detail page. Any other item type does nothing.
                                                      if (currentTab == 0) {
                                                          if (item instanceof QingTingSearchChannelLiveItem) {
                                                              // Animates the menu page and shows the loading
                                                              // overlay for up to five seconds, then queues the
                                                              // channel as a one-item play queue starting at index
                                                              // 0.
                                                              showLoadingDialog();
                                                              AlbumInfo model = QingTingSearchChannelLiveItem.toAlbumInfo((QingTingSearchChannelLiveItem) item);
                                                              // The source record tags the queue with the service
                                                              // name, gives it no search URL and marks it as
                                                              // loaded.
                                                              SourceItemBase source = new SourceItemBase();
                                                              source.name = "Qingtingfm";
                                                              source.source = "Qingtingfm";
                                                              source.searchUrl = "";
                                                              source.loaded = true;
                                                              MusicPushHelper.pushPlayQueue(source, Arrays.asList(model), 0, new Object[0]);
                                                          } else if (item instanceof QingTingSearchChannelOnDemandItem) {
                                                              FragQingTingSearchAlbumShowDetails fragment = new FragQingTingSearchAlbumShowDetails();
                                                              fragment.setSearchItems(item);
                                                              // The detail fragment goes into the vfrag container
                                                              // and this fragment is detached. Its kept rootView
                                                              // is reused when it is attached again.
                                                              FragTabUtils.addFragment(getActivity(), com.galsaza.R.id.vfrag, fragment, true);
                                                              FragTabUtils.detachFragment(getActivity(), FragQingTingSearchMain.this);
                                                          } else if (item instanceof QingTingSearchProgramOnDemandItem) {
                                                              FragQingTingSearchStationsAlbumDetails fragment = new FragQingTingSearchStationsAlbumDetails();
                                                              fragment.setSearchItem(item);
                                                              FragTabUtils.addFragment(getActivity(), com.galsaza.R.id.vfrag, fragment, true);
                                                              FragTabUtils.detachFragment(getActivity(), FragQingTingSearchMain.this);
                                                          }
                                                      } else if (currentTab == 1) {

                                                          showLoadingDialog();

                                                          // Precondition: rows on tab 1 are live-channel
                                                          // items. The direct cast throws ClassCastException
                                                          // for any other type.
                                                          AlbumInfo model = QingTingSearchChannelLiveItem.toAlbumInfo((QingTingSearchChannelLiveItem) item);
                                                          SourceItemBase source = new SourceItemBase();
                                                          source.name = "Qingtingfm";
                                                          source.source = "Qingtingfm";
                                                          source.searchUrl = "";
                                                          source.loaded = true;

                                                          MusicPushHelper.pushPlayQueue(source, Arrays.asList(model), 0, new Object[0]);

                                                      } else if (currentTab == 2) {
                                                          FragQingTingSearchAlbumShowDetails fragment = new FragQingTingSearchAlbumShowDetails();
                                                          fragment.setSearchItems(item);
                                                          FragTabUtils.addFragment(getActivity(), com.galsaza.R.id.vfrag, fragment, true);
                                                          FragTabUtils.detachFragment(getActivity(), FragQingTingSearchMain.this);

                                                      } else if (currentTab == 3) {
                                                          // Programme rows first fetch the item's album info
                                                          // by id. Only on success does the detail page open,
                                                          // with that info passed as a pending header. A
                                                          // failed fetch leaves the screen as it is.
                                                          QingTingRequestAction.requestSearchSingleItem(item.id, QingTingCheckSessions.getInstance().getToken().accessToken,
                                                                  new QingTingRequestAction.IOnQingTingSearchSingleItemRequestListener() {
                                                                      @Override
                                                                      public void onItemLoaded(QingTingBaseAlbumInfoItem albumInfoItem) {
                                                                          FragQingTingSearchStationsAlbumDetails fragment = new FragQingTingSearchStationsAlbumDetails();
                                                                          fragment.setSearchItem(item);
                                                                          fragment.setPendingHeader(true, albumInfoItem);
                                                                          FragTabUtils.addFragment(getActivity(), com.galsaza.R.id.vfrag, fragment, true);
                                                                          FragTabUtils.detachFragment(getActivity(), FragQingTingSearchMain.this);
                                                                      }

                                                                      @Override
                                                                      public void onError(Throwable error) {

                                                                      }
                                                                  });
                                                      }
                                                  }
                                              }

        );
        return adapter;

    }

    /**
     * Handles all-category responses. It hides the overlay, clears requesting, ends any refresh,
     * sets hasMoreAll from whether the page had items, appends the page to allItems and copies
     * items by type into the three tab lists. The adapter update is posted to the handler.
     */
    QingTingRequestAction.IOnQingTingSearchRequestListener allListener = new QingTingRequestAction.IOnQingTingSearchRequestListener() {
        @Override
        public void onResults(int offset, List<QingTingSearchBaseItems> albumInfoList) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            requesting = false;
            if (pullListView.isRefreshing()) {
                pullListView.onRefreshComplete();
            }

            if (albumInfoList == null || albumInfoList.size() == 0) {
                hasMoreAll = false;
            } else {
                hasMoreAll = true;
            }
            int size = 0;
            if (albumInfoList != null) {
                allItems.addAll(albumInfoList);
                size = allItems.size();
            }

            // Walks the whole of allItems, not only the new page. Example: starting from empty
            // lists, a page with two live channels and one album leaves 3 entries in allItems, 2
            // in stationItems and 1 in albumItems. Items of any other type stay only in allItems.
            for (int i = 0; i < size; i++) {
                QingTingSearchBaseItems item = allItems.get(i);
                if (item instanceof QingTingSearchChannelLiveItem) {
                    stationItems.add(item);
                } else if (item instanceof QingTingSearchChannelOnDemandItem) {
                    albumItems.add(item);
                } else if (item instanceof QingTingSearchProgramOnDemandItem) {
                    programmeItems.add(item);
                }
            }

            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            // Posted so that the adapter and view changes run on the handler's thread, whichever
            // thread the callback arrived on.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    QingTingSearchMainAdapter adapter = currentAdapter();
                    if (adapter == null) {
                        return;
                    }

                    List<QingTingSearchBaseItems> items = allItems;
                    // Only the no-results case acts here, by revealing the hint; searchAll hid it
                    // when the request started.
                    if (items != null && items.size() > 0) {

                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    // The header tab row appears with the first response. The adapter switches to
                    // mode 0 with allItems whichever tab is currently checked.
                    tabContainer.setVisibility(View.VISIBLE);
                    adapter.setDisplayMode(0);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();

                }
            });
        }

        // Failure path: hides the overlay, shows the list, and shows the empty hint when allItems
        // is empty. It clears requesting and hasMoreAll, shows a failure toast and displays what
        // allItems already holds. Exceptions from the toast or adapter calls are swallowed. If the
        // adapter is missing, the return inside the try block also skips ending the refresh below.
        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            pullListView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            if (allItems == null || (allItems != null && allItems.size() <= 0)) {
                emptyHintView.setVisibility(View.VISIBLE);
            }
            requesting = false;
            hasMoreAll = false;
            try {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
                QingTingSearchMainAdapter adapter = currentAdapter();
                if (adapter == null) {
                    return;
                }

                adapter.setDisplayMode(0);
                adapter.setItems(allItems);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
            if (pullListView.isRefreshing()) {
                pullListView.onRefreshComplete();
            }
        }
    };

    /**
     * Programme responses are appended to programmeItems only when the page has items. The rest
     * follows the other tab listeners, with mode 3, and the overlay is hidden inside the posted
     * task.
     */
    final QingTingRequestAction.IOnQingTingSearchRequestListener programmeListener = new QingTingRequestAction.IOnQingTingSearchRequestListener() {
        @Override
        public void onResults(int offset, final List<QingTingSearchBaseItems> albumInfoList) {

            requesting = false;
            if (pullListView.isRefreshing()) {
                pullListView.onRefreshComplete();
            }

            // An empty or null page sets hasMoreProgramme false, so the next pull sends the same
            // offsetProgramme again.
            if (albumInfoList == null || albumInfoList.size() == 0) {
                hasMoreProgramme = false;
            } else {
                programmeItems.addAll(albumInfoList);
                hasMoreProgramme = true;
            }

            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    QingTingSearchMainAdapter adapter = currentAdapter();
                    if (adapter == null) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        return;
                    }

                    List<QingTingSearchBaseItems> items = programmeItems;
                    // The tab row is shown before the empty check, so it appears even when the
                    // programme search found nothing.
                    tabContainer.setVisibility(View.VISIBLE);
                    if (items != null && items.size() > 0) {
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }

                    adapter.setDisplayMode(3);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }

        // Same failure handling as the all listener, applied to programmeItems and
        // hasMoreProgramme with mode 3.
        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            pullListView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            if (programmeItems == null || (programmeItems != null && programmeItems.size() <= 0)) {
                emptyHintView.setVisibility(View.VISIBLE);
            }
            requesting = false;
            hasMoreProgramme = false;

            try {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));

                QingTingSearchMainAdapter adapter = currentAdapter();
                if (adapter == null) {
                    return;
                }

                adapter.setDisplayMode(3);
                adapter.setItems(programmeItems);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

            if (pullListView.isRefreshing()) {
                pullListView.onRefreshComplete();
            }
        }
    };

    /**
     * Station responses are appended to stationItems only when the page has items, and the list is
     * shown in mode 1, with the overlay hidden after the adapter update.
     */
    final QingTingRequestAction.IOnQingTingSearchRequestListener stationListener = new QingTingRequestAction.IOnQingTingSearchRequestListener() {
        @Override
        public void onResults(int offset, final List<QingTingSearchBaseItems> albumInfoList) {

            requesting = false;
            if (pullListView.isRefreshing()) {
                pullListView.onRefreshComplete();
            }

            // An empty or null page sets hasMoreStation false, so the next pull sends the same
            // offsetStation again.
            if (albumInfoList == null || albumInfoList.size() == 0) {
                hasMoreStation = false;
            } else {
                stationItems.addAll(albumInfoList);
                hasMoreStation = true;
            }

            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    QingTingSearchMainAdapter adapter = currentAdapter();
                    if (adapter == null) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        return;
                    }

                    List<QingTingSearchBaseItems> items = stationItems;
                    tabContainer.setVisibility(View.VISIBLE);
                    if (items != null && items.size() > 0) {
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }

                    adapter.setDisplayMode(1);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });

        }

        // Same failure handling as the all listener, applied to stationItems and hasMoreStation
        // with mode 1.
        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            pullListView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            if (stationItems == null || (stationItems != null && stationItems.size() <= 0)) {
                emptyHintView.setVisibility(View.VISIBLE);
            }
            requesting = false;
            hasMoreStation = false;
            try {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
                QingTingSearchMainAdapter adapter = currentAdapter();
                if (adapter == null) {
                    return;
                }

                adapter.setDisplayMode(1);
                adapter.setItems(stationItems);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

            if (pullListView.isRefreshing()) {
                pullListView.onRefreshComplete();
            }
        }
    };

    /**
     * Album responses are appended to albumItems only when the page has items, and the list is
     * shown in mode 2, with the overlay hidden after the adapter update.
     */
    final QingTingRequestAction.IOnQingTingSearchRequestListener albumListener = new QingTingRequestAction.IOnQingTingSearchRequestListener() {
        @Override
        public void onResults(int offset, final List<QingTingSearchBaseItems> albumInfoList) {

            requesting = false;
            if (pullListView.isRefreshing()) {
                pullListView.onRefreshComplete();
            }

            // An empty or null page sets hasMoreAlbum false, so the next pull sends the same
            // offsetAlbum again.
            if (albumInfoList == null || albumInfoList.size() == 0) {
                hasMoreAlbum = false;
            } else {
                albumItems.addAll(albumInfoList);
                hasMoreAlbum = true;
            }

            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    QingTingSearchMainAdapter adapter = currentAdapter();
                    if (adapter == null) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        return;
                    }

                    List<QingTingSearchBaseItems> items = albumItems;
                    tabContainer.setVisibility(View.VISIBLE);
                    if (items != null && items.size() > 0) {

                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }

                    adapter.setDisplayMode(2);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });

        }

        // Same failure handling as the all listener, applied to albumItems and hasMoreAlbum with
        // mode 2.
        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            pullListView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            if (albumItems == null || (albumItems != null && albumItems.size() <= 0)) {
                emptyHintView.setVisibility(View.VISIBLE);
            }
            requesting = false;
            hasMoreAlbum = false;
            try {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
                QingTingSearchMainAdapter adapter = currentAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setDisplayMode(2);
                adapter.setItems(albumItems);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
            }

            if (pullListView.isRefreshing()) {
                pullListView.onRefreshComplete();
            }
        }
    };

    /**
     * Returns the adapter set in onActivityCreated. Because headers were added,
     * ListView.getAdapter returns a HeaderViewListAdapter wrapper, which is unwrapped here; the
     * plain cast covers a list without headers. It returns null while pullListView or the adapter
     * is unset, and callers treat that as not ready yet.
     */
    private QingTingSearchMainAdapter currentAdapter() {
        if (pullListView != null) {
            if (pullListView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                return (QingTingSearchMainAdapter) (((HeaderViewListAdapter) pullListView.getRefreshableView().getAdapter()).getWrappedAdapter());
            } else {
                return (QingTingSearchMainAdapter) pullListView.getRefreshableView().getAdapter();
            }
        }
        return null;
    }

    /**
     * Points the adapter at a tab's list and mode. Unlike the listeners, it toggles the empty hint
     * both ways, so switching to a tab with rows hides it. Does nothing before an adapter exists.
     */
    private void showItems(int mode, List<QingTingSearchBaseItems> items) {
        QingTingSearchMainAdapter adapter = currentAdapter();
        if (adapter == null) {
            return;
        }

        if (items != null && items.size() > 0) {
            emptyHintView.setVisibility(View.GONE);
        } else {
            emptyHintView.setVisibility(View.VISIBLE);
        }

        adapter.setDisplayMode(mode);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void showLoadingDialog() {
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
        // Casts the host to MusicContentPagersActivity above, so the fragment must live in that
        // activity. The overlay shown here hides itself after five seconds.
        WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 5000);
    }

    /**
     * 搜索前现将各个结果列表清空
     */
    private void resetResults() {
        // current page offsets
        offsetAll = 0;
        // Offsets go back to zero so the next search for each tab starts at its first page.
        offsetStation = 0;
        offsetAlbum = 0;
        offsetProgramme = 0;

        // Clearing the flags as well means the first pull after a new search doesn't move any
        // offset forward.
        hasMoreAll = false;
        hasMoreStation = false;
        hasMoreAlbum = false;
        hasMoreProgramme = false;

        // The lists are cleared in place, keeping the same objects the adapter was given. The
        // adapter isn't notified here, so old rows stay on screen until the next
        // notifyDataSetChanged.
        if (allItems != null)
            allItems.clear();

        if (stationItems != null)
            stationItems.clear();
        if (albumItems != null)
            albumItems.clear();
        if (programmeItems != null)
            programmeItems.clear();
    }

    /**
     * Observer callback. After the base class handles it, a fragment-hide menu message posts a
     * redraw of the current list to the handler, if the list and adapter exist. Other messages get
     * only the base handling.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if(data instanceof MessageMenuObject) {
            MessageMenuObject mobj= (MessageMenuObject) data;
            if(mobj.getType()== MessageMenuType.TYPE_FRAGMENT_HIDE){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pullListView != null) {
                            QingTingSearchMainAdapter adapter = currentAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

}
