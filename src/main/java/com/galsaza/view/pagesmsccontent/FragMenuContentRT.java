/*
 * A device-list screen built on a drag-sort list, in which dragging one speaker row onto another
 * groups, ungroups, masks or unmasks speakers. startDrag copies the adapter rows into deviceItems
 * and sets draggedItem. While the float view moves, the drag and drop listeners pass each target
 * position to moveDragItem (when Wi-Fi is disconnected) or to moveDragItemByMask. During a drag
 * these only show hints. On drop they send a network command, show an optimistic re-sorted list,
 * and start a Timer that polls device state until it confirms or a timeout ends the wait. The
 * fragment also observes three singletons, which update the play-all label and individual rows.
 * State shared between these paths includes the static flags groupBusy, removeFromSlaveList and
 * onlineFromUpnp, and the instance flags isOperating and isBusy.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.views.view.dslv.DragLineView;
import com.views.view.dslv.DragSortController;
import com.views.view.dslv.DragSortListView;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DeviceDebugAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.PrivacyPolicyStatus;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.DeviceViewNormalModeAdapter;
import com.galsaza.adapter.DeviceViewNormalModeAdapter.DragHolderView;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.playstatus.PlayingStatusController;
import com.galsaza.model.playstatus.PlayingStatusItem;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.GGMMutils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class FragMenuContentRT extends FragTabBackBase implements IInitView, Observer {

	/**
	 * Prefix added to this class's verbose log messages.
	 */
	private static String logTag = "FragMenuContentRT ";

	/**
	 * Filled by recordDeviceNames with uuid to name for every master row. It is static, so entries
	 * outlive the fragment and are shared by all instances; entries are overwritten but never
	 * removed here.
	 */
	public static Map<String, String> deviceNames = new HashMap<>();
	/**
	 * Filled alongside deviceNames with each master's label, but only while
	 * GlobalConstant.groupNameEnabled is set.
	 */
	public static Map<String, String> deviceAliases = new HashMap<>();

	public static boolean isSingleMode = false;
	public static boolean isSyncing = false;
	/**
	 * Set by exitGroup and cleared by checkGroupResult on success or timeout. While it is true,
	 * refreshDeviceList and checkNoDeviceAndLink do nothing, so the optimistic list that exitGroup
	 * posted stays on screen.
	 */
	public static boolean groupBusy = false;
	/**
	 * Read, together with onlineFromUpnp, by checkGroupResult when a single slave leaves a group.
	 * Both must be true before that exit counts as done. This class resets only onlineFromUpnp;
	 * the values are set elsewhere.
	 */
	public static boolean removeFromSlaveList = false;
	public static boolean onlineFromUpnp = false;

	/**
	 * Set by exitGroup when one slave leaves its master. checkGroupResult then removes
	 * slaveGroupUuid from the slave list and looks it up in the UPnP manager.
	 */
	public static String masterGroupUuid = "";
	public static String slaveGroupUuid = "";

	private static boolean showHints = true;

	View rootView;
	View headerView;
	TextView titleView;
	Button backButton, moreButton, addButton;
	TextView pauseAllView;
	private DragLineView dragLineView;
	DragSortListView dragListView;
	DeviceViewNormalModeAdapter deviceAdapter;

	DeviceItem draggedItem;
	private DragSortController dragController;

	private TextView knowButton = null;
	private RelativeLayout firstStartLayout = null;
	private RelativeLayout newUpdateLayout = null;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * the fragment. Timer callbacks, network callbacks and observer messages all reach the views
	 * through it.
	 */
	Handler uiHandler2 = new Handler();

	/**
	 * Position of the row whose drag was last accepted by startDrag.
	 */
	int dragPosition = -1;
	/**
	 * Copies of the adapter rows, taken in startDrag; null until the first drag. moveDragItem and
	 * moveDragItemByMask index it by drop position, and exitGroup, waitForSlaveJoin and
	 * waitForMaskResult mark entries in it and re-sort it for display.
	 */
	DeviceItem[] deviceItems = null;

	private Resources resources = null;
	/**
	 * True while a drag or a group operation is in progress. While set, it suppresses the refresh
	 * that onDestroyFloatView and the add/remove observer messages would otherwise trigger. Every
	 * success, error and timeout path clears it.
	 */
	private boolean isOperating = false;

	/**
	 * Set while a getSlaveList request from a polling timer is pending. A tick that finds it set
	 * skips its request, so requests never overlap; each callback clears it.
	 */
	boolean isBusy = false;

	/**
	 * Public drag settings that createDragController reads once. A change only takes effect if it
	 * is made before onCreateView runs initView.
	 */
	public int dragInitMode = 2;
	public boolean flingRemoveEnabled = false;
	public int sortMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	/**
	 * Loaded in onCreate. moveDragItem, showDragStatus and updateDragLine choose their behaviour
	 * by comparing a hint with these strings using equals, so the three texts must differ.
	 */
	String dragCancelHint, dragGroupHint, dragExitHint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = WAApplication.instance.getResources();
		dragCancelHint = SkinResourcesUtils.resolveString("devicelist_Drag_and_drop_to_cancel");
		dragGroupHint = SkinResourcesUtils.resolveString("devicelist_Release_to_synchronous_play_with");
		dragExitHint = SkinResourcesUtils.resolveString("devicelist_Drag_and_drop_to_enter_single_mode");

		// Each registration here is matched by a deleteObserver in onDestroy, and every
		// notification arrives in update().
		PlayingStatusController.getInstance().addObserver(this);
		MenuRightFragInstaller.getInstance().addObserver(this);

		AlbumMetadataUpdater.getInstance().addObserver(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_content_right;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreations. A kept view is first detached from
		// its old parent, because adding a view that still has a parent throws
		// IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutId(), null);
		} else {
			if (rootView.getParent() != null) {
				ViewGroup vgParent = (ViewGroup) rootView.getParent();
				vgParent.removeView(rootView);
			}
		}
		// Order matters: initView finds the views and creates the adapter, bindSlots attaches
		// listeners to those views, and initUtils styles them. Running bindSlots first would
		// dereference null buttons.
		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the label from the stored play-all flag; true shows "Play All".
		updatePlayAllLabel(MenuSlideInstaller.getInstance().getMenuBarConfigure().isPlayAll());
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the application has been marked for exit, the activity is finished and the
		// application is shut down instead of refreshing the list.
		if (WAApplication.instance.shouldExit) {
			if (getActivity() != null)
				getActivity().finish();
			WAApplication.instance.releaseResources();
			WAApplication.instance.exitApp();
		} else {
			refreshDeviceList();
		}
	}

	@Override
	public void onDestroy() {
		// Clears the first-time flag so the intro layout is not shown again, then removes the
		// three observers added in onCreate.
		AppFirstTimeSessions.setFirstTime(false);
		PlayingStatusController.getInstance().deleteObserver(this);
		MenuRightFragInstaller.getInstance().deleteObserver(this);
		AlbumMetadataUpdater.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void initView() {
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		headerView = rootView.findViewById(R.id.vheader);
		newUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.new_update);
		if (newUpdateLayout != null) {
			newUpdateLayout.setVisibility(View.GONE);
		}
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		addButton = (Button) rootView.findViewById(R.id.vadd);
		pauseAllView = (TextView) rootView.findViewById(R.id.vpauseall);

		knowButton = (TextView) rootView.findViewById(R.id.vimg_know);
		firstStartLayout = (RelativeLayout) rootView.findViewById(R.id.vfirst_start_layout);

		pauseAllView.setText(SkinResourcesUtils.resolveString("devicelist_Play_All"));
		pauseAllView.setVisibility(View.VISIBLE);

		pauseAllView.setBackgroundColor(GlobalUIConfig.themeColor);
		titleView.setText(SkinResourcesUtils.resolveString("devicelist_DEVICE_LIST").toUpperCase());

		moreButton.setVisibility(View.VISIBLE);

		// Must run before the adapter is created, because it assigns dragListView.
		initDragList();
		deviceAdapter = new DeviceViewNormalModeAdapter(getActivity(), this);
		dragListView.setAdapter(deviceAdapter);

		// Shows either the intro layout or the device list.
		applyFirstTimeState();

		// PrivacyPolicy
		checkPrivacyPolicy();

		if (deviceAdapter != null && AppConfig.largeFontStyle) {
			deviceAdapter.setListEnabled(true);
		}
	}

	private void checkPrivacyPolicy() {
		if (!PrivacyPolicyStatus.isAgreed()) {
		}
	}

	/**
	 * While the first-time flag is set, the back, more, add and pause-all controls are disabled,
	 * only knowButton is enabled, the list is hidden, the intro layout is shown and pager swiping
	 * is turned off. Otherwise every one of these is reversed. The knowButton click runs this
	 * again after clearing the flag.
	 */
	private void applyFirstTimeState() {
		if (AppFirstTimeSessions.isFirstTime()) {
			if (backButton != null) {
				backButton.setEnabled(false);
			}
			if (moreButton != null) {
				moreButton.setEnabled(false);
			}
			if (addButton != null) {
				addButton.setEnabled(false);
			}
			if (pauseAllView != null) {
				pauseAllView.setEnabled(false);
			}
			if (knowButton != null) {
				knowButton.setEnabled(true);
			}

			// A static switch on the pager that stops left/right swiping while the intro is
			// visible.
			RUDY_ViewPagerCompat.bScrollLeftRight = false;

			if (dragListView != null) {
				dragListView.setVisibility(View.GONE);
			}
			if (firstStartLayout != null) {
				firstStartLayout.setVisibility(View.VISIBLE);
			}

		} else {
			if (backButton != null) {
				backButton.setEnabled(true);
			}
			if (moreButton != null) {
				moreButton.setEnabled(true);
			}
			if (addButton != null) {
				addButton.setEnabled(true);
			}
			if (pauseAllView != null) {
				pauseAllView.setEnabled(true);
			}
			if (knowButton != null) {
				knowButton.setEnabled(false);
			}

			RUDY_ViewPagerCompat.bScrollLeftRight = true;

			if (dragListView != null) {
				dragListView.setVisibility(View.VISIBLE);
			}
			if (firstStartLayout != null) {
				firstStartLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The label is set through uiHandler2, so observer callbacks on other threads can call this.
	 * paused=true shows "Play All" and false shows "Pause All".
	 */
	private void updatePlayAllLabel(final boolean paused) {
		if (uiHandler2 != null)
			uiHandler2.post(new Runnable() {
				@Override
				public void run() {
					if (paused)
						pauseAllView.setText(SkinResourcesUtils.resolveString("devicelist_Play_All"));
					else
						pauseAllView.setText(SkinResourcesUtils.resolveString("devicelist_Pause_All"));
				}
			});
	}

	@Override
	public void bindSlots() {
		// Clearing the flag first makes the following applyFirstTimeState take the normal branch.
		knowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppFirstTimeSessions.setFirstTime(false);
				applyFirstTimeState();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when no device is selected. A playing device switches to the center
				// page and animates the menu in; otherwise the left page is shown. The cast
				// assumes the host activity is MusicContentPagersActivity.
				DeviceItem devItem = WAApplication.instance.currentDevice;
				if (devItem != null) {
					MusicContentPagersActivity activity = ((MusicContentPagersActivity) getActivity());
					if (devItem.deviceInfoExt.isPlaying()) {
						activity.showCenterPage(true);
						activity.showMenuPageAnimated(true);
					} else {
						activity.showLeftPage(true);
					}
				}
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled for the 5000 ms search window so searches cannot
				// stack. Wi-Fi scanning is paused for the same window and resumed in the delayed
				// task, together with a cache clear and a refresh.
				moreButton.setEnabled(false);
				WAApplication.wifiScanPaused = true;
				WAApplication.instance.searchTemplate.search();
				WAApplication.instance.showToast(getActivity(), true,
						SkinResourcesUtils.resolveString("devicelist_Please_wait"));
				uiHandler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						WAApplication.stringCache.clear();
						WAApplication.wifiScanPaused = false;
						refreshDeviceList();
						moreButton.setEnabled(true);
					}
				}, 5000);
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
				startActivity(intent);
			}
		});

		pauseAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the stored flag is true, every eligible device gets play; when false, every
				// eligible device gets pause. The label is then set from the value read here, and
				// only after that is the stored flag flipped.
				boolean play = MenuSlideInstaller.getInstance().getMenuBarConfigure().isPlayAll();

				DeviceItem[] currentDeviceItems;
				// With Wi-Fi disconnected only master devices are handled; otherwise all devices
				// are.
				if (WAApplication.instance.wifiDisconnected) {
					currentDeviceItems = WAUpnpDeviceManager.getInstance().getMasterDevices()
							.toArray(new DeviceItem[0]);
				} else {
					currentDeviceItems = WAUpnpDeviceManager.getInstance().getAllDevices().toArray(new DeviceItem[0]);
				}
				if (currentDeviceItems != null) {
					for (DeviceItem item : currentDeviceItems) {
						// A device with no deviceInfoExt is skipped, and only devices in one of
						// the three listed states are handled here.
						if (item != null && item.deviceInfoExt != null && (item.deviceInfoExt.getPlayStatus().equals("PLAYING")
								|| item.deviceInfoExt.getPlayStatus().equals("STOPPED")
								|| item.deviceInfoExt.getPlayStatus().equals("PAUSED_PLAYBACK"))) {
							// A device without a provider in the pool gets no command, and its
							// local status is left unchanged.
							DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance()
									.getProvider(item.uuid);
							if (provider != null) {
								if (play) {
									provider.play();
									item.deviceInfoExt.setPlayStatus("PAUSED_PLAYBACK");
								} else {
									provider.pause();
									item.deviceInfoExt.setPlayStatus("PLAYING");
								}
							}
						}
					}
				}

				updatePlayAllLabel(play);
				MenuSlideInstaller.getInstance().getMenuBarConfigure().setPlayAll(!play);
			}
		});

		// The drag listener fires while the float view moves and only updates hints and the line
		// (doDrop false). The drop listener fires on release and performs the operation (doDrop
		// true). The Wi-Fi state picks the grouping model in both cases.
		dragListView.setDragListener(new DragSortListView.DragListener() {
			@Override
			public void drag(int from, int to) {
				LogsUtil.logUi("drag from to = " + from + "   " + to);
				if (WAApplication.instance.wifiDisconnected) {
					moveDragItem(from, to, false);
				} else {
					moveDragItemByMask(from, to, false);
				}
			}
		});

		dragListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (WAApplication.instance.wifiDisconnected) {
					moveDragItem(from, to, true);
				} else {
					moveDragItemByMask(from, to, true);
				}
			}
		});
	}

	@Override
	public void initUtils() {
		// The only utility setup; it applies the configured colour style.
		applySkinColors();
	}

	Drawable volumeMutedIcon, volumeOnIcon;

	/**
	 * Picks one of three exclusive styles: largeFontStyle, then roundButtonStyle, then a
	 * tinted-icon style. The first two return early, so the GGMMutils check at the end runs only
	 * in the third style.
	 */
	private void applySkinColors() {
		if (AppConfig.largeFontStyle) {
			knowButton.setText(SkinResourcesUtils.resolveString("devicelist_I_got_it_"));
			knowButton.setTextColor(GlobalUIConfig.buttonTextColor);
			knowButton.setGravity(Gravity.CENTER);
			knowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
			// The cast requires knowButton to sit inside a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) knowButton.getLayoutParams();
			lp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.width_60);
			knowButton.setLayoutParams(lp);
			pauseAllView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			rootView.setBackgroundColor(GlobalUIConfig.contentBgColor);
			rootView.findViewById(R.id.vpauseall).setBackgroundColor(GlobalUIConfig.headerBgColor);
			if (headerView != null) {
				headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);
			}
			return;
		} else if (AppConfig.roundButtonStyle) {
			if (headerView != null) {
				headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);
			}
			rootView.setBackgroundColor(GlobalUIConfig.pageBgColor);
			if (AppConfig.pauseAllColorStyle) {
				pauseAllView.setBackgroundColor(GlobalUIConfig.pauseAllBgColor);
			} else {
				pauseAllView.setBackgroundColor(GlobalUIConfig.themeColor);
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) knowButton.getLayoutParams();
			lp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.width_60);
			knowButton.setLayoutParams(lp);
			if (knowButton != null) {
				// The shape named focus, used for the pressed and focused states, is filled with
				// buttonPressedColor. The shape named normal, used for every other state, is
				// filled with buttonNormalColor.
				int normalColor = GlobalUIConfig.buttonPressedColor;
				int pressedColor = GlobalUIConfig.buttonNormalColor;
				Drawable normalBt = getResources().getDrawable(R.drawable.devicemanage_devicewizard_002_default);

				GradientDrawable focus = new GradientDrawable();
				GradientDrawable normal = new GradientDrawable();

				focus.setCornerRadius(getResources().getDimension(R.dimen.width_25));
				normal.setCornerRadius(getResources().getDimension(R.dimen.width_25));

				// Both shapes take the minimum size of the default button drawable, so the button
				// keeps that drawable's size.
				focus.setSize(normalBt.getMinimumWidth(), normalBt.getMinimumHeight());
				normal.setSize(normalBt.getMinimumWidth(), normalBt.getMinimumHeight());

				focus.setColor(normalColor);
				normal.setColor(pressedColor);

				StateListDrawable drawable = new StateListDrawable();
				// A StateListDrawable uses the first state set that matches. The empty set matches
				// every state, so it must be added last or the pressed and focused shapes would
				// never show.
				drawable.addState(new int[] { android.R.attr.state_pressed }, focus);
				drawable.addState(new int[] { android.R.attr.state_focused }, focus);
				drawable.addState(new int[] {}, normal);

				if (drawable != null) {
					knowButton.setBackground(drawable);
				}

				knowButton.setTextColor(GlobalUIConfig.buttonTextColor);
				knowButton.setText(SkinResourcesUtils.resolveString("devicelist_I_got_it_"));
				knowButton.setGravity(Gravity.CENTER);
				knowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
			}

			return;
		} else {

			// One colour list (title colour, plus the pressed colour) tints the back, refresh and
			// add icons and colours their text.
			ColorStateList backColor = SkinResourcesUtils.createColorStateList(GlobalUIConfig.titleTextColor,
					GlobalUIConfig.titlePressedColor);

			if (backButton != null) {
				Drawable backDrawable = WAApplication.instance.getResources()
						.getDrawable(R.drawable.select_icon_menu_back);
				backDrawable = SkinResourcesUtils.wrapDrawable(backDrawable);
				if (backDrawable != null) {
					backButton.setTextColor(backColor);
					backDrawable = SkinResourcesUtils.tintDrawableWithList(backDrawable, backColor);
					backButton.setBackground(backDrawable);
				}
			}
			if (moreButton != null) {
				Drawable moreDrawable = WAApplication.instance.getResources()
						.getDrawable(R.drawable.select_icon_refresh_dev);
				moreDrawable = SkinResourcesUtils.wrapDrawable(moreDrawable);
				if (moreDrawable != null) {
					moreDrawable = SkinResourcesUtils.tintDrawableWithList(moreDrawable, backColor);
					moreButton.setTextColor(backColor);
					moreButton.setBackground(moreDrawable);
				}
			}
			if (addButton != null) {
				Drawable addDrawable = WAApplication.instance.getResources()
						.getDrawable(R.drawable.select_icon_link_add);
				addDrawable = SkinResourcesUtils.wrapDrawable(addDrawable);
				if (addDrawable != null) {
					addDrawable = SkinResourcesUtils.tintDrawableWithList(addDrawable, backColor);
					addButton.setTextColor(backColor);
					addButton.setBackground(addDrawable);
				}
			}
			if (titleView != null) {
				titleView.setTextColor(GlobalUIConfig.titleTextColor);
			}
			if (headerView != null) {
				if (GlobalConstant.colorBackground)
					headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);
				else
					headerView.setBackgroundColor(GlobalUIConfig.headerDefaultBgColor);
			}

			Drawable forBack = null;
			// colorBackground chooses between a solid content colour and a launch image for the
			// root background, and between headerBgColor and headerDefaultBgColor for the header.
			if (GlobalConstant.colorBackground) {
				forBack = new ColorDrawable(GlobalUIConfig.contentBgColor);
			} else {
				forBack = resources.getDrawable(R.drawable.launchflow_launchimage_001_an);
			}

			if (forBack != null) {
				rootView.setBackground(forBack);
			}

			if (pauseAllView != null) {
				pauseAllView.setBackgroundColor(GlobalUIConfig.themeColor);
				pauseAllView.setTextColor(GlobalUIConfig.buttonTextColor);
			}
		}

		if (GGMMutils.canShowUpdate) {
		}
	}

	/**
	 * Maps the dragged row's role (pendingSlave "slave" or "master") and the target row's role
	 * ("slave", "master" or "end release") to a hint. Dropping on the same row or on the own group
	 * gives the cancel hint, another group gives the group hint with that group master's name, and
	 * the release row gives the exit hint. Example: a slave whose router is A dropped on a slave
	 * whose router is B gets the group hint with B's name, and on drop
	 * joinGroupWithMaster(dragged, A, B) runs. Any exception is printed and swallowed.
	 */
	private synchronized void moveDragItem(int from, int to, boolean doDrop) {

		try {
			if (draggedItem != null) {

				String aliasName = "";
				String uuid = "";
				String newDragHint = "";

				String draggedRouter = draggedItem.router;
				String draggedUuid = draggedItem.uuid;

				// `to` indexes the copies taken in startDrag, not the live adapter list.
				DeviceItem itemTo = deviceItems[to];

				String targetUuid = itemTo.uuid;
				String targetRouter = itemTo.router;

				// Dropping back on the starting row cancels.
				if (to == from) {
					newDragHint = dragCancelHint;
					isOperating = false;
				} else {
					// dragged is slave
					if (draggedItem.pendingSlave.equals("slave")) {
						if (itemTo.pendingSlave.equals("slave")) {
							// drag slave from one to another
							if (targetRouter.equals(draggedRouter)) {
								// Both slaves have the same master, so they are already in one
								// group.
								newDragHint = dragCancelHint;
								isOperating = false;
							} else {
								// The target slave's master becomes the group that the dragged
								// slave joins.
								DeviceItem targetMaster = WAUpnpDeviceManager.getInstance().getDevice(targetRouter);
								aliasName = targetMaster.name;
								newDragHint = dragGroupHint;
								uuid = targetMaster.uuid;
								if (doDrop) {
									isOperating = true;
									DeviceItem currentMaster = WAUpnpDeviceManager.getInstance()
											.getDevice(draggedRouter);
									joinGroupWithMaster(draggedItem, currentMaster, targetMaster);
								}
							}
						} else if (itemTo.pendingSlave.equals("master")) {
							// drag slave to another master
							if (targetUuid.equals(draggedRouter)) {
								// The target master's uuid equals the dragged slave's router, so
								// the slave is already in this group.
								newDragHint = dragCancelHint;
								isOperating = false;
							} else {
								newDragHint = dragGroupHint;
								aliasName = itemTo.name;
								uuid = itemTo.uuid;
								if (doDrop) {
									isOperating = true;
									DeviceItem currentMaster = WAUpnpDeviceManager.getInstance()
											.getDevice(draggedRouter);
									joinGroupWithMaster(draggedItem, currentMaster, itemTo);
								}
							}
						} else if (itemTo.pendingSlave.equals("end release")) {
							// exit group
							LogsUtil.logVerbose("DEVICE-OPRATION", logTag + "解组");
							// The exit hint is shown, but on drop a slave leaves only if its
							// current master is still known to the UPnP manager.
							newDragHint = dragExitHint;
							if (doDrop) {
								DeviceItem currentMaster = WAUpnpDeviceManager.getInstance().getDevice(draggedRouter);
								if (currentMaster != null) {
									isOperating = true;
									exitGroup(false, draggedItem, currentMaster);
								}
							}
						}
					}

					// dragged is master
					else if (draggedItem.pendingSlave.equals("master")) {
						if (itemTo.pendingSlave.equals("slave")) {
							// drag slave from own group
							if (targetRouter.equals(draggedUuid)) {
								// The target slave belongs to the dragged master, so nothing
								// changes.
								newDragHint = dragCancelHint;
								isOperating = false;
							} else { // drag slave from other group
								// The dragged master joins the group of the target slave's master.
								DeviceItem newMaster = WAUpnpDeviceManager.getInstance().getDevice(targetRouter);
								aliasName = newMaster.name;
								uuid = newMaster.uuid;
								newDragHint = dragGroupHint;
								if (doDrop) {
									if (newMaster != null) {
										isOperating = true;
										DeviceItem currentMaster = draggedItem;
										joinGroupAsSlave(currentMaster, newMaster);
									}
								}
							}
						} else if (itemTo.pendingSlave.equals("master")) {
							if (targetUuid.equals(draggedUuid)) {
								newDragHint = dragCancelHint;
								isOperating = false;
							} else {
								// drop master to master
								newDragHint = dragGroupHint;
								aliasName = itemTo.name;
								uuid = itemTo.uuid;
								if (doDrop) {
									isOperating = true;
									DeviceItem currentMaster = draggedItem;
									joinGroupAsSlave(currentMaster, itemTo);
								}
							}
						} else if (itemTo.pendingSlave.equals("end release")) {
							// A master dropped on the release row frees all of its slaves;
							// exitGroup(true, ...) receives no current master.
							newDragHint = dragExitHint;
							if (doDrop) {
								isOperating = true;
								exitGroup(true, draggedItem, null);
							}
						}

					}
				}

				// Only the drag phase updates the row hint and the guide line. The drop phase
				// leaves those to the operation it started. dragSelectBackground selects the
				// variant that also hides the selection background.
				if (!doDrop) {
					if (GlobalConstant.dragSelectBackground)
						showDragStatusBackground(newDragHint, aliasName);
					else
						showDragStatus(newDragHint, aliasName);
					updateDragLine(to, newDragHint, aliasName, uuid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the group hint is passed through String.format with the target name; the cancel and
	 * exit hints are shown unchanged. Master rows and masked rows keep their content at child 0 of
	 * the holder and hide child 1. Other rows nest one level deeper, and their hint goes into the
	 * inner group's first child.
	 */
	private void showDragStatus(String dragHint, String aliasName) {
		try {
			if (dragHint.equals(dragGroupHint)) {
				dragHint = String.format(dragHint, aliasName);
			}

			if (draggedItem != null) {

				ViewGroup holderView = findGroupHolderView(draggedItem.uuid);
				if (holderView != null) {
					if (draggedItem.pendingSlave.equals("master") || draggedItem.pendingMask.equals("mask")) {
						View itemView = holderView.getChildAt(0);
						holderView.getChildAt(1).setVisibility(View.INVISIBLE);

						TextView hintLabelView = (TextView) itemView.findViewById(R.id.vmenu_setting);

						hintLabelView.setText(dragHint);
						hintLabelView.setVisibility(View.VISIBLE);
					} else {
						View itemView = ((ViewGroup) holderView.getChildAt(0)).getChildAt(0);
						((ViewGroup) holderView.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);

						TextView hintLabelView = (TextView) itemView.findViewById(R.id.vmenu_setting);
						hintLabelView.setText(dragHint);
						hintLabelView.setVisibility(View.VISIBLE);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as showDragStatus, except that it also hides the sortview_selectbackground layout in
	 * the dragged row.
	 */
	private void showDragStatusBackground(String dragHint, String aliasName) {
		try {
			if (dragHint.equals(dragGroupHint)) {
				dragHint = String.format(dragHint, aliasName);
			}

			if (draggedItem != null) {
				ViewGroup holderView = findGroupHolderView(draggedItem.uuid);
				if (holderView != null) {
					if (draggedItem.pendingSlave.equals("master") || draggedItem.pendingMask.equals("mask")) {
						View itemView = holderView.getChildAt(0);
						holderView.getChildAt(1).setVisibility(View.INVISIBLE);

						RelativeLayout layout = (RelativeLayout) holderView.findViewById(R.id.sortview_selectbackground);
						if (layout != null) {
							layout.setVisibility(View.INVISIBLE);
						}
						TextView hintLabelView = (TextView) itemView.findViewById(R.id.vmenu_setting);

						hintLabelView.setText(dragHint);
						hintLabelView.setVisibility(View.VISIBLE);
					} else {
						View itemView = ((ViewGroup) holderView.getChildAt(0)).getChildAt(0);
						((ViewGroup) holderView.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);

						RelativeLayout layout = (RelativeLayout) holderView.findViewById(R.id.sortview_selectbackground);
						if (layout != null) {
							layout.setVisibility(View.INVISIBLE);
						}

						TextView hintLabelView = (TextView) itemView.findViewById(R.id.vmenu_setting);
						hintLabelView.setText(dragHint);
						hintLabelView.setVisibility(View.VISIBLE);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only while a float view exists. The exit and cancel hints collapse the line to (0, 0).
	 * The group hint draws from half the float's height below its top to a quarter of a row above
	 * the target row's window y. Example: float top 400 and height 120 give 460; a target at y 200
	 * with height 100 gives 175, so the line runs from 175 to 460. If the target row is not
	 * visible, the line runs from 0 to the float point. Exceptions are ignored.
	 */
	private void updateDragLine(int to, String dragHint, String aliasName, String uuid) {
		try {
			if (dragListView.getmFloatView() != null) {
				if (dragHint.equals(dragExitHint)) {
					dragLineView.setPointYs(0, 0);
					LogsUtil.logWarn("toPosition", "##1 toPosition" + to);
				} else if (dragHint.equals(dragCancelHint)) {
					dragLineView.setPointYs(0, 0);
					LogsUtil.logWarn("toPosition", "##2 toPosition" + to);
				} else {
					LogsUtil.logWarn("toPosition", "##3 toPosition" + to + "," + aliasName + "," + uuid);
					if (dragHint.equals(dragGroupHint)) {
						View currentTargetView = findGroupHolderView(uuid);
						float floatTop = dragListView.getmFloatLoc().y;
						float floatBottom = floatTop + dragListView.getmFloatViewHeight() / 2;
						float lineA, lineB;
						if (currentTargetView == null) {
							lineA = 0;
							lineB = floatBottom;
						} else {
							int[] itemCa = new int[2];
							currentTargetView.getLocationInWindow(itemCa);
							// getMeasuredHeight() is an int, so the quarter-height offset uses
							// integer division: 102 / 4 gives 25.
							float targetY = itemCa[1] - currentTargetView.getMeasuredHeight() / 4;
							float reY = floatBottom;
							// the line always runs from the smaller to the larger y
							if (targetY > reY) {
								lineA = reY;
								lineB = targetY;
							} else {
								lineA = targetY;
								lineB = reY;
							}
						}
						dragLineView.setPointYs(lineA, lineB);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * With master=true, the dragged master frees all of its slaves; when it has none, the method
	 * only refreshes and returns. With master=false, one slave leaves currentMaster. The method
	 * first posts an optimistic list in which the leaving devices appear as standalone masters. It
	 * then sends kickout commands and hands over to checkGroupResult, which polls for the outcome.
	 * groupBusy stays set until that polling ends.
	 */
	private void exitGroup(final boolean master, final DeviceItem slaveItem, final DeviceItem currentMaster) {
		LogsUtil.logVerbose("DEVICE-OPRATION",
				logTag + " doExitGroup start, fromMaster:" + master + ", fromItem:"
						+ (slaveItem == null ? "null" : slaveItem.ssidName) + ", masterItem:"
						+ (currentMaster == null ? "null" : currentMaster.ssidName));

		if (master) {
			List<DeviceItem> list = WASlaveListDeviceManager.getInstance().getDevicesByGroup(slaveItem.uuid);
			if (list.size() == 0) {
				LogsUtil.logVerbose("DEVICE-OPRATION", logTag + " doExitGroup 没有子设备，无需进行解组操作");
				isOperating = false;
				refreshDeviceList();
				return;
			}
		}
		// Blocks ordinary refreshes so the optimistic list posted below is not replaced before the
		// devices actually move.
		groupBusy = true;
		List<DeviceItem> slaveList = new ArrayList<DeviceItem>();
		if (master) {
			slaveList.addAll(WASlaveListDeviceManager.getInstance().getDevicesByGroup(slaveItem.uuid));
		} else {
			// Without a current master the slave list stays empty, so no entry is re-marked below.
			if (currentMaster != null)
				slaveList.addAll(Arrays.asList(slaveItem));
		}

		List<DeviceItem> totalDevicesForPendingSlave = new ArrayList<>();

		// Builds new copies of the snapshot, so the displayed list and deviceItems are separate
		// objects.
		for (int i = 0; i < deviceItems.length; i++) {
			DeviceItem rd = deviceItems[i];
			totalDevicesForPendingSlave.add(rd.copy());
		}

		for (int k = 0; k < slaveList.size(); k++) {
			for (int i = 0; i < totalDevicesForPendingSlave.size(); i++) {
				DeviceItem rd0 = totalDevicesForPendingSlave.get(i);
				if (rd0.uuid.equals(slaveList.get(k).uuid)) {
					rd0.pendingSlave = "master";
					// Each freed device gets its own router value (current millis, "pos" and its
					// index), so no two freed devices share a router.
					rd0.router = System.currentTimeMillis() + "pos" + i;
					rd0.routerAlias = "RouterAlias" + i;
				}
			}
		}

		final List<DeviceItem> sorted = deviceAdapter.arrangeDevices(totalDevicesForPendingSlave);
		// Everything from here on, including the network commands, runs only when uiHandler2 is
		// set.
		if (uiHandler2 != null) {
			uiHandler2.post(new Runnable() {
				@Override
				public void run() {
					List<DeviceItem> items = deviceAdapter.loadDeviceList();
					dragListView.removeAllViewsInLayout();
					recordDeviceNames(items);
					deviceAdapter.setDeviceItems(sorted);
					deviceAdapter.notifyDataSetChanged();
					checkNoDeviceAndLink();

				}
			});

			// Stays false until the result polling finishes.
			WAApplication.instance.deviceChanged = false;

			if (master) {
				// The slave list is fetched again. For each slave, a kickout is sent to the
				// master, and its provider and its UPnP entry are removed so that the device must
				// be rediscovered. checkGroupResult then waits for any of these slaves to come
				// back as standalone devices.
				List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(slaveItem.uuid);
				for (DeviceItem each : slaves) {
					SlaveDeviceAction.kickoutSlave(slaveItem.ip, each.ip, null);

					DlnaServiceProviderPool.getInstance().removeProvider(each.uuid);
					WAUpnpDeviceManager.getInstance().removeDevice(each.uuid);

					WAApplication.instance.browseRegistryListener.updateDlnaDevice(slaveItem);
				}

				checkGroupResult(slaves, true, currentMaster);

				return;
			}

			if (currentMaster != null) {

				SlaveDeviceAction.kickoutSlave(currentMaster.ip, slaveItem.ip, null);
				// Saved in statics so that checkGroupResult's slave path can clean up the slave
				// list entry.
				masterGroupUuid = currentMaster.uuid;
				slaveGroupUuid = slaveItem.uuid;
				LogsUtil.logVerbose("DEVICE-OPRATION",
						logTag + " doExitGroup 子设备退组, masterGroupUUID:" + masterGroupUuid + ", slaveGroupUUID:"
								+ slaveGroupUuid);
				checkGroupResult(Arrays.asList(slaveItem), false, currentMaster);

			}
		}
	}

	/**
	 * Called with the dragged master and the target group's master. The password is fetched for
	 * the second argument and stored as its psk. When that device reports wifiChannel "0", its
	 * full properties are loaded first, replacing its deviceProperty object. Then the dragged
	 * device is told to connect to the target's access point, and polling starts. Every error path
	 * resets the busy flags, refreshes, hides the loading view and shows the timeout toast.
	 */
	private void joinGroupAsSlave(final DeviceItem masterItem, final DeviceItem slaveItem) {
		String tip = SkinResourcesUtils.resolveString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, tip);
		SlaveDeviceAction.getNetworkPassword(slaveItem, new SlaveDeviceAction.ISlavePwdRequest() {
			@Override
			public void onPasswordResult(String netKey, String channel) {
				slaveItem.deviceProperty.psk = netKey;
				LogsUtil.logVerbose("MUZO-UI", "wlanConnectAp WifiChannel: " + slaveItem.deviceProperty.wifiChannel);
				if (slaveItem.deviceProperty.wifiChannel.equals("0")) {
					DeviceSettingAction.getDevicePropertyExByIp(slaveItem.ip,
							new DeviceSettingAction.IDevicePropertyRequest() {
								@Override
								public void onDevicePropertyLoaded(String ip, DeviceProperty properties) {
									slaveItem.deviceProperty = properties;
									LogsUtil.logVerbose("AUDIOPROAUDIOPRO", "主音箱加组1");
									ApcliConfigAction.connectMasterAp(masterItem, slaveItem);
									waitForSlaveJoin(masterItem, slaveItem);
								}

								@Override
								public void onDevicePropertyError(Throwable error) {
									isBusy = false;
									refreshDeviceList();
									WAApplication.instance.showLoading(getActivity(), false, null);
									WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils
											.resolveString("devicelist_Multi_room_mode_timed_out__refresh_system"));
									isOperating = false;
									WAApplication.instance.deviceChanged = true;
								}
							});
				} else {
					LogsUtil.logVerbose("AUDIOPROAUDIOPRO", "主音箱加组2");
					ApcliConfigAction.connectMasterAp(masterItem, slaveItem);
					waitForSlaveJoin(masterItem, slaveItem);
				}

			}

			@Override
			public void onError(Throwable error) {
				isBusy = false;
				refreshDeviceList();
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true,
						SkinResourcesUtils.resolveString("devicelist_Multi_room_mode_timed_out__refresh_system"));
				isOperating = false;
				WAApplication.instance.deviceChanged = true;
			}
		});
	}

	/**
	 * Called with the dragged slave, its current master and the target master. The password of the
	 * target master is fetched, connectMultiroomAp receives all three devices, and
	 * waitForSlaveJoin polls the target master for the dragged slave.
	 */
	private void joinGroupWithMaster(final DeviceItem masterItem, final DeviceItem currentMasterItem,
			final DeviceItem slaveItem) {
		String tip = SkinResourcesUtils.resolveString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, tip);
		SlaveDeviceAction.getNetworkPassword(slaveItem, new SlaveDeviceAction.ISlavePwdRequest() {
			@Override
			public void onPasswordResult(String netKey, String channel) {
				slaveItem.deviceProperty.psk = netKey;
				LogsUtil.logVerbose("AUDIOPROAUDIOPRO", "子音箱加组");
				ApcliConfigAction.connectMultiroomAp(masterItem, currentMasterItem, slaveItem);
				waitForSlaveJoin(masterItem, slaveItem);
			}

			@Override
			public void onError(Throwable error) {
				isBusy = false;
				refreshDeviceList();
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true,
						SkinResourcesUtils.resolveString("devicelist_Multi_room_mode_timed_out__refresh_system"));
				isOperating = false;
				WAApplication.instance.deviceChanged = true;
			}
		});
	}

	/**
	 * The first argument is the device that joins and the second is the master it joins. Its
	 * snapshot entry is marked as a slave of that master and the re-sorted list is shown at once.
	 * A Timer then polls the master's slave list until the joining uuid shows up, or until 35 s
	 * have passed.
	 */
	private void waitForSlaveJoin(final DeviceItem slaveItem, final DeviceItem masterItem) {
		String tip = SkinResourcesUtils.resolveString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, tip);
		WAApplication.instance.deviceChanged = false;
		LogsUtil.logWarn("toPosition", slaveItem.router + " ====" + masterItem.uuid);
		for (int i = 0; i < deviceItems.length; i++) {
			if (deviceItems[i].uuid.equals(slaveItem.uuid)) {
				deviceItems[i].pendingSlave = "slave";
				deviceItems[i].router = masterItem.uuid;
				deviceItems[i].routerAlias = masterItem.name;
				break;
			}
		}
		// Arrays.asList wraps the snapshot, so the sorted list is built from the entry just
		// marked.
		final List<DeviceItem> sorted = deviceAdapter.arrangeDevices(Arrays.asList(deviceItems));
		if (uiHandler2 != null) {
			uiHandler2.post(new Runnable() {
				@Override
				public void run() {
					List<DeviceItem> items = deviceAdapter.loadDeviceList();
					dragListView.removeAllViewsInLayout();
					recordDeviceNames(items);
					deviceAdapter.setDeviceItems(sorted);
					deviceAdapter.notifyDataSetChanged();
					checkNoDeviceAndLink();
				}
			});

			// The first tick comes after 3000 ms and the next ones every 5000 ms. Each tick posts
			// its work to uiHandler2. Example: polls run at about 3, 8, 13, 18, 23, 28 and 33 s,
			// and the tick at 38 s sees at least 35000 ms elapsed and gives up. A poll still
			// pending when the next tick comes makes that tick skip its request.
			final Timer timer = new Timer();
			final long currentTimeMillis = System.currentTimeMillis();

			// polls the master's slave list until the dragged device shows up or 35 s pass
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					uiHandler2.post(new Runnable() {
						@Override
						public void run() {
							long currentTime = System.currentTimeMillis();
							boolean isTimeout = (currentTime - currentTimeMillis) >= 35000;
							if (isTimeout) {
								timer.cancel();
								isBusy = false;
								refreshDeviceList();
								WAApplication.instance.showLoading(getActivity(), false, null);
								WAApplication.instance.showToast(getActivity(), true,
										SkinResourcesUtils.resolveString(
												"devicelist_Multi_room_mode_timed_out__refresh_system"));
								isOperating = false;
								WAApplication.instance.deviceChanged = true;
							} else {
								if (!isBusy) {
									isBusy = true;
									SlaveDeviceAction.getSlaveList(masterItem, new SlaveDeviceAction.ISlaveDevicesRequest() {
										@Override
										public void onDevicesResult(List<DeviceItem> slaves) {
											boolean isChecked = false;
											DeviceItem mine = null;

											// mine holds the matching entry only when isChecked is
											// set.
											for (int i = 0; i < slaves.size(); i++) {
												mine = slaves.get(i);
												if (mine.uuid.equals(slaveItem.uuid)) {
													isChecked = true;
													break;
												}
											}
											if (isChecked) {
												timer.cancel();

												// With groupVolumeSync set, the joined slave takes
												// the master's volume, both in the local object and
												// on the device through syncSlaveVolume.
												boolean enable = GlobalConstant.groupVolumeSync;

												// The joined slave is registered in the slave list
												// and with the browse listener before the refresh,
												// so the refreshed list can show it inside the
												// group.
												WASlaveListDeviceManager.getInstance().addDevice(mine.uuid, mine);
												if (enable)
													mine.deviceInfoExt.setVolume(masterItem.deviceInfoExt.getVolume());

												WAApplication.instance.browseRegistryListener.addSlaveDevice(mine);
												WAApplication.instance.browseRegistryListener.updateDlnaDevice(mine);

												if (enable) {
													syncSlaveVolume(masterItem, mine);
												}

												refreshDeviceList();
												WAApplication.instance.showLoading(getActivity(), false, null);
												WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils
														.resolveString("devicelist_Multi_room_mode_successful"));
												isOperating = false;
												WAApplication.instance.deviceChanged = true;

												// When group names are enabled, a dialog asking for
												// the name of the master's group follows a
												// successful join.
												if (GlobalConstant.groupNameEnabled) {
													showGroupNameDialog(masterItem);
												}

											}
											// Cleared whether or not the slave was found, so the
											// next tick can poll again.
											isBusy = false;
										}

										@Override
										public void onError(Throwable error) {
											refreshDeviceList();
											isBusy = false;
										}
									});
								}
							}

						}
					});
				}
			}, 3000, 5000);
		}
	}

	/**
	 * Polls until a group exit is confirmed. The third parameter is the master the slave left, or
	 * null in the master case. Ticks start after 3000 ms and repeat every 2000 ms, and the timeout
	 * is 40 s. Example: checks run at about 3, 5, 7, … 39 s, and the tick at 41 s times out.
	 * Unlike waitForSlaveJoin, the tick body runs on the Timer's own thread and is not posted to
	 * uiHandler2.
	 */
	private void checkGroupResult(final List<DeviceItem> itemList, final boolean master, final DeviceItem slaveItem) {

		LogsUtil.logVerbose("DEVICE-OPRATION",
				logTag + " doCheckingGroup start, isMaster:" + master + ", deviceItems.size():"
						+ (itemList == null ? "null" : itemList.size()) + ", masterItem:"
						+ (slaveItem == null ? "null" : slaveItem.ssidName));

		String tip = SkinResourcesUtils.resolveString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, tip);
		LogsUtil.logVerbose("DEVICE-OPRATION", logTag + " doCheckingGroup 正在重新搜索");

		final long startTime = System.currentTimeMillis();
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				long endTime = System.currentTimeMillis();

				if (endTime - startTime >= 40 * 1000) {
					timer.cancel();
					groupBusy = false;
					onlineFromUpnp = false;
					refreshDeviceList();
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true,
							SkinResourcesUtils.resolveString("devicelist_Single_room_mode_timed_out__refresh_system"));
					isOperating = false;
					WAApplication.instance.deviceChanged = true;

					LogsUtil.logVerbose("DEVICE-OPRATION", logTag + " doCheckingGroup 等待已超时");
				} else {
					boolean existItem = false;
					DeviceItem found = null;
					// The master case succeeds as soon as any one of the freed slaves is found
					// again in the UPnP manager.
					if (master) {
						for (DeviceItem each : itemList) {
							found = WAUpnpDeviceManager.getInstance().getDevice(each.uuid);
							if (found != null) {
								existItem = true;
								break;
							}
						}
					} else {
						LogsUtil.logVerbose("DEVICE-OPRATION", logTag + " doCheckingGroup removeFromSlaveList:"
								+ removeFromSlaveList + ", onlineFromUPNP:" + onlineFromUpnp);
						// The slave case succeeds only after both static flags are set. The
						// slave's entry is then removed from the slave list. With the UPnP manager
						// locked, if the device is not yet listed under slaveGroupUuid, the first
						// item of itemList is updated from deviceItemsByUuid into a standalone
						// master with an empty router.
						if (removeFromSlaveList && onlineFromUpnp) {
							existItem = true;
							WASlaveListDeviceManager.getInstance().removeDevice(slaveGroupUuid);
							WAUpnpDeviceManager.getInstance().lock();
							DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(slaveGroupUuid);
							if (device == null) {
								DeviceItem itemItem = itemList.get(0);
								DeviceItem upnpItem = WAUpnpDeviceManager.deviceItemsByUuid.get(itemItem.uuid);
								if (upnpItem != null) {
									itemItem.ip = upnpItem.ip;
									itemItem.pendingSlave = "master";
									itemItem.router = "";
									itemItem.routerAlias = "";
									itemItem.deviceProperty.setInternetStatus(1);
									itemItem.deviceProperty.ssid = itemItem.ssidName;
									WAApplication.instance.browseRegistryListener.updateDlnaDevice(itemItem);
								}
							}
							WAUpnpDeviceManager.getInstance().unlock();
						}
					}

					if (existItem) {
						timer.cancel();
						groupBusy = false;
						onlineFromUpnp = false;
						refreshDeviceList();
						WAApplication.instance.showLoading(getActivity(), false, null);
						WAApplication.instance.showToast(getActivity(), true,
								SkinResourcesUtils.resolveString("devicelist_Single_room_mode_successful"));
						isOperating = false;
						WAApplication.instance.deviceChanged = true;
						LogsUtil.logVerbose("DEVICE-OPRATION",
								logTag + " doCheckingGroup 单独播放成功 size:"
										+ WAUpnpDeviceManager.getInstance().getAllDevices().size());

						// 发送退组消息
						if (!master && slaveItem != null) {
							// When the master has no slaves left after the exit, it is also sent
							// an ungroup request.
							List<DeviceItem> deviceList = WASlaveListDeviceManager.getInstance()
									.getDevicesByGroup(slaveItem.uuid);
							if (deviceList == null || deviceList.size() == 0) {
								DeviceDebugAction.ungroup(slaveItem, null);
								LogsUtil.logVerbose("DEVICE-OPRATION",
										logTag + " doCheckingGroup ,发送DeviceDebugAction.setUnGroup");
							}
						}
					}

					// Each tick that did not time out starts a new device search, including the
					// tick that just succeeded. delta is that tick's own running time, printed to
					// standard output.
					WAApplication.instance.searchTemplate.search();
					long endTime2 = System.currentTimeMillis();
					long delta = endTime2 - endTime;
					System.out.println("实际耗时(ms) " + delta);
				}
			}
		}, 3000, 2000);
	}

	/**
	 * Sends the master's current volume to the slave device.
	 */
	private void syncSlaveVolume(DeviceItem master, DeviceItem slave) {
		SlaveDeviceAction.setSlaveVolume(master, slave, master.deviceInfoExt.getVolume());
	}

	/**
	 * The drag handler used while Wi-Fi is connected. It groups by masking instead of by moving
	 * devices between masters. It resets isOperating on every call, so after a drag that ends
	 * without starting an operation, onDestroyFloatView refreshes the list. The hint defaults to
	 * cancel. A masked row dropped on a master or on an unmasked slave gives the group hint, and
	 * an unmasked row dropped on the release row gives the exit hint. Exceptions are ignored
	 * silently.
	 */
	private void moveDragItemByMask(int from, int to, boolean doDrop) {
		isOperating = false;

		try {
			if (draggedItem != null) {
				// Only rows that are slaves, or whose ip differs from the fixed address string,
				// are handled; other rows get no hint.
				if (draggedItem.pendingSlave.equals("slave") || !draggedItem.ip.equals("10.10.10.254")) {
					String masterRouter = draggedItem.router;
					if (TextUtils.isEmpty(masterRouter)) {
						// With no router on the dragged item, the master is the first key in
						// uuidToName whose value equals the fixed address string.
						Map<String, String> iPToName = WAUpnpDeviceManager.uuidToName;
						for (Map.Entry<String, String> each : iPToName.entrySet()) {
							if (each.getValue() != null && each.getValue().equals("10.10.10.254")) {
								masterRouter = each.getKey();
								break;
							}
						}
					}

					DeviceItem targetItem = deviceItems[to];

					DeviceItem masterItem = WAUpnpDeviceManager.getInstance().getDevice(masterRouter);
					// Hints in this mode always name the group's master, whichever row is the
					// target.
					String aliasName = masterItem.name;
					String uuid = masterItem.uuid;
					String newDragHint = dragCancelHint;

					if (draggedItem.pendingMask.equals("mask")) {
						if (targetItem.pendingSlave.equals("master")) {
							newDragHint = dragGroupHint;
							if (doDrop) {
								isOperating = true;
								// On drop this calls maskSlave, which sends
								// SlaveDeviceAction.unmaskSlave and waits with single=false.
								maskSlave(draggedItem, masterItem);
							}
						} else if (targetItem.pendingSlave.equals("slave")) {
							if (targetItem.pendingMask.equals("unmask")) {
								newDragHint = dragGroupHint;
								if (doDrop) {
									isOperating = true;
									maskSlave(draggedItem, masterItem);
								}
							}
						}
					} else if (draggedItem.pendingMask.equals("unmask")) {
						LogsUtil.logWarn("dragdrop", "from unmask --->" + targetItem.pendingSlave);
						if (targetItem.pendingSlave.equals("end release")) {
							newDragHint = dragExitHint;
							if (doDrop) {
								isOperating = true;
								// On drop this calls unmaskSlave, which sends
								// SlaveDeviceAction.maskSlave and waits with single=true.
								unmaskSlave(draggedItem, masterItem);
							}
						}
					}

					if (!doDrop) {
						if (GlobalConstant.dragSelectBackground)
							showDragStatusBackground(newDragHint, aliasName);
						else
							showDragStatus(newDragHint, aliasName);
						updateDragLine(to, newDragHint, aliasName, uuid);
					}
				}
			}
		} catch (Exception e) {

		}

	}

	private void unmaskSlave(final DeviceItem slaveItem, final DeviceItem masterItem) {
		SlaveDeviceAction.maskSlave(masterItem.ip, slaveItem.ip, null);
		waitForMaskResult(slaveItem, masterItem, true);
	}

	private void maskSlave(final DeviceItem slaveItem, final DeviceItem masterItem) {
		SlaveDeviceAction.unmaskSlave(masterItem.ip, slaveItem.ip, null);
		waitForMaskResult(slaveItem, masterItem, false);
	}

	/**
	 * Flips the snapshot entry's pendingMask ("mask" becomes "unmask", and any other value becomes
	 * "mask") and shows the re-sorted list. It then polls the master's slave list: first after
	 * 1000 ms, then every 3000 ms, with a 15 s timeout. Example: polls run at about 1, 4, 7, 10
	 * and 13 s, and the tick at 16 s times out. With single=true, success means the slave is
	 * listed as "mask"; otherwise it must be listed as "unmask". The toast texts also follow
	 * single.
	 */
	private void waitForMaskResult(final DeviceItem slaveItem, final DeviceItem masterItem, final boolean single) {
		String tip = SkinResourcesUtils.resolveString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, tip);
		WAApplication.instance.deviceChanged = false;
		for (int i = 0; i < deviceItems.length; i++) {
			if (deviceItems[i].uuid.equals(slaveItem.uuid)) {
				deviceItems[i].pendingSlave = "slave";
				deviceItems[i].pendingMask = slaveItem.pendingMask.equals("mask") ? "unmask" : "mask";
				break;
			}
		}
		final List<DeviceItem> sorted = deviceAdapter.arrangeDevices(Arrays.asList(deviceItems));
		if (uiHandler2 != null) {
			uiHandler2.post(new Runnable() {
				@Override
				public void run() {
					List<DeviceItem> items = deviceAdapter.loadDeviceList();
					dragListView.removeAllViewsInLayout();
					recordDeviceNames(items);
					deviceAdapter.setDeviceItems(sorted);
					deviceAdapter.notifyDataSetChanged();
					checkNoDeviceAndLink();
				}
			});

			final Timer timer = new Timer();
			final long currentTimeMillis = System.currentTimeMillis();

			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					uiHandler2.post(new Runnable() {
						@Override
						public void run() {
							boolean isTimeout = false;
							long currentTime = System.currentTimeMillis();
							isTimeout = (currentTime - currentTimeMillis) >= 15000;

							LogsUtil.logDebug("wlanConnectAp", " isChecking ... isTimeout ? " + isTimeout);

							if (isTimeout) {
								timer.cancel();
								isBusy = false;
								refreshDeviceList();
								WAApplication.instance.showLoading(getActivity(), false, null);
								if (single) {
									WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils
											.resolveString("devicelist_Single_room_mode_timed_out__refresh_system"));
								} else {
									WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils
											.resolveString("devicelist_Multi_room_mode_timed_out__refresh_system"));
								}
								isOperating = false;
								WAApplication.instance.deviceChanged = true;
							} else {
								if (!isBusy) {
									isBusy = true;
									SlaveDeviceAction.getSlaveList(masterItem, new SlaveDeviceAction.ISlaveDevicesRequest() {
										@Override
										public void onDevicesResult(List<DeviceItem> items) {

											boolean isChecked = false;
											DeviceItem item = null;

											for (int j = 0; j < items.size(); j++) {
												item = items.get(j);
												if (single) {
													if (item.uuid.equals(slaveItem.uuid) && item.pendingMask.equals("mask")) {
														isChecked = true;
														break;
													}
												} else {
													if (item.uuid.equals(slaveItem.uuid) && item.pendingMask.equals("unmask")) {
														isChecked = true;
														break;
													}
												}
											}

											// item is the matching entry here, because the loop
											// broke on it. It gets the master as its router,
											// replaces its slave list entry, and passes its mask
											// state to the UPnP copy. The current device is then
											// cleared.
											if (isChecked) {
												item.router = masterItem.uuid;
												item.routerAlias = masterItem.name;
												timer.cancel();
												WASlaveListDeviceManager.getInstance().addDevice(item.uuid, item);
												DeviceItem itemLast = WAUpnpDeviceManager.getInstance()
														.getDevice(item.uuid);
												if (itemLast != null)
													itemLast.pendingMask = item.pendingMask;
												WAApplication.instance.currentDevice = null;
												refreshDeviceList();
												WAApplication.instance.showLoading(getActivity(), false, null);
												if (single) {
													WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils
															.resolveString("devicelist_Single_room_mode_successful"));
												} else {
													WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils
															.resolveString("devicelist_Multi_room_mode_successful"));
												}

												isOperating = false;
												WAApplication.instance.deviceChanged = true;
											}
											isBusy = false;
										}

										@Override
										public void onError(Throwable error) {
											// Only the busy flag is cleared, so polling continues
											// until the timeout.
											isBusy = false;
										}
									});
								}
							}

						}
					});
				}
			}, 1000, 3000);
		}
	}

	/**
	 * Posts a full rebuild. The rebuild is skipped when the application is in the background, the
	 * idle timeout has been reached, the UPnP manager is active, or groupBusy is set. Otherwise it
	 * reloads rows from the adapter, records master names, refills and notifies the adapter, and
	 * checks whether any device remains.
	 */
	public void refreshDeviceList() {
		if (uiHandler2 != null)
			uiHandler2.post(new Runnable() {
				@Override
				public void run() {
					// A refresh posted after the fragment detaches finds no activity and does
					// nothing.
					if (getActivity() != null && ((WAApplication) getActivity().getApplication()).isAppForeground()) {
						if (!WAApplication.idleTimeoutReached && !WAUpnpDeviceManager.active && !groupBusy) {

							List<DeviceItem> items = deviceAdapter.loadDeviceList();
							// Existing row views are dropped without a layout pass before the
							// adapter is refilled.
							dragListView.removeAllViewsInLayout();
							recordDeviceNames(items);
							deviceAdapter.setDeviceItems(items);
							deviceAdapter.notifyDataSetChanged();
							checkNoDeviceAndLink();
						}
					}
				}
			});
	}

	/**
	 * Does nothing while groupBusy is set. When there are no devices, it clears the selected uuid
	 * and waits for a master on a background thread. If none appears, and the fragment is
	 * attached, in the foreground and not in setup or firmware mode, it opens the add-device
	 * screen. When there are devices but none is selected, it selects the first master row that is
	 * present in the UPnP manager, in DlnaPlayerData and in the provider pool, and that is not on
	 * backup firmware.
	 */
	public void checkNoDeviceAndLink() {
		if (groupBusy)
			return;

		if (!WAUpnpDeviceManager.getInstance().hasDevices()) {

			MenuSlideInstaller.getInstance().setUuid((String) null);

			new Thread() {
				@Override
				public void run() {
					int i = 0;
					// i++ <= 3 holds for i = 0, 1, 2 and 3, so the thread checks four times, one
					// second apart, before giving up.
					while (i++ <= 3) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						List<DeviceItem> data = WAUpnpDeviceManager.getInstance().getMasterDevices();
						if (data.size() > 0)
							return;
					}

					Activity activity = getActivity();
					if (activity != null && !CheckFirmware.stopped && !LinkDeviceAddActivity.isDeviceSettingStep
							&& !MusicContentPagersActivity.isPaused
							&& ((WAApplication) activity.getApplication()).isAppForeground()) {
						Intent intent = new Intent(activity, LinkDeviceAddActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing add-device activity forward
						// instead of stacking a second one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("LinkLoader", "home oncreated");
						activity.startActivity(intent);
					}

				}
			}.start();
		} else {
			if (WAApplication.instance.currentDevice == null && WAUpnpDeviceManager.getInstance().hasDevices()) {
				final List<DeviceItem> currentDevices = deviceAdapter.getDeviceItems();
				if (currentDevices != null && currentDevices.size() > 0) {
					for (DeviceItem devItem : currentDevices) {
						if (devItem.pendingSlave.equals("master")) {
							DeviceItem upnpDevice = WAUpnpDeviceManager.getInstance().getDevice(devItem.uuid);
							if (upnpDevice != null && upnpDevice.uuid != null
									&& DlnaPlayerData.getInstance().findDevice(upnpDevice.uuid) != null
									&& DlnaServiceProviderPool.getInstance().getProvider(upnpDevice.uuid) != null
									&& !devItem.deviceProperty.isBackup()) {
								deviceAdapter.selectDevice(upnpDevice, false, false);
								return;
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Builds the float-view manager for the list. startDrag decides whether a drag may begin and
	 * takes the row snapshot. onCreateFloatView draws the row into a bitmap. onDestroyFloatView
	 * ends the drag, clears the shared drag state and refreshes the list if no operation was
	 * started.
	 */
	public DragSortController createDragController(final DragSortListView listView) {

		DragSortController rc = new DragSortController(listView) {

			private FrameLayout dragFrame;

			private TextView dragLabel;
			private ImageView dragImageView;

			private ImageView dragBackgroundView;
			private Bitmap dragBitmap;
			private int dragBackgroundColor = 0xFF000000;
			private int dragShadowColor = 0xAA000000;

			@Override
			public View onCreateFloatView(int position) {
				// Converts the adapter position to a child index. Example: position 5, one header
				// and first visible position 3 give child 3. A row that is not on screen yields no
				// float view.
				View view = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());

				View v = null;
				if (view == null) {
					return null;
				} else {
					v = view;
				}

				v.setPressed(false);

				// the floating view is a bitmap copy of the dragged row
				v.setDrawingCacheEnabled(true);

				// The row is captured from its drawing cache, and the cache is then turned off
				// again.
				dragBitmap = Bitmap.createBitmap(v.getDrawingCache());
				v.setDrawingCacheEnabled(false);

				// The frame and both image views are created on the first drag and reused by later
				// drags.
				if (dragFrame == null) {
					dragFrame = new FrameLayout(listView.getContext());
					dragImageView = new ImageView(getActivity());
					dragBackgroundView = new ImageView(getActivity());

					dragFrame.addView(dragBackgroundView);
					dragFrame.addView(dragImageView);
					dragBackgroundView.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);
					dragFrame.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);

				}

				dragImageView.setBackgroundColor(dragBackgroundColor);

				dragImageView.setPadding(0, 0, 0, 0);
				dragImageView.setImageBitmap(dragBitmap);

				FrameLayout.LayoutParams pImage = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
				pImage.gravity = Gravity.CENTER;

				dragImageView.setLayoutParams(pImage);

				// This replaces the background colour set a few lines up, so the image shows over
				// the percente_30_white colour.
				dragImageView.setBackgroundColor(getResources().getColor(R.color.percente_30_white));

				dragBackgroundView.setLayoutParams(pImage);

				dragFrame.setBackgroundColor(dragBackgroundColor);
				dragFrame.setPadding(0, 0, 0, 0);

				dragFrame.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));

				// The image view, not the frame, is returned as the float view.
				return dragImageView;
			}

			@Override
			public void onDestroyFloatView(View view) {

				if (view instanceof FrameLayout) {
					((FrameLayout) view).setBackgroundDrawable(null);
				}

				// Recycled at drag end; onCreateFloatView() makes a new bitmap for each drag, so this
				// holds as long as each onCreateFloatView() is followed by this call.
				dragBitmap.recycle();
				dragBitmap = null;
				// With draggedItem cleared, moveDragItem and moveDragItemByMask ignore calls until
				// the next startDrag.
				draggedItem = null;
				dragLineView.clearPoints();

				// When the drag started no operation, the list is restored from the adapter.
				if (!isOperating) {
					WAApplication.instance.deviceChanged = true;
					refreshDeviceList();
				}
			}

			@Override
			public void setBackgroundColor(int backgroundColor) {
				dragBackgroundColor = backgroundColor;
			}

			@Override
			public boolean startDrag(int position, int deltaX, int deltaY) {

				deviceAdapter.showDropHint();
				// Copies are taken so that marking rows during the drag does not change the
				// adapter's own items.
				DeviceItem[] realItems = deviceAdapter.getDeviceItems().toArray(new DeviceItem[0]);
				deviceItems = new DeviceItem[realItems.length];
				for (int i = 0; i < realItems.length; i++) {
					deviceItems[i] = realItems[i].copy();
				}
				draggedItem = deviceItems[position];

				int count = 0;
				// Counts real rows and skips the two release placeholders, stopping at 2. Example:
				// one speaker plus both placeholders gives 1, and the drag is cancelled because
				// there is nothing to drop on.
				for (DeviceItem each : deviceAdapter.getDeviceItems()) {
					if (!(each.uuid.equals("end release first uuid") || each.uuid.equals("end release remain uuid"))) {
						if (++count >= 2) {
							break;
						}
					}
				}

				boolean flag = false;

				if (count == 1) {
					dragListView.cancelDrag();
					flag = true;
				} else if (draggedItem != null && draggedItem.deviceProperty.isBackup()) {
					dragListView.cancelDrag();
					deviceAdapter.showFirmwareWarning(draggedItem);
					flag = true;
				} else {
					dragPosition = position;
					// Marks the drag as an operation so observer refreshes do not rebuild the list
					// under the float view.
					isOperating = true;
					WAApplication.instance.deviceChanged = false;
					flag = super.startDrag(position, deltaX, deltaY);
				}
				return flag;
			}
		};
		// Drags start from the drag_handle view; no view has the fling handle id.
		rc.setFlingHandleId(R.id.drag_handle_none);
		rc.setDragHandleId(R.id.drag_handle);
		rc.setClickRemoveId(R.id.click_remove);
		rc.setRemoveEnabled(flingRemoveEnabled);

		rc.setSortEnabled(sortEnabled);
		rc.setDragInitMode(dragInitMode);
		rc.setRemoveMode(sortMode);
		rc.setBackgroundColor(Color.BLACK);
		rc.setOnMenuSlideListener(new DragSortController.OnMenuSlideListener() {

			@Override
			public void onSingleTap(int position) {

				// Unlike onCreateFloatView, this index ignores header views. A tap is forwarded as
				// a click on the row's album view.
				View itemView = dragListView.getChildAt(position - dragListView.getFirstVisiblePosition());
				LogsUtil.logVerbose("DEVICE-OPRATION", "onSingleTapUp pos..." + position + " view: " + itemView);
				if (itemView != null) {
					View v = itemView.findViewById(R.id.vsong_album);
					if (v != null) {
						v.performClick();
					}
				}
			}

			@Override
			public void onFling(int position) {

			}

		});

		return rc;
	}

	/**
	 * Returns the holder view (child 0 of a visible row) whose DragHolderView tag is bound to the
	 * uuid, or null. Rows that throw while being read are skipped.
	 */
	private ViewGroup findGroupHolderView(String uuid) {
		ViewGroup result = null;

		int start = dragListView.getFirstVisiblePosition();
		int end = dragListView.getLastVisiblePosition();

		// Walks the visible rows by child index, from the last visible row to the first.
		for (int i = end - start; i >= 0; i--) {
			try {
				ViewGroup itemParent = (ViewGroup) dragListView.getChildAt(i);
				if (itemParent != null) {
					ViewGroup itemView = (ViewGroup) itemParent.getChildAt(0);
					if (itemView != null) {
						DragHolderView holder = (DragHolderView) itemView.getTag();
						if (holder != null && holder.boundUuid.equals(uuid)) {
							return itemView;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	private void initDragList() {
		{
			dragLineView = (DragLineView) rootView.findViewById(R.id.vdslv_lines);
			dragListView = (DragSortListView) rootView.findViewById(R.id.vdslv);
			// With dragging disabled globally, no controller is created and no touch listener is
			// installed.
			if (GlobalConstant.dragDisabled)
				dragListView.setDragEnabled(false);
			else {
				dragController = createDragController(dragListView);
				dragListView.setFloatViewManager(dragController);
				dragListView.setOnTouchListener(dragController);
				dragListView.setDragEnabled(dragEnabled);
			}

			// Both settings are applied whether or not drag is enabled; the padding is 10 px on
			// every side.
			dragListView.setSwitchItemNow(false);

			dragListView.setPadding(10, 10, 10, 10);
		}
	}

	/**
	 * Dispatches by message type. A cover update refreshes the list. A playing status updates the
	 * label. A skin message calls updateThemeWisound. Menu messages cover add, remove, status and
	 * per-row updates. Add and remove messages refresh only when no operation is running. Per-row
	 * updates redraw only the visible row bound to the message tag, so off-screen rows wait for
	 * their next bind.
	 */
	@Override
	public void update(Observable observable, Object data) {

		super.update(observable, data);
		if (data == null)
			return;
		if (data instanceof MessageAlbumObject) {
			MessageAlbumObject aObject = (MessageAlbumObject) data;
			if (aObject.getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
				refreshDeviceList();
			}
		} else {

			if (data instanceof PlayingStatusItem) {
				PlayingStatusItem item = (PlayingStatusItem) data;
				if (item.isPlayingAll()) {
					updatePlayAllLabel(true);
				} else {
					updatePlayAllLabel(false);
				}
			} else if (data instanceof SkinInstaller.SkinMessageObject) {
				updateThemeWisound();
			}

			if (data instanceof MessageMenuRightFragObject) {
				MessageMenuRightFragObject messageData = (MessageMenuRightFragObject) data;
				final MessageMenuRightFragType messageDataType = messageData.getType();

				if (messageDataType.action.equals("Action_Slave_Added")
						|| messageDataType.action.equals("Action_Device_Added")) {
					if (!isOperating) {
						refreshDeviceList();
					}
				} else if (messageDataType.action.equals("Action_Slave_Removed")
						|| messageDataType.action.equals("Action_Device_Removed")) {
					if (!isOperating) {
						refreshDeviceList();
					}
				} else if (messageDataType.action.equals("Update_Firmware_Fabriq")
						|| messageDataType.action.equals("hide_group_devices_status")
						|| messageDataType.action.equalsIgnoreCase("Action_Update_DragUI_Group_Volume")) {
				} else if (messageDataType.action.equals("Action_Device__Update_Status")) {
					if (uiHandler2 != null)
						uiHandler2.post(new Runnable() {
							@Override
							public void run() {
								if (deviceAdapter != null) {
									deviceAdapter.notifyDataSetChanged();
								}
							}
						});
				} else if (messageDataType.action.equals("Action_Update_DragUI_All")
						|| messageDataType.action.equals("Action_Update_DragUI_Volume")
						|| messageDataType.action.equals("Action_Update_DragUI_Version")
						|| messageDataType.action.equals("Action_Update_DragUI_Battery")
						|| messageDataType.action.equals("Action_Update_DragUI_AlbumInfo")
						|| messageDataType.action.equals("Action_Update_DragUI_Channel")) {
					// The per-row actions expect a MessageDataItem whose tag is the device uuid;
					// an empty or null tag is ignored.
					final MessageDataItem messageDataItem = (MessageDataItem) messageData.getData();
					final String deviceUuid = messageDataItem.tag;
					if (deviceUuid != null && deviceUuid.length() > 0) {
						if (uiHandler2 != null)
							uiHandler2.post(new Runnable() {
								@Override
								public void run() {

									int start = dragListView.getFirstVisiblePosition();
									int end = dragListView.getLastVisiblePosition();

									// i is the child index, and it is passed to updateDragItemView
									// as the position. The scan stops at the first missing row and
									// stops after the matching row.
									for (int i = 0; i <= end - start; i++) {
										try {
											ViewGroup vgItem = (ViewGroup) dragListView.getChildAt(i);
											if (vgItem == null) {
												return;
											}
											View itemView = vgItem.getChildAt(0);
											if (itemView == null) {
												return;
											}
											if (itemView.getTag() instanceof DragHolderView) {
												DragHolderView holder = (DragHolderView) itemView.getTag();
												if (holder == null) {
													continue;
												}

												if (holder.boundUuid.equals(deviceUuid)) {
													// The device is looked up among UPnP masters first
													// and then in the slave list; without a match,
													// nothing is redrawn.
													DeviceItem mDevice = WAUpnpDeviceManager.getInstance().getDevice(
															deviceUuid);
													if (mDevice == null) {
														mDevice = WASlaveListDeviceManager.getInstance()
																.getDevice(deviceUuid);
													}

													if (mDevice != null)
														updateDragItemView(messageDataItem, messageDataType.action, i,
																holder, mDevice);

													break;
												}
											}
										} catch (Exception e) {
											continue;
										}
									}
								}
							});
					}
				}

			}
		}
	}

	/**
	 * Maps each action to one adapter update for a single row. Unknown actions rebind the whole
	 * row with true as the last argument. Volume messages with Wi-Fi connected use the Integer
	 * payload directly; a payload of another type throws ClassCastException.
	 */
	public void updateDragItemView(MessageDataItem messageDataItem, String action, int position, DragHolderView holder,
								   DeviceItem device) {
		if (deviceAdapter != null) {

			if (action.equals("Action_Update_DragUI_All")) {
				deviceAdapter.bindItem(holder, device, position, false);
			} else if (action.equals("Action_Update_DragUI_AlbumInfo")) {
				deviceAdapter.bindItem(holder, device, position, true);
			} else if (action.equals("Action_Update_DragUI_Volume")) {
				if (WAApplication.instance.wifiDisconnected) {
					deviceAdapter.updateVolumeSeek(holder, device, position);
				} else {
					int volume = (Integer) messageDataItem.payload;
					updateVolumeBar(holder, volume);
				}
			} else if (action.equals("Action_Update_DragUI_Version")) {
				deviceAdapter.updateUpdateBadge(holder, device, position);
			} else if (action.equals("Action_Update_DragUI_Battery")) {
				deviceAdapter.updateBatteryIndicator(holder, device, position);
			} else if (action.equals("Action_Update_DragUI_Channel")) {
				deviceAdapter.updateChannelRow(holder, device, position);
			} else {
				deviceAdapter.bindItem(holder, device, position, true);
			}
		}
	}

	/**
	 * Both icons are loaded only once and then kept in fields; GroupVolumeRefreshTask also reads
	 * them.
	 */
	final void loadVolumeIcons() {
		if (volumeMutedIcon == null)
			volumeMutedIcon = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicelist_fabriq_002");
		if (volumeOnIcon == null)
			volumeOnIcon = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicelist_fabr002");
	}

	/**
	 * Returns null when AppConfig.noVolumeTint is set, and callers then leave the thumb tint
	 * unchanged. The pressed state is gray. Other states are gray when muted and white otherwise.
	 * The pressed set comes first, because the empty set matches every state.
	 */
	public ColorStateList buildVolumeTint(boolean mute) {
		ColorStateList colorStateList = null;
		if (AppConfig.noVolumeTint) {
		} else {
			int colorPressed, colorFocus;
			if (mute) {
				colorPressed = resources.getColor(R.color.gray);
				colorFocus = resources.getColor(R.color.gray);
			} else {
				colorPressed = resources.getColor(R.color.gray);
				colorFocus = resources.getColor(R.color.white);
			}
			int[] colors = new int[] { colorPressed, colorFocus };
			int[][] states = new int[2][];
			states[0] = new int[] { android.R.attr.state_pressed };
			states[1] = new int[] {};
			colorStateList = new ColorStateList(states, colors);
		}
		return colorStateList;
	}

	/**
	 * The thumb tint is changed only on API 21 and later, where setThumbTintList exists, and only
	 * for rows that have a volume image. A volume of 0 gets the muted tint. Progress is not set
	 * while the user is pressing the seek bar, so the user's drag is not overwritten.
	 */
	public void updateVolumeBar(DragHolderView holder, int volume) {
		if (holder.volumeSeek != null) {
			loadVolumeIcons();

			if (holder.volumeImage != null) {
				if (volume > 0) {
					if (Build.VERSION.SDK_INT >= 21) {
						ColorStateList colorStateList = buildVolumeTint(false);
						if (colorStateList != null) {
							holder.volumeSeek.setThumbTintList(colorStateList);
						}
					}
				} else {
					if (Build.VERSION.SDK_INT >= 21) {
						ColorStateList colorStateList = buildVolumeTint(true);
						if (colorStateList != null) {
							holder.volumeSeek.setThumbTintList(colorStateList);
						}
					}
				}
			}
			if (!holder.volumeSeek.isPressed()) {
				holder.volumeSeek.setProgress(volume);
			}
		}
	}

	/**
	 * Skips null items, items without a uuid, the two release placeholders and rows that are not
	 * masters.
	 */
	public void recordDeviceNames(List<DeviceItem> list) {
		for (int i = 0; i < list.size(); i++) {
			DeviceItem item = list.get(i);
			if (!(item != null && item.uuid != null)) {
				continue;
			}

			if (!item.uuid.equals("end release remain uuid") && !item.uuid.equals("end release first uuid")
					&& item.pendingSlave.equals("master")) {
				deviceNames.put(item.uuid, item.name);
				if (GlobalConstant.groupNameEnabled)
					deviceAliases.put(item.uuid, item.label);
			}
		}
	}

	@Override
	public void updateThemeWisound() {
	}

	/**
	 * Uses the password input dialog as a group-name prompt, prefilled with the current name and
	 * with the cursor at its end. An empty name is ignored. On success, the live UPnP device
	 * object gets the new label and the list is refreshed. Errors only call the base callback.
	 */
	private void showGroupNameDialog(final DeviceItem item) {
		final DlgInputPwd dialog = new DlgInputPwd(getActivity(), R.style.CustomDialog);
		dialog.show();
		String oKey = deviceAdapter.getDeviceName(item);
		if (!StringUtils.isEmpty(oKey)) {
			dialog.passwordEdit.setText(oKey);
			dialog.passwordEdit.setSelection(oKey.length());
		}
		dialog.showPwdToggle.setVisibility(View.INVISIBLE);
		dialog.cancelButton.setTextColor(GlobalUIConfig.themeColor);
		dialog.confirmButton.setTextColor(GlobalUIConfig.themeColor);
		dialog.setTitleText(SkinResourcesUtils.resolveString("audiopro_Please_enter_the_group_name"));
		dialog.setCancelText(SkinResourcesUtils.resolveString("devicelist_Cancel"));
		dialog.setConfirmText(SkinResourcesUtils.resolveString("OK"));

		dialog.setListener(new DlgInputPwd.DlgPwdInputListener() {

			@Override
			public void onCancel() {
				dialog.hideKeyboard();
			}

			@Override
			public void onConfirm(final String namekey) {

				dialog.hideKeyboard();
				if (!namekey.isEmpty()) {
					DeviceSettingAction.setGroupName(item, namekey, new IOkHttpRequestCallback() {
						@Override
						public void onSuccess2(Object result) {
							super.onSuccess2(result);
							DeviceItem itemLatest = WAUpnpDeviceManager.getInstance().getDevice(item.uuid);
							if (itemLatest != null) {
								itemLatest.label = namekey;
								uiHandler2.post(new Runnable() {
									@Override
									public void run() {
										refreshDeviceList();
									}
								});
							}
						}

						@Override
						public void onError2(Exception e) {
							super.onError2(e);
						}
					});
				}
			}
		});
	}

}
