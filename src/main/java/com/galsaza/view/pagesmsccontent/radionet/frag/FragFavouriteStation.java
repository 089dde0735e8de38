/*
 * Lists the user's favourite radio stations and opens a station's detail page when a row is
 * tapped. setData supplies the list and title before the view exists. onCreateView inflates once
 * and calls initView, bindSlots and initUtils in that fixed order. bindSlots shows a loading
 * indicator and requests station favourites, appending results to the shared radioItems that
 * onResume hands to the adapter. The fragment also observes the album metadata singleton and
 * redraws rows on play-status changes, using the UI thread because notifications can come from any
 * thread.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.control.PlayRadiode;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetGridViewAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragFavouriteStation extends FragTabRadioNetBase implements IInitView, Observer {
	
	PullableListViewWithControl contentListView;
   PullToRefreshLayout refreshLayout;
   FragmentActivity activity;
   RadionetAdapter adapter;
   private String title = "";
   private Button backButton = null;
   private Button moreButton = null;
   private TextView titleView = null; 
   /**
    * Bound at construction to the constructing thread's looper; update posts menu-hide refreshes
    * through it.
    */
   private Handler handler = new Handler();
   private Resources resources = null;  
   private TextView subtitleView = null;
   private TextView emptyHintView = null;
   private TextView headerView = null; 
   private TextView footerView = null; 
   private TextView errorView = null; 
   private TextView placeholderView = null; 
   private ExpendListView expandListView = null;
   private List<TiDalTracksBaseItem> tidalItemsA = null;
   private List<TiDalTracksBaseItem> tidalItemsB = null;
   private List<TiDalTracksBaseItem> tidalItemsC = null;
   
   private List<RadioItem> radioItemsA = null;
   /**
    * Shared between setData, the favourites callback, onResume and openDetail, so it must be
    * non-null before bindSlots calls addAll and size on it.
    */
   private List<RadioItem> radioItems = null;
   private List<RadioItem> radioItemsB = null;
   
   private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;
   RadionetAdapter listViewAdapter = null;
   RadionetGridViewAdapter gridViewAdapter = null;
   private RelativeLayout emptyLayout;
   private TextView emptyTextView;
   
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, registers as observer and fires the request; later calls
        // reuse cview and the rows it already holds.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            
            AlbumMetadataUpdater.getInstance().addObserver(this);
            // Stored first because the adapter, the loading indicator and the UI-thread posting in
            // update all need it.
            activity = getActivity();
            // initView must run before bindSlots, which attaches listeners to the widgets and
            // adapter created there.
            initView(); 
            bindSlots(); 
            initUtils(); 
        }
        
        return cview;
    }

    @Override
    public void initView() { 
        resources =  WAApplication.instance.getResources();
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);  
        
        initPageView(cview);
        // The title set through setData; without that call it stays the empty default.
        titleView.setText(title.toUpperCase());
        contentListView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadionetAdapter(activity,200);
        contentListView.setAdapter(adapter); 
        
        this.refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(SkinResourcesUtils.resolveString("radionet_You_haven_t_added_any_stations_yet_"));
        // With both pull directions disabled, the single favourites request is the only data
        // source and no paging occurs.
        contentListView.setCanPullDown(false);
        contentListView.setCanPullUp(false);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();  
        // Removes the registration made in onCreateView, so the singleton observable stops
        // delivering messages to this fragment.
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    /**
     * @ingroup UITag 
     * @brief UI控件的事件交互及资源绑定
    */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                    // Position maps straight into radioItems, which lines up with the rows because
                    // onResume binds the adapter to that list.
                    openDetail(position,radioItems);
            }
            
        });
        // Tapping a row's more button plays from that row rather than opening details.
        adapter.setOnMoreItemClickListener(moreItemClickListener);
        
        // Hidden again in both onListResult and onError, so it is dismissed however the request
        // ends.
        WAApplication.instance.showLoading(activity, true,SkinResourcesUtils.resolveString("radionet_Loading____"));
        RadioNetGetData.getFavorites(activity, RadiodeType.STATIONS, new RadioNetGetData.ResponseLister() {
            @Override
            public void onListResult(String category, int offset, List<RadioItem> items) {
                WAApplication.instance.showLoading(getActivity(), false,null);
                // Results are added after any items given through setData. For example, 0 preset
                // items and 4 fetched give 4 rows with the empty layout gone, while 0 fetched
                // leaves the hint visible.
                radioItems.addAll(items);
                adapter.notifyDataSetChanged();
                if(radioItems.size()==0){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onListResultWithPage(String category, int offset, int totalSize,
                                             List<RadioItem> items) {
            }
            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false,null);
                // A failed request leaves existing rows in place and shows the hint only when
                // nothing was preloaded.
                if(radioItems.size()==0){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    
    RadionetAdapter.OnMoreItemClickListener moreItemClickListener = new RadionetAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreClick(int position,List<RadioItem> itemlist) {
            // Playback starts at the tapped index within the full list. The empty callbacks mean
            // neither success nor failure changes this screen.
            PlayRadiode.getInstance(activity).playWithListener(itemlist,position, new IDlnaQueryListener() {
            	@Override
            	public void onResult(Map result) {
            	}
            	@Override
            	public void onError(Throwable error) {
            	}
            });
        }
    };
    
 
    
    /**
     * @ingroup UITag
     * @brief 控件点击实现类
    */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v==backButton){
                FragTabUtils.popBackStack2(getActivity());
            }else if(v==moreButton){
                // Search opens in the vfrag container while this fragment is detached rather than
                // removed, keeping its view for the return trip.
                FragSearchMain frag = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(),R.id.vfrag,frag,true);
                FragTabUtils.detachFragment(getActivity(), FragFavouriteStation.this);
            }
        }
        
    };
    
    

    /**
     * @brief 初始化数据
    */
    @Override
    public void initUtils()
    {
        // Base initialisation runs before initExtras.
        super.initUtils(); 
        
        initExtras();
    }
    
     
    private void initExtras() {
    }

    private void openDetail(int pos,List<RadioItem> items) {
        
        FragStationDetail detailFrag = new FragStationDetail();
        // The chosen station goes to the detail page with the "playlists" tag.
        detailFrag.setStation(items.get(pos),"playlists");
        FragTabUtils.addFragment(getActivity(),R.id.vfrag,detailFrag,true);
        // Detached, not removed, so onCreateView can return the existing cview when the user comes
        // back.
        FragTabUtils.detachFragment(getActivity(), this);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding the list again on each resume shows items appended while the fragment was
        // detached.
        adapter.setItems(radioItems);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * @brief 设置电台Item集合及标题
     * @param items 电台集合
     * @param tracks 标题
     * @param stationType 未使用
    */  
    public void setData(List<RadioItem> items,String tracks,String stationType){
        // The caller's list is kept by reference and later filled in place, and stationType is
        // ignored.
        radioItems = items;  
        title = tracks;
    }
    
    
    /**
     * 监听menu状态的消息通知
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        
        if(data instanceof MessageMenuObject)
        {
            MessageMenuObject bMsg = (MessageMenuObject)data;
            // A menu-hide message refreshes whatsNewAdapter only when it is set, via the handler.
            if(bMsg.getType()==MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                if(handler==null)
                    return;
                
                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        if(whatsNewAdapter!=null)
                        {
                            whatsNewAdapter.notifyDataSetChanged();
                        }
                    }
                    
                });
            }
        }
        if(data instanceof MessageAlbumObject){
            MessageAlbumObject message=(MessageAlbumObject) data;
            // Play-status messages redraw the rows. runOnUiThread is needed because
            // notifyObservers may run on a background thread, and adapter changes must happen on
            // the UI thread.
            if(message.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)){
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }


    @Override
    protected void goBack() {
        // In the pager activity, going back reveals the left page. Otherwise the host activity
        // finishes.
        if(getActivity() instanceof MusicContentPagersActivity){
            ((MusicContentPagersActivity)getActivity()).showLeftPage(true);
        }else{
            getActivity().finish();
        }
    }
}
