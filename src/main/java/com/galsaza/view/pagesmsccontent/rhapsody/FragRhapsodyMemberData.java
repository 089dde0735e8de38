/*
 * Shows a signed-in user's saved content from a music service as one list screen. An integer page
 * mode picks the content: favorite tracks, listening history, library tracks, saved artists, saved
 * albums, one artist's albums, or saved stations. The mode is set before display, and
 * onFragAnimationEnd then picks an adapter, sets the title and starts a request through
 * RhapsodyRequestAction, whose listener fills the fields and the adapter. Track modes add a header
 * with play and preset buttons and load in blocks of 100 through pull-up refresh. They keep
 * pageCount and pageSizes so a tapped row can be turned into a page-relative play index. Taps push
 * a play queue to the current device, or an alarm context when bAlarmMode is set, and change
 * callbacks from the base class remove items or reload the list.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter1;
import com.galsaza.adapter.rhapsody.RhapsodyArtistsAdapter1;
import com.galsaza.adapter.rhapsody.RhapsodyStationAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapterBase;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

/**
 * 说明: 包含以下功能<br>
 * 用户收藏的歌曲<br>
 * 用户听曲历史记录<br>
 * 用户添加的歌曲<br>
 * 用户收藏的艺术家<br>
 * 用户收藏的专辑 <br>
 * 用户收藏的台 <br>
 */
public class FragRhapsodyMemberData extends FragRhapsodyBase {

    View headerView;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Header row with artwork, play and preset buttons, inflated in applyPullToRefreshMode and
     * added above the track list; it stays null in the artist, album and station modes.
     */
    private View headerLayout = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;
    /**
     * Taken from the activity in onCreateView and used later to inflate the header row in
     * applyPullToRefreshMode.
     */
    private LayoutInflater inflater = null;
    /**
     * Selects what the page shows: 0 favorite tracks, 1 listening history, 2 library tracks, 3
     * artists, 4 albums, 5 albums of one artist, 6 stations. The default -1 matches no branch
     * anywhere, so without setMode no title is set and nothing loads.
     */
    private int pageMode = -1;

    // non-album
    private RhapsodyTracksAdapter tracksAdapter = null;
    /**
     * Track rows for modes 0 to 2. A first-page result in TrackListListener replaces the list and
     * a pull-up page extends it; stays null until the first non-empty result.
     */
    private List<Tracks> tracks = null;
    private RhapsodyArtistsAdapter1 artistsAdapter = null;
    /**
     * Saved artists for mode 3, filled by AllArtistsInLibraryListener; row clicks index into it.
     */
    private List<Artist> artists = null;

    // album
    private RhapsodyAlbumAdapter1 albumsAdapter = null;
    /**
     * Albums for modes 4 and 5, filled by AlbumsInLibraryListListener; row clicks index into it.
     */
    private List<com.galsaza.model.rhapsody.Album> albums = null;
    /**
     * Artist whose albums mode 5 loads; loadArtistAlbums returns without a request while it is
     * null.
     */
    public Artist artist = null;

    /**
     * Artist list page that opened this one in mode 5; onAlbumChanged forwards album changes to it
     * after this page pops itself.
     */
    private FragRhapsodyMemberData parentFragment = null;
    private RhapsodyStationAdapter stationsAdapter = null;
    /**
     * Stations for mode 6, filled by AllProgrammedStationsInLibraryListener and pruned by
     * removeStation.
     */
    private List<Station> stations = null;

    /**
     * Called on a new mode-5 page from the artist list click, before the page is shown, so
     * loadArtistAlbums has its artist and onAlbumChanged has a parent to forward to.
     */
    public void setArtistContext(FragRhapsodyMemberData parent, Artist artist) {
        this.artist = artist;
        parentFragment = parent;
    }

    /**
     * Must be called before the view is created: initUtils reads the mode during onCreateView, and
     * onFragAnimationEnd uses it to choose the adapter and the loader.
     */
    public void setMode(int mode) {
        this.pageMode = mode;
    }

