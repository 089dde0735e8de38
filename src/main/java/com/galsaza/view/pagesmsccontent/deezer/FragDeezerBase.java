/*
 * Base Deezer page fragment that swaps pages into a container, styles pull-to-refresh views, shows
 * loading and empty states, and runs the actions of the song-options dialog it inherits. An option
 * click (indices 0 to 7) reads the DeezerAlbumInfo at the dialog's selectedIndex in albumList and
 * usually acts on the child entry whose key names the operation. Which options show is derived
 * from those child keys, and checkFavoriteStatus fetches fresh favorite state, merges it into the
 * cached entry and then opens the dialog. Failed Deezer requests retry three times and then ask
 * the device for its login info. UI work is posted through one shared handler, whose queue is
 * cleared in onDestroyView.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerLoginRequest;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.deezer.DeezerSharedPreference;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.tidal.obervable.DataItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerBase extends FragTabBackBase {
	/**
	 * Simple name of the runtime subclass, not of this base class.
	 */
	protected final String tag = getClass().getSimpleName();
	/**
	 * Subclasses assign these views before onActivityCreated; any left null are skipped by the
	 * pull-to-refresh setup there.
	 */
	protected PTRListView listView;
	protected PTRGridView gridView;
	protected PTRScrollView scrollView;
	/**
	 * Bound to the looper of the thread that constructs the fragment; delayed loading hides and
	 * posted callbacks run on it, and onDestroyView drops everything queued.
	 */
	protected Handler handler = new Handler();
	protected Resources resources = WAApplication.instance.getResources();

	/**
	 * Position of the latest favorite-status request, -1 before any; IsFavoriteListener discards
	 * results for any other position, so only the newest request reopens the dialog.
	 */
	protected int currentPosition = -1;
	/**
	 * Replaces whatever is in containerId with fragment using slide animations, optionally adding
	 * an unnamed back-stack entry so Back returns to the previous page; null activity or manager
	 * makes it a no-op.
	 */
	public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment,
			boolean pushToBackStack) {
		if (activity == null) {
			return;
		}
		FragmentManager manager = activity.getSupportFragmentManager();
		if (manager == null) {
			return;
		}
		FragmentTransaction tx = manager.beginTransaction();
		// The four resources are enter, exit, popEnter and popExit; frag_left_in as enter is what
		// onCreateAnimation watches for to fire onLeaveAnimationEnd.
		tx.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_right_in, R.anim.frag_right_out);
		if (tx == null) {
			return;
		}

		tx.replace(containerId, fragment);
		if (pushToBackStack) {
			tx.addToBackStack(null);
		}
		// Allowing state loss keeps a late call after onSaveInstanceState from throwing, at the
		// cost of this change not being restored with saved state.
		tx.commitAllowingStateLoss();
	}



	@Override
	public void initPageView(View view) {
		super.initPageView(view);
	}

	/**
	 * Same as replaceFragment but with a fade, or with no custom animation when fadeEnabled is
	 * false; in that case nextAnim reaches onCreateAnimation as 0 and the default is used.
	 */
	public static void replaceFragmentWithFade(FragmentActivity activity, int containerId, Fragment fragment,
			boolean pushToBackStack, boolean fadeEnabled) {
		if (activity == null) {
			return;
		}
		FragmentManager manager = activity.getSupportFragmentManager();
		if (manager == null) {
			return;
		}
		FragmentTransaction tx = manager.beginTransaction();
		if (fadeEnabled) {
			tx.setCustomAnimations(R.anim.frag_fade_in, R.anim.frag_fade_out);
		}
		if (tx == null) {
			return;
		}

		tx.replace(containerId, fragment);
		if (pushToBackStack) {
			tx.addToBackStack(null);
		}
		tx.commitAllowingStateLoss();
	}

	/**
	 * Loads the animation the transaction requested; only an entering frag_left_in, the forward
	 * slide of replaceFragment, gets a listener, so fades and back navigation never call
	 * onLeaveAnimationEnd.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		if (nextAnim == 0) {
			return super.onCreateAnimation(transit, enter, nextAnim);

		} else {
			Animation a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			if (enter && a != null) {
				if (nextAnim == R.anim.frag_left_in) {
					a.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							onLeaveAnimationEnd();
						}
					});
				}

			}
			return a;
		}
	}

	/**
	 * Empty hook run when this fragment's entering slide ends; subclasses override it to start
	 * work once the transition is done.
	 */
	protected void onLeaveAnimationEnd() {

	}
	/**
	 * Does nothing when the layout has no empty view; text and colour change only for non-empty
	 * emptyText, so null or "" leaves the previous text in place.
	 */
	protected void showEmptyLayout(View view, boolean show, String emptyText) {
		RelativeLayout emtpy = (RelativeLayout) view.findViewById(R.id.emtpy_layout);
		if (emtpy != null) {
			emtpy.setBackgroundColor(Color.parseColor("#141414"));
			emtpy.setVisibility(show ? View.VISIBLE : View.GONE);
			TextView txt = (TextView) view.findViewById(R.id.emtpy_textview);
			if (txt != null && !StringUtils.isEmpty(emptyText)) {
				txt.setTextColor(resources.getColor(R.color.dark_gray));
				txt.setText(emptyText);
			}
		}
	}

	/**
	 * With true, shows the spinner with messageText and schedules a hide after delay milliseconds
	 * whether or not work has finished (e.g. delay 2000 hides it 2 s later); with false, hides it
	 * at once.
	 */
	protected void showMessageLoading(String messageText, boolean showOnOff, long delay) {
		if (showOnOff == true) {
			WAApplication.instance.showLoading(getActivity(), true, messageText);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, delay);
		} else {
			WAApplication.instance.showLoading(getActivity(), showOnOff, null);
		}
	}
	
	/**
	 * Requires the host activity to be a MusicContentPagersActivity or the cast throws; the menu
	 * call runs for either argument, and only true shows the spinner, which hides itself after
	 * 3000 ms.
	 */
	protected void showDefaultLoading(boolean showOnOff) {
		((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
		if (showOnOff == true) {
			WAApplication.instance.showLoading(getActivity(), true,
					SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"));
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 3000);
		}

	}

	/**
	 * Each present view gets pull in both directions, and its end loading layout, returned by
	 * getLoadingLayoutProxy(false, true), gets 40% white text at size 14.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (listView != null) {
			listView.setJustScrolling(true);
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(
					WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
			listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
		}
		if (gridView != null) {
			gridView.setJustScrolling(true);
			gridView.setMode(PullToRefreshBase.Mode.BOTH);
			gridView.getLoadingLayoutProxy(false, true).setLoadingTextColor(
					WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
			gridView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
		}
		if (scrollView != null) {
			scrollView.setJustScrolling(true);
			scrollView.setMode(PullToRefreshBase.Mode.BOTH);
			scrollView.getLoadingLayoutProxy(false, true).setLoadingTextColor(
					WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
			scrollView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passing null removes every pending runnable, including delayed loading hides and posted
		// login updates, so none runs after the view is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Acts only on Deezer login-status messages, posting to the handler so the dialog is touched
	 * on the handler's thread; selected false dismisses the options dialog, true passes the
	 * message text to the login variant.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageItem) {
			MessageItem item = (MessageItem) data;

			if (item.getType() == MessageType.Type_Deezer_Login_Status) {
				final DataItem dataItem = item.getData();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(!dataItem.selected) {
							dismissSongOptionsDialog();
						} else {
							dismissSongOptionsDialogOnLogin(dataItem.text);
						}
					}
				});

			}
		}
	}
	
	protected void dismissSongOptionsDialog() {
		if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
			dlgSongOptions.dismiss();
		}
	}
	/**
	 * The base ignores text and dismisses as dismissSongOptionsDialog does; subclasses can
	 * override to use the login text.
	 */
	protected void dismissSongOptionsDialogOnLogin(String text){
		if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
			dlgSongOptions.dismiss();
		}
	}

	/**
	 * Skips loading when detached; the image loads as a bitmap with full disk caching and shows
	 * the default artwork both while loading and on error.
	 */
	protected void loadCoverImage(ImageView view, String imageUrl) {
		if (getActivity() == null) {
			return;
		}
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setAsBitmap(true)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL).setPlaceHolderResId(getDefaultArtworkResId())
				.setErrorResId(getDefaultArtworkResId()).build();
		GlideMgtUtil.loadStringRes(getActivity(), view, imageUrl, config, null);
	}

	/**
	 * Subclasses override this to change both the placeholder and the error image used by
	 * loadCoverImage.
	 */
	protected int getDefaultArtworkResId() {
		return R.drawable.defaultrahpsodyartwork_deezer_002;
	}

	@Override
	protected int getSongOptionType() {
		return 2;
	}

	/**
	 * Fixed index map: 0 add favorite, 1 remove favorite, 2 add to playlist, 3 and 4 empty hooks,
	 * 5 add to queue, 6 artist page, 7 album page; updateOptionsFromEntries and
	 * refreshOptionsState use the same indices, so reorder them together. Other values do nothing
	 * here.
	 */
	@Override
	protected void songOptionClicked(int which) {
		super.songOptionClicked(which);
		if (which == 0) {
			addFavorite();
		} else if (which == 1) {
			removeFavorite();
		} else if (which == 2) {
			addToPlaylist();
		} else if (which == 3) {
			onNoOpOptionThree();
		} else if (which == 4) {
			onNoOpOptionFour();
		} else if (which == 5) {
			addToQueue();
		} else if (which == 6) {
			showArtistDetail();
		} else if (which == 7) {
			showAlbumDetail();
		}
	}

	/**
	 * Sends a request only for the first child whose key contains "favorite.insert"
	 * (case-sensitive match), using its summary as the entry id; the dialog closes whether or not
	 * such a child exists, but an early return leaves it open.
	 */
	protected void addFavorite() {
		if (hasMoreDialog()) {
			AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
			if (info == null || !(info instanceof DeezerAlbumInfo)) {
				return;
			}
			DeezerAlbumInfo daInfo = (DeezerAlbumInfo) info;
			if (daInfo.entry == null || daInfo.entry.children == null || daInfo.entry.children.size() == 0) {
				return;
			}

			for (int i = 0; i < daInfo.entry.children.size(); i++) {
				DeezerEntry de = daInfo.entry.children.get(i);
				if (de.key.contains("favorite.insert")) {
					DeezerRequestAction.getEntry(de.summary, new FavoriteOptionListener(de.summary));
					break;
				}
			}

			if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}
		}
	}

	/**
	 * Mirror of addFavorite for the first child whose key contains "favorite.remove"; the outcome
	 * arrives in FavoriteOptionListener.
	 */
	protected void removeFavorite() {
		if (hasMoreDialog()) {
			AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
			if (info == null || !(info instanceof DeezerAlbumInfo)) {
				return;
			}
			DeezerAlbumInfo daInfo = (DeezerAlbumInfo) info;
			if (daInfo.entry == null || daInfo.entry.children == null || daInfo.entry.children.size() == 0) {
				return;
			}

			for (int i = 0; i < daInfo.entry.children.size(); i++) {
				DeezerEntry de = daInfo.entry.children.get(i);
				if (de.key.contains("favorite.remove")) {
					DeezerRequestAction.getEntry(de.summary, new FavoriteOptionListener(de.summary));
					break;
				}
			}

			if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}
		}
	}

	protected void onNoOpOptionFour() {
	}

	/**
	 * Opens FragDeezerAddToPlaylist on the back stack with the first "playlist.insert" child as
	 * its target entry, then closes the dialog.
	 */
	protected void addToPlaylist() {
		if (hasMoreDialog()) {
			AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
			if (info == null || !(info instanceof DeezerAlbumInfo)) {
				return;
			}
			DeezerAlbumInfo daInfo = (DeezerAlbumInfo) info;
			if (daInfo.entry == null || daInfo.entry.children == null || daInfo.entry.children.size() == 0) {
				return;
			}
			for (int i = 0; i < daInfo.entry.children.size(); i++) {
				DeezerEntry de = daInfo.entry.children.get(i);
				if (de.key.contains("playlist.insert")) {
					FragDeezerAddToPlaylist frag = new FragDeezerAddToPlaylist();
					frag.setTargetEntry(de);
					LogsUtil.logVerbose("Deezer", "add to playlist:" + de.summary);
					replaceFragment(getActivity(), R.id.vfrag, frag, true);
					break;
				}
			}

			if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}
		}
	}

	protected void onNoOpOptionThree() {
	}

	/**
	 * Queues the selected track to play next on the current device. The device's track source must
	 * contain SONGLIST-NETWORK or SONGLIST-LOCAL, the entry must have items, and a track equal to
	 * the device's current one by title, album and artist only gets a "playing" toast.
	 */
	protected void addToQueue() {
		if (hasMoreDialog()) {
			DeviceItem device = WAApplication.instance.currentDevice;
			if (device == null
					|| !(device.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK")
							|| device.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL"))) {
				WAApplication.instance.showToast(getActivity(), true,
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Unable_to_complete_this_operation"));

				if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
					dlgSongOptions.dismiss();
				}
				return;
			}

			final AlbumInfo album = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
			if (!(album instanceof DeezerAlbumInfo)) {
				if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
					dlgSongOptions.dismiss();
				}
				return;
			}	
			// currentDevice was checked for null above, so this reads the album the device reports
			// as playing.
			final AlbumInfo currentAlbum = WAApplication.instance.currentDevice.deviceInfoExt.getAlbumInfo();

			final DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) album;
			if (albumInfo.entry == null || albumInfo.entry.items == null) {
				WAApplication.instance.showToast(getActivity(), true,
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
				if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
					dlgSongOptions.dismiss();
				}
				return;
			}

			if (currentAlbum.title.equals(albumInfo.title) 
					&& currentAlbum.album.equals(albumInfo.album)
					&& currentAlbum.artist.equals(albumInfo.artist)) {
				WAApplication.instance.showToast(getActivity(), true,	
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_The_music_is_playing"));

				if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
					dlgSongOptions.dismiss();
				}
			} else {
				WAApplication.instance.showLoading(getActivity(), true,
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Please_wait"));

				// The queue is fetched first to learn whether the track is already in it; the
				// spinner shown above stays until one of the callbacks below hides it.
				MusicPushHelper.browseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
					@Override
					public void onSuccess(SourceCurrentQueueItem item) {

						if (currentQueueList != null) {
							currentQueueList.clear();
						}

						for (int i = 0; i < item.tracks.size(); i++) {
							AlbumInfo a = item.tracks.get(i);
							currentQueueList.add(a);
						}

						if (currentQueueList != null) {
							boolean existed = false;
							// 1-based position of the first match: a match in the third queued
							// item gives index 3; with no match the value is not used.
							int index = 1; // start index is 1
							for (AlbumInfo a : currentQueueList) {
								// A queued item matches on equal title and album plus either equal
								// artist or equal creator, a looser test than the "now playing"
								// check above.
								if (a.title.equals(album.title) 
										&& a.album.equals(album.album)
										&& (a.artist.equals(album.artist) || a.creator.equals(album.creator))
										) {
									existed = true;
									break;
								}
								index++;
							}

							// Describes the push source as the current queue with empty source and
							// search URL.
							SourceItemBase from = new SourceItemBase();
							from.name = "CurrentQueue";
							from.source = "";
							from.searchUrl = "";
							from.loaded = false;

							if (!existed) {
								// Not yet queued: insert at position 1 directly, then hide the
								// spinner and show the next-to-play toast with the entry title.
								MusicPushHelper.pushQueueAtIndex(from, album, 1, new IDlnaQueryListener() {
									@Override
									public void onResult(Map result) {
										WAApplication.instance.showLoading(getActivity(), false, null);
										String message = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Next_To_Play") 
												+ " " + albumInfo.entry.title;
										WAApplication.instance.showToast(getActivity(), true, message);
									}

									@Override
									public void onError(Throwable error) {
										WAApplication.instance.showLoading(getActivity(), false, null);
										WAApplication.instance.showToast(getActivity(), true,
												SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Append_song_failed"));
									}
								});
							} else {
								// Already queued: query that single position first; its result map
								// is not read, and only its success leads to the same insert at
								// position 1.
								MusicPushHelper.queryQueueRange(index, index, new IDlnaQueryListener() {

									@Override
									public void onResult(Map result) {
										MusicPushHelper.pushQueueAtIndex(from, album, 1, new IDlnaQueryListener() {
											@Override
											public void onResult(Map result) {
												WAApplication.instance.showLoading(getActivity(), false, null);
												String message = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Next_To_Play") 
														+ " " + albumInfo.entry.title;
												WAApplication.instance.showToast(getActivity(), true, message);
											}

											@Override
											public void onError(Throwable error) {
												WAApplication.instance.showLoading(getActivity(), false, null);
												WAApplication.instance.showToast(getActivity(), true,
														SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Append_song_failed"));
											}
										});
									}



									@Override
									public void onError(Throwable error) {
										handler.post(new Runnable() {
											@Override public void run() {
												WAApplication.instance.showLoading(getActivity(), false, null);
												WAApplication.instance.showToast(getActivity(), true,
														SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Append_song_failed"));
											}
										});
									}
								});
							}
						} 
					}

					// The failure handler is posted to the handler to hide the spinner and show
					// the append-failed toast.
					@Override
					public void onFailure(Throwable error) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								WAApplication.instance.showLoading(getActivity(), false, null);
								WAApplication.instance.showToast(getActivity(), true,
										SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Append_song_failed"));
							}
						});
					}
				});

				// Runs right after the asynchronous browse starts, before any result, so the
				// dialog is gone while the spinner is still up.
				if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
					dlgSongOptions.dismiss();
				}
			}
		}
	}

	/**
	 * Requires the selected entry to carry an artist; closes the dialog, then pushes
	 * FragDeezerArtistDetail for it on the back stack.
	 */
	protected void showArtistDetail() {
		if (hasMoreDialog()) {
			AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
			if (info == null || !(info instanceof DeezerAlbumInfo)) {
				return;
			}
			DeezerAlbumInfo daInfo = (DeezerAlbumInfo) info;
			if (daInfo.entry == null || daInfo.entry.artist == null) {
				return;
			}

			if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}

			FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
			frag.setArtistEntry(daInfo.entry.artist);
			replaceFragment(getActivity(), R.id.vfrag, frag, true);
		}
	}

	/**
	 * Same as showArtistDetail for the entry's album, opening FragDeezerAlbumDetail.
	 */
	protected void showAlbumDetail() {
		if (hasMoreDialog()) {
			AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
			if (info == null || !(info instanceof DeezerAlbumInfo)) {
				return;
			}
			DeezerAlbumInfo daInfo = (DeezerAlbumInfo) info;
			if (daInfo.entry == null || daInfo.entry.album == null) {
				return;
			}

			if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}

			FragDeezerAlbumDetail frag = new FragDeezerAlbumDetail();
			frag.setAlbum(daInfo.entry.album);
			replaceFragment(getActivity(), R.id.vfrag, frag, true);
		}
	}

	/**
	 * Sets the checked flag, which decides whether the dialog shows an option, for each listed
	 * index with a non-null item. Index 5 is always set false here; refreshOptionsState drives
	 * that option through its enabled flag instead.
	 */
	protected void setOptionsEnabled(boolean enabled, int... optionsIndex) {
		if (hasMoreDialog() && optionsIndex != null) {
			for (int i = 0; i < optionsIndex.length; i++) {
				int index = optionsIndex[i];
				if (moptionList.get(index) != null) {
					if(index == 5) {
						enabled = false;
					}
					moptionList.get(index).checked = enabled;
				}
			}
		}
	}

	protected void setOptionEnabled(int optionIndex, boolean enabled) {
		// This sets the enabled flag, which is a different field from the available flag (checked:
		// the dialog shows the option) set by setOptionsEnabled.
		if (hasMoreDialog() && moptionList.get(optionIndex) != null) {
			moptionList.get(optionIndex).enabled = enabled;
		}
	}

	/**
	 * Applies the same track-source test as addToQueue, so the queue option is enabled only where
	 * that action can proceed.
	 */
	protected void refreshOptionsState() {
		setOptionsEnabled(true, 5);
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device != null && (device.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK")  || device.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL")) ) {
			setOptionEnabled(5, true);
		} else {
			setOptionEnabled(5, false);
		}
	}

	/**
	 * Null or empty entries hide options 0 to 4. Otherwise keys are lowercased, each entry sets at
	 * most one flag, the first match in the else-if order, and options 5 to 7 stay as they are.
	 * Example: keys "Favorite.Remove" and "playlist.insert" show options 1 and 2 and hide 0, 3 and
	 * 4.
	 */
	protected void updateOptionsFromEntries(List<DeezerEntry> entries) {
		if (entries == null || entries.size() == 0) {
			setOptionsEnabled(false, 0, 1, 2, 3, 4);
			return;
		}

		boolean favoriteInsert = false;
		boolean favoriteRemove = false;
		boolean playlistInsert = false;
		boolean playlistRemove = false;
		boolean playlistDelete = false;

		for (int i = 0; i < entries.size(); i++) {
			DeezerEntry entry = entries.get(i);
			if (entry.key.toLowerCase().contains("favorite.insert")) {
				favoriteInsert = true;
			} else if (entry.key.toLowerCase().contains("favorite.remove")) {
				favoriteRemove = true;
			} else if (entry.key.toLowerCase().contains("playlist.insert")) {
				playlistInsert = true;
			} else if (entry.key.toLowerCase().contains("playlist.remove")) {
				playlistRemove = true;
			} else if (entry.key.toLowerCase().contains("playlist.delete")) {
				playlistDelete = true;
			}
		}

		setOptionsEnabled(favoriteInsert, 0);
		setOptionsEnabled(favoriteRemove, 1);
		setOptionsEnabled(playlistInsert, 2);
		setOptionsEnabled(playlistRemove, 3);
		setOptionsEnabled(playlistDelete, 4);
	}

	/**
	 * Records position as the latest request, then fetches that entry by its summary;
	 * IsFavoriteListener merges the result and opens the dialog. Entries with an empty summary are
	 * skipped.
	 */
	protected void checkFavoriteStatus(List<DeezerEntry> entries, int position) {
		if (entries == null || entries.get(position) == null || StringUtils.isEmpty(entries.get(position).summary)) {
			return;
		}
		currentPosition = position;
		DeezerRequestAction.getEntry(entries.get(position).summary,
				new IsFavoriteListener(entries.get(position).summary, position, entries));
	}

	/**
	 * Keeps one request's context; the same instance is handed back on each retry, so retryCount
	 * accumulates across them.
	 */
	class IsFavoriteListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int position;
		private List<DeezerEntry> entries;
		private String entryId;
		private int retryCount = 0;

		public IsFavoriteListener(String entryId, int position, List<DeezerEntry> entries) {
			this.entryId = entryId;
			this.position = position;
			this.entries = entries;
		}

		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry != null) {
				retryCount = 0;
				// Proceeds only when the dialog is showing or not yet created and no newer
				// checkFavoriteStatus call has changed currentPosition.
				if ((dlgSongOptions != null && !dlgSongOptions.isShowing()) || currentPosition != position) {
					return;
				}
				// Writes the merged entry back into the caller's list, so later reads of that
				// position see the fresh favorite children.
				entries.set(position, mergeFavoriteEntries(entries.get(position), entry));
				showEntryOptions(entries, position);
			}
		}

		@Override
		public void onError(Throwable error) {
			// The count rises before the test, so failures 1 to 3 each retry and the fourth gives
			// up: four requests in all, then a user-info query with no listener.
			retryCount++;
			if (retryCount <= 3) {
				if (!StringUtils.isEmpty(entryId)) {
					DeezerRequestAction.getEntry(entryId, this);
				}
			} else {
				LogsUtil.logVerbose("Deezer", "FragDeezerBase中获取Favorite状态失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
	}

	/**
	 * Handles the result of addFavorite and removeFavorite: success shows the response's
	 * releaseDate text as a toast, and errors retry as IsFavoriteListener does.
	 */
	class FavoriteOptionListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private String entryId;
		private int retryCount = 0;
		public FavoriteOptionListener(String entryId) {
			this.entryId = entryId;
		}

		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry != null) {
				retryCount = 0;
				WAApplication.instance.showToast(getActivity(), true, entry.releaseDate);
			}
		}

		@Override
		public void onError(Throwable error) {
			retryCount++;
			if (retryCount <= 3) {
				if (!StringUtils.isEmpty(entryId)) {
					DeezerRequestAction.getEntry(entryId, this);
				}
			} else {
				LogsUtil.logVerbose("Deezer", "FragDeezerBase中favoriteOption失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
	}

	/**
	 * Mutates and returns ori. If either entry has no children, ori is returned unchanged;
	 * otherwise its favorite children are replaced by newEntry's. Example: ori [playlist.insert,
	 * favorite.insert] with new [favorite.remove] becomes [playlist.insert, favorite.remove].
	 */
	private static DeezerEntry mergeFavoriteEntries(DeezerEntry ori, DeezerEntry newEntry) {
		if (ori.children == null || ori.children.size() == 0) {
			return ori;
		}
		if (newEntry.children == null || newEntry.children.size() == 0) {
			return ori;
		}
		// Removing from the end keeps not-yet-visited indices from shifting.
		for (int i = ori.children.size() - 1; i >= 0; i--) {
			DeezerEntry de = ori.children.get(i);
			if (de.key.toLowerCase().contains("favorite.insert") || de.key.toLowerCase().contains("favorite.remove")) {
				ori.children.remove(i);
			}
		}

		for (int i = 0; i < newEntry.children.size(); i++) {
			DeezerEntry de = newEntry.children.get(i);
			if (de.key.toLowerCase().contains("favorite.insert") || de.key.toLowerCase().contains("favorite.remove")) {
				ori.children.add(de);
			}
		}
		return ori;
	}

	/**
	 * Wraps the entry as a single DeezerAlbumInfo at index 0, so dialog actions reading
	 * selectedIndex get this entry, then sets options from its children and shows the dialog.
	 */
	protected void showEntryOptions(List<DeezerEntry> entries, int position) {
		if (entries != null && entries.get(position) != null) {
			DeezerEntry de = entries.get(position);
			List<AlbumInfo> infoList = Arrays.asList(new AlbumInfo[] { DeezerAlbumInfo.fromEntry(de) });
			setAlbumInfos(infoList, 0);
			updateOptionsFromEntries(de.children);
			showDlg(cview);
		}
	}

	/**
	 * Callback that requestDeezerUserInfo runs only after it has stored user info for the current
	 * device.
	 */
	interface AuthorizationListener {
		void onAuthorized();
	}

	/**
	 * Asks the device for its Deezer login. Only a msg of "Auto_Define" saves the user info for
	 * the current device and calls listener, which may be null; "action timeout", "not login", any
	 * other msg and failure only log.
	 */
	protected void requestDeezerUserInfo(final AuthorizationListener listener) {
		DeezerLoginRequest deezerLoginRequest = DeezerLoginRequest.getInstance();
		deezerLoginRequest.getUserInfo("Deezer", new DeezerLoginRequest.DeezerUserInfoListener() {
			@Override public void onSuccess(DeezerUserInfoItem item) {
				LogsUtil.logVerbose("Deezer", "从盒子获取用户信息成功！！！");
				if (item.msg.equals("Auto_Define")) {
					LogsUtil.logVerbose("Deezer", "盒子已经有Deezer用户登录！！！      msg: " + item.toString());
					DeezerSharedPreference.getInstance().saveUserInfoForCurrentDevice(item);
					if (listener != null) {
						listener.onAuthorized();
					}
				} else if (item.msg.equals("action timeout")) {
					LogsUtil.logVerbose("Deezer", "用户登录超时！！！");
				} else if (item.msg.equals("not login")) {
					LogsUtil.logVerbose("Deezer", "盒子没有Deezer用户登录！！！");
				} 
			}

			@Override public void onFailure(Throwable error) {
				LogsUtil.logVerbose("Deezer", "从盒子获取用户信息失败！！！");
			}
		});
	}
}
