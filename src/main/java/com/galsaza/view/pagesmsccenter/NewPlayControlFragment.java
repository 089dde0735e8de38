/*
 * Drives the now-playing screen for the selected networked speaker. It reads the device's cached
 * playback state and shows title, artist, cover, progress, volume and source, and it turns taps
 * and drags into commands sent through the DLNA service provider. State arrives two ways:
 * broadcast intents, registered between onResume and onPause, and AlbumMetadataUpdater
 * notifications, observed between onCreate and onDestroy. Both end in refreshUi or one of its
 * narrower update steps, run on the handler. The view tree is inflated once and reused, so
 * initViews, bindListeners and initCoverSmoothness run again on every onCreateView against the
 * same widgets. Favorites go through local album storage, the vTuner web service or the Douban
 * record proxy, chosen by queue name, and every removal passes through a confirmation dialog
 * first.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.CircleImageView;
import com.views.view.images.FastBlur;
import com.galsaza.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.doubanradio.DoubanSetSongsRecordProxy;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.vtuner.IVTunerCallback;
import com.galsaza.action.vtuner.IVTunerTokenCallback;
import com.galsaza.action.vtuner.VTunerHttpRequestAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.delayvolume.ISendVolumeListener;
import com.galsaza.service.delayvolume.VolumeSeekListenerImpl;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.statusbar.SystemBarTintManager;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Implements Observer so AlbumMetadataUpdater can push typed album messages into update(),
 * alongside the broadcast receiver, which carries the other stream of device changes.
 */
