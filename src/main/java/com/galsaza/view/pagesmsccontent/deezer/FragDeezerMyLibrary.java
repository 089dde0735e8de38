/*
 * Shows the user's library sections as a plain list and opens a matching detail fragment when a
 * section is tapped. The section list comes from the entry passed to setEntry. If that entry has
 * no children yet, onResume requests it through DeezerRequestAction, and onEntryLoaded fills
 * DeezerLibraryAdapter and replaces the stored entry with the loaded one, so later resumes skip
 * the request. LibraryEntryListener retries failed requests and hides the loading indicator when
 * they finally fail. Tapping a row picks the target fragment from the section's key and pushes it
 * with replaceFragment.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;

public class FragDeezerMyLibrary extends FragDeezerBase{

	View headerView;
	private TextView titleView;
	private Button backButton, moreButton;
	
	private DeezerLibraryAdapter libraryAdapter = null;
	/**
	 * Library entry whose content.entries are the sections; once a request returns sections, it is
	 * replaced by the loaded copy.
	 */
	private DeezerEntry entry = null;
	
	public FragDeezerMyLibrary(){}
	
	public void setEntry(DeezerEntry entry) {
		// A null entry is ignored. An entry with the same summary as the stored one keeps the
		// stored object, which may already hold loaded sections and so avoids another request on
		// resume.
		if (entry != null) {
			if (this.entry == null || !this.entry.summary.equals(entry.summary)) {
				this.entry = entry;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and wiring happen only on the first call; later calls return the cached view.
		if (cview == null) {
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
		titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"deezer_My_Library").toUpperCase());
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		setupAdapter();
	}

	/**
	 * The adapter starts empty; rows appear only after onEntryLoaded supplies the sections.
	 */
	private void setupAdapter() {
		libraryAdapter = new DeezerLibraryAdapter();
		listView.setAdapter(libraryAdapter);
	}
	
	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<DeezerEntry> entries = libraryAdapter.getItems();
				if (entries == null || entries.size() == 0) {
					return;
				}
				// List positions are one ahead of adapter items, so position 1 opens items[0];
				// position 0 and any position past the last item are ignored.
				int index = position - 1;
				if (index >= 0 && index < entries.size()) {
					DeezerEntry entry = entries.get(index);
					
					// Keys are lowercased and matched by substring, and the first branch that
					// matches in this order wins, so a key containing "Library.Tracks" opens the
					// track list. A key that matches no branch does nothing.
					if (entry.key.toLowerCase().contains("library.tracks")) {
						// tracks
						FragDeezerTracks fDeezerTracks = new FragDeezerTracks();
						fDeezerTracks.setShowHeader(true);
						fDeezerTracks.setCurrentEntry(entry);
						fDeezerTracks.setTitle(entry.title.toUpperCase());
						fDeezerTracks.setEmptyText4(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"deezer_no_favorite_tracks"));
						// Only this section sets removeFromList; the history and personal sections
						// open the same fragment type without it and differ only in their empty
						// text.
						fDeezerTracks.setRemoveFromList(true);
						
						replaceFragment(getActivity(), R.id.vfrag, fDeezerTracks, true);
					} else
					if (entry.key.toLowerCase().contains("library.playlists")) {
						// playlists
						FragDeezerPlaylists fDeezerPlaylists = new FragDeezerPlaylists();
						fDeezerPlaylists.setPlaylistEntry(entry);
						fDeezerPlaylists.setShowHeader(true);
						fDeezerPlaylists.setAdapterMode(true);
						fDeezerPlaylists.setTitle(entry.title.toUpperCase());
						fDeezerPlaylists.setEmptyMessage(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"deezer_No_Favorite_Playlists"));
						fDeezerPlaylists.setFromTab(true);
						
						replaceFragment(getActivity(), R.id.vfrag, fDeezerPlaylists, true);
					} else
					if (entry.key.toLowerCase().contains("library.albums")) {
						// albums
						FragDeezerAlbums fDeezerAlbums = new FragDeezerAlbums();
						fDeezerAlbums.setShowHeader(true);
						fDeezerAlbums.setTitle(entry.title.toUpperCase());
						fDeezerAlbums.setEmptyText2(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"deezer_No_Favorite_Albums"));
						fDeezerAlbums.setAlbum(entry);
						
						replaceFragment(getActivity(), R.id.vfrag, fDeezerAlbums, true);
					} else
					if (entry.key.toLowerCase().contains("library.artists")) {
						// artists
						FragDeezerArtists fDeezerArtists = new FragDeezerArtists();
						fDeezerArtists.setShowHeader(true);
						fDeezerArtists.setTitleText(entry.title.toUpperCase());
						fDeezerArtists.setEmptyText3(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"deezer_No_Favorite_Artists"));
						fDeezerArtists.setEntry(entry);
						
						replaceFragment(getActivity(), R.id.vfrag, fDeezerArtists, true);
					} else 
					if (entry.key.toLowerCase().contains("library.programs")) {
						// mixes
						FragDeezerUserMixes fDeezerUserMixes = new FragDeezerUserMixes();
						fDeezerUserMixes.setTitle(entry.title.toUpperCase());
						fDeezerUserMixes.setEmptyText5(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"deezer_No_Favorite_Mixes"));
						fDeezerUserMixes.setMixEntry(entry);
						
						replaceFragment(getActivity(), R.id.vfrag, fDeezerUserMixes, true);
					} else
					if (entry.key.toLowerCase().contains("library.history")) {
						// history
						FragDeezerTracks fDeezerTracks = new FragDeezerTracks();
						fDeezerTracks.setShowHeader(true);
						fDeezerTracks.setCurrentEntry(entry);
						fDeezerTracks.setTitle(entry.title.toUpperCase());
						fDeezerTracks.setEmptyText4(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"deezer_History_is_empty"));
						
						replaceFragment(getActivity(), R.id.vfrag, fDeezerTracks, true);
					} else
					if (entry.key.toLowerCase().contains("library.personal")) {
						// personal
						FragDeezerTracks fDeezerTracks = new FragDeezerTracks();
						fDeezerTracks.setShowHeader(true);
						fDeezerTracks.setCurrentEntry(entry);
						fDeezerTracks.setTitle(entry.title.toUpperCase());
						fDeezerTracks.setEmptyText4("");
						
						replaceFragment(getActivity(), R.id.vfrag, fDeezerTracks, true);
					} else
					if (entry.key.toLowerCase().contains("library.followings")) {
						// followings
						FragDeezerUserFollowing fDeezerUserFollowing = new FragDeezerUserFollowing();
						fDeezerUserFollowing.setTitle(entry.title.toUpperCase());
						fDeezerUserFollowing.setEntry(entry);
						
						replaceFragment(getActivity(), R.id.vfrag, fDeezerUserFollowing, true);
					} else 
					if (entry.key.toLowerCase().contains("library.followers")) {
						// followers
						FragDeezerUserFollower fDeezerUserFollower = new FragDeezerUserFollower();
						fDeezerUserFollower.setTitle(entry.title.toUpperCase());
						fDeezerUserFollower.setEntry(entry);
						
						replaceFragment(getActivity(), R.id.vfrag, fDeezerUserFollower, true);
					}
				}
			}	
		});
	}
	
	@Override
	public void initUtils() {
		
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} else 
			if (v == moreButton) {
				FragDeezerSearch fDeezerSearch = new FragDeezerSearch();
				replaceFragment(getActivity(), R.id.vfrag, fDeezerSearch, true);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// The library is requested only while the entry has no sections; once onEntryLoaded stores
		// a filled entry, later resumes show the list without a request. The listener is created
		// once and reused, so its failCount carries over across resumes until a success resets it.
		if (this.entry != null) {
			if (this.entry.content == null || this.entry.content.entries == null || this.entry.content.entries.size() == 0) {
				if (entryListener == null) {
					entryListener = new LibraryEntryListener();
				}
				
				showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
				
				// The immediate return of getEntry is applied with cacheFlag true; if it is empty,
				// the loading indicator stays up until the listener answers.
				onEntryLoaded(DeezerRequestAction.getEntry(entry.summary, entryListener), true);
			}
		}
	}
	
	LibraryEntryListener entryListener = null;
	
	/**
	 * An empty listener result only hides the loading indicator. A filled result of either kind
	 * becomes this.entry, fills the adapter and hides the indicator.
	 */
	private void onEntryLoaded(DeezerEntry entry, boolean cacheFlag) {
		if (entry == null || entry.content == null || entry.content.entries == null
				|| entry.content.entries.size() == 0) {
			if (!cacheFlag) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			} 
		} else {
			this.entry = entry;
			List<DeezerEntry> listEntry = entry.content.entries;
			libraryAdapter.setItems(listEntry);
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}
	
	class LibraryEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int failCount = 0;
		
		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry != null) {
				failCount = 0;
				onEntryLoaded(entry, false);
			} 
		}

		@Override
		public void onError(Throwable throwable) {
			// Each error before the fourth retries with the current entry's summary, for at most
			// four attempts in a row. The fourth failure logs, hides the loading indicator and
			// calls requestDeezerUserInfo with null.
			failCount++;
			if (failCount <= 3) {
				DeezerRequestAction.getEntry(FragDeezerMyLibrary.this.entry.summary, this);
			} else {
				LogsUtil.logVerbose("Deezer", "FragDeezerMyLibrary中获取libraryEntry失败超过3次");
				WAApplication.instance.showLoading(getActivity(), false, null);
				requestDeezerUserInfo(null);
			}
		}
	}
	
	/**
	 * Adapter that shows each section's title; it stores the list it is given without copying it,
	 * and getItems returns that same list to the click handler.
	 */
	public static class DeezerLibraryAdapter extends BaseAdapter {
		private List<DeezerEntry> items;
		private LayoutInflater inflater;
		
		public DeezerLibraryAdapter() {
			inflater = LayoutInflater.from(WAApplication.instance);
		}
		
		public void setItems(List<DeezerEntry> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		public List<DeezerEntry> getItems() {
			return this.items;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the list can be shown before the sections are
			// loaded.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused: a row is inflated only when none is recycled, and its TextView
			// is kept in a ViewHolder tag to skip findViewById on later binds.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			DeezerEntry entry = items.get(position);
			holder.textView.setText(entry.title);
			// The text color is set on every bind from GlobalUIConfig, so recycled rows also take
			// the currently configured color.
			holder.textView.setTextColor(GlobalUIConfig.itemTextColor);
			return convertView;
		}
		
		static class ViewHolder {
			TextView textView;
		}
	}
}
