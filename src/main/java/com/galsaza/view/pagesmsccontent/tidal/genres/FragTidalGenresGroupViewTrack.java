/*
 * Shows one genre from the music service as up to three sections, playlists, albums and tracks,
 * each filled by its own request and shown only after every request sent has answered.
 * setGenreItem must supply the genre before the view is built. onCreateView then inflates once and
 * runs initView, bindSlots and initUtils in that order, and onActivityCreated starts loading. One
 * shared listener stores each answer by its type, counts answers against requests and calls
 * refreshContent when they match. Tapping a grid item opens a detail fragment. Tapping a track
 * either pushes a play queue to the current device or, in alarm mode, hands the list to the alarm
 * picker, and the header buttons open longer lists or search.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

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
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragTidalGenresGroupViewTrack extends FragTidalBase implements IInitView, Observer {
    /**
     * Static, so every instance shares it. It is the first index of each page request and of the
     * play-queue search URL, and nothing in this class changes it from 0.
     */
    private static int startOffset = 0;
    // Number of section requests issued and answered; content is shown once all have answered.
    private int requestCount = 0;
    private int responseCount = 0;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that built it. It
     * carries the loading-overlay timeouts and the redraw posted from update.
     */
    private Handler handler50 = new Handler();

    private Resources resources = null;

    private LinearLayout playlistsContent = null;
    private RelativeLayout playlistsTitle = null;
    private TextView playlistsLabel = null;
    private TextView playlistsMore = null;
    private ExpendGridView playlistsGrid = null;

    private LinearLayout albumsContent = null;
    private RelativeLayout albumsTitle = null;
    private TextView albumsLabel = null;
    private TextView albumsMore = null;
    private ExpendGridView albumsGrid = null;

    private LinearLayout tracksContent = null;
    private RelativeLayout tracksTitle = null;
    private TextView tracksLabel = null;
    private TextView tracksMore = null;
    private ExpendListView tracksList = null;


    private LinearLayout contentLayout = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;

    private List<TiDalMainBaseItem> mainItems = null;
    /**
     * Filled by tracksDetailListener from answers typed playlists, albums and tracks. A list stays
     * null for a section that was never requested or whose request failed, and refreshContent
     * treats that as empty.
     */
    private List<TiDalTracksBaseItem> playlistItems = null;
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;

    private TiDalWhatsNewGridViewAdapter playlistsAdapter = null;
    private TiDalWhatsNewGridViewAdapter albumsAdapter = null;
    private TiDalWhatsNewListViewAdapter tracksAdapter = null;

    /**
     * The genre this page shows. Its id becomes the title, its title names the category in every
     * request and URL, and its three has-flags choose which sections are requested.
     */
    private TiDalMainBaseItem genreItem = null;

    /**
     * A null argument is ignored, so any earlier genre is kept. Call this before onCreateView and
     * onActivityCreated, because both read the field.
     */
    public void setGenreItem(TiDalMainBaseItem item) {
        if(item != null) {
            genreItem = item;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // cview survives a detach and reattach, so the layout is inflated and wired only the first
        // time, and later calls return the same views with their loaded content. initView must run
        // before bindSlots, because bindSlots attaches listeners to the views and adapters that
        // initView creates.
        if(cview == null){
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
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        // With no genre the title stays blank, and onActivityCreated then shows the empty view.
        titleView.setText( genreItem ==null ? "" : genreItem.id.toUpperCase());

        playlistsContent = (LinearLayout)cview.findViewById(R.id.content_playlists);
        playlistsTitle = (RelativeLayout)cview.findViewById(R.id.vtitle_playlists);
        playlistsLabel = (TextView)cview.findViewById(R.id.grounp_playlists);
        playlistsMore = (TextView)cview.findViewById(R.id.vmore_playlists);
        playlistsGrid = (ExpendGridView)cview.findViewById(R.id.vgrid_playlists);
        playlistsMore.setText(SkinResourcesUtils.resolveString("tidal_More"));
        playlistsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "playlists", 4);
        playlistsGrid.setAdapter(playlistsAdapter);
        playlistsLabel.setText(SkinResourcesUtils.resolveString("tidal_Playlists").toUpperCase());
        // Each section starts hidden, and refreshContent makes it visible only when its list has
        // items.
        playlistsContent.setVisibility(View.GONE);

        albumsContent = (LinearLayout)cview.findViewById(R.id.content_albums);
        albumsTitle = (RelativeLayout)cview.findViewById(R.id.vtitle_albums);
        albumsLabel = (TextView)cview.findViewById(R.id.grounp_albums);
        albumsMore = (TextView)cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView)cview.findViewById(R.id.vgrid_albums);
        albumsMore.setText(SkinResourcesUtils.resolveString("tidal_More"));
        albumsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "albums", 4);
        albumsGrid.setAdapter(albumsAdapter);
        albumsLabel.setText(SkinResourcesUtils.resolveString("tidal_Albums").toUpperCase());
        albumsContent.setVisibility(View.GONE);

        tracksContent = (LinearLayout)cview.findViewById(R.id.content_tracks);
        tracksTitle = (RelativeLayout)cview.findViewById(R.id.vtitle_tracks);
        tracksLabel = (TextView)cview.findViewById(R.id.grounp_tracks);
        tracksMore = (TextView)cview.findViewById(R.id.vmore_tracks);
        tracksList = (ExpendListView)cview.findViewById(R.id.vgrid_tracks);
        tracksMore.setText(SkinResourcesUtils.resolveString("tidal_More"));
        tracksAdapter = new TiDalWhatsNewListViewAdapter(getActivity(), 10);
        // In alarm mode the row adapter is told to hide its per-row more button.
        tracksAdapter.setHideMoreButton(bAlarmMode);
        tracksList.setAdapter(tracksAdapter);
        tracksLabel.setText(SkinResourcesUtils.resolveString("tidal_Tracks").toUpperCase());
        tracksContent.setVisibility(View.GONE);

        contentLayout = (LinearLayout)cview.findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout)cview.findViewById(R.id.emtpy_layout);
        emptyText = (TextView)cview.findViewById(R.id.emtpy_textview);
        emptyText.setText(SkinResourcesUtils.resolveString("tidal_NO_Result"));
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playlistsMore.setOnClickListener(clickListener);
        albumsMore.setOnClickListener(clickListener);
        tracksMore.setOnClickListener(clickListener);

        // Adapter clicks report a position in the list last passed to setItems, and refreshContent
        // sets that to the same lists these handlers index.
        playlistsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                showPlaylistDetail(position);
            }
        });

        albumsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                showAlbumDetail(position);
            }
        });

        tracksAdapter.setItemClickListener(new TiDalWhatsNewListViewAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                playTrack(position);
            }
        });

        tracksAdapter.setOnMoreItemClickListener(moreItemClickListener);
    }

    /**
     * Outside alarm mode, tapping the track that the current device already reports does nothing
     * more than reveal the menu page. Otherwise the whole tracks list is converted to AlbumInfo,
     * dropping entries that convert to null. A Tidal source whose search URL names this genre's
     * tracks page of 50 from startOffset then goes either to the alarm picker or to the device
     * queue, starting at position.
     */
    private void playTrack(int position) {
        if(!bAlarmMode && isPlayingOnDevice(trackItems.get(position))) {
            showLoading(false);
        } else {
            List<TiDalTracksBaseItem> items = trackItems;

            if(items != null && items.size() > 0) {
                int nSize = items.size();
                List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
                for(int i = 0; i < nSize; ++i) {
                    AlbumInfo albumInfo = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                    if(albumInfo != null) {
                        infos.add(albumInfo);
                    }
                }

                // The source is named after the shown title, which is the genre id in upper case.
                String title = titleView.getText().toString();
                String searchUrl = TiDalRequestURLContent.categoryUrl("genres", genreItem.title, "tracks", startOffset, 50);
                SourceItemBase sourceItemBase = new SourceItemBase();
                sourceItemBase.name = title;
                sourceItemBase.source = "Tidal";
                sourceItemBase.searchUrl = searchUrl;
                sourceItemBase.loaded = false;
                if(bAlarmMode) {
                    // In alarm mode the key is the tapped item's string form joined to the page
                    // title with " - ".
                    sourceItemBase.name = items.get(position) + " - " + title;
                    addToAlarm(sourceItemBase, position);
                } else {
                    MusicPushHelper.pushPlayQueue(sourceItemBase, infos, position, new Object[0]);
                    withWaiting3sShowing();
                }
            }
        }
    }

    /**
     * Wraps the genre's track search URL in an alarm context and hands it to the hosting activity.
     * That activity must be an AlarmMusicSelectActivity, or the cast throws ClassCastException.
     */
    private void addToAlarm(SourceItemBase source, int playIndex) {
        ListInfoItem listInfoItem = new ListInfoItem();
        listInfoItem.searchUrl = source.searchUrl;
        // Stores one more than the zero-based position, so tapping the third row (position 2)
        // saves 3.
        listInfoItem.lastPlayIndex = playIndex + 1;
        AlarmContextItem alarmContextItem = new AlarmContextItem("Tidal", listInfoItem);
        alarmContextItem.setKey(source.name);
        ((AlarmMusicSelectActivity) (getActivity())).applyAlarmContext(alarmContextItem);
    }

    /**
     * Receives the row position and the adapter's own item list, and converts that list the same
     * way playTrack does. It passes the result and the position to the base class, sets which
     * options the dialog offers and shows the dialog anchored on the tracks list. A null or empty
     * list shows nothing.
     */
    TiDalWhatsNewListViewAdapter.OnMoreItemClickListener moreItemClickListener = new TiDalWhatsNewListViewAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreItemClick(int position, List<TiDalTracksBaseItem> items) {

            if(items != null && items.size() > 0) {
                int nSize = items.size();
                List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
                for(int i = 0; i < nSize; ++i) {
                    AlbumInfo albumInfo = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                    if(albumInfo != null) {
                        infos.add(albumInfo);
                    }
                }

                setAlbumInfos(infos, position);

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

    /**
     * Opens the album at position in a detail fragment tagged albums, adds it to the vfrag
     * container and detaches this page, whose cached view is reused when it is reattached.
     */
    private void showAlbumDetail(int position) {
        FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
        detail.setItemAndSource(albumItems.get(position), "albums");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, detail, true);
        FragTabUtils.detachFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
    }

    /**
     * Follows the same flow as showAlbumDetail, using the playlists list.
     */
    private void showPlaylistDetail(int position) {
        FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
        detail.setItemAndSource(playlistItems.get(position), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, detail, true);
        FragTabUtils.detachFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
    }
    /**
     * Skin colours are applied once, right after the views exist, because applySkinDrawables reads
     * resources and the section labels that initView sets.
     */
    @Override
    public void initUtils() {
        super.initUtils();
        applySkin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a genre nothing is requested and the empty message shows at once.
        if(genreItem == null) {
            showEmptyView4(true);
            return;
        }
        loadGenreContent();
    }

    /**
     * The genre flags decide which sections are requested: hasPlaylists asks for playlists,
     * hasAlbums for albums and hasTracks for tracks. Each request asks for a page of 50 starting at
     * startOffset.
     */
    private void loadGenreContent() {
        if(genreItem != null) {
            // The handler also clears the overlay after 20 seconds, so it closes even if a request
            // never answers. With no has-flag set, no request is sent, and this timer is the only
            // thing that clears it.
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            handler50.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);
            boolean explicit = genreItem.hasPlaylists;
            boolean streamable = genreItem.hasAlbums;
            boolean favorite = genreItem.hasTracks;
            // The content column is shown before any answer arrives, and its sections stay hidden
            // until refreshContent runs.
            showEmptyView4(false);
            // All counting happens before any request is sent, so an answer that arrives while
            // later requests are still being sent never meets a partial requestCount. For example,
            // a genre flagged for playlists and tracks gives requestCount 2.
            if(explicit) {
                requestCount++;
            }
            if(streamable) {
                requestCount++;
            }

            if(favorite) {
                requestCount++;
            }

            if(explicit)  {
                // Each section passes its own size string (320x214 for playlists, 160x160 for
                // albums, 320x320 for tracks). All three answers return through
                // tracksDetailListener and are told apart by type.
                TiDalRequestAction.loadPlaylistTracks("genres", genreItem.title, "playlists", "320x214", startOffset, 50, tracksDetailListener);
            }

            if(streamable) {
                TiDalRequestAction.loadPlaylistTracks("genres", genreItem.title, "albums", "160x160", startOffset, 50, tracksDetailListener);
            }

            if(favorite) {
                TiDalRequestAction.loadPlaylistTracks("genres", genreItem.title, "tracks", "320x320", startOffset, 50, tracksDetailListener);
            }
        }
    }

    /**
     * A section counts as empty when its list is null or has no items. For example, playlists with
     * 12 items, albums null after an error and tracks with 0 items shows only the playlists
     * section. When all three are empty the content is hidden and the no-result message shows. The
     * loading overlay is closed on both paths.
     */
    private void refreshContent() {
        boolean pEmpty = playlistItems == null || playlistItems.size() == 0;
        boolean aEmpty = albumItems == null || albumItems.size() == 0;
        boolean tEmpty = trackItems == null || trackItems.size() == 0;

        if(pEmpty && aEmpty && tEmpty) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            showEmptyView4(true);
        } else {
            if(pEmpty) {
                playlistsContent.setVisibility(View.GONE);
            } else {
                playlistsContent.setVisibility(View.VISIBLE);
                playlistsAdapter.setItems(playlistItems);
                playlistsAdapter.notifyDataSetChanged();
            }

            if(aEmpty) {
                albumsContent.setVisibility(View.GONE);
            } else {
                albumsContent.setVisibility(View.VISIBLE);
                albumsAdapter.setItems(albumItems);
                albumsAdapter.notifyDataSetChanged();
            }

            if(tEmpty) {
                tracksContent.setVisibility(View.GONE);
            } else {
                tracksContent.setVisibility(View.VISIBLE);
                tracksAdapter.setItems(trackItems);
                tracksAdapter.notifyDataSetChanged();
            }

            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Returns true only when a current device exists and its album info matches the item on title,
     * album and artist, each compared with equals. Any mismatch, or no device, gives false.
     */
    private boolean isPlayingOnDevice(TiDalTracksBaseItem item){
        boolean result = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(deviceItem != null) {
            DeviceInfoExt ext = deviceItem.deviceInfoExt;
            if(ext.albumInfo.title.equals(item.title)
                    && ext.albumInfo.album.equals(item.album)
                    && ext.albumInfo.artist.equals(item.artist)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Always reveals the menu page. With true it also shows the loading overlay, which the handler
     * clears after 3 seconds, and playTrack calls it with false.
     */
    private void showLoading(boolean bLoading) {
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
        if (bLoading) {
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            handler50.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    /**
     * Each forward navigation adds the new fragment to the vfrag container and detaches this one,
     * while back pops the stack instead. The three section more links open a full list for this
     * one genre, passing the localized section name and the type string that chooses which list is
     * loaded.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if(v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();

                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
            } else if(v == playlistsMore) {
                FragTabGenresGridViewTracks frag = new FragTabGenresGridViewTracks();
                frag.setFilteredItems(Arrays.asList(new TiDalMainBaseItem[]{genreItem}), SkinResourcesUtils.resolveString("tidal_Playlists"), "playlists");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
            } else if(v == albumsMore) {
                FragTabGenresGridViewTracks frag = new FragTabGenresGridViewTracks();
                frag.setFilteredItems(Arrays.asList(new TiDalMainBaseItem[]{genreItem}), SkinResourcesUtils.resolveString("tidal_Albums"), "albums");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
            } else if(v == tracksMore) {
                FragTabGenresListViewTracks frag = new FragTabGenresListViewTracks();
                frag.setTabItems(Arrays.asList(new TiDalMainBaseItem[]{genreItem}), SkinResourcesUtils.resolveString("tidal_Tracks"), "tracks");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
            }
        }
    };

    /**
     * The counters belong to this instance, so each page counts only its own requests.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {

        @Override
        public void onTracksLoaded(String type, int actionID, List<TiDalTracksBaseItem> tdIlItems) {
            // Every answer is counted, even one whose type matches none of the three. For example,
            // with requestCount 2 the first answer makes 1 and waits, and the second makes 2 and
            // triggers refreshContent.
            ++responseCount;
            if(handler50 != null) {
                // The type string decides which list is replaced, and a later answer of the same
                // type overwrites the earlier list.
                if(type.equals("playlists")) {
                    playlistItems = tdIlItems;
                } else if(type.equals("albums")) {
                    albumItems = tdIlItems;
                } else if(type.equals("tracks")) {
                    trackItems = tdIlItems;
                }
                // Because the test is >= rather than ==, any answer beyond the count triggers
                // another refresh.
                if(responseCount >= requestCount){
                    refreshContent();
                }

            }
        }

        @Override
        public void onError(Throwable throwable) {
            // A failed request still counts as answered and leaves its list unchanged, so the page
            // does not wait forever. If every request fails and no list was loaded, refreshContent
            // shows the empty view.
            ++responseCount;
            if(responseCount >= requestCount){
                refreshContent();
            }
        }
    };

    /**
     * Switches between the content column and the no-result layout, so exactly one of them is
     * visible afterwards.
     */
    private void showEmptyView4(boolean bEmpty) {
        if(bEmpty) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Base handling runs first. A fragment-hide menu message then triggers a redraw of the track
     * rows, posted through the handler so it runs on the handler's thread rather than the
     * notifying one.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if(data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            MessageMenuType type = obj.getType();

            if(type == MessageMenuType.TYPE_FRAGMENT_HIDE && handler50 != null) {
                handler50.post(new Runnable() {
                    @Override
                    public void run() {
                        if(tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

    }

    /**
     * Public entry point used by initUtils, and it only delegates to applySkinDrawables.
     */
    public void applySkin() {
        applySkinDrawables();
    }

    /**
     * Tints each section label's icon with the theme colour and the more arrow with the text
     * colour. setBounds is needed because setCompoundDrawables draws a drawable at its current
     * bounds, unlike setCompoundDrawablesWithIntrinsicBounds. If tinting returns null, that icon
     * is left unset but the text colour is still applied.
     */
    private void applySkinDrawables() {
        int textColor = GlobalUIConfig.textColor;
        int color = GlobalUIConfig.themeColor;
        Drawable drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_005), color);
        if(drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playlistsLabel.setCompoundDrawables(drawable, null, null, null);
        }
        playlistsLabel.setTextColor(textColor);
        // The "more" arrow is shared by all three section headers.
        Drawable moreDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, resources.getDrawable(R.drawable.select_icon_menu_local_more), GlobalUIConfig.textColor);
        if(moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            playlistsMore.setCompoundDrawables(null, null, moreDrawable, null);
        }
        playlistsMore.setTextColor(textColor);
        drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), color);
        if(drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            albumsLabel.setCompoundDrawables(drawable, null, null, null);
        }
        albumsLabel.setTextColor(textColor);
        // The same Drawable instance goes to all three more links, so setting its bounds again
        // here repeats the same values.
        if(moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            albumsMore.setCompoundDrawables(null, null, moreDrawable, null);
        }
        albumsMore.setTextColor(textColor);
        drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_010), color);
        if(drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tracksLabel.setCompoundDrawables(drawable, null, null, null);
        }
        tracksLabel.setTextColor(textColor);
        if(moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            tracksMore.setCompoundDrawables(null, null, moreDrawable, null);
        }
        tracksMore.setTextColor(textColor);
    }
}
