/*
 * Shows the detail page for one internet radio station: a blurred header and a thumbnail from the
 * station's art URI, location, summary and bitrate lines, three preview lists (similar stations,
 * stations in the same family, podcasts in the family), an albums grid and a track list filled
 * through TiDalRequestAction. setStation must supply the station first. onCreateView then builds
 * and wires the views, onActivityCreated starts the image, track, album and bookmark loads, and
 * onResume starts the similar, family and podcast requests. Several response listeners share the
 * requestDone and requestTotal counters, and showContent fills the grid and track list once enough
 * of them have finished. Play, preset, favorite and see-all actions go through one click listener,
 * and AlbumMetadataUpdater messages refresh the play-state icons.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.adapter.tidal.TiDalWhatsNewTracksDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.control.PlayRadiode;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;
import com.galsaza.view.pagesmsccontent.radionet.model.StationType;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

/**
 * cview, the empty-view helpers and the dialog and preset helpers called here are not declared in
 * this class, so they come from the FragTabRadioNetBase hierarchy. As an Observer it receives
 * AlbumMetadataUpdater messages from onCreate until onDestroy.
 */
public class FragStationDetail extends FragTabRadioNetBase implements IInitView, Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView headerTitle = null;
    private LinearLayout tabLayout = null;
    /**
     * Cached from getActivity in onCreate and stays null until then. Listener callbacks use it for
     * runOnUiThread and as the context for playback and bookmark calls.
     */
    Activity activity;
    /**
     * Bound to the thread that constructs the fragment, and used to post UI updates from network
     * callbacks. It is only assigned here, so the handler != null guards below pass whenever they
     * run.
     */
    private Handler handler = new Handler();
    private TiDalWhatsNewTracksDetailAdapter trackAdapter = null;
    /**
     * The station being shown, set by setStation. Its id, title, playUri, albumArtUri and familyId
     * are read without null checks throughout.
     */
    private RadioItem station = null;
    /**
     * Compared case-insensitively with "albums" to decide whether track rows show icons. It is
     * also passed to the paged-track request and to the more-albums page.
     */
    private String sourceType = "";
    private Resources resources = null;
    /**
     * Filled from the bookmark list in loadFavoriteStatus and flipped only after a bookmark add or
     * delete succeeds. The heart button's click reads it to choose add or remove.
     */
    private boolean isFavorite = false;
    private List<RadioItem> favoriteStations = new ArrayList();

    private View headerView = null;
    private ImageView headerImage = null;
    private ImageView thumbImage = null;
    private TextView titleView;
    private TextView descView;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ExpendListView tracksList = null;
    private TextView tracksTitle1;
    private TextView tracksTitle2;
    private TextView tracksTitle3;
    private TiDalWhatsNewGridViewAdapter albumsAdapter = null;
    private LinearLayout albumsLayout = null;
    private TextView albumsTitle = null;
    private TextView moreAlbumsButton = null;
    private ExpendGridView albumsGrid = null;
    private ExpendListView familyList;
    private ExpendListView similarList;
    private RadionetAdapter familyAdapter;
    private RadionetAdapter podcastAdapter;
    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    /**
     * Album entries from tracksListener, with the station's own album removed. They feed the
     * albums grid, openTrackDetail and the more-albums page, and grid positions index into this
     * list.
     */
    private List<TiDalTracksBaseItem> tracks = new ArrayList();
    /**
     * Results of the paged-track request started by loadHeaderData. showContent shows them in
     * tracksList.
     */
    private List<TiDalTracksBaseItem> detailTracks = new ArrayList();
    private ExpendListView similarListView = null;
    private RadionetAdapter similarAdapter = null;
    private TextView seeAllSimilar;
    private TextView seeAllFamily;
    private TextView seeAllPodcasts;
    private TextView emptySimilar;
    private TextView emptyFamily;
    private TextView emptyPodcasts;
    /**
     * Each preview holds at most the first three items of its full list (a subList view when
     * longer). The adapters display the previews, so row clicks index these lists, while the
     * see-all links pass the full lists below.
     */
    private List<RadioItem> similarPreview = null;
    private List<RadioItem> familyPreview = null;
    private List<RadioItem> podcastPreview = null;
    private List<RadioItem> similarStations = null;
    private List<RadioItem> familyStations = null;
    private List<RadioItem> podcastStations = null;

    /**
     * Must be called before the fragment is shown, because initView and onActivityCreated read
     * station without a null check. It also resets the page's request counters to expect two
     * results before the content is shown.
     */
    public void setStation(RadioItem station, String sourceType) {
        this.station = station;
        this.sourceType = sourceType;
        // The four listeners that increment requestDone are similar, podcast, album-detail and
        // album-list, on both success and error; family results are not counted. For example, if
        // the album list arrives first (done 1) and the track detail second (done 2, which is at
        // least 2), that second listener calls showContent.
        requestTotal = 2;
        requestDone = 0;
    }

    /**
     * Instance used for the station-detail, family-stations and family-podcasts calls; the other
     * RadioNetGetData calls in this class are static.
     */
    RadioNetGetData radioNet;

    /**
     * Shared by all three station adapters. It plays the tapped station from the list the adapter
     * hands over, then redraws all three lists on the UI thread so their play markers follow the
     * new current station.
     */
    RadionetAdapter.OnMoreItemClickListener moreItemListener = new RadionetAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreClick(int position, List<RadioItem> stations) {
            PlayRadiode.getInstance(activity).playWithListener(stations, position, new IDlnaQueryListener() {
                @Override
                public void onResult(final Map map) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            similarAdapter.notifyDataSetChanged();
                            familyAdapter.notifyDataSetChanged();
                            podcastAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // A failed play leaves the lists as they are.
                @Override
                public void onError(Throwable arg0) {

                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy, so the singleton stops calling update on this
        // fragment once it is destroyed.
        AlbumMetadataUpdater.getInstance().addObserver(this);
        activity = getActivity();
        // Kept in a field because onResume and its nested callbacks reuse it for the
        // station-detail and family requests.
        radioNet = new RadioNetGetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview and reused when the fragment's view is recreated, for
        // example on returning from the back stack. It must first be detached from its old parent,
        // because Android throws IllegalStateException when a view that already has a parent is
        // added again.
        if (cview == null) {
            cview = inflater.inflate(
                    R.layout.frag_radiode_station_detail, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }
        // The order matters: bindSlots attaches listeners to buttons, lists and trackAdapter, all
        // of which initView creates. initView runs again on every call, so finds and adapters are
        // redone even when cview is reused.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // load thumb
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .build();
        // Loads the station art into the small thumbnail, with the generic image as placeholder
        // and on failure.
        GlideMgtUtil.loadStringRes(activity, thumbImage, station.albumArtUri, config, null);

        // load header
        headerImage.setImageResource(R.drawable.global_images);
        ImageLoadConfig config1 = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setBlur(true)
                .setRadius(4)
                .build();
        // Loads the same art URI again as a blurred bitmap for the header. On error the header
        // keeps the placeholder set just above.
        GlideMgtUtil.loadBitmap(activity, station.albumArtUri, config1, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                headerImage.setImageBitmap(bitmap);
            }

            @Override
            public void onError() {
            }
        });

        // Starts the track request counted by albumsListener; loadAlbums then starts the
        // album-list request counted by tracksListener. Together they usually provide the two
        // results requestTotal expects.
        loadHeaderData();

        loadAlbums();

        // load favorite state
        loadFavoriteStatus();
    }


    //载入albums
    private void loadAlbums() {
        // Requests the ALBUMS page for station.artistId at 160x160. Results go to tracksListener,
        // which strips the station's own album and stores the rest in tracks for the grid.
        TiDalRequestAction.loadPlaylistItems("artists", "" + station.artistId, "160x160", "ALBUMS", 0, 50, tracksListener);
    }


    /////////// view //////////////////////////////////
    @Override
    public void initView() {
        // Finds every view, fills the static station text and creates the five adapters. It reads
        // station directly, so setStation must have been called first.
        resources = WAApplication.instance.getResources();


        headerView = cview.findViewById(R.id.content_header);
        // The header is as wide as WAApplication.instance.scanCount and 5/7 as tall, using integer
        // division. For example, 1080 gives 1080 x 771.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount * 5 / 7));
        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        thumbImage = (ImageView) cview.findViewById(R.id.little_header_img);
        titleView = (TextView) cview.findViewById(R.id.station_title);
        descView = (TextView) cview.findViewById(R.id.station_content);
        seeAllSimilar = (TextView) cview.findViewById(R.id.see_all_1);
        seeAllFamily = (TextView) cview.findViewById(R.id.seeall2);
        seeAllPodcasts = (TextView) cview.findViewById(R.id.seeall3);
        infoText1 = (TextView) cview.findViewById(R.id.text1);
        infoText2 = (TextView) cview.findViewById(R.id.text2);
        infoText3 = (TextView) cview.findViewById(R.id.text3);
        emptySimilar = (TextView) cview.findViewById(R.id.empty_1);
        emptyFamily = (TextView) cview.findViewById(R.id.empty_2);
        emptyPodcasts = (TextView) cview.findViewById(R.id.empty_3);

        titleView.setText(station.title);
        descView.setText(station.description);

        // An empty city blanks the location line. Otherwise it shows "city, country", so an empty
        // country still leaves a trailing ", ".
        if (TextUtils.isEmpty(station.city))
            infoText1.setText("");
        else
            infoText1.setText(station.city + ", " + station.country);
        infoText2.setText(station.getSummary());
        // A bitrate of "128" is shown as "128kbps"; an empty bitrate blanks the line.
        if (TextUtils.isEmpty(station.bitrate))
            infoText3.setText("");
        else
            infoText3.setText(station.bitrate + "kbps");

        similarList = (ExpendListView) cview.findViewById(R.id.listview_station1);
        familyList = (ExpendListView) cview.findViewById(R.id.listview_station2);
        // The third list view is held in similarListView but carries podcastAdapter, so its rows
        // are podcasts and its clicks open podcast detail.
        similarListView = (ExpendListView) cview.findViewById(R.id.listview_station3);
        similarAdapter = new RadionetAdapter(activity, 20);
        similarList.setAdapter(similarAdapter);

        familyAdapter = new RadionetAdapter(activity, 20);
        familyList.setAdapter(familyAdapter);

        podcastAdapter = new RadionetAdapter(activity, 20);
        similarListView.setAdapter(podcastAdapter);

        // All three adapters share moreItemListener, so the play action behaves the same in every
        // section.
        similarAdapter.setOnMoreItemClickListener(moreItemListener);
        familyAdapter.setOnMoreItemClickListener(moreItemListener);
        podcastAdapter.setOnMoreItemClickListener(moreItemListener);

        heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);
        heartButton.setVisibility(View.VISIBLE);
        // Placeholder header art; onActivityCreated later replaces it, first with global_images
        // and then with the blurred bitmap.
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        presetButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the preset button's space, so the other header buttons
        // stay in place.
        if (GlobalConstant.hidePreset) {
            presetButton.setVisibility(View.INVISIBLE);
        }

        backButton = (Button) cview.findViewById(R.id.vback);
        headerTitle = (TextView) cview.findViewById(R.id.vtitle);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        // Lets the base class set up its page views before the tab strip, which this page does not
        // use, is hidden.
        initPageView(cview);
        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.GONE);

        tracksList = (ExpendListView) cview.findViewById(R.id.vtracks);
        tracksTitle1 = (TextView) cview.findViewById(R.id.grounp_tracks1);
        tracksTitle2 = (TextView) cview.findViewById(R.id.grounp_tracks2);
        tracksTitle3 = (TextView) cview.findViewById(R.id.grounp_tracks3);
        albumsLayout = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        moreAlbumsButton = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);

        albumsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "ALBUMS", 4);
        albumsGrid.setAdapter(albumsAdapter);

        albumsTitle.setText(SkinResourcesUtils.resolveString("radionet_Other_Albums").toUpperCase());

        // The albums section stays hidden until showContent finds a non-empty tracks list.
        albumsLayout.setVisibility(View.GONE);

        headerTitle.setText(station.title.toUpperCase());
        tracksTitle1.setText(SkinResourcesUtils.resolveString("radionet_Similar_stations"));
        tracksTitle2.setText(SkinResourcesUtils.resolveString("radionet_Stations_in_Family"));
        tracksTitle3.setText(SkinResourcesUtils.resolveString("radionet_Podcasts_in_Family"));
        seeAllSimilar.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllFamily.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllPodcasts.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        emptySimilar.setText(SkinResourcesUtils.resolveString("radionet_No_stations_available_"));
        emptyFamily.setText(SkinResourcesUtils.resolveString("radionet_No_stations_available_"));
        emptyPodcasts.setText(SkinResourcesUtils.resolveString("radionet_No_podcasts_available_in_the_family_"));

        setEmptyText(cview, SkinResourcesUtils.resolveString("radionet_No_Result"));
        // The empty text is set up but hidden; this page reports empty sections through its own
        // per-list labels.
        showEmptyView(false);

        trackAdapter = new TiDalWhatsNewTracksDetailAdapter(getActivity(), -1);
        // Both sides are uppercased, so "albums", "Albums" and "ALBUMS" all hide the row icons;
        // any other source type, such as "playlists", shows them.
        if (sourceType.toUpperCase().equals("albums".toUpperCase()) == true) {
            trackAdapter.setShowIcons(false);
        } else {
            trackAdapter.setShowIcons(true);
        }
        tracksList.setAdapter(trackAdapter);
    }

    /**
     * Runs on every resume, so the similar, family and podcast sections reload each time the page
     * returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        // load similar
        RadioNetGetData.getSimilarStations(RadiodeType.STATION, station.id, similarListener);
        // load family and podcast
        if (TextUtils.isEmpty(station.familyId)) {
            radioNet.getStationDetail(null, station, station.id, new RadioNetGetData.ResponseLister() {
                @Override
                public void onListResult(String s, int i, List<RadioItem> list) {
                    // load family content
                    radioNet.getFamilyStations(station.familyId, StationType.STATION, familyListener);
                    // load podcasts
                    radioNet.getFamilyPodcasts(station.familyId, StationType.PODCAST, podcastListener);
                }

                @Override
                public void onListResultWithPage(String s, int i, int i1, List<RadioItem> list) {

                }

                // If the detail lookup fails, neither family request is made and both family
                // see-all links are hidden.
                @Override
                public void onError(Throwable throwable) {
                    seeAllFamily.setVisibility(View.INVISIBLE);
                    seeAllPodcasts.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // load family content
            radioNet.getFamilyStations(station.familyId, StationType.STATION, familyListener);
            // load podcasts
            radioNet.getFamilyPodcasts(station.familyId, StationType.PODCAST, podcastListener);
        }

    }


    /**
     * Counts toward requestDone on success as well as on error, but only the error path checks the
     * counter and may call showContent.
     */
    RadioNetGetData.ResponseLister similarListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String s, int i, List<RadioItem> list) {
            requestDone++;
            if (handler != null) {
                similarStations = list;
                // A list of 5 becomes a preview of items 0 to 2; a list of 2 is used whole.
                if (list.size() > 3)
                    similarPreview = list.subList(0, 3);
                else
                    similarPreview = list;
                similarAdapter.setItems(similarPreview);
                similarAdapter.notifyDataSetChanged();

                // Checks the full list, which is empty exactly when the preview is empty. An empty
                // result hides See all and shows the "no stations" label.
                if (similarStations.size() == 0) {
                    seeAllSimilar.setVisibility(View.INVISIBLE);
                    emptySimilar.setVisibility(View.VISIBLE);
                } else {
                    seeAllSimilar.setVisibility(View.VISIBLE);
                    emptySimilar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onListResultWithPage(String s, int i, int i1, List<RadioItem> list) {

        }

        @Override
        public void onError(Throwable throwable) {
            // Only the see-all link is hidden; the empty label keeps whatever visibility it had.
            seeAllSimilar.setVisibility(View.INVISIBLE);
            requestDone++;
            if (requestDone >= requestTotal) {
                showContent();
            }
        }
    };

    /**
     * Same preview and empty-label handling as the similar list, but it never touches the request
     * counters, so family results never trigger showContent.
     */
    RadioNetGetData.ResponseLister familyListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String s, int i, List<RadioItem> list) {
            familyStations = list;
            if (list.size() > 3)
                familyPreview = list.subList(0, 3);
            else
                familyPreview = list;
            familyAdapter.setItems(familyPreview);
            familyAdapter.notifyDataSetChanged();

            if (familyPreview.size() == 0) {
                seeAllFamily.setVisibility(View.INVISIBLE);
                emptyFamily.setVisibility(View.VISIBLE);
            } else {
                seeAllFamily.setVisibility(View.VISIBLE);
                emptyFamily.setVisibility(View.GONE);
            }
        }


        @Override
        public void onListResultWithPage(String s, int i, int i1, List<RadioItem> list) {

        }

        @Override
        public void onError(Throwable throwable) {
            seeAllFamily.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Mirrors similarListener for the podcast section: it counts on both paths, and only the error
     * path may call showContent.
     */
    RadioNetGetData.ResponseLister podcastListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String s, int i, List<RadioItem> list) {
            requestDone++;
            if (handler != null) {
                podcastStations = list;
                if (list.size() > 3)
                    podcastPreview = list.subList(0, 3);
                else
                    podcastPreview = list;
                podcastAdapter.setItems(podcastPreview);
                podcastAdapter.notifyDataSetChanged();

                if (podcastPreview.size() == 0) {
                    seeAllPodcasts.setVisibility(View.INVISIBLE);
                    emptyPodcasts.setVisibility(View.VISIBLE);
                } else {
                    seeAllPodcasts.setVisibility(View.VISIBLE);
                    emptyPodcasts.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onListResultWithPage(String s, int i, int i1, List<RadioItem> list) {

        }

        @Override
        public void onError(Throwable throwable) {
            seeAllPodcasts.setVisibility(View.INVISIBLE);
            requestDone++;
            if (requestDone >= requestTotal) {
                showContent();
            }
        }
    };

    /**
     * One click listener serves nine views and tells them apart by identity in clickListener.
     */
    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        moreAlbumsButton.setOnClickListener(clickListener);
        seeAllSimilar.setOnClickListener(clickListener);
        seeAllFamily.setOnClickListener(clickListener);
        seeAllPodcasts.setOnClickListener(clickListener);

        // Sets the play button icon from the current device state before any user input.
        refreshPlayState();

        // Row positions index the preview lists, because those are what the adapters hold.
        similarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStationDetail(position, similarPreview);
            }
        });
        familyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStationDetail(position, familyPreview);
            }
        });
        similarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPodcastDetail(position, podcastPreview);
            }
        });

        // The grid position indexes tracks, the same list showContent passed to albumsAdapter.
        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                openTrackDetail(arg2);
            }
        });

        tracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // playStation builds a list holding only this station, so index 0 is always the
                // one to play.
                playStation(0);
            }
        });

        // Converts the tapped adapter's tracks to AlbumInfo, skipping entries that convert to
        // null, and opens the options dialog at position, anchored on the track list.
        trackAdapter.setOnMoreItemClickListener(new TiDalWhatsNewTracksDetailAdapter.OnMoreItemClickListener() {
            @Override
            public void onMoreItemClick(int position, List<TiDalTracksBaseItem> listTrack) {
                if (listTrack != null && listTrack.size() > 0) {
                    int size = listTrack.size();
                    List<AlbumInfo> album_list = new ArrayList();
                    AlbumInfo albumInfo;
                    for (int i = 0; i < size; i++) {
                        albumInfo = TiDalTracksBaseItem.toAlbumInfo(listTrack.get(i));
                        if (albumInfo != null) {
                            album_list.add(albumInfo);
                        }
                    }

                    setAlbumInfos(album_list, position);


                    // This dialog shows no delete entry but offers favorite, singer and album
                    // actions, in TIDAL-inherited mode.
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    showDlg(tracksList);
                }
            }
        });
    }

    //////////////initUtils//////////////////////////
    @Override
    public void initUtils() {
        // initExtras has an empty body, so this call currently has no effect.
        initExtras();
    }

    private void initExtras() {
    }


    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first. Both checks below then run independently, so
        // one message could match either branch.
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            // A fragment-hide message calls showContent regardless of the request counters,
            // showing whatever has loaded so far.
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                showContent();
            }
        }

        // Play-status changes redraw the play button and all three lists. This goes through
        // runOnUiThread because update may be called off the UI thread.
        if ((data instanceof MessageAlbumObject) && ((MessageAlbumObject) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPlayState();
                    similarAdapter.notifyDataSetChanged();
                    familyAdapter.notifyDataSetChanged();
                    podcastAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The search, see-all and station-detail paths hide this fragment after adding the new one.
     * Back pops the stack, and the more-albums path adds its page without hiding this one.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.popBack(getActivity());

            } else if (v == moreButton) {
                FragSearchMain search = new FragSearchMain();
                FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, search, true);
                FragTabUtils.hideFragment(getActivity(), FragStationDetail.this);

            } else if (v == playButton) {
                togglePlayback();

            } else if (v == presetButton) {
                addToPresets(v);

            } else if (v == heartButton) {
                // isFavorite picks the direction. It flips only in the add and delete listeners,
                // so a second tap before the reply sends the same request again.
                if (isFavorite) {
                    removeFromFavorites();
                } else {
                    addToFavorites();
                }

            } else if (v == moreAlbumsButton) {
                FragTabOtherAlbumsMoreInfo other = new FragTabOtherAlbumsMoreInfo();
                // Passes the filtered album list and the current source type to the more-albums
                // page.
                other.setData(tracks, sourceType);
                FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, other, true);

            } else if (v == seeAllSimilar) {
                FragEditorsPicksAll all = new FragEditorsPicksAll();
                // Each see-all hands over the full result list rather than the three-item preview,
                // with the section title and the item type (STATION or PODCAST).
                all.setData(similarStations, SkinResourcesUtils.resolveString("radionet_Similar_stations"), RadiodeType.STATION);
                FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, all, true);
                FragTabUtils.hideFragment(getActivity(), FragStationDetail.this);
            } else if (v == seeAllFamily) {
                FragEditorsPicksAll all = new FragEditorsPicksAll();
                all.setData(familyStations, SkinResourcesUtils.resolveString("radionet_Stations_in_Family"), RadiodeType.STATION);
                FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, all, true);
                FragTabUtils.hideFragment(getActivity(), FragStationDetail.this);
            } else if (v == seeAllPodcasts) {
                FragEditorsPicksAll all = new FragEditorsPicksAll();
                all.setData(podcastStations, SkinResourcesUtils.resolveString("radionet_Podcasts_in_Family"), RadiodeType.PODCAST);
                FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, all, true);
                FragTabUtils.hideFragment(getActivity(), FragStationDetail.this);
            }
        }
    };

    /**
     * Result for the bookmark removal. Both paths post to handler so the heart button, loading
     * indicator and toast change on the handler's thread.
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener deleteListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
        @Override
        public void onResult(String result) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Flips rather than setting false, matching addListener. The heart icon
                        // set here differs from the default icon that updateHeartButton uses.
                        isFavorite = !isFavorite;
                        heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true,
                                SkinResourcesUtils.resolveString("radionet_Delete_Success"));
                        // Static call on the TIDAL main page made after the change succeeds.
                        FragTiDalMain.setupPullToRefresh();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // On failure isFavorite and the heart icon stay unchanged; only the loading indicator
            // is cleared and a failure toast is shown.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true,
                                SkinResourcesUtils.resolveString("radionet_Delete_Failed"));
                    }
                });
            }
        }
    };

    /**
     * Result for the bookmark add. On success it flips isFavorite and shows the selected heart; on
     * failure it only clears loading and shows a toast.
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener addListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
        @Override
        public void onResult(String result) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        isFavorite = !isFavorite;
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                        WAApplication.instance.showToast(getActivity(), true,
                                SkinResourcesUtils.resolveString("radionet_Added_Successfully"));
                        FragTiDalMain.setupPullToRefresh();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true,
                                SkinResourcesUtils.resolveString("radionet_Add_Failedy"));
                    }
                });
            }
        }
    };

    /**
     * Receives the paged tracks requested in loadHeaderData. The error code argument is ignored,
     * and whatever list arrives, even null or empty, replaces detailTracks.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener albumsListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String requestid, int error, List<TiDalTracksBaseItem> result) {
            requestDone++;
            if (handler != null) {
                detailTracks = result;
                // Called on the callback's thread; showContent itself posts its view changes to
                // handler.
                if (requestDone >= requestTotal) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    showContent();
                }
            }
        }

        @Override
        public void onError(Throwable arg0) {
            // The counter is bumped before posting, so the posted check sees this failure and any
            // other result that has arrived by the time it runs.
            requestDone++;
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (trackAdapter != null) {
                            if (requestDone >= requestTotal) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                showContent();
                            }
                        }
                    }
                });
        }
    };

    /**
     * Receives the artist's album list from loadAlbums. Every kept entry should end with albumId
     * equal to its id, and the entry matching the station's own album is dropped.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String arg0, int arg1, List<TiDalTracksBaseItem> arg2) {
            requestDone++;
            if (handler != null) {
                List<TiDalTracksBaseItem> aList = arg2;
                if (aList != null) {
                    // Copies id into albumId on each item until the first match with
                    // station.albumId, removes that item and stops. With ids 7, 9 and 12 and
                    // station album 9: 7 gets albumId 7, 9 is removed, and 12 is never visited, so
                    // its albumId is not rewritten here.
                    for (int i = 0; i < aList.size(); i++) {
                        TiDalTracksBaseItem item = aList.get(i);
                        item.albumId = item.id;
                        if (item.albumId == station.albumId) {
                            aList.remove(item);
                            break;
                        }
                    }
                }

                // A null result is stored as-is; showContent treats null like an empty list and
                // hides the albums section.
                tracks = aList;
                if (requestDone >= requestTotal) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    showContent();
                }
            }
        }

        @Override
        public void onError(Throwable arg0) {
            // Same failure handling as albumsListener: count the failure, then check on the
            // handler thread whether enough results are in.
            requestDone++;
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (trackAdapter != null) {
                            if (requestDone >= requestTotal) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                showContent();
                            }
                        }
                    }
                });
        }
    };

    /**
     * Opens a new detail page for the tapped preview station with source type "playlists", adds it
     * to the back stack and hides this page so it can return.
     */
    private void openStationDetail(int pos, List<RadioItem> preview) {
        FragStationDetail station = new FragStationDetail();
        station.setStation(preview.get(pos), "playlists");
        FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, station, true);
        FragTabUtils.hideFragment(getActivity(), FragStationDetail.this);
    }

    /**
     * Same navigation as openStationDetail, but to the podcast detail page.
     */
    private void openPodcastDetail(int pos, List<RadioItem> preview) {
        FragPodcastDetail podcast = new FragPodcastDetail();
        podcast.setPodcast(preview.get(pos), "playlists");
        FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, podcast, true);
        FragTabUtils.hideFragment(getActivity(), FragStationDetail.this);
    }

    /**
     * Builds a preset entry for this station alone: the name and song id are the title, the source
     * is the art URI, the station id tag is "RadioNet" and the extra is the metadata XML made from
     * the station's AlbumInfo. doPresetRadios receives it together with the tapped view.
     */
    private void addToPresets(View v) {
        List<RadioItem> tracks = new ArrayList();
        tracks.add(station);
        if (tracks != null && tracks.size() > 0) {
            int size = tracks.size();

            List<AlbumInfo> album_list = new ArrayList();
            AlbumInfo albumInfo;
            for (int i = 0; i < size; i++) {
                albumInfo = RadioItem.toAlbumInfo(tracks.get(i));
                if (albumInfo != null) {
                    album_list.add(albumInfo);
                }
            }
            String folder_id = "";
            if (station instanceof RadioItem) {
                folder_id = station.id;
            } else if (sourceType.equals("albums")) {
                folder_id = station.albumId + "";
            } else if (sourceType.equals("ALBUMS") || sourceType.equals("EPSANDSINGLES")
                    || sourceType.equals("COMPILATIONS")) {
                folder_id = station.id + "";
            } else {
                folder_id = station.id + "";
            }
            String metaData = XmlAlbumInfo.createMetadata(RadioItem.toAlbumInfo(station), true);
            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.view = v;
            item.createdAt = 0;
            item.imageUrl = "";
            item.name = station.title;
            item.position = 0;
            item.type = 0;
            item.source = station.albumArtUri;
            item.albums = album_list;
            item.songId = station.title;
            item.stationId = "RadioNet";
            // The play URI goes into an XML field, so it is escaped first; for example "a?x=1&y=2"
            // becomes "a?x=1&amp;y=2".
            item.subtitle = PlayQueueXmlCreator.XMLUtil.escapeXml(station.playUri);
            item.extra = metaData;
            item.enabled = true;
            doPresetRadios(item);
        }
    }

    /**
     * Shows a loading indicator and schedules its removal after 15 s, so it does not stay up if no
     * reply comes. The bookmark request is keyed by station.id and answered through addListener.
     */
    private void addToFavorites() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Add____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        showEmptyView(false);
        String id = "";
        if (sourceType.equals("albums")) {
            id = station.id + "";
        } else {
            id = station.id;
        }
        RadioNetGetData.addStationBookmark(activity, station.id, addListener);
    }

    /**
     * Same timeout pattern as addToFavorites, using station.id and deleteListener.
     */
    private void removeFromFavorites() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Deleting____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        showEmptyView(false);
        String id = "";
        if (sourceType.equals("albums")) {
            id = station.albumId + "";
            if (station.albumId == 0) {
                id = station.id + "";
            }
        } else {
            id = station.id;
        }
        RadioNetGetData.removeStationBookmark(activity, station.id, deleteListener);
    }

    /**
     * The list always holds only this station, so pos must be 0. A play log is reported on every
     * call, even when the station is already playing.
     */
    private void playStation(int pos) {
        List<RadioItem> tracks = new ArrayList();
        tracks.add(station);

        if (tracks != null && tracks.size() > 0) {
            new RadioNetGetData().reportPlaylogDefault(activity, station, null);
            RadioItem item = tracks.get(pos);
            // A station is current when the device's album title and play URI both match. In that
            // case nothing is pushed, and only the menu page is shown without a loading indicator.
            if (isCurrentStation(item)) {
                showMusicLoading(false);
            } else {
                int size = tracks.size();
                List<AlbumInfo> album_list = new ArrayList();
                AlbumInfo albumInfo;
                for (int i = 0; i < size; i++) {
                    albumInfo = RadioItem.toAlbumInfo(tracks.get(i));
                    if (albumInfo != null) {
                        album_list.add(albumInfo);
                    }
                }
                String folder_id = "";
                if (station instanceof RadioItem) {
                    folder_id = station.id;
                } else {
                    folder_id = station.id + "";
                }
                TiDalRequestURLContent.orderedTracksUrl(sourceType, folder_id, pageIndex, station.trackCount);
                // Describes the queue source: the station title as name, "RadioNet" as source, and
                // the play URI as its search URL, marked as already loaded.
                SourceItemBase source = new SourceItemBase();
                source.name = station.title;
                source.source = "RadioNet";
                source.searchUrl = station.playUri;
                source.loaded = true;

                // Pushes the one-item queue starting at pos and refreshes the play icon when the
                // device answers. A failed push is ignored.
                MusicPushHelper.pushPlayQueue(source, album_list, pos, new IDlnaQueryListener() {
                    @Override
                    public void onResult(Map arg0) {
                        refreshPlayState();
                    }

                    @Override
                    public void onError(Throwable arg0) {
                    }
                });
                // Runs right after the push without waiting for its reply; the loading indicator
                // clears itself after 3 s.
                showMusicLoading(true);
            }
        }
    }

    /**
     * Opens the album at the grid position from tracks, setting albumId to id the same way
     * tracksListener does. This fragment stays visible under the new one.
     */
    private void openTrackDetail(int pos) {
        FragTabGenresTracksDetail album = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = tracks.get(pos);
        item.albumId = item.id;
        album.setItemAndSource(item, "albums");
        FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, album, true);
    }

    /**
     * Does nothing without a selected device. For the current station it cycles STOPPED to play,
     * PLAYING to pause and PAUSED_PLAYBACK to play. The new status is written to the device info
     * at once, without waiting for the device. Any other status is written back unchanged. For a
     * different station it starts playback instead.
     */
    private void togglePlayback() {
        DeviceItem slave = WAApplication.instance.currentDevice;
        if (slave != null) {

            DeviceInfoExt ext = slave.deviceInfoExt;
            boolean bRet = isCurrentStation(station);
            String playStatus = "";
            if (bRet) {
                String ps = ext.getPlayStatus();
                if (ps.equals("STOPPED")) {
                    WAApplication.instance.getDlnaServiceProvider().play();
                    ps = "PLAYING";
                } else if (ps.equals("PLAYING")) {
                    WAApplication.instance.getDlnaServiceProvider().pause();
                    ps = "PAUSED_PLAYBACK";
                } else if (ps.equals("PAUSED_PLAYBACK")) {
                    WAApplication.instance.getDlnaServiceProvider().play();
                    ps = "PLAYING";
                }
                playStatus = ps;
                ext.setPlayStatus(ps);
                updatePlayButton(playStatus);
            } else {
                playStation(0);
            }
        }
    }

    /**
     * Posted to handler so it can be called from callbacks. PLAYING shows the play drawable,
     * STOPPED and PAUSED_PLAYBACK show the pause drawable, and any other status leaves the icon as
     * it is.
     */
    private void updatePlayButton(final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status.equals("STOPPED")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (status.equals("PLAYING")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }


    /**
     * With no device selected the icon is left untouched. Otherwise a station that is not current
     * is drawn as STOPPED whatever the device is doing.
     */
    public void refreshPlayState() {
        DeviceItem slave = WAApplication.instance.currentDevice;
        if (slave != null) {
            DeviceInfoExt ext = slave.deviceInfoExt;
            boolean bRet = isCurrentStation(station);
            if (bRet) {
                updatePlayButton(ext.getPlayStatus());
            } else {
                updatePlayButton("STOPPED");
            }
        }
    }

    //////show content
    private void showContent() {
        // Null and empty lists count alike. When both are empty it only clears loading and leaves
        // both sections as they were; otherwise each section is shown or hidden on its own.
        boolean isEmptyT = false;
        boolean isEmptyD = false;

        if (tracks == null || tracks.size() == 0) {
            isEmptyT = true;
        }

        if (detailTracks == null || detailTracks.size() == 0) {
            isEmptyD = true;
        }

        if (isEmptyT && isEmptyD) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        } else if (handler != null) {
            final boolean eT = isEmptyT;
            final boolean eD = isEmptyD;

            // For example, 3 albums and no tracks show the albums grid with 3 entries and hide
            // tracksList. refreshPlayState runs only when tracks are shown.
            handler.post(new Runnable() {
                public void run() {
                    if (eT) {
                        albumsLayout.setVisibility(View.GONE);
                    } else {
                        albumsLayout.setVisibility(View.VISIBLE);
                        albumsAdapter.setItems(tracks);
                        albumsAdapter.notifyDataSetChanged();
                    }

                    if (eD) {
                        tracksList.setVisibility(View.GONE);
                    } else {
                        tracksList.setVisibility(View.VISIBLE);
                        trackAdapter.setItems(detailTracks);
                        trackAdapter.notifyDataSetChanged();
                        refreshPlayState();
                    }
                }
            });
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    private static int pageIndex = 0;

    // number of requests expected and finished before the content is shown
    private int requestTotal = 0;
    /**
     * Reset by setStation.
     */
    private int requestDone = 0;

    /**
     * Fetches the STATION bookmarks and sets the heart from them. A failed fetch leaves isFavorite
     * false and the heart icon as laid out.
     */
    private void loadFavoriteStatus() {
        RadioNetGetData.getBookmarks(activity, RadiodeType.STATION, new RadioNetGetData.ResponseLister() {
            @Override
            public void onListResult(String s, int i, List<RadioItem> list) {
                isFavorite = isFavoriteIn(list);
                updateHeartButton();
            }

            @Override
            public void onListResultWithPage(String s, int i, int i1, List<RadioItem> list) {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Keeps the fetched list in favoriteStations and searches it linearly for an equal id. A null
     * list gives false, and station.id must not be null.
     */
    private boolean isFavoriteIn(List<RadioItem> list) {
        boolean ret = false;
        favoriteStations = list;
        if (list != null) {
            int sz = favoriteStations.size();
            for (int i = 0; i < sz; i++) {
                RadioItem picked = favoriteStations.get(i);
                if (station.id.equals(picked.id)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Posts the icon change so it is safe to call from the bookmark callback: selected when
     * isFavorite, default otherwise.
     */
    private void updateHeartButton() {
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

    private void loadHeaderData() {
        // The loading indicator removes itself after 20 s even if albumsListener never answers.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);

        showEmptyView(false);
        String id = "";
        // station is declared as RadioItem, so the first branch runs for any non-null station.
        if (station instanceof RadioItem) {
            id = station.id;
        } else {
            id = station.id + "";
        }
        // Requests page pageIndex of the station's tracks at 320x320, sized by station.trackCount,
        // answered through albumsListener.
        TiDalRequestAction.loadPagedTracks(sourceType, "320x320", id, pageIndex, station.trackCount, albumsListener);
    }

    /**
     * Matches on both the title and the play URI of the device's current album info: same title
     * with a different URI is not current. No selected device means false.
     */
    private boolean isCurrentStation(RadioItem item) {
        boolean bRet = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
            if (deviceInfo.albumInfo.title.equals(item.title) && deviceInfo.albumInfo.playUri.equals(item.playUri)) {
                bRet = true;
            }
        }
        return bRet;
    }

    @Override
    public void showMusicLoading(boolean isLoading) {
        // Assumes the host activity is a MusicContentPagersActivity; any other host fails the
        // cast. The menu page is always animated in, and when isLoading is true a loading
        // indicator is shown that clears itself after 3 s.
        MusicContentPagersActivity fm = (MusicContentPagersActivity) getActivity();
        fm.showMenuPageAnimated(true);

        if (isLoading) {
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3 * 1000);
        }
    }
}
