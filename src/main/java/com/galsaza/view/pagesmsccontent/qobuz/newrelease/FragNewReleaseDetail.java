/*
 * Shows the detail page for one new-release album: a header with cover art, artist, disc, track
 * and duration counts, a track list, and a grid of similar albums found by the release's genre.
 * After the enter animation it shows a loading dialog and sends two requests, one for the album
 * detail and one for similar albums. Each callback sets its own loaded flag, and the dialog is
 * hidden once both flags are true. Clicks go through handleClick or the adapter listeners. From
 * there the user can play the album or a track, toggle shuffle, save a preset, browse similar
 * albums, or open an options dialog. The options dialog first fetches the user's favorites so it
 * can label the favorite toggle, then dispatches the chosen option by its position in moptionList.
 */
package com.galsaza.view.pagesmsccontent.qobuz.newrelease;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.adapter.qobuz.NewReleaseDetailSimilarAlbumAdapter;
import com.galsaza.adapter.qobuz.NewReleaseDetailTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzObervableInstaller;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.Time2StringFormat;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.DlgSongOptions;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzDescription;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.albums.FragSimilarAlbumsDetail;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragNewReleaseDetail extends FragQobuzBase {
    /**
     * Handler created with the no-argument constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Every UI update from request callbacks is posted through it,
     * and it also receives the play-mode message sent by handleClick.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The "play mode" key and the "mode shuffle" value must match what handleClick puts in
            // the bundle. Any other value, including "mode list", restores the default button
            // background.
            String mode = message.getData().getString("play mode");
            if (mode.equals("mode shuffle")) {
                FragNewReleaseDetail.this.playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_highlighted);
            } else {
                FragNewReleaseDetail.this.playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_default);
            }

        }
    };

    private NewReleaseDetailTracksAdapter tracksAdapter;
    private Resources res = null;
    private ExpendListView tracksList = null;
    private ExpendGridView albumGrid = null;
    private View gridLayout = null;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    private ImageView headBgView = null;
    private ImageView iconView = null;
    private Button playButton = null;
    private Button playModeButton = null;
    private Button presetButton = null;
    private TextView albumNameView = null;
    private TextView discCountView = null;
    private TextView trackCountView = null;
    private TextView durationView = null;
    private TextView groupTitleView = null;
    private TextView groupMoreButton = null;
    private NewReleaseDetailSimilarAlbumAdapter similarAlbumsAdapter = null;
    /**
     * Replaced as a whole by the detail response. Most actions check that it is non-empty before
     * doing anything, so an empty list means nothing can be played or preset.
     */
    private List<QobuzBaseItem> tracks = new ArrayList();
    private List<QobuzBaseItem> similarAlbums = new ArrayList();
    /**
     * Set by setReleaseItem before the view is built. It supplies the title, header texts, album
     * id for requests and metadata for queues and options.
     */
    private QobuzNewReleasesItem releaseItem = null;
    /**
     * Overwritten by the detail response. Its id and artistId are used for favorites, presets and
     * the description page.
     */
    private NewReleaseDetailAlbumInfoItem albumInfo = new NewReleaseDetailAlbumInfoItem();
    /**
     * Toggled by every play-mode click that finds tracks. Starts off, so the first click switches
     * to shuffle.
     */
    private boolean shuffleOn = false;
    /**
     * Index of the track whose "more" button was tapped last. Read by the favorite match, by add
     * or remove favorite, and by the playlist option in track mode.
     */
    private int selectedIndex = 0;
    /**
     * The two loaded flags gate hiding the loading dialog. Each request resets its own flag to
     * false, and its callback sets it true on success or error. Whichever callback finishes second
     * sees both flags true and hides the dialog.
     */
    boolean detailLoaded = false;
    boolean similarLoaded = false;
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            FragNewReleaseDetail.this.handleClick(view);
        }
    };
    /**
     * True when the options dialog was opened from a track row, false when opened from the album
     * "more" button. It decides which option list is built and which handler runs the chosen
     * option.
     */
    private boolean tracksMode = true;
    /**
     * Set by loadOptionData before the dialog is shown. It picks the add or delete label for the
     * favorite option and which favorite request is sent.
     */
    private boolean isFavorite = false;
    /**
     * Callback for the similar-albums search. Success hands the list to updateSimilarAlbums, which
     * posts its UI work to the handler. Errors only mark the request finished, so the grid keeps
     * its initial state.
     */
    QobuzRequestAction.IRequestCallBack similarCallBack = new QobuzRequestAction.IRequestCallBack() {
        public void onSuccess(List<QobuzBaseItem> items) {
            FragNewReleaseDetail.this.updateSimilarAlbums(items);
            FragNewReleaseDetail.this.similarLoaded = true;
            if (FragNewReleaseDetail.this.detailLoaded && FragNewReleaseDetail.this.similarLoaded) {
                WAApplication.instance.showLoading(FragNewReleaseDetail.this.getActivity(), false, (String)null);
            }

        }

        public void onError(Throwable error, int code) {
            FragNewReleaseDetail.this.similarLoaded = true;
            FragNewReleaseDetail.this.uiHandler.post(new Runnable() {
                public void run() {
                    if (FragNewReleaseDetail.this.detailLoaded && FragNewReleaseDetail.this.similarLoaded) {
                        WAApplication.instance.showLoading(FragNewReleaseDetail.this.getActivity(), false, (String)null);
                    }

                }
            });
        }
    };
    /**
     * Callback for the album-detail request. On success it takes the first item as a
     * NewReleaseDetailItem and swaps in its album info and tracks before refreshing the list. A
     * null or empty response leaves the previous data but still counts as loaded.
     */
    QobuzRequestAction.IRequestCallBack detailCallBack = new QobuzRequestAction.IRequestCallBack() {
        public void onSuccess(List<QobuzBaseItem> items) {
            if (items != null && items.size() > 0) {
                if (items.get(0) != null) {
                    FragNewReleaseDetail.this.albumInfo = ((NewReleaseDetailItem)items.get(0)).albumInfo;
                    FragNewReleaseDetail.this.tracks = ((NewReleaseDetailItem)items.get(0)).tracks;
                    FragNewReleaseDetail.this.refreshTracks();
                }
            }

            FragNewReleaseDetail.this.detailLoaded = true;
            if (FragNewReleaseDetail.this.detailLoaded && FragNewReleaseDetail.this.similarLoaded) {
                WAApplication.instance.showLoading(FragNewReleaseDetail.this.getActivity(), false, (String)null);
            }

        }

        public void onError(Throwable error, int code) {
            FragNewReleaseDetail.this.detailLoaded = true;
            if (FragNewReleaseDetail.this.detailLoaded && FragNewReleaseDetail.this.similarLoaded) {
                WAApplication.instance.showLoading(FragNewReleaseDetail.this.getActivity(), false, (String)null);
            }

        }
    };

    /**
     * Must be called before the view is created, because initView and bindHeaderInfo read the
     * release item. Without it the title and header stay blank and neither request is sent.
     */
    public void setReleaseItem(QobuzNewReleasesItem value) {
        this.releaseItem = value;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Resources are cached before the view is inflated, because initView reads grid spacing
        // from res.
        this.res = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview and reused, so returning to this fragment keeps its
        // state instead of inflating and binding again.
        if (this.cview != null) {
            return this.cview;
        } else {
            this.cview = inflater.inflate(R.layout.frag_newrelease_detail, (ViewGroup)null);
            // initView must run before bindSlots, because bindSlots attaches listeners to
            // tracksAdapter, which initView creates.
            this.initView();
            this.bindSlots();
            this.initUtils();
            return this.cview;
        }
    }

    @Override
    public void initUtils() {

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Shows a cancelable loading dialog that also auto-hides after 5000 ms in case a callback
        // never arrives. The two requests start 100 ms later on the handler.
        final String loadingKey = "qobuz_Loading____";
        this.showLoading(SkinResourcesUtils.resolveString(loadingKey), true, 5000);
        this.uiHandler.postDelayed(new Runnable() {
            public void run() {
                FragNewReleaseDetail.this.requestDetail();
                FragNewReleaseDetail.this.requestSimilarAlbums();
            }
        }, 100);
    }

    /**
     * With isCancelable true, it shows the dialog with msg and posts a hide after withtimespan
     * milliseconds. For example, 5000 hides it five seconds later even if both requests are still
     * pending. With false it only hides the dialog, and msg and withtimespan are ignored.
     */
    protected void showLoading(String msg, boolean isCancelable, long withtimespan) {
        if (isCancelable) {
            WAApplication.instance.showLoading(getActivity(), true, msg);
            // hide the loading dialog again after the given time
            this.uiHandler.postDelayed(new Runnable() {
                public void run() {
                    WAApplication.instance.showLoading(FragNewReleaseDetail.this.getActivity(), false, (String)null);
                }
            }, withtimespan);
        } else {
            WAApplication.instance.showLoading(this.getActivity(), false, (String)null);
        }

    }

    public void initView() {
        this.headBgView = (ImageView)this.cview.findViewById(R.id.vhead_bg);
        this.iconView = (ImageView)this.cview.findViewById(R.id.vicon);
        this.playButton = (Button)this.cview.findViewById(R.id.vplay);
        this.playModeButton = (Button)this.cview.findViewById(R.id.vplaymode);
        this.presetButton = (Button)this.cview.findViewById(R.id.vpreset);
        this.albumNameView = (TextView)this.cview.findViewById(R.id.vtxt1);
        this.discCountView = (TextView)this.cview.findViewById(R.id.vtxt2);
        this.trackCountView = (TextView)this.cview.findViewById(R.id.vtxt3);
        this.durationView = (TextView)this.cview.findViewById(R.id.vtxt4);
        this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
        this.backButton = (Button)this.cview.findViewById(R.id.vback);
        this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
        this.emptyLayout = (RelativeLayout)this.cview.findViewById(R.id.emtpy_layout);
        this.emptyTextView = (TextView)this.cview.findViewById(R.id.emtpy_textview);
        this.tracksList = (ExpendListView)this.cview.findViewById(R.id.vlist);
        this.groupTitleView = (TextView)this.cview.findViewById(R.id.vgroup1);
        this.groupMoreButton = (TextView)this.cview.findViewById(R.id.vgroupmore);
        this.gridLayout = this.cview.findViewById(R.id.vgridlayout);
        this.albumGrid = (ExpendGridView)this.cview.findViewById(R.id.vgrid);
        // Two columns, with horizontal spacing, vertical spacing and side padding all taken from
        // the width_20 dimension.
        this.albumGrid.setNumColumns(2);
        this.albumGrid.setHorizontalSpacing((int)this.res.getDimension(R.dimen.width_20));
        this.albumGrid.setVerticalSpacing((int)this.res.getDimension(R.dimen.width_20));
        this.albumGrid.setPadding((int)this.res.getDimension(R.dimen.width_20), 0, (int)this.res.getDimension(R.dimen.width_20), 0);
        // The lists are made non-focusable so they do not take focus from the surrounding page
        // when laid out.
        this.tracksList.setFocusable(false);
        this.albumGrid.setFocusable(false);
        this.groupTitleView.setText(SkinResourcesUtils.resolveString("qobuz_Similar_Albums"));
        this.moreButton.setVisibility(0);
        this.initPageView(this.cview);
        this.moreButton.setBackgroundResource(R.drawable.select_icon_more);
        // Title is the release title in upper case, or empty when the title is null. It ends in an
        // ellipsis when too long.
        if (this.releaseItem != null) {
            this.titleView.setText(this.releaseItem.title == null ? "" : this.releaseItem.title.toUpperCase());
        }

        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.tracksAdapter = new NewReleaseDetailTracksAdapter(this.getActivity());
        this.tracksList.setAdapter(this.tracksAdapter);
        this.similarAlbumsAdapter = new NewReleaseDetailSimilarAlbumAdapter(this.getActivity(), this);
        this.albumGrid.setAdapter(this.similarAlbumsAdapter);
        // The empty-state layout starts hidden (GONE).
        this.showEmptyView2(false);
        this.bindHeaderInfo();
    }

    public void bindSlots() {
        this.backButton.setOnClickListener(this.clickListener);
        this.moreButton.setOnClickListener(this.clickListener);
        this.groupMoreButton.setOnClickListener(this.clickListener);
        this.playButton.setOnClickListener(this.clickListener);
        this.playModeButton.setOnClickListener(this.clickListener);
        this.presetButton.setOnClickListener(this.clickListener);
        // Tapping a track row starts the album queue at that row's position.
        this.tracksAdapter.setItemClickedListener(new NewReleaseDetailTracksAdapter.IOnItemClickedListenerImp() {
            public void onItemClick(int pos) {
                FragNewReleaseDetail.this.playTrack(pos);
            }
        });
        this.tracksAdapter.setMoreClickedListener(new NewReleaseDetailTracksAdapter.IOnItemMoreClickedListenerImp() {
            public void onItemMoreClick(int pos) {
                // The position is stored before the options flow starts, because the favorite
                // lookup and the option handlers read selectedIndex later, after asynchronous
                // requests.
                FragNewReleaseDetail.this.selectedIndex = pos;
                FragNewReleaseDetail.this.openTrackOptions();
            }
        });
        this.albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Opening a similar album pushes a fresh detail fragment for the clicked item into
            // R.id.vfrag. The cast assumes the similar list holds QobuzNewReleasesItem objects,
            // which updateSimilarAlbums also relies on.
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                FragNewReleaseDetail detail = new FragNewReleaseDetail();
                detail.setReleaseItem((QobuzNewReleasesItem)FragNewReleaseDetail.this.similarAlbums.get(pos));
                FragQobuzBase.replaceFragment(FragNewReleaseDetail.this.getActivity(), R.id.vfrag, detail, true);
            }
        });
    }

    /**
     * Dispatches clicks from the header and bar buttons by comparing the view's identity with each
     * stored button.
     */
    private void handleClick(View view) {
        int tracksCount;
        if (view == this.moreButton) {
            // The album options need loaded tracks, so the "more" button does nothing until the
            // detail response has filled the list.
            if (this.tracks != null && this.tracks.size() > 0) {
                this.openAlbumOptions();
            }
        } else if (view == this.backButton) {
            FragTabUtils.popBackStack2(this.getActivity());
        } else if (view == this.playButton) {
            // Play starts from the first track. playTrack ignores the click when no tracks are
            // loaded.
            this.playTrack(0);
        } else if (view == this.playModeButton) {
            // Shuffle toggles only when tracks exist. Shuffle sends play mode 2 and starts at a
            // random index in the range 0 to count minus 1. For example, 12 tracks give a start
            // from 0 to 11. List mode sends play mode 0 and starts at 0.
            tracksCount = this.tracks == null ? 0 : this.tracks.size();
            if (tracksCount > 0) {
                this.shuffleOn = !this.shuffleOn;
                int startIndex = 0;
                int playMode = 0;
                String modeText;
                if (this.shuffleOn) {
                    playMode = 2;
                    startIndex = (new Random()).nextInt(tracksCount);
                    modeText = "mode shuffle";
                } else {
                    modeText = "mode list";
                    playMode = 0;
                    startIndex = 0;
                }

                WAApplication.instance.getDlnaServiceProvider().setPlayMode(playMode);
                this.playTrack(startIndex);
                // The button background is updated through the handler message, using the same key
                // and values that handleMessage checks.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("play mode", modeText);
                message.setData(bundle);
                this.uiHandler.sendMessage(message);
            }
        } else if (view == this.presetButton) {
            this.presetAlbums();
        } else if (view == this.groupMoreButton) {
            FragSimilarAlbumsDetail detail = new FragSimilarAlbumsDetail();
            detail.setReleaseAndTitle(this.releaseItem, this.groupTitleView.getText().toString());
            detail.setItems(this.similarAlbums);
            replaceFragment(this.getActivity(), R.id.vfrag, detail, true);
        }
    }

    /**
     * Builds one AlbumInfo per loaded track, fills it with album and artist data from the detail
     * response, and hands a PresetModeItem to doPresetAlbums. Nothing happens when no tracks are
     * loaded.
     */
    private void presetAlbums() {
        if (this.tracks != null && this.tracks.size() > 0) {
            List<AlbumInfo> infos = new ArrayList();
            int i = 0;

            for(int n = this.tracks.size(); i < n; ++i) {
                AlbumInfo info = new AlbumInfo();
                // Elements that are not NewReleaseDetailTracks are skipped, so the preset can have
                // fewer entries than the track list.
                if (this.tracks.get(i) instanceof NewReleaseDetailTracks) {
                    NewReleaseDetailTracks track = (NewReleaseDetailTracks) this.tracks.get(i);
                    info = track.toAlbumInfo(this.tracks.get(i));
                    info.album = this.releaseItem.title == null ? "" : this.releaseItem.title;
                    // Ids are parsed only when isNumeric accepts them, so Long.parseLong is not
                    // reached with non-numeric text. Otherwise albumId and singerId keep their
                    // defaults.
                    if (this.albumInfo != null && ByteIntConverter.isNumeric(this.albumInfo.id)) {
                        info.albumId = Long.parseLong(this.albumInfo.id);
                    }
                    info.albumArtUri = this.albumInfo == null ? "" : this.albumInfo.imageLarge;
                    info.artist = this.albumInfo == null ? "" : this.albumInfo.artistName;
                    info.creator = this.albumInfo == null ? "" : this.albumInfo.artistName;
                    if (this.albumInfo != null && ByteIntConverter.isNumeric(this.albumInfo.artistId)) {
                        info.singerId = Long.parseLong(this.albumInfo.artistId);
                    }
                    infos.add(info);
                }
            }

            PresetModeItem preset = new PresetModeItem();
            preset.activity = this.getActivity();
            preset.view = this.cview;
            preset.createdAt = 0;
            preset.name = "";
            preset.position = 0;
            preset.type = 0;
            preset.albums = infos;
            preset.stationId = "Qobuz";
            preset.extra = null;
            preset.enabled = false;
            preset.songId = this.releaseItem.title;
            preset.source = this.releaseItem.imageUrl;
            preset.name = this.releaseItem.title;
            // The three %s placeholders are filled in order with the release's album id, the app
            // id literal and the stored user auth token.
            preset.imageUrl = String.format(QobuzRequestAction.httpBase + "album/get?album_id=%s&app_id=%s&user_auth_token=%s", releaseItem.albumId, "QOBUZ_APP_ID", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);
            this.doPresetAlbums(preset);
        }

    }

    /**
     * Pushes a play queue for the whole album and starts at index. The queue carries source
     * "Qobuz", the stored streaming quality as text, the album title and an album/get search URL.
     * The AlbumInfo list has one entry per loaded track, so index keeps the same range as in the
     * track list. Nothing happens when no tracks are loaded.
     */
    private void playTrack(int index) {
        if (this.tracks != null && this.tracks.size() > 0) {
            SourceItemBase queue = new SourceItemBase();
            queue.source = "Qobuz";
            queue.quality = "" + QobuzSharedPreference.getInstance().getStreamingQuality();
            queue.name = this.releaseItem.title;
            queue.searchUrl = String.format(QobuzRequestAction.httpBase + "album/get?album_id=%s&app_id=%s&user_auth_token=%s", releaseItem.albumId, "QOBUZ_APP_ID", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);
            List<AlbumInfo> mlist = new ArrayList<>();
            int i = 0;

            for (int n = this.tracks.size(); i < n; ++i) {
                mlist.add(new AlbumInfo());
            }

            MusicPushHelper.pushPlayQueue(queue, mlist, index);
            // After the push, withWaiting3sShowing runs (inherited).
            this.withWaiting3sShowing();
        }

    }

    /**
     * The opening order matters. tracksMode selects the option set, bShowDlg lets the favorites
     * callback show the dialog, and the loading dialog stays up until that callback hides it.
     */
    private void openTrackOptions() {
        this.tracksMode = true;
        this.bShowDlg = true;
        WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        this.loadOptionData("tracks");
    }

    /**
     * Same flow as openTrackOptions, but in album mode, with favorites of type "albums" looked up
     * against the album id.
     */
    private void openAlbumOptions() {
        this.tracksMode = false;
        this.bShowDlg = true;
        WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        this.loadOptionData("albums");
    }

    /**
     * Adds four options in a fixed order: favorite toggle (type 3), add to playlist (4), play next
     * (5) and see artist (6). handleTrackOption looks options up by position in moptionList, so
     * this order and those type values must stay in step.
     */
    private void buildTrackOptions() {
        SongOptionItem favoriteOption = new SongOptionItem();
        favoriteOption.checked = true;
        favoriteOption.enabled = true;
        favoriteOption.optionType = 3;
        if (this.isFavorite) {
            favoriteOption.position = R.drawable.icon_option0;
            favoriteOption.label = SkinResourcesUtils.resolveString("qobuz_Delete_from_Favorites");
        } else {
            favoriteOption.position = R.drawable.icon_option1;
            favoriteOption.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Favorites");
        }

        this.moptionList.add(favoriteOption);
        SongOptionItem playlistOption = new SongOptionItem();
        playlistOption.checked = true;
        playlistOption.enabled = true;
        playlistOption.optionType = 4;
        playlistOption.position = R.drawable.icon_option2;
        playlistOption.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Playlists");
        this.moptionList.add(playlistOption);
        SongOptionItem playNextOption = new SongOptionItem();
        playNextOption.checked = true;
        playNextOption.enabled = true;
        playNextOption.optionType = 5;
        playNextOption.position = R.drawable.icon_option3;
        playNextOption.label = SkinResourcesUtils.resolveString("qobuz_Play_next");
        DeviceItem device = WAApplication.instance.currentDevice;
        // "play next" needs a device that supports song lists
        if (device != null && (device.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK") || device.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL"))) {
            playNextOption.enabled = true;
        } else {
            playNextOption.enabled = false;
        }

        this.moptionList.add(playNextOption);
        SongOptionItem artistOption = new SongOptionItem();
        artistOption.checked = true;
        artistOption.enabled = true;
        artistOption.optionType = 6;
        artistOption.position = R.drawable.icon_option4_an;
        artistOption.label = SkinResourcesUtils.resolveString("qobuz_See_Artist");
        this.moptionList.add(artistOption);
    }

    /**
     * Album options are favorite toggle (3), add to playlist (4), see artist (6) and description
     * (7). There is no play-next entry, and handleAlbumOption has no branch for type 5.
     */
    private void buildAlbumOptions() {
        SongOptionItem favoriteOption = new SongOptionItem();
        favoriteOption.checked = true;
        favoriteOption.enabled = true;
        favoriteOption.optionType = 3;
        if (this.isFavorite) {
            favoriteOption.position = R.drawable.icon_option0;
            favoriteOption.label = SkinResourcesUtils.resolveString("qobuz_Delete_from_Favorites");
        } else {
            favoriteOption.position = R.drawable.icon_option1;
            favoriteOption.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Favorites");
        }

        this.moptionList.add(favoriteOption);
        SongOptionItem playlistOption = new SongOptionItem();
        playlistOption.checked = true;
        playlistOption.enabled = true;
        playlistOption.optionType = 4;
        playlistOption.position = R.drawable.icon_option2;
        playlistOption.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Playlists");
        this.moptionList.add(playlistOption);
        SongOptionItem artistOption = new SongOptionItem();
        artistOption.checked = true;
        artistOption.enabled = true;
        artistOption.optionType = 6;
        artistOption.position = R.drawable.icon_option4_an;
        artistOption.label = SkinResourcesUtils.resolveString("qobuz_See_Artist");
        this.moptionList.add(artistOption);
        SongOptionItem descriptionOption = new SongOptionItem();
        descriptionOption.checked = true;
        descriptionOption.enabled = true;
        descriptionOption.optionType = 7;
        descriptionOption.position = R.drawable.intercome_intercomhome_006;
        descriptionOption.label = SkinResourcesUtils.resolveString("qobuz_Description");
        this.moptionList.add(descriptionOption);
    }

    /**
     * The list is cleared before rebuilding so repeated opens do not stack options. Nothing is
     * cleared or built when hasMoreDialog() is false.
     */
    public void initOptionList() {
        if (this.hasMoreDialog()) {
            if (this.moptionList != null) {
                this.moptionList.clear();
            }

            if (this.tracksMode) {
                this.buildTrackOptions();
            } else {
                this.buildAlbumOptions();
            }
        }

    }

    /**
     * Builds the AlbumInfo list the dialog shows, then builds the option list and shows the
     * dialog. In track mode there is one entry per track, with release metadata, and the tapped
     * row is selected. In album mode there is a single entry for the release at index 0.
     */
    protected void showDlg(View anchor) {
        List<AlbumInfo> albumInfos = new ArrayList();
        if (this.tracksMode) {
            int i = 0;

            for(int n = this.tracks.size(); i < n; ++i) {
                // Assumes every element of tracks is a NewReleaseDetailTracks. Any other type
                // would throw ClassCastException here.
                NewReleaseDetailTracks track = (NewReleaseDetailTracks) this.tracks.get(i);
                AlbumInfo info = track.toAlbumInfo(track);
                info.title = track.title;
                info.artist = this.releaseItem.artistName;
                info.albumArtUri = this.releaseItem.imageUrl;
                // Release ids are parsed only when numeric. Otherwise the ids toAlbumInfo produced
                // are kept.
                if (ByteIntConverter.isNumeric(this.releaseItem.albumId)) {
                    info.albumId = Long.parseLong(this.releaseItem.albumId);
                }

                if (ByteIntConverter.isNumeric(this.releaseItem.artistId)) {
                    info.singerId = Long.parseLong(this.releaseItem.artistId);
                }

                info.creator =  this.releaseItem.artistName;
                if (this.tracks != null) {
                    // The album title is attached only to tracks that have a non-empty trackId.
                    boolean hasTrackId = !StringUtils.isEmpty(track.trackId);
                    String albumTitle = releaseItem.title == null ? "" : releaseItem.title;
                    if (hasTrackId) {
                        info.album = albumTitle;
                    }
                }

                if (info != null) {
                    albumInfos.add(info);
                }
            }

            this.setAlbumInfos(albumInfos, this.selectedIndex);
        } else {
            AlbumInfo info = new AlbumInfo();
            info.title = this.releaseItem.title;
            info.artist = this.releaseItem.artistName;
            info.albumArtUri = this.releaseItem.imageUrl;
            albumInfos.add(info);
            this.setAlbumInfos(albumInfos, 0);
        }

        this.initOptionList();
        this.dlgSongOptions.showEnabledOptions(this.moptionList);
        // Gravity 81 is BOTTOM (80) combined with CENTER_HORIZONTAL (1), so the dialog is anchored
        // at the bottom centre of the page.
        this.dlgSongOptions.showAtLocation(anchor, 81, 0, 0);
        this.dlgSongOptions.setOnCancelItemClickListener(new DlgSongOptions.onCancelItemClickListener() {
            public void onCancelClick() {
                // Clearing bShowDlg on cancel and on selection means a favorites response that
                // arrives late will not reopen the dialog.
                FragNewReleaseDetail.this.bShowDlg = false;
                FragNewReleaseDetail.this.dlgSongOptions.dismiss();
            }
        });
        this.dlgSongOptions.setOnItemClickListener(new DlgSongOptions.onItemClickListener() {
            // index is a position in moptionList, so it is resolved against the list that
            // buildTrackOptions or buildAlbumOptions produced for the current mode.
            public void onItemClick2(int index, List<SongOptionItem> list) {
                FragNewReleaseDetail.this.bShowDlg = false;
                if (FragNewReleaseDetail.this.tracksMode) {
                    FragNewReleaseDetail.this.handleTrackOption(index);
                } else {
                    FragNewReleaseDetail.this.handleAlbumOption(index);
                }

                FragNewReleaseDetail.this.dlgSongOptions.dismiss();
            }
        });
    }

    /**
     * Runs the chosen track option by its optionType. Favorite and playlist act on the track at
     * selectedIndex, play next fills the inherited queueItem first, and see artist opens the
     * artist page for the release.
     */
    private void handleTrackOption(int index) {
        SongOptionItem item = this.moptionList.get(index);
        if (item.optionType == 3) {
            if (this.isFavorite) {
                this.removeFromFavorites();
            } else {
                this.addToFavorites();
            }
        } else if (item.optionType == 4) {
            Intent intent = new Intent(this.getActivity(), TabQobuzMgtActivity.class);
            intent.putExtra("TabQobuzMgtActivity_data_item", this.releaseItem);
            // Only the selected track is passed, wrapped in a one-element list from Arrays.asList,
            // which is Serializable and so fits putExtra.
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable)Arrays.asList(new QobuzBaseItem[]{this.tracks.get(this.selectedIndex)}));
            this.startActivity(intent);
        } else if (item.optionType == 5) {
            // queueItem is reset and refilled before addToPlayNext, so the next-up entry carries
            // this album's search URL and current quality, with loaded false.
            queueItem.reset(queueItem);
            queueItem.name = "CurrentQueue";
            queueItem.source = "Qobuz";
            queueItem.searchUrl = String.format(QobuzRequestAction.httpBase + "album/get?album_id=%s&app_id=%s&user_auth_token=%s", releaseItem.albumId, "QOBUZ_APP_ID", QobuzSharedPreference.getInstance().getUserInfo().userAuthToken);
            queueItem.loaded = false;
            queueItem.quality = "" + QobuzSharedPreference.getInstance().getStreamingQuality();
            this.addToPlayNext(item);
        } else if (item.optionType == 6) {
            FragQobuzSeeArtist artist = new FragQobuzSeeArtist();
            artist.setArtistItem(this.releaseItem);
            replaceFragment(this.getActivity(), R.id.vfrag, artist, true);
        }

    }

    /**
     * Album counterpart of handleTrackOption. Playlist passes every loaded track, and description
     * opens a page with the detail response's album info and the release item.
     */
    private void handleAlbumOption(int index) {
        SongOptionItem item = this.moptionList.get(index);
        if (item.optionType == 3) {
            if (this.isFavorite) {
                this.removeFromFavorites();
            } else {
                this.addToFavorites();
            }
        } else if (item.optionType == 4) {
            Intent intent = new Intent(this.getActivity(), TabQobuzMgtActivity.class);
            intent.putExtra("TabQobuzMgtActivity_data_item", this.releaseItem);
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable)this.tracks);
            ((MusicContentPagersActivity)this.getActivity()).startActivity(intent);
        } else if (item.optionType == 6) {
            FragQobuzSeeArtist artist = new FragQobuzSeeArtist();
            artist.setArtistItem(this.releaseItem);
            replaceFragment(this.getActivity(), R.id.vfrag, artist, true);
        } else if (item.optionType == 7) {
            FragQobuzDescription description = new FragQobuzDescription();
            description.setDetailInfo(this.albumInfo);
            description.setReleaseItem(this.releaseItem);
            replaceFragment(this.getActivity(), R.id.vfrag, description, true);
        }

    }

    /**
     * Fetches the user's favorites of the given type. On the handler it sets isFavorite from a
     * match against the current track or album, hides the loading dialog and shows the options
     * dialog. Success returns early if bShowDlg is already false. Error also checks bShowDlg, then
     * treats the item as not a favorite.
     */
    private void loadOptionData(String type) {
        QobuzRequestAction.getUserFavorites(type, new QobuzRequestAction.IRequestCallBack() {
            public void onSuccess(final List<QobuzBaseItem> items) {
                if (FragNewReleaseDetail.this.bShowDlg) {
                    FragNewReleaseDetail.this.uiHandler.post(new Runnable() {
                        public void run() {
                            boolean matched;
                            if (FragNewReleaseDetail.this.tracksMode) {
                                matched = FragNewReleaseDetail.this.hasMatchingTrack(items);
                            } else {
                                matched = FragNewReleaseDetail.this.hasMatchingAlbum(items);
                            }

                            if (matched) {
                                FragNewReleaseDetail.this.isFavorite = true;
                            } else {
                                FragNewReleaseDetail.this.isFavorite = false;
                            }

                            WAApplication.instance.showLoading(FragNewReleaseDetail.this.getActivity(), false, (String)null);
                            FragNewReleaseDetail.this.showDlg(FragNewReleaseDetail.this.cview);
                        }
                    });
                }

            }

            public void onError(Throwable error, int code) {
                FragNewReleaseDetail.this.uiHandler.post(new Runnable() {
                    public void run() {
                        if (FragNewReleaseDetail.this.bShowDlg) {
                            FragNewReleaseDetail.this.isFavorite = false;
                            WAApplication.instance.showLoading(FragNewReleaseDetail.this.getActivity(), false, (String)null);
                            FragNewReleaseDetail.this.showDlg(FragNewReleaseDetail.this.cview);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true at the first SearchTracksItem whose trackId equals the trackId of the track at
     * selectedIndex. Items of other types are skipped. For example, favorites of [album, trackA,
     * trackB] with the selected track equal to trackB match on the third element. Either list
     * being null or empty gives false.
     */
    private boolean hasMatchingTrack(List<QobuzBaseItem> items) {
        if (items != null && items.size() > 0 && this.tracks != null && this.tracks.size() > 0) {
            NewReleaseDetailTracks selectedTrack = (NewReleaseDetailTracks)this.tracks.get(this.selectedIndex);
            int i = 0;

            for(int n = items.size(); i < n; ++i) {
                QobuzBaseItem baseItem = items.get(i);
                if (baseItem instanceof SearchTracksItem) {
                    SearchTracksItem tracksItem = (SearchTracksItem)baseItem;
                    if (selectedTrack.trackId.equals(tracksItem.trackId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true when any SearchAlbumsItem in the favorites has an albumId equal to the detail
     * response's album id. Other item types are skipped. A null or empty list, or missing album
     * info, gives false.
     */
    private boolean hasMatchingAlbum(List<QobuzBaseItem> items) {
        if (items != null && items.size() > 0 && this.albumInfo != null) {
            int i = 0;

            for(int n = items.size(); i < n; ++i) {
                QobuzBaseItem baseItem = items.get(i);
                if (baseItem instanceof SearchAlbumsItem) {
                    SearchAlbumsItem albumsItem = (SearchAlbumsItem)baseItem;
                    if (this.albumInfo.id.equals(albumsItem.albumId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Deletes the favorite by "track_ids" with the selected track's id, or by "album_ids" with the
     * album id. On success it broadcasts Type_Delete_Albums in both modes. Errors are ignored, and
     * isFavorite is not changed here because the next dialog open fetches it again.
     */
    private void removeFromFavorites() {
        String type = "";
        String id = "";
        if (this.tracksMode) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks)this.tracks.get(this.selectedIndex);
            type = "track_ids";
            id = track.trackId;
        } else {
            type = "album_ids";
            id = this.albumInfo == null ? "" : this.albumInfo.id;
        }

        QobuzRequestAction.deleteFavorite(type, id, new QobuzRequestAction.IRequestCallBack() {
            public void onSuccess(List<QobuzBaseItem> items) {
                MessageItem message = new MessageItem(MessageType.Type_Delete_Albums);
                QobuzObervableInstaller.getInstance().notifyMessage(message);
            }

            public void onError(Throwable error, int code) {
            }
        });
    }

    /**
     * Adds the selected track or the album as a favorite. The posted toast joins the item name and
     * the lower-cased result text with a space. For example, name "Blue" and resolved text "Added
     * to favorites" give "Blue added to favorites". Success also broadcasts Type_Add_Albums.
     */
    private void addToFavorites() {
        String id = "";
        String name = "";
        String type = "";
        if (this.tracksMode) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks)this.tracks.get(this.selectedIndex);
            id = track.trackId;
            name = track.title;
            type = "track_ids";
        } else {
            type = "album_ids";
            id = this.albumInfo == null ? "" : this.albumInfo.id;
            name = this.albumInfo == null ? "" : this.albumInfo.title;
        }

        final String albumTitle = name;
        QobuzRequestAction.createFavorite(type, id, new QobuzRequestAction.IRequestCallBack() {
            public void onSuccess(List<QobuzBaseItem> items) {
                if (FragNewReleaseDetail.this.uiHandler != null) {
                    FragNewReleaseDetail.this.uiHandler.post(new Runnable() {
                        public void run() {
                            MessageItem message = new MessageItem(MessageType.Type_Add_Albums);
                            QobuzObervableInstaller.getInstance().notifyMessage(message);
                            String addedText = SkinResourcesUtils.resolveString("qobuz_added_to_favorites");
                            WAApplication.instance.showToast(FragNewReleaseDetail.this.getActivity(), true, albumTitle + " " + addedText.toLowerCase());
                        }
                    });
                }

            }

            public void onError(Throwable error, int code) {
                if (FragNewReleaseDetail.this.uiHandler != null) {
                    FragNewReleaseDetail.this.uiHandler.post(new Runnable() {
                        public void run() {
                            String failedText = SkinResourcesUtils.resolveString("qobuz_Added_failed");
                            WAApplication.instance.showToast(FragNewReleaseDetail.this.getActivity(), true, albumTitle + " " + failedText.toLowerCase());
                        }
                    });
                }

            }
        });
    }

    /**
     * Fills the header from the release item. The texts show disc count, artist name, track count
     * and formatted duration. The cover is loaded with rounded corners of radius 15. The same
     * image is loaded blurred into the background at an override size whose width is
     * WAApplication.instance.scanCount and whose height is the width_150 dimension. Nothing is
     * bound without a release item.
     */
    private void bindHeaderInfo() {
        if (this.releaseItem != null) {
            this.discCountView.setText(this.releaseItem.discCount + " " + SkinResourcesUtils.resolveString("qobuz_Disc"));
            this.albumNameView.setText(this.releaseItem.artistName);
            this.trackCountView.setText(this.releaseItem.tracksCount + " " + SkinResourcesUtils.resolveString("qobuz_Tracks"));
            this.durationView.setText(Time2StringFormat.formatDuration(this.releaseItem.duration));
            ImageLoadConfig iconConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setRadius(15)
                    .build();
            GlideMgtUtil.loadStringRes(this.getContext(), this.iconView, this.releaseItem.imageUrl, iconConfig, null);
            ImageLoadConfig.OverrideSize headSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int)this.getResources().getDimension(R.dimen.width_150));
            ImageLoadConfig headConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setBlur(true).setSize(headSize)
                    .build();
            GlideMgtUtil.loadStringRes(this.getContext(), this.headBgView, this.releaseItem.imageUrl, headConfig, null);
        }

    }

    /**
     * The flag is reset even when releaseItem is null. In that case no request is sent, the flag
     * stays false, and the loading dialog is cleared only by the 5000 ms auto-hide.
     */
    private void requestDetail() {
        detailLoaded = false;
        if (releaseItem != null) {
            QobuzRequestAction.getAlbumDetail(releaseItem.albumId, detailCallBack);
        }
    }

    private void requestSimilarAlbums() {
        similarLoaded = false;
        if (releaseItem != null) {
            // Passes the release's genre id, converted to a string, along with the values 0 and
            // 50. The results are handed to similarCallBack.
            QobuzRequestAction.searchAllArtists("" + releaseItem.genreId, 0, 50, similarCallBack);
        }
    }

    /**
     * Posts to the handler. When the list has items, it removes the entry for the album already
     * shown, stores the list, shows the grid and refreshes the adapter. When the list is null or
     * empty, the grid is hidden (GONE).
     */
    private void updateSimilarAlbums(final List<QobuzBaseItem> items) {
        if (this.uiHandler != null) {
            this.uiHandler.post(new Runnable() {
                public void run() {
                    if (items != null && items.size() != 0) {
                        int i = 0;

                        // drop the album shown on this page from the similar list
                        for(int n = items.size(); i < n; ++i) {
                            QobuzNewReleasesItem item = (QobuzNewReleasesItem)items.get(i);
                            // Each visited item's itemId is copied from rawId before the
                            // comparison. Only the first matching item is removed, and the loop
                            // stops right after, so the index never runs past the shortened list.
                            // Items after the match keep their existing itemId.
                            item.itemId = item.rawId;
                            if (item.itemId == FragNewReleaseDetail.this.releaseItem.itemId) {
                                items.remove(item);
                                break;
                            }
                        }

                        FragNewReleaseDetail.this.similarAlbums = items;
                        FragNewReleaseDetail.this.gridLayout.setVisibility(0);
                        // The adapter is capped at 4 items, while the full list remains in
                        // similarAlbums for the "see more" page.
                        FragNewReleaseDetail.this.similarAlbumsAdapter.setMaxCount(4);
                        FragNewReleaseDetail.this.similarAlbumsAdapter.setItems(FragNewReleaseDetail.this.similarAlbums);
                        FragNewReleaseDetail.this.similarAlbumsAdapter.notifyDataSetChanged();
                    } else {
                        FragNewReleaseDetail.this.gridLayout.setVisibility(8);
                    }

                }
            });
        }

    }

    /**
     * Hands the current tracks list to the adapter on the handler. This is skipped before initView
     * has created the adapter.
     */
    private void refreshTracks() {
        if (this.uiHandler != null && this.tracksAdapter != null) {
            this.uiHandler.post(new Runnable() {
                public void run() {
                    FragNewReleaseDetail.this.tracksAdapter.setItems(FragNewReleaseDetail.this.tracks);
                    FragNewReleaseDetail.this.tracksAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Shows the empty layout with the "qobuz_No_Results" text, or hides it (GONE) when isShow is
     * false.
     */
    private void showEmptyView2(boolean isShow) {
        if (isShow) {
            this.emptyLayout.setVisibility(0);
            String msg = SkinResourcesUtils.resolveString("qobuz_No_Results");
            this.emptyTextView.setText(msg);
        } else {
            this.emptyLayout.setVisibility(8);
        }

    }

    /**
     * Besides the base handling, it refreshes the track list whenever a menu message of type
     * TYPE_FRAGMENT_HIDE arrives.
     */
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            this.refreshTracks();
        }

    }

}
