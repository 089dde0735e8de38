/*
 * Runs a paged search screen with four result tabs (artists, tracks, albums, playlists) over one
 * list, whose adapter display type follows the tab index 0 to 3. A search starts from a keyword
 * picked in the search-history popup. That resets every tab's cache and queries only the current
 * tab; other tabs query when first selected, and pull-up load-more fetches the next page of the
 * current tab. Each tab keeps its own accumulated item list, a loaded count used as the next
 * request offset, and the next index reported by the last response, while one shared loading flag
 * lets only one request run at a time. Response callbacks update these fields and post the list
 * refresh through handler60, and two mirrored radio groups (a floating bar and one inside the list
 * header) stay checked on the same tab.
 */
package com.galsaza.view.pagesmsccontent.tidal.search;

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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.tidal.TiDalSearchMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTiDalSearchMain extends FragTidalBase implements IInitView, Observer {
    /**
     * Tab row held inside the list header view; it stays hidden until a history keyword is chosen,
     * and it mirrors the floating group in tabHostLayout by child index.
     */
    private LinearLayout headerTabLayout;
    private RelativeLayout searchHeaderLayout;
    private Button backButton;
    private TextView titleView;
    /**
     * Start message shown before the first search, either a prompt or a not-available notice;
     * every search that sends a request hides it.
     */
    private TextView searchMsg;
    /**
     * Kept disabled and invisible by initView; only its colours are set later, in applySkinColors.
     */
    private Button moreButton = null;
    private TextView emptyHint = null;
    /**
     * Set once in onCreate and cleared by the first onActivityCreated, so only that first pass may
     * start a search for a kept keyword; later view rebuilds just show the list.
     */
    private boolean pendingSearch = false;
    /**
     * True from the moment a request is sent until its callback or stopLoading clears it; every
     * search method returns early while it is set, so at most one request is in flight across all
     * four tabs.
     */
    private boolean loading = false;
    /**
     * Keyword of the current result set; it starts empty, and a blank keyword makes the search
     * methods send nothing.
     */
    private String keyword = "";
    /**
     * Limit passed with every search request; the offset comes from the tab's loaded count.
     */
    private final int pageSize = 50;
    private LinearLayout tabHostLayout;
    private RelativeLayout searchBox;
    private Button searchButton;
    private DlgSearchHistory searchHistoryDlg;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; list and view updates from request callbacks go through it, and
     * stopLoading empties its queue.
     */
    private Handler handler60 = new Handler();
    private Resources resources = null;
    /**
     * Inflated header row holding headerRadioGroup; it is made visible whenever results arrive for
     * any tab.
     */
    private View tabHeaderView = null;
    private RadioGroup headerRadioGroup = null;
    private RadioGroup radioGroup = null;
    private RadioButton radioArtists = null;
    private RadioButton radioTracks = null;
    private RadioButton radioAlbums = null;
    private RadioButton radioPlaylists = null;
    /**
     * Current tab: 0 artists, 1 tracks, 2 albums, 3 playlists. It picks the search method, the
     * adapter display type and the click behaviour, and indexes the children of both radio groups.
     */
    private int tabIndex = 0;
    /**
     * Per tab, the NextOffset field holds the nextIndex reported by the last response, and the
     * Loaded field counts items received so far and is sent as the next offset. For example, after
     * pages of 50 and 20 artists artistLoaded is 70; if the last response reported 70, the next
     * call stops instead of asking for offset 70.
     */
    private int artistNextOffset = 0;
    private int artistLoaded = 0;
    private int trackNextOffset = 0;
    private int trackLoaded = 0;
    private int albumNextOffset = 0;
    private int albumLoaded = 0;
    private int playlistNextOffset = 0;
    private int playlistLoaded = 0;
    /**
     * Cached results per tab. The first page's list object is kept as received and later pages are
     * appended to it, so resetResults clears these lists in place instead of replacing them.
     */
    private List<TiDalTracksBaseItem> artistItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> playlistItems = null;
    /**
     * Tinted checked-tab background, built once by updateTabBackground and set on the checked
     * button of both radio groups.
     */
    Drawable selectedBackground = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the popup survives view rebuilds; bindSlots sets
        // its listeners again on every onCreateView.
        this.searchHistoryDlg = new DlgSearchHistory(getActivity(), "tidal_search");
        this.pendingSearch = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in cview and reused when the fragment's view is rebuilt. A
        // reused view must first leave its old parent, because Android refuses to add a view that
        // already has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_search_main, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        // All three run on every onCreateView, reused view or not, so listeners and colours are
        // set again each time; initView guards against adding the list headers twice.
        initView();
        bindSlots();
        this.initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh adapter is set each time. The list already carries the headers added in
        // initView, so it wraps this adapter in a HeaderViewListAdapter, which getAdapter unwraps.
        vptrList.setAdapter(createAdapter());
        if (!this.pendingSearch) {
            vptrList.setVisibility(View.VISIBLE);
        } else {
            // A blank keyword skips the search; a non-blank one is trimmed and searched on the
            // artists tab, and the flag is cleared either way.
            if (this.keyword != null && this.keyword.trim().length() > 0) {
                this.keyword = this.keyword.trim();
                this.searchArtists(this.keyword);
            }
            this.pendingSearch = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the history popup when the page pauses; the dismiss listener set in bindSlots
        // then calls FragTabUtils.releaseActivity.
        if (this.searchHistoryDlg != null) {
            if (this.searchHistoryDlg.isShowing()) {
                this.searchHistoryDlg.dismiss();
            }
        }
    }

    /**
     * Finds the views and sets their skinned texts. It runs on every onCreateView, so it must cope
     * with a reused cview whose list already has its headers.
     */
    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();
        this.backButton = (Button) cview.findViewById(R.id.vback);
        this.titleView = (TextView) cview.findViewById(R.id.vtitle);
        this.emptyHint = (TextView) cview.findViewById(R.id.vemptyHint);
        this.tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        this.radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        this.radioArtists = (RadioButton) cview.findViewById(R.id.radio_one);
        this.radioTracks = (RadioButton) cview.findViewById(R.id.radio_two);
        this.radioAlbums = (RadioButton) cview.findViewById(R.id.radio_three);
        this.radioPlaylists = (RadioButton) cview.findViewById(R.id.radio_four);
        // Labels come from skin strings and are upper-cased. The header group below gets the same
        // four labels in the same order, because the two groups are matched by child index.
        this.radioArtists.setText(SkinResourcesUtils.resolveString("tidal_Artists").toUpperCase());
        this.radioTracks.setText(SkinResourcesUtils.resolveString("tidal_Tracks").toUpperCase());
        this.radioAlbums.setText(SkinResourcesUtils.resolveString("tidal_Albums").toUpperCase());
        this.radioPlaylists.setText(SkinResourcesUtils.resolveString("tidal_Playlists").toUpperCase());
        this.searchMsg = (TextView) cview.findViewById(R.id.vsearch_msg);
        this.moreButton = (Button) cview.findViewById(R.id.vmore);
        this.moreButton.setEnabled(false);
        this.moreButton.setVisibility(View.INVISIBLE);
        this.emptyHint.setText(SkinResourcesUtils.resolveString("tidal_NO_Result"));

        initPageView(cview);
        initPTRBox(cview);

        // Picks the start message and icon only by whether Wi-Fi is switched on: a two-line prompt
        // whose second line is grey, or a not-available message.
        WifiManager wifiManager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            this.searchMsg.setText(Html.fromHtml(String.format("%s <br> %s", SkinResourcesUtils.resolveString("tidal_Find_your_favorite_music"), "<font color=#999999>" + SkinResourcesUtils.resolveString("tidal_Search_for_artists_tracks_albums_playlists") + "</font>")));
            // The icon is tinted with the theme colour only when AppConfig.tintSearchIcons is set;
            // the null check below covers a drawable the skin does not supply.
            Drawable enabledDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_available_search_an");
            if (AppConfig.tintSearchIcons)
                enabledDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, enabledDrawable, GlobalUIConfig.themeColor);
            if (enabledDrawable != null) {
                // setCompoundDrawables draws a drawable at its current bounds, so the bounds are
                // set to its minimum size first; without them the icon would have no size.
                enabledDrawable.setBounds(0, 0, enabledDrawable.getMinimumWidth(), enabledDrawable.getMinimumHeight());
                this.searchMsg.setCompoundDrawables(null, enabledDrawable, null, null);
            }
        } else {
            this.searchMsg.setText(SkinResourcesUtils.resolveString("tidal_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));
            Drawable enabledDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_not_available_search_an");
            if (AppConfig.tintSearchIcons)
                enabledDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, enabledDrawable, GlobalUIConfig.themeColor);
            if (enabledDrawable != null) {
                enabledDrawable.setBounds(0, 0, enabledDrawable.getMinimumWidth(), enabledDrawable.getMinimumHeight());
                this.searchMsg.setCompoundDrawables(null, enabledDrawable, null, null);
            }
        }

        // Headers are added only when the list has none, so a reused cview does not get a second
        // search box and tab row. On that path the header fields keep the views found on the first
        // pass.
        if (vptrList.getHeaderViewsCount() == 0) {
            View box = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
            this.searchHeaderLayout = (RelativeLayout) box.findViewById(R.id.relayout1);
            this.searchBox = (RelativeLayout) box.findViewById(R.id.vsearch_box);
            this.searchButton = (Button) box.findViewById(R.id.vearch_btn);
            this.searchButton.setText(SkinResourcesUtils.resolveString("tidal_Search"));
            // The search box row is added first, so it sits above the tab row in the list.
            vptrList.addHeaderView(box);
            vptrList.setHeaderDividersEnabled(false);
            // A second four-button group lives inside the list so it scrolls with the results,
            // while the group in tabHostLayout stays outside the list.
            tabHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_4_radiobtns, null);
            headerTabLayout = (LinearLayout) tabHeaderView.findViewById(R.id.tabhost_layout);
            headerRadioGroup = (RadioGroup) tabHeaderView.findViewById(R.id.radiogroup);
            ((RadioButton) this.headerRadioGroup.getChildAt(0)).setText(SkinResourcesUtils.resolveString("tidal_Artists").toUpperCase());
            ((RadioButton) this.headerRadioGroup.getChildAt(1)).setText(SkinResourcesUtils.resolveString("tidal_Tracks").toUpperCase());
            ((RadioButton) this.headerRadioGroup.getChildAt(2)).setText(SkinResourcesUtils.resolveString("tidal_Albums").toUpperCase());
            ((RadioButton) this.headerRadioGroup.getChildAt(3)).setText(SkinResourcesUtils.resolveString("tidal_Playlists").toUpperCase());
            // Hidden until a keyword is picked from the history popup.
            headerTabLayout.setVisibility(View.GONE);
            vptrList.addHeaderView(tabHeaderView);
        }

        // Both start hidden: the floating bar shows only while scrollState is non-zero, and the
        // empty hint only after a search returns nothing.
        tabHostLayout.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);

        titleView.setText(SkinResourcesUtils.resolveString("tidal_Tidal_Search").toUpperCase());
    }

    @Override
    public void bindSlots() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });
        // A change in either group selects the tab, then checks the same index in the other group.
        // Checking an already checked button changes nothing, so the echo from the other group
        // stops after one round, and its repeated selectTab call either shows cached items or is
        // refused by the loading flag.
        this.headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                selectTab(id);
                RadioButton btn = (RadioButton) radioGroup.getChildAt(tabIndex);
                if (btn != null) btn.setChecked(true);
            }
        });

        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                selectTab(id);
                RadioButton btn = (RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(tabIndex);
                if (btn != null) btn.setChecked(true);
            }
        });

        // Picking a history keyword reveals the header tabs and empties every tab's cache and
        // counts, then searches only the current tab; other tabs fetch later through selectTab,
        // which searches any tab whose cache is empty.
        this.searchHistoryDlg.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemSelected(SearchHistoryItem item) {
                headerTabLayout.setVisibility(View.VISIBLE);
                resetResults();
                if (tabIndex == 0) {
                    searchArtists(item.keyword);
                } else if (1 == tabIndex) {
                    searchTracks(item.keyword);
                } else if (2 == tabIndex) {
                    searchAlbums(item.keyword);
                } else if (3 == tabIndex) {
                    searchPlaylists(item.keyword);
                }
            }
        });

        // Opening the popup also detaches this fragment through FragTabUtils; closing it, here or
        // from onPause, calls releaseActivity.
        this.searchBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchHistoryDlg.show(v);
                FragTabUtils.detachFragment(getActivity(), FragTiDalSearchMain.this);
            }
        });
        this.searchHistoryDlg.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                FragTabUtils.releaseActivity(getActivity());
            }
        });

        // Pull-down refresh only ends the gesture and sends no request.
        this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                clearPendingState();
                pullToRefreshLayout.refreshCompleted();
                if (getAdapter() == null) return;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-up ends the gesture first, then asks for the next page of the current tab
                // with the current keyword; a refused call, because a request is still running,
                // loads nothing.
                pullToRefreshLayout.loadmoreCompleted();
                if (tabIndex == 0) {
                    searchArtists(keyword);
                } else if (1 == tabIndex) {
                    searchTracks(keyword);
                } else if (2 == tabIndex) {
                    searchAlbums(keyword);
                } else if (3 == tabIndex) {
                    searchPlaylists(keyword);
                }
            }
        });
        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                TiDalSearchMainAdapter adapter = getAdapter();
                if (adapter == null) return;
            }

            // Each row that scrolls into view is passed to updateItemIcon with its index.
            @Override
            public void onItemScrolledIn(AbsListView view, int index) {
                FragTiDalSearchMain.this.updateItemIcon(index);
            }

            @Override
            public void onScrollUpdated(AbsListView view, int scrollState, int visibleItemCount, int totalItemCount) {
                // Any scroll state of 1 or more shows the floating tab bar, and 0 hides it again.
                if (scrollState >= 1) {
                    tabHostLayout.setVisibility(View.VISIBLE);
                } else {
                    tabHostLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Picks the icon view id that matches the current tab's row layout, vicon1 to vicon4, for the
     * row at index; nothing happens before the adapter exists.
     */
    private void updateItemIcon(int index) {
        TiDalSearchMainAdapter adapter = getAdapter();
        if (adapter == null) return;
        View view = null;
        if (tabIndex == 0) {
            view = getDestImageView(this.vptrList, index, R.id.vicon1);
        } else if (tabIndex == 1) {
            view = getDestImageView(this.vptrList, index, R.id.vicon2);
        } else if (tabIndex == 2) {
            view = getDestImageView(this.vptrList, index, R.id.vicon3);
        } else if (tabIndex == 3) {
            view = getDestImageView(this.vptrList, index, R.id.vicon4);
        }
        if (view != null) {
            AlbumInfo albumInfo = null;
            try {
                albumInfo = (AlbumInfo) adapter.getItems().get(index);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares the id with the floating group's four buttons to set tabIndex, then shows that
     * tab's cached list if it has items, or else searches it with the current keyword. An unknown
     * id keeps the previous tabIndex, and the highlight is redrawn for whichever tab is current.
     */
    private void selectTab(int id) {
        if (id == this.radioArtists.getId()) {
            this.tabIndex = 0;
            if (this.artistItems != null && this.artistItems.size() > 0) {
                showResults(this.tabIndex, this.artistItems);
            } else {
                searchArtists(keyword);
            }
        } else if (id == this.radioTracks.getId()) {
            this.tabIndex = 1;
            if (this.trackItems != null && this.trackItems.size() > 0) {
                showResults(this.tabIndex, this.trackItems);
            } else {
                searchTracks(keyword);
            }
        } else if (id == this.radioAlbums.getId()) {
            this.tabIndex = 2;
            if (this.albumItems != null && this.albumItems.size() > 0) {
                showResults(this.tabIndex, this.albumItems);
            } else {
                searchAlbums(keyword);
            }
        } else if (id == this.radioPlaylists.getId()) {
            this.tabIndex = 3;
            if (this.playlistItems != null && this.playlistItems.size() > 0) {
                showResults(this.tabIndex, this.playlistItems);
            } else {
                searchPlaylists(keyword);
            }
        }
        updateTabBackground(tabIndex);
    }

    @Override
    public void initUtils() {
        this.applySkinColors();
    }

    /**
     * Applies skin colours to the fixed views; it runs after initView on every onCreateView.
     */
    private void applySkinColors() {

        //更多按钮
        Drawable imge = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_more);
        // One colour list built from the accent and normal text colours tints the more button's
        // background and colours its text; both steps are skipped if the list or the drawable is
        // null.
        imge = SkinResourcesUtils.wrapDrawable(imge);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.accentTextColor, GlobalUIConfig.normalTextColor);
        if (csl != null && imge != null) {
            Drawable tintDrawable = SkinResourcesUtils.tintDrawableWithList(imge, csl);
            moreButton.setTextColor(csl);
            moreButton.setBackground(tintDrawable);
        }

        //搜素背景色
        if (searchHeaderLayout != null) {
            // searchHeaderLayout is set only in initView's header block, hence the null check.
            searchHeaderLayout.setBackgroundColor(GlobalUIConfig.searchBarColor);
        }

        RelativeLayout contentLayout = (RelativeLayout) cview.findViewById(R.id.vcontent);
        emptyHint.setTextColor(GlobalUIConfig.hintTextColor);
        searchMsg.setTextColor(GlobalUIConfig.hintTextColor);
        tabHostLayout.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
        contentLayout.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
        headerTabLayout.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
        applyTextColors();
        // Highlights the artists tab, matching tabIndex's initial value 0.
        updateTabBackground(0);
    }

    private void applyTextColors() {
        // A checked/unchecked colour list; the same instance goes on all eight buttons, so checked
        // text looks alike in both groups.
        ColorStateList csl = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.normalTextColor, GlobalUIConfig.checkedTextColor);
        this.radioArtists.setTextColor(csl);
        this.radioTracks.setTextColor(csl);
        this.radioAlbums.setTextColor(csl);
        this.radioPlaylists.setTextColor(csl);

        ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(0)).setTextColor(csl);
        ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(1)).setTextColor(csl);
        ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(2)).setTextColor(csl);
        ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(3)).setTextColor(csl);
    }

    /**
     * Clears the background of all eight buttons, then puts selectedBackground on the pair at
     * index in both groups; an index outside 0 to 3 leaves every button plain.
     */
    private void updateTabBackground(int index) {
        // The tint is the checked-text colour or the theme colour, depending on
        // AppConfig.tabUsesCheckedColor. Because the drawable is cached, the colour chosen on the
        // first call stays.
        int imgTintColor = AppConfig.tabUsesCheckedColor ? GlobalUIConfig.checkedTextColor : GlobalUIConfig.themeColor;
        if (selectedBackground == null) {
            Drawable imgBg = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            selectedBackground = SkinResourcesUtils.wrapDrawable(imgBg);
            selectedBackground = SkinResourcesUtils.tintDrawableWithResColor(selectedBackground, imgTintColor);

        }
        this.radioArtists.setBackground(null);
        this.radioTracks.setBackground(null);
        this.radioAlbums.setBackground(null);
        this.radioPlaylists.setBackground(null);

        ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(0)).setBackground(null);
        ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(1)).setBackground(null);
        ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(2)).setBackground(null);
        ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(3)).setBackground(null);


        if (selectedBackground != null) {
            if (index == 0) {
                this.radioArtists.setBackground(selectedBackground);
                ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(0)).setBackground(selectedBackground);
            } else if (1 == index) {
                this.radioTracks.setBackground(selectedBackground);
                ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(1)).setBackground(selectedBackground);
            } else if (2 == index) {
                this.radioAlbums.setBackground(selectedBackground);
                ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(2)).setBackground(selectedBackground);
            } else if (3 == index) {
                this.radioPlaylists.setBackground(selectedBackground);
                ((RadioButton) FragTiDalSearchMain.this.headerRadioGroup.getChildAt(3)).setBackground(selectedBackground);
            }
        }
    }

    private void clearPendingState() {
    }

    /**
     * Callbacks for artist searches. The three listeners below follow the same pattern for
     * playlists, tracks and albums, using display types 3, 1 and 2.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener artistListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {

        @Override
        public void onError(Throwable ex) {
            // Hides the loading dialog and ends the load-more gesture at once, then posts the view
            // changes through handler60.
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            loadmoreCompleted();
            if (handler60 != null) {
                handler60.post(new Runnable() {
                    @Override
                    public void run() {
                        vptrList.setVisibility(View.VISIBLE);
                        searchMsg.setVisibility(View.GONE);
                        // Only this error path also hides the hint when cached artists exist; the
                        // other three rely on their search method having hidden it before the
                        // request.
                        if (artistItems != null && artistItems.size() > 0) {
                            emptyHint.setVisibility(View.GONE);
                        } else {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                        // loading is cleared inside the posted runnable, so a search started
                        // before it runs is still refused.
                        loading = false;
                        try {
                            WAApplication.instance.showToast(FragTiDalSearchMain.this.getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
                            TiDalSearchMainAdapter adapter = getAdapter();
                            if (adapter == null) return;
                            // Re-shows the cached artists, so a failed next page leaves the
                            // earlier pages in the list; display type 0 matches tab 0.
                            adapter.setDisplayType(0);
                            adapter.setItems(artistItems);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override
        public void onTracksLoaded(String keyword, int nextIndex, List<TiDalTracksBaseItem> items) {
            // nextIndex is kept for the stop check in searchArtists, while artistLoaded grows by
            // the number of items actually received; a null page counts as 0.
            artistNextOffset = nextIndex;
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            artistLoaded += items == null ? 0 : items.size();
            // The first page becomes the cache list itself, and later pages are appended. For
            // example, pages of 50 then 12 items give 62 cached artists and artistLoaded 62, which
            // is the offset of the next request.
            if (artistItems == null) {
                artistItems = items;
            } else {
                if (items != null) {
                    artistItems.addAll(items);
                }
            }
            // Without handler60 the counts and cache are still updated, but the list is not
            // redrawn.
            if (handler60 == null) {
                WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
                return;
            }
            handler60.post(new Runnable() {
                @Override
                public void run() {
                    TiDalSearchMainAdapter adapter = getAdapter();
                    if (adapter == null) return;
                    List<TiDalTracksBaseItem> list = artistItems;
                    if (list != null && list.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    // The header tab row is revealed along with the first results.
                    tabHeaderView.setVisibility(View.VISIBLE);
                    adapter.setDisplayType(0);
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
            });
        }

    };

    /**
     * Playlist callbacks, tab 3; same flow as artistListener, except that on error
     * loadmoreCompleted runs inside the posted runnable.
     */
    final TiDalRequestAction.IOnTiDalRequestTracksDetailListener playlistListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {

        @Override
        public void onError(Throwable ex) {
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            if (handler60 != null) {
                handler60.post(new Runnable() {
                    @Override
                    public void run() {
                        vptrList.setVisibility(View.VISIBLE);
                        searchMsg.setVisibility(View.GONE);
                        loadmoreCompleted();
                        // No GONE branch here: searchPlaylists hid the hint before it sent the
                        // request.
                        if (playlistItems == null || !(playlistItems.size() > 0)) {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                        loading = false;
                        try {
                            WAApplication.instance.showToast(FragTiDalSearchMain.this.getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
                            TiDalSearchMainAdapter adapter = getAdapter();
                            if (adapter == null) return;
                            adapter.setDisplayType(3);
                            adapter.setItems(playlistItems);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override
        public void onTracksLoaded(String keyword, int nextIndex, List<TiDalTracksBaseItem> items) {
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // Same bookkeeping as for artists: nextIndex is kept for the stop check, and
            // playlistLoaded grows by the items received and becomes the next offset.
            playlistNextOffset = nextIndex;
            playlistLoaded += items != null ? items.size() : 0;
            if (playlistItems == null) {
                playlistItems = items;
            } else {
                if (items != null) {
                    playlistItems.addAll(items);
                }
            }
            if (handler60 == null) {
                return;
            }
            handler60.post(new Runnable() {
                @Override
                public void run() {
                    TiDalSearchMainAdapter adapter = getAdapter();
                    if (adapter == null) return;
                    List<TiDalTracksBaseItem> list = playlistItems;
                    // The header tab row is shown before the hint and list are updated.
                    tabHeaderView.setVisibility(View.VISIBLE);
                    if (list != null && list.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    adapter.setDisplayType(3);
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Track callbacks, tab 1, with the same flow as the playlist listener.
     */
    final TiDalRequestAction.IOnTiDalRequestTracksDetailListener trackListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {

        @Override
        public void onError(Throwable ex) {
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            if (handler60 != null) {
                handler60.post(new Runnable() {
                    @Override
                    public void run() {
                        vptrList.setVisibility(View.VISIBLE);
                        searchMsg.setVisibility(View.GONE);
                        loadmoreCompleted();
                        // As on the other error paths, the hint is only shown here; searchTracks
                        // hid it before the request.
                        if (trackItems == null || !(trackItems.size() > 0)) {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                        loading = false;
                        try {
                            WAApplication.instance.showToast(FragTiDalSearchMain.this.getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
                            TiDalSearchMainAdapter adapter = getAdapter();
                            if (adapter == null) return;
                            adapter.setDisplayType(1);
                            adapter.setItems(trackItems);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override
        public void onTracksLoaded(String keyword, int nextIndex, List<TiDalTracksBaseItem> items) {
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // nextIndex feeds the stop check in searchTracks; trackLoaded is also used in the
            // play-queue URL built when a track row is clicked.
            trackNextOffset = nextIndex;
            trackLoaded += items != null ? items.size() : 0;
            if (trackItems == null) {
                trackItems = items;
            } else {
                if (items != null) {
                    trackItems.addAll(items);
                }
            }
            if (handler60 == null) {
                return;
            }
            handler60.post(new Runnable() {
                @Override
                public void run() {
                    TiDalSearchMainAdapter adapter = getAdapter();
                    if (adapter == null) return;
                    List<TiDalTracksBaseItem> list = trackItems;
                    tabHeaderView.setVisibility(View.VISIBLE);
                    if (list != null && list.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    adapter.setDisplayType(1);
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                    // Hides the loading dialog a second time, after the list has been redrawn.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    /**
     * Album callbacks, tab 2, with the same flow; display type 2 selects the album rows.
     */
    final TiDalRequestAction.IOnTiDalRequestTracksDetailListener albumListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {

        @Override
        public void onError(Throwable ex) {
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            if (handler60 != null) {
                handler60.post(new Runnable() {
                    @Override
                    public void run() {
                        loadmoreCompleted();
                        vptrList.setVisibility(View.VISIBLE);
                        searchMsg.setVisibility(View.GONE);
                        if (albumItems == null || !(albumItems.size() > 0)) {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                        loading = false;
                        try {
                            WAApplication.instance.showToast(FragTiDalSearchMain.this.getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Search_failed"));
                            TiDalSearchMainAdapter adapter = getAdapter();
                            if (adapter == null) return;
                            adapter.setDisplayType(2);
                            adapter.setItems(albumItems);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override
        public void onTracksLoaded(String keyword, int nextIndex, List<TiDalTracksBaseItem> items) {
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // nextIndex feeds the stop check in searchAlbums, and albumLoaded becomes the next
            // request offset.
            albumNextOffset = nextIndex;
            albumLoaded += items != null ? items.size() : 0;
            if (albumItems == null) {
                albumItems = items;
            } else {
                if (items != null) {
                    albumItems.addAll(items);
                }
            }
            if (handler60 == null) {
                return;
            }
            handler60.post(new Runnable() {
                @Override
                public void run() {
                    TiDalSearchMainAdapter adapter = getAdapter();
                    if (adapter == null) return;
                    List<TiDalTracksBaseItem> list = albumItems;
                    if (list != null && list.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    tabHeaderView.setVisibility(View.VISIBLE);
                    adapter.setDisplayType(2);
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Sends one page request for artists, or finishes at once when the keyword is blank or the
     * last response left nothing to fetch. The other three search methods repeat these steps with
     * their own counters, listener and request call.
     */
    private void searchArtists(String keyword) {
        // While any request is in flight the whole call is dropped, keyword change included, so
        // this.keyword keeps the older value.
        if (this.loading) return;
        clearPendingState();
        // A new keyword takes effect, and the list is cleared on the next handler turn. The
        // per-tab counts are not touched here, which is why the history path calls resetResults
        // first.
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (handler60 == null) {
                return;
            }
            handler60.post(new Runnable() {
                @Override
                public void run() {
                    if (FragTiDalSearchMain.this.vptrList != null) {
                        TiDalSearchMainAdapter adapter = getAdapter();
                        if (adapter == null) return;
                        if (adapter.getItems() != null) {
                            adapter.getItems().clear();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Blank keyword: nothing is sent, and loadmoreCompleted runs 100 ms later so a pull-up
        // gesture still ends.
        if (this.keyword.trim().length() == 0) {
            handler60.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
        } else {
            // loading is set before the request, so any other search call, on any tab, returns
            // early until a callback or stopLoading clears it.
            loading = true;
            this.vptrList.setVisibility(View.VISIBLE);
            this.searchMsg.setVisibility(View.GONE);
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            // Hides the loading dialog after 15 seconds even if no callback arrives; this timer
            // does not clear loading.
            handler60.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
                }
            }, 15000);
            // nothing left to load
            if (this.artistNextOffset == this.artistLoaded && this.artistNextOffset != 0) {
                // Reached when the last response's nextIndex equals the count loaded and is
                // non-zero, for example 70 and 70. On a fresh search both are 0, or artistLoaded
                // was reset to 0, so the request is sent instead.
                stopLoading();
            } else {
                // The offset is the number of artists already received and the limit is pageSize
                // (50); the type and size strings are passed as they stand.
                TiDalRequestAction.searchArtists(this.keyword, "artists", "160x107", this.artistLoaded, pageSize, artistListener);
            }
        }
    }

    private void searchTracks(String keyword) {
        // The hint is hidden even when the call is then dropped by the loading check.
        this.emptyHint.setVisibility(View.GONE);
        if (this.loading) return;
        clearPendingState();
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (handler60 == null) {
                return;
            }
            handler60.post(new Runnable() {
                @Override
                public void run() {
                    if (FragTiDalSearchMain.this.vptrList != null) {
                        TiDalSearchMainAdapter adapter = getAdapter();
                        if (adapter == null) return;
                        if (adapter.getItems() != null) {
                            adapter.getItems().clear();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        if (this.keyword.trim().length() == 0) {
            handler60.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
        } else {
            loading = true;
            this.vptrList.setVisibility(View.VISIBLE);
            this.searchMsg.setVisibility(View.GONE);
            String str = SkinResourcesUtils.resolveString("tidal_Loading____");
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), true, str);
            handler60.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
                }
            }, 15000);
            // nothing left to load
            if (this.trackNextOffset == this.trackLoaded && this.trackNextOffset != 0) {
                stopLoading();
            } else {
                // Offset trackLoaded and limit 50; the results arrive in trackListener.
                TiDalRequestAction.loadArtists(this.keyword, "tracks", "320x320", this.trackLoaded, pageSize, trackListener);
            }
        }
    }

    private void searchAlbums(String keyword) {
        this.emptyHint.setVisibility(View.GONE);
        if (this.loading) return;
        clearPendingState();
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (handler60 == null) {
                return;
            }
            handler60.post(new Runnable() {
                @Override
                public void run() {
                    if (FragTiDalSearchMain.this.vptrList != null) {
                        TiDalSearchMainAdapter adapter = getAdapter();
                        if (adapter == null) return;
                        if (adapter.getItems() != null) {
                            adapter.getItems().clear();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        if (this.keyword.trim().length() == 0) {
            handler60.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
        } else {
            loading = true;
            this.vptrList.setVisibility(View.VISIBLE);
            this.searchMsg.setVisibility(View.GONE);
            String str = SkinResourcesUtils.resolveString("tidal_Loading____");
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), true, str);
            handler60.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
                }
            }, 15000);
            // nothing left to load
            if (this.albumNextOffset == this.albumLoaded && this.albumNextOffset != 0) {
                stopLoading();
            } else {
                // Offset albumLoaded and limit 50; the results arrive in albumListener.
                TiDalRequestAction.loadAlbums(this.keyword, "albums", "320x320", this.albumLoaded, pageSize, albumListener);
            }
        }
    }

    private void searchPlaylists(String keyword) {
        this.emptyHint.setVisibility(View.GONE);
        if (this.loading) return;
        clearPendingState();
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (handler60 == null) {
                return;
            }
            handler60.post(new Runnable() {
                @Override
                public void run() {
                    if (FragTiDalSearchMain.this.vptrList != null) {
                        TiDalSearchMainAdapter adapter = getAdapter();
                        if (adapter == null) return;
                        if (adapter.getItems() != null) {
                            adapter.getItems().clear();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        if (this.keyword.trim().length() == 0) {
            handler60.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
        } else {
            loading = true;
            this.vptrList.setVisibility(View.VISIBLE);
            this.searchMsg.setVisibility(View.GONE);
            String str = SkinResourcesUtils.resolveString("tidal_Loading____");
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), true, str);
            handler60.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
                }
            }, 15000);
            // nothing left to load
            if (this.playlistNextOffset == this.playlistLoaded && this.playlistNextOffset != 0) {
                stopLoading();
            } else {
                // Offset playlistLoaded and limit 50; the results arrive in playlistListener.
                TiDalRequestAction.loadTracks(this.keyword, "playlists", "160x107", this.playlistLoaded, pageSize, playlistListener);
            }
        }
    }

    /**
     * Ends a search that had nothing left to fetch, in place of a request.
     */
    private void stopLoading() {
        if (handler60 == null) {
            // Without a handler the dialog and the gesture are ended directly on the calling
            // thread.
            WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            loadmoreCompleted();
        } else {
            // Drops every pending post on handler60, including the 15-second dialog timer just
            // scheduled and any queued list clear. It then posts one runnable that hides the
            // dialog, clears loading and ends the gesture.
            handler60.removeCallbacksAndMessages(null);
            handler60.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
        }
    }

    /**
     * Builds the result adapter and its two click handlers; both branch on tabIndex at click time,
     * so a click acts for the tab that is current then.
     */
    private TiDalSearchMainAdapter createAdapter() {
        TiDalSearchMainAdapter adapter = new TiDalSearchMainAdapter(getActivity());
        // In alarm-selection mode the rows hide their more button.
        adapter.setHideMoreButton(bAlarmMode);
        adapter.setOnAdapterItemClickListener(new TiDalSearchMainAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClick(int position, List<TiDalTracksBaseItem> items) {
                if (FragTiDalSearchMain.this.getAdapter() == null) return;
                TiDalTracksBaseItem item = items.get(position);

                // Artist row: opens the artist detail page with the row's artistId and explicit
                // flag, adds it to vfrag and detaches this page.
                if (FragTiDalSearchMain.this.tabIndex == 0) {//artists
                    FragTidalArtistDetail bp = new FragTidalArtistDetail();
                    TiDalMainBaseItem baseItem = new TiDalMainBaseItem();
                    baseItem.explicit = item.explicit;
                    baseItem.artistId = item.artistId;
                    bp.setArtistItem(baseItem, "artists");
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, bp, true);
                    FragTabUtils.detachFragment(getActivity(), FragTiDalSearchMain.this);
                } else if (FragTiDalSearchMain.this.tabIndex == 1) {//songs
                    // Track row: the whole list of items is converted to AlbumInfo for the play
                    // queue, dropping any item that converts to null.
                    List<AlbumInfo> itemList = new ArrayList<>();
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                        if (info != null) {
                            itemList.add(info);
                        }
                    }
                    AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(item);
                    // The queue source URL is built from the clicked track's songId and track
                    // fields, together with trackLoaded.
                    String url = TiDalRequestURLContent.orderedTracksUrl("tracks", info.songId + "", trackLoaded, info.track);
                    SourceItemBase baseTem = new SourceItemBase();
                    baseTem.name = info.title;
                    baseTem.source = "Tidal";
                    baseTem.searchUrl = url;
                    baseTem.loaded = false;

                    // In alarm mode the track becomes an alarm source instead of being played;
                    // otherwise the queue starts at position and the loading dialog is shown.
                    if (bAlarmMode) {
                        pushAlarmItem(baseTem, position);
                    } else {
                        MusicPushHelper.pushPlayQueue(baseTem, itemList, position, new Object[0]);
                        FragTiDalSearchMain.this.showPlayLoading();
                    }
                } else if (FragTiDalSearchMain.this.tabIndex == 2) {//albums
                    FragTabMyMusicTracksDetail bp = new FragTabMyMusicTracksDetail();
                    // Album rows are converted with fromAlbumInfo before the track list opens;
                    // playlist rows below pass the item as is.
                    bp.setTrackContext(TiDalTracksBaseItem.fromAlbumInfo(item), "albums", false, true);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, bp, true);
                    FragTabUtils.detachFragment(getActivity(), FragTiDalSearchMain.this);
                } else if (FragTiDalSearchMain.this.tabIndex == 3) {//playlists
                    FragTabMyMusicTracksDetail bp = new FragTabMyMusicTracksDetail();
                    bp.setTrackContext(item, "playlists", false, false);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, bp, true);
                    FragTabUtils.detachFragment(getActivity(), FragTiDalSearchMain.this);
                }
            }
        });
        // More button: converts the row list to AlbumInfo, sets which menu options the base class
        // offers, then opens the menu anchored to the list; a null or empty list opens nothing.
        adapter.setOnMoreItemClickListener(new TiDalSearchMainAdapter.OnMoreItemClickListener() {
            @Override
            public void onMoreItemClick(int position, List<TiDalTracksBaseItem> items) {
                if (items == null || items.size() <= 0) {
                    return;
                }
                int size = items.size();
                final List<AlbumInfo> mySongList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                    if (info != null) {
                        mySongList.add(info);
                    }
                }
                setAlbumInfos(mySongList, position);
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);
                setNextPlayOptionStatus();
                showDlg(vptrList);
            }
        });
        return adapter;
    }

    /**
     * Wraps the track's search URL in a ListInfoItem and hands it to the hosting activity; the
     * cast means this path needs an AlarmMusicSelectActivity as host.
     */
    private void pushAlarmItem(SourceItemBase baseItem, int index) {
        org.teleal.cling.support.playqueue.callback.model.ListInfoItem item = new org.teleal.cling.support.playqueue.callback.model.ListInfoItem();
        item.searchUrl = baseItem.searchUrl;
        // Stored one-based: a click on position 0 gives lastPlayIndex 1.
        item.lastPlayIndex = index + 1;
        AlarmContextItem contextItem = new AlarmContextItem("Tidal", item);
        contextItem.setKey(baseItem.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(contextItem);
    }

    /**
     * Returns the fragment's TiDalSearchMainAdapter, or null before vptrList exists. The headers
     * are added before setAdapter, so the list holds a HeaderViewListAdapter and the real adapter
     * is the one it wraps; the plain cast covers a list without headers.
     */
    private TiDalSearchMainAdapter getAdapter() {
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                return (TiDalSearchMainAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            }
            return (TiDalSearchMainAdapter) vptrList.getAdapter();
        }
        return null;
    }

    /**
     * Shows a tab's cached items without a request; the hint is shown only for a null or empty
     * list.
     */
    private void showResults(int tabIndex, List<TiDalTracksBaseItem> items) {
        TiDalSearchMainAdapter adapter = getAdapter();
        if (adapter == null) return;
        if (items != null && items.size() > 0) {
            this.emptyHint.setVisibility(View.GONE);
        } else {
            this.emptyHint.setVisibility(View.VISIBLE);
        }
        // The tab index doubles as the adapter display type, the same values the listeners pass.
        adapter.setDisplayType(tabIndex);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs a MusicContentPagersActivity host; it shows that activity's menu page, then the
     * loading dialog, which a post hides after 5 seconds.
     */
    private void showPlayLoading() {
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
        String str = SkinResourcesUtils.resolveString("tidal_Loading____");
        WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), true, str);
        handler60.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(FragTiDalSearchMain.this.getActivity(), false, null);
            }
        }, 5000);
    }

    /**
     * Clears every tab for a new keyword: the loaded counts go to 0 and the cached lists are
     * emptied in place. The NextOffset values stay, but with a loaded count of 0 the stop check
     * cannot pass, so the next search requests offset 0.
     */
    private void resetResults() {
        this.artistLoaded = 0;
        this.trackLoaded = 0;
        this.albumLoaded = 0;
        this.playlistLoaded = 0;
        if (artistItems != null) artistItems.clear();
        if (trackItems != null) trackItems.clear();
        if (albumItems != null) albumItems.clear();
        if (playlistItems != null)
            playlistItems.clear();
        if (vptrList != null) {
            TiDalSearchMainAdapter adapter = getAdapter();
            // Returning here skips only the adapter clear; the counts and caches are already
            // reset.
            if (adapter == null) return;
            if (adapter.getItems() != null) {
                adapter.getItems().clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Observer hook: every message gets the base handling, and a TYPE_FRAGMENT_HIDE message also
     * redraws the list on handler60's looper.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler60.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FragTiDalSearchMain.this.vptrList != null) {
                            TiDalSearchMainAdapter adapter = getAdapter();
                            if (adapter == null) return;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Calls FragTabUtils.releaseActivity, as the history popup's dismiss listener does.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        FragTabUtils.releaseActivity(getActivity());
    }
}
