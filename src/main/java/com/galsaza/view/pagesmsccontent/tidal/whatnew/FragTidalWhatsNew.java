/*
 * Builds a "What's New" page that browses a Tidal catalogue in three sections: playlists, albums
 * and tracks. Each onResume shows a loading dialog and requests the main category list. From that
 * list it picks the first featured category flagged for each of the three kinds and sends up to
 * three detail requests. pendingRequestCount and finishedRequestCount count those requests, and
 * once every request has answered, refreshSections fills the adapters and shows the sections. Taps
 * on items open detail fragments or start playback, and in alarm mode a track tap hands an alarm
 * context to the host activity instead. handler63 carries callback results and loading timeouts
 * onto its own thread.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragTidalWhatsNew extends FragTidalBase implements IInitView, Observer {
    /**
     * Static, so every instance shares it. It is never changed here and stays 0, the offset used
     * both in the detail requests and in the play-queue URL built in playTrackAt.
     */
    private static int requestOffset = 0;
    // 已发起的详情请求数与已返回的请求数，全部返回后刷新界面
    private int pendingRequestCount = 0;
    /**
     * The sections refresh when finishedRequestCount >= pendingRequestCount. For example, with
     * three kinds found, pending is 3, and the third callback, success or error, triggers
     * refreshSections.
     */
    private int finishedRequestCount = 0;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment. It queues request results, the start of the main request and the delayed
     * loading-hide runnables.
     */
    private Handler handler63 = new Handler();

    private Resources resources = null;

    private LinearLayout playlistsContent = null;
    private RelativeLayout playlistsTitleLayout = null;
    private TextView playlistsGroupTitle = null;
    private TextView playlistsMore = null;
    private ExpendGridView playlistsGrid = null;

    private LinearLayout albumsContent = null;
    private RelativeLayout albumsTitleLayout = null;
    private TextView albumsGroupTitle = null;
    private TextView albumsMore = null;
    private ExpendGridView albumsGrid = null;

    private LinearLayout tracksContent = null;
    private RelativeLayout tracksTitleLayout = null;
    private TextView tracksGroupTitle = null;
    private TextView tracksMore = null;
    private ExpendListView tracksList = null;

    private LinearLayout contentLayout = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Holds the main categories from the last non-empty load. playTrackAt scans it for the tracks
     * category, and it is handed whole to the More fragments.
     */
    private List<TiDalMainBaseItem> featuredItems = null;
    /**
     * These three lists are replaced wholesale by tracksDetailListener according to categoryType.
     * The click handlers index them with adapter positions, so they must match what the adapters
     * were given.
     */
    private List<TiDalTracksBaseItem> playlistItems = null;
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;

    private TiDalWhatsNewGridViewAdapter playlistsAdapter = null;
    private TiDalWhatsNewGridViewAdapter albumsAdapter = null;
    private TiDalWhatsNewListViewAdapter tracksAdapter = null;

    /**
     * Handles the per-row more action on the tracks list by converting the rows to AlbumInfo and
     * skipping null conversions. Position i is passed on unchanged, so it lines up with
     * albumsItems only when no conversion returned null.
     */
    TiDalWhatsNewListViewAdapter.OnMoreItemClickListener moreItemClickListener = new TiDalWhatsNewListViewAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreItemClick(int i, List<TiDalTracksBaseItem> items) {
            if (items != null && items.size() > 0) {
                int count = items.size();
                List<AlbumInfo> albumsItems = new ArrayList<>();
                for (int ii = 0; ii < count; ++ii) {
                    AlbumInfo item = TiDalTracksBaseItem.toAlbumInfo(items.get(ii));
                    if (item != null) {
                        albumsItems.add(item);
                    }
                }

                // The base-class options are set first (delete off, favorite, Tidal inherit,
                // singer and album on) and the next-play status after them. The dialog is shown
                // last, with tracksList passed to showDlg.
                setAlbumInfos(albumsItems, i);
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);

                setNextPlayOptionStatus();
                showDlg(tracksList);

            }
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview survives detach, so the layout is inflated and wired only once and later calls
        // return the same tree. The order matters: bindSlots needs the views and adapters from
        // initView, and initUtils tints icons using the resources field that initView sets.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_universe, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The top-right button is forced visible here, and clickListener opens the search page
        // from it.
        moreButton.setVisibility(View.VISIBLE);
        // 初始化页面View
        initPageView(cview);

        // 设置标题
        titleView.setText(SkinResourcesUtils.resolveString("tidal_What_s_New").toUpperCase());

        ////////////////////////////////////////////////////////////////////////////////////////////
        // 初始化playlists
        playlistsContent = (LinearLayout) cview.findViewById(R.id.content_playlists);
        playlistsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
        playlistsGroupTitle = (TextView) cview.findViewById(R.id.grounp_playlists);
        playlistsMore = (TextView) cview.findViewById(R.id.vmore_playlists);
        playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);

        // 设置More按钮的Title
        playlistsMore.setText(SkinResourcesUtils.resolveString("tidal_More"));

        // Playlists的GridViewAdapter
        playlistsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "playlists", 4);
        // All three sections start as GONE, and only refreshSections reveals a section once its
        // list is non-empty.
        playlistsGrid.setAdapter(playlistsAdapter);

        // 设置playlists的title
        playlistsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Playlists").toUpperCase());
        playlistsContent.setVisibility(View.GONE);

        ////////////////////////////////////////////////////////////////////////////////////////////
        // 初始化albums
        albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumsGroupTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        albumsMore = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);

        // 设置More按钮的Title
        albumsMore.setText(SkinResourcesUtils.resolveString("tidal_More"));

        // Albums的GridViewAdapter
        albumsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "albums", 4);
        albumsGrid.setAdapter(albumsAdapter);

        // 设置albums的title
        albumsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Albums").toUpperCase());
        albumsContent.setVisibility(View.GONE);

        ////////////////////////////////////////////////////////////////////////////////////////////
        // 初始化tracks
        tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
        tracksTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        tracksGroupTitle = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksMore = (TextView) cview.findViewById(R.id.vmore_tracks);
        tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);

        // 设置More按钮的Title
        tracksMore.setText(SkinResourcesUtils.resolveString("tidal_More"));

        // Tracks的ListViewAdapter
        tracksAdapter = new TiDalWhatsNewListViewAdapter(getActivity(), 10);
        // bAlarmMode comes from the base class and is passed to the tracks adapter before the list
        // is attached.
        tracksAdapter.setHideMoreButton(bAlarmMode);
        tracksList.setAdapter(tracksAdapter);

        // 设置tracks的title
        tracksGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Tracks").toUpperCase());
        tracksContent.setVisibility(View.GONE);

        // 空视图
        contentLayout = (LinearLayout) cview.findViewById(R.id.layout_content);
        // setEmptyVisible toggles these two containers as a pair: exactly one of contentLayout and
        // emptyLayout is visible after each call.
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(SkinResourcesUtils.resolveString("tidal_NO_Result"));
    }

    @Override
    public void bindSlots() {
        // One listener serves all five buttons and tells them apart by view identity in
        // clickListener.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        playlistsMore.setOnClickListener(clickListener);
        albumsMore.setOnClickListener(clickListener);
        tracksMore.setOnClickListener(clickListener);

        // Grid and list adapters report a position, which the handlers use as an index into
        // playlistItems, albumItems or trackItems.
        playlistsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int idx) {
                openPlaylistDetail(idx);
            }
        });

        albumsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int idx) {
                openAlbumDetail(idx);
            }
        });

        tracksAdapter.setItemClickListener(new TiDalWhatsNewListViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int idx) {
                playTrackAt(idx);
            }
        });
        tracksAdapter.setOnMoreItemClickListener(moreItemClickListener);

    }

    private void playTrackAt(int index) {
        // Playback is attempted in alarm mode or when the tapped track is not the one the current
        // device reports. Otherwise only the menu page is shown, with no loading dialog.
        if (bAlarmMode || !isCurrentDeviceItem(trackItems.get(index))) {
            if (trackItems != null && trackItems.size() > 0) {
                // Every track is converted, not just the tapped one, so the whole section becomes
                // the queue and index selects the starting track.
                int count = trackItems.size();
                List<AlbumInfo> albumsItems = new ArrayList<AlbumInfo>();
                for (int i = 0; i < count; ++i) {
                    AlbumInfo item = TiDalTracksBaseItem.toAlbumInfo(trackItems.get(i));
                    if (item != null) {
                        albumsItems.add(item);
                    }
                }

                // The page title, which initView set to the uppercased What's New text, becomes
                // the queue source name.
                final String title = titleView.getText().toString();

                // 找到第一个带tracks的featured项
                boolean found = false;
                int sIndex = -1;
                // This uses the same rule as requestFeaturedDetails, the first category with
                // hasTracks, so the queue URL points at the category the tracks section was loaded
                // from. For example, with featured [A(no tracks), B(tracks)], sIndex is 1 and the
                // URL uses B.title. If no category has tracks, nothing is played.
                for (int i = 0; i < featuredItems.size(); ++i) {
                    TiDalMainBaseItem item = featuredItems.get(i);
                    if (item != null && item.hasTracks) {
                        sIndex = i;
                        found = true;
                        break;
                    }
                }

                if (found) {
                    TiDalMainBaseItem item = featuredItems.get(sIndex);
                    if (item != null) {
                        // The URL asks for offset requestOffset and 50 items, the same page size
                        // used when the section was loaded.
                        String url = TiDalRequestURLContent.categoryUrl("featured", item.title, "tracks", requestOffset, 50);
                        SourceItemBase source = new SourceItemBase();
                        source.name = title;
                        source.source = "Tidal";
                        source.searchUrl = url;
                        // loaded is false because only the URL is stored, and the tracks
                        // themselves are passed separately to pushPlayQueue.
                        source.loaded = false;

                        if (bAlarmMode) {
                            // In alarm mode the source name becomes "<track title> - <What's New
                            // text>" and is used as the alarm key in setAlarmSource.
                            String tTitle = trackItems.get(index).title + " - " + SkinResourcesUtils.resolveString("tidal_What_s_New");
                            source.name = tTitle;
                            setAlarmSource(source, index);
                        } else {
                            MusicPushHelper.pushPlayQueue(source, albumsItems, index);
                            // After pushing the queue, the menu page is shown along with a loading
                            // dialog that hides itself after 3 seconds.
                            showLoadingDialog(true);
                        }
                    }
                }
            }
        } else {
            showLoadingDialog(false);
        }
    }

    private void setAlarmSource(SourceItemBase source, int selectedIndex) {

        // lastPlayIndex is stored one-based: tapping the first row (index 0) stores 1. The alarm
        // context is keyed by source.name. The cast requires the host activity to be
        // AlarmMusicSelectActivity whenever this runs.
        ListInfoItem listInfoItem = new ListInfoItem();
        listInfoItem.searchUrl = source.searchUrl;
        listInfoItem.lastPlayIndex = selectedIndex + 1;
        String src = "Tidal";
        AlarmContextItem item = new AlarmContextItem(src, listInfoItem);
        item.setKey(source.name);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.applyAlarmContext(item);
    }

    private void openAlbumDetail(int index) {
        // Opens the album detail page. The item is rebuilt by fromAlbumInfo, and its albumId is
        // copied into detailId before it is handed over with source "albums".
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item;
        item = new TiDalTracksBaseItem();
        item = TiDalTracksBaseItem.fromAlbumInfo(albumItems.get(index));
        item.detailId = item.albumId;
        frag.setItemAndSource(item, "albums");

        // The detail fragment is added into R.id.vfrag with the back-stack flag, then this
        // fragment is detached. Its cached cview is reused when it comes back, and onResume
        // reloads the data.
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), this);
    }

    private void openPlaylistDetail(int index) {
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item;
        item = new TiDalTracksBaseItem();
        // The list's own element is passed, not a copy, so changes the detail page makes to it are
        // visible here too.
        item = playlistItems.get(index);
        frag.setItemAndSource(item, "playlists");

        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), this);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Back pops through FragTabUtils.popBackStack2, and the top-right button opens the
            // Tidal search page.
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());

            } else if (v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalWhatsNew.this);

            } else if (v == playlistsMore) {
                FragTabWhatsNewGridViewTracks frag = new FragTabWhatsNewGridViewTracks();
                String playlists = SkinResourcesUtils.resolveString("tidal_Playlists");
                // Each More page gets all featured categories, a title formed as "<page title>:
                // <section name>", and a type string naming the section. Playlists and albums use
                // the grid fragment, and tracks uses the list fragment.
                frag.setData(featuredItems, titleView.getText().toString() + ": " + playlists, "playlists");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalWhatsNew.this);

            } else if (v == albumsMore) {
                FragTabWhatsNewGridViewTracks frag = new FragTabWhatsNewGridViewTracks();
                String playlists = SkinResourcesUtils.resolveString("tidal_Albums");
                frag.setData(featuredItems, titleView.getText().toString() + ": " + playlists, "albums");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalWhatsNew.this);

            } else if (v == tracksMore) {
                FragTabWhatsNewListViewTracks frag = new FragTabWhatsNewListViewTracks();
                String playlists = SkinResourcesUtils.resolveString("tidal_Tracks");
                frag.setTabItems(featuredItems, titleView.getText().toString() + ": " + playlists, "tracks");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalWhatsNew.this);
            }
        }
    };

    @Override
    public void initUtils() {
        // The base setup runs before the tints are applied.
        super.initUtils();
        applyIconTints();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a detail or More page fetches the categories
        // again.
        loadWhatsNew();
    }


    private void loadWhatsNew() {
        // The loading dialog gets a 20-second fallback hide. The runnable is not removed when data
        // arrives, so it may fire later and hide again.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
        handler63.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);

        showEmptyView(false);

        // Posting the request defers it until after the current message on handler63's queue, so
        // the view updates above are done first.
        handler63.post(new Runnable() {
            @Override
            public void run() {
                TiDalRequestAction.loadMainCategories(mainDetailsListener);
            }
        });
    }

    /**
     * Both callbacks post their work to handler63, so featuredItems and the views are changed on
     * the handler's thread. A non-empty list starts the detail requests, while an empty or null
     * list shows the empty view.
     */
    TiDalRequestAction.IOnTiDalRequestMainDetailsListener mainDetailsListener =
            new TiDalRequestAction.IOnTiDalRequestMainDetailsListener() {
                @Override
                public void onMainItemsLoaded(final List<TiDalMainBaseItem> items) {
                    if (handler63 == null) {
                        WAApplication.instance.showLoading(getActivity(), false, null);

                    } else {
                        handler63.post(new Runnable() {
                            @Override
                            public void run() {
                                if (items != null && items.size() > 0) {
                                    setEmptyVisible(false);
                                    featuredItems = items;
                                    requestFeaturedDetails(items);
                                } else {
                                    setEmptyVisible(true);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // On failure the loading dialog is hidden and the empty view is shown. No
                    // detail requests are sent, so the sections stay hidden.
                    if (handler63 == null) {
                        WAApplication.instance.showLoading(getActivity(), false, null);

                    } else {
                        handler63.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                setEmptyVisible(true);
                            }
                        });
                    }
                }
            };

    /**
     * A single pass picks the first category index for each kind, and one category can serve
     * several kinds. For example, [X(playlists, albums), Y(tracks)] gives playlistIndex 0,
     * albumIndex 0 and trackIndex 1, and pending rises by 3. All increments happen before any
     * request is sent, so an early callback cannot meet the refresh condition too soon.
     */
    private void requestFeaturedDetails(List<TiDalMainBaseItem> items) {
        boolean foundPlaylist = false;
        boolean foundAlbum = false;
        boolean foundTrack = false;

        int playlistIndex = -1;
        int albumIndex = -1;
        int trackIndex = -1;

        if (items != null && items.size() > 0) {
            int count = items.size();
            for (int i = 0; i < count; ++i) {
                TiDalMainBaseItem item = items.get(i);
                if (item != null) {
                    if (!foundPlaylist && item.hasPlaylists) {
                        ++pendingRequestCount;
                        foundPlaylist = true;
                        playlistIndex = i;
                    }

                    if (!foundAlbum && item.hasAlbums) {
                        ++pendingRequestCount;
                        foundAlbum = true;
                        albumIndex = i;
                    }

                    if (!foundTrack && item.hasTracks) {
                        ++pendingRequestCount;
                        foundTrack = true;
                        trackIndex = i;
                    }
                }
            }

            // Each kind asks for its own image size string and 50 items from offset requestOffset.
            // All three share tracksDetailListener, which tells them apart by categoryType. If no
            // category has any flag, nothing is sent.
            if (foundPlaylist) {
                TiDalRequestAction.loadPlaylistTracks("featured",
                        items.get(playlistIndex).title,
                        "playlists",
                        "320x214",
                        requestOffset,
                        50,
                        tracksDetailListener);
            }

            if (foundAlbum) {
                TiDalRequestAction.loadPlaylistTracks("featured",
                        items.get(albumIndex).title,
                        "albums",
                        "160x160",
                        requestOffset,
                        50,
                        tracksDetailListener);
            }

            if (foundTrack) {
                TiDalRequestAction.loadPlaylistTracks("featured",
                        items.get(trackIndex).title,
                        "tracks",
                        "320x320",
                        requestOffset,
                        50,
                        tracksDetailListener);
            }
        }
    }

    private void refreshSections() {
        // A section counts as present only when its list is non-null and non-empty.
        boolean shouldShowPlaylists = !(playlistItems == null || playlistItems.size() == 0);
        boolean shouldShowAlbums = !(albumItems == null || albumItems.size() == 0);
        boolean shouldShowTracks = !(trackItems == null || trackItems.size() == 0);

        // When all three are missing, the page shows the empty view instead of three hidden
        // sections. Both branches hide the loading dialog.
        if (!shouldShowPlaylists && !shouldShowAlbums && !shouldShowTracks) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            setEmptyVisible(true);

        } else {
            if (!shouldShowPlaylists) {
                playlistsContent.setVisibility(View.GONE);

            } else {
                playlistsContent.setVisibility(View.VISIBLE);
                // Each visible section receives its list reference directly and is notified to
                // redraw.
                playlistsAdapter.setItems(playlistItems);
                playlistsAdapter.notifyDataSetChanged();
            }

            if (!shouldShowAlbums) {
                albumsContent.setVisibility(View.GONE);

            } else {
                albumsContent.setVisibility(View.VISIBLE);
                albumsAdapter.setItems(albumItems);
                albumsAdapter.notifyDataSetChanged();
            }

            if (!shouldShowTracks) {
                tracksContent.setVisibility(View.GONE);

            } else {
                tracksContent.setVisibility(View.VISIBLE);
                tracksAdapter.setItems(trackItems);
                tracksAdapter.notifyDataSetChanged();
            }

            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener =
            new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
                @Override
                public void onTracksLoaded(String categoryType, int categoryID, final List<TiDalTracksBaseItem> items) {
                    // Every callback is counted, including categories it does not recognise. That
                    // way one failed or odd response still lets the refresh happen once the rest
                    // return.
                    ++finishedRequestCount;

                    if (handler63 != null) {
                        // An unmatched categoryType leaves all three lists untouched. A kind whose
                        // request failed keeps its previous list, or stays null on a first load
                        // and is then hidden.
                        if (categoryType.equals("playlists")) {
                            playlistItems = items;
                        } else if (categoryType.equals("albums")) {
                            albumItems = items;
                        } else if (categoryType.equals("tracks")) {
                            trackItems = items;
                        }

                        // refreshSections is called here directly rather than posted through
                        // handler63.
                        if (finishedRequestCount >= pendingRequestCount) {
                            refreshSections();
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Errors count toward completion just like successes. For example, with
                    // pending 3 and the albums request failing, the third callback still
                    // refreshes, showing playlists and tracks.
                    ++finishedRequestCount;
                    if (finishedRequestCount >= pendingRequestCount) {
                        refreshSections();
                    }
                }
            };

    /**
     * Returns true only when title, album and artist all equal the device's current album info
     * under case-sensitive String.equals. With no current device it returns false.
     */
    private boolean isCurrentDeviceItem(TiDalTracksBaseItem item) {
        boolean result = false;

        DeviceItem ddItem = WAApplication.instance.currentDevice;
        if (ddItem != null) {
            DeviceInfoExt ext = ddItem.deviceInfoExt;
            if (ext.albumInfo.title.equals(item.title) &&
                ext.albumInfo.album.equals(item.album) &&
                ext.albumInfo.artist.equals(item.artist)) {
                result = true;
            }
        }

        return result;
    }

    private void showLoadingDialog(boolean showLoading) {
        // The host must be MusicContentPagersActivity. The menu page is always shown, and the
        // optional loading dialog hides itself after 3 seconds.
        MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
        activity.showMenuPageAnimated(true);
        if (showLoading) {
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));

            handler63.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3 * 1000);
        }
    }

    private void setEmptyVisible(boolean show) {
        if (show) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && handler63 != null) {
                handler63.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    private void applyIconTints() {
        // Section icons are tinted with iconColor, while titles, More labels and the More arrow
        // use textColor.
        int color = GlobalUIConfig.textColor;
        int tintColor = GlobalUIConfig.iconColor;
        Drawable icon;
        Drawable moreIcon;

        // Each icon gets bounds from its minimum size before setCompoundDrawables, which draws a
        // drawable only once its bounds are set. If tinting returns null, the icon is skipped but
        // the text color is still applied.
        icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
        icon = SkinResourcesUtils.tintDrawableWithColor(
                WAApplication.instance,
                icon,
                tintColor);

        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            playlistsGroupTitle.setCompoundDrawables(icon, null, null, null);
        }

        playlistsGroupTitle.setTextColor(color);

        // One tinted moreIcon instance is shared by all three More labels as a trailing drawable,
        // and its bounds are reset to the same values before each use.
        moreIcon = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        moreIcon = SkinResourcesUtils.tintDrawableWithColor(
                WAApplication.instance,
                moreIcon,
                GlobalUIConfig.textColor);

        if (moreIcon != null) {
            moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
            playlistsMore.setCompoundDrawables(null, null, moreIcon, null);
        }

        playlistsMore.setTextColor(color);

        icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        icon = SkinResourcesUtils.tintDrawableWithColor(
                WAApplication.instance,
                icon,
                tintColor);

        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            albumsGroupTitle.setCompoundDrawables(icon, null, null, null);
        }

        albumsGroupTitle.setTextColor(color);

        if (moreIcon != null) {
            moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
            albumsMore.setCompoundDrawables(null, null, moreIcon, null);
        }

        albumsMore.setTextColor(color);

        icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
        icon = SkinResourcesUtils.tintDrawableWithColor(
                WAApplication.instance,
                icon,
                tintColor);

        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            tracksGroupTitle.setCompoundDrawables(icon, null, null, null);
        }

        tracksGroupTitle.setTextColor(color);

        if (moreIcon != null) {
            moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
            tracksMore.setCompoundDrawables(null, null, moreIcon, null);
        }

        tracksMore.setTextColor(color);
    }
}
