/*
 * Shows a paged grid of "rising" playlists or albums split into up to three tabs, one tab per item
 * handed in through setTabData, which must run before the view is created because initView reads
 * its results. onActivityCreated requests the first page of the selected tab; radio changes show
 * that tab's cached tracks or request page 0; pull-up asks for the next 50-item page at the tab's
 * loaded count. Replies reach tracksListener, which appends them to the tab's own list and posts
 * it to the grid adapter. The loading flag and requestTab make sure only one request is pending
 * across all tabs. Tapping a track opens its detail fragment and detaches this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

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
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/*-
 * Tidal顶部的Tabhost GridView 的tracks列表fragment 
 */

public class FragTabRisingGridViewTracks extends FragTidalBase implements IInitView,Observer{
	
	
	private Button backButton = null;				//返回按钮
	private Button moreButton = null;				//更多按钮
	private TextView titleView = null;				//title
	/**
	 * Bound to the looper of the thread that constructs the fragment; grid updates, tab hiding and
	 * the loading-dialog timeout are posted through it.
	 */
	private Handler handler = new Handler();
	
	//TabHost相关
	private LinearLayout tabhostLayout;				//tabHost layout 容器
	private RadioGroup radioGroup = null; 			// 单选按钮组 
	private RadioButton radioOne = null;
	private RadioButton radioTwo = null;
	private RadioButton radioThree = null;
		
	/**
	 * Set by setTabData to the number of kept items; initView labels that many radios (at most
	 * three) and hides the tab bar when it is 0 or 1.
	 */
	public int tabCount = 0;						//Tab总数				
	/**
	 * Index 0..2 of the selected radio; picks which counters, track list and filteredItems entry
	 * every request and reply uses.
	 */
	private int currentTab = 0;						//当前Tab位置
	
	
	private TiDalWhatsNewGridViewAdapter gridAdapter = null;
	
	private String title = "";	
	private String contentType = "";
	
	/**
	 * Stays null until setTabData gets a non-empty list; entry i backs tab i, its id is the tab
	 * label and its title is the name sent with the request.
	 */
	private List<TiDalMainBaseItem> filteredItems = null;
	private Resources resources =  null;
	
	/**
	 * True from the moment a request is sent until its reply, error or finishLoading; while true,
	 * requestTracks does nothing.
	 */
	private boolean loading = false;
	/**
	 * Tab that was selected when the pending request was sent, so a reply can be matched against
	 * the tab shown now.
	 */
	private int requestTab = 0;
	
	/**
	 * Keeps playlists only when explicit and albums only when streamable; any other contentType
	 * keeps nothing and tabCount becomes 0. For example five playlist items of which three are
	 * explicit give three tabs. A null or empty list leaves filteredItems and tabCount untouched.
	 */
	public void setTabData(List<TiDalMainBaseItem> listMain,String title,String contentType){
		this.title = title;
		this.contentType = contentType;
		if(listMain!=null){
			if(listMain.size()>0){
				int dataSize = listMain.size();
				filteredItems = new ArrayList<TiDalMainBaseItem>();
				for (int i = 0; i < dataSize; i++) {
					TiDalMainBaseItem item = listMain.get(i);
					if(this.contentType.equals("playlists")&&item.explicit){
						filteredItems.add(item);
					}else if(this.contentType.equals("albums")&&item.streamable){
						filteredItems.add(item);
					}
				}
				this.tabCount = filteredItems.size();
			}
		}
	}
	
	//分页的存储相关参数 
	/** @description
	 * 	每个Tab分页去请求，每次请求50首，
	 * 每次请求到的结果添加进对应Tab的列表，最终放到adapter中去显示
	 */
	private int tabOneTotal = 0;		//带加载的结果总数
	/**
	 * Total is the count reported by the last non-empty reply; Loaded adds up the sizes of
	 * received pages and is the offset of the next page, e.g. 50 after the first page, 100 after
	 * the second.
	 */
	private int tabOneLoaded = 0;		//已经加载的结果数
	
	private int tabTwoTotal = 0;		//带加载的结果总数
	private int tabTwoLoaded = 0;		//已经加载的结果数
	
	private int tabThreeTotal = 0;		//带加载的结果总数
	private int tabThreeLoaded = 0;		//已经加载的结果数
	
