/*
 * Shows a track list for up to three tabs built from favorite items, fetching each tab's tracks
 * from the "discovery" category in pages of 50 and caching them per tab. setItems must run before
 * the view is created, because initView labels the radio buttons from tabItems and
 * onActivityCreated starts the first request. Every fetch goes through requestTracks, which allows
 * one request in flight at a time through the loading flag and records the tab it serves in
 * requestTab. tracksDetailListener appends each reply to that tab's list and loaded counter, or
 * drops it and requests the newly selected tab instead. Adapter and indicator updates are posted
 * through the shared handler.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.adapter.tidal.TiDalWhatsNewTracksDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabDiscoveryListViewTracks  extends FragTidalBase implements IInitView,Observer{
	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private Handler handler = new Handler();
	private LinearLayout tabHostLayout;
	private RadioGroup radioGroup = null;
	private RadioButton radioOne = null;
	private RadioButton radioTwo = null;
	private RadioButton radioThree = null;
	
	/**
	 * Number of favorite items kept by setItems; only the first three get a button, and 0 or 1
	 * hides the tab bar.
	 */
	public int tabCount = 0;
	/**
	 * Selected tab index, 0 to 2, set by the radio listener and used to pick which tab's list and
	 * counters a request or reply touches.
	 */
	private int currentTab = 0;
	
	private TiDalWhatsNewTracksDetailAdapter trackAdapter = null;
	private String listTitle = "";
	private String contentType = "";
	/**
	 * Stays null until setItems receives a non-empty list; several handlers index it without a
	 * null check.
	 */
	private List<TiDalMainBaseItem> tabItems = null;
	private Resources resources = null;
	
	/**
	 * The first reply's list is kept as-is and later pages are appended to it, so the adapter
	 * keeps showing the same list object as it grows.
	 */
	private List<TiDalTracksBaseItem> firstTabTracks = null;
	private List<TiDalTracksBaseItem> secondTabTracks = null;
	private List<TiDalTracksBaseItem> thirdTabTracks = null;
	
	/**
	 * True from requestTracks until a reply, an error or showCachedTracks clears it; while true,
	 * further requestTracks calls are ignored.
	 */
	private boolean loading = false;
	/**
	 * Tab that the in-flight request belongs to, compared with currentTab when the reply arrives.
	 */
	private int requestTab = 0;
	/**
	 * Total is the count reported by the latest reply; loaded is the sum of tracks received and is
	 * the next page offset, e.g. after pages of 50 and 50 it is 100, so load more asks from 100.
	 */
	private int firstTabTotal = 0;
	private int firstTabLoaded = 0;
	private int secondTabTotal = 0;
	private int secondTabLoaded = 0;
	private int thirdTabTotal = 0;
	private int thirdTabLoaded = 0;
	
	/**
	 * Items are kept only when contentType is exactly "tracks" and the item is favorite; any other
	 * type leaves an empty list and tabCount 0. A null or empty input leaves tabItems and tabCount
	 * unchanged.
	 */
	public void setItems(List<TiDalMainBaseItem> items,String theTitle,String contentType)
	{
		listTitle = theTitle;
		this.contentType = contentType;
 			
		if(items != null && items.size()>0)
		{
			int count = items.size();
			tabItems = new ArrayList<TiDalMainBaseItem>();
			for(int i=0;i<count;i++)
			{
				TiDalMainBaseItem tmp = items.get(i);
				if(this.contentType.equals("tracks"))
				{
					if(tmp.favorite == true)
					{
						tabItems.add(tmp);
					}
				}
			}
			this.tabCount = tabItems.size();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused when the view is rebuilt; it is detached from its old parent
		// first, since a view can have only one parent.
		if(null == cview){
			cview = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
		}else{
			if(cview.getParent() != null){
				ViewGroup vp = (ViewGroup)cview.getParent();
				vp.removeView(cview);
			}
		}
		// Order matters: initView creates trackAdapter and finds the views that bindSlots attaches
		// listeners to, and initUtils styles the buttons initView found.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(tabItems != null && tabItems.size()>0)
		{
			// firstTabLoaded is 0 on first show; on a later activity creation it continues past
			// tracks already cached.
			requestTracks(tabItems.get(0).title,contentType,firstTabLoaded);
		}else
		{
			showEmptyView(true);
		}
	}
	
	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		
		tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		tabHostLayout.setVisibility(View.VISIBLE);
		radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
		radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
		radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
		radioThree = (RadioButton) cview.findViewById(R.id.radio_three);
		
		for(int i=0;i<this.tabCount;i++)
		{
			// Labels come from each item's id, while requests use its title.
			String tabTitle = tabItems.get(i).id;
			if(i == 0)
			{
				radioOne.setText(tabTitle);
			}else if(i == 1)
			{
				radioTwo.setText(tabTitle);
			}else if(i == 2)
			{
				radioThree.setText(tabTitle);
			}
		}
		
		// One tab or none hides the bar; the hide is posted here and also set directly below.
		if(tabCount<=1)
		{
			hideTabHost();
		}
		
		initPTRBox(cview);
		titleView.setText(listTitle.toUpperCase());
		
		if(tabCount<=1)
		{
			tabHostLayout.setVisibility(View.GONE);
		}
		setEmptyText(cview,SkinResourcesUtils.resolveString("tidal_NO_Result"));
		showEmptyView(false);
		trackAdapter = new TiDalWhatsNewTracksDetailAdapter(getActivity(),-1);
		trackAdapter.setShowIcons(true);
		vptrList.setAdapter(trackAdapter);
	}

	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		// Refresh only ends the refresh animation and the adapter's loading state; cached tracks
		// and counters are left as they are.
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				
				resetRequest();
				pullToRefreshLayout.refreshCompleted();
				if(trackAdapter != null)
				{
					trackAdapter.setLoadingState(false);
				}
				
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreCompleted();
				// Load more continues the selected tab from its loaded count; the size check keeps
				// the index inside tabItems.
				if(tabItems == null || tabItems.size() <= currentTab)
					return;
				
				if(currentTab == 0)
				{
					requestTracks(tabItems.get(0).title,contentType,firstTabLoaded);
				}else if(currentTab == 1)
				{
					requestTracks(tabItems.get(1).title,contentType,secondTabLoaded);
				}else if(currentTab == 2)
				{
					requestTracks(tabItems.get(2).title,contentType,thirdTabLoaded);
				}
				
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == radioOne.getId())
				{
					currentTab = 0;
					// A tab with cached tracks is shown without a request; an empty tab is
					// requested from offset 0. If a request is already in flight this one is
					// ignored, and the reply handler later requests the selected tab through
					// requestCurrentTab.
					if(firstTabTracks != null && firstTabTracks.size()>0)
					{
						updateAdapter(firstTabTracks);	
					}else
					{
						requestTracks(tabItems.get(0).title,contentType,0);
					}
				}else if(checkedId == radioTwo.getId())
				{
					currentTab = 1;
					if(secondTabTracks != null && secondTabTracks.size()>0)
					{
						updateAdapter(secondTabTracks);
					}else
					{
						requestTracks(tabItems.get(1).title,contentType,0);
					}	
				}else if(checkedId == radioThree.getId())
				{
					currentTab = 2;
					
					if(thirdTabTracks != null && thirdTabTracks.size()>0)
					{
						updateAdapter(thirdTabTracks);	
					}else if(tabItems.size() > 2)
					{
						requestTracks(tabItems.get(2).title,contentType,0);
					}else
					{
						updateAdapter(new ArrayList<TiDalTracksBaseItem>());
						showEmptyView(true);
					}
				}
				highlightTab(currentTab);
			}
		});
		
		trackAdapter.setOnItemClickListener(new TiDalWhatsNewTracksDetailAdapter.IOnItemClickListener()
		{
			@Override
			public void onItemClick(int pos) {
				
				// The whole shown list becomes the play queue, with pos as the start; tracks that
				// toAlbumInfo turns into null are left out.
				List<TiDalTracksBaseItem> items = trackAdapter.getItems();
				if(items != null && items.size() > 0)
				{
					int count = items.size();
					List<AlbumInfo> list = new ArrayList<AlbumInfo>();
					for(int i=0;i<count;i++)
					{
						TiDalTracksBaseItem item = items.get(i);
						AlbumInfo tmp = TiDalTracksBaseItem.toAlbumInfo(item);
						if(tmp != null)
						{
							list.add(tmp);
						}
					}

					// The queue URL is built from the active tab's title, starting at its first track.
					String searchUrl = TiDalRequestURLContent.categoryUrl("discovery", tabItems.get(currentTab).title, contentType, 0, 50);
					// The source is labelled with the list title and marked not loaded, so the
					// queue holds only the tracks passed here.
					SourceItemBase sItem = new SourceItemBase();
					sItem.name = listTitle;
					sItem.source = "Tidal";
					sItem.searchUrl = searchUrl;
					sItem.loaded = false;
					MusicPushHelper.pushPlayQueue(sItem,list,  pos, new Object[0]);
					
					// enter play perform
					withWaiting3sShowing();
				}
			}
		});
		
		trackAdapter.setOnMoreItemClickListener(new TiDalWhatsNewTracksDetailAdapter.OnMoreItemClickListener()
		{

			@Override
			public void onMoreItemClick(int pos, List<TiDalTracksBaseItem> items) {
				
				if(items != null && items.size() > 0)
				{
					int count = items.size();
					List<AlbumInfo> list = new ArrayList<AlbumInfo>();
					for(int i=0;i<count;i++)
					{
						TiDalTracksBaseItem item = items.get(i);
						AlbumInfo tmp = TiDalTracksBaseItem.toAlbumInfo(item);
						if(tmp != null)
						{
							list.add(tmp);
						}
					}
					// The options dialog gets the whole converted list and the tapped position;
					// delete is turned off and singer and album entries on.
					setAlbumInfos(list, pos);
					setDelOption(false);
					setFavoriteOption();
					setTidalInherit(true);
					setSingerOption(true);
					setAlbumOption(true);
					showDlg(vptrList);
				}
				
			}
			
		});
	}

	@Override
	public void initUtils() {
		setupPullToRefresh();
	}
	
	/**
	 * Back pops this fragment; more adds the search fragment into R.id.vfrag and hides this one
	 * rather than removing it.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v == backButton)
			{
				FragTabUtils.popBack(getActivity());
			}else if(v == moreButton)
			{
				FragTiDalSearchMain frag = new FragTiDalSearchMain();
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.hideFragment(getActivity(),FragTabDiscoveryListViewTracks.this);
			}
		}
	};
	
	Drawable tabBackground = null;
	/**
	 * The tinted drawable is built once and cached; all three backgrounds are cleared before one
	 * is set, and an index outside 0 to 2 leaves none highlighted.
	 */
	private void highlightTab(int index) {
		if (tabBackground == null) {
			tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
			tabBackground = SkinResourcesUtils.wrapDrawable(tabBackground);
			tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.tabIndicatorColor);
		}

		radioOne.setBackground(null);
		radioTwo.setBackground(null);
		radioThree.setBackground(null);

		if (tabBackground != null) {
			if (index == 0) {
				radioOne.setBackground(tabBackground);
			}else if(1 == index)
			{
				radioTwo.setBackground(tabBackground);
			}else if(2 == index)
			{
				radioThree.setBackground(tabBackground);
			}
		}
	}
	
	/**
	 * Colors the tab bar and button text from GlobalUIConfig and highlights the first tab; no
	 * pull-to-refresh state is touched.
	 */
	private void setupPullToRefresh()
	{
		tabHostLayout.setBackgroundColor(GlobalUIConfig.tabBarBackgroundColor);
		radioGroup.setBackgroundColor(GlobalUIConfig.tabBarBackgroundColor);
		radioOne.setTextColor(SkinResourcesUtils
				.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor));
		radioTwo.setTextColor(SkinResourcesUtils
				.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor));
		radioThree.setTextColor(SkinResourcesUtils
				.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor));
		highlightTab(0);
	}
	
	private void hideTabHost() {
		if (handler == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				tabHostLayout.setVisibility(View.GONE);
			}
		});
	}
	
	private void resetRequest()
	{
	}
	
	/**
	 * category is the tab item's title and start the page offset; each request asks for 50 tracks.
	 */
	private void requestTracks(String category,String type,int start)
	{
		if(loading)
			return;
		
		resetRequest();
		{
			loading = true;
			requestTab = currentTab;
			WAApplication.instance.showLoading(getActivity(), true,SkinResourcesUtils.resolveString("tidal_Loading____"));
			// Fallback that hides the loading indicator after 20 seconds if no reply hides it
			// sooner.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false,null);		
				}
			}, 20000);
			
			showEmptyView(false);
			
			// 第一个Tab
			if(currentTab == 0)
			{
				// A tab is complete when its loaded count equals a non-zero total, e.g. total 120
				// after pages of 50, 50 and 20; load more then only clears the loading state
				// instead of requesting again.
				if(firstTabTotal == firstTabLoaded && firstTabTotal != 0)
				{
					showCachedTracks();
				}else
				{
					TiDalRequestAction.loadPlaylistTracks("discovery",category, type, "320x320", start, 50, tracksDetailListener);
				}
				
			// 第二个Tab	
			}else if(currentTab == 1)
			{
				if(secondTabTotal == secondTabLoaded && secondTabTotal != 0)
				{
					showCachedTracks();
				}else
				{
					TiDalRequestAction.loadPlaylistTracks("discovery",category, type, "320x320",start, 50, tracksDetailListener);
				}	
			// 第三个Tab
			}else if(currentTab == 2)
			{
				if(thirdTabTotal == thirdTabLoaded && thirdTabTotal != 0)
				{
					showCachedTracks();
				}else
				{
					TiDalRequestAction.loadPlaylistTracks("discovery",category, type, "320x320", start, 50, tracksDetailListener);
				}	
			}
		}
		
	}
	
	TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksDetailListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener()
	{
		@Override
		public void onTracksLoaded(String category,int total,List<TiDalTracksBaseItem> tracks) {
			WAApplication.instance.showLoading(getActivity(), false,null);	
			loading = false;
			loadmoreCompleted();
			
			// A reply for a tab the user has left is discarded, not cached, and the selected tab
			// is requested if it is empty.
			if(requestTab != currentTab)
			{
				requestCurrentTab();
				return;
			}
			if(handler != null)
			{
				if(currentTab == 0)
				{
					if(tracks != null && tracks.size()>0)
					{
						showEmptyView(false);	
						// total is overwritten by each reply while loaded accumulates, so the
						// completeness check in requestTracks uses the latest total.
						firstTabTotal = total;
						firstTabLoaded += tracks.size();
						if(firstTabTracks == null)
						{
							firstTabTracks = tracks;

						}else
						{
							firstTabTracks.addAll(tracks);
						}
						
						updateAdapter(firstTabTracks);
						
					}else if(firstTabTracks == null || firstTabTracks.size()<=0)
					{
						showEmptyView(true);
					}
				}else if(currentTab == 1)
				{
					if(tracks != null && tracks.size()>0)
					{
						showEmptyView(false);
						secondTabTotal = total;
						secondTabLoaded += tracks.size();
						if(secondTabTracks == null)
						{
							secondTabTracks = tracks;
						}else
						{
							secondTabTracks.addAll(tracks);
						}
						
						updateAdapter(secondTabTracks);
					}else if(secondTabTracks == null || secondTabTracks.size()<=0)
					{
						showEmptyView(true);
					}
				}else if(currentTab == 2)
				{
					if(tracks != null && tracks.size()>0)
					{
						showEmptyView(false);
						thirdTabTotal = total;
						thirdTabLoaded += tracks.size();
						if(thirdTabTracks == null)
						{
							thirdTabTracks = tracks;
						}else
						{
							thirdTabTracks.addAll(tracks);
						}
						
						updateAdapter(thirdTabTracks);
					}else if(thirdTabTracks == null || thirdTabTracks.size()<=0)
					{
						showEmptyView(true);
					}
				}
			}
		}
	
		@Override
		public void onError(Throwable error) {
			loading = false;
			loadmoreCompleted();
						
			if(handler == null)
			{
				WAApplication.instance.showLoading(getActivity(), false,null);
			}else
			{
				handler.post(new Runnable()
				{
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false,null);	
						if(trackAdapter != null)
						{
							// The empty view reflects what the adapter currently shows, not the
							// failed tab alone.
							if(trackAdapter.getItems() != null && trackAdapter.getItems().size()>0)
							{
								showEmptyView(false);
							}else
							{
								showEmptyView(true);
							}
						}
						if(requestTab != currentTab)
							requestCurrentTab();
					}
				});
			}
		}
	};

	// A reply for a tab that is no longer selected is dropped; the selected tab is requested
	// if it holds no tracks yet.
	private void requestCurrentTab()
	{
		// Any index above 1 maps to the third list; the size check keeps the request inside
		// tabItems.
		List<TiDalTracksBaseItem> shown = currentTab == 0 ? firstTabTracks : (currentTab == 1 ? secondTabTracks : thirdTabTracks);
		if((shown == null || shown.size() <= 0) && tabItems.size() > currentTab)
		{
			requestTracks(tabItems.get(currentTab).title,contentType,0);
		}
	}

	// All tracks of the current tab are already loaded: just finish the loading state
	private void showCachedTracks() {
		if(handler == null)
		{
			WAApplication.instance.showLoading(getActivity(), false,null);	
			loadmoreCompleted();
		}else
		{
			// Clears every pending post on the shared handler, including the 20-second fallback
			// and any queued adapter update, before posting the hide.
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable()
			{
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false,null);	
					loading = false;
					loadmoreCompleted();
				}
			});
		}
	}
	
	/**
	 * The adapter receives the tab's cached list itself, so later appends to that list change what
	 * it holds; nothing happens when handler is null.
	 */
	private void updateAdapter(final List<TiDalTracksBaseItem> items)
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{
	
				@Override
				public void run() {
					trackAdapter.setItems(items);
					trackAdapter.notifyDataSetChanged();
				}
				
			});
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject)
		{
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (handler == null)
					return;
					
				handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(trackAdapter!=null){
						trackAdapter.notifyDataSetChanged();
					}
				}
			});
			}
		}
	}
}
