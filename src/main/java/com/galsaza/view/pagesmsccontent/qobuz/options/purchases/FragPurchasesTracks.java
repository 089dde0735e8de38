/*
 * Shows the signed-in user's purchased tracks, optionally narrowed by the genres selected in the
 * favorites screen, and lets the user play them or act on one track. refreshPurchases requests the
 * purchase list, requestCallback stores it in purchasedItems, and refreshList posts filterByGenres
 * plus an adapter update to the main thread. Tapping a row pushes the whole filtered list as the
 * speaker's play queue, starting at that row. The "more" button records selectedPosition and
 * fetches the user's favorite tracks, and only when that returns is the options dialog built and
 * shown, so inFavorites is set before the option labels are chosen. Options are dispatched by
 * optionType, and every per-track action reads filteredItems at selectedPosition.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.purchases;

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
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgSongOptions;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragPurchasesTracks extends FragQobuzBase {

    private Resources resources;

    /**
     * Bound to the looper of the thread that constructs the fragment; the request callbacks post
     * all view and adapter work through it.
     */
    private Handler handler = new Handler();

    private RelativeLayout	containerLayout = null;
    private RelativeLayout 	infoLayout = null;
    private TextView		emptyHint = null;

    /**
     * Full, unfiltered track list from the last successful purchases response. Once it is
     * non-empty, onResume only re-filters it instead of requesting it again.
     */
    private List<QobuzBaseItem> purchasedItems = new ArrayList<QobuzBaseItem>();
    /**
     * The list the adapter shows. Adapter positions and selectedPosition both index into this
     * list. When no genre filter applies, it is the same list object as purchasedItems.
     */
    private List<QobuzBaseItem> filteredItems = new ArrayList<QobuzBaseItem>();

    private QobuzSeeAllTracksAdapter adapter = null;

    /**
     * First element of the last successful purchases response; its tracks feed purchasedItems.
     */
    private QobuzPurchasesItem purchasesItem = null;

    /**
     * Index into filteredItems of the row whose "more" button was tapped last. The favorites,
     * playlist, artist and album actions all read the track at this index.
     */
    private int selectedPosition = 0;
    /**
     * Set by checkFavoriteStatus just before the dialog opens. It picks both the label of the
     * favorites option and whether choosing it adds or deletes the favorite.
     */
    private boolean inFavorites = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        // Assigned after the base onCreate, so any value the base assigns there is overwritten.
        listRefreshEnabled = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated once and cached in cview. When the fragment's view is created
        // again, the same tree is returned and the init and listener binding steps are not
        // repeated.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_purcharses_tracks, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cached list is re-filtered, because the genre selection may have changed while the
        // fragment was away. Only an empty or missing list triggers a new network request.
        if(purchasedItems != null && purchasedItems.size() > 0) {
            refreshList();
        } else {
            refreshPurchases();
        }
    }

    @Override
    public void initView() {
        containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
        infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        emptyHint = (TextView) cview.findViewById(R.id.vemptyHint);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Only pulling past the bottom of the list triggers onRefresh, which requests the whole
        // purchase list again.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(cview);

        adapter = new QobuzSeeAllTracksAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                refreshPurchases();
            }
        });

        // A row tap plays the whole filtered list rather than a single track; the tapped row
        // becomes the starting position.
        adapter.setOnItemClickedListener(new QobuzSeeAllTracksAdapter.IOnItemClickedListenerImp() {
            @Override
            public void onItemClicked(int position) {
                pushTracks(position);
            }
        });

        adapter.setOnItemMoreClickedListener(new QobuzSeeAllTracksAdapter.IOnItemMoreClickedListenerImp() {
            @Override
            public void onItemMoreClicked(int position) {
                // The position is stored before the asynchronous favorites check, because the
                // dialog and option handlers read it later.
                selectedPosition = position;
                updateRefreshMode();
            }
        });
    }

    /**
     * Builds the queue's source descriptor. Its name joins three skin strings with spaces, the
     * last two lowercased. Its search URL is the purchases endpoint with the app id and the user's
     * auth token filled in, the same URL the "play next" option builds. The position passed on is
     * the adapter row index.
     */
    private void pushTracks(int position) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.source = "Qobuz";
        sourceItem.name = SkinResourcesUtils.resolveString("qobuz_Qobuz") + " " +
                SkinResourcesUtils.resolveString("qobuz_Purchases").toLowerCase() + " " +
                SkinResourcesUtils.resolveString("qobuz_Tracks").toLowerCase();
        // The streaming-quality number is turned into a string by concatenating it with an empty
        // string.
        sourceItem.quality = QobuzSharedPreference.getInstance().getStreamingQuality() + "";
        sourceItem.searchUrl = String.format(QobuzRequestAction.httpBase + "purchase/getUserPurchases?app_id=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);

        // push queue
        MusicPushHelper.pushPlayQueue(sourceItem, trackInfos(), position);

        // show wait dialog
        withWaiting3sShowing();
    }

    /**
     * Shared callback for every purchases request. Spinner and loading-dialog teardown are posted
     * to the main thread, while the stored list is replaced directly in the callback. refreshList
     * runs on both success and error, so the list and empty hint always reflect whatever is
     * cached.
     */
    QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            if(handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                        WAApplication.instance.showLoading(getActivity(), false,  null);
                    }
                });

                // A null result keeps the previous purchasedItems; a response without tracks also
                // keeps the previous list.
                if(items != null) {
                    purchasesItem = (QobuzPurchasesItem)items.get(0);
                    if(purchasedItems == null) {
                        purchasedItems = new ArrayList<QobuzBaseItem>();
                    }

                    if(purchasesItem.tracks != null) {
                        // This assigns the reference, so purchasedItems shares the response's
                        // track list.
                        purchasedItems = purchasesItem.tracks;
                    }
                }

                refreshList();
            }
        }

        @Override
        public void onError(Throwable ex, int type) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false,  null);
                }
            });

            refreshList();
        }
    };

    /**
     * Raising bShowDlg lets the favorites callback open the dialog. The loading indicator stays up
     * until that callback runs on the main thread.
     */
    private void updateRefreshMode() {
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true,  SkinResourcesUtils.resolveString("qobuz_Loading____"));
        checkFavoriteStatus("tracks");
    }

    /**
     * Appends five options in a fixed order, with optionType 3 to 7 matching the branches of
     * handleOptionClick. The position field carries a drawable id. Callers must clear moptionList
     * first, as initOptionList does, or entries pile up.
     */
    private void showLogoutDialog() {
        SongOptionItem optionItem0 = new SongOptionItem();
        optionItem0.checked = true;
        optionItem0.enabled = true;
        optionItem0.optionType = 3;
        // The same flag is read again in handleOptionClick, so the label shown and the action
        // taken agree as long as the flag does not change while the dialog is open.
        if(inFavorites) {
            optionItem0.position = R.drawable.icon_option0;
            optionItem0.label = SkinResourcesUtils.resolveString("qobuz_Delete_from_Favorites");
        } else {
            optionItem0.position = R.drawable.icon_option1;
            optionItem0.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Favorites");
        }
        moptionList.add(optionItem0);

        SongOptionItem optionItem1 = new SongOptionItem();
        optionItem1.checked = true;
        optionItem1.enabled = true;
        optionItem1.optionType = 4;
        optionItem1.position = R.drawable.icon_option2;
        optionItem1.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Playlists");
        moptionList.add(optionItem1);

        SongOptionItem optionItem2 = new SongOptionItem();
        optionItem2.checked = true;
        optionItem2.enabled = true;
        optionItem2.optionType = 5;
        optionItem2.position = R.drawable.icon_option3;
        optionItem2.label = SkinResourcesUtils.resolveString("qobuz_Play_next");
        // "Play next" is enabled only when the current device's track source contains one of the
        // two song-list markers. It is disabled when no device is selected.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(deviceItem != null) {
            if (deviceItem.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK")
                    || deviceItem.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL")) {
                // 可用
                optionItem2.enabled = true;
            } else {
                // 不可用
                optionItem2.enabled = false;
            }
        } else {
            optionItem2.enabled = false;
        }
        moptionList.add(optionItem2);

        SongOptionItem optionItem3 = new SongOptionItem();
        optionItem3.checked = true;
        optionItem3.enabled = true;
        optionItem3.optionType = 6;
        optionItem3.position = R.drawable.icon_option4_an;
        optionItem3.label = SkinResourcesUtils.resolveString("qobuz_See_Artist");
        moptionList.add(optionItem3);

        SongOptionItem optionItem4 = new SongOptionItem();
        optionItem4.checked = true;
        optionItem4.enabled = true;
        optionItem4.optionType = 7;
        optionItem4.position = R.drawable.icon_option5_an;
        optionItem4.label = SkinResourcesUtils.resolveString("qobuz_See_Album");
        moptionList.add(optionItem4);
    }

    @Override
    public void initOptionList() {
        if(hasMoreDialog()){
            // Clearing before refilling keeps repeated dialog openings from duplicating options.
            if(null != moptionList) moptionList.clear();
            showLogoutDialog();
        }
    }

    // The listed tracks as the speaker's queue items, for a push and for the options dialog
    private List<AlbumInfo> trackInfos() {
        List<AlbumInfo> mList = new ArrayList<AlbumInfo>();

        // Keeps only SearchTracksItem entries whose conversion is non-null, in filteredItems
        // order.
        for(int i=0; i<filteredItems.size(); i++) {
            QobuzBaseItem baseItem = filteredItems.get(i);
            if(baseItem instanceof SearchTracksItem) {
                SearchTracksItem tracksItem = (SearchTracksItem) baseItem;
                AlbumInfo albumInfo = tracksItem.toAlbumInfo(tracksItem);
                if(albumInfo != null) {
                    mList.add(albumInfo);
                }
            }
        }
        return mList;
    }

    @Override
    protected void showDlg(View v) {
        // The converted track list and selected index are handed to the base class before the
        // options are built. Here v is cview, passed by checkFavoriteStatus, and serves only as
        // the anchor for the bottom-centred popup.
        setAlbumInfos(trackInfos(), selectedPosition);

        initOptionList();
        dlgSongOptions.showEnabledOptions(moptionList);
        dlgSongOptions.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Both the cancel handler and the item handler clear bShowDlg, so a favorites response
        // that arrives after the dialog closes does not open it again.
        dlgSongOptions.setOnCancelItemClickListener(new DlgSongOptions.onCancelItemClickListener() {
            @Override
            public void onCancelClick() {
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });
        dlgSongOptions.setOnItemClickListener(new DlgSongOptions.onItemClickListener() {
            @Override
            public void onItemClick2(int which, List<SongOptionItem> list) {
                bShowDlg = false;
                // The value of which indexes moptionList, so it is resolved before the dialog is
                // dismissed.
                handleOptionClick(which);
                dlgSongOptions.dismiss();
            }
        });
    }

    private void removeTrackFromFavorites(){
        // Sends a delete request for the selected track's id under the "track_ids" favorite type;
        // non-track items send nothing.
        QobuzBaseItem baseItem = filteredItems.get(selectedPosition);
        if(baseItem instanceof SearchTracksItem) {
            SearchTracksItem tracksItem = (SearchTracksItem)baseItem;
            QobuzRequestAction.deleteFavorite("track_ids", tracksItem.id, new QobuzRequestAction.IRequestCallBack() {
                @Override
                public void onSuccess(List<QobuzBaseItem> items) {

                }

                @Override
                public void onError(Throwable ex, int type) {

                }
            });
        }
    }

    private void addTrackToFavorites(){
        QobuzBaseItem baseItem = filteredItems.get(selectedPosition);
        if(baseItem instanceof SearchTracksItem) {
            // The id and title are captured in final locals so the posted toast runnables can use
            // them. On success the toast reads as the title followed by the lowercased "added to
            // favorites" string.
            final SearchTracksItem tracksItem = (SearchTracksItem)baseItem;
            final String trackId = tracksItem.id;
            final String trackTitle = tracksItem.title;

            QobuzRequestAction.createFavorite("track_ids", trackId, new QobuzRequestAction.IRequestCallBack() {
                @Override
                public void onSuccess(List<QobuzBaseItem> items) {
                    if(handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true,
                                        trackTitle + " " + SkinResourcesUtils.resolveString("qobuz_added_to_favorites").toLowerCase());
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable ex, int type) {
                    if(handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true,
                                        trackTitle + " " + SkinResourcesUtils.resolveString("qobuz_Added_failed").toLowerCase());
                            }
                        });
                    }
                }
            });
        }
    }

    private void handleOptionClick(int which) {
        // Dispatch is by optionType, not by list index, so reordering showLogoutDialog does not
        // change what each option does.
        SongOptionItem optionItem = moptionList.get(which);
        if (optionItem.optionType == 3) {
            if(inFavorites) {
                // remove from favorites
                removeTrackFromFavorites();
            }
            else {
                // add to favorites
                addTrackToFavorites();
            }
        }
        else if(optionItem.optionType == 4) {
            // Wraps the selected track as a release item plus a one-element track list and starts
            // the playlist-management activity with both as extras. The list from Arrays.asList is
            // serializable, so the cast succeeds. Nothing starts if the selected item is not a
            // track.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            QobuzBaseItem baseItem = filteredItems.get(selectedPosition);
            if(baseItem instanceof SearchTracksItem) {
                SearchTracksItem tracksItem = (SearchTracksItem)baseItem;
                QobuzNewReleasesItem newReleasesItem = new QobuzNewReleasesItem();
                newReleasesItem.artistName = tracksItem.artistName;
                newReleasesItem.title = tracksItem.title;
                newReleasesItem.id = tracksItem.id;

                NewReleaseDetailTracks tracks = new NewReleaseDetailTracks();
                tracks.trackId = tracksItem.id;
                tracks.title = tracksItem.title;

                intent.putExtra("TabQobuzMgtActivity_data_item", newReleasesItem);
                intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable)Arrays.asList(tracks));

                startActivity(intent);
            }
        }
        else if(optionItem.optionType == 5) {
            // The shared queueItem is reset, then described as "CurrentQueue" from the purchases
            // URL with loaded set to false, before addToPlayNext uses it.
            queueItem.reset(queueItem);
            queueItem.name = "CurrentQueue";
            queueItem.source = "Qobuz";
            queueItem.searchUrl = String.format(QobuzRequestAction.httpBase + "purchase/getUserPurchases?app_id=%s&user_auth_token=%s",
                    "YOUR_QOBUZ_APP_ID", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);
            queueItem.loaded = false;
            queueItem.quality = QobuzSharedPreference.getInstance().getStreamingQuality()+"";

            addToPlayNext(optionItem);
        }
        else if(optionItem.optionType == 6) {
            QobuzBaseItem baseItem = filteredItems.get(selectedPosition);
            if(baseItem instanceof SearchTracksItem) {
                SearchTracksItem tracksItem = (SearchTracksItem)baseItem;
                // Only the artist name and id are copied into the item passed to the artist page,
                // which replaces the content of R.id.vfrag.
                FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();

                QobuzNewReleasesItem item = new QobuzNewReleasesItem();
                item.artistName = tracksItem.artistName;
                item.artistId = tracksItem.artistId;

                fragment.setArtistItem(item);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
        else if(optionItem.optionType == 7) {
            QobuzBaseItem baseItem = filteredItems.get(selectedPosition);
            if(baseItem instanceof SearchTracksItem) {
                FragNewReleaseDetail fragment = new FragNewReleaseDetail();
                SearchTracksItem tracksItem = (SearchTracksItem)baseItem;
                // The track is converted into a release item so the album detail page can open on
                // that track's album.
                QobuzNewReleasesItem albumInfo = tracksItem.toNewReleaseItem(tracksItem);
                fragment.setReleaseItem(albumInfo);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    }

    /**
     * Fetches the user's favorites of the given type. Both outcomes post to the main thread only
     * while bShowDlg is still set. There they set inFavorites, hide the loading indicator and open
     * the dialog. An error counts as "not in favorites", so the dialog still opens and offers
     * "Add".
     */
    private void checkFavoriteStatus(String type) {
        QobuzRequestAction.getUserFavorites(type, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                if(bShowDlg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, if the selected track is in the returned favorites, the
                            // dialog offers "Delete from Favorites".
                            if(containsCurrentTrack(items)) {
                                inFavorites = true;
                            } else {
                                inFavorites = false;
                            }

                            WAApplication.instance.showLoading(getActivity(), false,  null);
                            showDlg(cview);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, int type) {
                if(bShowDlg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            inFavorites = false;
                            WAApplication.instance.showLoading(getActivity(), false,  null);
                            showDlg(cview);
                        }
                    });
                }
            }
        });
    }

    /**
     * Scans the favorites linearly, comparing id strings with the selected filtered track. For
     * example, a selected id "42" against favorites "7" and "42" matches at the second entry and
     * stops. The result is false when either list is empty or the selected item is not a track.
     */
    private boolean containsCurrentTrack(List<QobuzBaseItem> items) {
        boolean containly = false;

        if(items == null || items.size() <= 0)
            return false;

        if(filteredItems == null || filteredItems.size() <= 0)
            return false;

        QobuzBaseItem baseItem = filteredItems.get(selectedPosition);
        if(baseItem instanceof SearchTracksItem) {
            SearchTracksItem currentTrack = (SearchTracksItem) baseItem;
            for(int i=0, len=items.size(); i<len; i++) {
                QobuzBaseItem item = items.get(i);
                if(item instanceof SearchTracksItem) {
                    SearchTracksItem tracksItem = (SearchTracksItem) item;
                    if(currentTrack.id.equals(tracksItem.id)) {
                        containly = true;
                        break;
                    }
                }
            }
        }

        return containly;
    }

    /**
     * The empty hint is hidden while loading. The loading indicator is hidden again by
     * requestCallback on both success and error.
     */
    private void refreshPurchases(){
        setEmptyHintVisible(false);
        WAApplication.instance.showLoading(getActivity(), true,  SkinResourcesUtils.resolveString("qobuz_Loading____"));
        QobuzRequestAction.searchPurchases(requestCallback);
    }

    private void setEmptyHintVisible(boolean visible) {
        if(visible) {
            infoLayout.setVisibility(View.VISIBLE);
            // The text is set each time the hint is shown, so a skin string change takes effect on
            // the next show.
            String str = SkinResourcesUtils.resolveString("qobuz_No_available_tracks_in_your_purchases");
            emptyHint.setText(str);
        }
        else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Narrows purchasedItems by the genre entries in the static FragQobuzFavorites.favoriteItems
     * list. With no genre entries, every purchase is shown. With entries but none selected, the
     * result is empty and refreshList shows the hint. With no purchases, only the hint is shown
     * and filteredItems is left as it was.
     */
    private void filterByGenres(){
        if(purchasedItems != null && purchasedItems.size() > 0) {
            if(filteredItems == null)
                filteredItems = new ArrayList<QobuzBaseItem>();

            List<QobuzBaseItem> genres = FragQobuzFavorites.favoriteItems;
            if(genres != null && genres.size() > 0) {
                List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();

                for (int i = 0, len = purchasedItems.size(); i < len; i++) {
                    QobuzBaseItem baseItem = purchasedItems.get(i);
                    if(baseItem instanceof SearchTracksItem) {
                        SearchTracksItem searchTracksItem = (SearchTracksItem)baseItem;
                        // Tracks without genre ids are dropped whenever a genre list exists, even
                        // before any genre is checked.
                        if(searchTracksItem.genreIds == null || searchTracksItem.genreIds.size() == 0)
                            continue;
                        // This loop runs once for every pair of track genre and genre entry. For
                        // example, genreIds [64, 112] with only genre "112" selected keeps the
                        // track once.
                        for(int j=0; j<searchTracksItem.genreIds.size(); j++) {
                            int gid = searchTracksItem.genreIds.get(j).intValue();
                            for(int n=0, size=genres.size(); n<size; n++) {
                                QobuzBaseItem genreItem = genres.get(n);
                                if(genreItem instanceof GenresItem) {
                                    GenresItem item = (GenresItem)genreItem;
                                    if(item.selected) {
                                        // Genre ids are stored as strings and parsed here; a
                                        // non-numeric id would throw NumberFormatException.
                                        int gid2 = Integer.parseInt(item.id);
                                        // The contains check, which relies on equals, stops a
                                        // track that matches several selected genres from being
                                        // added more than once.
                                        if(gid == gid2 && !items.contains(baseItem)) {
                                            items.add(baseItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A new list is built, so purchasedItems keeps the full, unfiltered set for later
                // re-filtering.
                filteredItems = items;
            }
            else {
                filteredItems = purchasedItems;
            }
        }
        else {
            setEmptyHintVisible(true);
        }
    }

    private void refreshList() {
        // Before initView has created the adapter, the refresh is skipped.
        if(handler != null && adapter != null) {
            // Filtering, hint toggling and the adapter update all run together on the main thread,
            // so the adapter never sees a half-filtered list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    filterByGenres();
                    if(filteredItems != null && filteredItems.size() != 0) {
                        setEmptyHintVisible(false);
                    }
                    else {
                        setEmptyHintVisible(true);
                    }
                    adapter.setItems(filteredItems);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first. A genre-filter change then re-filters the
        // cached purchases locally, without a new request.
        super.update(observable, data);
        if(data instanceof MessageItem) {
            MessageItem item = (MessageItem)data;
            if(item.getType() == MessageType.Type_Purchases_Filter_Genres) {
                refreshList();
            }
        }
    }
}
