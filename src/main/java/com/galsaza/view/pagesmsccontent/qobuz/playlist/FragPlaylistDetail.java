/*
 * Shows one playlist's detail page: a header with up to four cover images over blurred copies,
 * owner, track count, duration and visibility, a list of the playlist's tracks, and buttons to
 * play, shuffle, save as a preset or open an options sheet. setPlaylist must run before the view
 * is created, because initView and populateHeader read playlistItem at once. Tracks load after the
 * enter animation: reloadTracks sends the request, requestCallback receives it, and onTracksLoaded
 * stores the list on the handler's thread. The options sheet has two modes chosen by isOwnPlaylist
 * (one track or the whole playlist); a lookup callback sets isSubscribed before showDlg builds and
 * dispatches the options. The fields selectedIndex, bShowDlg, isOwnPlaylist and isSubscribed carry
 * state between these steps.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.adapter.qobuz.PlaylistDetailAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzObervableInstaller;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.Time2StringFormat;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.DlgActionSheet;
import com.galsaza.view.dlg.DlgInput;
import com.galsaza.view.dlg.DlgSongOptions;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import config.AppConfig;
import config.GlobalUIConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Detail fragment for a single playlist; every network callback hands its UI work to
 * messageHandler.
 */
public class FragPlaylistDetail extends FragQobuzBase {
    /**
     * Application resources, taken in onCreate and used for the action-sheet colours in
     * showVisibilityDialog.
     */
    private Resources resources24 = null;
    private PlaylistDetailAdapter playlistAdapter;
    private ExpendListView trackList = null;
    private View gridLayout = null;

    private TextView titleView = null;
    private Button backButton = null, moreButton = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    private ImageView bgImage1 = null, bgImage2 = null, bgImage3 = null, bgImage4 = null;
    private ImageView coverImage1 = null, coverImage2 = null, coverImage3 = null, coverImage4 = null;
    private Button playButton = null, playModeButton = null, presetButton = null;

    private TextView ownerText = null, trackCountText = null, durationText = null, visibilityText = null;
    /**
     * Rows shown by the adapter, in the same order, so an adapter position is also an index here.
     * Replaced as a whole by onTracksLoaded, which may set it to null. Several handlers cast its
     * entries to PlaylistDetailItem.
     */
    private List<QobuzBaseItem> trackItems = new ArrayList<>();

    /**
     * Must be set through setPlaylist before onCreateView, since initView, populateHeader and
     * every request read it. type2 is sent as the playlist id, ownerId is shown as the title and
     * shareUrl is shown as the owner.
     */
    private QobuzPlaylistItem playlistItem = null;
    /**
     * Local shuffle flag. It starts false and only the play-mode button toggles it; it is not read
     * back from the device.
     */
    private boolean shuffleOn = false;
    /**
     * Row whose "more" button was last pressed. containsTrack, the favorite calls and the
     * track-level option handlers all index trackItems with it.
     */
    private int selectedIndex = 0;
    /**
     * When true, a successful delete or unsubscribe neither broadcasts Type_Delete_Playlist nor
     * leaves the page.
     */
    private boolean fromSubscriptions = false;

    /**
     * Stores the playlist to show and where the page was opened from; call this before the
     * fragment's view is created.
     */
    public void setPlaylist(QobuzPlaylistItem item, boolean fromSubscriptions) {
        this.playlistItem = item;
        this.fromSubscriptions = fromSubscriptions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are captured before super.onCreate, so they are available to anything the base
        // class triggers during creation.
        resources24 = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only once. When the fragment comes back from the back
        // stack, the same cview and listeners are reused. bindSlots must follow initView because
        // it uses playlistAdapter, which initView creates.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_playlist_detail, null);
            initView();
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
    protected void onEnterAnimationEnd() {
        // Loads tracks 100 ms after the enter animation ends, so the request and the loading
        // dialog start once the transition has finished.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadTracks();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        bgImage1 = (ImageView) cview.findViewById(R.id.viconbg1);
        bgImage2 = (ImageView) cview.findViewById(R.id.viconbg2);
        bgImage3 = (ImageView) cview.findViewById(R.id.viconbg3);
        bgImage4 = (ImageView) cview.findViewById(R.id.viconbg4);
        coverImage1 = (ImageView) cview.findViewById(R.id.vicon1);
        coverImage2 = (ImageView) cview.findViewById(R.id.vicon2);
        coverImage3 = (ImageView) cview.findViewById(R.id.vicon3);
        coverImage4 = (ImageView) cview.findViewById(R.id.vicon4);
        playButton = (Button) cview.findViewById(R.id.vplay);
        playModeButton = (Button) cview.findViewById(R.id.vplaymode);
        presetButton = (Button) cview.findViewById(R.id.vpreset);

        ownerText = (TextView) cview.findViewById(R.id.vtxt1);
        trackCountText = (TextView) cview.findViewById(R.id.vtxt2);
        durationText = (TextView) cview.findViewById(R.id.vtxt3);
        visibilityText = (TextView) cview.findViewById(R.id.vtxt4);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        trackList = (ExpendListView) cview.findViewById(R.id.vlist);
        gridLayout = cview.findViewById(R.id.vgridlayout);

        // Lets the base class find its own shared views in the inflated layout.
        initPageView(cview);

        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);
        // The title shows ownerId, or an empty string when it is null.
        titleView.setText(playlistItem.ownerId == null ? "" : playlistItem.ownerId);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // The adapter gets this fragment as well as the activity; its items are filled later by
        // onTracksLoaded.
        playlistAdapter = new PlaylistDetailAdapter(this.getActivity(), this);
        trackList.setAdapter(playlistAdapter);

        // The header is filled only from playlistItem's own fields, so it appears before the track
        // request returns.
        populateHeader();
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playModeButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        // Tapping a row starts playback of the whole playlist from that row.
        playlistAdapter.setOnItemClickedListener(new PlaylistDetailAdapter.IOnItemClickedListenerImp() {
            @Override
            public void onItemClicked(int pos) {
                playTrackAt(pos);
            }
        });
        // A row's "more" button records the row, then fetches favorite tracks; the sheet opens in
        // track mode once they arrive.
        playlistAdapter.setOnItemMoreClickedListener(new PlaylistDetailAdapter.IOnItemMoreClickedListenerImp() {
            @Override
            public void onItemMoreClicked(int pos) {
                selectedIndex = pos;
                showLogoutDialog();
            }
        });
    }

