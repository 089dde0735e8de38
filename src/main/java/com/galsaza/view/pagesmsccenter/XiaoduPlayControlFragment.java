/*
 * Full-screen player page for a device that reports a duerosVersion. It mirrors the shared
 * DeviceInfoExt state into its views and also finds the device on the LAN through DuerSDK, so that
 * play/pause, previous and next are sent as button commands carrying the current playToken.
 * onResume registers a broadcast receiver and starts discovery. Discovery adopts the device whose
 * client id matches the profile's deviceId and connects to it. One second after the local
 * connection, the fragment registers as audio-player observer, which keeps playToken current.
 * Refreshes arrive from broadcasts, AlbumMetadataUpdater messages and visibility changes, and all
 * of them lead to updateUIAll or one of its update steps. The handler carries delayed and
 * cross-thread UI work back to its own thread.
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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.duer.smartmate.proxy.controller.DCSRenderPlayerObserver;
import com.google.gson.GsonBuilder;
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
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.delayvolume.ISendVolumeListener;
import com.galsaza.service.delayvolume.VolumeSeekListenerImpl;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.statusbar.SystemBarTintManager;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosProfileInfo;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.action.XiaoDuAction;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login.BaiduOauthUtils;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class XiaoduPlayControlFragment extends BasePlayView implements DCSRenderPlayerObserver, IInitView, Observer {
  public final String logTag = "XiaoduPlayControlFragment ";
  /**
   * Device id taken from the profile fetch in startDeviceDiscovery; onDiscovery connects only to
   * the DuerDevice whose client id equals it.
   */
  private String deviceClientId = "";
  /**
   * State codes passed to setFavoriteState: 0 shows the icon_favorite_f icon and 1 shows
   * icon_favorite_p; -1, used directly, shows icon_favorite_none.
   */
  private final int favoriteOffState = 0;
  private final int favoriteOnState = 1;
  private final int favoriteActiveState = 1;
  /**
   * When true, each cover that loadCover fetches successfully is also blurred on a BlurBgThread
   * and used as the background.
   */
  private boolean blurEnabled = true;
  private RelativeLayout imageContainer = null;
  private CircleImageView rotateCover = null;
  private CircleImageView circleCover = null;
  private ImageView ihrCover = null;
  private TextView qualityText = null;
  /**
   * Filled in onCreate; the dimension and drawable lookups depend on it, so they must not run
   * earlier.
   */
  Resources resources = null;
  /**
   * Handler bound to the looper of the thread that constructs the fragment. It carries the
   * volume-box auto-hide, the one-second connect delay, cover and blur posts, favorite icon
   * updates and update() work. Several callbacks clear it with removeCallbacksAndMessages(null),
   * which drops every pending item on it.
   */
  Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  };
  private Button collapseButton;
  private View rootView;
  private Button backButton;
  private ImageView shadowImage;
  private ImageView shadowPercentImage;
  private RelativeLayout songTimeBox;
  private ImageView sourceIcon;
  private ImageView subSourceIcon;
  private TextView headerTitle;
  private TextView singerNameText;
  private TextView songNameText;
  private TextView timeTick;
  private TextView timeTotal;
  private SeekBar timeSeekBar;
  private ImageView playModeButton;
  private ImageView prevButton;
  private ImageView playButton;
  private ImageView nextButton;
  private ImageView moreButton;
  private ImageView favoriteButton;
  private ImageView songListButton;
  private LinearLayout volumeBox;
  private LinearLayout contentLayout;
  private ImageView volumeBarImage;
  private SeekBar volumeSeekBar;
  private AlbumInfoAction albumInfoAction;
  private boolean connected;
  private DuerlinkDiscoveryManager discoveryManager;
  private ControllerManager controllerManager;
  /**
   * Token of the current item, set only by updateAudioStatus and onRenderPlayInfoDataChanged from
   * controller messages; sendPlayerCommand refuses to send while it is null.
   */
  private String playToken;
  /**
   * Registered and unregistered together with the audio-player observer; each playlist change is
   * cast to RenderPlayListMessage and passed to updatePlayList.
   */
  private DCSDataObserver<RenderPlayListMessage> playListObserver = new DCSDataObserver() {
    @Override public void onDataChanaged(String key, Object data) {
      updatePlayList(key, (RenderPlayListMessage) data);
    }

    public void updatePlayList(String k, RenderPlayListMessage renderPlayListMessage) {
    }
  };

  /**
   * Audio-player status callback from the controller; it delegates to updateAudioStatus, which
   * records the token and logs the payload.
   */
  @Override public void onDataChanaged(String key, AudioplayerStatusPayload data) {
    updateAudioStatus(key, data);
  }

  /**
   * Connection events for the device connected in connectDevice; connected tracks the last connect
   * or disconnect seen.
   */
  private IConnectionListener connectionListener = new IConnectionListener() {
    public void onConnected() {
      connected = true;
      LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "XiaoduPlayControlFragment " + " getConnectedType onConnected");
      DuerDevice currentDuerDevice = BaiduOauthUtils.getInstance().getCurrentDevice();
      // Marks the device verified; the current device read here is the one onDiscovery stored just
      // before connecting.
      currentDuerDevice.setVerifySucc();
    }

    @Override public void onLocalConnected() {
      // Waits 1000 ms before asking the current device for its controller manager. It then
      // registers both observers and requests the current audio-player and render-player status,
      // so playToken fills in without waiting for the next change. The loading indicator is hidden
      // in both branches.
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          XiaoduPlayControlFragment.this.controllerManager = BaiduOauthUtils.getInstance().getCurrentDevice().getControllerManager();
          if (controllerManager != null) {
            controllerManager.registerAudioPlayerObserver(XiaoduPlayControlFragment.this);
            controllerManager.registerPlayListObserver(playListObserver);
            controllerManager.getAudioPlayerStatus();
            controllerManager.getRenderPlayerInfoStatus();
          } else {
            WAApplication.instance.showToast(getActivity(), true, "Current Device has not a useful XiaoDuControllerManager");
          }
          WAApplication.instance.showLoading(getActivity(), false, null);
        }
      }, 1000);
      LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "XiaoduPlayControlFragment " + " getConnectedType onLocalConnected");
    }

    public void onConnectionFailed() {
      WAApplication.instance.showToast(getActivity(), true, "Current Device do not support XiaoDuZhiJia");
      LogsUtil.logInfo("XIAODUZHIJIA_LINK", "XiaoduPlayControlFragment " + " getConnectedType onConnectionFailed");
    }

    public void onDisconnected() {
      connected = false;
      LogsUtil.logInfo("XIAODUZHIJIA_LINK", "XiaoduPlayControlFragment " + " getConnectedType onDisconnected");
    }
  };
  /**
   * Only onDiscovery acts; a failure or the completion list is ignored.
   */
  private IDuerlinkLanDiscoveryListener discoveryListener = new IDuerlinkLanDiscoveryListener() {
    @Override public void onDiscoveryFail(DuerlinkError error) {
    }

    public void onDiscovery(DuerDevice duerDevice) {
      String clientId = duerDevice != null ? duerDevice.getClientId() : null;
      // Only the device whose client id matches the profile's deviceId is adopted. LAN discovery
      // stops right after connecting, so a second match cannot start another connection.
      if (duerDevice != null && deviceClientId.equals(clientId)) {
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "XiaoduPlayControlFragment " + " mDiscoveryListener onDiscovery, Current DuerDevice:" + duerDevice);
        BaiduOauthUtils.getInstance().setCurrentDevice(duerDevice);
        connectDevice(BaiduOauthUtils.getInstance().getCurrentDevice());
        discoveryManager.stopLanDiscovery();
      }
    }

    public void onDiscoveryComplete(List<DuerDevice> list) {
    }
  };

  /**
   * Creates the discovery manager once and shows a loading indicator with a 10 000 ms timeout. If
   * logged in, it fetches the profile to learn the device id before starting LAN discovery,
   * because onDiscovery compares against deviceClientId. A profile failure does nothing more and
   * leaves the indicator to its timeout. When not logged in, only a toast is shown.
   */
  private void startDeviceDiscovery() {
    if (discoveryManager == null) {
      discoveryManager = new DuerlinkDiscoveryManager(getActivity());
    }
    WAApplication.instance.showLoadingWithTimeout(getActivity(), 10 * 1000, null);
    if (DuerSDK.isLogin()) {
      XiaoDuAction.getProfile(WAApplication.instance.currentDevice, new XiaoDuAction.IProfileInfoCallback() {
        public void onSuccess(DuerosProfileInfo info) {
          deviceClientId = info.deviceId;
          // Checked again because onDestroy sets the manager to null while the profile request may
          // still be pending.
          if (discoveryManager != null) {
            discoveryManager.startLanDiscovery(discoveryListener);
          }
        }

        @Override public void onFailure(int errorCode, Exception exception) {
        }
      });
    } else {
      WAApplication.instance.showToast(getActivity(), true, "Not logged in");
    }
  }

  /**
   * Connects with at most 3 reconnect attempts and reports through connectionListener; a null
   * device is ignored.
   */
  private void connectDevice(DuerDevice legacyDevice) {
    if (legacyDevice != null) {
      legacyDevice.setMaxReconnectTimes(3);
      legacyDevice.connect(getActivity(), connectionListener);
    }
  }

  /**
   * Both this and updateAudioStatus overwrite playToken, so the most recent message of either kind
   * decides which item commands target.
   */
  @Override public void onRenderPlayInfoDataChanged(String key, RenderPlayerMessage renderPlayerMessage) {
    playToken = renderPlayerMessage.getToken();
  }

  /**
   * Only logs the payload; it changes no state.
   */
  @Override public void onPlaybackInfoDataChanged(String key, PlaybackInfoPayload playbackInfoPayload) {
    LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "XiaoduPlayControlFragment PlaybackInfoPayload, Message:" + toJson(playbackInfoPayload));
  }

  public void updateAudioStatus(String key, AudioplayerStatusPayload audioplayerStatusPayload) {
    playToken = audioplayerStatusPayload.getToken();
    LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "XiaoduPlayControlFragment AudioplayerStatusPayload, Message:" + toJson(audioplayerStatusPayload));
  }

  /**
   * Shows a warning toast instead of sending when no token has arrived yet. A non-null token can
   * only come from an observer registered on controllerManager, so the manager has been set by
   * then.
   */
  private void sendPlayerCommand(ButtonClicked duerButton, String playToken) {
    if (playToken == null) {
      String message = "Warning, current player is empty!";
      WAApplication.instance.showToast(getActivity(), true, message);
    } else {
      controllerManager.btnClickedCommand(duerButton, playToken);
    }
  }

  /**
   * Joins the AlbumMetadataUpdater observers, which onDestroy undoes, creates the favorites helper
   * and caches the application resources used by sizing and drawable code.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AlbumMetadataUpdater.getInstance().addObserver(this);
    albumInfoAction = new AlbumInfoAction();
    resources = WAApplication.instance.getResources();
  }

  /**
   * Stops and drops the discovery manager, unregisters both controller observers and the
   * connection listener, and leaves the metadata observable before the superclass tears down.
   */
  @Override public void onDestroy() {
    if (discoveryManager != null) {
      discoveryManager.stopLanDiscovery();
      discoveryManager = null;
    }
    if (controllerManager != null) {
      controllerManager.unregisterAudioPlayerObserver(this);
      controllerManager.unregisterPlayListObserver(playListObserver);
    }
    if (BaiduOauthUtils.getInstance().getCurrentDevice() != null) {
      BaiduOauthUtils.getInstance().getCurrentDevice().unregisterConnectionListener(connectionListener);
    }
    AlbumMetadataUpdater.getInstance().deleteObserver(this);
    super.onDestroy();
  }

  /**
   * Reuses rootView across view recreations. A cached view still attached to its old parent is
   * detached first, because a view can have only one parent. Views and listeners are rebound on
   * every call.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.frag_play_control_new, null);
    } else {
      if (rootView.getParent() != null) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
      }
    }
    bindViews();
    bindListeners();
    initCoverSmoothness();
    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
    // The flag keeps the receiver from being registered twice when onResume runs without a
    // matching onPause.
    if (!receiverRegistered) {
      IntentFilter intentFilter = new IntentFilter();
      // Action strings must match the senders' strings character for character, including trailing
      // and doubled spaces.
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
      getActivity().registerReceiver(playerReceiver, intentFilter);
      receiverRegistered = true;
    }
    LogsUtil.logVerbose("IHeartRadioPlayView", "OnReume updateUIAll");
    // Refreshes before discovery, so the page shows the cached state while the device connection
    // is still pending.
    updateUIAll();
    DeviceItem mCurrentDevice = getDeviceItem();
    // Discovery restarts on each resume of a device that reports a non-empty duerosVersion; onStop
    // stops it and the manager is reused.
    if (WAApplication.instance.currentDevice.deviceProperty != null) {
      if (!StringUtils.isEmpty(mCurrentDevice.deviceProperty.duerosVersion)) {
        startDeviceDiscovery();
        LogsUtil.logVerbose("BasePlayView",
            "XiaoduPlayControlFragment Current device can support XiaoDuZhiJia:" + mCurrentDevice.ssidName);
      }
    }
  }

  /**
   * Unregisters and clears the flag so the next onResume registers again.
   */
  @Override public void onPause() {
    super.onPause();
    if (receiverRegistered) {
      getActivity().unregisterReceiver(playerReceiver);
      receiverRegistered = false;
    }
  }

  /**
   * Cancels any pending auto-hide first, so an old timer cannot close a box that was just shown.
   * Showing the box schedules a hide after 5000 ms. A box that is INVISIBLE matches neither branch
   * and is left as it is.
   */
  private void toggleVolumeBox() {
    handler.removeCallbacks(hideVolumeBoxTask);
    if (volumeBox.getVisibility() == View.VISIBLE) {
      volumeBox.setVisibility(View.GONE);
      setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
    } else if (volumeBox.getVisibility() == View.GONE) {
      volumeBox.setVisibility(View.VISIBLE);
      setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);
      handler.postDelayed(hideVolumeBoxTask, 5000);
    }
  }

  /**
   * Also cancels the pending auto-hide, so a later timer does not touch the icon again.
   */
  private void hideVolumeBox() {
    handler.removeCallbacks(hideVolumeBoxTask);
    volumeBox.setVisibility(View.GONE);
    setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
  }

  boolean receiverRegistered = false;

  /**
   * On becoming visible, refreshes after 200 ms through the handler. The volume box is hidden on
   * every visibility change. The null check covers calls made before onCreateView has bound the
   * views.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          LogsUtil.logVerbose("IHeartRadioPlayView", "setUserVisibleHint updateUIAll");
          XiaoduPlayControlFragment.this.updateUIAll();
        }
      }, 200);
    }
    if (volumeBox != null) {
      hideVolumeBox();
    }
  }

  /**
   * Ignores every broadcast while FragMenuContentCT.panelBusy is set. The skip-limit action shows
   * its hint only for the current device's uuid and then still falls through to a full refresh.
   * The two volume-bar actions return early. Tick and volume broadcasts update only their own bar;
   * every other registered action runs updateUIAll.
   */
  BroadcastReceiver playerReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!FragMenuContentCT.panelBusy) {
        if (action.equals("alexa pandora skip limit")) {
          DeviceItem currDevice = WAApplication.instance.currentDevice;
          String info = intent.getStringExtra("skip_limit_hint");
          String uuid = intent.getStringExtra("uuid");
          if (uuid != null && currDevice != null) {
            if (uuid.equals(currDevice.uuid) && info != null) {
              WAApplication.instance.showToast(getActivity(), true, info);
            }
          }
        } else if (action.equals("play controller volume bar hide")) {
          hideVolumeBox();
          return;
        } else if (action.equals("volume button open and update infos")) {
          return;
        }
        // Broadcasts other than the two early returns need device info; without it nothing is
        // updated.
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
          LogsUtil.logInfo("vfrag", "deviceInfoExt==>null ");
          return;
        }
        if (action.equals("tick time update ")) {
          updateTimeProgress(deviceInfoExt);
        } else if (action.equals("volume update ")) {
          updateVolumeProgress(deviceInfoExt);
        } else {
          LogsUtil.logVerbose("IHeartRadioPlayView", "BroadcastReceiver updateUIAll");
          updateUIAll();
        }
      }
    }
  };
  /**
   * Stops ancestors from intercepting touches that start in the volume box, so a drag on the
   * volume bar stays with it. Returning false lets the touch still reach the box's children.
   */
  View.OnTouchListener volumeBoxTouchListener = new View.OnTouchListener() {
    @Override public boolean onTouch(View v, MotionEvent event) {
      v.getParent().requestDisallowInterceptTouchEvent(true);
      return false;
    }
  };
  /**
   * Delayed counterpart of hideVolumeBox, scheduled 5000 ms after the box opens or after a volume
   * drag ends.
   */
  Runnable hideVolumeBoxTask = new Runnable() {
    @Override public void run() {
      XiaoduPlayControlFragment.this.volumeBox.setVisibility(View.GONE);
      setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
    }
  };
  /**
   * Reached through VolumeSeekListenerImpl on the volume bar. During a drag, volumeTimer is
   * flagged pending and re-marked on each step. On release, the flag is cleared, the timer is
   * marked, a drag-UI refresh broadcast goes out and the auto-hide is rescheduled.
   */
  ISendVolumeListener volumeListener = new ISendVolumeListener() {
    @Override public void sendVolume(int i) {
      setVolume(i);
    }

    @Override public void onSeekFinished() {
      DeviceItem device = getDeviceItem();
      if (device != null) {
        device.deviceInfoExt.volumeTimer.setPending(false);
        device.deviceInfoExt.volumeTimer.mark();
      }
      WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
      // onSeekStarted removed the auto-hide; this restores it so the box closes 5000 ms after the
      // drag ends.
      handler.postDelayed(hideVolumeBoxTask, 5000);
    }

    @Override public void onSeekStarted() {
      handler.removeCallbacks(hideVolumeBoxTask);
    }

    @Override public void onSeekProgress() {
      DeviceItem device = getDeviceItem();
      if (device != null) {
        device.deviceInfoExt.volumeTimer.setPending(true);
        device.deviceInfoExt.volumeTimer.mark();
      }
    }
  };
  /**
   * False while the user drags the time bar, so updateTimeProgress does not move the thumb under
   * the finger.
   */
  private boolean autoSyncProgress = true;
  SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    // Stops auto-sync, bumps the provider's event skip, resets its position skip, and flags the
    // tick and position timers pending for the length of the drag.
    @Override public void onStartTrackingTouch(SeekBar seekBar) {
      setAutoSync(false);
      DlnaServiceProvider dlnaServiceProvider = WAApplication.instance.getCurrentDlnaServiceProvider();
      if (dlnaServiceProvider != null) {
        dlnaServiceProvider.incrementEventSkip();
        dlnaServiceProvider.resetPositionSkip();
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt != null) {
          deviceInfoExt.tickTimer.setPending(true);
          deviceInfoExt.positionTimer.setPending(true);
        }
      }
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
      // Progress is in seconds, as seekToSeconds shows; the bar's max is set from the track
      // duration in updateTimeProgress.
      long timeTarget = timeSeekBar.getProgress();
      try {
        DlnaServiceProvider dlnaServiceProvider = WAApplication.instance.getCurrentDlnaServiceProvider();
        if (dlnaServiceProvider != null) {
          // Releasing at the very end of a non-zero track calls playNext; any other position
          // seeks there in seconds.
          if ((timeTarget == timeSeekBar.getMax()) && (timeTarget != 0)) {
            dlnaServiceProvider.playNext();
          } else {
            dlnaServiceProvider.seekToSeconds((int) timeTarget);
          }
          dlnaServiceProvider.incrementEventSkip();
          dlnaServiceProvider.resetPositionSkip();
        }
      } catch (Exception e) {
      } finally {
        // Runs even when the provider call throws. It shows the target time at once, re-enables
        // auto-sync, stores the target as the position and clears the timer flags. For example,
        // releasing at 95 on a bar with max 240 seeks to 95 seconds and shows formatDuration(95).
        timeTick.setText(DlnaPlayerStatus.formatDuration(timeTarget));
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        setAutoSync(true);
        if (deviceInfoExt != null) {
          deviceInfoExt.setPosition(timeTarget);
          deviceInfoExt.positionTimer.mark();
          deviceInfoExt.positionTimer.setPending(false);
          deviceInfoExt.tickTimer.setPending(false);
        }
      }
    }
  };
  /**
   * Used only by the song-list branch: a tap within 1000 ms of the last accepted one opens
   * nothing.
   */
  private long lastFavoriteClickTime = 0;
  /**
   * A single listener dispatches on which view was clicked. Nothing happens without a current
   * DeviceItem.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      DeviceItem item = getDeviceItem();
      if (item != null) {
        if (v != null) {
          DeviceInfoExt deviceInfoExt = item.deviceInfoExt;
          if (v == XiaoduPlayControlFragment.this.collapseButton) {
            FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);
          } else if (v == XiaoduPlayControlFragment.this.moreButton) {
            XiaoduPlayControlFragment.this.toggleVolumeBox();
          } else if (v == XiaoduPlayControlFragment.this.playModeButton) {
          } else if (v == XiaoduPlayControlFragment.this.prevButton) {
            // channelTimer.isReady throttles the previous button; next and play/pause are sent on
            // every tap.
            if (item.deviceInfoExt.channelTimer.isReady()) {
              item.deviceInfoExt.channelTimer.mark();
              sendPlayerCommand(ButtonClicked.PREVIOUS, playToken);
            }
          } else if (v == XiaoduPlayControlFragment.this.nextButton) {
            sendPlayerCommand(ButtonClicked.NEXT, playToken);
          } else if (v == XiaoduPlayControlFragment.this.contentLayout) {
            XiaoduPlayControlFragment.this.hideVolumeBox();
          } else if (v == XiaoduPlayControlFragment.this.playButton) {
            if (item != null) {
              sendPlayerCommand(ButtonClicked.PLAY_PAUSE, playToken);
            }
          } else if (v == XiaoduPlayControlFragment.this.backButton) {
            if (getActivity() instanceof MusicContentPagersActivity) {
              ((MusicContentPagersActivity) (getActivity())).showLeftPage(true);
            }
          } else if (v == XiaoduPlayControlFragment.this.songListButton) {
            long now = System.currentTimeMillis();
            if (now - lastFavoriteClickTime > 1000) {
              lastFavoriteClickTime = now;
              Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
              startActivity(intent);
            }
          } else if (v == XiaoduPlayControlFragment.this.favoriteButton) {
            // Acts only when the track has a title or a cover url. The cover url is written into
            // albumInfo.playUri on the shared DeviceInfoExt before the favorite lookup. A
            // remote-local queue whose type is not accepted by isRemoteLocalType gets the
            // cannot-add toast; every other case goes to toggleFavorite.
            String coverUrl = deviceInfoExt.getCoverUrl();
            if (!TextUtils.isEmpty(deviceInfoExt.albumInfo.title) || !TextUtils.isEmpty(coverUrl)) {
              String queueType = deviceInfoExt.getSourceName();
              AlbumInfo album;
              if (IPlayQueueTypeImpl.isRemoteLocal(queueType)) {
                album = deviceInfoExt.albumInfo;
                album.playUri = coverUrl;
              } else {
                album = deviceInfoExt.albumInfo;
                album.playUri = coverUrl;
              }
              if (IPlayQueueTypeImpl.isRemoteLocal(queueType)) {
                if (IPlayQueueTypeImpl.isRemoteLocalType(queueType)) {
                  toggleFavorite(queueType, album);
                } else {
                  WAApplication.instance.showToast(getActivity(), true,
                      SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
                }
              } else {
                toggleFavorite(queueType, album);
              }
            }
          } else if (v == XiaoduPlayControlFragment.this.headerTitle) {
            // With the global menu enabled and items present, it opens FragGlobalActivity with
            // fragment type 1 and a slide-in animation. Otherwise it asks the pager activity to
            // show its right page.
            if (GlobalConstant.globalMenuEnabled && hasMenuItems()) {
              Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
              intent.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_TYPE, 1);
              startActivityForResult(intent, 0);
              getActivity().overridePendingTransition(R.anim.push_left_in, 0);
            } else {
              ((MusicContentPagersActivity) (getActivity())).showRightPage(true);
            }
          }
        }
      }
    }
  };
  /**
   * -1 until the first updateCoverMode; then 0 for showCoverNormal, 1 for showCoverDeezer and 2
   * for showCoverHidden. loadCover and showDefaultCover choose their target view from it, and
   * applyRotationState acts only in mode 0.
   */
  private int coverMode = -1;

  /**
   * Full refresh. It stops early when detached or without device info, and hands a device with an
   * empty duerosVersion to another play view when switchPlayViewEnabled is set. Order matters:
   * updateControlsEnabled runs before the icon steps because setViewBackground tints by isEnabled,
   * and before updateFavoriteState, which reads favoriteButton.isEnabled. updateCoverMode sets
   * coverMode before updateSongCover picks a target view.
   */
  private void updateUIAll() {
    if (getActivity() == null) {
      return;
    }
    DeviceInfoExt deviceInfoExt = getDeviceInfo();
    if (deviceInfoExt == null) {
      LogsUtil.logVerbose("BasePlayView", className + " updateUIAll --- deviceInfoExt == null");
      return;
    }
    if (GlobalConstant.switchPlayViewEnabled && WAApplication.instance.currentDevice.deviceProperty != null && StringUtils
        .isEmpty(WAApplication.instance.currentDevice.deviceProperty.duerosVersion)) {
      FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
      return;
    }
    if (getActivity() != null) {
      getActivity().sendBroadcast(new Intent("ct header alias"));
      getActivity().sendBroadcast(new Intent("bottom alias"));
    }
    updateHeaderTitle();
    updateSongInfo(deviceInfoExt, "onResume");
    updateTimeProgress(deviceInfoExt);
    updateVolumeProgress(deviceInfoExt);
    updateControlsEnabled(deviceInfoExt);
    updateSourceIcon(deviceInfoExt);
    updateDeezerBadge(deviceInfoExt);
    updatePlayState(deviceInfoExt);
    updateCoverMode(deviceInfoExt);
    updateSongCover(deviceInfoExt);
    updateRotation(deviceInfoExt);
    updateFavoriteState(deviceInfoExt);
  }

  /**
   * Null-safe wrapper so updateUIAll's last step cannot fail on missing device info.
   */
  private void updateFavoriteState(DeviceInfoExt deviceInfoExt) {
    if (deviceInfoExt == null) {
      return;
    }
    updateFavoriteButton(deviceInfoExt);
  }

  /**
   * Despite rotation in the name, it refreshes the play-mode icon: isSpotify uses the alternate
   * icon set and mode table.
   */
  private void updateRotation(final DeviceInfoExt deviceInfoExt) {
    if (deviceInfoExt == null) {
      return;
    }
    if (isSpotify()) {
      updateRepeatModeAlt(deviceInfoExt);
    } else {
      updateRepeatMode(deviceInfoExt);
    }
  }

  /**
   * With the global menu active, the title is replaced by a skin background at wrap-content width.
   * Otherwise the title has a fixed width_150 width, the header is width_40 tall, and the text is
   * the device name. Layout params are written back each time so switching modes resizes both
   * views.
   */
  private void updateHeaderTitle() {
    if (headerTitle == null) {
      return;
    }
    View headerLayout = rootView.findViewById(R.id.play_view_header);
    if (GlobalConstant.globalMenuEnabled && hasMenuItems()) {
      headerTitle.setText("");
      Drawable background = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
      if (background != null) {
        headerTitle.setBackground(background);
      }
      RelativeLayout.LayoutParams headerTitleLayoutParams = (RelativeLayout.LayoutParams) headerTitle.getLayoutParams();
      headerTitleLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
      headerTitle.setLayoutParams(headerTitleLayoutParams);
      LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
      headerLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
      headerLayout.setLayoutParams(headerLayoutParams);
    } else {
      headerTitle.setBackground(null);
      RelativeLayout.LayoutParams headerTitleLayoutParams = (RelativeLayout.LayoutParams) headerTitle.getLayoutParams();
      headerTitleLayoutParams.width = resources.getDimensionPixelSize(R.dimen.width_150);
      headerTitle.setLayoutParams(headerTitleLayoutParams);
      LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
      headerLayoutParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
      headerLayout.setLayoutParams(headerLayoutParams);
      DeviceItem currentDevice = getDeviceItem();
      if (currentDevice == null) {
        headerTitle.setText("");
        return;
      }
      String title = currentDevice.name;
      // A blank name falls back to ssidName, and a blank ssidName to empty text.
      if (title.trim().length() == 0) {
        title = currentDevice.ssidName;
        if (title.trim().length() == 0) {
          title = "";
        }
      }
      headerTitle.setText(title);
    }
  }

  /**
   * The source icon, favorite and song-list buttons are visible whenever a source name exists.
   * Without one, they are visible only for a track source other than empty, "UNKNOWN" or "NONE".
   * Song title and artist follow; the artist is replaced by a localized label for TuneIn when the
   * phone uses simplified Chinese.
   */
  private void updateSongInfo(DeviceInfoExt di, String func) {
    if (StringUtils.isEmpty(di.getSourceName())) {
      if (StringUtils.isEmpty(di.getTrackSource()) ||
          di.getTrackSource().equals("UNKNOWN") ||
          di.getTrackSource().equals("NONE")) {
        sourceIcon.setVisibility(View.INVISIBLE);
        favoriteButton.setVisibility(View.INVISIBLE);
        songListButton.setVisibility(View.INVISIBLE);
      } else {
        sourceIcon.setVisibility(View.VISIBLE);
        favoriteButton.setVisibility(View.VISIBLE);
        songListButton.setVisibility(View.VISIBLE);
      }
    } else {
      sourceIcon.setVisibility(View.VISIBLE);
      favoriteButton.setVisibility(View.VISIBLE);
      songListButton.setVisibility(View.VISIBLE);
    }
    if (songNameText != null) {
      String title = di.albumInfo.title;
      if (TextUtils.isEmpty(title)) {
        title = "";
      }
      songNameText.setText(title);
    }
    if (singerNameText != null) {
      String source = di.getSourceName();
      String artists = di.albumInfo.artist;
      if (IPlayQueueTypeImpl.isTuneIn(source) && UserPhoneInfo.isChineseSimplified()) {
        artists = SkinResourcesUtils.resolveString("playview_tunein");
      }
      singerNameText.setText(artists);
    }
    updateQualityText(di);
  }

  /**
   * Shown only when the source name contains "Qobuz". Quality values 1 to 4 pick a label; any
   * other value leaves the previous text.
   */
  private void updateQualityText(DeviceInfoExt di) {
    if (qualityText != null) {
      if (!di.getSourceName().contains("Qobuz")) {
        qualityText.setVisibility(View.GONE);
      } else {
        qualityText.setVisibility(View.VISIBLE);
        switch (di.albumInfo.quality) {
          case 4:
            qualityText.setText(SkinResourcesUtils.resolveString("HiRes - 24 bits / up to 192 kHz"));
            break;
          case 3:
            qualityText.setText(SkinResourcesUtils.resolveString("HiRes - 24 bits / up to 96 kHz"));
            break;
          case 2:
            qualityText.setText(SkinResourcesUtils.resolveString("CD - 16 bits / 44,1 kHz"));
            break;
          case 1:
            qualityText.setText(SkinResourcesUtils.resolveString("MP3 - 320kbps"));
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Reconciles position and duration before drawing. When they are equal and the two labels
   * already match, both are zeroed. Otherwise the shown tick is parsed and kept if it is at least
   * 2 seconds short of the end; for example, total 240 and display 3:58 give 238, which is kept
   * and written back, while display 3:59 gives 239 and zeroes both. A position past the end also
   * zeroes both.
   */
  private void updateTimeProgress(DeviceInfoExt di) {
    if (di == null) {
      return;
    }
    if (timeTotal == null) {
      return;
    }
    if (timeTick == null) {
      return;
    }
    if (timeSeekBar == null) {
      return;
    }
    long timePosition = di.getPosition();
    // This local shadows the timeTotal TextView, which is reached as this.timeTotal below.
    long timeTotal = di.getDuration();
    String currentFull = timeTick.getText().toString();
    String totalFull = this.timeTotal.getText().toString();
    if (timePosition == timeTotal) {
      if (currentFull.trim().equals(totalFull.trim())) {
        timePosition = timeTotal = 0;
      } else {
        timePosition = DlnaPlayerStatus.parseDuration(currentFull);
        if (timePosition + 1 < timeTotal) {
          di.updatePositionTimed(timePosition);
        } else {
          timePosition = timeTotal = 0;
        }
      }
    }
    if (timePosition > timeTotal) {
      timeTotal = timePosition = 0;
    }
    // A disabled bar (line-in, bluetooth, optical) clears both labels unless the source is Alexa,
    // which goes on to draw the times.
    if (!timeSeekBar.isEnabled()) {
      if (!di.isAlexa()) {
        this.timeTotal.setText("");
        timeTick.setText("");
        return;
      } else {
        DlnaPlayerStatus.parseDuration(currentFull);
        DlnaPlayerStatus.parseDuration(totalFull);
      }
    }
    String total = DlnaPlayerStatus.formatMinutesSeconds(timeTotal);
    this.timeTotal.setText(total);
    timeSeekBar.setMax((int) timeTotal);
    String timeStamp = DlnaPlayerStatus.formatDuration(timePosition);
    timeTick.setText(timeStamp);
    if (autoSyncProgress) {
      // The thumb is moved only when it is at or behind the position or more than 2 ahead. For
      // example, progress 101 at position 100 (offset 1) is left alone, while progress 100 (offset
      // 0) is set again.
      int offset = (int) (timeSeekBar.getProgress() - timePosition);
      if (offset <= 0 || offset > 2) {
        timeSeekBar.setProgress((int) timePosition);
      }
    }
  }

  /**
   * The volume bar's range is left as the layout defines it; the device volume is applied directly
   * as progress.
   */
  private void updateVolumeProgress(DeviceInfoExt di) {
    if (volumeSeekBar != null) {
      volumeSeekBar.setProgress(di.getVolume());
    }
  }

  /**
   * Sets which controls accept input from the track source. The time bar is re-enabled on each
   * call, and only line-in, bluetooth and optical disable it and reset it to 0. The favorite
   * button is enabled only for the two SONGLIST-LOCAL sources, and not even then for a USB disk
   * queue.
   */
  private void updateControlsEnabled(DeviceInfoExt di) {
    if (di == null) {
      return;
    }
    String trackSource = di.getTrackSource();
    timeSeekBar.setEnabled(true);
    if (trackSource.equals("SONGLIST-LOCAL")) {
      playModeButton.setEnabled(true);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      songListButton.setEnabled(true);
      if (IPlayQueueTypeImpl.isUsbDiskQueue(di.getSourceName())) {
        favoriteButton.setEnabled(false);
      } else {
        favoriteButton.setEnabled(true);
      }
    } else if (trackSource.equals("SONGLIST-LOCAL_TF")) {
      playModeButton.setEnabled(true);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      songListButton.setEnabled(true);
      if (IPlayQueueTypeImpl.isUsbDiskQueue(di.getSourceName())) {
        favoriteButton.setEnabled(false);
      } else {
        favoriteButton.setEnabled(true);
      }
    } else if (trackSource.equals("THIRD-DLNA")) {
      playModeButton.setEnabled(false);
      prevButton.setEnabled(false);
      nextButton.setEnabled(false);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(true);
    } else if (trackSource.equals("LINE-IN") ||
        trackSource.equals("BLUETOOTH") ||
        trackSource.equals("OPTICAL")
        ) {
      playModeButton.setEnabled(false);
      prevButton.setEnabled(false);
      nextButton.setEnabled(false);
      playButton.setEnabled(false);
      songListButton.setEnabled(false);
      favoriteButton.setEnabled(false);
      timeSeekBar.setEnabled(false);
      timeSeekBar.setProgress(0);
    } else if (IPlayQueueTypeImpl.isQPlay(trackSource)) {
      playModeButton.setEnabled(false);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(true);
    } else if (IPlayQueueTypeImpl.isAliRpc(trackSource)) {
      playModeButton.setEnabled(false);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(true);
    } else {
      playModeButton.setEnabled(false);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(false);
    }
  }

  /**
   * The badge is visible only for source "Deezer" with a DeezerAlbumInfo whose groupIndex is 4; it
   * is gone in every other case.
   */
  private void updateDeezerBadge(DeviceInfoExt di) {
    if (subSourceIcon != null && di != null) {
      if (di.getSourceName().equals("Deezer") && (di.albumInfo instanceof DeezerAlbumInfo)) {
        DeezerAlbumInfo dai = (DeezerAlbumInfo) di.albumInfo;
        if (dai.groupIndex == 4) {
          subSourceIcon.setVisibility(View.VISIBLE);
        } else {
          subSourceIcon.setVisibility(View.GONE);
        }
      } else {
        subSourceIcon.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Resolves the icon for the current source and applies it as the sourceIcon background.
   */
  private void updateSourceIcon(DeviceInfoExt deviceInfoExt) {
    if (sourceIcon == null || deviceInfoExt == null) {
      return;
    }
    int sourceIconRes = getSourceIconRes(deviceInfoExt);
    if (sourceIconRes == R.drawable.icon_source_type_dlna) {
      setSourceIcon(sourceIconRes);
    } else {
      setSourceIcon(sourceIconRes);
    }
  }

  /**
   * Maps the play status to the play icon and, when cover rotation is enabled, to a rotation code:
   * STOPPED 3 (cancel), PLAYING 1 (start), PAUSED_PLAYBACK 2 (pause), any other status 4 (reset).
   * Only PLAYING shows the play-style icon. Prev and next icons are refreshed only when a status
   * is present.
   */
  private void updatePlayState(DeviceInfoExt deviceInfoExt) {
    if (deviceInfoExt == null || playButton == null) {
      setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
      return;
    }
    String playStatus = deviceInfoExt.getPlayStatus();
    if (playStatus != null && playStatus.length() > 0) {
      if (playStatus.equals("STOPPED")) {
        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
        if (GlobalConstant.coverRotationEnabled) {
          applyRotationState(3);
        }
      } else if (playStatus.equals("PLAYING")) {
        setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_main);
        if (GlobalConstant.coverRotationEnabled) {
          applyRotationState(1);
        }
      } else if (playStatus.equals("PAUSED_PLAYBACK")) {
        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
        if (GlobalConstant.coverRotationEnabled) {
          applyRotationState(2);
        }
      } else {
        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
        if (GlobalConstant.coverRotationEnabled) {
          applyRotationState(4);
        }
      }
      setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_main);
      setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main);
    } else {
      setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
    }
  }

  /**
   * The isSpotify check takes precedence over the Deezer check. The second isSpotify check
   * re-hides the shadows that showCoverHidden already hid.
   */
  private void updateCoverMode(DeviceInfoExt deviceInfoExt) {
    if (isSpotify()) {
      showCoverHidden();
    } else if (deviceInfoExt != null && "Deezer".equals(deviceInfoExt.getSourceName())) {
      showCoverDeezer();
    } else {
      showCoverNormal();
    }
    if (isSpotify()) {
      shadowImage.setVisibility(View.GONE);
      shadowPercentImage.setVisibility(View.GONE);
    }
  }

  /**
   * Alexa sources always load the cover url. Other sources show the default cover only when title,
   * artist and album are all empty.
   */
  private void updateSongCover(DeviceInfoExt deviceInfoExt) {
    LogsUtil.logVerbose("BasePlayView", "updateSongCover");
    if (deviceInfoExt.isAlexa()) {
      LogsUtil.logVerbose("BasePlayView", "updateSongCover --- isAlexaOrPandora");
      loadCover(deviceInfoExt.albumInfo.albumArtUri);
    } else if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) &&
        TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) &&
        TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
      showDefaultCover();
    } else {
      loadCover(deviceInfoExt.albumInfo.albumArtUri);
    }
  }

  /**
   * Looks up every view in rootView; styleSeekBars runs last because it needs both seek bars and
   * resources.
   */
  public void bindViews() {
    collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
    circleCover = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
    rotateCover = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);
    ihrCover = (ImageView) rootView.findViewById(R.id.vihr_img);
    sourceIcon = (ImageView) rootView.findViewById(R.id.vsource);
    subSourceIcon = (ImageView) rootView.findViewById(R.id.vsubsource);
    qualityText = (TextView) rootView.findViewById(R.id.vquality);
    songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
    shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
    shadowPercentImage = (ImageView) rootView.findViewById(R.id.vshadow_percent);
    backButton = (Button) rootView.findViewById(R.id.vbtn_back);
    headerTitle = (TextView) rootView.findViewById(R.id.vtitle);
    imageContainer = (RelativeLayout) rootView.findViewById(R.id.rl_images);
    if (backButton != null) {
      backButton.setText(SkinResourcesUtils.resolveString("app_title"));
    }
    timeTick = (TextView) rootView.findViewById(R.id.vsong_timetick);
    timeTotal = (TextView) rootView.findViewById(R.id.vsong_timetotal);
    timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
    playModeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
    prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
    playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
    nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
    moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
    contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
    singerNameText = (TextView) rootView.findViewById(R.id.vsinger_name);
    songNameText = (TextView) rootView.findViewById(R.id.vsong_name);
    volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
    volumeBarImage = (ImageView) rootView.findViewById(R.id.vvolume_bar);
    volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
    favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
    songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);
    styleSeekBars();
  }

  /**
   * Requires bindViews to have run. The root view consumes all touches, and a global-layout
   * listener sizes the covers once the time box has been measured.
   */
  public void bindListeners() {
    collapseButton.setOnClickListener(clickListener);
    moreButton.setOnClickListener(clickListener);
    playModeButton.setOnClickListener(clickListener);
    nextButton.setOnClickListener(clickListener);
    playButton.setOnClickListener(clickListener);
    prevButton.setOnClickListener(clickListener);
    backButton.setOnClickListener(clickListener);
    contentLayout.setOnClickListener(clickListener);
    songListButton.setOnClickListener(clickListener);
    favoriteButton.setOnClickListener(clickListener);
    headerTitle.setOnClickListener(clickListener);
    timeSeekBar.setOnSeekBarChangeListener(seekBarListener);
    volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListenerImpl(volumeListener));
    rootView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        // Consume touches so they do not reach views behind this page.
        return true;
      }
    });
    volumeBox.setOnTouchListener(volumeBoxTouchListener);
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      // -1 means not yet measured. The first layout pass records the time box height and resizes
      // the covers; later passes do nothing, though the listener stays registered.
      int timeBoxHeight = -1;

      @Override public void onGlobalLayout() {
        if (timeBoxHeight == -1) {
          timeBoxHeight = songTimeBox.getHeight();
          resizeCovers(timeBoxHeight);
        }
      }
    });
  }

  /**
   * coverSize is 0.9666667 of getCoverAreaSize. The rotating and square covers get coverSize on
   * each side, and the circle cover 0.65 of it. For example, an area of 600 px gives covers of 580
   * px and a circle of 377 px.
   */
  private void resizeCovers(int timeBoxHeight) {
    if (getActivity() == null) {
      return;
    }
    int coverSize = (int) (0.9666667f * getCoverAreaSize());
    RelativeLayout.LayoutParams rotateParams = (RelativeLayout.LayoutParams) rotateCover.getLayoutParams();
    rotateParams.height = coverSize;
    rotateParams.width = rotateParams.height;
    rotateCover.setLayoutParams(rotateParams);
    RelativeLayout.LayoutParams ihrParams = (RelativeLayout.LayoutParams) ihrCover.getLayoutParams();
    ihrParams.height = coverSize;
    ihrParams.width = ihrParams.height;
    ihrCover.setLayoutParams(ihrParams);
    RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams) circleCover.getLayoutParams();
    circleParams.height = (int) (coverSize * 0.65f);
    circleParams.width = circleParams.height;
    circleCover.setLayoutParams(circleParams);
  }

  // Height left for the cover once all other rows are laid out, capped by the screen width.
  private int getCoverAreaSize() {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    int height = displayMetrics.heightPixels;
    int width = displayMetrics.widthPixels;
    View header = rootView.findViewById(R.id.play_view_header);
    if (header != null) {
      height -= header.getHeight();
    }
    View sourceRow = rootView.findViewById(R.id.rl_source);
    if (sourceRow != null) {
      height -= sourceRow.getHeight();
    }
    View optionRow = rootView.findViewById(R.id.rl_option);
    if (optionRow != null) {
      height -= optionRow.getHeight();
    }
    if (songTimeBox != null) {
      height -= songTimeBox.getHeight();
    }
    View playControlRow = rootView.findViewById(R.id.rl_play_control);
    if (playControlRow != null) {
      height -= playControlRow.getHeight();
    }
    if (volumeBarImage != null) {
      // measure(0, 0) passes unspecified specs, so the bar's natural height is subtracted whether
      // or not the volume box is currently shown.
      volumeBarImage.measure(0, 0);
      height -= volumeBarImage.getMeasuredHeight();
    }
    // Example: a 1920 px screen with rows totalling 900 px, width_80 resolving to 160 and a 60 px
    // status bar leaves 800. On a 1080 px wide screen 800 is returned; if 1200 were left, width
    // minus width_40 would be returned.
    int available = height - resources.getDimensionPixelSize(R.dimen.width_80);
    // rootView's context is cast to Activity, so the view must have been inflated from an activity
    // context.
    SystemBarTintManager.SystemBarConfig barConfig = new SystemBarTintManager((Activity) rootView.getContext()).getConfig();
    if (barConfig != null) {
      int statusBarHeight = barConfig.getStatusBarHeight();
      barConfig.getNavigationBarHeight();
      available -= statusBarHeight;
    }
    return available > width ? width - resources.getDimensionPixelSize(R.dimen.width_40) : available;
  }

  /**
   * A master pushes the absolute volume to each slave through posted tasks, then sets its own. A
   * non-master changes volume only while wifiDisconnected is off.
   */
  private void setVolume(final int volume) {
    final DeviceItem device = getDeviceItem();
    if (device == null) {
      return;
    }
    DlnaServiceProvider dlnaServiceProvider = WAApplication.instance.getDlnaServiceProvider();
    int volumeDelta = volume - device.deviceInfoExt.getVolume();
    if (device.pendingSlave.equals("master")) {
      // Each slave's cached volume is set at once, while the SlaveDeviceAction call runs later
      // from the handler queue.
      for (final DeviceItem slave : WASlaveListDeviceManager.getInstance().getDevicesByGroup(device.uuid)) {
        slave.deviceInfoExt.getVolume();
        slave.deviceInfoExt.setVolume(volume);
        handler.post(new Runnable() {
          @Override public void run() {
            SlaveDeviceAction.setSlaveVolume(device, slave, volume);
          }
        });
      }
      // The master's own volume is set after all slave calls have been queued.
      device.deviceInfoExt.setVolume(volume);
      if (dlnaServiceProvider != null) {
        dlnaServiceProvider.setVolume(volume);
      }
    } else if (!WAApplication.instance.wifiDisconnected) {
      device.deviceInfoExt.setVolume(volume);
      if (dlnaServiceProvider != null) {
        dlnaServiceProvider.setVolume(volume);
      }
    }
  }

  private void setAutoSync(boolean autoSync) {
    this.autoSyncProgress = autoSync;
  }

  /**
   * Must run after bindViews, since it calls both circle views directly.
   */
  public void initCoverSmoothness() {
    rotateCover.setSmoothness(20);
    circleCover.setSmoothness(20);
    initRotation();
  }

  private void initRotation() {
  }

  /**
   * Called from the image loader's callbacks. The bitmap is cached synchronously, and the view
   * change is posted to the handler. A null cover shows the placeholder resource, so a failed load
   * still replaces the old picture.
   */
  private void showCover(final Bitmap cover, final ImageView imageTarget) {
    if (imageTarget == null || getActivity() == null) {
      return;
    }
    setCachedBitmap(cover);
    handler.post(new Runnable() {
      @Override public void run() {
        int placeholder = getPlaceholderRes();
        if (cover == null) {
          BigPictureLoader.loadResource(imageTarget, getActivity(), placeholder);
        } else {
          imageTarget.setImageBitmap(cover);
        }
      }
    });
  }

  /**
   * Also called from BlurBgThread, so the ImageView change is posted to the handler, while
   * setAlbumArt runs on the calling thread. A null bitmap loads the default cover resource into
   * the background.
   */
  private void showBlurBackground(final Bitmap cover) {
    if (getActivity() == null) {
      return;
    }
    if (handler == null) {
      return;
    }
    if (shadowImage == null) {
      return;
    }
    handler.post(new Runnable() {
      @Override public void run() {
        int defaultCoverRes = getDefaultCoverRes();
        if (cover == null) {
          BigPictureLoader.loadResource(shadowImage, getActivity(), defaultCoverRes);
        } else {
          shadowImage.setImageBitmap(cover);
        }
      }
    });
    setAlbumArt(cover);
  }

  /**
   * Modes 0, 1 and 2 map to list loop, single loop and shuffle. Mode 3 is written back as 2 with
   * the shuffle icon. Any other value is written back as 0, so DeviceInfoExt ends up holding a
   * mode this table knows.
   */
  private void updateRepeatMode(DeviceInfoExt deviceInfoExt) {
    if (playModeButton == null) {
      return;
    }
    switch (deviceInfoExt.getPlayMode()) {
      case 0:
        setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
        break;
      case 1:
        setPlayModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
        break;
      case 2:
        setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
        break;
      case 3:
        deviceInfoExt.setPlayMode(2);
        setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
        break;
      default:
        deviceInfoExt.setPlayMode(0);
        setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
    }
  }

  /**
   * Alternate table: modes 0, 2, 3 and 4 each have an icon. Every other value, including 1, is
   * written back as 0 with the list-loop icon.
   */
  private void updateRepeatModeAlt(DeviceInfoExt deviceInfoExt) {
    if (playModeButton == null) {
      return;
    }
    switch (deviceInfoExt.getPlayMode()) {
      case 0:
        setShuffleIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
        break;
      case 2:
        setShuffleIcon(R.drawable.select_icon_playtrl_cvtloopshufflelist);
        break;
      case 3:
        setShuffleIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
        break;
      case 4:
        setShuffleIcon(R.drawable.select_icon_playtrl_cvtloopsingle_x);
        break;
      default:
        deviceInfoExt.setPlayMode(0);
        setShuffleIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
    }
  }

  /**
   * Builds a three-layer drawable with the background, secondaryProgress and progress ids that a
   * SeekBar looks up. The progress layer is a ScaleDrawable scaled only in width, so the bar's
   * level sets how much of it shows. The old drawable's bounds are copied so the new one draws at
   * full size before the next layout.
   */
  private void styleSeekBars() {
    if (timeSeekBar != null) {
      ColorDrawable backgroundColor = new ColorDrawable(resources.getColor(R.color.gray));
      ColorDrawable secondaryColor = new ColorDrawable(resources.getColor(R.color.gray));
      ColorDrawable progressColor = new ColorDrawable(GlobalUIConfig.progressColor);
      ScaleDrawable progressScale = new ScaleDrawable(progressColor, Gravity.LEFT, 1.0f, -1.0f);
      LayerDrawable progressDrawable =
          new LayerDrawable(new Drawable[] { backgroundColor, secondaryColor, progressScale });
      progressDrawable.setId(0, android.R.id.background);
      progressDrawable.setId(1, android.R.id.secondaryProgress);
      progressDrawable.setId(2, android.R.id.progress);
      Rect bounds = timeSeekBar.getProgressDrawable().getBounds();
      timeSeekBar.setProgressDrawable(progressDrawable);
      timeSeekBar.getProgressDrawable().setBounds(bounds);
    }
    if (volumeSeekBar != null) {
      ColorDrawable backgroundColor = new ColorDrawable(resources.getColor(R.color.gray));
      ColorDrawable secondaryColor = new ColorDrawable(resources.getColor(R.color.gray));
      ColorDrawable progressColor = new ColorDrawable(GlobalUIConfig.progressColor);
      ScaleDrawable progressScale = new ScaleDrawable(progressColor, Gravity.LEFT, 1.0f, -1.0f);
      LayerDrawable progressDrawable =
          new LayerDrawable(new Drawable[] { backgroundColor, secondaryColor, progressScale });
      progressDrawable.setId(0, android.R.id.background);
      progressDrawable.setId(1, android.R.id.secondaryProgress);
      progressDrawable.setId(2, android.R.id.progress);
      Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
      volumeSeekBar.setProgressDrawable(progressDrawable);
      volumeSeekBar.getProgressDrawable().setBounds(bounds);
    }
  }

  /**
   * Ignores non-positive ids, a missing view and failed lookups; the skin wrapper is applied
   * before the drawable becomes the background.
   */
  private void setSourceIcon(int resId) {
    if (resId <= 0) {
      return;
    }
    if (sourceIcon == null) {
      return;
    }
    Drawable originDrawable = resources.getDrawable(resId);
    if (originDrawable == null) {
      return;
    }
    Drawable localDrawable = SkinResourcesUtils.wrapDrawable(originDrawable);
    if (localDrawable == null) {
      return;
    }
    if (-1 != -1) {
      localDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, localDrawable, -1);
    }
    if (localDrawable != null) {
      sourceIcon.setBackground(localDrawable);
    }
  }

  /**
   * Tints only when tintPlayIcons is set. A disabled view gets iconDisabledColor as its normal
   * color, read from isEnabled at call time, so enabled states must be set before icons are
   * refreshed.
   */
  private void setViewBackground(int resId, View v) {
    if (resId <= 0) {
      return;
    }
    if (v == null) {
      return;
    }
    Drawable originDrawable = resources.getDrawable(resId);
    if (originDrawable == null) {
      return;
    }
    Drawable localDrawable = SkinResourcesUtils.wrapDrawable(originDrawable);
    if (localDrawable == null) {
      return;
    }
    if (GlobalConstant.tintPlayIcons) {
      int normalColor = GlobalUIConfig.iconNormalColor;
      int pressedColor = GlobalUIConfig.iconPressedColor;
      if (!v.isEnabled()) {
        normalColor = GlobalUIConfig.iconDisabledColor;
      }
      ColorStateList stateList = SkinResourcesUtils.createColorStateList(normalColor, pressedColor);
      if (stateList != null) {
        localDrawable = SkinResourcesUtils.tintDrawableWithList(localDrawable, stateList);
      }
    }
    if (localDrawable != null) {
      v.setBackground(localDrawable);
    }
  }

  /**
   * Applies the drawable without the tinting the other control icons get.
   */
  private void setFavoriteBackground(int resId, int state) {
    if (resId <= 0) {
      return;
    }
    Drawable originDrawable = resources.getDrawable(resId);
    if (originDrawable == null) {
      return;
    }
    Drawable localDrawable = SkinResourcesUtils.wrapDrawable(originDrawable);
    if (localDrawable != null) {
      favoriteButton.setBackground(localDrawable);
    }
  }

  private void setMoreIcon(int resId) {
    setViewBackground(resId, moreButton);
  }

  private void setShuffleIcon(int resId) {
    setViewBackground(resId, playModeButton);
  }

  private void setPlayIcon(int resId) {
    setViewBackground(resId, playButton);
  }

  private void setPrevIcon(int resId) {
    setViewBackground(resId, prevButton);
  }

  /**
   * Without tintPlayIcons the next button keeps the drawable from its layout.
   */
  private void setNextIcon(int resId) {
    if (GlobalConstant.tintPlayIcons) {
      setViewBackground(resId, nextButton);
    }
  }

  private void setPlayModeIcon(int resId) {
    setViewBackground(resId, playModeButton);
  }

  /**
   * Writes the cover url into the shared albumInfo.playUri before checking. TuneIn queues are
   * checked as stations and all others as favorites. A disabled button always shows the none icon
   * (-1), whatever the lookup returned.
   */
  private void updateFavoriteButton(DeviceInfoExt deviceInfoExt) {
    boolean isFavorite = false;
    String queueType = deviceInfoExt.getSourceName();
    String trackUri = deviceInfoExt.getCoverUrl();
    AlbumInfo info = deviceInfoExt.albumInfo;
    info.playUri = trackUri;
    if (IPlayQueueTypeImpl.isTuneIn(queueType)) {
      isFavorite = albumInfoAction.isTuneInStation(info);
    } else {
      isFavorite = albumInfoAction.isFavorite(info);
    }
    if (favoriteButton.isEnabled()) {
      if (isFavorite) {
        setFavoriteState(favoriteOnState);
      } else {
        setFavoriteState(favoriteOffState);
      }
    } else {
      setFavoriteState(-1);
    }
  }

  /**
   * Values other than -1, 0 and 1 are ignored and leave the icon unchanged.
   */
  public void setFavoriteState(int state) {
    switch (state) {
      case -1:
        showFavoriteIcon(R.drawable.icon_favorite_none, -1);
        break;
      case 0:
        showFavoriteIcon(R.drawable.icon_favorite_f, favoriteOffState);
        break;
      case 1:
        showFavoriteIcon(R.drawable.icon_favorite_p, favoriteOnState);
        break;
    }
  }

  /**
   * AlbumMetadataUpdater callback. Only MessageAlbumObject data is handled. Each known type posts
   * one matching update step to the handler, using the device info captured on arrival. Cover-type
   * messages are ignored, and any other type posts a full refresh.
   */
  @Override public void update(Observable observable, final Object data) {
    if (getActivity() == null) {
      return;
    }
    if (handler == null) {
      return;
    }
    DeviceInfoExt deviceInfoExt = getDeviceInfo();
    if (deviceInfoExt == null) {
      LogsUtil.logInfo("vfrag", "deviceInfoExt==>null ");
      return;
    }
    if (data instanceof MessageAlbumObject) {
      MessageAlbumType type = ((MessageAlbumObject) data).getType();
      if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
        handler.post(new Runnable() {
          @Override public void run() {
            updateSongInfo(deviceInfoExt, "from onUpdate");
          }
        });
      } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
        handler.post(new Runnable() {
          @Override public void run() {
            updateTimeProgress(deviceInfoExt);
          }
        });
      } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
        handler.post(new Runnable() {
          @Override public void run() {
            updatePlayState(deviceInfoExt);
          }
        });
      } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
        handler.post(new Runnable() {
          @Override public void run() {
            updateVolumeProgress(deviceInfoExt);
          }
        });
      } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
        handler.post(new Runnable() {
          @Override public void run() {
            updateHeaderTitle();
            if (getActivity() != null) {
              getActivity().sendBroadcast(new Intent("ct header alias"));
              getActivity().sendBroadcast(new Intent("bottom alias"));
            }
          }
        });
      } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) ||
          type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
      } else {
        handler.post(new Runnable() {
          @Override public void run() {
            LogsUtil.logVerbose("IHeartRadioPlayView", "update updateUIAll");
            updateUIAll();
          }
        });
      }
    }
  }

  /**
   * Substring checks run top to bottom and the first match wins; for example, a name containing
   * "MyFavouriteQueue" gets the DLNA icon. A null name returns the default. A blank name is mapped
   * by track source instead, and a non-blank name that matches nothing keeps the DLNA default.
   */
  private int getSourceIconRes(DeviceInfoExt di) {
    int defaultSourceRes = R.drawable.icon_source_type_dlna;
    int icon = defaultSourceRes;
    String name = di.getSourceName();
    String ts = di.getTrackSource();
    if (name == null) {
      return icon;
    }
    if (name.contains("_RemoteLocal")) {
      icon = R.drawable.icon_source_type_phone;
    } else if (name.contains("USBDiskQueue")) {
      icon = R.drawable.icon_source_type_usb;
    } else if (name.contains("MyFavouriteQueue")) {
      icon = R.drawable.icon_source_type_dlna;
    } else if (name.equalsIgnoreCase("RadioNet")) {
      icon = R.drawable.sourcemanage_sourcehome_025_selected;
    } else if (name.contains(IPlayQueueType.tianTianName)) {
      icon = R.drawable.sourcemanage_sourcehome_004_selected;
    } else if (name.contains(IPlayQueueType.ttpodSearchName)) {
      icon = R.drawable.sourcemanage_sourcehome_004_selected;
    } else if (name.contains("TuneIn")) {
      icon = R.drawable.sourcemanage_sourcehome_006_selected;
    } else if (name.contains("vTuner")) {
      icon = R.drawable.sourcemanage_sourcehome_018_selected;
    } else if (name.contains("Douban")) {
      icon = R.drawable.sourcemanage_sourcehome_007_selected;
    } else if (name.contains("Pandora")) {
      icon = R.drawable.sourcemanage_sourcehome_005_selected;
      // Pandora played through Alexa gets its own icon; any other Pandora track source keeps the
      // generic Pandora icon.
      if (ts != null) {
        if (ts.toUpperCase().equals("ALEXA_PANDORA")) {
          icon = R.drawable.sourcemanage_sourcehome_pandora_026;
        }
      }
    } else if (name.contains("Ximalaya")) {
      icon = R.drawable.sourcemanage_sourcehome_009_selected;
    } else if (name.toUpperCase().contains("SPOTIFY")) {
      icon = R.drawable.spotify_logo;
    } else if (name.contains("iHeartRadio")) {
      icon = R.drawable.sourcemanage_sourcehome_008_selected;
    } else if (IPlayQueueTypeImpl.isQPlay(name)) {
      icon = R.drawable.sourcemanage_sourcehome_012_selected;
    } else if (name.contains("Qingtingfm")) {
      icon = R.drawable.sourcemanage_sourcehome_011_selected;
    } else if (name.contains("QPLAY")) {
      icon = R.drawable.sourcemanage_sourcehome_012_selected;
    } else if (name.contains("Tidal")) {
      icon = R.drawable.sourcemanage_sourcehome_013_selected;
    } else if (name.contains("Rhapsody")) {
      icon = R.drawable.sourcemanage_sourcehome_016_selected;
    } else if (name.contains("AldiLife")) {
      icon = R.drawable.sourcemanage_sourcehome_aldi_selected;
    } else if (name.contains("Qobuz")) {
      icon = R.drawable.sourcemanage_sourcehome_022_selected;
    } else if (name.contains("Deezer")) {
      icon = R.drawable.deezer_logo;
    } else {
      // Only a blank source name reaches the track-source table; the track source is dereferenced
      // here without a null check.
      if (name.trim().length() == 0) {
        if (ts.equals("AIRPLAY")) {
          icon = R.drawable.icon_source_type_airplay;
        } else if (ts.equals("BLUETOOTH")) {
          icon = R.drawable.icon_source_type_bt;
        } else if (ts.equals("LINE-IN")) {
          icon = R.drawable.icon_source_type_line_in;
        } else if (ts.equals("SECORD_LINEIN")) {
          icon = R.drawable.sourcemanage_sourcehome_linein2_selected;
        } else if (ts.toUpperCase().equals("FM")) {
          icon = R.drawable.sourcemanage_sourcehome_radio_selected;
        } else if (ts.equals("SONGLIST-LOCAL_TF")) {
          icon = R.drawable.icon_source_type_usb;
        } else if (ts.equals("OPTICAL")) {
          icon = R.drawable.icon_source_type_optical;
        } else if (ts.toUpperCase().equals("UDISK")) {
          icon = R.drawable.icon_source_type_usb;
        } else if (ts.toUpperCase().equals("SPOTIFY")) {
          icon = R.drawable.spotify_logo;
        } else if (IPlayQueueTypeImpl.isAliRpc(ts)) {
          icon = R.drawable.icon_source_type_alirpc;
        } else if (ts.toUpperCase().equals("ALEXA_PANDORA")) {
          icon = R.drawable.sourcemanage_sourcehome_pandora_026;
        } else if (ts.toUpperCase().equals("RCA")) {
          icon = R.drawable.icon_menu_rcaf;
        } else {
          icon = R.drawable.icon_source_type_dlna;
        }
      }
    }
    return icon;
  }

  /**
   * Always returns the same launch image, used behind blurred backgrounds when no cover is
   * available.
   */
  public int getDefaultCoverRes() {
    if (getDeviceInfo() == null) {
    }
    return R.drawable.launchflow_launchimage_001_an;
  }

  /**
   * Uses the isSpotify placeholder only when device info exists and isSpotify is true; otherwise
   * the standard placeholder.
   */
  public int getPlaceholderRes() {
    DeviceInfoExt deviceInfoExt = getDeviceInfo();
    if (deviceInfoExt == null) {
      return R.drawable.audioplay_playhome_001;
    }
    if (isSpotify()) {
      return R.drawable.audioplay_playhome_001_spotify;
    }
    return R.drawable.audioplay_playhome_001;
  }

  private void showFavoriteIcon(int resId, int state) {
    if (resId > 0) {
      setFavoriteBackground(resId, state);
    }
  }

  /**
   * Posts the change so that callers on other threads, such as the vTuner callbacks, do not touch
   * the view directly. Nothing happens when there is no handler.
   */
  void updateFavoriteIcon(boolean isFavorite) {
    if (handler == null) {
      return;
    }
    handler.post(new Runnable() {
      @Override public void run() {
        if (isFavorite) {
          showFavoriteIcon(R.drawable.icon_favorite_p, favoriteOnState);
        } else {
          showFavoriteIcon(R.drawable.icon_favorite_f, favoriteOffState);
        }
      }
    });
  }

  /**
   * Mode 0: shadows plus the circle and rotating covers; the square cover is hidden.
   */
  private void showCoverNormal() {
    coverMode = 0;
    shadowImage.setVisibility(View.VISIBLE);
    shadowPercentImage.setVisibility(View.VISIBLE);
    rotateCover.setVisibility(View.VISIBLE);
    circleCover.setVisibility(View.VISIBLE);
    ihrCover.setVisibility(View.GONE);
  }

  /**
   * Mode 1: shadows plus the square cover; both round covers are hidden.
   */
  private void showCoverDeezer() {
    coverMode = 1;
    shadowImage.setVisibility(View.VISIBLE);
    shadowPercentImage.setVisibility(View.VISIBLE);
    rotateCover.setVisibility(View.GONE);
    circleCover.setVisibility(View.GONE);
    ihrCover.setVisibility(View.VISIBLE);
  }

  /**
   * Mode 2: only the square cover remains, with both shadows hidden.
   */
  private void showCoverHidden() {
    coverMode = 2;
    shadowImage.setVisibility(View.GONE);
    shadowPercentImage.setVisibility(View.GONE);
    rotateCover.setVisibility(View.GONE);
    circleCover.setVisibility(View.GONE);
    ihrCover.setVisibility(View.VISIBLE);
  }

  /**
   * useDefaultImage turns repeated calls into no-ops until loadCover clears it. defaultImageName
   * is cleared so loadCover's same-url check stops matching the previous url. With coverMode -1 no
   * cover view is set, but the background still gets the default image.
   */
  private void showDefaultCover() {
    if (useDefaultImage) {
      return;
    }
    useDefaultImage = true;
    defaultImageName = "";
    LogsUtil.logVerbose("BasePlayView", "showDefCover");
    final ImageView imageTarget;
    if (coverMode == 0) {
      imageTarget = circleCover;
    } else if (coverMode != 1 && coverMode != 2) {
      imageTarget = null;
    } else {
      imageTarget = ihrCover;
    }
    handler.post(new Runnable() {
      @Override public void run() {
        if (imageTarget != null) {
          imageTarget.setImageResource(getPlaceholderRes());
        }
        int defaultCoverRes = getDefaultCoverRes();
        BigPictureLoader.loadResource(shadowImage, getActivity(), defaultCoverRes);
      }
    });
    setAlbumArt(null);
  }

  /**
   * Acts only in coverMode 0, where the round covers are shown. Codes: 1 starts, 2 pauses, 3
   * cancels and 4 resets the rotation of both round covers, on the handler's thread.
   */
  private void applyRotationState(final int state) {
    if (coverMode != 0 || handler == null) {
      return;
    }
    handler.post(new Runnable() {
      @Override public void run() {
        switch (state) {
          case 1:
            if (circleCover != null) {
              circleCover.roatateStart();
            }
            if (rotateCover != null) {
              rotateCover.roatateStart();
            }
            break;
          case 2:
            if (circleCover != null) {
              circleCover.roatatePause();
            }
            if (rotateCover != null) {
              rotateCover.roatatePause();
            }
            break;
          case 3:
            if (circleCover != null) {
              circleCover.roatateCancel();
            }
            if (rotateCover != null) {
              rotateCover.roatateCancel();
            }
            break;
          case 4:
            if (circleCover != null) {
              circleCover.resetRoatate();
            }
            if (rotateCover != null) {
              rotateCover.resetRoatate();
            }
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * vTuner branch of the remove confirmation. After a token is fetched it calls
   * VTunerHttpRequestAction.removeFavorite; every outcome hides the loading indicator and shows
   * the not-favorite icon, and each error also shows a toast.
   */
  private void addToVTunerFavorites(final long favoriteId) {
    VTunerHttpRequestAction.fetchToken(new IVTunerTokenCallback() {
      @Override public void onSuccess() {
        VTunerHttpRequestAction.removeFavorite(favoriteId, new IVTunerTokenCallback() {
          @Override public void onSuccess() {
            WAApplication.instance.showLoading(getActivity(), false, null);
            updateFavoriteIcon(false);
          }

          @Override public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            updateFavoriteIcon(false);
            WAApplication.instance.showToast(getActivity(), true,
                SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
          }
        });
      }

      @Override public void onError(Throwable error) {
        WAApplication.instance.showLoading(getActivity(), false, null);
        updateFavoriteIcon(false);
        WAApplication.instance.showToast(getActivity(), true,
            SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
      }
    });
  }

  /**
   * Douban branch of the remove confirmation: it records "unlike_song" for songId2. The loading
   * indicator gets a 30 000 ms fallback hide, but both callbacks clear the whole handler queue,
   * which removes that fallback too. Success shows the off icon through the handler; an error
   * restores the on icon and shows a toast.
   */
  private void addDoubanFavorite(final DoubanAlbumInfo albumInfo) {
    DoubanSetSongsRecordProxy proxy = new DoubanSetSongsRecordProxy();
    WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Please_wait"));
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        WAApplication.instance.showLoading(getActivity(), false, null);
      }
    }, 30 * 1000);
    proxy
        .setSongsRecord(albumInfo.songId2, "unlike_song", new DoubanSetSongsRecordProxy.IDoubanSetSongsRecordListener() {
          @Override public void onSuccess() {
            if (getActivity() != null) {
              WAApplication.instance.showLoading(getActivity(), false, null);
              if (handler != null) {
                handler.removeCallbacksAndMessages(null);
              }
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override public void run() {
                    setFavoriteState(favoriteOffState);
                  }
                });
              }
            }
          }

          @Override public void onError(Throwable error) {
            if (getActivity() != null) {
              WAApplication.instance.showLoading(getActivity(), false, null);
              if (handler != null) {
                handler.removeCallbacksAndMessages(null);
              }
              setFavoriteState(favoriteOnState);
              WAApplication.instance.showToast(getActivity(), true,
                  SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
          }
        });
  }

  /**
   * A url equal to the last requested one returns early. The url is recorded as current before
   * loading, so a callback whose url no longer matches is dropped; for example, if A then B are
   * requested and A finishes last, A is ignored. With coverMode -1 there is no target view, so
   * showCover returns early while the blur still runs.
   */
  private void loadCover(String coverUrl) {
    if (coverUrl != null && coverUrl.equals(defaultImageName)) {
      return;
    }
    useDefaultImage = false;
    defaultImageName = coverUrl;
    ImageView imageView = null;
    if (coverMode == 0) {
      imageView = circleCover;
    } else if (coverMode == 1 || coverMode == 2) {
      imageView = ihrCover;
    }
    final ImageView imageViewTarget = imageView;
    // Keeps the memory cache, decodes as a bitmap, caches the source image on disk, and uses the
    // placeholder both while loading and on error.
    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
        .setAsBitmap(true)
        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
        .setPlaceHolderResId(getPlaceholderRes())
        .setErrorResId(getPlaceholderRes())
        .build();
    GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), coverUrl, config, new BitmapLoadingListener() {
      @Override public void onSuccess(Bitmap bitmap) {
        if (TextUtils.equals(coverUrl, defaultImageName)) {
          showCover(bitmap, imageViewTarget);
          if (blurEnabled) {
            new BlurBgThread(bitmap).start();
          }
        }
      }

      @Override public void onError() {
        if (TextUtils.equals(coverUrl, defaultImageName)) {
          showCover(null, imageViewTarget);
          showBlurBackground(null);
        }
      }
    });
  }

  /**
   * TuneIn branch of the remove confirmation: it removes the station through removeTuneInStation
   * and shows the off icon.
   */
  private void addFavorite(AlbumInfo info) {
    albumInfoAction.removeTuneInStation(info);
    setFavoriteState(favoriteOffState);
  }

  /**
   * Removes the entry and shows the off icon without waiting for a result.
   */
  private void removeFavorite(AlbumInfo info) {
    albumInfoAction.removeFavorite(info);
    setFavoriteState(favoriteOffState);
  }

  /**
   * An entry that is already a favorite only gets a confirmation dialog, with favoriteId 0.
   * Otherwise the entry is added directly, and the toast and icon follow the boolean that
   * addFavorite returns.
   */
  private void toggleFavorite(String queueType, AlbumInfo info) {
    if (albumInfoAction.isFavorite(info)) {
      showConfirmDialog(queueType, info, 0);
    } else {
      if (albumInfoAction.addFavorite(info)) {
        WAApplication.instance
            .showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_collect_success"));
        setFavoriteState(favoriteOnState);
      } else {
        WAApplication.instance.showToast(getActivity(), true,
            SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
      }
    }
  }

  /**
   * Runs after the user confirms removal. Remote-local queues and unmatched queues both use
   * removeFavorite. The Douban branch casts info, so a Douban queue must carry a DoubanAlbumInfo.
   */
  private void performFavoriteAction(String queueType, AlbumInfo info, long favoriteId) {
    if (IPlayQueueTypeImpl.isRemoteLocal(queueType)) {
      removeFavorite(info);
    } else if (IPlayQueueTypeImpl.isDouban(queueType)) {
      addDoubanFavorite((DoubanAlbumInfo) info);
    } else if (IPlayQueueTypeImpl.isTuneIn(queueType)) {
      addFavorite(info);
    } else if (IPlayQueueTypeImpl.isVTuner(queueType)) {
      addToVTunerFavorites(favoriteId);
    } else {
      removeFavorite(info);
    }
  }

  /**
   * TuneIn queues get a station-specific prompt that includes the title; other queues get a
   * generic remove prompt. Confirm dismisses the dialog before the action runs; cancel only
   * dismisses.
   */
  private void showConfirmDialog(final String queueType, final AlbumInfo info, final long favoriteId) {
    final DlgLinkWarning dialog = new DlgLinkWarning(getContext());
    if (IPlayQueueTypeImpl.isTuneIn(queueType)) {
      dialog.setAliasText(SkinResourcesUtils.resolveString("playview_Confirm_to_cancel_collection_of_stations")
          + ": " + info.title);
    } else {
      dialog.setAliasText(SkinResourcesUtils.resolveString("playview_Remove_from_the_list_"));
    }
    dialog.setAliasColor(WAApplication.instance.getResources().getColor(R.color.black));
    dialog.setButtonTexts(SkinResourcesUtils.resolveString("playview_Cancel"),
        SkinResourcesUtils.resolveString("devicelist_Confirm"));
    dialog.setListener(new DlgLinkWarning.ILinkWarningListener() {
      @Override public void onConfirm(Dialog dlg) {
        dialog.dismiss();
        performFavoriteAction(queueType, info, favoriteId);
      }

      @Override public void onCancel(Dialog dlg) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Blurs the loaded cover off the main thread. A new thread starts for each successful load, and
   * the result is handed to showBlurBackground, which posts the view change.
   */
  class BlurBgThread extends Thread {
    private Bitmap bitmap;

    BlurBgThread(Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    @Override public void run() {
      super.run();
      if (bitmap == null) {
        return;
      }
      // Stops without blurring once the fragment is detached, because FastBlur needs the activity.
      if (getActivity() == null) {
        return;
      }
      Bitmap blurred = FastBlur.blur(bitmap, getActivity());
      showBlurBackground(blurred);
    }
  }

  /**
   * Stops discovery but keeps the manager, so the next startDeviceDiscovery reuses it; onDestroy
   * releases it.
   */
  @Override public void onStop() {
    super.onStop();
    if (discoveryManager != null) {
      discoveryManager.stopLanDiscovery();
    }
  }

  /**
   * Pretty-prints for the verbose logs, with HTML escaping off so characters such as < and = stay
   * readable.
   */
  private static String toJson(Object object) {
    return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(object);
  }
}
