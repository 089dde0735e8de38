/*
 * Shows one podcast show's episodes in a pull-to-refresh list, under a header with the show's
 * image, a play button and a preset button. The user can play or preset an episode, or pick one
 * for an alarm in alarm mode. The podcast must be set through setPodcast before the view is built.
 * onActivityCreated then requests the first 50 episodes, and each pull-up requests the next 50
 * starting from the current list size; PodcastEpisodesListener stores or appends the results in
 * the shared episodes field and hands them to the adapter. refreshPlayingState compares the
 * device's current album info with the listed episodes to keep the play button icon in step, and
 * runs after each load and when a fragment-hide message arrives.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.adapter.newiheartradio.IHeartRadioBaseAdapter;
import com.galsaza.adapter.newiheartradio.IHeartRadioEpisodeAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.PodcastRadio;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.GlobalConstant;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class IHeartRadioPodcastDetail extends IHeartRadioBase {
	/**
	 * Show being displayed; its showId drives every episode request, and its title and imageUrl
	 * fill the title bar and header.
	 */
	private PodcastRadio podcast;

	private IHeartRadioEpisodeAdapter episodeAdapter;

	public TextView titleView = null;
	public Button backButton = null;
	public Button moreButton = null;

	private View headerView = null;
	private Button presetButton = null;
	private Button playButton = null;
	private ImageView headerImage = null;

	/**
	 * Shared by the list, the listener and the playback code: null until the first non-empty
	 * result, replaced by a fresh first page, grown by addAll on each later page, and reset to
	 * null when a first load returns nothing.
	 */
	private List<Episode> episodes = null;

	EpisodeItemClickListner itemClickListener = null;
	View header;

	/**
	 * Must be called before onCreateView, since initView and configurePullToRefresh read podcast
	 * only once to build the title and header.
	 */
	public void setPodcast(PodcastRadio od) {
		podcast = od;
	}

	/**
	 * Only pulling up does anything, which matches the PULL_FROM_END mode set in onResume.
	 */
	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// With nothing loaded there is no next page, so the spinner is just closed; posting
			// through the handler runs onRefreshComplete after the current refresh callback
			// returns.
			if (episodes == null || episodes.size() == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				});
				return;
			}
			// Load the next page of episodes.
			showTimedLoading(
					SkinResourcesUtils.getResourceString(
							WAApplication.instance, 0,
							"iheartradio_Loading____"), true, 5* DateUtils.SECOND_IN_MILLIS);
			if(episodesListener == null) {
				episodesListener = new PodcastEpisodesListener();
			}

			// The offset is the count already loaded, so with 50 episodes shown the request asks
			// for items 50 through 99; true marks the result as a page to append.
			int stationNum = episodes != null ? episodes.size() : 0;
			IHeartRadioRequestAction.getPodcastEpisodes(podcast.showId, stationNum,
					50, true, episodesListener);
		}

	};
	/**
	 * Created lazily and reused for both the first load and later pages; the bLoadMore flag it
	 * receives tells the two apart.
	 */
	PodcastEpisodesListener episodesListener = null;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cview is kept across view re-creation, so inflating and wiring happen once and a
		// fragment coming back keeps its list and listeners.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_niheartradio_podcast_detail, null);
			// initView has to run before bindSlots, which attaches listeners to the buttons and
			// adapter created in initView and configurePullToRefresh.
			initView();
			bindSlots();
			initUtils();
			this.initPageView(cview);
		}
		return cview;
	}

	@Override
	public void initView() {
		header = cview.findViewById(R.id.vheader);
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDividerHeight(0);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
		moreButton.setVisibility(View.VISIBLE);
		if (podcast != null) {
			titleView.setText(podcast.title.toUpperCase());
		}

		configurePullToRefresh();

		// The adapter starts empty; PodcastEpisodesListener fills it through setEpisodes.
		episodeAdapter = new IHeartRadioEpisodeAdapter();
		listView.setAdapter(episodeAdapter);
	}

	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IHeartRadioSearch en = new IHeartRadioSearch();
				en.setItemInfo(itemInfo);
				replaceFragment(itemInfo.getHostActivity(), itemInfo.getContainerId(), en, true);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTabUtils.popBackStack2(itemInfo.getHostActivity());
			}
		});

		// playButton and presetButton come from the header, which exists only when podcast was set
		// at the time initView ran.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				togglePlayback();
			}
		});

		presetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presetPodcast();
			}
		});

		if (itemClickListener == null) {
			itemClickListener = new EpisodeItemClickListner();
		}
		episodeAdapter.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Stores the episode as an AlarmContextItem that holds a createStation URL built from the
	 * episode's showId and episodeId, keyed by the episode title. The item is applied only when
	 * the host is AlarmMusicSelectActivity; otherwise nothing happens.
	 */
	private void selectEpisodeForAlarm(Episode episode) {
		if (episode != null) {
			IHeartRadioAlbumInfo info = new IHeartRadioAlbumInfo();
			info.createStationUrl = String
					.format("https://api2.iheart.com/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
							episode.showId, episode.episodeId);
			AlarmContextItem item = new AlarmContextItem(
					"iHeartRadio", info);
			item.setKey(episode.title);
			if (itemInfo.getHostActivity() instanceof AlarmMusicSelectActivity) {
				((AlarmMusicSelectActivity) itemInfo.getHostActivity()).applyAlarmContext(item);
			}
		}
	}

	@Override
	public void initUtils() {

	}

	private void configurePullToRefresh() {
		if (podcast != null) {
			headerView = LayoutInflater.from(itemInfo.getHostActivity()).inflate(
					R.layout.iheartradio_header_layout, null);
			// The header row's width comes from WAApplication.instance.scanCount and its height
			// from the width_150 dimension.
			headerView.setLayoutParams(new AbsListView.LayoutParams(
					WAApplication.instance.scanCount, resources
							.getDimensionPixelOffset(R.dimen.width_150)));

			headerImage = (ImageView) headerView
					.findViewById(R.id.vcontent_header_img);
			presetButton = (Button) headerView.findViewById(R.id.vpreset);
			playButton = (Button) headerView.findViewById(R.id.vplay);

			// With the preset button hidden, the play button moves to the right edge with a
			// width_40 margin so the header keeps no empty slot.
			if (GlobalConstant.hidePreset || bAlarmMode) {
				presetButton.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playButton
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = resources
						.getDimensionPixelSize(R.dimen.width_40);
				playButton.setLayoutParams(params);
			}

			// The header is added before initView sets the adapter; on older Android releases
			// ListView accepts header views only before setAdapter.
			listView.getRefreshableView().addHeaderView(headerView);

			loadHeaderImage();
		}
	}

	private void loadHeaderImage() {
		String url = podcast.imageUrl;

		loadImage(headerImage, url);
	}

	/**
	 * Builds a PresetModeItem from the podcast title and a createStation URL with an empty episode
	 * id, sets stationId to "iHeartRadio", and hands it to PubPresetFuc.doPresetRadios.
	 */
	private void presetPodcast() {
		if (podcast != null) {
			PresetModeItem item = new PresetModeItem();

			item.activity = itemInfo.getHostActivity();
			item.view = cview;

			item.createdAt = 0;
			item.imageUrl = String
					.format("https://api2.iheart.com/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
							podcast.showId, "");

			item.name = podcast.title;
			item.type = 0;
			item.position = 0;
			item.source = "";
			item.albums = null;

			item.songId = podcast.title;
			item.stationId = "iHeartRadio";
			item.subtitle = null;
			item.extra = null;
			item.enabled = false;

			PubPresetFuc puF = new PubPresetFuc();
			puF.doPresetRadios(item);

		}
	}

	/**
	 * The play button acts in two ways: when one of the listed episodes is the device's current
	 * track, it steps the device's play state; otherwise it starts the first episode in the list.
	 */
	private void togglePlayback() {
		DeviceItem master = WAApplication.instance.currentDevice;

		if (master != null) {
			DeviceInfoExt ext = master.deviceInfoExt;

			boolean bPlaying = refreshPlayingState(episodes);
			if (bPlaying) {
				String state = ext.getPlayStatus();
		        
				// STOPPED and PAUSED_PLAYBACK both go to PLAYING, and PLAYING goes to
				// PAUSED_PLAYBACK; any other state is written back unchanged. The new state is
				// stored locally and drawn at once rather than waiting for the device to report
				// it.
				if (state.equals("STOPPED")) {
					WAApplication.instance.getDlnaServiceProvider().play();
					state = "PLAYING";
				} else if (state.equals("PLAYING")) {
					WAApplication.instance.getDlnaServiceProvider().pause();
					state = "PAUSED_PLAYBACK";
				} else if (state.equals("PAUSED_PLAYBACK")) {
					WAApplication.instance.getDlnaServiceProvider().play();
					state = "PLAYING";
				}

				ext.setPlayStatus(state);
				updatePlayButton(state);
			} else {
				if (episodes != null && episodes.size() != 0) {
					NIHeartRadioGetUserInfoItem userInfoItem = IHeartRadioSharedPreference
							.getInstance().loadUserInfoFromDevice();
					// An explicitContent value of "0" blocks playback and shows a dialog instead.
					if(userInfoItem != null && userInfoItem.explicitContent.equals("0")) {
						showExplicitContentDialog();
						return;
					}
					
					Episode episode =episodes.get(0);
					
					// The queue item holds a createStation URL for the show starting at this
					// episode, with loaded and available set to false and a single empty
					// AlbumInfo; the page loading indicator stays up after the push.
					SourceItemBase item = new SourceItemBase();
					item.name = episode.showName;
					item.source = "iHeartRadio";
					item.searchUrl = String
							.format("https://api2.iheart.com/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
									episode.showId, episode.episodeId);
					item.loaded = false;
					item.quality = "0";
					item.available = false;

					List<AlbumInfo> albums = Arrays.asList(new AlbumInfo());
					MusicPushHelper.pushPlayQueue(item, albums, 0);
					showPageLoading(true);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first page is requested only when a podcast is set and nothing is loaded yet, so a
		// fragment restored with its episodes does not fetch again; false marks the result as a
		// replacement rather than a page to append.
		if(podcast != null && (episodes == null || episodes.size() == 0) ) {
			showTimedLoading(
					SkinResourcesUtils.getResourceString(
							WAApplication.instance, 0,
							"iheartradio_Loading____"), true, 5* DateUtils.SECOND_IN_MILLIS);
			if(episodesListener == null) {
				episodesListener = new PodcastEpisodesListener();
			}
			 
			IHeartRadioRequestAction.getPodcastEpisodes(podcast.showId,
						0, 50, false, episodesListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		listView.setJustScrolling(false);
		// Resets the list to pull-up paging each time the page shows, undoing the BOTH mode and
		// the scrolling flag that onError sets.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
	}

	class PodcastEpisodesListener implements IHeartRadioRequestAction.IHeartRadioListener<Episode> {
		@Override
		public void onResult(List<Episode> episodes, boolean bLoadMore) {
			// Later pages are appended to the existing list; an empty page adds nothing but still
			// closes the refresh spinner below.
			if(bLoadMore) {
				if(episodes != null && episodes.size() != 0) {
					IHeartRadioPodcastDetail.this.episodes.addAll(episodes);
				}
			} else {
				// A first load replaces the list; with no results the list becomes null and the
				// empty-state message shows.
				if (episodes != null && episodes.size() != 0) {
					showEmptyState(cview, false, null);
					IHeartRadioPodcastDetail.this.episodes = episodes;
				} else {
					IHeartRadioPodcastDetail.this.episodes = null;
					showEmptyState(
							cview,
							true,
							SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
									"iheartradio_No_results"));
				}
			}
			// These steps run for every result: close the spinner, give the adapter the current
			// list, update the play button and hide the loading dialog.
			listView.onRefreshComplete();
			episodeAdapter.setEpisodes(IHeartRadioPodcastDetail.this.episodes);
			refreshPlayingState(IHeartRadioPodcastDetail.this.episodes);
			WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
		}

		@Override
		public void onError(Throwable error) {
			// The empty state is shown only when nothing was loaded before, so a failed later page
			// leaves the shown episodes in place; the failure toast appears either way.
			if(IHeartRadioPodcastDetail.this.episodes == null || IHeartRadioPodcastDetail.this.episodes.size() == 0) {
				IHeartRadioPodcastDetail.this.episodes = null;
				episodeAdapter.setEpisodes((List<Episode>)null);
				
				showEmptyState(cview, true,
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
								"iheartradio_No_results"));
			}

			WAApplication.instance.showToast(
					itemInfo.getHostActivity(),
					true,
					SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
							"iheartradio_Fail"));
			listView.onRefreshComplete();
			WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
			listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
		}
	}
	
	/**
	 * An episode counts as playing only if the device's source is iHeartRadio, its album info is
	 * an IHeartRadioAlbumInfo, and showId, episodeId, title and album name all match. episodeId is
	 * compared as text, so an album info episodeId of 123 matches the string "123".
	 */
	protected boolean isEpisodePlaying(Episode epi) {
		DeviceItem master = WAApplication.instance.currentDevice;
		if(master == null) {
			return false;
		}
		
		DeviceInfoExt ext = master.deviceInfoExt;
		boolean isIHeartRadio = IPlayQueueTypeImpl.isIHeartRadio(ext
				.getSourceName());
		if (!isIHeartRadio) {
			return false;
		}
		
		boolean bContain = false;
		if (isIHeartRadio) {
			IHeartRadioAlbumInfo iheartAlbumInfo = null;
			if (ext.albumInfo instanceof IHeartRadioAlbumInfo) {
				iheartAlbumInfo = (IHeartRadioAlbumInfo) ext.albumInfo;
			}
			
			if(iheartAlbumInfo != null && epi.showId.equals(iheartAlbumInfo.showId)
					&& epi.episodeId.equals("" + iheartAlbumInfo.episodeId)
					&& epi.title.equals(iheartAlbumInfo.title)
					&& epi.showName.equals(iheartAlbumInfo.album)) {
				bContain = true;
			}
		}
		
		return bContain;
	}

	/**
	 * Maps the three known play states to an icon; any other state leaves the button unchanged.
	 */
	private void updatePlayButton(String state) {
		if (state.equals("STOPPED")) {
			playButton
					.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		} else if (state.equals("PLAYING")) {
			playButton
					.setBackgroundResource(R.drawable.select_icon_mymusic_play);
		} else if (state.equals("PAUSED_PLAYBACK")) {
			playButton
					.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
	}

	/**
	 * Returns true as soon as one listed episode matches the device's current track, after drawing
	 * the button for the device's play state. A null or empty list draws the STOPPED look and
	 * returns false; a list with no match leaves the button as it was.
	 */
	private boolean refreshPlayingState(List<Episode> paramEpisodes) {
		DeviceItem master = WAApplication.instance.currentDevice;
		if (master == null) {
			return false;
		}

		DeviceInfoExt ext = master.deviceInfoExt;
		// This check only looks for "iHeartRadio" inside the source name, while isEpisodePlaying
		// asks IPlayQueueTypeImpl.
		boolean isIHeartRadio = ext.getSourceName().contains("iHeartRadio");
		if (!isIHeartRadio) {
			return false;
		}

		if (paramEpisodes == null || paramEpisodes.size() == 0) {
			updatePlayButton("STOPPED");
		} else {
			for (int i = 0; i < paramEpisodes.size(); i++) {
				Episode episode = paramEpisodes.get(i);
				if (isEpisodePlaying(episode)) {
					updatePlayButton(ext.getPlayStatus());
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			MessageMenuObject messageObject = (MessageMenuObject) data;
			if (messageObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (episodeAdapter != null) {
							episodeAdapter.notifyDataSetChanged();
							refreshPlayingState(episodes);
						}
					}
				});
			}
		}
	}
	
	 class EpisodeItemClickListner implements
		IHeartRadioBaseAdapter.OnItemClickListener<Episode> {
			@Override
			public void onItemClick4(int index,List<Episode> adapter) {
				if(bAlarmMode) {
					selectEpisodeForAlarm(adapter.get(index));
				} else {	
						NIHeartRadioGetUserInfoItem userInfoItem = IHeartRadioSharedPreference
						.getInstance().loadUserInfoFromDevice();
						if (userInfoItem != null && userInfoItem.explicitContent.equals("0")) {
							showExplicitContentDialog();
						} else {
							Episode episode = adapter.get(index);
							if(episode == null) {
								return;
							}
							
							if(isEpisodePlaying(episode)) {
								showPageLoading(false);
								return;
							}
							
							if (episode != null) {
								SourceItemBase item = new SourceItemBase();
								item.name = episode.showName;
								item.source = "iHeartRadio";
								item.searchUrl = String
										.format("https://api2.iheart.com/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
												episode.showId, episode.episodeId);
								item.loaded = false;
								item.quality = "0";
								item.available = false;
	
								List<AlbumInfo> albums = Arrays.asList(new AlbumInfo());
								MusicPushHelper.pushPlayQueue(item, albums, 0);
								showPageLoading(true);
							}
						}
				}
			}
	 }
}
