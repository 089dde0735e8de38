/*
 * Shows the sections of a Deezer user's library for the entry given to setEntry, and opens the
 * matching page when a section is tapped. When that entry has no children, onResume requests it by
 * summary through DeezerRequestAction.getEntry and shows any entry the call returns at once.
 * UserLibraryEntryListener then delivers the result or retries. showEntries hands the children to
 * the inner DeezerLibraryAdapter, which draws each child's title and reports taps to the listener
 * set in bindSlots. That listener chooses the target page from the child's key.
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;

public class FragDeezerUserLibrary extends FragDeezerBase {
	View headerView;
	private TextView titleView;
	private Button backButton;
	private Button moreButton;
	private String titleText = "";
	
	private DeezerEntry entry = null;
	/**
	 * Stores the value as given, null included; initView reads it once, so call this before the
	 * view is created.
	 */
	public void setTitle(String title) {
		titleText = title;
	}
	
	DeezerLibraryAdapter adapter;
	
	/**
	 * Null is ignored, and an entry whose summary equals the current one is not swapped in, so the
	 * current entry and any children it already holds are kept. The current summary must be
	 * non-null for this test.
	 */
	public void setEntry(DeezerEntry entry) {
		if (entry == null)
			return;
		if (this.entry != null && this.entry.summary.equals(entry.summary))
			return;
		this.entry = entry;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater
					.inflate(R.layout.frag_rhapsody_listview, null);
			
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
		titleView = (TextView)cview.findViewById(R.id.vtitle);
		titleView.setText(titleText);
		backButton = (Button)cview.findViewById(R.id.vback);
		moreButton = (Button)cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
				
		initPageView(cview);

		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		adapter = new DeezerLibraryAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		adapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {

			@Override
			public void onItemClick(int index, List<DeezerEntry> entries) {
				// entries is the adapter's own list; a null list or a null element ignores the
				// tap.
				if (entries != null) {
					DeezerEntry selectedEntry = entries.get(index);
					if (selectedEntry == null)
						return;
					// pick the target page from the library section the entry key points to
					if (selectedEntry.key.toLowerCase().matches(".*user[.][0-9]+[.]library[.]tracks.*")){
						// Keys are lower-cased and matched anywhere in the string. For example, a
						// key containing user.42.library.tracks opens the track list. The checks
						// run in order, the first match wins, and a key matching none of the five
						// patterns ignores the tap.
						FragDeezerTracks tracks = new FragDeezerTracks();
						tracks.setShowHeader(true);
						tracks.setCurrentEntry(selectedEntry);
						tracks.setTitle(selectedEntry.title.toUpperCase());
						tracks.setEmptyText4("");
						FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, tracks, true);
					}
					else if (selectedEntry.key.toLowerCase().matches(".*user[.][0-9]+[.]library[.]playlists.*")) {
						FragDeezerPlaylists playlist = new FragDeezerPlaylists();
						playlist.setPlaylistEntry(selectedEntry);
						playlist.setShowHeader(true);
						playlist.setAdapterMode(true);
						playlist.setTitle(selectedEntry.title.toUpperCase());
						playlist.setEmptyMessage("");
						FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, playlist, true);
					}
					else if (selectedEntry.key.toLowerCase().matches(".*user[.][0-9]+[.]library[.]albums.*")){
						FragDeezerAlbums albums = new FragDeezerAlbums();
						albums.setShowHeader(true);
						albums.setTitle(selectedEntry.title.toUpperCase());
						albums.setEmptyText2("");
						albums.setAlbum(selectedEntry);
						FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, albums, true);
					}
					else if (selectedEntry.key.toLowerCase().matches(".*user[.][0-9]+[.]library[.]artists.*")) {
						FragDeezerArtists artists = new FragDeezerArtists();
						artists.setShowHeader(true);
						artists.setTitleText(selectedEntry.title.toUpperCase());
						artists.setEmptyText3("");
						
						artists.setEntry(selectedEntry);
						FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, artists, true);
					}
					else if (selectedEntry.key.toLowerCase().matches(".*user[.][0-9]+[.]library[.]programs.*")) {
						// Configured without setShowHeader, unlike the other four targets here.
						FragDeezerUserMixes mixes = new FragDeezerUserMixes();
						mixes.setTitle(selectedEntry.title.toUpperCase());
						mixes.setEmptyText5("");
						mixes.setMixEntry(selectedEntry);					
						FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, mixes, true);
					}
				}
			}
			
		});
	}
		
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			}else if (v == moreButton) {
				FragDeezerSearch fragment = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}
	};
			
	@Override
	public void initUtils() {
		
	}
	
	/**
	 * Built on the first load with that load's id and reused afterwards, so both the id and the
	 * retry count carry over.
	 */
	UserLibraryEntryListener listener = null;
	@Override
	public void onResume() {
		super.onResume();
		// Loads when the entry itself has no children. Results go only to the adapter and are
		// never written back to entry, so this test stays true and each resume requests again,
		// unless setEntry received an entry that already had children.
		if (entry != null && (entry.content == null || entry.content.entries == null || entry.content.entries.size() == 0)) {
			String entryId = entry.summary;
			if (listener == null) {
				listener = new UserLibraryEntryListener(entryId);
			}
			showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
			// The direct return is shown with getFromCache true, so a null or empty one leaves the
			// loading display for the listener.
			DeezerEntry entry = DeezerRequestAction.getEntry(entryId, listener);
			showEntries(entry, true);
		}
	}
	
	class UserLibraryEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {

		/**
		 * Consecutive failures; reset only when a non-null entry arrives.
		 */
		private int retryCount = 0;
		/**
		 * Holds the summary passed to the constructor; every retry requests this id.
		 */
		String userId;
		UserLibraryEntryListener(String userId) {
			this.userId = userId;
		}
		
		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry != null) {
				retryCount = 0;
				// getFromCache is false, so even an empty result clears the loading display.
				showEntries(entry, false);
			}
		}

		@Override
		public void onError(Throwable e) {
			// retry up to three times before giving up
			retryCount++;
			// Failures 1 to 3 retry with the same id. The fourth consecutive failure gives up,
			// clears the loading display and calls requestDeezerUserInfo(null).
			if (retryCount <= 3) {
				DeezerRequestAction.getEntry(userId, this);
			}
			else {
				LogsUtil.logVerbose("Deezer", "FragDeezerUserInfo中获取userEntry失败超过3次");
				WAApplication.instance.showLoading(getActivity(), false, null);
				requestDeezerUserInfo(null);
			}
		}
		
	}
	
	/**
	 * Only a non-empty child list reaches the adapter. An empty or null result leaves the previous
	 * rows shown, and clears the loading display only when getFromCache is false.
	 */
	private void showEntries(DeezerEntry entry, boolean getFromCache) {
		if (entry != null && entry.content != null && entry.content.entries != null && entry.content.entries.size() != 0) {
			List<DeezerEntry> entries = entry.content.entries;
			adapter.setItems(entries);
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
		else {
			if (!getFromCache) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}
	}
	
	/**
	 * Keeps the list reference it is given and draws one title row per child entry.
	 */
	class DeezerLibraryAdapter extends DeezerBaseAdadpter {

		List<DeezerEntry> items;
		private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);
		
		public void setItems(List<DeezerEntry> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the list is empty until the first load arrives.
			return items == null ? 0 : items.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView title;
			View view = convertView;
			// A new row is inflated once and keeps its title TextView in its tag, so a recycled
			// row skips findViewById.
			if (view == null) {
				view = inflater.inflate(R.layout.rhapsody_menu_item1, null);
				title = (TextView) view.findViewById(R.id.tv_name);			
				view.setTag(title);
			}
			else {
				title = (TextView) view.getTag();
			}
			title.setText(items.get(position).title);
			// The colour is reapplied on every bind, because a recycled row is reused as it was
			// left.
			title.setTextColor(GlobalUIConfig.textColor);
			
			// The listener is replaced on each bind because a recycled row can move to another
			// position; each one captures this bind's position.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The qualification names the clickListener the adapter inherits, not the
					// fragment's button listener of the same name; nothing happens when it is
					// null.
					if (DeezerLibraryAdapter.this.clickListener != null)
						DeezerLibraryAdapter.this.clickListener.onItemClick(position, DeezerLibraryAdapter.this.items);
				}
			});
			return view;
		}

	}
}