	/**
	 * The first non-empty reply list becomes the tab's list itself and later pages are appended to
	 * it; the adapter is given this same reference.
	 */
	private List<TiDalTracksBaseItem> tabOneTracks = null;
	private List<TiDalTracksBaseItem> tabTwoTracks = null;
	private List<TiDalTracksBaseItem> tabThreeTracks = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A view left from an earlier creation is reused and removed from its old parent so it can
		// be attached again; initView, bindSlots and initUtils run again each time.
		if(cview == null)
			cview = inflater.inflate(R.layout.frag_rising_gridview_tracks, null);
		else
			if (cview.getParent() != null)
				((ViewGroup) cview.getParent()).removeView(cview);
		initView();
		bindSlots();
		initUtils();
		return cview;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(filteredItems!=null&&filteredItems.size()>currentTab){
			// The offset is the tab's loaded count, 0 on first display; without an item for the
			// tab the empty view is shown instead.
			requestTracks(filteredItems.get(currentTab).title,contentType,currentTab==0?tabOneLoaded:(currentTab==1?tabTwoLoaded:tabThreeLoaded));
		}else{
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
		tabhostLayout = (LinearLayout)cview.findViewById(R.id.tabhost_layout);
		tabhostLayout.setVisibility(View.VISIBLE);
		radioGroup = (RadioGroup)cview.findViewById(R.id.radiogroup);		 
		radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
		radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
		radioThree = (RadioButton) cview.findViewById(R.id.radio_three);
		// Only the first three items get a label; items past index 2 have no radio to select them.
		for(int i = 0;i<tabCount;i++){
			String txt = filteredItems.get(i).id;
			if(i==0){
				radioOne.setText(txt);				
			}else if(i==1){
				radioTwo.setText(txt);
			}else if(i==2){
				radioThree.setText(txt);
			}
		}
		if(tabCount<=1){
			// Posted through the handler, so the tab bar disappears after the current layout pass.
			hideTabHost();
		}
		initPTRBox(cview);
		titleView.setText(title.toUpperCase());
		setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
		
		// The empty view stays hidden until a reply, an error or a missing tab item decides
		// otherwise.
		showEmptyView(false);
		gridAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), contentType,-1);
		vptrGrid.setAdapter(gridAdapter);
	}

	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Ends the pull animation at once. The requested page arrives later through
				// tracksListener; with no item for the current tab nothing is requested.
				pullToRefreshLayout.loadmoreCompleted();
				if(filteredItems==null||filteredItems.size()<=currentTab){
					return;
				}
				// With 50 tracks already in tab one, this asks for offset 50, the second page of
				// 50.
				if(currentTab==0){
					requestTracks(filteredItems.get(0).title,contentType,tabOneLoaded);
				}else if(currentTab==1){
					requestTracks(filteredItems.get(1).title,contentType,tabTwoLoaded);
				}else if(currentTab==2){
					requestTracks(filteredItems.get(2).title,contentType,tabThreeLoaded);
				}

			}
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down sends no request: it ends the refresh animation and turns off
				// selection in the adapter.
				prepareRequest();
				pullToRefreshLayout.refreshCompleted();
				if(gridAdapter!=null){
					gridAdapter.setSelectable(false);
				}
				
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 选中radioBtn改变的监听事件 checkedId:选中的radioBtn的ID
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioOne.getId()) { 					
					currentTab = 0;
					if(tabOneTracks!=null&&tabOneTracks.size()>0){
						refreshGrid(tabOneTracks);						
					}else{
						// A tab with no cached tracks is requested from offset 0. If a request is
						// still in flight, the loading flag drops this call and the tab is
						// requested once that reply arrives.
						requestTracks(filteredItems.get(0).title,contentType,0);
					}
				} else if (checkedId == radioTwo.getId()) { 					
					currentTab = 1;
					if(tabTwoTracks!=null&&tabTwoTracks.size()>0){
						refreshGrid(tabTwoTracks);						
					}else{
						requestTracks(filteredItems.get(1).title,contentType,0);
					}
				} else if (checkedId == radioThree.getId()) { 
					currentTab = 2;
					if(tabThreeTracks!=null&&tabThreeTracks.size()>0){
						refreshGrid(tabThreeTracks);						
					}else if(filteredItems.size()>2){
						requestTracks(filteredItems.get(2).title,contentType,0);
					}else{
						refreshGrid(new ArrayList<TiDalTracksBaseItem>());
						showEmptyView(true);
					}
				} 
				// Moves the indicator drawable to the newly selected radio after the tab's
				// contents are chosen.
				updateTabBackground(currentTab);
			}
		});
		
		gridAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				// The position indexes the current tab's cached list, which is the list the
				// adapter was given; the chosen item itself gets detailTitle, so the cached entry
				// is changed.
				if(currentTab==0){
					FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
					TiDalTracksBaseItem item = new TiDalTracksBaseItem();
					item = tabOneTracks.get(position);
					item.detailTitle = item.title;
					fragment.setItemAndSource(item,contentType);
					FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);					
				}else if(currentTab==1){
					FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
					TiDalTracksBaseItem item = new TiDalTracksBaseItem();
					item = tabTwoTracks.get(position);
					item.detailTitle = item.title;
					fragment.setItemAndSource(item,contentType);
					FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);				
				}else if(currentTab==2){
					FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
					TiDalTracksBaseItem item = new TiDalTracksBaseItem();
					item = tabThreeTracks.get(position);
					item.detailTitle = item.title;
					fragment.setItemAndSource(item,contentType);
					FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);					
				}
				// Runs for every click, so this fragment is detached even when currentTab matches
				// no branch.
				FragTabUtils.detachFragment(getActivity(), FragTabRisingGridViewTracks.this);
			}
		});

	}

	@Override
	public void initUtils() {
		setupPullToRefresh();
	}

	@SuppressWarnings("deprecation")
	private void setupPullToRefresh(){
		// Applies the configured tab bar background, a checked/normal text color pair to each
		// radio, and puts the indicator on the first tab.
		tabhostLayout.setBackgroundColor(GlobalUIConfig.tabBackgroundColor);
		radioGroup.setBackgroundColor(GlobalUIConfig.tabBackgroundColor);
		radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor));
		radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor));
		radioThree.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextCheckedColor, GlobalUIConfig.tabTextNormalColor));
		updateTabBackground(0);
	}
	
	/**
	 * Built once on first use; the same drawable instance is moved between radios, which is why
	 * all three are cleared before one gets it. An index outside 0..2 leaves every radio without
	 * background.
	 */
	Drawable tabBackground = null;
	private void updateTabBackground(int clickIndex){
		if(tabBackground == null){
			tabBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
			tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.tabIndicatorColor);
		}
		radioOne.setBackground(null);
		radioTwo.setBackground(null);
		radioThree.setBackground(null);
		if(tabBackground!=null){
			if(0==clickIndex){
				radioOne.setBackground(tabBackground);
			}else if(1==clickIndex){
				radioTwo.setBackground(tabBackground);
			}else if(2==clickIndex){
				radioThree.setBackground(tabBackground);
			}
		}
	}	
	private void prepareRequest(){
		
	}
	
	/** @description
	 * 	请求Tracks的方法，根据当前Tab的不同请求得到列表，放到不同列表中去 
	 * @param title
	 * 	列表标题 
	 * @param type
	 * 	列表类型
	 */
	private void requestTracks(String title,String type,int offset){	
		
		// Only one request runs at a time across all tabs. A load-more made while a request is
		// pending is dropped; a switched-to tab is requested once the reply arrives.
		if(!loading){
			prepareRequest();
			loading = true;
			requestTab = currentTab;
			// The loading dialog is shown before the request and is hidden by the reply, the error
			// handler, finishLoading, or the 15-second timeout below.
			WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));		
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 15*1000);
			
			showEmptyView(false);
			String imageSize = "";
			// Image size follows the content type; any other type sends an empty size.
			if(type.equals("playlists")){
				imageSize = "320x214";
			}else if(type.equals("albums")){
				imageSize = "160x160";
			}
			if(currentTab ==0){
				// Once a tab's reported total equals its loaded count no request is sent: with a
				// total of 120, pages of 50, 50 and 20 reach 120 and the next load-more only
				// finishes loading. A total of 0 means no page has arrived yet, so the request
				// goes out.
				if(tabOneTotal==tabOneLoaded&&tabOneTotal!=0){
					finishLoading();
				}else{
					// Same call for all three tabs; only the name and offset differ, with 50
					// tracks per page from the "rising" source.
					TiDalRequestAction.loadPlaylistTracks("rising",title, type,imageSize,offset,50, tracksListener);
				}
				
			}else if(currentTab==1){
				if(tabTwoTotal==tabTwoLoaded&&tabTwoTotal!=0){
					finishLoading();
				}else{
					TiDalRequestAction.loadPlaylistTracks("rising",title, type,imageSize,offset, 50,tracksListener);
				}
			}else if(currentTab==2){
				if(tabThreeTotal==tabThreeLoaded&&tabThreeTotal!=0){
					finishLoading();
				}else{
					TiDalRequestAction.loadPlaylistTracks("rising",title, type,imageSize,offset,50, tracksListener);
				}
			}
		}
		
	}
	
	private void finishLoading(){
		if(handler==null){
			WAApplication.instance.showLoading(getActivity(), false, null);
			loadmoreCompleted();
		}else{
			// Removes every pending callback, including the 15-second timeout, before posting the
			// code that hides the dialog and clears loading.
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable() {
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					loading =  false;
					loadmoreCompleted();
				};
			});
		}	
	}
	
	/**
	 * Used after a reply or error for a tab that is no longer selected: requests page 0 of the
	 * selected tab only when it has nothing cached and has a backing item.
	 */
	private void requestCurrentTab(){
		List<TiDalTracksBaseItem> shown = currentTab==0 ? tabOneTracks : (currentTab==1 ? tabTwoTracks : tabThreeTracks);
		if((shown==null||shown.size()<=0)&&filteredItems!=null&&filteredItems.size()>currentTab){
			requestTracks(filteredItems.get(currentTab).title,contentType,0);
		}
	}

	TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
		@Override
		public void onTracksLoaded(String id,int total, final List<TiDalTracksBaseItem> listTracks) {
			// The loading flag is cleared before the tab check so that requestCurrentTab below can
			// send its request.
			WAApplication.instance.showLoading(getActivity(), false, null);
			loading =  false;
			loadmoreCompleted();
			// A reply for a tab that is no longer selected is dropped.
			if(requestTab!=currentTab){
				requestCurrentTab();
				return;
			}
			// A non-empty page updates the tab's total, adds its size to the loaded count, appends
			// it and redraws; an empty page changes no counter and shows the empty view only if
			// the tab has nothing cached.
			if(handler!=null){
				if(currentTab==0){
					if(listTracks!=null&&listTracks.size()>0){
						showEmptyView(false);
						tabOneTotal = total;
						tabOneLoaded += listTracks.size();
						if(tabOneTracks==null){
							tabOneTracks = listTracks;
						}else{
							tabOneTracks.addAll(listTracks);
						}						
						refreshGrid(tabOneTracks);
					}else{
						if(tabOneTracks==null||tabOneTracks.size()<=0)
							showEmptyView(true);
					}
				}else if(currentTab==1){
					if(listTracks!=null&&listTracks.size()>0){
						showEmptyView(false);
						tabTwoTotal = total;
						tabTwoLoaded += listTracks.size();
						if(tabTwoTracks==null){
							tabTwoTracks = listTracks;
						}else{
							tabTwoTracks.addAll(listTracks);
						}	
						refreshGrid(tabTwoTracks);
					}else{
						if(tabTwoTracks==null||tabTwoTracks.size()<=0)
							showEmptyView(true);
					}
				}else if(currentTab==2){
					if(listTracks!=null&&listTracks.size()>0){
						showEmptyView(false);
						tabThreeTotal = total;
						tabThreeLoaded += listTracks.size();
						if(tabThreeTracks==null){
							tabThreeTracks = listTracks;
						}else{
							tabThreeTracks.addAll(listTracks);
						}							
						refreshGrid(tabThreeTracks);
					}else{
						if(tabThreeTracks==null||tabThreeTracks.size()<=0)
							showEmptyView(true);
					}
				}
			}			
		}

		@Override
		public void onError(Throwable error) {
			// Clears the flag at once; the dialog, the empty view and a retry for a switched tab
			// are handled on the handler's thread.
			loading =  false;
			loadmoreCompleted();
			if(handler==null){
				WAApplication.instance.showLoading(getActivity(), false, null);
			}else{
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						if(gridAdapter!=null){
							// Chooses the empty view from what the adapter currently holds, not
							// from the tab that failed.
							if(gridAdapter.getItems()!=null&&gridAdapter.getItems().size()>0){
								showEmptyView(false);
							}else{
								showEmptyView(true);
							}
						}
						if(requestTab!=currentTab){
							requestCurrentTab();
						}
					}
				});
			}
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Back pops the stack; more opens the search page in the same container and detaches
            // this fragment.
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragment = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragTabUtils.detachFragment(getActivity(), FragTabRisingGridViewTracks.this);
            }
		}
	};
	
	private void refreshGrid(final List<TiDalTracksBaseItem> tracks){
		if(handler!=null){
			// The adapter gets the list reference itself, so pages appended later appear on the
			// next notify without a new setItems.
			handler.post(new Runnable() {
				@Override
				public void run() {
					gridAdapter.setItems(tracks);
					gridAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private void hideTabHost(){
		if(handler!=null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the handler's thread after initView returns, so the layout found in
					// initView is set to GONE.
					tabhostLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Notifications are passed to the base fragment first.
		super.update(observable, data);
		if(data instanceof MessageMenuObject){
			if(((MessageMenuObject)data).getType()==MessageMenuType.TYPE_FRAGMENT_HIDE){

			}
		}
	}

}
