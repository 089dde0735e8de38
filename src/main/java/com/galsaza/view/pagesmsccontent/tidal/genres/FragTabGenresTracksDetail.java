/*
 * Shows the detail page for one TIDAL album, artist or playlist: a blurred header image, the
 * item's track list and a grid of the same artist's other albums. setItemAndSource must run before
 * the view is created, because initView and the loaders read selectedItem and sourceType.
 * onActivityCreated starts three requests. The tracks request and the other-albums request each
 * bump a shared counter, and the one that answers second triggers refreshLists, which shows or
 * hides each section through the handler. The third request fetches a user-level list of the same
 * type, and whether the item is in it sets the heart button. One click listener routes the header
 * buttons to playback, preset saving, favorite toggling and navigation.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.adapter.tidal.TiDalWhatsNewTracksDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

/**
 * Implements Observer so that a menu-hide message passed to update can re-run refreshLists with
 * the lists already stored.
 */
public class FragTabGenresTracksDetail extends FragTidalBase implements IInitView, Observer
{

    /**
     * Each instance of this fragment has its own counters. setItemAndSource resets them, and the
     * two load listeners advance them.
     */
    private static int requestOffset = 0;
    /**
     * Number of load callbacks to wait for before refreshLists runs. setItemAndSource sets it to
     * 2, one for the tracks request and one for the other-albums request.
     */
    private int requestTotal = 0;
    /**
     * Both the success and error paths of otherTracksListener and otherAlbumsListener increment
     * this, so a failed request still counts toward requestTotal.
     */
    private int requestsDone = 0;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private LinearLayout tabHostLayout = null; //Not used for detail view, hidden

    /**
     * Bound to the thread that constructs the fragment, normally the main thread. Request
     * callbacks post through it so view changes run there, and it also schedules the timeouts that
     * close loading dialogs.
     */
    private Handler handler48 = new Handler();
    private TiDalWhatsNewTracksDetailAdapter tracksAdapter = null;
    private TiDalTracksBaseItem selectedItem = null;
    /**
     * Compared against lowercase "playlists", "albums" and "artists" and, in saveAsPreset,
     * uppercase "ALBUMS", "EPSANDSINGLES" and "COMPILATIONS"; a value matching none of these takes
     * the fallback branches.
     */
    private String sourceType = "";
    private Resources resources = null;
    /**
     * True when selectedItem was found in the user-level list fetched by loadMainList; each
     * successful add or remove request flips it.
     */
    private boolean favorite = false;
    private TiDalGetUserInfoItem userInfo = null;
    /**
     * Holds whatever list was last passed to containsSelectedItem, including null.
     */
    private List<TiDalTracksBaseItem> tracks = null;

    private View contentHeader = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private TextView subtitleView = null;
    private TextView countView = null;
    private ExpendListView tracksList = null;
    private TiDalWhatsNewGridViewAdapter albumsAdapter = null;

    private LinearLayout albumsContent = null;
    private RelativeLayout albumsTitleBar = null;
    private TextView albumsGroupTitle = null;
    private TextView albumsMoreView = null;
    private ExpendGridView albumsGrid = null;

    /**
     * Filled by the load listeners and read by refreshLists; otherAlbums also backs grid clicks in
     * openAlbumDetail and the More albums page.
     */
    private List<TiDalTracksBaseItem> otherAlbums = null;
    private List<TiDalTracksBaseItem> otherTracks = null;

