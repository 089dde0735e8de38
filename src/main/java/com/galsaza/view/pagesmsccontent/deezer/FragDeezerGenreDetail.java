/*
 * Shows one genre's page: a header with the genre title and cover image, and up to five sections
 * (selection, top albums, playlists, artists, tracks), each hosted as its own child fragment in a
 * fixed container. The caller passes in the genre entry through setGenreEntry before the view is
 * built. onResume then fetches that entry's children if none are loaded yet, using a
 * GenrnEntryListener that retries on error. showEntries sorts each child into a section by
 * matching its key, and each section remembers the entry it last drew so that a repeat with the
 * same summary is skipped.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragDeezerGenreDetail extends FragDeezerBase {
	View header;
	private Button backButton, moreButton;
	private TextView title; 

	private DeezerEntry genreEntry = null;
	private ImageView image = null;
	
	/**
	 * A null argument is ignored, and an entry with the same summary as the current one is not
	 * swapped in, so an instance that already holds loaded content is kept. Call this before the
	 * view is created, because initView reads the title and cover from the entry.
	 */
	public void setGenreEntry(DeezerEntry genreEntry) {
		if (genreEntry == null) {
			return;
		}
		if (this.genreEntry == null) {
			this.genreEntry = genreEntry;
		} else {
			if (!this.genreEntry.summary.equals(genreEntry.summary)) {
				this.genreEntry = genreEntry;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and wired only once and then cached in cview, so returning to this
		// fragment from the back stack reuses the existing views and child sections. initView must
		// run before bindSlots because it assigns the buttons that bindSlots wires.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_deezer_genre_detail, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}
	
	@Override
	public void initView() {
		header = cview.findViewById(R.id.vheader);
		scrollView = (PTRScrollView) cview.findViewById(R.id.main_view);
		cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
		title = (TextView) cview.findViewById(R.id.vtitle);
		// With no entry set, the header shows an empty title instead of failing; any title is
		// upper-cased.
		title.setText((genreEntry == null ? "" : genreEntry.title).toUpperCase());
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		image = (ImageView) cview.findViewById(R.id.vimg);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image
				.getLayoutParams();
		// The cover's height comes from WAApplication.instance.scanCount, overriding the height in
		// the layout.
		layoutParams.height = WAApplication.instance.scanCount;
		image.setLayoutParams(layoutParams);
		// No cover image is requested when no entry has been set.
		if (genreEntry != null) {
			String coverImageUrl = DeezerEntry.pickCoverUrl(genreEntry.images);
			loadCoverImage(image, coverImageUrl);
		}
	}
	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
	}
	@Override
	public void initUtils() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fetch runs only when an entry is set and has no child entries yet, so resuming after
		// the sections have loaded does not fetch again.
		if (genreEntry != null && (genreEntry.content == null || genreEntry.content.entries == null || genreEntry.content.entries.size() == 0)) {
			if (entryListener == null) {
				entryListener = new GenrnEntryListener();
			}
			showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
			// getEntry both returns a value and reports to the listener. The returned value is
			// shown at once with willContinue true, so if it is empty the loading message stays up
			// while the listener's result is awaited.
			showEntries(DeezerRequestAction.getEntry(genreEntry.summary, entryListener), true);
		}
	}
	
	/**
	 * Both header buttons share this listener, which tells them apart by object identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} else if (view == moreButton) {
				FragDeezerSearch fragment = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}
	};
	
	//  Subviews
	GenrnEntryListener entryListener = null;
	
	/**
	 * Each section keeps the entry it last showed and the child fragment built for it; the entry's
	 * summary is compared to skip redrawing the same content.
	 */
	DeezerEntry selectionEntry = null;
	DeezerAlbumsFrag selectionFrag = null;
	
	DeezerEntry topAlbumsEntry = null;
	DeezerAlbumsFrag topAlbumsFrag = null;
	
	DeezerEntry playlistsEntry = null;
	DeezerPlaylistsFrag playlistsFrag = null;
	
	DeezerEntry artistsEntry = null;
	DeezerArtistsFrag artistsFrag = null;
	
	DeezerEntry tracksEntry = null;
	DeezerTracksFrag tracksFrag = null;
	
	/**
	 * An entry counts as loaded only if it has a non-null, non-empty content list. Otherwise the
	 * loading message is hidden only when willContinue is false, meaning no later callback will
	 * come. On success the entry replaces genreEntry, so the next onResume finds content and does
	 * not fetch.
	 */
	private void showEntries(DeezerEntry entry, boolean willContinue) {
		boolean ok = entry != null && entry.content != null 
				&& entry.content.entries != null && entry.content.entries.size() != 0;
		if (!ok) {
			if (!willContinue) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
			return;
		}
		genreEntry = entry;
		List<DeezerEntry> entries = entry.content.entries;
		// Null children are skipped. Keys are lower-cased and tested in a fixed order: for
		// example, "Genre.12.Albums" becomes "genre.12.albums", fails the selection test and goes
		// to showTopAlbums. A key that matches none of the five patterns is ignored, and that
		// section stays empty.
		for (int index = 0; index < entries.size(); index++) {
			DeezerEntry ent = entries.get(index);
			if (ent == null) {
				continue;
			}
			// Each pattern needs the text genre, a dot, one or more digits, a dot and then the
			// section word, anywhere in the key.
			if (ent.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][s][e][l][e][c][t][i][o][n].*")) {
				showSelection(ent);
			} else if (ent.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][a][l][b][u][m][s].*")) {
				showTopAlbums(ent);
			} else if (ent.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][p][l][a][y][l][i][s][t][s].*")) {
				showPlaylists(ent);
			} else if (ent.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][a][r][t][i][s][t][s].*")) {
				showArtists(ent);
			} else if (ent.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][t][r][a][c][k][s].*")) {
				showTracks(ent);
			}
		}
		// Loading is hidden once every child has been dispatched; the sections themselves appear
		// later, from the posted runnables.
		WAApplication.instance.showLoading(getActivity(), false, null);
	}
	
	private void showSelection(final DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		// If the same summary is already shown, nothing happens. A first or new entry is recorded
		// at once, before the delayed build, so a second call within the delay is also skipped.
		if (selectionEntry == null) {
		} else {
			if (!selectionEntry.summary.equals(entry.summary)) {
			} else {
				return;
			}
		}
		selectionEntry = entry;
		
		// The section is built and swapped in after 250 ms through the shared handler, ahead of
		// the other sections, which wait 500 ms; getActivity() is read only when the runnable
		// runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				selectionFrag = new DeezerAlbumsFrag();
				selectionFrag.setTitles(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Selection"), 
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all"));
				selectionFrag.setEntry(entry);
				FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_genre_selection, selectionFrag, false, true);
			}
		}, 250);
	}
	
	private void showTopAlbums(final DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		if (topAlbumsEntry == null) {
		} else {
			if (!topAlbumsEntry.summary.equals(entry.summary)) {
				topAlbumsEntry = entry;
			} else {
				return;
			}
		}
		topAlbumsEntry = entry;
		
		// Same duplicate check as the selection section; the albums container is filled after 500
		// ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				topAlbumsFrag = new DeezerAlbumsFrag();
				topAlbumsFrag.setTitles(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Albums"), 
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all"));
				topAlbumsFrag.setEntry(entry);
				FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_genre_albums, topAlbumsFrag, false, true);
			}
		}, 500);
	}
	
	private void showPlaylists(final DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		if (playlistsEntry == null) {
		} else {
			if (!playlistsEntry.summary.equals(entry.summary)) {
			} else {
				return;
			}
		}
		playlistsEntry = entry;
		
		// Playlists use their own fragment type but follow the same record-then-post pattern.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playlistsFrag = new DeezerPlaylistsFrag();
				playlistsFrag.setTitles(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Playlists"), 
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all"));
				playlistsFrag.setEntry(entry);
				FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_genre_playlists, playlistsFrag, false, true);
			}
		}, 500);
	}
	
	private void showArtists(final DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		if (artistsEntry == null) {
		} else {
			if (!artistsEntry.summary.equals(entry.summary)) {
			} else {
				return;
			}
		}
		artistsEntry = entry;
		
		// Artists follow the same pattern, with a 500 ms delay.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				artistsFrag = new DeezerArtistsFrag();
				artistsFrag.setTitles(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Artists"), 
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all"));
				artistsFrag.setEntry(entry);
				FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_genre_artists, artistsFrag, false, true);
			}
		}, 500);
	}
	
	private void showTracks(final DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		if (tracksEntry == null) {
		} else {
			if (!tracksEntry.summary.equals(entry.summary)) {
			} else {
				return;
			}
		}
		tracksEntry = entry;
		
		// Tracks follow the same pattern, with a 500 ms delay.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tracksFrag = new DeezerTracksFrag();
				tracksFrag.setTitles(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Tracks"), 
						SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_See_all"));
				tracksFrag.setEntry(entry);
				FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_genre_tracks, tracksFrag, false, true);
			}
		}, 500);
	}

	//  Listeners
	class GenrnEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		/**
		 * Counts consecutive errors; a success resets the count to zero.
		 */
		private int failCount = 0;
		@Override
		public void onSuccess(DeezerEntry e) {
			// A null result is ignored and leaves the loading message as it is.
			if (e == null) {
				return ;
			}
			failCount = 0;
			showEntries(e, false);
		}
		
		@Override
		public void onError(Throwable e) {
			// Each error retries with the same summary until the count passes 3. That allows the
			// first request plus three retries; on the fourth error the loading message is hidden,
			// the failure is logged and the user info is requested again with no listener.
			failCount++;
			if (failCount > 3) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				LogsUtil.logVerbose("Deezer", "FragDeezerGenreDetail中获取genreEntry失败超过3次");
				requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
				return;
			}
			// The retry reads genreEntry, which was set either through setGenreEntry or by a
			// successful showEntries.
			DeezerRequestAction.getEntry(genreEntry.summary, this);
		}
	}
}
