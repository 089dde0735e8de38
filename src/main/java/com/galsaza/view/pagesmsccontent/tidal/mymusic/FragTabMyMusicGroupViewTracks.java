/*
 * Shows one Tidal artist page: a list header with the artist picture and heart, preset and play
 * buttons, followed by sections for top tracks, albums, EPs and singles, and compilations.
 * onCreateView builds or reuses the view. When artistItem is set, onActivityCreated then fires
 * four section requests and a favorites lookup. sectionsListener counts replies in
 * completedRequests against totalRequests, and once all have answered, showSections turns the
 * stored lists into adapter items. Adapter clicks open detail, grid or list fragments, or push the
 * top tracks to the current device's play queue, and most request callbacks hand their view
 * updates to handler.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.adapter.tidal.TidalWhatsNewMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObserInstaller;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Artist fragment built on FragTidalBase, whose inherited helpers such as showEmptyView, showDlg
 * and doPresetAlbums it calls, and an Observer whose update reacts to menu messages.
 */
public class FragTabMyMusicGroupViewTracks extends FragTidalBase implements IInitView, Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Made with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment, and every Runnable posted below runs there.
     */
    private Handler handler = new Handler();
    /**
     * Top tracks, filled by the "Tracks" reply; playback, presets and the now-playing check read
     * it and do nothing while it is null or empty.
     */
    private List<TiDalTracksBaseItem> tracksList = null;
    /**
     * Grid section lists, filled by the ALBUMS, EPSANDSINGLES and COMPILATIONS replies;
     * onGridItemClick indexes them by the clicked position.
     */
    private List<TiDalTracksBaseItem> albumsList = null;
    private List<TiDalTracksBaseItem> epsAndSinglesList = null;
    private List<TiDalTracksBaseItem> compilationsList = null;
    /**
     * The artist shown. Its id is used as the page title, and its durationMs, turned into a
     * string, is the artist id passed to every request. When it is null, no request is made and
     * the empty view is shown.
     */
    private TiDalMainBaseItem artistItem = null;
    private Resources resources = null;

    //Header
    private View headerView = null;
    /**
     * Set by createHeaderView; they stay null until it has run with an activity and are kept when
     * cview is reused.
     */
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;

    //Content
    private ListView listView = null;
    /**
     * Recreated on each initView, so it holds no items until showSections or update posts a list
     * to it.
     */
    private TidalWhatsNewMainAdapter adapter = null;

    //data
    private boolean isFavorite = false;
    /**
     * Looked up by selectedUUID in initView; its userId and sessionId go into the favorite and
     * favorites-lookup requests.
     */
    private TiDalGetUserInfoItem userInfo = null;
    /**
     * Compared with "artists" before a My Music message is built and before the favorites lookup
     * and match; those steps run only when it holds exactly that value.
     */
    private String category = "";
    /**
     * Last list handed to checkFavorite.
     */
    private List<TiDalTracksBaseItem> currentTracks = null;

    /**
     * loadSections sets totalRequests to 4, one per section, and completedRequests counts replies
     * of either kind; showSections runs once completedRequests reaches totalRequests.
     */
    private int totalRequests = 0;
    private int completedRequests = 0;
    private static int pendingRequests = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview and reused when the fragment's view is recreated. A
        // View can have only one parent, so it is first removed from the old one; adding it again
        // otherwise would throw.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_mymusic_viewgroup_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }

        // Order matters: bindSlots sets listeners on the buttons and adapter that initView has
        // just created.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadSections needs artistItem for every request, and the favorites check compares
        // against it, so without an artist only the empty view is shown.
        if (artistItem != null) {
            loadSections();
            loadArtistInfo();
        } else {
            showEmptyView(true);
        }
    }

    /**
     * Finds the title bar, list and empty view in cview. It must run before bindSlots, which
     * dereferences moreButton, backButton and adapter.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button opens the search page instead of a menu.
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        listView = (ListView) cview.findViewById(R.id.vlist);

        if (artistItem != null) {
            titleView.setText(artistItem.id);
        }

        // The empty view starts hidden; showSections shows it when no section list has arrived.
        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        showEmptyView(false);

        // When cview is reused, the ListView already carries the header, so it is created and
        // added only once, and headerImage and the header buttons keep pointing at the views
        // already in the list.
        if (listView.getHeaderViewsCount() == 0) {
            headerView = createHeaderView();
            listView.addHeaderView(headerView);
        }
        userInfo = TiDalSharedPrefer.getInstance().getUserInfoById(selectedUUID);
        adapter = new TidalWhatsNewMainAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Grid clicks arrive with the section title as category, which is compared
        // case-insensitively with the three grid titles. The clicked entry gets its albumId copied
        // into requestId before FragTabMyMusicTracksDetail receives it.
        adapter.setOnGridItemListener(new TidalWhatsNewMainAdapter.IOnGridViewItemListener() {
            @Override
            public void onGridItemClick(int position, String category) {
                FragTabMyMusicTracksDetail frag = new FragTabMyMusicTracksDetail();
                TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                if (category.toUpperCase().equals("ALBUMS".toUpperCase())) {
                    item = albumsList.get(position);
                    item.requestId = item.albumId;
                } else if (category.toUpperCase().equals("EPSANDSINGLES".toUpperCase())) {
                    item = epsAndSinglesList.get(position);
                    item.requestId = item.albumId;
                } else if (category.toUpperCase().equals("COMPILATIONS".toUpperCase())) {
                    item = compilationsList.get(position);
                    item.requestId = item.albumId;
                }

                if (item != null) {
                    frag.setTrackContext(item, category, false, true);
                    // Forward navigation from this page follows one pattern: add the new fragment
                    // into R.id.vfrag with the back-stack flag true, then detach this one.
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragTabUtils.detachFragment(getActivity(), FragTabMyMusicGroupViewTracks.this);
                }
            }

            @Override
            public void onGridMoreClick(int position, TidalWhatsNewMainItem item) {
                FragTabMyMusicGridViewTracks frag = new FragTabMyMusicGridViewTracks();
                // Opens the full grid for one section, passing the artist in a one-element list,
                // the current page title and the section's title.
                frag.setTabData(Arrays.asList(artistItem), titleView.getText().toString(), item.title);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTabMyMusicGroupViewTracks.this);
            }
        });
        adapter.setOnListItemListener(new TidalWhatsNewMainAdapter.IOnListViewItemListener() {
            @Override
            public void onListItemClick(int position, String category) {
                // position is used directly as the index in tracksList to start playback from.
                playFromPosition(position);
            }

            @Override
            public void onListMoreClick(int position, TidalWhatsNewMainItem item) {
                // Opens the full list for a section with the same arguments as the grid version.
                FragTabMyMusicListViewTracks frag = new FragTabMyMusicListViewTracks();
                frag.setTabItems(Arrays.asList(artistItem), titleView.getText().toString(), item.title);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTabMyMusicGroupViewTracks.this);
            }

            @Override
            public void onListTracksMoreClick(int position, List<TiDalTracksBaseItem> tracks) {
                // Builds the AlbumInfo list for the track option dialog, skipping tracks that
                // toAlbumInfo turns into null. It then sets the inherited dialog options, with
                // delete off and Tidal, singer and album on, plus setFavoriteOption, and shows the
                // dialog anchored to listView.
                if (tracks != null && tracks.size() > 0) {
                    int count = tracks.size();
                    List<AlbumInfo> infos = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(tracks.get(i));
                        if (info != null) {
                            infos.add(info);
                        }
                    }

                    setAlbumInfos(infos, position);
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    showDlg(listView);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        initEmpty();
    }

    private void initEmpty() {
    }

    /**
     * One listener serves the title bar and header buttons, dispatched by identity on the clicked
     * View. Header buttons that are still null match no click.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTabMyMusicGroupViewTracks.this);
            } else if (v == presetButton) {
                presetAlbums();
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == heartButton) {
                // isFavorite picks the action, and each request listener flips it only on success.
                if (isFavorite) {
                    removeFromFavorites();
                } else {
                    addToFavorites();
                }
            }
        }
    };

    /**
     * Runs after a favorite removal succeeds. It posts messageItem, which is built only when
     * category is "artists", then flips isFavorite, switches the heart to the select_icon_heart
     * drawable and replaces the loading dialog with a success toast.
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener deleteListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
        @Override
        public void onResult(String content) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the observer message waits for a live activity; the flip, icon and
                        // toasts below run either way.
                        if (getActivity() != null) {
                            MessageItem messageItem = null;
                            if (category.equals("artists")) {
                                messageItem = new MessageItem(MessageType.Type_My_Music_Artist);
                            }

                            TidalObserInstaller.getInstance().postMessage(messageItem);
                        }

                        isFavorite = !isFavorite;
                        heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_success"));
                    }
                });
            }
        }

        // On failure, isFavorite and the heart stay as they were; the loading dialog is closed and
        // a failure toast shown.
        @Override
        public void onError(Throwable error) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_fail"));
                    }
                });
            }
        }
    };

    /**
     * Mirror of deleteListener for adding. On success it flips isFavorite and shows the selected
     * heart drawable, the same one updateFavoriteIcon uses for a favorite.
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener addListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
        @Override
        public void onResult(String content) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            MessageItem messageItem = null;
                            if (category.equals("artists")) {
                                messageItem = new MessageItem(MessageType.Type_My_Music_Artist);
                            }

                            TidalObserInstaller.getInstance().postMessage(messageItem);
                        }

                        isFavorite = !isFavorite;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Added_successfully"));
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Added_failed"));
                    }
                });
            }
        }
    };

    /**
     * Shows a loading dialog and schedules a forced hide after 15000 ms (15 s), so the dialog
     * closes even without a reply; the reply listener also hides it. The artist id is
     * artistItem.durationMs as a string, for example 12345 becomes "12345".
     */
    private void removeFromFavorites() {
        //delete for favorite
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Deleting____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000L);
        showEmptyView(false);
        String producrId = "" + artistItem.durationMs;
        // Sends the removal of that id under the "artists" type with userInfo's user and session,
        // so userInfo must be non-null here.
        TiDalRequestAction.deleteResource(userInfo.userId, "artists", producrId, userInfo.sessionId, deleteListener);
    }

    /**
     * Same timeout and id rule as removeFromFavorites, but sends the id in the form field
     * artistId.
     */
    private void addToFavorites() {
        //add for favorite
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000L);
        showEmptyView(false);
        String producrId = "" + artistItem.durationMs;
        TiDalRequestAction.sendFormParam(userInfo.userId, "artists", "artistId", producrId, userInfo.sessionId, addListener);
    }

    /**
     * Does nothing without a current device. When the device already plays one of this artist's
     * top tracks, the stored play status drives a toggle: STOPPED or PAUSED_PLAYBACK calls play
     * and records PLAYING, PLAYING calls pause and records PAUSED_PLAYBACK, and any other status
     * is written back unchanged. Otherwise the top tracks are queued from the first one.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(deviceItem != null) {
            DeviceInfoExt device = deviceItem.deviceInfoExt;
            boolean isPlaying = isPlayingThisArtist();

            if(isPlaying) {
                //has music playing
                String state = device.getPlayStatus();
                if(state.equals("STOPPED")) {
                    //is stopped
                    WAApplication.instance.getDlnaServiceProvider().play();
                    state = "PLAYING";
                } else if(state.equals("PLAYING")) {
                    //is playing
                    WAApplication.instance.getDlnaServiceProvider().pause();
                    state = "PAUSED_PLAYBACK";
                } else if(state.equals("PAUSED_PLAYBACK")) {
                    //is paused
                    WAApplication.instance.getDlnaServiceProvider().play();
                    state = "PLAYING";
                }

                // The status is stored on the device info right after the command, so the icon and
                // the next toggle read the new state.
                device.setPlayStatus(state);
                updatePlayIcon(state);
            } else {
                //has not music playing, start from the first song
                playFromPosition(0);
            }
        }
    }

    /**
     * True when the current device's albumInfo equals a top track in all three of title, artist
     * and album; the same title on another album does not count. device.albumInfo and those three
     * fields must be non-null for the comparison.
     */
    private boolean isPlayingThisArtist() {
        boolean isPlaying = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt device = deviceItem.deviceInfoExt;
            List<TiDalTracksBaseItem> list = tracksList;
            // While tracksList is not loaded yet, nothing counts as playing.
            int count = list == null ? 0 : list.size();
            for (int i = 0; i < count; i++) {
                // TiDalTracksBaseItem entries are read as AlbumInfo, which they are assignable to.
                AlbumInfo item = list.get(i);

                if (device.albumInfo.title.equals(item.title) && device.albumInfo.artist.equals(item.artist) && device.albumInfo.album.equals(item.album)) {
                    isPlaying = true;
                    break;
                }
            }
        }
        return isPlaying;
    }

    /**
     * Posted to handler, so callers on other threads can use it. PLAYING shows
     * select_icon_mymusic_play, STOPPED and PAUSED_PLAYBACK show select_icon_mymusic_pause, and
     * any other state leaves the icon as it is.
     */
    private void updatePlayIcon(final String playState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(playState.equals("STOPPED")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if(playState.equals("PLAYING")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if(playState.equals("PAUSED_PLAYBACK")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    /**
     * Refreshes the play icon and the adapter. With top tracks and a current device, the icon
     * follows the device status when it plays one of this artist's tracks and gets the STOPPED
     * look otherwise.
     */
    public void setupPullToRefresh() {
        if (tracksList != null && tracksList.size() > 0) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null)
                return;

            DeviceInfoExt device = deviceItem.deviceInfoExt;
            boolean isPlaying = isPlayingThisArtist();
            if (isPlaying) {
                //has music playing
                updatePlayIcon(device.getPlayStatus());
            } else {
                updatePlayIcon("STOPPED");
            }
        }

        // The adapter is redrawn whether or not tracks are loaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts each top track to AlbumInfo, dropping nulls, and pushes them as the play queue
     * starting at position. The queue's source carries the page title, source "Tidal", loaded
     * false and a top-tracks searchUrl for the artist with the 0 and 50 arguments that
     * loadSections also uses. Nothing happens while tracksList is null or empty.
     */
    private void playFromPosition(int position) {
        if (tracksList != null && tracksList.size() > 0) {
            int count = tracksList.size();
            List<AlbumInfo> infos = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(tracksList.get(i));
                if (info != null) {
                    infos.add(info);
                }
            }

            String title = titleView.getText().toString();
            String searchUrl = TiDalRequestURLContent.topTracksUrl("artists", "" + artistItem.durationMs, 0, 50);
            SourceItemBase sourceItemBase = new SourceItemBase();
            sourceItemBase.name = title;
            sourceItemBase.source = "Tidal";
            sourceItemBase.searchUrl = searchUrl;
            sourceItemBase.loaded = false;
            MusicPushHelper.pushPlayQueue(sourceItemBase, infos, position);
            withWaiting3sShowing();
        }
    }

    /**
     * Builds a PresetModeItem from the top tracks for doPresetAlbums. The top-tracks URL goes into
     * imageUrl, artistItem.id becomes name, and the first converted track's album art becomes
     * source. songId is name plus generateTimestampTag's tag. At least one track must convert to a
     * non-null AlbumInfo, because infos.get(0) is read.
     */
    private void presetAlbums() {
        if (tracksList != null && tracksList.size() > 0) {
            List<AlbumInfo> infos = new ArrayList<>();
            int count = tracksList.size();
            for (int i = 0; i < count; i++) {
                AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(tracksList.get(i));
                if (info != null) {
                    infos.add(info);
                }
            }

            String url = TiDalRequestURLContent.topTracksUrl("artists", "" + artistItem.durationMs, 0, 50);
            String name = artistItem.id;
            PresetModeItem tag = new PresetModeItem();
            tag.activity = getActivity();
            tag.view = listView;
            tag.createdAt = 0L;
            tag.imageUrl = url;
            tag.name = name;
            tag.position = 0;
            tag.type = 0;
            tag.source = infos.get(0).albumArtUri;
            tag.albums = infos;
            tag.songId = name + PresetModeItem.generateTimestampTag();
            tag.stationId = "Tidal";
            tag.enabled = false;
            doPresetAlbums(tag);
        }
    }

    /**
     * Posted behind the current UI work. Only when category is "artists" does it request the
     * "artists" entries for userInfo's user and session with the arguments 0 and 100, then let
     * detailListener decide whether this artist is a favorite.
     */
    private void loadArtistInfo() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (category.equals("artists")) {
                        TiDalRequestAction.searchByType(userInfo.userId, "artists", userInfo.sessionId, "320x214", 0, 100, detailListener);
                    }
                }
            });
        }
    }

    /**
     * The list reply sets isFavorite on the handler thread and refreshes the heart; an error
     * leaves isFavorite unchanged and only redraws the heart from it.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener detailListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(final String category, final int total, final List<TiDalTracksBaseItem> tracks) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = checkFavorite(tracks);
                        updateFavoriteIcon();
                    }
                });
            }
        }

        @Override
        public void onError(final Throwable error) {
            updateFavoriteIcon();
        }
    };

    /**
     * Stores list in currentTracks and returns true at the first entry whose artistId equals
     * artistItem.durationMs as a string, so 12345 matches "12345" but not "012345". It returns
     * false for a null or empty list, or when category is not "artists".
     */
    private boolean checkFavorite(final List<TiDalTracksBaseItem> list) {
        currentTracks = list;
        boolean isFavorite = false;
        if (list != null) {
            int count = currentTracks.size();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = currentTracks.get(i);
                if (category.equals("artists") && String.valueOf(artistItem.durationMs).equals(item.artistId)) {
                    isFavorite = true;
                    break;
                }
            }
        }

        return isFavorite;
    }

    /**
     * Posted to handler; picks the selected or default favorite drawable from the current
     * isFavorite.
     */
    private void updateFavoriteIcon() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFavorite) {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    } else {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                    }
                }
            });
        }
    }

    /**
     * Starts all four section requests at once, each with the artist id string, an image size, the
     * section name and the arguments 0 and 50. Tracks uses loadAlbumTracks at 320x320, and the
     * grid sections use loadPlaylistItems at 160x160. The loading dialog gets the same 15-second
     * forced hide as the favorite actions.
     */
    private void loadSections() {
        if (artistItem != null) {
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Please_wait"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 15000L);

            showEmptyView(false);

            // The counters are reset before any request goes out, so this round's replies count
            // from zero. The section lists themselves are not cleared, so a section whose request
            // fails keeps its previous list.
            totalRequests = 4;
            completedRequests = 0;

            //Top Track
            TiDalRequestAction.loadAlbumTracks("artists", "" + artistItem.durationMs, "320x320", "Tracks", 0, 50, sectionsListener);

            //Albums
            TiDalRequestAction.loadPlaylistItems("artists", "" + artistItem.durationMs, "160x160", "ALBUMS", 0, 50, sectionsListener);

            //EPs and singles
            TiDalRequestAction.loadPlaylistItems("artists", "" + artistItem.durationMs, "160x160", "EPSANDSINGLES", 0, 50, sectionsListener);

            //Compilations
            TiDalRequestAction.loadPlaylistItems("artists", "" + artistItem.durationMs, "160x160", "COMPILATIONS", 0, 50, sectionsListener);
        }
    }

    /**
     * Inflates the album header and stores headerImage and the three header buttons in fields that
     * clickListener and the favorite and play code use. Returns null when there is no activity.
     */
    private View createHeaderView() {
        View header = null;
        if (getActivity() != null) {
            header = LayoutInflater.from(getActivity()).inflate(R.layout.item_album_header_001, null);
            // The header is scanCount wide and two fifths of that tall with integer division, for
            // example 1080 gives 1080 by 432.
            header.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5));
            headerImage = (ImageView) header.findViewById(R.id.vcontent_header_img);
            heartButton = (Button) header.findViewById(R.id.vheart);
            presetButton = (Button) header.findViewById(R.id.vpreset);
            playButton = (Button) header.findViewById(R.id.vplay);

            // The preset and heart buttons are hidden as INVISIBLE, not GONE, under the
            // GlobalConstant flags, so they keep their space in the layout.
            if (GlobalConstant.hidePresetButton && presetButton != null) {
                presetButton.setVisibility(View.INVISIBLE);
            }

            // The default artwork is set first and stays when there is no artist or the picture
            // request fails.
            headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
            if (artistItem != null) {
            // The picture request's result string is used as the image URL and is also kept in
            // artistItem.subtitle.
            TiDalRequestAction.getArtistPicture("" + artistItem.durationMs, new TiDalRequestAction.IOnTiDalRequestStatusListener() {
                @Override
                public void onResult(final String content) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                artistItem.subtitle = content;
                                loadHeaderImage(content);
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
                            }
                        });
                    }
                }
            });
            }

            heartButton.setVisibility(View.VISIBLE);
            if (GlobalConstant.hideHeartButton) {
                heartButton.setVisibility(View.INVISIBLE);
            }

            //Set onclick listener
            heartButton.setOnClickListener(clickListener);
            playButton.setOnClickListener(clickListener);
            presetButton.setOnClickListener(clickListener);
        }

        return header;
    }

    /**
     * Loads the picture as a bitmap sized scanCount by the width_150 dimension, with the default
     * artwork as placeholder and error image and the source kept in the disk cache. On success the
     * bitmap is blurred into headerImage; on failure BigPictureLoader puts the default artwork
     * back.
     */
    private void loadHeaderImage(String url) {
        int width = WAApplication.instance.scanCount;
        int height = (int) getResources().getDimension(R.dimen.width_150);
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(width, height);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_017)
                .setErrorResId(R.drawable.sourcemanage_tidalhome_017)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size)
                .build();

        GlideMgtUtil.loadBitmap(getContext(), url, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                TtpodDetailsHeaderUtils.setBlurredImage(headerImage, bitmap);
            }

            @Override
            public void onError() {
                BigPictureLoader.loadPlaceholder(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }
        });
    }

    /**
     * Each reply, success or error, increments completedRequests, which loadSections resets for
     * each load.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener sectionsListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(final String category, final int total, final List<TiDalTracksBaseItem> tracks) {
            // The list is stored under its category string, which must be one of the four names
            // sent by loadSections; any other name only counts as a reply. Storing happens on the
            // calling thread, and only the final showSections is posted.
            completedRequests++;
            // Without a handler, only the loading dialog is closed and the reply's data is
            // dropped.
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                if (category.equals("Tracks")) {
                    tracksList = tracks;
                } else if (category.equals("ALBUMS")) {
                    albumsList = tracks;
                } else if (category.equals("EPSANDSINGLES")) {
                    epsAndSinglesList = tracks;
                } else if (category.equals("COMPILATIONS")) {
                    compilationsList = tracks;
                }

                // With totalRequests 4, the first three replies only store lists, and the fourth
                // reply of either kind triggers showSections, whatever order they arrive in.
                if (completedRequests >= totalRequests) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showSections();
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            // An error counts as a reply; the empty view is decided in showSections.
            completedRequests++;
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs inside the posted Runnable, so it reads the counter as it
                        // stands when the Runnable runs.
                        if (completedRequests >= totalRequests) {
                            showSections();
                        }
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        }
    };

    /**
     * Builds one adapter item per non-null list in the fixed order Tracks, ALBUMS, EPSANDSINGLES,
     * COMPILATIONS, with position 3 for Tracks and 4 for the grid sections. An empty but non-null
     * list still gets a section. A null tracksList also removes the header with its play and
     * preset buttons.
     */
    private void showSections() {
        List<TidalWhatsNewMainItem> items = new ArrayList<>();
        if (tracksList != null) {
            TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
            item.position = 3;
            item.title = "Tracks";
            item.tracks.addAll(tracksList);
            items.add(item);
        } else {
            if (headerView != null) {
                listView.removeHeaderView(headerView);
            }
        }

        if (albumsList != null) {
            TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
            item.position = 4;
            item.title = "ALBUMS";
            item.tracks.addAll(albumsList);
            items.add(item);
        }

        if (epsAndSinglesList != null) {
            TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
            item.position = 4;
            item.title = "EPSANDSINGLES";
            item.tracks.addAll(epsAndSinglesList);
            items.add(item);
        }

        if (compilationsList != null) {
            TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
            item.position = 4;
            item.title = "COMPILATIONS";
            item.tracks.addAll(compilationsList);
            items.add(item);
        }

        final List<TidalWhatsNewMainItem> sections = items;
        setSectionItems(sections);
        // The empty view shows only when all four lists are null.
        showEmptyView(sections.size() == 0);
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    /**
     * Posts the items to the adapter, redraws it and refreshes the play icon through
     * setupPullToRefresh; nothing happens when handler is null.
     */
    private void setSectionItems(final List<TidalWhatsNewMainItem> sections) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(sections);
                    adapter.notifyDataSetChanged();
                    setupPullToRefresh();
                }
            });
        }
    }

    /**
     * After the base class handles the message, a TYPE_FRAGMENT_HIDE menu message reposts the
     * adapter's current items, which redraws the list and the play icon without new requests.
     */
    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);

        if (arg instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) arg;
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (adapter != null) {
                    setSectionItems(adapter.getItems());
                }
            }
        }
    }
}
