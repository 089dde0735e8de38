/*
 * Shows a container entry's content as a two-column grid of Deezer entries, with more items loaded
 * by pulling up, and an optional title header whose more button opens search. Callers set the
 * entry, the header flag, the title and the empty text before the view is built. onResume loads
 * the first page from album.summary when the grid is empty, and pulling up requests
 * content.pagination.next. Both paths end in applyAlbumResult, which replaces or appends the
 * adapter's entries. Tapping a cell opens FragDeezerAlbumDetail, and the grid's scroll state is
 * saved in onPause and restored in onResume.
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
import com.galsaza.adapter.deezer.DeezerAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragDeezerAlbums extends FragDeezerBase {
	
    private TextView titleView;
	View headerView;
	
	private Button backButton;
	private Button moreButton;
	private Parcelable listState;
	
	private DeezerEntry album = null;
	private DeezerAlbumAdapter albumAdapter = null;
	private boolean showHeader = false;
	
	String title = "";
	String emptyText = "";
	
	/**
	 * A new entry replaces the current one only when its summary differs; null is ignored.
	 */
	public void setAlbum(DeezerEntry entry) {
		if (entry != null) {
			if (album == null || !album.summary.equals(entry.summary)) {
				album = entry;
			}
		}
	}
	
	/**
	 * initView reads showHeader and title only once, so this and the other setters take effect
	 * only before the view is first created.
	 */
	public void setShowHeader(boolean show) {
		showHeader = show;
	}
	
	public void setTitle(String s) {
		if (s != null) {
			title = s;
		}
	}
	
	/**
	 * This text is shown when a listener result holds no entries.
	 */
	public void setEmptyText2(String s) {
		if (s != null) {
			emptyText = s;
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once, so the grid, adapter and listeners are reused on later
        // calls.
        if (null == cview) {
        	cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
        	initView();
        	bindSlots();
        	initUtils();
        }
        
		return cview;
    }
	
	@Override
	public void initView() { 
		// Without the header, backButton and moreButton stay null; bindSlots checks for that
		// before attaching listeners.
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

		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
		gridView.getRefreshableView().setHorizontalSpacing(DeezerConstants.GRID_HORIZONTAL_SPACING);
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.getRefreshableView().setNumColumns(2);
		gridView.setPadding(DeezerConstants.GRID_PADDING, 0, DeezerConstants.GRID_PADDING, 0);
		
		albumAdapter = new DeezerAlbumAdapter(this);
		gridView.setAdapter(albumAdapter);
		
		// Entries already on the given entry fill the grid right away. Otherwise onResume requests
		// them.
		if (album != null && album.content != null && album.content.entries != null && album.content.entries.size() > 0) {
			albumAdapter.setEntries(album.content.entries);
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
				if (album != null) {
					if (album.content != null && album.content.pagination != null && !StringUtils.isEmpty(album.content.pagination.next)) {
						if (albumEntryListener == null) {
							albumEntryListener = new AlbumEntryListener();
						}
						// The URL is kept so that onError can repeat the same request.
						requestUrl = album.content.pagination.next;
						DeezerRequestAction.getEntryWithFlag(requestUrl, true, albumEntryListener);
						return;
					}
				}
				
				completeRefresh();
			}
			
		});
		
		if (showHeader) {
			// The click listener is created lazily, and only when the header is shown.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as the index into the adapter's entries.
				DeezerEntry entry = albumAdapter.getEntries().get(position);
				
				FragDeezerAlbumDetail fragment = new FragDeezerAlbumDetail();
				fragment.setAlbum(entry);
				replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
    		
    	});
	}
	
	/**
	 * Posting to handler runs onRefreshComplete on the handler's thread, whichever thread calls
	 * this.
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
		
		// Only pull-from-end is enabled, so onPullUpToRefresh is the only refresh callback that
		// fires.
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (album != null) {
			if (albumAdapter.getEntries() == null || albumAdapter.getEntries().size() == 0) {
				if (albumEntryListener == null) {
					albumEntryListener = new AlbumEntryListener();
				}
				showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15 * 1000L);
				requestUrl = album.summary;
				// The direct return is applied as a first page (isLoadMore false) with origin
				// true, so an empty value neither clears the grid nor shows the empty layout.
				applyAlbumResult(DeezerRequestAction.getEntryWithFlag(requestUrl, false, albumEntryListener), false, true);
			}
			
			// The saved scroll state is restored only when an entry is set.
			if (listState != null) {
				gridView.getRefreshableView().onRestoreInstanceState(listState);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The grid's state is saved on each pause for onResume to restore.
		listState = gridView.getRefreshableView().onSaveInstanceState();
	}
	
	ClickListener clickListener = null;
	
	class ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} 
			else if (v == moreButton) {
				// start search fragment
				FragDeezerSearch fragSearch = new FragDeezerSearch();
				replaceFragment(getActivity(), R.id.vfrag, fragSearch, true);
			} 
		}
	};
	
	AlbumEntryListener albumEntryListener = null;
	String requestUrl = "";
	
	/**
	 * A null album hides loading only when origin is false. For a load-more, an empty page shows
	 * the "No more" toast and a full page is appended. For a first page, entries replace the
	 * grid's contents. When a first page from the listener is empty, the grid is cleared and the
	 * empty layout shows emptyText. Any non-null result hides the loading indicator.
	 */
	private void applyAlbumResult(DeezerEntry album, boolean isLoadMore, boolean origin) {
		boolean hasData = false;
		if (album == null) {
			if (!origin)
				WAApplication.instance.showLoading(getActivity(), false, null);
			return;
		}
		
		// The stored entry is replaced even for an empty page or a load-more. The next pull-up
		// therefore follows the latest page's pagination.next, while earlier pages remain only in
		// the adapter.
		this.album = album;
		
		if (album.content != null && album.content.entries != null && album.content.entries.size() > 0) {
			hasData = true;
		}
		
		if (isLoadMore) {
			if (!hasData) {
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_more"));
			} else {
				List<DeezerEntry> entries = albumAdapter.getEntries();
				if (entries != null) {
					// The new page is appended to the list returned by getEntries and set back.
					// When the adapter has no list, the page is not shown.
					entries.addAll(album.content.entries);
					albumAdapter.setEntries(entries);
				}
			}
		} else {
			if (!hasData) {
				if (!origin) {
					albumAdapter.setEntries((List<DeezerEntry>)null);
					showEmptyLayout(cview, true, emptyText);
				}
			} else {
				albumAdapter.setEntries(album.content.entries);
				showEmptyLayout(cview, false, null);
			}
		}
		
		WAApplication.instance.showLoading(getActivity(), false, null);
	}
	
	class AlbumEntryListener implements DeezerRequestAction.DeezerListener<DeezerEntry> {
		private int retryCount = 0;
		
		@Override
		public void onSuccess(DeezerEntry entry, boolean isLoadMore) {
			// A null success is ignored, so the pull spinner is not completed on that path.
			if (entry != null) {
				retryCount = 0;
				completeRefresh();
				applyAlbumResult(entry, isLoadMore, false);
			}
		}

		@Override
		public void onError(Throwable err, boolean flag) {
			// retry up to three times before giving up
			retryCount++;
			// Errors 1 to 3 repeat requestUrl with the same load-more flag, so up to four requests
			// are made. After the fourth failure the spinner and loading are ended directly, not
			// through handler. The count is reset only on success, so a later error gives up
			// immediately.
			if (retryCount <= 3) {
				DeezerRequestAction.getEntryWithFlag(requestUrl, flag, this);
			} else {
				gridView.onRefreshComplete();
				WAApplication.instance.showLoading(getActivity(), false, null);
				
				LogsUtil.logVerbose("Deezer", "FragDeezerAlbums中获取AlbumEntry失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
		
	}
}
