/*
 * Drives a full-screen now-playing panel for a streaming-radio source on a networked speaker, with
 * time and volume sliders, transport buttons, a favorite toggle and album art over a blurred copy
 * of itself. Device state arrives two ways: broadcast intents, registered in onResume and removed
 * in onPause, and Observer messages from AlbumMetadataUpdater, registered in onCreate and removed
 * in onDestroy. Both lead to refreshUi or a narrower update method, and work from other threads is
 * posted through the shared handler. User input goes through one click listener and two seek
 * listeners, which send commands to DlnaServiceProvider and set pending flags on DeviceInfoExt
 * timers while a drag is in progress. findViews must run before bindListeners and before any
 * update method, because those methods dereference the view fields it fills.
 */
package com.galsaza.view.pagesmsccenter;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.views.view.images.FastBlur;
import com.galsaza.R;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.NIHeartRadioLoginRequest;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.delayvolume.ISendVolumeListener;
import com.galsaza.service.delayvolume.VolumeSeekListenerImpl;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.NIheartRadioDialogUtils;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Works together with the inherited getDeviceInfo, getDeviceItem, setAlbumArt, setCachedBitmap,
 * useDefaultImage and defaultImageName, and receives album metadata messages as a
 * java.util.Observer.
 */
public class IHeartRadioPlayViewFragment extends BasePlayView implements IInitView, Observer {
    private RelativeLayout songTimeBox;
    private TextView timeTickView;
    private TextView timeTotalView;
    private SeekBar timeSeekBar;
    private ImageView modeButton;
    private ImageView moreButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playButton;
    private ImageView favoriteButton;
    private ImageView playListButton;
    private TextView songNameView;
    private TextView singerNameView;
    private SeekBar volumeSeekBar;
    private LinearLayout volumeBox;
    private ImageView volumeBar;
    private LinearLayout contentLayout;
    private View rootView;
    /**
     * Created on the first removal in removeFavorite and reused for every later removal.
     */
    UnfavoriteListener unfavoriteListener;
    private ImageView shadowImage;
    private ImageView shadowPercentImage;
    private Button backButton;
    private Button collapseButton;
    private TextView titleView;
    private ImageView sourceImage;
    private TextView sourceTitleView;
    /**
     * Its measured height sets the album image size once, in the global layout listener registered
     * by bindListeners.
     */
    private RelativeLayout imagesLayout = null;
    private ImageView albumImage = null;
    /**
     * Assigned in onCreate and read by updateTitleHeader for dimension lookups, so it is null
     * until onCreate has run.
     */
    Resources resources = null;

    /**
     * Handles no messages itself; it is used only to post Runnables, immediately or delayed, to
     * the looper of the thread that constructed the fragment. Network and observer callbacks use
     * it to reach the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Keeps onResume and onPause from registering or unregistering the receiver twice, since
     * unregistering a receiver that is not registered throws.
     */
    boolean isReceiverRegistered = false;
    /**
     * The action strings, including their trailing and doubled spaces, must match the ones added
     * to the IntentFilter in onResume character for character, or the branch below will not be
     * taken.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // While FragMenuContentCT.panelBusy is set, every broadcast is dropped, including the
            // hide-volume request.
            if (FragMenuContentCT.panelBusy) {
                return;
            }
            // These two actions are handled before the device lookup, so the volume box can be
            // hidden even when no device info exists; the "volume button open" action is accepted
            // by the filter and then ignored.
            if (action.equals("play controller volume bar hide")) {
                hideVolumeBox();
                return;
            } else if (action.equals("volume button open and update infos")) {
                return;
            }
            // Every remaining action needs the current device's state, so a missing device ends
            // the handler after logging.
            DeviceInfoExt deviceInfoExt = getDeviceInfo();
            if (deviceInfoExt == null) {
                LogsUtil.error("vfrag", "deviceInfoExt==>null ");
                return;
            }

            // Tick and volume broadcasts refresh only their own widgets because they arrive often;
            // every other registered action, such as play status, album info, mode, mute or alias,
            // rebuilds the whole screen through refreshUi.
            if (action.equals("tick time update ")) {
                updateTimeProgress(deviceInfoExt);
            } else if (action.equals("volume update ")) {
                updateVolumeProgress(deviceInfoExt);
            } else {
                LogsUtil.info("IHeartRadioPlayView", "BroadcastReceiver updateUIAll");
                refreshUi("BroadcastReceiver");
            }
        }
    };

    /**
     * Created on the first add in addFavorite and reused afterwards.
     */
    FavoriteListener favoriteListener = null;

