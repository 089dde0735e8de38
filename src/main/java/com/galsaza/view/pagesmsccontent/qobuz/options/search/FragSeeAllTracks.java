/*
 * Shows a paged list of tracks that match a search keyword, fetched fifty at a time, and lets the
 * user play a row or open an options sheet for it. Loading starts shortly after the enter
 * animation ends. Each pull past the list end sets offset to the number of rows already held, so
 * the next page is appended to tracks, which the adapter positions and every option handler index
 * into. Tapping a row's more button records selectedPosition, fetches the user's favorite tracks
 * to set isFavorite, then builds the options and shows the dialog; the chosen option acts on the
 * track at selectedPosition. Network callbacks post their list and dialog work through mHandler.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgSongOptions;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragSeeAllTracks extends FragQobuzBase {
    private Resources mResources;
    private Handler mHandler = new Handler();

    private TextView vTitle = null;
    private Button vBack = null;
    private Button vMore = null;
    private RelativeLayout vContent = null;
    private RelativeLayout loutInfo = null;
    private TextView tvEmpty = null;

    /**
     * Holds every loaded page in arrival order; null until the first successful response, and both
     * adapter positions and selectedPosition index into it.
     */
    private List<QobuzBaseItem> tracks = null;

    private QobuzSeeAllTracksAdapter adapter = null;

    /**
     * Start index sent with the next search and embedded in searchUrl; it is 0 for the first page
     * and becomes tracks.size() on each pull, e.g. 50 after one full page.
     */
    private int offset = 0;

    private String keyword = "";

    /**
     * Row whose more button was tapped last; read later by containsCurrentTrack, showDlg and every
     * option handler.
     */
    private int selectedPosition = 0;

    /**
     * Set by loadOptionData just before the dialog opens; picks both the label and the action of
     * the favorites option (type 3).
     */
    private boolean isFavorite = false;

    /**
     * Must be called before onCreateView, because initView reads keyword for the title; loadTracks
     * and the play and play-next URLs read it later.
     */
    public void setKeyword(String queryKeyword) {
        this.keyword = queryKeyword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mResources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        listRefreshEnabled = false;
    }

    @Override
    protected void onEnterAnimationEnd() {
        // Waits 100 ms after the enter animation's end callback before the first request, which
        // also shows the loading overlay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTracks();
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // When onCreateView runs again with cview already set, the existing view and its loaded
        // rows are returned as they are. initView must run before bindSlots, which attaches
        // listeners to the listView and adapter that initView creates.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_see_all_tracks, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        vContent = (RelativeLayout) cview.findViewById(R.id.container);

        // Empty
        loutInfo = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        tvEmpty = (TextView) cview.findViewById(R.id.vemptyHint);

        // Top bar
        vTitle = (TextView) cview.findViewById(R.id.vtitle);
        vBack = (Button) cview.findViewById(R.id.vback);
        vMore = (Button) cview.findViewById(R.id.vmore);

        // PTR
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Only pulling past the bottom fires onRefresh, which serves here as "load the next page"
        // rather than as a reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xffffffff));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(cview);

        vMore.setVisibility(View.INVISIBLE);
        vMore.setBackgroundResource(R.drawable.select_icon_more);

        // A null keyword gives an empty title; otherwise the keyword is shown upper-cased, with
        // long titles cut at the end.
        vTitle.setText(keyword == null ? "" : keyword.toUpperCase());
        vTitle.setEllipsize(TextUtils.TruncateAt.END);

        // The no-results panel stays hidden until a response proves there is nothing to show.
        showEmptyState(false);

        adapter = new QobuzSeeAllTracksAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // offset moves only when rows exist, so a pull after a failed or empty first load
                // asks for offset 0 again. A pull that returns no rows leaves tracks.size(), and
                // therefore offset, unchanged.
                if (null != tracks && tracks.size() > 0) {
                    offset = tracks.size();
                }
                loadTracks();
            }
        });

        adapter.setOnItemClickedListener(new QobuzSeeAllTracksAdapter.IOnItemClickedListenerImp() {
            @Override
            public void onItemClicked(int pos) {
                playTrack(pos);
            }
        });

        adapter.setOnItemMoreClickedListener(new QobuzSeeAllTracksAdapter.IOnItemMoreClickedListenerImp() {
            @Override
            public void onItemMoreClicked(int pos) {
                // Stored before the async favorites fetch, because its callbacks and the dialog
                // read this index later.
                selectedPosition = pos;
                updateRefreshMode();
            }
        });
    }

    /**
     * Describes the whole search as a play source, with the keyword as name, the current streaming
     * quality and a search URL for 50 rows at the current offset. It then pushes a queue with one
     * entry per loaded row, starting at pos.
     */
    private void playTrack(int pos) {
        SourceItemBase sourceItem = new SourceItemBase();

        sourceItem.source = "Qobuz";
        sourceItem.name = keyword;
        sourceItem.quality = QobuzSharedPreference.getInstance().getStreamingQuality() + "";
        // The keyword passes through encodeQueryValue so spaces and symbols survive in the query
        // string, e.g. "a b" becomes "a+b".
        sourceItem.searchUrl = String.format(QobuzRequestAction.httpBase + "catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                50, offset, encodeQueryValue(keyword), "YOUR_QOBUZ_APP_ID", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);

        // One placeholder entry per loaded track
        List<AlbumInfo> playQueues = new ArrayList<>();
        // The queue length equals tracks.size(), so pos points at the slot of the tapped row.
        for (int i = 0; i < tracks.size(); i++) {
            playQueues.add(new AlbumInfo());
        }

        MusicPushHelper.pushPlayQueue(sourceItem, playQueues, pos);
        withWaiting3sShowing();
    }

    /**
     * Returns "" for null. UTF-8 is a charset that every Java platform must support, so the catch
     * branch is not expected to run.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Starts the options-sheet flow: it raises bShowDlg, shows the loading overlay and asks for
     * the user's favorite tracks. The dialog itself opens from the callbacks in loadOptionData.
     */
    private void updateRefreshMode() {
        // The loadOptionData callbacks open the dialog only while this is true; the dialog's
        // cancel and item-click handlers set it back to false.
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        loadOptionData("tracks");
    }

    /**
     * Appends five options in a fixed order, with optionType 3 to 7, which onOptionSelected
     * dispatches on. The position field carries a drawable resource id. The list is not cleared
     * here; initOptionList clears it first.
     */
    private void showLogoutDialog() {

        SongOptionItem option0 = new SongOptionItem();
        option0.checked = true;
        option0.enabled = true;
        option0.optionType = 3;
        // The favorites entry becomes "delete" or "add", with a matching icon, depending on the
        // isFavorite value set just before.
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
        // Play next is enabled only when the current device's track source contains one of the two
        // song-list markers; with no current device it is disabled.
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
        // The options are rebuilt only when hasMoreDialog() allows. Clearing first keeps each
        // opening of the dialog from appending another five entries.
        if (hasMoreDialog()) {
            if (null != moptionList) {
                moptionList.clear();
            }
            showLogoutDialog();
        }
    }

    @Override
    protected void showDlg(View v) {

        // Rows that are not SearchTracksItem, or that convert to null, are left out, so albumInfos
        // can be shorter than tracks.
        List<AlbumInfo> albumInfos = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            QobuzBaseItem track = tracks.get(i);
            if (track instanceof SearchTracksItem) {
                SearchTracksItem item = (SearchTracksItem) track;
                AlbumInfo newItem = item.toAlbumInfo(item);
                if (newItem != null) {
                    albumInfos.add(newItem);
                }
            }
        }
        setAlbumInfos(albumInfos, selectedPosition);

        // The option list must be rebuilt before showEnabledOptions receives it.
        initOptionList();
        dlgSongOptions.showEnabledOptions(moptionList);
        // The dialog is anchored to the fragment's root view and shown at the bottom center.
        dlgSongOptions.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        dlgSongOptions.setOnCancelItemClickListener(new DlgSongOptions.onCancelItemClickListener() {
            @Override
            public void onCancelClick() {
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });

        dlgSongOptions.setOnItemClickListener(new DlgSongOptions.onItemClickListener() {
            @Override
            public void onItemClick2(int position, List<SongOptionItem> listOptions) {
                bShowDlg = false;
                // position indexes moptionList, and the handler runs before the dialog is
                // dismissed.
                onOptionSelected(position);
                dlgSongOptions.dismiss();
            }
        });
    }

    /**
     * Sends a delete request for the selected track's id. Both callbacks are empty, so the user
     * gets no message and isFavorite is not changed here.
     */
    private void removeFromFavorites() {
        QobuzBaseItem item = tracks.get(selectedPosition);
        if (item instanceof SearchTracksItem) {
            SearchTracksItem track = (SearchTracksItem) item;
            QobuzRequestAction.deleteFavorite("track_ids", track.id, new QobuzRequestAction.IRequestCallBack() {
                @Override
                public void onSuccess(List<QobuzBaseItem> items) {
                }

                @Override
                public void onError(Throwable error, int code) {
                }
            });
        }
    }

    private void addToFavorites() {
        QobuzBaseItem item = tracks.get(selectedPosition);
        if (item instanceof SearchTracksItem) {
            SearchTracksItem track = (SearchTracksItem) item;
            // The id and title are captured as finals for the callbacks; the toasts run on the
            // main thread through mHandler.
            final String trackId = track.id;
            final String trackName = track.title;
            QobuzRequestAction.createFavorite("track_ids", trackId, new QobuzRequestAction.IRequestCallBack() {
                @Override
                public void onSuccess(List<QobuzBaseItem> items) {
                    if (null != mHandler) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true, trackName + " " + SkinResourcesUtils.resolveString("qobuz_added_to_favorites"));
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable error, int code) {
                    if (null != mHandler) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The failure text is lower-cased so that it reads on from the
                                // track name.
                                WAApplication.instance.showToast(getActivity(), true, trackName + " " + SkinResourcesUtils.resolveString("qobuz_Added_failed").toLowerCase());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Dispatches on the optionType of the chosen entry. Except for play next, each branch rereads
     * tracks at selectedPosition and acts only when that row is a SearchTracksItem.
     */
    private void onOptionSelected(int position) {
        SongOptionItem soi = moptionList.get(position);
        if (soi.optionType == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }

        } else if (soi.optionType == 4) {
            // Option 4 opens the playlist-management activity with an album-style item whose id
            // and title are the track's own, plus a one-element track list.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);

            QobuzBaseItem item = tracks.get(selectedPosition);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem track = (SearchTracksItem) item;
                QobuzNewReleasesItem album = new QobuzNewReleasesItem();
                album.artistId = track.artistId;
                album.title = track.title;
                album.id = track.id;

                NewReleaseDetailTracks item2 = new NewReleaseDetailTracks();
                item2.trackId = track.id;
                item2.title = track.title;

                intent.putExtra("TabQobuzMgtActivity_data_item", album);
                // The cast is valid because the list returned by Arrays.asList implements
                // Serializable, which putExtra requires.
                intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(item2));
                startActivity(intent);
            }

        } else if (soi.optionType == 5) {
            // Option 5 resets the shared queueItem and fills it with the same search description
            // that playTrack uses, under the name "CurrentQueue" and marked not loaded, before
            // addToPlayNext runs.
            queueItem.reset(queueItem);
            queueItem.name = "CurrentQueue";
            queueItem.source = "Qobuz";
            queueItem.searchUrl = String.format(QobuzRequestAction.httpBase + "catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                    50, offset, encodeQueryValue(keyword), "YOUR_QOBUZ_APP_ID", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);
            queueItem.loaded = false;
            queueItem.quality = QobuzSharedPreference.getInstance().getStreamingQuality() + "";

            addToPlayNext(soi);

        } else if (soi.optionType == 6) {
            // Option 6 opens the artist page, filled only with the track's artist id and name.
            QobuzBaseItem item = tracks.get(selectedPosition);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem track = (SearchTracksItem) item;
                FragQobuzSeeArtist frag = new FragQobuzSeeArtist();

                QobuzNewReleasesItem artist = new QobuzNewReleasesItem();
                artist.artistId = track.artistId;
                artist.artistName = track.artistName;
                frag.setArtistItem(artist);

                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }

        } else if (soi.optionType == 7) {
            // Option 7 opens the album detail page built from the track by toNewReleaseItem.
            QobuzBaseItem item = tracks.get(selectedPosition);
            if (item instanceof SearchTracksItem) {
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                SearchTracksItem track = (SearchTracksItem) item;
                frag.setReleaseItem(track.toNewReleaseItem(track));

                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    }

    /**
     * Success and failure both post to the main thread, hide the loading overlay, set isFavorite
     * and call showDlg. On failure isFavorite is false, so the sheet still opens, offering "add".
     */
    private void loadOptionData(final String favoritesType) {
        QobuzRequestAction.getUserFavorites(favoritesType, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                if (bShowDlg) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean contains = containsCurrentTrack(items);
                            if (contains) {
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
            public void onError(Throwable error, int code) {
                if (bShowDlg) {
                    mHandler.post(new Runnable() {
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
     * Requests 50 rows starting at offset; the answer arrives in requestCallback.
     */
    private void loadTracks() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        QobuzRequestAction.searchAllTracks(keyword, offset, 50, requestCallback);
    }

    /**
     * One callback shared by the first load and every later page.
     */
    QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            if (null != mHandler && null != adapter) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the pull indicator whether or not rows arrived.
                        listView.onRefreshComplete();
                        if (items != null) {
                            // The response's first element is a SearchTracksData wrapper, and its
                            // items field holds the page's rows.
                            SearchTracksData data = (SearchTracksData) items.get(0);
                            List<SearchTracksItem> list = data.items;

                            // Created even when the page is empty, so a successful but empty first
                            // response still leads to the no-results panel.
                            if (null == tracks) {
                                tracks = new ArrayList<>();
                            }
                            if (list != null && list.size() > 0) {
                                // Pages are appended, never replaced, so rows from page one keep
                                // their positions after page two arrives.
                                tracks.addAll(list);
                            }
                        }

                        if (null == tracks || tracks.size() == 0) {
                            showEmptyState(true);
                        } else {
                            showEmptyState(false);
                            // The adapter is handed the same list instance on every load.
                            adapter.setItems(tracks);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error, int code) {
            // Rows already loaded stay visible after a failed page; the empty panel appears only
            // when nothing has been loaded.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == tracks || tracks.size() == 0) {
                        showEmptyState(true);
                    } else {
                        showEmptyState(false);
                        adapter.setItems(tracks);
                        adapter.notifyDataSetChanged();
                    }

                    listView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    /**
     * Reports whether the selected row's id appears among the favorite items. It returns false
     * when either list is empty or the selected row is not a SearchTracksItem, and it skips
     * favorite entries of other types. Example: selected id "123" against favorites with ids "9"
     * and "123" stops at the second and returns true.
     */
    private boolean containsCurrentTrack(List<QobuzBaseItem> items) {
        boolean flag = false;
        if (items != null && items.size() > 0) {
            if (tracks != null && tracks.size() > 0) {
                QobuzBaseItem item = tracks.get(selectedPosition);
                if (item instanceof SearchTracksItem) {
                    SearchTracksItem track = (SearchTracksItem) item;
                    int len = items.size();
                    for (int i = 0; i < len; i++) {
                        QobuzBaseItem tmpItem = items.get(i);
                        if (tmpItem instanceof SearchTracksItem) {
                            SearchTracksItem tmpTrack = (SearchTracksItem) tmpItem;
                            // Compares by id only, calling equals on the selected track's id.
                            if (track.id.equals(tmpTrack.id)) {
                                flag = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * true shows the panel with the no-results text; false hides it and frees its layout space.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            loutInfo.setVisibility(View.VISIBLE);
            String errorHint = SkinResourcesUtils.resolveString("qobuz_No_Results");
            tvEmpty.setText(errorHint);
        } else {
            loutInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            MessageMenuType type = msg.getType();

            // Only a fragment-hide message triggers work here: the list is redrawn on the main
            // thread. All other messages go only to the base class.
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (null != mHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }
}
