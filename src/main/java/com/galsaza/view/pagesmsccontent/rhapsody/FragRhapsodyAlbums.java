/*
 * Shows a two-column grid of albums, either a list handed in through setAlbums or one fetched once
 * the activity is created. With no tag it requests the top album page. With a tag it requests top
 * albums for that tag's first genre, and only if the tag has genres. Both request listeners store
 * the result in albums and pass it to the adapter, and the grid's click handler reads that same
 * list by position to open a detail fragment. setAlbums and setTag only take effect if called
 * before onActivityCreated.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Tag;

import java.util.List;

public class FragRhapsodyAlbums extends FragRhapsodyBase implements IInitView {

	private RhapsodyAlbumAdapter albumAdapter;
	private List<Album> albums = null;
	private Tag tag = null;
	
	public FragRhapsodyAlbums() {}
	
	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}
	
	public void setTag(Tag tag) {
		this.tag = tag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// cview is kept between onCreateView calls, so the layout is inflated and wired only once
		// and later calls return the same view with its adapter and data.
		if (cview == null) {
			
			cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
			// initView must run before bindSlots, because bindSlots attaches the click listener to
			// gridView, which initView assigns.
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		gridView = (PTRGridView)cview.findViewById(R.id.vgrid);
		// Two columns, with width_20 used both as the gap between columns and as left and right
		// padding; vertical spacing and top and bottom padding are zero.
		gridView.getRefreshableView().setNumColumns(2);
		gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20),
				0, 
				resources.getDimensionPixelSize(R.dimen.width_20),
				0);
		
		initPageView(cview);
		
		albumAdapter = new RhapsodyAlbumAdapter(this);
		albumAdapter.setShowIndex(true);
		gridView.setAdapter(albumAdapter);
		
	}

	@Override
	public void bindSlots() {

		super.bindSlots();
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
				// Grid positions map straight onto albums indexes with no header offset, so
				// position 0 opens albums.get(0) of the list last given to the adapter.
				frag.setAlbum(albums.get(position));
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}

		});
	}

	@Override
	public void initUtils() {

		super.initUtils();
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A non-empty preset list skips the network. Example: tag null and albums empty shows the
		// loading indicator for at most 5000 ms and calls getTopAlbumPage(0, 100, ...); a tag
		// whose genres list is empty sends no request.
		if (tag == null) {
			if (albums == null || albums.size() == 0) {
				showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
				// The listener is created lazily and reused, so repeated requests share one
				// failureCount.
				if (topAlbumsListener == null) {
					topAlbumsListener = new TopAlbumsListener();
				}
				RhapsodyRequestAction.getTopAlbumPage(0, 100, topAlbumsListener);
			} else {
				albumAdapter.setAlbums(albums);
			}			
		} else {
			if (tag.genres != null && tag.genres.size() > 0) {
				if (albums == null || albums.size() == 0) {
					showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
					if (topAlbumsByGenreListener == null) {
						topAlbumsByGenreListener = new TopAlbumsByGenreListener();
					}
					// Only the first genre's id is used, with a limit of 100 albums.
					RhapsodyRequestAction.getGenreTopAlbums(tag.genres.get(0).id, 100, topAlbumsByGenreListener);
				} else {
					albumAdapter.setAlbums(albums);
				}
			}
		}
		
	}

	TopAlbumsListener topAlbumsListener;
	
	class TopAlbumsListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Album> {
		private int failureCount;
		public TopAlbumsListener() {
			
		}
		
		@Override
		public void onSuccess(List<Album> albums) {
			// Hides the loading indicator, resets the error count, then replaces albums so item
			// clicks index the newly shown list.
			WAApplication.instance.showLoading(getActivity(), false, null);
			failureCount = 0;
			FragRhapsodyAlbums.this.albums = albums;
			FragRhapsodyAlbums.this.albumAdapter.setAlbums(FragRhapsodyAlbums.this.albums);
		}

		@Override
		public void onError(Throwable e) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			// failureCount counts consecutive errors, since onSuccess sets it back to zero.
			failureCount++;
			if (failureCount >= 3) {
			}
		}		
	}
	
	TopAlbumsByGenreListener topAlbumsByGenreListener = null;
	
	/**
	 * Same flow as TopAlbumsListener, but it receives the per-genre top albums request.
	 */
	class TopAlbumsByGenreListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Album> {
		private int failureCount;
		public TopAlbumsByGenreListener() {
			
		}
		
		@Override
		public void onSuccess(List<Album> albums) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			failureCount = 0;
			FragRhapsodyAlbums.this.albums = albums;
			FragRhapsodyAlbums.this.albumAdapter.setAlbums(FragRhapsodyAlbums.this.albums);
		}

		@Override
		public void onError(Throwable e) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			failureCount++;
			if (failureCount >= 3) {
			}
		}
	}
}
