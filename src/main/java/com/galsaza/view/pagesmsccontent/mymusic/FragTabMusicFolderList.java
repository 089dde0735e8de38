/*
 * Shows the songs of one named music queue or folder as a list under a header banner with a
 * blurred cover image and play and preset buttons. The queue name, set through setQueueName or
 * restored from saved state, picks the source each time the page resumes: the "USBDiskQueue" name
 * is fetched asynchronously from the DLNA provider, the remote-local name loads nothing, and any
 * other name is read from albumAction's folder store. Rows live in an AlbumInfoAdapter that the
 * ListView wraps in a HeaderViewListAdapter once the header is added, so each method unwraps it
 * before use. Tapping a row pushes the whole list to the device as a play queue, while the header
 * button either toggles playback or pushes the folder, depending on whether the device's current
 * track belongs to this folder. One Handler carries the loading timeout and the posted list
 * updates, and it is cleared on pause and whenever the USB fetch answers.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * List page for a single folder of songs, built on the shared local-music fragment base, which
 * supplies cview, albumAction and the song-options dialog used below.
 */
public class FragTabMusicFolderList extends FragTabLocBase implements
        IInitView {

    /**
     * Views of the empty-state panel shown when the folder has no songs; headerView is the page's
     * title bar and is separate from headView, the list header built in initView.
     */
    ImageView emptyImage;
    Drawable backgroundDrawable;
    RelativeLayout emptyLayout;
    TextView emptyTextView;
    TextView emptyTipView;
    View headerView;

    private ListView listView;

    private TextView titleView = null;

    /**
     * Folder key for albumAction.getAlbumsInFolder and selector for loadQueue; it must be non-null
     * before the view is created and resumed, because both call methods on it.
     */
    private String queueName;

    /**
     * Shown upper-cased as the page title and reused as the preset name; it starts empty so
     * toUpperCase works when no title was set.
     */
    private String detailTitle = "";

    /**
     * Kept as a field so initView can remove the previous header before adding a new one when the
     * cached view is reused.
     */
    private View headView = null;

    private Button backButton;
    private Button moreButton;

    private ImageView headBgImage = null;

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; the USB
     * timeout, the list updates and the refresh on hide all go through it.
     */
    private Handler handler = new Handler();

    private Resources resources = null;

    private ImageView playImage = null;

    private ImageView presetImage = null;

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment restores these; the keys must match the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            queueName = savedInstanceState.getString("QueueName");
            detailTitle = savedInstanceState.getString("detailTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached across calls, and a View can have only one parent, so it is
        // detached from the old container before being returned again; initView still reruns and
        // rebuilds the header and the adapter.
        if (cview == null) {
            cview = inflater.inflate(
                    R.layout.frag_music_folder_playing_details, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup vg = (ViewGroup) cview.getParent();
                vg.removeView(cview);
            }
        }
        // Order matters: bindSlots and initUtils use backButton and presetImage, which initView
        // looks up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is refilled after onPause empties it.
        loadQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending loading timeout or posted list update so none runs after the page is
        // paused.
        handler.removeCallbacksAndMessages(null);
        AlbumInfoAdapter wrappedAdapter;
        // Once a header view is added, ListView.getAdapter returns a HeaderViewListAdapter, so the
        // AlbumInfoAdapter must be unwrapped; the cast assumes that wrapped adapter is always an
        // AlbumInfoAdapter.
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
            wrappedAdapter = (AlbumInfoAdapter) headerViewListAdapter.getWrappedAdapter();
        } else {
            wrappedAdapter = (AlbumInfoAdapter) listView.getAdapter();
        }
        if (listView != null && wrappedAdapter != null) {
            // Empties the adapter's own list so the page shows no rows until loadQueue fills it
            // again on the next resume.
            wrappedAdapter.getAlbums().clear();
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    private void loadNoQueue() {
    }

    private void loadUsbDiskQueue() {
        // Shows a loading dialog and posts a 5000 ms runnable that hides it; whichever answer
        // arrives first removes every pending runnable on the handler, including that timeout.
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("mymusic_Please_wait"));
        // Hide the loading dialog after 5 seconds if no answer arrives
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 5000);
        if (WAApplication.instance.getDlnaServiceProvider() != null) {
            WAApplication.instance.getDlnaServiceProvider().fetchCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {

                @Override
                public void onSuccess(SourceCurrentQueueItem track) {
                    handler.removeCallbacksAndMessages(null);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // A reply with null tracks hides the dialog but leaves the current rows
                    // unchanged.
                    if (track.tracks != null) {
                        updateAlbumList("USBDiskQueue", track.tracks);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    handler.removeCallbacksAndMessages(null);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }

            });
        }
    }

    private void loadFavouriteQueue() {
        // A synchronous read from the folder store; passing the "MyFavouriteQueue" tag makes
        // updateAlbumList bind cover paths and leave sourceType as it is.
        updateAlbumList("MyFavouriteQueue", albumAction.getAlbumsInFolder(queueName));
    }

    private void loadQueue() {
        // Nothing loads without a DLNA provider; otherwise the queue name alone decides the
        // source, and the remote-local name loads nothing.
        if (WAApplication.instance.getDlnaServiceProvider() != null) {
            if (queueName.equals(IPlayQueueType.remoteLocalName)) {
                loadNoQueue();
            } else if (queueName.equals("USBDiskQueue")) {
                loadUsbDiskQueue();
            } else {
                loadFavouriteQueue();
            }
        }
    }


    /**
     * The queueName parameter shadows the field and acts only as a tag for how rows are treated,
     * not as a folder key. Work is posted to the handler so DLNA callbacks can call this from
     * another thread, and a null list does nothing.
     */
    public void updateAlbumList(final String queueName, final List<AlbumInfo> albums) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (albums != null) {
                    // A new list is built, but it holds the same AlbumInfo objects, so setting
                    // sourceType below changes the caller's items too.
                    List<AlbumInfo> newAlbums = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < albums.size(); i++) {
                        AlbumInfo temp = albums.get(i);
                        LogsUtil.logWarn("albumAction", " old:" + temp);
                        if (queueName.equals("USBDiskQueue")) {
                            temp.sourceType = queueName;
                        }
                        newAlbums.add(temp);
                        System.out.println();
                    }
                    AlbumInfoAdapter wrappedAdapter;
                    if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
                        wrappedAdapter = (AlbumInfoAdapter) headerViewListAdapter.getWrappedAdapter();
                    } else {
                        wrappedAdapter = (AlbumInfoAdapter) listView.getAdapter();
                    }

                    wrappedAdapter.setAlbums(newAlbums);
                    // USB tracks skip bindCoverPaths; every other tag gets cover paths bound
                    // before the redraw.
                    if (queueName.equals("USBDiskQueue") == false) {
                        wrappedAdapter.bindCoverPaths();
                    }

                    wrappedAdapter.notifyDataSetChanged();
                    // Only a non-empty result switches the list on; an empty one leaves the
                    // current visibility as it is and does not show the empty panel.
                    if (!newAlbums.isEmpty()) {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }


    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);
        listView = (ListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // INVISIBLE rather than GONE keeps the button's space, so the title bar layout stays the
        // same.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyImage = (ImageView) cview.findViewById(R.id.img_empty);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTipView = (TextView) cview.findViewById(R.id.emtpy_textview_tip2);
        backgroundDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_myplaylists_001_an");
        emptyTextView.setText(SkinResourcesUtils.resolveString("mymusic_You_haven_t_added_any_songs_yet"));
        emptyTextView.setTextColor(GlobalUIConfig.textColor);
        String content = MixTextImg.getPlaylistBrowseTip();
        // The tip is set only when there is content; the image getter lets inline image tags in
        // the HTML render as drawables.
        if (!StringUtils.isEmpty(content)) {
            Spanned tip = Html.fromHtml(content, MixTextImg.createImageGetter(getActivity()), null);
            emptyTipView.setText(tip);
        }
        titleView.setText(detailTitle.toUpperCase());

        // Without this removal, each rerun of initView on the cached view would stack another
        // header above the list.
        if (headView != null) {
            listView.removeHeaderView(headView);
        }
        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_favorite_head_layout, null);
        // The header fills the width stored in scanCount and is two fifths as tall; for example,
        // 1080 gives 1080 * 2 / 5 = 432 px of height.
        headView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5));
        headBgImage = (ImageView) headView.findViewById(R.id.vhead_favorite_bg);
        playImage = (ImageView) headView.findViewById(R.id.vplay);
        presetImage = (ImageView) headView.findViewById(R.id.vpreset);
        playImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        presetImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presetCurrentAlbums();
            }
        });
        // The header is added before refreshAdapter calls setAdapter, the order older Android
        // releases require for addHeaderView.
        listView.addHeaderView(headView);
        refreshAdapter();
    }

    /**
     * Builds a fresh adapter over the folder's current songs, with two listeners: one opens the
     * song-options dialog and one plays from the tapped row.
     */
    public AlbumInfoAdapter createAdapter() {
        AlbumInfoAdapter adapter = new AlbumInfoAdapter(getActivity());
        adapter.setViewDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
        List<AlbumInfo> albums = albumAction.getAlbumsInFolder(queueName);
        adapter.setAlbums(albums);
        adapter.setOnAlbumItemClickListener(new AlbumInfoAdapter.OnAlbumItemClickListener() {

            @Override
            public void onItemClick(int position,
                                    final List<AlbumInfo> albuminfos) {
                setAlbumInfos(albuminfos, position);
                setDelOption(true);
                setFavoriteOption();
                setSingerOption(true);
                // The album option is offered only when the song has a non-blank album name;
                // singer and delete are always offered.
                if (albuminfos.get(position).album == null || albuminfos.get(position).album.trim().length() == 0) {
                    setAlbumOption(false);
                } else {
                    setAlbumOption(true);
                }
                showDlg(listView);
            }
        });
        adapter.setOnAdapterItemClickListener(new AlbumInfoAdapter.OnAdapterItemClickListener() {

            @Override
            public void onItemClick(int position,
                                    List<AlbumInfo> albuminfos) {
                // The whole list is taken from the adapter, not from the callback's argument, so
                // rows loaded from the USB queue are pushed as they are shown.
                List<AlbumInfo> checkedAlbums;
                if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
                    AlbumInfoAdapter wrappedAdapter = (AlbumInfoAdapter) headerViewListAdapter.getWrappedAdapter();
                    checkedAlbums = wrappedAdapter.getAlbums();
                } else {
                    AlbumInfoAdapter wrappedAdapter = (AlbumInfoAdapter) listView.getAdapter();
                    checkedAlbums = wrappedAdapter.getAlbums();
                }

                List<AlbumInfo> filteredAlbums = MusicUpdateHelper
                        .updateAlbumUrls(checkedAlbums);
                // The page's queue name becomes both the name and the source of the pushed queue,
                // and playback starts at the tapped position.
                SourceItemBase base = new SourceItemBase();
                base.name = queueName;
                base.source = queueName;
                base.searchUrl = "";
                base.loaded = false;
                MusicPushHelper.pushPlayQueue(base, filteredAlbums, position);
                withWaiting3sShowing();
            }
        });
        return adapter;
    }

    /**
     * STOPPED and PAUSED_PLAYBACK show the pause drawable and PLAYING shows the play drawable; any
     * other status leaves the icon unchanged, and nothing happens before the header exists.
     */
    private void updatePlayButton(String playStatus) {
        if (headView != null) {
            if (playStatus.equals("STOPPED")) {
                playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
            } else if (playStatus.equals("PLAYING")) {
                playImage.setImageResource(R.drawable.select_icon_mymusic_play);
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }

    /**
     * Decides visibility from the folder store, not from the adapter, so it can differ from rows
     * loaded from the USB queue.
     */
    private void updateEmptyState() {
        List<AlbumInfo> albums = albumAction.getAlbumsInFolder(queueName);
        if (albums.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        if (albums.size() > 0) {
            // With songs but no current device, the list visibility, button and cover are left
            // untouched; only the empty panel is hidden.
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem != null) {
                DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
                listView.setVisibility(View.VISIBLE);
                // The button shows the device's real status only when the current track is in this
                // folder; otherwise it is forced to the STOPPED icon.
                if (isPlayingThisQueue()) {
                    updatePlayButton(deviceInfoExt.getPlayStatus());
                } else {
                    updatePlayButton("STOPPED");
                }
                loadCoverImage();
            }
        } else {
            if (headView != null) {
                listView.setVisibility(View.GONE);
            }
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updatePlayStatus() {
        boolean playingThisAlbum = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;

        // Same test as isPlayingThisQueue, stopping at the first song whose playUri equals the
        // device's current one; the folder list is fetched again on each pass.
        for (int i = 0; i < albumAction.getAlbumsInFolder(queueName).size(); i++) {
            if (deviceInfoExt.albumInfo.playUri.equals(albumAction.getAlbumsInFolder(queueName).get(i).playUri)) {
                playingThisAlbum = true;
                break;
            }
        }

        if (playingThisAlbum) {
            updatePlayButton(deviceInfoExt.getPlayStatus());
        } else {
            updatePlayButton("STOPPED");
        }
    }

    /**
     * Empty state and cover are updated first, then a new adapter replaces the old one, so each
     * refresh rereads the folder.
     */
    public void refreshAdapter() {
        if (listView != null) {
            updateEmptyState();
            listView.setAdapter(createAdapter());
        }
    }

    private void loadCoverImage() {
        // The bitmap is sized to the header width by the width_150 dimension; the memory cache is
        // kept, and the source image is cached on disk.
        ImageLoadConfig.OverrideSize imageSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int) getResources().getDimension(R.dimen.width_150));
        ImageLoadConfig config = ImageLoadConfig.
                parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(imageSize)
                .build();

        String albumUrl;
        // Uses the first song's art; the only caller reaches this after checking that the folder
        // has at least one song.
        albumUrl = albumAction.getAlbumsInFolder(queueName).get(0).albumArtUri;
        GlideMgtUtil.loadBitmap(getContext(), albumUrl, config, new BitmapLoadingListener() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                // A loaded bitmap is blurred into the header background, and a failed load falls
                // back to the default banner.
                TtpodDetailsHeaderUtils.setBlurredImage(headBgImage, bitmap);
            }

            @Override
            public void onError() {
                BigPictureLoader.loadDefaultImage(headBgImage, getActivity(), R.drawable.global_banner);
            }
        });
    }

    private void presetCurrentAlbums() {
        List<AlbumInfo> sourceAlbums = getPlayableAlbums();
        // A toast is shown instead of a preset when no song has a playable URI and a non-remote
        // source.
        if (sourceAlbums == null || sourceAlbums.isEmpty()) {
            Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("idea_home_toast_001"), Toast.LENGTH_LONG).show();
            return;
        }

        boolean invalid = false;
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for (AlbumInfo album : sourceAlbums) {
            if (album.playUri.trim().length() <= 0) {
                continue;
            }
            if (album.getSourceType().equals(IPlayQueueType.remoteLocalName)) {
                invalid = true;
                break;
            } else {
                albums.add(album);
            }
        }

        if (invalid == true) {
            Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("idea_home_toast_001"), Toast.LENGTH_LONG).show();
        } else {
            // For a title "Road" the preset gets the name "Road" and the songId
            // "WiimuCustomList_Road"; the songs come from a fresh getPlayableAlbums call.
            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.view = cview;
            item.createdAt = 0;
            item.imageUrl = "";
            item.name = detailTitle;
            item.position = 0;
            item.type = 0;
            item.source = "";
            item.albums = getPlayableAlbums();
            item.songId = "WiimuCustomList_" + detailTitle;
            item.stationId = "WiimuCustomList";
            item.enabled = false;
            doPresetAlbums(item);
        }
    }

    private void togglePlayPause() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }

        String status;
        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
        // When the device is already on a song from this folder, the button cycles the device
        // between play and pause; otherwise it starts the folder from its first song.
        if (isPlayingThisQueue()) {
            status = deviceInfoExt.getPlayStatus();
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
            // The new status is written to the cached device info and shown before the device
            // confirms it; a status other than the three handled is written back unchanged.
            deviceInfoExt.setPlayStatus(status);
            updatePlayButton(status);
        } else {
            List<AlbumInfo> albums = albumAction.getAlbumsInFolder(queueName);
            List<AlbumInfo> filteredAlbums = MusicUpdateHelper.updateAlbumUrls(albums);
            SourceItemBase base = new SourceItemBase();
            base.name = "MyFavouriteQueue";
            base.source = "MyFavouriteQueue";
            base.searchUrl = "";
            base.loaded = false;
            // The folder is pushed under the fixed "MyFavouriteQueue" name, unlike a row tap,
            // which uses the page's queue name.
            MusicPushHelper.pushPlayQueue(base, filteredAlbums, 0);
            withWaiting3sShowing();
        }
    }

    /**
     * True when the device's current playUri matches any song in the folder; with no current
     * device it is false.
     */
    private boolean isPlayingThisQueue() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return false;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
        List<AlbumInfo> albums = albumAction.getAlbumsInFolder(queueName);
        for (int i = 0; i < albums.size(); i++) {
            if (deviceInfoExt.albumInfo.playUri.equals(albums.get(i).playUri)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void optionDel() {
        // The base class runs first; then the selected entry is removed from the options dialog's
        // list, the local music bars are told, and the empty state is recomputed from the folder
        // store before the rows are redrawn.
        super.optionDel();
        AlbumInfoAdapter wrappedAdapter;
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
            wrappedAdapter = (AlbumInfoAdapter) headerViewListAdapter.getWrappedAdapter();
        } else {
            wrappedAdapter = (AlbumInfoAdapter) listView.getAdapter();
        }
        dlgSongOptions.albumList.remove(dlgSongOptions.selectedIndex);
        MenuSlideInstaller.getInstance().notifyLocalMusicBars();
        updateEmptyState();
        wrappedAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps rows with a non-blank playUri whose source is not the remote-local name; for example,
     * rows with URIs "", "x" (remote) and "y" (USB) yield only "y".
     */
    private List<AlbumInfo> getPlayableAlbums() {
        List<AlbumInfo> albums;
        AlbumInfoAdapter adapter;
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
            adapter = (AlbumInfoAdapter) headerViewListAdapter.getWrappedAdapter();
            albums = adapter.getAlbums();
        } else {
            adapter = (AlbumInfoAdapter) listView.getAdapter();
            albums = adapter.getAlbums();
        }

        List<AlbumInfo> results = new ArrayList<AlbumInfo>();
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).playUri.trim().length() > 0) {
                if (!albums.get(i).getSourceType().equals(IPlayQueueType.remoteLocalName)) {
                    results.add(albums.get(i));
                }
            }
        }
        return results;
    }

    @Override
    public void bindSlots() {
        // Long presses are turned off so only the adapter's own listeners react; the back button
        // pops the fragment back stack.
        listView.setLongClickable(false);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });
    }

    @Override
    public void initUtils() {
        // The font is applied over the whole view tree, and the preset button in the header is
        // hidden, so presetCurrentAlbums is not reachable from it.
        FontManager.applyFont((ViewGroup) cview);
        presetImage.setVisibility(View.GONE);
        applySkin();
    }

    private void applySkin() {
        if (backgroundDrawable != null) {
            // The empty icon is tinted with the icon tint color, or with the theme color when the
            // app config asks for theme tinting.
            int color = GlobalUIConfig.iconTintColor;
            if (AppConfig.useThemeColorTint) {
                color = GlobalUIConfig.themeColor;
            }
            Drawable drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, backgroundDrawable, color);
            if (drawable != null) {
                emptyImage.setImageDrawable(drawable);
            }
        }
        cview.findViewById(R.id.emtpy_layout).setBackgroundColor(resources.getColor(R.color.transparent));
        // customPageStyle takes precedence; the themed empty-text color applies only when it is
        // off.
        if (AppConfig.customPageStyle) {
            // getDimension already returns pixels scaled for the screen, so setting the size in
            // COMPLEX_UNIT_PX avoids scaling it a second time.
            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_18));
            emptyTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_15));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_20));
            cview.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
            headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        } else if (AppConfig.themedEmptyText) {
            emptyTextView.setTextColor(GlobalUIConfig.themeColor);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        outState.putString("QueueName", queueName);
        outState.putString("detailTitle", detailTitle);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuMessage = (MessageMenuObject) data;
            if (menuMessage.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            refreshAdapter();
                        }
                    });
                }
            }
        } else if (data instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
    }

    @Override
    public void updateThemeWisound() {
    }

}
