/*
 * Shows the playlists that match a search keyword, loading them in pages of 50 through
 * QobuzRequestAction.searchAllPlaylists and adding each page to one shared item list that backs
 * the adapter. The first request starts 100 ms after the enter animation ends. Each later one
 * starts when the user pulls up from the bottom of the list, with offset set to the number of
 * items already held. Both callbacks post their UI work through the handler. They either show the
 * list or an empty hint, and they finish the pull and hide the loading dialog. Tapping a row opens
 * FragPlaylistDetail for that playlist.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzSeeAllPlaylistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import java.util.ArrayList;
import java.util.List;

public class FragSeeAllPlaylists extends FragQobuzBase {

	//region resources
	private Resources resources ;


	//endregion

	private Handler handler = new Handler();

	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;
    private RelativeLayout containerLayout = null;
    private RelativeLayout infoLayout=null;
    private TextView emptyHintView=null;

	private List<QobuzBaseItem> items = null;
	private QobuzSeeAllPlaylistsAdapter adapter = null;

	/**
	 * Index of the first result to request. It stays 0 for the first load and is then set to
	 * items.size() on each pull, so after two full pages of 50 the next request uses offset 100.
	 */
	private int offset = 0;
	/**
	 * Must be set through setKeyword before the view is built, because initView copies it into the
	 * title and every request searches for it.
	 */
	private String keyword = "";
	
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listRefreshEnabled = false;
	}

	@Override
	protected void onEnterAnimationEnd() {
		handler.postDelayed(new Runnable() {
			public void run() {
				updateRefreshMode();
			}
		}, 100);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept in cview and reused, so initView and bindSlots run only once
		// per instance. bindSlots must follow initView because it uses the adapter that initView
		// creates.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qobuz_see_all_playlist, null);
			
			initView();
			bindSlots();
			
			initUtils();
		}

		return cview;
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		containerLayout=(RelativeLayout)cview.findViewById(R.id.container);
		
		infoLayout=(RelativeLayout)cview.findViewById(R.id.vinfolayout);
		emptyHintView=(TextView)cview.findViewById(R.id.vemptyHint);
		
		titleView = (TextView) cview.findViewById(R.id.vtitle);		
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		
		initPageView(cview);

		moreButton.setVisibility(View.INVISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_more);
		
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		// Only a pull at the end of the list triggers onRefresh, so pulling acts as "load next
		// page" rather than a reload.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
		listView.getRefreshableView().setScrollingCacheEnabled(false);
		
		// A null keyword gives an empty title rather than a NullPointerException.
		titleView.setText((keyword == null) ? "" : keyword.toUpperCase());
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		
		showEmptyHint(false);
		
		adapter = new QobuzSeeAllPlaylistsAdapter(getActivity(), this);
		listView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBackStack2(getActivity());
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (items != null) {
					// If no page has arrived yet, items is still null and offset keeps its current
					// value.
					offset = items.size();
				}
				
				updateRefreshMode();
			}
		});

		adapter.setOnItemClickedListener(new QobuzSeeAllPlaylistsAdapter.IOnItemClickedListenerImp() {
			@Override
			public void onItemClicked(int position) {
				FragPlaylistDetail playlistFrag = new FragPlaylistDetail();
				SearchPlaylistsItem tmp = new SearchPlaylistsItem();
				// The cast relies on onSuccess adding only SearchPlaylistsItem entries to items.
				tmp = (SearchPlaylistsItem)items.get(position);
				playlistFrag.setPlaylist(tmp.toPlaylistItem(tmp), true);
				
				FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, playlistFrag, true);
			}
		});
	}

	// Shows the loading dialog and requests the next page of playlists for the keyword.
	private void updateRefreshMode() {
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
		QobuzRequestAction.searchAllPlaylists(keyword, offset, 50, requestCallback);
	}

	QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {

		@Override
		public void onSuccess(final List<QobuzBaseItem> results) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			// The loading dialog is hidden before this check, so it closes even when the result is
			// dropped.
			if (handler == null || adapter == null) {
				return;
			}
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
					
					if(results != null){
						// Only the first result element is read, and it is expected to be a
						// SearchPlaylistsData whose items are the page of playlists.
						List<SearchPlaylistsItem> list = ((SearchPlaylistsData) results.get(0)).items;
						
						if (items == null) {
							items = new ArrayList<QobuzBaseItem>();
						}
						
						// An empty or null page adds nothing, so the playlists already loaded stay
						// in the list.
						if(list != null && list.size() > 0) {
							items.addAll(list);
						}
					}
					
					// The empty hint appears only when no page has ever produced a playlist. A
					// later empty page still shows the existing list.
					if (items == null || items.size() == 0) {						
						showEmptyHint(true);
						return;
					}					
					
					showEmptyHint(false);
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public void onError(Throwable error, int statusCode) {
	        handler.post(new Runnable(){
				public void run() {
					// A failed request keeps whatever pages were already loaded on screen and
					// shows the hint only if there are none.
					if (items == null || items.size() == 0) {
						showEmptyHint(true);
					} else {
						showEmptyHint(false);
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
					
					listView.onRefreshComplete();
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
	        });
		}
	};
	
	/**
	 * Shows infoLayout with the skinned "no results" text when true, and removes the layout from
	 * the layout pass with GONE when false.
	 */
	private void showEmptyHint(boolean isShow){
		if(isShow){
			infoLayout.setVisibility(RelativeLayout.VISIBLE);
			String tmp=SkinResourcesUtils.resolveString("qobuz_No_Results");
			emptyHintView.setText(tmp);
		}else {
			infoLayout.setVisibility(RelativeLayout.GONE);
		}
	}
}
