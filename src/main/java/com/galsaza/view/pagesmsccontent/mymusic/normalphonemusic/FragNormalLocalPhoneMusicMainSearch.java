/*
 * Search screen over the phone's local music. It loads one page of songs, artists or albums from
 * MusicPageController on a worker thread and sorts it by pinyin. Back on the main thread it keeps
 * only the items matching the text typed in the search-history popup and hands them to one shared
 * list adapter. The radio group picks the kind, and searchType (0 songs, 1 artists, 2 albums) is
 * the shared state read by the history listener, the item-click handler and the late art refresh.
 * onCreateView must build the views before onActivityCreated sets the adapter and page items the
 * loaders depend on.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.phonemusic.LocalNormalPhoneMusicMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.chinesesort.PinyinComparator;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.ParseImgUrlUtil;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

/**
 * A single list and adapter serve all three tabs. Which data it shows depends on the last loader
 * to post its result, not on the widgets alone.
 */
public class FragNormalLocalPhoneMusicMainSearch extends FragTabLocBase implements IInitView {

    private View headerView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Chooses what the back button does: false pops the fragment back stack, true asks the pager
     * activity to show its left page instead.
     */
    private boolean fromPager = false;

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. Every loader thread posts its view updates and adapter calls through it.
     */
    protected Handler handler = new Handler();
    private Resources resources = null;

    private TextView emptyHintView = null;

    private DlgSearchHistory searchHistoryDlg;

    private CharacterParser characterParser;

    private RadioGroup radioGroup = null;
    private RadioButton songRadio = null;
    private RadioButton artistRadio = null;
    private RadioButton albumRadio = null;

    public int currentTab = 0;
    /**
     * 0 songs, 1 artists, 2 albums. It is set only in onTabChecked and read by the history
     * listener, the item-click handler, the art-refresh callbacks and highlightTab.
     */
    private int searchType = 0;

    /**
     * After a load finishes, each list holds the filtered result handed to the adapter, not the
     * whole page. For songs it also carries the section letters from assignSectionLetters.
     */
    private List<AlbumInfo> songList = null;
    private List<AlbumInfo> artistList = null;
    private List<AlbumInfo> albumList = null;

    /**
     * Request descriptors passed to MusicPageController.loadPage. They are created in
     * onActivityCreated, so a load started before then has no page to read.
     */
    private MusicSplitPageItem songPage;
    private MusicSplitPageItem artistPage;
    private MusicSplitPageItem albumPage;

    private TextView searchMsgView;
    private ImageView searchImage;
    private LinearLayout tabhostLayout;
    private RelativeLayout searchBox;
    RelativeLayout searchContainer;
    Button searchButton;

