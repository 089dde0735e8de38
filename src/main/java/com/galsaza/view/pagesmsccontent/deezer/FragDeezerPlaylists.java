/*
 * Shows a Deezer entry's child playlists in a two-column pull-to-refresh grid and opens a detail
 * fragment for a tapped playlist. The setters must run before onCreateView, because initView reads
 * showHeader, title, adapterMode and playlistEntry only once, while the inflated view stays cached
 * in cview. onResume starts the first load, and a pull-up fetches the page named by
 * pagination.next. Both requests report to one PlaylistEntryListener, whose results pass through
 * handleResult, and pendingPlaylistId holds the id that a retry re-sends.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerPlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragDeezerPlaylists extends FragDeezerBase {

	View header;
	private TextView titleView;
	private Button backButton;
	private Button moreButton;
	private DeezerEntry playlistEntry = null;
	private DeezerPlaylistAdapter adapter = null;
	private boolean showHeader = false;
	private boolean adapterMode = false;

	String title = "";
	String emptyMessage = "";
	private boolean fromTab = false;
	ClickListener clickListener = null;
	String pendingPlaylistId = "";
	PlaylistEntryListener playlistListener = null;

	/**
	 * A null entry is ignored, and an entry whose summary equals the current one is not taken, so
	 * content already loaded or paged for that summary is kept; summary later serves as the
	 * request id in onResume.
	 */
	public void setPlaylistEntry(DeezerEntry entry) {
		if (entry != null) {
			if (playlistEntry == null
					|| !playlistEntry.summary.equals(entry.summary)) {
				playlistEntry = entry;
			}
		}
	}

	public void setShowHeader(boolean show) {
		showHeader = show;
	}

	public void setAdapterMode(boolean mode) {
		adapterMode = mode;
	}

	public void setTitle(String t) {
		if (t != null)
			title = t;
	}

	public void setEmptyMessage(String msg) {
		if (msg != null)
			emptyMessage = msg;
	}

	public void setFromTab(boolean value) {
		fromTab = value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and then reused, so a fragment coming back from the back
		// stack keeps its adapter contents and listeners instead of being rebuilt.
		if (cview == null) {
			cview = inflater.inflate(
					R.layout.frag_rhapsody_gridview, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {

		// The header views are looked up only when showHeader is set; otherwise backButton and
		// moreButton stay null, which bindSlots checks before attaching listeners.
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

		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
		gridView.getRefreshableView().setHorizontalSpacing(DeezerConstants.gridSpacing);
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.getRefreshableView().setNumColumns(2);
		gridView.setPadding(DeezerConstants.gridPadding, 0, DeezerConstants.gridPadding, 0);

		adapter = new DeezerPlaylistAdapter(this);
		if (adapterMode)
			adapter.setShowSubtitle(true);
		gridView.setAdapter(adapter);

		// Entries already present in playlistEntry are shown at once, which makes onResume see a
		// non-empty adapter and skip its fetch.
		if (playlistEntry != null && playlistEntry.content != null
				&& playlistEntry.content.entries != null
				&& playlistEntry.content.entries.size() > 0) {
			adapter.setEntries(playlistEntry.content.entries);
		}
	}

	@Override
	public void bindSlots() {
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (playlistEntry != null && playlistEntry.content != null
						&& playlistEntry.content.pagination != null) {
					// An empty next link means there is no further page, so the spinner is only
					// stopped; otherwise the request is sent with append true, so handleResult
					// adds the page instead of replacing the list.
					if (StringUtils.isEmpty(playlistEntry.content.pagination.next))
						completeRefresh();
					else {
						if (playlistListener == null)
							playlistListener = new PlaylistEntryListener();
						// The id is stored so that PlaylistEntryListener.onError can re-send the
						// same request.
						pendingPlaylistId = playlistEntry.content.pagination.next;
						DeezerRequestAction.getEntryWithFlag(
								pendingPlaylistId, true, playlistListener);
					}
				} else {
					completeRefresh();
				}
			}
		});

		if (showHeader) {
			if (clickListener == null) {
				clickListener = new ClickListener();
			}
			if (backButton != null) {
				backButton.setOnClickListener(clickListener);
			}
			if (moreButton != null) {
				moreButton.setOnClickListener(clickListener);
			}
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				List<DeezerEntry> entries = adapter.getEntries();

				// The grid position is used directly as an index into the adapter's list.
				DeezerEntry entry = entries.get(itemPosition);
				FragDeezerPlaylistDetail fragment = new FragDeezerPlaylistDetail();
				fragment.setPlaylist(entry);
				// The detail fragment receives fromTab together with this fragment.
				fragment.setDeleteCallback(fromTab, FragDeezerPlaylists.this);
				FragDeezerBase.replaceFragment(FragDeezerPlaylists.this
						.getActivity(), R.id.vfrag, fragment, true);

			}
		});
	}

	/**
	 * onRefreshComplete is posted through handler, not called inline, so it runs as a separate
	 * message after the current callback returns.
	 */
	private void completeRefresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				gridView.onRefreshComplete();
			}
		});
	}

	@Override
	public void initUtils() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		gridView.setJustScrolling(false);
		// PULL_FROM_END allows only the pull-up gesture, which matches the empty pull-down
		// callback above.
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (playlistEntry != null) {
			// A fetch starts only when the adapter is empty. The value returned at once is handled
			// with fromCache true, so a null or empty result leaves the loading message and the
			// layout untouched, and the listener's later onSuccess delivers the network result.
			if (adapter.getEntries() == null
					|| adapter.getEntries().size() == 0) {
				if (playlistListener == null)
					playlistListener = new PlaylistEntryListener();
				String msg = SkinResourcesUtils.getResourceString(
						WAApplication.instance, 0, "deezer_Loading____");
				showMessageLoading(msg, true, 15000L);
				pendingPlaylistId = playlistEntry.summary;
				DeezerEntry entry = DeezerRequestAction.getEntryWithFlag(
						pendingPlaylistId, false, playlistListener);
				handleResult(entry, false, true);
			}

			// Restores the grid scroll state captured in onPause.
			if (listState != null)
				gridView.getRefreshableView().onRestoreInstanceState(listState);
		}
	}

	private Parcelable listState;

	@Override
	public void onPause() {
		super.onPause();
		listState = gridView.getRefreshableView().onSaveInstanceState();
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(FragDeezerPlaylists.this
						.getActivity());
			} else if (v == moreButton) {
				FragDeezerSearch fragment = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(FragDeezerPlaylists.this
						.getActivity(), R.id.vfrag, fragment, true);
			}
		}
	}

	/**
	 * playlistEntry is replaced by every non-null response, so pagination.next moves forward one
	 * page per pull. When appending, an empty page only shows a toast; otherwise, for example, 20
	 * shown entries plus a 20-entry page give 40. A first load that comes back empty clears the
	 * grid and shows emptyMessage, but only when the result is not cached. The loading indicator
	 * is hidden for any non-null entry.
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

						if (adapter != null)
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
	 * failureCount is shared by all requests of this listener and resets only on a non-null
	 * success. Failures one to three re-send pendingPlaylistId with the same append flag; the
	 * fourth stops the spinner, hides loading, logs and requests user info.
	 */
	class PlaylistEntryListener implements
			DeezerRequestAction.DeezerListener<DeezerEntry> {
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
				DeezerRequestAction.getEntryWithFlag(pendingPlaylistId, append,
						this);
			} else {
				gridView.onRefreshComplete();
				WAApplication.instance.showLoading(
						FragDeezerPlaylists.this.getActivity(), false, null);
				LogsUtil
						.logVerbose("Deezer",
								"FragDeezerPlaylists中获取PlaylistEntry失败超过3次");
				requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
			}
		}
	}
	
	/**
	 * Every entry with a matching key is removed. The loop walks backward so that a removal does
	 * not shift indexes still to be visited. The playlist summary is then requested again without
	 * a listener.
	 */
	public void removeEntry(DeezerEntry removedEntry){
		if (removedEntry != null) {
			List<DeezerEntry> entries = adapter.getEntries();

			if (entries == null || entries.size() == 0) {
				return;
			}

			for (int i = entries.size() - 1; i >= 0; i--) {
				DeezerEntry entry = entries.get(i);
				if (entry.key.equals(removedEntry.key)) {
					entries.remove(i);
				}
			}

			adapter.setEntries(entries);
			DeezerRequestAction.getEntry(playlistEntry.summary, null);
		}
	}
}
