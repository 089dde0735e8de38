/*
 * Shows one Deezer album's tracks in a pull-to-refresh list under a square header with the cover,
 * the track count, the total duration and the linked entry in album.album. The entry arrives
 * through setAlbum before the view is built. When the adapter holds no tracks, onResume fetches
 * the full entry with DeezerRequestAction.getEntry. Both that call's direct return and the
 * listener's callbacks go through applyAlbumResult, which fills the adapter and header and syncs
 * the play button. Tapping a track pushes a play queue from the tapped index, and the play button
 * either toggles the device's playback or queues the album.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerTrackAdapter1;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerAlbumDetail extends FragDeezerBase {
	
	private TextView titleView;
	View headerView;
	
	private Button backButton;
	private Button moreButton;
	private Button playButton;
	
	private ImageView albumImage = null;
	private String albumImageUrl = "";
	private TextView albumInfoView = null;
	private RelativeLayout artistLayout = null;
	private RoundImageView artistImage = null;
	private String artistImageUrl = "";
	private TextView artistNameView = null;
	
	private DeezerEntry album = null;
	private DeezerTrackAdapter1 trackAdapter = null;
	
	/**
	 * A new entry replaces the current one only when its summary differs, so setting the same
	 * album again keeps any tracks already loaded. A null entry is ignored.
	 */
	public void setAlbum(DeezerEntry entry) {
		if (entry != null) {
			if (album == null || !album.summary.equals(entry.summary)) {
				album = entry;
			}
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and cview is reused afterwards, so the list, adapter and
        // listeners survive re-creation. initView must run before bindSlots, because bindSlots
        // uses the buttons and trackAdapter that initView creates.
        if (null == cview) {
        	cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
        	initView();
        	bindSlots();
        	initUtils();
        }
        
		return cview;
    }
	
	@Override
	public void initView() {
		headerView = cview.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		
    	titleView = (TextView) cview.findViewById(R.id.vtitle);
    	// The title is taken from the entry held at view creation, upper-cased, and is empty if
    	// setAlbum was never called.
    	titleView.setText(album == null ? "" :album.title.toUpperCase());
    	
    	
    	backButton = (Button) cview.findViewById(R.id.vback);
    	moreButton = (Button) cview.findViewById(R.id.vmore);
    	moreButton.setVisibility(View.VISIBLE);
    	
    	initPageView(cview);
    	
    	moreButton.setBackgroundResource(R.drawable.select_icon_more);

		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		
		trackAdapter = new DeezerTrackAdapter1();
		listView.setAdapter(trackAdapter);
		
		// Tracks are prefilled when the entry given to setAlbum already carries them. Otherwise
		// the adapter stays empty and onResume loads them.
		if (album != null && album.content != null && album.content.entries != null && album.content.entries.size() > 0) {
			trackAdapter.setEntries(album.content.entries);
		}
		
		// This must come after listView is assigned, because initHeader adds the header view to
		// it.
		initHeader();
	}
	
	private void initHeader() {
		View albumHeader = LayoutInflater.from(getActivity()).inflate(R.layout.deezer_album_header, null);
		// The header is square: WAApplication.instance.scanCount is used for both its width and
		// its height.
		android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount);
		albumHeader.setLayoutParams(params);
		
		albumImage = (ImageView) albumHeader.findViewById(R.id.album_image);
		albumInfoView = (TextView) albumHeader.findViewById(R.id.album_info);
		artistLayout = (RelativeLayout) albumHeader.findViewById(R.id.artist_layout);
		artistImage = (RoundImageView) albumHeader.findViewById(R.id.artist_image);
		artistNameView = (TextView) albumHeader.findViewById(R.id.artist_name);
		playButton = (Button) albumHeader.findViewById(R.id.vplay);
		
		// The play button found here gets its listener in bindSlots, which runs after initView, so
		// playButton is already set by then.
		artistLayout.setOnClickListener(clickListener);
		
		listView.getRefreshableView().addHeaderView(albumHeader);
		
		updateHeader(album);
	}
	
	/**
	 * Does nothing for a null entry. When album.album is null, the artist name is hidden, but an
	 * artist image loaded earlier is not cleared.
	 */
	private void updateHeader(DeezerEntry album) {
		if (album == null)
			return;
		
		albumInfoView.setText(buildInfoText(album));
		albumImageUrl = DeezerEntry.pickCoverUrl(album.images);
		loadCoverImage(albumImage, albumImageUrl);
		
		if (album.album != null) {
			artistImageUrl = DeezerEntry.pickCoverUrl(album.album.images);
			loadCoverImage(artistImage, artistImageUrl);
			artistNameView.setText(album.album.title);
			artistNameView.setVisibility(View.VISIBLE);
		} else {
			artistNameView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns an empty string when there are no tracks. For example, 12 tracks totalling 2700 s
	 * give "12 <Tracks text> · 00:45:00". Null tracks add no duration but are still counted in
	 * trackCount.
	 */
	private String buildInfoText(DeezerEntry album) {
		String text = "";
		
		if (album == null || album.content == null || album.content.entries == null || album.content.entries.size() == 0) {
			return text;
		}
		
		int trackCount = album.content.entries.size();
		// The sum of the track durations, which formatDuration reads as seconds.
		int duration = 0;
		for (int i = 0; i < album.content.entries.size(); i++) {
			DeezerEntry track = album.content.entries.get(i);
			if (track != null) {
				duration += track.duration;
			}
		}
		
		String durationText = formatDuration(duration);
		
		text = trackCount +
				" " +
				SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Tracks") +
				" \u00b7 " +
				durationText;
		
		return text;
	}
	
	/**
	 * Splits the value into hours, minutes and seconds, each padded to two digits, and always
	 * includes an hours field. For example, 3725 gives hour 1, (125)/60 = 2 minutes and 5 seconds,
	 * so "01:02:05", while 45 gives "00:00:45". An hour count of 100 or more prints three or more
	 * digits.
	 */
	public static String formatDuration(long seconds) {
		long hour = seconds / 3600;
		long mins = (seconds % 3600) / 60;
		long secs = seconds % 60;
		
		String duration = "";
		if (hour <= 0) {
			duration = "00:" + (mins < 10 ? "0" : "") + mins + ":" + (secs < 10 ? "0" : "") + secs;
		} else {
			duration = (hour < 10 ? "0" : "") + hour + ":" + (mins < 10 ? "0" : "") + mins + ":" + (secs < 10 ? "0" : "") + secs; 
		}
		return duration;
	}
	
	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
    	moreButton.setOnClickListener(clickListener);
    	
    	// playButton comes from the list header built in initView, so it is set by the time this
    	// runs.
    	if (playButton != null) {
    		playButton.setOnClickListener(clickListener);
    	}
    	
    	// A track with null items only shows the unavailable toast. Otherwise the queue is pushed
    	// with the album's title, the source "Deezer" and the album's summary as searchUrl,
    	// starting at the tapped index.
    	trackAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {

			@Override
			public void onItemClick(int index, List<DeezerEntry> entries) {
				if (entries.get(index) != null) {
					DeezerEntry entry = entries.get(index);
					if (entry.items == null) {
						WAApplication.instance.showToast(getActivity(), true,
								SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
						return;
					}

					SourceItemBase sourceItemBase = new SourceItemBase();
					sourceItemBase.name = album.title;
					sourceItemBase.source = "Deezer";
					sourceItemBase.searchUrl = album.summary;

					// One blank AlbumInfo is added per entry, so the list is as long as the track
					// list and index falls within it.
					List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
					for (int i = 0; i < entries.size(); i++) {
						albums.add(new AlbumInfo());
					}
					MusicPushHelper.pushPlayQueue(sourceItemBase, albums, index);

					showDefaultLoading(true);
				}
			}
    		
    	});
    	
    	// Builds the options dialog for one track. Its AlbumInfo takes the cover from the album's
    	// images, option 6 is enabled, the child options are applied and the favourite state is
    	// checked. A track with null items has option 5 set up but then disabled.
    	trackAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {

			@Override
			public void onItemMoreClick(int index, List<DeezerEntry> entries) {
				if (entries == null || entries.get(index) == null)
					return;
				
				DeezerEntry entry = entries.get(index);
				
				AlbumInfo entryInfo = DeezerAlbumInfo.fromEntry(entry);
				entryInfo.albumArtUri = DeezerEntry.pickCoverUrl(album.images);
				
				List<AlbumInfo> infos = Arrays.asList(entryInfo);
				setAlbumInfos(infos, 0);
				setOptionsEnabled(true, 6);
				updateOptionsFromEntries(entry.children);
				
				checkFavoriteStatus(entries, index);
				
				if (entry.items == null) {
					setOptionsEnabled(true, 5);
					setOptionEnabled(5, false);
				} else {
					refreshOptionsState();
				}
				
				showDlg(cview);
			}
    		
    	});
	}
	
	@Override
	protected void showEntryOptions(List<DeezerEntry> entries, int index) {
		if (entries == null || entries.get(index) == null)
			return;
		
		DeezerEntry entry = entries.get(index);
		
		AlbumInfo entryInfo = DeezerAlbumInfo.fromEntry(entry);
		entryInfo.albumArtUri = DeezerEntry.pickCoverUrl(album.images);
		setAlbumInfos(Arrays.asList(entryInfo), 0);
		updateOptionsFromEntries(entry.children);
		
		showDlg(cview);
	}
	
	/**
	 * STOPPED and PAUSED_PLAYBACK both show the pause drawable, and PLAYING shows the play
	 * drawable. Any other status leaves the background unchanged.
	 */
	private void updatePlayButton(String status) {
		if (playButton != null) {
			if (status.equals("STOPPED")) {
				playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
			} else if (status.equals("PLAYING")) {
				playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
			} else if (status.equals("PAUSED_PLAYBACK")) {
				playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		    }
	    }
	}
	
	/**
	 * Does nothing without a current device. If a listed track is playing, the status cycles:
	 * STOPPED goes to play, PLAYING to pause and PAUSED_PLAYBACK to play. Otherwise the album is
	 * queued from index 0 with a single placeholder AlbumInfo.
	 */
	private void togglePlayback() {
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device == null)
			return;
		
		DeviceInfoExt playInfo = device.deviceInfoExt;
		
		List<DeezerEntry> entries = trackAdapter.getEntries();

		// Besides the test, isAlbumPlaying also resets the button's drawable when there are no
		// tracks, and syncs it to the device status when a track matches.
		if (isAlbumPlaying(entries)) {
			String status = playInfo.getPlayStatus();
			if (status.equals("STOPPED")) {
				WAApplication.instance.getDlnaServiceProvider().play();
				status = "PLAYING";
			} else if (status.equals("PLAYING")) {
				WAApplication.instance.getDlnaServiceProvider().pause();
				status = "PAUSED_PLAYBACK";
			} else if (status.equals("PAUSED_PLAYBACK")) {
				WAApplication.instance.getDlnaServiceProvider().play();
				status = "PLAYING";
			}
			
			// The new status is written to deviceInfoExt at once, so the button and later toggles
			// use it. An unrecognised status is written back unchanged.
			playInfo.setPlayStatus(status);
			updatePlayButton(status);
		} else if (entries != null && entries.size() != 0) {
			// Only the first track's availability is checked before queuing.
			if (entries.get(0).items == null) {
				WAApplication.instance.showToast(getActivity(), true,
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
				return;
			}

			SourceItemBase sourceItemBase = new SourceItemBase();
			sourceItemBase.name = album.title;
			sourceItemBase.source = "Deezer";
			sourceItemBase.searchUrl = album.summary;
			MusicPushHelper.pushPlayQueue(sourceItemBase, Arrays.asList(new AlbumInfo()), 0);

			showDefaultLoading(true);
		}
	}
	
	/**
	 * Returns false when there is no device or the source name lacks "Deezer", and in both cases
	 * leaves the button alone. An empty list resets the button to the STOPPED drawable. The method
	 * stops at the first matching track and sets the button from the device status; when no track
	 * matches, the button is left as it was.
	 */
	private boolean isAlbumPlaying(List<DeezerEntry> entries) {
		DeviceItem device = WAApplication.instance.currentDevice;
    	if (device == null) {
    		return false;
    	}
    	
    	DeviceInfoExt playInfo = device.deviceInfoExt;
    	
    	String sourceName = playInfo.getSourceName();
    	if (sourceName == null || !sourceName.contains("Deezer"))
    		return false;
    	
    	if (entries == null || entries.size() == 0) {
			updatePlayButton("STOPPED");
    		return false;
		}
    	
    	for (int i = 0; i < entries.size(); i++) {
			if (isEntryPlaying(entries.get(i))) {
				String status = playInfo.getPlayStatus();
				updatePlayButton(status);
				return true;
			}
		}
    	
    	return false;
	}
	
	// Matches the entry against the Deezer track currently playing on the device
	protected boolean isEntryPlaying(DeezerEntry entry) {
		DeviceItem device = WAApplication.instance.currentDevice;
    	if (device == null) {
    		return false;
    	}
    	
    	DeviceInfoExt playInfo = device.deviceInfoExt;
    	
    	String sourceName = playInfo.getSourceName();
    	if (sourceName == null || !sourceName.contains("Deezer"))
    		return false;
    	
    	if (!(playInfo.albumInfo instanceof DeezerAlbumInfo)) {
    		return false;
    	}
    	
    	DeezerAlbumInfo playItem = (DeezerAlbumInfo) playInfo.albumInfo;
    	
    	// The key test is a substring check against the song id turned into text. The entry's
    	// linked album title is compared with the playing item's artist field.
    	return entry != null &&
    			entry.key.contains("" + playItem.songId) &&
    			entry.title.equals(playItem.title) &&
    			entry.album != null &&
    			entry.album.title.equals(playItem.artist);
	}
	
	/**
	 * Shows the options dialog for the whole entry, with options 5, 6 and 7 disabled, and does not
	 * start playback. It returns without showing anything when the entry has no children.
	 */
	private void playAlbum(DeezerEntry entry) {
		if (entry == null || entry.children == null || entry.children.size() == 0) {
			return;
		}
		
		AlbumInfo entryInfo = DeezerAlbumInfo.fromEntry(entry);
		
		List<AlbumInfo> infos = Arrays.asList(entryInfo);
		setAlbumInfos(infos, 0);
		updateOptionsFromEntries(entry.children);
		setOptionsEnabled(false, 5, 6, 7);
		
		showDlg(cview);
	}
	
	@Override
	public void initUtils() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogsUtil.logVerbose("Deezer", "onResume....");
		
		// The load runs only while the adapter is empty. The listener is created once and reused,
		// so its retry count carries over between loads. The loading message times out after 15 *
		// 1000 ms.
		if (album != null) {
			if (trackAdapter.getEntries() == null || trackAdapter.getEntries().size() == 0) {
				if (albumEntryListener == null) {
					albumEntryListener = new AlbumEntryListener();
				}
				showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15 * 1000L);
				// flag true marks the direct return: a null or trackless value here leaves the
				// loading message up for the listener path to close.
				applyAlbumResult(DeezerRequestAction.getEntry(album.summary, albumEntryListener), true);
			}
		}
	}
	
	/**
	 * This is a field initializer, so the listener already exists when bindSlots runs from
	 * onCreateView.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} 
			else if (v == moreButton) {
				playAlbum(album);
			} 
			else if (v == artistLayout) {
				// Opens the artist page for the linked entry in the vfrag container; it does
				// nothing when there is no linked entry.
				if (album == null || album.album == null) {
					return;
				}
				
				FragDeezerArtistDetail fragment = new FragDeezerArtistDetail();
				fragment.setArtistEntry(album.album);
				replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
			else if (v == playButton) {
				togglePlayback();
			}
		}
	};
	
	AlbumEntryListener albumEntryListener = null;

	/**
	 * flag is true for getEntry's direct return and false for listener results. A null or
	 * trackless result hides the loading indicator only when it comes from the listener.
	 */
	private void applyAlbumResult(DeezerEntry album, boolean flag) {
		boolean hasData = false;
		if (album == null) {
			if (!flag)
				WAApplication.instance.showLoading(getActivity(), false, null);
			return;
		}
		
		if (album.content != null && album.content.entries != null && album.content.entries.size() > 0) {
			hasData = true;
		}
		
		if (!hasData) {
			if (!flag)
				WAApplication.instance.showLoading(getActivity(), false, null);
			return;
		}
		
		// The fetched entry replaces the stored one, so later queue pushes and option dialogs use
		// its title, summary and images.
		this.album = album;
		trackAdapter.setEntries(album.content.entries);
		updateHeader(album);
		WAApplication.instance.showLoading(getActivity(), false, null);
		
		// Called only to sync the play button with the device; the boolean result is not used.
		isAlbumPlaying(album.content.entries);
	}
	
	class AlbumEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		/**
		 * The count is reset only by a successful non-null result, so it is shared across requests
		 * made with this listener.
		 */
		private int retryCount = 0;
		
		@Override
		public void onSuccess(DeezerEntry entry) {
			// A null success is ignored, which leaves the loading indicator to its own timeout.
			if (entry != null) {
				retryCount = 0;
				
				applyAlbumResult(entry, false);
			}
		}

		@Override
		public void onError(Throwable err) {
			// retry up to three times before giving up
			retryCount++;
			// Failures 1 to 3 re-request the summary, so up to four requests are made; the fourth
			// failure gives up. Because the count is not reset on giving up, a later error fails
			// at once unless a success came in between.
			if (retryCount <= 3) {
				DeezerRequestAction.getEntry(album.summary, this);
			} else {
				WAApplication.instance.showLoading(getActivity(), false, null);
				
				LogsUtil.logVerbose("Deezer", "FragDeezerAlbumDetail中获取AlbumDetail失败次数超过3次");
				requestDeezerUserInfo(null);
			}
		}
		
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		if (data instanceof MessageMenuObject) {
			MessageMenuObject obj = (MessageMenuObject) data;
			if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (trackAdapter != null) {
							trackAdapter.notifyDataSetChanged();
							isAlbumPlaying(trackAdapter.getEntries());
						}
					}
				});
			}
		}
	}

}
