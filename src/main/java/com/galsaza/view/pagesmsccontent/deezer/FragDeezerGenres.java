/*
 * Lists the genres held by one entry in a two-column pull-to-refresh grid. Once an entry is set
 * through setGenreEntry, onResume fetches its children if the adapter is empty, and showGenres
 * hands them to the adapter. GenreEntryListener retries fetches that fail. Tapping a genre opens
 * FragDeezerGenreDetail for it, and the header's more button opens search.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerGenreAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragDeezerGenres extends FragDeezerBase {
	View header;
	private TextView title; 
	private Button backButton, moreButton;
	
	private DeezerEntry genreEntry = null;
	private DeezerGenreAdapter adapter = null;
	
	/**
	 * Same rule as on the detail page: null is ignored, and an entry with the same summary keeps
	 * the existing one.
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
		// The view is inflated and wired once; later calls return the cached view, so the adapter
		// keeps the genres it has loaded.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}
	
	@Override
	public void initView() {
		header = cview.findViewById(R.id.vheader);
		header.setVisibility(View.VISIBLE);
		
		title = (TextView) cview.findViewById(R.id.vtitle);
		title.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Genres").toUpperCase());
		
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
		// Horizontal gaps and side padding come from DeezerConstants; rows have no vertical gap.
		gridView.getRefreshableView().setHorizontalSpacing(DeezerConstants.itemPaddingLeft);
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.getRefreshableView().setNumColumns(2);
		gridView.setPadding(DeezerConstants.itemPaddingRight, 0, DeezerConstants.itemPaddingRight, 0);
		// The adapter has to be created here because bindSlots registers its item listener.
		adapter = new DeezerGenreAdapter(this);
		gridView.setAdapter(adapter);
	}
	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		adapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
			@Override
			public void onItemClick(int position, List<DeezerEntry> entries) {
				// A null slot in the list is ignored. Otherwise a new detail fragment receives the
				// tapped entry before it is pushed, so its view is built from that entry.
				final DeezerEntry entry = entries.get(position);
				if (entry == null) {
					return;
				}
				FragDeezerGenreDetail frag = new FragDeezerGenreDetail();
				frag.setGenreEntry(entry);
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}
	@Override
	public void initUtils() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Whether to load is decided by the adapter's contents rather than the entry, so once
		// genres are shown, a resume does not fetch again.
		if (genreEntry != null && (adapter.getEntries() == null || adapter.getEntries().size() == 0)) {
			if (entryListener == null) {
				entryListener = new GenreEntryListener();
			}
			showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
			// As on the detail page, the value getEntry returns is shown at once with willContinue
			// true, which keeps the loading message up if that value is empty.
			showGenres(DeezerRequestAction.getEntry(genreEntry.summary, entryListener), true);
		}
	}
	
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
	
	GenreEntryListener entryListener = null;
	
	/**
	 * On an empty result, loading is hidden only when no callback is pending. On success the entry
	 * is stored and the adapter's list is replaced.
	 */
	private void showGenres(DeezerEntry entry, boolean willContinue) {
		boolean ok = entry != null && entry.content != null 
				&& entry.content.entries != null && entry.content.entries.size() > 0;
		if (!ok) {
			if (!willContinue) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
			return;
		}
		genreEntry = entry;
		adapter.setEntries(entry.content.entries);
		WAApplication.instance.showLoading(getActivity(), false, null);
	}
	
	//  Listeners
	class GenreEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int failCount = 0;
		@Override
		public void onSuccess(DeezerEntry e) {
			if (e == null) {
				return ;
			}
			failCount = 0;
			showGenres(e, false);
		}
		
		@Override
		public void onError(Throwable e) {
			// Gives up after the fourth consecutive error (the first request plus three retries):
			// it logs, hides loading and requests the user info again. A success resets the count.
			failCount++;
			if (failCount > 3) {
				LogsUtil.logVerbose("Deezer", "FragDeezerGenres中获取GenreEntry失败超过3次");
				WAApplication.instance.showLoading(getActivity(), false, null);
				requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
				return;
			}
			DeezerRequestAction.getEntry(genreEntry.summary, this);
		}
	}
}