    public void setFromPager(boolean fromPager) {
        this.fromPager = fromPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog's current input text is the search key that every loader reads when it
        // filters, so this instance must live as long as the fragment.
        searchHistoryDlg = new DlgSearchHistory(getActivity(), "my_music_search");

        characterParser = CharacterParser.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. A view can have only one parent, so
        // it is detached from the old one first; adding a view that already has a parent throws
        // IllegalStateException.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_folder_detail_search, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup vg = (ViewGroup) cview.getParent();
                vg.removeView(cview);
            }
        }

        // Order matters: initView looks up the widgets that bindSlots attaches listeners to and
        // that initUtils then themes.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((PullableListViewWithControl) vptrList).setCanPullDown(false);
        ((PullableListViewWithControl) vptrList).setCanPullUp(false);

        // getListAdapter returns null until this runs, and every loader does nothing when the
        // adapter is null.
        vptrList.setAdapter(createAdapter());

        songPage = new MusicSplitPageItem(true, MusicPageController.getPageSize(),
                1, 2
        );
        // Songs take their count from MusicPageController.getPageSize(), while artists and albums
        // use a fixed 50.
        artistPage = new MusicSplitPageItem(true, 50,
                1, 0
        );
        albumPage = new MusicSplitPageItem(true, 50,
                1, 1
        );

        // Starts on the song kind, matching the first tab that highlightTab(0) marks during
        // theming.
        searchType = 0;
    }

    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();

        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);
        emptyHintView.setVisibility(View.GONE);
        searchMsgView = (TextView) cview.findViewById(R.id.vsearch_msg);
        searchImage= (ImageView) cview.findViewById(R.id.vsearch_img);
        searchContainer = (RelativeLayout) cview.findViewById(R.id.relayout1);
        searchButton = (Button) cview.findViewById(R.id.vearch_btn);
        // Builds a two-line HTML hint for Html.fromHtml. The break between the lines comes from
        // the <br> in the format string, since HTML rendering treats the appended newline as
        // whitespace.
        String find = SkinResourcesUtils.resolveString("search_Find_your_favorite_music") + "\n";
        String findColor; String typeColor;
        // With AppConfig.highlightSearchHint the first line takes the highlight color and the
        // second the primary text color; otherwise both shift one step down to primary and
        // secondary.
        if (AppConfig.highlightSearchHint) {
            findColor = MixTextImg.toHexColorString(GlobalUIConfig.highlightColor);
            typeColor = MixTextImg.toHexColorString(GlobalUIConfig.primaryTextColor);
        } else {
            findColor = MixTextImg.toHexColorString(GlobalUIConfig.primaryTextColor);
            typeColor = MixTextImg.toHexColorString(GlobalUIConfig.secondaryTextColor);
        }
        find = "<font color=" + findColor + ">" + find + "</font>";
        String type = "<font color=" + typeColor + ">" + (SkinResourcesUtils.resolveString("search_Search_for_") + (SkinResourcesUtils.resolveString("search_songs__artists_and_albums"))) + "</font>";
        String searchMessage = String.format("%s <br> %s",
                find, type);
        searchMsgView.setText(Html.fromHtml(searchMessage));
        searchMsgView.setVisibility(View.VISIBLE);
        searchImage.setVisibility(View.VISIBLE);
        tabhostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        // The tab bar stays hidden until a loader posts its first result, and that same step hides
        // the hint text and image.
        tabhostLayout.setVisibility(View.GONE);
        searchBox = (RelativeLayout) cview.findViewById(R.id.vsearch_box);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        songRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        artistRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        albumRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        songRadio.setText(SkinResourcesUtils.resolveString("search_Song"));
        artistRadio.setText(SkinResourcesUtils.resolveString("search_Artist"));
        albumRadio.setText(SkinResourcesUtils.resolveString("search_Album"));
        initPTRBox(cview);

        titleView.setText(SkinResourcesUtils.resolveString("search_Search"));
        searchButton.setText(SkinResourcesUtils.resolveString("search_Search"));
        emptyHintView.setText(SkinResourcesUtils.resolveString("search_No_search_result"));
        // Two empty indicators exist: the base empty view set here, and emptyHintView, which the
        // loaders toggle after each filter.
        setEmptyText(cview, SkinResourcesUtils.resolveString("search_No_search_result"));

        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // fromPager is set from outside through setFromPager. Without it the back button
                // pops the stack. When it is set but the activity is not a
                // MusicContentPagersActivity, the click does nothing.
                if (!fromPager) {
                    FragTabUtils.popBackStack2(getActivity());
                } else {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                    }
                }
            }

        });

        /**
         * disable pull to refresh
         */
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Both callbacks finish at once, so pulling never fetches data. This matches the
                // pull directions turned off on the list.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every check change reloads the chosen kind from the page controller, rather than
                // reusing the lists already loaded.
                onTabChecked(checkedId);
            }

        });

        searchHistoryDlg.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {

            @Override
            public void onHistoryItemSelected(SearchHistoryItem entry) {
                // Choosing a history entry does not read the entry. It reruns the loader for the
                // current kind, and that loader takes its key from the dialog's input text.
                if (searchType == 0) {
                    startLoadingSongs();
                } else if (1 == searchType) {
                    startLoadingArtists();
                } else if (2 == searchType) {
                    startLoadingAlbums();
                }
            }
        });

        searchBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the search box opens the popup and detaches this fragment. The dismiss
                // listener below then calls releaseActivity.
                searchHistoryDlg.show(v);

                FragTabUtils.detachFragment(getActivity(), FragNormalLocalPhoneMusicMainSearch.this);
            }
        });

        searchHistoryDlg.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragTabUtils.releaseActivity(getActivity());
            }
        });

        // This listener loads art for the row that scrolls into view and toggles the adapter's
        // scrolling flag.
        vptrList.setOnScrollListener(scrollListener);
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * Theme path used when AppConfig.useCustomTheme is off. The radio text colors switch between
     * secondary and selected by checked state.
     */
    private void applyThemeColors() {
        setEmptyViewColor(cview, GlobalUIConfig.primaryTextColor);

        tabhostLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);

        // GlobalConstant.primarySearchButtonText picks the primary text color for the search
        // button; otherwise it uses the secondary color.
        if (GlobalConstant.primarySearchButtonText) {
            searchButton.setTextColor(GlobalUIConfig.primaryTextColor);
        } else {
            searchButton.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        // searchContainer is checked for null here, while applyCustomTheme uses it without a
        // check.
        if (searchContainer != null) {
            searchContainer.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        }

        songRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.secondaryTextColor, GlobalUIConfig.selectedTextColor));
        artistRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.secondaryTextColor, GlobalUIConfig.selectedTextColor));
        albumRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.secondaryTextColor, GlobalUIConfig.selectedTextColor));

        highlightTab(0);
    }

    /**
     * Picks one of two theme paths. Only the non-custom path tints the search icon, using the icon
     * color when AppConfig.useIconColor is set and the secondary text color otherwise.
     */
    public void applyTheme() {
        if (AppConfig.useCustomTheme) {
            applyCustomTheme();
        } else {
            applyThemeColors();
            int color = GlobalUIConfig.secondaryTextColor;
            if (AppConfig.useIconColor) {
                color = GlobalUIConfig.iconColor;
            }
            Drawable draw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_available_search_an");
            // If the drawable or its tinted copy cannot be produced, the image keeps whatever the
            // layout gave it.
            if (draw != null) {
                Drawable draw2 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, draw, color);
                if (draw2 != null) {
                    searchImage.setImageDrawable(draw2);
                }
            }
        }
    }

    /**
     * Custom theme path. The search icon becomes a lit bitmap in the highlight color, the group
     * box is painted black and the tab bar padding is removed.
     */
    private void applyCustomTheme() {
        Drawable draw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_available_search_an");
        if (draw != null) {
            Bitmap bm = SkinResourcesUtils.createLightingBitmap(WAApplication.instance, draw, GlobalUIConfig.highlightColor);
            if (bm != null) {
                searchImage.setImageBitmap(bm);
            }

        }
        cview.findViewById(R.id.vheader).setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        cview.setBackgroundColor(GlobalUIConfig.backgroundColor);

        View vgroupbox = cview.findViewById(R.id.vgroupbox);
        if (vgroupbox != null) {
            vgroupbox.setBackgroundColor(resources.getColor(R.color.black));
        }

        LinearLayout linearLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        if (linearLayout != null) {
            linearLayout.setPadding(0, 0, 0, 0);
        }

        searchContainer.setBackgroundColor(GlobalUIConfig.secondaryTextColor);

        vptrList.setBackgroundColor(GlobalUIConfig.backgroundColor);
        // The divider uses the background color, so rows appear split by a 2-pixel gap in that
        // color rather than a visible line.
        vptrList.setDivider(new ColorDrawable(GlobalUIConfig.backgroundColor));
        vptrList.setDividerHeight(2);

        songRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.secondaryTextColor, GlobalUIConfig.selectedTextColor));
        artistRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.secondaryTextColor, GlobalUIConfig.selectedTextColor));
        albumRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.secondaryTextColor, GlobalUIConfig.selectedTextColor));

        highlightTab(0);
    }

    /**
     * Built lazily on first use and then reused. The same Drawable instance moves between the
     * three radio buttons.
     */
    Drawable tabBackground = null;

    private void highlightTab(int index) {
        if (tabBackground == null) {
            tabBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.highlightColor);
        }
        // All three backgrounds are cleared first so that only one tab ever carries the highlight.
        // An index outside 0 to 2 leaves none highlighted.
        songRadio.setBackground(null);
        artistRadio.setBackground(null);
        albumRadio.setBackground(null);
        if (tabBackground != null) {
            if (index == 0) {
                songRadio.setBackground(tabBackground);
            } else if (1 == index) {
                artistRadio.setBackground(tabBackground);
            } else if (2 == index) {
                albumRadio.setBackground(tabBackground);
            }
        }
    }

    /**
     * Called from the radio group listener with the checked button's id.
     */
    private void onTabChecked(int id) {
        // Scrolls the list back to the top before new data arrives, so the new kind is not shown
        // at the old position.
        vptrList.setSelectionAfterHeaderView();

        // An id matching none of the three leaves searchType as it was, but the tab highlight is
        // still reapplied.
        if (id == songRadio.getId()) {
            searchType = 0;
            startLoadingSongs();
        } else if (id == artistRadio.getId()) {
            searchType = 1;
            startLoadingArtists();
        } else if (id == albumRadio.getId()) {
            searchType = 2;
            startLoadingAlbums();
        }

        highlightTab(searchType);

    }

    /**
     * Shows the wait dialog on the main thread and does the page load on a new thread. The dialog
     * is dismissed inside the runnable that loadSongs posts.
     */
    private void startLoadingSongs() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadSongs();
            }
        });
        thread.start();
    }

    /**
     * Runs on a worker thread. The page is read and sorted here; filtering, section letters and
     * adapter updates happen in the posted runnable, and art URLs are resolved on a second thread.
     */
    private void loadSongs() {
        final LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
        if (adapter != null) {
            Collection<AlbumInfo> _container4 = MusicPageController.loadPage(songPage);
            if (_container4 != null) {
                List<AlbumInfo> list = new ArrayList<AlbumInfo>();
                list.addAll(_container4);

                // songList is replaced only when the page is non-null; otherwise the previous list
                // is kept, and the next check guarantees it is not null.
                songList = list;

                // The cache must be filled before sorting so the comparator can use stored pinyin
                // instead of converting each pair of titles again.
                cachePinyin(songPage, _container4);
            }

            if (songList == null) {
                songList = new ArrayList<AlbumInfo>();
            }
            Comparator<AlbumInfo> songComparator = getSongComparator();
            if (songComparator != null) {
                Collections.sort(songList, songComparator);
            }
            // The art thread gets its own list of the same AlbumInfo objects. It is unaffected
            // when the main thread reassigns songList, yet URIs it sets still reach the rows
            // shown.
            final List<AlbumInfo> loadedSongs = new ArrayList<AlbumInfo>(songList);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 显示列表
                    tabhostLayout.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);
                    searchImage.setVisibility(View.GONE);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    vptrBox.loadmoreCompleted();

                    // Matching is a case-insensitive substring test on the title. For example, key
                    // "LO" matches "Hello" because "hello".indexOf("lo") is 3. An empty key yields
                    // no matches at all, so the empty hint shows.
                    List<AlbumInfo> data = new ArrayList<AlbumInfo>();
                    String searchKey = searchHistoryDlg.getInputText();
                    if (!TextUtils.isEmpty(searchKey)) {
                        if (songList.size() > 0) {
                            for (AlbumInfo item : songList) {
                                if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().toLowerCase().indexOf(searchKey.toLowerCase()) != -1) {
                                    data.add(item);
                                }

                            }// for end
                        }
                    }

                    songList = data;

                    if (data.size() <= 0) {
                        LogsUtil.logVerbose("MUZO-UI", "本地音乐搜索为空!");
                        emptyHintView.setVisibility(View.VISIBLE);
                    } else {
                        emptyHintView.setVisibility(View.INVISIBLE);
                    }

                    adapter.setType(searchType);
                    // Only the song path assigns section letters; the artist and album results go
                    // to the adapter without them.
                    data = assignSectionLetters(data);
                    songList = data;
                    adapter.setAlbumList(songList);
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                }
            });


            Thread thread2 = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each item's albumArtUri is written in place on the same objects the adapter
                    // holds. The posted notify then redraws with the new URIs.
                    for (int i = 0; i < loadedSongs.size(); i++) {
                        loadedSongs.get(i).albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(loadedSongs.get(i));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The refresh is skipped if the user has moved to another tab since
                            // this load began, so that tab's data is not redrawn by a stale song
                            // load.
                            if (searchType == 0) {
                                LogsUtil.logVerbose("MUZO-UI", "本地音乐重刷图片!");
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }// run end

            });// Get Image URL end
            thread2.start();
        }

    }

    private void startLoadingArtists() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadArtists();
            }
        });
        thread.start();
    }

    /**
     * Same flow as loadSongs, except the list is always new: a null page leaves it empty rather
     * than keeping the previous artists.
     */
    private void loadArtists() {
        final LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
        if (adapter != null) {
            Collection<AlbumInfo> _container4 = MusicPageController.loadPage(artistPage);
            final List<AlbumInfo> list = new ArrayList<AlbumInfo>();
            if (_container4 != null) {
                list.addAll(_container4);
                cachePinyin(artistPage, _container4);
            }

            Comparator<AlbumInfo> comparator = getArtistComparator();
            if (comparator != null) {
                Collections.sort(list, comparator);
            }

            artistList = list;
            adapter.setScrolling(false);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 显示列表
                    tabhostLayout.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);
                    searchImage.setVisibility(View.GONE);
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    List<AlbumInfo> data = new ArrayList<AlbumInfo>();
                    String searchKey = searchHistoryDlg.getInputText();
                    if (!TextUtils.isEmpty(searchKey)) {
                        if (artistList.size() > 0) {
                            for (AlbumInfo item : artistList) {
                                // Case-insensitive substring match on the artist name. Items with
                                // an empty or null artist never match.
                                if (!TextUtils.isEmpty(item.getArtist()) && item.getArtist().toLowerCase().indexOf(searchKey.toLowerCase()) != -1) {
                                    data.add(item);
                                }
                            }// for end
                        }
                    }

                    artistList = data;

                    if (data.size() <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    } else {
                        emptyHintView.setVisibility(View.INVISIBLE);
                    }

                    adapter.setType(searchType);
                    adapter.setAlbumList(artistList);
                    adapter.notifyDataSetChanged();

                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();
                }
            });
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(list.get(i));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws only while the artist tab is still current.
                            if (1 == searchType) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }// run end

            });// Get Image URL end
            thread.start();
        }
    }

    private void startLoadingAlbums() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadAlbums();
            }
        });
        thread.start();
    }

    /**
     * Same flow as loadArtists, keyed on album names, with a page index that is reset and
     * advanced.
     */
    private void loadAlbums() {
        final LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
        if (adapter != null) {
            // Each album search reads the first page again.
            albumPage.pageIndex = 1;
            Collection<AlbumInfo> _container4 = MusicPageController.loadPage(albumPage);
            final List<AlbumInfo> list = new ArrayList<AlbumInfo>();
            if (_container4 != null) {
                list.addAll(_container4);
                cachePinyin(albumPage, _container4);
            }

            Comparator<AlbumInfo> comparator = getAlbumComparator();
            if (comparator != null) {
                Collections.sort(list, comparator);
            }

            albumList = list;

            // The index moves on only when the page returned items. For example, a page of 50 sets
            // it to 2, but the next album search resets it to 1 before loading.
            if (_container4 != null && _container4.size() > 0) {
                albumPage.pageIndex++;
            }
            adapter.setScrolling(false);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 显示列表
                    tabhostLayout.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);
                    searchImage.setVisibility(View.GONE);
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    List<AlbumInfo> data = new ArrayList<AlbumInfo>();
                    String searchKey = searchHistoryDlg.getInputText();
                    if (!TextUtils.isEmpty(searchKey)) {
                        //搜索
                        if (albumList.size() > 0) {
                            for (AlbumInfo item : albumList) {
                                // Case-insensitive substring match on the album name. Empty or
                                // null album names are skipped.
                                if (!TextUtils.isEmpty(item.getAlbum()) && item.getAlbum().toLowerCase().indexOf(searchKey.toLowerCase()) != -1) {
                                    data.add(item);
                                }// 比较数据
                            }// for end
                        }
                    }

                    albumList = data;

                    if (data.size() <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    } else {
                        emptyHintView.setVisibility(View.INVISIBLE);
                    }

                    adapter.setType(searchType);
                    adapter.setAlbumList(albumList);
                    adapter.notifyDataSetChanged();

                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();

                }// run end
            });// handler
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(list.get(i));
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws only while the album tab is still current.
                            if (2 == searchType) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });// 更新ImageURL

                }// run end

            });// Get Image URL end
            thread.start();
        }
    }

    /**
     * Pushes the whole shown list as a play queue starting at the tapped position. It describes
     * the source as the remote-local type with an empty search URL and not loaded. getActivity()
     * must be a MusicContentPagersActivity here, or the cast throws ClassCastException.
     */
    protected void playFromList(int position, List<AlbumInfo> albums) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.name = IPlayQueueType.remoteLocalName;
        sourceItem.source = IPlayQueueType.remoteLocalName;
        sourceItem.searchUrl = "";
        sourceItem.loaded = false;

        MusicPushHelper.pushPlayQueue(
                sourceItem,
                albums, position, new Object[0]
        );

        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
    }

    /**
     * Prepares the options dialog for one row. Deleting is always turned off, and the singer and
     * album entries depend on the row's data.
     */
    public void showItemOptions(final int position, final List<AlbumInfo> list) {
        setAlbumInfos(list, position);

        setDelOption(false);

        setFavoriteOption();
        AlbumInfo item = list.get(position);
        // The singer option shows only for a non-null artist that is not blank and not "<UNKNOWN>"
        // in any letter case. For example, "<unknown>" upper-cases to "<UNKNOWN>" and hides the
        // option.
        if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }

        // The same three tests decide the album option, applied to the album name.
        if (item.album != null &&
                !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }

        showDlg(vptrList);
    }

    private LocalNormalPhoneMusicMainAdapter createAdapter() {
        final LocalNormalPhoneMusicMainAdapter adapter = new LocalNormalPhoneMusicMainAdapter(getActivity());
        adapter.setOnAlbumItemMoreClickListener(new LocalNormalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {
            @Override
            public void onMoreClick(final int position, final List<AlbumInfo> listArray) {
                showItemOptions(position, listArray);
            }
        });

        adapter.setOnAdapterItemClickListener(new LocalNormalPhoneMusicMainAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(final int position, final List<AlbumInfo> listArray) {
                // What a tap does depends on searchType at click time: songs play, artists open
                // the artist detail page and albums open the album detail page.
                if (searchType == 0) {
                    playFromList(position, listArray);
                } else if (searchType == 1) {
                    // 进入artistName对应的list
                    FragNormalLocalMusicArtistDetails fragment = new FragNormalLocalMusicArtistDetails();
                    // The artist page is keyed by the raw artist string. The new fragment is added
                    // before this one is detached.
                    fragment.setArtistName(listArray.get(position).artist);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);

                    FragTabUtils.detachFragment(getActivity(), FragNormalLocalPhoneMusicMainSearch.this);
                } else if (searchType == 2) {
                    // 进入albumArr 对应的 list
                    FragNormalLocalMusicAlbumDetails fragment = new FragNormalLocalMusicAlbumDetails();
                    // The album page receives the album name through setKeyword.
                    fragment.setKeyword(listArray.get(position).album);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
                    FragTabUtils.detachFragment(getActivity(), FragNormalLocalPhoneMusicMainSearch.this);
                }
            }
        });
        return adapter;
    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter when headers or footers exist, so the
     * wrapper is unwrapped to reach the real adapter. Before the list view exists it returns null.
     */
    private LocalNormalPhoneMusicMainAdapter getListAdapter() {
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                return (LocalNormalPhoneMusicMainAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            } else {
                return (LocalNormalPhoneMusicMainAdapter) vptrList.getAdapter();
            }
        }

        return null;
    }

    /**
     * Loads art only for the first visible row, into its icon view. Any change of scroll state
     * sets the adapter's scrolling flag, and an item scrolling in clears it.
     */
    ScrollImageAdapterListener scrollListener = new ScrollImageAdapterListener() {
        @Override
        public void onScrollUpdated(final AbsListView view, final int scrollState, final int first, final int prev) {

        }

        @Override
        public void onItemScrolledIn(final AbsListView view, final int firstVisibleItem) {
            LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
            if (adapter != null) {
                adapter.setScrolling(false);

                final ImageView imageView = FragTabPTRBase.getDestImageView(vptrList, firstVisibleItem, R.id.vicon);
                if (imageView != null) {
                    AlbumInfo item = (AlbumInfo) adapter.getItem(firstVisibleItem);
                    if (item != null) {
                        // Requests a square bitmap sized by the width_80 dimension. The adapter's
                        // placeholder serves as both placeholder and error image, and the disk
                        // cache keeps the source.
                        int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
                        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                                .setSkipMemoryCache(false)
                                .setAsBitmap(true)
                                .setPlaceHolderResId(adapter.getPlaceholderResId())
                                .setErrorResId(adapter.getPlaceholderResId())
                                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                .setSize(overrideSize)
                                .build();
                        GlideMgtUtil.loadStringRes(getActivity(), imageView, item.albumArtUri, config, null);
                    }
                }
            }
        }

        @Override
        public void onScrollStateUpdated(final AbsListView view, final int scrollState) {
            LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
            if (adapter != null) {
                adapter.setScrolling(true);
            }
        }
    };

    /**
     * Sorts by the pinyin cached for each title, ignoring case. For example, cached "Zhou" and
     * "an" order "an" first, though plain compareTo would put 'Z' (90) before 'a' (97). If either
     * title has no entry, including a null title, the raw titles are compared with
     * PinyinComparator instead.
     */
    protected Comparator<AlbumInfo> getSongComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareTitles(lhs, rhs);
            }

            public int compareTitles(AlbumInfo lhs, AlbumInfo rhs) {
                String pinyin1 = pinyinCache.get(lhs.title);
                String pinyin2 = pinyinCache.get(rhs.title);
                if (pinyin1 == null || pinyin2 == null) {
                    return PinyinComparator.compareByPinyin(lhs.title, rhs.title);
                }

                return pinyin1.compareToIgnoreCase(pinyin2);
            }
        };
    }

    /**
     * Same rule as the song comparator, applied to album names.
     */
    protected Comparator<AlbumInfo> getAlbumComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareAlbums(lhs, rhs);
            }

            public int compareAlbums(AlbumInfo lhs, AlbumInfo rhs) {
                String pinyin1 = pinyinCache.get(lhs.album);
                String pinyin2 = pinyinCache.get(rhs.album);
                if (pinyin1 == null || pinyin2 == null) {
                    return PinyinComparator.compareByPinyin(lhs.album, rhs.album);
                }

                return pinyin1.compareToIgnoreCase(pinyin2);
            }
        };
    }

    /**
     * Same rule as the song comparator, applied to artist names.
     */
    protected Comparator<AlbumInfo> getArtistComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareArtists(lhs, rhs);
            }

            public int compareArtists(AlbumInfo lhs, AlbumInfo rhs) {
                String pinyin1 = pinyinCache.get(lhs.artist);
                String pinyin2 = pinyinCache.get(rhs.artist);
                if (pinyin1 == null || pinyin2 == null) {
                    return PinyinComparator.compareByPinyin(lhs.artist, rhs.artist);
                }

                return pinyin1.compareToIgnoreCase(pinyin2);
            }
        };
    }

    /** Map holding pinyin string associated with the song, artist, album name */
    public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * The parameter shadows the songPage field, and artist and album pages pass through it too.
     * The key is chosen by the page type, so a type other than 0, 1 or 2 caches nothing.
     */
    private void cachePinyin(final MusicSplitPageItem songPage, final Collection<AlbumInfo> result) {
        for (AlbumInfo item : result) {
            if (songPage == null) {
                continue;
            }
            if (item == null) {
                continue;
            }
            String key = null;
            // page type: 2 songs, 0 artists, 1 albums
            if (songPage.type == 2) {
                key = item.title;
            } else if (songPage.type == 0) {
                key = item.artist;
            } else if (songPage.type == 1) {
                key = item.album;
            }
            if (key == null) {
                continue;
            }
            // Names already cached are skipped, so repeated searches do not go back to the pinyin
            // store.
            if (pinyinCache.containsKey(key)) {
                continue;
            }

            // LocalPinyin is asked first. On a miss the pinyin is computed with an empty separator
            // and written back to LocalPinyin before it is cached here.
            String pinyin = LocalPinyin.getPinyin(key);
            if (pinyin == null) {
                pinyin = PinyinUtil.toPinyinWithSeparator(key, "");
                if (pinyin != null) {
                    LocalPinyin.insertPinyin(key, pinyin);
                }
            }
            if (pinyin != null) {
                pinyinCache.put(key, pinyin);
            }
        }
    }

    /**
     * Works on titles for every item, even if called with artist or album results. Each item is
     * changed in place and copied into a new list in the same order; a null input returns null.
     */
    private List<AlbumInfo> assignSectionLetters(final List<AlbumInfo> songList2) {
        if (songList2 == null) {
            return null;
        }

        List<AlbumInfo> sortList = new ArrayList<AlbumInfo>();

        // 汉字转换成拼音
        CharacterParser characterParser = this.characterParser;
        String pinyin;
        String sortString;
        AlbumInfo item;
        for (int i = 0; i < songList2.size(); i++) {
            item = songList2.get(i);
            item.setSortKey(songList2.get(i).getTitle());
            pinyin = characterParser.convert(songList2.get(i).getTitle());

            sortString = "";
            if (!StringUtils.isEmpty(pinyin)) {
                // Only the first character of the converted title counts. For example, a title
                // starting with "7" gives "7", which fails the A–Z test and becomes "#". An empty
                // conversion also gives "#".
                sortString = pinyin.substring(0, 1).toUpperCase();
            }

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
                sortList.add(item);
            } else {
                item.setSortLetters("#");
                sortList.add(item);
            }
        }

        return sortList;
    }

    /*************************************
     * 多界面管理：隐藏时调用
     ************************************/
    private void refreshIfVisible() {
        // Posts to the main thread because the adapter and empty view may only be touched there.
        // An empty adapter shows the empty view; with data on the song tab, the last filtered
        // songList is reinstalled.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocalNormalPhoneMusicMainAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        if (adapter.getAlbumList() == null || adapter.getAlbumList().size() <= 0) {
                            showEmptyView(true);
                        } else {
                            if (searchType == 0) {
                                adapter.setScrolling(false);
                                adapter.setAlbumList(songList);
                                adapter.notifyDataSetChanged();
                            }
                            showEmptyView(false);
                        }
                    }

                }// end of run
            });
        }
    }// end of refreshIfVisible

    /**
     * Observer callback. It reacts only to a MessageMenuObject of type TYPE_FRAGMENT_HIDE and
     * ignores every other notice.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menu = (MessageMenuObject) data;
            if (menu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshIfVisible();
            }
        }
    }
}
