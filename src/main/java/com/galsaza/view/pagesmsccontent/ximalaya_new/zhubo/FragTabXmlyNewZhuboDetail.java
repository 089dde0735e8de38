/*
 * Shows a paged list of announcers for the item given by setItemInfo, split over three tabs (hot,
 * latest, most fans), each with its own cached list, page counter and has-more flag. All loads go
 * through requestPage, which lets one fetch run at a time and queues the rest. The shared callback
 * sends each reply to the tab stored in requestType, appends it to that tab's list, then starts
 * the next queued request. Drawing goes through showList, posted on handler. setItemInfo must be
 * called before the view is built, because initView reads its title and every fetch reads its id.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya_new.XmlyNewZhuboDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewZhuboDetail extends FragTabXmlyNewBase implements IInitView {
    XmlyNewZhuboDetailAdapter adapter ;
    private TextView titleView = null ;
    private TextView emptyLabel = null ;
    private Button backButton = null ;
    private Button moreButton = null ;
    private LinearLayout tabHostLayout;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment; showList uses it to update the adapter on that thread.
     */
    Handler handler = new Handler() ;
    /**
     * True from the moment a fetch is sent until its success or error callback runs; requestPage
     * queues new requests while it is set.
     */
    private boolean loading = false ;
    /**
     * requestType and requestedPage record the tab and page of the fetch in flight; the callbacks
     * read them because a reply does not say which tab it belongs to.
     */
    private int requestType = 1 ;
    private int requestedPage = 1 ;
    /**
     * FIFO queue of {tab, page} pairs waiting for the running fetch to end; runNextPending takes
     * them from the front.
     */
    private List<int[]> pendingRequests = new ArrayList<int[]>() ;

    private RadioGroup radioGroup = null ;
    private 	RadioButton radioOne = null ;
    private 	RadioButton radioTwo = null ;
    private 	RadioButton radioThree = null ;

    private int listType = 1 ;// 1 hot 2 latest 3 most fans

    /**
     * Per-tab caches that survive tab switches; the success callback may replace a reference with
     * the reply list when the cache is still empty.
     */
    private List<XmlyNewBaseItem> hotList = new ArrayList<XmlyNewBaseItem>() ;
    private List<XmlyNewBaseItem> latestList = new ArrayList<XmlyNewBaseItem>() ;
    private List<XmlyNewBaseItem> fansList = new ArrayList<XmlyNewBaseItem>() ;

    /**
     * Set true by any non-empty reply and false by an empty one, so a tab's end is found by one
     * extra fetch: pages 1 and 2 return 10 items each, page 3 returns none, and load-more then
     * stops.
     */
    private boolean hasMoreHot = false;
    private boolean hasMoreLatest = false;
    private boolean hasMoreFans = false;

    /**
     * Last page asked for per tab; load-more raises a counter before fetching, and onError lowers
     * it again.
     */
    private int pageHot = 1 ;
    private int pageLatest = 1 ;
    private int pageFans = 1 ;

    private Resources resources = null;

    private XmlyNewZhuboItemInfo itemInfo = null ;

    /**
     * Must run before initView and before the first fetch, which read title and id from it.
     */
    public void setItemInfo(XmlyNewZhuboItemInfo item){
        this.itemInfo = item ;
    }

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
}
    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhubo_detail ;
    }
    @Override
    public boolean hasMoreDialog() { return false ; }

    private void cancelPending(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.showContentView(true);
        // The first load is page 1 of the hot tab, matching listType and pageHot both starting at
        // 1.
        requestPage (1, pageHot) ;
    }

    @Override
    public void onPause(){
        super.onPause();
        cancelPending();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        emptyLabel = (TextView)this.cview.findViewById(R.id.id_emptylable);
        titleView  = (TextView)this.cview.findViewById(R.id.vtitle);
        backButton = (Button)this.cview.findViewById(R.id.vback);
        moreButton = (Button)this.cview.findViewById(R.id.vmore);
        tabHostLayout = (LinearLayout)this.cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        this.initPageView(this.cview) ;
        radioGroup = (RadioGroup)this.cview.findViewById(R.id.radiogroup) ;

        radioOne  = (RadioButton)this.cview.findViewById(R.id.radio_one) ;
        radioTwo  = (RadioButton)this.cview.findViewById(R.id.radio_two) ;
        radioThree  = (RadioButton)this.cview.findViewById(R.id.radio_three) ;

        emptyLabel.setText(SkinResourcesUtils.resolveString("ximalaya_No_Results"));

        radioOne.setText(SkinResourcesUtils.resolveString("ximalaya_Hot"));
        radioTwo.setText(SkinResourcesUtils.resolveString("zuixin"));
        radioThree.setText(SkinResourcesUtils.resolveString("fans_zuiduo"));

        titleView.setText(itemInfo.title.toUpperCase());
		// initPTRBox runs before vptrList gets its adapter, as the list view is used right after
		// it.
		this.initPTRBox(this.cview);
        adapter = this.createAdapter();
        vptrList.setAdapter(adapter); ;
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain fragTabXmlyNewSearchMain = new FragTabXmlyNewSearchMain();
                FragTabUtils.addFragment(FragTabXmlyNewZhuboDetail.this.getActivity(), R.id.vfrag, fragTabXmlyNewSearchMain,
                        true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(FragTabXmlyNewZhuboDetail.this.getActivity());
            }
        });
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down only closes the indicator; no data is reloaded and no counter is
				// reset.
				pullToRefreshLayout.refreshCompleted() ;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more acts on the selected tab only: with the latest tab at page 2 and
				// hasMoreLatest true, pageLatest becomes 3 and requestPage(2, 3) is sent; without
				// more data the indicator is closed at once.
				if(listType == 1){
                    if(hasMoreHot){
                        pageHot++ ;
                        requestPage (1, pageHot) ;
                    }else{
                        loadmoreCompleted() ;
                    }
				}else if(listType == 2){
                    if(hasMoreLatest){
                        pageLatest++ ;
                        requestPage (2, pageLatest) ;
                    }else{
                        loadmoreCompleted() ;
                    }
				}else if(listType == 3){
                    if(hasMoreFans){
                        pageFans++ ;
                        requestPage (3, pageFans) ;
                    }else{
                        loadmoreCompleted() ;
                    }
				}
			}
		});

        vptrList.setOnScrollListener(new ScrollImageAdapterListener(){
            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState){
                // Any scroll state change marks the adapter as scrolling; a tab switch clears it
                // again.
                adapter.setScrolling(true);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    cancelPending();
                }
            }

            @Override
            public void onScrollUpdated(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
            }

            @Override
            public void onItemScrolledIn(AbsListView view, int position){
                // Loads the avatar for the row that came into view, taking the URL from the
                // selected tab's list at the same position; rows without an R.id.vicon view are
                // skipped.
                ImageView ivThumbnailView = FragTabPTRBase.getDestImageView(view, position, R.id.vicon);
                if(ivThumbnailView != null){
                    String strUrl = "";
                    if(listType == 1){
                        strUrl = ((XmlyNewZhuboAnnouncersItemInfo)hotList.get(position)).avatarUrl ;
                    }else if(listType == 2){
                        strUrl = ((XmlyNewZhuboAnnouncersItemInfo)latestList.get(position)).avatarUrl ;
                    }else if(listType == 3){
                        strUrl = ((XmlyNewZhuboAnnouncersItemInfo)fansList.get(position)).avatarUrl ;
                    }
                    // The image is sized to a square of width_60 pixels, and the adapter's default
                    // image serves as both placeholder and error image.
                    int overrideSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
                    ImageLoadConfig.OverrideSize sizeConfig = new ImageLoadConfig.OverrideSize(overrideSize,overrideSize);
                    ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(adapter.getDefaultImageResId())
                            .setErrorResId(adapter.getDefaultImageResId())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(sizeConfig)
                            .build();

                    GlideMgtUtil.loadStringRes(getContext(), ivThumbnailView, strUrl, imageLoadConfig, null);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cancelPending();
                adapter.setScrolling(false);
                // A tab with cached items is shown at once with no fetch. An empty tab is drawn
                // empty first, then fetched at its current page counter, which is not reset to 1.
                if(checkedId == radioOne.getId()){
                    listType = 1 ;
                    if(hotList != null && hotList.size() > 0){
                        showList(hotList) ;
                    }else{
                        showList(hotList) ;
                        requestPage (1, pageHot) ;
                    }
                }else if(checkedId == radioTwo.getId()){
                    listType = 2 ;
                    if(latestList != null && latestList.size() > 0){
                        showList(latestList) ;
                    }else{
                        showList(latestList) ;
                        requestPage (2, pageLatest) ;
                    }
                }else if(checkedId == radioThree.getId()){
                    listType = 3 ;
                    if(fansList != null && fansList.size() > 0){
                        showList(fansList) ;
                    }else{
                        showList(fansList) ;
                        requestPage (3, pageFans) ;
                    }
                }
            }

        });
    }

    @Override
    public void initUtils() {
        applySkinColors();
    }

    /**
     * 使用皮肤与主题颜色 配置界面元素
     */
    private void applySkinColors() {
        // Tab bar and radio group both take the global background color.
        tabHostLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
        radioGroup.setBackgroundColor(GlobalUIConfig.backgroundColor);
    }

    /**
     * Clicks open the announcer detail fragment for the item at the clicked position, looked up in
     * this fragment's list for the selected tab rather than in the items argument.
     */
    private XmlyNewZhuboDetailAdapter createAdapter(){
        XmlyNewZhuboDetailAdapter adapter = new XmlyNewZhuboDetailAdapter(getActivity()) ;
        adapter.setItemClickListener(new XmlyNewZhuboDetailAdapter.OnAdapterItemClickListener(){
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> items) {
                if(listType == 1){
                    FragTabXmlyNewZhuboDetailInfo detailInfo = new FragTabXmlyNewZhuboDetailInfo();
                    detailInfo.setAnnouncer((XmlyNewZhuboAnnouncersItemInfo)hotList.get(position));

                    FragTabUtils.addFragment(FragTabXmlyNewZhuboDetail.this.getActivity(), R.id.vfrag, detailInfo, true);
                }else if(listType == 2){
                    FragTabXmlyNewZhuboDetailInfo detailInfo = new FragTabXmlyNewZhuboDetailInfo();
                    detailInfo.setAnnouncer((XmlyNewZhuboAnnouncersItemInfo)latestList.get(position));

                    FragTabUtils.addFragment(FragTabXmlyNewZhuboDetail.this.getActivity(), R.id.vfrag, detailInfo, true);
                }else if(listType == 3){
                    FragTabXmlyNewZhuboDetailInfo detailInfo = new FragTabXmlyNewZhuboDetailInfo();
                    detailInfo.setAnnouncer((XmlyNewZhuboAnnouncersItemInfo)fansList.get(position));

                    FragTabUtils.addFragment(FragTabXmlyNewZhuboDetail.this.getActivity(), R.id.vfrag, detailInfo, true);
                }
            }
        }) ;
        return adapter ;
    }

    /**
     * The parameter listType hides the field of the same name, so in this method it is the tab
     * being requested, which may differ from the selected tab.
     */
    private void requestPage (int listType, int page){
        // Only one request runs at a time. A call made while loading is queued, unless the same
        // page of the same tab is already running or queued, and is sent when the running one ends.
        if(loading){
            // While hot page 2 is running, a second call for (1, 2) is dropped here, a call for
            // (2, 1) is queued once, and a repeat of (2, 1) is dropped by the loop below.
            if(listType == requestType && page == requestedPage){
                return ;
            }
            for(int[] queued : pendingRequests){
                if(queued[0] == listType && queued[1] == page){
                    return ;
                }
            }
            pendingRequests.add(new int[]{listType, page}) ;
        }
        if(!loading){
            loading = true ;
            requestType = listType ;
            requestedPage = page ;
            WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("ximalaya_Loading____"));
            // Asks for 10 announcers per page; both outcomes come back through albumListCallback.
            XmlyNewHttpRequestAction.fetchAnnouncers(this.itemInfo.id, page, 10, listType, albumListCallback);
        }
    }

    /**
     * Called at the end of each callback, after loading is cleared, so the oldest queued pair goes
     * through requestPage and is sent.
     */
    private void runNextPending(){
        if(!pendingRequests.isEmpty()){
            int[] next = pendingRequests.remove(0) ;
            requestPage(next[0], next[1]) ;
        }
    }

    IXmlyNewAlbumListCallback albumListCallback = new IXmlyNewAlbumListCallback(){
        @Override
        public void onAlbumListLoaded(XmlyNewAlbumListItem albumListItem, List<XmlyNewBaseItem> items) {
            // loading is cleared before the reply is handled so the runNextPending call at the end
            // can send the next queued fetch.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false ;
            loadmoreCompleted() ;
            // The reply goes to the tab that asked for it. It is drawn only while that tab is the
            // one selected.
            int type = requestType ;
            if(type == 1){
                if(items != null && items.size() > 0){
                    hasMoreHot = true ;
                }else{
                    hasMoreHot = false ;
                }
                // The first reply for a tab becomes its list; later replies are appended to it, so
                // pages build up in request order.
                if(hotList != null && hotList.size() > 0){
                    hotList.addAll(items);
                }else{
                    hotList = items ;
                }
                // A reply for a tab that is not selected is cached but not drawn; it appears when
                // that tab is chosen.
                if(type == listType) showList(hotList);
            }else if(type == 2){
                if(items != null && items.size() > 0){
                    hasMoreLatest = true ;
                }else{
                    hasMoreLatest = false ;
                }
                if(latestList != null && latestList.size() > 0){
                    latestList.addAll(items);
                }else{
                    latestList = items ;
                }
                if(type == listType) showList(latestList);
            }else if(type == 3){
                if(items != null && items.size() > 0){
                    hasMoreFans = true ;
                }else{
                    hasMoreFans = false ;
                }
                if(fansList != null && fansList.size() > 0){
                    fansList.addAll(items);
                }else{
                    fansList = items ;
                }
                if(type == listType) showList(fansList);
            }
            runNextPending() ;
        }

        @Override
        public void onError(Throwable throwable) {
            // On a failed load-more the page counter of the tab that asked is rolled back, so the
            // next load-more asks for the failed page again.
            loading = false ;
            // Page 1 is never rolled back. With pageFans at 2, load-more raises it to 3; if that
            // fails it returns to 2, and the next load-more asks for page 3 again.
            if(requestedPage > 1){
                if(requestType == 1){
                    pageHot-- ;
                }else if(requestType == 2){
                    pageLatest-- ;
                }else if(requestType == 3){
                    pageFans-- ;
                }
            }
            loadmoreCompleted() ;
            WAApplication.instance.showLoading(getActivity(), false, null);
			// After a failure the selected tab's cached list is drawn again, so the list and empty
			// view match what is already loaded.
			List<XmlyNewBaseItem> list = null ;
    		if(listType == 1){
    			list = hotList ;
    		}else if(listType == 2){
    			list = latestList ;
    		}else if(listType == 3){
    			list = fansList ;
    		}
            showList(list);
            runNextPending() ;
        }
    };

    /**
     * Runs on the handler's thread. The empty view shows when items is null or empty, and listType
     * is read when the runnable runs, not when it is posted.
     */
    private void showList(final List<XmlyNewBaseItem> items){
        if(handler !=null && adapter !=null){
            handler.post(new Runnable(){
                @Override
                public void run() {
                    if(items != null && items.size() > 0){
                        FragTabXmlyNewZhuboDetail.this.showEmptyView(FragTabXmlyNewZhuboDetail.this.cview, false) ;
                    }else{
                        FragTabXmlyNewZhuboDetail.this.showEmptyView(FragTabXmlyNewZhuboDetail.this.cview, true) ;
                    }
                    adapter.setItems(items);
                    adapter.setListType(listType);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
