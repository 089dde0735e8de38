/*
 * Builds a podcast detail page: artwork header, title and description, and three short lists of
 * episodes, similar podcasts and podcasts in the same family, plus a track list and an
 * other-albums grid. setPodcast must run before the fragment is shown, because initView,
 * onActivityCreated and onResume all read currentItem. List requests start in onResume, track,
 * album and favorite requests in onActivityCreated, and each callback fills its own adapter.
 * Static counters shared by every instance count finished requests, and showResults fills the
 * tracks and albums once the count reaches the total. The heart button adds or removes a bookmark,
 * and the play button pauses or resumes the device or pushes a one-item queue.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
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
 *
 * Podcast detail page
 *
 */
public class FragPodcastDetail extends FragTabRadioNetBase implements IInitView, Observer {

    /**
     * Host activity, captured in onCreate and used for image loading, bookmark calls and play
     * requests.
     */
    Activity activity;

    /**
     * Static paging offset passed to loadPagedTracks, so every instance of this page shares it.
     */
    private static int offset = 0;

    ScrollView scrollView;
    private ExpendListView listView1;
    private ExpendListView listView2;
    private ExpendListView listView3;
    private RadionetAdapter adapter1;
    private RadionetAdapter adapter2;
    private RadionetAdapter adapter3;

    /**
     * The first three items of each list, shown in the three list views; these are what row clicks
     * index into.
     */
    private List<RadioItem> topEpisodes = new ArrayList<>();
    private List<RadioItem> similarItems = new ArrayList<>();
    private List<RadioItem> familyItems = new ArrayList<>();

    /**
     * Full result lists handed to the see-all page; the short lists above are views of these when
     * a result has more than three items.
     */
    private List<RadioItem> allEpisodes = new ArrayList<>();
    private List<RadioItem> allSimilarItems = new ArrayList<>();
    private List<RadioItem> allFamilyItems = new ArrayList<>();

    private TextView textLine1;
    private TextView textLine2;
    private TextView textLine3;
    private TextView seeAllView1;
    private TextView seeAllView2;
    private TextView seeAllView3;
    private TextView emptyView1;
    private TextView emptyView2;
    private TextView emptyView3;

    private TextView titleView;
    private TextView contentView;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView pageTitle = null;

    private TextView tracksHeader1;
    private TextView tracksHeader2;
    private TextView tracksHeader3;
    private LinearLayout contentLayout;

    private LinearLayout tabHostLayout = null;
    private Handler handler = new Handler();
    private TiDalWhatsNewTracksDetailAdapter tracksAdapter = null;
    /**
     * The podcast this page describes, set by setPodcast; almost every method dereferences it, so
     * it must not be null once the fragment is created.
     */
    private RadioItem currentItem = null;
    private String sourceType = "";
    private Resources resources = null;
    /**
     * Whether currentItem is among the user's podcast bookmarks; chooses between addFavorite and
     * removeFavorite and flips on each successful call.
     */
    private boolean isFavorite = false;
    private List<RadioItem> favoriteItems = null;
    private View headerView = null;
    private ImageView headerImage = null;
    private ImageView littleHeaderImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ExpendListView tracksListView = null;

    private TiDalWhatsNewGridViewAdapter albumsGridAdapter = null;
    private LinearLayout albumsContainer = null;
    private TextView albumsLabel = null;
    private TextView moreAlbumsButton = null;
    private ExpendGridView albumsGridView = null;
    private List<TiDalTracksBaseItem> otherAlbums = null;
    private List<TiDalTracksBaseItem> podcastTracks = null;

    /**
     * Static counters shared by all instances: setPodcast sets the total to 2 and resets the
     * count, each listener increments the count, and showResults runs from a listener once count
     * is at least total, e.g. tracks done (1) then albums done (2) triggers it.
     */
    private static int requestTotal = 0;
    private static int requestsDone = 0;

    RadioNetGetData radioNetData;

