/*
 * Shows the user's purchased albums in a pull-to-refresh list, narrowed to the genres checked in
 * the favorites genre list. onResume starts a purchases request when nothing has been fetched yet,
 * and so does pulling at the list's end. The shared callback hides the loading indicator, stores
 * the albums from the first result and calls refreshList. refreshList filters purchasedItems into
 * filteredItems and posts the adapter update and the empty-hint visibility through the handler. A
 * purchases genre-filter message from the observable re-runs the filter without sending a new
 * request.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.purchases;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzSeeAllAlbumsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesAlbumItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragPurchasesAlbums extends FragQobuzBase {
	private RelativeLayout container = null;
	private RelativeLayout infoLayout = null;
	private TextView emptyHintView = null;
	
	/**
	 * Albums from the last successful request; stays empty until a response with albums arrives.
	 */
	private List<QobuzBaseItem> purchasedItems = new ArrayList<QobuzBaseItem>();
	/**
	 * What the adapter shows; after filtering it may be the very same list object as
	 * purchasedItems.
	 */
	private List<QobuzBaseItem> filteredItems = new ArrayList<QobuzBaseItem>();
	
	private QobuzSeeAllAlbumsAdapter adapter = null;
	
	private QobuzPurchasesItem purchasesItem = null;
	
	private Resources resources = null;
	
	public FragPurchasesAlbums() {
		
	}
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
    	listRefreshEnabled = false;
	}
	
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// The view is inflated once and reused, so initView, bindSlots and initUtils run only on
    	// the first call.
    	if (cview == null) {
			cview = inflater.inflate(R.layout.frag_purcharses_albums, null);
			initView();
			bindSlots();
			initUtils();
    	}
    	
		return cview;
    }
    
	@Override
    public void onResume() {
		super.onResume();
		
		// Albums already fetched are only re-filtered; a network request is made only while the
		// list is still empty.
		if (this.purchasedItems != null && this.purchasedItems.size() > 0) {
			refreshList();
    	}
    	else {
    		updateRefreshMode();
    	}
	}
	
	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		
    	container = (RelativeLayout) cview.findViewById(R.id.container);
    	infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
    	emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);
    	
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		// With PULL_FROM_END, pulling past the bottom of the list fires onRefresh, which fetches
		// the purchases again.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xffffffff));
		listView.getRefreshableView().setScrollingCacheEnabled(false);
		
    	initPageView(cview);
    	
    	adapter = new QobuzSeeAllAlbumsAdapter(getActivity(), this);
    	listView.setAdapter(adapter);
	}
	
	@Override
	public void bindSlots() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				updateRefreshMode();
			}
    		
    	});
		
		this.adapter.setOnItemClickedListener(new QobuzSeeAllAlbumsAdapter.IOnItemClickedListenerImp() {
			@Override
			public void onItemClicked(int pos) {
	        	
				// pos indexes filteredItems, the list last handed to the adapter, so it matches
				// the tapped row; the cast throws if that entry is not a SearchAlbumsItem.
				SearchAlbumsItem item = (SearchAlbumsItem) filteredItems.get(pos);
				FragNewReleaseDetail fragDetail = new FragNewReleaseDetail();
		    	fragDetail.setReleaseItem(item.toNewReleaseItem(item));
				FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragDetail, true);
			}
    	});
	}
	
	// update purchases data
	
	private Handler handler = new Handler();
	
	/**
	 * Both paths end the loading indicator on the handler and then call refreshList, so after an
	 * error the list is redrawn from the albums fetched earlier.
	 */
	QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {
		@Override
		public void onSuccess(List<QobuzBaseItem> results) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					listView.onRefreshComplete();
				}
			});
			
			if (results != null && results.size() > 0) {
				// Only the first result is read; its albums replace purchasedItems, and when
				// albums is null the previous list is kept.
				purchasesItem = (QobuzPurchasesItem) results.get(0);
				
				if (purchasedItems == null) {
					purchasedItems = new ArrayList<QobuzBaseItem>();
				}
				
				if (purchasesItem.albums != null) {
					purchasedItems = purchasesItem.albums;
				}
				
			}
			
			refreshList();
		}
		
		@Override
		public void onError(Throwable throwable, int error) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					listView.onRefreshComplete();
				}
			});
			
			refreshList();
		}
	};
	
	/**
	 * Hides the empty hint and shows loading before the request; the callback hides loading again.
	 */
	private void updateRefreshMode() {
		showEmptyHint(false);
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
		
        QobuzRequestAction.searchPurchases(requestCallback);
	}
	
	/**
	 * With no purchases it shows the hint and leaves filteredItems as it was. With no favorites,
	 * every purchase is shown. Otherwise only QobuzPurchasesAlbumItem entries whose genre ids
	 * match a checked GenresItem are kept. For example, an album with genres [3, 7], where genre
	 * "7" is checked and genre "3" is not, is kept.
	 */
	private void filterItems() {
		
		if (purchasedItems == null || purchasedItems.size() <= 0) {
			showEmptyHint(true);
			return ;
		}
		
		if (filteredItems == null) {
			filteredItems = new ArrayList<QobuzBaseItem>();
		}
		
		List<QobuzBaseItem> favItems = FragQobuzFavorites.favoriteItems;
		if (favItems == null || favItems.size() <= 0) {
			filteredItems = purchasedItems;
			return ;
		}
		
		List<QobuzBaseItem> tempItems = new ArrayList<QobuzBaseItem>();
		
		// keep the albums whose genres are checked in the genre filter
		int count1 = purchasedItems.size();
		for (int i=0; i<count1; i++) {
			QobuzBaseItem item = purchasedItems.get(i);
			if (item instanceof QobuzPurchasesAlbumItem) {
				QobuzPurchasesAlbumItem temp = (QobuzPurchasesAlbumItem) item;
				if (temp.genreIds == null || temp.genreIds.size() == 0) {
					continue;
				}
				
				// An album with several checked genres is listed once.
				for (int j=0; j<temp.genreIds.size(); j++) {
					int genreId = temp.genreIds.get(j);
					
					int count2 = favItems.size();
					for (int k=0; k<count2; k++) {
						QobuzBaseItem subItem = favItems.get(k);
						if (subItem instanceof GenresItem) {
							GenresItem obj = (GenresItem) subItem;
							// The GenresItem id is a string and is parsed to an int on every
							// comparison; a non-numeric id makes Integer.parseInt throw.
							if (obj.checked && genreId == Integer.parseInt(obj.id) && !tempItems.contains(item)) {
								tempItems.add(item);
							}
						}
					}
				}
			}
		}
		
		filteredItems = tempItems;
	}
	
	private void refreshList() {
		if (handler == null) {
			return ;
		}
		
		// adapter is set only in initView, so calls made before the view is built do nothing.
		if (adapter == null) {
			return ;
		}
		
		filterItems();
		
		// Filtering runs on the calling thread, and the view changes are posted so they run on the
		// handler's thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (filteredItems == null || filteredItems.size() == 0) {
					showEmptyHint(true);
				}
				else {
		    		showEmptyHint(false);
		    	}
				
				adapter.setItems(filteredItems);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void showEmptyHint(boolean bShow) {
		if (bShow == true) {
			infoLayout.setVisibility(View.VISIBLE);
			
			// The hint text is looked up through the skin resources each time the hint is shown.
			String str = SkinResourcesUtils.resolveString("qobuz_No_available_albums_in_your_purchases");
			emptyHintView.setText(str);
		}
		else {
			infoLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		// Only a MessageItem of type Type_Purchases_Filter_Genres triggers a re-filter of the
		// albums already held; no request is sent.
		if (data == null) {
			return ;
		}
		
		if (!(data instanceof MessageItem)) {
			return ;
		}
		
		MessageItem messageItem = (MessageItem) data;
        if (messageItem.getType() == MessageType.Type_Purchases_Filter_Genres) {
        	refreshList();
        }
	}
	
}
