/*
 * Runs a Deezer catalogue search screen: picking a keyword from the history popup builds a query
 * URL from the shared search source and requests one result entry. That entry is split into
 * artist, album, track and playlist sub-entries, and each one is fetched by its own request. Each
 * response fills a list limited to three rows, and a "see all" button appears when a section has
 * more than three items. The four hasX flags decide whether the result area or the "no matching
 * results" message is shown. Every request retries up to three times, and section responses are
 * dropped if the keyword changed meanwhile.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerSearchAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Setup order matters: onCreateView calls initView, which creates the history dialog, before
 * bindSlots, which attaches listeners to that dialog and to the adapters.
 */
public class FragDeezerSearch extends FragDeezerBase implements IInitView {
    /**
     * Public and static, so it is shared by every instance; a history selection does nothing while
     * it is null, and its summary is used as the base URL of the search request.
     */
    public static DeezerEntry searchSource = null;
    View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;


    private View searchHeadView = null;
    private TextView searchTextView = null;
    private DlgSearchHistory searchHistoryDialog;
    private RelativeLayout searchHintLayout = null;
    private RelativeLayout searchingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    private TextView searchHintText = null;
    /**
     * The current search keyword, replaced on each history selection; section callbacks compare
     * against it to decide whether a response is still current.
     */
    private String keyword = "";

    private RelativeLayout searchResultLayout = null;

    private LinearLayout artistsLayout = null;
    private Button artistsMoreButton = null;
    private ExpendListView artistsList = null;
    private DeezerSearchAdapter artistsAdapter = null;
    /**
     * Holds the last artists result passed to showArtists, even an empty or null one; the more
     * button opens a full result page only when this is non-null.
     */
    private DeezerEntry artistsEntry = null;
    private TextView artistsTitle;

    private LinearLayout tracksLayout = null;
    private Button tracksMoreButton = null;
    private ExpendListView tracksList = null;
    private DeezerSearchAdapter tracksAdapter = null;
    private DeezerEntry tracksEntry = null;
    private TextView tracksTitle;

    private LinearLayout albumsLayout = null;
    private Button albumsMoreButton = null;
    private ExpendListView albumsList = null;
    private DeezerSearchAdapter albumsAdapter = null;
    private DeezerEntry albumsEntry = null;
    private TextView albumsTitle;

