/*
 * Shows the user's favorite albums, read from one fixed favorites folder through albumAction, in a
 * list topped by a header row with a blurred banner and play and preset buttons. onCreateView
 * inflates the root and runs initView, bindSlots and initUtils in that order. onActivityCreated
 * then calls reloadList, which runs refreshContent to set the empty views, play icon and banner,
 * and then installs a fresh AlbumInfoAdapter. The play icon and play toggle read the shared
 * WAApplication.instance.currentDevice and its deviceInfoExt. Tapping a row pushes the displayed
 * albums as a new play queue starting at that row, while the row's menu opens the options dialog.
 * A fragment-hide message from the observer reloads the list.
 */
package com.galsaza.view.pagesmsccontent.favorites;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.FixMemory;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * cview, albumAction, dlgSongOptions and the option and preset helpers are inherited from
 * FragTabFavoriteBase; IInitView supplies the three setup methods that onCreateView calls in turn.
 */
public class FragTabFavorite extends FragTabFavoriteBase implements IInitView {
    Button backButton, moreButton;
    TextView titleView;
    ListView listView;
    View emptyLayout;
    TextView emptyTextView, emptyTipView2, emptyTipView3;
    TextView emptyLabelView = null;
    View headerView = null;
    ImageView headerBackgroundView = null;
    ImageView playView = null;
    ImageView presetView = null;
    ImageView emptyImageView;
    /**
     * Holds the skin-resolved title in its original case, because the title bar shows an
     * upper-cased copy and playAllFavorites reuses this value as the preset name.
     */
    String title = "";
    /**
     * Created with the fragment and bound to that thread's looper; update posts reloads through it
     * instead of running them inside the observer callback.
     */
    Handler handler = new Handler();
    /**
     * Application resources assigned in initView; applyThemeStyle reads colors from it, so
     * initView must run before initUtils.
     */
    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FixMemory.release(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means any layout params on the layout's root element are
        // not applied; the root only gets params once the framework attaches the returned view.
        cview = inflater.inflate(R.layout.frag_menu_favorite, null);

        // The order matters: bindSlots uses the buttons and initUtils uses presetView and
        // resources, and all of these are only assigned in initView.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point cview and listView exist and an activity is attached, so the guard at the
        // top of reloadList passes and the first adapter gets installed.
        reloadList();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        listView = (ListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        emptyLayout = cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyLabelView = (TextView) cview.findViewById(R.id.id_lable_empty);
        emptyImageView = (ImageView) cview.findViewById(R.id.img_empty);

        title = SkinResourcesUtils.resolveString("favorite_Favorites");

        // Only the displayed copy is upper-cased; title itself keeps the resolved case.
        titleView.setText(title.toUpperCase());
        // INVISIBLE rather than GONE keeps the button's space in the title bar, so the title stays
        // where it would be with the button shown; its click listener does nothing.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
        // The header is as wide as scanCount and two fifths as high, using integer division; for
        // example 1080 gives a height of 1080 * 2 / 5 = 432.
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5));
        headerBackgroundView = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playView = (ImageView) headerView.findViewById(R.id.vplay);
        presetView = (ImageView) headerView.findViewById(R.id.vpreset);

        emptyTipView2 = (TextView) cview.findViewById(R.id.emtpy_textview_tip2);
        // The tip strings are HTML, and the image getter turns their img tags into inline
        // drawables inside the TextView.
        emptyTipView2.setText(Html.fromHtml(MixTextImg.getFavoriteBrowseTip(), MixTextImg.createImageGetter(getActivity()), null));
        emptyTipView3 = (TextView) cview.findViewById(R.id.emtpy_textview_tip3);
        emptyTipView3.setText(Html.fromHtml(MixTextImg.getFavoriteNowPlayTip(), MixTextImg.createImageGetter(getActivity()), null));