public class NewPlayControlFragment extends BasePlayView implements IInitView, Observer {
    private ImageView favoriteButton;
    private Button backButton;
    private TextView titleText;
    private ImageView sourceIcon;
    private ImageView subSourceIcon;
    private TextView qualityText = null;
    /**
     * The circular cover and the rotating cover are shown together as a pair when coverType is 0.
     * ihrCoverView is the single plain image used when coverType is 1 or 2.
     */
    private CircleImageView circleCoverView = null;
    private ImageView ihrCoverView = null;
    private CircleImageView rotateCoverView = null;
    private RelativeLayout songTimeBox;
    private RelativeLayout coverContainer = null;
    private Button collapseButton;
    private ImageView shadowView;
    private ImageView shadowPercentView;
    private TextView timeTickText;
    private TextView timeTotalText;
    private SeekBar timeSeekBar;
    private ImageView modeButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView moreButton;
    private LinearLayout contentLayout;
    private ImageView songListButton;
    private TextView songNameText;
    private TextView singerNameText;
    /**
     * Volume strip toggled by the more button. It hides itself 5000 ms after it is shown or after
     * a volume drag ends.
     */
    private LinearLayout volumeBox;
    private ImageView volumeBarIcon;
    private SeekBar volumeSeekBar;
    /**
     * Store for local favorites and for the separate TuneIn station list. Both the favorite tap
     * and the favorite icon refresh query it.
     */
    private AlbumInfoAction albumAction;
    private View rootView;
    /**
     * When true, each successful cover load also starts a BlurBgThread that builds the blurred
     * background image.
     */
    private boolean blurEnabled = true;
    /**
     * Taken from the application rather than the activity in onCreate. Methods that read
     * dimensions or drawables through it must not run before onCreate.
     */
    Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so update() can fire while the fragment has no
        // view or is paused. For that reason update() checks getActivity and posts its work to
        // handler.
        AlbumMetadataUpdater.getInstance().addObserver(this);
        albumAction = new AlbumInfoAction();
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must mirror the addObserver in onCreate. Until it runs, the updater keeps a reference to
        // this fragment and keeps calling update().
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across view destruction. A returning fragment reuses the same
        // widgets, with whatever texts, icons and visibility they last had.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_control_new, null);
        } else {
            // A View can have only one parent. The cached root is detached from its previous
            // container before it is returned again; without this, adding it to the new container
            // throws IllegalStateException.
            if ((ViewGroup) rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // These three run on every onCreateView, including when rootView was reused. Each call
        // looks the widgets up again, binds listeners again and reapplies theme styling.
        initViews();
        bindListeners();
        initCoverSmoothness();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            // Intent actions match by exact string, and several of these end with one or more
            // trailing spaces. A sender must use the identical text, spaces included, or this
            // receiver never sees the broadcast.
            intentFilter.addAction("play medium update ");
            intentFilter.addAction("volume update ");
            intentFilter.addAction("album info update ");
            intentFilter.addAction("album cover update ");
            intentFilter.addAction("tracksource update ");
            intentFilter.addAction("total time update ");
            intentFilter.addAction("tick time update ");
            intentFilter.addAction("play status update");
            intentFilter.addAction("play mode update ");
            intentFilter.addAction("alias   update");
            intentFilter.addAction("all status   update");
            intentFilter.addAction("mute update ");
            intentFilter.addAction("play controller volume bar hide");
            intentFilter.addAction("volume button open and update infos");
            intentFilter.addAction("alexa pandora skip limit");
            // The receiver is registered on the host activity. receiverRegistered pairs this call
            // with the unregister in onPause, so a second onResume without a pause does not
            // register twice.
            getActivity().registerReceiver(receiver, intentFilter);
            receiverRegistered = true;
        }

        LogsUtil.logVerbose("IHeartRadioPlayView", "OnReume updateUIAll");

        // Refreshes immediately so a resumed screen shows current state without waiting for the
        // next broadcast.
        refreshUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * Flips the volume strip between VISIBLE and GONE and swaps the more-button icon to match.
     * Removing the pending hide first means only the newest timer can close the strip. A strip
     * that is INVISIBLE matches neither branch and is left unchanged.
     */
    private void toggleVolumeBar() {
        handler.removeCallbacks(hideVolumeRunnable);
        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);
            // Auto-hide after 5000 ms. onSeekStarted cancels it while the user drags the volume
            // bar, and onSeekFinished posts it again.
            handler.postDelayed(hideVolumeRunnable, 5000);
        }
    }

    /**
     * Can run before onCreateView, when volumeBox is still null. setMoreIcon also copes with that
     * case, because applyIconTint returns early on a null view.
     */
    private void hideVolumeBar() {
        handler.removeCallbacks(hideVolumeRunnable);
        if (volumeBox != null)
            volumeBox.setVisibility(View.GONE);
        setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The 200 ms delay lets the page settle before the full refresh. refreshUi itself
            // returns when the fragment has lost its activity by the time this runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogsUtil.logVerbose("IHeartRadioPlayView", "setUserVisibleHint updateUIAll");
                    refreshUi();
                }
            }, 200);
        }

        // Runs on every visibility change, whether the page is shown or hidden, so switching pages
        // always closes the volume strip.
        hideVolumeBar();
    }

    /**
     * Full redraw from the device's cached DeviceInfoExt. It first checks whether a dedicated play
     * view should take over: Alexa, iHeartRadio, Spotify, or a device reporting a duerosVersion,
     * each behind its own GlobalConstant flag. If one applies, it asks FragMenuContentCT to switch
     * and returns. The checks run in this order, so an Alexa device with its flag on never reaches
     * the iHeartRadio test.
     */
    public void refreshUi() {
        if (getActivity() == null)
            return;

        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
            // Without device info the refresh ends before touching any widget, and the screen
            // keeps showing the last state it drew.
            LogsUtil.logVerbose("BasePlayView", this.className + " updateUIAll --- deviceInfoExt == null");
            return;
        } else if ((deviceInfoExt.isAlexa()) && GlobalConstant.alexaPlayViewEnabled) {

            LogsUtil.logVerbose("BasePlayView", this.className + " updateUIAll --- isAlexaOrPandora");
            FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
            return;
        } else if (deviceInfoExt.isIHeartRadio() && GlobalConstant.iHeartRadioPlayViewEnabled) {
            LogsUtil.logVerbose("BasePlayView", this.className + " updateUIAll --- isNewIHeartRadio");
            FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
            return;
        } else if (deviceInfoExt.isSpotify() && GlobalConstant.spotifyPlayViewEnabled) {
            LogsUtil.logVerbose("BasePlayView", this.className + " updateUIAll --- isSpotifyPlay");
            FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
            return;
        } else if ((GlobalConstant.xiaoDuPlayViewEnabled && WAApplication.instance.currentDevice.deviceProperty != null
                && !StringUtils.isEmpty(WAApplication.instance.currentDevice.deviceProperty.duerosVersion))) {
            // Unlike the checks above, this branch is chosen from
            // WAApplication.instance.currentDevice.deviceProperty rather than from deviceInfoExt.
            LogsUtil.logVerbose("BasePlayView", this.className + " updateUIAll --- isXiaoDuPlay");
            FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
            return;
        }

        if (this.getActivity() != null) {
            // Asks the header and the bottom bar to refresh the device alias. update() sends the
            // same pair when an alias message arrives.
            this.getActivity().sendBroadcast(new Intent("ct header alias"));
            this.getActivity().sendBroadcast(new Intent("bottom alias"));
        }

        // updateControlsEnabled must run before the icon steps. applyIconTint and
        // updateFavoriteIcon read isEnabled to choose colors, so moving the icon updates above it
        // would tint them with the previous track's enabled states. updateProgress runs earlier
        // and therefore sees the seek bar's enabled state left by the previous refresh.
        updateHeaderTitle();
        updateTrackInfo(deviceInfoExt, "onResume");
        updateProgress(deviceInfoExt);
        updateVolume(deviceInfoExt);
        updateControlsEnabled(deviceInfoExt);
        updateSourceIcon(deviceInfoExt);
        updateSubSource(deviceInfoExt);
        updatePlayStatus(deviceInfoExt);
        updateCoverView(deviceInfoExt);
        updateSongCover(deviceInfoExt);
        updatePlayMode(deviceInfoExt);
        refreshFavorite(deviceInfoExt);

        // Runs last so it overrides the seek-bar enabling done in updateControlsEnabled. For Alexa
        // the seek bar ends disabled, and in the alternate style the favorite and song list
        // buttons are hidden again after updateTrackInfo made them visible.
        if(deviceInfoExt.isAlexa()) {
            timeSeekBar.setEnabled(false);
            if (AppConfig.altPlayerStyle) {
                favoriteButton.setVisibility(View.INVISIBLE);
                songListButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With the global menu on and menu items present, the title becomes a wrap-content button that
     * shows a skin drawable instead of text. Otherwise it is a fixed width_150 text showing the
     * device name, inside a header row fixed at width_40 tall.
     */
    private void updateHeaderTitle() {
        if (titleText == null)
            return;

        // The header row is looked up on every call. Its height switches between wrap-content and
        // width_40 together with the title width, so the two layouts never mix.
        View headerInfoRow = rootView.findViewById(R.id.play_view_header);
        if (GlobalConstant.globalMenuEnabled && hasMenuItems()) {
            titleText.setText("");
            Drawable titleTextBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (titleTextBg != null)
                titleText.setBackground(titleTextBg);

            RelativeLayout.LayoutParams tytleTextLayoutParam = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            tytleTextLayoutParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleText.setLayoutParams(tytleTextLayoutParam);

            LinearLayout.LayoutParams headerInfoRowlayoutParam = (LinearLayout.LayoutParams) headerInfoRow.getLayoutParams();
            headerInfoRowlayoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            headerInfoRow.setLayoutParams(headerInfoRowlayoutParam);
        } else {
            titleText.setBackground(null);
            RelativeLayout.LayoutParams tytleTextLayoutParam = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            tytleTextLayoutParam.width = resources.getDimensionPixelSize(R.dimen.width_150);
            titleText.setLayoutParams(tytleTextLayoutParam);

            LinearLayout.LayoutParams headerInfoRowlayoutParam = (LinearLayout.LayoutParams) headerInfoRow.getLayoutParams();
            headerInfoRowlayoutParam.height = resources.getDimensionPixelSize(R.dimen.width_40);
            headerInfoRow.setLayoutParams(headerInfoRowlayoutParam);

            DeviceItem currentDevice = getDeviceItem();
            if (currentDevice == null) {
                titleText.setText("");
                return;
            } else {
                // Falls back from name to ssidName when name is blank. The trim is used only for
                // the test, so the displayed text keeps its spaces. A blank ssidName is shown as
                // an empty string.
                String titleContent = currentDevice.name;
                if (titleContent.trim().length() == 0) {
                    titleContent = currentDevice.ssidName;

                    if (titleContent.trim().length() == 0)
                        titleContent = "";
                }

                titleText.setText(titleContent);
            }
        }
    }

    /**
     * Source icon, favorite and song list are hidden when the device reports no source name and
     * its track source is empty, UNKNOWN or NONE. Any source name, or any other track source,
     * makes all three visible. The action argument only labels the caller and is not read.
     */
    private void updateTrackInfo(DeviceInfoExt deviceInfoExt, String action) {
        if (StringUtils.isEmpty(deviceInfoExt.getSourceName())
                && (StringUtils.isEmpty(deviceInfoExt.getTrackSource())
                || deviceInfoExt.getTrackSource().equals("UNKNOWN")
                || deviceInfoExt.getTrackSource().equals("NONE"))) {
            sourceIcon.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
            songListButton.setVisibility(View.INVISIBLE);
        } else {
            sourceIcon.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            songListButton.setVisibility(View.VISIBLE);
        }

        if (deviceInfoExt != null) {
            String sourceName = deviceInfoExt.getSourceName();
            // Deezer hides the favorite button even when the test above made it visible. This
            // matches the favorite disabling that updateControlsEnabled applies to Deezer queues.
            if (sourceName.contains("Deezer")) {
                favoriteButton.setVisibility(View.INVISIBLE);
            }
        }

        if (songNameText != null) {
            // A null or empty title shows an empty string instead of leaving the previous song's
            // name on screen.
            String name = deviceInfoExt.albumInfo.title;
            String songName = TextUtils.isEmpty(name) ? "" : name;
            songNameText.setText(songName);
        }

        if (singerNameText != null) {
            String sourceName = deviceInfoExt.getSourceName();
            String name = deviceInfoExt.albumInfo.artist;
            // For TuneIn on a phone set to simplified Chinese, the artist line shows a localized
            // string instead of the artist field.
            String artistName = IPlayQueueTypeImpl.isTuneIn(sourceName) && UserPhoneInfo.isChineseSimplified() ? SkinResourcesUtils.resolveString("playview_tunein") : name;
            singerNameText.setText(artistName);
        }

        updateQualityLabel(deviceInfoExt);
    }

    /**
     * Only sources whose name contains Qobuz show the quality label; every other source hides it.
     */
    private void updateQualityLabel(DeviceInfoExt deviceInfoExt) {
        if (qualityText != null) {
            String sourceName = deviceInfoExt.getSourceName();
            if (!sourceName.contains("Qobuz")) {
                qualityText.setVisibility(View.GONE);
            } else {
                qualityText.setVisibility(View.VISIBLE);
                int quality = deviceInfoExt.albumInfo.quality;

                // Codes 1 to 4 each select a fixed label passed through resolveString. Any other
                // code leaves the label's existing text unchanged while keeping it visible.
                switch (quality) {
                    case 1:
                        qualityText.setText(SkinResourcesUtils.resolveString("MP3 - 320kbps"));
                        break;
                    case 2:
                        qualityText.setText(SkinResourcesUtils.resolveString("CD - 16 bits / 44,1 kHz"));
                        break;
                    case 3:
                        qualityText.setText(SkinResourcesUtils.resolveString("HiRes - 24 bits / up to 96 kHz"));
                        break;
                    case 4:
                        qualityText.setText(SkinResourcesUtils.resolveString("HiRes - 24 bits / up to 192 kHz"));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws elapsed time, total time and the seek bar from the device position p and duration d.
     * Both are in the same units that setMax and seekToSeconds use. Odd pairs are normalized
     * first: p equal to d counts as no progress unless the tick text on screen can stand in for p,
     * and p greater than d resets both to zero.
     */
    private void updateProgress(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null || timeTotalText == null
                || timeTickText == null || timeSeekBar == null) {
            return;
        }

        long p = deviceInfoExt.getPosition();
        long d = deviceInfoExt.getDuration();

        // The texts already on screen are read before anything is redrawn, so the previous frame's
        // values serve as a fallback below.
        String ps = timeTickText.getText().toString();
        String ds = timeTotalText.getText().toString();

        // Example: p and d are both 200 while the screen shows different tick and total texts. p
        // is parsed from the tick text, say to 90; since 91 < 200 it is kept and written back
        // through updatePositionTimed. If the two texts were equal, or the parsed p were 199 or
        // more, both p and d would become 0.
        if (p == d) {
            if (ps.trim().equals(ds.trim())) {
                p = 0;
                d = 0;
            } else {
                p = DlnaPlayerStatus.parseDuration(ps);
                if ((p + 1) < d) {
                    deviceInfoExt.updatePositionTimed(p);
                } else {
                    p = 0;
                    d = 0;
                }
            }
        }

        // Example: a stale position of 250 against a new duration of 200 shows 0 of 0 instead of
        // an overfull bar.
        if (p > d) {
            p = 0;
            d = 0;
        }

        // A disabled seek bar marks a source without seeking, as set in updateControlsEnabled, and
        // its times are blanked. Alexa is the exception: it falls through and its times are still
        // drawn.
        if (!timeSeekBar.isEnabled()) {
            if (!deviceInfoExt.isAlexa()) {
                timeTotalText.setText("");
                timeTickText.setText("");

                return;
            } else {
                DlnaPlayerStatus.parseDuration(ps);
                DlnaPlayerStatus.parseDuration(ds);
            }
        }

        // The total uses the minutes-seconds formatter and the elapsed time uses formatDuration.
        // The bar maximum is d, so progress and position share units.
        ds = DlnaPlayerStatus.formatMinutesSeconds(d);
        timeTotalText.setText(ds);
        timeSeekBar.setMax((int) d);

        ps = DlnaPlayerStatus.formatDuration(p);
        timeTickText.setText(ps);
        // progressUpdatesEnabled is false while the user holds the time thumb, set by
        // progressListener, so polled positions cannot pull the thumb out from under the finger.
        if (progressUpdatesEnabled) {
            // Example: the bar shows 52 and the device reports 50, giving 2. The bar is left
            // alone, treated as a just-released drag the device has not caught up with. A
            // difference of 0, a negative difference, or one of 3 or more sets the bar to p.
            int movingFactor = (int) (timeSeekBar.getProgress() - p);


            if (movingFactor > 0 && movingFactor <= 2) {
                // progress bar was just dragged
            } else {
                // set seekbar normally, no drag detected
                timeSeekBar.setProgress((int) p);
            }
        }
    }

    /**
     * Runs for every volume broadcast and volume message without a full refresh.
     */
    private void updateVolume(DeviceInfoExt deviceInfoExt) {
        if (volumeSeekBar != null)
            volumeSeekBar.setProgress(deviceInfoExt.getVolume());
    }

    /**
     * Sets which transport buttons respond, chosen by track source and, for network queues, by
     * source name. The seek bar is re-enabled at the start of every call; only line-in, Bluetooth
     * and optical turn it off again. Unlisted track sources disable every button. SONGLIST-NETWORK
     * ends in an else that enables all. RADIO-NETWORK and STATION-NETWORK have no final else, so
     * an unmatched source name keeps the states from the previous call.
     */
    private void updateControlsEnabled(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt != null) {

            // getTrackSource is dereferenced directly below, so a null track source ends the call
            // with an exception.
            String trackSource = deviceInfoExt.getTrackSource();

            timeSeekBar.setEnabled(true);
            // These equals tests are case sensitive. The Spotify test below trims and upper-cases,
            // so a lower-case spotify track source reaches only that branch.
            if (trackSource.equals("AIRPLAY")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (trackSource.equals("SONGLIST-LOCAL")) {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                songListButton.setEnabled(true);
                // USB disk queues cannot be favorited, so both the local and the TF-card song
                // lists disable the favorite button for them.
                if (IPlayQueueTypeImpl.isUsbDiskQueue(deviceInfoExt.getSourceName())) {
                    favoriteButton.setEnabled(false);
                } else {
                    favoriteButton.setEnabled(true);
                }
            } else if (trackSource.equals("SONGLIST-LOCAL_TF")) {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                songListButton.setEnabled(true);
                if (IPlayQueueTypeImpl.isUsbDiskQueue(deviceInfoExt.getSourceName())) {
                    favoriteButton.setEnabled(false);
                } else {
                    favoriteButton.setEnabled(true);
                }
            } else if (trackSource.equals("THIRD-DLNA")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (trackSource.equals("LINE-IN") || trackSource.equals("BLUETOOTH") || trackSource.equals("OPTICAL")) {
                songListButton.setEnabled(false);
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);

                // With no media present the play button is disabled as well, because there is
                // nothing to resume.
                String playstate = deviceInfoExt.getPlayStatus();
                if (playstate.equals("NO_MEDIA_PRESENT")) {
                    playButton.setEnabled(false);
                } else {
                    playButton.setEnabled(true);
                }


                favoriteButton.setEnabled(false);
                timeSeekBar.setEnabled(false);
                // Progress is zeroed as well as disabled, so the next updateProgress call blanks
                // both time labels.
                timeSeekBar.setProgress(0);
            } else if (trackSource.trim().toUpperCase().equals("SPOTIFY")) {

                // Spotify allows every transport control and the play-mode button, but not the
                // favorite button.
                modeButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (IPlayQueueTypeImpl.isQPlay(trackSource)) {
                // QPlay and AliRpc are recognized through IPlayQueueTypeImpl helpers rather than
                // fixed strings. Both give the same states: next and previous allowed, mode and
                // favorite off.
                modeButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);

            } else if (IPlayQueueTypeImpl.isAliRpc(trackSource)) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (trackSource.equals("ALEXA")) {
                // ALEXA and ALEXA_PANDORA differ only in the song list button. Both allow next but
                // not previous.
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(false);
            } else if (trackSource.equals("ALEXA_PANDORA")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (trackSource.equals("SONGLIST-NETWORK")) {
                // Within a network song list the source name decides, tested top to bottom, so the
                // first matching test sets the states.
                String sourceName = deviceInfoExt.getSourceName();
                if (IPlayQueueTypeImpl.isTuneIn(sourceName)) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);

                } else if (IPlayQueueTypeImpl.isRemoteLocal(sourceName)) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);
                } else if (IPlayQueueTypeImpl.isTianTian(sourceName)) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("Ximalaya")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("Qingtingfm")) {
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    modeButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("Tidal")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (deviceInfoExt.getSourceName().contains("_RemoteLocal")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);
                } else if (deviceInfoExt.getSourceName().contains("Rhapsody") || deviceInfoExt.getSourceName().contains("AldiLife")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("Qobuz")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    playButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("Deezer")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    playButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    songListButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                } else {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);
                }
            } else if (trackSource.equals("RADIO-NETWORK")) {
                String sourceName = deviceInfoExt.getSourceName();
                // A null source name returns at once. Every button except the seek bar keeps the
                // state the previous call gave it.
                if (sourceName == null) {
                    return;
                } else if (sourceName.contains("Douban")) {
                    prevButton.setEnabled(false);
                    modeButton.setEnabled(false);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);

                } else if (sourceName.contains("Pandora")) {
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(true);
                    modeButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("TuneIn")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("vTuner")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("iHeartRadio")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    nextButton.setEnabled(true);
                    songListButton.setEnabled(true);
                    // songListButton is enabled and then disabled straight after, so for
                    // iHeartRadio it ends disabled. The same happens in the STATION-NETWORK
                    // branch.
                    songListButton.setEnabled(false);
                } else if (sourceName.equalsIgnoreCase("RadioNet")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    songListButton.setEnabled(true);
                    favoriteButton.setEnabled(false);

                } else if (sourceName.contains("Qingtingfm")) {
                    modeButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (IPlayQueueTypeImpl.isUPnPServer(sourceName)) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("Ximalaya")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(true);
                }
            } else if (trackSource.equals("STATION-NETWORK")) {
                String sourceName = deviceInfoExt.getSourceName();
                if (sourceName == null) {
                    return;
                } else if (sourceName.contains("Douban")) {
                    prevButton.setEnabled(false);
                    playButton.setEnabled(true);
                    modeButton.setEnabled(false);
                    nextButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);

                } else if (sourceName.contains("Pandora")) {
                    prevButton.setEnabled(false);
                    playButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    modeButton.setEnabled(false);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("iHeartRadio")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    songListButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(false);
                } else if (sourceName.contains("TuneIn")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(true);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("Qingtingfm")) {
                    modeButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("Rhapsody") || sourceName.contains("AldiLife")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    playButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    songListButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                } else if (sourceName.contains("Qobuz")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    playButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(true);
                } else if (sourceName.contains("Deezer")) {
                    // Deezer stations allow next and play but do not touch songListButton, which
                    // keeps its previous state.
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    playButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    modeButton.setEnabled(false);
                    favoriteButton.setEnabled(false);
                }
            } else {
                // Unknown track sources get every control disabled except the seek bar, which was
                // enabled at the start of the call.
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(false);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(false);
            }
        }
    }

    /**
     * The sub-source icon is shown only when the source name is exactly Deezer, the album info is
     * a DeezerAlbumInfo and its groupIndex equals 4. Every other combination hides it.
     */
    private void updateSubSource(DeviceInfoExt deviceInfoExt) {
        if (subSourceIcon != null && deviceInfoExt != null) {
            String trackSource = deviceInfoExt.getSourceName();
            if (trackSource.equals("Deezer") && deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
                if (deezerAlbumInfo.groupIndex == 4) {
                    subSourceIcon.setVisibility(View.VISIBLE);
                    return;
                }
            }

            subSourceIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The icon resource is always applied. In the alternate player style the DLNA fallback icon is
     * also hidden and any other icon is shown; other styles leave visibility to updateTrackInfo.
     */
    private void updateSourceIcon(DeviceInfoExt deviceInfoExt) {
        if (sourceIcon != null && deviceInfoExt != null) {
            int r = getSourceIconRes(deviceInfoExt);
            if (r != R.drawable.icon_source_type_dlna) {
                if (AppConfig.altPlayerStyle) {
                    sourceIcon.setVisibility(View.VISIBLE);
                }
                setSourceIcon(r);

            } else {
                if (AppConfig.altPlayerStyle) {
                    sourceIcon.setVisibility(View.INVISIBLE);
                }
                setSourceIcon(r);
            }
        }
    }

    /**
     * Maps the device play status to the play icon and, when cover rotation is on, to a rotation
     * state. PLAYING gives state 1 and the play icon. PAUSED_PLAYBACK gives 2, STOPPED gives 3,
     * and any other non-empty status gives 4, all three with the paused icon. The previous and
     * next icons are refreshed only when the status is non-empty.
     */
    private void updatePlayStatus(DeviceInfoExt deviceInfoExt) {
        // With no device info or no play button the paused icon is requested; setPlayIcon then
        // does nothing when playButton is null.
        if (deviceInfoExt == null || playButton == null) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
        } else {
            String playStatus = deviceInfoExt.getPlayStatus();
            if (playStatus == null || playStatus.length() <= 0) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            } else {
                if (playStatus.equals("STOPPED")) {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
                    if (GlobalConstant.coverRotationEnabled)
                        updateRotateAnimation(3);
                } else if (playStatus.equals("PLAYING")) {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_main);
                    if (GlobalConstant.coverRotationEnabled)
                        updateRotateAnimation(1);
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
                    if (GlobalConstant.coverRotationEnabled)
                        updateRotateAnimation(2);
                } else {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
                    if (GlobalConstant.coverRotationEnabled)
                        updateRotateAnimation(4);
                }

                setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_main);
                setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main);
            }
        }
    }

    /**
     * Chooses which cover widgets are visible and records the choice in coverType, which
     * loadCover, showDefaultCover and updateRotateAnimation read. Spotify gets the plain cover
     * without background (2), and Deezer the plain cover with background (1). Other sources get
     * the circular pair, with background unless skin tint is on (0).
     */
    private void updateCoverView(DeviceInfoExt deviceInfoExt) {
        if(isSpotify()) {
            hideCircleAndShowIhr();
        } else if (deviceInfoExt != null && "Deezer".equals(deviceInfoExt.getSourceName())) {
            showIhrCover();
        } else if (!AppConfig.skinTintEnabled) {
            showCircleCovers();
        } else {
            showCircleNoShadow();
        }

        if(isSpotify()) {
            shadowView.setVisibility(View.GONE);
            shadowPercentView.setVisibility(View.GONE);
        }
    }

    /**
     * Alexa always loads the reported art URI. For other sources, if title, artist and album are
     * all empty, the placeholder and default background are shown instead of loading.
     */
    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        LogsUtil.logVerbose("BasePlayView", "updateSongCover");
        if(deviceInfoExt.isAlexa()) {
            LogsUtil.logVerbose("BasePlayView", "updateSongCover --- isAlexaOrPandora");
            loadCover(deviceInfoExt.albumInfo.albumArtUri);
        } else {
            // The test is on metadata, not on the URI, so a track with text but no art URI still
            // goes to loadCover and ends on the error placeholder.
            if(TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
                showDefaultCover();
            } else {
                loadCover(deviceInfoExt.albumInfo.albumArtUri);
            }
        }
    }

    /**
     * Spotify mode values use their own icon set, so mode icons go through one of two mappers
     * chosen by isSpotify.
     */
    private void updatePlayMode(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt != null) {
            if(isSpotify()) {
                updateSpotifyModeIcon(deviceInfoExt);
            } else {
                updateModeIcon(deviceInfoExt);
            }
        }
    }

    private void refreshFavorite(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt != null) {
            updateFavoriteIcon(deviceInfoExt);
        }
    }

    /**
     * Replaces each seek bar's progress drawable with a three-layer list: gray background, gray
     * secondary progress, and a theme-colored progress layer.
     */
    private void styleSeekBars() {
        if (timeSeekBar != null) {
            Drawable seekbarBackgroundDraw = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable seekbarProgressDraw = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable seekbarProgressThemeDraw = new ColorDrawable(GlobalUIConfig.themeColor);
            // Wrapping the theme color in a ScaleDrawable anchored left, with a horizontal scale
            // of 1, lets the seek bar's level set its width. The -1 leaves its height unscaled.
            seekbarProgressThemeDraw = new ScaleDrawable(seekbarProgressThemeDraw, Gravity.LEFT, 1, -1);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{seekbarBackgroundDraw, seekbarProgressDraw, seekbarProgressThemeDraw});
            // The ids let SeekBar find the background and progress layers. Without them, the
            // progress level would not reach the theme layer.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);

            // A newly built LayerDrawable has empty bounds. Copying the old bounds keeps the bar
            // drawn at its current size until the next layout pass.
            Rect bounds = timeSeekBar.getProgressDrawable().getBounds();
            timeSeekBar.setProgressDrawable(layerDrawable);
            timeSeekBar.getProgressDrawable().setBounds(bounds);
        }

        if (volumeSeekBar != null) {
            Drawable seekbarBackgroundDraw = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable seekbarProgressDraw = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable seekbarProgressThemeDraw = new ColorDrawable(GlobalUIConfig.themeColor);
            seekbarProgressThemeDraw = new ScaleDrawable(seekbarProgressThemeDraw, Gravity.LEFT, 1, -1);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{seekbarBackgroundDraw, seekbarProgressDraw, seekbarProgressThemeDraw});
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);

            Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
            volumeSeekBar.setProgressDrawable(layerDrawable);
            volumeSeekBar.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * Reassigns every widget field from rootView. With a reused root, the same widget objects are
     * found again, so their previous state carries over.
     */
    public void initViews() {
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        circleCoverView = (CircleImageView)
                rootView.findViewById(R.id.vcircle_img);
        rotateCoverView = (CircleImageView)
                rootView.findViewById(R.id.vrotate_cover);
        ihrCoverView = (ImageView)
                rootView.findViewById(R.id.vihr_img);
        sourceIcon = (ImageView) rootView.findViewById(R.id.vsource);
        subSourceIcon = (ImageView) rootView.findViewById(R.id.vsubsource);
        qualityText = (TextView) rootView.findViewById(R.id.vquality);
        songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentView = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        coverContainer = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        // The back button first gets the app title as text; the styling in applyThemeStyle may
        // clear it again.
        if (backButton != null)
            backButton.setText(SkinResourcesUtils.resolveString("app_title"));
        timeTickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        singerNameText = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameText = (TextView) rootView.findViewById(R.id.vsong_name);
        volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
        volumeBarIcon = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);
        // styleSeekBars runs last because it needs both seek bar fields assigned.
        styleSeekBars();
    }

    /**
     * Wires every button to the shared clickListener and both seek bars to their listeners. Called
     * on each onCreateView, so listeners are replaced on the reused widgets.
     */
    public void bindListeners() {
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        modeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        songListButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        timeSeekBar.setOnSeekBarChangeListener(progressListener);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListenerImpl(volumeListener));
        // Consumes every touch that reaches the root, so taps on empty areas do not pass through
        // to views layered underneath this page.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // touchInterceptor stops parent views from taking over a gesture that starts on the volume
        // strip, so the drag keeps moving the volume thumb.
        volumeBox.setOnTouchListener(touchInterceptor);
        // Sizes the covers once, on the first global layout this listener sees, when row heights
        // are known. Each bindListeners call adds another listener with its own lastHeight, so
        // each new one applies the size once; none of them is removed.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // -1 marks a listener that has not sized the covers yet.
                    int lastHeight = -1;

                    @Override
                    public void onGlobalLayout() {
                        if (lastHeight == -1) {
                            lastHeight = songTimeBox.getHeight();
                            applyCoverSize(lastHeight);
                        }
                    }
                });
    }

    /**
     * The songTimeboxheight argument is not read; computeCoverSize reads every row height itself.
     * Example: computeCoverSize returns 600, which is scaled to 580. The rotating and plain covers
     * become 580 square and the inner circle 377 (580 × 0.65). In the alternate style the compact
     * size replaces the scaled value entirely.
     */
    private void applyCoverSize(int songTimeboxheight) {
        if (getActivity() != null) {
            int vcsize = computeCoverSize();
            // 0.9666667 shrinks the available square by about one thirtieth before the size is
            // applied.
            vcsize = (int) (vcsize * 0.9666667f);

            if(AppConfig.altPlayerStyle) {
                vcsize = computeCoverSizeCompact();
            }

            RelativeLayout.LayoutParams rotateLp = (RelativeLayout.LayoutParams) rotateCoverView.getLayoutParams();
            rotateLp.height = vcsize;
            rotateLp.width = vcsize;
            rotateCoverView.setLayoutParams(rotateLp);

            RelativeLayout.LayoutParams ihrLp = (RelativeLayout.LayoutParams) ihrCoverView.getLayoutParams();
            ihrLp.height = vcsize;
            ihrLp.width = vcsize;
            ihrCoverView.setLayoutParams(ihrLp);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) circleCoverView.getLayoutParams();
            // The inner circle is 65 percent of the outer cover and is kept square by copying
            // height into width.
            lp.height =(int)(vcsize*0.65f);
            lp.width = lp.height;
            circleCoverView.setLayoutParams(lp);
        }
    }


    /**
     * Starts from the display height and subtracts each layout row that exists, the volume icon's
     * measured height, a width_80 margin and the toolbar height from SystemBarTintManager; rows
     * that are not found count as zero. Example: a 1920-high, 1080-wide screen with 900 px removed
     * leaves 1020, which is kept. With only 700 px removed, 1220 exceeds 1080 and becomes 1080
     * minus width_40.
     */
    private int computeCoverSize() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        View headerInfoRow = rootView.findViewById(R.id.play_view_header);
        if (headerInfoRow != null) {
            screenHeight -= headerInfoRow.getHeight();
        }

        View sourceRadioRow = rootView.findViewById(R.id.rl_source);
        if (sourceRadioRow != null) {
            screenHeight -= sourceRadioRow.getHeight();
        }

        View optionsRow = rootView.findViewById(R.id.rl_option);
        if (optionsRow != null) {
            screenHeight -= optionsRow.getHeight();
        }

        if (songTimeBox != null) {
            screenHeight -= songTimeBox.getHeight();
        }

        View playControlRow = rootView.findViewById(R.id.rl_play_control);
        if (playControlRow != null) {
            screenHeight -= playControlRow.getHeight();
        }

        if (volumeBarIcon != null)
        {
            // measure(0, 0) passes UNSPECIFIED specs, so the icon reports its natural height even
            // when it is hidden or not yet laid out.
            volumeBarIcon.measure(0, 0);
            screenHeight -= volumeBarIcon.getMeasuredHeight();
        }

        screenHeight -= resources.getDimensionPixelSize(R.dimen.width_80);

        // Casts the root's context to Activity. A root inflated from a non-activity context would
        // throw ClassCastException here.
        SystemBarTintManager st = new SystemBarTintManager((Activity) rootView.getContext());
        SystemBarTintManager.SystemBarConfig config = st.getConfig();
        if (config != null) {
            int toolbarHeight = config.getToolbarHeight();
            config.getStatusBarHeight();
            screenHeight -= toolbarHeight;

        }
        // Caps the cover at the screen width minus a margin, so tall portrait screens get a
        // width-bound square instead of one wider than the display.
        if (screenHeight > screenWidth) {
            screenHeight = screenWidth - resources.getDimensionPixelSize(R.dimen.width_40);
        }

        return screenHeight;
    }

    /**
     * Same subtraction as computeCoverSize, but with a smaller width_60 margin and a width_20 cap
     * margin. applyCoverSize uses its result unscaled.
     */
    private int computeCoverSizeCompact() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        View headerInfoRow = rootView.findViewById(R.id.play_view_header);
        if (headerInfoRow != null) {
            screenHeight -= headerInfoRow.getHeight();
        }

        View sourceRadioRow = rootView.findViewById(R.id.rl_source);
        if (sourceRadioRow != null) {
            screenHeight -= sourceRadioRow.getHeight();
        }

        View optionsRow = rootView.findViewById(R.id.rl_option);
        if (optionsRow != null) {
            screenHeight -= optionsRow.getHeight();
        }

        if (songTimeBox != null) {
            screenHeight -= songTimeBox.getHeight();
        }

        View playControlRow = rootView.findViewById(R.id.rl_play_control);
        if (playControlRow != null) {
            screenHeight -= playControlRow.getHeight();
        }

        if (volumeBarIcon != null)
        {
            volumeBarIcon.measure(0, 0);
            screenHeight -= volumeBarIcon.getMeasuredHeight();
        }

        screenHeight -= resources.getDimensionPixelSize(R.dimen.width_60);

        SystemBarTintManager st = new SystemBarTintManager((Activity) rootView.getContext());
        SystemBarTintManager.SystemBarConfig config = st.getConfig();
        if (config != null) {
            int toolbarHeight = config.getToolbarHeight();
            config.getStatusBarHeight();
            screenHeight -= toolbarHeight;


        }
        if (screenHeight > screenWidth) {
            screenHeight = screenWidth - resources.getDimensionPixelSize(R.dimen.width_20);
        }

        return screenHeight;
    }

    /**
     * Applies a new volume from the volume bar. For a group master it sets every member's cached
     * volume and posts one setSlaveVolume per member to handler. It then sets the master locally
     * and through the service provider.
     */
    private void setVolumeAndSync(int volume) {

        DeviceItem deviceItem = getDeviceItem();
        if (deviceItem == null)
            return;

        DlnaServiceProvider dm = WAApplication.instance.getDlnaServiceProvider();
        int offset = 0;
        offset = volume - deviceItem.deviceInfoExt.getVolume();
        // pendingSlave equal to master marks this device as heading a group. Its members come from
        // the slave list manager, keyed by the master's uuid.
        if (deviceItem.pendingSlave.equals("master")) {
            List<DeviceItem> list = WASlaveListDeviceManager.getInstance().getDevicesByGroup(deviceItem.uuid);
            for (DeviceItem device : list) {
                int slaveVolume = device.deviceInfoExt.getVolume();
                device.deviceInfoExt.setVolume(volume);
                final DeviceItem finalSlave = device;
                final DeviceItem finalMaster = deviceItem;
                final int finalValue = volume;
                // Each member's command is posted separately, with its own captured device and
                // value, so the loop finishes before any of the commands runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SlaveDeviceAction.setSlaveVolume(finalMaster, finalSlave, finalValue);
                    }
                });
            }

            //调整master设备
            {
                // The master is set after the members are queued. This path does not check
                // wifiDisconnected, unlike the standalone branch.
                deviceItem.deviceInfoExt.setVolume(volume);
                if (dm != null) {
                    dm.setVolume(volume);
                }
            }
        } else {
            //独立模式
            if (!WAApplication.instance.wifiDisconnected) {
                // A standalone device is updated only while WiFi is not flagged disconnected, so a
                // drag while disconnected changes neither the cache nor the device.
                deviceItem.deviceInfoExt.setVolume(volume);
                if (dm != null) {
                    dm.setVolume(volume);
                }
            }
        }
    }

    /**
     * Posted by toggleVolumeBar and onSeekFinished. It uses volumeBox directly, so it relies on
     * the view having been created before it fires.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        }
    };

    /**
     * Toggled only by progressListener, false for the length of a time-bar drag.
     */
    private void setUpdateProgress(boolean update) {
        progressUpdatesEnabled = update;
    }

    /**
     * One listener serves every button, compared by identity. It returns at once when no device is
     * selected, so no control acts without a current device.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceItem currDeviceItem = getDeviceItem();
            if (currDeviceItem == null)
                return;
            if (v == null)
                return;

            DeviceInfoExt deviceInfoExt = currDeviceItem.deviceInfoExt;

            if (v == modeButton) {
                // Spotify cycles through four mode values and other sources through three; see
                // cycleLoopMode and toggleLoopMode.
                if(isSpotify()) {
                    cycleLoopMode();
                } else {
                    toggleLoopMode();
                }
            } else if (v == prevButton) {
                // channelTimer throttles the previous button: a tap while it is not ready is
                // dropped, and an accepted tap resets it.
                if (currDeviceItem.deviceInfoExt.channelTimer.isReady()) {
                    currDeviceItem.deviceInfoExt.channelTimer.reset();
                    WAApplication.instance.getDlnaServiceProvider().playPrevious();
                }
            } else if (v == nextButton) {

                String sourceTitle = deviceInfoExt.getSourceName();
                // A Deezer station with a positive skipLimit shows the subscribe dialog instead of
                // skipping. If that album info is not a DeezerAlbumInfo, the tap does nothing.
                if (sourceTitle.equals("Deezer") && deviceInfoExt.getTrackSource().equals("STATION-NETWORK")) {
                    if (deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
                        DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
                        LogsUtil.logVerbose("Deezer", "Deezer skiplimit:" + deezerAlbumInfo.skipLimit);
                        if (deezerAlbumInfo.skipLimit > 0) {
                            showDeezerSkipDialog();
                        } else {
                            WAApplication.instance.getDlnaServiceProvider().playNext();
                        }
                    }
                } else {
                    WAApplication.instance.getDlnaServiceProvider().playNext();
                }
            } else if (v == moreButton) {
                toggleVolumeBar();
            } else if (v == contentLayout) {
                hideVolumeBar();
            } else if (v == playButton) {
                if (currDeviceItem != null) {
                    // The play status timer is reset and the new status is set locally before the
                    // device confirms it, so the icon flips at once. An unrecognized status sends
                    // no command and only redraws.
                    currDeviceItem.deviceInfoExt.playStatusTimer.reset();

                    String playStatus = deviceInfoExt.getPlayStatus();

                    if (playStatus.equals("STOPPED")) {

                        WAApplication.instance.getDlnaServiceProvider().play();
                        playStatus = "PLAYING";
                    } else if (playStatus.equals("PLAYING")) {

                        WAApplication.instance.getDlnaServiceProvider().pause();

                        playStatus = "PAUSED_PLAYBACK";
                    } else if (playStatus.equals("PAUSED_PLAYBACK")) {

                        WAApplication.instance.getDlnaServiceProvider().play();
                        playStatus = "PLAYING";
                    }
                    // Writing the predicted status into the cache lets later refreshes show it
                    // until the device reports its own value.
                    deviceInfoExt.setPlayStatus(playStatus);
                    updatePlayStatus(deviceInfoExt);

                }
            } else if (v == backButton) {
                // The back button only acts when the host is MusicContentPagersActivity; other
                // hosts ignore the tap.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            } else if (v == songListButton) {
                // Taps within 1000 ms of the last accepted one are ignored, so a double tap does
                // not open the play list twice.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                    startActivity(intent);
                }
            } else if (v == favoriteButton) {
                // The value read here is the play URI, and every branch below stores that same
                // value in albumInfo.playUri. A favorite is attempted only when there is a title
                // or a play URI.
                String sAlbumArtURI = deviceInfoExt.getPlayUri();
                if (!TextUtils.isEmpty(deviceInfoExt.albumInfo.title) || !TextUtils.isEmpty(sAlbumArtURI)) {
                    String sourceTitle = deviceInfoExt.getSourceName();
                    AlbumInfo albumInfo = deviceInfoExt.albumInfo;
                    if (IPlayQueueTypeImpl.isRemoteLocal(sourceTitle)) {
                        albumInfo.playUri = sAlbumArtURI;
                    } else if (IPlayQueueTypeImpl.isDouban(sourceTitle)) {
                        albumInfo.playUri = sAlbumArtURI;
                    } else if (IPlayQueueTypeImpl.isTuneIn(sourceTitle)) {
                        albumInfo.playUri = sAlbumArtURI;
                    } else {
                        albumInfo.playUri = sAlbumArtURI;
                    }

                    // Routing by queue name. Remote-local items can be favorited only for the
                    // types isRemoteLocalType accepts. Douban toggles a server-side like flag, and
                    // TuneIn uses its own station list. vTuner checks its online favorites first.
                    // Every other source uses the local favorites.
                    if (IPlayQueueTypeImpl.isRemoteLocal(sourceTitle)) {
                        if (IPlayQueueTypeImpl.isRemoteLocalType(sourceTitle)) {
                            collectAlbum(sourceTitle, albumInfo);
                        } else {
                            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
                        }
                    } else if (IPlayQueueTypeImpl.isDouban(sourceTitle)) {
                        if (deviceInfoExt.albumInfo instanceof DoubanAlbumInfo) {
                            DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) deviceInfoExt.albumInfo;
                            String SongLike = doubanAlbumInfo.songLike;

                            if (favoriteButton.isEnabled()) {
                                // songLike 1 means already liked and asks for removal, and 0 likes
                                // the song. Any other value does nothing, as does a disabled
                                // favorite button.
                                if (SongLike.trim().equals("1")) {
                                    showRemoveConfirm(sourceTitle, doubanAlbumInfo, 0L);
                                } else if (SongLike.trim().equals("0")) {
                                    likeDoubanSong(doubanAlbumInfo);
                                }
                            }
                        }
                    } else if (IPlayQueueTypeImpl.isTuneIn(sourceTitle)) {
                        // sourceType is set to TuneIn on the shared album info before the station
                        // list lookup.
                        albumInfo.sourceType = "TuneIn";
                        addAlbumFavorite(sourceTitle, albumInfo);
                    } else if (IPlayQueueTypeImpl.isVTuner(sourceTitle)) {
                        // The loading indicator shown here is hidden by whichever vTuner callback
                        // finishes the request.
                        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Please_wait"));
                        toggleVTunerFavorite(sourceTitle, albumInfo.songId);
                    } else {
                        collectAlbum(sourceTitle, albumInfo);
                    }
                }
            } else if (v == collapseButton) {
                FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);
            } else if (v == titleText) {
                // With the global menu enabled and items available, the title opens the global
                // menu activity with fragment type 1. Otherwise it opens the right page of the
                // host, which must be a MusicContentPagersActivity for the cast to succeed.
                if (GlobalConstant.globalMenuEnabled) {
                    if (hasMenuItems()) {
                        Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                        intent.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_TYPE, 1);
                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                    } else {
                        ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                    }
                } else {
                    ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                }
            }
        }
    };
    /**
     * Time of the last accepted song-list tap in milliseconds. It starts at 0, so the first tap
     * always passes.
     */
    long lastClickTime = 0;


    private void setSongListIcon(int resourceId) {
        applyIconTint(resourceId, songListButton);
    }

    private void setMoreIcon(int resourceId) {
        applyIconTint(resourceId, moreButton);
    }

    private void setVolumeBarIcon(int resourceId) {
        applyIconTint(resourceId, volumeBarIcon);
    }

    /**
     * Sets the smoothness of both circular covers to 20 and then applies the theme.
     * applyThemeStyle uses the widgets from initViews, so this must run after it.
     */
    public void initCoverSmoothness() {
        rotateCoverView.setSmoothness(20);
        circleCoverView.setSmoothness(20);

        applyThemeStyle();
    }

    private void setBackButton(Drawable drawable) {
        if (drawable != null && backButton != null)
            backButton.setBackground(drawable);
    }

    private void setCollapseButton(Drawable drawable) {
        if (drawable != null && collapseButton != null)
            collapseButton.setBackground(drawable);
    }

    /**
     * Skin-tint styling. Colors come from GlobalUIConfig and icons go through applyIconTint. The
     * back and collapse buttons get a two-color state list of normal and pressed colors.
     */
    private void applySkinColors() {
        rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        titleText.setTextColor(GlobalUIConfig.textColor);
        timeTickText.setTextColor(GlobalUIConfig.textColor);
        timeTotalText.setTextColor(GlobalUIConfig.textColor);
        songNameText.setTextColor(GlobalUIConfig.textColor);

        setSongListIcon(R.drawable.select_icon_playctrl_songs_more);
        setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        setVolumeBarIcon(R.drawable.icon_channel_vol2);

        if (backButton != null) {
            backButton.setText("");
            Drawable backDrawable = resources.getDrawable(R.drawable.play_home_back_select);
            backDrawable = SkinResourcesUtils.wrapDrawable(backDrawable);
            int gray = GlobalUIConfig.textColor;
            int white = GlobalUIConfig.secondaryColor;
            // createColorStateList may return null, and the back drawable is then used untinted.
            ColorStateList colors = SkinResourcesUtils.createColorStateList(gray, white);
            if (colors != null)
                backDrawable = SkinResourcesUtils.tintDrawableWithList(backDrawable, colors);

            setBackButton(backDrawable);
        }

        if (collapseButton != null) {
            Drawable collapseDrawable = resources.getDrawable(R.drawable.select_playcontroll_view_collapse);
            collapseDrawable = SkinResourcesUtils.wrapDrawable(collapseDrawable);
            int gray = GlobalUIConfig.iconColor;
            int white = GlobalUIConfig.iconPressedColor;
            ColorStateList colors = SkinResourcesUtils.createColorStateList(gray, white);
            if (colors != null)
                collapseDrawable = SkinResourcesUtils.tintDrawableWithList(collapseDrawable, colors);
            setCollapseButton(collapseDrawable);
        }
    }

    /**
     * One styling path runs, checked in this order: alternate player style, skin tint, theme tint.
     * With none of the flags set the layout's own look stays.
     */
    private void applyThemeStyle() {
        if(AppConfig.altPlayerStyle) {
            // In the alternate style the volume thumb is replaced by a bitmap scaled to a width_70
            // square; scaleDrawable needs a BitmapDrawable for this.
            Drawable seekbarThumb = WAApplication.instance.getResources().getDrawable(R.drawable.devicemanage_devicelist_009_default_an);

            int dimens = (int)getResources().getDimension(R.dimen.width_70);
            seekbarThumb = scaleDrawable(seekbarThumb, dimens, dimens);
            if(seekbarThumb != null){
                volumeSeekBar.setThumb(seekbarThumb);
                volumeSeekBar.setPadding((int)resources.getDimension(R.dimen.width_15),0,(int)resources.getDimension(R.dimen.width_15),0);
            }

            // The overlay starts transparent over a fixed background image. setBlurBackground
            // later switches the overlay on when a real blurred cover arrives.
            shadowPercentView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            shadowView.setImageResource(R.drawable.zolo_background);

            timeTickText.setTextColor(GlobalUIConfig.secondaryColor);
            timeTotalText.setTextColor(GlobalUIConfig.secondaryColor);
            timeTickText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
            timeTotalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));

            titleText.setTypeface(Typeface.DEFAULT);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            songNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.font_18));
            singerNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.font_15));

            backButton.setText("");
            backButton.setBackground(getResources().getDrawable(R.drawable.play_home_back_select));

        } else if (AppConfig.skinTintEnabled) {
            applySkinColors();
        } else if (AppConfig.themeTintEnabled) {
            applyDefaultTheme();

            // keepBackButtonText keeps the back button's text and colors it with the theme color
            // instead of replacing it with an icon.
            if (AppConfig.keepBackButtonText) {
                backButton.setTextColor(GlobalUIConfig.themeColor);
            }
        }
    }

    /**
     * Theme-tint styling. The back button loses its text and becomes a tinted arrow only when
     * keepBackButtonText is off.
     */
    private void applyDefaultTheme() {
        setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        setVolumeBarIcon(R.drawable.icon_channel_vol2);
        setSongListIcon(R.drawable.select_icon_playctrl_songs_more);
        if (collapseButton != null) {
            setCollapseButton(SkinResourcesUtils.tintDrawableWithList(
                    SkinResourcesUtils.wrapDrawable(
                            WAApplication.instance.getResources()
                                    .getDrawable(R.drawable.select_playcontroll_view_collapse)),
                    SkinResourcesUtils.createColorStateList(GlobalUIConfig.themeColor, GlobalUIConfig.secondaryColor)));
        }
        // Gives the same two-color tint to the back button that the collapse button got above, but
        // only when its text is not kept.
        if (backButton != null && !AppConfig.keepBackButtonText) {
            backButton.setText("");
            Drawable backDrawable = SkinResourcesUtils.wrapDrawable(resources
                    .getDrawable(R.drawable.play_home_back_select));

            ColorStateList colors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.themeColor, GlobalUIConfig.secondaryColor);
            if (colors != null)
                backDrawable = SkinResourcesUtils.tintDrawableWithList(backDrawable, colors);
            setBackButton(backDrawable);
        }

        songNameText.setTextColor(GlobalUIConfig.titleColor);
        singerNameText.setTextColor(GlobalUIConfig.textColor);
        titleText.setTextColor(GlobalUIConfig.titleColor);
        titleText.setBackgroundResource(R.drawable.transparent);
    }

    /**
     * Which cover widget is current: -1 before any show method has run, 0 for the circular pair, 1
     * and 2 for the plain image view. With -1, loadCover and showDefaultCover have no target view.
     */
    private int coverType = -1;

    /**
     * Loads cover art through Glide unless url equals the last requested one. defaultImageName
     * holds that last URL, and the callbacks drop any result whose url no longer matches, so a
     * slow earlier load cannot overwrite a newer cover. A null url always proceeds.
     */
    private void loadCover(final String url) {
        if (url == null || !url.equals(defaultImageName)) {


            // useDefaultImage is cleared so that a later showDefaultCover runs again instead of
            // returning early.
            useDefaultImage = false;
            defaultImageName = url;

            ImageView target = null;

            // The target is fixed when the request starts. If coverType changes during the load,
            // the result still goes to the earlier view.
            if (coverType == 0) {
                target = circleCoverView;
            } else if (coverType == 1 || coverType == 2) {
                target = ihrCoverView;
            }

            ImageView finalTarget = target;
            final ImageView imageView = finalTarget;

            // Placeholder and error images come from getPlaceholderRes, which differs for Spotify.
            // Memory caching stays on and the source image is kept in the disk cache.
            ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setPlaceHolderResId(getPlaceholderRes())
                    .setErrorResId(getPlaceholderRes())
                    .build();

            // The application context ties the load to the application rather than to the
            // activity, so it can complete after the screen goes away.
            GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, imageLoadConfig, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // Same-URL check; see loadCover's first comment. A null url against a null
                    // defaultImageName also counts as equal.
                    if (TextUtils.equals(url, defaultImageName)) {
                        setCoverBitmap(bitmap, imageView);

                        // The blur runs on its own thread, and setBlurBackground then posts the
                        // blurred image back through the handler.
                        if (blurEnabled)
                            new BlurBgThread(bitmap).start();
                    }
                }

                @Override
                public void onError() {
                    if (TextUtils.equals(url, defaultImageName)) {
                        // On error both the cover and the background fall back to their default
                        // drawables.
                        setCoverBitmap(null, imageView);
                        setBlurBackground((Bitmap) null);
                    }
                }
            });
        }
    }


    /**
     * Caches the bitmap immediately and posts the image change to handler. A null bitmap loads the
     * placeholder through BigPictureLoader instead.
     */
    private void setCoverBitmap(final Bitmap bitmap, final ImageView imageView) {

        if (imageView == null || getActivity() == null)
            return;

        // The bitmap is cached on the calling thread, before the posted view change runs.
        setCachedBitmap(bitmap);

        handler.post(new Runnable() {
            @Override
            public void run() {
                int placeholderRes = getPlaceholderRes();
                if (bitmap == null) {
                    BigPictureLoader.loadResource(imageView, getActivity(), placeholderRes);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Posts the background change. A null bitmap shows the default background and, in the
     * alternate style, clears the overlay. A real bitmap also sets icon_black_a65 as the overlay
     * in that style.
     */
    private void setBlurBackground(final Bitmap bitmap) {
        if (getActivity() == null || handler == null || shadowView == null)
            return;


        handler.post(new Runnable() {
            @Override
            public void run() {
                int defRes = getDefaultBackgroundRes();

                // getDefaultBackgroundRes is read inside the posted runnable, at the moment it
                // runs.
                if (bitmap == null) {
                    if(AppConfig.altPlayerStyle) {
                        shadowPercentView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
                    }
                    BigPictureLoader.loadResource(shadowView, getActivity(), defRes);
                } else {
                    shadowView.setImageBitmap(bitmap);
                    if(AppConfig.altPlayerStyle) {
                        shadowPercentView.setImageResource(R.drawable.icon_black_a65);
                    }
                }
            }
        });
        // setAlbumArt runs on the calling thread, which for blurred images is the BlurBgThread
        // rather than the handler's thread.
        setAlbumArt(bitmap);
    }

    /**
     * Modes 0, 1 and 2 each have their own icon.
     */
    private void updateModeIcon(DeviceInfoExt deviceInfoExt) {
        if (modeButton != null) {
            int playMode = deviceInfoExt.getPlayMode();

            switch (playMode) {
                case 0:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                    break;
                case 1:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
                    break;
                case 2:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                    break;
                case 3:
                    // Mode 3 is rewritten to 2 in the cached device info, so the next toggle
                    // starts from a value toggleLoopMode cycles through.
                    deviceInfoExt.setPlayMode(2);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                    break;

                default:
                    // Any other value is reset to 0 in the cache and shown with the mode-0 icon.
                    deviceInfoExt.setPlayMode(0);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                    break;

            }
        }
    }



    /**
     * Sets a tinted copy of a drawable as the view's background. With neither tint flag set the
     * drawable is used untinted. The enabled state is read at call time, so a button must be
     * enabled or disabled before its icon is set.
     */
    private void applyIconTint(int resourceId, View view) {
        if (resourceId <= 0 || view == null)
            return;

        Drawable icon = resources.getDrawable(resourceId);
        if (icon == null)
            return;

        icon = SkinResourcesUtils.wrapDrawable(icon);
        if (icon == null)
            return;


        // Skin tint: enabled views use the icon color with the pressed color, and disabled views
        // use the secondary color.
        if (AppConfig.skinTintEnabled) {
            int gray = GlobalUIConfig.iconColor;
            int white = GlobalUIConfig.iconPressedColor;
            if (!view.isEnabled() )
                gray = GlobalUIConfig.secondaryColor;

            ColorStateList colors = SkinResourcesUtils.createColorStateList(gray, white);
            if (colors != null) {
                icon = SkinResourcesUtils.tintDrawableWithList(icon, colors);
            }
        } else if (AppConfig.themeTintEnabled && view != playButton && view != nextButton && view != prevButton) {
            // Theme tint skips play, next and previous, which keep their drawable colors. Disabled
            // views get the secondary color, or the disabled color when keepBackButtonText is set.
            int gray = GlobalUIConfig.themeColor;
            int white = GlobalUIConfig.secondaryColor;
            if (!view.isEnabled()) {
                gray = GlobalUIConfig.secondaryColor;
                if (AppConfig.keepBackButtonText)
                    gray = GlobalUIConfig.disabledColor;
            }

            ColorStateList colors = SkinResourcesUtils.createColorStateList(gray, white);
            if (colors != null) {
                icon = SkinResourcesUtils.tintDrawableWithList(icon, colors);
            }
        }

        if (icon == null)
            return;
        view.setBackground(icon);
    }

    /**
     * White acts as "no tint". The icon takes the title color only under skin or theme tint, and
     * keepBackButtonText or the Spotify logo force white, which skips tinting.
     */
    private void setSourceIcon(int resourceId) {
        if (resourceId <= 0 || sourceIcon == null)
            return;

        Drawable icon = resources.getDrawable(resourceId);
        if (icon == null)
            return;

        icon = SkinResourcesUtils.wrapDrawable(icon);
        if (icon == null)
            return;

        int filterColor = Color.WHITE;
        if (AppConfig.skinTintEnabled || AppConfig.themeTintEnabled) {
            filterColor = GlobalUIConfig.titleColor;
        }

        if (AppConfig.keepBackButtonText) {
            filterColor = Color.WHITE;

        }

        if(resourceId == R.drawable.spotify_logo) {
            filterColor = Color.WHITE;
        }

        // Only a color other than white leads to a tinted copy of the icon.
        if (filterColor != Color.WHITE) {
            icon = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, icon, filterColor);
        }

        if (icon == null)
            return;
        sourceIcon.setBackground(icon);
    }

    /**
     * enabledState -1 means disabled and 0 means not a favorite; each picks a tint depending on
     * skin tint or keepBackButtonText. State 1, and any case with neither flag, stays white and is
     * drawn untinted.
     */
    private void applyFavoriteIcon(int resourceId, int enabledState) {
        if (resourceId <= 0)
            return;

        Drawable icon = resources.getDrawable(resourceId);
        if (icon == null)
            return;

        icon = SkinResourcesUtils.wrapDrawable(icon);
        if (icon == null)
            return;

        int filterColor = Color.WHITE;
        if (enabledState == -1) {
            if (AppConfig.skinTintEnabled) {
                filterColor = GlobalUIConfig.secondaryColor;
            } else if (AppConfig.keepBackButtonText) {
                filterColor = GlobalUIConfig.disabledColor;
            }
        } else if (enabledState == 0) {
            if (AppConfig.skinTintEnabled) {
                filterColor = GlobalUIConfig.textColor;
            } else if (AppConfig.keepBackButtonText) {
                filterColor = GlobalUIConfig.themeColor;
            }
        }

        if (filterColor != Color.WHITE) {
            icon = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, icon, filterColor);
        }

        if (icon == null)
            return;
        favoriteButton.setBackground(icon);
    }

    private void setPlayIcon(int resourceId) {
        applyIconTint(resourceId, playButton);
    }

    private void setPrevIcon(int resourceId) {
        applyIconTint(resourceId, prevButton);
    }

    /**
     * The next icon is set only under skin tint. In other styles the next button keeps the image
     * from the layout.
     */
    private void setNextIcon(int resourceId) {
        if (AppConfig.skinTintEnabled)
            applyIconTint(resourceId, nextButton);
    }

    private void setModeIcon(int resourceId) {
        applyIconTint(resourceId, modeButton);
    }




    /**
     * Cycles 0 to 2 to 1 and back to 0, updating the icon, the device and the cache. A mode
     * outside those three is sent unchanged. Synchronizing on the fragment serializes calls with
     * cycleLoopMode.
     */
    synchronized void toggleLoopMode() {
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null)
            return;

        // playModeTimer is reset before the switch and again before the command is sent.
        deviceInfoExt.playModeTimer.reset();
        int mode = deviceInfoExt.getPlayMode();
        switch (mode) {
            case 0:
                mode = 2;
                setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                break;
            case 2:
                mode = 1;
                setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
                break;
            case 1:
                mode = 0;
                setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                break;

        }

        deviceInfoExt.playModeTimer.reset();
        WAApplication.instance.getDlnaServiceProvider().setPlayMode(mode);
        deviceInfoExt.setPlayMode(mode);
    }

    /**
     * Spotify uses modes 0, 2, 3 and 4. Any other value, mode 1 included, is rewritten to 0 in the
     * cache.
     */
    private void updateSpotifyModeIcon(DeviceInfoExt deviceInfoExt) {
        if (modeButton != null) {
            int playMode = deviceInfoExt.getPlayMode();

            switch (playMode) {
                case 0:
                    setModeIconAlt(R.drawable.select_icon_playtrl_cvtlooplist_main);
                    break;
                case 2:
                    setModeIconAlt(R.drawable.select_icon_playtrl_cvtloopshufflelist);
                    break;
                case 3:
                    setModeIconAlt(R.drawable.select_icon_playtrl_cvtshuffle_main);
                    break;
                case 4:
                    setModeIconAlt(R.drawable.select_icon_playtrl_cvtloopsingle_x);
                    break;

                default:
                    deviceInfoExt.setPlayMode(0);
                    setModeIconAlt(R.drawable.select_icon_playtrl_cvtlooplist_main);
                    break;

            }
        }
    }

    /**
     * Cycles 0, 2, 3, 4 and back to 0. Example: a cached mode of 3 becomes 4, shows the
     * cvtloopsingle_x icon and is sent to the device as 4. Mode 1 is not in the cycle and is sent
     * unchanged.
     */
    synchronized void cycleLoopMode() {
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null)
            return;

        deviceInfoExt.playModeTimer.reset();
        int mode = deviceInfoExt.getPlayMode();
        switch (mode) {
            case 0:
                mode = 2;
                setModeIconAlt(R.drawable.select_icon_playtrl_cvtloopshufflelist);
                break;
            case 2:
                mode = 3;
                setModeIconAlt(R.drawable.select_icon_playtrl_cvtshuffle_main);
                break;
            case 3:
                mode = 4;
                setModeIconAlt(R.drawable.select_icon_playtrl_cvtloopsingle_x);
                break;
            case 4:
                mode = 0;
                setModeIconAlt(R.drawable.select_icon_playtrl_cvtlooplist_main);
                break;
        }

        LogsUtil.logVerbose("PLAY_MODE", "playMode: " + mode);
        deviceInfoExt.playModeTimer.reset();
        WAApplication.instance.getDlnaServiceProvider().setPlayMode(mode);
        deviceInfoExt.setPlayMode(mode);
    }

    private void setModeIconAlt(int resourceId) {
        applyIconTint(resourceId, modeButton);
    }

    /**
     * Douban reads songLike from the album info, and vTuner asks the web service and updates the
     * icon asynchronously. Every other source checks local storage, TuneIn in its own station
     * list. Except for vTuner, a disabled favorite button shows the -1 state whatever is stored.
     */
    private void updateFavoriteIcon(final DeviceInfoExt deviceInfoExt) {
        String sourceTitle = deviceInfoExt.getSourceName();
        if (IPlayQueueTypeImpl.isDouban(sourceTitle)) {
            if (deviceInfoExt.albumInfo instanceof DoubanAlbumInfo) {
                DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) deviceInfoExt.albumInfo;

                if (favoriteButton.isEnabled()) {
                    String SongLike = doubanAlbumInfo.songLike;
                    if (SongLike.trim().equals("1")) {
                        setFavoriteState(1);
                    } else if (SongLike.trim().equals("0")) {
                        setFavoriteState(0);
                    }
                } else {
                    setFavoriteState(-1);
                }
            }
        } else if (IPlayQueueTypeImpl.isVTuner(sourceTitle)) {
            checkVTunerFavorite(sourceTitle, deviceInfoExt.albumInfo.songId);
        } else {
            String sAlbumArtURI = deviceInfoExt.getPlayUri();

            AlbumInfo albumInfo = deviceInfoExt.albumInfo;
            // Writes the current play URI into the device's album info, so the lookup below and
            // later favorite taps see it.
            albumInfo.playUri = sAlbumArtURI;

            boolean isTuneIn = IPlayQueueTypeImpl.isTuneIn(sourceTitle);
            boolean isFav = false;
            if (isTuneIn) {
                isFav = albumAction.isTuneInStation(albumInfo);
            } else {
                isFav = albumAction.isFavorite(albumInfo);
            }
            if (favoriteButton.isEnabled()) {
                if (isFav) {
                    setFavoriteState(1);

                } else {
                    setFavoriteState(0);

                }
            } else {
                setFavoriteState(-1);
            }
        }
    }

    /**
     * Fetches a token, then the user's vTuner favorites list. The station counts as a favorite
     * when an item titled Station has a stationId equal to the given id. Every outcome hides the
     * loading indicator and posts the icon change; a failure at either step shows not-favorite.
     */
    private void checkVTunerFavorite(String queueName, final long id) {
        VTunerHttpRequestAction.fetchToken(new IVTunerTokenCallback() {
            @Override
            public void onSuccess() {
                // The token from VTunerTokerItem goes into the mac query parameter of the
                // favorites request.
                String url = VTunerHttpRequestAction.BASE + "FavXML.asp?empty=&mac=" + VTunerTokerItem.getInstance().fetchEncryptedToken();
                VTunerHttpRequestAction.fetchUrlList(url, new IVTunerCallback() {
                    @Override
                    public void onLoaded(List<VTunerBaseItem> list) {
                        boolean favorite = false;
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            VTunerBaseItem item = list.get(i);
                            // The cast to VTunerStationItem happens only after the title test, so
                            // items with other titles are never cast.
                            if (item.title.equals("Station")
                                    && ((VTunerStationItem) item).stationId == id) {
                                favorite = true;
                                break;
                            }
                        }

                        // The icon change is posted through setFavoriteIcon, then the loading
                        // indicator is hidden.
                        setFavoriteIcon(favorite);
                        WAApplication.instance.showLoading(getActivity(), false, null);

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                setFavoriteIcon(false);
            }
        });
    }

    /**
     * Same list lookup as checkVTunerFavorite. A station already in the list goes to the removal
     * dialog, and one that is not gets added. Failures show not-favorite and an error toast.
     */
    private void toggleVTunerFavorite(final String queueName, final long id) {
        VTunerHttpRequestAction.fetchToken(new IVTunerTokenCallback() {
            @Override
            public void onSuccess() {
                String url = VTunerHttpRequestAction.BASE + "FavXML.asp?empty=&mac=" + VTunerTokerItem.getInstance().fetchEncryptedToken();
                VTunerHttpRequestAction.fetchUrlList(url, new IVTunerCallback() {
                    @Override
                    public void onLoaded(List<VTunerBaseItem> list) {
                        boolean favorite = false;

                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            VTunerBaseItem item = list.get(i);
                            if (item.title.equals("Station")
                                    && ((VTunerStationItem) item).stationId == id) {
                                favorite = true;
                                break;
                            }
                        }

                        // Loading is hidden before the dialog opens. On the add path it stays up
                        // until addVTunerFavorite finishes.
                        if (favorite) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showRemoveConfirm(queueName, null, id);
                        } else {
                            addVTunerFavorite(id);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                setFavoriteIcon(false);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * Posts the icon change to handler, so the vTuner callbacks can call it from whatever thread
     * they run on.
     */
    private void setFavoriteIcon(final boolean enabled) {
        if (handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    applyFavoriteState(R.drawable.icon_favorite_p, 1);
                } else {
                    applyFavoriteState(R.drawable.icon_favorite_f, 0);
                }
            }
        });
    }

    private void applyFavoriteState(int resourceId, int enabledState) {
        if (resourceId > 0) {
            applyFavoriteIcon(resourceId, enabledState);
        }
    }

    /**
     * Maps -1, 0 and 1 to the none, empty and filled favorite drawables; any other value changes
     * nothing.
     */
    public void setFavoriteState(int enabledState) {
        switch (enabledState) {
            case -1:
                applyFavoriteState(R.drawable.icon_favorite_none, -1);
                break;
            case 0:
                applyFavoriteState(R.drawable.icon_favorite_f, 0);
                break;
            case 1:
                applyFavoriteState(R.drawable.icon_favorite_p, 1);
                break;

        }
    }

    /**
     * Created at field initialization with the no-argument constructor, so it is bound to the
     * looper of the thread that constructs the fragment. Every posted UI change in this class runs
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * True between the register in onResume and the unregister in onPause.
     */
    boolean receiverRegistered = false;
    /**
     * Routes device broadcasts either to a narrow update or to a full refresh.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();

            // While panelBusy is set every broadcast is dropped, volume-bar hide requests
            // included.
            if (FragMenuContentCT.panelBusy)
                return;

            if (actionString.equals("alexa pandora skip limit")) {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                String sSkip = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");
                // The skip-limit toast is shown only when the uuid matches the current device.
                // This branch does not return, so a full refresh follows.
                if (uuid != null && deviceItem != null && uuid.equals(deviceItem.uuid) && sSkip != null) {
                    WAApplication.instance.showToast(getActivity(), true, sSkip);
                }
            } else if (actionString.equals("play controller volume bar hide")) {
                // Only hides the strip; no device data is read.
                hideVolumeBar();
                return;
            } else if (actionString.equals(("volume button open and update infos"))) {
                // Registered, but consumed here so it does not cause a full refresh.
                return;
            }

            DeviceInfoExt deviceInfoExt = getDeviceInfo();
            if (deviceInfoExt == null) {
                LogsUtil.logInfo("vfrag", "deviceInfoExt==>null ");
            } else if (actionString.equals("tick time update ")) {
                // Tick and volume broadcasts take the narrow update paths. Every other action
                // redraws everything through refreshUi.
                updateProgress(deviceInfoExt);
            } else if (actionString.equals("volume update ")) {
                updateVolume(deviceInfoExt);
            } else {
                LogsUtil.logVerbose("IHeartRadioPlayView", "BroadcastReceiver updateUIAll");
                refreshUi();
            }
        }
    };

    /**
     * Returns false so the touch still reaches the strip's children. It only asks the parent to
     * stop intercepting for the rest of the gesture.
     */
    View.OnTouchListener touchInterceptor = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Wrapped by VolumeSeekListenerImpl, which calls sendVolume with the bar's value. While
     * dragging, volumeTimer is marked pending and reset, so polled volumes do not move the bar.
     */
    ISendVolumeListener volumeListener = new ISendVolumeListener() {

        @Override
        public void sendVolume(int volume) {
            setVolumeAndSync(volume);
        }


        @Override
        public void onSeekFinished() {
            DeviceItem deviceItem = getDeviceItem();
            if (deviceItem != null) {
                // Clearing pending and resetting the timer lets device polling update the volume
                // again after the drag.
                deviceItem.deviceInfoExt.volumeTimer.setPending(false);
                deviceItem.deviceInfoExt.volumeTimer.reset();
            }

            // Sends the Action_Update_DragUI_All broadcast application-wide, then reschedules the
            // strip's 5-second auto-hide that onSeekStarted cancelled.
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            handler.postDelayed(hideVolumeRunnable, 5000);
        }

        @Override
        public void onSeekStarted() {
            handler.removeCallbacks(hideVolumeRunnable);
        }

        @Override
        public void onSeekProgress() {
            DeviceItem deviceItem = getDeviceItem();
            if (deviceItem != null) {
                // Called repeatedly during the drag. Each call keeps the timer pending and
                // restarts it.
                deviceItem.deviceInfoExt.volumeTimer.setPending(true);
                deviceItem.deviceInfoExt.volumeTimer.reset();
            }
        }

    };

    /**
     * When false, updateProgress draws the time labels but leaves the time thumb alone.
     */
    private boolean progressUpdatesEnabled = true;
    /**
     * Drag handling for the time bar. Touch start stops polled progress from moving the thumb and
     * marks the tick and position timers pending. Touch end seeks or skips, then restores all of
     * that.
     */
    SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops polled updates before the user moves the thumb, so the first polled tick does
            // not snap it back.
            setUpdateProgress(false);

            DlnaServiceProvider dm = WAApplication.instance.getCurrentDlnaServiceProvider();
            if (dm != null) {
                dm.incrementEventSkip();
                dm.resetPositionSkip();
                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                if (deviceInfoExt != null) {
                    // Timer state is changed only when a service provider exists; with none, just
                    // the progress flag is switched off.
                    deviceInfoExt.tickTimer.setPending(true);
                    deviceInfoExt.positionTimer.setPending(true);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            // The released thumb position, in the same units as the duration given to setMax in
            // updateProgress.
            long position = timeSeekBar.getProgress();
            try {
                DlnaServiceProvider dm = WAApplication.instance.getCurrentDlnaServiceProvider();
                if (dm != null) {
                    // dragging to the very end skips to the next track
                    if (position == timeSeekBar.getMax() && position != 0) {
                        // Example: with max 240, releasing at 240 calls playNext, while releasing
                        // at 239 seeks to 239. A max of 0 released at 0 seeks instead of skipping.
                        dm.playNext();
                    } else {
                        dm.seekToSeconds((int) position);
                    }

                    dm.incrementEventSkip();
                    dm.resetPositionSkip();
                }
            } catch (Exception e) {
                // The finally block still runs after this return, so a failed seek still shows the
                // released position and switches progress updates back on.
                return;
            } finally {
                // The tick label shows the released position right away, before the device reports
                // anything.
                String aa = DlnaPlayerStatus.formatDuration(position);
                timeTickText.setText(aa);
                DeviceInfoExt deviceInfoExt = getDeviceInfo();

                setUpdateProgress(true);
                if (deviceInfoExt != null) {
                    // The released position is written to the cache and the timers stop pending,
                    // so the next poll continues from it.
                    deviceInfoExt.setPosition(position);
                    deviceInfoExt.positionTimer.reset();
                    deviceInfoExt.positionTimer.setPending(false);
                    deviceInfoExt.tickTimer.setPending(false);
                }
            }
        }

    };

    public void onPlaceholder() {

    }

    /**
     * Success and failure both end with the not-favorite icon; only a failure also shows an error
     * toast.
     */
    private void removeVTunerFavorite(final long id) {

        VTunerHttpRequestAction.fetchToken(new IVTunerTokenCallback() {
            @Override
            public void onSuccess() {
                VTunerHttpRequestAction.removeFavorite(id, new IVTunerTokenCallback() {
                    @Override
                    public void onSuccess() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                setFavoriteIcon(false);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * On success shows a toast and the favorite icon. Any failure shows not-favorite and an error
     * toast. Every outcome hides the loading indicator started by the favorite tap.
     */
    private void addVTunerFavorite(final long id) {

        VTunerHttpRequestAction.fetchToken(new IVTunerTokenCallback() {
            @Override
            public void onSuccess() {

                VTunerHttpRequestAction.addFavorite(id, new IVTunerTokenCallback() {
                    @Override
                    public void onSuccess() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_collect_success"));
                        setFavoriteIcon(true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
                setFavoriteIcon(false);
            }
        });
    }

    /**
     * Sets the Douban like flag on the server for songId2 and marks the song liked when the call
     * succeeds.
     */
    private void likeDoubanSong(DoubanAlbumInfo sourceInfo) {
        DoubanSetSongsRecordProxy doubanSetSongsRecordProxy = new DoubanSetSongsRecordProxy();
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Please_wait"));
        // Fallback that hides the loading indicator if no callback arrives within 30 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 30000);

        doubanSetSongsRecordProxy.setSongsRecord(sourceInfo.songId2, "like_song", new DoubanSetSongsRecordProxy.IDoubanSetSongsRecordListener() {
            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        // removeCallbacksAndMessages(null) clears every pending runnable on the
                        // shared handler. That includes the 30-second fallback, a scheduled
                        // volume-strip hide and any queued view updates.
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (handler == null)
                        return;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFavoriteState(1);
                            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_collect_success"));
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (getActivity() != null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    // On failure the icon returns to not-favorite. It is set directly here rather
                    // than posted, unlike the success path.
                    setFavoriteState(0);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
                }
            }
        });
    }

    /**
     * Same flow as likeDoubanSong with unlike_song. Success shows not-favorite and failure
     * restores the liked icon.
     */
    private void unlikeDoubanSong(DoubanAlbumInfo sourceInfo) {
        DoubanSetSongsRecordProxy doubanSetSongsRecordProxy = new DoubanSetSongsRecordProxy();
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 30000);

        doubanSetSongsRecordProxy.setSongsRecord(sourceInfo.songId2, "unlike_song", new DoubanSetSongsRecordProxy.IDoubanSetSongsRecordListener() {
            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (handler == null)
                        return;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFavoriteState(0);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (getActivity() != null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    setFavoriteState(1);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
                }
            }
        });
    }

    /**
     * Adds a TuneIn station to the local TuneIn list, or asks to remove it when it is already
     * there.
     */
    private void addAlbumFavorite(String queueName, AlbumInfo albumInfo) {
        boolean isFavor = albumAction.isTuneInStation(albumInfo);
        if (!isFavor) {
            boolean collect = albumAction.addTuneInStation(albumInfo);
            if (collect) {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));
                setFavoriteState(1);
            } else {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            showRemoveConfirm(queueName, albumInfo, 0);
        }
    }

    private void removeAlbumFavorite(AlbumInfo albumInfo) {
        albumAction.removeTuneInStation(albumInfo);
        setFavoriteState(0);
    }

    /**
     * Local favorite toggle: adds when absent and shows a toast with the result, or opens the
     * removal dialog when present.
     */
    private void collectAlbum(String queueName, AlbumInfo albumInfo) {
        boolean isFav = albumAction.isFavorite(albumInfo);
        if (!isFav) {
            boolean collect = albumAction.addFavorite(albumInfo);
            if (collect) {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_collect_success"));
                setFavoriteState(1);
            } else {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            showRemoveConfirm(queueName, albumInfo, 0);
        }
    }

    private void uncollectAlbum(AlbumInfo albumInfo) {
        albumAction.removeFavorite(albumInfo);
        setFavoriteState(0);
    }

    /**
     * Dispatches removal by queue name, in the same order as the favorite tap. The Douban branch
     * casts albumInfo to DoubanAlbumInfo, and the vTuner branch uses songId instead of albumInfo.
     */
    private void removeFavorite(String queueName, AlbumInfo albumInfo, long songId) {
        if (IPlayQueueTypeImpl.isRemoteLocal(queueName)) {
            uncollectAlbum(albumInfo);
        } else if (IPlayQueueTypeImpl.isDouban(queueName)) {
            unlikeDoubanSong((DoubanAlbumInfo) albumInfo);
        } else if (IPlayQueueTypeImpl.isTuneIn(queueName)) {

            removeAlbumFavorite(albumInfo);
        } else if (IPlayQueueTypeImpl.isVTuner(queueName)) {
            removeVTunerFavorite(songId);
        } else {
            uncollectAlbum(albumInfo);
        }
    }

    /**
     * Asks before removing a favorite, using a different dialog class in the alternate style. The
     * two dialogs call removeFavorite from different callbacks: onCancel for DlgLinkWarningNew and
     * onConfirm for DlgLinkWarning.
     */
    private void showRemoveConfirm(final String queueName, final AlbumInfo albumInfo, final long songId) {
        if (AppConfig.altPlayerStyle) {
            DlgLinkWarningNew dlwn = new DlgLinkWarningNew(getActivity());
            dlwn.hideContentLayout();
            dlwn.setAliasText(SkinResourcesUtils.resolveString("playview_Remove_from_the_list_"));
            dlwn.setButtonTexts(SkinResourcesUtils.resolveString("playview_Confirm"), SkinResourcesUtils.resolveString("playview_Cancel"));
            dlwn.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    NewPlayControlFragment.this.removeFavorite(queueName, albumInfo, songId);
                    dialog.dismiss();
                }
            });
            dlwn.show();
        } else {
            final DlgLinkWarning dlLinkWarning = new DlgLinkWarning(getContext());
            // For TuneIn the prompt appends the station title, which albumInfo must supply.
            if (IPlayQueueTypeImpl.isTuneIn(queueName)) {
                dlLinkWarning.setAliasText(SkinResourcesUtils.resolveString("playview_Confirm_to_cancel_collection_of_stations") + ": " + albumInfo.title);
            } else {
                dlLinkWarning.setAliasText(SkinResourcesUtils.resolveString("playview_Remove_from_the_list_"));
            }
            dlLinkWarning.setAliasColor(WAApplication.instance.getResources().getColor(R.color.black));
            dlLinkWarning.setButtonTexts(SkinResourcesUtils.resolveString("playview_Cancel"), SkinResourcesUtils.resolveString("devicelist_Confirm"));
            dlLinkWarning.setListener(new DlgLinkWarning.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dlLinkWarning.dismiss();
                    NewPlayControlFragment.this.removeFavorite(queueName, albumInfo, songId);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dlLinkWarning.dismiss();
                }
            });
            dlLinkWarning.show();
        }
    }

    /**
     * Observer callback from AlbumMetadataUpdater. Each message type maps to one update step
     * posted to handler. The two cover message types are ignored, and any other type triggers a
     * full refresh.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null || handler == null)
            return;

        // The device info is read once when the message arrives, and that same object is passed to
        // the step when it runs later.
        final DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
            LogsUtil.logInfo("vfrag", "deviceInfoExt==>null ");
        } else if (data instanceof MessageAlbumObject) {
            MessageAlbumObject messageAlbumObject = (MessageAlbumObject) data;
            MessageAlbumType type = messageAlbumObject.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackInfo(deviceInfoExt, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(deviceInfoExt);
                    }
                });

            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(deviceInfoExt);
                    }
                });

            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolume(deviceInfoExt);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHeaderTitle();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (!type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) && !type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
                // Reached for every type not handled above except the two cover updates.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogsUtil.logVerbose("IHeartRadioPlayView", "update updateUIAll");
                        refreshUi();
                    }
                });
            }
        }
    }

    /**
     * Two-button dialog for the Deezer skip limit. The option button dismisses it and opens a
     * subscription web page with an ACTION_VIEW intent.
     */
    private void showDeezerSkipDialog() {
        if (getActivity() == null)
            return;

        final MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialog);

        dialog.show();
        dialog.title.setSingleLine(false);
        dialog.setTitleText("");
        dialog.setMessageText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Subscribe_to_Premium__to_get_unlimited_skip"));
        dialog.setCancelButtonText(SkinResourcesUtils.resolveString("playview_Cancel"));
        dialog.setOptionButtonText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Subscribe"));
        dialog.setTwoButtonMode(true);
        // Touching outside does not close it; only one of its two buttons does.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOption() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://dzr.fm/airable");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * Maps the source name, then the track source, to an icon; the first matching test wins. A
     * null name gives the DLNA icon. A blank name is decided by the track source, and any other
     * unmatched name also gives DLNA.
     */
    private int getSourceIconRes(DeviceInfoExt deviceInfoExt) {
        // Starts as the USB icon, so the USBDiskQueue, TF-card and UDISK branches keep it by
        // assigning nothing.
        int r = R.drawable.icon_source_type_usb;
        int sourceRenderIcon = R.drawable.icon_source_type_dlna;
        String sQueueName = deviceInfoExt.getSourceName();
        String trackInfoString = deviceInfoExt.getTrackSource();
        if (sQueueName == null)
            r = sourceRenderIcon;
        else if (sQueueName.contains("_RemoteLocal")) {
            r = R.drawable.icon_source_type_phone;
        } else if (sQueueName.contains("USBDiskQueue")) {
            // keeps the USB icon
        } else if (sQueueName.contains("MyFavouriteQueue")) {
            r = R.drawable.icon_source_type_dlna;
        } else if (sQueueName.equalsIgnoreCase("RadioNet")) {
            r = R.drawable.sourcemanage_sourcehome_025_selected;
        } else if (sQueueName.contains(IPlayQueueType.tianTianName)) {
            r = R.drawable.sourcemanage_sourcehome_004_selected;
        } else if (sQueueName.contains(IPlayQueueType.ttpodSearchName)) {
            r = R.drawable.sourcemanage_sourcehome_004_selected;
        } else if (sQueueName.contains("TuneIn")) {
            r = R.drawable.sourcemanage_sourcehome_006_selected;
        } else if (sQueueName.contains("vTuner")) {
            r = R.drawable.sourcemanage_sourcehome_018_selected;
        } else if (sQueueName.contains("Douban")) {
            r = R.drawable.sourcemanage_sourcehome_007_selected;
        } else if (sQueueName.contains("Pandora")) {
            r = R.drawable.sourcemanage_sourcehome_005_selected;

            // A Pandora queue played through Alexa gets the ALEXA_PANDORA icon instead of the
            // plain Pandora one.
            if (trackInfoString != null && trackInfoString.toUpperCase().equals("ALEXA_PANDORA")) {
                r = R.drawable.sourcemanage_sourcehome_pandora_026;
            }
        } else if (sQueueName.contains("Ximalaya")) {
            r = R.drawable.sourcemanage_sourcehome_009_selected;
        } else if (sQueueName.toUpperCase().contains("SPOTIFY")) {
            r = R.drawable.spotify_logo;
        } else if (sQueueName.contains("iHeartRadio")) {
            r = R.drawable.sourcemanage_sourcehome_008_selected;
        } else if (IPlayQueueTypeImpl.isQPlay(sQueueName)) {
            r = R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (sQueueName.contains("Qingtingfm")) {
            r = R.drawable.sourcemanage_sourcehome_011_selected;
        } else if (sQueueName.contains("QPLAY")) {
            r = R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (sQueueName.contains("Tidal")) {
            r = R.drawable.sourcemanage_sourcehome_013_selected;
        } else if (sQueueName.contains("Rhapsody")) {
            r = R.drawable.sourcemanage_sourcehome_016_selected;
        } else if (sQueueName.contains("AldiLife")) {
            r = R.drawable.sourcemanage_sourcehome_aldi_selected;
        } else if (sQueueName.contains("Qobuz")) {
            r = R.drawable.sourcemanage_sourcehome_022_selected;
        } else if (sQueueName.contains("Deezer")) {
            r = R.drawable.deezer_logo;
        } else if (sQueueName.trim().length() == 0) {
            // Only reached for a name that is blank after trimming. Each track source is compared
            // exactly or upper-cased, as written in each test.
            if (trackInfoString.equals("AIRPLAY")) {
                r = R.drawable.icon_source_type_airplay;
            } else if (trackInfoString.equals("BLUETOOTH")) {
                r = R.drawable.icon_source_type_bt;
            } else if (trackInfoString.equals("LINE-IN")) {
                r = R.drawable.icon_source_type_line_in;
            } else if (trackInfoString.equals("SECORD_LINEIN")) {
                r = R.drawable.sourcemanage_sourcehome_linein2_selected;
            } else if (trackInfoString.toUpperCase().equals("FM")) {
                r = R.drawable.sourcemanage_sourcehome_radio_selected;
            } else if (trackInfoString.equals("SONGLIST-LOCAL_TF")) {
                // keeps the USB icon
            } else if (trackInfoString.equals("OPTICAL")) {
                r = R.drawable.icon_source_type_optical;
            } else if (trackInfoString.toUpperCase().equals("UDISK")) {
                // keeps the USB icon
            } else if (trackInfoString.toUpperCase().equals("SPOTIFY")) {
                r = R.drawable.spotify_logo;
            } else if (IPlayQueueTypeImpl.isAliRpc(trackInfoString)) {
                r = R.drawable.icon_source_type_alirpc;
            } else if (trackInfoString.toUpperCase().equals("ALEXA_PANDORA")) {
                r = R.drawable.sourcemanage_sourcehome_pandora_026;
            } else if (trackInfoString.toUpperCase().equals("RCA")) {
                r = R.drawable.icon_menu_rcaf;
            } else if (trackInfoString.toUpperCase().equals("CO-AXIAL")) {
                r = R.drawable.sourcemanage_sourcehome_037_selected;
            } else if (trackInfoString.toUpperCase().equals("XLR")) {
                r = R.drawable.sourcemanage_sourcehome_035_selected;
            } else {
                r = R.drawable.icon_source_type_dlna;
            }
        } else {
            // Any non-blank source name that matched none of the tests above.
            r = R.drawable.icon_source_type_dlna;
        }

        return r;
    }

    /**
     * coverType 0: circular pair with background and overlay, plain cover hidden.
     */
    private void showCircleCovers() {
        coverType = 0;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);
        rotateCoverView.setVisibility(View.VISIBLE);
        circleCoverView.setVisibility(View.VISIBLE);
        ihrCoverView.setVisibility(View.GONE);
    }

    /**
     * coverType 1: plain cover with background and overlay, circular pair hidden.
     */
    private void showIhrCover() {
        coverType = 1;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);
        rotateCoverView.setVisibility(View.GONE);
        circleCoverView.setVisibility(View.GONE);
        ihrCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * coverType 2: plain cover alone, background and overlay hidden.
     */
    private void hideCircleAndShowIhr() {
        coverType = 2;
        shadowView.setVisibility(View.GONE);
        shadowPercentView.setVisibility(View.GONE);
        rotateCoverView.setVisibility(View.GONE);
        circleCoverView.setVisibility(View.GONE);
        ihrCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * coverType 0 without background or overlay. Rotation and cover loading treat it like
     * showCircleCovers.
     */
    private void showCircleNoShadow() {
        coverType = 0;
        shadowView.setVisibility(View.GONE);
        shadowPercentView.setVisibility(View.GONE);
        rotateCoverView.setVisibility(View.VISIBLE);
        circleCoverView.setVisibility(View.VISIBLE);
        ihrCoverView.setVisibility(View.GONE);
    }

    /**
     * useDefaultImage makes repeated calls do nothing until loadCover clears it. Resetting
     * defaultImageName means a later loadCover for the previous URL runs again.
     */
    private void showDefaultCover() {
        if (useDefaultImage)
            return;

        useDefaultImage = true;
        defaultImageName = "";

        if(AppConfig.altPlayerStyle) {
            shadowPercentView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        }

        ImageView target = null;
        LogsUtil.logVerbose("BasePlayView", "showDefCover");

        // Same target choice as loadCover; with coverType -1 only the background is reset.
        if (coverType == 0) {
            target = circleCoverView;
        } else if (coverType == 1 || coverType == 2) {
            target = ihrCoverView;
        }

        final ImageView finalTarget = target;

        // The placeholder and the default background are set together in one posted runnable, then
        // the album art is cleared on the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (finalTarget != null) {
                    finalTarget.setImageResource(getPlaceholderRes());
                }

                int defRes = getDefaultBackgroundRes();

                BigPictureLoader.loadResource(shadowView, getActivity(), defRes);
            }
        });

        setAlbumArt((Bitmap) null);
    }

    public int getDefaultBackgroundRes() {

        int defRes = AppConfig.altPlayerStyle ? R.drawable.zolo_background : R.drawable.launchflow_launchimage_001_an;
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null)
            return defRes;

        return defRes;
    }

    /**
     * Spotify gets its own placeholder, used for loading, errors and empty metadata alike.
     */
    public int getPlaceholderRes() {
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt != null && isSpotify()) {
            return R.drawable.audioplay_playhome_001_spotify;
        }

        return R.drawable.audioplay_playhome_001;
    }

    /**
     * Scales a bitmap drawable to the requested size. Example: a 100 × 100 thumb with a 70 px
     * target gives factors of 0.7 and a 70 × 70 bitmap. A drawable that is not a BitmapDrawable
     * throws ClassCastException.
     */
    private Drawable scaleDrawable(Drawable drawable, int newWidth,
                                   int newHeight) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = ((BitmapDrawable) drawable).getBitmap();
        Matrix matrix = new Matrix();
        float sx = ((float) newWidth / width);
        float sy = ((float) newHeight / height);
        matrix.postScale(sx, sy);
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
                matrix, true);
        return new BitmapDrawable(null, newbmp);
    }

    /**
     * Acts only when coverType is 0, the circular covers. State 1 starts, 2 pauses, 3 cancels and
     * 4 resets the rotation of both, as chosen in updatePlayStatus. coverType is checked at call
     * time, before the posted runnable runs.
     */
    private void updateRotateAnimation(final int state) {
        if (coverType == 0) {
            if (handler == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 1:
                            if (circleCoverView != null)
                                circleCoverView.roatateStart();
                            if (rotateCoverView != null)
                                rotateCoverView.roatateStart();
                            break;
                        case 2:
                            if (circleCoverView != null)
                                circleCoverView.roatatePause();
                            if (rotateCoverView != null)
                                rotateCoverView.roatatePause();
                            break;
                        case 3:
                            if (circleCoverView != null)
                                circleCoverView.roatateCancel();
                            if (rotateCoverView != null)
                                rotateCoverView.roatateCancel();
                            break;
                        case 4:
                            if (circleCoverView != null)
                                circleCoverView.resetRoatate();
                            if (rotateCoverView != null)
                                rotateCoverView.resetRoatate();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Blurs the cover with FastBlur on its own thread and passes the result to setBlurBackground,
     * which posts the view change back to the handler.
     */
    class BlurBgThread extends Thread {
        private Bitmap bitmap;

        BlurBgThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            // Nothing happens if the fragment has lost its activity by the time the thread runs.
            if (bitmap != null && getActivity() != null) {
                Bitmap blurBitmap = FastBlur.blur(bitmap, getActivity());
                setBlurBackground(blurBitmap);
            }
        }
    }


}
