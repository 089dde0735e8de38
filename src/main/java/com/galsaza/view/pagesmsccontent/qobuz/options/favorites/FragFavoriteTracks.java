/*
 * Shows the signed-in user's favorite tracks in a pull-to-refresh list, plays them on the current
 * speaker, and acts on a single track through an options dialog. Tracks are fetched from the
 * favorites endpoint into favoriteItems. They are then narrowed by the genre selection held in
 * FragQobuzFavorites into filteredTracks and handed to the adapter on the handler's thread.
 * Tapping a row pushes the whole filtered list as a play queue. Tapping a row's more button first
 * re-fetches favorites to decide whether the dialog offers add or delete, and the chosen option is
 * handled in onOptionSelected.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.adapter.qobuz.QobuzSeeAllTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgSongOptions;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragFavoriteTracks extends FragQobuzBase {
    /**
     * Built with the fragment, so it posts to the looper of the thread that constructed it;
     * request callbacks use it to touch views and the adapter there.
     */
    private Handler handler = new Handler();
    private RelativeLayout containerLayout = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHintView = null;
    /**
     * Last list of favorites returned by the server, unfiltered; it is replaced wholesale on each
     * successful load whose result is non-null.
     */
    private List<QobuzBaseItem> favoriteItems = new ArrayList<QobuzBaseItem>();
    /**
     * Subset of favoriteItems that passes the genre filter; adapter positions, selectedPosition
     * and the option handlers all index into this list, so it must stay the list last given to the
     * adapter.
     */
    private List<QobuzBaseItem> filteredTracks = new ArrayList<QobuzBaseItem>();
    private QobuzSeeAllTracksAdapter adapter = null;
    /**
     * Row whose more button was tapped last; every option handler reads the track at this index.
     */
    private int selectedPosition = 0;
    /**
     * Result of the latest favorites check for the selected track, used to label option 3 and to
     * choose between add and delete when it is picked.
     */
    private boolean isFavorite = false;
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        listRefreshEnabled = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in cview, so a second onCreateView reuses it and does not
        // bind the listeners a second time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_favorite_tracks, null);

            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty cache is only re-filtered and redrawn, since the genre selection may have
        // changed while away; an empty cache triggers a network load.
        if (favoriteItems != null && favoriteItems.size() > 0) {
            refreshList();
        }else{
            loadFavorites();
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
        infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Pulling up at the list's end fires onRefresh, which reloads the whole favorites list
        // rather than fetching a further page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(cview);

        adapter = new QobuzSeeAllTracksAdapter(getActivity(),this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads everything; the callback completes the pull gesture whether the request
                // succeeds or fails.
                loadFavorites();
            }

        });

        // A row tap starts playback from that row on the device.
        adapter.setOnItemClickedListener(new QobuzSeeAllTracksAdapter.IOnItemClickedListenerImp() {
            @Override
            public void onItemClicked(int position) {
                pushToDevice(position);
            }
        });

        // The more button only records the row here; the dialog opens later, once the favorites
        // check has returned.
        adapter.setOnItemMoreClickedListener(new QobuzSeeAllTracksAdapter.IOnItemMoreClickedListenerImp() {
            @Override
            public void onItemMoreClicked(int position) {
                selectedPosition = position;
                updateRefreshMode();
            }
        });
    }

    /**
     * Builds the queue source that the device shows and that describes the same favorites request,
     * then pushes every convertible filtered track with the tapped position as the start.
     */
    private void pushToDevice(int position) {
        SourceItemBase source = new SourceItemBase();
        source.source = "Qobuz";
        // Joins three localized words, the last two lower-cased; e.g. "Qobuz", "Favorites" and
        // "Tracks" become "Qobuz favorites tracks".
        source.name = SkinResourcesUtils.resolveString("qobuz_Qobuz") + " " +
                SkinResourcesUtils.resolveString("qobuz_Favorites").toLowerCase() + " " +
                SkinResourcesUtils.resolveString("qobuz_Tracks").toLowerCase();
        source.quality = QobuzSharedPreference.getInstance().getStreamingQuality() + "";
        // Same request as the list load, capped at offset 0 and limit 500, with the user's auth
        // token filled in.
        source.searchUrl = String.format(QobuzRequestAction.httpBase + "favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", "tracks", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);

        int currentPosition = position;
        MusicPushHelper.pushPlayQueue(source, trackInfos(), currentPosition, new Object[0]);

        withWaiting3sShowing();
    }

    /**
     * Despite its name, this starts the options flow: it raises the loading overlay and asks the
     * server whether the selected track is already a favorite.
     */
    private void updateRefreshMode() {
        // Set before the request so the callback knows the dialog is still wanted; cancelling or
        // picking an option clears it.
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        checkFavoriteAndShowDlg("tracks");
    }

    /**
     * Fills moptionList with option types 3 to 7 in order: favorite toggle, add to playlist, play
     * next, see artist, see album; onOptionSelected dispatches on these type numbers.
     */
    private void showLogoutDialog() {
        SongOptionItem logoutItem = new SongOptionItem();
        logoutItem.checked = true;
        logoutItem.enabled = true;
        logoutItem.optionType = 3;
        // The icon and label follow isFavorite, so checkFavoriteAndShowDlg must finish before this
        // runs.
        if (isFavorite) {
            logoutItem.position = R.drawable.icon_option0;
            logoutItem.label = SkinResourcesUtils.resolveString("qobuz_Delete_from_Favorites");
        } else {
            logoutItem.position = R.drawable.icon_option1;
            logoutItem.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Favorites");
        }

        moptionList.add(logoutItem);

        logoutItem = new SongOptionItem();
        logoutItem.checked = true;
        logoutItem.enabled = true;
        logoutItem.optionType = 4;
        logoutItem.position = R.drawable.icon_option2;
        logoutItem.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Playlists");
        moptionList.add(logoutItem);

        logoutItem = new SongOptionItem();
        logoutItem.checked = true;
        logoutItem.enabled = true;
        logoutItem.optionType = 5;
        logoutItem.position = R.drawable.icon_option3;
        logoutItem.label = SkinResourcesUtils.resolveString("qobuz_Play_next");
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // Play next is enabled only when a device is selected and its track source names a song
        // list, network or local; otherwise the option is shown disabled.
        if (deviceItem != null && (deviceItem.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK") || deviceItem.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL"))) {
            logoutItem.enabled = true;
        } else {
            logoutItem.enabled = false;
        }
        moptionList.add(logoutItem);

        logoutItem = new SongOptionItem();
        logoutItem.checked = true;
        logoutItem.enabled = true;
        logoutItem.optionType = 6;
        logoutItem.position = R.drawable.icon_option4_an;
        logoutItem.label = SkinResourcesUtils.resolveString("qobuz_See_Artist");
        moptionList.add(logoutItem);

        logoutItem = new SongOptionItem();
        logoutItem.checked = true;
        logoutItem.enabled = true;
        logoutItem.optionType = 7;
        logoutItem.position = R.drawable.icon_option5_an;
        logoutItem.label = SkinResourcesUtils.resolveString("qobuz_See_Album");
        moptionList.add(logoutItem);
    }

    @Override
    public void initOptionList() {
        // The list is cleared before rebuilding, so repeated openings do not pile up duplicate
        // options; nothing is rebuilt when hasMoreDialog returns false.
        if (hasMoreDialog()) {
            if (moptionList != null)
                moptionList.clear();

            showLogoutDialog();
        }

    }

    // The listed tracks as the speaker's queue items, for a push and for the options dialog
    private List<AlbumInfo> trackInfos() {
        List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
        for (int index = 0; index < filteredTracks.size(); index ++) {
            QobuzBaseItem item = filteredTracks.get(index);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem track = (SearchTracksItem) item;
                AlbumInfo info = track.toAlbumInfo((QobuzBaseItem) track);
                // Items that are not SearchTracksItem, or that convert to null, are left out of
                // the returned list.
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * Runs on the handler's thread from the favorites-check callback, with cview as the anchor
     * view.
     */
    @Override
    protected void showDlg(View v) {
        // The queue items and the selected index must be set and the options rebuilt before the
        // dialog is filled and shown.
        setAlbumInfos(trackInfos(), selectedPosition);
        initOptionList();
        dlgSongOptions.showEnabledOptions(moptionList);
        dlgSongOptions.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Both listeners clear bShowDlg, so a favorites check still in flight afterwards will not
        // reopen the dialog.
        dlgSongOptions.setOnCancelItemClickListener(new DlgSongOptions.onCancelItemClickListener() {

            @Override
            public void onCancelClick() {
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });

        dlgSongOptions.setOnItemClickListener(new DlgSongOptions.onItemClickListener() {

            @Override
            public void onItemClick2(int nPosition, List<SongOptionItem> optionList) {
                bShowDlg = false;
                onOptionSelected(nPosition);
                dlgSongOptions.dismiss();
            }
        });
    }

    /**
     * Sends a delete for the selected track's id; on success the track is removed from the local
     * lists instead of reloading from the server.
     */
    private void removeFromFavorites() {
        QobuzBaseItem item = filteredTracks.get(selectedPosition);
        if (item instanceof SearchTracksItem) {
            SearchTracksItem track = (SearchTracksItem) item;
            String trackIds = track.id;


            QobuzRequestAction.deleteFavorite("track_ids", trackIds, new QobuzRequestAction.IRequestCallBack() {
                @Override
                public void onSuccess(List<QobuzBaseItem> items) {
                    if (adapter != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With no genre filter active, filteredTracks is the same list
                                // object as favoriteItems, so the second remove finds nothing left
                                // to remove.
                                favoriteItems.remove(track);
                                filteredTracks.remove(track);
                                adapter.setItems(filteredTracks);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable bodyString, int responseCode) {

                }
            });
        }
    }

    /**
     * Sends an add for the selected track's id and reports the result with a toast built from the
     * title, e.g. "Song A added to favorites"; the displayed list is not changed.
     */
    private void addToFavorites() {
        QobuzBaseItem item = filteredTracks.get(selectedPosition);
        if (item instanceof SearchTracksItem) {
            SearchTracksItem track = (SearchTracksItem) item;
            final String trackIds = track.id;
            final String title = track.title;


            // The id and title are copied into final locals first because the anonymous callback
            // reads them.
            QobuzRequestAction.createFavorite("track_ids", trackIds, new QobuzRequestAction.IRequestCallBack() {
                @Override
                public void onSuccess(List<QobuzBaseItem> items) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true, title + " " + SkinResourcesUtils.resolveString("qobuz_added_to_favorites").toLowerCase());
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable bodyString, int responseCode) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true, title + " " + SkinResourcesUtils.resolveString("qobuz_Added_failed").toLowerCase());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * position indexes moptionList as built by showLogoutDialog, and each branch acts on
     * filteredTracks at selectedPosition.
     */
    private void onOptionSelected(int position) {
        SongOptionItem songOptionItem = moptionList.get(position);

        if (songOptionItem.optionType == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (songOptionItem.optionType == 4) {
            // Opens the playlist screen with the track wrapped as a release item plus a
            // one-element track list; Arrays.asList gives a Serializable list, which the cast
            // relies on.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            QobuzBaseItem item = filteredTracks.get(selectedPosition);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem track = (SearchTracksItem) item;

                QobuzNewReleasesItem newReleaseItem = new QobuzNewReleasesItem();
                newReleaseItem.artistName = track.artistName;
                newReleaseItem.title = track.title;
                newReleaseItem.id = track.id;

                NewReleaseDetailTracks trackItem = new NewReleaseDetailTracks();
                trackItem.trackId = track.id;
                trackItem.title = track.title;

                intent.putExtra("TabQobuzMgtActivity_data_item", newReleaseItem);
                intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(trackItem));

                startActivity(intent);
            }
        } else if (songOptionItem.optionType == 5) {
            // Option 5 resets the shared queueItem to describe the favorites request, marked not
            // loaded, before addToPlayNext uses it.
            queueItem.reset(queueItem);
            queueItem.name = "CurrentQueue";
            queueItem.source = "Qobuz";
            queueItem.searchUrl = String.format(QobuzRequestAction.httpBase + "favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s&user_auth_token=%s",
                    "YOUR_QOBUZ_APP_ID", "tracks", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);
            queueItem.loaded = false;
            queueItem.quality = QobuzSharedPreference.getInstance().getStreamingQuality() + "";

            addToPlayNext(songOptionItem);
        } else if (songOptionItem.optionType == 6) {
            // Opens the artist page using only the track's artist name and artist id.
            QobuzBaseItem item = filteredTracks.get(selectedPosition);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem track = (SearchTracksItem) item;

                FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();

                QobuzNewReleasesItem newReleaseItem = new QobuzNewReleasesItem();
                newReleaseItem.artistName = track.artistName;
                newReleaseItem.artistId = track.artistId;
                fragment.setArtistItem(newReleaseItem);

                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }

        } else if (songOptionItem.optionType == 7) {
            // Opens the album page for the selected track's release, converted by
            // toNewReleaseItem.
            QobuzBaseItem item = filteredTracks.get(selectedPosition);
            if (item instanceof SearchTracksItem) {
                FragNewReleaseDetail fragment = new FragNewReleaseDetail();
                SearchTracksItem track = (SearchTracksItem) item;
                fragment.setReleaseItem(track.toNewReleaseItem(track));
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    }

    /**
     * Fetches the whole favorites list of the given type and checks the selected track against it.
     * A failed request counts as not a favorite, so the dialog still opens, offering add.
     */
    private void checkFavoriteAndShowDlg(String type) {
        QobuzRequestAction.getUserFavorites(type, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                // If the dialog was dismissed or consumed while the request ran, the result is
                // dropped and the loading overlay is left as it is.
                if (bShowDlg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isInFavorites(items)) {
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
            public void onError(Throwable bodyString, int responseCode) {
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
     * Hides the empty hint and shows the loading overlay; requestCallback removes the overlay on
     * both success and error.
     */
    private void loadFavorites() {
        setEmptyHintVisible(false);
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        QobuzRequestAction.getUserFavorites("tracks", requestCallback);
    }

    /**
     * Shared by the first load and by pull-to-refresh; its UI cleanup is posted to the handler,
     * while refreshList is called directly from the callback's thread.
     */
    QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });

                // A null result keeps the previous favorites, so the list is redrawn unchanged; a
                // non-null result replaces the list object outright.
                if (items != null) {
                    if (favoriteItems == null) {
                        favoriteItems = new ArrayList<QobuzBaseItem>();
                    }
                    favoriteItems = items;
                }
                refreshList();
            }
        }

        @Override
        public void onError(Throwable bodyString, int responseCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });

            // On error the cached favorites are re-filtered and redrawn, so the list keeps showing
            // what it had.
            refreshList();
        }
    };

    /**
     * Returns false for a null or empty server list, an empty filtered list, or a selected item
     * that is not SearchTracksItem.
     */
    private boolean isInFavorites(List<QobuzBaseItem> items) {

        if (items != null && items.size() > 0) {
            if (filteredTracks != null && filteredTracks.size() > 0) {
                QobuzBaseItem item = filteredTracks.get(selectedPosition);
                if (item instanceof SearchTracksItem) {
                    SearchTracksItem track = (SearchTracksItem) item;
                    for (int index = 0, size = items.size(); index < size; index++) {
                        item = items.get(index);
                        if (item instanceof SearchTracksItem) {
                            SearchTracksItem otherTrack = (SearchTracksItem) item;
                            // Matching is by id string alone; e.g. selected id "123" matches any
                            // returned track whose id is "123", even if it is a different object.
                            if (track.id.equals(otherTrack.id)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Showing sets the "No Results" text; hiding collapses the info layout with GONE, so it takes
     * no space.
     */
    private void setEmptyHintVisible(boolean show) {
        if (show) {
            infoLayout.setVisibility(View.VISIBLE);
            String key = SkinResourcesUtils.resolveString("qobuz_No_Results");
            emptyHintView.setText(key);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    // Keeps only the tracks having a genre that is selected in the genre filter
    private void filterByGenres() {
        // Does nothing when favoriteItems is null, leaving filteredTracks as it was.
        if (favoriteItems != null) {

            if (filteredTracks == null) {
                filteredTracks = new ArrayList<>();
            }

            // The genre list is read from a static field of FragQobuzFavorites; only GenresItem
            // entries with selected set count.
            List<QobuzBaseItem> genres = FragQobuzFavorites.favoriteItems;
            if (genres != null && genres.size() > 0) {
                List<QobuzBaseItem> newFilteredItems = new ArrayList<>();
                for (int index = 0, cnt = favoriteItems.size(); index < cnt; index++) {
                    QobuzBaseItem item = favoriteItems.get(index);
                    if (item instanceof SearchTracksItem) {
                        SearchTracksItem track = (SearchTracksItem) item;
                        // Whenever the genre list is non-empty, tracks without genre ids are
                        // always dropped; if no genre is selected, every track is dropped.
                        if (track.genreIds == null || track.genreIds.size() == 0) {
                            continue;
                        }

                        // The labelled break leaves both loops on the first match, so a track is
                        // added at most once; e.g. genreIds [112, 64] with genre "64" selected
                        // keeps the track once.
                        genreLoop:
                        for (int i = 0; i < track.genreIds.size(); i++) {
                            int genreId = track.genreIds.get(i).intValue();
                            for (int m = 0, cc = genres.size(); m < cc; m++) {
                                QobuzBaseItem genreItem = genres.get(m);
                                if (genreItem instanceof GenresItem) {
                                    GenresItem curGenres = (GenresItem) genreItem;
                                    boolean curSelected = curGenres.selected;
                                    if (curSelected) {
                                        // Genre ids are stored as strings and must be numeric, as
                                        // Integer.parseInt throws NumberFormatException otherwise.
                                        int curId = Integer.parseInt(curGenres.id);
                                        if (genreId == curId) {
                                            newFilteredItems.add(item);
                                            break genreLoop;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A new list object is built, so removals from favoriteItems do not reach it.
                filteredTracks = newFilteredItems;
            } else {
                // With no genre list the two fields share one list, so a change to either shows in
                // both.
                filteredTracks = favoriteItems;
            }
        }
    }

    /**
     * Filtering runs on the caller's thread, then the adapter update is posted; the adapter
     * receives whatever filteredTracks refers to when the runnable runs.
     */
    private void refreshList() {
        if (handler != null && adapter != null) {
            filterByGenres();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This path only hides the empty hint; an empty result leaves the hint in its
                    // current state.
                    if (filteredTracks != null && filteredTracks.size() != 0) {
                        setEmptyHintVisible(false);
                    }

                    adapter.setItems(filteredTracks);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The base class handles the message first; a genre-filter message then re-filters the cached
     * favorites without any network request.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageItem) {
            MessageItem msg = (MessageItem)data;
            MessageType type = msg.getType();
            if (type == MessageType.Type_Favorites_Filter_Genres) {
                refreshList();
            }
        }
    }
}