    private LinearLayout playlistsLayout = null;
    private Button playlistsMoreButton = null;
    private ExpendListView playlistsList = null;
    private DeezerSearchAdapter playlistsAdapter = null;
    private DeezerEntry playlistsEntry = null;
    private TextView playlistsTitle;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The search bar and its text both open the history popup anchored at the clicked
            // view, prefilled with the keyword of the current search.
            if (v == searchHeadView || v == searchTextView) {
                searchHistoryDialog.show(v);
                searchHistoryDialog.setLastSearchText(keyword);
            } else if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == albumsMoreButton) {
                if (albumsEntry != null) {
                    FragDeezerSearchResult fragSearchResult = new FragDeezerSearchResult();
                    fragSearchResult.setEntry(albumsEntry);
                    fragSearchResult.setTitle(albumsEntry.title.toUpperCase());
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragSearchResult, true);
                }
            } else if (v == artistsMoreButton) {
                if (artistsEntry != null) {
                    FragDeezerSearchResult fragSearchResult = new FragDeezerSearchResult();
                    fragSearchResult.setEntry(artistsEntry);
                    fragSearchResult.setTitle(artistsEntry.title.toUpperCase());
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragSearchResult, true);
                }
            } else if (v == tracksMoreButton) {
                if (tracksEntry != null) {
                    FragDeezerSearchResult fragSearchResult = new FragDeezerSearchResult();
                    fragSearchResult.setEntry(tracksEntry);
                    fragSearchResult.setTitle(tracksEntry.title.toUpperCase());
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragSearchResult, true);
                }
            } else if (v == playlistsMoreButton) {
                if (playlistsEntry != null) {
                    FragDeezerSearchResult fragSearchResult = new FragDeezerSearchResult();
                    fragSearchResult.setEntry(playlistsEntry);
                    fragSearchResult.setTitle(playlistsEntry.title.toUpperCase());
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragSearchResult, true);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in cview and reused, so view lookup, listener binding and util
        // setup run only on the first call; later calls return the same view with its current
        // state.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_deezer_search, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        super.initView();
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // Labels come from the skin resources by string key, so the displayed text follows the
        // active skin rather than fixed layout text.
        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Deezer_Search").toUpperCase());

        searchHeadView = cview.findViewById(R.id.search_head);
        searchTextView = (TextView) cview.findViewById(R.id.text);
        searchHintLayout = (RelativeLayout) cview.findViewById(R.id.layout_search_hint);
        searchingLayout = (RelativeLayout) cview.findViewById(R.id.layout_searching);
        loadingImage = (ImageView) cview.findViewById(R.id.iv_loading);
        loadingText = (TextView) cview.findViewById(R.id.tv_loading);
        searchHintText = (TextView) cview.findViewById(R.id.tv_search_hint);
        searchHintText.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "deezer_Search_the_entire_Deezer_catalogue_for_albums__tracks__artists_and_playlists_"));
        scrollView = (PTRScrollView) cview.findViewById(R.id.main_view);

        // The header's more button has no role on this screen, so it stays INVISIBLE and still
        // keeps its space in the header layout.
        moreButton.setVisibility(View.INVISIBLE);
        searchTextView.setText(SkinResourcesUtils.resolveString("content_Search"));
        initPageView(cview);

        // The loading image's background must be an AnimationDrawable, or this cast throws; it is
        // set to loop and started once here, and then shown or hidden with searchingLayout.
        AnimationDrawable anim = (AnimationDrawable) loadingImage.getBackground();
        anim.setOneShot(false);
        anim.start();

        // Must run before bindSlots, which calls setOnHistoryItemClickListener on this dialog.
        initSearchDialog();

        searchResultLayout = (RelativeLayout) cview.findViewById(R.id.layout_search_result);

        artistsLayout = (LinearLayout) cview.findViewById(R.id.layout_artists);
        artistsMoreButton = (Button) cview.findViewById(R.id.btn_artists);
        artistsMoreButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all_artists") + " >");
        artistsTitle = (TextView) cview.findViewById(R.id.txt_artists);
        artistsTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Artists"));
        artistsList = (ExpendListView) cview.findViewById(R.id.vlist_artists);
        artistsList.setDivider(null);
        artistsAdapter = new DeezerSearchAdapter(this);
        // Each preview list shows at most three rows; this matches the "> 3" test in the showX
        // methods that reveals the "see all" button.
        artistsAdapter.setLimit(3);
        artistsList.setAdapter(artistsAdapter);

        tracksLayout = (LinearLayout) cview.findViewById(R.id.layout_tracks);
        tracksMoreButton = (Button) cview.findViewById(R.id.btn_tracks);
        tracksMoreButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all_tracks") + " >");
        tracksTitle = (TextView) cview.findViewById(R.id.txt_tracks);
        tracksTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Tracks"));
        tracksList = (ExpendListView) cview.findViewById(R.id.vlist_tracks);
        tracksList.setDivider(null);
        tracksAdapter = new DeezerSearchAdapter(this);
        tracksAdapter.setLimit(3);
        tracksList.setAdapter(tracksAdapter);

        albumsLayout = (LinearLayout) cview.findViewById(R.id.layout_albums);
        albumsMoreButton = (Button) cview.findViewById(R.id.btn_albums);
        albumsMoreButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all_albums") + " >");
        albumsTitle = (TextView) cview.findViewById(R.id.txt_albums);
        albumsTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Albums"));
        albumsList = (ExpendListView) cview.findViewById(R.id.vlist_albums);
        albumsList.setDivider(null);
        albumsAdapter = new DeezerSearchAdapter(this);
        albumsAdapter.setLimit(3);
        albumsList.setAdapter(albumsAdapter);

        playlistsLayout = (LinearLayout) cview.findViewById(R.id.layout_playlists);
        playlistsMoreButton = (Button) cview.findViewById(R.id.btn_playlists);
        playlistsMoreButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all_playlists") + " >");
        playlistsTitle = (TextView) cview.findViewById(R.id.txt_playlists);
        playlistsTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Playlists"));
        playlistsList = (ExpendListView) cview.findViewById(R.id.vlist_playlists);
        playlistsList.setDivider(null);
        playlistsAdapter = new DeezerSearchAdapter(this);
        playlistsAdapter.setLimit(3);
        playlistsList.setAdapter(playlistsAdapter);
    }

    private void initSearchDialog() {
        // The "deezer_search" string passed here separates this dialog's history from other
        // searches; the edit hint is cleared.
        searchHistoryDialog = new DlgSearchHistory(getActivity(), "deezer_search");
        searchHistoryDialog.setEditHint("");
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        searchHeadView.setOnClickListener(clickListener);
        searchTextView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        searchHistoryDialog.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemSelected(SearchHistoryItem historyItem) {
                if (searchSource != null) {
                    keyword = historyItem.keyword;
                    ((RelativeLayout.LayoutParams) searchTextView.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    searchTextView.setTextColor(resources.getColor(R.color.black));
                    Drawable drawableMake = resources.getDrawable(R.drawable.icon_search_make_f);
                    // 这一步必须要做,否则不会显示.
                    drawableMake.setBounds(0, 0, drawableMake.getMinimumWidth(), drawableMake.getMinimumHeight());

                    Drawable drawableDel = resources.getDrawable(R.drawable.icon_search_del_f);
                    drawableDel.setBounds(0, 0, drawableDel.getMinimumWidth(), drawableDel.getMinimumHeight());

                    searchTextView.setCompoundDrawables(drawableMake, null, drawableDel, null);
                    searchTextView.setText(keyword);
                    // Shows the "Searching 'keyword'..." state at once, hiding the hint and any
                    // empty-results message, before the request goes out.
                    showSearchingState(true, keyword);
                    // A single SearchListener is created lazily and reused for later searches, so
                    // its retry counter carries over between them.
                    if (searchListener == null) {
                        searchListener = new SearchListener();
                    }
                    // The search source's summary is the base URL; the keyword is URL-encoded
                    // before being substituted so spaces and symbols survive the query. For
                    // example, a keyword of "daft punk" gives "<summary>?t=all&q=daft+punk".
                    String searchUrl = String.valueOf(searchSource.summary).replace("%", "%%") + "?t=all&q=%s";
                    String searchKeyword = URLEncoder.encode(keyword);
                    // The summary's own percent signs were doubled so String.format leaves them
                    // intact; only the single %s takes the encoded keyword, e.g. summary "a%20b"
                    // becomes "a%20b?t=all&q=daft+punk".
                    FragDeezerSearch.this.searchUrl = String.format(searchUrl, searchKeyword);
                    // Previous section lists are cleared and hidden before the new request, so old
                    // rows are not shown with the new keyword; the hasX flags are left as they
                    // were.
                    hideResultSections();
                    DeezerRequestAction.getEntry(FragDeezerSearch.this.searchUrl, searchListener);
                }
            }
        });
        albumsMoreButton.setOnClickListener(clickListener);
        artistsMoreButton.setOnClickListener(clickListener);
        tracksMoreButton.setOnClickListener(clickListener);
        playlistsMoreButton.setOnClickListener(clickListener);
        artistsAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // Opens the artist detail page for the tapped row; a null row is ignored.
                DeezerEntry entry = entries.get(position);
                if (entry != null) {
                    FragDeezerArtistDetail fragDetail = new FragDeezerArtistDetail();
                    fragDetail.setArtistEntry(entry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragDetail, true);
                }
            }
        });
        artistsAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {
            @Override
            public void onItemMoreClick(int position, List<DeezerEntry> entries) {
                DeezerEntry entry = entries.get(position);
                if (entry != null) {
                    // Wraps the single tapped artist as an album-info list at index 0 for the
                    // options dialog, fills the options from its children, then disables options 2
                    // to 7 and checks its favourite state before showing the dialog.
                    List<AlbumInfo> albums = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.fromEntry(entry)});
                    setAlbumInfos(albums, 0);
                    updateOptionsFromEntries(entry.children);
                    setOptionsEnabled(false, 2, 3, 4, 5, 6, 7);
                    checkFavoriteStatus(entries, position);
                    showDlg(cview);
                }
            }
        });

        tracksAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // Plays only when the position is inside the list and a tracks result is stored;
                // the queue source carries the keyword as its name and the tracks entry summary as
                // its search URL, and the tapped position is sent with it.
                if (position >= 0 && position < entries.size() && tracksEntry != null) {
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.name = keyword;
                    sourceItem.source = "Deezer";
                    sourceItem.searchUrl = tracksEntry.summary;
                    List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < 3; i++) {
                        songs.add(new AlbumInfo());
                    }
                    MusicPushHelper.pushPlayQueue(sourceItem, songs, position);
                    // The loading indicator is shown after the push request and stays up until
                    // base-class code clears it.
                    showDefaultLoading(true);
                }
            }
        });
        tracksAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {
            @Override
            public void onItemMoreClick(int position, List<DeezerEntry> entries) {
                DeezerEntry entry = entries.get(position);
                if (entry != null) {
                    List<AlbumInfo> albums = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.fromEntry(entry)});
                    setAlbumInfos(albums, 0);
                    // Tracks are the one section that enables options 6 and 7 and calls
                    // refreshOptionsState; that happens before the child options are applied.
                    setOptionsEnabled(true, 6, 7);
                    updateOptionsFromEntries(entry.children);
                    checkFavoriteStatus(entries, position);
                    refreshOptionsState();
                    showDlg(cview);
                }
            }
        });

        albumsAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                DeezerEntry entry = entries.get(position);
                if (entry != null) {
                    FragDeezerAlbumDetail fragDetail = new FragDeezerAlbumDetail();
                    fragDetail.setAlbum(entry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragDetail, true);
                }
            }
        });
        // Albums disable options 2 to 7 like artists and playlists but do not check favourite
        // status.
        albumsAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {
            @Override
            public void onItemMoreClick(int position, List<DeezerEntry> entries) {
                DeezerEntry entry = entries.get(position);
                if (entry != null) {
                    List<AlbumInfo> albums = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.fromEntry(entry)});
                    setAlbumInfos(albums, 0);
                    updateOptionsFromEntries(entry.children);
                    setOptionsEnabled(false, 2, 3, 4, 5, 6, 7);
                    showDlg(cview);
                }
            }
        });

        // Opens the playlist detail page for the tapped row; a null row is ignored.
        playlistsAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                DeezerEntry entry = entries.get(position);
                if (entry != null) {
                    FragDeezerPlaylistDetail fragDetail = new FragDeezerPlaylistDetail();
                    fragDetail.setPlaylist(entry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragDetail, true);
                }
            }
        });
        playlistsAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {
            @Override
            public void onItemMoreClick(int position, List<DeezerEntry> entries) {
                DeezerEntry entry = entries.get(position);
                if (entry != null) {
                    List<AlbumInfo> albums = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.fromEntry(entry)});
                    setAlbumInfos(albums, 0);
                    updateOptionsFromEntries(entry.children);
                    setOptionsEnabled(false, 2, 3, 4, 5, 6, 7);
                    checkFavoriteStatus(entries, position);
                    showDlg(cview);
                }
            }
        });
    }

    private void hideResultSections() {
        // Clears all four sections' rows and visibility; it does not call updateResultVisibility,
        // so the result area and empty message stay as they were until a section reports back.
        artistsLayout.setVisibility(View.GONE);
        artistsAdapter.setEntries((List<DeezerEntry>) null);
        albumsLayout.setVisibility(View.GONE);
        albumsAdapter.setEntries((List<DeezerEntry>) null);
        tracksLayout.setVisibility(View.GONE);
        tracksAdapter.setEntries((List<DeezerEntry>) null);
        playlistsLayout.setVisibility(View.GONE);
        playlistsAdapter.setEntries((List<DeezerEntry>) null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the history popup when the fragment pauses, so it is not left on screen over
        // whatever replaces this page.
        if (searchHistoryDialog != null && searchHistoryDialog.isShowing()) {
            searchHistoryDialog.dismiss();
        }
    }

    @Override
    public void initUtils() {
    }

    private void showSearchingState(boolean isSearching, String key) {
        // The hint and empty-results message are always hidden here; only the searching layout
        // follows isSearching.
        searchHintLayout.setVisibility(View.GONE);
        showEmptyLayout(cview, false, null);
        searchingLayout.setVisibility(isSearching ? View.VISIBLE : View.GONE);
        // A null key leaves the loading text unchanged; a key "abba" gives the skin's searching
        // string followed by " 'abba'...".
        if (key != null) {
            loadingText.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Searching") + " '" + key + "'...");
        }
    }

    /**
     * The last built search URL; SearchListener.onError retries this field, so a retry always
     * targets the most recent search.
     */
    String searchUrl = "";
    SearchListener searchListener = null;

    class SearchListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
        /**
         * Counts consecutive failures; it resets only on a non-null success, so it is not cleared
         * by a null response or by starting a new search.
         */
        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry) {
            if(entry == null) {
                // A null response just leaves the searching state, without showing the empty
                // message or changing any section.
                showSearchingState(false, null);
            } else {
                retryCount = 0;
                // Ignore results of a search whose keyword is no longer current
                if (entry.title.contains(keyword)) {
                    showSearchingState(false, null);
                    handleSearchResult(entry, keyword);
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            retryCount++;
            // Retries at most three times, so one search makes at most four requests before giving
            // up; after that it leaves the searching state and calls requestDeezerUserInfo(null).
            if (retryCount <= 3) {
                DeezerRequestAction.getEntry(searchUrl, this);
            } else {
                LogsUtil.logVerbose("Deezer", "FragDeezerSearch中搜索失败超过3次");
                showSearchingState(false, null);
                requestDeezerUserInfo(null);
            }
        }
    }

    private void handleSearchResult(DeezerEntry deezerEntry, String key) {
        boolean hasResults = false;
        // The top-level entry counts as having results only when its content list exists and is
        // non-empty.
        if (deezerEntry != null && deezerEntry.content != null && deezerEntry.content.entries != null && deezerEntry.content.entries.size() > 0) {
            hasResults = true;
        }
        if (!hasResults) {
            // With no results, every section is reported empty; this sets all four flags to false,
            // so the empty message with the keyword is shown.
            showAlbums(null);
            showArtists(null);
            showTracks(null);
            showPlaylists(null);
        } else {
            List<DeezerEntry> entries = deezerEntry.content.entries;
            DeezerEntry entry;
            // Each section is found by a key substring and loaded by its own request, so sections
            // can appear in any order; a section whose key is missing is hidden without changing
            // its flag.
            entry = findEntryContaining(entries, "search.artist");
            LogsUtil.logVerbose("Deezer", "search artists: " + (entry != null ? entry.summary : null));
            loadArtists(entry, key);
            entry = findEntryContaining(entries, "search.album");
            LogsUtil.logVerbose("Deezer", "search albums: " + (entry != null ? entry.summary : null));
            loadAlbums(entry, key);
            entry = findEntryContaining(entries, "search.track");
            LogsUtil.logVerbose("Deezer", "search tracks: " + (entry != null ? entry.summary : null));
            loadTracks(entry, key);
            entry = findEntryContaining(entries, "search.playlist");
            LogsUtil.logVerbose("Deezer", "search playlists: " + (entry != null ? entry.summary : null));
            loadPlaylists(entry, key);
        }
    }

    // Returns the last entry whose key contains the given text, or null
    private DeezerEntry findEntryContaining(List<DeezerEntry> entries, String key) {
        DeezerEntry targetEntry = null;
        // Null entries are skipped; when several keys match, later ones overwrite earlier ones.
        for (DeezerEntry entry : entries) {
            if (entry != null) {
                if (entry.key.contains(key)) {
                    targetEntry = entry;
                }
            }
        }
        return targetEntry;
    }

    private void loadArtists(final DeezerEntry artistEntry, final String key) {
        if (artistEntry == null) {
            artistsLayout.setVisibility(View.GONE);
            artistsAdapter.setEntries((List<DeezerEntry>) null);
            return;
        }
        // The entry's summary is used as the URL of the section request; key is the keyword when
        // this request started.
        DeezerRequestAction.getEntry(artistEntry.summary, new DeezerRequestAction.DeezerListener1<DeezerEntry>() {
            private int retryCount = 0;

            @Override
            public void onSuccess(DeezerEntry deezerEntry) {
                retryCount = 0;
                // A response for an older keyword is dropped, so a slow reply from a previous
                // search cannot fill the current page.
                if (keyword.equals(key)) {
                    showArtists(deezerEntry);
                }
            }

            @Override
            public void onError(Throwable error) {
                retryCount++;
                // Up to three retries with the same URL; after the fourth failure the section is
                // shown as empty, without the keyword check.
                if (retryCount <= 3) {
                    DeezerRequestAction.getEntry(artistEntry.summary, this);
                } else {
                    showArtists(null);
                }
            }
        });
    }

    private void loadAlbums(final DeezerEntry albumEntry, final String key) {
        if (albumEntry == null) {
            albumsLayout.setVisibility(View.GONE);
            albumsAdapter.setEntries((List<DeezerEntry>) null);
            return;
        }
        DeezerRequestAction.getEntry(albumEntry.summary, new DeezerRequestAction.DeezerListener1<DeezerEntry>() {
            private int retryCount = 0;

            @Override
            public void onSuccess(DeezerEntry deezerEntry) {
                retryCount = 0;
                if (keyword.equals(key)) {
                    showAlbums(deezerEntry);
                }
            }

            @Override
            public void onError(Throwable error) {
                retryCount++;
                if (retryCount <= 3) {
                    DeezerRequestAction.getEntry(albumEntry.summary, this);
                } else {
                    showAlbums(null);
                }
            }
        });
    }

    private void loadTracks(final DeezerEntry trackEntry, final String key) {
        if (trackEntry == null) {
            tracksLayout.setVisibility(View.GONE);
            tracksAdapter.setEntries((List<DeezerEntry>) null);
            return;
        }
        DeezerRequestAction.getEntry(trackEntry.summary, new DeezerRequestAction.DeezerListener1<DeezerEntry>() {
            private int retryCount = 0;

            @Override
            public void onSuccess(DeezerEntry deezerEntry) {
                retryCount = 0;
                if (keyword.equals(key)) {
                    showTracks(deezerEntry);
                }
            }

            @Override
            public void onError(Throwable error) {
                retryCount++;
                if (retryCount <= 3) {
                    DeezerRequestAction.getEntry(trackEntry.summary, this);
                } else {
                    showTracks(null);
                }
            }
        });
    }

    private void loadPlaylists(final DeezerEntry playlistEntry, final String key) {
        if (playlistEntry == null) {
            playlistsLayout.setVisibility(View.GONE);
            playlistsAdapter.setEntries((List<DeezerEntry>) null);
            return;
        }
        DeezerRequestAction.getEntry(playlistEntry.summary, new DeezerRequestAction.DeezerListener1<DeezerEntry>() {
            private int retryCount = 0;

            @Override
            public void onSuccess(DeezerEntry deezerEntry) {
                retryCount = 0;
                if (keyword.equals(key)) {
                    showPlaylists(deezerEntry);
                }
            }

            @Override
            public void onError(Throwable error) {
                retryCount++;
                if (retryCount <= 3) {
                    DeezerRequestAction.getEntry(playlistEntry.summary, this);
                } else {
                    showPlaylists(null);
                }
            }
        });
    }

    /**
     * One flag per section, set by the showX methods; updateResultVisibility shows the empty
     * message only when all four are false.
     */
    private boolean hasArtists = false;
    private boolean hasAlbums = false;
    private boolean hasTracks = false;
    private boolean hasPlaylists = false;

    private void showArtists(DeezerEntry deezerEntry) {
        boolean show = false;
        // A section is shown only when its entry has a non-empty content list; a null entry,
        // missing content or an empty list all hide it.
        if (deezerEntry != null && deezerEntry.content != null && deezerEntry.content.entries != null &&
                deezerEntry.content.entries.size() > 0) {
            show = true;
        }
        // Stored before the emptiness branch, so the "see all" click sees the same entry the list
        // was built from.
        artistsEntry = deezerEntry;
        if (!show) {
            artistsLayout.setVisibility(View.GONE);
            artistsAdapter.setEntries((List<DeezerEntry>) null);
        } else {
            artistsLayout.setVisibility(View.VISIBLE);
            artistsAdapter.setEntries(deezerEntry.content.entries);
            // With the three-row limit, "see all" is offered only when there is more to see: 4
            // entries show it, 3 or fewer leave it INVISIBLE.
            artistsMoreButton.setVisibility(deezerEntry.content.entries.size() > 3 ? View.VISIBLE : View.INVISIBLE);
        }
        hasArtists = show;
        updateResultVisibility();
    }

    private void showAlbums(DeezerEntry deezerEntry) {
        boolean show = false;
        if (deezerEntry != null && deezerEntry.content != null && deezerEntry.content.entries != null &&
                deezerEntry.content.entries.size() > 0) {
            show = true;
        }
        albumsEntry = deezerEntry;
        if (!show) {
            albumsLayout.setVisibility(View.GONE);
            albumsAdapter.setEntries((List<DeezerEntry>) null);
        } else {
            albumsLayout.setVisibility(View.VISIBLE);
            albumsAdapter.setEntries(deezerEntry.content.entries);
            albumsMoreButton.setVisibility(deezerEntry.content.entries.size() > 3 ? View.VISIBLE : View.INVISIBLE);
        }
        hasAlbums = show;
        updateResultVisibility();
    }

    private void showTracks(DeezerEntry deezerEntry) {
        boolean show = false;
        if (deezerEntry != null && deezerEntry.content != null && deezerEntry.content.entries != null &&
                deezerEntry.content.entries.size() > 0) {
            show = true;
        }
        tracksEntry = deezerEntry;
        if (!show) {
            tracksLayout.setVisibility(View.GONE);
            tracksAdapter.setEntries((List<DeezerEntry>) null);
        } else {
            tracksLayout.setVisibility(View.VISIBLE);
            tracksAdapter.setEntries(deezerEntry.content.entries);
            tracksMoreButton.setVisibility(deezerEntry.content.entries.size() > 3 ? View.VISIBLE : View.INVISIBLE);
        }
        hasTracks = show;
        updateResultVisibility();
    }

    private void showPlaylists(DeezerEntry deezerEntry) {
        boolean show = false;
        if (deezerEntry != null && deezerEntry.content != null && deezerEntry.content.entries != null &&
                deezerEntry.content.entries.size() > 0) {
            show = true;
        }
        playlistsEntry = deezerEntry;
        if (!show) {
            playlistsLayout.setVisibility(View.GONE);
            playlistsAdapter.setEntries((List<DeezerEntry>) null);
        } else {
            playlistsLayout.setVisibility(View.VISIBLE);
            playlistsAdapter.setEntries(deezerEntry.content.entries);
            playlistsMoreButton.setVisibility(deezerEntry.content.entries.size() > 3 ? View.VISIBLE : View.INVISIBLE);
        }
        hasPlaylists = show;
        updateResultVisibility();
    }

    private void updateResultVisibility() {
        boolean noResult = true;
        if (hasAlbums || hasArtists || hasTracks || hasPlaylists) {
            noResult = false;
        }
        if (noResult) {
            // The skin string is a format pattern that receives the current keyword.
            showEmptyLayout(
                    cview,
                    true,
                    String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_matching_results_for_______"), keyword));
            // The result area and the empty message are toggled as a pair, so only one of them is
            // visible.
            searchResultLayout.setVisibility(View.GONE);
        } else {
            showEmptyLayout(cview, false, null);
            searchResultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            // When a fragment-hide menu message arrives, the tracks list is redrawn through a
            // Runnable posted to handler rather than run inline; the null check covers a message
            // that arrives before initView created the adapter.
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