    /**
     * Attached to the volume box. It asks the parent chain not to intercept the gesture, so a
     * horizontal drag on the volume slider is not taken over by a sliding parent. Returning false
     * lets the touch continue to the view's own handling.
     */
    View.OnTouchListener disallowInterceptTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Closes the volume box automatically. It is posted 5000 ms after the box opens or after a
     * volume drag ends, and removed when a drag starts or the box is toggled or hidden by hand.
     */
    Runnable hideVolumeRunnable = new Runnable() {

        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            // Puts back the plain "more" icon, because the highlighted one marks the box as open.
            setMoreBackground(R.drawable.select_icon_playtrl_cvtmore_vol);
        }
    };

    /**
     * Wrapped by VolumeSeekListenerImpl in bindListeners. The wrapper decides when sendVolume
     * fires during a drag, and this object turns each value into a device command through
     * setVolume.
     */
    ISendVolumeListener volumeListener = new ISendVolumeListener() {
        @Override
        public void sendVolume(int vol) {
            setVolume(vol);
        }

        @Override
        public void onSeekFinished() {
            // The volume timer's pending flag is cleared and the timer reset at drag end. A global
            // drag-UI broadcast is then sent, and auto-hide is scheduled again five seconds later.
            DeviceItem playItem = getDeviceItem();
            if (playItem != null) {
                playItem.deviceInfoExt.volumeTimer.setPending(false);
                playItem.deviceInfoExt.volumeTimer.reset();
            }
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            handler.postDelayed(hideVolumeRunnable, 5000);
        }

        // Cancels auto-hide so the box cannot close while the finger is still on the slider.
        @Override
        public void onSeekStarted() {
            handler.removeCallbacks(hideVolumeRunnable);
        }

        // Each progress step marks the volume timer pending and resets it, holding it in the
        // pending state for as long as the drag continues.
        @Override
        public void onSeekProgress() {
            DeviceItem playItem = getDeviceItem();
            if (playItem != null) {
                playItem.deviceInfoExt.volumeTimer.setPending(true);
                playItem.deviceInfoExt.volumeTimer.reset();
            }
        }
    };
    /**
     * Cleared while the user drags the time slider, so updateTimeProgress stops moving the thumb
     * under the finger; it is set again in the finally block when the drag ends.
     */
    private boolean updateProgressEnabled = true;
    /**
     * Drives seeking from the time slider. Only the release sends a command, and the start of a
     * drag freezes automatic progress updates.
     */
    SeekBar.OnSeekBarChangeListener timeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            // Read before the try block so the finally block can show and store the same value
            // even when no service exists.
            long value = timeSeekBar.getProgress();
            try {
                DlnaServiceProvider service = WAApplication.instance.getCurrentDlnaServiceProvider();
                if (service == null) {
                    return;
                }

                // Releasing at the very end skips to the next track instead of seeking to the end.
                // Example: with max 240, a release at 240 calls playNext and a release at 120
                // seeks to 120. With max 0, a release at 0 seeks to 0.
                if (value == timeSeekBar.getMax() && value != 0) {
                    service.playNext();

                } else {
                    service.seekToSeconds((int) value);
                }
                // The same pair of service calls is made when the drag starts.
                service.incrementEventSkip();
                service.resetPositionSkip();

            } catch (Exception e) {
            } finally {
                // The finally block runs in every case, including the early return and a swallowed
                // exception. It writes the released value into the tick label and into
                // DeviceInfoExt, re-enables thumb updates and clears the timer pending flags, so
                // the screen shows the new position before the device reports it.
                timeTickView.setText(DlnaPlayerStatus.formatDuration(value));
                DeviceInfoExt deviceInfoExt = getDeviceInfo();

                setUpdateProgressEnabled(true);

                if (deviceInfoExt != null) {

                    deviceInfoExt.setPosition(value);
                    deviceInfoExt.positionTimer.reset();
                    deviceInfoExt.positionTimer.setPending(false);
                    deviceInfoExt.tickTimer.setPending(false);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
            // Thumb updates are frozen first so no incoming tick can move the thumb. The timers
            // are marked pending only when a service exists.
            setUpdateProgressEnabled(false);
            DlnaServiceProvider service = WAApplication.instance.getCurrentDlnaServiceProvider();
            if (service != null) {
                service.incrementEventSkip();
                service.resetPositionSkip();

                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                if (deviceInfoExt != null) {
                    deviceInfoExt.tickTimer.setPending(true);
                    deviceInfoExt.positionTimer.setPending(true);
                }
            }
        }

        // Left empty, so the tick label changes only when the finger is lifted.
        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        }
    };
    /**
     * Time of the last accepted play-list click, in milliseconds, used for a one-second debounce.
     */
    long lastClickTime = 0;
    /**
     * One listener for every button bound in bindListeners; it tells them apart by comparing the
     * view with the fields. It does nothing when the fragment is detached or no device is
     * selected.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }

            DeviceItem playItem = getDeviceItem();
            if (playItem == null || v == null) {
                return;
            }
            DeviceInfoExt deviceInfoExt = playItem.deviceInfoExt;
            if (v == prevButton) {
                // Previous is rate-limited by channelTimer: a click counts only when the timer is
                // ready, and it resets the timer. A source named exactly "iHeartRadio" never sends
                // playPrevious.
                if (playItem.deviceInfoExt.channelTimer.isReady()) {
                    playItem.deviceInfoExt.channelTimer.reset();
                    String source = deviceInfoExt.getSourceName();
                    if (!source.equals("iHeartRadio")) {
                        WAApplication.instance.getDlnaServiceProvider().playPrevious();
                    }
                }
            } else if (v == nextButton) {
                String source = deviceInfoExt.getSourceName();
                // Next has three radio cases, custom, live and other, and any non-radio source
                // simply calls playNext.
                if (deviceInfoExt.isIHeartRadio()) {
                    final IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo;
                    // Custom stations ask the stream-URL request first, passing the station's
                    // sourceId, the current songId and the fixed "182" argument. The reply decides
                    // whether a skip is allowed.
                    if (deviceInfoExt.isIHeartCustom()) {
                        String path = iHeartRadioAlbumInfo.sourceId;
                        IHeartRadioRequestAction.getStreamUrl(path, deviceInfoExt.albumInfo.songId + "", "182", new IHeartRadioRequestAction.IHeartRadioNetResponse() {
                            @Override
                            public void onResponse(Object o) {

                                // A reply of any other type, or an error, does nothing. A length
                                // of zero or less shows the daily-limit toast, then an offset of
                                // zero or less shows the per-station toast, and only otherwise is
                                // playNext sent. Example: length 3 with offset 0 shows the
                                // station-limit toast.
                                if (o instanceof NIHeartRadioStreamUrlItem) {
                                    NIHeartRadioStreamUrlItem streamUrlItem = (NIHeartRadioStreamUrlItem) o;
                                    if (streamUrlItem.length <= 0) {
                                        String msg = SkinResourcesUtils.resolveString("iheartradio_Sorry__you_ve_reached_your_daily_skip_limit__Want_to_know_more__Visit_help_iheartradio_com_");
                                        WAApplication.instance.showToast(getActivity(), true, msg, Gravity.CENTER);
                                    } else if (streamUrlItem.offset <= 0) {
                                        String msg = SkinResourcesUtils.resolveString("iheartradio_Sorry__you_ve_reached_your_skip_limit_for_this_station__Want_to_know_more__Visit_help_iheartradio_co");
                                        WAApplication.instance.showToast(getActivity(), true, msg, Gravity.CENTER);
                                    } else {
                                        WAApplication.instance.getDlnaServiceProvider().playNext();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                            }
                        });
                    } else if (deviceInfoExt.isIHeartLive()) {

                        //iheartlive
                        WAApplication.instance.getCurrentDlnaServiceProvider().removeQueueItem("CurrentQueue", new IDlnaQueryListener() {
                            @Override
                            public void onResult(Map result) {
                                WAApplication.instance.getDlnaServiceProvider().playNext();
                            }

                            @Override
                            public void onError(Throwable error) {

                            }
                        });
                    } else {
                        //iheartradio
                        WAApplication.instance.getDlnaServiceProvider().playNext();
                    }

                } else {
                    WAApplication.instance.getDlnaServiceProvider().playNext();
                }
            } else if (v == moreButton) {
                // "More" opens or closes the volume box, and a tap on the content area only closes
                // it.
                toggleVolumeBox();
            } else if (v == contentLayout) {
                hideVolumeBox();
            } else if (v == playButton) {
                if (playItem == null) {
                    return;
                }
                // Reset before any command is sent, so the play-status timer starts again from
                // this click.
                playItem.deviceInfoExt.playStatusTimer.reset();

                final DeviceInfoExt dev = deviceInfoExt;
                String playStatus = dev.getPlayStatus();

                // Live streams toggle between stopPlayback and replaying queue index 0, with no
                // paused state. The status is set ahead of the device's confirmation to "STOPPED"
                // or "TRANSITIONING".
                if (dev.isIHeartLive()) {
                    //live
                    if (playStatus.equals("PLAYING")) {
                        //stop
                        WAApplication.instance.getDlnaServiceProvider().stopPlayback();
                        playStatus = "STOPPED";
                    } else {
                        WAApplication.instance.getDlnaServiceProvider().playQueueIndex("CurrentQueue", 0);
                        playStatus = "TRANSITIONING";
                    }
                } else if (playStatus.equals("STOPPED")) {
                    // Restarting a stopped non-live radio stream follows the saved
                    // explicit-content setting. "0" shows the restriction dialog and returns
                    // without changing the status. "1" replays queue index 0. Missing user info or
                    // any other value sends nothing, yet "STOPPED" is still written back and the
                    // button refreshed.
                    if (deviceInfoExt.isIHeartRadio() && !deviceInfoExt.isIHeartLive()) {
                        final NIHeartRadioGetUserInfoItem userInfo = playItem.iHeartRadioUserInfo;
                        if (userInfo != null && userInfo.explicitContent.equals("0")) {
                            LogsUtil.info("IHEART_NEW", "播放时判断Explicit Content的设置");
                            String title = SkinResourcesUtils.resolveString("iheartradio_Explicit_Content_Restricted");
                            String content = SkinResourcesUtils.resolveString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_");
                            String cancelStr = SkinResourcesUtils.resolveString("playview_Cancel");
                            String optionStr = SkinResourcesUtils.resolveString("iheartradio_Options");
                            showExplicitContentDialog(title, content, cancelStr, optionStr);

                            return;
                        } else if (userInfo != null && userInfo.explicitContent.equals("1")) {
                            WAApplication.instance.getDlnaServiceProvider().playQueueIndex("CurrentQueue", 0);
                            playStatus = "PLAYING";
                        }

                    } else {
                        // Non-radio sources resume with a plain play command.
                        WAApplication.instance.getDlnaServiceProvider().play();
                        playStatus = "PLAYING";
                    }
                } else if (playStatus.equals("PLAYING")) {

                    // Pausing has no source-specific handling.
                    WAApplication.instance.getDlnaServiceProvider().pause();
                    playStatus = "PAUSED_PLAYBACK";

                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    // Resuming applies the same "0" check as a stopped start. Unlike that case,
                    // missing user info or a value other than "0" still falls through to play.
                    if (deviceInfoExt.isIHeartRadio() && !deviceInfoExt.isIHeartLive()) {
                        final NIHeartRadioGetUserInfoItem userInfo = playItem.iHeartRadioUserInfo;
                        if (userInfo != null && userInfo.explicitContent.equals("0")) {
                            LogsUtil.info("IHEART_NEW", "播放时判断Explicit Content的设置");
                            String title = SkinResourcesUtils.resolveString("iheartradio_Explicit_Content_Restricted");
                            String content = SkinResourcesUtils.resolveString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_");
                            String cancelStr = SkinResourcesUtils.resolveString("playview_Cancel");
                            String optionStr = SkinResourcesUtils.resolveString("iheartradio_Options");
                            showExplicitContentDialog(title, content, cancelStr, optionStr);
                            return;
                        }
                    }
                    WAApplication.instance.getDlnaServiceProvider().play();
                    playStatus = "PLAYING";
                }
                // The assumed status is written locally and the button redrawn at once, so the
                // icon flips on tap; a later status broadcast replaces it with what the device
                // reports.
                dev.setPlayStatus(playStatus);
                updatePlayButton(dev);
            } else if (v == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            } else if (v == playListButton) {
                long tempTime = System.currentTimeMillis();
                // Example: with the last accepted click at 5000 ms, a click at 5800 is ignored
                // (800 ≤ 1000) and one at 6100 opens the play list.
                if ((tempTime - lastClickTime) > 1000) {
                    lastClickTime = tempTime;
                    Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                    startActivity(intent);
                }
            } else if (v == favoriteButton) {
                String dataUrl = deviceInfoExt.getCoverUrl();
                // A favorite needs either a title or a cover URL and a radio source name. The
                // button is disabled here to block repeat taps until setFavoriteUi or the delete
                // dialog's cancel enables it again.
                if ((!TextUtils.isEmpty(deviceInfoExt.albumInfo.title) || !TextUtils.isEmpty(dataUrl))) {
                    if (IPlayQueueTypeImpl.isIHeartRadio(deviceInfoExt.getSourceName())) {
                        LogsUtil.info("IHEART_NEW", "iheartradio收藏....");
                        favoriteButton.setEnabled(false);
                        checkFavoriteStatus(true);
                    }
                }
            } else if (v == collapseButton) {
                FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);

            } else if (v == titleView) {
                // With the global menu on and menu items present, the title opens
                // FragGlobalActivity sliding in from the right; otherwise it asks the host
                // activity to show its right page.
                if (GlobalConstant.globalMenuEnabled && hasMenuItems()) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                        intent.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_TYPE, 1);
                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                    }
                } else {
                    ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The observer registration is tied to the fragment's lifetime rather than the view's, and
        // is removed in onDestroy.
        super.onCreate(savedInstanceState);
        AlbumMetadataUpdater.getInstance().addObserver(this);
        resources = WAApplication.instance.getResources();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation. When it is reused it is detached from its
        // old parent first, because adding a view that already has a parent throws
        // IllegalStateException. Views are then found, bound and skinned again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iheartradio_play_view, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        findViews();
        bindListeners();
        applySkin();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while resumed. refreshUi runs on every resume because
        // broadcasts sent while paused were missed.
        if (!isReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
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

            // Registered on the activity, so it must be unregistered on that same activity in
            // onPause.
            getActivity().registerReceiver(receiver, intentFilter);
            isReceiverRegistered = true;
        }
        LogsUtil.info("IHeartRadioPlayView", "OnReume updateUIAll");
        refreshUi("OnReume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Any pending auto-hide is cancelled first, so a timer left over from an earlier open cannot
     * close the box again. A box in the INVISIBLE state matches neither branch and is left as it
     * is.
     */
    private void toggleVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);
        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            setMoreBackground(R.drawable.select_icon_playtrl_cvtmore_vol);
        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            setMoreBackground(R.drawable.audioplay_playhome_016_highlighted_an);
            handler.postDelayed(hideVolumeRunnable, 5000);
        }
    }

    /**
     * Hides the box unconditionally and cancels any pending auto-hide.
     */
    private void hideVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        setMoreBackground(R.drawable.select_icon_playtrl_cvtmore_vol);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogsUtil.info("IHeartRadioPlayView", "setUserVisibleHint updateUIAll");
                    refreshUi("setUserVisibleHint");
                }
            }, 200);
        }
        if (volumeBox != null) {
            hideVolumeBox();
        }
    }

    /**
     * Full redraw from the current device state. When the source is not a radio source and
     * automatic switching is on, control goes to another play view and nothing here is updated.
     * The order matters: updateTimeBoxVisibility runs after updateControlsEnabled and overrides
     * its setEnabled(true) on the time slider for custom stations.
     */
    private void refreshUi(String tag) {
        if (getActivity() == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }

        if (!deviceInfoExt.isIHeartRadio() && GlobalConstant.autoSwitchPlayView) {
            LogsUtil.info("BasePlayView", className + " updateUIAll is not NewIHeartRadio  " + tag);
            FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
            return;
        }

        updateTitleHeader();
        updateSourceInfo(deviceInfoExt, "onResume");
        updateTimeProgress(deviceInfoExt);
        updateVolumeProgress(deviceInfoExt);
        updateControlsEnabled(deviceInfoExt);
        updateSourceIcon(deviceInfoExt);
        updatePlayButton(deviceInfoExt);
        updateAlbumCover(deviceInfoExt);
        updateLoopMode(deviceInfoExt);
        updateFavoriteStatus(deviceInfoExt);
        updateTimeBoxVisibility(deviceInfoExt);
    }

    /**
     * 更新header区域信息，如更新Alias后
     */
    private void updateTitleHeader() {

        // In menu mode the title becomes an icon-only button with wrap-content width and header
        // height. Otherwise it gets the fixed width_150 width and width_40 header height and shows
        // the device name. Example: a blank name with ssidName "Living" shows "Living", and if
        // both are blank it shows an empty string.
        if (titleView != null) {
            View headerView = rootView.findViewById(R.id.play_view_header);
            if (GlobalConstant.globalMenuEnabled && hasMenuItems()) {
                titleView.setText("");
                Drawable draw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
                if (draw != null) {
                    titleView.setBackground(draw);
                }

                RelativeLayout.LayoutParams Rlp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                Rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleView.setLayoutParams(Rlp);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                llp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                headerView.setLayoutParams(llp);
            } else {
                titleView.setBackground(null);
                RelativeLayout.LayoutParams Rlp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                Rlp.width = resources.getDimensionPixelSize(R.dimen.width_150);
                titleView.setLayoutParams(Rlp);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                llp.height = resources.getDimensionPixelSize(R.dimen.width_40);
                headerView.setLayoutParams(llp);

                DeviceItem playItem = getDeviceItem();
                if (playItem == null) {
                    titleView.setText("");
                } else {
                    String dName = playItem.name;
                    if (dName.trim().length() == 0) {
                        dName = playItem.ssidName;
                        if (dName.trim().length() == 0) {
                            dName = "";
                        }
                    }
                    titleView.setText(dName);
                }
            }
        }
    }


    private void updateSourceInfo(DeviceInfoExt deviceInfoExt, String tag) {
        if (getActivity() == null) {
            return;
        }

        // The source icon, favorite and play-list buttons are hidden only when there is no source
        // name and the track source is empty, "UNKNOWN" or "NONE". INVISIBLE keeps their layout
        // space.
        if (StringUtils.isEmpty(deviceInfoExt.getSourceName()) && (StringUtils.isEmpty(deviceInfoExt.getTrackSource()) || deviceInfoExt.getTrackSource().equals("UNKNOWN") || deviceInfoExt.getTrackSource().equals("NONE"))) {
            sourceImage.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
            playListButton.setVisibility(View.INVISIBLE);

        } else {
            sourceImage.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            playListButton.setVisibility(View.VISIBLE);
        }

        if (songNameView != null) {
            // The song line shows the album info's title, with null turned into an empty string.
            String albumName = deviceInfoExt.albumInfo.title;
            if (TextUtils.isEmpty(albumName)) {
                albumName = "";
            }
            songNameView.setText(albumName);
        }

        if (singerNameView != null) {
            String source = deviceInfoExt.getSourceName();
            String singerName = deviceInfoExt.albumInfo.artist;
            // The artist line shows the artist field as it is.
            singerNameView.setText(singerName);
        }
    }

    private void updateTimeProgress(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;

        }
        if (timeTotalView == null || timeTickView == null || timeSeekBar == null) {
            return;
        }
        // Both values come from the device state. The code below treats position equal to
        // duration, or position beyond it, as an unreliable report.
        long position = deviceInfoExt.getPosition();
        long duration = deviceInfoExt.getDuration();
        String songTimeTick = timeTickView.getText().toString();
        String songTotalTime = timeTotalView.getText().toString();
        // When the device reports position equal to duration, the labels on screen decide. If the
        // tick and total labels already match, both values become 0. Otherwise the tick label is
        // parsed back and kept only when it is more than one unit short of the end. Example: both
        // 180 with the label parsing to 175 gives 176 < 180, so 175 is kept and sent back through
        // updatePositionTimed; a label of 179 gives 180, which is not less, so both become 0.
        if (position == duration) {
            if (songTimeTick.trim().equals(songTotalTime.trim())) {
                position = 0;
                duration = 0;
            } else {
                position = DlnaPlayerStatus.parseDuration(songTimeTick);
                if (position + 1 < duration) {
                    deviceInfoExt.updatePositionTimed(position);
                } else {
                    position = 0;
                    duration = 0;
                }
            }
        }
        // A position beyond the duration is treated as invalid, and the slider and both labels
        // fall back to zero.
        if (position > duration) {
            position = 0;
            duration = 0;
        }
        // The total label uses formatMinutesSeconds while the tick label uses formatDuration, and
        // the slider's max is the duration in the same units as the position.
        timeTotalView.setText(DlnaPlayerStatus.formatMinutesSeconds(duration));
        timeSeekBar.setMax((int) duration);
        timeTickView.setText(DlnaPlayerStatus.formatDuration(position));

        if (updateProgressEnabled) {
            // Example: at position 100, a thumb at 102 gives diff 2 and is left alone, a thumb at
            // 104 gives 4 and snaps back to 100, and a thumb at 99 gives -1 and moves to 100.
            int diff = (int) (timeSeekBar.getProgress() - position);
            // small forward gaps are left alone to avoid the thumb jumping back
            if (diff <= 0 || diff > 2) {
                timeSeekBar.setProgress((int) position);
            }
        }
    }

    private void updateVolumeProgress(DeviceInfoExt deviceInfoExt) {
        if (volumeSeekBar != null) {
            // The device volume is passed straight in as progress, so the two share one scale.
            volumeSeekBar.setProgress(deviceInfoExt.getVolume());
        }
    }

    /**
     * The time slider is enabled first in every case. The two network branches act only when the
     * source name contains "iHeartRadio" and otherwise return with the buttons unchanged. In both,
     * the later playListButton.setEnabled(false) overrides the earlier true. Any other track
     * source disables all six controls. The favorite button is re-enabled later only by
     * setFavoriteUi.
     */
    private void updateControlsEnabled(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        String trackSource = deviceInfoExt.getTrackSource();
        timeSeekBar.setEnabled(true);

        if (trackSource.equals("RADIO-NETWORK")) {
            String sourceName = deviceInfoExt.getSourceName();
            if (sourceName == null || !sourceName.contains("iHeartRadio")) {
                return;
            }

            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            playButton.setEnabled(true);
            favoriteButton.setEnabled(false);
            nextButton.setEnabled(true);
            playListButton.setEnabled(true);
            playListButton.setEnabled(false);

        } else if (trackSource.equals("STATION-NETWORK")) {
            String sourceName = deviceInfoExt.getSourceName();
            if (sourceName == null || !sourceName.contains("iHeartRadio")) {
                return;
            }
            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            playListButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            favoriteButton.setEnabled(false);
            playListButton.setEnabled(false);
        } else {
            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            favoriteButton.setEnabled(false);
            playListButton.setEnabled(false);
        }
    }

    private void updateSourceIcon(DeviceInfoExt deviceInfoExt) {
        if (sourceImage != null) {
            if (deviceInfoExt != null) {
                if (deviceInfoExt.isIHeartRadio()) {
                    // For radio sources the title shows the album field, with " Radio" appended
                    // for custom stations, e.g. "Rock" becomes "Rock Radio". Non-radio sources
                    // keep whatever title was shown before.
                    String name = deviceInfoExt.albumInfo.album;
                    if (deviceInfoExt.isIHeartCustom()) {
                        name += " Radio";
                    }
                    sourceTitleView.setText(name);
                }
                // The icon is set for every source, radio or not.
                int drawableId = getSourceIconRes(deviceInfoExt);
                sourceImage.setBackgroundResource(drawableId);
            }
        }
    }

    private void updatePlayButton(DeviceInfoExt deviceInfoExt) {
        // A missing device or button falls back to the paused icon; if playButton itself is null,
        // setBackgroundIfValid ignores it.
        if (deviceInfoExt == null || playButton == null) {
            setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        final DeviceInfoExt deviceItem = deviceInfoExt;
        String playStatus = deviceItem.getPlayStatus();
        // Only "PLAYING" shows the playing icon, with a separate variant for live streams. Every
        // other status, including empty, null or unknown, shows the paused icon. Prev and next
        // icons are refreshed only when a status exists.
        if (playStatus != null && playStatus.length() > 0) {

            if (playStatus.equals("STOPPED")) {
                setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
            } else if (playStatus.equals("PLAYING")) {
                if (deviceInfoExt.isIHeartLive()) {
                    setPlayBackground(R.drawable.select_icon_playctrl_niheartradio_cvtplay);
                } else {
                    setPlayBackground(R.drawable.select_icon_playtrl_cvtplay);
                }
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
            } else {
                setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
            }

            setPrevBackground(R.drawable.select_icon_playtrl_cvtprev);
            updateNextButton(deviceItem);

        } else {
            setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
        }

    }

    private void updateNextButton(DeviceInfoExt deviceInfoExt) {
        // Live streams get their own next icon.
        if (deviceInfoExt.isIHeartLive()) {
            setNextBackground(R.drawable.select_icon_playctrl_niheartradio_next);
        } else {
            setNextBackground(R.drawable.select_icon_playtrl_cvtnext);
        }
    }

    private void updateAlbumCover(DeviceInfoExt deviceInfoExt) {
        // The default cover is used only when title, artist and album are all empty. Otherwise
        // albumArtUri is loaded even if it is empty or null, and the loader's error path then
        // shows the default.
        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) &&
                TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) &&
                TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            showDefaultCover();
        } else {
            loadAlbumCover(deviceInfoExt.albumInfo.albumArtUri);
        }
    }


    private void updateFavoriteStatus(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        // Only radio sources trigger a check, and a passive one: the favorite icon is refreshed
        // without toggling.
        if (deviceInfoExt.isIHeartRadio()) {
            checkFavoriteStatus(false);
        }
    }

    private void updateTimeBoxVisibility(DeviceInfoExt deviceInfoExt) {
        // Live streams hide the time row, keeping its space. Custom stations show it but disable
        // the slider and make its thumb fully transparent (alpha 0). Other sources get a working
        // slider with an opaque thumb (alpha 255).
        if (deviceInfoExt.isIHeartLive()) {
            songTimeBox.setVisibility(View.INVISIBLE);
        } else if (deviceInfoExt.isIHeartCustom()) {
            songTimeBox.setVisibility(View.VISIBLE);
            timeSeekBar.setEnabled(false);
            timeSeekBar.getThumb().setAlpha(0);
        } else {
            songTimeBox.setVisibility(View.VISIBLE);
            timeSeekBar.setEnabled(true);
            timeSeekBar.getThumb().setAlpha(255);
        }
    }

    /**
     * Favorite state needs a stored profile and session. If either is missing, user info is
     * fetched first and this method runs again on "Auto_Define". After an error the button is
     * disabled and the check waits for the next refresh. isUserClick chooses between toggling the favorite and only
     * refreshing it.
     */
    private void checkFavoriteStatus(final boolean isUserClick) {
        final DeviceItem deviceItem = getDeviceItem();
        if (deviceItem != null && deviceItem.deviceInfoExt != null) {
            if (deviceItem.deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                NIHeartRadioGetUserInfoItem userInfo = deviceItem.iHeartRadioUserInfo;
                // Without a stored profile and session, user info must be fetched before any
                // favorite call.
                if (userInfo == null || StringUtils.isEmpty(userInfo.profileId) || StringUtils.isEmpty(userInfo.sessionId)) {
                    LogsUtil.info("IHEART_NEW", "1. 没有保存盒子用户信息");

                    NIHeartRadioLoginRequest.getInstance().getUserInfo(deviceItem, "iHeartRadio", new NIHeartRadioLoginRequest.IGetUserInfoListener() {
                        @Override
                        public void onUserInfo(final NIHeartRadioGetUserInfoItem userInfo) {
                            if (handler == null) {
                                return;
                            }
                            // The callback's work is posted to the handler because it touches
                            // views and device state.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // "Auto_Define" stores the info both on the device item and in
                                    // shared preferences before re-running the check. If the
                                    // stored profile or session is still empty, the re-run fetches
                                    // again. "not login" and "action timeout" only dismiss the
                                    // loading indicator, and any other status does nothing.
                                    if (userInfo.status.equals("Auto_Define")) {
                                        deviceItem.iHeartRadioUserInfo = userInfo;
                                        saveUserInfo(deviceItem, userInfo);
                                        checkFavoriteStatus(isUserClick);
                                    } else if (userInfo.status.equals("not login")) {
                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                    } else if (userInfo.status.equals("action timeout")) {
                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (handler == null) {
                                return;
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the unfavorited icon together with the disabled
                                    // button.
                                    setFavoriteUi(false, false);
                                }
                            });
                        }
                    });

                } else {
                    LogsUtil.info("IHEART_NEW", "1. 保存了盒子用户信息");
                    // A click toggles based on the cached list. A passive check shows the cached
                    // answer at once and then confirms it over the network.
                    if (isUserClick) {
                        toggleFavorite();
                    } else {
                        refreshFavorites(true, true);
                    }
                }
            }
        }
    }

    /**
     * Only user name, session, profile and explicit-content flag are copied into a new item saved
     * under the device's uuid; status and any other fields are not stored.
     */
    private void saveUserInfo(DeviceItem deviceItem, NIHeartRadioGetUserInfoItem value) {
        String uuid = deviceItem.uuid;
        NIHeartRadioGetUserInfoItem userInfo = new NIHeartRadioGetUserInfoItem();
        userInfo.userName = value.userName;
        userInfo.sessionId = value.sessionId;
        userInfo.profileId = value.profileId;
        userInfo.explicitContent = value.explicitContent;

        IHeartRadioSharedPreference.getInstance().saveUserInfo(userInfo, uuid);
    }

    /**
     * isFavoriteOnly shows the answer from the cached list at once. isAsync fetches up to 999
     * favorite stations starting at offset 0, then reads the cache again instead of the list
     * passed in. Both paths enable the button, and a failed fetch leaves the icon and enabled
     * state as they were.
     */
    private void refreshFavorites(boolean isFavoriteOnly, boolean isAsync) {
        final DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }

        if (!(deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo)) {
            return;
        }

        final IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo;
        if (isFavoriteOnly) {
            List<FavoriteItem> favoriteList = IHeartRadioRequestAction.getCachedFavorites(deviceInfoExt.getUuid());
            boolean isFavorite = containsStation(iHeartRadioAlbumInfo.sourceId, favoriteList);
            setFavoriteUi(isFavorite, true);
        }

        if (isAsync) {
            IHeartRadioRequestAction.getFavoriteStations(deviceInfoExt.getUuid(), 999, 0, false, new IHeartRadioRequestAction.IHeartRadioListener<FavoriteItem>() {
                @Override
                public void onResult(List<FavoriteItem> object, boolean hasMore) {
                    List<FavoriteItem> favoriteList = IHeartRadioRequestAction.getCachedFavorites(deviceInfoExt.getUuid());
                    boolean isFavorite = containsStation(iHeartRadioAlbumInfo.sourceId, favoriteList);

                    setFavoriteUi(isFavorite, true);
                }

                @Override
                public void onError(Throwable error) {

                }
            });
        }

    }

    private void toggleFavorite() {

        // The decision uses the cached favorites only, with no network check: a station already in
        // the list goes to delete confirmation, and any other station is added.
        final DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }

        if (!(deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo)) {
            return;
        }

        final IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo;
        List<FavoriteItem> favoriteList = IHeartRadioRequestAction.getCachedFavorites(deviceInfoExt.getUuid());
        if (containsStation(iHeartRadioAlbumInfo.sourceId, favoriteList)) {
            confirmDeletePreset(iHeartRadioAlbumInfo);
        } else {
            addFavorite(iHeartRadioAlbumInfo);
        }
    }

    /**
     * Linear search by station id. A null or empty list gives false, and null entries are skipped.
     */
    private boolean containsStation(String stationId, List<FavoriteItem> favoriteList) {
        if (favoriteList == null || favoriteList.size() == 0) {
            return false;
        }

        boolean result = false;
        for (int i = 0; i < favoriteList.size(); i++) {
            FavoriteItem favoriteItem = favoriteList.get(i);
            if (favoriteItem != null && stationId.equals(favoriteItem.id)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void setFavoriteUi(final boolean isFavorited, final boolean isEnabled) {

        // Posts to the handler so network callbacks can call it; both the enabled state and the
        // icon change there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                favoriteButton.setEnabled(isEnabled);
                if (isFavorited) {
                    updateFavoriteIcon(R.drawable.select_niheartradio_favorite, 1);
                } else {
                    updateFavoriteIcon(R.drawable.select_niheartradio_unfavorite, 0);
                }
            }
        });
    }

    private void confirmDeletePreset(final IHeartRadioAlbumInfo iHeartRadioAlbumInfo) {
        // Show is called before the text and buttons are configured, and outside taps do not close
        // the dialog, so only the two buttons end it.
        final MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText("");
        dialog.setMessageText(SkinResourcesUtils.resolveString("playview_Are_you_sure_you_want_to_delete_this_preset_"));
        dialog.setCancelButtonTextAndColor(SkinResourcesUtils.resolveString("playview_No"), GlobalUIConfig.dialogButtonColor);
        dialog.setOptionButtonTextAndColor(SkinResourcesUtils.resolveString("playview_Yes"), GlobalUIConfig.dialogButtonColor);
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {

            @Override
            public void onCancel() {
                // Cancel re-enables the button that the favorite click disabled.
                dialog.dismiss();
                favoriteButton.setEnabled(true);
            }

            @Override
            public void onOption() {
                // The cache is checked again on confirm, so a station that left the list while the
                // dialog was open sends no delete request.
                List<FavoriteItem> favoriteList = IHeartRadioRequestAction.getCachedFavorites(getDeviceInfo().getUuid());
                boolean isFavorite = containsStation(iHeartRadioAlbumInfo.sourceId, favoriteList);
                if (isFavorite) {
                    removeFavorite(iHeartRadioAlbumInfo);
                }

                dialog.dismiss();
            }

        });
    }

    private void addFavorite(IHeartRadioAlbumInfo iHeartRadioAlbumInfo) {
        if (favoriteListener == null) {
            favoriteListener = new FavoriteListener();
        }

        // The upper-cased parent id picks the type, checked in order: LIVE, then CUSTOM, then
        // PODCAST. Example: "live_custom_1" is added as live. Live uses its own call, custom sends
        // "CR", podcast sends "CT", and an id matching none sends nothing.
        if (iHeartRadioAlbumInfo.parentId.toUpperCase().contains("LIVE")) {
            IHeartRadioRequestAction.addLiveFavorite(iHeartRadioAlbumInfo.sourceId, favoriteListener);
        } else if (iHeartRadioAlbumInfo.parentId.toUpperCase().contains("CUSTOM")) {
            IHeartRadioRequestAction.addFavorite("CR", iHeartRadioAlbumInfo.sourceId, favoriteListener);
        } else if (iHeartRadioAlbumInfo.parentId.toUpperCase().contains("PODCAST")) {
            IHeartRadioRequestAction.addFavorite("CT", iHeartRadioAlbumInfo.sourceId, favoriteListener);
        }

    }

    private void removeFavorite(IHeartRadioAlbumInfo iHeartRadioAlbumInfo) {
        // Same mapping as addFavorite, but live is sent as "LR" through the common call; an empty
        // type sends no request.
        String stationType = "";
        if (iHeartRadioAlbumInfo.parentId.toUpperCase().contains("LIVE")) {
            stationType = "LR";
        } else if (iHeartRadioAlbumInfo.parentId.toUpperCase().contains("CUSTOM")) {
            stationType = "CR";
        } else if (iHeartRadioAlbumInfo.parentId.toUpperCase().contains("PODCAST")) {
            stationType = "CT";
        }

        if (!StringUtils.isEmpty(stationType)) {
            if (unfavoriteListener == null) {
                unfavoriteListener = new UnfavoriteListener();
            }
            IHeartRadioRequestAction.removeFavorite(stationType, iHeartRadioAlbumInfo.sourceId, unfavoriteListener);
        }
    }

    public void findViews() {
        // Every lookup goes through rootView, so onCreateView must have inflated or reused it
        // first.
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);

        albumImage = (ImageView) rootView.findViewById(R.id.vihr_img);
        sourceImage = (ImageView) rootView.findViewById(R.id.vsource);
        sourceTitleView = (TextView) rootView.findViewById(R.id.vsource_title);

        songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentImage = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);

        if (backButton != null) {
            // Text set here is cleared again by applyBackButtonSkin when an image back button is
            // configured.
            backButton.setText(SkinResourcesUtils.resolveString("app_title"));
        }
        timeTickView = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        singerNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameView = (TextView) rootView.findViewById(R.id.vsong_name);
        volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
        volumeBar = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        playListButton = (ImageView) rootView.findViewById(R.id.vsong_list);
    }

    public void bindListeners() {
        // All click targets share clickListener, which tells them apart by identity.
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        playListButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);

        timeSeekBar.setOnSeekBarChangeListener(timeSeekListener);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListenerImpl(volumeListener));

        // Consumes every touch that reaches the root, so taps on empty panel areas do not fall
        // through to views beneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        volumeBox.setOnTouchListener(disallowInterceptTouchListener);
        // Sizes the album image once. layoutHeight starts at -1 and takes whatever the first
        // layout pass reports, even 0, and later passes do nothing because the listener stays
        // registered but the check fails.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            int layoutHeight = -1;

            @Override
            public void onGlobalLayout() {

                if (layoutHeight == -1) {
                    layoutHeight = imagesLayout.getHeight();
                    adjustAlbumImageSize(layoutHeight);
                }

            }
        });
    }

    private void adjustAlbumImageSize(int layoutHeight) {
        // The image is made square with sides 0.8333333 of the container height; example: a 720 px
        // container gives a 600 x 600 image.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) albumImage.getLayoutParams();

        layoutParams.height = (int) (0.8333333f * layoutHeight);
        layoutParams.width = layoutParams.height;
        albumImage.setLayoutParams(layoutParams);
    }

    private void setVolume(final int volume) {
        final DeviceItem deviceItem = getDeviceItem();
        if (deviceItem == null) {
            return;
        }

        DlnaServiceProvider service = WAApplication.instance.getDlnaServiceProvider();
        // The difference and each slave's old volume are computed, but every device is set to the
        // same absolute value. Example: a master at 30 dragged to 50 with slaves at 10 and 40 sets
        // all three to 50.
        int diff = volume - deviceItem.deviceInfoExt.getVolume();
        // A group master updates each slave locally at once and sends each slave command through a
        // handler post, then sets its own volume.
        if (deviceItem.pendingSlave.equals("master")) {
            List<DeviceItem> slaveList = WASlaveListDeviceManager.getInstance().getDevicesByGroup(deviceItem.uuid);

            for (final DeviceItem slave : slaveList) {
                int slaveVolume = slave.deviceInfoExt.getVolume();
                slave.deviceInfoExt.setVolume(volume);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SlaveDeviceAction.setSlaveVolume(deviceItem, slave, volume);
                    }
                });
            }

            deviceItem.deviceInfoExt.setVolume(volume);
            if (service != null) {
                service.setVolume(volume);
            }
        } else {
            // A non-master device changes only while Wi-Fi is reported connected; otherwise the
            // drag has no effect on local or device volume.
            if (!WAApplication.instance.wifiDisconnected) {
                deviceItem.deviceInfoExt.setVolume(volume);
                if (service != null) {
                    service.setVolume(volume);
                }
            }
        }
    }

    private void setUpdateProgressEnabled(boolean isEnabled) {
        this.updateProgressEnabled = isEnabled;
    }

    private void showExplicitContentDialog(String title, String content, String cancelStr, String optionStr) {
        // Cancel only closes the dialog. Options opens the explicit-content settings fragment in
        // the vfrag container, shows the menu page without animation and then closes the dialog.
        NIheartRadioDialogUtils.showTwoButtonDialog(getActivity(), title, content, cancelStr, optionStr, new MessageDialog.MessageDlgClickListener() {
            @Override
            public void onCancel() {
                NIheartRadioDialogUtils.dismissDialog();
            }

            @Override
            public void onOption() {
                NFragExplicitContent fragment = new NFragExplicitContent();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);

                ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(false);
                NIheartRadioDialogUtils.dismissDialog();
            }
        });
    }

    private void updateFavoriteIcon(int resId, int flag) {
        // Non-positive resource ids are ignored, and the flag is passed through as it is.
        if (resId > 0) {
            setFavoriteDrawable(resId, flag);
        }
    }

    public void applySkin() {
        applyBackButtonSkin();
    }


    private void applyBackButtonSkin() {
        // The configured image back button replaces the skin text set in findViews.
        if (AppConfig.useImageBackButton) {
            backButton.setText("");
            backButton.setBackground(getResources().getDrawable(R.drawable.play_home_back_select));
        }
    }

    /**
     * Blurs a loaded cover off the main thread. showBlurBackground then posts the result back
     * through the handler.
     */
    class BlurBgThread extends Thread {

        private Bitmap sourceBitmap;

        BlurBgThread(Bitmap bitmap) {
            sourceBitmap = bitmap;
        }

        @Override
        @TargetApi(17)
        public void run() {
            super.run();
            // A detached fragment or a missing bitmap ends the thread without touching the
            // background.
            if (sourceBitmap == null || getActivity() == null) {
                return;
            }

            Bitmap blurBitmap = FastBlur.blur(sourceBitmap, getActivity());
            showBlurBackground(blurBitmap);
        }
    }

    private void showDefaultCover() {
        // useDefaultImage stops repeated default loads. Clearing defaultImageName means the next
        // loadAlbumCover call goes ahead for any non-null URL, and also makes pending loads
        // discard their results.
        if (useDefaultImage) {
            return;
        }
        useDefaultImage = true;
        defaultImageName = "";
        final ImageView imageView = albumImage;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.global_album_default);
                }
                BigPictureLoader.loadDrawable(shadowImage, getActivity(), R.drawable.icon_playtrl_i_bg);
            }
        });

        setAlbumArt((Bitmap) null);
    }

    private void loadAlbumCover(String albumArtUrl) {
        // The same URL as the last request is skipped. A null URL never matches here, so it
        // reloads every time.
        if (albumArtUrl != null && albumArtUrl.equals(defaultImageName)) {
            return;
        }

        useDefaultImage = false;
        // defaultImageName marks the latest request. Each callback compares its own URL with it,
        // so a slow earlier load cannot overwrite a newer cover. Example: request A, then B; if A
        // finishes after B started, A is dropped.
        defaultImageName = albumArtUrl;
        final String dataUrl = albumArtUrl;
        final ImageView imageView = albumImage;

        // The memory cache is used, results come back as bitmaps, the source data is kept on disk,
        // and the default album art serves as both placeholder and error image.
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setPlaceHolderResId(R.drawable.global_album_default).setErrorResId(R.drawable.global_album_default).build();
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), dataUrl, imageLoadConfig, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (TextUtils.equals(dataUrl, defaultImageName)) {
                    showAlbumImage(bitmap, imageView);
                    BlurBgThread blurBgThread = new BlurBgThread(bitmap);
                    blurBgThread.start();
                }
            }

            @Override
            public void onError() {
                if (TextUtils.equals(dataUrl, defaultImageName)) {
                    showAlbumImage(null, imageView);
                    showBlurBackground((Bitmap) null);
                }
            }
        });
    }

    private void showAlbumImage(final Bitmap bitmap, final ImageView imageView) {
        if (imageView == null || getActivity() == null) {
            return;
        }
        // The bitmap is cached through the base class before the view is updated; null is cached
        // too on load errors.
        setCachedBitmap(bitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null bitmap puts the default album art back.
                if (bitmap == null) {
                    BigPictureLoader.loadDrawable(imageView, getActivity(), R.drawable.global_album_default);
                } else {
                    imageView.setImageBitmap(bitmap);
                }

            }
        });
    }

    /**
     * 显示背景图标
     */
    private void showBlurBackground(final Bitmap bitmap) {
        if (getActivity() == null || handler == null) {
            return;
        }
        if (shadowImage == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null bitmap restores the default background image.
                if (bitmap == null) {
                    BigPictureLoader.loadDrawable(shadowImage, getActivity(), R.drawable.icon_playtrl_i_bg);
                } else {
                    shadowImage.setImageBitmap(bitmap);
                }
            }
        });
        // Called outside the post, with the blurred bitmap or null, right after the view update is
        // queued.
        setAlbumArt(bitmap);
    }

    private void updateLoopMode(DeviceInfoExt deviceInfoExt) {
        //设置播放模式
        if (modeButton != null) {
            final DeviceInfoExt dev = deviceInfoExt;
            // 0 is list loop, 1 single loop and 2 shuffle. 3 is written back as 2, and any other
            // value is written back as 0 with the list-loop icon; example: mode 7 becomes 0.
            switch (deviceInfoExt.getPlayMode()) {
                case 0:
                    setModeBackground(R.drawable.select_icon_playtrl_cvtlooplist);
                    break;
                case 1:
                    setModeBackground(R.drawable.select_icon_playtrl_cvtloopsingle);
                    break;
                case 2:
                    setModeBackground(R.drawable.select_icon_playtrl_cvtshuffle);
                    break;
                case 3:
                    dev.setPlayMode(2);
                    setModeBackground(R.drawable.select_icon_playtrl_cvtshuffle);
                    break;

                default:
                    dev.setPlayMode(0);
                    setModeBackground(R.drawable.select_icon_playtrl_cvtlooplist);
                    break;

            }
        }
    }

    private void setBackgroundIfValid(int resid, View view) {

        // Non-positive ids and null views are skipped, so every set…Background wrapper is harmless
        // before findViews.
        if (resid > 0 && view != null) {
            view.setBackgroundResource(resid);

        }
    }

    private void setFavoriteDrawable(int resid, int flag) {
        setBackgroundIfValid(resid, favoriteButton);
    }

    private void setMoreBackground(int resid) {
        setBackgroundIfValid(resid, moreButton);
    }

    private void setPlayBackground(int resid) {
        setBackgroundIfValid(resid, playButton);
    }

    private void setPrevBackground(int resid) {
        setBackgroundIfValid(resid, prevButton);
    }

    private void setNextBackground(int resid) {
        setBackgroundIfValid(resid, nextButton);
    }

    private void setModeBackground(int resid) {
        setBackgroundIfValid(resid, modeButton);
    }

    @Override
    public void update(Observable observable, Object data) {

        if (getActivity() == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        final DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
            LogsUtil.error("vfrag", "deviceInfoExt==>null ");
            return;
        }

        if (data instanceof MessageAlbumObject) {
            MessageAlbumObject msg = (MessageAlbumObject) data;
            final MessageAlbumType type = msg.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSourceInfo(deviceInfoExt, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeProgress(deviceInfoExt);
                    }
                });

            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayButton(deviceInfoExt);
                    }
                });

            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolumeProgress(deviceInfoExt);
                    }
                });

            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                // An alias change redraws the header and rebroadcasts two alias intents for other
                // headers.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleHeader();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (!type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
                    && !type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogsUtil.info("IHeartRadioPlayView", "update updateUIAll");
                        refreshUi("update");
                    }
                });
            }
        }
    }

    /**
     * A source name containing "iHeartRadio" gets the radio icon; anything else, including null,
     * gets the generic icon.
     */
    private int getSourceIconRes(DeviceInfoExt deviceInfoExt) {
        String source = deviceInfoExt.getSourceName();

        int resid = R.drawable.icon_source_type_dlna;
        if (source != null && source.contains("iHeartRadio")) {
            resid = R.drawable.sourcemanage_sourcehome_008_selected;
        }

        return resid;
    }

    /**
     * Handles the result of removing a favorite. Both outcomes show a toast and re-fetch favorites
     * from the network, without showing the cached state first, so the icon ends up following the
     * fetched list. Only success broadcasts a favorites change.
     */
    class UnfavoriteListener extends IOkHttpRequestCallback {

        @Override
        public void onSuccess2(Object t) {
            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_Station_deleted_from_your_Favorite_Stations"));
            refreshFavorites(false, true);
            WAApplication.instance.sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onError2(Exception e) {
            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_Delete_fail"));
            refreshFavorites(false, true);
        }
    }

    /**
     * Handles the result of adding a favorite, in the same way as UnfavoriteListener.
     */
    class FavoriteListener extends IOkHttpRequestCallback {

        @Override
        public void onSuccess2(Object t) {
            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_Station_added_to_your_Favorite_Stations"));
            refreshFavorites(false, true);
            WAApplication.instance.sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onError2(Exception e) {
            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_Add_fail"));
            refreshFavorites(false, true);

        }
    }
}