    /**
     * Must be called before the fragment's view is created, since initView reads
     * selectedItem.title and sourceType. It also resets the counters so that exactly two load
     * callbacks are awaited.
     */
    public void setItemAndSource(TiDalTracksBaseItem itemSelected, String source)
    {
        selectedItem = itemSelected;
        sourceType = source;

        requestTotal = 2;
        requestsDone = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When the view is recreated, for example on returning from the back stack, the view
        // inflated earlier is reused. It is detached from its old parent first, because a view can
        // have only one parent.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_tidal_tracks_detail, null);
        }
        else
        {
            if (cview.getParent() != null)
            {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }

        // Order matters: bindSlots attaches listeners to the views and adapters that initView just
        // created, and initUtils styles views found by initView. All three run on every view
        // creation, so the adapters are replaced each time.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Glide options: decode as a bitmap, keep the memory cache, cache the source on disk, and
        // show the default image while loading and on error.
        ImageLoadConfig imgconfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy( ImageLoadConfig.DiskCache.SOURCE).build();
        // On success the bitmap is blurred into the header. On failure the default TIDAL header
        // resource, which initView already set as a placeholder, is loaded again through
        // BigPictureLoader.
        GlideMgtUtil.loadBitmap(getContext(), selectedItem.albumArtUri, imgconfig, new BitmapLoadingListener()
        {
            @Override
            public void onSuccess(Bitmap bitmap)
            {
                TtpodDetailsHeaderUtils.setBlurredImage(headerImage, bitmap);
            }

            @Override
            public void onError()
            {
                BigPictureLoader.loadResourceImage(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }
        });

        // These requests run independently. Only loadTracks and loadArtistAlbums feed
        // requestsDone; loadMainList only drives the favorite icon.
        loadTracks();
        loadArtistAlbums();
        loadMainList();
    }

    private void loadArtistAlbums()
    {
        // Requests up to 50 albums, from offset 0, for the selected item's artist by singerId,
        // with 160x160 art. otherAlbumsListener drops the page's own album from the result.
        TiDalRequestAction.loadPlaylistItems("artists", "" + selectedItem.singerId, "160x160", "ALBUMS", 0, 50, otherAlbumsListener);
    }

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        contentHeader = cview.findViewById(R.id.content_header);
        // Makes the header scanCount wide and scanCount*2/5 tall using integer division; for
        // example, 1080 gives 1080 x 432.
        android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5);
        contentHeader.setLayoutParams(lp);

        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);

        // In alarm mode the page only picks a track for an alarm, so heart and preset are hidden
        // there; the global flags can hide them too.
        heartButton.setVisibility(bAlarmMode ? View.INVISIBLE : View.VISIBLE);

        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        presetButton.setVisibility(View.VISIBLE);
        if (GlobalConstant.presetDisabled)
        {
            presetButton.setVisibility(View.INVISIBLE);
        }

        if(bAlarmMode)
        {
            presetButton.setVisibility(View.INVISIBLE);
        }

        if (GlobalConstant.favoriteDisabled)
        {
            heartButton.setVisibility(View.INVISIBLE);
        }

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.GONE);

        tracksList = (ExpendListView) cview.findViewById(R.id.vtracks);

        albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumsGroupTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        albumsMoreView = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "ALBUMS", 4);
        albumsGrid.setAdapter(albumsAdapter);
        albumsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_OTHER_ALBUMS").toUpperCase());

        // The albums section starts hidden and becomes visible only when refreshLists finds a
        // non-empty other-albums list.
        albumsContent.setVisibility(View.GONE);
        albumsMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));

        // Dereferences selectedItem.title, which is why setItemAndSource has to come before view
        // creation.
        titleView.setText(selectedItem.title.toUpperCase());

        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        showEmptyView(false);

        // Account chosen by selectedUUID from the base class; loadMainList takes its token and
        // user id from this object.
        userInfo = TiDalSharedPrefer.getInstance().getUserInfoById(selectedUUID);

        // In alarm mode the per-row more button is hidden, so the options dialog below cannot be
        // opened.
        tracksAdapter = new TiDalWhatsNewTracksDetailAdapter(getActivity(), -1);
        tracksAdapter.setMoreHidden(bAlarmMode);

        // Both "albums" and "ALBUMS" match here because both sides are upper-cased; those sources
        // hide the row icons and every other source shows them.
        if (sourceType.toUpperCase().equals("albums".toUpperCase()))
            tracksAdapter.setShowIcons(false);
        else
            tracksAdapter.setShowIcons(true);

        tracksList.setAdapter(tracksAdapter);
    }

    @Override
    public void bindSlots()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        albumsMoreView.setOnClickListener(clickListener);
        // A tap on an album in the grid opens a new instance of this page for that album.
        albumsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener()
        {
            @Override
            public void onItemClick(int position)
            {
                openAlbumDetail(position);
            }
        });

        tracksAdapter.setOnItemClickListener(new TiDalWhatsNewTracksDetailAdapter.IOnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                playItemAt(position);
            }
        });

        // Converts every adapter item to AlbumInfo, skipping null conversions. It then sets up the
        // base-class options dialog with delete off, favorite on, and the artist and album entries
        // on, and shows it anchored to the track list.
        tracksAdapter.setOnMoreItemClickListener(new TiDalWhatsNewTracksDetailAdapter.OnMoreItemClickListener()
        {

            @Override
            public void onMoreItemClick(int position, List<TiDalTracksBaseItem> items)
            {
                if (items != null && items.size() > 0)
                {
                    int count = items.size();
                    List<AlbumInfo> list = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < count; i++)
                    {
                        AlbumInfo album = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                        if (album != null)
                        {
                            list.add(album);
                        }
                    }

                    setAlbumInfos(list, position);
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

    @Override
    public void initUtils()
    {
        applyAlbumsStyle();
    }

    private void applyAlbumsStyle()
    {
        int textColor = GlobalUIConfig.themeTextColor;
        int tintColor = GlobalUIConfig.themeTintColor;

        // Tints the group-title icon with the theme tint. Bounds are set explicitly because
        // setCompoundDrawables draws with the bounds as given, unlike its WithIntrinsicBounds
        // variant.
        Drawable dawableHeart = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), tintColor);
        if (dawableHeart != null)
        {
            dawableHeart.setBounds(0, 0, dawableHeart.getMinimumWidth(), dawableHeart.getMinimumHeight());
            albumsGroupTitle.setCompoundDrawables(dawableHeart, null, null, null);
        }
        albumsGroupTitle.setTextColor(textColor);
        albumsMoreView.setTextColor(textColor);
    }

    /**
     * Builds a preset from the tracks currently in the adapter and does nothing when the adapter
     * is missing or empty. The preset stores a URL that reloads the same tracks, together with the
     * converted AlbumInfo list.
     */
    private void saveAsPreset(View v)
    {
        if (tracksAdapter != null)
        {
            List<TiDalTracksBaseItem> items = tracksAdapter.getItems();
            if (items != null && items.size() > 0)
            {
                List<AlbumInfo> list = new ArrayList<AlbumInfo>();

                int count = items.size();
                for (int i = 0; i < count; i++)
                {
                    AlbumInfo album = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                    if (album != null)
                        list.add(album);
                }

                // Id for the reload URL: a playlist item uses its UUID, lowercase "albums" uses
                // albumId, and every other source, including the uppercase album kinds, uses
                // songId.
                String album_id = "";
                if (selectedItem instanceof TiDalPlaylistsTracksItem)
                {
                    album_id = ((TiDalPlaylistsTracksItem) selectedItem).playlistUuid;
                }
                else if (sourceType.equals("albums"))
                {
                    album_id = "" + selectedItem.albumId;
                }
                else if (sourceType.equals("ALBUMS") || sourceType.equals("EPSANDSINGLES") || sourceType.equals("COMPILATIONS"))
                {
                    album_id = "" + selectedItem.songId;
                }
                else
                {
                    album_id = "" + selectedItem.songId;
                }

                String searchUrl = "";
                // Playlists get the generic item-tracks URL from offset 0. All other sources get
                // the album-tracks URL starting at requestOffset, which nothing in this class ever
                // assigns, so it stays 0. Both are limited to numberOfTracks.
                if (sourceType.equals("playlists"))
                    searchUrl = TiDalRequestURLContent.itemTracksUrl("playlists", album_id, 0, selectedItem.numberOfTracks);
                else searchUrl = TiDalRequestURLContent.albumTracksUrl(album_id, requestOffset, selectedItem.numberOfTracks);

                PresetModeItem item = new PresetModeItem();
                item.activity = getActivity();
                item.view = v;
                item.createdAt = 0L;
                item.imageUrl = searchUrl;
                item.name = selectedItem.title;
                item.position = 0;
                item.type = 0;
                item.source = selectedItem.albumArtUri;
                item.albums = list;
                // Appending a timestamp tag gives each save of the same title its own songId.
                item.songId = selectedItem.title + PresetModeItem.generateTimestampTag();
                item.stationId = "Tidal";
                item.enabled = false;
                item.deviceId = TiDalSharedPrefer.getInstance().getUserInfoById(selectedUUID).deviceId;
                doPresetAlbums(item);
            }
        }
    }

    /**
     * One listener shared by the header buttons and the albums "More" label, dispatching on view
     * identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                FragTabUtils.popBackStack(getActivity());
            }
            else if (v == moreButton)
            {
                // Adds the search page to the vfrag container and then hides this fragment behind
                // it.
                FragTiDalSearchMain detailsFragment = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, detailsFragment, true);

                FragTabUtils.hideFragment(getActivity(), FragTabGenresTracksDetail.this);
            }
            else if (v == playButton)
            {
                togglePlayback();
            }
            else if (v == presetButton)
            {
                saveAsPreset(v);
            }
            else if (v == heartButton)
            {
                // The current heart state picks the request. favorite itself flips only after the
                // server answers successfully.
                if (favorite)
                {
                    removeFromFavorites();
                }
                else
                {
                    addToFavorites();
                }
            }
            else if (v == albumsMoreView)
            {
                // Passes the full other-albums list and the source kind to the More albums page.
                FragTabOtherAlbumsMoreInfo detailsFragment = new FragTabOtherAlbumsMoreInfo();
                detailsFragment.setData(otherAlbums, sourceType);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, detailsFragment, true);
            }
        }
    };

    /**
     * Shows a loading dialog that the handler force-closes after 15 s in case no callback arrives.
     * Then it sends the add-favorite request with an id and field name chosen by source type.
     */
    private void addToFavorites()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));

        handler48.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);

        String authToken = TiDalSharedPrefer.getInstance().getUserInfoById(selectedUUID).authToken;
        String userid = TiDalSharedPrefer.getInstance().getUserInfoById(selectedUUID).userId;
        String itemUUID = "";
        String objectType = "";
        String objectSort = "";
        // "albums" is treated as an album and "artists" as an artist. Every other sourceType casts
        // selectedItem to a playlist item, which throws if it is not one.
        if (sourceType.equals("albums"))
        {
            // For albums the id is songId, because album entries carry their album id there;
            // openAlbumDetail and otherAlbumsListener copy it into albumId for the same reason.
            itemUUID = "" + selectedItem.songId;
            objectType = "albums";
            objectSort = "albumId";
        }
        else if (sourceType.equals("artists"))
        {
            itemUUID = "" + selectedItem.singerId;
            objectType = "artists";
            objectSort = "artistId";
        }
        else
        {
            itemUUID = ((TiDalPlaylistsTracksItem) selectedItem).playlistUuid;
            objectType = "playlists";
            objectSort = "uuid";
        }
        // objectSort names the id field for the type (albumId, artistId or uuid).
        // addFavoriteListener handles the answer.
        TiDalRequestAction.sendFormParam(authToken, objectType, objectSort, itemUUID, userid, addFavoriteListener);
    }

    /**
     * Counterpart of addToFavorites using a delete request, with the same 15 s dialog timeout and
     * the same choice of type by sourceType.
     */
    private void removeFromFavorites()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Deleting____"));

        handler48.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);

        String authToken = TiDalSharedPrefer.getInstance().getUserInfoById(selectedUUID).authToken;
        String userid = TiDalSharedPrefer.getInstance().getUserInfoById(selectedUUID).userId;
        String itemUUID = "";
        String objectType = "";
        if (sourceType.equals("albums"))
        {
            // Uses albumId and falls back to songId when albumId is 0, for example for an album
            // item whose albumId was never filled from songId.
            itemUUID = "" + selectedItem.albumId;
            if (selectedItem.albumId == 0)
                itemUUID = "" + selectedItem.songId;
            objectType = "albums";
        }
        else if (sourceType.equals("artists"))
        {
            itemUUID = "" + selectedItem.singerId;
            objectType = "artists";
        }
        else
        {
            itemUUID = ((TiDalPlaylistsTracksItem) selectedItem).playlistUuid;
            objectType = "playlists";
        }
        TiDalRequestAction.deleteResource(authToken, objectType, itemUUID, userid, removeFavoriteListener);
    }

    /**
     * On success, on the handler thread: flip favorite, reset the heart icon, close the dialog,
     * show a toast, and call FragTiDalMain.setupPullToRefresh so the main TIDAL page updates.
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener removeFavoriteListener = new TiDalRequestAction.IOnTiDalRequestStatusListener()
    {
        @Override
        public void onResult(String result)
        {
            if (handler48 != null)
            {
                handler48.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        favorite = !favorite;
                        heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        //Add toast to the user
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_success"));

                        FragTiDalMain.setupPullToRefresh();
                    }
                });
            }
        }

        // On failure favorite and the icon stay unchanged; only the dialog is closed and a failure
        // toast shown.
        @Override
        public void onError(Throwable ex)
        {
            if (handler48 != null)
            {
                handler48.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_fail"));
                    }
                });
            }
        }
    };

    /**
     * On success favorite flips and the heart shows its selected resource; failure only closes the
     * dialog and shows a toast.
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener addFavoriteListener = new TiDalRequestAction.IOnTiDalRequestStatusListener()
    {
        @Override
        public void onResult(String result)
        {
            if (handler48 != null)
            {
                handler48.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        favorite = !favorite;
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);

                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Added_successfully"));

                        FragTiDalMain.setupPullToRefresh();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable ex)
        {
            if (handler48 != null)
            {
                handler48.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Added_failed"));
                    }
                });
            }
        }
    };

    /**
     * Plays the adapter list starting at position, or in alarm mode hands the chosen track to the
     * alarm activity. Outside alarm mode, if the device's current track is this very item (same
     * title, album and artist), no new queue is pushed; only the menu page is shown.
     */
    private void playItemAt(final int position)
    {
        // The empty check means a start index of 0 from togglePlayback does nothing on an empty
        // list. Other positions come from adapter rows.
        List<TiDalTracksBaseItem> items = tracksAdapter.getItems();
        if (items != null && items.size() > 0)
        {
            boolean toastPlaying = false;
            if (!bAlarmMode)
            {
                toastPlaying = isDevicePlayingItem(items.get(position));
            }

            if (toastPlaying)
            {
                showPlayLoading(false);
            }
            else
            {
                int count = items.size();
                List<AlbumInfo> list = new ArrayList<AlbumInfo>();
                for (int i = 0; i < count; i++)
                {
                    AlbumInfo album = TiDalTracksBaseItem.toAlbumInfo(items.get(i));
                    if (album != null)
                        list.add(album);
                }

                // Playlists use their UUID and other items use songId in the ordered-tracks URL
                // stored in the queue source.
                String album_id = "";
                if (selectedItem instanceof TiDalPlaylistsTracksItem)
                    album_id = ((TiDalPlaylistsTracksItem) selectedItem).playlistUuid;
                else album_id = "" + selectedItem.songId;

                // Same window as loadTracks: numberOfTracks tracks starting at requestOffset.
                String searchUrl = TiDalRequestURLContent.orderedTracksUrl(sourceType, album_id, requestOffset, selectedItem.numberOfTracks);

                SourceItemBase sourceBase = new SourceItemBase();
                sourceBase.name = selectedItem.title;
                sourceBase.source = "Tidal";
                sourceBase.searchUrl = searchUrl;
                sourceBase.loaded = false;

                if (bAlarmMode)
                {
                    // Alarm entries are named track title, then a dash, then the collection title,
                    // for example "Song A - Best Of".
                    sourceBase.name = list.get(position).title + " - " + selectedItem.title;
                    selectAlarmItem(sourceBase, position);
                }
                else
                {
                    // Pushes the whole list with the start index, then shows the menu page and a
                    // loading dialog that closes itself after 3 s.
                    MusicPushHelper.pushPlayQueue(sourceBase, list, position, new Object[0]);
                    showPlayLoading(true);
                }
            }
        }
    }

    /**
     * Stores position plus one, so the first track is 1. The cast means alarm mode is expected to
     * run only inside AlarmMusicSelectActivity.
     */
    private void selectAlarmItem(SourceItemBase item, int position)
    {
        ListInfoItem li = new ListInfoItem();
        li.searchUrl = item.searchUrl;
        li.lastPlayIndex = position + 1;
        AlarmContextItem ci = new AlarmContextItem("Tidal", li);
        ci.setKey(item.name);
        ((AlarmMusicSelectActivity)getActivity()).applyAlarmContext(ci);
    }

    /**
     * Opens another instance of this fragment for the tapped album, with source "albums". The list
     * element itself is passed on after songId is copied into albumId, because album entries carry
     * their id in songId.
     */
    private void openAlbumDetail(final int position)
    {
        FragTabGenresTracksDetail detailsFragment = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem itemSelected = new TiDalTracksBaseItem();
        itemSelected = otherAlbums.get(position);
        itemSelected.albumId = itemSelected.songId;
        detailsFragment.setItemAndSource(itemSelected, "albums");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, detailsFragment, true);
    }

    /**
     * In alarm mode, or when the device is not playing a track from this list, playback starts
     * from the first track. Otherwise the device cycles: STOPPED or PAUSED_PLAYBACK plays, PLAYING
     * pauses, and any other state string is written back unchanged. Outside alarm mode nothing
     * happens when there is no current device.
     */
    private void togglePlayback()
    {
        if (bAlarmMode)
        {
            playItemAt(0);
        }
        else
        {
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device == null) return;

            DeviceInfoExt deviceInfoExt = device.deviceInfoExt;
            if (isDevicePlayingList())
            {
                String state = deviceInfoExt.getPlayStatus();
                if (state.equals("STOPPED"))
                {
                    WAApplication.instance.getDlnaServiceProvider().play();
                    state = "PLAYING";
                }
                else if (state.equals("PLAYING"))
                {
                    WAApplication.instance.getDlnaServiceProvider().pause();
                    state = "PAUSED_PLAYBACK";
                }
                else if (state.equals("PAUSED_PLAYBACK"))
                {
                    WAApplication.instance.getDlnaServiceProvider().play();
                    state = "PLAYING";
                }

                // Stores the expected state right away, without waiting for the device to report
                // it, so the icon and the next toggle already use it.
                deviceInfoExt.setPlayStatus(state);

                updatePlayIcon(state);
            }
            else
            {
                playItemAt(0);
            }
        }
    }

    // True when the device's current track is one of the listed tracks
    private boolean isDevicePlayingList()
    {
        boolean needRefresh = false;

        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) return needRefresh;
        DeviceInfoExt deviceInfoExt = device.deviceInfoExt;

        boolean sameItem = false;
        List<TiDalTracksBaseItem> playListItems = tracksAdapter.getItems();
        int index = 0;
        for (; index < playListItems.size(); index++)
        {
            TiDalTracksBaseItem item = playListItems.get(index);

            // The first entry matching the device's current album info on all three of title,
            // album and artist ends the search.
            if (deviceInfoExt.albumInfo.title.equals(item.title) && deviceInfoExt.albumInfo.album.equals(item.album) && deviceInfoExt.albumInfo.artist.equals(item.artist))
            {
                sameItem = true;
                break;
            }
        }

        if (sameItem)
        {
            needRefresh = true;
        }
        else
        {
            needRefresh = false;
        }

        return needRefresh;
    }

    /**
     * Posts through the handler so callers on request-callback threads can use it. The play
     * resource shows only while PLAYING; STOPPED and PAUSED_PLAYBACK show the pause resource, and
     * other states keep the current icon. Does nothing in alarm mode.
     */
    private void updatePlayIcon(final String state)
    {
        if(!bAlarmMode)
        {
            handler48.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (state.equals("STOPPED"))
                    {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    }
                    else if (state.equals("PLAYING"))
                    {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    }
                    else if (state.equals("PAUSED_PLAYBACK"))
                    {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    }
                }
            });
        }
    }

    /**
     * Syncs the play icon with the device: the device's real state when it is playing one of these
     * tracks, otherwise STOPPED. The adapter is notified afterwards, except when the list has
     * items and there is no current device, because that case returns early.
     */
    public void setupPullToRefresh()
    {
        if (tracksAdapter != null)
        {
            if (tracksAdapter.getItems().size() > 0)
            {
                DeviceItem Device = WAApplication.instance.currentDevice;
                if (Device == null) return;
                DeviceInfoExt deviceInfoExt = Device.deviceInfoExt;

                if (isDevicePlayingList())
                {
                    updatePlayIcon(deviceInfoExt.getPlayStatus());
                }
                else
                {
                    updatePlayIcon("STOPPED");
                }
            }

            tracksAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list counts as missing. If both lists are missing, only the dialog is closed
     * and both sections keep their visibility. Otherwise, on the handler thread, each section with
     * data is shown and filled, and each missing one is hidden.
     */
    private void refreshLists()
    {
        boolean otherAlbumsSuccess = (otherAlbums == null || otherAlbums.size() == 0);
        boolean tracksSuccess = (otherTracks == null || otherTracks.size() == 0);
        if (otherAlbumsSuccess && tracksSuccess)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
        else
        {
            if (handler48 != null)
            {
                final boolean hideAlbums = otherAlbumsSuccess;
                final boolean hideTracks = tracksSuccess;
                handler48.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (hideAlbums)
                        {
                            albumsContent.setVisibility(View.GONE);
                        }
                        else
                        {
                            albumsContent.setVisibility(View.VISIBLE);
                            albumsAdapter.setItems(otherAlbums);
                            albumsAdapter.notifyDataSetChanged();
                        }

                        if (hideTracks)
                        {
                            tracksList.setVisibility(View.GONE);
                        }
                        else
                        {
                            tracksList.setVisibility(View.VISIBLE);
                            tracksAdapter.setItems(otherTracks);
                            tracksAdapter.notifyDataSetChanged();
                            setupPullToRefresh(); //Update play icon
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches a user-level list of the same type: 20 playlists, or up to 100 albums or artists,
     * all from offset 0. Its result decides favorite. Any other sourceType sends nothing, so
     * favorite stays false and the heart keeps its layout default.
     */
    private void loadMainList()
    {
        if (handler48 != null)
        {
            handler48.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (sourceType.equals("playlists"))
                    {
                        TiDalRequestAction.loadArtistTracks(userInfo.authToken, "playlists", userInfo.userId, "320x214", 0, 20, mainListLoadListener);
                    }
                    else if (sourceType.equals("albums"))
                    {
                        TiDalRequestAction.searchByType(userInfo.authToken, "albums", userInfo.userId, "160x160", 0, 100, mainListLoadListener);
                    }
                    else if (sourceType.equals("artists"))
                    {
                        TiDalRequestAction.searchByType(userInfo.authToken, "artists", userInfo.userId, "320x214", 0, 100, mainListLoadListener);
                    }
                }
            });
        }
    }

    /**
     * Returns true when the list holds the selected item: by playlist UUID for playlists, by album
     * id for albums, or by singerId for artists. Other source types never match, and a null list
     * returns false. As a side effect the list is kept in tracks.
     */
    private boolean containsSelectedItem(List<TiDalTracksBaseItem> result)
    {
        boolean contains = false;

        tracks = result;
        if (tracks == null)
        {
            return contains;
        }

        int count = tracks.size();
        for (int i = 0; i < count; i++)
        {
            TiDalTracksBaseItem item = tracks.get(i);
            if (sourceType.equals("playlists"))
            {
                // Both casts require the selected item and every entry to be playlist items when
                // sourceType is "playlists".
                String p1 = ((TiDalPlaylistsTracksItem) selectedItem).playlistUuid;
                String p2 = ((TiDalPlaylistsTracksItem) item).playlistUuid;
                if (p1.equals(p2))
                {
                    return true;
                }
            }
            else if (sourceType.equals("albums"))
            {
                // Copies songId into the selected item's albumId before comparing, so the selected
                // songId is matched against each entry's albumId.
                selectedItem.albumId = selectedItem.songId;
                boolean b1 = selectedItem.albumId == item.albumId;
                if (b1)
                {
                    return true;
                }
            }
            else if (sourceType.equals("artists"))
            {
                boolean b1 = selectedItem.singerId == item.singerId;
                if (b1)
                {
                    return true;
                }
            }
        }

        return contains;
    }

    /**
     * Posted through the handler; shows the selected heart when favorite is true and the default
     * heart otherwise.
     */
    private void updateFavoriteIcon()
    {
        if (handler48 != null)
        {
            handler48.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (favorite)
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    else
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                }
            });
        }
    }

    /**
     * Shows a wait dialog that closes itself after 20 s, then requests numberOfTracks tracks from
     * requestOffset with 320x320 art. The item is identified by playlist UUID or by songId.
     */
    private void loadTracks()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Please_wait"));
        handler48.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);
        showEmptyView(false);

        String selectId = "";
        if (selectedItem instanceof TiDalPlaylistsTracksItem)
        {
            selectId = ((TiDalPlaylistsTracksItem) selectedItem).playlistUuid;
        }
        else
        {
            selectId = "" + selectedItem.songId;
        }
        TiDalRequestAction.loadPagedTracks(sourceType, "320x320", selectId, requestOffset, selectedItem.numberOfTracks, otherTracksListener);
    }

    /**
     * Same three-field match as isDevicePlayingList, applied to one item; returns false when there
     * is no current device.
     */
    private boolean isDevicePlayingItem(TiDalTracksBaseItem item)
    {
        boolean needRefresh = false;
        DeviceItem Device = WAApplication.instance.currentDevice;
        if (Device == null) return needRefresh;
        DeviceInfoExt deviceInfoExt = Device.deviceInfoExt;

        if (deviceInfoExt.albumInfo.title.equals(item.title) && deviceInfoExt.albumInfo.album.equals(item.album) && deviceInfoExt.albumInfo.artist.equals(item.artist))
        {
            needRefresh = true;
        }

        return needRefresh;
    }

    /**
     * Always switches the host to its menu page, so the host must be a MusicContentPagersActivity.
     * With show set, it also shows a loading dialog that closes after 3 s.
     */
    private void showPlayLoading(boolean show)
    {
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
        if (show)
        {
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            handler48.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    /**
     * The result is checked on the handler thread. On error only the icon is redrawn from the
     * current favorite value.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener mainListLoadListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener()
    {
        @Override
        public void onTracksLoaded(String status, int total, final List<TiDalTracksBaseItem> result)
        {
            if (handler48 != null)
            {
                handler48.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        favorite = containsSelectedItem(result);
                        updateFavoriteIcon();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable ex)
        {
            updateFavoriteIcon();
        }
    };

    /**
     * On success the list is stored even while the other request is still pending, and whichever
     * callback arrives second runs refreshLists. On this path refreshLists is called directly on
     * the callback thread and posts its own view work.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener otherTracksListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener()
    {
        @Override
        public void onTracksLoaded(String status, int total, List<TiDalTracksBaseItem> list)
        {
            requestsDone++;
            if (handler48 == null)
                return;

            otherTracks = list;
            // With requestTotal 2, the first callback makes requestsDone 1 and waits; the second
            // makes it 2 and refreshes.
            if (requestsDone >= requestTotal)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                refreshLists();
            }
        }

        // An error still counts toward requestTotal so the page does not wait indefinitely. The
        // check then runs on the handler thread, and only once the view has built tracksAdapter.
        @Override
        public void onError(Throwable error)
        {
            requestsDone++;
            if (handler48 == null)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            handler48.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (tracksAdapter != null)
                    {
                        if (requestsDone >= requestTotal)
                        {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            refreshLists();
                        }
                    }
                }
            });
        }
    };

    /**
     * Copies songId into albumId for each entry and removes the first entry whose id equals the
     * page's own album, so that album is not listed under other albums. The break right after the
     * removal keeps the loop from reading past the shortened list.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener otherAlbumsListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener()
    {
        @Override
        public void onTracksLoaded(String status, int total, List<TiDalTracksBaseItem> result)
        {
            requestsDone++;
            if (handler48 == null)
                return;

            if (result != null)
            {
                int count = result.size();
                for (int i = 0; i < count; i++)
                {
                    TiDalTracksBaseItem item = result.get(i);
                    item.albumId = item.songId;

                    // selectedItem.albumId is filled from songId by openAlbumDetail for pages
                    // opened from the grid, and by containsSelectedItem for the albums source.
                    if (item.albumId == selectedItem.albumId)
                    {
                        result.remove(item);
                        break;
                    }
                }
            }

            otherAlbums = result;
            if (requestsDone >= requestTotal)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                refreshLists();
            }
        }

        @Override
        public void onError(Throwable error)
        {
            requestsDone++;
            if (handler48 == null)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            handler48.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (tracksAdapter != null)
                    {
                        if (requestsDone >= requestTotal)
                        {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            refreshLists();
                        }
                    }
                }
            });
        }
    };

    /**
     * The base class handles the message first. A TYPE_FRAGMENT_HIDE message, such as the one sent
     * when the menu page opened by playback hides, then re-applies the stored lists.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof MessageMenuObject)
        {
            MessageMenuObject object = (MessageMenuObject) data;
            MessageMenuType type = object.getType();
            // Refresh lists when the menu fragment is hidden
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                refreshLists();
            }
        }
    }

}
