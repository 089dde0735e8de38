/*
 * Shared base for the TIDAL browsing pages. It sets up pull-to-refresh on whichever scroll, grid
 * or list view a subclass has assigned, builds the song-option menu and handles two menu actions.
 * Play next takes the track selected in the options dialog and compares it with what the current
 * device is playing. It then browses the device's current queue and pushes the track with position
 * 1. Add to favorites sends the track id with the saved TIDAL user and session ids. Results appear
 * as loading and toast messages, and the static warning-dialog fields are shared with
 * LinkWarningTask.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.GlobalConstant;

import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragTidalBase extends FragTabBackBase implements IInitView {

	/**
	 * Pull-to-refresh views a subclass may assign; setupPullToRefresh configures only the ones
	 * that are non-null.
	 */
	protected PTRScrollView scrollView;
	protected PTRGridView gridView;
	protected PTRListView listView;
	/**
	 * One dialog for every instance: LinkWarningTask creates it on first use and will not show it
	 * again while it is already visible.
	 */
	static DlgLinkWarning linkWarningDialog = null;
	/**
	 * While true, LinkWarningTask shows no logout warning at all.
	 */
	public static boolean linkWarningSuppressed;


	@Override
	public void initPageView(View parentView) {
		super.initPageView(parentView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeated on every resume, so a view a subclass assigns after an earlier resume is
		// configured the next time the page resumes.
		setupPullToRefresh();
	}

	@Override
	public void optionNextPlay() {
		// Index 5 is the entry initOptionList builds with optionType 5; when it is disabled the
		// whole action does nothing.
		if (moptionList.get(5).enabled) {
			final AlbumInfo info = dlgSongOptions.albumList
					.get(dlgSongOptions.selectedIndex);
			String ip = null;
			// Only for the remoteLocalName source is the local Wi-Fi IP looked up and a new info
			// built from it by updateAlbumInfo; other sources, or a null IP, keep the selected
			// info unchanged.
			if (info.sourceType.equals(IPlayQueueTypeImpl.remoteLocalName)) {
				ip = WifiIPUtil.getLocalIpAddress(WAApplication.instance);
			}
			AlbumInfo infoNew = null;
			if (ip != null) {
				infoNew = MusicPushHelper.updateAlbumInfo(info.sourceType, ip,
						info);
			} else {
				infoNew = info;
			}
			// Final copy so the anonymous callbacks below can capture the track to push.
			final AlbumInfo targetInfo = infoNew;
			// Queue insertion is offered only while the device's track source contains one of the
			// two song-list markers; otherwise the unable-to-append toast is shown.
			if (WAApplication.instance.currentDevice != null
					&& (WAApplication.instance.currentDevice.deviceInfoExt
							.getTrackSource().contains("SONGLIST-NETWORK") || WAApplication.instance.currentDevice.deviceInfoExt
							.getTrackSource().contains("SONGLIST-LOCAL"))) {
				// 判断当前播放的与加入列表的是否同一首
				AlbumInfo current = WAApplication.instance.currentDevice.deviceInfoExt
						.getAlbumInfo();
				// Title, album and artist must all match; then only a toast is shown and the queue
				// is never browsed.
				if (current.title.equals(targetInfo.title)
						&& current.album.equals(targetInfo.album)
						&& current.artist.equals(targetInfo.artist)) {
					WAApplication.instance.showToast(getActivity(), true,
							SkinResourcesUtils.resolveString("tidal_The_music_is_playing"));
					return;
				} else {

					// The loading indicator stays up until one of the callbacks below hides it.
					WAApplication.instance.showLoading(getActivity(), true,
							SkinResourcesUtils.resolveString("tidal_Please_wait"));
					DlnaServiceProvider.IQueryCurrentQueue iQueryCurrentQueue = new DlnaServiceProvider.IQueryCurrentQueue() {
						@Override
						public void onSuccess(SourceCurrentQueueItem item) {
							// currentQueueList is a fragment-level list rebuilt from the device
							// reply on every browse, so older entries never linger.
							if (currentQueueList != null) {
								currentQueueList.clear();
							}
							for (int i = 0; i < item.tracks.size(); i++) {
								AlbumInfo info = item.tracks.get(i);
								// A track with neither creator nor artist gets "<unknown>" in both
								// fields, so the comparisons below see non-empty text.
								if (TextUtils.isEmpty(info.creator)
										&& TextUtils.isEmpty(info.artist)) {
									info.creator = "<unknown>";
									info.artist = "<unknown>";
								}
								currentQueueList.add(info);
							}

							if (currentQueueList != null) {

								boolean exsit = false;
								// Queue positions are 1-based: a match at list position j = 2
								// gives index 3.
								int index = 1;
								for (int j = 0; j < currentQueueList.size(); j++) {
									AlbumInfo info = currentQueueList.get(j);
									// Title and album must match exactly, but a matching artist or
									// a matching creator is enough for the third field.
									if (info.title != null
											&& info.title.equals(targetInfo.title)
											&& info.album != null
											&& info.album
													.equals(targetInfo.album)
											&& ((info.artist != null && info.artist
													.equals(targetInfo.artist)) || (info.creator != null && info.creator
													.equals(targetInfo.creator)))) {
										exsit = true;
										index = j + 1;
										break;
									}
								}

								if (exsit == false) {
									// 插入
									SourceItemBase tempQueueItem = new SourceItemBase();
									tempQueueItem.name = "CurrentQueue";
									tempQueueItem.source = "";
									tempQueueItem.searchUrl = "";
									tempQueueItem.loaded = false;
									tempQueueItem.quality = "2";
									MusicPushHelper.pushQueueAtIndex(
											tempQueueItem, targetInfo, 1,
											new IDlnaQueryListener() {

												@Override
												public void onResult(Map result) {
													String txt = SkinResourcesUtils
															.resolveString("tidal_Next_To_Play")
															+ " "
															+ targetInfo.title;
													WAApplication.instance
															.showLoading(
																	getActivity(),
																	false,
																	null);
													WAApplication.instance
															.showToast(
																	getActivity(),
																	true, txt);
												}

												@Override
												public void onError(Throwable e) {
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
																			.resolveString("tidal_Added_failed"));
												}
											});

								} else {
									// When the track is already queued, its single entry (range
									// index to index) is queried first. Only on success is it
									// pushed again with position 1; a failed query reports the add
									// as failed.
									MusicPushHelper.queryQueueRange(index,
											index, new IDlnaQueryListener() {

												@Override
												public void onResult(Map result) {

													SourceItemBase tempQueueItem = new SourceItemBase();
													tempQueueItem.name = "CurrentQueue";
													tempQueueItem.source = "";
													tempQueueItem.searchUrl = "";
													tempQueueItem.loaded = false;
													tempQueueItem.quality = "2";
													MusicPushHelper
															.pushQueueAtIndex(
																	tempQueueItem,
																	targetInfo,
																	1,
																	new IDlnaQueryListener() {

																		@Override
																		public void onResult(
																				Map result) {

																			String txt = SkinResourcesUtils
																					.resolveString("tidal_Next_To_Play")
																					+ " "
																					+ targetInfo.title;
																			WAApplication.instance
																					.showLoading(
																							getActivity(),
																							false,
																							null);
																			WAApplication.instance
																					.showToast(
																							getActivity(),
																							true,
																							txt);
																		}

																		@Override
																		public void onError(
																				Throwable e) {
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
																									.resolveString("tidal_Added_failed"));

																		}
																	});

												}

												@Override
												public void onError(Throwable e) {

													// This error path goes through handler before
													// touching the loading indicator and toast.
													handler.post(new Runnable() {
														@Override
														public void run() {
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
																					.resolveString("tidal_Added_failed"));

														}
													});
												}
											});
								}
							}
						}

						// A failed browse hides the loading indicator and reports the add as
						// failed, also through handler.
						@Override
						public void onFailure(Throwable error) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									WAApplication.instance.showLoading(
											getActivity(), false, null);
									WAApplication.instance.showToast(
											getActivity(), true,
											SkinResourcesUtils
													.resolveString("tidal_Added_failed"));
								}
							});
						}
					};
					// The options dialog closes as soon as the browse starts, without waiting for
					// its result.
					MusicPushHelper.browseCurrentQueue(iQueryCurrentQueue);
					dlgSongOptions.dismiss();

				}

			} else {

				WAApplication.instance.showToast(getActivity(), true,
						SkinResourcesUtils.resolveString("txt_msg_unable_append"));
			}
		}
	}

	/**
	 * Each entry of the tidal_songs_options array becomes one SongOptionItem at the same index, so
	 * positions here are the indices other code reads (optionNextPlay reads 5). A null array
	 * leaves the existing list untouched.
	 */
	@Override
	public void initOptionList() {
		strOptions = SkinResourcesUtils.getStringArray("tidal_songs_options");
		if (strOptions != null) {
			if (moptionList != null)
				moptionList.clear();
			for (int i = 0; i < strOptions.length; i++) {
				SongOptionItem item = new SongOptionItem();
				item.label = SkinResourcesUtils.resolveString(strOptions[i]);
				// Indices 1, 2 and anything above 9 fall to default: unchecked, disabled,
				// optionType -1 and position 0 instead of an icon resource.
				switch (i) {
				case 0:
					item.checked = false;
					item.enabled = true;
					item.optionType = 0;
					item.position = R.drawable.icon_option0;
					break;
				case 3:
					item.checked = true;
					item.enabled = true;
					item.optionType = 3;
					item.position = R.drawable.icon_option1;
					break;
				case 4:
					item.checked = true;
					item.enabled = true;
					item.optionType = 4;
					item.position = R.drawable.icon_option2;
					break;
				case 5:
					item.checked = true;
					item.enabled = true;
					item.optionType = 5;
					item.position = R.drawable.icon_option3;
					break;
				case 6:
					item.checked = true;
					item.enabled = true;
					// With LIMIT_SONG_OPTIONS set, options 6 and 7 start unchecked unless
					// bTidalInherit is true.
					if (GlobalConstant.LIMIT_SONG_OPTIONS
							&& !bTidalInherit) {
						item.checked = false;
					}
					item.optionType = 6;
					item.position = R.drawable.icon_option4;
					break;
				case 7:
					item.checked = true;
					item.enabled = true;
					if (GlobalConstant.LIMIT_SONG_OPTIONS
							&& !bTidalInherit) {
						item.checked = false;
					}
					item.optionType = 7;
					item.position = R.drawable.icon_option5;
					break;
				case 8:
					item.checked = false;
					item.enabled = true;
					item.optionType = 8;
					item.position = R.drawable.icon_option7_an;
					break;
				case 9:
					item.checked = false;
					item.enabled = true;
					item.optionType = 9;
					item.position = R.drawable.icon_option6_an;
					break;

				default:
					item.checked = false;
					item.enabled = false;
					item.optionType = -1;
					item.position = 0;
					break;
				}

				moptionList.add(item);
			}
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment; the
	 * callbacks below post their UI updates through it.
	 */
	Handler handler = new Handler();

	@Override
	public void addTidalFavorites() {
		super.addTidalFavorites();
		WAApplication.instance.showLoading(getActivity(), true,
				SkinResourcesUtils.resolveString("tidal_Add____"));
		// Fallback that hides the loading indicator after 15 seconds whether or not a reply came;
		// it is not cancelled when the reply arrives first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15 * 1000);
		// The track comes from the options dialog's current selection, so its albumList and
		// selectedIndex must still hold the chosen item here.
		final AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
		String id = TiDalSharedPrefer.getInstance().getUserInfo().userId;
		String t = TiDalSharedPrefer.getInstance().getUserInfo().sessionId;
		// Sends the saved user id and session id with the "tracks"/"trackId" pair and the song id
		// as a string; the reply goes to requestStatusListener.
		TiDalRequestAction.sendFormParam(id, "tracks", "trackId",
				"" + info.songId, t, requestStatusListener);
	}

	/**
	 * One listener serves every favorites request from this fragment; each outcome hides the
	 * loading indicator and shows a toast, posted through handler.
	 */
	private TiDalRequestAction.IOnTiDalRequestStatusListener requestStatusListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
		@Override
		public void onResult(String result) {
			if (handler != null) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(),
								false, null);
						WAApplication.instance.showToast(getActivity(), true,
								SkinResourcesUtils.resolveString("tidal_Added_successfully"));

					}
				});
			}
		}

		@Override
		public void onError(Throwable error) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(),
								false, null);
						WAApplication.instance.showToast(getActivity(), true,
								SkinResourcesUtils.resolveString("tidal_Added_failed"));
					}
				});
			}
		}
	};

	/**
	 * scrollview下拉刷新和翻页加载
	 */
	private void setupPullToRefresh() {
		if (gridView != null) {
			gridView.getLoadingLayoutProxy(false, true).setLoadingTextColor(
					WAApplication.instance.getResources().getColorStateList(
							R.color.percent_40_white));
			gridView.setMode(PullToRefreshBase.Mode.BOTH);
			gridView.setJustScrolling(true);
		}

		if (listView != null) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setJustScrolling(true);
			listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(
					WAApplication.instance.getResources().getColorStateList(
							R.color.percent_40_white));
			listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
		}
		if (scrollView != null) {
			scrollView.setMode(PullToRefreshBase.Mode.BOTH);
			scrollView.setJustScrolling(true);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Only login-status messages are singled out here; every other message is left to the
		// superclass.
		if (data instanceof MessageItem) {
			MessageItem item = (MessageItem) data;
			if (item.getType() == MessageType.Type_Tidal_Login_Status) {
				item.getData();
			}

		}
	}

	@Override
	protected void showDlg(View anchor) {
		// The TIDAL cancel string becomes the dialog title before the superclass shows it; a null
		// dialog skips this and is handed to the superclass as is.
		if (dlgSongOptions != null)
			dlgSongOptions.setTitle(SkinResourcesUtils.resolveString("tidal_Cancel"));
		super.showDlg(anchor);
	}

}
