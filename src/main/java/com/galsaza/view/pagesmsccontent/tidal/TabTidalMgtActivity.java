/*
 * Lists playlists for the user stored in TiDalSharedPrefer and adds one track, taken from the
 * "ADD_TO_PLAYLIST" intent extra, to whichever playlist row the user taps. Each onResume clears
 * the cached lists and chains two requests: loadArtistTracks fills favoriteTracks, and its success
 * callback then calls loadCollection. That result is merged with the favorites, filtered to items
 * titled "USER", and handed to the adapter on the handler's thread. A tap runs a second chain in
 * which fetchStatusText returns a string that becomes the hash for addTracksToPlaylist, and either
 * outcome shows a toast and finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.adapter.tidal.TidalAdd2PlaylistAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.contentview_tintcolor.ContentView;
import com.galsaza.view.contentview_tintcolor.ContentViewImpl;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * TiDal自定义列表.
 * 
 */
public class TabTidalMgtActivity extends Activity implements IInitView, ContentView {
    /**
     * Root view handed to initPageView, which applies the shared ContentViewImpl page styling to
     * it.
     */
    RelativeLayout contentLayout;
    private Button backButton = null;
    private Button moreButton;
    private TextView titleView = null;
    private ListView listView = null;
    private TextView emptyView = null;

    List<MusicFolderItem> musicFolderItems = null;

    private TiDalGetUserInfoItem userInfo = null;
    private TidalAdd2PlaylistAdapter adapter = null;
    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity;
     * request callbacks post through it to update views.
     */
    private Handler handler = new Handler();
    /**
     * Result of the first load request; onResume resets it to null so merged lists never reuse
     * results from an earlier visit.
     */
    private List<TiDalTracksBaseItem> favoriteTracks = null;
    /**
     * Result of the second, loadCollection, request; also reset in onResume.
     */
    private List<TiDalTracksBaseItem> playlistTracks = null;

    private Resources resources = null;

    /**
     * Passed as the offset argument to fetchStatusText; nothing in this class changes it from 0.
     */
    private int offset = 0;

    /**
     * Track to add, read in initView from the "ADD_TO_PLAYLIST" extra; its songId is sent as the
     * track id.
     */
    AlbumInfo albumInfo = null;

    /**
     * Row index of the last tap, which is also sent as the index argument to addTracksToPlaylist.
     */
    private int selectedPosition = 0;

    /**
     * Item from the tapped row; the add chain casts it to TiDalPlaylistsTracksItem to read
     * playlistUuid.
     */
    private TiDalTracksBaseItem selectedItem = null;

