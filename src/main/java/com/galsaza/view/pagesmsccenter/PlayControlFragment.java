/*
 * Drives the now-playing screen for the app's current device: it fills in titles, source icon,
 * cover art, elapsed time, volume and which buttons can be used from that device's DeviceInfoExt,
 * and turns taps and drags into calls on the current DlnaServiceProvider. Updates arrive two ways:
 * through playReceiver, registered in onResume and unregistered in onPause, and through update(),
 * which observes AlbumMetadataUpdater from onCreate to onDestroy; both end in updateUIAll or in
 * one of the narrower update methods. User actions write the new value into DeviceInfoExt at once,
 * ahead of any reply from the device, and reset or mark pending the timers it holds. The shared
 * handler is the queue that network, observer and blur callbacks post their view changes through,
 * and cachedAlbumInfo with coverUrl keep a cover from being fetched again for the same track or
 * URL. onCreateView must run initViews, bindListeners and setupLayout in that order, since the
 * later two use the views the first one finds.
 */
package com.galsaza.view.pagesmsccenter;

import android.annotation.TargetApi;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.galsaza.action.skin.ISkinUpdateWisound;
import com.galsaza.action.skin.SkinInstaller;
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
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.delayvolume.ISendVolumeListener;
import com.galsaza.service.delayvolume.VolumeSeekListenerImpl;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class PlayControlFragment extends BasePlayView implements ISkinUpdateWisound, IInitView, Observer {
	/**
	 * Bundle keys for messages to handler: changeVolumeKey, sendVolumeKey and closeVolumeKey are
	 * boolean flags that pick a branch in handleMessage, checked in that order, while deviceKey
	 * and volumeKey carry the DeviceItem and the int volume of a send-volume message.
	 */
	static String changeVolumeKey = "change volume";
	static String sendVolumeKey = "send volume";
	static String deviceKey = "device";
	static String volumeKey = "volume";
	private static String closeVolumeKey = "close volume window";
	TextView songNameText;
	TextView singerNameText;
	SeekBar volumeSeekBar;
	ImageView channelBar;
	ImageView volumeBarIcon;
	LinearLayout moreBar;
	ImageView favoriteButton;
	ImageView songListButton;
	/**
	 * Favorite store used for both the local favorites list and the TuneIn station list; it is
	 * created in onCreate, so it exists before any click or refresh reads it.
	 */
	AlbumInfoAction albumInfoAction;
	LinearLayout volumeBox;
	RelativeLayout headerLayout;
	View rootView;
	RelativeLayout coverBox;
	ImageView shadowView;
	private TextView titleText;
	Drawable mutedThumbDrawable;
	Drawable unmutedThumbDrawable;
	private Drawable repeatOffDrawable;
	private Drawable repeatOneDrawable;
	private Drawable repeatAllDrawable;
	Button backButton;
	ImageView playModeButton;
	ImageView backImage;
	Button collapseButton;
	ImageView sourceIcon;
	TextView sourceTitle;
	RelativeLayout timeBox;
	ProgressBar timeProgressBar;
	TextView timeTickText;
	TextView timeTotalText;
	SeekBar timeSeekBar;
	ImageView playModeView;
	ImageView moreButton;
	ImageView prevButton;
	ImageView nextButton;
	ImageView playButton;
	/**
	 * Square cover shown instead of the two round covers while isSpotify() is true;
	 * showMiddleCover and showRotatingCover switch between the two layouts.
	 */
	ImageView middleImage = null;
	TextView albumNameText;
	TextView qualityText = null;
	private ImageView aroSourceIcon = null;
	RelativeLayout volumeLayout = null;
	/**
	 * The two round cover views; setUserVisibleHint pauses and resets their rotation when the page
	 * is hidden, and updatePlayButton pauses it for each status it recognises.
	 */
	CircleImageView rotateCover = null;
	CircleImageView circleCover = null;
	ImageView ihrImage = null;
	/**
	 * Set by initViews; buildThumbTint, setFavoriteIcon, setPlayModeIcon and setupSeekBarStyle
	 * read colors and drawables from it, so none of them may run before initViews.
	 */
	Resources resources = null;
	/**
	 * bubbleContainer holds the per-device volume rows and bubbleVolumeContainer is the panel
	 * around them; initViews starts the panel as GONE, and the close paths empty the rows and hide
	 * the panel together.
	 */
	private RelativeLayout bubbleContainer = null;
	private RelativeLayout bubbleVolumeContainer = null;
	/**
	 * Handler on the looper of the thread that builds the fragment; network, observer and blur
	 * callbacks post their view work through it, and handleMessage reads the flags in each
	 * message's Bundle.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Change-volume messages re-run checkVolumeBubbleHide, which posts another one every
			// 10 ms until six seconds have passed since lastVolumeChangeTime.
			if (bundle.getBoolean(changeVolumeKey)) {
				checkVolumeBubbleHide();
			} else if (bundle.getBoolean(sendVolumeKey)) {
				// The target device rides in the Bundle as a Serializable, so applyVolume receives
				// the object stored under deviceKey together with the int under volumeKey.
				DeviceItem device = (DeviceItem) bundle.getSerializable(deviceKey);
				int volume = bundle.getInt(volumeKey);
				applyVolume(device, volume);
			} else if (bundle.getBoolean(closeVolumeKey)) {
				// Close message: empties the bubble rows and, if the volume panel is on screen,
				// hides it and re-enables moreButton.
				if (bubbleContainer != null) {
					bubbleContainer.removeAllViews();
				}

				if (bubbleVolumeContainer.isShown()) {
					moreButton.setEnabled(true);
					bubbleVolumeContainer.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Tracks whether playReceiver is registered, so onResume registers it once and onPause
	 * unregisters only what was registered; unregistering a receiver that is not registered
	 * throws.
	 */
	boolean receiverRegistered = false;
	View.OnTouchListener volumeTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// keep the parent from intercepting touches on the volume box
			view.getParent().requestDisallowInterceptTouchEvent(true);
			// Returning false leaves the event unconsumed, so the volume seek bar inside the box
			// still receives the drag.
			return false;
		}
	};

	/**
	 * Calls toggleTopBar, not hideTopBar, so it flips whatever state the header is in when it
	 * fires; toggleTopBar and hideTopBar both remove it from the handler before changing
	 * topBarExpanded, and it is queued by toggleTopBar on opening and by onSeekFinished.
	 */
	Runnable hideVolumeRunnable = new Runnable() {
		@Override
		public void run() {
			toggleTopBar();
		}
	};

	/**
	 * Volume drag callbacks, wrapped by VolumeSeekListenerImpl in bindListeners; sendVolume
	 * forwards each value it is handed to setGroupVolume, and the start and finish hooks hold and
	 * re-arm the header's auto-toggle.
	 */
	ISendVolumeListener volumeListener = new ISendVolumeListener() {
		@Override
		public void sendVolume(int volume) {
			setGroupVolume(volume);
		}

		@Override
		public void onSeekFinished() {
			DeviceItem currentDevice = WAApplication.instance.currentDevice;
			if (currentDevice != null) {
				// After a drag the device's volumeTimer leaves pending state and restarts, the
				// inverse of what onSeekProgress does while the thumb moves.
				currentDevice.deviceInfoExt.volumeTimer.setPending(false);
				currentDevice.deviceInfoExt.volumeTimer.reset();
			}
			// Tells every receiver of this action to redraw its drag UI, then queues the header
			// toggle five seconds out; onSeekStarted removed the earlier one so the panel stayed
			// open during the drag.
			WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
			handler.postDelayed(hideVolumeRunnable, 5000);
		}

		@Override
		public void onSeekStarted() {
			// Cancels any queued toggle so the panel cannot close under the finger while the
			// volume is being dragged.
			handler.removeCallbacks(hideVolumeRunnable);
		}

		@Override
		public void onSeekProgress() {
			// Each progress step marks volumeTimer pending and restarts it; the flag stays set
			// until onSeekFinished clears it.
			DeviceItem currentDevice = WAApplication.instance.currentDevice;
			if (currentDevice != null) {
				currentDevice.deviceInfoExt.volumeTimer.setPending(true);
				currentDevice.deviceInfoExt.volumeTimer.reset();
			}
		}
	};

	/**
	 * False while the finger is on the time seek bar; updateTimeDisplay then leaves the thumb
	 * alone, so playback ticks do not pull it away from the user's drag.
	 */
	private boolean allowProgressUpdate = true;

	SeekBar.OnSeekBarChangeListener timeSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Blocks thumb updates, bumps the provider's event skip and resets its position skip,
			// then marks tickTimer and positionTimer pending until onStopTrackingTouch releases
			// them.
			setAllowProgressUpdate(false);
			DlnaServiceProvider provider = WAApplication.instance.getCurrentDlnaServiceProvider();
			if (provider != null) {
				provider.incrementEventSkip();
				provider.resetPositionSkip();
				DeviceInfoExt deviceInfoExt = getDeviceInfo();
				if (deviceInfoExt != null) {
					deviceInfoExt.tickTimer.setPending(true);
					deviceInfoExt.positionTimer.setPending(true);
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress is in seconds: updateTimeDisplay sets the bar's max to the track duration
			// and its progress to the position, and the value goes to seekToSeconds as it is.
			long seekPosition = timeSeekBar.getProgress();

			try {
				DlnaServiceProvider provider = WAApplication.instance.getCurrentDlnaServiceProvider();
				if (provider != null) {
					// seeking to the very end skips to the next track
					if (seekPosition != 0 && seekPosition == timeSeekBar.getMax()) {
						// For example with max 240, releasing at 240 sends playNext and releasing
						// at 239 sends seekToSeconds(239); the non-zero test keeps a track of
						// length 0, whose max is also 0, from skipping when released at 0.
						provider.playNext();
					} else {
						provider.seekToSeconds((int) seekPosition);
					}

					provider.incrementEventSkip();
					provider.resetPositionSkip();
				}
			} catch (Exception e) {

			} finally {
				// The finally block runs even when the provider call throws, so thumb updates are
				// re-enabled and both timers released in every case, and the tick label and cached
				// position show the requested time at once.
				timeTickText.setText(DlnaPlayerStatus.formatDuration(seekPosition));
				DeviceInfoExt deviceInfoExt = getDeviceInfo();
				setAllowProgressUpdate(true);
				if (deviceInfoExt != null) {
					deviceInfoExt.setPosition(seekPosition);
					deviceInfoExt.positionTimer.reset();
					deviceInfoExt.positionTimer.setPending(false);
					deviceInfoExt.tickTimer.setPending(false);
				}
			}
		}
	};
	/**
	 * Millisecond timestamps for the six-second window that checkVolumeBubbleHide measures.
	 */
	long lastVolumeChangeTime = 0;
	long currentVolumeTime = 0;
	int playModeIndex = 0;
	/**
	 * Time of the last song-list tap that opened CurrPlayListActivity, used for the one-second
	 * debounce in clickListener.
	 */
	long lastSongListClickTime = 0;
	/**
	 * One listener for every button wired in bindListeners; it tells them apart by view identity
	 * and returns at once when there is no current device, so each branch may assume deviceItem
	 * and its deviceInfoExt are set.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DeviceItem deviceItem = WAApplication.instance.currentDevice;
			if (deviceItem == null || view == null) {
				return;
			}
			DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
			if (view == playModeView) {
				// The shuffle-style cycle over modes 0, 2, 3 and 4 applies while isSpotify() is
				// true; otherwise the three-step repeat cycle over 0, 1 and 2.
				if (isSpotify())
					cycleShuffleMode();
				else
					cycleRepeatMode();
			} else if (view == prevButton) {
				// Previous is sent only when channelTimer reports ready, and the timer is reset
				// first, so further taps are dropped until it reports ready again.
				if (deviceItem.deviceInfoExt.channelTimer.isReady()) {
					deviceItem.deviceInfoExt.channelTimer.reset();
					DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
					provider.playPrevious();
				}
			} else if (view == nextButton) {
				// For a Deezer station, a positive skipLimit shows the subscribe dialog instead of
				// skipping, a limit of zero or less skips, and an albumInfo of another type sends
				// nothing; every other source skips straight away.
				if (deviceInfoExt.getSourceName().equals("Deezer") && deviceInfoExt.getTrackSource().equals("STATION-NETWORK")) {
					Object albumInfo = deviceInfoExt.albumInfo;
					if (albumInfo instanceof DeezerAlbumInfo) {
						DeezerAlbumInfo deezerInfo = (DeezerAlbumInfo) albumInfo;
						LogsUtil.logVerbose("Deezer", "Deezer skiplimit:" + deezerInfo.skipLimit);
						if (deezerInfo.skipLimit > 0) {
							showDeezerSkipDialog();
						} else {
							DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
							provider.playNext();
						}

					}
				} else {
					DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
					provider.playNext();
				}
			} else if (view == moreButton) {
				toggleTopBar();
			} else if (view == headerLayout) {
				hideTopBar();
			} else if (view == playButton) {
				// Play toggles by the cached status: STOPPED and PAUSED_PLAYBACK send play and
				// become PLAYING, PLAYING sends pause and becomes PAUSED_PLAYBACK, and any other
				// status sends nothing and is redrawn as it is; the new status is stored and drawn
				// before the device answers.
				DeviceItem currentDevice = WAApplication.instance.currentDevice;
				if (currentDevice != null) {
					currentDevice.deviceInfoExt.playStatusTimer.reset();
					String playStatus = deviceInfoExt.getPlayStatus();
					if (playStatus.equals("STOPPED")) {
						DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
						provider.play();
						playStatus = "PLAYING";
					} else if (playStatus.equals("PLAYING")) {
						DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
						provider.pause();
						playStatus = "PAUSED_PLAYBACK";
					} else if (playStatus.equals("PAUSED_PLAYBACK")) {
						DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
						provider.play();
						playStatus = "PLAYING";
					}
					deviceInfoExt.setPlayStatus(playStatus);
					updatePlayButton(playStatus);
				}
			} else if (view == backButton) {
				// Both back controls return to the left page only when the host is
				// MusicContentPagersActivity; in another host the tap does nothing.
				if (getActivity() instanceof MusicContentPagersActivity)
					((MusicContentPagersActivity) getActivity()).showLeftPage(true);
			} else if (view == backImage) {
				if (getActivity() instanceof MusicContentPagersActivity)
					((MusicContentPagersActivity) getActivity()).showLeftPage(true);
			} else if (view == moreBar) {
				((MusicContentPagersActivity) getActivity()).showRightPage(true);
			} else if (view == channelBar) {
				// Channel cycles 0 to 1 to 2 and back to 0, and any other value is sent back
				// unchanged; the new value goes to the provider and into the cache together.
				int currentMode = deviceInfoExt.getChannel();
				int newMode = 2;
				if (currentMode == 0) {
					newMode = 1;
				} else if (currentMode == 1) {
					newMode = 2;
				} else if (currentMode == 2) {
					newMode = 0;
				} else {
					newMode = currentMode;
				}
				DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
				provider.setChannel(newMode);
				deviceInfoExt.setChannel(newMode);
			} else if (view == songListButton) {

				// One-second debounce: taps at 0 ms and 600 ms open the list once, and a third tap
				// at 1200 ms opens it again because 1200 - 0 is over 1000.
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastSongListClickTime > 1000) {
					lastSongListClickTime = currentTime;
					Intent curIntent = new Intent(getActivity(), CurrPlayListActivity.class);
					startActivity(curIntent);
				}

			} else if (view == favoriteButton) {
				// Nothing happens when the track has neither a title nor a play URI. Otherwise
				// every branch below takes the device's live albumInfo and writes the play URI
				// onto it, so the object that gets saved or removed is that same instance.
				String favoriteUrl = deviceInfoExt.getPlayUri();
				if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(favoriteUrl)) {

				} else {
					String sourceName = deviceInfoExt.getSourceName();
					final AlbumInfo albumInfo;
					if (IPlayQueueTypeImpl.isRemoteLocal(sourceName)) {
						albumInfo = deviceInfoExt.albumInfo;
						albumInfo.playUri = favoriteUrl;
					} else if (IPlayQueueTypeImpl.isDouban(sourceName)) {
						// Douban
						albumInfo = deviceInfoExt.albumInfo;
						albumInfo.playUri = favoriteUrl;
					} else if (IPlayQueueTypeImpl.isTuneIn(sourceName)) {
						// tunein
						albumInfo = deviceInfoExt.albumInfo;
						albumInfo.playUri = favoriteUrl;
					} else {
						albumInfo = deviceInfoExt.albumInfo;
						albumInfo.playUri = favoriteUrl;
					}

					// Each source keeps favorites in its own place: remote-local and the default
					// path use the local favorites store, Douban toggles a like on the service,
					// TuneIn uses the station list, and vTuner asks its server first.
					if (IPlayQueueTypeImpl.isRemoteLocal(sourceName)) {
						if (IPlayQueueTypeImpl.isRemoteLocalType(sourceName)) {
							// Remote-local tracks can be saved only when isRemoteLocalType accepts
							// the source name; others get a toast and no change.
							addTrackToCollection(sourceName, albumInfo);
						} else {
							WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
						}

					} else if (IPlayQueueTypeImpl.isDouban(sourceName)) {
						// Douban
						if (deviceInfoExt.albumInfo instanceof DoubanAlbumInfo) {
							final DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) deviceInfoExt.albumInfo;
							String songLike = doubanAlbumInfo.songLike;
							if (favoriteButton.isEnabled()) {

								// songLike is the like flag as text: "1" asks to confirm an
								// unlike, "0" sends a like, and any other value does nothing; the
								// button must also be enabled, which updateControlsEnabled
								// decides.
								if (songLike.trim().equals("1")) {
									confirmRemoveFavorite(sourceName, doubanAlbumInfo, 0);
								} else if (songLike.trim().equals("0")) {
									likeDoubanSong(doubanAlbumInfo);
								}
							}
						}
					} else if (IPlayQueueTypeImpl.isTuneIn(sourceName)) {
						// TuneIn
						albumInfo.sourceType = "TuneIn";
						// sourceType is set on the live albumInfo before the station store sees
						// it; addToFavorites then adds the station or, if it is already saved,
						// asks to remove it.
						addToFavorites(sourceName, albumInfo);
					} else if (IPlayQueueTypeImpl.isVTuner(sourceName)) {
						// vTuner favorite handling
						WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Please_wait"));
						// The loading indicator shown just before is hidden again on every
						// callback path of checkVTunerFavorite and of addVTunerFavorite, which it
						// may call.
						checkVTunerFavorite(sourceName, albumInfo.songId);

					} else {
						addTrackToCollection(sourceName, albumInfo);
					}

				}
			} else if (view == collapseButton) {
				FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);
			}
		}
	};
	/**
	 * True while the header is shifted up to show the volume box; only toggleTopBar and hideTopBar
	 * change it.
	 */
	boolean topBarExpanded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The observer lives as long as the fragment object, from here to onDestroy, so update()
		// can run while the view is not on screen.
		AlbumMetadataUpdater.getInstance().addObserver(this);
		albumInfoAction = new AlbumInfoAction();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls; a view can have one parent only, so
		// the old parent gives it up before it is returned again. initViews and bindListeners
		// still run every time, finding the views again and attaching the same listeners.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_play_control, null);
		} else {
			if (rootView.getParent() != null) {
				ViewGroup view = (ViewGroup) rootView.getParent();
				view.removeView(rootView);
			}
		}

		initViews();
		bindListeners();
		setupLayout();
		return rootView;
	}

	/**
	 * Broadcast entry point while the fragment is resumed. Every action is dropped while
	 * FragMenuContentCT.panelBusy is set, and action strings must match the filter in onResume
	 * exactly, trailing spaces included.
	 */
	BroadcastReceiver playReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (FragMenuContentCT.panelBusy)
				return;

			// The skip-limit hint is shown only when the broadcast's uuid matches the current
			// device; a missing uuid, device or hint shows nothing.
			if (action.equals("alexa pandora skip limit")) {
				DeviceItem deviceItem = WAApplication.instance.currentDevice;
				String skipLimitHint = intent.getStringExtra("skip_limit_hint");
				String uuid = intent.getStringExtra("uuid");
				if (uuid != null && deviceItem != null && uuid.equals(deviceItem.uuid)) {
					if (skipLimitHint != null) {
						WAApplication.instance.showToast(getActivity(), true, skipLimitHint);
					}
				}
			} else {
				if (action.equals("play controller volume bar hide")) {
					hideTopBar();
					return;
				}

				// This action is received but needs no work here; returning keeps it from reaching
				// the full refresh below.
				if (action.equals("volume button open and update infos")) {

					return;
				}
			}
			// Every remaining action needs the device's info: tick updates redraw the time, volume
			// updates redraw the volume bar, and all others run the full updateUIAll.
			DeviceInfoExt deviceInfoExt = getDeviceInfo();
			if (deviceInfoExt == null) {
				LogsUtil.logInfo("vfrag", "deviceInfoExt==>null ");
				return;
			}
			if (action.equals("tick time update ")) {

				updateTimeDisplay(deviceInfoExt);
			} else if (action.equals("volume update ")) {

				updateVolumeSeek(deviceInfoExt);

			} else {
				updateUIAll();
			}
		}
	};

	/**
	 * Title, album and creator of the last track a cover was loaded for; null means the next track
	 * with metadata loads its cover again. coverUrl is the URL of the latest request, which the
	 * Glide callbacks compare against so stale results are dropped.
	 */
	private AlbumInfo cachedAlbumInfo = new AlbumInfo();
	private String coverUrl = "";

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Shown: a full refresh runs 200 ms later through the handler. Hidden: both round covers
		// stop and reset their rotation. The volume header closes in both cases.
		if (isVisibleToUser) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateUIAll();
				}
			}, 200);
		} else {
			if (rotateCover != null) {
				rotateCover.roatatePause();
				rotateCover.resetRoatate();
			}

			if (circleCover != null) {
				circleCover.roatatePause();
				circleCover.resetRoatate();
			}
		}
		hideTopBar();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered once per resumed period and paired with onPause, so at most one registration
		// exists at a time.
		if (!receiverRegistered) {
			IntentFilter playViewFilter = new IntentFilter();
			playViewFilter.addAction("play medium update ");
			playViewFilter.addAction("volume update ");
			playViewFilter.addAction("album info update ");
			playViewFilter.addAction("album cover update ");
			playViewFilter.addAction("tracksource update ");
			playViewFilter.addAction("total time update ");
			playViewFilter.addAction("tick time update ");
			playViewFilter.addAction("play status update");
			playViewFilter.addAction("play mode update ");
			playViewFilter.addAction("alias   update");
			playViewFilter.addAction("all status   update");
			playViewFilter.addAction("mute update ");
			playViewFilter.addAction("play controller volume bar hide");
			playViewFilter.addAction("volume button open and update infos");
			playViewFilter.addAction("alexa pandora skip limit");
			getActivity().registerReceiver(playReceiver, playViewFilter);
			receiverRegistered = true;
		}
		// The receiver was not registered while paused, so a full refresh here covers any updates
		// missed meanwhile.
		updateUIAll();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiverRegistered) {
			getActivity().unregisterReceiver(playReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlbumMetadataUpdater.getInstance().deleteObserver(this);
	}

	public void updateUIAll() {
		final DeviceInfoExt deviceInfoExt = getDeviceInfo();
		if (deviceInfoExt != null) {
			// The Alexa check is not part of the chain below: after switchPlayView for Alexa, the
			// rest of the refresh still runs unless the iHeart or Spotify branch is taken.
			if (deviceInfoExt.isAlexa() && GlobalConstant.alexaPlayViewEnabled) {
				LogsUtil.logVerbose("BasePlayView", className + " updateUIAll --- isAlexaOrPandora");
				FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
			}

			if (deviceInfoExt.isIHeartRadio() && GlobalConstant.iHeartPlayViewEnabled) {
				LogsUtil.logVerbose("BasePlayView", className + " updateUIAll --- isNewIHeartRadio");
				FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
			} else if (deviceInfoExt.isSpotify() && GlobalConstant.spotifyPlayViewEnabled) {
				LogsUtil.logVerbose("BasePlayView", className + " updateUIAll --- isSpotifyPlay");
				FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
			} else {
				updateAliasTitle();
				if (getActivity() != null) {
					getActivity().sendBroadcast(new Intent("ct header alias"));
					getActivity().sendBroadcast(new Intent("bottom alias"));
				}
				updateTitles(deviceInfoExt, "onResume");
				updateTimeDisplay(deviceInfoExt);
				updateVolumeSeek(deviceInfoExt);
				// updateControlsEnabled must run before updateFavoriteState, which reads
				// favoriteButton.isEnabled() to choose between the favorite icons and the none
				// icon.
				updateControlsEnabled(deviceInfoExt);
				updateSourceIcon(deviceInfoExt);
				updatePlayButton(deviceInfoExt.getPlayStatus());
				// Alexa content gets the seek bar disabled after updateControlsEnabled may have
				// enabled it.
				if (deviceInfoExt.isAlexa()) {
					timeSeekBar.setEnabled(false);
				}

				updateAlbumCover(deviceInfoExt);

				updateFavoriteState(deviceInfoExt);

				// The icon sets differ: the isSpotify() path uses the checked icons for modes 0,
				// 2, 3 and 4, the other path the tinted icons for 0, 1 and 2.
				if (isSpotify()) {
					updateRepeatIconLooped(deviceInfoExt);
					showMiddleCover();
				} else {
					updateRepeatIcon(deviceInfoExt);
					updateChannelBar();
				}
				// This must come after updateTitles, which sets the favorite button visible
				// whenever a source is known.
				if (GlobalConstant.hideFavorite)
					favoriteButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Finds every view from rootView and sets their starting images; bindListeners, setupLayout
	 * and the update methods use these fields, so this must run first.
	 */
	public void initViews() {
		resources = WAApplication.instance.getResources();
		collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
		volumeLayout = (RelativeLayout) rootView.findViewById(R.id.vvolumlayout);
		circleCover = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
		rotateCover = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);
		ihrImage = (ImageView) rootView.findViewById(R.id.vihr_img);
		sourceIcon = (ImageView) rootView.findViewById(R.id.vsource);
		aroSourceIcon = (ImageView) rootView.findViewById(R.id.varo_source);
		sourceTitle = (TextView) rootView.findViewById(R.id.vsource_title);
		qualityText = (TextView) rootView.findViewById(R.id.vquality);

		timeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
		shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
		moreBar = (LinearLayout) rootView.findViewById(R.id.vmorebar);
		backButton = (Button) rootView.findViewById(R.id.vbtn_back);
		playModeButton = (ImageView) rootView.findViewById(R.id.vbtnplaymode);
		bubbleContainer = (RelativeLayout) rootView.findViewById(R.id.bubble_center_container);
		bubbleVolumeContainer = (RelativeLayout) rootView.findViewById(R.id.vBubbleVolcontainer);
		// The volume bubble starts hidden; the close branch of handleMessage and hideVolumeBubble
		// hide it again.
		bubbleVolumeContainer.setVisibility(View.GONE);

		// With the global menu on, a skin drawable replaces the play-mode button background when
		// the skin provides one; a null result keeps the layout's background.
		if (GlobalConstant.globalMenuEnabled) {
			Drawable playModeDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
			if (playModeDrawable != null) {
				playModeButton.setBackgroundDrawable(playModeDrawable);
			}
		}
		backImage = (ImageView) rootView.findViewById(R.id.vimg_back);

		titleText = (TextView) rootView.findViewById(R.id.vtitle);
		middleImage = (ImageView) rootView.findViewById(R.id.vimg_middle);
		if (backButton != null) {
			String appTitle = SkinResourcesUtils.resolveString("app_title");
			backButton.setText(appTitle);
		}
		if (WAApplication.instance.currentDevice != null) {
			if (aroSourceIcon != null)
				aroSourceIcon.setVisibility(View.GONE);
			titleText.setText(WAApplication.instance.currentDevice.name);
		} else {
			titleText.setText("");
		}
		timeTickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
		timeTotalText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
		timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
		timeProgressBar = (ProgressBar) rootView.findViewById(R.id.vseek_time_nodrag);
		playModeView = (ImageView) rootView.findViewById(R.id.vsong_mode);
		prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
		playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
		nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
		moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.vheader);
		singerNameText = (TextView) rootView.findViewById(R.id.vsinger_name);
		songNameText = (TextView) rootView.findViewById(R.id.vsong_name);
		volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
		volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
		albumNameText = (TextView) rootView.findViewById(R.id.vsong_album);
		volumeBarIcon = (ImageView) rootView.findViewById(R.id.vvolume_bar);

		channelBar = (ImageView) rootView.findViewById(R.id.vchannel_bar);
		favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
		songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);
		coverBox = (RelativeLayout) rootView.findViewById(R.id.vsong_cover_box);
		channelBar.setVisibility(View.GONE);
		volumeBarIcon.setVisibility(View.VISIBLE);
		LogsUtil.logVerbose("RADIODE load", "1");
		circleCover.setImageResource(R.drawable.audioplay_playhome_001);
		ihrImage.setImageResource(getPlaceholderRes());
		rotateCover.setImageResource(R.drawable.icon_cover_circle_bg);
		// On screens up to 900 px wide the round cover's height is set to 180 px: a 720 px wide
		// screen gets 180 px, while 1080 px keeps the layout's size.
		int width = ScreenUtil.getScreenWidth(getActivity());
		if (width <= 900) {
			ViewGroup.LayoutParams linearParams = circleCover.getLayoutParams();
			linearParams.height = 180;
			linearParams.height = 180;
			circleCover.setLayoutParams(linearParams);
		}

	}

	/**
	 * Wires the views found by initViews, so it must run after it.
	 */
	public void bindListeners() {

		if (collapseButton != null) {
			collapseButton.setOnClickListener(clickListener);
		}

		moreButton.setOnClickListener(clickListener);
		playModeView.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		backImage.setOnClickListener(clickListener);
		moreBar.setOnClickListener(clickListener);
		headerLayout.setOnClickListener(clickListener);
		channelBar.setOnClickListener(clickListener);
		songListButton.setOnClickListener(clickListener);
		favoriteButton.setOnClickListener(clickListener);

		timeSeekBar.setOnSeekBarChangeListener(timeSeekListener);
		// VolumeSeekListenerImpl turns the bar's raw callbacks into volumeListener's sendVolume
		// and its start, progress and finish calls.
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListenerImpl(volumeListener));
		// Consuming every touch that reaches the root keeps it from falling through to views
		// stacked behind the fragment.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		volumeBox.setOnTouchListener(volumeTouchListener);

		// The header button is hidden here and updateAliasTitle shows it for devices with the
		// right features; a tap opens FragGlobalActivity with fragment type 1 and request code 0,
		// sliding in from the left.
		if (GlobalConstant.globalMenuEnabled && playModeButton != null) {
			playModeButton.setVisibility(View.GONE);
			playModeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
						intent.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_TYPE, 1);
						PlayControlFragment.this.startActivityForResult(intent, 0);
						getActivity().overridePendingTransition(R.anim.push_left_in, 0);
					}

				}
			});

		}

	}

	/**
	 * Sends a volume to one device, handled from the send-volume message. A master goes through
	 * its own provider. A slave uses its own provider while Wi-Fi is up; otherwise the master
	 * found by its router uuid relays it with SlaveDeviceAction. A device that is neither sends
	 * nothing but still gets the cached value below.
	 */
	private void applyVolume(DeviceItem deviceItem, int expectVolume) {
		if (deviceItem != null) {
			DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
			int currentVolume = expectVolume;
			String uuid = deviceItem.uuid;
			if (deviceItem != null) {
				if (deviceItem.pendingSlave.equals("master")) {
					DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(uuid);

					if (provider != null) {
						deviceInfoExt.setVolume(currentVolume);
						provider.setVolume(currentVolume);
					}
				} else if (deviceItem.pendingSlave.equals("slave")) {

					if (!WAApplication.instance.wifiDisconnected) {
						DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(uuid);
						if (provider != null) {
							deviceInfoExt.setVolume(currentVolume);
							provider.setVolume(currentVolume);
						}
					} else {
						DeviceItem masterDeviceItem = WAUpnpDeviceManager.getInstance().getDevice(deviceItem.router);
						if (masterDeviceItem != null) {
							deviceInfoExt.setVolume(currentVolume);
							SlaveDeviceAction.setSlaveVolume(masterDeviceItem, deviceItem, currentVolume);
						}
					}

					// The slave-list manager's entry for the same uuid is updated too, so code
					// reading that list sees the new volume.
					DeviceItem masterDeviceItem2 = WASlaveListDeviceManager.getInstance().getDevice(deviceItem.uuid);
					if (masterDeviceItem2 != null) {
						masterDeviceItem2.deviceInfoExt.setVolume(currentVolume);
					}
				}

				// The cache is set whatever happened above, even when no provider or master was
				// found, and then listeners are told through the broadcast and through
				// MenuRightFragInstaller, tagged with the device uuid.
				deviceInfoExt.setVolume(currentVolume);
				WAApplication.instance.sendBroadcast(new Intent("volume update "));

				MessageDataItem messageDataItem = new MessageDataItem();
				messageDataItem.tag = deviceItem.uuid;
				MenuRightFragInstaller.getInstance().notifyUpdateDragUiAll(messageDataItem);
			}
		}
	}

	/**
	 * Applies a dragged volume. A master sets itself and each slave of its group to the same
	 * absolute value, not an offset: with master 30 and slaves 20 and 50, dragging to 40 makes all
	 * three 40. Each slave's send is posted to the handler, so it runs after this method returns.
	 * A non-master sends only while Wi-Fi is connected; otherwise neither the device nor its cache
	 * changes.
	 */
	private void setGroupVolume(int newVolume) {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem != null) {
			final DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
			int volumeOffset = newVolume - deviceItem.deviceInfoExt.getVolume();
			if (deviceItem.pendingSlave.equals("master")) {
				List<DeviceItem> slaveList = WASlaveListDeviceManager.getInstance().getDevicesByGroup(deviceItem.uuid);
				for (final DeviceItem slave : slaveList) {
					int slaveCurrentVolume = slave.deviceInfoExt.getVolume();
					slave.deviceInfoExt.setVolume(newVolume);
					handler.post(new Runnable() {

						@Override
						public void run() {
							SlaveDeviceAction.setSlaveVolume(deviceItem, slave, newVolume);
						}
					});
				}
				deviceItem.deviceInfoExt.setVolume(newVolume);
				if (provider != null) {
					provider.setVolume(newVolume);
				}
			} else if (!WAApplication.instance.wifiDisconnected) {
				deviceItem.deviceInfoExt.setVolume(newVolume);
				if (provider != null) {
					provider.setVolume(newVolume);
				}
			}
		}
	}

	private void setAllowProgressUpdate(boolean allowProgressUpdate) {
		this.allowProgressUpdate = allowProgressUpdate;
	}

	/**
	 * Re-posts itself every 10 ms until six seconds after lastVolumeChangeTime: with the last
	 * change at t, a call at t + 2 s queues another check and one at t + 6 s closes the bubble. A
	 * lastVolumeChangeTime of 0 closes it on the first call.
	 */
	private void checkVolumeBubbleHide() {
		currentVolumeTime = System.currentTimeMillis();
		if (currentVolumeTime - lastVolumeChangeTime < 6 * 1000) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putBoolean(changeVolumeKey, true);
			msg.setData(data);
			handler.sendMessageDelayed(msg, 10);
		} else {
			if (bubbleContainer != null) {
				bubbleContainer.removeAllViews();
			}

			if (bubbleVolumeContainer != null && bubbleVolumeContainer.isShown()) {
				if (moreButton != null) {
					moreButton.setEnabled(true);
				}
				bubbleVolumeContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes the volume bubble at once, without the six-second wait of checkVolumeBubbleHide.
	 */
	public void hideVolumeBubble() {
		if (bubbleContainer != null) {
			bubbleContainer.removeAllViews();
		}

		if (bubbleVolumeContainer != null && bubbleVolumeContainer.isShown()) {
			if (moreButton != null) {
				moreButton.setEnabled(true);
			}
			bubbleVolumeContainer.setVisibility(View.GONE);
		}
	}

	private void changePlayMode(boolean isHide, DeviceItem deviceItem, final ImageView modeIcon) {
		if (!isHide) {
			int volume = deviceItem.deviceInfoExt.getChannel();
			int newVolume = 1;
			if (volume == 0) {
				newVolume = 1;
			} else if (volume == 1) {
				newVolume = 2;
			} else if (volume == 2) {
				newVolume = 0;
			} else {
				newVolume = volume;
			}

			if (deviceItem.pendingSlave.equals("master")) {
				DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(deviceItem.uuid);
				if (provider != null) {
					provider.setChannel(newVolume);
				}
				deviceItem.deviceInfoExt.setChannel(newVolume);
			} else if (deviceItem.pendingSlave.equals("slave")) {
				if (!WAApplication.instance.wifiDisconnected) {
					DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(deviceItem.uuid);
					if (provider != null) {
						provider.setChannel(newVolume);
					}
				} else {
					DeviceItem masterDeviceItem = WAUpnpDeviceManager.getInstance().getDevice(deviceItem.router);
					if (masterDeviceItem != null) {
						SlaveDeviceAction.setSlaveChannel(masterDeviceItem, deviceItem, newVolume);
					}
				}

				DeviceItem masterDeviceItem2 = WASlaveListDeviceManager.getInstance().getDevice(deviceItem.uuid);
				if (masterDeviceItem2 != null) {
					masterDeviceItem2.deviceInfoExt.setChannel(newVolume);
				}
			}
			final int newMode = newVolume;
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (newMode == 0) {
						if (repeatOffDrawable != null) {
							modeIcon.setImageDrawable(repeatOffDrawable);
						}
					} else if (newMode == 1) {
						if (repeatOneDrawable != null) {
							modeIcon.setImageDrawable(repeatOneDrawable);
						}
					} else if (newMode == 2) {
						if (repeatAllDrawable != null) {
							modeIcon.setImageDrawable(repeatAllDrawable);
						}
					}
				}
			});
		} else {
			currentVolumeTime = 0;
			lastVolumeChangeTime = 0;
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putBoolean(closeVolumeKey, true);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	// Spreads a volume step over the group: devices that can still move in the step's direction share it.
	private int computeVolume(DeviceItem masterDeviceItem, int volume) {
		int percentage = masterDeviceItem.deviceInfoExt.getVolume();
		int nAdjustable;
		int nTotalSlaves = 1;
		if (percentage <= 0) {
			if (volume > 0) {
				nAdjustable = 1;
			} else {
				nAdjustable = 0;
			}
		} else if (percentage < 100) {
			nAdjustable = 1;
		} else if (volume < 0) {
			nAdjustable = 1;
		} else {
			nAdjustable = 0;
		}

		List<DeviceItem> slaveList = WASlaveListDeviceManager.getInstance().getDevicesByGroup(masterDeviceItem.uuid);
		for (int i = 0; i < slaveList.size(); i++) {
			DeviceItem slaveDevice = slaveList.get(i);
			if (slaveDevice.pendingSlave.equals("slave") && slaveDevice.router.equals(masterDeviceItem.uuid)) {
				int slavePercentage = slaveDevice.deviceInfoExt.getVolume();
				if (slavePercentage <= 0) {
					if (volume > 0) {
						nAdjustable++;
					}
				} else if (slavePercentage >= 100) {
					if (volume < 0) {
						nAdjustable++;
					}
				} else {
					nAdjustable++;
				}

				nTotalSlaves++;
			} else {
				if (slaveDevice.pendingSlave.equals("master")) {
					break;
				}
			}
		}
		int value = volume;
		if (nAdjustable != 0) {
			value = (int) (nTotalSlaves * volume / nAdjustable + (volume > 0 ? 0.5 : -0.5));
		}

		return value;
	}

	private void updateSlaveVolumeBar(DeviceItem slaveDeviceItem, int volume) {
		if (bubbleContainer != null && bubbleVolumeContainer.isShown()) {
			int childNum = bubbleContainer.getChildCount();
			if (childNum <= 0 || childNum > 1) {
				for (int i = 1; i < childNum; i++) {
					View view = bubbleContainer.getChildAt(i);
					SeekBar seekBar = (SeekBar) view.findViewById(R.id.vseek_vol);
					TextView txtDeviceName = (TextView) view.findViewById(R.id.vdev_name);
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
					if (slaveDeviceItem.name.equals(txtDeviceName.getText().toString())) {
						if (volume <= 0) {
							if (Build.VERSION.SDK_INT >= 21) {
								ColorStateList colorStateList = buildThumbTint(true);
								seekBar.setThumbTintList(colorStateList);
							}
							if (mutedThumbDrawable != null) {
								imageView.setBackground(mutedThumbDrawable);
							}
						} else {
							if (Build.VERSION.SDK_INT >= 21) {
								ColorStateList colorStateList = buildThumbTint(false);
								seekBar.setThumbTintList(colorStateList);
							}
							if (unmutedThumbDrawable != null) {
								imageView.setBackground(unmutedThumbDrawable);
							}
						}
						seekBar.setProgress(volume);
						break;
					}
				}
			}
		}
	}

	/**
	 * Sets the group row, child 0 of bubbleContainer, to the integer mean volume of the current
	 * device and its slaves, with the given device's value replaced by volume. For example current
	 * 30 and one slave given volume 70 yields (30 + 70) / 2 = 50, while 30 and 45 yield 37. The
	 * scan counts slaves routed to the current device and stops at the first master entry. A mean
	 * of zero or less draws the muted look.
	 */
	final void updateMasterVolumeBar(DeviceItem deviceItem, int volume) {
		if (bubbleContainer != null && bubbleVolumeContainer.isShown()) {
			int childNum = bubbleContainer.getChildCount();
			if (childNum > 0) {
				int totalDevices = 0;
				if (deviceItem.uuid.equals(WAApplication.instance.currentDevice.uuid)) {
					totalDevices += volume;
				} else {
					totalDevices += WAApplication.instance.currentDevice.deviceInfoExt.getVolume();
				}
				int totalNumber = 1;

				List<DeviceItem> slaveList1 = new ArrayList<DeviceItem>(WASlaveListDeviceManager.getInstance().getDevicesByGroup(
						WAApplication.instance.currentDevice.uuid));
				if (slaveList1 != null) {
					for (int i = 0; i < slaveList1.size(); i++) {
						DeviceItem slaveDevice = slaveList1.get(i);
						if (slaveDevice.pendingSlave.equals("slave") && slaveDevice.router.equals(WAApplication.instance.currentDevice.uuid)) {
							if (deviceItem.uuid.equals(slaveDevice.uuid)) {
								totalDevices += volume;
							} else {
								totalDevices += slaveDevice.deviceInfoExt.getVolume();
							}
							totalNumber++;
						} else {
							if (slaveDevice.pendingSlave.equals("master")) {
								break;
							}
						}
					}
				}

				int showVolume = totalDevices / totalNumber;
				View view = bubbleContainer.getChildAt(0);
				SeekBar seekBar = (SeekBar) view.findViewById(R.id.vseek_vol);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
				if (showVolume <= 0) {
					if (Build.VERSION.SDK_INT >= 21) {
						ColorStateList colorStateList = buildThumbTint(true);
						seekBar.setThumbTintList(colorStateList);
					}
					if (mutedThumbDrawable != null) {
						imageView.setBackground(mutedThumbDrawable);
					}
				} else {
					if (Build.VERSION.SDK_INT >= 21) {
						ColorStateList colorStateList = buildThumbTint(false);
						seekBar.setThumbTintList(colorStateList);
					}
					if (unmutedThumbDrawable != null) {
						imageView.setBackground(unmutedThumbDrawable);
					}
				}
				seekBar.setProgress(showVolume);
			}
		}
	}

	/**
	 * Builds a two-entry tint list: pressed first, then the empty state set that matches anything,
	 * since a ColorStateList returns the first entry that matches. Muted thumbs are gray in both
	 * states; unmuted ones are gray when pressed and white otherwise.
	 */
	public ColorStateList buildThumbTint(boolean mutedType) {

		int thumbPressedColor, thumbDefaultColor;
		if (mutedType) {
			thumbPressedColor = resources.getColor(R.color.gray);
			thumbDefaultColor = resources.getColor(R.color.gray);
		} else {
			thumbPressedColor = resources.getColor(R.color.gray);
			thumbDefaultColor = resources.getColor(R.color.white);
		}

		int[] colors = new int[] { thumbPressedColor, thumbDefaultColor };
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] {};
		return new ColorStateList(states, colors);
	}

	/**
	 * Posts through the handler, so the icon changes on the handler's thread whatever thread the
	 * vTuner callback runs on; true draws the selected icon in state 1, false the plain one in
	 * state 0.
	 */
	private void updateFavoriteIcon(final boolean toChecked) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (toChecked) {
						setFavoriteIcon(R.drawable.icon_favorite_p, 1);
					} else {
						setFavoriteIcon(R.drawable.icon_favorite_f, 0);
					}
				}
			});
		}
	}

	/**
	 * State -1 draws the raw resource; states 0 and 1 tint it with the theme color and the
	 * favorite color when favoriteTintEnabled, and draw the raw resource otherwise. A null tint
	 * result leaves the current image, and ids of 0 or less or other states change nothing.
	 */
	private void setFavoriteIcon(int id, int state) {
		if (id > 0) {
			if (state == -1) {
				favoriteButton.setImageResource(id);
			} else if (state == 0) {
				if (AppConfig.favoriteTintEnabled) {
					Drawable favoriteDrawable = resources.getDrawable(id);
					Drawable wrappedDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, favoriteDrawable, GlobalUIConfig.themeColor);
					if (wrappedDrawable != null)
						favoriteButton.setImageDrawable(wrappedDrawable);
				} else
					favoriteButton.setImageResource(id);
			} else if (state == 1) {
				if (AppConfig.favoriteTintEnabled) {
					Drawable favoriteDrawable = resources.getDrawable(id);
					Drawable wrappedDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, favoriteDrawable, GlobalUIConfig.favoriteColor);
					if (wrappedDrawable != null)
						favoriteButton.setImageDrawable(wrappedDrawable);
				} else
					favoriteButton.setImageResource(id);
			}
		}
	}

	/**
	 * Two requests in a row: a token fetch, then the removal, which runs only once the token call
	 * succeeds. Every outcome hides the loading indicator and draws the unselected icon, and both
	 * failures also show a toast.
	 */
	private void removeVTunerFavorite(final long stationId) {
		VTunerHttpRequestAction.fetchToken(new IVTunerTokenCallback() {
			@Override
			public void onSuccess() {
				VTunerHttpRequestAction.removeFavorite(stationId, new IVTunerTokenCallback() {
					@Override
					public void onSuccess() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						updateFavoriteIcon(false);
					}

					@Override
					public void onError(Throwable error) {
						WAApplication.instance.showLoading(getActivity(), false, null);

						updateFavoriteIcon(false);
						WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
					}
				});
			}

			@Override
			public void onError(Throwable error) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				updateFavoriteIcon(false);
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));

			}
		});
	}

	/**
	 * Same chain as removeVTunerFavorite with an add: success draws the selected icon with a
	 * toast, and either failure draws the unselected icon with the failure toast.
	 */
	private void addVTunerFavorite(final long stationId) {
		VTunerHttpRequestAction.fetchToken(new IVTunerTokenCallback() {
			@Override
			public void onSuccess() {
				VTunerHttpRequestAction.addFavorite(stationId, new IVTunerTokenCallback() {
					@Override
					public void onSuccess() {
						WAApplication.instance.showLoading(getActivity(), false, null);

						WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_collect_success"));
						updateFavoriteIcon(true);
					}

					@Override
					public void onError(Throwable error) {
						WAApplication.instance.showLoading(getActivity(), false, null);

						updateFavoriteIcon(false);
						WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
					}
				});
			}

			@Override
			public void onError(Throwable error) {
				WAApplication.instance.showLoading(getActivity(), false, null);

				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
				updateFavoriteIcon(false);
			}
		});
	}

	/**
	 * Sends a like for songId2 and shows loading, with a 30 s fallback that hides it if no answer
	 * comes. Both answers call removeCallbacksAndMessages(null), which clears everything queued on
	 * the shared handler: that fallback, and also any queued header toggle or cover post. Success
	 * then posts the selected icon and a toast; failure draws the unselected icon.
	 */
	private void likeDoubanSong(final DoubanAlbumInfo doubanAlbumInfo) {
		DoubanSetSongsRecordProxy proxy = new DoubanSetSongsRecordProxy();
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Please_wait"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 30000);
		proxy.setSongsRecord(doubanAlbumInfo.songId2, "like_song", new DoubanSetSongsRecordProxy.IDoubanSetSongsRecordListener() {
			@Override
			public void onSuccess() {
				WAApplication.instance.showLoading(getActivity(), false, null);
				if (handler != null)
					handler.removeCallbacksAndMessages(null);
				if (handler != null) {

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
			public void onError(Throwable error) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				if (handler != null)
					handler.removeCallbacksAndMessages(null);
				setFavoriteState(0);
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
			}
		});
	}

	/**
	 * Maps 0 to the plain icon, 1 to the selected icon and -1 to the none icon drawn when the
	 * button is disabled; other values change nothing.
	 */
	public void setFavoriteState(int favoriteState) {
		switch (favoriteState) {
		case 0:
			// like deselected
			setFavoriteIcon(R.drawable.icon_favorite_f, 0);
			break;
		case 1:
			// like selected
			setFavoriteIcon(R.drawable.icon_favorite_p, 1);
			break;
		case -1:
			setFavoriteIcon(R.drawable.icon_favorite_none, -1);
			break;
		}
	}

	/**
	 * Mirror of likeDoubanSong with an unlike: success posts the plain icon, failure restores the
	 * selected one, and the same clearing of the handler applies.
	 */
	private void unlikeDoubanSong(final DoubanAlbumInfo doubanAlbumInfo) {
		DoubanSetSongsRecordProxy proxy = new DoubanSetSongsRecordProxy();
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Please_wait"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 30000);
		proxy.setSongsRecord(doubanAlbumInfo.songId2, "unlike_song", new DoubanSetSongsRecordProxy.IDoubanSetSongsRecordListener() {
			@Override
			public void onSuccess() {
				WAApplication.instance.showLoading(getActivity(), false, null);
				if (handler != null)
					handler.removeCallbacksAndMessages(null);
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							setFavoriteState(0);
						}
					});
				}
			}

			@Override
			public void onError(Throwable error) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				if (handler != null)
					handler.removeCallbacksAndMessages(null);
				setFavoriteState(1);
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
			}
		});
	}

	/**
	 * TuneIn toggle: a station not yet saved is added, with the selected icon drawn on success and
	 * a toast either way; a saved one goes through the removal dialog.
	 */
	private void addToFavorites(String sourceName, AlbumInfo albumInfo) {

		if (!albumInfoAction.isTuneInStation(albumInfo)) {
			if (albumInfoAction.addTuneInStation(albumInfo)) {
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));
				setFavoriteState(1);
			} else {
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
			}

		} else {
			confirmRemoveFavorite(sourceName, albumInfo, 0);
		}
	}

	private void removeStationFavorite(AlbumInfo albumInfo) {
		albumInfoAction.removeTuneInStation(albumInfo);
		setFavoriteState(0);
	}

	/**
	 * Same toggle against the general favorites store: add when absent, confirm removal when
	 * present.
	 */
	private void addTrackToCollection(String sourceName, AlbumInfo albumInfo) {
		if (!albumInfoAction.isFavorite(albumInfo)) {
			if (albumInfoAction.addFavorite(albumInfo)) {

				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_collect_success"));
				setFavoriteState(1);
			} else {
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
			}

		} else {
			confirmRemoveFavorite(sourceName, albumInfo, 0);
		}
	}

	private void removeAlbumFavorite(AlbumInfo albumInfo) {
		albumInfoAction.removeFavorite(albumInfo);
		setFavoriteState(0);
	}

	/**
	 * Runs after the user confirms. The Douban branch casts albumInfo and needs a DoubanAlbumInfo;
	 * the vTuner branch uses only stationId, which is why checkVTunerFavorite may pass a null
	 * albumInfo; the other branches need albumInfo and ignore stationId.
	 */
	private void removeFavorite(String sourceName, AlbumInfo albumInfo, long stationId) {
		if (IPlayQueueTypeImpl.isRemoteLocal(sourceName)) {
			removeAlbumFavorite(albumInfo);
		} else if (IPlayQueueTypeImpl.isDouban(sourceName)) {
			// Douban
			unlikeDoubanSong((DoubanAlbumInfo) albumInfo);
		} else if (IPlayQueueTypeImpl.isTuneIn(sourceName)) {
			// tunein
			removeStationFavorite(albumInfo);
		} else if (IPlayQueueTypeImpl.isVTuner(sourceName)) {
			// vtuner
			removeVTunerFavorite(stationId);
		} else {
			removeAlbumFavorite(albumInfo);
		}
	}

	/**
	 * Removal runs only on Confirm; Cancel just closes the dialog. For TuneIn the text includes
	 * albumInfo.title, so albumInfo must be non-null on that path.
	 */
	final void confirmRemoveFavorite(final String sourceName, final AlbumInfo albumInfo, final long stationId) {

		final DlgLinkWarning dialog = new DlgLinkWarning(getContext());
		if (IPlayQueueTypeImpl.isTuneIn(sourceName)) {
			dialog.setAliasText(SkinResourcesUtils.resolveString("playview_Confirm_to_cancel_collection_of_stations") + ": " + albumInfo.title);
		} else {
			dialog.setAliasText(SkinResourcesUtils.resolveString("playview_Remove_from_the_list_"));
		}

		dialog.setAliasColor(WAApplication.instance.getResources().getColor(R.color.black));
		dialog.setButtonTexts(SkinResourcesUtils.resolveString("playview_Cancel"), SkinResourcesUtils.resolveString("playview_Confirm"));
		dialog.setListener(new DlgLinkWarning.ILinkWarningListener() {

			@Override
			public void onConfirm(Dialog dlg) {
				dialog.dismiss();
				removeFavorite(sourceName, albumInfo, stationId);
			}

			@Override
			public void onCancel(Dialog dlg) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Replaces the time bar's track with a flat three-layer drawable: gray background, gray
	 * secondary progress and theme-colored progress. The ScaleDrawable with scaleWidth 1 and
	 * scaleHeight -1 grows the progress from the left with its level and keeps its full height.
	 * The layer ids let the ProgressBar find each layer, and the old bounds are copied because the
	 * new drawable has none until the next layout.
	 */
	private void setupSeekBarStyle() {
		Rect r = timeSeekBar.getProgressDrawable().getBounds();
		ColorDrawable background = new ColorDrawable(resources.getColor(R.color.gray));
		ColorDrawable secondaryProgress = new ColorDrawable(resources.getColor(R.color.gray));
		ColorDrawable progress = new ColorDrawable(GlobalUIConfig.themeColor);
		ScaleDrawable scaledProgressDrawable = new ScaleDrawable(progress, Gravity.LEFT, 1, -1);
		LayerDrawable drawableLayer = new LayerDrawable(new Drawable[] { background, secondaryProgress, scaledProgressDrawable });
		drawableLayer.setId(0, android.R.id.background);
		drawableLayer.setId(1, android.R.id.secondaryProgress);
		drawableLayer.setId(2, android.R.id.progress);
		timeSeekBar.setVisibility(View.VISIBLE);
		timeSeekBar.setProgressDrawable(drawableLayer);
		timeSeekBar.getProgressDrawable().setBounds(r);
	}

	/**
	 * With skinTintEnabled the tinted image back button and the collapse button show and the icons
	 * are tinted; otherwise the text back button shows.
	 */
	public void setupLayout() {
		setupSeekBarStyle();
		updateChannelBar();
		if (AppConfig.skinTintEnabled) {
			backButton.setVisibility(View.INVISIBLE);
			backImage.setVisibility(View.VISIBLE);
			collapseButton.setVisibility(View.VISIBLE);
			applyThemeDrawables();

		} else {
			backButton.setVisibility(View.VISIBLE);
			backImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each icon is wrapped before tinting so the tint applies to the wrapper; buttons get a
	 * normal/pressed tint list and the source icon the theme color.
	 */
	private void applyThemeDrawables() {
		Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_playcontroll_view_collapse);
		Drawable tintDrawable = SkinResourcesUtils.wrapDrawable(drawable);
		drawable = SkinResourcesUtils.tintDrawableWithList(tintDrawable,
				SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.iconPressedColor));
		collapseButton.setBackground(drawable);

		drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_playctrl_songs_more);
		tintDrawable = SkinResourcesUtils.wrapDrawable(drawable);
		drawable = SkinResourcesUtils
				.tintDrawableWithList(tintDrawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.iconPressedColor));
		songListButton.setImageDrawable(drawable);

		drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_playtrl_cvtmore_vol);
		tintDrawable = SkinResourcesUtils.wrapDrawable(drawable);
		drawable = SkinResourcesUtils
				.tintDrawableWithList(tintDrawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.iconPressedColor));
		moreButton.setBackground(drawable);

		// sourceIcon;
		drawable = WAApplication.instance.getResources().getDrawable(R.drawable.icon_source_type_dlna);
		tintDrawable = SkinResourcesUtils.wrapDrawable(drawable);
		drawable = SkinResourcesUtils.tintDrawableWithResColor(tintDrawable, GlobalUIConfig.themeColor);
		sourceIcon.setImageDrawable(drawable);

		drawable = WAApplication.instance.getResources().getDrawable(R.drawable.play_home_back_select);
		tintDrawable = SkinResourcesUtils.wrapDrawable(drawable);
		drawable = SkinResourcesUtils
				.tintDrawableWithList(tintDrawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.iconPressedColor));
		backImage.setImageDrawable(drawable);

		songNameText.setTextColor(GlobalUIConfig.themeColor);
		titleText.setBackgroundResource(R.drawable.transparent);
		titleText.setTextColor(GlobalUIConfig.themeColor);
	}

	/**
	 * Sets the volume bar icon and picks the cover layout: the square cover while isSpotify() is
	 * true, otherwise the round covers on a black background, with the square one hidden and
	 * preset to its placeholder.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void updateChannelBar() {
		volumeBarIcon.setImageResource(R.drawable.icon_channel_vol2);
		boolean isSpotify = isSpotify();
		if (isSpotify) {
			showMiddleCover();
		} else {
			collapseButton.setVisibility(View.VISIBLE);
			rotateCover.setVisibility(View.VISIBLE);
			shadowView.setVisibility(View.VISIBLE);
			circleCover.setVisibility(View.VISIBLE);
			RelativeLayout contentView = (RelativeLayout) rootView.findViewById(R.id.vcontent_bg);
			int color = (WAApplication.instance.getResources().getColor(R.color.black));
			contentView.setBackgroundColor(color);
			middleImage.setVisibility(View.GONE);
			ihrImage.setVisibility(View.GONE);
			middleImage.setImageResource(R.drawable.audioplay_playhome_001_spotify);
		}
	}

	/**
	 * Shows only the square cover, placed below the source row; the added rule changes the
	 * existing params object and applies at the next layout.
	 */
	private void showMiddleCover() {
		shadowView.setVisibility(View.GONE);
		rotateCover.setVisibility(View.GONE);
		circleCover.setVisibility(View.GONE);
		ihrImage.setVisibility(View.GONE);
		middleImage.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) middleImage.getLayoutParams();
		imgParams.addRule(RelativeLayout.BELOW, R.id.rl_source);
		middleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	/**
	 * Hides the square cover and shadow; the round covers appear only when the current device has
	 * info.
	 */
	final void showRotatingCover() {
		shadowView.setVisibility(View.GONE);
		middleImage.setVisibility(View.GONE);
		DeviceInfoExt deviceInfoExt = getDeviceInfo();
		if (deviceInfoExt != null) {
			rotateCover.setVisibility(View.VISIBLE);
			circleCover.setVisibility(View.VISIBLE);
			ihrImage.setVisibility(View.GONE);
		}
	}

	// Slides the header up to reveal the volume box, or back down; an open box closes itself after 6 s.
	private void toggleTopBar() {
		handler.removeCallbacks(hideVolumeRunnable);
		RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
		if (topBarExpanded) {
			handler.removeCallbacks(hideVolumeRunnable);
			headerParams.topMargin = 0;
			headerParams.bottomMargin = -headerParams.topMargin;
			volumeBox.setVisibility(View.INVISIBLE);
		} else {
			// A negative top margin the height of the volume box moves the header up by that much:
			// a 120 px box gives topMargin -120 and bottomMargin 120. Before the first layout
			// getHeight() is 0, so the header does not move.
			headerParams.topMargin = -volumeBox.getHeight();
			headerParams.bottomMargin = -headerParams.topMargin;
			volumeBox.setVisibility(View.VISIBLE);
			handler.removeCallbacks(hideVolumeRunnable);
			// The open box toggles closed after 6000 ms unless a tap, drag or hide removes the
			// runnable first.
			handler.postDelayed(hideVolumeRunnable, 6000);
		}

		headerLayout.setLayoutParams(headerParams);
		topBarExpanded = !topBarExpanded;
	}

	/**
	 * Removes the queued toggle before anything else, even when already collapsed, so a pending
	 * toggle cannot open the box later.
	 */
	private void hideTopBar() {
		handler.removeCallbacks(hideVolumeRunnable);
		if (headerLayout == null) {
			return;
		}
		RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
		if (topBarExpanded) {

			headerParams.topMargin = 0;
			headerParams.bottomMargin = -headerParams.topMargin;
			headerLayout.setLayoutParams(headerParams);
			topBarExpanded = false;
			volumeBox.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Repeat cycle: 0 goes to 2 with the shuffle icon, 2 to 1 with the single-loop icon, 1 to 0
	 * with the list-loop icon; other values are sent back unchanged with the icon left as is. The
	 * mode goes to the provider and the cache, with playModeTimer reset. Synchronized, so two
	 * calls cannot interleave reading and writing the mode.
	 */
	synchronized void cycleRepeatMode() {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem != null) {
			DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
			deviceItem.deviceInfoExt.playModeTimer.reset();
			int playMode = deviceInfoExt.getPlayMode();

			switch (playMode) {
			case 0:
				playMode = 2;
				setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle, 2);
				break;
			case 1:
				playMode = 0;
				setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist, 0);
				break;
			case 2:
				playMode = 1;
				setPlayModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle, 1);
				break;
			default:
				break;
			}

			DeviceItem currentDevice = WAApplication.instance.currentDevice;
			if (currentDevice != null) {
				currentDevice.deviceInfoExt.playModeTimer.reset();
				DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
				provider.setPlayMode(playMode);
				deviceInfoExt.setPlayMode(playMode);
			}
		}
	}

	/**
	 * Applies the icon as the background of the mode view, tinted with the normal/pressed list
	 * when skinTintEnabled.
	 */
	private void setPlayModeIcon(int id, int playModeID) {
		if (id > 0) {
			Drawable drawable = resources.getDrawable(id);
			if (AppConfig.skinTintEnabled) {
				drawable = SkinResourcesUtils.wrapDrawable(drawable);
				drawable = SkinResourcesUtils.tintDrawableWithList(drawable,
						SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.iconPressedColor));
			}
			if (drawable != null)
				playModeView.setBackground(drawable);
		}
	}

	/**
	 * Only mode ids 0, 2, 3 and 4 apply their icon; any other id leaves the current background. No
	 * tint is applied on this path.
	 */
	private void setPlayModeIconChecked(int id, int playModeID) {
		if (id > 0) {
			Drawable drawable = resources.getDrawable(id);
			switch (playModeID) {
			case 0:
			case 2:
			case 3:
			case 4:
				break;
			default:
				drawable = null;
				break;
			}
			if (drawable != null)
				playModeView.setBackground(drawable);
		}
	}

	/**
	 * Shuffle cycle used while isSpotify() is true: 0 goes to 2, 2 to 3, 3 to 4 and 4 back to 0,
	 * each with its checked icon; mode 0 goes to 3 instead when isSpotify() is false. Other
	 * values, 1 included, are sent unchanged.
	 */
	synchronized void cycleShuffleMode() {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem != null) {
			deviceItem.deviceInfoExt.playModeTimer.reset();
			DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;

			int playMode = deviceInfoExt.getPlayMode();
			switch (playMode) {
			case 3:
				setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtloopsingle_x, 4);
				playMode = 4;
				break;
			case 4:
				playMode = 0;
				setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtlooplist, 0);
				break;
			case 0:
				String sourceName = deviceItem.deviceInfoExt.getTrackSource();
				if (isSpotify()) {
					playMode = 2;
					setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtloopshufflelist, 2);
				} else {
					setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtshuffle, 3);
					playMode = 3;
				}

				break;
			case 2:
				playMode = 3;
				setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtshuffle, 3);
				break;
			default:
				break;
			}
			LogsUtil.logVerbose("PLAY_MODE", "playMode: " + playMode);
			DeviceItem currentDevice = WAApplication.instance.currentDevice;
			if (currentDevice != null) {
				currentDevice.deviceInfoExt.playModeTimer.reset();
				DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
				provider.setPlayMode(playMode);
				deviceInfoExt.setPlayMode(playMode);
			}
		}
	}

	/**
	 * Sets which controls can be used for the track source, checked in order. The time bar is
	 * enabled first, and only line-in, Bluetooth and optical disable it and zero its progress. An
	 * unknown track source disables every button; inside RADIO-NETWORK and STATION-NETWORK a
	 * source name matching no branch leaves the buttons as the previous call set them. Name checks
	 * use contains, so the first match wins.
	 */
	private void updateControlsEnabled(final DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null || sourceIcon == null) {
			return;
		}

		boolean songSkipSupport = true;
		String trackSource = deviceInfoExt.getTrackSource();
		timeSeekBar.setEnabled(true);
		// AirPlay allows previous, next, play and the song list, but not the mode or favorite
		// buttons.
		if (trackSource.equals("AIRPLAY")) {
			playModeView.setEnabled(false);
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			favoriteButton.setEnabled(false);
			songListButton.setEnabled(true);
		} else if (trackSource.equals("SONGLIST-LOCAL")) {
			// local music, can play previous/play/next
			playModeView.setEnabled(true);
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			songListButton.setEnabled(true);
			if (IPlayQueueTypeImpl.isUsbDiskQueue(deviceInfoExt.getSourceName())) {
				favoriteButton.setEnabled(false);
			} else {
				favoriteButton.setEnabled(true);
			}
		} else if (trackSource.equals("SONGLIST-LOCAL_TF")) {
			// local music, can play previous/play/next
			playModeView.setEnabled(true);
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			songListButton.setEnabled(true);
			if (IPlayQueueTypeImpl.isUsbDiskQueue(deviceInfoExt.getSourceName())) {
				favoriteButton.setEnabled(false);
			} else {
				favoriteButton.setEnabled(true);
			}
		} else if (trackSource.equals("SONGLIST-NETWORK")) {
			// network music
			String sourceName = deviceInfoExt.getSourceName();
			// TuneIn lists cannot skip: only play, favorite and the song list stay usable.
			if (IPlayQueueTypeImpl.isTuneIn(sourceName)) {
				songSkipSupport = false;
			}

			if (songSkipSupport) {
				if (IPlayQueueTypeImpl.isRemoteLocal(sourceName)) {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);
				} else if (IPlayQueueTypeImpl.isTianTian(sourceName)) {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("Ximalaya")) {
					// ximalaya
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("Qingtingfm")) {
					// qingting
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
					playButton.setEnabled(true);
					playModeView.setEnabled(true);
					songListButton.setEnabled(true);
					favoriteButton.setEnabled(false);
				} else if (sourceName.contains("Tidal")) {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(false);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("_RemoteLocal")) {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("Rhapsody") || sourceName.contains("AldiLife")) {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					playButton.setEnabled(true);
					nextButton.setEnabled(true);
					favoriteButton.setEnabled(false);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("Qobuz")) {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					playButton.setEnabled(true);
					nextButton.setEnabled(true);
					favoriteButton.setEnabled(false);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("Deezer")) {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					playButton.setEnabled(true);
					nextButton.setEnabled(true);
					songListButton.setEnabled(true);
					favoriteButton.setEnabled(false);
				} else {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);
				}
			} else {
				playModeView.setEnabled(false);
				prevButton.setEnabled(false);
				nextButton.setEnabled(false);
				playButton.setEnabled(true);
				favoriteButton.setEnabled(true);
				songListButton.setEnabled(true);
			}
		} else if (trackSource.equals("THIRD-DLNA")) {
			// DLNA share
			playModeView.setEnabled(false);
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
			playButton.setEnabled(true);

			favoriteButton.setEnabled(false);
			songListButton.setEnabled(true);
		} else if (trackSource.equals("LINE-IN") || trackSource.equals("BLUETOOTH")
				|| trackSource.equals("OPTICAL")) {
			// linein

			songListButton.setEnabled(false);
			playModeView.setEnabled(false);
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
			playButton.setEnabled(false);

			favoriteButton.setEnabled(false);
			// Disabling the bar here makes updateTimeDisplay clear both time labels on its next
			// call.
			timeSeekBar.setEnabled(false);
			timeSeekBar.setProgress(0);
		} else if (trackSource.trim().toUpperCase().equals("SPOTIFY")) {
			playModeView.setEnabled(false);
			favoriteButton.setEnabled(false);
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			songListButton.setEnabled(true);
			if (isSpotify()) {
				playModeView.setEnabled(true);
			}
		} else if (IPlayQueueTypeImpl.isQPlay(trackSource)) {
			playModeView.setEnabled(false);
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			favoriteButton.setEnabled(false);
			songListButton.setEnabled(true);
		} else if (IPlayQueueTypeImpl.isAliRpc(trackSource)) {
			playModeView.setEnabled(false);
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			favoriteButton.setEnabled(false);
			songListButton.setEnabled(true);
		} else if (trackSource.equals("ALEXA")) {
			// Alexa sources allow next and play but not previous, mode, favorite or the song list.
			playModeView.setEnabled(false);
			prevButton.setEnabled(false);
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			favoriteButton.setEnabled(false);
			songListButton.setEnabled(false);
		} else if (trackSource.equals("ALEXA_PANDORA")) {
			playModeView.setEnabled(false);
			prevButton.setEnabled(false);
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			favoriteButton.setEnabled(false);
			songListButton.setEnabled(false);
		} else if (trackSource.equals("RADIO-NETWORK")) {
			String sourceName = deviceInfoExt.getSourceName();
			if (sourceName != null) {
				if (sourceName.contains("Douban")) {
					prevButton.setEnabled(false);
					playModeView.setEnabled(false);
					nextButton.setEnabled(true);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("Pandora")) {
					prevButton.setEnabled(false);
					nextButton.setEnabled(true);
					playModeView.setEnabled(false);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(false);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("TuneIn")) {
					playModeView.setEnabled(false);
					prevButton.setEnabled(false);
					nextButton.setEnabled(false);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("vTuner")) {
					playModeView.setEnabled(false);
					prevButton.setEnabled(false);
					nextButton.setEnabled(false);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);
				} else if (sourceName.equalsIgnoreCase("RadioNet")) {
					playModeView.setEnabled(false);
					prevButton.setEnabled(false);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(false);
					nextButton.setEnabled(false);
					songListButton.setEnabled(true);
					favoriteButton.setEnabled(false);
				} else if (sourceName.contains("Qingtingfm")) {
					playModeView.setEnabled(false);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(false);
					prevButton.setEnabled(false);
					nextButton.setEnabled(false);
					songListButton.setEnabled(true);
				} else if (IPlayQueueTypeImpl.isUPnPServer(sourceName)) {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(false);
					songListButton.setEnabled(true);
				}
			}
		} else if (trackSource.equals("STATION-NETWORK")) {
			String sourceName = deviceInfoExt.getSourceName();

			if (sourceName != null) {

				if (sourceName.contains("Douban")) {
					// douban

					prevButton.setEnabled(false);
					playButton.setEnabled(true);
					playModeView.setEnabled(false);
					nextButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("Pandora")) {
					// pandora
					prevButton.setEnabled(false);
					playButton.setEnabled(true);
					nextButton.setEnabled(true);
					playModeView.setEnabled(false);
					favoriteButton.setEnabled(false);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("TuneIn")) {
					// tunein
					playModeView.setEnabled(false);
					prevButton.setEnabled(false);
					nextButton.setEnabled(false);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(true);
					songListButton.setEnabled(true);

				} else if (sourceName.contains("Qingtingfm")) {
					// qingting
					playModeView.setEnabled(false);
					playButton.setEnabled(true);
					favoriteButton.setEnabled(false);
					prevButton.setEnabled(false);
					nextButton.setEnabled(false);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("Rhapsody") || sourceName.contains("AldiLife")) {
					// rhapsody
					playModeView.setEnabled(false);
					prevButton.setEnabled(false);
					playButton.setEnabled(true);
					nextButton.setEnabled(true);
					songListButton.setEnabled(true);
					favoriteButton.setEnabled(false);
				} else if (sourceName.contains("Qobuz")) {
					playModeView.setEnabled(true);
					prevButton.setEnabled(true);
					playButton.setEnabled(true);
					nextButton.setEnabled(true);
					favoriteButton.setEnabled(false);
					songListButton.setEnabled(true);
				} else if (sourceName.contains("Deezer")) {
					playModeView.setEnabled(false);
					prevButton.setEnabled(false);
					playButton.setEnabled(true);
					nextButton.setEnabled(true);
					playModeView.setEnabled(true);
					favoriteButton.setEnabled(false);
				}
			}
		} else {
			// Unknown track source: every button is disabled, while the time bar stays enabled
			// from the top of the method.
			playModeView.setEnabled(false);
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
			playButton.setEnabled(false);
			favoriteButton.setEnabled(false);
			songListButton.setEnabled(false);
		}
	}

	/**
	 * Redraws the times from the cached position and duration, in seconds. When position equals
	 * duration, equal labels reset both to 0; otherwise the tick label's time is used if it is
	 * still more than a second short of the end. For example duration 200, position 200 and a
	 * label worth 198 s show 198, while a label worth 199 s gives 199 + 1 = 200, not below 200,
	 * and resets both. A position past the duration also resets both.
	 */
	private void updateTimeDisplay(final DeviceInfoExt deviceInfoExt) {
		if (timeTotalText == null || timeTickText == null || timeSeekBar == null) {
			return;
		}

		long timeTick = deviceInfoExt.getPosition();
		long timeTotal = deviceInfoExt.getDuration();
		final String timeTickString = timeTickText.getText().toString();
		String timeTotalString = timeTotalText.getText().toString();
		if (timeTick == timeTotal) {
			if (timeTickString.trim().equals(timeTotalString.trim())) {
				timeTotal = 0L;
				timeTick = 0L;
			} else {
				timeTick = DlnaPlayerStatus.parseDuration(timeTickString);
				if (timeTick + 1 < timeTotal) {
					// The parsed label time is written back through updatePositionTimed, so the
					// cache agrees with what is shown.
					deviceInfoExt.updatePositionTimed(timeTick);
				} else {
					timeTotal = 0L;
					timeTick = 0L;
				}
			}
		}

		if (timeTick <= timeTotal) {
		} else {
			timeTick = 0L;
			timeTotal = 0L;
		}

		// A disabled seek bar clears both labels and stops here, except for Alexa content, which
		// goes on to draw the times with the bar still disabled.
		if (!timeSeekBar.isEnabled()) {
			if (deviceInfoExt.isAlexa()) {
				DlnaPlayerStatus.parseDuration(timeTickString);
				DlnaPlayerStatus.parseDuration(timeTotalString);
			} else {
				timeTotalText.setText("");
				timeTickText.setText("");
				return;
			}
		}

		timeTotalText.setText(DlnaPlayerStatus.formatMinutesSeconds(timeTotal));
		timeSeekBar.setMax((int) timeTotal);
		if (timeProgressBar != null) {
			timeProgressBar.setMax((int) timeTotal);
		}
		timeTickText.setText(DlnaPlayerStatus.formatDuration(timeTick));

		// Progress is left alone when it is one or two seconds ahead of the tick, so the thumb
		// does not step back slightly: progress 101 with tick 100 stays, progress 100 with tick
		// 103 moves to 103. Nothing moves while the user drags.
		if (allowProgressUpdate) {
			int difference = (int) (timeSeekBar.getProgress() - timeTick);
			if (difference > 0 && difference <= 2) {

			} else {
				timeSeekBar.setProgress((int) timeTick);
				if (timeProgressBar != null) {
					timeProgressBar.setProgress((int) timeTick);
				}
			}
		}
	}

	/**
	 * Picks the play button background from the status. Every recognised status pauses both round
	 * covers and none starts them here; an empty, null or unknown status, or missing device info,
	 * draws the paused image.
	 */
	private void updatePlayButton(String playStatus) {
		if (playButton != null) {
			if (playStatus != null && playStatus.length() > 0) {
				if (getDeviceInfo() == null) {
					playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
				} else {
					if (playStatus.equals("STOPPED")) {
						playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
						if (rotateCover != null) {
							rotateCover.roatatePause();
						}
						if (circleCover != null) {
							circleCover.roatatePause();
						}
					} else if (playStatus.equals("PLAYING")) {
						playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtplay);
						if (rotateCover != null) {
							rotateCover.roatatePause();
						}
						if (circleCover != null) {
							circleCover.roatatePause();
						}
					} else if (playStatus.equals("PAUSED_PLAYBACK")) {
						playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
						if (rotateCover != null) {
							rotateCover.roatatePause();
						}
						if (circleCover != null) {
							circleCover.roatatePause();
						}
					} else {
						playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
					}
				}
			} else {
				playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
			}
		}

	}

	/**
	 * Chooses the source icon by source name, the first contains or equals match in the order
	 * below, and falls back to the track source for a blank name. A name ending in _RemoteLocal
	 * gives the phone icon, an empty name with track source BLUETOOTH the Bluetooth icon, an
	 * unrecognised non-blank name the DLNA icon. If sourceIcon or the name is null, the DLNA icon
	 * is returned.
	 */
	private int getSourceIconRes(DeviceInfoExt deviceInfoExt) {

		int resid = R.drawable.icon_source_type_usb;
		int defid = R.drawable.icon_source_type_dlna;

		String trackSourceName = deviceInfoExt.getSourceName();
		String trackSource = deviceInfoExt.getTrackSource();
		if (sourceIcon != null && trackSourceName != null) {
			if (trackSourceName.contains("_RemoteLocal")) {
				// phone as server
				resid = R.drawable.icon_source_type_phone;
			} else if (trackSourceName.contains("USBDiskQueue")) {
				resid = R.drawable.icon_source_type_usb;
			} else if (trackSourceName.contains("MyFavouriteQueue")) {
				// my favourite songs
				resid = R.drawable.icon_source_type_dlna;
			} else if (trackSourceName.equalsIgnoreCase("RadioNet")) {
				resid = R.drawable.sourcemanage_sourcehome_025_selected;
			} else if (trackSourceName.contains(IPlayQueueType.tianTianName)) {
				resid = R.drawable.sourcemanage_sourcehome_004_selected;
			} else if (trackSourceName.contains(IPlayQueueType.ttpodSearchName)) {
				resid = R.drawable.sourcemanage_sourcehome_004_selected;
			} else if (trackSourceName.contains("TuneIn")) {
				// tunein
				resid = R.drawable.sourcemanage_sourcehome_006_selected;
			} else if (trackSourceName.contains("vTuner")) {
				// vtuner
				resid = R.drawable.sourcemanage_sourcehome_018_selected;
			} else if (trackSourceName.contains("Douban")) {
				// douban
				resid = R.drawable.sourcemanage_sourcehome_007_selected;
			} else if (trackSourceName.contains("Pandora")) {
				// pandora
				resid = R.drawable.sourcemanage_sourcehome_005_selected;
				// Pandora reached through Alexa gets its own icon.
				if (trackSource != null && trackSource.toUpperCase().equals("ALEXA_PANDORA")) {
					// Pandora through Alexa
					resid = R.drawable.sourcemanage_sourcehome_pandora_026;
				}
			} else if (trackSourceName.contains("Ximalaya")) {
				resid = R.drawable.sourcemanage_sourcehome_009_selected;
			} else if (trackSourceName.toUpperCase().contains("SPOTIFY")) {
				// spotify
				resid = R.drawable.spotify_logo;
			} else if (IPlayQueueTypeImpl.isQPlay(trackSourceName)) {
				resid = R.drawable.sourcemanage_sourcehome_012_selected;
			} else if (trackSourceName.contains("Qingtingfm")) {
				resid = R.drawable.sourcemanage_sourcehome_011_selected;
			} else if (trackSourceName.contains("QPLAY")) {
				resid = R.drawable.sourcemanage_sourcehome_012_selected;
			} else if (trackSourceName.contains("Tidal")) {
				resid = R.drawable.sourcemanage_sourcehome_013_selected;
			} else if (trackSourceName.contains("Rhapsody")) {
				resid = R.drawable.sourcemanage_sourcehome_016_selected;
			} else if (trackSourceName.contains("AldiLife")) {
				resid = R.drawable.sourcemanage_sourcehome_aldi_selected;
			} else if (trackSourceName.contains("Qobuz")) {
				resid = R.drawable.sourcemanage_sourcehome_022_selected;
			} else if (trackSourceName.contains("Deezer")) {
				resid = R.drawable.deezer_logo;
			} else {
				if (trackSourceName.trim().length() != 0) {
					// unknown source
					resid = defid;
				} else {
					if (trackSource.equals("AIRPLAY")) {
						resid = R.drawable.icon_source_type_airplay;
					} else if (trackSource.equals("BLUETOOTH")) {
						resid = R.drawable.icon_source_type_bt;
					} else if (trackSource.equals("LINE-IN")) {
						resid = R.drawable.icon_source_type_line_in;
					} else if (trackSource.equals("SECORD_LINEIN")) {
						resid = R.drawable.sourcemanage_sourcehome_linein2_selected;
					} else if (trackSource.toUpperCase().equals("FM")) {
						resid = R.drawable.sourcemanage_sourcehome_radio_selected;
					} else if (trackSource.equals("SONGLIST-LOCAL_TF")) {
						resid = R.drawable.icon_source_type_usb;
					} else if (trackSource.equals("OPTICAL")) {
						resid = R.drawable.icon_source_type_optical;
					} else if (trackSource.toUpperCase().equals("UDISK")) {
						// USB disk
						resid = R.drawable.icon_source_type_usb;
					} else if (trackSource.toUpperCase().equals("SPOTIFY")) {
						resid = R.drawable.spotify_logo;
					} else if (IPlayQueueTypeImpl.isAliRpc(trackSource)) {
						resid = R.drawable.icon_source_type_alirpc;
					} else if (trackSource.toUpperCase().equals("ALEXA_PANDORA")) {
						resid = R.drawable.sourcemanage_sourcehome_pandora_026;
					} else {
						resid = R.drawable.icon_source_type_dlna;
					}
				}
			}
			defid = resid;
		}

		return defid;
	}

	/**
	 * Alexa content always asks loadAlbumCover, which skips a URL it just loaded. A track with no
	 * title, artist or album clears the cache and shows defaults. Otherwise the cover reloads only
	 * when title, album or creator differ from the cache, so a new art URL for the same track is
	 * not fetched.
	 */
	private void updateAlbumCover(final DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt.isAlexa()) {
			loadAlbumCover(deviceInfoExt.albumInfo.albumArtUri);
		} else if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
			if (cachedAlbumInfo != null) {
				cachedAlbumInfo = null;
			}
			resetCoverDefault();
		} else if (!isAlbumInfoSame(deviceInfoExt.albumInfo)) {
			loadAlbumCover(deviceInfoExt.albumInfo.albumArtUri);
		}
	}

	/**
	 * Compares with the cache and updates it as a side effect: an empty cache or a change in
	 * title, album or creator copies info in and returns false. A null info returns true, so
	 * nothing reloads.
	 */
	private boolean isAlbumInfoSame(AlbumInfo info) {
		if (info != null) {
			if (cachedAlbumInfo == null) {
				cachedAlbumInfo = new AlbumInfo();
				cachedAlbumInfo.copyFrom(info);
				return false;
			} else {
				if (!cachedAlbumInfo.title.equals(info.title) || !cachedAlbumInfo.album.equals(info.album) || !cachedAlbumInfo.creator.equals(info.creator)) {
					cachedAlbumInfo.copyFrom(info);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A null URL always reloads and a URL equal to the last one is skipped. coverUrl is set before
	 * the request, and each callback acts only if its URL is still the latest, so a slow answer
	 * for an earlier track cannot replace the current cover. The target view is chosen when the
	 * request starts.
	 */
	private void loadAlbumCover(final String url) {
		if (url == null || !url.equals(coverUrl)) {
			coverUrl = url;
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.audioplay_playhome_001).setErrorResId(R.drawable.audioplay_playhome_001)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
			final ImageView target = isSpotify() ? middleImage : circleCover;
			if (getActivity() != null) {
				Context conthex = getActivity().getApplicationContext();
				if (conthex != null) {
					GlideMgtUtil.loadBitmap(conthex, url, config, new BitmapLoadingListener() {

						@Override
						public void onSuccess(Bitmap bitmap) {
							if (TextUtils.equals(url, coverUrl)) {
								showCover(bitmap, target);
								// The blur runs on its own thread; success shows the plain cover
								// first and the blurred background when that thread finishes.
								Thread blurBgThread = new BlurBgThread(bitmap);
								blurBgThread.start();
							}
						}

						@Override
						public void onError() {
							if (TextUtils.equals(url, coverUrl)) {
								showCover(null, target);
								updateBigCover((Bitmap) null);
							}
						}
					});
				}
			}

		}
	}

	/**
	 * Blurs the cover away from the handler's thread; updateBigCover posts the result back through
	 * the handler. The work is skipped once the fragment has no activity.
	 */
	class BlurBgThread extends Thread {

		private Bitmap sourceBitmap;

		BlurBgThread(Bitmap sourceBitmap) {
			this.sourceBitmap = sourceBitmap;
		}

		@Override
		public void run() {
			super.run();
			if (sourceBitmap != null && getActivity() != null) {
				final Bitmap bm = FastBlur.blur(sourceBitmap, getActivity());
				updateBigCover(bm);
			}

		}
	}

	/**
	 * applyCoverBitmap posts first and this second post follows, and a handler runs posts in
	 * order, so the layout switch happens before the target gets its bitmap or placeholder.
	 */
	private void showCover(final Bitmap bitmap, final ImageView target) {
		if (target != null && getActivity() != null) {
			applyCoverBitmap(bitmap);
			handler.post(new Runnable() {

				@Override
				public void run() {
					int resId = getPlaceholderRes();
					if (bitmap == null)
						BigPictureLoader.load(target, getActivity(), resId);
					else
						target.setImageBitmap(bitmap);
				}
			});

		}
	}

	/**
	 * On the handler, a null bitmap restores the placeholders and shows the round covers, or for
	 * isSpotify() a square placeholder chosen by source name; a bitmap goes straight into the
	 * square cover, or just shows the round covers, whose image showCover sets next. The shadow
	 * gets the unblurred bitmap here, and the blur thread's result replaces it if its post runs
	 * later.
	 */
	private void applyCoverBitmap(final Bitmap bitmap) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (bitmap == null) {
					circleCover.setImageResource(R.drawable.audioplay_playhome_001);
					ihrImage.setImageResource(getPlaceholderRes());

					if (!isSpotify()) {
						showRotatingCover();
					} else {
						DeviceItem deviceItem = WAApplication.instance.currentDevice;
						if (deviceItem == null)
							return;
						if (deviceItem.deviceInfoExt.getSourceName().trim().toUpperCase().equals("SPOTIFY")) {
							middleImage.setImageResource(R.drawable.audioplay_playhome_001_spotify);
						} else {
							middleImage.setImageResource(R.drawable.audioplay_playhome_002);
						}
					}
				} else {
					if (isSpotify()) {
						middleImage.setImageBitmap(bitmap);
					} else {
						showRotatingCover();
					}
				}
				updateBigCover(bitmap);
			}
		});
	}

	/**
	 * Restores placeholder covers, puts the launch image behind them and clears the cached bitmap,
	 * all on the handler, for a track without metadata.
	 */
	private void resetCoverDefault() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				LogsUtil.logVerbose("RADIODE load", "2");
				PlayControlFragment.this.circleCover
						.setImageResource(R.drawable.audioplay_playhome_001);
				PlayControlFragment.this.ihrImage
						.setImageResource(getPlaceholderRes());

				int lauchRes = getLaunchImageRes();

				final DeviceInfoExt deviceInfoExt = getDeviceInfo();
				if (deviceInfoExt != null) {
					if (shadowView != null) {
						BigPictureLoader.load(shadowView, getActivity(),
								lauchRes);
					}

					setCachedBitmap((Bitmap) null);

				}

			}
		});
	}

	/**
	 * Returns the same launch image whether or not device info exists.
	 */
	public int getLaunchImageRes() {
		int resid = R.drawable.launchflow_launchimage_001_an;
		DeviceInfoExt deviceInfoExt = getDeviceInfo();
		if (deviceInfoExt == null) {
		}

		return resid;
	}

	/**
	 * Returns the same placeholder whether or not device info exists.
	 */
	public int getPlaceholderRes() {
		int resid = R.drawable.audioplay_playhome_001;
		DeviceInfoExt deviceInfoExt = getDeviceInfo();
		if (deviceInfoExt == null) {
		}

		return resid;
	}

	/**
	 * Writes title, artist and album, with an empty title shown as empty text. Source icon,
	 * favorite and song list hide when there is no source name and the track source is empty,
	 * UNKNOWN or NONE. For TuneIn in a simplified-Chinese locale, the artist line shows a
	 * localized source label instead.
	 */
	private void updateTitles(final DeviceInfoExt deviceInfoExt, String tag) {
		if (songNameText != null) {
			String songTitle = deviceInfoExt.albumInfo.title;
			if (TextUtils.isEmpty(songTitle)) {
				songTitle = "";
			}
			songNameText.setText(songTitle);

			if (StringUtils.isEmpty(deviceInfoExt.getSourceName()) && (StringUtils.isEmpty(deviceInfoExt.getTrackSource()) || deviceInfoExt.getTrackSource().equals("UNKNOWN") || deviceInfoExt.getTrackSource().equals("NONE"))) {
				sourceIcon.setVisibility(View.INVISIBLE);
				favoriteButton.setVisibility(View.INVISIBLE);
				songListButton.setVisibility(View.INVISIBLE);
			} else {
				sourceIcon.setVisibility(View.VISIBLE);
				favoriteButton.setVisibility(View.VISIBLE);
				songListButton.setVisibility(View.VISIBLE);
			}
		}

		String trackSourceName = deviceInfoExt.getSourceName();
		String singerName = deviceInfoExt.albumInfo.artist;
		if (IPlayQueueTypeImpl.isTuneIn(trackSourceName)) {
			if (UserPhoneInfo.isChineseSimplified()) {
				singerName = SkinResourcesUtils.resolveString("playview_tunein");
			}
		}
		if (singerNameText != null) {
			singerNameText.setText(singerName);
		}

		if (albumNameText != null) {
			albumNameText.setText(deviceInfoExt.albumInfo.album);
		}
	}

	/**
	 * Draws the repeat icon for modes 0, 1 and 2 and normalises the cache: mode 3 is stored as 2,
	 * and anything else as 0 with the list icon. So a device reporting 3 starts cycleRepeatMode
	 * from 2, and its next tap goes to 1.
	 */
	private void updateRepeatIcon(final DeviceInfoExt deviceInfoExt) {
		if (playModeView != null) {
			int playMode = deviceInfoExt.getPlayMode();
			switch (playMode) {
			case 0:
				setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist, 0);
				break;
			case 1:
				setPlayModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle, 1);
				break;
			case 2:
				setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle, 2);
				break;
			case 3:
				deviceInfoExt.setPlayMode(2);
				setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle, 3);
				break;
			default:
				deviceInfoExt.setPlayMode(0);
				setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist, 0);
				break;
			}
		}
	}

	/**
	 * Checked-icon counterpart for modes 0, 2, 3 and 4; any other mode, 1 included, is stored as 0
	 * and drawn with the list icon.
	 */
	private void updateRepeatIconLooped(final DeviceInfoExt deviceInfoExt) {
		if (playModeView != null) {
			int playMode = deviceInfoExt.getPlayMode();
			switch (playMode) {
			case 0:
				setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtlooplist, 0);
				break;
			case 3:
				setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtshuffle, 3);
				break;
			case 2:
				setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtloopshufflelist, 2);
				break;
			case 4:
				setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtloopsingle_x, 4);
				break;
			default:
				deviceInfoExt.setPlayMode(0);
				setPlayModeIconChecked(R.drawable.select_icon_playtrl_cvtlooplist, 0);
				break;
			}
		}
	}

	/**
	 * Moves the volume thumb to the cached volume.
	 */
	private void updateVolumeSeek(DeviceInfoExt deviceInfoExt) {
		if (volumeSeekBar != null) {
			int deviceVolume = deviceInfoExt.getVolume();
			volumeSeekBar.setProgress(deviceVolume);
		}
	}

	/**
	 * Draws the icon from getSourceIconRes, tinted with the theme color when skinTintEnabled and
	 * as the plain resource otherwise.
	 */
	private void updateSourceIcon(final DeviceInfoExt deviceInfoExt) {
		if (sourceIcon != null) {
			int trackSourceIcon = getSourceIconRes(deviceInfoExt);
			if (trackSourceIcon != R.drawable.icon_source_type_dlna) {
				if (AppConfig.skinTintEnabled) {
					Drawable drawable = WAApplication.instance.getResources().getDrawable(trackSourceIcon);
					drawable = SkinResourcesUtils.wrapDrawable(drawable);
					drawable = SkinResourcesUtils.tintDrawableWithResColor(drawable, GlobalUIConfig.themeColor);
					sourceIcon.setImageDrawable(drawable);
				} else {
					sourceIcon.setImageResource(trackSourceIcon);
				}
			} else {
				if (AppConfig.skinTintEnabled) {
					Drawable drawable = WAApplication.instance.getResources().getDrawable(trackSourceIcon);
					drawable = SkinResourcesUtils.wrapDrawable(drawable);
					drawable = SkinResourcesUtils.tintDrawableWithResColor(drawable, GlobalUIConfig.themeColor);
					sourceIcon.setImageDrawable(drawable);
				} else {
					sourceIcon.setImageResource(trackSourceIcon);
				}
			}
		}
	}

	/**
	 * Douban reads songLike, "1" selected and "0" plain; vTuner asks the server asynchronously;
	 * every other source checks the local store, TuneIn against the station list. A disabled
	 * favorite button draws the none icon. The play URI goes onto the live albumInfo first, as the
	 * favorite click does, so lookup and click see the same object.
	 */
	private void updateFavoriteState(final DeviceInfoExt deviceInfoExt) {
		String trackSourceName = deviceInfoExt.getSourceName();

		if (IPlayQueueTypeImpl.isDouban(trackSourceName)) {
			// douban
			if (deviceInfoExt.albumInfo instanceof DoubanAlbumInfo) {
				DoubanAlbumInfo douban = (DoubanAlbumInfo) deviceInfoExt.albumInfo;
				if (favoriteButton.isEnabled()) {
					String songLike = douban.songLike;
					if (songLike.trim().equals("1")) {
						setFavoriteState(1);
					} else if (songLike.trim().equals("0")) {
						setFavoriteState(0);
					}
				} else {
					setFavoriteState(-1);
				}
			}
		} else if (IPlayQueueTypeImpl.isVTuner(trackSourceName)) {
			// vtuner
			refreshVTunerFavorite(trackSourceName, deviceInfoExt.albumInfo.songId);
		} else {
			String trackUrl = deviceInfoExt.getPlayUri();
			AlbumInfo albumInfo = deviceInfoExt.albumInfo;
			albumInfo.playUri = trackUrl;
			boolean isFavorite = false;
			if (IPlayQueueTypeImpl.isTuneIn(trackSourceName)) {
				isFavorite = albumInfoAction.isTuneInStation(albumInfo);
			} else {
				isFavorite = albumInfoAction.isFavorite(albumInfo);
			}

			if (favoriteButton.isEnabled()) {
				if (isFavorite) {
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
	 * With the global menu on, the header shows either the device title or the menu button: a
	 * device with PLM feature 1 or 2, or non-empty extraSettings, gets the button, and a device
	 * without deviceProperty leaves both as they were. Without the global menu it shows the title
	 * and the quality label.
	 */
	private void updateAliasTitle() {
		if (titleText != null) {
			if (GlobalConstant.globalMenuEnabled) {
				if (playModeButton != null) {
					DeviceItem deviceItem = WAApplication.instance.currentDevice;
					if (deviceItem == null) {
						titleText.setText("");
						titleText.setVisibility(View.VISIBLE);
						playModeButton.setVisibility(View.GONE);
					} else {
						if (deviceItem.deviceProperty != null) {
							int packageVersion = deviceItem.deviceProperty.streams;
							int module = deviceItem.deviceProperty.plmSupport;
							int packageId = deviceItem.deviceProperty.capability;
							// MenuBar is built from capability, plmSupport and streams, in that
							// constructor order.
							MenuBar menuBar = new MenuBar(packageId, module, packageVersion);
							boolean isOrangeMenu = MenuBarConstantsImpl.hasPlmFeature(menuBar, 1);
							boolean isYellowMenu = MenuBarConstantsImpl.hasPlmFeature(menuBar, 2);
							if (isOrangeMenu || isYellowMenu || !TextUtils.isEmpty(deviceItem.deviceProperty.extraSettings)) {
								titleText.setVisibility(View.GONE);
								playModeButton.setVisibility(View.VISIBLE);
							} else {
								titleText.setVisibility(View.VISIBLE);
								playModeButton.setVisibility(View.GONE);
								updateHeaderTitle();
							}
						}
					}
				}

			} else {
				updateHeaderTitle();
				updateQualityText();
			}
		}
	}

	private void updateQualityText() {
		// No current device (it has just left, e.g. joined another's group): nothing to label.
		if (qualityText != null && getDeviceInfo() != null) {
			DeviceInfoExt info = getDeviceInfo();
			String sourceName = info.getSourceName();
			if (!sourceName.contains("Qobuz")) {
				qualityText.setVisibility(View.GONE);
			} else {
				qualityText.setVisibility(View.VISIBLE);
				// Quality 1 to 4 picks a label; any other value leaves the previous text.
				switch (info.albumInfo.quality) {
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
				}
			}
		}
	}

	/**
	 * Shows the device name, then its SSID if the name is blank, else empty text: a blank name
	 * with SSID "Living" shows "Living".
	 */
	private void updateHeaderTitle() {
		if (titleText != null) {
			if (WAApplication.instance.currentDevice != null) {
				String deviceName = WAApplication.instance.currentDevice.name;
				if (deviceName.trim().length() == 0) {
					String ssidName = WAApplication.instance.currentDevice.ssidName;
					if (ssidName.trim().length() == 0) {
						titleText.setText("");
					} else {
						titleText.setText(ssidName);
					}
				} else {
					titleText.setText(deviceName);
				}
			} else {
				titleText.setText("");
			}
		}
	}

	/**
	 * Observer callback from AlbumMetadataUpdater, on whatever thread notifies; each branch posts
	 * its redraw to the handler. Device info is read once here, so the posted work redraws from
	 * that object, and unknown album message types fall back to updateUIAll.
	 */
	@Override
	public void update(Observable observable, final Object data) {
		if (handler != null) {
			final DeviceInfoExt deviceInfoExt = getDeviceInfo();
			if (deviceInfoExt == null) {
				LogsUtil.logInfo("vfrag", "deviceInfoExt==>null ");
				return;
			}
			if (data instanceof MessageAlbumObject) {
				MessageAlbumObject messageAlbumObject = (MessageAlbumObject) data;
				MessageAlbumType messageAlbumType = messageAlbumObject.getType();
				if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateTitles(deviceInfoExt, "from onUpdate");
						}
					});
				} else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateTimeDisplay(deviceInfoExt);
						}
					});
				} else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							updatePlayButton(deviceInfoExt.getPlayStatus());
						}
					});
				} else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateVolumeSeek(deviceInfoExt);
						}
					});
				} else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) || messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
					// cover updates need no action here
				} else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateAliasTitle();
							if (getActivity() != null) {
								getActivity().sendBroadcast(new Intent("ct header alias"));
								getActivity().sendBroadcast(
										new Intent("bottom alias"));
							}

						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateUIAll();
						}
					});
				}
			} else if (data instanceof SkinInstaller.SkinMessageObject) {
				onSkinUpdated();
			}
		}
	}

	/**
	 * The cached bitmap is stored at once on the caller's thread; the shadow view is set later on
	 * the handler, with the launch image when bitmap is null.
	 */
	private void updateBigCover(final Bitmap bitmap) {
		if (handler != null) {
			handler.post(new Runnable() {
					@Override
					public void run() {
						int resId = getLaunchImageRes();
						if (shadowView != null) {
							if (bitmap == null) {
								BigPictureLoader.load(shadowView,
										getActivity(), resId);
							} else {
								shadowView.setImageBitmap(bitmap);
							}
						}
					}
				});
			setCachedBitmap(bitmap);
		}
	}

	public void onSkinUpdated() {

	}

	/**
	 * After a token fetch, loads the vTuner favorites list and looks for an item titled Station
	 * with this stationId. Found: hides loading and asks to remove, passing a null albumInfo since
	 * the vTuner removal uses only the id. Not found: adds it. Any failure hides loading, draws
	 * the plain icon and shows a toast.
	 */
	private void checkVTunerFavorite(final String sourceName, final long stationId) {
		VTunerHttpRequestAction.fetchToken(new IVTunerTokenCallback() {
			@Override
			public void onSuccess() {
				VTunerHttpRequestAction.fetchUrlList(VTunerHttpRequestAction.BASE + "FavXML.asp?empty=&mac="
						+ VTunerTokerItem.getInstance().fetchEncryptedToken(), new IVTunerCallback() {
					@Override
					public void onLoaded(List<VTunerBaseItem> vTunerBaseItems) {
						boolean favoriteFounded = false;
						for (int i = 0, l = vTunerBaseItems.size(); i < l; i++) {
							VTunerBaseItem item = vTunerBaseItems.get(i);
							if (item.title.equals("Station") && ((VTunerStationItem) item).stationId == stationId) {
								favoriteFounded = true;
								break;
							}
						}
						if (favoriteFounded == true) {
							WAApplication.instance.showLoading(getActivity(), false, null);
							confirmRemoveFavorite(sourceName, null, stationId);
						} else {
							addVTunerFavorite(stationId);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						WAApplication.instance.showLoading(getActivity(), false, null);
						updateFavoriteIcon(false);
						WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
					}
				});
			}

			@Override
			public void onError(Throwable throwable) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				updateFavoriteIcon(false);
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
			}
		});
	}

	/**
	 * Same lookup as checkVTunerFavorite without changing anything on the server: it only draws
	 * the selected or plain icon and hides loading.
	 */
	private void refreshVTunerFavorite(final String sourceName, final long stationId) {
		VTunerHttpRequestAction.fetchToken(new IVTunerTokenCallback() {
			@Override
			public void onSuccess() {
				VTunerHttpRequestAction.fetchUrlList(VTunerHttpRequestAction.BASE + "FavXML.asp?empty=&mac="
						+ VTunerTokerItem.getInstance().fetchEncryptedToken(), new IVTunerCallback() {
					@Override
					public void onLoaded(List<VTunerBaseItem> vTunerBaseItems) {
						boolean favorite = false;
						for (int i = 0, l = vTunerBaseItems.size(); i < l; i++) {
							VTunerBaseItem item = vTunerBaseItems.get(i);
							if (item.title.equals("Station") && ((VTunerStationItem) item).stationId == stationId) {
								favorite = true;
								break;
							}
						}
						updateFavoriteIcon(favorite);
						WAApplication.instance.showLoading(getActivity(), false, null);
					}

					@Override
					public void onError(Throwable throwable) {
						WAApplication.instance.showLoading(getActivity(), false, null);
						updateFavoriteIcon(false);
						WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
					}
				});
			}

			@Override
			public void onError(Throwable throwable) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				updateFavoriteIcon(false);
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
			}
		});
	}

	/**
	 * Shown by clickListener instead of a skip when skipLimit is positive. Outside taps do not
	 * close it; Cancel dismisses, and the option button dismisses and opens a web page through
	 * ACTION_VIEW.
	 */
	private void showDeezerSkipDialog() {
		if (getActivity() != null) {
			final MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
			dialog.show();
			dialog.title.setSingleLine(false);

			dialog.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Subscribe_to_Premium__to_get_unlimited_skip"));
			dialog.setMessageText("");
			dialog.setCancelButtonText(SkinResourcesUtils.resolveString("playview_Cancel"));
			dialog.setOptionButtonText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Subscribe"));
			dialog.setTwoButtonMode(true);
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
	}

}
