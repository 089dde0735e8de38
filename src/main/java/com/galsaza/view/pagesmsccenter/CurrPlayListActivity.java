/*
 * Shows the play queue of the connected device as a list in which rows can be played and deleted,
 * and it follows queue and menu changes while open. onCreate registers with MenuSlideInstaller,
 * finds the views, binds the listeners and applies skin colors, and each onResume posts
 * refreshPlayQueue. That method picks one of three states from the device's track source: a
 * Spotify header over an empty list, a queue loaded through MusicPushHelper.replaceLocalQueue, or
 * the empty message. The albums list and currentIndex are shared by loading, row rendering, taps,
 * deletes and observer messages. Every change to albums is followed by a fresh adapter or by
 * notifyDataSetChanged on the handler.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.skin.ISkinUpdateWisound;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.contentview_tintcolor.ContentView;
import com.galsaza.view.contentview_tintcolor.ContentViewImpl;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

/**
 * Also acts as an Observer of MenuSlideInstaller between onCreate and onDestroy, so queue-change
 * and menu messages reach it only while it is alive.
 */
public class CurrPlayListActivity extends Activity implements ISkinUpdateWisound,
        IInitView, ContentView, Observer {
    /**
     * 返回按钮
     */
    private Button backButton = null;
    /**
     * Preset button, shown only by showSpotifyHeader and only when GlobalConstant.hidePreset is
     * false; it starts GONE and the other queue states set it INVISIBLE.
     */
    private Button moreButton = null;
    private TextView titleView;
    /**
     * Text shown in place of rows when no queue can be listed; the loading, delete and refresh
     * paths each set its visibility from the size of albums.
     */
    private TextView emptyView = null;
    /**
     * 播放列表显示ListView
     */
    private ListView listView;
    /**
     * Created with the activity, so posted runnables run on the looper of the thread that builds
     * the activity; callbacks from the queue services use it to reach the list views.
     */
    private Handler handler = new Handler();
    /**
     * Latest adapter returned by createAdapter; presetAlbums and the observer refresh check it for
     * null because it stays unset until the first refresh builds a list.
     */
    private BaseAdapter adapter = null;
    /**
     * Rows backing the adapter; getView, playItem and deleteItem all index into it by list
     * position, so it must be changed and redrawn together.
     */
    private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    /**
     * Text row placed above the list in the Spotify state; it is rebuilt on each showSpotifyHeader
     * call and is null after being removed.
     */
    TextView headerView;
    private String headerText = "";
    private Resources resources = null;
    /**
     * One-based index of the playing track as reported by the device: a value of 3 highlights the
     * row at position 2, and 0 or any value above albums.size() means no usable index.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_current_queue_playing);
        MenuSlideInstaller.getInstance().addObserver(this);
        findViews();
        bindListeners();
        updateSkin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting instead of calling directly lets onResume return first, and because it runs on
        // every resume the queue is reloaded each time the page returns to the front.
        handler.post(refreshTask);
    }

    @Override
    protected void onDestroy() {
        // Observable keeps every registered observer, so without this the installer would keep
        // this finished activity and keep calling update on it.
        MenuSlideInstaller.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    final Runnable refreshTask = new Runnable() {
        public void run() {
            refreshPlayQueue();
        }
    };

    public void refreshPlayQueue() {
        DeviceItem connected = WAApplication.instance.currentDevice;
        if (connected == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = connected.deviceInfoExt;
        if (deviceInfoExt == null) {
            return;
        }

        // The Spotify check ignores case and accepts a match on either the track source or the
        // source name; the song list checks below are exact, case-sensitive matches.
        if (deviceInfoExt.getTrackSource().toUpperCase().equals("SPOTIFY")
                || deviceInfoExt.getSourceName().toUpperCase().equals("SPOTIFY")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showSpotifyHeader();
                }
            });
        } else {
            // Hides the preset button again in case an earlier Spotify state made it visible.
            moreButton.setVisibility(View.INVISIBLE);

            boolean isSonglist = false;

            if (deviceInfoExt.getTrackSource().equals("SONGLIST-LOCAL")) isSonglist = true;
            if (deviceInfoExt.getTrackSource().equals("SONGLIST-LOCAL_TF")) isSonglist = true;
            if (deviceInfoExt.getTrackSource().equals("SONGLIST-NETWORK")) isSonglist = true;

            boolean isQplay = false;
            if (deviceInfoExt.getTrackSource().toUpperCase().equals("QPLAY")) isQplay = true;
            // Both flags are already computed, so the non-short-circuit | gives the same result as
            // ||.
            if (isSonglist | isQplay) {
                // The list is cleared and the empty text hidden before loading, so old rows are
                // not shown while the new queue is on its way.
                emptyView.setVisibility(View.INVISIBLE);
                albums.clear();
                listView.setAdapter(createAdapter());

                WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("playview_Loading____"));
                MusicPushHelper.replaceLocalQueue(false, new DlnaServiceProvider.IQueryCurrentQueue() {

                    @Override
                    public void onSuccess(final SourceCurrentQueueItem tracks) {
                        // Drops every pending runnable on this handler, including any queued
                        // refreshTask, before the new list is posted.
                        handler.removeCallbacksAndMessages(null);
                        WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // For a null or empty queue nothing is changed, so the list stays
                                // empty from the clear above and the empty text stays hidden.
                                if (tracks != null && tracks.tracks.size() > 0) {
                                    try {
                                        currentIndex = 0;
                                        // A non-numeric lastPlayIndex throws and falls back to 0,
                                        // which the row coloring treats as having no current
                                        // index.
                                        if (StringUtils.isNotEmpty(tracks.lastPlayIndex))
                                            currentIndex = Integer.parseInt(tracks.lastPlayIndex);
                                    } catch (Exception e) {
                                        currentIndex = 0;
                                    }
                                    if (albums != null)
                                        albums.clear();
                                    else
                                        albums = new ArrayList<AlbumInfo>();
                                    for (int i = 0; i < tracks.tracks.size(); i++) {
                                        AlbumInfo album = tracks.tracks.get(i);
                                        // Each row is tagged with the queue name; playItem and
                                        // deleteItem pass this sourceType to playQueueIndex, and
                                        // playItem skips rows whose tag contains SPOTIFY.
                                        album.sourceType = tracks.name;
                                        albums.add(album);
                                    }
                                    if (albums.size() <= 0)
                                        emptyView.setVisibility(View.VISIBLE);
                                    else
                                        emptyView.setVisibility(View.GONE);

                                    listView.setAdapter(createAdapter());

                                    LogsUtil.logVerbose("MUZO-UI", "selection: " + indexOfSong(WAApplication.instance.currentDevice.deviceInfoExt.getCoverUrl()));

                                    // indexOfSong compares the device's cover URL with each row's
                                    // playUri and falls back to 0, so when nothing matches the
                                    // list scrolls to the top.
                                    listView.setSelection(indexOfSong(WAApplication.instance.currentDevice.deviceInfoExt.getCoverUrl()));
                                }

                            }
                        });

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // On failure the list is left as cleared before the call and only the
                        // loading indicator is removed.
                        handler.removeCallbacksAndMessages(null);
                        WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                    }
                });
            } else {
                emptyView.setVisibility(View.VISIBLE);
                albums.clear();
                listView.setAdapter(createAdapter());
            }
        }

    }

    /**
     * Builds the Spotify state: a single header row with the current album title and a Spotify
     * icon over an empty list, since Spotify tracks are not listed or played here.
     */
    private void showSpotifyHeader() {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }

        if (!GlobalConstant.hidePreset)
            moreButton.setVisibility(View.VISIBLE);
        else
            moreButton.setVisibility(View.INVISIBLE);
        // The old header is only removed while the list has child views; then the adapter is
        // detached so the list can be rebuilt with the new header.
        if (listView.getChildCount() > 0) {
            listView.removeHeaderView(headerView);
            listView.setAdapter(null);
            headerView = null;
        }
        headerText = device.deviceInfoExt.albumInfo.title;

        headerText = device.deviceInfoExt.albumInfo.title;

        headerView = new TextView(this);
        headerView.setText(" " + headerText);
        // Padding values are raw pixels, not density-scaled units.
        headerView.setPadding(15, 15, 15, 15);

        headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerView.setTextColor(GlobalUIConfig.themeTextColor);
        headerView.setSingleLine();
        headerView.setBackgroundResource(R.drawable.select_libg);
        headerView.setEllipsize(TruncateAt.END);
        // getDimensionPixelSize already gives pixels, so the size is set in PX units to keep it
        // from being scaled a second time.
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
        Drawable img = WAApplication.instance.getResources().getDrawable(R.drawable.icon_current_playqueue_spotify);
        // setCompoundDrawables draws with the drawable's own bounds, so without this call the icon
        // would have zero size and not show.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        headerView.setCompoundDrawables(img, null, null, null);

        if (AppConfig.swipeStyle) {
            headerView.setTextColor(GlobalUIConfig.highlightColor);
        }
        // The header is added before the adapter is set, because ListView wraps its adapter
        // together with the headers present when setAdapter is called.
        listView.addHeaderView(headerView);
        // With albums empty, the only row is the header, and playItem ignores taps on it because
        // its position is never below albums.size().
        albums.clear();
        listView.setAdapter(createAdapter());
    }

    public void findViews() {
        resources = WAApplication.instance.getResources();
        moreButton = (Button) findViewById(R.id.vmore);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        emptyView = (TextView) findViewById(R.id.emtpy_textview);
        listView = (ListView) findViewById(R.id.vlist);

        // Starts hidden and leaves layout space; refreshPlayQueue later makes it INVISIBLE or, in
        // the Spotify state, possibly VISIBLE.
        moreButton.setVisibility(View.GONE);
        initPageView(findViewById(R.id.vparentview));
        emptyView.setText(SkinResourcesUtils.resolveString("playview_No_playlist_info_available"));
        this.titleView.setText(SkinResourcesUtils.resolveString("playview_Current").toUpperCase());
        emptyView.setText(SkinResourcesUtils.resolveString("playview_No_playlist_info_available"));
    }

    @Override
    public void initPageView(View paramView) {
        // The activity implements ContentView, but the page setup is passed on to a new
        // ContentViewImpl.
        ContentView view = new ContentViewImpl();
        if (view != null)
            view.initPageView(paramView);
    }

    // 各事件响应监听
    public void bindListeners() {
        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                presetAlbums();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // arg2 counts header rows too, so in the Spotify state the header is position 0 while
        // albums is empty and playItem ignores it.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                playItem(arg2);
            }
        });
    }

    public void updateSkin() {
        applySkinColors();
    }

    /**
     * Tints the preset and close icons with a state list built from the normal and secondary icon
     * colors, then lets the style flags override parts of it.
     */
    private void applySkinColors() {
        if (emptyView != null) {
            emptyView.setTextColor(GlobalUIConfig.textColor);
        }
        Resources res = WAApplication.instance.getResources();
        Drawable presetIcon = res.getDrawable(R.drawable.select_icon_msc_preset);
        Drawable wrapped = SkinResourcesUtils.wrapDrawable(presetIcon);
        ColorStateList iconTint = SkinResourcesUtils.createColorStateList(
            GlobalUIConfig.iconNormalColor,
            GlobalUIConfig.secondaryColor
        );
        // If wrapping or the color state list gives null, the button keeps the background from the
        // layout.
        if (iconTint != null && wrapped != null) {
            Drawable tinted = SkinResourcesUtils.tintDrawableWithList(wrapped, iconTint);
            moreButton.setBackground(tinted);
        }
        Drawable closeIcon = res.getDrawable(R.drawable.select_icon_close);
        Drawable wrappedClose = SkinResourcesUtils.wrapDrawable(closeIcon);
        ColorStateList closeTint = SkinResourcesUtils.createColorStateList(
            GlobalUIConfig.iconNormalColor,
            GlobalUIConfig.secondaryColor
        );
        if (closeTint != null && wrappedClose != null) {
            Drawable tintedClose = SkinResourcesUtils.tintDrawableWithList(wrappedClose, closeTint);
            backButton.setBackground(tintedClose);
        }
        int bgResId;
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.vcontent);
        // In swipe style the back button gets a plain icon that replaces the tinted one set above.
        if (AppConfig.swipeStyle)
            backButton.setBackgroundResource(R.drawable.icon_close_p);
        else if (AppConfig.customHeaderColors) {
            View headerBar = findViewById(R.id.vheader);
            if (headerBar != null)
                headerBar.setBackgroundColor(GlobalUIConfig.headerColor);

            // The value given to setBackgroundColor here is a color from GlobalUIConfig, not a
            // resource id.
            bgResId = GlobalUIConfig.backgroundColor;
            rl.setBackgroundColor(bgResId);
            // In the custom header colors mode this gray replaces the text color set on the empty
            // text at the start of this method.
            emptyView.setTextColor(resources.getColor(R.color.gray));
        }
    }

    /**
     * Skin messages received through update end here, so they do not change the views already
     * colored by applySkinColors.
     */
    public void onSkinUpdated() {
    }

    /**
     * Builds a preset from the device's current album info and hands it to PubPresetFuc. Since
     * moreButton is only made visible in the Spotify state, the albums passed in are then the list
     * emptied by showSpotifyHeader.
     */
    private void presetAlbums() {
        if (adapter != null) {
            DeviceItem device = WAApplication.instance.currentDevice;
            PresetModeItem presetMode = new PresetModeItem();
            presetMode.activity = CurrPlayListActivity.this;
            presetMode.view = listView;
            presetMode.createdAt = 0;
            presetMode.imageUrl = "";
            presetMode.name = device.deviceInfoExt.albumInfo.fileName;
            presetMode.position = 0;
            presetMode.type = 0;
            presetMode.source = device.deviceInfoExt.albumInfo.albumArtUri;
            presetMode.albums = albums;
            // A timestamp tag is added to the file name so that repeated presets of one album get
            // different song ids.
            presetMode.songId = device.deviceInfoExt.albumInfo.fileName + PresetModeItem.generateTimestampTag();
            presetMode.stationId = "SPOTIFY";
            presetMode.enabled = false;
            new PubPresetFuc().doPresetAlbumsNoBackup(presetMode);
        }
    }

    private void playItem(int position) {
        // The size check rejects positions with no row behind them, such as the Spotify header
        // row.
        if (albums.size() > position) {
            // Spotify tracks are not played from this list
            if (!albums.get(position).sourceType.contains("SPOTIFY")) {
                // The list position is passed as the queue index together with the row's queue
                // name, and the page closes once playback is requested.
                MusicPushHelper.playQueueIndex(albums.get(position).sourceType,position);
                // finish is posted so it runs after the click callback has returned.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Each call makes a new adapter and stores it in the adapter field. Rows read albums and
     * currentIndex when drawn, so notifyDataSetChanged is enough to show changes to them; getItem
     * and getItemId both return the position.
     */
    private BaseAdapter createAdapter() {
        adapter = new BaseAdapter() {


            @Override
            public View getView(int position, View convertView, ViewGroup arg2) {
                View itemView;
                // In swipe style createSwipeView builds the whole row; the rest of this method is
                // the plain row.
                if (AppConfig.swipeStyle)
                    itemView = createSwipeView(position, convertView, arg2);
                else {
                    // Recycled views are reused as they are, so every field and listener below is
                    // set again on each bind.
                    if (convertView == null) {
                        itemView = LayoutInflater.from(
                                CurrPlayListActivity.this).inflate(
                                R.layout.item_current_playing_queue, null);
                    } else {
                        itemView = convertView;
                    }

                    TextView songNameTextView = (TextView) itemView
                            .findViewById(R.id.vsong_name);
                    TextView singerNameTextView = (TextView) itemView
                            .findViewById(R.id.vsinger_name);
                    TextView durationTextView = (TextView) itemView
                            .findViewById(R.id.vduration);

                    // img delete history song
                    ImageView imageDelHistory = (ImageView) itemView
                            .findViewById(R.id.vimg_del);
                    imageDelHistory
                            .setImageResource(R.drawable.select_icon_search_del_history);

                    FontManager.applyFont((ViewGroup) itemView);

                    AlbumInfo albumInfo = albums.get(position);
                    songNameTextView.setText(albumInfo.title);
                    singerNameTextView.setText(albumInfo.artist + "-" + albumInfo.album);

                    singerNameTextView.setTextColor(GlobalUIConfig.secondaryColor);
                    durationTextView.setTextColor(GlobalUIConfig.secondaryColor);

                    long duration = albumInfo.duration;
                    // Durations of 0 or 1 are treated as unknown and left blank; other values are
                    // milliseconds, so 215000 is passed to toTimeString as 215 seconds.
                    if (duration == 0 || duration == 1) {
                        durationTextView.setText("");
                    } else {
                        durationTextView.setText(ModelUtil.toTimeString(duration / 1000));
                    }

                    // The listener is replaced on every bind so a recycled row deletes the
                    // position it now shows and not the one it was first made for.
                    imageDelHistory.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteItem(position);
                        }
                    });

                    // With no connected device the title color is not set, so a recycled row keeps
                    // its last color.
                    if (WAApplication.instance.currentDevice != null) {
                        DeviceInfoExt deviceInfoExt = WAApplication.instance.currentDevice.deviceInfoExt;
                        String artist = deviceInfoExt.albumInfo.artist;
                        String album = deviceInfoExt.albumInfo.album;
                        String title = deviceInfoExt.albumInfo.title;

                        int currentTextColor = GlobalUIConfig.highlightColor;
                        // A row matches only when title, album and artist are all non-null on the
                        // device and equal to the row's. Without a valid index every matching row
                        // is highlighted; with one, only the row at currentIndex - 1 is. For
                        // example, currentIndex 2 highlights position 1 only if that row also
                        // matches.
                        boolean deviceSourceMatched = title != null && title.equals(albumInfo.title)
                                && album != null && album.equals(albumInfo.album)
                                && artist != null && artist.equals(albumInfo.artist);
                        if (deviceSourceMatched) {
                            if (!(currentIndex > 0 && currentIndex <= albums.size())) {
                                songNameTextView.setTextColor(currentTextColor);
                            } else {
                                if (position == currentIndex - 1) {
                                    songNameTextView.setTextColor(currentTextColor);
                                } else if (AppConfig.customHeaderColors) {
                                    songNameTextView.setTextColor(GlobalUIConfig.themeTextColor);
                                } else {
                                    songNameTextView.setTextColor(GlobalUIConfig.textColor);
                                }
                            }
                        } else {
                            if (AppConfig.customHeaderColors) {
                                songNameTextView.setTextColor(GlobalUIConfig.themeTextColor);
                            } else {
                                songNameTextView.setTextColor(GlobalUIConfig.textColor);
                            }
                        }
                    }
                }
                return itemView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return albums.size();
            }
        };
        return adapter;
    }

    /**
     * Returns the first row whose trimmed playUri equals the trimmed argument, or 0 when no row
     * matches or the list is empty. For rows " a" and "b" and the argument "b ", the result is 1.
     */
    public int indexOfSong(String coverUri) {
        int selectionIndex = 0;
        for(int i=0;i<albums.size();i++) {
            if(albums.get(i).playUri.trim().equals(coverUri.trim())) {
                selectionIndex = i;
                break;
            }
        }
        return selectionIndex;
    }

    /**
     * Asks MusicPushHelper for a one-item range at the row's one-based position (row 0 is range 1
     * to 1). On a result it takes the row out of albums and redraws the list; the map that comes
     * back is not read.
     */
    private void deleteItem(final int position) {
        WAApplication.instance.showLoading(CurrPlayListActivity.this, true, SkinResourcesUtils.resolveString("playview_Please_wait"));
        MusicPushHelper.queryQueueRange(position + 1, position + 1, new IDlnaQueryListener() {
            @Override
            public void onResult(Map maps) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean currentPlayIsDeletedSong = false;

                        // This flag only records that all six fields are non-null; the equality
                        // check that marks the deleted row as the playing track comes next.
                        if (WAApplication.instance.currentDevice.deviceInfoExt.albumInfo != null &&
                                WAApplication.instance.currentDevice.deviceInfoExt.albumInfo.creator != null &&
                                WAApplication.instance.currentDevice.deviceInfoExt.albumInfo.album != null &&
                                WAApplication.instance.currentDevice.deviceInfoExt.albumInfo.title != null &&
                                albums != null &&
                                albums.get(position) != null &&
                                albums.get(position).creator != null &&
                                albums.get(position).album != null &&
                                albums.get(position).title != null) {
                            currentPlayIsDeletedSong = true;
                        }

                        // play next song when the current playing song is deleted
                        if (currentPlayIsDeletedSong &&
                                WAApplication.instance.currentDevice.deviceInfoExt.albumInfo.creator.equals(albums.get(position).creator) &&
                                WAApplication.instance.currentDevice.deviceInfoExt.albumInfo.album.equals(albums.get(position).album) &&
                                WAApplication.instance.currentDevice.deviceInfoExt.albumInfo.title.equals(albums.get(position).title)
                        ) {
                            int listCount = albums.size();
                            int playPosition = -1;
                            int selectPosition = -1;
                            // Picks what plays next when the playing track is deleted. A single
                            // row gives selectPosition -1, so nothing plays. For 5 rows, deleting
                            // position 4 (the last) plays index 0, and deleting position 2 plays
                            // index 2 using the sourceType of row 3.
                            if (listCount >= 1) {
                                // only one song in the list, nothing to play next
                                if (listCount == 1) {
                                    playPosition = 0;
                                    selectPosition = -1;
                                } else {
                                    listCount = listCount - 1;
                                    // delete last song, auto move to first song
                                    if (position == listCount) {
                                        playPosition = 0;
                                        selectPosition = 0;
                                    } else {
                                        playPosition = position;
                                        selectPosition = position + 1;
                                    }
                                }
                            }

                            // Only a non-negative selectPosition leads to a play request; errors
                            // from it are printed so the local removal below still runs.
                            if (selectPosition > -1) {
                                try {
                                    MusicPushHelper.playQueueIndex(albums.get(selectPosition).sourceType, playPosition);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // remove song from song list
                        WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                        // If albums has changed since the row was drawn, remove can throw; the
                        // error is printed and the empty text is still updated below.
                        try {
                            // delete from song list view
                            albums.remove(position);
                            listView.setAdapter(createAdapter());
                            // Scrolls back to the row whose playUri matches the device's cover
                            // URL, or to the top when none matches.
                            listView.setSelection(indexOfSong(WAApplication.instance.currentDevice.deviceInfoExt.getCoverUrl()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (albums.size() <= 0)
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // On error the list is left unchanged and a delete-failed toast is shown.
                WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                String tmpStr = SkinResourcesUtils.resolveString("playview_Delete_fail");
                WAApplication.instance.showToast(CurrPlayListActivity.this, true, tmpStr);
            }
        });
    }

    /**
     * Observable calls this on the thread that sent the notification, so the work that touches
     * views is posted to the handler.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            handleMenuMessage((MessageMenuObject) data);
        } else if (data instanceof SkinInstaller.SkinMessageObject) {
            onSkinUpdated();
        }
    }

    /**
     * A hide message only redraws the rows. A queue-change message for the connected device also
     * updates currentIndex first, so the highlight moves to the new playing row.
     */
    private void handleMenuMessage(MessageMenuObject object) {
        if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (object.getType() == MessageMenuType.TYPE_PLAYQUEUE_CHANGED
                && object.getPayload() instanceof PlayQueueMessage) {
            try {
                DeviceItem device = WAApplication.instance.currentDevice;
                PlayQueueMessage playQueue = (PlayQueueMessage) object
                        .getPayload();
                // Messages for other devices are ignored. A missing device or a non-numeric play
                // index ends in the empty catch, which leaves currentIndex as it was.
                if (device.uuid.equals(playQueue.getDeviceUuid())) {
                    if (StringUtils.isNotEmpty(playQueue.getPlayIndex()))
                        currentIndex = Integer.parseInt(playQueue.getPlayIndex());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a swipe-style row with the same text, duration and highlight rules as the plain row,
     * but deletion is done through a button revealed by dragging from the right edge. Rows that
     * are not highlighted always use textColor, since this path has no custom header colors
     * branch.
     */
    private View createSwipeView(final int position, View convertView, ViewGroup arg2) {
        View itemView;
        if (convertView == null) {
            itemView = LayoutInflater.from(
                    CurrPlayListActivity.this).inflate(
                    R.layout.item_current_playing_queue_swipe, null);
        } else {
            itemView = convertView;
        }
        AlbumInfo albumInfo = albums.get(position);
        SwipeLayout swipeLayout = (SwipeLayout) itemView
                .findViewById(R.id.swipe_view);

        // Show mode and drag edge are set on every bind, so recycled rows are set up the same way
        // as new ones.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        // set ui elements for views
        LinearLayout surfaceView = (LinearLayout) itemView
                .findViewById(R.id.surface_view);
        TextView songNameTextView = (TextView) itemView
                .findViewById(R.id.vsong_name);
        TextView singerNameTextView = (TextView) itemView
                .findViewById(R.id.vsinger_name);
        TextView durationTextView = (TextView) itemView
                .findViewById(R.id.vduration);

        //Bottom View
        Button btDelete = (Button) itemView.findViewById(R.id.vpreset_bottom_delete);
        btDelete.setSingleLine();
        btDelete.setEllipsize(TruncateAt.END);
        btDelete.setText(SkinResourcesUtils.resolveString("preset_Delete"));
        FontManager.applyFont((ViewGroup) itemView);

        surfaceView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        singerNameTextView.setTextColor(GlobalUIConfig.secondaryColor);
        durationTextView.setTextColor(GlobalUIConfig.secondaryColor);

        songNameTextView.setText(albumInfo.title);
        singerNameTextView.setText(albumInfo.artist + "-" + albumInfo.album);

        long duration = albumInfo.duration;
        if (duration == 0 || duration == 1) {
            durationTextView.setText("");
        } else {
            durationTextView.setText(ModelUtil.toTimeString(duration / 1000));
        }

        // The click listener is set again on each bind to capture the position this row now shows.
        btDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
            }
        });

        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt deviceInfoExt = WAApplication.instance.currentDevice.deviceInfoExt;
            String artist = deviceInfoExt.albumInfo.artist;
            String album = deviceInfoExt.albumInfo.album;
            String title = deviceInfoExt.albumInfo.title;

            int currentTextColor = GlobalUIConfig.highlightColor;
            boolean deviceSourceMatched = title != null && title.equals(albumInfo.title)
                    && album != null && album.equals(albumInfo.album)
                    && artist != null && artist.equals(albumInfo.artist);
            if (deviceSourceMatched) {
                if (!(currentIndex > 0 && currentIndex <= albums.size())) {
                    songNameTextView.setTextColor(currentTextColor);
                } else {
                    if (position == currentIndex - 1) {
                        songNameTextView.setTextColor(currentTextColor);
                    } else {
                        songNameTextView.setTextColor(GlobalUIConfig.textColor);
                    }
                }
            } else {
                songNameTextView.setTextColor(GlobalUIConfig.textColor);
            }
        }

        return itemView;
    }


}
