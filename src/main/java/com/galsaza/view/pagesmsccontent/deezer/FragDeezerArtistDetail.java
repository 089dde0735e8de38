/*
 * Shows an artist's detail page: a header image, an artist mix button, and sections for top
 * tracks, albums and similar artists. The artist entry is supplied before display, and the view is
 * built once and cached in cview. On resume, an artist with no children is fetched by key through
 * DeezerRequestAction. Each child of the result is sorted by its kind string into the tracks,
 * albums, related-artists or mix field, and each section is filled after a short delay on the
 * handler. A shared click listener and adapter listeners push play queues, open the options dialog
 * or replace this fragment with a more detailed one.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerAlbumAdapter;
import com.galsaza.adapter.deezer.DeezerArtistAdapter;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * The artist entry and the four section entries are plain fields that the click handlers read
 * later, so each "see all" and mix action uses whatever the last load stored.
 */
public class FragDeezerArtistDetail extends FragDeezerBase {

    View headerView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    private RelativeLayout artistHeaderLayout = null;
    private ImageView trackImage = null;
    private RoundImageView artistImage = null;
    private Button artistMixButton = null;

    /**
     * Set by handleAlbumsEntry and passed whole to FragDeezerAlbums when its "see all" button is
     * tapped.
     */
    private DeezerEntry albumsEntry = null;
    private LinearLayout albumsLayout = null;
    private Button albumsSeeAllButton = null;
    private TextView albumsTitleView = null;
    private ExpendGridView albumsGridView = null;
    private DeezerAlbumAdapter albumAdapter = null;
    private TextView emptyAlbumsView = null;

    /**
     * Holds the related-artists child of the last loaded artist, passed to FragDeezerArtists on
     * "see all".
     */
    private DeezerEntry artistsEntry = null;
    private LinearLayout artistsLayout = null;
    private Button artistsSeeAllButton = null;
    private TextView artistsTitleView = null;
    private ExpendGridView artistsGridView = null;
    private DeezerArtistAdapter artistAdapter = null;
    private TextView emptySimilarView = null;

    /**
     * Holds the top-tracks child of the artist. Its title and key name the play queue when a track
     * row is tapped.
     */
    private DeezerEntry tracksEntry = null;
    private LinearLayout tracksLayout = null;
    private Button tracksSeeAllButton = null;
    private TextView tracksTitleView = null;
    private ExpendListView tracksListView = null;
    private DeezerTrackAdapter trackAdapter = null;
    private TextView emptyTracksView = null;

    /**
     * Set only from a child whose kind matches the artist-colon-number pattern. While it is null
     * the mix button is hidden and tapping it does nothing.
     */
    private DeezerEntry mixEntry = null;

    /**
     * The artist being shown. The caller sets it, and loadArtistDetail replaces it with the
     * fetched entry once that entry has children.
     */
    private DeezerEntry artistEntry = null;

    /**
     * Keeps the current entry when the new one has the same key, so an already loaded artist with
     * its children is not swapped for a bare copy. A null argument is ignored. Comparing keys
     * needs a non-null key on the stored entry.
     */
    public void setArtistEntry(DeezerEntry entry) {
        if (entry != null && (artistEntry == null || !artistEntry.key.equals(entry.key))) {
            artistEntry = entry;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the layout only on the first call. Later calls, such as returning
        // from the back stack, reuse cview with its listeners and loaded data intact.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_deezer_artist_detail, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        // Header controls come first, and initPageView receives cview only after the back and more
        // buttons have been looked up.
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // Falls back to an empty title when no artist was set before the view was created.
        titleView.setText((artistEntry == null ? "" : artistEntry.title).toUpperCase());
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);

        backButton = (Button) cview.findViewById(R.id.vback);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        // Sets the more-button background after initPageView, so this icon is the one that remains
        // if that call also sets one.
        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        //**************************************** info view ****************************************//

        artistHeaderLayout = (RelativeLayout) cview.findViewById(R.id.artist_header_layout);
        // Sets the header height directly from WAApplication.instance.scanCount rather than from
        // the layout file.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) artistHeaderLayout.getLayoutParams();
        layoutParams.height = WAApplication.instance.scanCount;
        artistHeaderLayout.setLayoutParams(layoutParams);

        trackImage = (ImageView) cview.findViewById(R.id.track_image);
        artistImage = (RoundImageView) cview.findViewById(R.id.artist_image);
        artistMixButton = (Button) cview.findViewById(R.id.artist_mix);
        artistMixButton.setText(SkinResourcesUtils.resolveString("deezer_Artist_Mix"));

        // Each of the three sections starts GONE and is made visible only when its update method
        // runs with data. An artist missing a section never shows that section at all.
        tracksLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_tracks);
        tracksLayout.setVisibility(View.GONE);
        tracksSeeAllButton = (Button) cview.findViewById(R.id.btn_tracks);
        tracksSeeAllButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all") + " >");
        tracksTitleView = (TextView) cview.findViewById(R.id.txt_tracks);
        tracksTitleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Tracks"));
        tracksListView = (ExpendListView) cview.findViewById(R.id.vlist_tracks);
        tracksListView.setDivider(null);
        tracksListView.setFocusable(false);
        emptyTracksView = (TextView) cview.findViewById(R.id.empty_tracks);
        emptyTracksView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_tracks_are_currently_available_"));

