/*
 * Shows one artist's detail page: a header image, the artist's name, genre and bio, and sections
 * for top tracks, albums and similar artists. onCreateView inflates the layout once and runs
 * initView, bindSlots and initUtils in that order. After the enter animation, onFragAnimationEnd
 * sends five requests. Their listeners fill fields and inflate the track, album and similar-artist
 * sections from ViewStubs when data arrives. Each listener sets one of six class-level loaded
 * flags, and updateLoadingState reveals the sections and hides the loading dialog only when all
 * six are set. Clicks push play queues, record an alarm source when bAlarmMode is set, add a
 * preset, or open other fragments with the loaded data.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySearchOptions;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyArtistsAdapter;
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
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.SimilarArtist;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.MixTextImg;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragRhapsodyArtistDetail extends FragRhapsodyBase {

    /**
     * Completion flags, one per request, which updateLoadingState reads together. Being static,
     * they are shared by every instance of this fragment rather than held per page.
     */
    private static boolean loadedBio = false;
    private static boolean loadedArtist = false;
    private static boolean loadedTracks = false;
    private static boolean loadedAlbums = false;
    private static boolean loadedSimilar = false;
    private static boolean loadedGenre = false;

    /**
     * Must be set through setArtist before the view is created, because initView reads its name
     * for the title and the header image URL. artistListener replaces it with the full detail
     * object, so later clicks, presets and play actions use that object.
     */
    private Artist artist;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    private View headerView = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;

    private View artistInfoView = null;
    private TextView genreNameView = null;
    private TextView artistNameView = null;
    private TextView bioView = null;
    /**
     * Raw bio HTML from the bio request, kept so the artist-info click can pass it to
     * FragRhapsodyBiosBlurbs. It stays empty when the request fails or the response has no bio
     * key.
     */
    private String bioText = "";
    private ImageButton playImageButton = null;

    /**
     * Each section's views stay null until the first non-empty response inflates its ViewStub.
     * updateLoadingState and the click listener both rely on that null to skip a section that was
     * never shown.
     */
    private View topTracksLayout = null;
    private Button topTracksMoreButton = null;

    private TextView topTracksTitle = null;
    private ExpendListView topTracksList = null;

    private RhapsodyTracksAdapter tracksAdapter = null;
    /**
     * Full top-track list from tracksListener, also passed to FragRhapsodyArtistMore and scanned
     * to find the device's playing track.
     */
    private List<Tracks> tracks = null;

    private View albumsLayout = null;
    private Button albumsMoreButton = null;

    private TextView albumsTitle = null;
    private ExpendGridView albumsGrid = null;

    private RhapsodyAlbumAdapter albumAdapter = null;
    /**
     * Full album list from albumsListener; album grid clicks index into it directly.
     */
    private List<Album> albums = null;

    private View similarLayout = null;
    private Button similarMoreButton = null;

    private TextView similarTitle = null;
    private ExpendGridView similarGrid = null;

    private RhapsodyArtistsAdapter artistsAdapter = null;
    /**
     * Whole similar-artists response. The grid shows the first non-empty of its four lists, and
     * item clicks choose from the lists in the same order, so grid positions match.
     */
    private SimilarArtist similarArtist = null;

    /**
     * With a null artist, the title is blank, the header loads nothing and onFragAnimationEnd
     * sends no requests.
     */
    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview outlives view recreation, so inflation and wiring run only on the first call;
        // coming back to this fragment reuses the existing views and their loaded data.
        if(cview==null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_artist_detail, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        // The title falls back to an empty string when no artist was set.
        titleView.setText(artist==null?"":artist.name.toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        scrollView = (PTRScrollView)cview.findViewById(R.id.vscroller);

        // Sets up the header image, the buttons and the artist-info views, not only the scroller.
        // bindSlots attaches listeners to these views afterwards, so this must run first.
        applyPullToRefreshMode();
    }

    private void applyPullToRefreshMode() {
        headerView = cview.findViewById(R.id.image_header);
        // The header width comes from WAApplication.instance.scanCount and its height from the
        // width_150 dimension.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.scanCount, resources.getDimensionPixelOffset(R.dimen.width_150)));
        headerImage = (ImageView)cview.findViewById(R.id.vcontent_header_img);
        optionButton = (Button)cview.findViewById(R.id.voption);
        presetButton = (Button)cview.findViewById(R.id.vpreset);
        playButton = (Button)cview.findViewById(R.id.vplay);
        optionButton.setVisibility(View.GONE);
        // When the preset button is hidden, either globally or in alarm mode, the play button is
        // pinned to the parent's right edge with a width_40 margin so it takes that spot.
        if (GlobalConstant.presetHidden || bAlarmMode) {
            presetButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
            playButton.setLayoutParams(layoutParams);
        }
        // Loads the artist image into headerImage; it returns early when no artist is set.
        showUpgradeDialog();

        artistInfoView = cview.findViewById(R.id.artist_info);
        // Hidden until updateLoadingState sees every request finished.
        artistInfoView.setVisibility(View.INVISIBLE);
        genreNameView = (TextView)cview.findViewById(R.id.genre_name);
        artistNameView = (TextView)cview.findViewById(R.id.artist_name);
        artistNameView.setFocusable(true);
        artistNameView.setFocusableInTouchMode(true);
        playImageButton = (ImageButton)cview.findViewById(R.id.btn_play);

        bioView = (TextView)cview.findViewById(R.id.bio);

        // setTextOrHide only writes non-null text, so a null name leaves the view as inflated.
        if(artist!=null) setTextOrHide(artistNameView, artist.name);
    }

    private void showUpgradeDialog() {
        if(artist==null) return;

        // The artist id fills the single %s slot; the image size and montage query are fixed.
        String imageUrl = String.format(RhapsodyConstants.IMAGES + "/v2/artists/%s/images/500x500.png?montage=1x1", artist.id);
        loadBitmapInto(headerImage, imageUrl);
    }

    @Override
    public void bindSlots() {
        // Every click goes to one listener that tells the views apart by reference.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        artistInfoView.setOnClickListener(clickListener);
        playImageButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * Each view is null-checked so theming is skipped for views not yet found. The play-station
     * background is built from a single skin image with two colours and is applied only when the
     * skin lookup returns a drawable.
     */
    public void applyTheme() {
        if(artistNameView!=null) {
            artistNameView.setTextColor(GlobalUIConfig.themeColor);
        }

        if(genreNameView!=null) {
            genreNameView.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if(bioView!=null) {
            bioView.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        int pressedColor = GlobalUIConfig.pressedColor;
        Drawable drawable = SkinResourcesUtils.createStateDrawable(WAApplication.instance, "sourcehome_raphsody_003_default", pressedColor, "sourcehome_raphsody_003_default", GlobalUIConfig.secondaryTextColor);
        if(playImageButton!=null && drawable!=null) {
            playImageButton.setBackgroundDrawable(drawable);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views are compared by reference. The section More buttons stay null until their
            // sections inflate, so those branches cannot match before then.
            if(v==backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if(v==moreButton) {
                FragRhapsodySearch fragment = new FragRhapsodySearch();
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if(v==artistInfoView) {
                FragRhapsodyBiosBlurbs fragment = new FragRhapsodyBiosBlurbs();
                fragment.setArtistAndBio(artist, bioText);
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if(v==playImageButton) {
                playStations();
            } else if(v==playButton) {
                togglePlayback();
            } else if(v==presetButton){
                addToPresets();
            } else if(v==topTracksMoreButton) {
                FragRhapsodyArtistMore fragment = new FragRhapsodyArtistMore();
                fragment.setArtist(artist);
                fragment.setTracks(tracks);
                fragment.setAlbums(albums);
                fragment.setSimilarArtist(similarArtist);
                fragment.setTabIndex(0);
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if(v==albumsMoreButton) {
                FragRhapsodyArtistMore fragment = new FragRhapsodyArtistMore();
                fragment.setArtist(artist);
                fragment.setTracks(tracks);
                fragment.setAlbums(albums);
                fragment.setSimilarArtist(similarArtist);
                fragment.setTabIndex(1);
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if(v==similarMoreButton) {
                FragRhapsodyArtistMore fragment = new FragRhapsodyArtistMore();
                fragment.setArtist(artist);
                fragment.setTracks(tracks);
                fragment.setAlbums(albums);
                fragment.setSimilarArtist(similarArtist);
                fragment.setTabIndex(2);
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    /**
     * Builds a preset for the artist's top tracks and does nothing until at least one track has
     * loaded. imageUrl receives the top-tracks URL, formatted with the artist id, a fixed string
     * argument, 100 and 0, the same URL the play button and track rows use. source receives the
     * 500x500 image URL. The selected device's access token for this service goes in deviceId
     * before PubPresetFuc takes over.
     */
    private void addToPresets() {
        if(artist==null || tracks==null || tracks.size()==0) return;
        PresetModeItem pitem = new PresetModeItem();
        pitem.activity=getActivity();
        pitem.view = cview;
        pitem.createdAt = 0;
        pitem.imageUrl = String.format(RhapsodyConstants.getArtistTopTracksUrl(), artist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
        pitem.name = artist.name;
        pitem.position = 0;
        pitem.type = 0;
        pitem.source = String.format(RhapsodyConstants.IMAGES + "/v2/artists/%s/images/500x500.png?montage=1x1", artist.id);
        pitem.albums = null;
        pitem.songId  = artist.name + " top tracks";
        pitem.stationId =  getServiceName();
        pitem.subtitle = null;
        pitem.extra = null;
        pitem.enabled = false;

        pitem.deviceId = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).accessToken;
        PubPresetFuc presetFuc = new PubPresetFuc();
        presetFuc.doPresetRadios(pitem);
    }

    /**
     * Starts a station built from the artist id. Outside alarm mode, checkSubscription returning
     * true ends the call; alarm mode skips that check and only records the station as the alarm
     * source.
     */
    private void playStations() {
        if(artist==null) return;
        if(!bAlarmMode) {
            if(checkSubscription()) return;
        }

        NapsterSourceItem station = new NapsterSourceItem();
        station.name = artist.name + " Stations";
        station.source = getServiceName();
        station.sourceKey=RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).accessToken;
        station.searchUrl = String.format(RhapsodyConstants.getStationTracksUrl(), artist.id);
        station.loaded = false;

        if(bAlarmMode) {
            setAlarmContent(station, 0);
        } else {
            // The station carries only its searchUrl, so the queue is pushed with a single
            // placeholder AlbumInfo at index 0.
            MusicPushHelper.pushPlayQueue(station, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            showPlaybackLoading(true);
        }
    }

    /**
     * Hands a source to the hosting activity, so the cast requires alarm mode to run inside
     * AlarmMusicSelectActivity. lastPlayIndex is one-based: list position 0 is stored as 1 and a
     * tapped row 4 as 5.
     */
    private void setAlarmContent(SourceItemBase item, int pos){
        ListInfoItem listData = new ListInfoItem();
        listData.searchUrl = item.searchUrl;
        listData.lastPlayIndex = pos+1;
        AlarmContextItem alarm = new AlarmContextItem(getServiceName(),listData);
        alarm.setKey(item.name);
        ((AlarmMusicSelectActivity)getActivity()).applyAlarmContext(alarm);
    }

    /**
     * In alarm mode this records the artist's top tracks as the alarm source once tracks exist.
     * Otherwise, if the device already plays one of these tracks from this service, it toggles
     * play or pause. If not, it pushes the top-track queue after the subscription check.
     */
    private void togglePlayback() {
        if(bAlarmMode) {
            if(tracks==null || tracks.size()==0) return;
            SourceItemBase item = new SourceItemBase();
            item.name = artist.name;
            item.source = getServiceName();
            item.searchUrl = String.format(RhapsodyConstants.getArtistTopTracksUrl(), artist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
            setAlarmContent(item, 0);
            return;
        }
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(deviceItem==null) return;

        DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
        // This check also sets the play button to the device's current status.
        if(isCurrentTrackListPlaying(tracks)) {

            String status = deviceInfo.getPlayStatus();

            // STOPPED and PAUSED_PLAYBACK both resume and PLAYING pauses. Any other status sends
            // no command, and that status is written back unchanged.
            if (status.equals("STOPPED")) {
                WAApplication.instance.getDlnaServiceProvider().play();
                status = "PLAYING";
            } else if(status.equals("PLAYING")) {
                WAApplication.instance.getDlnaServiceProvider().pause();
                status = "PAUSED_PLAYBACK";
            } else if(status.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getDlnaServiceProvider().play();
                status = "PLAYING";
            }

            // The cached status is updated right after the command, so the button changes without
            // waiting for the device to report.
            deviceInfo.setPlayStatus(status);
            updatePlayButton(status);
        } else {
            if(tracks==null || tracks.size()==0) return;
            if(checkSubscription()) return;

            NapsterSourceItem item = new NapsterSourceItem();
            item.name = artist.name;
            item.source = getServiceName();
            item.sourceKey=RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).accessToken;
            item.searchUrl = String.format(RhapsodyConstants.getArtistTopTracksUrl(), artist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);

            MusicPushHelper.pushPlayQueue(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            showPlaybackLoading(true);
        }
    }

    /**
     * Returns true only when a device is selected, its source name contains this service's name,
     * and isDevicePlaying matches one of the listed track ids. It stops at the first match and
     * syncs the play button with the device status. A null or empty list resets the button to its
     * STOPPED look.
     */
    private boolean isCurrentTrackListPlaying(List<Tracks> list) {
        boolean result = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(deviceItem==null) return result;

        DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
        if(!deviceInfo.getSourceName().contains(getServiceName())) return result;

        if(list==null || list.size()==0) {
            updatePlayButton("STOPPED");
            return result;
        }

        for(int i=0;i<list.size();i++) {
            if(isDevicePlaying(list.get(i).trackId)) {
                updatePlayButton(deviceInfo.getPlayStatus());
                result = true;
                return result;
            }
        }

        return result;
    }

    /**
     * STOPPED and PAUSED_PLAYBACK share the pause drawable and PLAYING uses the play drawable; any
     * other status leaves the background unchanged. Nothing changes in alarm mode.
     */
    private void updatePlayButton(String status) {
        if(bAlarmMode) return;

        if(status.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);

        } else if(status.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);

        } else if(status.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);

        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void onFragAnimationEnd() {
        super.onFragAnimationEnd();

        // Requests wait for the enter animation plus 150 ms. All five are sent together and may
        // answer in any order; artistListener may add a sixth, the genre request.
        if(artist!=null) {
            showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RhapsodyRequestAction.getArtistBio(artist.id, bioListener);
                    RhapsodyRequestAction.getArtistDetail(artist.id, artistListener);
                    RhapsodyRequestAction.getArtistTopTracks(artist.id, 0, 100, tracksListener);
                    RhapsodyRequestAction.getArtistTopAlbums(artist.id, 100, albumsListener);
                    RhapsodyRequestAction.getSimilarArtists(artist.id, similarListener);
                }
            }, 150);
        }
    }

    /**
     * Sets loadedBio on success and on failure, so a failed bio request does not hold back
     * updateLoadingState.
     */
    private RhapsodyRequestListener.RhapsodyListRequestListener1 bioListener = new RhapsodyRequestListener.RhapsodyListRequestListener1<String>() {

        // Counts consecutive failures of this listener; a success resets it to zero.
        private int errorCount = 0;

        @Override
        public void onSuccess(String s) {
            errorCount = 0;
            loadedBio = true;
            updateLoadingState();
            try
            {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("bio")) {
                    bioText = jsonObject.getString("bio");
                    // wrap links in the theme colour
                    String fontStr = MixTextImg.toHexColorString(GlobalUIConfig.themeColor);
                    // For example, with fontStr as C, '<a href=x>Y</a>' becomes "<font
                    // color='C'><a href=x>Y</a> </font>" before Html.fromHtml renders it.
                    String newStr = bioText.replaceAll("<a", "<font color='" + fontStr + "'><a");
                    newStr = newStr.replaceAll("/a>", "/a> </font>");
                    bioView.setText(Html.fromHtml(newStr));
                } else {
                    // A response without a bio key, or JSON that fails to parse, clears the text
                    // by setting an empty string.
                    setTextOrHide(bioView, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                setTextOrHide(bioView, "");
            }

        }

        @Override
        public void onError(Throwable error) {
            loadedBio = true;
            updateLoadingState();
            setTextOrHide(bioView, "");
            errorCount ++;
            if(errorCount>=3) {
            }

        }
    };

    private RhapsodyRequestListener.RhapsodyListRequestListener1 artistListener = new RhapsodyRequestListener.RhapsodyListRequestListener1<Artist>() {

        private int errorCount = 0;

        @Override
        public void onSuccess(Artist object) {
            errorCount = 0;
            loadedArtist = true;
            updateLoadingState();
            // From here on, every use of artist reads the detail object returned by the request.
            artist = object;
            // When the artist has a genre, loadedGenre is set by applyGenre on a cache hit or by
            // genreListener; without a genre it is set here.
            if(artist.genre!=null) {
                applyGenre(artist);
            } else {
                loadedGenre = true;
                updateLoadingState();
            }


        }

        @Override
        public void onError(Throwable error) {
            // A failed detail request also sets loadedGenre, because no genre lookup follows it.
            loadedArtist = true;
            loadedGenre = true;
            updateLoadingState();
            errorCount ++;
            if(errorCount>=3) {
            }
        }
    };


    private RhapsodyRequestListener.RhapsodyListRequestListener1 genreListener = new RhapsodyRequestListener.RhapsodyListRequestListener1<Genre>() {

        private int errorCount = 0;

        // Reached only when applyGenre found no match in the cached genre tree.
        @Override
        public void onSuccess(Genre obj) {
            errorCount = 0;
            LogsUtil.logVerbose("AllGenres", "null....");
            setTextOrHide(genreNameView, obj.name);
            loadedGenre = true;
            updateLoadingState();
        }

        @Override
        public void onError(Throwable error) {
            loadedGenre = true;
            updateLoadingState();
            errorCount ++;
            if(errorCount>=3) {
            }
        }
    };

    private RhapsodyRequestListener.RhapsodyListRequestListener tracksListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Tracks>() {

        private int errorCount = 0;

        @Override
        public void onSuccess(List<Tracks> pojo) {
            errorCount = 0;
            // An empty or null list never inflates the section, so topTracksLayout stays null and
            // updateLoadingState skips it.
            if(pojo==null || pojo.size()==0) {
                loadedTracks = true;
                updateLoadingState();
                return;
            }

            // Inflates only once; a later response reuses the views and only replaces the data.
            if(topTracksLayout==null) {
                initTopTracks();
            }

            tracks = pojo;
            tracksAdapter.setTracks(tracks);
            // Sets the play button from the device state when one of these tracks is already
            // playing.
            isCurrentTrackListPlaying(tracks);
            loadedTracks = true;
            updateLoadingState();
        }

        @Override
        public void onError(Throwable error) {
            errorCount ++;
            loadedTracks = true;
            updateLoadingState();
            if(errorCount>=3) {
            }
        }
    };

    private RhapsodyRequestListener.RhapsodyListRequestListener albumsListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Album>() {

        private int errorCount = 0;

        @Override
        public void onSuccess(List<Album> pojo) {
            errorCount = 0;
            // An empty album list leaves the album section uninflated, as with tracks.
            if(pojo==null || pojo.size()==0) {
                loadedAlbums = true;
                updateLoadingState();
                return;
            }

            if(albumsLayout==null) {
                initAllAlbums();
            }

            albums = pojo;
            albumAdapter.setAlbums(albums);

            loadedAlbums = true;
            updateLoadingState();
        }

        @Override
        public void onError(Throwable error) {
            errorCount ++;
            loadedAlbums = true;
            updateLoadingState();
            if(errorCount>=3) {
            }
        }
    };

    private RhapsodyRequestListener.RhapsodyListRequestListener1 similarListener = new RhapsodyRequestListener.RhapsodyListRequestListener1<SimilarArtist>() {

        private int errorCount = 0;

        @Override
        public void onSuccess(SimilarArtist pojo) {
            errorCount = 0;
            if(pojo==null) {
                loadedSimilar = true;
                updateLoadingState();
                return;
            }

            // The response counts as empty only when all four lists are null or empty; in that
            // case no section is inflated.
            if((pojo.artists==null || pojo.artists.size()==0) && (pojo.relatedArtists==null || pojo.relatedArtists.size()==0) &&
                    (pojo.fansAlsoLike==null || pojo.fansAlsoLike.size()==0) && (pojo.topArtists==null || pojo.topArtists.size()==0)) {
                loadedSimilar = true;
                updateLoadingState();
                return;
            }

            if(similarLayout==null) {
                initSimilarArtists();
            }

            similarArtist = pojo;

            // Priority order is artists, relatedArtists, fansAlsoLike, then topArtists. For
            // example, an empty artists list and five relatedArtists entries put relatedArtists in
            // the grid.
            if(pojo.artists!=null && pojo.artists.size()>0) {
                artistsAdapter.setArtists(pojo.artists);
            } else if(pojo.relatedArtists!=null && pojo.relatedArtists.size()>0){
                artistsAdapter.setArtists(pojo.relatedArtists);
            } else if(pojo.fansAlsoLike!=null && pojo.fansAlsoLike.size()>0){
                artistsAdapter.setArtists(pojo.fansAlsoLike);
            } else if(pojo.topArtists!=null && pojo.topArtists.size()>0){
                artistsAdapter.setArtists(pojo.topArtists);
            }

            loadedSimilar = true;
            updateLoadingState();
        }

        @Override
        public void onError(Throwable error) {
            errorCount ++;

            loadedSimilar = true;
            updateLoadingState();
            if(errorCount>=3) {
            }
        }
    };

    /**
     * A ViewStub can be inflated only once, which is why the caller checks similarLayout for null
     * first. The section stays invisible until updateLoadingState, uses two columns with width_20
     * spacing and side padding, and passes 2 to the adapter's setLimit.
     */
    private void initSimilarArtists() {
        ((ViewStub) cview.findViewById(R.id.viewstub_view_similar_artists)).inflate();
        similarLayout = cview.findViewById(R.id.layout_view_similar_artists);
        similarLayout.setVisibility(View.INVISIBLE);
        similarMoreButton = (Button)cview.findViewById(R.id.btn_similar_artists);
        similarMoreButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More") + ">");
        similarTitle = (TextView)cview.findViewById(R.id.tv_similarartist);
        similarTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_View_Similar_Artists"));
        similarGrid = (ExpendGridView)cview.findViewById(R.id.vgrid_similar_artists);
        similarGrid.setNumColumns(2);
        similarGrid.setFocusable(false);
        similarGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        similarGrid.setVerticalSpacing(0);
        similarGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);

        artistsAdapter = new RhapsodyArtistsAdapter(this);
        artistsAdapter.setLimit(2);
        similarGrid.setAdapter(artistsAdapter);

        similarMoreButton.setOnClickListener(clickListener);

        similarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens another instance of this fragment for the tapped artist. It picks the list
                // by the same priority the listener used, so the position indexes the list the
                // grid shows.
                FragRhapsodyArtistDetail fragment = new FragRhapsodyArtistDetail();
                if(similarArtist.artists!=null && similarArtist.artists.size()>0) {
                    fragment.setArtist(similarArtist.artists.get(position));
                } else if(similarArtist.relatedArtists!=null && similarArtist.relatedArtists.size()>0){
                    fragment.setArtist(similarArtist.relatedArtists.get(position));
                } else if(similarArtist.fansAlsoLike!=null && similarArtist.fansAlsoLike.size()>0){
                    fragment.setArtist(similarArtist.fansAlsoLike.get(position));
                } else if(similarArtist.topArtists!=null && similarArtist.topArtists.size()>0){
                    fragment.setArtist(similarArtist.topArtists.get(position));
                }
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    /**
     * Inflates the album ViewStub once. It uses the same two-column, width_20 grid as the
     * similar-artists section, and the adapter is given a limit of 2, hidden indexes and shown
     * tags.
     */
    private void initAllAlbums() {
        ((ViewStub) cview.findViewById(R.id.viewstub_view_all_albums)).inflate();
        albumsLayout = cview.findViewById(R.id.layout_view_all_albums);
        albumsLayout.setVisibility(View.INVISIBLE);
        albumsMoreButton = (Button)cview.findViewById(R.id.btn_all_albums);
        albumsMoreButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More") + ">");
        albumsTitle = (TextView)cview.findViewById(R.id.txt_view_albums);
        albumsTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_View_All_Albums"));
        albumsGrid = (ExpendGridView)cview.findViewById(R.id.vgrid_all_albums);
        albumsGrid.setFocusable(false);
        albumsGrid.setNumColumns(2);
        albumsGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        albumsGrid.setVerticalSpacing(0);
        albumsGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);

        albumAdapter = new RhapsodyAlbumAdapter(this);
        albumAdapter.setShowIndex(false);
        albumAdapter.setShowTag(true);
        albumAdapter.setLimit(2);
        albumsGrid.setAdapter(albumAdapter);

        albumsMoreButton.setOnClickListener(clickListener);

        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                // position indexes albums directly, the same list given to albumAdapter.
                fragment.setAlbum(albums.get(position));
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    /**
     * Inflates the top-tracks ViewStub once and keeps the section invisible until
     * updateLoadingState. The adapter gets a maximum count of 3, and in alarm mode each row's more
     * control is hidden.
     */
    private void initTopTracks() {
        ((ViewStub) cview.findViewById(R.id.viewstub_top_tracks)).inflate();
        topTracksLayout = cview.findViewById(R.id.layout_top_tracks);
        topTracksLayout.setVisibility(View.INVISIBLE);
        topTracksMoreButton = (Button)cview.findViewById(R.id.btn_top_tracks);
        topTracksMoreButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More") + ">" );

        topTracksTitle = (TextView)cview.findViewById(R.id.tv_toptracks);
        topTracksTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Top_Tracks"));
        topTracksList = (ExpendListView)cview.findViewById(R.id.vlist_top_tracks);

        topTracksList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        topTracksList.setDividerHeight(0);
        topTracksList.setFocusable(false);
        tracksAdapter = new RhapsodyTracksAdapter(this);
        tracksAdapter.setHideMore(bAlarmMode);
        tracksAdapter.setMaxCount(3);
        tracksAdapter.setMoreClickListener(moreClickListener);
        topTracksList.setAdapter(tracksAdapter);
        topTracksMoreButton.setOnClickListener(clickListener);
        topTracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The subscription check runs before both the alarm path and the play path.
                if(checkSubscription()) return;

                LogsUtil.logVerbose("RHAPSODY", "pos: " + position);
                NapsterSourceItem station = new NapsterSourceItem();
                station.name = artist.name;
                station.source = getServiceName();
                station.sourceKey=RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).accessToken;
                // The same top-tracks URL is used by the preset and the play button.
                station.searchUrl = String.format(RhapsodyConstants.getArtistTopTracksUrl(), artist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
                if(bAlarmMode) {
                    setAlarmContent(station, position);
                } else {
                    // One placeholder AlbumInfo is added per loaded track so the tapped position
                    // falls inside the pushed list; for example, 12 tracks and a tap on row 2 push
                    // 12 placeholders with index 2.
                    List<AlbumInfo> itemInfos = new ArrayList<AlbumInfo>();
                    for(int i=0;i<tracks.size();i++) itemInfos.add(new AlbumInfo());
                    MusicPushHelper.pushPlayQueue(station, itemInfos, position);
                    showPlaybackLoading(true);
                }

            }
        });
    }

    /**
     * Looks up the artist's genre id in the cached genre tree first. A hit fills the label and
     * sets loadedGenre. A miss sends a genre request, and genreListener then sets the flag. It
     * reads this.artist, which artistListener has just set to obj, so both refer to the same
     * genre.
     */
    private void applyGenre(Artist obj) {

        Genre gen = findGenreByName(this.artist.genre.id);
        if(gen!=null) {
            LogsUtil.logVerbose("AllGenres", "not null....");
            setTextOrHide(genreNameView, gen.name);
            loadedGenre = true;
            updateLoadingState();
        } else {
            RhapsodyRequestAction.getGenreDetail(obj.genre.id, genreListener);
        }
    }

    /**
     * Matches on genre id, not name. Returns null when the cached genre list is null or empty,
     * which sends applyGenre to the network.
     */
    private Genre findGenreByName(String name) {
        List<Genre> list = RhapsodySearchOptions.getInstance().getGenres();
        if(list==null || list.size()==0) return null;

        Genre gen = findGenre(name, list);
        return gen;
    }

    // depth-first search through the genre tree
    private Genre findGenre(String name, List<Genre> list) {
        // Each entry is checked before its subGenres, and branches are tried in list order. For
        // example, with entries A (sub-genre B) and C, a search for B visits A, then B, and
        // returns B without reaching C.
        for(int i=0;i<list.size();i++) {
            Genre gen = list.get(i);
            if(gen.id.equals(name)) {
                return gen;
            } else if(gen.subGenres!=null && gen.subGenres.size()>0){
                gen = findGenre(name, gen.subGenres);
                if(gen!=null) return gen;
            }
        }

        return null;
    }
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // On a fragment-hide message, the track rows are redrawn and the play button is synced.
        // The work is posted to handler rather than done inside the observer callback.
        if(data instanceof MessageMenuObject && ((MessageMenuObject)data).getType()== MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(tracksAdapter!=null) tracksAdapter.notifyDataSetChanged();
                    isCurrentTrackListPlaying(tracks);
                }
            });
        }
    }

    // shows the content and hides the loading dialog once every request has finished
    private void updateLoadingState() {
        // Sections that never inflated stay null and are skipped, so an artist with no albums gets
        // no album section, only the others.
        if(loadedBio && loadedArtist && loadedTracks && loadedAlbums && loadedSimilar && loadedGenre) {
            if(artistInfoView!=null) artistInfoView.setVisibility(View.VISIBLE);
            if(topTracksLayout!=null) topTracksLayout.setVisibility(View.VISIBLE);
            if(albumsLayout!=null) albumsLayout.setVisibility(View.VISIBLE);
            if(similarLayout!=null) similarLayout.setVisibility(View.VISIBLE);

            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * A null label or null text is ignored, while an empty string still clears the label; the view
     * itself is never hidden.
     */
    private void setTextOrHide(TextView label, String text) {
        if(label!=null && text!=null) {
            label.setText(text);
        }
    }

    /**
     * Opens the options dialog for the track at pos. It converts every listed track to
     * RhapsodyAlbumInfo with the service name, gives that list and pos to setAlbumInfos, and
     * refreshes the track, queue, status and playlist options for that track. It then shows or
     * hides fixed option indices and shows the dialog over cview. pos must be a valid index into
     * listData.
     */
    RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener moreClickListener = new RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener() {
        @Override
        public void onMoreClick(int pos, List<Tracks> listData) {
            if(listData==null || listData.size()==0) return;

            List data = new ArrayList();
            for(Tracks pojo : listData) {
                data.add(RhapsodyAlbumInfo.fromTrack(pojo, getServiceName()));
            }
            setAlbumInfos(data, pos);
            setSongOptinoVisibilityRhapsody(2, true);
            updateTrackOptions(listData.get(pos));
            showTrackOptions(listData.get(pos));
            updateTrackQueueOptions(listData.get(pos));
            checkTrackStatus(listData.get(pos));
            updatePlaylistOption();
            setSongOptinoVisibilityRhapsody(9, true);
            setSongOptinoVisibilityRhapsody(10, true);

            setSongOptinoVisibilityRhapsody(13, false);
            setSongOptinoVisibilityRhapsody(14, false);

            showDlg(cview);
        }
    };
}