    /**
     * Maps a tapped list position to an item according to pageMode. Track modes skip two leading
     * rows and the other modes skip one. So in track modes position 2 is tracks[0], and elsewhere
     * position 1 is the first item.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            LogsUtil.logVerbose("RHAPSODY", "pos:"+arg2);
            if (arg2 >= 0) {
                if (pageMode == 0 || pageMode == 2 || pageMode == 1) {

                    // Example: tapping position 5 plays tracks index 3; positions 0 and 1 fail the
                    // range check and do nothing.
                    int pos = arg2 - 2;
                    LogsUtil.logVerbose("RHAPSODY", "pos:"+pos+"     size:"+tracks.size());
                    if (pos >= 0 && pos < tracks.size()) {
                        playTrackAt(pos);
                    }

                } else if (pageMode == 3) {

                    int pos = arg2 - 1;
                    if (pos >= 0 && pos < artists.size()) {
                        Artist clicked = artists.get(pos);
                        // Opens a new page in mode 5 for the tapped artist, with this page as
                        // parent so album changes made there come back here.
                        FragRhapsodyMemberData frag = new FragRhapsodyMemberData();
                        frag.setMode(5);
                        frag.setArtistContext(FragRhapsodyMemberData.this, clicked);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }

                } else if (pageMode == 4 || pageMode == 5) {

                    int pos = arg2 - 1;
                    if (pos < albums.size()) {
                        com.galsaza.model.rhapsody.Album clicked = albums.get(pos);
                        // Opens the album detail page for the tapped album, flagged as opened from
                        // member content with this page as its context.
                        FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
                        frag.setAlbum(clicked);
                        frag.setMemberContext(true, FragRhapsodyMemberData.this);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (pageMode == 6) {
                    // A true result from checkSubscription ends the tap without playing anything.
                    boolean conf = checkSubscription();
                    if (conf) {
                        return;
                    }
                    Station station = stations.get(arg2 - 1);
                    NapsterSourceItem src = new NapsterSourceItem();
                    // The station becomes a source item whose searchUrl is the station tracks URL
                    // filled with station.id, keyed by the user id stored for the selected device
                    // and service.
                    src.name = station.name + " Station";
                    src.source = getServiceName();
                    src.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).userId;
                    src.searchUrl = String.format(RhapsodyConstants.getStationTracksUrl(), station.id);

                    src.loaded = false;
                    // In alarm mode the source goes to the alarm with index -1, which leaves
                    // lastPlayIndex unset. Otherwise a queue with a single placeholder entry
                    // starts at index 0 and the playback loading view is shown.
                    if (bAlarmMode) {
                        pushToAlarm(src, -1);
                    } else {
                        MusicPushHelper.pushPlayQueue(src, Arrays.asList(new AlbumInfo[] {
                            new AlbumInfo()
                        }), 0);
                        showPlaybackLoading(true);
                    }
                }
            }
        }
    };

    /**
     * One listener serves the back, search, play and preset buttons, told apart by object
     * identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (arg0 == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (arg0 == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (arg0 == playButton) {
                togglePlayback();
            } else if (arg0 == presetButton) {
                presetCurrentList();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across calls. When the fragment's view is requested again, the same view
        // is returned and views, listeners and title are not set up a second time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            this.inflater = LayoutInflater.from(getActivity());
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        cview.setBackgroundColor(resources.getColor(R.color.content_bg));
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        // listView is a base-class field; the visible list is the inner view of the
        // pull-to-refresh wrapper, so divider settings go through getRefreshableView.
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        listView.getRefreshableView().setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
    }

    /**
     * Builds the track-mode header, adds it to the list and installs the tracks adapter. It is
     * called from onFragAnimationEnd for modes 0 to 2 before the first load, so the header and
     * adapter exist when TrackListListener writes into them.
     */
    private void applyPullToRefreshMode() {
        headerLayout = inflater.inflate(R.layout.rhapsody_header_layout, null);
        // Header width comes from WAApplication.instance.scanCount and height from dimen
        // width_150.
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount, resources
                .getDimensionPixelOffset(R.dimen.width_150)));

        headerImage = (ImageView) headerLayout.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) headerLayout.findViewById(R.id.voption);
        optionButton.setVisibility(View.GONE);

        presetButton = (Button) headerLayout.findViewById(R.id.vpreset);
        presetButton.setOnClickListener(clickListener);
        playButton = (Button) headerLayout.findViewById(R.id.vplay);
        playButton.setOnClickListener(clickListener);
        // Without the preset button, the play button is pinned to the right edge with a width_40
        // margin so no gap is left where the preset button was.
        if (GlobalConstant.hidePreset || bAlarmMode) {
            presetButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lps.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
            playButton.setLayoutParams(lps);
        }

        // The header is added before setAdapter, the order ListView required on older platform
        // versions. As a list header it is one of the leading rows that itemClickListener skips.
        listView.getRefreshableView().addHeaderView(headerLayout);
        tracksAdapter = new RhapsodyTracksAdapter(this);
        tracksAdapter.setHideMore(bAlarmMode);
        // The more-button listener is created once and reused if the header is built again.
        if (trackMoreClickListener == null) {
            trackMoreClickListener = new TrackItemMoreClickListener();
        }
        tracksAdapter.setMoreClickListener(trackMoreClickListener);

        listView.setAdapter(tracksAdapter);
    }

    @Override
    protected void onTrackStatusChanged(Tracks track, int status) {
        if (pageMode == status) {
            removeTrack(track);
        }
    }

    /**
     * Removes every entry with the track's id, walking backwards so a removal does not shift
     * entries not yet checked. It then refreshes the adapter and header and reloads the first page
     * from the server.
     */
    private void removeTrack(Tracks track) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        for (int i = tracks.size() - 1; i >= 0; i--) {
            if (tracks.get(i).trackId.equals(track.trackId)) {
                tracks.remove(i);
            }
        }
        tracksAdapter.setTracks(tracks);
        updateHeaderImage();

        // Library tracks reload at once, favorites after 2000 ms, and listening history is not
        // reloaded. Both reloads ask for 100 items at offset 0; when loadingMore is false the
        // result replaces the list and resets paging to one page.
        if (pageMode == 2) {
            loadMyTracks(100, 0, false);
        } else if (pageMode == 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadFavoriteTracks(100, 0, false);
                }
            }, 2000);

        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * index counts over all loaded tracks. The source URL points at the last loaded page: offset
     * endIndex = 100 * (pageCount - 1). The index is then rebased into that page by subtracting
     * the running total stored for the page before it. Example: two pages of 100 give pageSizes
     * {1:100, 2:200}. Tapping index 150 gives offset 100 and index 150 - 100 = 50. Listening
     * history has no paging, so its URL takes no offset.
     */
    private void playTrackAt(int index) {
        boolean conf = checkSubscription();
        if (conf) {
            return;
        }
        // An empty list or out-of-range index plays nothing.
        if (index < 0 || index >= tracks.size()) {
            return;
        }
        NapsterSourceItem src = new NapsterSourceItem();
        src.source = getServiceName();
        // sourceKey is the user id stored for the selected device and service.
        src.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).userId;
        int endIndex = 0;
        if (pageMode == 0) {
            endIndex = 100 * (pageCount - 1);
            src.searchUrl = String.format(RhapsodyConstants.getUserFavoritesUrl(), 100, endIndex);
            src.name = "Napster favorite tracks";
        } else if (pageMode == 2) {
            endIndex = 100 * (pageCount - 1);
            src.searchUrl = String.format(RhapsodyConstants.getRhapsodyLibraryTracksUrl(), 100, endIndex);
            src.name = "Napster my tracks";
        } else if (pageMode == 1) {
            src.searchUrl = String.format(RhapsodyConstants.getUserListensUrl());
            src.name = "Napster listening history";
        }

        if (pageCount > 1) {
            index -= pageSizes.get(pageCount - 1);
        }
        LogsUtil.logVerbose("RHAPSODY","index: "+index);
        if (bAlarmMode) {
            pushToAlarm(src, index);
        } else {
            List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
            // The queue gets one placeholder AlbumInfo per loaded track, counted by the running
            // total pageSizes.get(pageCount); with pageSizes {1:100, 2:200} that is 200 entries.
            for (int i = 0; i < pageSizes.get(pageCount); i++) {
                infos.add(new AlbumInfo());
            }
            MusicPushHelper.pushPlayQueue(src, infos, index);
            showPlaybackLoading(true);
        }
    }

    /**
     * Turns a source into an alarm context for the host activity. The cast needs the host to be
     * AlarmMusicSelectActivity, and both calls to this method happen only when bAlarmMode is set.
     */
    private void pushToAlarm(SourceItemBase _base, int index) {
        ListInfoItem info = new ListInfoItem();
        info.searchUrl = _base.searchUrl;
        // lastPlayIndex is one-based: index 0 becomes 1, while a negative index, as for stations,
        // leaves it unset.
        if (index >= 0) {
            info.lastPlayIndex = index + 1;
        }
        AlarmContextItem item = new AlarmContextItem(getServiceName(), info);
        item.setKey(_base.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(item);
    }

    @Override
    public void initUtils() {
        // Runs from onCreateView after initView, so titleView already exists.
        showUpgradeDialog();
    }

    /**
     * Sets the upper-cased page title for the current mode, with modes 4 and 5 sharing the albums
     * title; onFragAnimationEnd sets the same titles again.
     */
    private void showUpgradeDialog() {
        if (pageMode == 0) {
            titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Favorite_Tracks").toUpperCase());
        } else if (pageMode == 1) {
            titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Listening_History").toUpperCase());
        } else if (pageMode == 2) {
            titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
        } else if (pageMode == 3) {
            titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Artists").toUpperCase());
        } else if (pageMode == 4) {
            titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
        } else if (pageMode == 6) {
            titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Stations").toUpperCase());
        } else if (pageMode == 5) {
            titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
        }
    }

    /**
     * Saves the current track list as a preset; only modes 0 to 2 with at least one track qualify.
     * In the preset item, imageUrl carries the list URL, source the first track's album artwork
     * URL, stationId the service name and deviceId the stored user id. PubPresetFuc then performs
     * the save.
     */
    private void presetCurrentList() {
        if (pageMode != 2 && pageMode != 0 && pageMode != 1) {
            return;
        }
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.view = cview;
        item.createdAt = 0;
        int endIndex = 0;
        if (pageMode == 0) {
            endIndex = 100 * (pageCount - 1);
            item.imageUrl = String.format(RhapsodyConstants.getUserFavoritesUrl(), 100, endIndex);
            item.name = "Napster favorite tracks";
            item.songId = "Napster favorite tracks";
        } else if (pageMode == 2) {
            // Library tracks use a page size of 200 here, with offset 200 * (pageCount - 1); with
            // one page loaded that is 200 items at offset 0.
            endIndex = 200 * (pageCount - 1);
            item.imageUrl = String.format(RhapsodyConstants.getRhapsodyLibraryTracksUrl(), 200, endIndex);
            item.name = "Napster my tracks";
            item.songId = "Napster my tracks";
        } else if (pageMode == 1) {
            item.imageUrl = String.format(RhapsodyConstants.getUserListensUrl());
            item.name = "Napster listening history";
            item.songId = "Napster listening history";
        }
        item.position = 0;
        item.type = 0;
        item.source = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1", tracks
                .get(0).album.id);
        item.albums = null;
        item.stationId = getServiceName();
        item.subtitle = null;
        item.extra = null;
        item.enabled = false;
        item.deviceId = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).userId;
        PubPresetFuc mFuc = new PubPresetFuc();
        mFuc.doPresetRadios(item);
    }

    /**
     * Play button handler, where alarm mode always picks the first track. Otherwise, if the device
     * is playing one of this page's tracks, it steps the transport. STOPPED and PAUSED_PLAYBACK
     * call play and become PLAYING, and PLAYING calls pause and becomes PAUSED_PLAYBACK. If none
     * of the tracks is playing, the first track is started.
     */
    private void togglePlayback() {
        if (bAlarmMode) {
            playTrackAt(0);
            return;
        }
        DeviceItem dev = WAApplication.instance.currentDevice;
        if (dev == null) {
            return;
        }
        DeviceInfoExt ext = dev.deviceInfoExt;
        boolean isPlaying = isPlayingTracks(tracks);
        if (isPlaying) {
            String status = ext.getPlayStatus();
            if (status.equals("STOPPED")) {
                WAApplication.instance.getDlnaServiceProvider().play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                WAApplication.instance.getDlnaServiceProvider().pause();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getDlnaServiceProvider().play();
                status = "PLAYING";
            }
            // The new status is written to the cached device info and shown on the button at once,
            // without waiting for the device to report it; any other status sends no command and
            // is stored unchanged.
            ext.setPlayStatus(status);
            updatePlayButton(status);
        } else {
            if (tracks == null || tracks.size() == 0) {
                return;
            }
            playTrackAt(0);
        }
    }

    /**
     * Returns true when the current device's source name contains the service name and the device
     * reports one of the given tracks as playing. As a side effect the play button is set: STOPPED
     * for an empty list, or the device's status for the first matching track. With no device or
     * another source, it returns false and leaves the button alone.
     */
    private boolean isPlayingTracks(List<Tracks> trackList) {
        boolean bPlaying = false;

        DeviceItem dev = WAApplication.instance.currentDevice;
        if (dev == null) {
            return bPlaying;
        }
        DeviceInfoExt ext = dev.deviceInfoExt;
        String sourcename = ext.getSourceName();
        if (!sourcename.contains(getServiceName())) {
            return bPlaying;
        }

        if (trackList == null || trackList.size() == 0) {
            updatePlayButton("STOPPED");
            return bPlaying;
        }

        for (int i = 0; i < trackList.size(); i++) {
            Tracks item = trackList.get(i);
            bPlaying = isDevicePlaying(item.trackId);
            if (bPlaying) {
                updatePlayButton(ext.getPlayStatus());
                break;
            }
        }
        return bPlaying;
    }

    /**
     * PLAYING shows the play drawable, STOPPED and PAUSED_PLAYBACK show the pause drawable, and
     * other values leave it as is. Nothing happens once detached, before the header exists, or in
     * alarm mode.
     */
    private void updatePlayButton(String status) {
        if (getActivity() == null || playButton == null || bAlarmMode) {
            return;
        }
        if (status.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only favorites and library tracks load in pages, so only they get pull-from-end loading;
        // listening history loads once.
        if (pageMode == 0 || pageMode == 2) {
            listView.setJustScrolling(false);
            listView.setMode(com.pulltorefresh.library.view.PullToRefreshBase.Mode.PULL_FROM_END);
            listView.setOnRefreshListener(refreshListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onFragAnimationEnd() {
        super.onFragAnimationEnd();
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (pageMode == 0) {
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Favorite_Tracks")
                            .toUpperCase());
                    // The header and tracks adapter are built before the load because
                    // TrackListListener writes into them when results arrive.
                    applyPullToRefreshMode();
                    loadFavoriteTracks(100, 0, true);
                } else if (pageMode == 1) {
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Listening_History")
                            .toUpperCase());
                    applyPullToRefreshMode();
                    loadListeningHistory();
                } else if (pageMode == 2) {
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
                    applyPullToRefreshMode();
                    loadMyTracks(100, 0, true);
                } else if (pageMode == 3) {
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Artists").toUpperCase());
                    artistsAdapter = new RhapsodyArtistsAdapter1(FragRhapsodyMemberData.this);
                    listView.setAdapter(artistsAdapter);
                    loadArtists();
                } else if (pageMode == 4) {
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
                    albumsAdapter = new RhapsodyAlbumAdapter1(FragRhapsodyMemberData.this);
                    albumsAdapter.setShowMoreButton(true);
                    listView.setAdapter(albumsAdapter);
                    loadAlbums();
                } else if (pageMode == 6) {
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Stations").toUpperCase());
                    stationsAdapter = new RhapsodyStationAdapter(FragRhapsodyMemberData.this);
                    // Alarm mode hides each station row's more button.
                    stationsAdapter.setHideMore(bAlarmMode);
                    stationsAdapter.setShowArtist(false);
                    if (stationMoreClickListener == null) {
                        stationMoreClickListener = new StationItemMoreClickListener();
                    }

                    stationsAdapter.setMoreClickListener(stationMoreClickListener);
                    listView.setAdapter(stationsAdapter);
                    loadStations();
                } else if (pageMode == 5) {
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
                    albumsAdapter = new RhapsodyAlbumAdapter1(FragRhapsodyMemberData.this);
                    albumsAdapter.setShowMoreButton(true);
                    listView.setAdapter(albumsAdapter);
                    loadArtistAlbums();
                }
            }
        }, 150);
    }

    /**
     * Only pull-up loads more; pull-down does nothing.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // With no tracks loaded there is nothing to continue from, so the indicator is just
            // ended.
            if (tracks == null || tracks.size() == 0) {
                listView.onRefreshComplete();
                return;
            }
            if (pageMode == 0) {
                loadingMore = true;
                // The next offset follows the pages loaded so far: with pageCount 2 it asks for
                // 100 tracks starting at 200. loadingMore tells TrackListListener to append
                // instead of replace.
                int start = 100 * (pageCount);
                loadFavoriteTracks(100, start, false);
            } else if (pageMode == 2) {
                loadingMore = true;
                int start = 100 * (pageCount);
                loadMyTracks(100, start, false);
            }
        }
    };
    /**
     * True while a pull-up page is in flight; TrackListListener appends when it is set and clears
     * it once the page arrives or fails.
     */
    private boolean loadingMore = false;
    /**
     * Number of track pages loaded since the last first-page result.
     */
    private int pageCount = 0;
    /**
     * Maps page number to the running track total after that page, for example {1:100, 2:150}.
     * playTrackAt uses it to rebase indexes and to size the queue.
     */
    private Map<Integer, Integer> pageSizes = new HashMap<Integer, Integer>();

    /**
     * One instance serves favorites, library tracks and listening history, since all three loaders
     * share tracksListener.
     */
    class TrackListListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Tracks> {

        private int failureCount = 0;

        @Override
        public void onSuccess(List<Tracks> t) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            failureCount = 0;
            // An empty page keeps the current tracks. It only clears loadingMore, ends the refresh
            // and refreshes the header, which shows the empty layout if no tracks are loaded.
            if(t==null||t.size()==0){
                if (loadingMore) {
                    loadingMore = loadingMore ? false : true;
                }
                updateHeaderImage();
                listView.onRefreshComplete();
            }else{
                // Appending bumps pageCount and records the new running total: after 100 tracks
                // and then 50 more, pageSizes is {1:100, 2:150}. The conditional below yields
                // false inside this branch.
                if(loadingMore){
                    tracks.addAll(t);
                    pageCount++;
                    pageSizes.put(pageCount, tracks.size());
                    loadingMore = loadingMore ? false : true;
                    listView.onRefreshComplete();
                }else{
                    // A first-page result replaces the list and resets paging to one page.
                    tracks = t;
                    pageCount = 1;
                    pageSizes.clear();
                    pageSizes.put(pageCount, tracks.size());
                }
                if (pageMode == 0) {
                }
                tracksAdapter.setTracks(tracks);
                // Checks whether one of the loaded tracks is playing, which also sets the play
                // button.
                isPlayingTracks(tracks);
                updateHeaderImage();
            }
        }

        /**
         * failureCount resets on every success and counts failures in a row. Every failure clears
         * loadingMore and ends the refresh indicator.
         */
        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            ++failureCount;
            if (loadingMore) {
                loadingMore = loadingMore ? false : true;
                listView.onRefreshComplete();
            }
        }
    };
    AllProgrammedStationsInLibraryListener stationsListener = null;
    AllArtistsInLibraryListener artistsListener = null;
    AlbumsInLibraryListListener albumsInLibraryListener = null;

    /**
     * An empty result clears the adapter and shows the save-stations hint. Otherwise the list is
     * kept for clicks and removals, and errors only hide the loading dialog.
     */
    class AllProgrammedStationsInLibraryListener implements RhapsodyRequestListener.RhapsodyListRequestListener {

        @Override
        public void onSuccess(List s) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if(s==null||s.size()==0){
                stationsAdapter.setStations(null);
                setEmptyLayout(cview, true,
                        SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Save_radio_stations_for_quick_access_"));

            }else{
                setEmptyLayout(cview, false, null);
                stations = s;
                stationsAdapter.setStations(stations);
            }
        }

        @Override
        public void onError(Throwable r) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * An empty result shows the hint and clears the adapter; otherwise the artists are kept for
     * row clicks.
     */
    class AllArtistsInLibraryListener implements RhapsodyRequestListener.RhapsodyListRequestListener {

        @Override
        public void onSuccess(List date) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if(date==null||date.size()==0){
                setEmptyLayout(cview, true,
                        SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
                artistsAdapter.setArtists(null);
            }else{
                setEmptyLayout(cview, false, null);
                artists = date;
                artistsAdapter.setArtists(artists);
            }
        }

        @Override
        public void onError(Throwable r) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * The listener is made once and reused for every reload, including those that follow
     * removeStation.
     */
    private void loadStations() {
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
        if (stationsListener == null) {
            stationsListener = new AllProgrammedStationsInLibraryListener();
        }
        RhapsodyRequestAction.getAllProgrammedStationsInLibrary(selectedUUID, stationsListener);
    }

    @Override
    protected void onStationChanged(Station station) {
        if (pageMode == 6) {
            removeStation(station);
        }
    }

    /**
     * Removes every station with the given id and updates the empty layout at once. It then
     * reloads from the server, so the local edit shows first and is replaced by the fresh result.
     */
    private void removeStation(Station station) {
        if (stations == null || stations.size() == 0) {
            return;
        }
        for (int i = stations.size() - 1; i >= 0; i--) {
            if (stations.get(i).id.equals(station.id)) {
                stations.remove(i);
            }
        }
        if(stations.size()==0){
            stationsAdapter.setStations(null);
            setEmptyLayout(cview, true,
                    SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Save_radio_stations_for_quick_access_"));
        }else{
            setEmptyLayout(cview, false, null);
        }
        stationsAdapter.setStations(stations);
        loadStations();
    }

    /**
     * Requests the artist's albums with arguments 100 and 0. albumsInLibraryListener is shared
     * with loadAlbums, so both album modes fill albums and albumsAdapter the same way.
     */
    private void loadArtistAlbums() {
        if (artist == null) {
            return;
        }
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
        if (albumsInLibraryListener == null) {
            albumsInLibraryListener = new AlbumsInLibraryListListener();
        }
        RhapsodyRequestAction.getAllArtistAlbumsInLibrary(selectedUUID, artist.id, 100, 0, albumsInLibraryListener);
    }

    private void loadAlbums() {
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
        if (albumsInLibraryListener == null) {
            albumsInLibraryListener = new AlbumsInLibraryListListener();
        }
        RhapsodyRequestAction.getAllAlbumsInLibrary(selectedUUID, albumsInLibraryListener, true);
    }

    @Override
    protected void onAlbumChanged(com.galsaza.model.rhapsody.Album album) {
        if (pageMode == 4) {
            loadAlbums();
        } else if (pageMode == 5) {
            FragTabUtils.popBackStack2(getActivity());
            if (parentFragment != null) {
                parentFragment.onAlbumChanged(album);
            }
        } else if (pageMode == 3) {
            loadArtists();
        }
    }

    /**
     * Shared by modes 4 and 5; an empty result shows the hint and clears the adapter, errors only
     * hide the loading dialog.
     */
    class AlbumsInLibraryListListener implements RhapsodyRequestListener.RhapsodyListRequestListener {

        @Override
        public void onSuccess(List date) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if(date==null||date.size()==0){
                setEmptyLayout(cview, true,
                        SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));

                albumsAdapter.setAlbums(null);
            }else{
                setEmptyLayout(cview, false, null);
                albums = date;
                albumsAdapter.setAlbums(albums);
            }
        }

        @Override
        public void onError(Throwable r) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };
    /**
     * The listener is made once and reused for every reload, including those from onAlbumChanged.
     */
    private void loadArtists() {
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
        if (artistsListener == null) {
            artistsListener = new AllArtistsInLibraryListener();
        }
        RhapsodyRequestAction.getAllArtistsInLibrary(selectedUUID, artistsListener);
    }

    TrackListListener tracksListener = null;

    /**
     * The three track loaders differ only in the request and all report to the shared
     * TrackListListener; pull-up and reload calls pass hasAniamtion false.
     */
    private void loadMyTracks(int limit, int offset, boolean hasAniamtion) {
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
        if (tracksListener == null) {
            tracksListener = new TrackListListener();
        }
        RhapsodyRequestAction.getAllTracksInLibrary(selectedUUID, offset, limit, tracksListener, hasAniamtion);
    }

    private void loadFavoriteTracks(int limit, int offset, boolean hasAniamtion) {
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
        if (tracksListener == null) {
            tracksListener = new TrackListListener();
        }
        RhapsodyRequestAction.getMemberFavoriteTracks(selectedUUID, offset, limit, tracksListener, hasAniamtion);
    }

    /**
     * History is requested without limit or offset and is not paged.
     */
    private void loadListeningHistory() {
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
        if (tracksListener == null) {
            tracksListener = new TrackListListener();
        }
        RhapsodyRequestAction.getMemberListens(selectedUUID, tracksListener);
    }

    /**
     * With no tracks, the header shows the default artwork and turns INVISIBLE, keeping its space
     * in the list, and the empty hint is shown. Otherwise the header shows the first track's album
     * artwork at 500x500.
     */
    private void updateHeaderImage() {
        if(tracks==null||tracks.size()==0){
            BigPictureLoader.loadResource(headerImage, getActivity(), R.drawable.defaultrahpsodyartwork_002);
            headerLayout.setVisibility(View.INVISIBLE);
            setEmptyLayout(cview, true,
                    SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
            
        }else{
            headerLayout.setVisibility(View.VISIBLE);
            setEmptyLayout(cview, false, null);
            String url = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1",
                    tracks.get(0).album.id);
            loadBitmapInto(headerImage, url);            
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (pageMode == 2 || pageMode == 1 || pageMode == 0) {
                            if (tracksAdapter != null) {
                                tracksAdapter.notifyDataSetChanged();
                            }
                            isPlayingTracks(tracks);
                        }else if(pageMode == 6){
                            if(stationsAdapter!=null){
                                stationsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    TrackItemMoreClickListener trackMoreClickListener;
    StationItemMoreClickListener stationMoreClickListener;

    /**
     * Opens the options dialog for one track row. The whole list is converted to album infos so
     * the dialog knows the tapped position. The tapped track's track, queue, status and playlist
     * entries are set up, and options 2, 9 and 10 are made visible.
     */
    class TrackItemMoreClickListener implements RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener {

        @Override
        public void onMoreClick(int pos, List<Tracks> trackList) {
            if(trackList==null||trackList.size()==0){
                return;
            }
            List ls = new ArrayList<>();
            for (Tracks track : trackList) {
                RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) RhapsodyAlbumInfo.fromTrack(track, getServiceName());
                ls.add(info);
            }
            setAlbumInfos(ls, pos);
            setSongOptinoVisibilityRhapsody(2, true);
            updateTrackOptions(trackList.get(pos));
            showTrackOptions(trackList.get(pos));
            updateTrackQueueOptions(trackList.get(pos));
            checkTrackStatus(trackList.get(pos));
            updatePlaylistOption();
            setSongOptinoVisibilityRhapsody(9, true);
            setSongOptinoVisibilityRhapsody(10, true);
            showDlg(cview);

        }
    }

    /**
     * Opens the options dialog for one station row. The whole list is converted to album infos so
     * the dialog knows the tapped position, and the tapped station's options are set up before the
     * dialog is shown.
     */
    class StationItemMoreClickListener implements RhapsodyStationAdapter.RhapsodyStationAdapterImtemMoreClickListener {

        @Override
        public void onMoreClick(int pos, List<Station> trackList) {
            if(trackList==null||trackList.size()==0){
                return;
            }
            List ls = new ArrayList<>();
            for (Station station : trackList) {
                RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) RhapsodyAlbumInfo.fromStation(station);
                ls.add(info);
            }
            setAlbumInfos(ls, pos);
            updateStationOptions(trackList.get(pos));
            showStationOptions(trackList.get(pos));
            showDlg(cview);
        }
    }

}
