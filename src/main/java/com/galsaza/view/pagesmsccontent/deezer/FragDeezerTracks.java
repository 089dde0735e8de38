/*
 * Shows a Deezer entry's tracks in a pull-to-refresh list. The first page loads when the fragment
 * resumes with an empty adapter, and later pages load when the user pulls up from the end. Both
 * requests use one shared TrackEntryListener, which retries up to three times and hands results to
 * handleEntry. handleEntry appends or replaces rows depending on the boolean it receives with the
 * result. Tapping a playable row pushes a paged play queue built from pageUrlTemplate, and the
 * options dialog can remove a favourite. The setters must run before onCreateView, because
 * initView reads title and showHeader only once.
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

public class FragDeezerTracks extends FragDeezerBase {

	private View headerView;

	private TextView titleView;

	private Button backButton;

	private Button moreButton;

	/**
	 * The entry being shown; handleEntry replaces it with each non-null result, so its
	 * pagination.next moves forward page by page.
	 */
	private DeezerEntry currentEntry = null;

	private DeezerTrackAdapter trackAdapter = null;

	// URL of the entry with a page-number placeholder, used for the play queue
	private String pageUrlTemplate = "";

	/**
	 * Written into the header only when showHeader is true at initView time.
	 */
	String title = "";

	/**
	 * Passed to showEmptyLayout when a non-appending result without a cache flag has no entries.
	 */
	String emptyText = "";

	/**
	 * Null, or an entry whose summary equals the current one, is ignored, so the entry and
	 * pageUrlTemplate stay as they are.
	 */
	public void setCurrentEntry(DeezerEntry entry) {
		if (entry != null
				&& (currentEntry == null || !currentEntry.summary
						.equals(entry.summary))) {
			currentEntry = entry;
			// A literal % is doubled so that String.format in onItemClick keeps it as text. For
			// example, "a%20b" becomes "a%%20b?p=%s", and page 2 formats to "a%20b?p=2".
			pageUrlTemplate = String.valueOf(currentEntry.summary).replace("%", "%%") + "?p=%s";
		}

	}

	public void setTitle(String t) {
		if (t != null)
			this.title = t;
	}

	public void setEmptyText4(String n) {
		if (n != null)
			this.emptyText = n;
	}

	/**
	 * Read by initView and bindSlots; when it is false, headerView, titleView and both buttons
	 * stay null.
	 */
	private boolean showHeader = false;

	public void setShowHeader(boolean show) {
		showHeader = show;
	}

	/**
	 * When true, a successful favourite removal also deletes every row with the same key from the
	 * adapter.
	 */
	public boolean removeFromList = false;

	public void setRemoveFromList(boolean flag) {
		removeFromList = flag;
	}

	/**
	 * Shared by both header buttons: back calls FragTabUtils.goBack, and more opens a new
	 * FragDeezerSearch in R.id.vfrag.
	 */
	private View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.goBack(getActivity());
			} else if (v == moreButton) {
				FragDeezerSearch search = new FragDeezerSearch();
				FragTabUtils.openFragment(getActivity(), R.id.vfrag, search, true);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cview is kept, so the view is built and its listeners bound only on the first call;
		// later calls return the same view with its rows.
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
		if (showHeader) {
			headerView = cview.findViewById(R.id.vheader);
			headerView.setVisibility(View.VISIBLE);

			titleView = (TextView) cview.findViewById(R.id.vtitle);
			titleView.setText(title);

			backButton = (Button) cview.findViewById(R.id.vback);
			moreButton = (Button) cview.findViewById(R.id.vmore);
			moreButton.setVisibility(View.VISIBLE);
		}

		initPageView(cview);

		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		trackAdapter = new DeezerTrackAdapter(this);
		listView.setAdapter(trackAdapter);

		// Rows the entry already carries are shown at once; otherwise the adapter stays empty and
		// onResume fetches them.
		if (currentEntry != null && currentEntry.content != null
				&& currentEntry.content.entries != null
				&& currentEntry.content.entries.size() > 0)
			trackAdapter.setEntries(currentEntry.content.entries);
	}

	@Override
	public void bindSlots() {
		// Only pull-up does any work, matching the PULL_FROM_END mode set in onActivityCreated.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String url = null;
				// The next-page URL comes from the last handled entry; when there is none, the
				// indicator is simply closed.
				if (currentEntry != null && currentEntry.content != null
						&& currentEntry.content.pagination != null
						&& !StringUtils.isEmpty(currentEntry.content.pagination.next))
					url = currentEntry.content.pagination.next;

				if (url != null) {
					if (null == trackListener) {
						trackListener = new TrackEntryListener();
					}

					// Stored so that TrackEntryListener.onError retries this same page.
					entryUrl = url;
					DeezerRequestAction.getEntryWithFlag(url,
							true, trackListener);
				} else {
					completeRefresh();
				}

			}
		});

		if (showHeader) {
			if (backButton != null)
				backButton.setOnClickListener(navClickListener);

			if (moreButton != null)
				moreButton.setOnClickListener(navClickListener);
		}

		trackAdapter
				.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
					@Override
					public void onItemClick(int index, List<DeezerEntry> data) {
						if (data.get(index) != null) {
							if (data.get(index).items != null) {
								// Page size defaults to 20 unless the entry's collection reports a
								// positive limit.
								int step = 20;
								if (currentEntry != null
										&& currentEntry.content != null
										&& currentEntry.content.collection != null
										&& currentEntry.content.collection.limit > 0)
									step = currentEntry.content.collection.limit;

								// 1-based page of the item and its offset within that page
								int pageIndex = index / step + 1;
								// For example, with step 20, index 45 gives pageIndex 3 and
								// pagePos 5, and index 40 gives page 3, position 0.
								int pagePos = index % step;

								SourceItemBase si = new SourceItemBase();
								si.name = currentEntry.title;
								si.source = "Deezer";
								si.searchUrl = String.format(pageUrlTemplate, pageIndex);

								// Pages loaded so far, rounded up: 45 rows at step 20 give 2 + 1 =
								// 3.
								int totalCount = trackAdapter.getCount() / step
										+ (trackAdapter.getCount() % step == 0 ? 0
												: 1);
								si.version = pageIndex;
								si.count = totalCount;
								List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
								// The album list holds step blank AlbumInfo objects, one per row
								// of a page, and pagePos is passed as the position within them.
								for (int i = 0; i < step; ++i) {
									AlbumInfo ai = new AlbumInfo();
									albums.add(ai);
								}

								MusicPushHelper.pushPlayQueue(si, albums,
										pagePos, new Object[] {});

								showDefaultLoading(true);
							} else {
								// Rows without items are not queued; a toast is shown instead.
								WAApplication.instance.showToast(getActivity(), true,
										SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
												"deezer_This_track_is_not_available_"));
							}
						}
					}

				});
		trackAdapter
				.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {

					@Override
					public void onItemMoreClick(int position, List<DeezerEntry> data) {
						if (data == null || data.get(position) == null) {
							return;
						}
						final DeezerEntry e = data.get(position);
						List<AlbumInfo> all = Arrays
								.asList(new AlbumInfo[] { DeezerAlbumInfo
										.fromEntry(e) });
						setAlbumInfos(all, 0);
						setOptionsEnabled(true, 6, 7);
						updateOptionsFromEntries(e.children);
						checkFavoriteStatus(data, position);
						if (e.items == null) {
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
	 * Posted to handler so that onRefreshComplete runs on the handler's thread, whichever thread
	 * the listener calls from.
	 */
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
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setJustScrolling(false);
	}

	/**
	 * Scroll position saved in onPause and restored in onResume.
	 */
	int firstVisiblePosition = 0;
	int firstVisibleOffset = 0;

	@Override
	public void onResume() {
		super.onResume();
		LogsUtil.logVerbose("Deezer", "onResume....");
		if (currentEntry != null) {
			// Fetches only when the adapter is empty, so coming back to the fragment keeps the
			// pages already appended.
			if (!(trackAdapter.getEntries() != null && trackAdapter
					.getEntries().size() != 0)) {
				if (null == trackListener) {
					trackListener = new TrackEntryListener();
				}

				showMessageLoading(SkinResourcesUtils
						.getResourceString(WAApplication.instance, 0, "deezer_Loading____"),
						true, 15000L);
				entryUrl = currentEntry.summary;
				// The returned entry may be null. It goes to handleEntry with cacheFlag true, so a
				// null or empty entry leaves the loading message and list untouched. Listener
				// results arrive with cacheFlag false.
				DeezerEntry ee = DeezerRequestAction.getEntryWithFlag(entryUrl,
						false, trackListener);
				handleEntry(ee, false, true);
			}

			listView.getRefreshableView().setSelectionFromTop(
					firstVisiblePosition, firstVisibleOffset);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		firstVisiblePosition = listView.getRefreshableView()
				.getFirstVisiblePosition();
		View v = listView.getRefreshableView().getChildAt(0);
		// The first child's top restores a partly scrolled row exactly; it is 0 when there are no
		// children.
		firstVisibleOffset = (v == null) ? 0 : v.getTop();
	}

	/**
	 * URL of the latest request, set by onResume and pull-up and reused by retries.
	 */
	String entryUrl = "";

	TrackEntryListener trackListener = null;

	/**
	 * One instance serves both first-page and pull-up requests, so retryCount is shared between
	 * them and reset only by a non-null success. After the fourth error in a row, the listener
	 * stops the indicator, hides loading and calls requestDeezerUserInfo.
	 */
	class TrackEntryListener implements DeezerRequestAction.DeezerListener<DeezerEntry> {

		private int retryCount = 0;

		@Override
		public void onSuccess(DeezerEntry data, boolean dataFromNetwork) {
			// Null data is ignored: the indicator stays up and no retry happens.
			if (data != null) {
				retryCount = 0;
				completeRefresh();
				handleEntry(data, dataFromNetwork, false);
			}
		}

		@Override
		public void onError(Throwable error, boolean isNetworkError) {
			++retryCount;
			// Errors 1 to 3 retry entryUrl, passing isNetworkError as the flag; the fourth gives
			// up.
			if (retryCount <= 3) {
				DeezerRequestAction.getEntryWithFlag(entryUrl, isNetworkError,
						this);
			} else {
				listView.onRefreshComplete();
				WAApplication.instance.showLoading(getActivity(), false, null);
				LogsUtil.logVerbose("Deezer", "FragDeezerTracks获取trackEntry失败超过3次");
				requestDeezerUserInfo(null);
			}
		}

	}

	/**
	 * Non-null data becomes currentEntry, so its pagination drives the next pull-up. When
	 * isNetworkError is true, entries are appended, or "No more" is toasted when there are none.
	 * When it is false, entries replace the list, and an empty result clears the list only when
	 * cacheFlag is false.
	 */
	private void handleEntry(DeezerEntry data, boolean isNetworkError,
			boolean cacheFlag) {
		if (data == null) {
			if (!cacheFlag)
				WAApplication.instance.showLoading(getActivity(), false, null);
			return;
		}

		currentEntry = data;
		boolean flag = (data.content != null && data.content.entries != null && data.content.entries
				.size() > 0);
		if (isNetworkError) {
			if (!flag) {
				WAApplication.instance.showToast(getActivity(), true,
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
								"deezer_No_more"));
			} else {
				// The page is added in place to the adapter's own list; if the adapter has no
				// list, the page is dropped.
				List<DeezerEntry> originEntries = trackAdapter.getEntries();
				if (originEntries != null) {
					originEntries.addAll(data.content.entries);
					trackAdapter.setEntries(originEntries);
				}
			}
		} else {
			if (!flag) {
				if (!cacheFlag) {
					trackAdapter.setEntries((List<DeezerEntry>) null);
					showEmptyLayout(cview, true, emptyText);
				}
			} else {
				trackAdapter.setEntries(data.content.entries);
				showEmptyLayout(cview, false, null);
			}
		}
		// Loading is hidden on every path with non-null data.
		WAApplication.instance.showLoading(getActivity(), false, null);
	}

	@Override
	protected void removeFavorite() {
		if (hasMoreDialog()) {
			int position = dlgSongOptions.selectedIndex;
			AlbumInfo ai = dlgSongOptions.albumList.get(position);
			if (ai == null || !(ai instanceof DeezerAlbumInfo)) {
				return;
			}

			DeezerAlbumInfo dai = (DeezerAlbumInfo) ai;
			final DeezerEntry e = dai.entry;
			if (e == null || e.children == null || e.children.size() == 0) {
				return;
			}

			for (int i = 0; i < e.children.size(); ++i) {
				DeezerEntry child = e.children.get(i);
				if (child.key.contains("favorite.remove")) {
					DeezerRequestAction.getEntry(child.summary,
							new RemoveFavoriteListener(e, child.summary));
					break;
				}
			}

			if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject messageMenuObject = (MessageMenuObject) data;
			if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (trackAdapter != null) {
							trackAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	/**
	 * Created per removal, so each request has its own retryCount. A success toasts
	 * data.releaseDate.
	 */
	class RemoveFavoriteListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {

		private int retryCount = 0;

		private DeezerEntry targetEntry = null;

		private String url;

		public RemoveFavoriteListener(DeezerEntry target, String url) {
			targetEntry = target;
			this.url = url;
		}

		@Override
		public void onSuccess(DeezerEntry data) {
			if (data != null) {
				retryCount = 0;
				WAApplication.instance.showToast(getActivity(), true,
						data.releaseDate);
				if (removeFromList && targetEntry != null) {
					List<DeezerEntry> list = trackAdapter.getEntries();
					if (list == null || list.size() == 0) {
						return;
					}

					// Iterating backwards lets list.remove(i) run without skipping rows, so every
					// match is removed.
					for (int i = list.size() - 1; i >= 0; --i) {
						DeezerEntry e = list.get(i);
						if (e != null) {
							if (e.key.equals(targetEntry.key)) {
								list.remove(i);
								continue;
							}
						}
					}
					trackAdapter.setEntries(list);
					// Refetches the current entry with a null listener; this class does not use
					// the result.
					DeezerRequestAction.getEntry(currentEntry.summary,
							(DeezerRequestAction.DeezerListener1<DeezerEntry>) null);
				}
			}
		}

		@Override
		public void onError(Throwable error) {
			++retryCount;
			if (retryCount <= 3) {
				// A retry happens only when url is non-empty and targetEntry is set.
				if (StringUtils.isEmpty(url) || targetEntry == null)
					return;
				DeezerRequestAction.getEntry(url, this);
			} else {
				LogsUtil.logVerbose("Deezer", "FragDeezerTracks1 RemoveFromFavorite失败超过3次");
				requestDeezerUserInfo(null);
			}
		}

	}
}
