/*
 * Base fragment for Qobuz pages. It re-applies pull-to-refresh modes on each resume and offers a
 * static replaceFragment helper with slide animations. addToPlayNext checks the current device,
 * browses its play queue, looks for the chosen album in it, and then pushes the album at queue
 * position 1 through MusicPushHelper, reporting the result with toasts. A login-status observer
 * shows a dialog that resets the page to FragQobuzLogin. onCreateAnimation calls the
 * onEnterAnimationEnd hook once an enter animation finishes.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.qobuz.observable.DataItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragQobuzBase extends FragTabBackBase implements IInitView {
	/**
	 * Static one-shot flag shared by all instances: when set, the next login-status message only
	 * clears it and shows no dialog.
	 */
	public static boolean skipLoginCheck = false;
	/**
	 * Created with the fragment; callbacks post UI work through it.
	 */
	private Handler handler = new Handler();
	protected PTRGridView gridView;
	protected PTRListView listView;
	/**
	 * Subclasses set this to false in onCreate to keep their own list mode; gridView is not
	 * affected by it.
	 */
	public boolean listRefreshEnabled = true;
	/**
	 * Queue descriptor handed to every pushQueueAtIndex call in addToPlayNext.
	 */
	public SourceItemBase queueItem = new SourceItemBase();
	
	@Override
	public void initPageView(View v) {
		super.initPageView(v);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView, so BOTH overrides any mode a subclass's initView set, unless
		// listRefreshEnabled is false.
		updateRefreshMode();
	}
	
	public static void replaceFragment(FragmentActivity activity, int containerViewId, Fragment fragment, boolean addToBackStack) { 
        if (activity == null) {
        	return; 
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
        	return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The arguments are enter, exit, popEnter and popExit: left-side animations going forward,
        // right-side animations when popping back.
        transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_right_in, R.anim.frag_right_out);
        if (null == transaction){
        	return; 
        }
        transaction.replace(containerViewId, fragment);
        if (addToBackStack) {
        	// A null name means the entry can only be popped by position, not by name.
        	transaction.addToBackStack(null);
        } 
        // commitAllowingStateLoss also commits after the activity has saved its state, in which
        // case the change may be lost on restore.
        transaction.commitAllowingStateLoss();
	}
	
	private void updateRefreshMode() {
		if (gridView != null) {
			gridView.setMode(PullToRefreshBase.Mode.BOTH);
			gridView.setJustScrolling(true);
		}
		if (listView != null && listRefreshEnabled) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setJustScrolling(true);
		}
	}
	
	@Override
	protected int getImgOnLoading() {
		return R.drawable.global_images;
	}

	@Override
	protected int getImgForEmptyUri() {
		return R.drawable.global_images;
	}

	@Override
	protected int getImgOnFail() {
		return R.drawable.global_images;
	}
	
	private Resources resources;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Resources are fetched before super.onCreate runs.
		resources = WAApplication.instance.getResources();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Works on the album chosen in dlgSongOptions (albumList at selectedIndex). Disabled options
	 * return at once. The current device's track source must contain SONGLIST-NETWORK or
	 * SONGLIST-LOCAL, and the album must differ from the one playing in title, album or artist;
	 * each failed check shows a toast and returns.
	 */
	public void addToPlayNext(final SongOptionItem item) {
		if (!item.enabled)
			return;
		final AlbumInfo nextPlayAlbum = dlgSongOptions.albumList
				.get(dlgSongOptions.selectedIndex);
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		if (currentDevice == null
				|| (!currentDevice.deviceInfoExt.getTrackSource().contains(
						"SONGLIST-NETWORK")
						&& !currentDevice.deviceInfoExt.getTrackSource().contains(
								"SONGLIST-LOCAL"))) {
			WAApplication.instance.showToast(getActivity(), true,
					SkinResourcesUtils.resolveString("qobuz_Unable_to_complete_this_operation"));
			return;
		}
		
		AlbumInfo currInfo = WAApplication.instance.currentDevice.deviceInfoExt
				.getAlbumInfo();
		if (currInfo.title.equals(nextPlayAlbum.title)
				&& currInfo.album.equals(nextPlayAlbum.album)
				&& currInfo.artist.equals(nextPlayAlbum.artist)) {
			WAApplication.instance.showToast(getActivity(), true,
					SkinResourcesUtils.resolveString("content_Fail"));
			return;
		}
		
		WAApplication.instance.showLoading(getActivity(), true,
				SkinResourcesUtils.resolveString("qobuz_Please_wait"));
		
		// Copies the device's queue into the inherited currentQueueList before searching it.
		MusicPushHelper.browseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {

			@Override
			public void onSuccess(SourceCurrentQueueItem item) {
				if (currentQueueList != null) {
					currentQueueList.clear();
				}
				for (int i = 0; i < item.tracks.size(); i++) {
					AlbumInfo info = item.tracks.get(i);
					currentQueueList.add(info);
				}

				if (currentQueueList != null) {
					// 1-based position of the track in the current queue
					int index = 1;
					boolean flag = false;
					for (Iterator iterator = currentQueueList.iterator(); iterator
							.hasNext();) {
						AlbumInfo info = (AlbumInfo) iterator.next();
						// A queue entry matches when title and album are equal and either artist
						// or creator is equal; if the third entry matches, index is 3.
						if (info.title.equals(nextPlayAlbum.title)
								&& info.album.equals(nextPlayAlbum.album)
								&& (info.artist.equals(nextPlayAlbum.artist) || info.creator
										.equals(nextPlayAlbum.creator))) {
							flag = true;
							break;
						}
						index++;
					}
					if (!flag) {
						// Album not in the queue: it is pushed straight to position 1.
						MusicPushHelper.pushQueueAtIndex(queueItem,
								nextPlayAlbum, 1, new IDlnaQueryListener() {

									@Override
									public void onResult(Map map) {
										WAApplication.instance.showLoading(
												getActivity(), false, null);
										WAApplication.instance
												.showToast(
														getActivity(),
														true,
														SkinResourcesUtils
																.resolveString("qobuz_Next_To_Play")
																+ " "
																+ nextPlayAlbum.title);
									}

									@Override
									public void onError(Throwable errMsg) {
										WAApplication.instance.showLoading(
												getActivity(), false, null);
										WAApplication
												.instance
												.showToast(
														getActivity(),
														true,
														SkinResourcesUtils
																.resolveString("qobuz_Added_failed"));
									}

								});
					} else {
						// Album already in the queue: its single entry [index, index] is queried
						// first, and only on success is the album pushed to position 1; the
						// query's result map is not read.
						MusicPushHelper.queryQueueRange(index, index,
								new IDlnaQueryListener() {

									@Override
									public void onResult(Map map) {
										MusicPushHelper
												.pushQueueAtIndex(
														queueItem,
														nextPlayAlbum,
														1,
														new IDlnaQueryListener() {

															@Override
															public void onResult(
																	Map map) {
																WAApplication.instance
																		.showLoading(
																				getActivity(),
																				false,
																				null);
																WAApplication.instance
																		.showToast(
																				getActivity(),
																				true,
																				SkinResourcesUtils
																						.resolveString("qobuz_Next_To_Play")
																						+ " "
																						+ nextPlayAlbum.title);
															}

															@Override
															public void onError(
																	Throwable errMsg) {
																WAApplication.instance
																		.showLoading(
																				getActivity(),
																				false,
																				null);
																WAApplication.instance
																		.showToast(
																				getActivity(),
																				true,
																				SkinResourcesUtils
																						.resolveString("qobuz_Added_failed"));
															}

														});
									}

									@Override
									public void onError(Throwable arg0) {
										// The loading indicator and toast are posted through
										// handler rather than run on the callback's thread.
										handler.post(new Runnable() {

											@Override
											public void run() {
												WAApplication.instance
														.showLoading(
																getActivity(),
																false, null);
												WAApplication
														.instance
														.showToast(
																getActivity(),
																true,
																SkinResourcesUtils
																		.resolveString("qobuz_Added_failed"));
											}

										});
									}

								});
					}

				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false,
								null);
						WAApplication.instance.showToast(getActivity(), true,
								SkinResourcesUtils.resolveString("qobuz_Added_failed"));
					}

				});
			}

		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageItem) {
			MessageItem item = (MessageItem) data;
			if (item.getType() == MessageType.Type_Login_Status) {
				DataItem dataItem = item.getData();
				// The flag is checked before selected, so it consumes the next login-status
				// message whatever that message reports.
				if (skipLoginCheck) {
					skipLoginCheck = false;
					return;
				}
				// An unselected status means the account is logged out; the dialog is posted
				// through handler.
				if (!dataItem.selected) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							showLogoutDialog();
						}

					});
				}
			}
		}
	}
	
	private void showLogoutDialog() {
		// The dialog has an empty title. Its button clears the host's back stack, which requires
		// the host to be a MusicContentPagersActivity, and then replaces R.id.vfrag with
		// FragQobuzLogin without a back-stack entry.
		QobuzDlgUtils.showDialog(getActivity(), "",
				SkinResourcesUtils.resolveString("qobuz_Qobuz_account_has_logout"),
				SkinResourcesUtils.resolveString("qobuz_I_got_it"), new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						QobuzDlgUtils.dismissDialog();
						((MusicContentPagersActivity) getActivity())
								.clearBackStack();
						FragQobuzLogin frag = new FragQobuzLogin();
						FragTabUtils.replaceFragment(getActivity(),
								R.id.vfrag, frag, false);
					}

				});
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = null;
		// nextAnim 0 means no custom animation, so super decides. Only a loaded enter animation
		// gets the listener, so with no animation onEnterAnimationEnd is never called.
		if (nextAnim != 0) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			if (enter && anim != null) {
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						onEnterAnimationEnd();
					}
				});
			}
		} else {
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return anim;
	}
	
	/**
	 * Empty hook that subclasses override to run work after their enter animation ends.
	 */
	protected void onEnterAnimationEnd() {
		
	}
}