        trackAdapter = new DeezerTrackAdapter(this);
        // Passes a limit of 10 to the track adapter, against 4 for the album and artist grids. The
        // full lists are reached through the "see all" fragments.
        trackAdapter.setLimit(10);
        tracksListView.setAdapter(trackAdapter);

        albumsLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_albums);
        albumsLayout.setVisibility(View.GONE);
        emptyAlbumsView = (TextView) cview.findViewById(R.id.empty_albums);
        emptyAlbumsView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_albums_are_currently_available_"));
        albumsSeeAllButton = (Button) cview.findViewById(R.id.btn_albums);
        albumsSeeAllButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all") + " >");
        albumsTitleView = (TextView) cview.findViewById(R.id.txt_albums);
        albumsTitleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Albums"));
        albumsGridView = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumsGridView.setFocusable(false);
        // Both grids use two columns with zero vertical spacing and side padding from
        // DeezerConstants, so albums and similar artists line up the same way.
        albumsGridView.setNumColumns(2);
        albumsGridView.setHorizontalSpacing(DeezerConstants.gridSpacing);
        albumsGridView.setVerticalSpacing(0);
        albumsGridView.setPadding(DeezerConstants.gridPadding, 0, DeezerConstants.gridPadding, 0);

        albumAdapter = new DeezerAlbumAdapter(this);
        albumAdapter.setLimit(4);
        albumsGridView.setAdapter(albumAdapter);

        artistsLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_artists);
        artistsLayout.setVisibility(View.GONE);
        emptySimilarView = (TextView) cview.findViewById(R.id.empty_similar);
        emptySimilarView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_similar_artists_are_available_"));
        artistsSeeAllButton = (Button) cview.findViewById(R.id.btn_artists);
        artistsSeeAllButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all") + " >");
        artistsTitleView = (TextView) cview.findViewById(R.id.txt_artists);
        artistsTitleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Similar_Artists"));
        artistsGridView = (ExpendGridView) cview.findViewById(R.id.vgrid_artists);
        artistsGridView.setFocusable(false);
        artistsGridView.setNumColumns(2);
        artistsGridView.setVerticalSpacing(0);
        artistsGridView.setHorizontalSpacing(DeezerConstants.gridSpacing);
        artistsGridView.setPadding(DeezerConstants.gridPadding, 0, DeezerConstants.gridPadding, 0);

        artistAdapter = new DeezerArtistAdapter(this);
        artistAdapter.setLimit(4);
        artistsGridView.setAdapter(artistAdapter);

    }

    /**
     * Does nothing for a null entry. Otherwise pickCoverUrl selects the URL from the entry's
     * images, which goes into the round artist image.
     */
    private void loadArtistImage(DeezerEntry entry) {
        if (entry != null) {
            loadCoverImage(artistImage, DeezerEntry.pickCoverUrl(entry.images));
        }
    }

    @Override
    public void bindSlots() {
        // The back, more and mix buttons share clickListener, which tells them apart by comparing
        // object identity.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        artistMixButton.setOnClickListener(clickListener);
        // Runs on every global layout pass. It keeps the mix button's top margin at minus half its
        // current height. For example, a 40 px tall button gets a -20 px margin, so it sits across
        // the lower edge of the header.
        cview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) artistMixButton.getLayoutParams();
                layoutParams.topMargin = 0 - artistMixButton.getHeight() / 2;
                artistMixButton.setLayoutParams(layoutParams);
            }
        });

        tracksSeeAllButton.setOnClickListener(clickListener);
        trackAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // A tapped row with a null key only shows a toast. A keyed row starts playback of
                // the whole top-tracks list, identified by tracksEntry's key, from the tapped
                // position.
                if (entries.get(position) != null) {
                    if (entries.get(position).key == null) {
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    } else {
                        SourceItemBase sourceItem = new SourceItemBase();
                        sourceItem.name = tracksEntry.title;
                        sourceItem.source = "Deezer";
                        sourceItem.searchUrl = tracksEntry.key;
                        // Passes ten empty AlbumInfo objects together with the tapped position to
                        // pushPlayQueue. The real source is named by searchUrl.
                        List<AlbumInfo> sourceList = new ArrayList<>();
                        for (int i = 0; i < 10; i++) {
                            sourceList.add(new AlbumInfo());
                        }
                        MusicPushHelper.pushPlayQueue(sourceItem, sourceList, position);
                        showDefaultLoading(true);
                    }
                }
            }
        });
        trackAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {
            @Override
            public void onItemMoreClick(int position, List<DeezerEntry> entries) {
                // Opens the options dialog for a single track. Options 6 and 7 are enabled, the
                // rest are set from the track's children, and the favourite state is checked for
                // this position.
                if (entries != null && entries.get(position) != null) {
                    DeezerEntry entry = entries.get(position);
                    List<AlbumInfo> sourceList = Arrays.asList(DeezerAlbumInfo.fromEntry(entry));
                    setAlbumInfos(sourceList, 0);
                    setOptionsEnabled(true, 6, 7);
                    updateOptionsFromEntries(entry.children);
                    checkFavoriteStatus(entries, position);
                    // For a track without a key, option 5 is enabled and then switched off again
                    // at once, so it ends up disabled. Keyed tracks let refreshOptionsState
                    // decide.
                    if (entry.key == null) {
                        setOptionsEnabled(true, 5);
                        setOptionEnabled(5, false);
                    } else {
                        refreshOptionsState();
                    }
                    showDlg(cview);
                }
            }
        });

        albumsSeeAllButton.setOnClickListener(clickListener);
        albumsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the tapped position as an index into the album adapter's entries and opens
                // that album's detail page in R.id.vfrag.
                DeezerEntry entry = albumAdapter.getEntries().get(position);
                FragDeezerAlbumDetail nFrag = new FragDeezerAlbumDetail();
                nFrag.setAlbum(entry);
                replaceFragment(getActivity(), R.id.vfrag, nFrag, true);
            }
        });

        artistsSeeAllButton.setOnClickListener(clickListener);
        artistsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens another instance of this same fragment for the tapped similar artist.
                // Navigation can therefore go from artist to artist with each page in the fragment
                // container.
                DeezerEntry entry = artistAdapter.getEntries().get(position);
                FragDeezerArtistDetail nFrag = new FragDeezerArtistDetail();
                nFrag.setArtistEntry(entry);
                replaceFragment(getActivity(), R.id.vfrag, nFrag, true);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener for all buttons, chosen by identity. Each "see all" branch passes the
            // full section entry stored by loadArtistDetail. Before a load completes, that entry
            // is still null.
            if (v == backButton) {
                FragTabUtils.popBack(getActivity());
            } else if (v == moreButton) {
                showMoreMenu(artistEntry);
            } else if (v == artistMixButton) {
                // The mix queue is named after the artist and identified by mixEntry's key. One
                // empty AlbumInfo is passed, starting at index 0.
                if (mixEntry != null) {
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.name = artistEntry.title;
                    sourceItem.source = "Deezer";
                    sourceItem.searchUrl = mixEntry.key;
                    MusicPushHelper.pushPlayQueue(sourceItem, Arrays.asList(new AlbumInfo()), 0);
                    showDefaultLoading(true);
                }
            } else if (v == tracksSeeAllButton) {
                FragDeezerTracks nFrag = new FragDeezerTracks();
                nFrag.setShowHeader(true);
                // The titles of the list fragments are the same localized section captions,
                // converted to upper case.
                nFrag.setTitle(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Tracks").toUpperCase());
                nFrag.setCurrentEntry(tracksEntry);
                replaceFragment(getActivity(), R.id.vfrag, nFrag, true);
            } else if (v == albumsSeeAllButton) {
                FragDeezerAlbums nFrag = new FragDeezerAlbums();
                nFrag.setShowHeader(true);
                nFrag.setTitle(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Albums").toUpperCase());
                nFrag.setAlbum(albumsEntry);
                replaceFragment(getActivity(), R.id.vfrag, nFrag, true);
            } else if (v == artistsSeeAllButton) {
                FragDeezerArtists nFrag = new FragDeezerArtists();
                nFrag.setShowHeader(true);
                nFrag.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Similar_Artists").toUpperCase());
                nFrag.setEntry(artistsEntry);
                replaceFragment(getActivity(), R.id.vfrag, nFrag, true);
            }
        }
    };

    @Override
    public void initUtils() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the artist only while it has no children, so resuming a page that is already
        // filled makes no new request.
        if (artistEntry != null) {
            loadArtistImage(artistEntry);
            if (artistEntry.children == null || artistEntry.children == null || artistEntry.children.size() == 0) {
                String artistPath = artistEntry.key;
                if (!artistPath.isEmpty()) {
                    // The listener is created once and reused across resumes, so its fail count
                    // carries over until a success resets it.
                    if (artistListener == null) {
                        artistListener = new ArtistEntryListener();
                    }
                    showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
                    // getEntry both returns an entry at once and reports to the listener later.
                    // With bLoading true, a null immediate result leaves the loading message up
                    // for the callback to clear.
                    DeezerEntry entry = DeezerRequestAction.getEntry(artistPath, artistListener);
                    loadArtistDetail(entry, true);
                }
            }
        }
    }

    ArtistEntryListener artistListener = null;

    /**
     * Receives the artist detail fetch. A success with a non-null entry resets the fail count and
     * fills the page; a null success is ignored.
     */
    class ArtistEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
        private int failCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry) {
            if (entry != null) {
                failCount = 0;
                loadArtistDetail(entry, false);
            }
        }

        @Override
        public void onError(Throwable error) {
            // Retries with the artist's key while failCount is 1, 2 or 3. On the fourth failure it
            // hides the loading indicator, logs, and calls requestDeezerUserInfo. That gives four
            // attempts in total.
            ++failCount;
            if (failCount <= 3) {
                DeezerRequestAction.getEntry(artistEntry.key, this);
            } else {
                WAApplication.instance.showLoading(getActivity(), false, null);
                LogsUtil.logVerbose("Deezer", "FragDeezerArtistDetail中获取artistDetail失败超过3次");
                requestDeezerUserInfo(null);
            }
        }
    }

    /**
     * bLoading tells whether a request is still pending. Only when it is false does a null entry
     * hide the loading indicator.
     */
    private void loadArtistDetail(DeezerEntry entry, boolean bLoading) {
        if (entry == null) {
            if (!bLoading) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            return;
        }

        // A fetched entry without children also hides the loading indicator and returns before
        // artistEntry is replaced, so the next resume fetches again.
        if (entry.children == null || entry.children == null || entry.children.size() == 0) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }
        artistEntry = entry;
        loadArtistImage(entry);

        List<DeezerEntry> sublist = entry.children;
        // Sorts children by lower-cased kind, and the first matching test wins. For example,
        // "artist.27.tracks" goes to tracks, "artist.27.albums" to albums, "artist.27.related" to
        // similar artists, and "artist:27" to the mix. Kinds matching none of these are skipped.
        for (int j = 0; j < sublist.size(); j++) {
            DeezerEntry item = sublist.get(j);
            if (item != null) {
                if (item.kind.toLowerCase().matches(".*[a][r][t][i][s][t][.][0-9]+[.][t][r][a][c][k][s].*")) {
                    handleTracksEntry(item);
                } else if (item.kind.toLowerCase().matches(".*[a][r][t][i][s][t][.][0-9]+[.][a][l][b][u][m][s].*")) {
                    handleAlbumsEntry(item);
                } else if (item.kind.toLowerCase().matches(".*[a][r][t][i][s][t][.][0-9]+[.][r][e][l][a][t][e][d].*")) {
                    handleArtistsEntry(item);
                } else if (item.kind.toLowerCase().matches(".*[a][r][t][i][s][t][:][0-9]+.*")) {
                    handleMixEntry(item);
                }
            }
        }

        // Button visibility is decided after the loop, because the mix child may appear at any
        // position among the children.
        if (mixEntry == null) {
            artistMixButton.setVisibility(View.GONE);
        } else {
            artistMixButton.setVisibility(View.VISIBLE);
        }
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    /**
     * Stores the entry at once, so "see all" and row taps work, and sets the header image from the
     * first track's images. The list itself is filled 300 ms later on the handler.
     */
    private void handleTracksEntry(final DeezerEntry entry) {
        if (entry != null) {
            tracksEntry = entry;
            if (entry.children != null && entry.children != null && entry.children.size() > 0) {
                loadTrackImage(entry.children.get(0));
            }
            handler.postDelayed(new Runnable() {
                public void run() {
                    updateTracks(entry, true);
                }
            }, 300);
        }
    }

    synchronized private void updateTracks(DeezerEntry entry, boolean bAddOn) {
        if (entry != null) {
            // An entry with no children still makes the section visible, with the empty message
            // and default artwork. The "see all" button becomes INVISIBLE rather than GONE, so it
            // keeps its space in the row.
            boolean bHasTrack = (entry.children != null && entry.children != null && entry.children.size() > 0);
            tracksLayout.setVisibility(View.VISIBLE);
            if (bHasTrack) {
                tracksSeeAllButton.setVisibility(View.VISIBLE);
                trackAdapter.setEntries(entry.children);
                emptyTracksView.setVisibility(View.GONE);
            } else {
                tracksSeeAllButton.setVisibility(View.INVISIBLE);
                trackImage.setBackgroundResource(R.drawable.defaultrahpsodyartwork_deezer_002);
                trackAdapter.setEntries((List<DeezerEntry>) null);
                emptyTracksView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns without change when the entry has no images, leaving trackImage as it was.
     */
    private void loadTrackImage(DeezerEntry entry) {
        if (entry == null || entry.images == null || entry.images.size() == 0) {
            return;
        }
        loadCoverImage(trackImage, DeezerEntry.pickCoverUrl(entry.images));
    }


    /**
     * Like the tracks section, but the entry is stored at once and the grid is filled 500 ms
     * later.
     */
    private void handleAlbumsEntry(final DeezerEntry entry) {
        if (entry != null) {
            albumsEntry = entry;
            handler.postDelayed(new Runnable() {
                public void run() {
                    updateAlbums(entry, true);
                }
            }, 500);
        }
    }

    /**
     * With children, the adapter gets the list and the empty text is hidden. Without them, the
     * adapter is given null and the empty text is shown.
     */
    synchronized private void updateAlbums(DeezerEntry entry, boolean bAddOn) {
        if (entry != null) {
            boolean bHasAlbums = (entry.children != null && entry.children != null && entry.children.size() > 0);
            albumsLayout.setVisibility(View.VISIBLE);
            if (bHasAlbums) {
                albumsSeeAllButton.setVisibility(View.VISIBLE);
                albumAdapter.setEntries(entry.children);
                emptyAlbumsView.setVisibility(View.GONE);
            } else {
                albumsSeeAllButton.setVisibility(View.INVISIBLE);
                albumAdapter.setEntries((List<DeezerEntry>) null);
                emptyAlbumsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the related-artists entry for "see all" and fills its grid 500 ms later, at the same
     * time as albums.
     */
    private void handleArtistsEntry(final DeezerEntry entry) {
        if (entry != null) {
            artistsEntry = entry;
            handler.postDelayed(new Runnable() {
                public void run() {
                    updateArtists(entry, true);
                }
            }, 500);
        }
    }

    /**
     * Same visible and empty handling as the albums section, for the similar-artists grid.
     */
    synchronized private void updateArtists(DeezerEntry entry, boolean bAddOn) {
        if (entry != null) {
            boolean bHasArtists = (entry.children != null && entry.children != null && entry.children.size() > 0);
            artistsLayout.setVisibility(View.VISIBLE);
            if (bHasArtists) {
                artistsSeeAllButton.setVisibility(View.VISIBLE);
                artistAdapter.setEntries(entry.children);
                emptySimilarView.setVisibility(View.GONE);
            } else {
                artistsSeeAllButton.setVisibility(View.INVISIBLE);
                artistAdapter.setEntries((List<DeezerEntry>) null);
                emptySimilarView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces mixEntry only when the key differs. A stored mix needs a non-null key for the
     * comparison.
     */
    private void handleMixEntry(DeezerEntry entry) {
        if (entry != null && (mixEntry == null || !mixEntry.key.equals(entry.key))) {
            mixEntry = entry;
        }
    }

    /**
     * The artist menu opens only once the artist has children, which are the options to show.
     * Options 5, 6 and 7 are disabled for it, and favourite checking uses position -2.
     */
    private void showMoreMenu(DeezerEntry entry) {
        if (entry != null && entry.children != null && entry.children.size() != 0) {
            List<AlbumInfo> sourceList = Arrays.asList(DeezerAlbumInfo.fromEntry(entry));
            setAlbumInfos(sourceList, 0);
            updateOptionsFromEntries(entry.children);
            setOptionsEnabled(false, 5, 6, 7);
            // -2 cannot equal any list position, which starts at 0. The favourite callback can
            // therefore tell the artist menu apart from a track menu.
            checkFavorite(entry, -2);
            showDlg(cview);
        }
    }

    private void checkFavorite(DeezerEntry entry, int position) {
        if (entry != null && entry.children != null && entry.children.size() != 0) {
            boolean bCheck = false;

            // Looks for any child whose kind contains favorite.insert or favorite.remove. Only
            // then is the favourite state requested again for a non-empty key.
            for (int i = 0; i < entry.children.size(); ++i) {
                DeezerEntry item = entry.children.get(i);
                if (item.kind.toLowerCase().contains("favorite.insert") ||
                        item.kind.toLowerCase().contains("favorite.remove")) {
                    bCheck = true;
                }
            }

            if (bCheck && !StringUtils.isEmpty(entry.key)) {
                // Records which menu the request is for. A response that arrives after another
                // menu has set currentPosition no longer matches and is dropped.
                currentPosition = position;
                DeezerRequestAction.getEntry(entry.key, new IsArtistInFavoriteListener(entry, position));
            }
        }
    }

    /**
     * Its artistEntry field hides the fragment's field of the same name. Retries and updates act
     * on the entry the menu was opened for.
     */
    class IsArtistInFavoriteListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
        private DeezerEntry artistEntry;
        private int menuPosition;
        private int failCount = 0;

        public IsArtistInFavoriteListener(DeezerEntry artistEntry, int menuPosition) {
            this.artistEntry = artistEntry;
            this.menuPosition = menuPosition;
        }

        @Override
        public void onSuccess(DeezerEntry entry) {
            if (entry != null) {
                failCount = 0;
                // The dialog is rebuilt only when the response has children, the dialog is null or
                // still showing, and the position still matches. A reply to a closed or replaced
                // menu changes nothing.
                if ((entry.children != null && entry.children.size() != 0) &&
                        (dlgSongOptions == null || dlgSongOptions.isShowing()) &&
                        currentPosition == menuPosition) {
                    // Replaces the menu entry's children with the fresh ones, so the favourite
                    // insert or remove option reflects the current state.
                    this.artistEntry.children = entry.children;
                    List<AlbumInfo> sourceList = Arrays.asList(DeezerAlbumInfo.fromEntry(this.artistEntry));
                    setAlbumInfos(sourceList, 0);
                    updateOptionsFromEntries(artistEntry.children);
                    showDlg(cview);
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            // Up to three retries with the same key, then a log and requestDeezerUserInfo. The
            // loading indicator is not touched here.
            ++failCount;
            if (failCount <= 3) {
                DeezerRequestAction.getEntry(artistEntry.key, this);
            } else {
                LogsUtil.logVerbose("Deezer", "FragDeezerArtistDetail中判断artist的Favorite状态失败超过3次");
                requestDeezerUserInfo(null);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // When a fragment-hide message arrives, the track list is refreshed through the handler so
        // the rows are redrawn on the handler's thread.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject objMenu = (MessageMenuObject) data;
            if (objMenu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
