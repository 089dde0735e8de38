/*
 * Shows staff-picked albums in a two-column grid and opens the album detail fragment when one is
 * tapped. When the activity is created, albums already loaded are handed straight to the adapter;
 * otherwise a picks page is requested. StaffPicksListener fills the adapter on success. On error
 * it requests the page again, and the third consecutive failure shows the empty message instead.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Album;

import java.util.List;

public class FragRhapsodyStaffPicks extends FragRhapsodyBase implements IInitView
{
	/**
	 * This holds the last successful result, so onActivityCreated reuses it instead of requesting
	 * again.
	 */
	private List<Album> albums = null;
	private RhapsodyAlbumAdapter albumAdapter = null;
	private RelativeLayout emptyLayout = null;
	
	private TextView emptyText = null;
	public FragRhapsodyStaffPicks()
    {
    	
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            
            initView();

            bindSlots();

            initUtils();
        }

        return cview;
    }

	@Override
	public void initView()
	{
		emptyLayout = (RelativeLayout)cview.findViewById(R.id.emtpy_layout);
		emptyText = (TextView)cview.findViewById(R.id.emtpy_textview);
		
		initPageView(cview);
		
		// Two columns with horizontal spacing and side padding of width_20 pixels, and no vertical
		// spacing.
		gridView =  (PTRGridView)cview.findViewById(R.id.vgrid);
		gridView.getRefreshableView().setNumColumns(2);
		gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
		

		albumAdapter = new RhapsodyAlbumAdapter(this);
		albumAdapter.setShowIndex(false);
		albumAdapter.setShowTag(true);
		gridView.setAdapter(albumAdapter);
	}

	@Override
	public void bindSlots()
	{
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Grid positions are used directly as indices into albums, the list the adapter
				// was given.
				Album selectedAlbum = albums.get(pos);
				FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
				frag.setAlbum(selectedAlbum);
				FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag,true);
			}
			
		});
	}

	@Override
	public void initUtils()
	{

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The request is made only when no albums are held, including after an empty result.
		if (albums != null && albums.size() != 0) {
			albumAdapter.setAlbums(albums);
		} else {
			showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5 * 1000);
			if (listener == null) {
				listener = new StaffPicksListener();
			}
			RhapsodyRequestAction.getAlbumPicksPage(0, 100, listener);
		}
	}

	private void showEmpty(boolean isShow, String infoStr) {
		if (isShow) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText(infoStr);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	
	StaffPicksListener listener = null;
	class StaffPicksListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Album> {
		/**
		 * This counts consecutive failures and is reset to 0 by any success.
		 */
		private int failureCount = 0;
		@Override
		public void onSuccess(List<Album> result) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			
			failureCount = 0;
			albums = result;
			albumAdapter.setAlbums(albums);
		}

		@Override
		public void onError(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			
			failureCount ++;
			// For example, errors 1 and 2 each send the request again, and error 3 shows the
			// no-result message and stops.
			if (failureCount >= 3) {
				showEmpty(true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_NO_Result"));
				return ;
			}
			// Here listener is normally this same instance, so failureCount carries over to the
			// retried request.
			if (listener == null) {
				listener = new StaffPicksListener();
			}
			RhapsodyRequestAction.getAlbumPicksPage(0, 100, listener);
		}
		
	}
}
