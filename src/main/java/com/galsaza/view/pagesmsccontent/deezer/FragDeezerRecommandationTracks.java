/*
 * Shows a Deezer entry's tracks in a pull-to-refresh list. A tapped track pushes the whole loaded
 * list to the current device's play queue, and each row's more button opens an options dialog,
 * which can also remove a track from favorites. The first load and the pages fetched on pull-up
 * both go through TrackEntryListener and handleResult. pendingTrackId holds the id that a retry
 * re-sends. Because initView reads the fields only once, the fields must be set before
 * onCreateView.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerRecommandationTracks extends FragDeezerBase {

	private TextView titleView;
	private Button backButton;
	private Button moreButton;
	private View header;
	private DeezerEntry playlistEntry = null;
	private DeezerTrackAdapter adapter = null;

	private String urlPattern = "";
	String title = "";
	String emptyMessage = "";
	private boolean showHeader = false;
	public boolean removeOnUnfavorite = false;

	public void setPlaylistEntry(DeezerEntry entry) {
		if (entry != null) {
			if (playlistEntry == null
					|| !playlistEntry.summary.equals(entry.summary)) {
				playlistEntry = entry;
				// Each literal % in the summary is doubled, so String.format treats only the added
				// %s as a placeholder. For example, summary abc gives abc?p=%s, which page 2
				// formats as abc?p=2. A null summary becomes the text null.
				urlPattern = String.valueOf(playlistEntry.summary).replace("%", "%%") + "?p=%s";
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(
					R.layout.frag_rhapsody_listview, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		if (showHeader) {
			header = cview.findViewById(R.id.vheader);
			header.setVisibility(View.VISIBLE);
			titleView = (TextView) cview.findViewById(R.id.vtitle);
			titleView.setText(title);

			backButton = (Button) cview.findViewById(R.id.vback);

			moreButton = (Button) cview.findViewById(R.id.vmore);
			moreButton.setVisibility(View.VISIBLE);
		}

		initPageView(cview);

		listView = (PTRListView) cview.findViewById(R.id.vlist);
		// Removing the divider lets the track rows sit flush against each other.
		listView.getRefreshableView().setDivider(null);

		adapter = new DeezerTrackAdapter(this);
		listView.setAdapter(adapter);

		if (playlistEntry != null && playlistEntry.content != null
				&& playlistEntry.content.entries != null
				&& playlistEntry.content.entries.size() > 0) {
			adapter.setEntries(playlistEntry.content.entries);
		}
	}

	@Override
	public void bindSlots() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// As in the playlist grid, an empty or missing next link only stops the spinner,
				// while a present one requests that page with append true.
				if (playlistEntry != null && playlistEntry.content != null
						&& playlistEntry.content.pagination != null) {
					// 可能翻页
					if (!StringUtils.isEmpty(playlistEntry.content.pagination.next)) {
						if (trackListener == null)
							trackListener = new TrackEntryListener();
						pendingTrackId = playlistEntry.content.pagination.next;
						DeezerRequestAction.getEntryWithFlag(pendingTrackId,
								true, trackListener);
					} else
						completeRefresh();
				} else {
					completeRefresh();
				}
			}
		});

		if (showHeader) {
			if (backButton != null) {
				backButton.setOnClickListener(clickListener);
			}
			if (moreButton != null) {
				moreButton.setOnClickListener(clickListener);
			}
		}

		adapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
			@Override
			public void onItemClick(int itemPosition, List<DeezerEntry> entries) {
				// A track with null items cannot be played, so only a toast is shown.
				if (entries.get(itemPosition) != null) {
					if (entries.get(itemPosition).items == null) {
						WAApplication
								.instance
								.showToast(
										FragDeezerRecommandationTracks.this
												.getActivity(),
										true,
										SkinResourcesUtils
												.getResourceString(
														WAApplication.instance,
														0,
														"deezer_This_track_is_not_available_"));
					} else {
						// The page size comes from collection.limit when it is positive and
						// defaults to 20 otherwise. For example, position 45 with size 20 gives
						// version 45/20+1 = 3, and 45 loaded rows give count 2, plus 1 for the
						// remainder of 5, which is 3.
						int pageSize = 20;

						if (playlistEntry != null
								&& playlistEntry.content != null
								&& playlistEntry.content.collection != null
								&& playlistEntry.content.collection.limit > 0) {
							pageSize = playlistEntry.content.collection.limit;
						}
						int version = itemPosition / pageSize + 1;
						int index = itemPosition % pageSize;
						SourceItemBase siBase = new SourceItemBase();
						siBase.name = playlistEntry.title;
						siBase.source = "Deezer";
						siBase.searchUrl = String.format(urlPattern, version);

						int count = adapter.getCount() / pageSize;
						if (adapter.getCount() % pageSize != 0)
							count++;
						siBase.version = version;
						siBase.count = count;

						// The whole loaded list is pushed, not just one page, so the start
						// position is the clicked item's position in the whole list.
						List<AlbumInfo> list = new ArrayList<AlbumInfo>();
						List<DeezerEntry> entries1 = adapter.getEntries();
						for (int i = 0; i < entries1.size(); i++) {
							list.add(DeezerAlbumInfo.fromEntry(entries1.get(i)));
						}

						// The start index passed here is the item's position in the whole list.
						MusicPushHelper.pushDeviceQueue(
								WAApplication.instance.currentDevice, siBase,
								list, itemPosition);

						showDefaultLoading(true);
					}
				}
			}
		});

		adapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {
			@Override
			public void onItemMoreClick(int itemPosition, List<DeezerEntry> entries) {
				// Only the tapped entry is wrapped as a one-item album list at index 0, so the
				// dialog acts on that track alone.
				if (entries == null || entries.get(itemPosition) == null)
					return;
				DeezerEntry entry = entries.get(itemPosition);
				List<AlbumInfo> infoList = Arrays
						.asList(new AlbumInfo[] { DeezerAlbumInfo
								.fromEntry(entry) });
				setAlbumInfos(infoList, 0);
				setOptionsEnabled(true, 6, 7);
				updateOptionsFromEntries(entry.children);
				checkFavoriteStatus(entries, itemPosition);

				// Option 5 is turned off for a track without items; for any other track,
				// refreshOptionsState sets the option states.
				if (entry.items == null) {
					// 灰掉start
					setOptionsEnabled(true, new int[] { 5 });
					setOptionEnabled(5, false);
				} else {
					refreshOptionsState();
				}

				showDlg(cview);
			}
		});
	}

	/**
	 * The listener is created by a field initializer, so it already exists when bindSlots attaches
	 * it during onCreateView.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(FragDeezerRecommandationTracks.this
						.getActivity());
			} else if (v == moreButton) {
				FragDeezerSearch fragment = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(
						FragDeezerRecommandationTracks.this.getActivity(),
						R.id.vfrag, fragment, true);
			}
		}
	};

	private void completeRefresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	public void initUtils() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only pull-up is enabled, which matches the empty pull-down callback.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setJustScrolling(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogsUtil.logVerbose("Deezer", "onResume....");
		// The list is fetched only when the adapter is empty. Unlike the playlist grid, the value
		// returned at once is not used here, and the result arrives through trackListener.
		if (playlistEntry != null) {
			if (adapter.getEntries() == null
					|| adapter.getEntries().size() == 0) {
				if (trackListener == null)
					trackListener = new TrackEntryListener();

				String msg = SkinResourcesUtils.getResourceString(
						WAApplication.instance, 0, "deezer_Loading____");
				showMessageLoading(msg, true, 15000L);
				pendingTrackId = playlistEntry.summary;
				DeezerRequestAction.getEntryWithFlag(
						pendingTrackId, false, trackListener);

			}
			// Restores the position and pixel offset saved in onPause. Both start at 0, so the
			// first resume shows the top of the list.
			listView.getRefreshableView().setSelectionFromTop(
					firstVisiblePosition, firstVisibleOffset);
		}
	}

	int firstVisiblePosition = 0;
	int firstVisibleOffset = 0;

	@Override
	public void onPause() {
		super.onPause();
		firstVisiblePosition = listView.getRefreshableView()
				.getFirstVisiblePosition();
		View itemView = listView.getRefreshableView().getChildAt(0);
		// The offset is the top of the first child, which is negative when that row is partly
		// scrolled off; it falls back to 0 when no row is laid out.
		firstVisibleOffset = (itemView == null) ? 0 : itemView.getTop();
	}

	/**
	 * Each non-null response replaces playlistEntry, so the next pull follows its pagination. When
	 * appending, an empty page only shows a toast; otherwise the page is added to the adapter's
	 * list. A first load that comes back empty clears the list and shows emptyMessage unless the
	 * result is cached.
	 */
	private void handleResult(DeezerEntry entry, boolean append,
			boolean fromCache) {
		if (entry == null) {
			if (!fromCache) {
				WAApplication.instance.showLoading(this.getActivity(), false,
						null);
			}
		} else {
			playlistEntry = entry;
			boolean result = (entry.content != null && entry.content.entries != null && entry.content.entries
					.size() > 0);
			if (append) {
				// 当前为加载更多
				if (result == false) {
					WAApplication
							.instance
							.showToast(
									this.getActivity(),
									true,
									SkinResourcesUtils
											.getResourceString(
													WAApplication.instance,
													0,
													"deezer_No_more"));
				} else {
					List<DeezerEntry> entries = adapter.getEntries();
					if (entries != null) {
						entries.addAll(entry.content.entries);

						adapter.setEntries(entries);
					}
				}

			} else {
				if (result == false) {
					if (!fromCache) {
						adapter.setEntries((List<DeezerEntry>) null);
						showEmptyLayout(cview, true, emptyMessage);
					}
				} else {
					adapter.setEntries(entry.content.entries);
					showEmptyLayout(cview, false, null);
				}
			}

			WAApplication.instance.showLoading(this.getActivity(), false, null);
		}
	}

	/**
	 * One id is shared by the first load and the page requests, and it holds whichever request was
	 * sent last.
	 */
	String pendingTrackId = "";
	TrackEntryListener trackListener = null;

	/**
	 * Failures one to three re-send pendingTrackId with the same append flag; the fourth gives up
	 * and requests user info. A non-null success resets the count.
	 */
	class TrackEntryListener implements DeezerRequestAction.DeezerListener<DeezerEntry> {
		private int failureCount = 0;

		@Override
		public void onSuccess(DeezerEntry data, boolean append) {
			if (data != null) {
				failureCount = 0;
				completeRefresh();
				handleResult(data, append, false);
			}
		}

		@Override
		public void onError(Throwable error, boolean append) {
			failureCount++;
			if (failureCount <= 3) {
				DeezerRequestAction.getEntryWithFlag(pendingTrackId, append,
						this);
			} else {
				listView.onRefreshComplete();
				WAApplication.instance.showLoading(
						FragDeezerRecommandationTracks.this.getActivity(),
						false, null);
				LogsUtil.logVerbose("Deezer",
						"FragDeezerTracks获取trackEntry失败超过3次");
				requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
			}
		}
	}

	/**
	 * On success, the response's releaseDate is shown as toast text. When removeOnUnfavorite is
	 * set, every row whose key matches the removed track is taken out (null rows are skipped), and
	 * the playlist is requested again without a listener. More than three failures end in a log
	 * entry and a user-info request.
	 */
	class RemoveFavoriteListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int failureCount = 0;
		private DeezerEntry removedEntry = null;
		private String playlistId;

		public RemoveFavoriteListener(DeezerEntry removedEntry,
				String playlistId) {
			this.removedEntry = removedEntry;
			this.playlistId = playlistId;
		}

		@Override
		public void onSuccess(DeezerEntry data) {
			if (data != null) {
				failureCount = 0;
				WAApplication.instance.showToast(
						FragDeezerRecommandationTracks.this.getActivity(),
						true, data.releaseDate);

				if (removeOnUnfavorite && removedEntry != null) {
					List<DeezerEntry> entries = adapter.getEntries();

					if (entries == null || entries.size() == 0) {
						return;
					}

					for (int i = entries.size() - 1; i >= 0; i--) {
						DeezerEntry entry = entries.get(i);
						if (entry != null && entry.key.equals(removedEntry.key)) {
							entries.remove(i);
						}
					}

					adapter.setEntries(entries);
					DeezerRequestAction.getEntry(playlistEntry.summary, null);
				}
			}
		}

		@Override
		public void onError(Throwable error) {
			failureCount++;
			if (failureCount <= 3) {
				if (StringUtils.isEmpty(playlistId) && removedEntry != null)
					DeezerRequestAction.getEntry(playlistId, this);
			} else {
				LogsUtil.logVerbose("Deezer",
						"FragDeezerTracks1 RemoveFromFavorite失败超过3次");
				requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
			}
		}
	}

	/**
	 * The track comes from the dialog's current selection and must be a DeezerAlbumInfo with
	 * children. The first child whose key contains favorite.remove supplies the summary to
	 * request. The early returns exit before the dismiss at the end, so the dialog then stays
	 * open.
	 */
	@Override
	protected void removeFavorite() {
		if (!hasMoreDialog())
			return;

		AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
		if (info == null || !(info instanceof DeezerAlbumInfo))
			return;

		DeezerAlbumInfo d1 = (DeezerAlbumInfo) info;
		DeezerEntry entry1 = d1.entry;

		if (entry1 == null || entry1.children == null
				|| entry1.children.size() == 0)
			return;

		for (int j = 0; j < entry1.children.size(); j++) {
			DeezerEntry tmp = entry1.children.get(j);
			if (tmp.key.contains("favorite.remove")) {
				DeezerRequestAction.getEntry(tmp.summary,
						new RemoveFavoriteListener(entry1, tmp.summary));
				break;
			}
		}

		if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
			dlgSongOptions.dismiss();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data instanceof MessageMenuObject) {
			MessageMenuObject obj = (MessageMenuObject) data;

			// Hiding the fragment triggers a posted redraw of the list, so each row can show
			// current state when it is visible again.
			if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				});

			}

		}
	}
}
