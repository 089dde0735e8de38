/*
 * Shows one album's detail page: a title bar, a cover header with option, preset and play buttons,
 * an info header, and a pull-to-refresh list of the album's tracks. The caller sets the album, and
 * optionally a track id and member context, before the view is created, because onCreateView
 * builds and wires the views only once. When the fragment's animation ends, fillData waits 150 ms
 * and then requests the album detail. In member mode it also requests the library tracks. The
 * request listeners write their results into the album field and the adapter, then fill the info
 * header, scroll to the requested track and sync the play button with the current device. Tapping
 * a track or the play button builds a source item whose search URL points at the album's tracks,
 * and either pushes it as a play queue or, in alarm mode, hands it to the alarm picker activity.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapter1;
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
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragRhapsodyAlbumDetail extends FragRhapsodyBase
{
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    /**
     * Album being shown. fillData reads album.id, so setAlbum must be called before the fragment
     * animation ends. Header and adapter setup also depend on it being set before onCreateView.
     */
    private Album album = null;
    /**
     * Track to scroll to once tracks arrive; scrollToTrack does nothing when it is null or empty.
     */
    private String trackId = null;
    /**
     * Chooses the library-tracks URL over the catalog URL, adds the library track request in
     * fillData, and makes onAlbumChanged pop the page.
     */
    private boolean isMemberMode = false;
    /**
     * True only between showOptions and the next add-to-playlist or track menu, so
     * optionAddToPlaylistRhapsody adds the whole album rather than one track.
     */
    private boolean isAddToPlaylistMode = false;
    private FragRhapsodyMemberData memberData;

    private View headerLayoutView = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView coverImage = null;

    // the second header layout
    private View headerView1 = null;
    private TextView nameView = null;
    private TextView tagView = null;
    private ImageButton moreImageButton = null;
    private TextView artistNameView = null;
    private TextView releaseDateView = null;
    private TextView labelView = null;

    private LayoutInflater inflater = null;

    /**
     * Created only when album is set at view creation. The listeners and update() call it without
     * a null check.
     */
    private RhapsodyTracksAdapter1 tracksAdapter = null;
    View headerView;

    public void setAlbum(Album album)
    {
        this.album = album;
    }

    public void setTrackId(String trackId)
    {
        this.trackId = trackId;
    }

    /**
     * Member mode is stored together with the object that receives onAlbumChanged callbacks for
     * this page.
     */
    public void setMemberContext(boolean bMember, FragRhapsodyMemberData data)
    {
        isMemberMode = bMember;
        this.memberData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // cview survives view re-creation, so inflation and listener wiring run once and a
        // returning page keeps its list and headers.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            // Kept for inflating the header layouts in applyPullToRefreshMode, which runs after
            // this method's argument is out of scope.
            this.inflater = LayoutInflater.from(getActivity());
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView()
    {
        // header
        {
            headerView = cview.findViewById(R.id.vheader);
            headerView.setVisibility(View.VISIBLE);
            backButton = (Button) cview.findViewById(R.id.vback);
            titleView = (TextView) cview.findViewById(R.id.vtitle);
            // An empty title is shown when no album is set yet; updateHeader later replaces it
            // with the fetched title.
            titleView.setText(album == null ? "" : album.title.toUpperCase());
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            moreButton = (Button) cview.findViewById(R.id.vmore);
            moreButton.setVisibility(View.VISIBLE);
            initPageView(cview);
        }

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // A divider drawable is set but its height is zero, so rows show no visible separator.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        listView.getRefreshableView().setDividerHeight(0);

        applyPullToRefreshMode();
    }

    private void applyPullToRefreshMode()
    {
        // header view
        headerLayoutView = inflater.inflate(R.layout.rhapsody_header_layout, null);
        // Header views inside a ListView need AbsListView.LayoutParams; the height comes from the
        // width_150 dimension.
        headerLayoutView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount,
                resources.getDimensionPixelOffset(R.dimen.width_150)));
        coverImage = (ImageView) headerLayoutView.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) headerLayoutView.findViewById(R.id.voption);
        optionButton.setVisibility(bAlarmMode ? View.INVISIBLE : View.VISIBLE);
        presetButton = (Button) headerLayoutView.findViewById(R.id.vpreset);

        playButton = (Button) headerLayoutView.findViewById(R.id.vplay);

        // With presets hidden or in alarm mode, the preset button is removed and the play button
        // is pinned to the parent's right edge with a width_40 margin, taking its place.
        if (GlobalConstant.hidePreset || bAlarmMode)
        {
            presetButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lyParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            lyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lyParams.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
            playButton.setLayoutParams(lyParams);
        }

        headerView1 = inflater.inflate(R.layout.rhapsody_header1_layout, null);
        headerView1.setVisibility(View.INVISIBLE);
        nameView = (TextView) headerView1.findViewById(R.id.name);
        tagView = (TextView) headerView1.findViewById(R.id.tag);
        moreImageButton = (ImageButton) headerView1.findViewById(R.id.view_more);
        artistNameView = (TextView) headerView1.findViewById(R.id.artist_name);
        releaseDateView = (TextView) headerView1.findViewById(R.id.release_date);
        labelView = (TextView) headerView1.findViewById(R.id.label);
        nameView.setTextColor(GlobalUIConfig.titleTextColor);
        tagView.setTextColor(GlobalUIConfig.subtitleTextColor);
        artistNameView.setTextColor(GlobalUIConfig.subtitleTextColor);
        releaseDateView.setTextColor(GlobalUIConfig.subtitleTextColor);
        labelView.setTextColor(GlobalUIConfig.subtitleTextColor);

        // Both headers are added before setAdapter, which older ListView versions require. Without
        // an album, no headers or adapter are attached, and later code that touches tracksAdapter
        // assumes this branch ran.
        if (this.album != null)
        {
            ListView pull2RefreshListView = listView.getRefreshableView();
            pull2RefreshListView.addHeaderView(headerLayoutView);
            pull2RefreshListView.addHeaderView(headerView1);

            tracksAdapter = new RhapsodyTracksAdapter1();
            tracksAdapter.setHideMore(bAlarmMode);
            tracksAdapter.setMoreClickListener(moreClickListener);
            listView.setAdapter(tracksAdapter);
            // Starts loading the album cover into coverImage; nothing else happens in this call.
            showUpgradeDialog();
        }
    }

    /**
     * Per-track menu handler. Every track is converted to an AlbumInfo so the dialog receives the
     * full list with the tapped position. Option rows are then toggled by index: rows 2 and 10 are
     * shown, and rows 9, 13 and 14 are hidden. position indexes the tracks list directly, and an
     * empty or null list opens nothing.
     */
    RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener moreClickListener = new RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener()
    {

        @Override
        public void onMoreClick(int position, List<Tracks> tracks)
        {
            if (tracks != null && tracks.size() != 0)
            {
                List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
                for (Tracks track : tracks)
                {
                    AlbumInfo ai = RhapsodyAlbumInfo.fromTrack(track, getServiceName());
                    albumInfos.add(ai);
                }
                setAlbumInfos(albumInfos, position);

                setSongOptinoVisibilityRhapsody(2, true);
                updateTrackOptions(tracks.get(position));
                updateTrackQueueOptions(tracks.get(position));
                checkTrackStatus(tracks.get(position));
                showTrackOptions(tracks.get(position));
                updatePlaylistOption();
                setSongOptinoVisibilityRhapsody(9, false);
                setSongOptinoVisibilityRhapsody(10, true);
                setSongOptinoVisibilityRhapsody(13, false);
                setSongOptinoVisibilityRhapsody(14, false);

                // Clears album mode so add-to-playlist from this dialog takes the base class's
                // single-track path.
                isAddToPlaylistMode = false;

                showDlg(cview);
            }
        }

    };

    private void showUpgradeDialog()
    {
        if (album != null)
        {
            // The cover URL is built from the images base, the album id, and a fixed 500x500
            // single-image montage path; presetAlbum builds the same URL for its source field.
            final String strUrl = String
                    .format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1", album.id);

            loadBitmapInto(coverImage, strUrl);
        }
    }

    private void updateHeader(Album album)
    {
        titleView.setText(album.title.toUpperCase());
        nameView.setText(album.title);
        tagView.setVisibility(View.GONE);
        // Only the first tag is shown. The tag line stays gone when tags, their values, or the
        // value list are missing or empty.
        if (album.tags != null && album.tags.values != null && album.tags.values.size() > 0)
        {
            tagView.setText(album.tags.values.get(0));
            tagView.setVisibility(View.VISIBLE);
        }
        if (album.artist != null)
        {
            artistNameView.setText(album.artist.name);
        }
        // The release-date line is a localized label plus formatDate applied to
        // album.lengthSeconds.
        releaseDateView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Release_Date") + ": "
                + formatDate(album.lengthSeconds));
        labelView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Label") + ": "
                + (album.subtitle == null ? "" : album.subtitle));
        headerView1.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindSlots()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        moreImageButton.setOnClickListener(clickListener);

        optionButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (checkSubscription())
                {
                    return;
                }

                // List positions count header views first. With two header views, a tap at
                // position 3 maps to track index 1. Taps on headers give a negative index and are
                // ignored below.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                if (album == null || album.tracks == null || album.tracks.size() == 0)
                    return;
                if (index < 0 || index >= album.tracks.size())
                    return;

                NapsterSourceItem sourceItem = new NapsterSourceItem();
                sourceItem.name = album.title;
                sourceItem.source = getServiceName();
                // The stored access token for the selected device and service travels with the
                // queue as its source key.
                sourceItem.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).accessToken;
                if (isMemberMode)
                {
                    sourceItem.searchUrl = String.format(RhapsodyConstants.getLibraryAlbumTracksUrl(), album.id);
                }
                else
                {
                    // Catalog URL for the album's tracks, formatted with the album id and a fixed
                    // second argument; the same pair is used in presetAlbum and togglePlayback.
                    sourceItem.searchUrl = String.format(RhapsodyConstants.getAlbumTracksUrl(), album.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
                }

                if (bAlarmMode)
                {
                    addToAlarm(sourceItem, index);
                }
                else
                {
                    // One blank AlbumInfo per album track, so the list length matches album.tracks
                    // and index selects the start entry; the tracks themselves are described only
                    // by searchUrl.
                    List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < album.tracks.size(); i++)
                    {
                        AlbumInfo ai = new AlbumInfo();
                        albumInfos.add(ai);
                    }

                    MusicPushHelper.pushPlayQueue(sourceItem, albumInfos, index, new Object[0]);
                    showPlaybackLoading(true);
                }
            }
        });
    }

    /**
     * Saves the album's search URL as an alarm source. lastPlayIndex is one-based, so track index
     * 0 is stored as 1. The activity cast only holds when the page is hosted by
     * AlarmMusicSelectActivity, which is the alarm-mode case.
     */
    private void addToAlarm(SourceItemBase item, int index)
    {
        ListInfoItem mListInfoItem = new ListInfoItem();
        mListInfoItem.searchUrl = item.searchUrl;
        mListInfoItem.lastPlayIndex = index + 1;
        AlarmContextItem mAlarmContextItem = new AlarmContextItem(getServiceName(), mListInfoItem);
        mAlarmContextItem.setKey(item.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(mAlarmContextItem);
    }

    @Override
    public void initUtils()
    {
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Buttons are matched by identity against the fields set in initView and
            // applyPullToRefreshMode.
            if (v == backButton)
            {
                FragTabUtils.popBackStack2(getActivity());
            }
            else if (v == moreButton)
            {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
            else if (v == moreImageButton)
            {
                // The artist page opens only when the fetched album carries an artist; otherwise
                // the tap does nothing.
                if (album.artist != null)
                {
                    FragRhapsodyArtistDetail frag = new FragRhapsodyArtistDetail();
                    frag.setArtist(album.artist);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                }
            }
            else if (v == optionButton)
            {
                showOptions();
            }
            else if (v == playButton)
            {
                togglePlayback();
            }
            else if (v == presetButton)
            {
                presetAlbum();
            }
        }
    };

    /**
     * Builds a preset entry for the whole album and passes it to PubPresetFuc. The tracks URL goes
     * in imageUrl, the cover URL in source, the title in name and songId, the service name in
     * stationId, and the access token in deviceId. With no album set, nothing is saved.
     */
    private void presetAlbum()
    {
        if (album != null)
        {
            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.view = cview;
            item.createdAt = 0;
            if (isMemberMode)
            {
                item.imageUrl = String.format(RhapsodyConstants.getLibraryAlbumTracksUrl(), album.id);
            }
            else
            {
                item.imageUrl = String.format(RhapsodyConstants.getAlbumTracksUrl(), album.id,
                        "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
            }
            item.name = album.title;
            item.position = 0;
            item.type = 0;
            item.source = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1",
                    album.id);
            item.subtitle = null;
            item.songId = album.title;
            item.stationId = getServiceName();
            item.channel = null;
            item.extra = null;
            item.enabled = false;
            item.deviceId = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).accessToken;

            new PubPresetFuc().doPresetRadios(item);
        }
    }

    /**
     * In alarm mode, saves the whole album starting at track 0 (stored as 1). Otherwise, if the
     * current device is already playing one of this album's tracks, it toggles play and pause. If
     * not, it queues the album from the start. Without a current device nothing happens.
     */
    private void togglePlayback()
    {
        if (bAlarmMode)
        {
            if (album == null || album.tracks == null || album.tracks.size() == 0)
                return;

            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.name = album.title;
            sourceItem.source = getServiceName();
            if (isMemberMode)
            {
                sourceItem.searchUrl = String.format(RhapsodyConstants.getLibraryAlbumTracksUrl(), album.id);
            }
            else
            {
                sourceItem.searchUrl = String.format(RhapsodyConstants.getAlbumTracksUrl(), album.id,
                        "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
            }

            addToAlarm(sourceItem, 0);
        }
        else
        {
            DeviceItem mDeviceItem = WAApplication.instance.currentDevice;
            if (mDeviceItem != null)
            {
                DeviceInfoExt mDeviceInfo = mDeviceItem.deviceInfoExt;
                // Tracked play status cycles STOPPED to PLAYING, PLAYING to PAUSED_PLAYBACK, and
                // PAUSED_PLAYBACK to PLAYING. Any other status is written back unchanged. Writing
                // the new status into device info right away makes the button change before the
                // device reports back.
                if (isAlbumPlaying(album.tracks))
                {
                    String tmpPlayStatus = mDeviceInfo.getPlayStatus();
                    if (tmpPlayStatus.equals("STOPPED"))
                    {
                        WAApplication.instance.getDlnaServiceProvider().play();
                        tmpPlayStatus = "PLAYING";
                    }
                    else if (tmpPlayStatus.equals("PLAYING"))
                    {
                        WAApplication.instance.getDlnaServiceProvider().pause();
                        tmpPlayStatus = "PAUSED_PLAYBACK";
                    }
                    else if (tmpPlayStatus.equals("PAUSED_PLAYBACK"))
                    {
                        WAApplication.instance.getDlnaServiceProvider().play();
                        tmpPlayStatus = "PLAYING";
                    }
                    mDeviceInfo.setPlayStatus(tmpPlayStatus);
                    updatePlayButton(tmpPlayStatus);
                }
                else
                {
                    // No Subscription
                    if (checkSubscription())
                    {
                        return;
                    }

                    if (album == null || album.tracks == null || album.tracks.size() == 0)
                        return;

                    NapsterSourceItem sourceItem = new NapsterSourceItem();
                    sourceItem.name = album.title;
                    sourceItem.source = getServiceName();
                    sourceItem.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).accessToken;
                    if (isMemberMode)
                    {
                        sourceItem.searchUrl = String.format(RhapsodyConstants.getLibraryAlbumTracksUrl(), album.id);
                    }
                    else
                    {
                        sourceItem.searchUrl = String.format(RhapsodyConstants.getAlbumTracksUrl(), album.id,
                                "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
                    }

                    // A single blank AlbumInfo with start index 0 asks for playback from the
                    // beginning of the album's search URL.
                    List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo[] { new AlbumInfo() });
                    MusicPushHelper.pushPlayQueue(sourceItem, albumInfos, 0, new Object[0]);
                    showPlaybackLoading(true);
                }
            }
        }
    }

    /**
     * Album-level options. A single AlbumInfo made from the album is the dialog's list. Row 2
     * stays visible and rows 0, 1 and 3 to 12 are hidden through the varargs overload.
     * isAddToPlaylistMode is set so add-to-playlist acts on the album.
     */
    private void showOptions()
    {
        if (album != null)
        {
            List<AlbumInfo> aiList = new ArrayList<AlbumInfo>();
            AlbumInfo ai = RhapsodyAlbumInfo.fromAlbum(album);
            aiList.add(ai);

            setAlbumInfos(aiList, 0);

            setSongOptinoVisibilityRhapsody(2, true);
            updateAlbumOptions(album);
            showAlbumOptions(album);

            setSongOptinoVisibilityRhapsody(false, 0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);

            isAddToPlaylistMode = true;

            showDlg(cview);
        }
    }

    /**
     * Only member pages react. The page is popped first, then the new album is forwarded to
     * memberData if one was given.
     */
    @Override
    protected void onAlbumChanged(Album album)
    {
        if (isMemberMode)
        {
            FragTabUtils.popBackStack2(getActivity());
            if (memberData != null)
            {
                memberData.onAlbumChanged(album);
            }
        }
    }

    /**
     * Formats with English month names as "MMMM d,yyyy"; in a UTC time zone, 0 gives "January
     * 1,1970". The argument is passed to Date unchanged, so Date reads it as milliseconds.
     */
    private String formatDate(long lengthSeconds)
    {
        SimpleDateFormat formater = new SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH);
        String date = formater.format(new Date(lengthSeconds));
        return date;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onFragAnimationEnd()
    {
        super.onFragAnimationEnd();
        // The loading indicator, with a 5000 timeout, stays up until a listener's onSuccess or
        // onError hides it.
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
        fillData();
    }

    /**
     * Created on first fill and reused, so its error counter persists across refills.
     */
    AlbumDetailListener albumListener;

    AlbumsTrackInLibrarylistener tracksListener = null;

    /**
     * Requests are posted with a 150 ms delay after the animation. In member mode, the
     * library-tracks and detail requests are issued together and may answer in either order.
     */
    private void fillData()
    {
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (albumListener == null)
                {
                    albumListener = new AlbumDetailListener();
                }

                if (isMemberMode)
                {
                    if (tracksListener == null)
                    {
                        tracksListener = new AlbumsTrackInLibrarylistener();
                    }

                    RhapsodyRequestAction.getAlbumTracksInLibrary(selectedUUID, album.id, true, tracksListener);
                    RhapsodyRequestAction.getAlbumDetail(album.id, albumListener);
                }
                else
                {
                    RhapsodyRequestAction.getAlbumDetail(album.id, albumListener);
                }
            }
        }, 150);
    }

    /**
     * Library tracks become album.tracks and the adapter's content, then the page scrolls to
     * trackId and syncs the play button. A success resets the error count, and each error hides
     * the loading indicator and increments it.
     */
    class AlbumsTrackInLibrarylistener implements RhapsodyRequestListener.RhapsodyListRequestListener<Tracks>
    {
        private int errorCount = 0;

        @Override
        public void onSuccess(List<Tracks> result)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            errorCount = 0;
            album.tracks = result;
            tracksAdapter.setTracks(album.tracks);
            scrollToTrack(album);
            isAlbumPlaying(album.tracks);
        }

        @Override
        public void onError(Throwable e)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            errorCount++;

            if (errorCount >= 3)
            {
            }
        }
    }

    /**
     * Marks the given tracks as selected in the adapter without replacing the list it shows.
     */
    private void updateTracks(List<Tracks> result)
    {
        tracksAdapter.setSelectedTracks(result);
    }

    /**
     * In member mode the existing album keeps its library tracks. Only the subtitle is copied, and
     * the fetched catalog tracks are marked as selected. Otherwise the result replaces album and
     * its tracks fill the adapter. Header, scroll and play state are then driven by the result in
     * both cases.
     */
    class AlbumDetailListener implements RhapsodyRequestListener.RhapsodyListRequestListener2<Album, String>
    {
        private int errorCount = 0;

        @Override
        public void onSuccess(Album result, String key)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            errorCount = 0;
            if (isMemberMode)
            {
                album.subtitle = result.subtitle;
                updateTracks(result.tracks);
            }
            else
            {
                album = result;
                tracksAdapter.setTracks(album.tracks);
            }

            updateHeader(result);
            scrollToTrack(result);
            isAlbumPlaying(result.tracks);
        }

        @Override
        public void onError(Throwable e, String key)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            errorCount++;
            headerView1.setVisibility(View.INVISIBLE);

            if (errorCount >= 3)
            {
            }
        }
    }

    // Returns true when one of the tracks is playing on the current device; also updates the play button.
    private boolean isAlbumPlaying(List<Tracks> tracks)
    {
        // Nothing is checked unless the device's source name contains this service's name; with no
        // device or another source, the result is false and the button is left alone.
        boolean isPlaying = false;

        DeviceItem mDeviceItem = WAApplication.instance.currentDevice;
        if (mDeviceItem != null)
        {
            DeviceInfoExt mDeviceInfo = mDeviceItem.deviceInfoExt;
            if (mDeviceInfo.getSourceName().contains(getServiceName()))
            {
                if (tracks == null || tracks.size() == 0)
                {
                    // An empty or null track list forces the stopped icon. Otherwise the first
                    // track the device reports as playing sets the button from the device's
                    // status.
                    updatePlayButton("STOPPED");
                }
                else
                {
                    for (int i = 0; i < tracks.size(); i++)
                    {
                        if (isDevicePlaying(tracks.get(i).trackId))
                        {
                            updatePlayButton(mDeviceInfo.getPlayStatus());
                            return true;
                        }
                    }
                }
            }
        }

        return isPlaying;
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
     * drawable. Any other status, or alarm mode, leaves the button as it is.
     */
    private void updatePlayButton(String playStatus)
    {
        if (bAlarmMode == false)
        {
            if (playStatus.equals("STOPPED"))
            {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }
            else if (playStatus.equals("PLAYING"))
            {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
            }
            else if (playStatus.equals("PAUSED_PLAYBACK"))
            {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }

    /**
     * Linear search for the first track whose id equals trackId. On a match, the list selection is
     * set to that track's index in album.tracks. No match, no tracks, or no trackId leaves the
     * scroll unchanged.
     */
    public void scrollToTrack(Album album)
    {
        if (StringUtils.isEmpty(trackId))
            return;

        if (album == null || album.tracks == null || album.tracks.size() == 0)
            return;

        int ii = -1;
        for (int i = 0; i < album.tracks.size(); i++)
        {
            Tracks t = album.tracks.get(i);
            if (trackId.equals(t.trackId))
            {
                ii = i;
                break;
            }
        }
        if (ii != -1)
        {
            this.listView.getRefreshableView().setSelection(ii);
        }
    }

    @Override
    public void optionAddToPlaylistRhapsody()
    {
        // Outside album mode, the base class adds the track chosen from the per-track menu.
        if (!isAddToPlaylistMode)
        {
            super.optionAddToPlaylistRhapsody();
        }
        else
        {
            // With no tracks, nothing opens and album mode stays set.
            if (album.tracks == null || album.tracks.size() == 0)
                return;

            FragRhapsodyMyPlaylists frag = new FragRhapsodyMyPlaylists();
            // Source type 2 with the album hands the whole album to the playlists page. Album mode
            // is then cleared and the options dialog is closed if open.
            frag.setSource(2, null, album);
            replaceFragment(getActivity(), R.id.vfrag, frag, true);

            isAddToPlaylistMode = false;

            if (dlgSongOptions != null && dlgSongOptions.isShowing())
            {
                dlgSongOptions.dismiss();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        // On a fragment-hide menu message, the list and play button are refreshed through the
        // handler, because the observer may be notified outside the handler's thread.
        if (data instanceof MessageMenuObject)
        {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        tracksAdapter.notifyDataSetChanged();
                        isAlbumPlaying(album.tracks);
                    }
                });
            }
        }
    }
}
