/*
 * Shows the track list of a USB disk play queue. The tracks come either from setTrackList or saved
 * state, or, when none were given, from the current queue fetched through DlnaServiceProvider,
 * with each fetched track tagged "USBDiskQueue". The root view is inflated once and reused, and
 * initView, bindSlots and initUtils run again on each onCreateView. Tapping a row asks
 * MusicPushHelper to play that index of the "USBDiskQueue" queue. Tapping a row's option button
 * opens a song options dialog set up for that track. Results from background callbacks reach the
 * adapter through a Handler.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.FontManager;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class FragTabMusicUSBFolder extends FragTabLocBase implements IInitView {
	/**
	 * Kept across view recreation; onCreateView detaches it from any old parent before returning
	 * it again.
	 */
	View rootView;
	ListView listView;
	AlbumInfoAdapter adapter;
	View headerView;
	private Button backButton, moreButton;
	TextView titleView = null;

	/**
	 * Null means no list was handed in, so onActivityCreated fetches the queue from the device
	 * instead.
	 */
	List<AlbumInfo> trackList = null;

	public void setTrackList(List<AlbumInfo> trackList) {
		this.trackList = trackList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The key matches the one written in onSaveInstanceState; the stored value may be
			// null.
			trackList = (List<AlbumInfo>) savedInstanceState.getSerializable("trackList");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so a reused root is removed from its old container
		// first; adding it elsewhere while still attached throws IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		// initView must run before bindSlots, because it creates the adapter and the buttons that
		// bindSlots attaches listeners to.
		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter exists here because onCreateView has already run initView.
		if (trackList != null) {
			adapter.setAlbums(trackList);
			adapter.notifyDataSetChanged();
		} else {
			loadCurrentQueue();
		}
	}
	
	/**
	 * With no provider, nothing is fetched and no loading indicator is shown; otherwise the
	 * indicator is shown first and hidden on every outcome.
	 */
	private void loadCurrentQueue() {
		DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
		if (provider != null) {
			WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Loading____"));
			provider.fetchCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
				@Override
				public void onFailure(Throwable errorMessage) {
					// On failure only the indicator is hidden; the list keeps whatever it showed
					// before.
					handler.post(new Runnable() {
						public void run() {
							WAApplication.instance.showLoading(getActivity(), false, null);
						}
					});
				}

				@Override
				public void onSuccess(SourceCurrentQueueItem queueItem) {
					final List<AlbumInfo> tracks = queueItem.tracks;
					// An empty or missing queue hides the loading indicator and returns.
					if (tracks == null || tracks.size() == 0) {
						handler.post(new Runnable() {
							public void run() {
								WAApplication.instance.showLoading(getActivity(), false, null);
							}
						});
						return;
					}

					// Each fetched track is tagged with the same source name that the row tap uses
					// with playQueueIndex.
					for (AlbumInfo track : tracks) {
						track.sourceType = "USBDiskQueue";
					}

					// Setting the albums, the refresh and hiding of the indicator are posted to
					// the main thread.
					handler.post(new Runnable() {
						public void run() {
							adapter.setAlbums(tracks);
							adapter.notifyDataSetChanged();
							WAApplication.instance.showLoading(getActivity(), false, null);
						}
					});
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private Resources resources = null;

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		headerView = rootView.findViewById(R.id.vheader);
		listView = (ListView) rootView.findViewById(R.id.vlist);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);

		initPageView(rootView);

		adapter = new AlbumInfoAdapter(getActivity());
		adapter.setViewMoreType(AlbumInfoAdapter.ViewMoreType.TYPE_INVISIBLE);
		listView.setAdapter(adapter);

		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		// The header always shows the USB disk label, whatever the source of the tracks.
		titleView.setText(SkinResourcesUtils.resolveString("mymusic_USB_Disk").toUpperCase());
	}

	@Override
	public void optionDel() {
		super.optionDel();
		adapter.getAlbums().remove(dlgSongOptions.selectedIndex);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTabUtils.popBackStack2(FragTabMusicUSBFolder.this.getActivity());
			}
		});

		adapter.setOnAlbumItemClickListener(new AlbumInfoAdapter.OnAlbumItemClickListener() {
			@Override
			public void onItemClick(int position, List<AlbumInfo> list) {
				setAlbumInfos(list, position);
				// Delete is turned off in the dialog for this queue view, and the singer option is
				// turned on.
				setDelOption(false);
				setFavoriteOption();
				setSingerOption(true);
				// The album option is offered only when the album name has text besides spaces;
				// for example, an album of "  " trims to length 0 and turns the option off.
				if (list.get(position).album==null || list.get(position).album.trim().length() == 0) {
					setAlbumOption(false);
				} else {
					setAlbumOption(true);
				}
				showDlg(listView);
			}
		});
		
		adapter.setOnAdapterItemClickListener(new AlbumInfoAdapter.OnAdapterItemClickListener() {
			@Override
			public void onItemClick(int position, List<AlbumInfo> list) {
				// The tapped row's position is passed as the queue index.
				MusicPushHelper.playQueueIndex("USBDiskQueue", position);
				FragTabMusicUSBFolder.this.withWaiting3sShowing();
			}
		});
	}

	@Override
	public void initUtils() {
		FontManager.applyFont((ViewGroup) rootView);
		noOp();
	}

	private void noOp() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Tracks fetched by loadCurrentQueue go only into the adapter, not into trackList, so a
		// restored instance fetches the queue again.
		outState.putSerializable("trackList", (Serializable) trackList);
	}

	Handler handler = new Handler();

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// When a fragment-hide menu message arrives, the list is redrawn on the handler's thread,
		// provided the adapter has been created.
		if (data != null && data instanceof MessageMenuObject) {
			MessageMenuObject message = (MessageMenuObject) data;
			if (message.getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE)) {
				if (handler != null)
					handler.post(new Runnable() {
						public void run() {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
			}
		}
	}
}
