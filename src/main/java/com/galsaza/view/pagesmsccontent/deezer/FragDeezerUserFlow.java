/*
 * Shows a Deezer entry's tracks under a header whose back button calls FragTabUtils.goBack and
 * whose more button opens search. The list is fetched once, when the fragment resumes with an
 * empty adapter, through a TrackEntryListener that retries one fixed URL up to three times and
 * passes results to showEntry. Tapping a playable row pushes a play queue built from the entry's
 * summary URL. The options dialog can request a favourite removal, whose result is only toasted.
 * setTitle must run before onCreateView, and setCurrentEntry before onResume.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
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

public class FragDeezerUserFlow extends FragDeezerBase {
	
	private View headerView;
	
	private TextView titleView;
	
	private Button backButton;
	
	private Button moreButton;
	
	private DeezerEntry currentEntry = null;
	
	private DeezerTrackAdapter trackAdapter = null;
	
	String title = "";

	/**
	 * Passed to showEmptyLayout when a listener result has no entries; this class assigns it no
	 * other value.
	 */
	String emptyText ="";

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
	
	/**
	 * Null, or an entry with the same summary, leaves the current entry unchanged.
	 */
	public void setCurrentEntry(DeezerEntry entry) {
		if (entry != null && (currentEntry == null || !currentEntry.summary.equals(entry.summary)))
			currentEntry = entry;

	}
	
	public void setTitle(String t) {
		if (t != null) 
			this.title = t;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cview is kept, so the view is inflated and its listeners bound only on the first call.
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
		// The header and both buttons are always looked up here, so bindSlots can use them without
		// null checks.
		headerView = cview.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		
		titleView = (TextView) cview.findViewById(R.id.vtitle);
    	titleView.setText(title);
    	
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		trackAdapter = new DeezerTrackAdapter(this);
		listView.setAdapter(trackAdapter);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(navClickListener);
		moreButton.setOnClickListener(navClickListener);
		
		trackAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
			@Override
			public void onItemClick(int index, List<DeezerEntry> data) {
				// The queue uses the whole summary URL and the raw row index, without computing
				// pages.
				if (data.get(index) != null) {
					if (data.get(index).items != null) {
						SourceItemBase si = new SourceItemBase();
						si.name = currentEntry.title;
						si.source = "Deezer";
						si.searchUrl = currentEntry.summary;
						List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
						// Always ten blank AlbumInfo objects, whatever the list length.
						for (int i = 0; i < 10; ++i) {
							AlbumInfo ai = new AlbumInfo();
							albums.add(ai);
						}

						MusicPushHelper.pushPlayQueue(si, albums, index, new Object[] {});
						showDefaultLoading(true);
					} else {
						WAApplication.instance.showToast(getActivity(), true,
								SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
										"deezer_This_track_is_not_available_"));
					}
				}
			}
			
		});
		
		trackAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {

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
	 * Posted to handler so that onRefreshComplete runs on the handler's thread.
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
	public void onResume() {
		super.onResume();
		LogsUtil.logVerbose("Deezer", "onResume....");
		if (currentEntry != null) {
			// Fetches only when the adapter is empty, so rows survive a return to the fragment.
			if (!(trackAdapter.getEntries() != null
					&& trackAdapter.getEntries().size() != 0)) {
				String entryUrl = currentEntry.summary;
				if (null == trackListener) {
					// The listener is created once, with the URL of the first fetch. Retries
					// always use that URL, even if currentEntry changes later.
					trackListener = new TrackEntryListener(entryUrl);
				}
				showMessageLoading(SkinResourcesUtils
						.getResourceString(WAApplication.instance, 0, "deezer_Loading____"),
						true, 15000L);
				// The value returned by getEntry goes to showEntry with cacheFlag true, so a null
				// or empty value changes nothing while the listener's answer is awaited.
				showEntry(
						DeezerRequestAction
								.getEntry(
										entryUrl,
										trackListener),
						true);
			}
			
			listView.getRefreshableView()
			.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
		}
	}

	/**
	 * Scroll state saved in onPause and restored in onResume.
	 */
	int firstVisiblePosition = 0;
	int firstVisibleOffset = 0;
	
	@Override
	public void onPause() {
		super.onPause();
		firstVisiblePosition = listView.getRefreshableView().getFirstVisiblePosition();
		View v = listView.getRefreshableView().getChildAt(0);
		firstVisibleOffset = (v == null) ? 0 : v.getTop();
	}
	
	/**
	 * A null or empty entry with cacheFlag false clears the list, shows emptyText and hides
	 * loading; with cacheFlag true it does nothing. Otherwise the entry replaces currentEntry and
	 * all rows.
	 */
	private void showEntry(DeezerEntry e, boolean cacheFlag) {
		if (e == null || e.content == null || e.content.entries == null || e.content.entries.size() == 0) {
			if (!cacheFlag) {
				trackAdapter.setEntries((List<DeezerEntry>)null);
				showEmptyLayout(cview, true, emptyText);			
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
			
			return;
		}

		currentEntry = e;
		trackAdapter.setEntries(e.content.entries);
		showEmptyLayout(cview, false, null);
		
		
		WAApplication.instance.showLoading(getActivity(), false, null);
	}
	
	TrackEntryListener trackListener = null;
	
	/**
	 * retryCount resets on a non-null success. After the fourth error in a row, the listener stops
	 * the refresh indicator, hides loading and calls requestDeezerUserInfo.
	 */
	class TrackEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {

		private int retryCount = 0;
		
		String url;
		
		TrackEntryListener(String url) {
			this.url = url;
		}
		
		@Override
		public void onSuccess(DeezerEntry data) {
			// Null data is ignored, with no retry.
			if (data != null) {
				retryCount = 0;
				completeRefresh();
				showEntry(data, false);
			}
 		}
		
		@Override
		public void onError(Throwable error) {
			++retryCount;
			if (retryCount <= 3) {
				DeezerRequestAction.getEntry(url, this);
			} else {
				listView.onRefreshComplete();
				WAApplication.instance.showLoading(getActivity(), false, null);
				LogsUtil.logVerbose("Deezer", "FragDeezerUserFlow获取trackEntry失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
		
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
					DeezerRequestAction.getEntry(child.summary, new RemoveFavoriteListener(e, child.summary));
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
	 * One per removal request. A success only toasts data.releaseDate and leaves the list
	 * untouched; errors 1 to 3 retry the same URL.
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
				WAApplication.instance.showToast(getActivity(), true, data.releaseDate);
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
				LogsUtil.logVerbose("Deezer", "FragDeezerUserFlow RemoveFromFavorite失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
		
	}

}