    /**
     * One listener is shared by all five header buttons; onButtonClick tells them apart by view
     * identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    /**
     * Dispatches by reference comparison with the stored buttons. A click from any other view does
     * nothing.
     */
    private void onButtonClick(View v) {
        if (v == moreButton) {
            loadCollectionState();
        } else if (v == backButton) {
            // Back pops this fragment off the tab's back stack.
            FragTabUtils.popBackStack2(getActivity());
        } else if (v == playButton) {
            // Play starts from the first track.
            playTrackAt(0);
        } else if (v == playModeButton) {
            // With no loaded tracks (null or empty) the button does nothing, and shuffleOn is not
            // toggled.
            int count = trackItems == null ? 0 : trackItems.size();
            if (count > 0) {
                shuffleOn = !shuffleOn;
                int mode;
                String playMode;
                int randomIndex = 0;

                // Example: with 12 tracks, turning shuffle on sends mode 2 and starts at a random
                // index from 0 to 11. Turning it off sends mode 0 and starts at index 0.
                if (shuffleOn) {
                    mode = 2;
                    playMode = "mode shuffle";
                    Random random = new Random();
                    randomIndex = random.nextInt(count);
                } else {
                    mode = 0;
                    playMode = "mode list";
                }

                // The play mode is set on the device before the queue is pushed, so playback
                // starts in the chosen mode.
                WAApplication.instance.getDlnaServiceProvider().setPlayMode(mode);
                playTrackAt(randomIndex);

                // Hands the new mode to messageHandler under the key "play mode", which switches
                // the button's icon.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("play mode", playMode);
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
        } else if (v == presetButton) {
            updateRefreshMode();
        }
    }

    /**
     * Builds a preset from the loaded tracks and hands it to doPresetAlbums. It returns early when
     * no tracks are loaded.
     */
    private void updateRefreshMode() {

        if (trackItems == null || trackItems.size() <= 0)
            return;

        List<AlbumInfo> alInfos = new ArrayList<AlbumInfo>();
        for (int i = 0; i < trackItems.size(); i++) {
            QobuzBaseItem track = trackItems.get(i);
            AlbumInfo albumInfo = new AlbumInfo();

            // Only PlaylistDetailItem rows are converted; any other item type is skipped, so
            // alInfos can be shorter than trackItems.
            if (track instanceof PlaylistDetailItem) {
                albumInfo = ((PlaylistDetailItem) trackItems.get(i)).toAlbumInfo(trackItems.get(i));
                // Each entry's album name is the playlist title (ownerId), not the track's own
                // album.
                albumInfo.album = playlistItem.ownerId;

                // albumId is filled only when type2 is purely numeric; otherwise it keeps
                // AlbumInfo's default.
                if (ByteIntConverter.isNumeric(playlistItem.type2)) {
                    albumInfo.albumId = Long.parseLong(playlistItem.type2);
                }
                alInfos.add(albumInfo);
            }
        }

        PresetModeItem item = new PresetModeItem();
        item.activity = this.getActivity();
        item.view = cview;
        item.createdAt = 0;
        item.subtitle = "";
        item.position = 0;
        item.type = 0;
        item.albums = alInfos;
        item.stationId = "Qobuz";
        item.extra = null;
        item.enabled = false;
        item.songId = playlistItem.ownerId;
        // The preset's source is the first large image URL, so imageLargeUrls must have at least
        // one element here.
        item.source = playlistItem.imageLargeUrls[0];
        item.name = playlistItem.ownerId;

        // imageUrl holds the same playlist request URL that playTrackAt sends as searchUrl:
        // playlist id type2, extra "tracks" and the user's auth token.
        item.imageUrl = String.format(QobuzRequestAction.httpBase + "playlist/get?app_id=%s&playlist_id=%s&extra=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID",
                playlistItem.type2, "tracks", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);

        doPresetAlbums(item);
    }

    /**
     * Pushes the playlist to the device's play queue, starting at the given index. The list holds
     * one blank AlbumInfo per loaded track, so only its length and the start position come from
     * here. Example: with 8 tracks and position 3, 8 blank entries are pushed with start index 3.
     * The playlist is described by searchUrl and the current streaming quality.
     */
    private void playTrackAt(int position) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.source = "Qobuz";
        sourceItem.name = playlistItem.ownerId;
        sourceItem.quality = QobuzSharedPreference.getInstance().getStreamingQuality() + "";
        sourceItem.searchUrl = String.format(QobuzRequestAction.httpBase + "playlist/get?app_id=%s&playlist_id=%s&extra=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID",
                playlistItem.type2, "tracks", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);

        List<AlbumInfo> list = new ArrayList<>();
        for (int i = 0; i < trackItems.size(); i++) {
            list.add(new AlbumInfo());
        }
        MusicPushHelper.pushPlayQueue(sourceItem, list, position);

        // Shows the base class's waiting indicator while the device takes the new queue.
        withWaiting3sShowing();
    }