    /**
     * initView must run first because bindListeners and setupStyle use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tabtidal_add2playlist);

        initView();
        bindListeners();
        setupStyle();
    }

    /**
     * Reloads on every return to the foreground, so the list reflects playlists created elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();

        favoriteTracks = null;
        playlistTracks = null;

        loadPlaylists("playlists");
    }

    @Override
    public void initView() {
        // Resources are taken from the application instance rather than from this activity.
        resources = WAApplication.instance.getResources();
        contentLayout = (RelativeLayout) this.findViewById(R.id.vcontent);
        backButton = (Button) this.findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);
        titleView = (TextView) this.findViewById(R.id.vtitle);
        listView = (ListView) this.findViewById(R.id.vlist);
        emptyView = (TextView) this.findViewById(R.id.vempty);
        emptyView.setText(SkinResourcesUtils.resolveString("tidal_NO_Result"));
        titleView.setText(SkinResourcesUtils.resolveString("tidal_My_Playlist").trim().toUpperCase());
        // The more button stays hidden on this screen even though initPageView gives it a
        // background.
        moreButton.setVisibility(View.INVISIBLE);

        // Must follow the moreButton lookup, because initPageView sets that button's background.
        this.initPageView(contentLayout);
        albumInfo = (AlbumInfo) getIntent().getSerializableExtra("ADD_TO_PLAYLIST");
        adapter = new TidalAdd2PlaylistAdapter(this.getApplicationContext());

        // Every later request reads userId and clientId from this object.
        userInfo = TiDalSharedPrefer.getInstance().getUserInfo();
    }

    @Override
    public void initPageView(View page) {
        ContentView v = new ContentViewImpl();
        if (v != null) {
            v.initPageView(page);
        }
        moreButton.setBackgroundResource(R.drawable.select_icon_mymusic_edit_add);

    }

    public void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The position indexes adapter.getItems(), which holds the filtered "USER" list and not
        // the raw results.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Guards taps that arrive before the adapter exists.
                if (adapter == null) {
                    return;
                }
                selectedPosition = position;
                selectedItem = adapter.getItems().get(position);
                addSelectedTrack();
            }
        });

    }

    public void setupStyle() {
        applyListBackground();
    }

    private void applyListBackground() {
        listView.setBackgroundColor(GlobalUIConfig.backgroundColor);
    }

    /**
     * First step of the add chain; the flow continues in addTrackListener.
     */
    private void addSelectedTrack() {
        WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("tidal_Loading____"));
        // Hides the loading indicator after 15000 ms even if no callback ever arrives; the
        // callbacks also hide it sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            }
        }, 15000);
        // Requests a status string for the chosen playlist, using its tag; that string is later
        // used as the hash.
        TiDalRequestAction.fetchStatusText("playlists", ((TiDalPlaylistsTracksItem) selectedItem).playlistUuid,
                offset, selectedItem.tag, addTrackListener);
    }

    /**
     * Second step: builds the add request from the fetched string. For example, songId 42 becomes
     * id "42", and a tap on row 3 sends index 3. This runs on the callback's thread without
     * posting to the handler.
     */
    TiDalRequestAction.IOnTiDalRequestStatusListener addTrackListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {

        @Override
        public void onResult(String result) {

            String id = "" + albumInfo.songId;
            int index = selectedPosition;
            String clientId = userInfo.clientId;
            String hash = result;

            TiDalRequestAction.addTracksToPlaylist(((TiDalPlaylistsTracksItem) selectedItem).playlistUuid, id, index,
                    clientId,
                    hash,
                    resultListener);

        }

        @Override
        public void onError(Throwable paramThrowable) {
            // Failure to get the hash ends the screen just as a failed add does: the indicator is
            // hidden, a toast is shown and the activity finishes.
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
                        WAApplication.instance.showToast(TabTidalMgtActivity.this, true,
                                SkinResourcesUtils.resolveString("tidal_Added_failed"));
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Final step of the add chain; both outcomes close the activity, so the screen adds at most
     * one track per visit.
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener resultListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
        @Override
        public void onError(Throwable paramThrowable) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
                        WAApplication.instance.showToast(TabTidalMgtActivity.this, true,
                                SkinResourcesUtils.resolveString("tidal_Added_failed"));
                        finish();
                    }
                });
            }
        }

        @Override
        public void onResult(String result) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
                        WAApplication.instance.showToast(TabTidalMgtActivity.this, true,
                                SkinResourcesUtils.resolveString("tidal_Added_successfully"));
                        finish();
                    }
                });
            }
        }
    };

    /**
     * The category is "playlists" from onResume; the literal "320x214", 0 and 20 arguments are
     * passed through unchanged.
     */
    private void loadPlaylists(String category) {

        WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("tidal_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            }
        }, 15000);

        // Clears any empty state left from an earlier load before the new results arrive.
        emptyView.setVisibility(View.GONE);
        TiDalRequestAction.loadArtistTracks(userInfo.userId, category, userInfo.clientId, "320x214", 0, 20,
                favoritesListener);

    }

    /**
     * Stores the favorites, then chains loadCollection with the category the callback reports. No
     * view is touched here, so this can run off the main thread.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener favoritesListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String category, int total, List<TiDalTracksBaseItem> tracks) {
            LogsUtil.logVerbose("MUZO-UI", "Tidal getMMFavorites success.");
            favoriteTracks = tracks;

            TiDalRequestAction.loadCollection(userInfo.userId, userInfo.clientId,
                    category, "320x214", playlistsListener);
        }

        @Override
        public void onError(Throwable error) {
            LogsUtil.logVerbose("MUZO-UI", "Tidal getMMFavorites failed.");
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {

                        // Because onResume nulls favoriteTracks, a first load always takes the
                        // else branch. A later failure while earlier favorites still exist shows
                        // those favorites merged with any cached playlists.
                        if ((favoriteTracks != null && favoriteTracks.size() > 0)) {
                            List<TiDalTracksBaseItem> tmpList = new ArrayList<TiDalTracksBaseItem>();
                            tmpList.addAll(favoriteTracks);
                            if (playlistTracks != null) {
                                tmpList.addAll(playlistTracks);
                            }
                            showTracks(filterUserTracks(tmpList));
                        } else {
                            // Shows the empty view but still tries the playlists request, so a
                            // failed first request does not block the second.
                            emptyView.setVisibility(View.VISIBLE);
                            TiDalRequestAction.loadCollection(userInfo.userId, userInfo.clientId,
                                    "playlists", "320x214", playlistsListener);
                        }
                    }
                });
            }
        }
    };

    TiDalRequestAction.IOnTiDalRequestTracksDetailListener playlistsListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String category, int total, List<TiDalTracksBaseItem> tracks) {
            // Proceeds if either source has items. For example, 3 favorites and 0 playlists gives
            // a merged list of 3, which is then filtered down to "USER" titles.
            if ((tracks != null && tracks.size() > 0) || (favoriteTracks != null && favoriteTracks.size() > 0)) {

                emptyView.setVisibility(View.GONE);
                LogsUtil.logVerbose("MUZO-UI", "Tidal getMMFavoritesPlaylist success size > 0");
                playlistTracks = tracks;

                List<TiDalTracksBaseItem> tmpList = new ArrayList<TiDalTracksBaseItem>();
                if (favoriteTracks != null) {
                    tmpList.addAll(favoriteTracks);
                }
                if (playlistTracks != null) {
                    tmpList.addAll(playlistTracks);
                }
                showTracks(filterUserTracks(tmpList));
            } else {
                LogsUtil.logVerbose("MUZO-UI", "Tidal getMMFavoritesPlaylist success and size == 0");
                emptyView.setVisibility(View.VISIBLE);
                // Hides the loading indicator here because showTracks, which normally hides it, is
                // not called in this branch.
                WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            }
        }

        @Override
        public void onError(Throwable error) {
            LogsUtil.logVerbose("MUZO-UI", "Tidal getMMFavoritesPlaylist success.");
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {

                        // Shows merged data only when the cached favorites are non-empty;
                        // otherwise it shows the empty view.
                        if ((favoriteTracks != null && favoriteTracks.size() > 0)
                                || (favoriteTracks != null && favoriteTracks.size() > 0)) {

                            List<TiDalTracksBaseItem> tmpList = new ArrayList<TiDalTracksBaseItem>();
                            tmpList.addAll(favoriteTracks);
                            if (playlistTracks != null) {
                                tmpList.addAll(playlistTracks);
                            }
                            showTracks(filterUserTracks(tmpList));
                        } else {
                            WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    };

    /**
     * Returns null for null input; otherwise keeps items whose playlistTitle, compared in upper
     * case, is "USER". For titles "User", "Mix" and "USER", it keeps the first and third in their
     * original order. Every item must be a TiDalPlaylistsTracksItem or the cast fails.
     */
    private List<TiDalTracksBaseItem> filterUserTracks(List<TiDalTracksBaseItem> tracks) {
        List<TiDalTracksBaseItem> retList = null;
        if (tracks == null) {
            return retList;
        }
        retList = new ArrayList<TiDalTracksBaseItem>();
        TiDalTracksBaseItem track;
        int len = tracks.size();
        for (int i = 0; i < len; ++i) {
            track = tracks.get(i);
            if (((TiDalPlaylistsTracksItem) track).playlistTitle.toUpperCase().equals(
                    "USER".toUpperCase())) {
                retList.add(track);
            }
        }
        return retList;
    }

    /**
     * Both early returns still hide the loading indicator so the spinner cannot stay up.
     */
    private void showTracks(final List<TiDalTracksBaseItem> tracks) {
        if (adapter == null) {
            WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            return;
        }
        if (handler == null) {
            WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            return;
        }
        // Posting lets callers on request callback threads use this; the adapter is reset on the
        // list after each data change.
        handler.post(new Runnable() {
            public void run() {
                WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
                adapter.setItems(tracks);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        });
    }
}