    /**
     * Must be called before the fragment is added; it also resets the static request counters,
     * which affects any other instance still waiting on callbacks.
     */
    public void setPodcast(RadioItem theRadio, String theSourceType) {
        currentItem = theRadio;
        sourceType = theSourceType;
        requestTotal = 2;
        requestsDone = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for play-status and menu messages delivered to update; removed again in
        // onDestroy so the singleton stops calling a dead fragment.
        AlbumMetadataUpdater.getInstance().addObserver(this);
        activity = getActivity();
        radioNetData = new RadioNetGetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; a reused view is first removed from
        // its old parent, because adding a view that already has a parent throws
        // IllegalStateException.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_podcast_detail,
                    null);
        } else {
            if (cview.getParent() != null)
                ((ViewGroup) cview.getParent()).removeView(cview);
        }
        // These run on every view creation, so views are looked up again and fresh adapters
        // replace the old ones each time.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Small artwork uses the normal image with a placeholder and error image; the large header
        // shows the placeholder until the blurred copy below arrives.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .build();
        GlideMgtUtil.loadStringRes(activity, littleHeaderImage, currentItem.albumArtUri, config, null);
        headerImage.setImageResource(R.drawable.global_images);

        ImageLoadConfig config2 = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setBlur(true).setRadius(8).build();

        // Loads the same artwork as a bitmap blurred with radius 8 for the header background; on
        // error the placeholder set just above stays.
        GlideMgtUtil.loadBitmap(activity, currentItem.albumArtUri, config2, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                headerImage.setImageBitmap(bitmap);
            }
            @Override
            public void onError() {

            }
        });

        // Starts the track search, other-albums request and favorite check; the first two feed the
        // shared request counter that gates showResults.
        searchTidal();
        loadAlbums();
        loadFavoriteState();
    }

    private void loadAlbums() {
        // Requests the artist's albums (image size 160x160, paging arguments 0 and 50);
        // albumsListener removes the current album and stores the rest.
        TiDalRequestAction.loadPlaylistItems("artists", "" + currentItem.artistId, "160x160", "ALBUMS", 0, 50, albumsListener);
    }

    @Override
    public void initView() {

        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.content_header);

        // Header width is scanCount and height is 5/7 of it using integer division, e.g. 1080
        // gives a height of 771.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(
                WAApplication.instance.scanCount,
                WAApplication.instance.scanCount * 5 / 7));

        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        littleHeaderImage = (ImageView) cview.findViewById(R.id.little_header_img);

        scrollView = (ScrollView) cview.findViewById(R.id.scrollview_podcast);
        titleView = (TextView) cview.findViewById(R.id.station_title);
        contentView = (TextView) cview.findViewById(R.id.station_content);
        textLine1 = (TextView) cview.findViewById(R.id.text1);
        textLine2 = (TextView) cview.findViewById(R.id.text2);
        textLine3 = (TextView) cview.findViewById(R.id.text3);

        emptyView1 = (TextView) cview.findViewById(R.id.empty_1);
        emptyView2 = (TextView) cview.findViewById(R.id.empty_2);
        emptyView3 = (TextView) cview.findViewById(R.id.empty_3);

        titleView.setText(currentItem.title);
        contentView.setText(currentItem.description);

        seeAllView1 = (TextView) cview.findViewById(R.id.see_all_1);
        seeAllView2 = (TextView) cview.findViewById(R.id.seeall2);
        seeAllView3 = (TextView) cview.findViewById(R.id.seeall3);

        // city, country
        textLine1.setText(currentItem.city + ", " + currentItem.country);

        textLine2.setText(currentItem.getSubtitle());

        // bitrate
        {
            String theBitrate = currentItem.bitrate;
            // Null or empty bitrate is shown as 0, so the line reads "0kbps"; "128" reads
            // "128kbps".
            if(TextUtils.isEmpty(theBitrate))
                theBitrate = "0";
            textLine3.setText(theBitrate+"kbps");
        }

        listView1 = (ExpendListView) cview.findViewById(R.id.listview_station1);
        listView2 = (ExpendListView) cview.findViewById(R.id.listview_station2);
        listView3 = (ExpendListView) cview.findViewById(R.id.listview_station3);
        contentLayout = (LinearLayout) cview.findViewById(R.id.layout_content);

        adapter1 = new RadionetAdapter(activity, 20);
        listView1.setAdapter(adapter1);
        adapter2 = new RadionetAdapter(activity, 20);
        listView2.setAdapter(adapter2);
        adapter3 = new RadionetAdapter(activity, 20);
        listView3.setAdapter(adapter3);

        adapter1.setOnMoreItemClickListener(moreItemListener);
        adapter2.setOnMoreItemClickListener(moreItemListener);
        adapter3.setOnMoreItemClickListener(moreItemListener);

        heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);

        heartButton.setVisibility(View.VISIBLE);

        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);

        presetButton.setVisibility(View.VISIBLE);
        // The preset button is made visible and then hidden again, keeping its layout space, when
        // the global hidePreset flag is set.
        if (GlobalConstant.hidePreset) {
            presetButton.setVisibility(View.INVISIBLE);
        }
        backButton = (Button) cview.findViewById(R.id.vback);
        pageTitle = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        tabHostLayout = (LinearLayout) cview
                .findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.GONE);
        tracksListView = (ExpendListView) cview.findViewById(R.id.vtracks);
        tracksHeader1 = (TextView) cview.findViewById(R.id.grounp_tracks1);
        tracksHeader2 = (TextView) cview.findViewById(R.id.grounp_tracks2);
        tracksHeader3 = (TextView) cview.findViewById(R.id.grounp_tracks3);
        albumsContainer = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsLabel = (TextView) cview.findViewById(R.id.grounp_albums);
        moreAlbumsButton = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGridView = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumsGridAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "ALBUMS", 4);
        albumsGridView.setAdapter(albumsGridAdapter);

        // The albums section stays hidden until showResults finds at least one other album.
        albumsLabel.setText(SkinResourcesUtils.resolveString("radionet_Other_Albums").toUpperCase());

        albumsContainer.setVisibility(View.GONE);

        tracksHeader1.setText(SkinResourcesUtils.resolveString("radionet_Albums"));
        tracksHeader2.setText(SkinResourcesUtils.resolveString("radionet_Similar_podcasts"));
        tracksHeader3.setText(SkinResourcesUtils.resolveString("radionet_Podcasts_in_Family"));

        seeAllView1.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllView2.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
        seeAllView3.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));

        emptyView1.setText(SkinResourcesUtils.resolveString("radionet_No_other_episodes_available"));
        emptyView2.setText(SkinResourcesUtils.resolveString("radionet_No_podcasts_available_in_the_family_"));
        emptyView3.setText(SkinResourcesUtils.resolveString("radionet_You_haven_t_added_any_podcasts_yet_"));

        pageTitle.setText(currentItem.title.toUpperCase());
        setEmptyText(cview, SkinResourcesUtils.resolveString("radionet_No_Result"));
        showEmptyView(false);
        // Track rows show icons unless the source type equals "albums", compared
        // case-insensitively.
        tracksAdapter = new TiDalWhatsNewTracksDetailAdapter(getActivity(), -1);

        if(sourceType.toUpperCase().equals("albums".toUpperCase()))
            tracksAdapter.setShowIcons(false);
        else
            tracksAdapter.setShowIcons(true);
        tracksListView.setAdapter(tracksAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume re-requests the three lists; each callback replaces its list and adapter
        // contents rather than appending.
        radioNetData.getPodcastEpisodes(currentItem.id, episodesListener);
        radioNetData.getSimilarStations(RadiodeType.PODCAST, currentItem.id, similarListener);
        radioNetData.getStationsByFamilyPage(currentItem.familyId, StationType.PODCAST, familyListener);
    }

    // get episodes, first 3 are shown
    RadioNetGetData.ResponseLister episodesListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String id, int partnerId, List<RadioItem> stations) {
            // Counts toward the shared request total before any other work, so a result still
            // counts even if the method returns early.
            requestsDone ++;
            if (handler == null)
                return;

            // Keeps the full list for see-all and shows at most three, e.g. 10 episodes give rows
            // 0 to 2 here and all 10 on the see-all page; subList is a view, so both share the
            // same item objects.
            allEpisodes = stations;
            if(stations.size() > 3)
                topEpisodes = stations.subList(0, 3);
            else
                topEpisodes = stations;

            // set artistname to podcast name
            for (RadioItem item : allEpisodes)
                item.artist = currentItem.title;

            adapter1.setItems(topEpisodes);
            adapter1.notifyDataSetChanged();

            // An empty result hides the see-all link but keeps its space, and shows the "no other
            // episodes" text instead of the list.
            if(topEpisodes.size() == 0){
                seeAllView1.setVisibility(View.INVISIBLE);
                emptyView1.setVisibility(View.VISIBLE);
            }else {
                seeAllView1.setVisibility(View.VISIBLE);
                emptyView1.setVisibility(View.GONE);
            }
        }

        @Override
        public void onListResultWithPage(String id, int partnerId, int pageSize, List<RadioItem> stations) {

        }

        @Override
        public void onError(Throwable error) {
            // On failure only the see-all link is hidden; the empty text is left as it was, and
            // the counter check may trigger showResults.
            seeAllView1.setVisibility(View.INVISIBLE);

            requestsDone ++;
            if (requestsDone >= requestTotal)
                showResults();
        }
    };

    // get similar stations
    RadioNetGetData.ResponseLister similarListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String id, int partnerId, List<RadioItem> stations) {
            requestsDone ++;
            if (handler == null)
                return;

            // Same three-item cut as the episodes list, without touching the artist field.
            allSimilarItems = stations;
            if(stations.size() > 3)
                similarItems = stations.subList(0, 3);
            else
                similarItems = stations;

            adapter2.setItems(similarItems);
            adapter2.notifyDataSetChanged();

            if(similarItems.size() == 0){
                seeAllView2.setVisibility(View.INVISIBLE);
                emptyView2.setVisibility(View.VISIBLE);
            }else {
                seeAllView2.setVisibility(View.VISIBLE);
                emptyView2.setVisibility(View.GONE);
            }
        }

        @Override
        public void onListResultWithPage(String id, int partnerId, int pageSize, List<RadioItem> stations) {

        }

        @Override
        public void onError(Throwable error) {
            seeAllView2.setVisibility(View.INVISIBLE);

            requestsDone ++;
            if (requestsDone >= requestTotal)
                showResults();
        }
    };

    // get stations by family
    RadioNetGetData.ResponseLister familyListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String id, int partnerId, List<RadioItem> stations) {
            // Unlike the other two list listeners, this one does not touch the request counter in
            // its success path.
            allFamilyItems = stations;
            if(stations.size() > 3)
                familyItems = stations.subList(0, 3);
            else
                familyItems = stations;

            adapter3.setItems(familyItems);
            adapter3.notifyDataSetChanged();

            // An empty family list shows the "you haven't added any podcasts" text in place of the
            // list.
            if(familyItems.size() == 0){
                seeAllView3.setVisibility(View.INVISIBLE);
                emptyView3.setVisibility(View.VISIBLE);
            }else {
                seeAllView3.setVisibility(View.VISIBLE);
                emptyView3.setVisibility(View.GONE);
            }
        }

        @Override
        public void onListResultWithPage(String id, int partnerId, int pageSize, List<RadioItem> stations) {

        }

        @Override
        public void onError(Throwable error) {
            // Failure hides only the see-all link; the counter is advanced and may trigger
            // showResults.
            seeAllView3.setVisibility(View.INVISIBLE);

            requestsDone ++;
            if (requestsDone >= requestTotal)
                showResults();
        }
    };

    /**
     * Shared by all three list adapters; the more action starts playback of the tapped station
     * within the list passed by the adapter, ignoring the result.
     */
    RadionetAdapter.OnMoreItemClickListener moreItemListener = new RadionetAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreClick(int position, List<RadioItem> stations) {
            PlayRadiode.getInstance(activity).playWithListener(stations, position, new IDlnaQueryListener() {
                @Override
                public void onResult(Map result) {

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        }
    };

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        moreAlbumsButton.setOnClickListener(clickListener);
        seeAllView1.setOnClickListener(clickListener);
        seeAllView2.setOnClickListener(clickListener);
        seeAllView3.setOnClickListener(clickListener);


        // Sets the play icon from the device state as soon as listeners are attached, before any
        // request returns.
        refreshPlayButton();

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an episode row only toggles its checked flag and redraws; the flag is
                // cleared again for all episodes before opening see-all.
                topEpisodes.get(position).checked = !topEpisodes.get(position).checked;
                adapter1.notifyDataSetChanged();
            }
        });


        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Similar and family rows open a new detail page for the tapped podcast, replacing
                // this one.
                openDetailAt(position, similarItems);
            }
        });

        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetailAt(position, familyItems);
            }
        });

        albumsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAlbumAt(position);
            }
        });

        tracksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The play list holds a single item, so the only valid index is 0.
                pushToSpeaker(0);
            }
        });

        tracksAdapter.setOnMoreItemClickListener(new TiDalWhatsNewTracksDetailAdapter.OnMoreItemClickListener() {
            @Override
            public void onMoreItemClick(int position, List<TiDalTracksBaseItem> favoriteItems) {
                // Converts each track into AlbumInfo, dropping items that convert to null, and
                // passes the list with the tapped position to the popup menu; an empty or null
                // list shows nothing.
                if(favoriteItems != null && favoriteItems.size() > 0){

                    int len = favoriteItems.size();
                    List<AlbumInfo> result = new ArrayList<AlbumInfo>();
                    for(int i = 0; i < len; ++i){
                        AlbumInfo item = TiDalTracksBaseItem.toAlbumInfo(favoriteItems.get(i));
                        if(item != null)
                            result.add(item);
                    }
                    // Set data, open popup menu
                    setAlbumInfos(result, position);
                    // Delete option
                    setDelOption(false);
                    // Favorite option
                    setFavoriteOption();
                    // Tidal inherit
                    setTidalInherit(true);
                    // Show singer name
                    setSingerOption(true);
                    // Show album name
                    setAlbumOption(true);
                    // pop up dlg
                    showDlg(tracksListView);
                }
            }
        });
	}

    @Override
    public void initUtils() {
        initExtras();
    }

    private void initExtras() {
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Back pops the fragment stack; the other navigation branches add a page with
                // back-stack enabled and detach this fragment so its view is kept for return.
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragPodcastDetail.this);
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == presetButton) {
                presetAlbums(v);
            } else if (v == heartButton) {
                // The heart acts on the current isFavorite value; the value flips only in the
                // success callbacks, so a failed request leaves it unchanged.
                if (isFavorite)
                    removeFavorite();
                else
                    addFavorite();
            } else if (v == moreAlbumsButton) {
                FragTabOtherAlbumsMoreInfo frag = new FragTabOtherAlbumsMoreInfo();
                // Passes the already-filtered album list, which is null if the albums request has
                // not returned yet.
                frag.setData(otherAlbums, sourceType);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (v == seeAllView1) {
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                // Clears the checked flags set by episode row taps so the see-all page starts with
                // none selected.
                for(RadioItem item : allEpisodes)
                    item.checked = false;
                frag.setData(allEpisodes, currentItem.title, RadiodeType.EPISODE);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragPodcastDetail.this);
            }else if(v == seeAllView2){
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                frag.setData(allSimilarItems, SkinResourcesUtils.resolveString("radionet_Similar_podcasts"), RadiodeType.PODCAST);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragPodcastDetail.this);
            }else if(v == seeAllView3){
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                frag.setData(allFamilyItems, SkinResourcesUtils.resolveString("radionet_Podcasts_in_Family"), RadiodeType.PODCAST);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragPodcastDetail.this);
            }
        }
    };

    /**
     * @Title: addFavorite
     * @Description: Add favorite
     */
    private void addFavorite() {
        // Shows a loading dialog, with a 15-second fallback that hides it even if no callback ever
        // arrives; the callbacks hide it earlier.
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
            id = "" + currentItem.songId;
        }else{
            id = currentItem.keyword;
        }

        // The bookmark is keyed by the station id; the result goes to favoriteAddListener.
        RadioNetGetData.addStationBookmark(activity, currentItem.id, favoriteAddListener);

    }

    /**
     * @Title: removeFavorite
     * @Description: Delete favorite
     */
    private void removeFavorite() {

        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Deleting____"));
        // Same 15-second fallback as addFavorite, for the delete request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);
        showEmptyView(false);

        String id = "";

        if (sourceType.equals("albums")) {
            id = "" + currentItem.albumId;
            if (currentItem.albumId == 0) {
                id = "" + currentItem.songId;
            }
        }else{
            id = currentItem.keyword;
        }

        // Removes the bookmark by station id; favoriteRemoveListener updates the state and heart
        // icon.
        RadioNetGetData.removeStationBookmark(activity, currentItem.id, favoriteRemoveListener);
    }

    private TiDalRequestAction.IOnTiDalRequestStatusListener favoriteRemoveListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
        @Override
        public void onResult(String result) {
            // Results are posted through the handler so view and state changes run on the thread
            // the fragment was created on.
            if (handler != null)
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                // Flipping rather than assigning false relies on isFavorite having been true when
                // removal started.
                isFavorite = !isFavorite;
                heartButton.setBackgroundResource(R.drawable.select_icon_heart);

                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Delete_Success"));
                FragTiDalMain.setupPullToRefresh();
                    }
                });
        }
        @Override
        public void onError(Throwable error) {
            if (handler != null)
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Delete_Failed"));

                    }
                });
        }
    };

    /**
     * @ClassName: IOnTiDalRequestStatusListener
     * @Description: Add favorites callback
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener favoriteAddListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
        @Override
        public void onResult(String result) {
            if (handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        isFavorite = !isFavorite;
                        // The selected heart drawable marks the podcast as bookmarked;
                        // updateFavoriteButton uses the same drawable for that state.
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);

                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Added_Successfully"));
                        FragTiDalMain.setupPullToRefresh();
                    }
                });
        }
        @Override
        public void onError(Throwable error) {
            if (handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Add_Failedy"));
                    }
                });
        }
    };

    private void presetAlbums(View view) {

        // Builds a one-item list from currentItem and converts it to AlbumInfo the same way
        // pushToSpeaker does.
        List<RadioItem> listPlay = new ArrayList<>();
        listPlay.add(currentItem);

        if (listPlay == null || listPlay.size() <= 0)
            return;
        List<AlbumInfo> result = new ArrayList<AlbumInfo>();
        int len = listPlay.size();
        for (int i = 0; i < len; ++i) {
            AlbumInfo item = RadioItem.toAlbumInfo(listPlay.get(i));
            if (item != null)
                result.add(item);
        }
        String albumId = "";
            albumId = currentItem.keyword;

        // Metadata for the preset is built from the same AlbumInfo conversion and stored as the
        // item's extra.
        String extra = XmlAlbumInfo.createMetadata(RadioItem.toAlbumInfo(currentItem), true);
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.view = view;
        item.createdAt = 0;
        // The stream URL goes into imageUrl and the artwork URI into source; subtitle carries the
        // URL XML-escaped because it is embedded in XML metadata.
        item.imageUrl = currentItem.url;
        item.name = currentItem.title;
        item.position = 0;
        item.type = 0;
        item.source = currentItem.albumArtUri;
        item.albums = result;
        item.songId = currentItem.title;
        item.stationId = "RadioNet";
        item.subtitle = PlayQueueXmlCreator.XMLUtil.escapeXml(currentItem.url);
        item.extra = extra;
        item.enabled = false;
        // doPresetAlbums is inherited and receives the fully filled item, including the view that
        // was tapped.
        doPresetAlbums(item);
    }

    private void pushToSpeaker(final int position) {
        List<RadioItem> listPlay = new ArrayList<>();
        listPlay.add(currentItem);

        if (listPlay == null || listPlay.size() <= 0)
            return;
        // A play log is reported on every call, even when the item is already playing and nothing
        // is pushed.
        new RadioNetGetData().reportPlaylogDefault(activity, currentItem, null);

        // If the device already plays this item, no queue is pushed and only the menu page is
        // shown; position must be 0 because the list holds one item.
        if (isPlayingItem(listPlay.get(position))) {
            showMusicLoading(false);
        } else {
            List<AlbumInfo> result = new ArrayList<AlbumInfo>();
            int len = listPlay.size();
            for (int i = 0; i < len; ++i) {
                AlbumInfo item = RadioItem.toAlbumInfo(listPlay.get(i));
                if (item != null)
                    result.add(item);
            }
            String albumId = "";
            if (currentItem instanceof RadioItem) {
                albumId = currentItem.keyword;
            }else{
                albumId = "" + currentItem.songId;
            }

            SourceItemBase sourceItem = new SourceItemBase();
            // For podcasts the pushed AlbumInfo gets artist set to the podcast title and title set
            // to item.artist, which isPlayingItem later compares against to recognise this item.
            if (currentItem.type.contains(RadiodeType.PODCAST)) {
                sourceItem.name = currentItem.artist;
                result.get(position).artist = currentItem.title;
                result.get(position).title = currentItem.artist;
                sourceItem.source = "RadioNet";
                sourceItem.searchUrl = currentItem.url;
                sourceItem.loaded = true;
            } else {
                sourceItem.name = currentItem.title;
                sourceItem.source = "RadioNet";
                sourceItem.searchUrl = currentItem.url;
                sourceItem.loaded = true;
            }

            // Pushes a queue named after the source item starting at position; a successful result
            // refreshes the play button, errors are ignored.
            MusicPushHelper.pushPlayQueue(
                    sourceItem, result, position,
                    new IDlnaQueryListener() {
                        @Override
                        public void onResult(Map result) {
                            refreshPlayButton();
                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    });
            // Shows the menu page and a loading dialog that hides itself after three seconds.
            showMusicLoading(true);
        }
    }

    private void openDetailAt(int position, List<RadioItem> data) {
        FragPodcastDetail frag = new FragPodcastDetail();
        // A nested page always gets the "playlists" source type, so its tracks show icons;
        // setPodcast also resets the shared request counters.
        frag.setPodcast(data.get(position), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag,
                frag, true);
        FragTabUtils.detachFragment(getActivity(), FragPodcastDetail.this);
    }

    private void openAlbumAt(int position) {
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = otherAlbums.get(position);
        // The album id is copied from songId before handing the item to the album tracks page,
        // matching the mapping done in albumsListener.
        item.albumId = item.songId;
        frag.setItemAndSource(item, "albums");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag,
                frag, true);
    }

    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // Without a selected device the button does nothing.
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;

        // Status cycle for the current item: STOPPED or PAUSED_PLAYBACK calls play and becomes
        // PLAYING, PLAYING calls pause and becomes PAUSED_PLAYBACK; any other status sends no
        // command and is stored unchanged.
        if (isPlayingItem(currentItem)) {
            String status = deviceInfoExt.getPlayStatus();
            if (status.equals("STOPPED")) {
                WAApplication.instance.getDlnaServiceProvider().play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                WAApplication.instance.getDlnaServiceProvider().pause();
                status = "PAUSED_PLAYBACK";
            } else if(status.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getDlnaServiceProvider().play();
                status = "PLAYING";
            }

            // The new status is written to the device info right away so the icon changes before
            // the device reports back.
            deviceInfoExt.setPlayStatus(status);
            updatePlayButton(status);
        } else {
            pushToSpeaker(0);
        }
    }

    private void updatePlayButton(final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // STOPPED and PAUSED_PLAYBACK use the pause drawable, PLAYING the play drawable;
                // any other status leaves the icon as it was.
                if (status.equals("STOPPED"))
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                else if (status.equals("PLAYING"))
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                else if (status.equals("PAUSED_PLAYBACK"))
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }
        });
    }

    public void refreshPlayButton() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(deviceItem == null)
            return;
        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;

        if (isPlayingItem(currentItem)) {
            // Only the item the device is playing shows its live status; any other item shows the
            // STOPPED icon.
            updatePlayButton(deviceInfoExt.getPlayStatus());
        } else {
            updatePlayButton("STOPPED");
        }
    }

    /**
     * Shows the other albums and the tracks once they are loaded.
     */
    private void showResults() {

        // Either list counts as empty when it is null or has no items, so a request that has not
        // returned yet counts as empty.
        final boolean noAlbums = otherAlbums == null || otherAlbums.size() == 0;
        final boolean noTracks = podcastTracks == null || podcastTracks.size() == 0;

        // With nothing to show, only the loading dialog is closed and the sections keep their
        // current visibility.
        if (noAlbums && noTracks) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        } else {
            if (handler != null)
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Each section is shown or hidden on its own; track results also refresh
                        // the play button so it matches the new rows.
                        if (noAlbums)
                            albumsContainer.setVisibility(View.GONE);
                        else {
                            albumsContainer.setVisibility(View.VISIBLE);
                            albumsGridAdapter.setItems(otherAlbums);
                            albumsGridAdapter.notifyDataSetChanged();
                        }
                        if (noTracks)
                            tracksListView.setVisibility(View.GONE);
                        else {
                            tracksListView.setVisibility(View.VISIBLE);
                            tracksAdapter.setItems(podcastTracks);
                            tracksAdapter.notifyDataSetChanged();
                            refreshPlayButton();
                        }
                    }
                });
        }
    }


    /********************************************************************
     * 检查是否收藏
     *******************************************************************/
    private void loadFavoriteState() {
        // Reads podcast bookmarks and sets the heart from them; on error the flag stays false and
        // the icon is left unchanged.
        RadioNetGetData.getBookmarks(activity, RadiodeType.PODCAST, new RadioNetGetData.ResponseLister() {
            @Override
            public void onListResult(String id, int partnerId, List<RadioItem> stations) {
                isFavorite = checkFavorite(stations);
                updateFavoriteButton();
            }

            @Override
            public void onListResultWithPage(String id, int partnerId, int pageSize, List<RadioItem> stations) {

            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    private boolean checkFavorite(List<RadioItem> items) {
        // Keeps the fetched list and scans it for an item whose id equals currentItem's; a null
        // list gives false.
        favoriteItems = items;
        if (favoriteItems != null) {
            int len = favoriteItems.size();
            for (int i = 0; i < len; ++i) {
                RadioItem item = favoriteItems.get(i);
                if (currentItem.id.equals(item.id)){
                    return true;
                }
            }
        }
        return false;
    }

    private void updateFavoriteButton() {
        if (handler != null)
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The two heart drawables match the favorite flag; the remove callback uses a
                    // third drawable after deletion.
                    if (isFavorite) {
                        heartButton
                                .setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    } else {
                        heartButton
                                .setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                    }

                }
            });
    }

    /********************************************************************
     * 搜索tidal获取数据
     *******************************************************************/
    private void searchTidal() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Searching"));
        // Search loading dialog with a 20-second fallback hide, in case neither the track nor the
        // album callback closes it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);
        showEmptyView(false);

        String id = "";

        // currentItem is declared as RadioItem, so any non-null value takes the keyword branch.
        if (currentItem instanceof RadioItem) {
            id = currentItem.keyword;
        }
        else {
            id = "" + currentItem.songId;
        }

        // Loads tracks for the source type at 320x320 using the shared static offset and the
        // item's extra; tracksDetailListener stores the result.
        TiDalRequestAction.loadPagedTracks(sourceType, "320x320", id, offset, currentItem.extra, tracksDetailListener);
    }

    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener
            = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String id, final int totalItems, final List<TiDalTracksBaseItem> tracks) {
            requestsDone ++;
            if (handler == null)
                return;

            // Stored even when null; showResults treats null the same as an empty list.
            podcastTracks = tracks;

            // Only the callback that brings the count up to the total closes loading and fills the
            // sections, e.g. with a total of 2 the second finished request does it.
            if (requestsDone >= requestTotal) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                showResults();
            }
        }

        @Override
        public void onError(Throwable error) {
            requestsDone ++;
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                // On error the counter check runs on the handler thread and also needs
                // tracksAdapter, which exists once initView has run.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (tracksAdapter != null && requestsDone >= requestTotal) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showResults();
                        }
                    }
                });
            }
        }
    };

    TiDalRequestAction.IOnTiDalRequestTracksDetailListener albumsListener
            = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
        @Override
        public void onTracksLoaded(String id, final int totalItems, final List<TiDalTracksBaseItem> tracks) {
            requestsDone ++;
            if (handler == null)
                return;

            // Each album's albumId is set from songId first, so the comparison with
            // currentItem.albumId uses the same field for both.
            if (tracks != null) {
                for (int i = 0; i < tracks.size(); ++i) {
                    TiDalTracksBaseItem item = tracks.get(i);
                    item.albumId = item.songId;
                    if (item.albumId == currentItem.albumId) {
                        // Removes the current album from the list; the loop stops right after
                        // removal because later indices shift, e.g. 5 albums with a match at index
                        // 2 leave 4.
                        tracks.remove(item);
                        break;
                    }
                }
            }

            // A null result is kept as null, and showResults then hides the albums section.
            otherAlbums = tracks;

            if (requestsDone >= requestTotal) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                showResults();
            }
        }

        @Override
        public void onError(Throwable error) {
            requestsDone ++;
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (tracksAdapter != null && requestsDone >= requestTotal) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showResults();
                        }
                    }
                });
            }
        }
    };

    private boolean isPlayingItem(RadioItem item) {
        boolean result = false;

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
            // Needs a selected device; matches when the device's current title equals item.artist
            // and its play URI equals item.url, so both must match.
            if (deviceInfoExt.albumInfo.title.equals(item.artist)
                    && deviceInfoExt.albumInfo.playUri.equals(item.url)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The host activity must be a MusicContentPagersActivity, since the menu page is opened
     * through it before the optional loading dialog.
     */
    @Override
    public void showMusicLoading(boolean savePlay) {
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
        if (savePlay) {
            WAApplication.instance.showLoading(getActivity(), true,
                    SkinResourcesUtils.resolveString("radionet_Loading____"));
            // The loading dialog closes itself after three seconds whether or not playback starts.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3 * 1000);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // A fragment-hide menu message re-runs showResults with whatever tracks and albums are
        // loaded.
        if (data instanceof MessageMenuObject
                && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            showResults();
        }
        if (data instanceof MessageAlbumObject
                && ((MessageAlbumObject) data).getType().equals(
                MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {

            // Play-status messages may arrive off the UI thread, so the play icon and the three
            // lists are redrawn on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPlayButton();
                    adapter1.notifyDataSetChanged();
                    adapter2.notifyDataSetChanged();
                    adapter3.notifyDataSetChanged();
                }
            });
        }
    }
}
