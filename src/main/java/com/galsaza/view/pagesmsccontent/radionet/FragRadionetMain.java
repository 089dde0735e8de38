/*
 * Builds the radio home page, a scrolling set of sections: editor's picks, top 100, podcasts,
 * local stations, genres, topics, countries, languages and cities. Each section is filled later by
 * a RadioNetGetData request, whose ResponseLister stores the result and pushes it into that
 * section's adapter. onCreateView inflates the layout once and runs initView, bindSlots and
 * initUtils in that order, because bindSlots starts the requests through the adapters and data
 * source that initView creates. List sections show at most three entries, "see all" links hand the
 * full list to a new fragment added into R.id.vfrag while this one is detached, and a loading
 * dialog closes after three counted responses or a six-second timer.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.DlgLoadingProgress;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.control.PlayRadiode;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetGridViewAdapter;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragGenreType;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragTypeSeeall;
import com.galsaza.view.pagesmsccontent.radionet.model.Local;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;
import com.galsaza.view.pagesmsccontent.radionet.model.SortType;
import com.galsaza.view.pagesmsccontent.radionet.model.UserState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that update can react to menu and album messages from
 * AlbumMetadataUpdater; the IInitView methods are called from onCreateView, not by the framework.
 */
public class FragRadionetMain extends FragTabRadioNetBase implements IInitView, Observer {

    int loadingCount = 3; //responses still awaited before the loading dialog is dismissed

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    /**
     * Created with the fragment, so runnables posted to it run on the looper of the thread that
     * built the fragment; it carries the top-100 refresh, the loading timers and the menu-hide
     * refresh.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    private TextView groupPlaylistsText = null;
    private TextView morePlaylistsText = null;
    private ExpendGridView genresGrid = null;

    private TextView moreAlbumsText = null;
    private ExpendGridView albumsGrid = null;
    private TextView emptyText = null;
    private ExpendListView editorPicksListView = null;
    private TextView moreTracksText = null;


    /**
     * List sections keep a full list and a preview list. A preview is a subList view over the
     * first three entries of its full list: item taps index into the preview, while see-all links
     * pass the full list. Until a response arrives, both are the empty lists from these
     * initializers.
     */
    private List<RadioItem> editorPicksPreview = new ArrayList<>();
    private List<RadioItem> editorPicks = new ArrayList<>();
    private List<RadioItem> topPreview = new ArrayList<>();
    private List<RadioItem> top100 = new ArrayList<>();
    /**
     * Grid sections keep one list, which their adapter shows whole, so a grid tap's position
     * indexes straight into it.
     */
    private List<RadioItem> genres = new ArrayList<>();
    private List<RadioItem> albums = new ArrayList<>();
    private List<RadioItem> countries = new ArrayList<>();
    private List<RadioItem> languages = new ArrayList<>();
    private List<RadioItem> cities = new ArrayList<>();
    private List<RadioItem> podcastsPreview = new ArrayList<>();
    private List<RadioItem> podcasts = new ArrayList<>();
    private List<RadioItem> localStationsPreview = new ArrayList<>();
    private List<RadioItem> localStations = new ArrayList<>();

    private TextView groupTracksText;
    private TextView groupTracks2Text;
    private TextView groupTracks3Text;
    private TextView groupAlbumsText;
    private TextView groupAlbums2Text;
    private TextView groupAlbums3Text;
    private TextView groupAlbums4Text;
    private TextView groupAlbums5Text;
    private TextView seeAllTop100Text;
    private TextView seeAllCountryText;
    private TextView seeAllLanguagesText;
    private TextView seeAllCitiesText;
    private TextView seeAllLocalStationText;
    private TextView seeAllPodcastText;
    private TextView emptyLocalText;
    private ExpendListView topListView;
    private ExpendListView podcastsListView;
    private ExpendListView localStationsListView;

