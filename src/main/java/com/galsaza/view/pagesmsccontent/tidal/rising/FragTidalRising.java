/*
 * Shows the TIDAL rising page as three sections (playlists, albums and tracks), each filled from a
 * network request. Each resume first loads the featured categories. For each kind it then takes
 * the first category offering that kind and requests up to 50 entries. Once as many answers have
 * arrived as requests were counted, it shows each section that has entries, or the empty view if
 * all three are empty. Tapping a playlist or album swaps in a detail fragment; tapping a track
 * either pushes the track list to the play queue or, in alarm mode, hands it to the alarm picker
 * as a source.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragTidalRising extends FragTidalBase implements IInitView, Observer {

	private Button backButton = null;
	private Button moreButton = null;

	private TextView titleView = null;

	/**
	 * Static, so every instance shares it; it is not assigned anywhere in this class and supplies
	 * the start offset for every detail request and for the queue URL built in playTrack.
	 */
	private static int pageOffset = 0;

	/**
	 * Bound to the looper of the thread that constructs the fragment; network callbacks post their
	 * work here so list fields and views are changed on that thread.
	 */
	private Handler handler = new Handler();
	private Resources resources = null;

	private LinearLayout playlistsContent = null;
	private RelativeLayout playlistsTitleLayout = null;
	private TextView playlistsGroupView = null;
	private TextView playlistsMoreView = null;
	private ExpendGridView playlistsGrid = null;

	private LinearLayout albumsContent = null;
	private RelativeLayout albumsTitleLayout = null;
	private TextView albumsGroupView = null;
	private TextView albumsMoreView = null;
	private ExpendGridView albumsGrid = null;

	private LinearLayout tracksContent = null;
	private RelativeLayout tracksTitleLayout = null;
	private TextView tracksGroupView = null;
	private TextView tracksMoreView = null;
	private ExpendListView tracksList = null;

	private LinearLayout contentLayout = null;
	private RelativeLayout emptyLayout = null;
	private TextView emptyTextView = null;

	/**
	 * Categories from the last non-empty featured load; stays null until one arrives, and is read
	 * by playTrack and handed to the More pages.
	 */
	private List<TiDalMainBaseItem> risingItems = null;
	/**
	 * Filled by tracksDetailListener according to the kind named in each answer; updateViews
	 * treats a null list and an empty one alike.
	 */
	private List<TiDalTracksBaseItem> playlistItems = null;
	private List<TiDalTracksBaseItem> albumItems = null;
	private List<TiDalTracksBaseItem> trackItems = null;
	private TiDalWhatsNewGridViewAdapter playlistsAdapter = null;
	private TiDalWhatsNewGridViewAdapter albumsAdapter = null;
	private TiDalWhatsNewListViewAdapter tracksAdapter = null;

	// Detail requests sent and answered; the sections are refreshed once every request has answered
	private int expectedResponses = 0;
	/**
	 * Both counters belong to this instance and are never reset here; each reload adds to
	 * expectedResponses while completedResponses keeps its old total.
	 */
	private int completedResponses = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in cview, so returning to a detached fragment reuses the
		// existing views and listeners instead of finding them again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_universe, null);

			// initView must run first: bindSlots uses the adapters it creates, and
			// applyTextDrawables (via initUtils) needs its resources field.
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();

		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		// Shown here because on this page it opens the search page (see clickListener).
		moreButton.setVisibility(View.VISIBLE);

		initPageView(cview);

		titleView.setText(SkinResourcesUtils.resolveString("tidal_TIDAL_Rising").toUpperCase());

		playlistsContent = (LinearLayout) cview.findViewById(R.id.content_playlists);
		playlistsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
		playlistsGroupView = (TextView) cview.findViewById(R.id.grounp_playlists);
		playlistsMoreView = (TextView) cview.findViewById(R.id.vmore_playlists);
		playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);
		playlistsMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));
		// The same grid adapter class serves the albums grid, the two told apart by the kind
		// string passed in.
		playlistsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "playlists", 2);
		playlistsGrid.setAdapter(playlistsAdapter);
		playlistsGroupView.setText(SkinResourcesUtils.resolveString("tidal_Playlists").toUpperCase());
		// All three sections start hidden; updateViews reveals only the ones whose list has
		// entries.
		playlistsContent.setVisibility(View.GONE);

		albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
		albumsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
		albumsGroupView = (TextView) cview.findViewById(R.id.grounp_albums);
		albumsMoreView = (TextView) cview.findViewById(R.id.vmore_albums);
		albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
		albumsMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));
		albumsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "albums", 2);
		albumsGrid.setAdapter(albumsAdapter);
		albumsGroupView.setText(SkinResourcesUtils.resolveString("tidal_Albums").toUpperCase());
		albumsContent.setVisibility(View.GONE);

		tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
		tracksTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
		tracksGroupView = (TextView) cview.findViewById(R.id.grounp_tracks);
		tracksMoreView = (TextView) cview.findViewById(R.id.vmore_tracks);
		tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);
		tracksMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));
		tracksAdapter = new TiDalWhatsNewListViewAdapter(getActivity(), 10);
		// In alarm mode the adapter is told to hide its per-row more button.
		tracksAdapter.setHideMoreButton(bAlarmMode);
		tracksList.setAdapter(tracksAdapter);
		tracksGroupView.setText(SkinResourcesUtils.resolveString("tidal_Tracks").toUpperCase());
		tracksContent.setVisibility(View.GONE);

		contentLayout = (LinearLayout) cview.findViewById(R.id.layout_content);
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		emptyTextView.setText(SkinResourcesUtils.resolveString("tidal_NO_Result"));
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		playlistsMoreView.setOnClickListener(clickListener);
		albumsMoreView.setOnClickListener(clickListener);
		tracksMoreView.setOnClickListener(clickListener);

		// Positions from these adapters index playlistItems, albumItems and trackItems, because
		// updateViews gives each adapter exactly that list.
		playlistsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				openPlaylistDetail(position);
			}
		});

		albumsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				openAlbumDetail(position);
			}
		});

		tracksAdapter.setItemClickListener(new TiDalWhatsNewListViewAdapter.IOnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				playTrack(position);
			}
		});

		tracksAdapter.setOnMoreItemClickListener(moreItemListener);
	}

	/**
	 * In alarm mode the tap always goes on; otherwise it goes on only when the tapped track is not
	 * the one the current device plays. Tapping the playing track reaches the else branch and just
	 * reveals the menu page, with no loading shown.
	 */
	private void playTrack(int position) {
		if (bAlarmMode || (!bAlarmMode && !isPlayingItem(trackItems.get(position)))) {
			if (trackItems != null && trackItems.size() > 0) {
				int size = trackItems.size();
				// Converts every track for the queue; entries whose conversion returns null are
				// left out.
				List<AlbumInfo> list = new ArrayList<AlbumInfo>();
				for (int i = 0; i < size; i++) {
					AlbumInfo albumInfo = TiDalTracksBaseItem.toAlbumInfo(trackItems.get(i));
					if (albumInfo != null) {
						list.add(albumInfo);
					}
				}

				String groupTitle = titleView.getText().toString();
				String url = null;
				boolean bRisingTrackList = false;
				int currIndex = -1;
				// Picks the first category with hasTracks, the same rule requestTracksDetails
				// uses, so the queue URL names the category the track list was loaded from. If
				// none has tracks, nothing is pushed and no loading is shown.
				for (int i = 0; i < risingItems.size(); i++) {
					TiDalMainBaseItem item = risingItems.get(i);
					if (item != null) {
						if (item.hasTracks) {
							currIndex = i;
							bRisingTrackList = true;
							break;
						}
					}
				}

				if (bRisingTrackList) {
					TiDalMainBaseItem item = risingItems.get(currIndex);
					if (item != null) {
						// Uses the same offset and page size of 50 as the detail request for
						// tracks.
						url = TiDalRequestURLContent.categoryUrl("rising", item.title, "tracks", FragTidalRising.pageOffset, 50);

						SourceItemBase model = new SourceItemBase();
						model.name = groupTitle;
						model.source = "Tidal";
						model.searchUrl = url;
						model.loaded = false;

						if (bAlarmMode) {
							// For an alarm, the name is the tapped track's title, then " - ", then
							// the localized rising label; the method returns here, so nothing is
							// pushed to the play queue.
							model.name = trackItems.get(position).title + " - " + SkinResourcesUtils.resolveString("tidal_TIDAL_Rising");
							setAlarmSource(model, position);
							return;
						}

						MusicPushHelper.pushPlayQueue(model, list, position);

						// Loading is shown only after the queue push has been issued.
						showPlayLoading(true);
					}
				}
			}
		} else {
			showPlayLoading(false);
		}
	}

	/**
	 * Wraps the queue URL in an alarm context keyed by the source name and hands it to the
	 * alarm-selection activity hosting this fragment.
	 */
	private void setAlarmSource(SourceItemBase sourceItem, int position) {
		ListInfoItem listInfoItem = new ListInfoItem();
		listInfoItem.searchUrl = sourceItem.searchUrl;
		// Stores the tapped position plus one, so tapping the first row saves 1.
		listInfoItem.lastPlayIndex = position + 1;
		AlarmContextItem alarmContext = new AlarmContextItem("Tidal", listInfoItem);
		alarmContext.setKey(sourceItem.name);
		((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(alarmContext);
	}

	private void openAlbumDetail(int position) {
		FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
		TiDalTracksBaseItem item = new TiDalTracksBaseItem();
		// The tapped album is converted through fromAlbumInfo, and its albumId is copied into
		// detailId for the detail page.
		item = TiDalTracksBaseItem.fromAlbumInfo(albumItems.get(position));
		item.detailId = item.albumId;
		fragment.setItemAndSource(item, "albums");
		// The detail page is added into R.id.vfrag and this fragment is detached; coming back
		// reattaches it, reuses cview and reloads in onResume.
		FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
		FragTabUtils.detachFragment(getActivity(), this);
	}

	private void openPlaylistDetail(int position) {
		FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
		TiDalTracksBaseItem item = new TiDalTracksBaseItem();
		// Unlike albums, the playlist entry is passed on as loaded, without conversion.
		item = playlistItems.get(position);
		fragment.setItemAndSource(item, "playlists");
		FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
		FragTabUtils.detachFragment(getActivity(), this);
	}

	/**
	 * One listener serves all five clickable views, chosen by comparing the clicked view's
	 * identity with each field.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} else if (v == moreButton) {
				FragTiDalSearchMain fm = new FragTiDalSearchMain();
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, fm, true);
				FragTabUtils.detachFragment(getActivity(), FragTidalRising.this);
			} else if (v == playlistsMoreView) {
				FragTabRisingGridViewTracks frag = new FragTabRisingGridViewTracks();
				// The More pages receive the whole category list, the current title and the kind
				// to show, and pick their own category from that list.
				frag.setTabData(risingItems, titleView.getText().toString(), "playlists");
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.detachFragment(getActivity(), FragTidalRising.this);
			} else if (v == albumsMoreView) {
				FragTabRisingGridViewTracks frag = new FragTabRisingGridViewTracks();
				frag.setTabData(risingItems, titleView.getText().toString(), "albums");
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.detachFragment(getActivity(), FragTidalRising.this);
			} else if (v == tracksMoreView) {
				FragTabRisingListViewTracks frag = new FragTabRisingListViewTracks();
				frag.setTabItems(risingItems, titleView.getText().toString(), "tracks");
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.detachFragment(getActivity(), FragTidalRising.this);
			}
		}
	};

	@Override
	public void initUtils() {
		super.initUtils();

		// Runs after initView (see onCreateView), which it depends on for resources and the group
		// and more views.
		applyTextDrawables();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, including after returning from a detail, search or More page.
		loadRisingData();
	}

	private void loadRisingData() {
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));

		// Fallback that hides the loading indicator after 20000 ms; it is not removed when data
		// arrives, so it still runs 20 seconds after each load starts.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20000);
		showEmptyView(false);
		// Posted rather than called directly, so the request starts after the current handler work
		// finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				TiDalRequestAction.loadFeaturedCategories(mainDetailsListener);
			}
		});
	}

	TiDalRequestAction.IOnTiDalRequestMainDetailsListener mainDetailsListener = new TiDalRequestAction.IOnTiDalRequestMainDetailsListener() {
		@Override
		public void onMainItemsLoaded(final List<TiDalMainBaseItem> items) {
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A non-empty category list shows the content area and starts the detail
						// requests; a null or empty list switches to the empty view.
						if (items != null && items.size() > 0) {
							setEmptyState(false);
							risingItems = items;
							requestTracksDetails(items);
						} else {
							setEmptyState(true);
						}
					}
				});
			}
		}

		@Override
		public void onError(Throwable e) {
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						setEmptyState(true);
					}
				});
			}
		}
	};

	/**
	 * Scans the categories once. For each of the three kinds it keeps the first category whose
	 * flag is set and adds one to expectedResponses, so at most three requests go out. One
	 * category may serve several kinds: for [A with playlists and albums, B with tracks] the
	 * indexes become 0, 0 and 1 and the count grows by 3.
	 */
	private void requestTracksDetails(List<TiDalMainBaseItem> items) {

		boolean isPlaylist = false;
		int index1 = -1;
		boolean isAlbum = false;
		int index2 = -1;
		boolean isRisingTracks = false;
		int index3 = -1;

		if (items != null && items.size() > 0) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				TiDalMainBaseItem item = items.get(i);
				if (item != null) {
					if (!isPlaylist && item.hasPlaylists) {
						expectedResponses++;
						isPlaylist = true;
						index1 = i;
					}
					if (!isAlbum && item.hasAlbums) {
						expectedResponses++;
						isAlbum = true;
						index2 = i;
					}
					if (!isRisingTracks && item.hasTracks) {
						expectedResponses++;
						isRisingTracks = true;
						index3 = i;
					}
				}
			}

			// Requests are sent only after the scan, so expectedResponses already holds the full
			// count before any answer can be counted. Each kind passes its own size string.
			if (isPlaylist) {
				String key = items.get(index1).title;
				TiDalRequestAction.loadPlaylistTracks("rising", key, "playlists", "320x214", pageOffset, 50, tracksDetailListener);
			}
			if (isAlbum) {
				String key = items.get(index2).title;
				TiDalRequestAction.loadPlaylistTracks("rising", key, "albums", "160x160", pageOffset, 50, tracksDetailListener);
			}
			if (isRisingTracks) {
				String key = items.get(index3).title;
				TiDalRequestAction.loadPlaylistTracks("rising", key, "tracks", "320x320", pageOffset, 50, tracksDetailListener);
			}
		}
	}

	/**
	 * Every answer counts, errors included, so one failing kind does not keep the others from
	 * being shown.
	 */
	TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
		@Override
		public void onTracksLoaded(String method, int totalSize, List<TiDalTracksBaseItem> items) {
			completedResponses++;
			if (handler != null) {
				// The method string is compared with the three kind names passed in
				// requestTracksDetails; any other value is still counted but stores nothing.
				if (method.equals("playlists")) {
					playlistItems = items;
				} else if (method.equals("albums")) {
					albumItems = items;
				} else if (method.equals("tracks")) {
					trackItems = items;
				}
				// Uses >= rather than == because the counters can run ahead across reloads;
				// once completedResponses catches up, every later answer repaints the sections
				// again.
				if (completedResponses >= expectedResponses) {
					updateViews();
				}
			}
		}

		@Override
		public void onError(Throwable e) {
			// A failed answer leaves that kind's list holding whatever it held before, so
			// updateViews shows it as it was.
			completedResponses++;
			if (completedResponses >= expectedResponses) {
				updateViews();
			}
		}
	};

	/**
	 * Each section is shown and its adapter refreshed only when its list has entries; if all three
	 * are null or empty, the whole page switches to the empty view. Both branches hide the loading
	 * indicator.
	 */
	private void updateViews() {
		boolean isPlaylistEmpty = playlistItems == null || playlistItems.size() == 0;
		boolean isAlbumEmpty = albumItems == null || albumItems.size() == 0;
		boolean isTracksEmpty = trackItems == null || trackItems.size() == 0;
		if (isPlaylistEmpty && isAlbumEmpty && isTracksEmpty) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			setEmptyState(true);
		} else {
			if (isPlaylistEmpty) {
				playlistsContent.setVisibility(View.GONE);
			} else {
				playlistsContent.setVisibility(View.VISIBLE);
				playlistsAdapter.setItems(playlistItems);
				playlistsAdapter.notifyDataSetChanged();
			}

			if (isAlbumEmpty) {
				albumsContent.setVisibility(View.GONE);
			} else {
				albumsContent.setVisibility(View.VISIBLE);
				albumsAdapter.setItems(albumItems);
				albumsAdapter.notifyDataSetChanged();
			}

			if (isTracksEmpty) {
				tracksContent.setVisibility(View.GONE);
			} else {
				tracksContent.setVisibility(View.VISIBLE);
				tracksAdapter.setItems(trackItems);
				tracksAdapter.notifyDataSetChanged();
			}

			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}

	/**
	 * Converts the row adapter's items to AlbumInfo, dropping null results, and passes them with
	 * the tapped position to the base class. It then sets the dialog options and opens the dialog
	 * with tracksList. An empty or null list does nothing.
	 */
	TiDalWhatsNewListViewAdapter.OnMoreItemClickListener moreItemListener = new TiDalWhatsNewListViewAdapter.OnMoreItemClickListener() {
		@Override
		public void onMoreItemClick(int position, List<TiDalTracksBaseItem> dataItems) {
			if (dataItems != null && dataItems.size() > 0) {
				int size = dataItems.size();
				List<AlbumInfo> list = new ArrayList<AlbumInfo>();
				for (int i = 0; i < size; i++) {
					AlbumInfo albumInfo = TiDalTracksBaseItem.toAlbumInfo(dataItems.get(i));
					if (albumInfo != null) {
						list.add(albumInfo);
					}
				}

				setAlbumInfos(list, position);
				setDelOption(false);
				setFavoriteOption();
				setTidalInherit(true);
				setSingerOption(true);
				setAlbumOption(true);
				setNextPlayOptionStatus();

				showDlg(tracksList);
			}

		}
	};

	/**
	 * Matches only when title, album and artist are all equal to the device's current album info;
	 * with no current device it returns false.
	 */
	private boolean isPlayingItem(TiDalTracksBaseItem item) {
		boolean ret = false;
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem != null) {
			DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;

			if (deviceInfo.albumInfo.title.equals(item.title) && deviceInfo.albumInfo.album.equals(item.album) && deviceInfo.albumInfo.artist.equals(item.artist)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The menu page is revealed in both cases; with true, a loading indicator is also shown and
	 * hidden again after 3000 ms.
	 */
	private void showPlayLoading(boolean shouldShowLoading) {

		((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);

		if (shouldShowLoading) {
			WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 3000);
		}
	}

	/**
	 * Exactly one of the content area and the empty layout is visible after each call.
	 */
	private void setEmptyState(boolean isEmpty) {
		if (isEmpty) {
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * When a fragment-hide message arrives, the track rows are redrawn through the handler, on its
	 * thread.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject top = (MessageMenuObject) data;
			if (top.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (handler != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							if(tracksAdapter != null){
								tracksAdapter.notifyDataSetChanged();
							}
							
						}
					});
				}
				
			}
		}
	}

	/**
	 * Group icons are tinted with iconColor, and the shared more arrow is tinted with the font
	 * color; bounds use each drawable's minimum size because setCompoundDrawables needs bounds
	 * already set.
	 */
	private void applyTextDrawables() {
		int fontColor = GlobalUIConfig.fontColor;
		int iconColor = GlobalUIConfig.iconColor;

		Drawable drawable_g = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
		drawable_g = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable_g,
				iconColor);
		if (drawable_g != null) {
			drawable_g.setBounds(0, 0, drawable_g.getMinimumWidth(), drawable_g.getMinimumHeight());
			playlistsGroupView.setCompoundDrawables(drawable_g, null, null, null);
		}
		playlistsGroupView.setTextColor(fontColor);
		Drawable drawable_more = resources.getDrawable(R.drawable.select_icon_menu_local_more);
		drawable_more = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance,
				drawable_more, GlobalUIConfig.fontColor);
		if (drawable_more != null) {
			drawable_more.setBounds(0, 0, drawable_more.getMinimumWidth(), drawable_more.getMinimumHeight());
			playlistsMoreView.setCompoundDrawables(null, null, drawable_more, null);
		}
		playlistsMoreView.setTextColor(fontColor);

		// drawable_g is reassigned to a new drawable for each section, while drawable_more stays
		// the one instance used by all three more links.
		drawable_g = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
		drawable_g = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable_g,
				iconColor);
		if (drawable_g != null) {
			drawable_g.setBounds(0, 0, drawable_g.getMinimumWidth(), drawable_g.getMinimumHeight());
			albumsGroupView.setCompoundDrawables(drawable_g, null, null, null);
		}
		albumsGroupView.setTextColor(fontColor);

		// Setting the bounds again on the same more drawable gives the same values; it is the one
		// object shown by all three links, so any change to it shows on each.
		if (drawable_more != null) {
			drawable_more.setBounds(0, 0, drawable_more.getMinimumWidth(), drawable_more.getMinimumHeight());
			albumsMoreView.setCompoundDrawables(null, null, drawable_more, null);
		}

		albumsMoreView.setTextColor(fontColor);

		drawable_g = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
		drawable_g = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable_g,
				iconColor);
		if (drawable_g != null) {
			drawable_g.setBounds(0, 0, drawable_g.getMinimumWidth(), drawable_g.getMinimumHeight());
			tracksGroupView.setCompoundDrawables(drawable_g, null, null, null);
		}
		tracksGroupView.setTextColor(fontColor);

		if (drawable_more != null) {
			drawable_more.setBounds(0, 0, drawable_more.getMinimumWidth(), drawable_more.getMinimumHeight());
			tracksMoreView.setCompoundDrawables(null, null, drawable_more, null);
		}

		tracksMoreView.setTextColor(fontColor);
	}

}