    /**
     * Opens the track-level sheet for selectedIndex. It sets track mode, marks a sheet as pending
     * and loads the user's favorite tracks, and the sheet is shown from the callback in
     * loadPlaylistTracks.
     */
    private void showLogoutDialog() {
        isOwnPlaylist = true;
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));

        loadPlaylistTracks("tracks");
    }

    /**
     * Opens the playlist-level sheet. It sets playlist mode, marks a sheet as pending and fetches
     * the user's playlists, so fetchUserPlaylists can decide whether this one is already
     * subscribed.
     */
    private void loadCollectionState() {
        isOwnPlaylist = false;
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));

        fetchUserPlaylists();
    }

    /**
     * Requests the user's playlists and, on success or failure, sets isSubscribed and opens the
     * sheet. A reply that arrives after bShowDlg was cleared is ignored.
     */
    private void fetchUserPlaylists() {
        QobuzRequestAction.getUserPlaylists(false, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                if (bShowDlg) {
                    // The sheet and isSubscribed are touched only inside a Runnable posted to
                    // messageHandler, which belongs to the thread that created the fragment.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Subscribed means some returned playlist has the same type2 as this
                            // one.
                            if (containsPlaylist(items)) {
                                isSubscribed = true;
                            } else {
                                isSubscribed = false;
                            }
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e, int errorCode) {
                // A failed lookup counts as "not subscribed", and the sheet is still shown.
                if (bShowDlg) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isSubscribed = false;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills moptionList for the track sheet. optionType 3 toggles favorite, 4 adds to playlists, 5
     * plays next, 6 shows the artist and 7 shows the album; the position field holds the icon's
     * drawable id. onOwnOptionClicked decodes these same types.
     */
    private void buildOwnOptions() {
        SongOptionItem option = new SongOptionItem();
        option.checked = true;
        option.enabled = true;
        option.optionType = 3;
        if (isSubscribed) {
            // The icon and label follow isSubscribed: delete when the track is already a favorite,
            // add when it is not.
            option.position = R.drawable.icon_option0;
            option.label = SkinResourcesUtils.resolveString("qobuz_Delete_from_Favorites");
        } else {
            option.position = R.drawable.icon_option1;
            option.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Favorites");
        }
        moptionList.add(option);

        // "Add to Playlists" is added only when the user's username does not contain shareUrl as a
        // substring, so the list has four or five entries.
        if (!QobuzSharedPreference.getInstance().getUserInfo().username.contains(playlistItem.shareUrl)) {
            SongOptionItem option3 = new SongOptionItem();
            option3.checked = true;
            option3.enabled = true;
            option3.optionType = 4;
            option3.position = R.drawable.icon_option2;
            option3.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Playlists");
            moptionList.add(option3);
        }

        SongOptionItem option2 = new SongOptionItem();
        option2.checked = true;
        option2.enabled = true;
        option2.optionType = 5;
        option2.position = R.drawable.icon_option3;
        option2.label = SkinResourcesUtils.resolveString("qobuz_Play_next");

        // "Play next" stays in the list but is enabled only when a current device exists and its
        // track source contains SONGLIST-NETWORK or SONGLIST-LOCAL.
        DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null && (item.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK") || item.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL"))) {
            option2.enabled = true;
        } else {
            option2.enabled = false;
        }
        moptionList.add(option2);

        SongOptionItem option4 = new SongOptionItem();
        option4.checked = true;
        option4.enabled = true;
        option4.optionType = 6;
        option4.position = R.drawable.icon_option4_an;
        option4.label = SkinResourcesUtils.resolveString("qobuz_See_Artist");
        moptionList.add(option4);

        SongOptionItem option5 = new SongOptionItem();
        option5.checked = true;
        option5.enabled = true;
        option5.optionType = 7;
        option5.position = R.drawable.icon_option5_an;
        option5.label = SkinResourcesUtils.resolveString("qobuz_See_Album");
        moptionList.add(option5);
    }

    /**
     * Fills moptionList for the playlist sheet. When the username contains shareUrl, it adds
     * rename (3), visibility (4) and delete (5). Otherwise it adds a single option 3 whose label
     * is subscribe or unsubscribe, depending on isSubscribed.
     */
    private void buildForeignOptions() {
        if (QobuzSharedPreference.getInstance().getUserInfo().username.contains(playlistItem.shareUrl)) {
            SongOptionItem option1 = new SongOptionItem();
            option1.checked = true;
            option1.enabled = true;
            option1.optionType = 3;
            option1.position = R.drawable.sourcemanage_qobue_031_selected;
            option1.label = SkinResourcesUtils.resolveString("qobuz_Edit_name_of_playlist");
            moptionList.add(option1);

            SongOptionItem option2 = new SongOptionItem();
            option2.checked = true;
            option2.enabled = true;
            option2.optionType = 4;
            option2.position = R.drawable.sourcemanage_qobue_032_selected;
            option2.label = SkinResourcesUtils.resolveString("qobuz_Edit_confidentiality");
            moptionList.add(option2);

            SongOptionItem option3 = new SongOptionItem();
            option3.checked = true;
            option3.enabled = true;
            option3.optionType = 5;
            option3.position = R.drawable.sourcemanage_qobue_033_selected;
            option3.label = SkinResourcesUtils.resolveString("qobuz_Delete");
            moptionList.add(option3);
        } else {
            SongOptionItem option = new SongOptionItem();
            option.checked = true;
            option.enabled = true;
            option.optionType = 3;
            if (isSubscribed) {
                option.position = R.drawable.intercome_intercomhome_007a;
                option.label = SkinResourcesUtils.resolveString("qobuz_Unsubscribe");
            } else {
                option.position = R.drawable.intercome_intercomhome_008a;
                option.label = SkinResourcesUtils.resolveString("qobuz_Subscribe");
            }
            moptionList.add(option);
        }
    }

    /**
     * Runs only when the base class reports a "more" dialog. The list is cleared before
     * rebuilding, so options do not pile up across openings.
     */
    @Override
    public void initOptionList() {
        if (hasMoreDialog()) {
            if (moptionList != null) {
                moptionList.clear();
            }

            // The builder is chosen from isOwnPlaylist, which the opening path set before the
            // lookup.
            if (isOwnPlaylist) {
                buildOwnOptions();
            } else {
                buildForeignOptions();
            }
        }
    }

    /**
     * Fills the sheet's header entries, rebuilds the options and shows the sheet at the bottom of
     * v. It expects isOwnPlaylist and isSubscribed to be set already by the lookup callback.
     */
    @Override
    protected void showDlg(View v) {
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        if (isOwnPlaylist) {
            // In track mode every loaded row is converted, so every entry of trackItems must be a
            // PlaylistDetailItem or the cast throws. The title comes from the track and the album
            // name from the playlist.
            for (int i = 0; i < trackItems.size(); i++) {
                PlaylistDetailItem track = (PlaylistDetailItem) trackItems.get(i);
                AlbumInfo info = track.toAlbumInfo(track);
                info.title = track.title;
                info.album = playlistItem.ownerId;

                if (info != null)
                    list.add(info);
            }
            // selectedIndex tells the sheet which of the converted tracks the options apply to.
            setAlbumInfos(list, selectedIndex);
        } else {
            // In playlist mode a single entry is built from the playlist's own title, owner and
            // first cover image.
            AlbumInfo info = new AlbumInfo();
            info.title = playlistItem.ownerId;// title
            info.artist = "By " + playlistItem.shareUrl;// artist
            info.albumArtUri = playlistItem.imageLargeUrls[0];// cover img
            list.add(info);
            setAlbumInfos(list, 0);
        }

        // Options are rebuilt after the header entries are set, just before the sheet is shown.
        initOptionList();
        dlgSongOptions.showEnabledOptions(moptionList);
        dlgSongOptions.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        dlgSongOptions.setOnCancelItemClickListener(new DlgSongOptions.onCancelItemClickListener() {
            @Override
            public void onCancelClick() {
                // Cancelling clears bShowDlg, so a lookup reply that is still pending will not
                // reopen the sheet.
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });

        dlgSongOptions.setOnItemClickListener(new DlgSongOptions.onItemClickListener() {
            @Override
            public void onItemClick2(int position, List<SongOptionItem> list) {
                // The click is routed with the same isOwnPlaylist value that chose the builder, so
                // option types are read with the right meaning.
                bShowDlg = false;
                if (isOwnPlaylist) {
                    onOwnOptionClicked(position);
                } else {
                    onForeignOptionClicked(position);
                }

                dlgSongOptions.dismiss();
            }
        });
    }

    /**
     * Handles a track-sheet choice. position indexes moptionList, and dispatch is by optionType
     * rather than by position, because option 4 may be missing and shift the later entries.
     */
    private void onOwnOptionClicked(int position) {
        SongOptionItem item = moptionList.get(position);
        if (item.optionType == 3) {
            if (isSubscribed) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (item.optionType == 4) {
            // Opens the playlist-management activity with an album item and a one-track list for
            // the selected row. The album id is the playlist's type2.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            PlaylistDetailItem track = (PlaylistDetailItem) trackItems.get(selectedIndex);
            QobuzNewReleasesItem album = new QobuzNewReleasesItem();
            album.artistName = track.artistName;
            album.title = track.title;
            album.albumId = playlistItem.type2;

            NewReleaseDetailTracks track2 = new NewReleaseDetailTracks();
            track2.trackId = track.trackId;
            track2.title = track.title;

            intent.putExtra("TabQobuzMgtActivity_data_item", album);
            // The list that Arrays.asList returns is serializable, so this cast holds for
            // putExtra.
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(track2));
            startActivity(intent);
        } else if (item.optionType == 5) {
            // Resets the shared queue item and describes the playlist the same way playTrackAt
            // does, under the name CurrentQueue and marked as not loaded, before adding the chosen
            // entry to play next.
            queueItem.reset(queueItem);
            queueItem.name = "CurrentQueue";
            queueItem.source = "Qobuz";
            queueItem.searchUrl = String.format(QobuzRequestAction.httpBase + "playlist/get?app_id=%s&playlist_id=%s&extra=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID",
                    playlistItem.type2, "tracks", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);
            queueItem.loaded = false;
            queueItem.quality = QobuzSharedPreference.getInstance().getStreamingQuality() + "";
            addToPlayNext(item);
        } else if (item.optionType == 6) {
            // Opens the artist page for the selected track, replacing the content in R.id.vfrag
            // and adding the change to the back stack.
            PlaylistDetailItem track = (PlaylistDetailItem) trackItems.get(selectedIndex);

            FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();
            QobuzNewReleasesItem album = new QobuzNewReleasesItem();
            album.artistName = track.artistName;
            album.artistId = track.artistId;
            fragment.setArtistItem(album);
            this.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (item.optionType == 7) {
            // Opens the album page built from the selected track, replacing the content in
            // R.id.vfrag and adding the change to the back stack.
            FragNewReleaseDetail fragment = new FragNewReleaseDetail();
            PlaylistDetailItem track = (PlaylistDetailItem) trackItems.get(selectedIndex);
            fragment.setReleaseItem(track.toNewReleaseItem(track));
            this.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        }
    }

    /**
     * Handles a playlist-sheet choice. It repeats the username-contains-shareUrl test used by
     * buildForeignOptions, so types 3 to 5 mean the same thing they meant when the list was built.
     * For another user's playlist that is already subscribed, option 3 goes through the delete
     * dialog, which then unsubscribes.
     */
    private void onForeignOptionClicked(int position) {
        SongOptionItem item = moptionList.get(position);
        if (QobuzSharedPreference.getInstance().getUserInfo().username.contains(playlistItem.shareUrl)) {
            if (item.optionType == 3) {
                showCreatePlaylistDialog();
            } else if (item.optionType == 4) {
                showVisibilityDialog();
            } else if (item.optionType == 5) {
                showDeleteDialog();
            }
        } else {
            if (item.optionType == 3) {
                if (isSubscribed) {
                    showDeleteDialog();
                } else {
                    subscribePlaylist();
                }
            }
        }
    }

    /**
     * Subscribes the user to this playlist by type2 and toasts its title on success. Errors are
     * not reported.
     */
    private void subscribePlaylist() {
        QobuzRequestAction.subscribePlaylist(playlistItem.type2, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, playlistItem.ownerId + " "
                                + SkinResourcesUtils.resolveString("qobuz_has_been_subscription"));
                    }
                });

            }

            @Override
            public void onError(Throwable e, int errorCode) {

            }
        });
    }

    /**
     * Offers three visibility choices, each of which resends the current title with a pair of
     * flags (public, collaborative): Private (false, false), Public (true, false) and
     * Collaborative (false, true).
     */
    private void showVisibilityDialog() {
        DlgActionSheet dlg = new DlgActionSheet(getActivity()).build().setCancelable(true)
                .setCancelTextColor(resources24.getColor(R.color.color_44a1dc)).setCanceledOnTouchOutside(true);
        dlg.setTitle("");
        dlg.setCancelText(SkinResourcesUtils.resolveString("qobuz_Cancel"));
        dlg.addItem(SkinResourcesUtils.resolveString("qobuz_Private"), resources24.getColor(R.color.color_44a1dc), new DlgActionSheet.OnSheetItemClickListener() {
            @Override
            public void onItemClick(int position) {
                renamePlaylist(playlistItem.ownerId, false, false);
            }
        });

        dlg.addItem(SkinResourcesUtils.resolveString("qobuz_Public"), resources24.getColor(R.color.color_44a1dc), new DlgActionSheet.OnSheetItemClickListener() {
            @Override
            public void onItemClick(int position) {
                renamePlaylist(playlistItem.ownerId, true, false);
            }
        });

        dlg.addItem(SkinResourcesUtils.resolveString("qobuz_Collaborative"), resources24.getColor(R.color.color_44a1dc), new DlgActionSheet.OnSheetItemClickListener() {
            @Override
            public void onItemClick(int position) {
                renamePlaylist(playlistItem.ownerId, false, true);
            }
        });

        dlg.setOnCancelClickedListener(new DlgActionSheet.IOnCancelClickedListener() {
            @Override
            public void onCancel() {
            }
        });

        dlg.show();
    }

    /**
     * Kept as a field so the listener callbacks can dismiss the same dialog they belong to.
     */
    DlgInput inputDlg = null;

    /**
     * Asks for a name. On confirm it renames this playlist, keeping its current public and
     * collaborative flags; an empty entry only closes the dialog.
     */
    private void showCreatePlaylistDialog() {
        inputDlg = new DlgInput(getActivity(), R.style.CustomDialog);
        inputDlg.setTitleText(SkinResourcesUtils.resolveString("qobuz_New_playlist"));
        inputDlg.setMessageText(SkinResourcesUtils.resolveString("qobuz_Enter_a_name_for_this_playlist"));
        inputDlg.setInputText("");
        inputDlg.setCancelText(SkinResourcesUtils.resolveString("qobuz_Cancel"), GlobalUIConfig.buttonColor);
        inputDlg.setConfirmText(SkinResourcesUtils.resolveString("qobuz_Save"), GlobalUIConfig.buttonColor);
        inputDlg.setConfirmEnabled(true);
        inputDlg.setListener(new DlgInput.DlgInputListener() {

            @Override
            public void onConfirm(String text) {
                inputDlg.dismiss();
                if (!StringUtils.isEmpty(text)) {
                    renamePlaylist(text, playlistItem.isPublic, playlistItem.isCollaborative);
                }
            }

            @Override
            public void onCancel() {
                inputDlg.dismiss();
            }
        });
        inputDlg.setEditListener(new DlgInput.DlgInputEditListener() {
            @Override
            public void onTextChanged2(CharSequence s, Button confirmBtn) {

            }
        });
        inputDlg.show();
    }

    /**
     * Sends the name and both visibility flags for playlist type2. On success it updates the
     * title, tells observers the name changed and refreshes the visibility label; collaborative
     * takes precedence over public, as in populateHeader. Errors leave the page unchanged.
     */
    private void renamePlaylist(String name, boolean publicly, boolean isCollaborative) {
        QobuzRequestAction.updatePlaylist(playlistItem.type2, name, publicly, isCollaborative, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if (messageHandler != null) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // ownerId is overwritten so later requests, toasts and presets use the
                            // new name.
                            playlistItem.ownerId = name;
                            titleView.setText(playlistItem.ownerId);

                            // Broadcasts a name-change message through the shared observable, so
                            // other pages that observe it can refresh.
                            MessageItem item = new MessageItem(MessageType.Type_Edit_Playlist_Name);
                            QobuzObervableInstaller.getInstance().notifyMessage(item);

                            if (isCollaborative) {
                                visibilityText.setText(SkinResourcesUtils.resolveString("qobuz_Collaborative"));
                            } else {
                                if (publicly) {
                                    visibilityText.setText(SkinResourcesUtils.resolveString("qobuz_Public"));
                                } else {
                                    visibilityText.setText(SkinResourcesUtils.resolveString("qobuz_Private"));
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e, int errorCode) {

            }
        });
    }

    /**
     * Holds the delete confirmation that is currently open, so a second request can close it
     * first.
     */
    MessageDialog messageDlg = null;

    /**
     * Shows a two-button confirmation, closing any earlier one first so only one is open at a
     * time. The button colour is the theme colour when AppConfig.useThemeColor is set, and the
     * button colour otherwise. Confirming deletes the playlist when the username contains
     * shareUrl, and unsubscribes otherwise.
     */
    private void showDeleteDialog() {
        if (messageDlg != null && messageDlg.isShowing()) {
            messageDlg.dismiss();
            messageDlg = null;
        }

        int color;
        if (AppConfig.useThemeColor) {
            color = GlobalUIConfig.themeColor;
        } else {
            color = GlobalUIConfig.buttonColor;
        }
        messageDlg = new MessageDialog(getActivity(), R.style.CustomDialog);
        messageDlg.show();
        messageDlg.setTitleText(SkinResourcesUtils.resolveString("qobuz_Please_note"));
        messageDlg.setMessageText(SkinResourcesUtils.resolveString("qobuz_Are_you_sure_want_to_delete_this_playlist_"));
        messageDlg.setCancelButtonTextAndColor(SkinResourcesUtils.resolveString("qobuz_Cancel"), color);
        messageDlg.setOptionButtonTextAndColor(SkinResourcesUtils.resolveString("qobuz_Delete"), color);
        messageDlg.setTwoButtonMode(true);
        messageDlg.setCanceledOnTouchOutside(false);
        messageDlg.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {
            @Override
            public void onCancel() {
                messageDlg.dismiss();
            }

            @Override
            public void onOption() {
                messageDlg.dismiss();
                if (QobuzSharedPreference.getInstance().getUserInfo().username.contains(playlistItem.shareUrl)) {
                    deleteOwnPlaylist();
                } else {
                    deleteSubscribedPlaylist();
                }
            }
        });
    }

    /**
     * Deletes playlist type2. On success, and unless the page was opened from subscriptions, it
     * broadcasts Type_Delete_Playlist and pops back. Errors are ignored.
     */
    private void deleteOwnPlaylist() {
        QobuzRequestAction.deletePlaylist(playlistItem.type2, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if (!fromSubscriptions) {
                    MessageItem item = new MessageItem(MessageType.Type_Delete_Playlist);
                    QobuzObervableInstaller.getInstance().notifyMessage(item);
                    FragTabUtils.popBackStack2(getActivity());
                }
            }

            @Override
            public void onError(Throwable e, int errorCode) {

            }
        });
    }

    /**
     * Unsubscribes from playlist type2, with the same success handling as deleteOwnPlaylist.
     */
    private void deleteSubscribedPlaylist() {
        QobuzRequestAction.unsubscribePlaylist(playlistItem.type2, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if (!fromSubscriptions) {
                    MessageItem item = new MessageItem(MessageType.Type_Delete_Playlist);
                    QobuzObervableInstaller.getInstance().notifyMessage(item);
                    FragTabUtils.popBackStack2(getActivity());
                }
            }

            @Override
            public void onError(Throwable e, int errorCode) {

            }
        });
    }

    /**
     * isOwnPlaylist selects the sheet mode: true for the selected track, false for the whole
     * playlist. isSubscribed holds the result of the last lookup and decides favorite/subscribe
     * labels and actions.
     */
    private boolean isOwnPlaylist = true, isSubscribed = false;

    /**
     * Fetches the user's favorites of the given type ("tracks" here). In track mode it sets
     * isSubscribed according to whether the selected row is among them, then shows the sheet. A
     * reply is ignored once bShowDlg has been cleared.
     */
    private void loadPlaylistTracks(String type) {
        QobuzRequestAction.getUserFavorites(type, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                if (bShowDlg) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isOwnPlaylist) {
                                if (containsTrack(items)) {
                                    isSubscribed = true;
                                } else {
                                    isSubscribed = false;
                                }
                            } else {
                                // In playlist mode the favorites result is discarded and
                                // isSubscribed is reset.
                                isSubscribed = false;
                            }

                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e, int errorCode) {
                if (bShowDlg) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isSubscribed = false;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true when some SearchTracksItem in items has the same trackId as row selectedIndex;
     * other item types are skipped. An empty or null items list, or no loaded tracks, gives false.
     * Example: if the selected row's trackId matches the third favorite, the loop stops there and
     * returns true.
     */
    private boolean containsTrack(List<QobuzBaseItem> items) {
        boolean isContained = false;
        if (items != null && items.size() > 0) {
            if (trackItems != null && trackItems.size() > 0) {
                PlaylistDetailItem item = (PlaylistDetailItem) trackItems.get(selectedIndex);
                for (int j = 0, size = items.size(); j < size; j++) {
                    QobuzBaseItem qItem = items.get(j);
                    if (qItem instanceof SearchTracksItem) {
                        SearchTracksItem tItem = (SearchTracksItem) qItem;
                        if (item.trackId.equals(tItem.trackId)) {
                            isContained = true;
                            break;
                        }
                    }
                }
            }
        }
        return isContained;
    }

    /**
     * Returns true when some QobuzPlaylistItem in items has the same type2 as this playlist. It
     * gives false for an empty or null list, or when no playlist is set.
     */
    private boolean containsPlaylist(List<QobuzBaseItem> items) {
        boolean isContained = false;
        if (items != null && items.size() > 0) {
            if (playlistItem == null) {
                return false;
            }
            for (int j = 0, size = items.size(); j < size; j++) {
                QobuzBaseItem qItem = items.get(j);
                if (qItem instanceof QobuzPlaylistItem) {
                    QobuzPlaylistItem tItem = (QobuzPlaylistItem) qItem;
                    if (playlistItem.type2.equals(tItem.type2)) {
                        isContained = true;
                        break;
                    }
                }
            }
        }
        return isContained;
    }

    /**
     * Removes a favorite. In track mode it sends "track_ids" with the selected row's trackId;
     * otherwise it sends "album_ids" with the playlist's type2. The reply is ignored either way.
     */
    private void removeFromFavorites() {
        String type = "";
        String id = "";
        if (isOwnPlaylist) {
            PlaylistDetailItem track = (PlaylistDetailItem) trackItems.get(selectedIndex);
            type = "track_ids";
            id = track.trackId;
        } else {
            type = "album_ids";
            id = playlistItem.type2;
        }

        QobuzRequestAction.deleteFavorite(type, id, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {

            }

            @Override
            public void onError(Throwable e, int errorCode) {

            }
        });
    }

    /**
     * Adds a favorite, using the same type/id choice as removeFromFavorites, and toasts the
     * outcome. title is assigned exactly once in each branch, so it stays effectively final and
     * the anonymous callback classes can capture it.
     */
    private void addToFavorites() {
        String type = "";
        String id = "";
        String title;
        if (isOwnPlaylist) {
            PlaylistDetailItem track = (PlaylistDetailItem) trackItems.get(selectedIndex);
            type = "track_ids";
            id = track.trackId;
            title = track.title;
        } else {
            type = "album_ids";
            id = playlistItem.type2;
            title = playlistItem.ownerId;
        }

        QobuzRequestAction.createFavorite(type, id, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if (messageHandler != null) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the "added to Favorites" suffix is lower-cased; the title keeps
                            // its own case.
                            WAApplication.instance.showToast(getActivity(), true, title + " " +
                                    (SkinResourcesUtils.resolveString("qobuz_added_to") + " " + SkinResourcesUtils.resolveString("qobuz_Favorites")).toLowerCase());
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e, int errorCode) {
                if (messageHandler != null) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showToast(getActivity(), true, title + " " + SkinResourcesUtils.resolveString("qobuz_Added_failed").toLowerCase());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initUtils() {

    }

    /**
     * Fills the header from playlistItem. Array slots 0 to 3 each drive one cover/background pair,
     * and any further URLs are ignored. An empty URL hides both views of its pair; otherwise the
     * cover loads as-is and the background loads blurred. With fewer than four URLs, the pairs
     * without a URL keep their layout visibility.
     */
    private void populateHeader() {
        int trackCount = 0;
        long duration = 0;

        for (int i = 0; i < playlistItem.imageLargeUrls.length; i++) {
            String url = playlistItem.imageLargeUrls[i];

            if (i == 0) {
                if (StringUtils.isEmpty(url)) {
                    coverImage1.setVisibility(View.GONE);
                    bgImage1.setVisibility(View.GONE);
                } else {
                    coverImage1.setVisibility(View.VISIBLE);
                    bgImage1.setVisibility(View.VISIBLE);
                    ImageLoadConfig options = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                    GlideMgtUtil.loadStringRes(getContext(), coverImage1, url, options, null);

                    // The blurred copy is loaded at an override size made from the application's
                    // scanCount and the width_150 dimension.
                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int) getResources().getDimension(R.dimen.width_150));
                    options = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(size)
                            .setBlur(true)
                            .setRadius(10)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), bgImage1, url, options, null);
                }
            } else if (i == 1) {
                if (StringUtils.isEmpty(url)) {
                    coverImage2.setVisibility(View.GONE);
                    bgImage2.setVisibility(View.GONE);
                } else {
                    coverImage2.setVisibility(View.VISIBLE);
                    bgImage2.setVisibility(View.VISIBLE);

                    ImageLoadConfig options = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                    GlideMgtUtil.loadStringRes(getContext(), coverImage2, url, options, null);

                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int) getResources().getDimension(R.dimen.width_150));
                    options = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(size)
                            .setBlur(true)
                            .setRadius(8)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), bgImage2, url, options, null);
                }
            } else if (i == 2) {
                if (StringUtils.isEmpty(url)) {
                    coverImage3.setVisibility(View.GONE);
                    bgImage3.setVisibility(View.GONE);
                } else {
                    coverImage3.setVisibility(View.VISIBLE);
                    bgImage3.setVisibility(View.VISIBLE);

                    ImageLoadConfig options = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                    GlideMgtUtil.loadStringRes(getContext(), coverImage3, url, options, null);

                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int) getResources().getDimension(R.dimen.width_150));
                    options = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(size)
                            .setBlur(true)
                            .setRadius(6)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), bgImage3, url, options, null);
                }
            } else if (i == 3) {
                if (StringUtils.isEmpty(url)) {
                    coverImage4.setVisibility(View.GONE);
                    bgImage4.setVisibility(View.GONE);
                } else {
                    coverImage4.setVisibility(View.VISIBLE);
                    bgImage4.setVisibility(View.VISIBLE);

                    ImageLoadConfig options = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                    GlideMgtUtil.loadStringRes(getContext(), coverImage4, url, options, null);

                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int) getResources().getDimension(R.dimen.width_150));
                    options = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(size)
                            .setBlur(true)
                            .setRadius(4)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), bgImage4, url, options, null);
                }
            }
        }

        ownerText.setText("By " + playlistItem.shareUrl);
        // description is read as the track count and updatedAt as the duration, each only when it
        // is non-empty and numeric. Example: description "15" gives 15, while "abc" or an empty
        // value leaves 0.
        if (!StringUtils.isEmpty(playlistItem.description) && ByteIntConverter.isNumeric(playlistItem.description)) {
            trackCount = Integer.parseInt(playlistItem.description);
        }
        if (!StringUtils.isEmpty(playlistItem.updatedAt) && ByteIntConverter.isNumeric(playlistItem.updatedAt)) {
            duration = Long.parseLong(playlistItem.updatedAt);
        }

        trackCountText.setText(trackCount + " " + SkinResourcesUtils.resolveString("qobuz_Tracks"));
        durationText.setText(Time2StringFormat.formatDuration(duration));

        // Collaborative takes precedence over the public flag; otherwise the label is Public or
        // Private.
        if (playlistItem.isCollaborative) {
            visibilityText.setText(SkinResourcesUtils.resolveString("qobuz_Collaborative"));
        } else {
            if (playlistItem.isPublic) {
                visibilityText.setText(SkinResourcesUtils.resolveString("qobuz_Public"));
            } else {
                visibilityText.setText(SkinResourcesUtils.resolveString("qobuz_Private"));
            }
        }
    }

    /**
     * Hides the empty state and shows loading before requesting the playlist's tracks;
     * requestCallback handles the reply.
     */
    private void reloadTracks() {
        showEmptyState(false);
        WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        QobuzRequestAction.getPlaylistDetail("tracks", playlistItem.type2, requestCallback);
    }

    /**
     * Both paths hide the loading dialog. On error, trackItems and the list keep what they had and
     * the empty state stays hidden.
     */
    QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            onTracksLoaded(items);
        }

        @Override
        public void onError(Throwable e, int errorCode) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Swaps in the new rows on messageHandler's thread. A null or empty result shows the empty
     * state, and trackItems takes that value too, including null. The adapter is then refreshed
     * with the same list.
     */
    private void onTracksLoaded(final List<QobuzBaseItem> items) {
        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        showEmptyState(false);
                    } else {
                        showEmptyState(true);
                    }

                    trackItems = items;
                    playlistAdapter.setItems(trackItems);
                    playlistAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Toggles the empty-state layout; its text is set only when it is shown.
     */
    private void showEmptyState(boolean on) {
        if (on) {
            emptyLayout.setVisibility(View.VISIBLE);
            String text = SkinResourcesUtils.resolveString("");
            emptyTextView.setText(text);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the base observable reports a fragment-hide message, the list is redrawn on the
     * handler's thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject val = (MessageMenuObject) data;
            if (val.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (messageHandler != null && playlistAdapter != null) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playlistAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    // Switches the play-mode button icon according to the "play mode" value in the message
    private Handler messageHandler = new Handler() {
        // Runnables posted to this handler run directly and never reach handleMessage, so the
        // Message sent from the play-mode branch of onButtonClick is the message that arrives
        // here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            String mode = data.getString("play mode");
            // "mode shuffle" shows the highlighted icon; any other value shows the default icon.
            if (mode.equals("mode shuffle")) {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_highlighted);
            } else {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_default);
            }
        }

    };
}