    /**
     * Receives tidalMoreClickListener in bindSlots and is refreshed by update when a fragment-hide
     * menu message arrives.
     */
    private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;
    RadionetAdapter topAdapter = null;
    RadionetAdapter podcastsAdapter;
    RadionetAdapter editorPicksAdapter;
    RadionetGridViewAdapter languagesAdapter;
    RadionetGridViewAdapter citiesAdapter;
    RadionetAdapter localStationsAdapter;
    /**
     * One data source shared by every request on this page, including the top-100 retries that
     * topResponse issues with itself as listener.
     */
    RadioNetGetData radioNetData;
    private ExpendGridView countriesGrid;
    private ExpendGridView languagesGrid;
    private ExpendGridView citiesGrid;
    RadionetGridViewAdapter countriesAdapter;
    RadionetGridViewAdapter genresAdapter = null;
    RadionetGridViewAdapter albumsAdapter = null;
    /**
     * Current loading dialog. showLoading creates it and sets it back to null on dismissal, so a
     * null or non-showing value means the next show call builds a new dialog.
     */
    DlgLoadingProgress loadingDialog = null;

    FragMain parentFrag;
    public void setParentFrag(FragMain par) {
        parentFrag = par;
    }

    /**
     * Captured in onCreateView before initView runs, since the list adapters built there, the
     * login-state check in bindSlots, PlayRadiode and update's runOnUiThread all use this field
     * rather than getActivity().
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is cached, so a fragment that comes back after detachFragment gets the same view
        // without registering the observer again or reissuing requests; the setup below runs once
        // per instance.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radionet_main, null);
            // Registered before any request starts; onDestroy removes this registration again.
            AlbumMetadataUpdater.getInstance().addObserver(this);
            activity = getActivity();
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = cview.findViewById(R.id.vback);
        titleText = cview.findViewById(R.id.vtitle);
        moreButton = cview.findViewById(R.id.vmore);
        // The more button is forced visible here; clickListener opens the search page from it.
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        titleText.setText("radio.net".toUpperCase());
        groupPlaylistsText = cview.findViewById(R.id.grounp_playlists);
        morePlaylistsText = cview.findViewById(R.id.vmore_playlists);
        genresGrid = cview.findViewById(R.id.vgrid_genres);

        albumsGrid = cview.findViewById(R.id.vgrid_albums);
        countriesGrid = cview.findViewById(R.id.grid_countries);
        localStationsListView = cview.findViewById(R.id.grid_local_stations);
        languagesGrid = cview.findViewById(R.id.grid_languages);
        citiesGrid = cview.findViewById(R.id.grid_cities);
        emptyLocalText = cview.findViewById(R.id.empty_local);

        editorPicksListView = cview.findViewById(R.id.listview_editor_picks);

        // Grid adapters start empty; each grid's response listener fills its adapter later, so
        // grids stay blank until their data arrives.
        genresAdapter = new RadionetGridViewAdapter(getActivity(), "playlists", 100);
        genresGrid.setAdapter(genresAdapter);

        albumsAdapter = new RadionetGridViewAdapter(getActivity(), "playlists", 100);
        albumsGrid.setAdapter(albumsAdapter);

        countriesAdapter = new RadionetGridViewAdapter(getActivity(), "playlists", 100);
        languagesAdapter = new RadionetGridViewAdapter(getActivity(), "playlists", 100);
        citiesAdapter = new RadionetGridViewAdapter(getActivity(), "playlists", 100);
        localStationsAdapter = new RadionetAdapter(activity, 200);
        countriesGrid.setAdapter(countriesAdapter);
        languagesGrid.setAdapter(languagesAdapter);
        citiesGrid.setAdapter(citiesAdapter);
        localStationsListView.setAdapter(localStationsAdapter);

        groupAlbumsText = cview.findViewById(R.id.grounp_albums);
        moreAlbumsText = cview.findViewById(R.id.vmore_albums);
        seeAllCountryText = cview.findViewById(R.id.see_all_country);
        seeAllLanguagesText = cview.findViewById(R.id.see_all_languages);
        seeAllCitiesText = cview.findViewById(R.id.see_all_cities);
        seeAllLocalStationText = cview.findViewById(R.id.see_all_localstation);
        groupAlbums2Text = cview.findViewById(R.id.grounp_albums2);
        groupAlbums3Text = cview.findViewById(R.id.grounp_albums3);
        groupAlbums4Text = cview.findViewById(R.id.grounp_albums4);
        groupAlbums5Text = cview.findViewById(R.id.grounp_albums5);
        groupTracksText = cview.findViewById(R.id.grounp_tracks);
        groupTracks2Text = cview.findViewById(R.id.grounp_tracks2);
        groupTracks3Text = cview.findViewById(R.id.grounp_tracks3);
        moreTracksText = cview.findViewById(R.id.vmore_tracks);
        seeAllTop100Text = cview.findViewById(R.id.see_all_top100);
        seeAllPodcastText = cview.findViewById(R.id.see_all_podcast);
        podcastsListView = cview.findViewById(R.id.grid_podcasts);
        topListView = cview.findViewById(R.id.listview_top);
        whatsNewAdapter = new TiDalWhatsNewListViewAdapter(getActivity(), 10);

        // List adapters for top 100, podcasts and editor's picks; initUtils attaches their
        // more-button listener, so it must run after this method.
        podcastsAdapter = new RadionetAdapter(activity, 20);
        podcastsListView.setAdapter(podcastsAdapter);
        topAdapter = new RadionetAdapter(activity, 20);
        topListView.setAdapter(topAdapter);
        editorPicksAdapter = new RadionetAdapter(activity, 200);
        editorPicksListView.setAdapter(editorPicksAdapter);
        emptyText = cview.findViewById(R.id.emtpy_textview);
        // All labels are looked up by key through SkinResourcesUtils; one key is shared by every
        // see-all link.
        emptyText.setText(SkinResourcesUtils.resolveString("radionet_No_Result"));
        // Created here so that bindSlots, which runs right after, can issue every request through
        // it.
        radioNetData = new RadioNetGetData();

        groupTracksText.setText(SkinResourcesUtils.resolveString("radionet_Editor_s_Picks"));
        groupTracks2Text.setText(SkinResourcesUtils.resolveString("radionet_Top_100_on_radio_net"));
        groupTracks3Text.setText(SkinResourcesUtils.resolveString("radionet_Podcasts"));
        groupPlaylistsText.setText(SkinResourcesUtils.resolveString("radionet_Genres"));
        groupAlbumsText.setText(SkinResourcesUtils.resolveString("radionet_Topics"));
        groupAlbums2Text.setText(SkinResourcesUtils.resolveString("radionet_Local_Stations"));
        groupAlbums3Text.setText(SkinResourcesUtils.resolveString("radionet_Countries"));
        groupAlbums4Text.setText(SkinResourcesUtils.resolveString("radionet_Languages"));
        groupAlbums5Text.setText(SkinResourcesUtils.resolveString("radionet_Cities"));
        moreTracksText.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllTop100Text.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        morePlaylistsText.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        moreAlbumsText.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllLocalStationText.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllCountryText.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllLanguagesText.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllCitiesText.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllPodcastText.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        emptyLocalText.setText(SkinResourcesUtils.resolveString("radionet_There_are_no_local_stations_available_"));
    }

    @Override
    public void bindSlots() {
        // Every click source shares clickListener, which tells them apart by comparing view
        // identity.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        morePlaylistsText.setOnClickListener(clickListener);
        moreAlbumsText.setOnClickListener(clickListener);
        seeAllCountryText.setOnClickListener(clickListener);
        moreTracksText.setOnClickListener(clickListener);
        seeAllTop100Text.setOnClickListener(clickListener);
        seeAllPodcastText.setOnClickListener(clickListener);
        seeAllLanguagesText.setOnClickListener(clickListener);
        seeAllCitiesText.setOnClickListener(clickListener);
        seeAllLocalStationText.setOnClickListener(clickListener);

        // List taps pass the preview list, the same list given to the adapter, so position i
        // matches the row on screen.
        editorPicksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openStationDetail(i, editorPicksPreview);
            }
        });

        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openStationDetail(i, topPreview);
            }
        });

        podcastsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openPodcastDetail(i, podcastsPreview);
            }
        });

        whatsNewAdapter.setOnMoreItemClickListener(tidalMoreClickListener);

        // Grid taps pass the full list together with the category key for that grid.
        genresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openGenreType(Category.GENRES_KEY, i, genres);
            }
        });

        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openGenreType(Category.TOPICS_KEY, i, albums);
            }
        });

        languagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openGenreType(Category.LANGUAGES_KEY, i, languages);
            }
        });

        countriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openGenreType(Category.COUNTRIES_KEY, i, countries);
            }
        });

        citiesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openGenreType(Category.CITIES_KEY, i, cities);
            }
        });

        localStationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openStationDetail(i, localStationsPreview);
            }
        });

        // Unless the stored state is logged in, login skipped or no login needed, a login fragment
        // is added over this page. This fragment is not detached, and the requests below still
        // start either way.
        String state = com.galsaza.view.pagesmsccontent.radionet.control.Util.getState(activity);
        if (!state.equals(UserState.LOGGED_IN) &&
                !state.equals(UserState.LOGIN_SKIPPED) && !state.equals(UserState.NO_LOGIN_NEEDED)) {
            FragRadiodeLogin frag = new FragRadiodeLogin();
            FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
        // Shows the dialog and resets loadingCount to 3 before any request goes out, so even fast
        // responses count down from 3. Only editorPicksResponse, topResponse and podcastsResponse
        // call onResponseDone, so those three decide when the dialog closes.
        showLoadingDialog();
        radioNetData.getEditPicks(editorPicksResponse);
        radioNetData.getTop100(topResponse, 3);
        radioNetData.getCustomGenres(genresResponse);
        radioNetData.getCustomTopics(albumsResponse);
        radioNetData.getCustomCountries(countriesResponse);
        radioNetData.getCustomLanguages(languagesResponse);
        radioNetData.getCustomCities(citiesResponse);
        // podcastsResponse counts down in onListResultWithPage and onError; its onListResult is
        // empty.
        radioNetData.getPodcasts(SortType.RANK, "1", 1, podcastsResponse);

        // checkSelfPermission returns PackageManager.PERMISSION_GRANTED, which is 0, when
        // permission is held, so any other value means not granted. In that case permission is
        // requested and no local-station request is sent now.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Local.LOCATION_PERMISSION_REQUEST);
        } else {
            // The last known location comes from Util. If it is null, no request is made and the
            // local section stays as the layout left it. Coordinates become strings by
            // concatenation, so a latitude of 48.5 is sent as "48.5".
            Location location = Util.getLastLocation();
            if (location != null) {
                radioNetData.getLocalStations("" + location.getLatitude(), "" + location.getLongitude(), SortType.RANK,
                        "1", 1, localStationsResponse);
            }
        }
    }

    /**
     * Each branch builds its target fragment, adds it into R.id.vfrag and then detaches this
     * fragment, whose cached cview onCreateView reuses on return. The back button instead pops the
     * back stack.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragSearchMain f = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);


            } else if (v == morePlaylistsText) {
                FragTypeSeeall seeall = new FragTypeSeeall();
                String title = SkinResourcesUtils.resolveString("radionet_Genres");
                // The genres and topics see-all links pass only the category key and a title, with
                // null in place of an item; the list already loaded here is not handed over.
                seeall.setParams(Category.GENRES_KEY, null, title);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, seeall, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
            } else if (v == moreAlbumsText) {
                FragTypeSeeall seeall = new FragTypeSeeall();
                String title = SkinResourcesUtils.resolveString("radionet_Topics");
                seeall.setParams(Category.TOPICS_KEY, null, title);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, seeall, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllLocalStationText) {
                // Gets the full localStations list, not the three-entry preview.
                // localStationsResponse makes this link visible only when more than three stations
                // came back.
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                frag.setData(localStations,
                        SkinResourcesUtils.resolveString("radionet_Local_Stations"),
                        RadiodeType.STATION);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllCountryText) {
                FragTypeSeeall seeall = new FragTypeSeeall();
                String title = SkinResourcesUtils.resolveString("radionet_Countries");
                seeall.setParams(Category.COUNTRIES_KEY, null, title);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, seeall, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllLanguagesText) {
                FragTypeSeeall seeall = new FragTypeSeeall();
                String title = SkinResourcesUtils.resolveString("radionet_Languages");
                seeall.setParams(Category.LANGUAGES_KEY, null, title);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, seeall, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllCitiesText) {
                FragTypeSeeall seeall = new FragTypeSeeall();
                String title = SkinResourcesUtils.resolveString("radionet_Cities");
                seeall.setParams(Category.CITIES_KEY, null, title);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, seeall, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
            } else if (v == moreTracksText) {
                // The editor's picks see-all uses the same FragEditorsPicksAll type as local
                // stations, with the full list and the station type.
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                frag.setData(editorPicks,
                        SkinResourcesUtils.resolveString("radionet_Editor_s_Picks"),
                        RadiodeType.STATION);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllTop100Text) {
                FragTop100All frag = new FragTop100All();
                // Top 100 and podcasts see-all pass their full lists; before their responses
                // arrive, these are still the empty lists from the field initializers.
                frag.setData(top100,
                        SkinResourcesUtils.resolveString("radionet_Top_100_on_radio_net"),
                        "tracks");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllPodcastText) {
                FragPodcastsAll frag = new FragPodcastsAll();
                frag.setItems(podcasts,
                        SkinResourcesUtils.resolveString("radionet_Podcasts"),
                        "tracks");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
            }
        }
    };

    /**
     * Counted responder: it decrements loadingCount on success, on an empty result and on error,
     * so each call advances the count once. A null or empty result leaves the lists and adapter as
     * they were. For example, 10 items keep all 10 in editorPicks and entries 0 to 2 in the
     * preview.
     */
    RadioNetGetData.ResponseLister editorPicksResponse = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String query, int howMany, List<RadioItem> items) {
            onResponseDone();
            if (items != null && items.size() > 0) {
                editorPicks = items;
                if (items.size() > 3) {
                    // subList returns a view backed by items, not a copy, so the preview and the
                    // full list share entries.
                    editorPicksPreview = items.subList(0, 3);
                } else {
                    editorPicksPreview = items;
                }

                // Here the refresh runs directly in the callback, whereas topResponse posts its
                // refresh through handler.
                editorPicksAdapter.setItems(editorPicksPreview);
                editorPicksAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onListResultWithPage(String query, int page, int totalPages, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable e) {
            onResponseDone();
        }
    };

    RadioNetGetData.ResponseLister topResponse = new RadioNetGetData.ResponseLister() {
        // Lives in this anonymous instance, so it counts errors across the fragment's whole
        // lifetime; nothing resets it.
        int retryCount = 0;
        @Override
        public void onListResult(String query, int howMany, List<RadioItem> items) {
            // A success counts down once even after retries, since each retry returns before
            // counting.
            onResponseDone();
                if (items != null && items.size() > 0) {
                    top100 = items;

                    if (items.size() > 3) {
                        topPreview = items.subList(0, 3);
                    } else {
                        topPreview = items;
                    }
                    topAdapter.setItems(topPreview);
                    // The items are set immediately, but notifyDataSetChanged is posted so that it
                    // runs on handler's looper thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            topAdapter.notifyDataSetChanged();
                        }
                    });

                }
        }

        @Override
        public void onListResultWithPage(String query, int page, int totalPages, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable e) {
            // An error retries with this same listener whenever retryCount is 0 to 3 before the
            // increment, so up to four retries follow the first failure. Failures seen at
            // retryCount 0, 1, 2 and 3 each retry; only the one seen at 4 calls onResponseDone.
            // Until then, only the six-second timer or the other two counted responders can close
            // the dialog.
            if (retryCount <= 3) {
                retryCount++;
                radioNetData.getTop100(this, 3);
                return;
            } else {
                onResponseDone();
            }

        }
    };

    /**
     * Results are handled in onListResultWithPage; onListResult does nothing and does not count
     * down.
     */
    RadioNetGetData.ResponseLister podcastsResponse = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String query, int howMany, List<RadioItem> items) {
        }

        @Override
        public void onListResultWithPage(String query, int page, int totalPages, List<RadioItem> items) {
            onResponseDone();
            if (items != null && items.size() > 0) {
                podcasts = items;

                if (items.size() > 3) {
                    podcastsPreview = items.subList(0, 3);
                } else {
                    podcastsPreview = items;
                }
                podcastsAdapter.setItems(podcastsPreview);
                podcastsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Throwable e) {
            onResponseDone();
        }
    };

    /**
     * Not counted in loadingCount, so local stations can still be loading after the dialog closes.
     * The result picks one of three states: no items shows the empty text and hides the list and
     * link; 1 to 3 items show the list without the link; more than 3 show both. For example, 5
     * stations give a preview of 3 and a visible link.
     */
    RadioNetGetData.ResponseLister localStationsResponse = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String query, int howMany, List<RadioItem> items) {

            // localStations is replaced even by an empty result, unlike the counted sections,
            // which keep their old lists on empty input.
            localStations = items;
            if (items.size() > 3) {
                localStationsPreview = items.subList(0, 3);
            } else {
                localStationsPreview = items;
            }
            if (items.size() == 0) {
                emptyLocalText.setVisibility(View.VISIBLE);
                localStationsListView.setVisibility(View.GONE);
                seeAllLocalStationText.setVisibility(View.GONE);
            } else {
                emptyLocalText.setVisibility(View.GONE);
                localStationsListView.setVisibility(View.VISIBLE);
                if (items.size() > 3) {
                    seeAllLocalStationText.setVisibility(View.VISIBLE);
                }else{
                    seeAllLocalStationText.setVisibility(View.GONE);
                }
            }

            localStationsAdapter.setItems(localStationsPreview);
            localStationsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListResultWithPage(String query, int page, int totalPages, List<RadioItem> items) {

        }

        // An error shows the empty text and hides the list, but leaves the see-all link's
        // visibility unchanged.
        @Override
        public void onError(Throwable e) {
            emptyLocalText.setVisibility(View.VISIBLE);
            localStationsListView.setVisibility(View.GONE);
        }
    };


    /**
     * The grid responders for genres, topics, countries, languages and cities each replace their
     * list and adapter contents with the result and ignore errors; none of them touches
     * loadingCount.
     */
    RadioNetGetData.ResponseLister genresResponse = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String query, int howMany, List<RadioItem> items) {
            genres = items;
            genresAdapter.setItems(genres);
            genresAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListResultWithPage(String query, int page, int totalPages, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable e) {

        }
    };

    RadioNetGetData.ResponseLister albumsResponse = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String query, int howMany, List<RadioItem> items) {
            // Returns early when handler is null; the other grid responders have no such check.
            if(handler == null){
                return;
            }
            albums = items;
            albumsAdapter.setItems(albums);
            albumsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListResultWithPage(String query, int page, int totalPages, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable e) {

        }
    };

    RadioNetGetData.ResponseLister countriesResponse = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String query, int howMany, List<RadioItem> items) {
            countries = items;
            countriesAdapter.setItems(countries);
            countriesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListResultWithPage(String query, int page, int totalPages, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable e) {

        }
    };
    RadioNetGetData.ResponseLister languagesResponse = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String query, int howMany, List<RadioItem> items) {
            languages = items;
            languagesAdapter.setItems(languages);
            languagesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListResultWithPage(String query, int page, int totalPages, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable e) {

        }
    };
    RadioNetGetData.ResponseLister citiesResponse = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String query, int howMany, List<RadioItem> items) {
            cities = items;
            citiesAdapter.setItems(cities);
            citiesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListResultWithPage(String query, int page, int totalPages, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable e) {

        }
    };

    /**
     * A null or empty list does nothing. Otherwise each track item is converted with
     * TiDalTracksBaseItem.toAlbumInfo and null conversions are skipped. The options inherited from
     * the base class are then set, and the dialog is shown anchored on podcastsListView, with idx
     * passed through unchanged.
     */
    TiDalWhatsNewListViewAdapter.OnMoreItemClickListener tidalMoreClickListener = new TiDalWhatsNewListViewAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreItemClick(int idx, List<TiDalTracksBaseItem> items) {
            if (items != null && items.size() > 0) {
                int i, count = items.size();
                List<AlbumInfo> infos = new ArrayList<>();
                for (i = 0; i < count; i++) {
                    AlbumInfo item = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                    if (item != null) {
                        infos.add(item);
                    }
                }
                setAlbumInfos(infos, idx);
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);
                setNextPlayOptionStatus();
                showDlg(podcastsListView);
            }
        }
    };

    /**
     * Opens the detail page for entry i of the given list. i must be a position in that same list,
     * which is why each caller passes the list its adapter shows.
     */
    private void openStationDetail(int i, List<RadioItem> playlists) {
        FragStationDetail frag = new FragStationDetail();
        frag.setStation(playlists.get(i), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
    }

    /**
     * Same add-then-detach flow as openStationDetail, but for a podcast entry.
     */
    private void openPodcastDetail(int i, List<RadioItem> playlists) {
        FragPodcastDetail frag = new FragPodcastDetail();
        frag.setPodcast(playlists.get(i), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
    }

    /**
     * Passes the category key, the tapped item and its title to FragGenreType. i indexes the full
     * grid list given by the caller.
     */
    private void openGenreType(String type, int i, List<RadioItem> data) {
        FragGenreType frag = new FragGenreType();
        RadioItem genre = data.get(i);
        frag.setGenreInfo(type, genre, genre.title);
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), FragRadionetMain.this);
    }

    /**
     * initUtils attaches this listener to all four list adapters. It plays the tapped list
     * starting at idx through PlayRadiode. Both result callbacks are empty, so playback success or
     * failure changes nothing on this page.
     */
    RadionetAdapter.OnMoreItemClickListener radioMoreClickListener = new RadionetAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreClick(int idx, List<RadioItem> items) {

            PlayRadiode.getInstance(activity).playWithListener(items,
                    idx, new IDlnaQueryListener() {
                        @Override
                        public void onResult(Map result) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    };

    /**
     * Removes the observer added in onCreateView and dismisses any dialog still showing. Pending
     * handler runnables are not removed; if they later call showLoading, it returns at once when
     * getActivity() is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
        showLoading(getActivity(), false, null);
    }

    /**
     * Must run after initView, because it attaches radioMoreClickListener to the list adapters
     * created there; the grid adapters get no more listener.
     */
    @Override
    public void initUtils() {
        super.initUtils();
        hideHeader();
        topAdapter.setOnMoreItemClickListener(radioMoreClickListener);
        editorPicksAdapter.setOnMoreItemClickListener(radioMoreClickListener);
        podcastsAdapter.setOnMoreItemClickListener(radioMoreClickListener);
        localStationsAdapter.setOnMoreItemClickListener(radioMoreClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Local.LOCATION_PERMISSION_REQUEST && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    /**
     * Casts the host to MusicContentPagersActivity, so the host must be of that type, and shows
     * its menu page. Only when show is true does it also raise an application-level loading
     * message, which a posted runnable hides after 3000 ms.
     */
    @Override
    public void showMusicLoading(final boolean show) {
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
        if (show) {
            WAApplication.instance.showLoading(getActivity(), true,
                    SkinResourcesUtils.resolveString("radionet_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // A fragment-hide menu message refreshes whatsNewAdapter through handler.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (whatsNewAdapter != null) {
                            whatsNewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        // A play-status album message refreshes the top, editor's picks and podcasts adapters on
        // the UI thread via the captured activity, since the message may arrive on another thread.
        // The local-station and grid adapters are not refreshed.
        if (data instanceof MessageAlbumObject) {
            MessageAlbumObject msg = (MessageAlbumObject) data;
            if (msg.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (topAdapter != null) {
                            topAdapter.notifyDataSetChanged();
                        }
                        if (editorPicksAdapter != null) {
                            editorPicksAdapter.notifyDataSetChanged();
                        }
                        if (podcastsAdapter != null) {
                            podcastsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows, relabels or dismisses this fragment's dialog on act's UI thread. With true, a dialog
     * already showing only gets new text; otherwise a new dialog is created. With false, a showing
     * dialog is dismissed and the field cleared. A null act returns at once, and any exception in
     * the UI work is printed and swallowed.
     */
    public void showLoading(final Activity act, final boolean cancel, final String msg) {
        if (act == null || WAApplication.instance.getApplicationContext() == null)
            return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cancel) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessageText(msg);
                        } else {
                            loadingDialog = new DlgLoadingProgress(act);
                            loadingDialog.setMessageText(msg);
                            // The dialog cannot be closed by touch or back, so only a showLoading
                            // call with false, which comes from the timers, onResponseDone or
                            // onDestroy, closes it.
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        }
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //dismissed after 6s at the latest
    synchronized void showLoadingDialog() {
        // The timed runnable dismisses whatever dialog is showing at that moment, even one opened
        // by a later call. loadingCount is reset to 3 after posting, matching the three counted
        // responders.
        showLoading(activity, true, SkinResourcesUtils.resolveString("radionet_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading(getActivity(), false, null);
            }
        }, 6000);
        loadingCount = 3;
    }

    /**
     * The dialog is dismissed only when the count lands on exactly 0, so later calls push it
     * negative without a second dismissal. For example, 3 to 2 to 1 to 0 dismisses, and a fourth
     * call gives -1 and does nothing.
     */
    void onResponseDone() {
        loadingCount--;
        if (loadingCount == 0) showLoading(getActivity(), false, null);
    }

    private void hideHeader() {
        // Looks up vheader in the cached layout, so it depends on cview being inflated before
        // initUtils runs.
        View header = cview.findViewById(R.id.vheader);
        header.setVisibility(View.GONE);
    }
}
