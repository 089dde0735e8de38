/*
 * Shows a Tidal discovery page with up to three sections: playlists, albums and tracks. Each
 * resume requests the sub-category list, then for each group requests 50 entries from the first
 * category that carries that group's flag. The page is redrawn only after every request it issued
 * has answered. The three item lists written by the request callbacks are read later by the click
 * handlers: tapping a track queues the whole loaded track list, or in alarm mode passes a context
 * to the alarm activity. The other clicks open a detail, "more" or search fragment and detach this
 * one. initView must run before bindSlots and initUtils, because both use the views and adapters
 * it creates.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

/**
 * Implements Observer so that update can refresh the track rows when a menu message arrives, and
 * IInitView for the initView, bindSlots, initUtils sequence that onCreateView runs.
 */
public class FragTidalDiscovery extends FragTidalBase implements IInitView, Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment. The category callbacks, the menu update and both loading timeouts go through
     * it, and it is never set to null in this class.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    private LinearLayout playlistsContent = null;
    private RelativeLayout playlistsTitleBar = null;
    private TextView playlistsGroupTitle = null;
    private TextView playlistsMoreView = null;
    private ExpendGridView playlistsGrid = null;

    private LinearLayout albumsContent = null;
    private RelativeLayout albumsTitleBar = null;
    private TextView albumsGroupTitle = null;
    private TextView albumsMoreView = null;
    private ExpendGridView albumsGrid = null;

    private LinearLayout tracksContent = null;
    private RelativeLayout tracksTitleBar = null;
    private TextView tracksGroupTitle = null;
    private TextView tracksMoreView = null;
    private ExpendListView tracksList = null;

    private LinearLayout layoutContent = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Sub-categories from the last non-empty loadSubCategories reply; stays null until that reply
     * arrives, and playTrack and the section "more" links read it.
     */
    private List<TiDalMainBaseItem> mainItems = null;
    /**
     * Each list is set by tracksDetailListener for its group, and the adapters report click
     * positions that index into it. updateSections shows a section only when its list is non-null
     * and non-empty.
     */
    private List<TiDalTracksBaseItem> playlistItems = null;
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;

    private TiDalWhatsNewGridViewAdapter playlistsAdapter = null;
    private TiDalWhatsNewGridViewAdapter albumsAdapter = null;
    private TiDalWhatsNewListViewAdapter tracksAdapter = null;

    /**
     * The offset is static, so every instance of this page shares it; the request counters belong
     * to this instance.
     */
    private static int requestOffset = 0;
    /**
     * Both counters only ever grow in this class: each resume adds its new requests to
     * expectedRequests, and every reply or error adds one to completedRequests. updateSections
     * runs once the second catches up with the first.
     */
    private int expectedRequests = 0;
    private int completedRequests = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview survives view recreation, so inflation and the init sequence run only the first
        // time; later calls return the same view with its adapters and listeners already attached.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_universe, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        // Kept for applyDrawableStyles, which loads the section icons from it during initUtils.
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The top-right button is made visible here and opens the search page through
        // clickListener.
        moreButton.setVisibility(View.VISIBLE);

        // Setup page view
        initPageView(cview);

        String searchTitleText = SkinResourcesUtils.resolveString("tidal_TIDAL_Discovery");
        // The displayed, upper-cased title is read back later as the source name in playTrack and
        // handed to the "more" fragments, so changing its text or case changes those names too.
        titleView.setText(searchTitleText.toUpperCase());

        playlistsContent = (LinearLayout) cview.findViewById(R.id.content_playlists);
        playlistsTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
        playlistsGroupTitle = (TextView) cview.findViewById(R.id.grounp_playlists);
        playlistsMoreView = (TextView) cview.findViewById(R.id.vmore_playlists);
        playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);

        playlistsMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));

        // Setup playlists grid
        playlistsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "playlists", 2);
        playlistsGrid.setAdapter(playlistsAdapter);

        playlistsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Playlists").toUpperCase());

        // Every section starts hidden with an empty adapter; only updateSections makes one
        // visible, after its data has arrived.
        playlistsContent.setVisibility(View.GONE);

        albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumsGroupTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        albumsMoreView = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);

        albumsMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));

        // Setup albums grid
        albumsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "albums", 2);
        albumsGrid.setAdapter(albumsAdapter);

        albumsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Albums").toUpperCase());

        albumsContent.setVisibility(View.GONE);

        tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
        tracksTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        tracksGroupTitle = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksMoreView = (TextView) cview.findViewById(R.id.vmore_tracks);
        tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);

        tracksMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));

        // Setup tracks list
        tracksAdapter = new TiDalWhatsNewListViewAdapter(getActivity(), 10);
        // Passes bAlarmMode straight through, so the per-row more control is set hidden exactly
        // when the page runs in alarm mode.
        tracksAdapter.setHideMoreButton(bAlarmMode);
        tracksList.setAdapter(tracksAdapter);

        tracksGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Tracks").toUpperCase());
        tracksContent.setVisibility(View.GONE);

        // layoutContent and emptyLayout are always toggled opposite each other by showEmptyState.
        layoutContent = (LinearLayout) cview.findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(SkinResourcesUtils.resolveString("tidal_NO_Result"));
    }

    @Override
    public void bindSlots() {
        // All five clickable views share one listener, which tells them apart by comparing object
        // identity.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playlistsMoreView.setOnClickListener(clickListener);
        albumsMoreView.setOnClickListener(clickListener);
        tracksMoreView.setOnClickListener(clickListener);

        // Hook click listeners to open playlist detail view
        playlistsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                openPlaylistDetail(position);
            }
        });

        albumsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                openAlbumDetail(position);
            }
        });

        tracksAdapter.setItemClickListener(new TiDalWhatsNewListViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                playTrack(position);
            }
        });

        tracksAdapter.setOnMoreItemClickListener(moreItemClickListener);
    }

    /**
     * Works on the list the adapter passes in, not on trackItems. Each entry goes through
     * toAlbumInfo, and nulls are dropped. Then it configures the inherited options dialog and
     * shows it anchored at tracksList. A null or empty list does nothing.
     */
    TiDalWhatsNewListViewAdapter.OnMoreItemClickListener moreItemClickListener = new TiDalWhatsNewListViewAdapter.OnMoreItemClickListener() {

        @Override
        public void onMoreItemClick(int position, List<TiDalTracksBaseItem> list) {
            int count = 0;
            // count is assigned inside the condition, so it holds the list size only when the list
            // is non-null.
            if (list != null && (count = list.size()) > 0) {
                List<AlbumInfo> albumInfos = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    TiDalTracksBaseItem track = list.get(i);
                    AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(track);
                    if (info != null) {
                        albumInfos.add(info);
                    }
                }
                // The setters run before showDlg so that the dialog opens with delete off and the
                // Tidal, singer and album options on.
                setAlbumInfos(albumInfos, position);
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);
                setNextPlayOptionStatus();
                showDlg(tracksList);
            }
        }
    };

    /**
     * Outside alarm mode, if the tapped track matches what the current device reports as playing,
     * it only shows the menu page and returns. Otherwise every loaded track becomes an AlbumInfo.
     * If a main item flagged favorite exists, a SourceItemBase is built whose searchUrl is that
     * category's tracks URL and is queued at position; with no favorite item nothing is pushed.
     */
    private void playTrack(int position) {
        if (!bAlarmMode && isDevicePlayingItem(trackItems.get(position))) {
            showPlayLoading(false);
            return;
        }

        List<TiDalTracksBaseItem> items = this.trackItems;
        if (items == null || items.size() <= 0) {
            return;
        }

        int count = items.size();

        List<AlbumInfo> albumInfos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TiDalTracksBaseItem track = items.get(i);
            AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(track);
            if (info != null) {
                albumInfos.add(info);
            }
        }

        SourceItemBase sourceItem = null;
        // The page title is the source name shown for the queued list.
        String name = titleView.getText().toString();

        boolean hasFavorite = false;
        int favoriteIndex = -1;
        // Picks the first main item flagged favorite, the same rule requestDiscoveryTracks uses to
        // choose the tracks category. The URL below therefore names the category whose tracks are
        // on screen. The loop bound is count, the number of loaded tracks.
        for (int i = 0; i < count; i++) {
            TiDalMainBaseItem item = this.mainItems.get(i);
            if (item != null && item.favorite) {
                hasFavorite = true;
                favoriteIndex = i;
                break;
            }
        }
        
        if (hasFavorite) {
        	TiDalMainBaseItem item = this.mainItems.get(favoriteIndex);
        	if (item == null) {
        		return;
        	}
        	// Uses the same offset and page size of 50 as the request that filled the tracks
        	// section.
        	String categoryUrl = TiDalRequestURLContent.categoryUrl("discovery", item.title, "tracks", requestOffset, 50);
        	sourceItem = new SourceItemBase();
            sourceItem.name = name;
            sourceItem.source = "Tidal";
            sourceItem.searchUrl = categoryUrl;
            sourceItem.loaded = false;
            
            // In alarm mode nothing plays. The source name is rebuilt from the tapped track's
            // durationMs and the page title, and pushAlarmItem hands the entry to the hosting
            // alarm activity.
            if (bAlarmMode) {
            	TiDalTracksBaseItem track = this.trackItems.get(position);
            	sourceItem.name = track.durationMs + " - " + SkinResourcesUtils.resolveString("tidal_TIDAL_Discovery");
            	pushAlarmItem(sourceItem, position);
            } else {
            	// The whole converted list is queued with the tapped position, and
            	// showPlayLoading(true) then shows a loading indicator that hides after 3 s.
            	MusicPushHelper.pushPlayQueue(sourceItem, albumInfos, position, new Object[0]);
            	showPlayLoading(true);
            }
        }
    }
    
    /**
     * lastPlayIndex is position + 1, so tapping the first row (position 0) stores 1. The cast
     * requires the page to be hosted by AlarmMusicSelectActivity when this runs, otherwise a
     * ClassCastException is thrown.
     */
    private void pushAlarmItem(SourceItemBase item, int position) {
    	ListInfoItem listInfoItem = new ListInfoItem();
    	listInfoItem.searchUrl = item.searchUrl;
    	listInfoItem.lastPlayIndex = position + 1;
    	AlarmContextItem contextItem = new AlarmContextItem("Tidal", listInfoItem);
    	contextItem.setKey(item.name);
    	((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(contextItem);
    }

    /**
     * Copies albumId into detailId before handing the item over, so the detail fragment receives
     * the album's id. The object written to is the one held in albumItems, so the change stays
     * visible to this page.
     */
    private void openAlbumDetail(int position) {

        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();

        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = albumItems.get(position);
        item.detailId = item.albumId;
        
        frag.setItemAndSource(item, "albums");

        // The detail fragment goes into the R.id.vfrag container and this page is detached. The
        // same add-then-detach pair is used for every page this fragment opens.
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), FragTidalDiscovery.this);

    }

    private void openPlaylistDetail(int position) {
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        // Playlist items are passed without change, unlike albums, which get detailId set first.
        TiDalTracksBaseItem item = playlistItems.get(position);
        frag.setItemAndSource(item, "playlists");

        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), FragTidalDiscovery.this);
    }

    @Override
    public void initUtils() {
        // The base setup runs first, then the section icons and colours are applied; by then
        // initView has created the views that applyStyles uses.
        super.initUtils();
        applyStyles();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to this page issues all
        // requests again.
        loadDiscovery();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back pops the stack. Each section's "more" link passes mainItems, the page title and
            // its group name to a full-list fragment: playlists and albums use the grid version,
            // tracks the list version.
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalDiscovery.this);
            } else if (v == playlistsMoreView) {
                FragTabDiscoveryGridViewTracks frag = new FragTabDiscoveryGridViewTracks();
                frag.setDiscoveryItems(mainItems, titleView.getText().toString(), "playlists");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalDiscovery.this);
            } else if (v == albumsMoreView) {
                FragTabDiscoveryGridViewTracks frag = new FragTabDiscoveryGridViewTracks();
                frag.setDiscoveryItems(mainItems, titleView.getText().toString(), "albums");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalDiscovery.this);
            } else if (v == tracksMoreView) {
                FragTabDiscoveryListViewTracks frag = new FragTabDiscoveryListViewTracks();
                frag.setItems(mainItems, titleView.getText().toString(), "tracks");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalDiscovery.this);
            }
        }
    };

    private void loadDiscovery() {
        // Shows the loading indicator and schedules a hide after 20000 ms (20 s). That hide clears
        // the indicator in every path where no reply does.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hide loading indicator after a timeout
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        // showEmptyView is inherited and is a different method from showEmptyState below.
        showEmptyView(false);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly, so the request starts after loadDiscovery
                // returns; the reply arrives in mainDetailsListener.
                TiDalRequestAction.loadSubCategories(mainDetailsListener);
            }
        });
    }

    /**
     * Both callbacks post their view work through handler. The handler-null branches only hide the
     * loading indicator, since handler is set at construction and never cleared here.
     */
    TiDalRequestAction.IOnTiDalRequestMainDetailsListener mainDetailsListener = new TiDalRequestAction.IOnTiDalRequestMainDetailsListener() {
        @Override
        public void onMainItemsLoaded(List<TiDalMainBaseItem> items) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a non-empty reply the items are stored and the group requests are
                        // issued, and the indicator stays up until updateSections hides it. With a
                        // null or empty reply the empty state is shown, and the indicator is left
                        // to the 20 s hide.
                        if (items != null && items.size() > 0) {
                            showEmptyState(false);
                            mainItems = items;
                            requestDiscoveryTracks(items);
                        } else {
                            showEmptyState(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        showEmptyState(true);
                    }
                });
            }
        }
    };

    /**
     * Scans the main items once and, for each group, takes the first item with that group's flag:
     * explicit for playlists (size argument 320x214), streamable for albums (160x160), favorite
     * for tracks (320x320). One item can serve several groups. Example: [A explicit, B streamable
     * and favorite] loads playlists from A and albums and tracks from B, adding 3 to
     * expectedRequests. If no item has any flag, nothing is requested and updateSections never
     * runs.
     */
    private void requestDiscoveryTracks(List<TiDalMainBaseItem> mainItems) {
        if (mainItems != null && mainItems.size() > 0) {
            int count = mainItems.size();

            int playlistsIndex = -1;
            int albumsIndex = -1;
            int tracksIndex = -1;

            boolean hasPlaylists = false;
            boolean hasAlbums = false;
            boolean hasTracks = false;

            // Every chosen group raises expectedRequests during this loop, before any request is
            // sent, so an early reply cannot reach the total too soon.
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = mainItems.get(i);
                if (item != null) {
                    if (!hasPlaylists && item.explicit) {
                        hasPlaylists = true;
                        expectedRequests++;
                        playlistsIndex = i;
                    }

                    if (!hasAlbums && item.streamable) {
                        hasAlbums = true;
                        expectedRequests++;
                        albumsIndex = i;
                    }

                    if (!hasTracks && item.favorite) {
                        hasTracks = true;
                        expectedRequests++;
                        tracksIndex = i;
                    }
                }
            }

            if (hasPlaylists) {
                // All three requests use the shared requestOffset and a page size of 50, and they
                // all report to tracksDetailListener.
                TiDalRequestAction.loadPlaylistTracks("discovery", mainItems.get(playlistsIndex).title, "playlists", "320x214", requestOffset, 50, tracksDetailListener);
            }

            if (hasAlbums) {
                TiDalRequestAction.loadPlaylistTracks("discovery", mainItems.get(albumsIndex).title, "albums", "160x160", requestOffset, 50, tracksDetailListener);
            }

            if (hasTracks) {
                TiDalRequestAction.loadPlaylistTracks("discovery", mainItems.get(tracksIndex).title, "tracks", "320x320", requestOffset, 50, tracksDetailListener);
            }
        }
    }

    /**
     * Counts every reply, success or error, so a failed group still lets the page draw the others.
     * The group string routes items into the matching list; an unknown group is counted but stored
     * nowhere. Unlike mainDetailsListener, it calls updateSections directly instead of posting
     * through handler.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String group, int offset, List<TiDalTracksBaseItem> items) {
            completedRequests++;

            if (handler != null) {
                if (group.equals("playlists")) {
                    playlistItems = items;
                } else if (group.equals("albums")) {
                    albumItems = items;
                } else if (group.equals("tracks")) {
                    trackItems = items;
                }

                // The redraw waits for the last expected reply. Example: 3 requests; playlists and
                // albums arrive, then tracks fails; the third count reaches 3 and the page shows
                // the two loaded sections.
                if (completedRequests >= expectedRequests) {
                    updateSections();
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            completedRequests++;
            // An error leaves that group's list as it was, which is null unless an earlier load
            // set it, so updateSections hides that section.
            if (completedRequests >= expectedRequests) {
                updateSections();
            }
        }
    };

    /**
     * Each has* flag is true when that list is null or empty, so here true means the section is
     * hidden.
     */
    private void updateSections() {
        boolean hasPlaylists = false;
        boolean hasAlbums = false;
        boolean hasTracks = false;

        hasPlaylists = playlistItems == null || playlistItems.size() == 0;
        hasAlbums = albumItems == null || albumItems.size() == 0;
        hasTracks = trackItems == null || trackItems.size() == 0;

        // Only when all three lists are empty is the whole page swapped for the empty view.
        if (hasPlaylists && hasAlbums && hasTracks) {
            // No section has content
            WAApplication.instance.showLoading(getActivity(), false, null);
            showEmptyState(true);
        } else {

            // Otherwise each section is shown or hidden on its own, and the visible ones get their
            // list and a redraw.
            if (hasPlaylists) {
                playlistsContent.setVisibility(View.GONE);
            } else {
                playlistsContent.setVisibility(View.VISIBLE);
                playlistsAdapter.setItems(playlistItems);
                playlistsAdapter.notifyDataSetChanged();
            }

            if (hasAlbums) {
                albumsContent.setVisibility(View.GONE);
            } else {
                albumsContent.setVisibility(View.VISIBLE);
                albumsAdapter.setItems(albumItems);
                albumsAdapter.notifyDataSetChanged();
            }

            if (hasTracks) {
                tracksContent.setVisibility(View.GONE);
            } else {
                tracksContent.setVisibility(View.VISIBLE);
                tracksAdapter.setItems(trackItems);
                tracksAdapter.notifyDataSetChanged();
            }

            // Hides the loading indicator here, on the success path.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }
    
    /**
     * Compares title, album and artist with the current device's AlbumInfo using equals, so all
     * three must match exactly, case included. With no current device the result is false.
     */
    private boolean isDevicePlayingItem(TiDalTracksBaseItem item) {
    	DeviceItem deviceItem = WAApplication.instance.currentDevice;
    	boolean playing = false;
    	
    	if (deviceItem != null) {
    		DeviceInfoExt info = deviceItem.deviceInfoExt;
    		AlbumInfo album = info.albumInfo;
    		
    		if (album.title.equals(item.title) &&
    			album.album.equals(item.album) && 
    			album.artist.equals(item.artist)) {
    			playing = true;
    		}
    	}
    	
    	return playing;
    }
    
 // Show loading progress and disable with handler
	private void showPlayLoading(boolean animate) {
		((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
		// The menu page is shown in both cases. Only with animate true does the loading indicator
		// appear, and it is hidden after 3000 ms whether or not playback has started. The cast
		// requires a MusicContentPagersActivity host.
		if (animate) {
			String loadingText = SkinResourcesUtils.resolveString("tidal_Loading____");
                WAApplication.instance.showLoading(getActivity(), true, loadingText);
			handler.postDelayed(new Runnable() { 
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 3000);
		}
	}

    /**
     * Turns the content view and the empty view on and off together, so exactly one of them is
     * visible after each call.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            layoutContent.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The base class handles the message first. On TYPE_FRAGMENT_HIDE the track rows are redrawn
     * through a post on handler, and nothing happens if the adapter was never created.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // Refresh the track list when a fragment has been hidden
                if (handler != null) {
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

    /**
     * Runs once from initUtils, so colours from GlobalUIConfig are read only when the view is
     * first built.
     */
    private void applyStyles() {
        applyDrawableStyles();
    }

    /**
     * Section titles and "more" links use textColor, and section icons are tinted with themeColor.
     * setCompoundDrawables draws a drawable only if its bounds are set, so each one gets bounds
     * equal to its minimum size first.
     */
    private void applyDrawableStyles() {
        int titleColor = GlobalUIConfig.textColor;
        int iconColor = GlobalUIConfig.themeColor;

        Drawable iconDrawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
        iconDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, iconDrawable, iconColor);
        // If tinting returns null, that title gets no icon but still gets its text colour below.
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            playlistsGroupTitle.setCompoundDrawables(iconDrawable, null, null, null);
        }

        playlistsGroupTitle.setTextColor(titleColor);

        // The tinted "more" icon is shared by all three sections
        Drawable moreDrawable = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        moreDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, moreDrawable, GlobalUIConfig.textColor);
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            playlistsMoreView.setCompoundDrawables(null, null, moreDrawable, null);
        }

        playlistsMoreView.setTextColor(titleColor);

        iconDrawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        iconDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, iconDrawable, iconColor);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            albumsGroupTitle.setCompoundDrawables(iconDrawable, null, null, null);
        }

        albumsGroupTitle.setTextColor(titleColor);

        // The one tinted drawable is attached to each "more" link, so it has a single bounds
        // setting for all three links.
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            albumsMoreView.setCompoundDrawables(null, null, moreDrawable, null);
        }

        albumsMoreView.setTextColor(titleColor);

        iconDrawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
        iconDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, iconDrawable, iconColor);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            tracksGroupTitle.setCompoundDrawables(iconDrawable, null, null, null);
        }

        tracksGroupTitle.setTextColor(titleColor);

        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            tracksMoreView.setCompoundDrawables(null, null, moreDrawable, null);
        }

        tracksMoreView.setTextColor(titleColor);
    }
}
