/*
 * Shows the now-playing screen for a Spotify source on the current device and sends the user's
 * playback commands to it through the DLNA service provider. State is read from the device's
 * DeviceInfoExt (via BasePlayView accessors) and drawn by a chain of update methods that
 * updateUIAll runs in a fixed order. Updates arrive by two paths: broadcasts, received only
 * between onResume and onPause, and AlbumMetadataUpdater observer calls, received from onCreate to
 * onDestroy and posted onto uiHandler. The seek-bar listener and updateProgress share
 * isUpdatingTime and progressUpdateEnabled, so the thumb is not moved while the user drags it.
 * loadCover and showDefaultCover share defaultImageName and useDefaultImage to skip repeated cover
 * loads.
 */
package com.galsaza.view.pagesmsccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class SpotifyPlayControlFragment extends BasePlayView implements
        IInitView, Observer {
    /**
     * Filled from rootView by findViews. modeButton and moreButton act as rewind and fast-forward
     * when isSpotifyShow() holds, and as the shuffle and loop mode controls for plain Spotify.
     */
    private ImageView coverView = null, sourceView, modeButton, moreButton,
            prevButton, playButton, nextButton, songListButton, favoriteButton;
    private LinearLayout contentLayout;
    private TextView singerNameView, songNameView, timeTickView, timeTotalView,
            titleView;
    private SeekBar seekBar;
    private View rootView;
    private Button collapseButton, backButton;
    private RelativeLayout timeBoxLayout;

    /**
     * Application resources, set in onCreate. updateHeader, applySeekBarStyle and setIconDrawable
     * use it, so they must not run before onCreate.
     */
    Resources resources = null;

    /**
     * handleMessage only calls super. The handler is used just to post Runnables onto the Looper
     * of the thread that builds the fragment, so observer callbacks and delayed refreshes touch
     * views there.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Keeps registerReceiver and unregisterReceiver paired across onResume and onPause. Android
     * throws IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    boolean receiverRegistered = false;

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // While the sliding panel is busy, every broadcast is dropped. The volume-open action
            // is registered in onResume but is always ignored here.
            if (FragMenuContentCT.panelBusy
                    || action.equals("volume button open and update infos"))
                return;
            DeviceInfoExt deviceInfoExt = getDeviceInfo();
            if (deviceInfoExt == null) {
                LogsUtil.info("vfrag", "deviceInfoExt==>null ");
                return;
            }
            // Action strings must match the ones registered in onResume exactly, trailing spaces
            // included ("tick time update " ends in a space).
            if (action.equals("tick time update ")) {
                updateProgress(deviceInfoExt);
            } else if (action.equals("volume update ")) {

            } else {
                // Every other registered action, such as play status or album info changes,
                // triggers a full refresh.
                LogsUtil.debug("IHeartRadioPlayView", "BroadcastReceiver updateUIAll");
                updateUIAll();
            }
        }
    };

    /**
     * isUpdatingTime stops updateProgress from running again while it is already running.
     * progressUpdateEnabled is false while the user drags the seek bar, so device ticks don't move
     * the thumb.
     */
    private boolean isUpdatingTime = false;
    private boolean progressUpdateEnabled = true;

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek bar's range is the track duration, and its value goes straight to
            // seekToSeconds, so progress is in seconds.
            long newProgress = SpotifyPlayControlFragment.this.seekBar.getProgress();
            try {
                DlnaServiceProvider ds = WAApplication.instance
                        .getCurrentDlnaServiceProvider();

                if (ds != null) {
                    // Releasing the thumb at the very end skips to the next track instead of
                    // seeking. For example, with max 240 a release at 240 calls playNext, and a
                    // release at 200 seeks to 200. With max 0 and progress 0, the second test
                    // fails, so it seeks to 0.
                    if (newProgress == SpotifyPlayControlFragment.this.seekBar.getMax()
                            && newProgress != 0) {
                        ds.playNext();
                    } else {
                        ds.seekToSeconds((int) newProgress);
                    }
                    // Runs after either command, the same pair of calls that onStartTrackingTouch
                    // makes before the drag.
                    ds.incrementEventSkip();
                    ds.resetPositionSkip();
                }
            } catch (Exception _ex) {

            } finally {
                // Whether the command succeeded or threw, the label shows the released position at
                // once and progress updates resume. The local position and positionTimer are
                // reset, and the pending flags set in onStartTrackingTouch are cleared.
                timeTickView.setText(DlnaPlayerStatus
                        .formatDuration(newProgress));
                DeviceInfoExt deviceInfoExt = SpotifyPlayControlFragment.this
                        .getDeviceInfo();
                setProgressUpdateEnabled(true);
                if (deviceInfoExt != null) {
                    deviceInfoExt.setPosition(newProgress);
                    deviceInfoExt.positionTimer.reset();
                    deviceInfoExt.positionTimer.setPending(false);
                    deviceInfoExt.tickTimer.setPending(false);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Turned off first so updateProgress, which checks this flag, leaves the thumb under
            // the user's finger.
            setProgressUpdateEnabled(false);
            DlnaServiceProvider ds = WAApplication.instance
                    .getCurrentDlnaServiceProvider();

            if (ds != null) {
                ds.incrementEventSkip();
                ds.resetPositionSkip();

                DeviceInfoExt deviceInfoExt = SpotifyPlayControlFragment.this
                        .getDeviceInfo();

                // The timers are marked pending only when a provider exists. onStopTrackingTouch
                // clears them without that check.
                if (deviceInfoExt != null) {
                    deviceInfoExt.tickTimer.setPending(true);
                    deviceInfoExt.positionTimer.setPending(true);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }
    };

    /**
     * Time of the last accepted song-list tap, for the 1000 ms debounce below.
     */
    long lastClickTime = 0;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceItem dev = getDeviceItem();
            // Without a current device item every button does nothing, so all branches below may
            // use dev and deviceInfoExt.
            if (dev == null || v == null)
                return;
            DeviceInfoExt deviceInfoExt = dev.deviceInfoExt;

            // The mode and more buttons change meaning with the source. A Spotify show steps 15
            // seconds back or forward. Plain Spotify cycles the play mode forward or backward. Any
            // other source does nothing.
            if (v == modeButton) {
                if (isSpotifyShow()) {
                    rewind();
                } else if (isSpotify()) {
                    SpotifyPlayControlFragment.this.switchPlayModeForward();
                }
            } else if (v == moreButton) {
                if (isSpotifyShow()) {
                    fastForward();
                } else if (isSpotify()) {
                    SpotifyPlayControlFragment.this
                            .switchPlayModeBackward();
                }
            } else if (v == prevButton) {
                // Previous only acts when channelTimer reports ready. Resetting it at once ties
                // the next tap to that timer again.
                if (dev.deviceInfoExt.channelTimer.isReady()) {
                    dev.deviceInfoExt.channelTimer.reset();
                    WAApplication.instance.getDlnaServiceProvider()
                            .playPrevious();
                }
            } else if (v == nextButton) {
                WAApplication.instance.getDlnaServiceProvider()
                        .playNext();
            } else if (v == playButton) {
                if (dev != null) {
                    // The play-status timer is reset before the local status is changed below.
                    dev.deviceInfoExt.playStatusTimer.reset();

                    // Optimistic toggle: STOPPED and PAUSED_PLAYBACK send play and become PLAYING,
                    // while PLAYING sends pause and becomes PAUSED_PLAYBACK. The new status is
                    // written locally and the icon redrawn before the device reports back. Any
                    // other status is written back unchanged with no command sent.
                    String ps = deviceInfoExt.getPlayStatus();

                    if (ps.equals("STOPPED")) {
                        WAApplication.instance.getDlnaServiceProvider()
                                .play();
                        ps = "PLAYING";
                    } else if (ps.equals("PLAYING")) {
                        WAApplication.instance.getDlnaServiceProvider()
                                .pause();
                        ps = "PAUSED_PLAYBACK";
                    } else if (ps.equals("PAUSED_PLAYBACK")) {
                        WAApplication.instance.getDlnaServiceProvider()
                                .play();
                        ps = "PLAYING";
                    }
                    deviceInfoExt.setPlayStatus(ps);

                    updatePlayState(deviceInfoExt);

                }
            } else if (v == backButton) {
                // Back works only when the host is MusicContentPagersActivity. Under any other
                // activity the tap is ignored.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity())
                            .showLeftPage(true);
                }
            } else if (v == songListButton) {
                long now = System.currentTimeMillis();
                // Taps within 1000 ms of the last accepted one are ignored. For example, taps at
                // 0, 600 and 1200 ms open the playlist at 0 and at 1200 only.
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    Intent intent = new Intent(getActivity(),
                            CurrPlayListActivity.class);
                    startActivity(intent);
                }
            } else if (v == collapseButton) {
                FragMenuContentCT.setSlidingPanelExpanded(getActivity(),
                        false);
            } else if (v == titleView) {
                // With the menu page on and menu items present, the title opens FragGlobalActivity
                // with fragment type 1 and a push-left animation. Otherwise it shows the right
                // page of the pager activity.
                if (GlobalConstant.MENU_PAGE_ENABLED && hasMenuItems()) {
                    Intent intent = new Intent(getActivity(),
                            FragGlobalActivity.class);
                    intent.putExtra(
                            FragGlobalActivity.EXTRA_FRAGMENT_TYPE,
                            1);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in, 0);
                } else {
                    ((MusicContentPagersActivity) getActivity())
                            .showRightPage(true);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observes album metadata for the whole life of the fragment, not just while the view
        // exists. onDestroy removes the observer.
        AlbumMetadataUpdater.getInstance().addObserver(this);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated rootView is kept across view re-creation. A reused view must be removed
        // from its old parent first, because a View can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_spotify_play_view, null);
        } else if (rootView.getParent() != null) {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            vg.removeView(rootView);
        }

        // Order matters: bindListeners and initUtils use the widgets that findViews has just
        // looked up.
        findViews();
        bindListeners();
        initUtils();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for every update action while in the foreground, then refreshes everything so
        // the screen shows any state missed while paused.
        if (!receiverRegistered) {
            IntentFilter updateSongItem = new IntentFilter();
            updateSongItem.addAction("play medium update ");
            updateSongItem.addAction("volume update ");
            updateSongItem.addAction("album info update ");
            updateSongItem.addAction("album cover update ");
            updateSongItem.addAction("tracksource update ");
            updateSongItem.addAction("total time update ");
            updateSongItem.addAction("tick time update ");
            updateSongItem.addAction("play status update");
            updateSongItem.addAction("play mode update ");
            updateSongItem.addAction("alias   update");
            updateSongItem.addAction("all status   update");
            updateSongItem.addAction("mute update ");
            updateSongItem.addAction("play controller volume bar hide");
            updateSongItem.addAction("volume button open and update infos");

            getActivity().registerReceiver(updateReceiver, updateSongItem);
            receiverRegistered = true;
        }
        LogsUtil.debug("IHeartRadioPlayView", "OnReume updateUIAll");
        updateUIAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only what onResume registered, so a pause without an earlier registration
        // does not throw.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible in a pager, a full refresh runs 200 ms later through
        // uiHandler instead of at once.
        if (isVisibleToUser) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogsUtil.debug("IHeartRadioPlayView", "setUserVisibleHint updateUIAll");
                    updateUIAll();
                }
            }, 200);
        }
    }

    /**
     * Full refresh. It stops if the fragment is detached or no device info exists. When the source
     * isn't Spotify and SWITCH_PLAY_VIEW_BY_SOURCE is set, it asks FragMenuContentCT to swap in
     * another play view and draws nothing here.
     */
    private void updateUIAll() {
        if (getActivity() == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
            LogsUtil.debug("BasePlayView", className + " updateUIAll --- deviceInfoExt == null");
            return;
        } else if (!deviceInfoExt.isSpotify() && GlobalConstant.SWITCH_PLAY_VIEW_BY_SOURCE) {
            LogsUtil.debug("BasePlayView", className + " updateUIAll --- is not SpotifyPlay");
            FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
            return;
        }
        if (getActivity() != null) {
            // Tells the content header and bottom bar to refresh the device alias too.
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }
        // Header, track text, progress, control enablement, play icon, cover and source icons are
        // drawn in that order.
        updateHeader();
        updateTrackInfo(deviceInfoExt, "onResume");
        updateProgress(deviceInfoExt);
        updateControls(deviceInfoExt);
        updatePlayState(deviceInfoExt);
        updateSongCover(deviceInfoExt);
        updateSourceIcons(deviceInfoExt);
    }

    private void updateHeader() {
        if (titleView == null)
            return;
        View layoutView = rootView.findViewById(R.id.play_view_header);
        // With the menu page shown, the title becomes an icon button: the text is cleared, a skin
        // drawable is the background, and the title and header wrap their content. Otherwise the
        // background is removed, the width and height come from fixed dimensions, and the title
        // shows the device name, or the group name when SHOW_GROUP_NAME is set.
        if (GlobalConstant.MENU_PAGE_ENABLED && hasMenuItems()) {

            titleView.setText("");

            Drawable dr = SkinResourcesUtils.getDrawable(
                    WAApplication.instance, 0,
                    "select_audioplay_playhome_005");
            if (dr != null)
                titleView.setBackground(dr);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView
                    .getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) layoutView
                    .getLayoutParams();
            lParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutView.setLayoutParams(lParam);

        } else {

            titleView.setBackground(null);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView
                    .getLayoutParams();
            layoutParams.width = resources
                    .getDimensionPixelSize(R.dimen.width_150);
            titleView.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) layoutView
                    .getLayoutParams();
            lParam.height = resources
                    .getDimensionPixelSize(R.dimen.width_40);
            layoutView.setLayoutParams(lParam);

            if (getDeviceItem() == null) {
                titleView.setText("");
            } else {
                String name = getDeviceName();
                String finalName = name;

                if (GlobalConstant.SHOW_GROUP_NAME) {
                    finalName = getGroupDeviceName();
                }
                titleView.setText(finalName);
            }

        }

    }

    private void updateTrackInfo(DeviceInfoExt deviceInfoExt, String from) {
        // The source icon, favorite and song-list buttons are hidden only when there is no source
        // name and the track source is empty, UNKNOWN or NONE. For example, an empty source name
        // with track source NONE hides them, while any non-empty source name shows them.
        if (StringUtils.isEmpty(deviceInfoExt.getSourceName())
                && (StringUtils.isEmpty(deviceInfoExt.getTrackSource())
                || deviceInfoExt.getTrackSource().equals("UNKNOWN") || deviceInfoExt
                .getTrackSource().equals("NONE"))) {

            sourceView.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
            songListButton.setVisibility(View.INVISIBLE);

        } else {
            sourceView.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            songListButton.setVisibility(View.VISIBLE);
        }

        if (songNameView != null) {
            String str = deviceInfoExt.albumInfo.title;
            if (TextUtils.isEmpty(str))
                str = "";
            songNameView.setText(str);
        }

        if (singerNameView != null) {
            String sn = deviceInfoExt.getSourceName();
            String aN = deviceInfoExt.albumInfo.artist;

            // For TuneIn on a simplified-Chinese phone, the artist line shows a skin string
            // instead of the artist name.
            if (IPlayQueueTypeImpl.isTuneIn(sn)
                    && UserPhoneInfo.isChineseSimplified()) {
                aN = SkinResourcesUtils.resolveString("playview_tunein");
            }
            singerNameView.setText(aN);
        }
    }

    /**
     * 更新进度条状态
     *
     * @param deviceInfoExt
     */
    private void updateProgress(DeviceInfoExt deviceInfoExt) {
        // Needs the device info, both time labels and the seek bar. If any is missing, nothing is
        // drawn.
        if (deviceInfoExt != null && this.timeTotalView != null
                && this.timeTickView != null && this.seekBar != null) {
            if (this.isUpdatingTime)
                return;
            this.isUpdatingTime = true;
            long current = deviceInfoExt.getPosition();
            long candidate = deviceInfoExt.getDuration();

            String timeTickStr = this.timeTickView.getText().toString();
            String timeTotalStr = this.timeTotalView.getText().toString();

            // A position equal to the duration is checked against what is shown. If both labels
            // match (for example both show zero), position and duration are cleared to 0.
            // Otherwise the shown tick is parsed, and if it is more than one second before the end
            // it is pushed back to the device info through updatePositionTimed. For example, a
            // duration of 200 with a shown tick of 195 gives 196 < 200, so it is pushed. With a
            // shown tick of 199 both values are cleared.
            if (current == candidate) {
                if (timeTickStr.trim().equals(timeTotalStr.trim())) {
                    candidate = current = 0;
                } else {
                    long timeTick = DlnaPlayerStatus
                            .parseDuration(timeTickStr);
                    if (timeTick + 1 < candidate) {
                        deviceInfoExt.updatePositionTimed(timeTick);
                    } else {
                        candidate = current = 0;
                    }

                }
            }

            // A position past the duration is treated as unknown, and both are cleared to 0.
            if (current > candidate) {
                current = 0;
                candidate = 0;
            }

            // A disabled seek bar gets blank labels. Only when enabled are the duration, bar range
            // and position drawn.
            if (!this.seekBar.isEnabled()) {
                this.timeTotalView.setText("");
                this.timeTickView.setText("");
            } else {
                this.timeTotalView.setText(DlnaPlayerStatus
                        .formatMinutesSeconds(candidate));
                this.seekBar.setMax((int) candidate);

                if (this.progressUpdateEnabled) {
                    // Worked cases: thumb at 62 with position 60 gives diff 2, so it is left
                    // alone. Thumb at 58 with position 60 gives diff -2, so it is set. Thumb at 70
                    // with position 60 gives diff 10, so it is set.
                    int progDiff = (int) (this.seekBar.getProgress() - current);
                    // Skip small forward differences of 1-2 seconds so rounding
                    // errors don't make the slider flicker

                    if (progDiff <= 0 || progDiff > 2) {
                        this.seekBar.setProgress((int) current);
                        this.timeTickView.setText(DlnaPlayerStatus
                                .formatDuration(current));
                    }
                }
                this.isUpdatingTime = false;
            }
        }
    }

    /**
     * 更新playview按钮的启用或禁用状态
     *
     * @param deviceInfoExt deviceInfoExt
     */
    private void updateControls(DeviceInfoExt deviceInfoExt) {
        // The seek bar is always enabled. The transport and mode buttons are enabled only when the
        // track source, trimmed and upper-cased, equals SPOTIFY, so " spotify " also matches. The
        // favorite button is disabled in both cases.
        if (deviceInfoExt != null) {
            String trackSrc = deviceInfoExt.getTrackSource();

            seekBar.setEnabled(true);

            if (trackSrc.trim().toUpperCase().equals("SPOTIFY")) {
                modeButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else {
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
     * 更新播放和暂停状态
     *
     * @param deviceInfoExt deviceInfoExt
     */
    private void updatePlayState(DeviceInfoExt deviceInfoExt) {
        // Only PLAYING shows the play icon. Every other status, including null or empty, shows the
        // paused icon. The previous icon is set only when a status string is present.
        if (deviceInfoExt != null && playButton != null) {
            String ps = deviceInfoExt.getPlayStatus();
            if (ps == null || ps.length() <= 0) {
                this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            } else {
                if (ps.equals("STOPPED")) {
                    this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                } else if (ps.equals("PLAYING")) {
                    this.setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
                } else if (ps.equals("PAUSED_PLAYBACK")) {
                    this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                } else {
                    this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                }

                this.setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
            }
        } else {
            this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
        }
    }

    /**
     * 更新歌曲封面照片，网络来的
     *
     * @param deviceInfoExt deviceInfoExt
     */
    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        LogsUtil.debug("BasePlayView", "updateSongCover");
        // The default cover is shown only when title, artist and album are all empty. Otherwise
        // the album art URI is loaded, even when it is empty.
        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title)
                && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist)
                && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            showDefaultCover();
        } else {
            loadCover(deviceInfoExt.albumInfo.albumArtUri);
        }
    }

    private void updateSourceIcons(final DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt != null) {
            Log.i("BasePlayView", "getDlnaTrackSource" + deviceInfoExt.getSourceName());
            // A Spotify show gets fast-back and fast-forward icons on the mode and more buttons.
            // Plain Spotify gets the shuffle and loop icons for its current play mode.
            if (isSpotifyShow()) {
                Log.i("BasePlayView", "isSpotifyPodcast" + deviceInfoExt.getSourceName());
                setIconDrawable(R.drawable.select_icon_playtrl_fastback,
                        modeButton);
                setIconDrawable(R.drawable.select_icon_playtrl_fastforward,
                        moreButton);
            } else if (isSpotify()) {
                updateModeIcons(deviceInfoExt);
            }
        }
    }

    private void applySeekBarStyle() {
        if (seekBar == null) {
            return;
        }

        // Builds the three layers a SeekBar expects: gray background, gray secondary progress, and
        // a green progress layer. The green layer is wrapped in a ScaleDrawable pinned left, with
        // a width scale of 1.0 and no height scaling, so the drawable's level sets how much of the
        // width is filled.
        Drawable background = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable secondaryProgress = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable progress = new ColorDrawable(resources.getColor(R.color.color_1ED760));
        Drawable scaleProgress = new ScaleDrawable(progress, Gravity.LEFT,
                1.0f, -1);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                background, secondaryProgress, scaleProgress});

        // SeekBar finds its layers by these ids. Without them the progress level would not reach
        // the scaled layer.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        // A newly set drawable has empty bounds until the next layout, so the old bounds are
        // copied over to keep the bar visible at once.
        Rect localRect = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(layerDrawable);
        seekBar.getProgressDrawable().setBounds(localRect);
    }

    public void findViews() {
        this.collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        this.coverView = (ImageView) rootView.findViewById(R.id.vihr_img);
        this.sourceView = (ImageView) rootView.findViewById(R.id.vsource);
        this.timeBoxLayout = (RelativeLayout) rootView
                .findViewById(R.id.vsong_timebox);
        this.backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        this.titleView = (TextView) rootView.findViewById(R.id.vtitle);

        if (this.backButton != null) {
            // The back button shows the skin's app title string when the layout has one.
            this.backButton.setText(SkinResourcesUtils.resolveString("app_title"));
        }

        this.timeTickView = (TextView) rootView
                .findViewById(R.id.vsong_timetick);
        this.timeTotalView = (TextView) rootView
                .findViewById(R.id.vsong_timetotal);
        this.seekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);

        this.modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        this.prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        this.playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        this.nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        this.moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);

        this.contentLayout = (LinearLayout) rootView
                .findViewById(R.id.vcontent);

        this.singerNameView = (TextView) rootView
                .findViewById(R.id.vsinger_name);
        this.songNameView = (TextView) rootView.findViewById(R.id.vsong_name);

        this.favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        this.songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);

        // Must follow the seek bar lookup above, since it styles that widget.
        applySeekBarStyle();
    }

    public void bindListeners() {
        this.collapseButton.setOnClickListener(this.clickListener);
        this.moreButton.setOnClickListener(this.clickListener);
        this.modeButton.setOnClickListener(this.clickListener);
        this.nextButton.setOnClickListener(this.clickListener);
        this.playButton.setOnClickListener(this.clickListener);
        this.prevButton.setOnClickListener(this.clickListener);
        this.backButton.setOnClickListener(this.clickListener);
        this.contentLayout.setOnClickListener(this.clickListener);
        this.songListButton.setOnClickListener(this.clickListener);
        titleView.setOnClickListener(this.clickListener);

        // The seek-bar listener drives the drag-and-seek behaviour, together with the
        // progressUpdateEnabled flag.
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);

        // 拦截触摸事件，不向下层传递
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning true consumes every touch that reaches rootView itself.
                return true;
            }
        });

        //监听全局控件变化
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener runs once, after the first layout when rl_images has a real height,
                // and then removes itself. Since onCreateView calls bindListeners each time, each
                // new view pass adds one more of these.
                adjustCoverSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 设置专辑封面的尺寸
     */
    private void adjustCoverSize() {
        if (getActivity() != null) {
            RelativeLayout rlImages = (RelativeLayout) rootView.findViewById(R.id.rl_images);
            int rlHeight = rlImages.getHeight();
            Log.i("BasePlayView", "rlHeight:" + rlHeight);

            // 设置专辑封面的尺寸
            int width = getResources().getDisplayMetrics().widthPixels;
            Log.i("BasePlayView", "width:" + width);
            int coverSize = 0;
            // The cover is square and sized at 80% of the screen width, or 90% of the image area's
            // height when that area is not taller than 80% of the width. For example, with width
            // 1080: an area 1000 high gives 864, and an area 700 high gives 630.
            if (rlHeight > 0.8f * width) {
                coverSize = (int) (0.8f * width);
            } else {
                coverSize = (int) (0.9f * rlHeight);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView
                    .getLayoutParams();
            layoutParams.width = coverSize;
            layoutParams.height = coverSize;
            coverView.setLayoutParams(layoutParams);
        }
    }

    private void setProgressUpdateEnabled(boolean enable) {
        this.progressUpdateEnabled = enable;
    }

    private void fastForward() {
        // The provider's loop mode is reset, then the shown position moves 15 seconds ahead. Only
        // the label and local position change; no seek is sent and the thumb is not moved. For
        // example, progress 100 with max 300 gives 115, while progress 290 gives 305, which is not
        // below the max, so nothing changes.
        WAApplication.instance
                .getDlnaServiceProvider().resetLoopMode();
        long newProgress = this.seekBar.getProgress() + 15;

        if (newProgress < this.seekBar.getMax() || newProgress == 0) {
            this.timeTickView.setText(DlnaPlayerStatus
                    .formatDuration(newProgress));

            DeviceInfoExt deviceInfoExt = this.getDeviceInfo();
            if (deviceInfoExt != null) {
                deviceInfoExt.setPosition(newProgress);
            }
        }
    }

    private void rewind() {
        // The provider's shuffle mode is reset, then the shown position moves 15 seconds back when
        // the result is not negative. For example, 100 gives 85, while 10 would give -5, so the
        // position stays.
        WAApplication.instance
                .getDlnaServiceProvider().resetShuffleMode();
        long newProgress = this.seekBar.getProgress() - 15;
        if (newProgress >= 0) {
            this.timeTickView.setText(DlnaPlayerStatus
                    .formatDuration(newProgress));
            DeviceInfoExt deviceInfoExt = this.getDeviceInfo();
            if (deviceInfoExt != null) {
                deviceInfoExt.setPosition(newProgress);
            }
        }
    }

    @Override
    public void initUtils() {
        applyLogo();
    }

    private void applyLogo() {
        // The Spotify logo is tinted with the theme color and set as the source icon's background
        // only when source logos are shown and tinting is allowed.
        if (AppConfig.SHOW_SOURCE_LOGO && !AppConfig.KEEP_LOGO_UNTINTED) {
            Drawable dr = SkinResourcesUtils.getDrawable(
                    WAApplication.instance, 0, "spotify_logo");
            dr = SkinResourcesUtils.tintDrawableWithColor(
                    WAApplication.instance, dr, GlobalUIConfig.THEME_COLOR);
            sourceView.setBackground(dr);
        }
    }

    private void loadCover(final String url) {
        // A repeat request for the URL already loading or shown is skipped. Recording the new URL
        // also clears useDefaultImage, so a later showDefaultCover will run again.
        if (url != null && url.equals(defaultImageName))
            return;
        useDefaultImage = false;
        defaultImageName = url;

        // Bitmap loading uses memory and source disk caching, with the default cover as both
        // placeholder and error image.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsBitmap(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(getDefaultCoverResId()).setErrorResId(getDefaultCoverResId()).build();

        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Each callback checks its URL against the latest request, so a slow result for an
                // earlier track doesn't replace the cover of the current one.
                if (TextUtils.equals(url, defaultImageName)) {
                    showCover(bitmap, coverView);
                }
            }

            @Override
            public void onError() {
                if (TextUtils.equals(url, defaultImageName)) {
                    showCover(null, coverView);
                }
            }
        });
    }

    private void showCover(final Bitmap bitmap, final ImageView imageView) {
        if (imageView == null || getActivity() == null) {
            return;
        }

        // The bitmap is cached and the album art cleared before drawing. The draw is posted to
        // uiHandler because the load callback may not run on that thread. A null bitmap draws the
        // default cover through BigPictureLoader.
        setCachedBitmap(bitmap);
        setAlbumArt((Bitmap) null);
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int defCoverResId = getDefaultCoverResId();

                if(bitmap == null) {
                    BigPictureLoader.load(imageView, getActivity(), defCoverResId);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void setIconDrawable(final int drawableId, final ImageView btn) {
        // Zero or negative ids and a null button are ignored. The drawable goes through the skin
        // wrapper before it is set.
        if (drawableId > 0 && btn != null) {
            Drawable dr = resources.getDrawable(drawableId);

            if (dr != null) {
                dr = SkinResourcesUtils.wrapDrawable(dr);

                if (dr == null)
                    return;

                if (dr != null) {
                    btn.setImageDrawable(dr);
                }
            }
        }
    }

    private void setPlayIcon(int id) {
        setIconDrawable(id, playButton);
    }

    private void setPrevIcon(int id) {
        setIconDrawable(id, prevButton);
    }

    // 获取播放模式并显示对应图标
    private void updateModeIcons(DeviceInfoExt deviceInfoExt) {
        if (modeButton != null) {
            // Each known mode maps to a pair of shuffle and loop icons: 0 plain/Spotify, 2
            // Spotify/Spotify, 3 Spotify/plain, 4 plain/plain. Any other value is reset to 0
            // locally but drawn with the plain/plain pair.
            switch (deviceInfoExt.getPlayMode()) {
                case 0:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle,
                            R.drawable.icon_playtrl_cvtlooplist_spotify);
                    break;
                case 2:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify,
                            R.drawable.icon_playtrl_cvtlooplist_spotify);
                    break;
                case 3:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify,
                            R.drawable.icon_playtrl_cvtlooplist);
                    break;
                case 4:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle,
                            R.drawable.icon_playtrl_cvtlooplist);
                    break;
                default:
                    deviceInfoExt.setPlayMode(0);
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle,
                            R.drawable.icon_playtrl_cvtlooplist);
                    break;
            }
        }
    }

    /**
     * Forward toggles only the shuffle-slot icon: 0 and 2 swap, and 3 and 4 swap. The icons change
     * first, then the new mode goes to the provider and is stored locally. An unknown mode is sent
     * back unchanged and keeps its icons.
     */
    synchronized void switchPlayModeForward() {
        DeviceInfoExt deviceInfoExt = getDeviceInfo();

        if (deviceInfoExt != null) {

            deviceInfoExt.playModeTimer.reset();
            int icurPlayMode = deviceInfoExt.getPlayMode();
            int tempPlayMode = icurPlayMode;

            switch (icurPlayMode) {
                case 0:
                    tempPlayMode = 2;
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify,
                            R.drawable.icon_playtrl_cvtlooplist_spotify);
                    break;
                case 2:
                    tempPlayMode = 0;
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle,
                            R.drawable.icon_playtrl_cvtlooplist_spotify);
                    break;
                case 3:
                    tempPlayMode = 4;
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle,
                            R.drawable.icon_playtrl_cvtlooplist);
                    break;
                case 4:
                    tempPlayMode = 3;
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify,
                            R.drawable.icon_playtrl_cvtlooplist);
                    break;
                default:
                    break;
            }


            LogsUtil.debug("PLAY_MODE", "playMode: " + tempPlayMode);
            deviceInfoExt.playModeTimer.reset();
            WAApplication.instance.getDlnaServiceProvider()
                    .setPlayMode(tempPlayMode);
            deviceInfoExt.setPlayMode(tempPlayMode);
        }
    }

    /**
     * Backward toggles only the loop-slot icon: 0 and 4 swap, and 2 and 3 swap. As with forward,
     * the icons change first, then the mode is sent and stored. An unknown mode is resent
     * unchanged.
     */
    synchronized void switchPlayModeBackward() {
        DeviceInfoExt deviceInfoExt = getDeviceInfo();

        if (deviceInfoExt != null) {
            deviceInfoExt.playModeTimer.reset();
            int icurPlayMode = deviceInfoExt.getPlayMode();
            int tempPlayMode = icurPlayMode;
            switch (icurPlayMode) {
                case 0:
                    tempPlayMode = 4;
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle,
                            R.drawable.icon_playtrl_cvtlooplist);
                    break;
                case 2:
                    tempPlayMode = 3;
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify,
                            R.drawable.icon_playtrl_cvtlooplist);
                    break;
                case 3:
                    tempPlayMode = 2;
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify,
                            R.drawable.icon_playtrl_cvtlooplist_spotify);
                    break;
                case 4:
                    tempPlayMode = 0;
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle,
                            R.drawable.icon_playtrl_cvtlooplist_spotify);
                    break;
                default:
                    break;
            }

            LogsUtil.debug("PLAY_MODE", "playMode: " + tempPlayMode);
            deviceInfoExt.playModeTimer.reset();
            WAApplication.instance.getDlnaServiceProvider()
                    .setPlayMode(tempPlayMode);
            deviceInfoExt.setPlayMode(tempPlayMode);
        }
    }

    /**
     * The shuffle icon goes on modeButton and the loop icon on moreButton, the same buttons whose
     * clicks step the mode.
     */
    private void setModeIcons(int shuffleResId, int loopResId) {
        setIconDrawable(shuffleResId, modeButton);
        setIconDrawable(loopResId, moreButton);
    }


    @Override
    public void update(Observable observable, Object data) {
        // The observer may be called from any thread and after the view is gone, so it returns
        // when detached. Each UI change is posted to uiHandler, and data that isn't a
        // MessageAlbumObject is ignored.
        if (getActivity() == null || uiHandler == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
            LogsUtil.info("vfrag", "deviceInfoExt==>null ");
            return;
        }

        if (data instanceof MessageAlbumObject) {
            MessageAlbumType type = ((MessageAlbumObject) data).getType();

            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                // 更新专辑信息
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackInfo(deviceInfoExt, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                // 更新全局进度条
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(deviceInfoExt);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // 更新播放状态:播放或者暂停
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayState(deviceInfoExt);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                // 更新音箱别名
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An alias change redraws the title and then forwards the same two alias
                        // broadcasts that updateUIAll sends.
                        updateHeader();

                        if (getActivity() != null) {
                            getActivity().sendBroadcast(
                                    new Intent("ct header alias"));
                            getActivity()
                                    .sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {
                // Ignored
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
                // Ignored
            } else {
                // 全局更新ui
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogsUtil.debug("IHeartRadioPlayView", "update updateUIAll");
                        updateUIAll();
                    }
                });
            }
        }
    }

    private void showDefaultCover() {
        // The flag stops repeat calls from posting the same default image again. Resetting
        // defaultImageName means a later loadCover of the previously shown URL is not treated as a
        // repeat.
        if (this.useDefaultImage)
            return;
        this.useDefaultImage = true;
        this.defaultImageName = "";

        LogsUtil.debug("BasePlayView", "showDefCover");
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (coverView != null) {
                    coverView.setImageResource(getDefaultCoverResId());
                }
            }
        });
        // The album art is cleared at once, while the image change itself waits on uiHandler.
        setAlbumArt((Bitmap) null);
    }

    /**
     * The same resource serves as placeholder, error image and default cover, so changing it
     * changes all three.
     */
    public int getDefaultCoverResId() {
        return R.drawable.audioplay_playhome_001_spotify;
    }
}
