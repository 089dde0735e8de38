/*
 * Renders and drives the now-playing panel for Alexa-type playback on the current device: cover
 * art, blurred backdrop, titles, position and volume bars, and transport buttons. State arrives
 * through a broadcast receiver held between onResume and onPause, and through AlbumMetadataUpdater
 * notifications held between onCreate and onDestroy. Both paths end in updateUIAll or a narrower
 * update method run through the shared handler. User input flows the other way: clickListener and
 * the two seek listeners call the DLNA service provider and write the expected values straight
 * into DeviceInfoExt. onCreateView must run initViews before bindListeners and initDisplay,
 * because both use the views it looks up.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.delayvolume.ISendVolumeListener;
import com.galsaza.service.delayvolume.VolumeSeekListenerImpl;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.statusbar.SystemBarTintManager;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.Observable;
import java.util.Observer;

/**
 * As an Observer it receives AlbumMetadataUpdater notifications in update(). As a BasePlayView it
 * inherits the device lookups (getDeviceInfo, getDeviceItem) that every refresh path starts from.
 */
public class AlexaPlayControlFragment extends BasePlayView implements
		IInitView, Observer {

	private RelativeLayout imagesLayout = null;
	/**
	 * Outer ring of the cover art. Its size is set in adjustCoverSize and it rotates together with
	 * circleImageView in animateCover.
	 */
	private CircleImageView rotateCoverView = null; // 旋转封面图片
	private CircleImageView circleImageView = null; // 圆形封面图片
	/**
	 * Square cover view. It is chosen by loadCoverImage only when coverMode is 1 or 2, and it is
	 * hidden by both showCoverLayout and hideCoverLayout.
	 */
	private ImageView iheartImageView = null; // iheart封面图片
	private ImageView shadowView; // 背景阴影图片
	/**
	 * Overlay above shadowView. Under the custom theme it is transparent over a placeholder and
	 * darkened over a real blurred bitmap.
	 */
	private ImageView shadowPercentView; // 背景阴影图片透明度
	/**
	 * Shows the AlexaAlbumInfo extra text, falling back to the album name, rendered as HTML.
	 */
	private TextView radioNameView = null; // 电台名
	private View rootView;

	private Button collapseButton;
	private ImageView subSourceView;
	private Button backButton;
	private TextView titleView;

	private TextView timeTickView;
	private TextView timeTotalView;
	private SeekBar timeSeekBar;
	private RelativeLayout songTimeBox;

	private ImageView songModeView;
	private ImageView moreButton;
	private ImageView prevButton;
	private ImageView nextButton;
	private ImageView playButton;
	private SeekBar volumeSeekBar;
	private LinearLayout contentLayout;
	private TextView songNameView;
	private TextView singerNameView;
	private LinearLayout volumeBox;
	private ImageView volumeBarView;
	private ImageView favoriteButton;
	private ImageView songListButton;

	/**
	 * Application resources, assigned in onCreate. The styling and measuring methods read it, so
	 * they must not run before onCreate.
	 */
	Resources resources = null;
	/**
	 * Handler built with the no-argument constructor, so it is bound to the looper of the thread
	 * that creates the fragment. It is used only to post runnables and delayed hides. The
	 * handleMessage override adds nothing to the default behaviour.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes update() to album metadata changes. The matching deleteObserver in onDestroy
		// stops callbacks from reaching a destroyed fragment.
		AlbumMetadataUpdater.getInstance().addObserver(this);
		// Taken from the application, so resources stays usable even when getActivity() is null.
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
		// The inflated root is reused across view re-creation. If it is still attached to an old
		// parent it must be detached first, because adding a view that already has a parent to the
		// new container throws IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_alexa_play_view, null);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Order matters: initViews fills the view fields, bindListeners and initDisplay
		// dereference them, and initDisplay's theme code relies on the seek bars styled in
		// initViews.
		initViews();
		bindListeners();
		initDisplay();
		return rootView;
	}

	/**
	 * Tracks whether updateReceiver is registered. onResume then registers it once, and onPause
	 * unregisters it only when it is registered, since unregistering an unknown receiver throws
	 * IllegalArgumentException.
	 */
	private boolean isReceiverRegistered = false;
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// While the sliding panel reports busy, every broadcast is dropped, including the
			// volume-box hide request.
			if (!FragMenuContentCT.panelBusy) {
				// The skip-limit toast is shown only when the broadcast's uuid matches the current
				// device. This branch has no return, so it then falls through to the full UI
				// refresh below.
				if (action.equals("alexa pandora skip limit")) {
					DeviceItem curDev = WAApplication.instance.currentDevice;
					String text = intent.getStringExtra("skip_limit_hint");
					String uuid = intent.getStringExtra("uuid");
					if (uuid != null && curDev != null
							&& uuid.equals(curDev.uuid)) {
						if (text != null) {
							WAApplication.instance.showToast(getActivity(),
									true, text);
						}
					}
				} else if (action.equals("play controller volume bar hide")) {
					// Hiding the volume box needs no device data, so it returns before the device
					// lookup.
					hideVolumeBox();
					return;
				} else if (action.equals("volume button open and update infos")) {
					// Registered but deliberately ignored by this view.
					return;
				}

				DeviceInfoExt deviceInfoExt = getDeviceInfo();
				if (deviceInfoExt == null) {
					LogsUtil.logInfo("vfrag", "deviceInfoExt==>null ");
				} else {
					// The action strings include their trailing spaces and must match the ones
					// registered in onResume character for character.
					if (action.equals("tick time update ")) {
						updateTimeDisplay(deviceInfoExt);
					} else if (action.equals("volume update ")) {
						updateVolumeUI(deviceInfoExt);
					} else {
						LogsUtil.logVerbose("IHeartRadioPlayView",
								"BroadcastReceiver updateUIAll");
						updateUIAll("BroadcastReceiver");
					}
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Registered on each resume and removed on each pause, so broadcasts sent while the
		// fragment is paused are missed. The updateUIAll call below makes up for that.
		if (!isReceiverRegistered) {
			IntentFilter iFilter = new IntentFilter();
			// Several action names carry trailing or doubled spaces. The senders must use exactly
			// the same strings, or the receiver never fires.
			iFilter.addAction("play medium update ");
			iFilter.addAction("volume update ");
			iFilter.addAction("album info update ");
			iFilter.addAction("album cover update ");
			iFilter.addAction("tracksource update ");
			iFilter.addAction("total time update ");
			iFilter.addAction("tick time update ");
			iFilter.addAction("play status update");
			iFilter.addAction("play mode update ");
			iFilter.addAction("alias   update");
			iFilter.addAction("all status   update");
			iFilter.addAction("mute update ");

			iFilter.addAction("play controller volume bar hide");
			iFilter.addAction("volume button open and update infos");
			iFilter.addAction("alexa pandora skip limit");

			getActivity().registerReceiver(updateReceiver, iFilter);
			isReceiverRegistered = true;
		}
		LogsUtil.logVerbose("IHeartRadioPlayView", "OnReume updateUIAll");
		// Full refresh on every resume, to pick up any changes made while the receiver was
		// unregistered.
		updateUIAll("OnReume");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isReceiverRegistered) {
			getActivity().unregisterReceiver(updateReceiver);
			isReceiverRegistered = false;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The refresh is delayed 200 ms through the handler, so it runs after the visibility
		// change has been processed rather than inside this callback.
		if (isVisibleToUser) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogsUtil.logVerbose("IHeartRadioPlayView",
							"setUserVisibleHint updateUIAll");
					updateUIAll("setUserVisibleHint");
				}
			}, 200);
		}
		// The volume box is closed whether the page becomes visible or hidden. volumeBox is null
		// if this is called before onCreateView.
		if (volumeBox != null) {
			hideVolumeBox();
		}
	}

	public void initDisplay() {
		// Smoothness is set on both cover layers so that they rotate alike.
		circleImageView.setSmoothness(20);
		rotateCoverView.setSmoothness(20);
		applyThemeStyle();
	}

	/**
	 * customPlayTheme takes precedence over tintSkin. If neither flag is set, the layout's own
	 * styling is left untouched.
	 */
	private void applyThemeStyle() {
		if (AppConfig.customPlayTheme) {
			Drawable d = WAApplication.instance.getResources().getDrawable(
					R.drawable.devicemanage_devicelist_009_default_an);
			// The device-manage icon is resized to a width_70 square to serve as the volume thumb.
			// scaleDrawable requires a BitmapDrawable, so this resource must be a bitmap.
			d = scaleDrawable(
					d,
					(int) getResources().getDimension(R.dimen.width_70),
					(int) getResources().getDimension(R.dimen.width_70));

			if (d != null) {
				volumeSeekBar.setThumb(d);
				// Horizontal padding of width_15 keeps the enlarged thumb from being clipped at
				// the bar's ends.
				volumeSeekBar.setPadding((int) resources
						.getDimension(R.dimen.width_15), 0,
						(int) resources.getDimension(R.dimen.width_15), 0);
			}
			shadowPercentView
					.setImageDrawable(new ColorDrawable(getResources().getColor(
							R.color.transparent)));
			// Fixed background image for the custom theme. setBlurBackground replaces it once a
			// cover bitmap has been blurred.
			shadowView.setImageResource(R.drawable.zolo_background);

			timeTickView.setTextColor(GlobalUIConfig.secondaryColor);
			timeTotalView.setTextColor(GlobalUIConfig.secondaryColor);

			timeTickView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.font_15));
			timeTotalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.font_15));

			titleView.setTypeface(Typeface.DEFAULT);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.font_18));

			songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.font_18));
			singerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.font_15));

			// The text is cleared because the custom theme uses an icon background for the back
			// button instead of the app title.
			backButton.setText("");
			backButton.setBackground(getResources().getDrawable(
					R.drawable.play_home_back_select));

		} else if (AppConfig.tintSkin) {

			applyLegacySkin();
		}

	}

	/**
	 * Each view is null-checked, so this is harmless before the views exist. The three icon
	 * setters at the end go through setViewBackgroundIcon, which applies the primary/secondary
	 * tint when tintSkin is on.
	 */
	private void applyLegacySkin() {
		if (backButton != null) {
			backButton.setTextColor(GlobalUIConfig.primaryColor);
		}
		if (titleView != null) {
			titleView.setTextColor(GlobalUIConfig.primaryColor);
		}
		if (songNameView != null) {
			songNameView.setTextColor(GlobalUIConfig.primaryColor);
		}
		if (collapseButton != null) {
			// The collapse selector is wrapped so it can be tinted, then tinted with a state list
			// of primary (normal) and secondary (pressed) colours.
			setCollapseBackground(SkinResourcesUtils.tintDrawableWithList(
					SkinResourcesUtils.wrapDrawable(WAApplication.instance
							.getResources().getDrawable(
									R.drawable.select_playcontroll_view_collapse)),
					SkinResourcesUtils.createColorStateList(
							GlobalUIConfig.primaryColor,
							GlobalUIConfig.secondaryColor)));
		}
		if (favoriteButton != null) {
			// The favourite icon gets a flat tertiary tint, with no pressed state.
			Drawable drawable = resources
					.getDrawable(R.drawable.icon_favorite_none);
			Drawable tinted = SkinResourcesUtils.tintDrawableWithColor(
					WAApplication.instance, drawable,
					GlobalUIConfig.tertiaryColor);
			favoriteButton.setBackground(tinted);
		}
		setSongListIcon(R.drawable.select_icon_playctrl_songs_more);
		setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
		setVolumeBarIcon(R.drawable.icon_channel_vol2);
	}

	/**
	 * Resizes a bitmap drawable to exactly newWidth by newHeight by scaling each axis
	 * independently. For example, a 100x50 icon scaled to 70x70 uses factors 0.7 and 1.4 and
	 * yields a 70x70 bitmap. Any drawable that is not a BitmapDrawable fails the cast below. The
	 * result is created with null Resources, so it carries no display density.
	 */
	private Drawable scaleDrawable(Drawable d, int newWidth, int newHeight) {
		// Drawable转换成bitmap
		int width = d.getIntrinsicWidth();// 获取drawable边界宽度
		int height = d.getIntrinsicHeight();// 获取drawable边界高度
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
		// 创建bitmap对象
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放
		matrix.postScale(scaleWidth, scaleHeight);
		// 创建一个新的bitmap对象
		Bitmap bmpScaled = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		// 将bitmap转换成drawable
		d = new BitmapDrawable(null, bmpScaled);
		return d;
	}

	/**
	 * Both layouts set coverMode to 0, which lets animateCover run and makes loadCoverImage draw
	 * onto circleImageView.
	 */
	private void showCoverLayout() {
		coverMode = 0;
		shadowView.setVisibility(View.VISIBLE);
		shadowPercentView.setVisibility(View.VISIBLE);
		rotateCoverView.setVisibility(View.VISIBLE);
		circleImageView.setVisibility(View.VISIBLE);
		iheartImageView.setVisibility(View.GONE);
	}

	/**
	 * Differs from showCoverLayout only in hiding the blurred backdrop and its overlay. The cover
	 * rings stay visible.
	 */
	private void hideCoverLayout() {
		coverMode = 0;
		shadowView.setVisibility(View.GONE);
		shadowPercentView.setVisibility(View.GONE);
		rotateCoverView.setVisibility(View.VISIBLE);
		circleImageView.setVisibility(View.VISIBLE);
		iheartImageView.setVisibility(View.GONE);
	}

	// 圆形图片旋转动画(1开始, 2暂停, 3取消, 4重置)
	private void animateCover(final int state) {
		// coverMode is -1 until updateCoverVisibility first runs, so rotation requests made before
		// that are dropped.
		if (coverMode != 0)
			return;
		if (handler == null)
			return;

		// Posted to the handler so the rotation calls run on the handler's looper whichever thread
		// asked for them.
		handler.post(new Runnable() {

			@Override
			public void run() {
				switch (state) {
				case 1:
					if (circleImageView != null) {
						circleImageView.roatateStart();
					}

					if (rotateCoverView != null) {
						rotateCoverView.roatateStart();
					}
					break;
				case 2:
					if (circleImageView != null) {
						circleImageView.roatatePause();
					}

					if (rotateCoverView != null) {
						rotateCoverView.roatatePause();
					}
					break;
				case 3:
					if (circleImageView != null) {
						circleImageView.roatateCancel();
					}

					if (rotateCoverView != null) {
						rotateCoverView.roatateCancel();
					}
					break;
				case 4:
					if (circleImageView != null) {
						circleImageView.resetRoatate();
					}

					if (rotateCoverView != null) {
						rotateCoverView.resetRoatate();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * -1 means no layout has been chosen yet. Both layout methods set it to 0, and loadCoverImage
	 * maps 0 to circleImageView, 1 or 2 to iheartImageView, and any other value to no target.
	 */
	private int coverMode = -1;

	/**
	 * AppConfig.hideBlurBackground chooses between the two layouts. updateUIAll calls this before
	 * updateSongCover, so by the time a cover loads coverMode is 0.
	 */
	private void updateCoverVisibility() {
		if (!AppConfig.hideBlurBackground) {
			showCoverLayout();
		} else {
			hideCoverLayout();
		}
	}

	/**
	 * Runs FastBlur on a worker thread so the blur does not block the UI. setBlurBackground posts
	 * the resulting view changes back through the handler.
	 */
	class BlurBgThread extends Thread {

		private Bitmap bitmap;

		BlurBgThread(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			super.run();

			// The fragment may have detached while the image was loading, and FastBlur needs the
			// activity as context.
			if (bitmap == null || getActivity() == null)
				return;

			Bitmap blurBitmap = FastBlur.blur(bitmap, getActivity());
			setBlurBackground(blurBitmap);
		}
	}

	/**
	 * Every button shares clickListener, which tells them apart by comparing view identity.
	 */
	public void bindListeners() {
		collapseButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		contentLayout.setOnClickListener(clickListener);
		songListButton.setOnClickListener(clickListener);
		favoriteButton.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);

		timeSeekBar.setOnSeekBarChangeListener(timeSeekListener);
		// VolumeSeekListenerImpl turns bar events into the volumeListener callbacks: seek start,
		// progress, sendVolume and finish.
		volumeSeekBar
				.setOnSeekBarChangeListener(new VolumeSeekListenerImpl(
						volumeListener));

		// Consuming every touch on the root stops taps from falling through the panel to whatever
		// lies beneath it.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Lets the volume bar keep a drag instead of having a parent scroller or pager take it
		// over.
		volumeBox.setOnTouchListener(parentTouchListener);

		// Cover sizing needs real view heights, which exist only after layout. The -1 sentinel
		// makes the sizing run once, on the first layout pass. Later passes reach this listener
		// but do nothing.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					int lastHeight = -1;

					@Override
					public void onGlobalLayout() {
						if (lastHeight == -1) {
							lastHeight = songTimeBox.getHeight();
							adjustCoverSize(lastHeight);
						}
					}
				});

	}

	/**
	 * Makes the outer cover and the iheart view a square of the available height, and the inner
	 * circle 65% of that. For example, an available height of 600 gives 600 × 0.9666667 = 580 px
	 * for the outer square and 580 × 0.65 = 377 px for the inner circle.
	 */
	private void adjustCoverSize(int timeboxHeight) {
		if (getActivity() == null)
			return;

		int rotateCoverSize = (int) ((getAvailableHeight()) * 0.9666667f);
		// The custom theme uses the compact calculation at full size, without the 0.9666667
		// factor.
		if (AppConfig.customPlayTheme) {
			rotateCoverSize = getCompactAvailableHeight();
		}

		// The cast assumes the cover views sit in a RelativeLayout. Width is copied from height to
		// keep them square.
		RelativeLayout.LayoutParams coverLayout = (RelativeLayout.LayoutParams) rotateCoverView
				.getLayoutParams();
		coverLayout.height = rotateCoverSize;
		coverLayout.width = coverLayout.height;
		rotateCoverView.setLayoutParams(coverLayout);

		coverLayout = (RelativeLayout.LayoutParams) iheartImageView.getLayoutParams();
		coverLayout.height = rotateCoverSize;
		coverLayout.width = coverLayout.height;
		iheartImageView.setLayoutParams(coverLayout);

		coverLayout = (RelativeLayout.LayoutParams) circleImageView.getLayoutParams();
		coverLayout.height = (int) (rotateCoverSize * 0.65f);
		coverLayout.width = coverLayout.height;
		circleImageView.setLayoutParams(coverLayout);
	}

	public void initViews() {
		collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
		circleImageView = (CircleImageView) rootView
				.findViewById(R.id.vcircle_img);
		rotateCoverView = (CircleImageView) rootView
				.findViewById(R.id.vrotate_cover);
		iheartImageView = (ImageView) rootView.findViewById(R.id.vihr_img);
		subSourceView = (ImageView) rootView.findViewById(R.id.vsubsource);
		radioNameView = (TextView) rootView.findViewById(R.id.vradio_name);
		songTimeBox = (RelativeLayout) rootView
				.findViewById(R.id.vsong_timebox);
		shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
		shadowPercentView = (ImageView) rootView
				.findViewById(R.id.vshadow_percent);
		backButton = (Button) rootView.findViewById(R.id.vbtn_back);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);

		// The back button shows the skin's app_title string. applyThemeStyle clears it under the
		// custom theme.
		if (backButton != null) {
			backButton
					.setText(SkinResourcesUtils.resolveString("app_title"));
		}

		timeTickView = (TextView) rootView.findViewById(R.id.vsong_timetick);
		timeTotalView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
		timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);

		songModeView = (ImageView) rootView.findViewById(R.id.vsong_mode);
		// The play-mode icon is kept INVISIBLE rather than GONE, so it still takes its space in
		// the layout.
		songModeView.setVisibility(View.INVISIBLE);

		prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
		playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
		nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
		moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
		singerNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
		songNameView = (TextView) rootView.findViewById(R.id.vsong_name);
		volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
		volumeBarView = (ImageView) rootView.findViewById(R.id.vvolume_bar);
		volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
		favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
		songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);

		styleSeekBars();
	}

	/**
	 * Replaces each bar's progress drawable with a three-layer stack. The ids let SeekBar find its
	 * background, secondary and progress layers. The ScaleDrawable (LEFT gravity, width scale 1.0,
	 * height unchanged) shows a share of its width that follows the level SeekBar sets from
	 * progress/max. The secondary layer uses the same gray as the background, so buffering
	 * progress stays invisible.
	 */
	private void styleSeekBars() {
		if (timeSeekBar != null) {
			ColorDrawable backgroundColor = new ColorDrawable(
					resources.getColor(R.color.gray));
			ColorDrawable cacheColor = new ColorDrawable(
					resources.getColor(R.color.gray));
			ScaleDrawable progressColor = new ScaleDrawable(
					new ColorDrawable(GlobalUIConfig.primaryColor), Gravity.LEFT,
					1.0f, -1);
			LayerDrawable drawables = new LayerDrawable(new Drawable[] {
					backgroundColor, cacheColor, progressColor });
			drawables.setId(0, android.R.id.background);
			drawables.setId(1, android.R.id.secondaryProgress);
			drawables.setId(2, android.R.id.progress);

			// A freshly built LayerDrawable has empty bounds. The old drawable's bounds are copied
			// so the bar draws at once rather than after the next layout.
			Rect r = timeSeekBar.getProgressDrawable().getBounds();
			timeSeekBar.setProgressDrawable(drawables);
			timeSeekBar.getProgressDrawable().setBounds(r);
		}

		if (volumeSeekBar != null) {
			ColorDrawable backgroundColor = new ColorDrawable(
					resources.getColor(R.color.gray));
			ColorDrawable cacheColor = new ColorDrawable(
					resources.getColor(R.color.gray));
			ScaleDrawable progressColor = new ScaleDrawable(
					new ColorDrawable(GlobalUIConfig.primaryColor), Gravity.LEFT,
					1.0f, -1);
			LayerDrawable drawables = new LayerDrawable(new Drawable[] {
					backgroundColor, cacheColor, progressColor });
			drawables.setId(0, android.R.id.background);
			drawables.setId(1, android.R.id.secondaryProgress);
			drawables.setId(2, android.R.id.progress);

			Rect r = volumeSeekBar.getProgressDrawable().getBounds();
			volumeSeekBar.setProgressDrawable(drawables);
			volumeSeekBar.getProgressDrawable().setBounds(r);
		}
	}

	/**
	 * 可用高度 = 屏幕高度 - header高度 - 数据源&alias - 选项栏 - 时间栏 - 控制器 -
	 * 音量图标 - 视图padding - 状态栏高度，超过屏幕宽度时按屏幕宽度计算
	 * */
	private int getAvailableHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int rootViewHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;

		int playControlViewHeight = 0;
		int sourceControlViewHeight = 0;
		int headerViewHeight = 0;
		int timeboxHeight = 0;
		int tempHeight = rootViewHeight;
		int paddingHeight = 0;
		int stateBarHeight = 0;

		paddingHeight = resources.getDimensionPixelSize(R.dimen.width_80);

		// 头部height
		View headerView = rootView.findViewById(R.id.play_view_header);
		if (headerView != null) {
			headerViewHeight = headerView.getHeight();
			tempHeight = rootViewHeight - headerViewHeight;
		}

		// 数据源&alias高度
		View subSource = rootView.findViewById(R.id.rl_source);
		if (subSource != null) {
			sourceControlViewHeight = subSource.getHeight();
			tempHeight = tempHeight - sourceControlViewHeight;
		}

		// 选项栏高度
		View playPositionView = rootView.findViewById(R.id.rl_option);
		if (playPositionView != null) {
			tempHeight = tempHeight - playPositionView.getHeight();
		}

		// 时间栏
		if (songTimeBox != null) {
			timeboxHeight = songTimeBox.getHeight();
			tempHeight = tempHeight - timeboxHeight;
		}

		// 控制器
		View controlView = rootView.findViewById(R.id.rl_play_control);
		if (controlView != null) {
			playControlViewHeight = controlView.getHeight();
			tempHeight = tempHeight - playControlViewHeight;
		}

		if (volumeBarView != null) {
			// Measuring with UNSPECIFIED specs (0, 0) gives the icon's natural height even though
			// the volume box may be GONE and have no laid-out size.
			volumeBarView.measure(0, 0);
			tempHeight = tempHeight - volumeBarView.getMeasuredHeight(); // 音量图标
		}

		tempHeight = tempHeight - paddingHeight; // 视图padding

		// The root view's context is cast to Activity to read the system bar configuration.
		SystemBarTintManager tintManager = new SystemBarTintManager(
				(Activity) rootView.getContext());
		SystemBarTintManager.SystemBarConfig statusBarConfig = tintManager
				.getConfig();
		if (statusBarConfig != null) {
			stateBarHeight = statusBarConfig.getStatusBarHeight();
			statusBarConfig.getNavigationBarHeight();

			tempHeight = tempHeight - stateBarHeight;
		}

		// Caps the size at the screen width, less a margin, so the square cover also fits
		// horizontally.
		if (tempHeight > screenWidth) {
			tempHeight = screenWidth
					- resources.getDimensionPixelSize(R.dimen.width_40);
		}

		return tempHeight;
	}

	/**
	 * The same subtraction chain as getAvailableHeight, with a smaller padding (width_60 instead
	 * of width_80) and a smaller width margin (width_20 instead of width_40), so the custom
	 * theme's cover comes out larger.
	 */
	private int getCompactAvailableHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int rootViewHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;

		int playControlViewHeight = 0;
		int sourceControlViewHeight = 0;
		int headerViewHeight = 0;
		int timeboxHeight = 0;
		int tempHeight = rootViewHeight;
		int paddingHeight = 0;
		int stateBarHeight = 0;

		paddingHeight = resources.getDimensionPixelSize(R.dimen.width_60);

		// 头部height
		View headerView = rootView.findViewById(R.id.play_view_header);
		if (headerView != null) {
			headerViewHeight = headerView.getHeight();
			tempHeight = rootViewHeight - headerViewHeight;
		}

		// 数据源&alias高度
		View subSource = rootView.findViewById(R.id.rl_source);
		if (subSource != null) {
			sourceControlViewHeight = subSource.getHeight();
			tempHeight = tempHeight - sourceControlViewHeight;
		}

		// 选项栏高度
		View playPositionView = rootView.findViewById(R.id.rl_option);
		if (playPositionView != null) {
			tempHeight = tempHeight - playPositionView.getHeight();
		}

		// 时间栏
		if (songTimeBox != null) {
			timeboxHeight = songTimeBox.getHeight();
			tempHeight = tempHeight - timeboxHeight;
		}

		// 控制器
		View controlView = rootView.findViewById(R.id.rl_play_control);
		if (controlView != null) {
			playControlViewHeight = controlView.getHeight();
			tempHeight = tempHeight - playControlViewHeight;
		}

		if (volumeBarView != null) {
			volumeBarView.measure(0, 0);
			tempHeight = tempHeight - volumeBarView.getMeasuredHeight(); // 音量图标
		}

		tempHeight = tempHeight - paddingHeight; // 视图padding

		SystemBarTintManager tintManager = new SystemBarTintManager(
				(Activity) rootView.getContext());
		SystemBarTintManager.SystemBarConfig statusBarConfig = tintManager
				.getConfig();
		if (statusBarConfig != null) {
			stateBarHeight = statusBarConfig.getStatusBarHeight();
			statusBarConfig.getNavigationBarHeight();

			tempHeight = tempHeight - stateBarHeight;
		}

		if (tempHeight > screenWidth) {
			tempHeight = screenWidth
					- resources.getDimensionPixelSize(R.dimen.width_20);
		}

		return tempHeight;
	}

	/**
	 * Time of the last accepted song-list click, used for the one-second debounce below.
	 */
	long lastClickTime = 0;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Without a device, every button click is ignored.
			DeviceItem deviceItem = getDeviceItem();
			if (deviceItem == null || view == null)
				return;

			DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
			if (view == prevButton) {
				// The previous command is rate-limited by the device's channelTimer: it is sent
				// only when the timer is ready, and mark() restarts the timer. Next has no such
				// gate.
				if (deviceItem.deviceInfoExt.channelTimer.isReady()) {
					deviceItem.deviceInfoExt.channelTimer.mark();
					WAApplication.instance.getDlnaServiceProvider().playPrevious();
				}
			} else if (view == nextButton) {
				WAApplication.instance.getDlnaServiceProvider().playNext();
			} else if (view == moreButton) {
				toggleVolumeBox();
			} else if (view == contentLayout) {
				hideVolumeBox();
			} else if (view == playButton) {
				if (deviceItem != null) {
					// The timer is marked and the expected status is written locally, so the icon
					// flips at once instead of waiting for the device's report. A status other
					// than the three listed sends no command and is written back unchanged.
					deviceItem.deviceInfoExt.playStatusTimer.mark();
					String status = deviceInfoExt.getPlayStatus();
					if (status.equals("STOPPED")) {
						WAApplication.instance.getDlnaServiceProvider()
								.play();
						status = "PLAYING";
					} else if (status.equals("PLAYING")) {
						WAApplication.instance.getDlnaServiceProvider()
								.pause();
						status = "PAUSED_PLAYBACK";
					} else if (status.equals("PAUSED_PLAYBACK")) {
						WAApplication.instance.getDlnaServiceProvider()
								.play();
						status = "PLAYING";
					}
					deviceInfoExt.setPlayStatus(status);
					updatePlayStatus(deviceInfoExt);
				}
			} else if (view == backButton) {
				if (getActivity() instanceof MusicContentPagersActivity) {
					((MusicContentPagersActivity) getActivity())
							.showLeftPage(true);
				}
			} else if (view == songListButton) {
				// Opens the play list at most once per second. For example, taps at 0 ms and 800
				// ms open it once, while a tap at 1200 ms opens it again because 1200 > 1000.
				long now = System.currentTimeMillis();
				long interval = now - lastClickTime;
				if (interval > 1000) {
					lastClickTime = now;
					Intent intent = new Intent(getActivity(),
							CurrPlayListActivity.class);
					startActivity(intent);
				}
			} else if (view == favoriteButton) {

			} else if (view == collapseButton) {
				FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);
			} else if (view == titleView) {
				// The title opens the global menu activity when that menu is enabled and has
				// items. Otherwise it shows the right page, which casts the activity to
				// MusicContentPagersActivity.
				if (GlobalConstant.showGlobalMenu && hasMenuItems()) {
					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(),
								FragGlobalActivity.class);
						intent.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_TYPE, 1);
						startActivityForResult(intent, 0);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, 0);
					}
				} else {
					((MusicContentPagersActivity) getActivity())
							.showRightPage(true);
				}
			}
		}

	};

	/**
	 * Any pending auto-hide is cancelled first so an earlier timer cannot close a box that has
	 * just been reopened. Opening starts a new 5-second auto-hide. A box that is INVISIBLE matches
	 * neither branch and is left alone.
	 */
	private void toggleVolumeBox() {
		handler.removeCallbacks(hideVolumeRunnable);
		if (volumeBox.getVisibility() == View.VISIBLE) {
			volumeBox.setVisibility(View.GONE);
			setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
		} else if (volumeBox.getVisibility() == View.GONE) {
			volumeBox.setVisibility(View.VISIBLE);
			setMoreIcon(R.drawable.audioplay_playhome_016_highlighted_an);
			handler.postDelayed(hideVolumeRunnable, 5000);
		}
	}

	/**
	 * Cancelling the pending hide keeps the delayed runnable from running again on a box that is
	 * already closed.
	 */
	private void hideVolumeBox() {
		handler.removeCallbacks(hideVolumeRunnable);
		volumeBox.setVisibility(View.GONE);
		setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
	}

	/**
	 * Asks the parent not to intercept the gesture, then returns false so the event still reaches
	 * the volume bar inside.
	 */
	View.OnTouchListener parentTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			view.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	/**
	 * Runs from the handler after the 5-second delay. volumeListener cancels it while a volume
	 * drag is in progress.
	 */
	Runnable hideVolumeRunnable = new Runnable() {
		@Override
		public void run() {
			AlexaPlayControlFragment.this.volumeBox.setVisibility(View.GONE);
			setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
		}
	};

	/**
	 * Set in updateUIAll from the device's blocked and locked source properties. They are read by
	 * updateSourceBackground and updateControlsEnabled, and keep their last values when no device
	 * item is available.
	 */
	private boolean isSourceBlocked = false, isSourceLocked = false;

	/**
	 * In menu mode the title becomes a wrap-content icon button and the header wraps its content.
	 * Otherwise the title has a fixed width_150 and shows the device name, or the group name when
	 * GlobalConstant.showGroupName is set, inside a width_40-high header.
	 */
	private void updateHeader() {
		if (titleView == null || getActivity() == null) {
			return;
		}

		// play_view_header
		View playViewHeader = rootView.findViewById(R.id.play_view_header);

		if (GlobalConstant.showGlobalMenu && hasMenuItems()) {
			titleView.setText("");
			Drawable drawable = SkinResourcesUtils.getDrawable(
					WAApplication.instance, 0,
					"select_audioplay_playhome_005");
			if (drawable != null) {
				titleView.setBackground(drawable);
			}

			RelativeLayout.LayoutParams titleViewLp = (RelativeLayout.LayoutParams) titleView
					.getLayoutParams();
			titleViewLp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			titleView.setLayoutParams(titleViewLp);

			// The casts assume the header's parent is a LinearLayout and the title's parent is a
			// RelativeLayout.
			LinearLayout.LayoutParams headerLp = (LinearLayout.LayoutParams) playViewHeader
					.getLayoutParams();
			headerLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			playViewHeader.setLayoutParams(headerLp);

		} else {
			RelativeLayout.LayoutParams titleViewLp = (RelativeLayout.LayoutParams) titleView
					.getLayoutParams();
			titleViewLp.width = resources
					.getDimensionPixelSize(R.dimen.width_150);
			titleView.setLayoutParams(titleViewLp);
			titleView.setBackground(null);

			LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) playViewHeader
					.getLayoutParams();
			titleLp.height = resources
					.getDimensionPixelSize(R.dimen.width_40);
			playViewHeader.setLayoutParams(titleLp);

			if (getDeviceItem() == null) {
				titleView.setText("");
			} else {
				String deviceName = getDeviceName();
				if (GlobalConstant.showGroupName) {
					deviceName = getGroupDeviceName();
				}
				titleView.setText(deviceName);
			}
		}
	}

	/**
	 * Stops early when detached, when there is no device info, or when the album info is not
	 * AlexaAlbumInfo. A non-Alexa source hands off to another play view when
	 * switchNonAlexaPlayView is set. updateCoverVisibility must come before updateSongCover so
	 * that coverMode is 0 when loadCoverImage picks its target.
	 */
	private void updateUIAll(final String preText) {
		if (getActivity() == null)
			return;

		LogsUtil.logVerbose("BasePlayView", className + " updateUIAll "
				+ preText);

		DeviceInfoExt deviceInfoExt = getDeviceInfo();
		if (deviceInfoExt == null) {
			LogsUtil.logVerbose("BasePlayView", className
					+ " updateUIAll --- deviceInfoExt == null");
			return;
		}

		if (!deviceInfoExt.isAlexa() && GlobalConstant.switchNonAlexaPlayView) {
			LogsUtil.logVerbose("BasePlayView", className
					+ " updateUIAll --- is not AlexaOrPandora");
			FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
			return;
		}

		if (!(deviceInfoExt.albumInfo instanceof AlexaAlbumInfo)) {
			LogsUtil.logVerbose("BasePlayView", className
					+ " updateUIAll --- deviceInfoExt.albumInfo is not "
					+ "AlexaAlbumInfo");
			return;
		}

		if (getActivity() != null) {
			// Tells other screens to refresh the device alias they show.
			getActivity().sendBroadcast(new Intent("ct header alias"));
			getActivity().sendBroadcast(new Intent("bottom alias"));
		}

		DeviceItem deviceItem = getDeviceItem();
		if (deviceItem != null) {
			// A source counts as blocked or locked only if the property is non-empty and the
			// matching check flag is enabled.
			if (!TextUtils.isEmpty(deviceItem.deviceProperty.blockedSource)
					&& (GlobalConstant.checkBlockedSource)) {
				isSourceBlocked = true;
			} else {
				isSourceBlocked = false;
			}

			if (!TextUtils.isEmpty(deviceItem.deviceProperty.lockedSource)
					&& GlobalConstant.checkLockedSource) {
				isSourceLocked = true;
			} else {
				isSourceLocked = false;
			}
		}

		updateHeader();
		updateSongInfo(deviceInfoExt, "onResume");
		updateTimeDisplay(deviceInfoExt);
		updateVolumeUI(deviceInfoExt);
		updateControlsEnabled(deviceInfoExt);
		updateSourceIcon(deviceInfoExt);
		updatePlayStatus(deviceInfoExt);
		updateCoverVisibility();
		updateSongCover(deviceInfoExt);
		setCurrentSource(deviceInfoExt.getUuid());
	}

	private void updateSongInfo(final DeviceInfoExt deviceInfoExt,
			String preText) {
		if (getActivity() == null)
			return;

		// Guards the AlexaAlbumInfo cast further down, since this method is also reached from
		// update() without going through updateUIAll.
		if (!(deviceInfoExt.albumInfo instanceof AlexaAlbumInfo)) {
			return;
		}

		// With no source name and an empty, UNKNOWN or NONE track source, the source icon,
		// favourite and list buttons are hidden but still take their space.
		if (StringUtils.isEmpty(deviceInfoExt.getSourceName())
				&& (StringUtils.isEmpty(deviceInfoExt.getTrackSource())
						|| deviceInfoExt.getTrackSource().equals("UNKNOWN")
						|| deviceInfoExt.getTrackSource().equals("NONE"))) {
			subSourceView.setVisibility(View.INVISIBLE);
			favoriteButton.setVisibility(View.INVISIBLE);
			songListButton.setVisibility(View.INVISIBLE);
		} else {
			subSourceView.setVisibility(View.VISIBLE);
			favoriteButton.setVisibility(View.VISIBLE);
			songListButton.setVisibility(View.VISIBLE);
		}

		// The texts are left as they are when the title is empty on the current device for a
		// non-Audible source, which avoids a brief blank between tracks. For example, an empty
		// title with track source ALEXA skips the update, while the same title with ALEXA_AUDIBLE
		// clears the texts.
		if (!(deviceInfoExt.albumInfo.title.isEmpty()
				&& isCurrentDevice(deviceInfoExt) && !deviceInfoExt
				.getTrackSource().trim().toUpperCase()
				.equals("ALEXA_AUDIBLE"))) {
			String title = "";
			if (songNameView != null) {
				title = deviceInfoExt.albumInfo.title;
				// The placeholders "unknown" and "un_known", in any case, are shown as blank.
				if (title.equalsIgnoreCase("unknown")
						|| title.equalsIgnoreCase("un_known")) {
					title = "";
				}
				songNameView.setText(title);
			}

			if (singerNameView != null) {
				String artist = deviceInfoExt.getSourceName();
				String text = deviceInfoExt.albumInfo.artist;
				// For sources whose name contains SIRIUSXM, the artist line is left empty.
				if (artist.toUpperCase().contains("SIRIUSXM")) {
					text = "";
				}
				singerNameView.setText(text);
			}

			if (radioNameView != null) {
				String extra = ((AlexaAlbumInfo) deviceInfoExt.albumInfo).extra;
				if (extra.equalsIgnoreCase("unknown")
						|| extra.equalsIgnoreCase("un_known")) {
					extra = "";
				}

				if (extra.isEmpty()) {
					extra = deviceInfoExt.albumInfo.album;
					if (extra.equalsIgnoreCase("unknown")
							|| extra.equalsIgnoreCase("un_known")) {
						extra = "";
					}
				}

				// Parsed as HTML, so markup and entities in the extra or album text are rendered
				// rather than shown raw.
				radioNameView.setText(Html.fromHtml(extra));
			}
		}

	}

	private void updateSourceIcon(DeviceInfoExt deviceInfoExt) {
		if (subSourceView == null || deviceInfoExt == null) {
			return;
		}

		// getSourceIconRes may return the transparent drawable. setSubSourceIcon skips only ids
		// that are zero or negative.
		int resId = getSourceIconRes(deviceInfoExt);
		setSubSourceIcon(resId);
		updateSourceBackground(deviceInfoExt);
	}

	/**
	 * Priority: blocked, then locked, then a source name containing Deezer, else the default
	 * selected background. If the skin lookup returns null, the current background stays.
	 */
	private void updateSourceBackground(DeviceInfoExt deviceInfoExt) {

		ImageView vsourceBg = (ImageView) rootView.findViewById(R.id.vsource);
		String curSource = deviceInfoExt.getSourceName();
		if (vsourceBg != null) {
			Drawable drawable = SkinResourcesUtils.getDrawable(
					WAApplication.instance, 0,
					"sourcemanage_sourcehome_023_selected");

			if (isSourceBlocked) {
				drawable = SkinResourcesUtils
						.getDrawable(WAApplication.instance, 0,
								"sourcemanage_sourcehome_034");
			} else if (isSourceLocked) {
				drawable = SkinResourcesUtils.getDrawable(
						WAApplication.instance, 0,
						"sourcemanage_sourcehome_030_selected");
			} else if (curSource != null
					&& curSource.toUpperCase().contains(
							"Deezer".toUpperCase())) {
				drawable = SkinResourcesUtils.getDrawable(
						WAApplication.instance, 0,
						"sourcemanage_sourcehome_023_selected_blue");
			}

			if (drawable != null) {
				vsourceBg.setBackground(drawable);
			}
		}
	}

	private void updateTimeDisplay(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null || timeTotalView == null
				|| timeTickView == null || timeSeekBar == null
				|| getActivity() == null)
			return;

		// Kindle Books playback hides the time row but keeps its space in the layout.
		if (deviceInfoExt.getSourceName().toUpperCase()
				.contains(("Kindle Books").toUpperCase())) {
			songTimeBox.setVisibility(View.INVISIBLE);
		} else {
			songTimeBox.setVisibility(View.VISIBLE);
		}

		long tick = deviceInfoExt.getPosition();
		long total = deviceInfoExt.getDuration();

		String prevTick = timeTickView.getText().toString();
		String prevTotal = timeTotalView.getText().toString();
		// A position equal to the duration is treated as suspect. If the shown texts already
		// match, both are zeroed. Otherwise the shown position is kept: for example, device
		// 200/200 with "01:30" on screen parses to 90, and since 91 < 200 it stays at 90 and is
		// written back through updatePositionTimed.
		if (tick == total) {
			if (prevTick.trim().equals(prevTotal.trim())) {
				tick = total = 0;
			} else {
				tick = DlnaPlayerStatus.parseDuration(prevTick);
				if (tick + 1 < total) {
					deviceInfoExt.updatePositionTimed(tick);
				} else {
					tick = total = 0;
				}
			}
		}

		// A position past the duration cannot be drawn, so both bars reset to zero.
		if (tick > total) {
			tick = 0;
			total = 0;
		}

		timeTotalView.setText(DlnaPlayerStatus.formatMinutesSeconds(total));
		timeSeekBar.setMax((int) total);
		timeTickView.setText(DlnaPlayerStatus.formatDuration(tick));
		// Skipped while the user drags. The bar is moved only when it is not 1 or 2 ahead of the
		// new tick: with the bar at 101 and a tick of 100 it stays, while with the bar at 100 and
		// a tick of 101 it moves.
		if (isTimeUpdateEnabled) {
			int progress = (int) (timeSeekBar.getProgress() - tick);
			if (progress <= 0 || progress > 2) {
				timeSeekBar.setProgress((int) tick);
			}
		}
	}

	private void updateVolumeUI(DeviceInfoExt deviceInfoExt) {
		if (getActivity() == null || volumeSeekBar == null)
			return;

		volumeSeekBar.setProgress(deviceInfoExt.getVolume());
	}

	/**
	 * The time bar, favourite and list buttons are disabled on every call. Pandora allows next and
	 * play but not previous. For other track sources the transport buttons keep their earlier
	 * state.
	 */
	private void updateControlsEnabled(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null)
			return;

		timeSeekBar.setEnabled(false);
		favoriteButton.setEnabled(false);
		songListButton.setEnabled(false);

		String trackSource = deviceInfoExt.getTrackSource();
		if (trackSource.equals("ALEXA_PANDORA")) {
			nextButton.setEnabled(true);
			prevButton.setEnabled(false);
			playButton.setEnabled(true);
		} else if (trackSource.equals("ALEXA")
				|| trackSource.equals("ALEXA_AUDIBLE")) {
			if (deviceInfoExt.albumInfo instanceof AlexaAlbumInfo) {
				// A blocked or locked source enables all three transport buttons, whatever the
				// control mask says.
				if (isSourceBlocked || isSourceLocked) {
					playButton.setEnabled(true);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
				} else {
					// index is a bit mask of supported controls: bit 0 play, bit 2 previous, bit 4
					// next. For example, 21 (binary 10101) enables all three, 5 (binary 101)
					// enables play and previous, and a negative value disables all of them.
					int index = ((AlexaAlbumInfo) deviceInfoExt.albumInfo).index;
					LogsUtil.logVerbose("BasePlayView", "controls: " + index);
					if (index >= 0) {
						playButton.setEnabled(isControlBitSet(index, 0));
						prevButton.setEnabled(isControlBitSet(index, 2));
						nextButton.setEnabled(isControlBitSet(index, 4));
					} else {
						playButton.setEnabled(false);
						prevButton.setEnabled(false);
						nextButton.setEnabled(false);
					}

					// This branch is reached only for ALEXA or ALEXA_AUDIBLE, so the check below
					// re-enables play in every case that gets here.
					if (trackSource.equals("ALEXA_AUDIBLE")
							|| deviceInfoExt
									.getSourceName()
									.toUpperCase()
									.contains(
											("Kindle Books").toUpperCase())
							|| trackSource.equals("ALEXA")) {
						playButton.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Tests a single bit, accepting only positions 0 to 5. For example, (21, 4) builds the mask
	 * 16, and 21 & 16 = 16 gives true. Any position of 6 or more returns false.
	 */
	private boolean isControlBitSet(int supportedControls, int controlBit) {
		if (controlBit < 6) {
			int code = 0x00000001 << controlBit;
			int temp = supportedControls & code;
			if (temp == code) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A missing view, missing info or empty status shows the paused icon and skips both the
	 * rotation and the previous-icon refresh. Otherwise the status maps to an icon and, when
	 * rotateCover is on, to a rotation command (1 start, 2 pause, 3 cancel, 4 reset).
	 */
	private void updatePlayStatus(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null || playButton == null) {
			setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
			return;
		}

		String status = deviceInfoExt.getPlayStatus();
		if (status == null || status.length() <= 0) {
			setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
			return;
		}

		if (status.equals("STOPPED")) {
			setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
			if (GlobalConstant.rotateCover)
				animateCover(3);
		} else if (status.equals("PLAYING")) {
			setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
			if (GlobalConstant.rotateCover)
				animateCover(1);
		} else if (status.equals("PAUSED_PLAYBACK")) {
			setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
			if (GlobalConstant.rotateCover)
				animateCover(2);
		} else {
			setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
			if (GlobalConstant.rotateCover)
				animateCover(4);
		}

		setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
	}

	private void updateSongCover(DeviceInfoExt deviceInfoExt) {
		LogsUtil.logVerbose("BasePlayView", "updateSongCover");
		// Only Alexa devices load a cover here. For others the current cover is kept.
		if (deviceInfoExt.isAlexa()) {
			LogsUtil.logVerbose("BasePlayView",
					"updateSongCover --- isAlexaOrPandora : ["
							+ deviceInfoExt.albumInfo.albumArtUri + "]");
			loadCoverImage(deviceInfoExt);
		}
	}

	private void loadCoverImage(DeviceInfoExt deviceInfoExt) {
		final String albumArtUri = deviceInfoExt.albumInfo.albumArtUri;
		// Mirrors the check in updateSongInfo: an "un_known" art URI on the current non-Audible
		// device keeps the existing cover instead of clearing it.
		if (albumArtUri.equals("un_known")
				&& isCurrentDevice(deviceInfoExt)
				&& !deviceInfoExt.getTrackSource().trim().toUpperCase()
						.equals("ALEXA_AUDIBLE")) {
			return;
		}

		final ImageView target;
		if (coverMode == 0) {
			target = circleImageView;
		} else if (coverMode == 1 || coverMode == 2) {
			target = iheartImageView;
		} else {
			target = null;
		}

		// Glide is asked for a bitmap, with memory caching allowed and the source cached on disk.
		// The cover placeholder is shown on error.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(
				GlideMgtUtil.defConfig).setSkipMemoryCache(false)
				.setAsBitmap(true)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.setErrorResId(getCoverPlaceholderRes()).build();
		// The application context is used, so the load is not tied to the activity's lifecycle.
		// getActivity() must still be non-null to obtain it.
		GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(),
				albumArtUri, config, new BitmapLoadingListener() {
					@Override
					public void onSuccess(Bitmap bitmap) {
						// A bitmap for the same URI as the last one shown is ignored, which avoids
						// re-drawing and re-blurring unchanged art. defaultImageName records the
						// URI after each accepted load.
						if (albumArtUri == null
								|| !albumArtUri
										.equals(defaultImageName)) {
							setCoverBitmap(bitmap, target);
							new BlurBgThread(bitmap).start();
							defaultImageName = albumArtUri;
						}
					}

					@Override
					public void onError() {
						// A failed load puts placeholders on both the cover and the backdrop.
						setCoverBitmap(null, target);
						setBlurBackground((Bitmap) null);
					}
				});

	}

	/**
	 * The bitmap is cached at once, but the view is updated through the handler so that Glide
	 * callbacks on any thread touch views only on the handler's looper. A null bitmap shows the
	 * cover placeholder.
	 */
	private void setCoverBitmap(final Bitmap bitmap, final ImageView imageView) {
		if (imageView == null || getActivity() == null)
			return;
		setCachedBitmap(bitmap);
		handler.post(new Runnable() {
			public void run() {
				int resId = getCoverPlaceholderRes();
				if(bitmap==null){
					BigPictureLoader.showPlaceholder(imageView, getActivity(), resId);
				}else{
					imageView.setImageBitmap(bitmap);
				}
			}
		});

	}

	/**
	 * Called from BlurBgThread's worker thread, so all view changes are posted. Under the custom
	 * theme, a real bitmap gets the dark overlay and the placeholder gets a transparent one.
	 * setAlbumArt runs on the calling thread, outside the posted runnable.
	 */
	private void setBlurBackground(final Bitmap bitmap) {
		if (getActivity() == null || handler == null || shadowView == null) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				int splashResId = getBackgroundPlaceholderRes();
				if (bitmap == null) {
					if (AppConfig.customPlayTheme) {
						shadowPercentView
								.setImageDrawable(new ColorDrawable(
										getResources()
												.getColor(
														R.color.transparent)));
					}
					BigPictureLoader.showPlaceholder(shadowView, getActivity(),
							splashResId);
				} else {
					shadowView.setImageBitmap(bitmap);
					if (AppConfig.customPlayTheme) {
						shadowPercentView.setImageResource(R.drawable.icon_black_a65);
					}
				}
			}
		});
		setAlbumArt(bitmap);
	}

	/**
	 * The custom theme falls back to its own background. Otherwise the launch image is used.
	 */
	public int getBackgroundPlaceholderRes() {
		int id = AppConfig.customPlayTheme ? R.drawable.zolo_background
				: R.drawable.launchflow_launchimage_001_an;
		return id;
	}

	/**
	 * Returns the same cover placeholder in every case.
	 */
	public int getCoverPlaceholderRes() {
		DeviceInfoExt deviceInfoExt = getDeviceInfo();

		if (deviceInfoExt == null) {
		}

		return R.drawable.audioplay_playhome_001;
	}

	private void setSongListIcon(int resId) {
		setViewBackgroundIcon(resId, songListButton);
	}

	private void setMoreIcon(int resId) {
		setViewBackgroundIcon(resId, moreButton);
	}

	private void setVolumeBarIcon(int resId) {
		setViewBackgroundIcon(resId, volumeBarView);
	}

	private void setCollapseBackground(Drawable drawable) {
		if (drawable != null && collapseButton != null) {
			collapseButton.setBackground(drawable);
		}
	}

	/**
	 * The first match wins. Pandora and Audible are compared upper-cased, while ALEXA and the
	 * iHeartRadio name are compared as written. The other names match case-insensitively: for
	 * example, "TuneIn Radio" becomes "TUNEIN RADIO", which contains "TUNEIN". Anything unmatched
	 * gets the transparent drawable.
	 */
	private int getSourceIconRes(DeviceInfoExt deviceInfoExt) {
		int resId = R.drawable.transparent;
		String trackSource = deviceInfoExt.getTrackSource();
		if (trackSource.toUpperCase().equals("ALEXA_PANDORA")) {
			resId = R.drawable.sourcemanage_sourcehome_pandora_026;
		} else if (trackSource.toUpperCase().equals("ALEXA_AUDIBLE")) {
			resId = R.drawable.sourcemanage_sourcehome_audible;
		} else if (trackSource.toString().equals("ALEXA")) {
			String sourceName = deviceInfoExt.getSourceName();
			if (sourceName.contains("iHeartRadio")) {
				resId = R.drawable.sourcemanage_sourcehome_iheartradio;
			} else if (sourceName.toUpperCase().contains("SIRIUSXM")) {
				resId = R.drawable.sourcemanage_sourcehome_siriusxm;
			} else if (sourceName.toUpperCase().contains(
					("TuneIn").toUpperCase())) {
				resId = R.drawable.sourcemanage_sourcehome_006_selected;
			} else if (sourceName.toUpperCase().contains(
					("Amazon Music").toUpperCase())) {
				resId = R.drawable.sourcemanage_sourcehome_031_selected;
			} else if (sourceName.toUpperCase().contains(
					("Kindle Books").toUpperCase())) {
				resId = R.drawable.sourcemanage_sourcehome_032;
			} else if (sourceName.toUpperCase().contains(("SAAVN").toUpperCase())) {
				resId = R.drawable.sourcemanage_sourcehome_033;
			} else if (sourceName.toUpperCase().contains(
					("Deezer").toUpperCase())) {
				resId = R.drawable.deezer_logo;
			}
		}
		return resId;
	}

	/**
	 * Ids of zero or less are ignored. The icon is tinted only when tintSkin is on and the view is
	 * not play, next or previous. A disabled view uses the secondary colour when not pressed, and
	 * a disabled song-list button uses the tertiary colour for both states.
	 */
	private void setViewBackgroundIcon(int resId, View view) {
		if (resId <= 0 || view == null)
			return;

		Drawable drawable = resources.getDrawable(resId);
		if (drawable != null) {
			drawable = SkinResourcesUtils.wrapDrawable(drawable);
			if (drawable != null) {
				if (!(!AppConfig.tintSkin || view == playButton || view == nextButton || view == prevButton)) {
					int normal = GlobalUIConfig.primaryColor;
					int press = GlobalUIConfig.secondaryColor;
					if (!view.isEnabled()) {
						normal = GlobalUIConfig.secondaryColor;
						if (view == songListButton) {
							normal = GlobalUIConfig.tertiaryColor;
							press = GlobalUIConfig.tertiaryColor;
						}
					}
	
					ColorStateList tintList = SkinResourcesUtils.createColorStateList(
								normal, press);
					if (tintList != null) {
						drawable = SkinResourcesUtils.tintDrawableWithList(drawable,
								tintList);
					}
				}
				
				if (drawable != null) {
					view.setBackground(drawable);
				}
			}
		}
	}

	/**
	 * Unlike setViewBackgroundIcon, the source logo is never tinted, so brand colours stay intact.
	 */
	private void setSubSourceIcon(int resId) {
		if (resId <= 0 || subSourceView == null)
			return;

		Drawable drawable = resources.getDrawable(resId);
		if (drawable != null) {
			drawable = SkinResourcesUtils.wrapDrawable(drawable);
			if (drawable != null && drawable != null) {
				subSourceView.setBackground(drawable);
			}
		}
	}

	private void setPrevIcon(int resId) {
		setViewBackgroundIcon(resId, prevButton);
	}

	private void setPlayIcon(int resId) {
		setViewBackgroundIcon(resId, playButton);
	}

	/**
	 * For a group master, each slave's stored volume is set and its command is posted to the
	 * handler, then the master's own volume is set and sent. A device that is not a master changes
	 * volume only while Wi-Fi is connected.
	 */
	private void setVolume(final int volume) {
		final DeviceItem deviceItem = getDeviceItem();
		if (deviceItem != null) {
			final DlnaServiceProvider dlnaServiceProvider = WAApplication.instance
					.getDlnaServiceProvider();
			int diffVolume = volume - deviceItem.deviceInfoExt.getVolume();
			if (deviceItem.pendingSlave.equals("master")) {
				for (final DeviceItem slave : WASlaveListDeviceManager
						.getInstance().getDevicesByGroup(deviceItem.uuid)) {
					slave.deviceInfoExt.getVolume();
					slave.deviceInfoExt.setVolume(volume);
					handler.post(new Runnable() {
						@Override
						public void run() {
							SlaveDeviceAction.setSlaveVolume(deviceItem, slave,
									volume);
						}
					});
				}
				deviceItem.deviceInfoExt.setVolume(volume);
				if (dlnaServiceProvider != null) {
					dlnaServiceProvider.setVolume(volume);
				}
			} else {
				if (!WAApplication.instance.wifiDisconnected) {
					deviceItem.deviceInfoExt.setVolume(volume);
					if (dlnaServiceProvider != null) {
						dlnaServiceProvider.setVolume(volume);
					}
				}
			}
		}
	}

	/**
	 * The auto-hide is cancelled when a drag starts and re-armed for 5 s when it ends. volumeTimer
	 * is pending during the drag and cleared at the end, and each change marks it.
	 */
	ISendVolumeListener volumeListener = new ISendVolumeListener() {
		@Override
		public void onSeekStarted() {
			handler.removeCallbacks(hideVolumeRunnable);
		}

		@Override
		public void sendVolume(int progress) {
			setVolume(progress);
		}

		@Override
		public void onSeekProgress() {
			DeviceItem deviceItem = getDeviceItem();
			if (deviceItem != null) {
				deviceItem.deviceInfoExt.volumeTimer.setPending(true);
				deviceItem.deviceInfoExt.volumeTimer.mark();
			}
		}

		@Override
		public void onSeekFinished() {
			DeviceItem deviceItem = getDeviceItem();
			if (deviceItem != null) {
				deviceItem.deviceInfoExt.volumeTimer.setPending(false);
				deviceItem.deviceInfoExt.volumeTimer.mark();
			}
			// An app-wide broadcast sent after the drag ends, so that other drag-related UI can
			// refresh.
			WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
			handler.postDelayed(hideVolumeRunnable, 5000);
		}
	};

	/**
	 * Cleared while the position bar is being dragged, so that updateTimeDisplay does not move it
	 * under the user's finger.
	 */
	private boolean isTimeUpdateEnabled = true;

	private void setTimeUpdateEnabled(boolean enabled) {
		isTimeUpdateEnabled = enabled;
	}

	/**
	 * Touch start pauses position updates and marks the tick and position timers pending. Release
	 * seeks to the chosen second and updates the local position. Releasing at the end of a
	 * non-empty track, for example progress 200 with max 200, plays the next track instead.
	 */
	SeekBar.OnSeekBarChangeListener timeSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar view) {
			long timeSeek = timeSeekBar.getProgress();
			try {
				DlnaServiceProvider dlnaServiceProvider = WAApplication.instance
						.getCurrentDlnaServiceProvider();
				if (dlnaServiceProvider != null) {
					if (timeSeek == timeSeekBar.getMax() && timeSeek != 0) {
						dlnaServiceProvider.playNext();
					} else {
						dlnaServiceProvider.seekToSeconds((int) timeSeek);
					}
					// Skip counters are adjusted after both a seek and a next, as they are at
					// touch start.
					dlnaServiceProvider.incrementEventSkip();
					dlnaServiceProvider.resetPositionSkip();
				}
			} catch (Exception e) {

			} finally {
				// Runs even when the provider call throws, so the tick text, the update flag and
				// the timers are restored in every case.
				timeTickView.setText(DlnaPlayerStatus
						.formatDuration(timeSeek));
				DeviceInfoExt deviceInfoExt = getDeviceInfo();
				setTimeUpdateEnabled(true);
				if (deviceInfoExt != null) {
					deviceInfoExt.setPosition(timeSeek);
					deviceInfoExt.positionTimer.mark();
					deviceInfoExt.positionTimer.setPending(false);
					deviceInfoExt.tickTimer.setPending(false);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
			setTimeUpdateEnabled(false);
			DlnaServiceProvider dlnaServiceProvider = WAApplication.instance
					.getCurrentDlnaServiceProvider();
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

		@Override
		public void onProgressChanged(SeekBar seekbar, int position,
				boolean fromUser) {

		}
	};

	/**
	 * May be called on the notifier's thread, so each branch posts its work to the handler. The
	 * device info is captured when the notification arrives. Cover updates are ignored here
	 * because covers load through updateUIAll. Data that is not a MessageAlbumObject is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (getActivity() == null || handler == null) {
			return;
		}

		final DeviceInfoExt deviceInfo = getDeviceInfo();
		if (deviceInfo == null) {
			LogsUtil.logInfo("vfrag", "deviceInfoExt==>null ");
			return;
		}

		if (data instanceof MessageAlbumObject) {
			final MessageAlbumObject albumData = (MessageAlbumObject) data;
			MessageAlbumType type = albumData.getType();
			if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateSongInfo(deviceInfo, "from onUpdate");
					}
				});
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateTimeDisplay(deviceInfo);
					}
				});
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updatePlayStatus(deviceInfo);
					}
				});
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateVolumeUI(deviceInfo);
					}
				});
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateHeader();
						if (getActivity() != null) {
							getActivity().sendBroadcast(
									new Intent("ct header alias"));
							getActivity().sendBroadcast(
									new Intent("bottom alias"));
						}
					}
				});
			} else if (type
					.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
					|| type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
				return;
			} else {
				// Any other album message type falls back to a full refresh.
				handler.post(new Runnable() {
					@Override
					public void run() {
						LogsUtil.logVerbose("IHeartRadioPlayView",
								"update updateUIAll");
						updateUIAll("update");
					}
				});
			}
		}
	}

}