        // The play button pauses or resumes the device when it is already playing a favorite, and
        // otherwise starts a new favorites queue.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        presetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAllFavorites();
            }
        });

        // The header is added before any adapter is set, because older Android versions reject
        // addHeaderView after setAdapter. From now on getAdapter returns a HeaderViewListAdapter
        // wrapper, which is why later code unwraps it.
        listView.addHeaderView(headerView);

        // useEmptyLayout picks one of two empty-state mechanisms: the base class's empty layout or
        // the plain emptyLabelView. createAdapter and refreshContent branch on the same flag, so
        // the two stay in step.
        if (GlobalConstant.useEmptyLayout)
            setEmptyText(cview, SkinResourcesUtils.resolveString("favorite_Favorites_is_empty"));
        else
            emptyLabelView.setText(SkinResourcesUtils.resolveString("favorite_Favorites_is_empty_"));

    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The back button's behavior comes entirely from the base class.
        bindSlotsForBackView(backButton);
    }

    @Override
    public void initUtils() {
        // The preset button is hidden before any theme is applied, and applyThemeStyle never shows
        // it again; only the play button's visibility is touched there.
        presetView.setVisibility(View.GONE);
        applyThemeStyle();
    }

    /**
     * The three branches are exclusive and contentBgTheme is checked first, so it wins when both
     * theme flags are set. Only the last branch tints the empty icon without a further flag check.
     */
    private void applyThemeStyle() {
        RelativeLayout RL_Content = (RelativeLayout) cview.findViewById(R.id.vcontent);

        if (AppConfig.contentBgTheme) {

            RelativeLayout RL_Header = (RelativeLayout) cview.findViewById(R.id.vheader);
            RL_Header.setBackgroundColor(GlobalUIConfig.headerBgColor);

            RL_Content.setBackgroundColor(resources.getColor(R.color.content_bg));
            emptyLabelView.setTextColor(GlobalUIConfig.textColor);
            if (emptyLayout != null) {
                emptyLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
            }

            if (emptyTextView != null) {
                emptyTextView.setTextColor(GlobalUIConfig.textColor);
            }

            // With this flag the empty text color set just above is replaced by the highlight
            // color, and the icon is rebuilt as a bitmap lit with the theme color. If the drawable
            // cannot be found, the layout's own icon is left in place.
            if (AppConfig.tintEmptyIcon) {
                emptyTextView.setTextColor(GlobalUIConfig.highlightTextColor);
                final Drawable emptyDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_favourite_001_an");
                if (emptyDrawable != null) {
                    Bitmap gen = SkinResourcesUtils.createLightingBitmap(WAApplication.instance, emptyDrawable, GlobalUIConfig.themeColor);
                    if (emptyImageView != null) {
                        emptyImageView.setImageBitmap(gen);
                    }
                }
            }

        } else if (AppConfig.largeTextTheme) {

            // getDimension already returns pixels scaled for the screen density, so the sizes are
            // passed as COMPLEX_UNIT_PX to avoid scaling them twice.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
            emptyTipView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
            emptyTipView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
            if (emptyTextView != null)
                emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));

            RelativeLayout RL_Header = (RelativeLayout) cview.findViewById(R.id.vheader);
            RL_Header.setBackgroundColor(GlobalUIConfig.headerBgColor);

            RL_Content.setBackgroundColor(resources.getColor(R.color.content_bg));
            emptyLabelView.setTextColor(GlobalUIConfig.textColor);
            if (emptyLayout != null) {
                emptyLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
            }

            listView.setBackgroundColor(GlobalUIConfig.backgroundColor);

            // Only this theme sets the play button visible explicitly; the other branches keep the
            // layout's own visibility.
            playView.setVisibility(View.VISIBLE);

        } else {
            RL_Content.setBackgroundColor(GlobalUIConfig.backgroundColor);
            emptyLabelView.setTextColor(GlobalUIConfig.textColor);
            
            if (emptyLayout != null) {
                emptyLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
            }
            if (emptyTextView != null) {
                emptyTextView.setTextColor(GlobalUIConfig.textColor);
            }

            // The icon is tinted with the plain icon color unless useThemeIconColor asks for the
            // highlight color.
            int drawableColor = GlobalUIConfig.iconColor;
            if (AppConfig.useThemeIconColor) {
                drawableColor = GlobalUIConfig.highlightIconColor;
            }
            Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_favourite_001_an");
            d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, drawableColor);
            if (emptyImageView != null) {
                emptyImageView.setImageDrawable(d);
            }
        }
    }

    /**
     * Builds a new adapter over a fresh read of the favorites folder. It repeats refreshContent's
     * empty-state switch, so an adapter built alone still leaves the empty views right. It also
     * wires the two click paths: a row's menu and a tap on the row itself.
     */
    private AlbumInfoAdapter createAdapter() {

        List<AlbumInfo> albumList = albumAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default");

        if (albumList.size() == 0) {
            if (GlobalConstant.useEmptyLayout)
                showEmptyView(cview, true);
            else
                emptyLabelView.setVisibility(View.VISIBLE);

        } else {
            if (GlobalConstant.useEmptyLayout)
                showEmptyView(cview, false);
            else
                emptyLabelView.setVisibility(View.GONE);
        }

        AlbumInfoAdapter adapter = new AlbumInfoAdapter(getActivity());

        // Both special themes use the TYPE_LOCAL_PHONE row layout; every other case uses
        // TYPE_THIRD.
        if (AppConfig.largeTextTheme || AppConfig.contentBgTheme) {
            adapter.setViewDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_LOCAL_PHONE);
        } else {
            adapter.setViewDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
        }

        adapter.setAlbums(albumList);

        adapter.setOnAlbumItemClickListener(new AlbumInfoAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albums) {
                // The dialog gets the clicked list and index; optionDel later removes from that
                // list at that index.
                setAlbumInfos(albums, position);

                setDelOption(true);
                setFavoriteOption();
                // Albums whose source type contains "Ximalaya" get no singer or album options;
                // every other source gets both.
                if (albums.get(position).getSourceType().contains("Ximalaya")) {
                    setSingerOption(false);
                    setAlbumOption(false);
                } else {
                    setSingerOption(true);
                    setAlbumOption(true);
                }
                showDlg(listView);
            }
        });

        adapter.setOnAdapterItemClickListener(new AlbumInfoAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albums) {
                // The albums are read back from whatever adapter the list holds at click time,
                // unwrapped from the header wrapper, so the queue matches what is shown rather
                // than a new read of the folder.
                List<AlbumInfo> combinedAlbums = MusicUpdateHelper.updateAlbumUrls(
                        ((listView.getAdapter() instanceof HeaderViewListAdapter)
                                ? (AlbumInfoAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()
                                : (AlbumInfoAdapter) listView.getAdapter()).getAlbums());
                SourceItemBase sourceItem = new SourceItemBase();
                // The timestamp tag gives each pushed queue its own name, while source stays the
                // fixed "MyFavouriteQueue" that togglePlayback and playAllFavorites also use.
                sourceItem.name = "MyFavouriteQueue" + PresetModeItem.generateTimestampTag();
                sourceItem.source = "MyFavouriteQueue";
                sourceItem.searchUrl = "";
                sourceItem.loaded = false;
                MusicPushHelper.pushPlayQueue(sourceItem, combinedAlbums, position);
                FragTabFavorite.this.withWaiting3sShowing();
            }
        });

        return adapter;
    }

    /**
     * The layout is looked up inside the given view on each call; a null view or a view without
     * emtpy_layout makes this a no-op.
     */
    @Override
    protected void showEmptyView(View view, boolean isShow) {
        if (view != null) {
            View emptyLayout = view.findViewById(R.id.emtpy_layout);
            if (emptyLayout != null) {
                if (isShow)
                    emptyLayout.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void optionDel() {
        super.optionDel();
        AlbumInfoAdapter adp = null;
        if (listView.getAdapter() instanceof HeaderViewListAdapter)
            adp = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        else
            adp = (AlbumInfoAdapter) listView.getAdapter();

        dlgSongOptions.albumList.remove(dlgSongOptions.selectedIndex);

        refreshContent();

        adp.notifyDataSetChanged();
    }

    /**
     * Decides playback by comparing the device's current playUri with each favorite's playUri.
     * isDeviceInFavorites matches on artist, album and title instead, so the two can disagree for
     * the same track. Nothing happens without a device or its deviceInfoExt.
     */
    public void updatePlayState() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;

        if (currentDevice != null && currentDevice.deviceInfoExt != null) {
            DeviceInfoExt currentDeviceQplayInfo = currentDevice.deviceInfoExt;
            boolean isPlaying = false;

            // The folder is read twice per iteration, once for the size and once for the element.
            for (int i = 0; i < albumAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").size(); i++) {
                AlbumInfo favorite = albumAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").get(i);

                if (currentDeviceQplayInfo.albumInfo.playUri.equals(favorite.playUri)) {
                    isPlaying = true;
                    break;
                }
            }

            if (isPlaying) {
                setPlayIcon(currentDeviceQplayInfo.getPlayStatus());
            } else {
                setPlayIcon("STOPPED");
            }
        }
    }

    /**
     * Does nothing before the view exists or after the fragment is detached. Otherwise it updates
     * the empty state and header first, then replaces the adapter, so any change to the folder
     * since the last load becomes visible.
     */
    public void reloadList() {
        if (this.getActivity() == null || this.listView == null) {
            return;
        }
        refreshContent();
        AlbumInfoAdapter favoritesAdapter = createAdapter();
        listView.setAdapter(favoritesAdapter);
        favoritesAdapter.notifyDataSetChanged();
        // postInvalidate queues a redraw and may be called from any thread.
        listView.postInvalidate();
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
     * drawable; any other status string leaves the icon unchanged. Without a header there is no
     * button to update.
     */
    private void setPlayIcon(String status) {
        if (headerView == null) {
            return;
        }
        if (status.equals("STOPPED")) {
        	playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("PAUSED_PLAYBACK")) {
        	 playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    private void refreshContent() {

        List<AlbumInfo> albumList = albumAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default");

        if (albumList.size() == 0) {
            if (GlobalConstant.useEmptyLayout)
                showEmptyView(cview, true);
            else
                emptyLabelView.setVisibility(View.VISIBLE);

        } else {
            if (GlobalConstant.useEmptyLayout)
                showEmptyView(cview, false);
            else
                emptyLabelView.setVisibility(View.GONE);

        }

        // The header icon and banner are refreshed only when there are favorites and a current
        // device. With favorites, the list is shown whether or not a device is present.
        if (albumList.size() > 0) {

            listView.setVisibility(View.VISIBLE);

            DeviceItem currentDevice = WAApplication.instance.currentDevice;

            if (currentDevice != null) {
                // currentDeviceQplayInfo is only dereferenced when isDeviceInFavorites returns
                // true, and that requires deviceInfoExt to be non-null.
                DeviceInfoExt currentDeviceQplayInfo = currentDevice.deviceInfoExt;

                boolean isDeviceInFavorites = isDeviceInFavorites();

                if (isDeviceInFavorites) {
                    setPlayIcon(currentDeviceQplayInfo.getPlayStatus());
                } else {
                    setPlayIcon("STOPPED");
                }

                // The banner is reloaded on every refresh with a device present. The list is
                // non-empty here, which loadHeaderBanner's get(0) depends on.
                loadHeaderBanner();
            }
        } else {

            if (headerView != null) {
                listView.setVisibility(View.GONE);
            }
            // The empty text is set again so the current skin string is shown each time the list
            // empties.
            if (GlobalConstant.useEmptyLayout) {
                setEmptyText(cview, SkinResourcesUtils.resolveString("favorite_Favorites_is_empty"));
                showEmptyView(cview, true);
            } else {
                emptyLabelView.setText(SkinResourcesUtils.resolveString("favorite_Favorites_is_empty_"));
                emptyLabelView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A favorite matches only when artist, album and title all equal the device's current track;
     * the scan stops at the first match. Without a device or deviceInfoExt the result is false.
     */
    private boolean isDeviceInFavorites() {
        boolean isInFavorite = false;

        DeviceItem currentDevice = WAApplication.instance.currentDevice;

        if (currentDevice != null) {
            DeviceInfoExt currentDeviceQplayInfo = currentDevice.deviceInfoExt;

            if(currentDeviceQplayInfo == null){
                return false;
            }
            String artist = currentDeviceQplayInfo.albumInfo.artist;
            String album = currentDeviceQplayInfo.albumInfo.album;
            String title = currentDeviceQplayInfo.albumInfo.title;

            for (int i = 0; i < albumAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").size(); i++) {
                AlbumInfo favorite = albumAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").get(i);

                if (artist.equals(favorite.artist) && album.equals(favorite.album) && title.equals(favorite.title)) {
                    isInFavorite = true;
                    break;
                }
            }
        }

        return isInFavorite;
    }

    // Hands the favorites with a play URI to the preset flow; refused when a remote local item is among them
    private void playAllFavorites() {
        List<AlbumInfo> albums = albumAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default");
        List<AlbumInfo> playAlbums = new ArrayList<AlbumInfo>();
        boolean containsRemoteLocal = false;

        for (AlbumInfo album : albums) {
            // Favorites whose play URI is blank after trimming are skipped and never reach the
            // preset.
            if (album.playUri.trim().length() > 0) {
                // One remote-local favorite is enough to cancel the whole action, so the scan
                // stops there and the partly filled playAlbums list is dropped.
                if (album.getSourceType().equals(IPlayQueueType.remoteLocalName)) {
                    containsRemoteLocal = true;
                    break;
                } else {
                    playAlbums.add(album);
                }
            }
        }

        if (containsRemoteLocal) {
            Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("idea_home_toast_001"), Toast.LENGTH_LONG).show();
            return;
        }

        // The preset carries only the playable favorites and uses the same "MyFavouriteQueue" id
        // as the pushed queues, with zero creation time, no image and no source.
        PresetModeItem item = new PresetModeItem();

        item.activity = getActivity();
        item.view = cview;
        item.createdAt = 0L;
        item.imageUrl = "";
        item.name = title;
        item.position = 0;
        item.type = 0;
        item.source = "";
        item.albums = playAlbums;
        item.songId = "MyFavouriteQueue";
        item.stationId = "MyFavouriteQueue";
        item.enabled = false;
        doPresetAlbums(item);
    }

    /**
     * Does nothing without a current device. When the device's track is a favorite, it steps the
     * status: STOPPED goes to PLAYING, PLAYING goes to PAUSED_PLAYBACK and PAUSED_PLAYBACK goes to
     * PLAYING. Any other status sends no command and is written back unchanged.
     */
    private void togglePlayback() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;

        if (currentDevice != null) {
            DeviceInfoExt currentDeviceQplayInfo = currentDevice.deviceInfoExt;

            boolean isInFavorites = isDeviceInFavorites();

            if (isInFavorites) {
                String status = currentDeviceQplayInfo.getPlayStatus();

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
                // The guessed new status is stored and shown at once, so the icon changes without
                // waiting for the device to report back.
                currentDeviceQplayInfo.setPlayStatus(status);
                setPlayIcon(status);
            } else {
                // When the device is not on a favorite, the whole folder is pushed as a new queue
                // starting at index 0.
                List<AlbumInfo> list = MusicUpdateHelper.updateAlbumUrls(albumAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default"));
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.name = "MyFavouriteQueue" + PresetModeItem.generateTimestampTag();
                sourceItem.source = "MyFavouriteQueue";
                sourceItem.searchUrl = "";
                sourceItem.loaded = false;
                MusicPushHelper.pushPlayQueue(sourceItem, list, 0);
                withWaiting3sShowing();
            }

        }
    }

    private void loadHeaderBanner() {
        // The bitmap is requested at the full header width (scanCount) and at the width_150
        // dimension for height. It may come from the memory cache, and the source image is kept in
        // the disk cache.
        ImageLoadConfig.OverrideSize imageSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount,
                (int) WAApplication.instance.getResources().getDimension(R.dimen.width_150));

        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(com.galsaza.R.drawable.global_banner)
                .setErrorResId(com.galsaza.R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(imageSize).build();

        GlideMgtUtil.loadBitmap(getContext()
                , albumAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").get(0).albumArtUri, imageLoadConfig, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // The load finishes asynchronously, so the result is dropped if the
                        // fragment has been detached in the meantime.
                        if (getActivity() == null) {
                            return;
                        }
                        TtpodDetailsHeaderUtils.setBlurredImage(headerBackgroundView, bitmap);
                    }

                    @Override
                    public void onError() {
                        if (getActivity() == null) {
                            return;
                        }
                        // When loading fails, the header falls back to the default banner
                        // drawable.
                        BigPictureLoader.loadResource(headerBackgroundView, getActivity(), R.drawable.global_banner);
                    }
                });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reloadList();
                        }
                    });

        } else if (data instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
    }

    @Override
    public void updateThemeWisound() {
    }

}
