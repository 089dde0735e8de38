/*
 * Runs the Qobuz catalogue search screen: it keeps one flat list of rows, made of a search-box row
 * and then album, track, artist and playlist sections, which QobuzMainSearchAdapter renders.
 * Tapping the search box opens the search history popup, and picking an entry calls performSearch,
 * which sends one request for the first pageSize hits. requestCallBack then calls
 * buildSearchResults to rebuild resultItems and refreshResultList to redraw it. The click handlers
 * turn a list position back into an index inside the section's data holder, so their arithmetic
 * must follow the row order that buildSearchResults produces. The per-track "more" path loads the
 * user's favourite tracks before it shows the options dialog, so the favourite option can be
 * labelled as add or delete.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.adapter.qobuz.QobuzMainSearchAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArticlesData;
import com.galsaza.model.qobuz.search.SearchArtistsData;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchBoxItem;
import com.galsaza.model.qobuz.search.SearchMainItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.dlg.DlgSongOptions;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Uses cview, bShowDlg, dlgSongOptions, moptionList and queueItem without declaring them, so they
 * come from the FragQobuzBase hierarchy and are shared with its dialog and queue logic.
 */
public class FragQobuzSearchMain
        extends FragQobuzBase
        implements IInitView {

    /**
     * Serves both as the request limit and as the threshold that decides whether a section gets a
     * "See all" footer row, so the offset formulas in the click handlers depend on it too.
     */
    private static int pageSize = 3;
    private Button moreButton;
    private Handler handler = new Handler();
    private Resources resources = null;
    private PTRListView listView = null;
    private Button backButton = null;
    private TextView titleView = null;
    private TextView searchMsgView = null;
    private TextView emptyHintView = null;
    private RelativeLayout infoLayout = null;

    /**
     * Set while a search request is in flight, so that performSearch ignores new keywords until a
     * callback clears it.
     */
    private boolean requesting = false;
    /**
     * Holds the last keyword actually sent. It is reused for "See all" pages, the no-results hint
     * and the play queue search URL, and it stops a repeat search for the same text.
     */
    private String keyword = "";
    private QobuzMainSearchAdapter searchAdapter = null;
    private String noResultsFormat = "";
    /**
     * Index into the items of the section being acted on: tracksData for play and the options
     * dialog, artistsData or playlistsData for their detail pages.
     */
    private int selectedIndex = 0;
    /**
     * Backs the adapter directly. Row 0 is always searchBoxItem, and the section rows follow in
     * the order buildSearchResults adds them.
     */
    private List<QobuzBaseItem> resultItems = new ArrayList<>();
    /**
     * Replaced on each successful search, and read afterwards to work out row offsets and to fetch
     * the tapped item.
     */
    private SearchAlbumsData albumsData = new SearchAlbumsData();
    private SearchArtistsData artistsData = new SearchArtistsData();
    private SearchTracksData tracksData = new SearchTracksData();
    private SearchArticlesData articlesData = new SearchArticlesData();
    private SearchPlaylistsData playlistsData = new SearchPlaylistsData();
    private DlgSearchHistory historyDialog;
    /**
     * One shared instance, so that every rebuild of resultItems puts the same search-box row back
     * at position 0.
     */
    private QobuzBaseItem searchBoxItem = new SearchBoxItem();

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClicked(v);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        // The history popup is created once per fragment instance, and its listeners are attached
        // in bindSlots.
        historyDialog = new DlgSearchHistory(getActivity(), "qobuz_search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in cview and reused, so setup and the list contents survive
        // later onCreateView calls on the same fragment.
        if(cview == null)
        {
            cview = inflater.inflate(R.layout.frag_qobuz_search_main, container, false);
            initView();
            // Must run after initView, because it attaches listeners to searchAdapter and
            // backButton, which initView creates.
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the history popup when the fragment pauses; its dismiss listener then releases
        // the activity hold taken when it was opened.
        if (historyDialog != null && historyDialog.isShowing()) {
            historyDialog.dismiss();
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        searchMsgView = (TextView) cview.findViewById(R.id.vsearch_msg);
        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);
        infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);

        titleView.setText((SkinResourcesUtils.resolveString("qobuz_Qobuz") + " " + SkinResourcesUtils.resolveString("qobuz_Search")).toUpperCase());

        // The hint text and icon depend only on whether the Wi-Fi radio is enabled when the view
        // is built. The check is not repeated later.
        WifiManager wm = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnabled = wm.isWifiEnabled();
        if (wifiEnabled) {
            searchMsgView.setText(SkinResourcesUtils.resolveString("qobuz_Search_the_entire_Qobuz_catalogue_for_albums__tracks__artists_and_playlists_"));

            Drawable topDrawable = getResources().getDrawable(R.drawable.icon_available_search);
            // setCompoundDrawables draws a drawable using its own bounds, so they are set to its
            // minimum size first.
            topDrawable.setBounds(0, 0,
                    topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, topDrawable, null, null);

        } else {
            searchMsgView.setText(SkinResourcesUtils.resolveString("qobuz_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));

            Drawable topDrawable = getResources().getDrawable(R.drawable.icon_not_available_search);
            topDrawable.setBounds(0, 0,
                    topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, topDrawable, null, null);
        }

        // Format string into which the keyword is put with String.format whenever the no-results
        // hint is shown.
        noResultsFormat = SkinResourcesUtils.resolveString("qobuz_No_matching_results_for_______");
        emptyHintView.setVisibility(View.GONE);

        ((SearchBoxItem) searchBoxItem).itemType = 0;
        // Puts the search-box row at position 0 before any search, so the user has a row to tap
        // that opens the history popup.
        resultItems.add(searchBoxItem);

        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        // The adapter receives the same resultItems list, and later refreshes pass this list again
        // after it has been rebuilt in place.
        searchAdapter = new QobuzMainSearchAdapter(getActivity(), this);
        searchAdapter.setItems(resultItems);
        listView.setAdapter(searchAdapter);

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        searchAdapter.setOnItemClickedListener(new QobuzMainSearchAdapter.IOnItemClickedListenerImp() {
            @Override
            public void onItemClick(int position) {

                // itemType decides the action: 1 is a section header and does nothing, 2 is a "See
                // all" footer, and -1 is a result row.
                QobuzBaseItem item = resultItems.get(position);
                int albumCount, artistCount;
                if (item instanceof SearchAlbumsItem) {
                    SearchAlbumsItem albumsItem = (SearchAlbumsItem) item;
                    if (albumsItem.itemType == 1) {

                    } else if (albumsItem.itemType == 2) {
                        // "See all" opens a full list for the current keyword, handled by a
                        // separate fragment that does its own paging.
                        FragSeeAllAlbums frag = new FragSeeAllAlbums();
                        frag.setKeyword(keyword);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    } else if (albumsItem.itemType == -1) {
                        //详情页
                        FragNewReleaseDetail frag = new FragNewReleaseDetail();
                        // Converts the search album into a new-release item, because the detail
                        // page takes only that type.
                        frag.setReleaseItem(albumsItem.toNewReleaseItem(albumsItem));
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (item instanceof SearchTracksItem) {
                    SearchTracksItem tracksItem = (SearchTracksItem) item;
                    if (tracksItem.itemType == 1) {

                    } else if (tracksItem.itemType == 2) {
                        FragSeeAllTracks frag = new FragSeeAllTracks();
                        frag.setKeyword(keyword);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    } else if (tracksItem.itemType == -1) {

                        // rows in front of the first track: search box, album section and tracks header
                        albumCount = 0;
                        artistCount = 0;
                        if (albumsData.items != null) {
                            if (albumsData.items.size() <= 0) {
                                albumCount = 1;
                            } else {
                                if (albumsData.total <= pageSize) {
                                    albumCount = 2 + albumsData.items.size();
                                } else {
                                    albumCount = 3 + albumsData.items.size();
                                }
                            }
                        } else {
                            albumCount = 1;
                        }


                        // albumCount also counts the tracks header. With 3 albums shown out of 10,
                        // albumCount = 3 + 3 = 6: row 0 is the box, 1 the albums header, 2-4 the
                        // albums, 5 the footer, 6 the tracks header. So row 7 becomes 7 - 7 =
                        // track index 0. With no albums, albumCount = 1 and row 2 maps to 0.
                        position = position - (1 + albumCount);
                        selectedIndex = position;
                        // Plays the track list starting at the tapped track; selectedIndex is
                        // stored too, so later option actions point at the same track.
                        pushToDevice(position);
                    }

                } else if (item instanceof SearchArtistsItem) {
                    SearchArtistsItem artistsItem = (SearchArtistsItem) item;
                    if (artistsItem.itemType == 1) {

                    } else if (artistsItem.itemType == 2) {
                        FragSeeAllArtists frag = new FragSeeAllArtists();
                        frag.setKeyword(keyword);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    } else if (artistsItem.itemType == -1) {
                        //详情页
                        albumCount = 0;
                        artistCount = 0;
                        if (albumsData.items != null) {
                            if (albumsData.items.size() <= 0) {
                                albumCount = 1;
                            } else {
                                if (albumsData.total <= pageSize) {
                                    albumCount = 2 + albumsData.items.size();
                                } else {
                                    albumCount = 3 + albumsData.items.size();
                                }
                            }
                        } else {
                            albumCount = 1;
                        }

                        // Here artistCount holds the track rows, the track footer if there is one,
                        // and the next header. With 3 of 10 tracks it is 2 + 3 = 5. If there are
                        // no tracks it stays 0, and the extra 1 already in albumCount then stands
                        // for the artists header.
                        if (tracksData.items != null) {
                            if (tracksData.items.size() <= 0) {

                            } else {
                                if (tracksData.total <= pageSize) {
                                    artistCount = 1 + tracksData.items.size();
                                } else {
                                    artistCount = 2 + tracksData.items.size();
                                }
                            }
                        }

                        // Worked case with 3 of 10 albums and 3 of 10 tracks: 1 + 6 + 5 = 12. Rows
                        // 7-9 are tracks, 10 the tracks footer, 11 the artists header, so row 12
                        // is artist index 0.
                        position = position - (1 + albumCount + artistCount);
                        selectedIndex = position;
                        FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
                        // selectedIndex must land inside artistsData.items, which holds only the
                        // artist rows that buildSearchResults added.
                        SearchArtistsItem searchArtistsItem = artistsData.items.get(selectedIndex);
                        QobuzNewReleasesItem artistItem = searchArtistsItem.toNewReleaseItem(searchArtistsItem);
                        // The artist name is copied over after the conversion, so the artist page
                        // gets it from the search item.
                        artistItem.artistName = searchArtistsItem.artistName;
                        frag.setArtistItem(artistItem);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (item instanceof SearchPlaylistsItem) {
                    SearchPlaylistsItem playlistsItem = (SearchPlaylistsItem) item;
                    if (playlistsItem.itemType == 1) {

                    } else if (playlistsItem.itemType == 2) {
                        FragSeeAllPlaylists frag = new FragSeeAllPlaylists();
                        frag.setKeyword(keyword);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    } else if (playlistsItem.itemType == -1) {
                        //详情页
                        albumCount = 0;
                        artistCount = 0;
                        int articleCount = 0;
                        if (albumsData.items != null) {
                            if (albumsData.items.size() <= 0) {
                                albumCount = 1;
                            } else {
                                if (albumsData.total <= pageSize) {
                                    albumCount = 2 + albumsData.items.size();
                                } else {
                                    albumCount = 3 + albumsData.items.size();
                                }
                            }
                        } else {
                            albumCount = 1;
                        }

                        if (tracksData.items != null) {
                            if (tracksData.items.size() <= 0) {

                            } else {
                                if (tracksData.total <= pageSize) {
                                    artistCount = 1 + tracksData.items.size();
                                } else {
                                    artistCount = 2 + tracksData.items.size();
                                }
                            }
                        }

                        // Artists are counted the same way as tracks: their rows, the footer when
                        // total exceeds pageSize, and the next header. They are added onto
                        // artistCount.
                        if (artistsData.items != null) {
                            if (artistsData.items.size() <= 0) {

                            } else {
                                if (artistsData.total <= pageSize) {
                                    artistCount += (1 + artistsData.items.size());
                                } else {
                                    artistCount += (2 + artistsData.items.size());
                                }
                            }
                        }

                        // buildSearchResults never adds article rows or replaces articlesData, so
                        // this term depends only on what articlesData held when it was created.
                        if (articlesData != null && articlesData.items != null) {
                            if (articlesData.items.size() <= 0) {

                            } else {
                                if (articlesData.total < pageSize) {
                                    articleCount += (1 + articlesData.items.size());
                                } else {
                                    articleCount += (2 + articlesData.items.size());
                                }
                            }
                        }

                        // With 3 of 10 in albums, tracks and artists and no articles: 1 + 6 + 10 +
                        // 0 = 17. Rows 16 is the playlists header, so row 17 is playlist index 0.
                        position = position - (1 + albumCount + artistCount + articleCount);

                        selectedIndex = position;

                        FragPlaylistDetail frag = new FragPlaylistDetail();
                        new SearchPlaylistsItem();
                        SearchPlaylistsItem searchPlalistsItem = playlistsData.items.get(selectedIndex);
                        // Converts to a playlist item for the detail page; the extra true argument
                        // is passed as the page expects it.
                        frag.setPlaylist(searchPlalistsItem.toPlaylistItem(searchPlalistsItem), true);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (item instanceof SearchBoxItem) {
                    // holdActivity is paired with releaseActivity in the popup's dismiss listener
                    // below.
                    historyDialog.show(cview);
                    FragTabUtils.holdActivity(getActivity(), FragQobuzSearchMain.this);
                }
            }
        });


        searchAdapter.setOnItemMoreClickedListener(new QobuzMainSearchAdapter.IOnItemMoreClickedListenerImp() {
            @Override
            public void onItemMoreClick(int position) {
                // The "more" button exists only on track rows, so only the album section lies
                // before them. albumCount counts album header, album rows and album footer, and
                // the extra 1 + 1 covers the search box and the tracks header.
                int albumCount = 0;

                if (albumsData.items != null && albumsData.items.size() > 0) {
                    if (albumsData.total <= pageSize) {
                        albumCount = 1 + albumsData.items.size();
                    } else {
                        albumCount = 2 + albumsData.items.size();
                    }
                }

                // With 3 of 10 albums: albumCount = 2 + 3 = 5, so row 7 maps to 7 - 7 = track
                // index 0. With no albums, row 2 maps to 0.
                position = position - (1 + 1 + albumCount);
                selectedIndex = position;
                // The options dialog does not open here. It opens only after the favourites
                // request returns, in requestTracks.
                showTrackOptionDialog();
            }
        });

        historyDialog.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemSelected(final SearchHistoryItem item) {
                // Hides the hint and intro message and shows the info layout on the handler's
                // thread, then starts the search.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        emptyHintView.setVisibility(View.GONE);
                        searchMsgView.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                });

                performSearch(item.keyword);
            }
        });

        historyDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Releases the hold taken when the popup was shown, however the popup is closed.
                FragTabUtils.releaseActivity(getActivity());
            }
        });
    }

    private void onViewClicked(View v) {
        if (backButton == v) {
            // The back button is the only view routed here through clickListener.
            FragTabUtils.popBackStack2(getActivity());
        }
    }

    private void pushToDevice(int index) {
        // Describes the queue to the player as a Qobuz search for the current keyword, at the
        // user's saved streaming quality.
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.source = "Qobuz";
        sourceItem.name = keyword;
        sourceItem.quality = QobuzSharedPreference.getInstance().getStreamingQuality() + "";
        // The URL repeats the first search page: limit pageSize, offset 0, with the keyword and
        // auth token URL-encoded.
        sourceItem.searchUrl = String.format(QobuzRequestAction.httpBase + "catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                pageSize, 0, encodeQueryValue(keyword), "YOUR_QOBUZ_APP_ID", encodeQueryValue(QobuzSharedPreference.getInstance().getUserInfo().userAuthToken));
        List<AlbumInfo> albumInfoList = new ArrayList<>();
        // Adds one empty AlbumInfo per loaded track. The list carries only the track count, and
        // index picks the starting entry.
        for (int i = 0; i < tracksData.items.size(); i++) {
            AlbumInfo item = new AlbumInfo();
            albumInfoList.add(item);
        }
        MusicPushHelper.pushPlayQueue(sourceItem, albumInfoList, index);
        withWaiting3sShowing();
    }

    /**
     * Returns "" for null. Otherwise it uses form encoding, for example "a b&c" becomes "a+b%26c".
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the empty-string fallback in
            // the catch is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Appends five track options, of types 3 to 7, to moptionList: favourite toggle, add to
     * playlist, play next, see artist and see album. position holds a drawable id, and
     * onOptionClicked dispatches on optionType.
     */
    private void showLogoutDialog() {
        SongOptionItem option0 = new SongOptionItem();
        option0.checked = true;
        option0.enabled = true;
        option0.optionType = 3;
        // isFavorite must already have been set by requestTracks, or the label and the action
        // chosen on click will not match the track's real state.
        if (isFavorite) {
            option0.position = R.drawable.icon_option0;
            option0.label = SkinResourcesUtils.resolveString("qobuz_Delete_from_Favorites");
        } else {
            option0.position = R.drawable.icon_option1;
            option0.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Favorites");
        }

        moptionList.add(option0);

        SongOptionItem option1 = new SongOptionItem();
        option1.checked = true;
        option1.enabled = true;
        option1.optionType = 4;
        option1.position = R.drawable.icon_option2;
        option1.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Playlists");
        moptionList.add(option1);

        SongOptionItem option2 = new SongOptionItem();
        option2.checked = true;
        option2.enabled = true;
        option2.optionType = 5;
        option2.position = R.drawable.icon_option3;
        option2.label = SkinResourcesUtils.resolveString("qobuz_Play_next");
        DeviceItem device = WAApplication.instance.currentDevice;
        // "Play next" is enabled only when a device is selected and its current track source
        // contains SONGLIST-NETWORK or SONGLIST-LOCAL.
        if (device != null && (device.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK") || device.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL"))) {
            option2.enabled = true;
        } else {
            option2.enabled = false;
        }
        moptionList.add(option2);

        SongOptionItem option3 = new SongOptionItem();
        option3.checked = true;
        option3.enabled = true;
        option3.optionType = 6;
        option3.position = R.drawable.icon_option4_an;
        option3.label = SkinResourcesUtils.resolveString("qobuz_See_Artist");
        moptionList.add(option3);

        SongOptionItem option4 = new SongOptionItem();
        option4.checked = true;
        option4.enabled = true;
        option4.optionType = 7;
        option4.position = R.drawable.icon_option5_an;
        option4.label = SkinResourcesUtils.resolveString("qobuz_See_Album");
        moptionList.add(option4);
    }

    @Override
    public void initOptionList() {
        // moptionList is cleared before it is refilled, because showLogoutDialog only appends.
        // Without the clear, options would pile up each time the dialog opens.
        if (hasMoreDialog()) {
            if (moptionList != null)
                moptionList.clear();

            showLogoutDialog();
        }
    }

    @Override
    protected void showDlg(View paramView) {
        // Converts every loaded track to AlbumInfo for the shared options dialog, skipping
        // conversions that return null.
        List<AlbumInfo> items = new ArrayList<>();
        for (int i = 0; i < tracksData.items.size(); i++) {
            QobuzBaseItem item = tracksData.items.get(i);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem tracksItem = (SearchTracksItem) item;
                AlbumInfo info = tracksItem.toAlbumInfo(tracksItem);
                if (info != null) {
                    items.add(info);
                }
            }
        }

        // Passes selectedIndex as the position in this converted list.
        setAlbumInfos(items, selectedIndex);
        initOptionList();
        dlgSongOptions.showEnabledOptions(moptionList);
        dlgSongOptions.showAtLocation(paramView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Cancel and option clicks both clear bShowDlg, marking that the dialog is no longer
        // pending or shown.
        dlgSongOptions.setOnCancelItemClickListener(new DlgSongOptions.onCancelItemClickListener() {

            @Override
            public void onCancelClick() {
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });

        dlgSongOptions.setOnItemClickListener(new DlgSongOptions.onItemClickListener() {

            @Override
            public void onItemClick2(int paramInt, List<SongOptionItem> paramList) {
                // The option runs before the dialog is dismissed, using the tapped position within
                // moptionList.
                bShowDlg = false;
                onOptionClicked(paramInt);
                dlgSongOptions.dismiss();
            }
        });
    }

    private void removeTrackFromFavorites() {
        QobuzBaseItem item = tracksData.items.get(selectedIndex);

        if (item instanceof SearchTracksItem) {

            SearchTracksItem trackItem = (SearchTracksItem) item;
            // Both callbacks are empty, so removing a favourite gives no feedback on the screen.
            QobuzRequestAction.deleteFavorite("track_ids", trackItem.id, new QobuzRequestAction.IRequestCallBack() {
                @Override
                public void onSuccess(List<QobuzBaseItem> list) {
                }

                @Override
                public void onError(Throwable error, int errCode) {

                }
            });
        }
    }

    private void addTrackToFavorites() {
        QobuzBaseItem item = tracksData.items.get(selectedIndex);

        if (item instanceof SearchTracksItem) {

            SearchTracksItem trackItem = (SearchTracksItem) item;
            // The title is captured in a final local, so the callbacks can use it in their toasts.
            final String trackTitle = trackItem.title;
            QobuzRequestAction.createFavorite("track_ids", trackItem.id, new QobuzRequestAction.IRequestCallBack() {
                @Override
                public void onSuccess(List<QobuzBaseItem> list) {
                    // Both toasts are posted to handler, so they run on that handler's thread
                    // rather than on the request callback's thread.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true, trackTitle + " " + SkinResourcesUtils.resolveString("qobuz_added_to_favorites").toLowerCase());
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable error, int errCode) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true, trackTitle + " " + SkinResourcesUtils.resolveString("qobuz_Added_failed").toLowerCase());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * index is the tapped row in moptionList. optionType then picks the action, and every
     * track-based branch reads tracksData.items at selectedIndex.
     */
    private void onOptionClicked(int index) {
        SongOptionItem item = moptionList.get(index);
        if (item.optionType == 3) {
            if (isFavorite) {
                //已经添加到收藏中.再次点击时取消收藏
                removeTrackFromFavorites();
            } else {
                addTrackToFavorites();
            }
        } else if (item.optionType == 4) {
            // Opens the playlist management activity with the track wrapped as a release item,
            // plus a one-element track list.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            QobuzBaseItem selectedItem = tracksData.items.get(selectedIndex);
            if (selectedItem instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) selectedItem;
                QobuzNewReleasesItem releasesItem = new QobuzNewReleasesItem();
                releasesItem.artistName = trackItem.artistName;
                releasesItem.title = trackItem.title;
                releasesItem.id = trackItem.id;
                NewReleaseDetailTracks tracksItem = new NewReleaseDetailTracks();
                tracksItem.trackId = trackItem.id;
                tracksItem.title = trackItem.title;
                intent.putExtra("TabQobuzMgtActivity_data_item", releasesItem);
                // Arrays.asList returns a serializable list, so the cast lets it go into the
                // intent as an extra.
                intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(new NewReleaseDetailTracks[]{tracksItem}));
                startActivity(intent);
            }

        } else if (item.optionType == 5) {
            // Resets the inherited queue item and fills it to describe the current search. Its
            // search URL is built the same way as in pushToDevice, and loaded is cleared before
            // addToPlayNext uses it.
            queueItem.reset(queueItem);
            queueItem.name = "CurrentQueue";
            queueItem.source = "Qobuz";
            queueItem.searchUrl = String.format(QobuzRequestAction.httpBase + "catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                    pageSize, 0, encodeQueryValue(keyword), "YOUR_QOBUZ_APP_ID", encodeQueryValue(QobuzSharedPreference.getInstance().getUserInfo().userAuthToken));
            queueItem.loaded = false;
            queueItem.quality = QobuzSharedPreference.getInstance().getStreamingQuality() + "";
            addToPlayNext(item);
        } else if (item.optionType == 6) {
            // Builds an artist item from only the track's artist name and id, since no artist
            // search result is involved.
            QobuzBaseItem selectedItem = tracksData.items.get(selectedIndex);
            if (selectedItem instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) selectedItem;
                FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
                QobuzNewReleasesItem artistItem = new QobuzNewReleasesItem();
                artistItem.artistName = trackItem.artistName;
                artistItem.artistId = trackItem.artistId;
                frag.setArtistItem(artistItem);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        } else if (item.optionType == 7) {
            QobuzBaseItem selectedItem = tracksData.items.get(selectedIndex);
            if (selectedItem instanceof SearchTracksItem) {
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                SearchTracksItem trackItem = (SearchTracksItem) selectedItem;
                // The album detail page is built from the track through its own release
                // conversion.
                frag.setReleaseItem(trackItem.toNewReleaseItem(trackItem));
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    }

    /**
     * Set in requestTracks just before showDlg. It decides both the favourite option's label and
     * whether tapping it adds or removes.
     */
    private boolean isFavorite = false;

    private void showTrackOptionDialog() {
        // bShowDlg is set first, so the favourites callbacks know a dialog is still wanted when
        // they return.
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        requestTracks("tracks");
    }

    private void requestTracks(String tag) {
        // Fetches the user's favourites for the given tag. Success marks whether the selected
        // track is among them; an error shows the dialog with the track treated as not a
        // favourite.
        QobuzRequestAction.getUserFavorites(tag, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
                // If bShowDlg has been cleared by the time the reply arrives, the callback does
                // nothing.
                if (bShowDlg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (containsSelectedTrack(list)) {
                                isFavorite = true;
                            } else {
                                isFavorite = false;
                            }
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error, int errCode) {
                if (bShowDlg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isFavorite = false;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when a favourite with the same id as tracksData.items at selectedIndex is
     * found. An empty favourites list, no loaded tracks, or a selected row that is not a track all
     * give false.
     */
    private boolean containsSelectedTrack(List<QobuzBaseItem> list) {
        if (list != null && list.size() > 0) {
            if (tracksData != null && tracksData.items != null && tracksData.items.size() > 0) {
                QobuzBaseItem item = tracksData.items.get(selectedIndex);
                if (item instanceof SearchTracksItem) {
                    SearchTracksItem et = (SearchTracksItem) item;
                    final int count = list.size();
                    for (int i = 0; i < count; i++) {
                        QobuzBaseItem item1 = list.get(i);
                        if (item1 instanceof SearchTracksItem) {
                            SearchTracksItem vt = (SearchTracksItem) item1;
                            // Items are matched by id string equality, not by object identity.
                            if (et.id.equals(vt.id)) {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            }
        }

        return false;
    }

    private void performSearch(final String keyword) {
        // Only one search runs at a time, and any request made while one is pending is dropped.
        if (requesting || handler == null) {
            return;
        }

        // An empty keyword sends no request. It only shows or hides the hint, and the hint stays
        // hidden while the search-box row is in resultItems.
        if (StringUtils.isEmpty(keyword)) {
            //empty
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultItems != null && resultItems.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                        emptyHintView.setText(String.format(noResultsFormat, keyword));
                    }
                }
            });
        } else {
            // Typing the same keyword as the last search does nothing, so the current results
            // stay.
            if (!keyword.equals(FragQobuzSearchMain.this.keyword)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchAdapter != null) {
                            // Empties the adapter while the request runs. resultItems itself is
                            // left untouched until a callback rebuilds it.
                            searchAdapter.setItems(null);
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // requesting and keyword are set before the request is sent, so the callback and
                // repeated calls see the new state.
                requesting = true;
                FragQobuzSearchMain.this.keyword = keyword;
                String msg = SkinResourcesUtils.resolveString("qobuz_Please_wait");
                WAApplication.instance.showLoading(getActivity(), true, msg);
                // Asks for offset 0 and pageSize results per category. Fuller lists come only from
                // the "See all" fragments.
                QobuzRequestAction.searchForQuery(0, pageSize, FragQobuzSearchMain.this.keyword, requestCallBack);
            }
        }
    }

    QobuzRequestAction.IRequestCallBack requestCallBack = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> list) {
            // Hides the loading indicator straight away, then posts the list work to handler.
            WAApplication.instance.showLoading(getActivity(), false, null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requesting = false;
                    // A null or empty reply leaves resultItems as it was, and refreshResultList
                    // shows it again.
                    if (list != null && list.size() > 0) {
                        buildSearchResults(list);
                    }
                    refreshResultList();
                }
            });
        }

        @Override
        public void onError(Throwable error, int errCode) {
            // Clears requesting at once, so a new search can start even before the posted reset
            // runs.
            requesting = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultItems != null) {
                        // After a failure the list holds only the search-box row, and
                        // refreshResultList then shows the no-results hint for the keyword.
                        resultItems.clear();
                    }
                    resultItems.add(searchBoxItem);
                    refreshResultList();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    /**
     * Posts a UI update that sets the hint from resultItems, then hands the list back to the
     * adapter and redraws it. It returns early if handler or searchAdapter is null.
     */
    private void refreshResultList() {
        if (handler == null || searchAdapter == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultItems != null && resultItems.size() > 0) {
                    // A list holding only the search-box row counts as "no results", and so does
                    // an empty list. In both cases the hint names the keyword.
                    if (resultItems.size() == 1) {
                        QobuzBaseItem item = resultItems.get(0);
                        if (item instanceof SearchBoxItem) {
                            emptyHintView.setText(String.format(noResultsFormat, keyword));
                            emptyHintView.setVisibility(View.VISIBLE);
                        } else {
                            emptyHintView.setVisibility(View.GONE);
                        }
                    } else {
                        emptyHintView.setVisibility(View.GONE);
                    }
                } else {
                    emptyHintView.setText(String.format(noResultsFormat, keyword));
                    emptyHintView.setVisibility(View.VISIBLE);
                }

                // The adapter is given resultItems again because performSearch had set its items
                // to null.
                searchAdapter.setItems(resultItems);
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds resultItems from the first element of list, which is expected to be a
     * SearchMainItem. Sections go in the order albums, tracks, artists, playlists. Each section
     * gets a header (itemType 1), its rows, and a footer (itemType 2) only when total exceeds
     * pageSize. For example, total 10 with 3 rows gives 5 rows, and total 3 gives 4.
     */
    private void buildSearchResults(List<QobuzBaseItem> list) {
        if (resultItems != null) {
            resultItems.clear();
        }
        resultItems.add(searchBoxItem);
        // Every data holder except articlesData is replaced, so the click-offset code sees empty
        // sections for any category this reply lacks.
        albumsData = new SearchAlbumsData();
        tracksData = new SearchTracksData();
        artistsData = new SearchArtistsData();
        playlistsData = new SearchPlaylistsData();
        // The cast throws if the first element is not a SearchMainItem.
        SearchMainItem mainItem = (SearchMainItem) list.get(0);
        if (mainItem.hasResults) {
            if (mainItem.hasAlbums) {
                SearchAlbumsItem albumsHdrItem = new SearchAlbumsItem();
                albumsHdrItem.itemType = 1;
                albumsHdrItem.title = SkinResourcesUtils.resolveString("qobuz_Albums");
                resultItems.add(albumsHdrItem);
                if (albumsData == null) {
                    albumsData = new SearchAlbumsData();
                }
                albumsData = mainItem.albumsData;
                resultItems.addAll(albumsData.items);

                // The same total > pageSize test decides the footer here and the 3 + size form of
                // the offset counts in bindSlots, so the two must change together.
                if (albumsData.total > pageSize) {
                    SearchAlbumsItem albumsFootItem = new SearchAlbumsItem();
                    albumsFootItem.itemType = 2;
                    albumsFootItem.title = SkinResourcesUtils.resolveString("qobuz_See_all_albums");
                    resultItems.add(albumsFootItem);
                }
            }

            if (mainItem.hasTracks) {
                SearchTracksItem tracksHdrItem = new SearchTracksItem();
                tracksHdrItem.itemType = 1;
                tracksHdrItem.title = SkinResourcesUtils.resolveString("qobuz_Tracks");
                resultItems.add(tracksHdrItem);

                if (tracksData == null) {
                    tracksData = new SearchTracksData();
                }
                tracksData = mainItem.tracksData;
                resultItems.addAll(tracksData.items);

                if (tracksData.total > pageSize) {
                    SearchTracksItem tracksFootItem = new SearchTracksItem();
                    tracksFootItem.itemType = 2;
                    tracksFootItem.title = SkinResourcesUtils.resolveString("qobuz_See_all_tracks");
                    resultItems.add(tracksFootItem);
                }
            }

            if (mainItem.hasArtists) {
                SearchArtistsItem topItem = new SearchArtistsItem();
                topItem.itemType = 1;
                topItem.title = SkinResourcesUtils.resolveString("qobuz_Artists");
                resultItems.add(topItem);

                if (artistsData == null) {
                    artistsData = new SearchArtistsData();
                }
                artistsData = mainItem.artistsData;
                resultItems.addAll(artistsData.items);

                if (artistsData.total > pageSize) {
                    SearchArtistsItem footItem = new SearchArtistsItem();
                    footItem.itemType = 2;
                    footItem.title = SkinResourcesUtils.resolveString("qobuz_See_all_artists");
                    resultItems.add(footItem);
                }
            }

            if (mainItem.hasArticles) {

            }

            if (mainItem.hasPlaylists) {
                SearchPlaylistsItem hdrItem = new SearchPlaylistsItem();
                hdrItem.itemType = 1;
                hdrItem.title = SkinResourcesUtils.resolveString("qobuz_Playlists");
                resultItems.add(hdrItem);
                if (playlistsData == null) {
                    playlistsData = new SearchPlaylistsData();
                }

                playlistsData = mainItem.playlistsData;
                resultItems.addAll(playlistsData.items);

                if (playlistsData.total > pageSize) {
                    SearchPlaylistsItem footItem = new SearchPlaylistsItem();
                    footItem.itemType = 2;
                    footItem.title = SkinResourcesUtils.resolveString("qobuz_See_all_playlists");
                    resultItems.add(footItem);
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            // When a fragment-hide message arrives, it redraws the list on the handler's thread,
            // so the visible rows match the adapter's current data.
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler != null && searchAdapter != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            searchAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }
}
