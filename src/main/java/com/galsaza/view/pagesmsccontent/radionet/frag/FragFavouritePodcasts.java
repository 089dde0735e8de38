/*
 * Shows the user's favourite podcasts in a list that cannot be pulled, and opens a podcast's
 * detail page when a row is tapped. The owner passes the list and title through setPlaylist before
 * the view is built. onCreateView then inflates the layout once and runs initView, bindSlots and
 * initUtils in that order, so the widgets and adapter exist before listeners are attached and the
 * favourites request starts. Fetched items are appended to the same list the adapter receives in
 * onResume. Play-status messages from the album metadata observable redraw the rows on the UI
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
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.control.PlayRadiode;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragFavouritePodcasts extends FragTabRadioNetBase implements IInitView, Observer {
	
	PullableListViewWithControl contentListView;
   PullToRefreshLayout refreshLayout;
   
   RadionetAdapter adapter;
   private String title = "";
   private Button backButton = null;
   private Button moreButton = null;
   private TextView titleView = null; 
   /**
    * Created during field initialisation, so it posts to the looper of the thread that constructs
    * the fragment; update uses it for menu-hide messages.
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
   /**
    * Shared list: setPlaylist sets it, the favourites callback appends to it, onResume gives it to
    * the adapter and openDetail indexes it. It must be non-null before bindSlots runs, because the
    * callbacks call addAll and size on it.
    */
   private List<RadioItem> radioItems = null;
   private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;
   FragmentActivity activity;
   private RelativeLayout emptyLayout;
   private TextView emptyTextView;
   
   
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once cview is set, later calls skip inflation, observer registration and the favourites
        // request, and return the existing view with its loaded rows.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            
            // Registers for play-status messages. The registration is removed in onDestroy.
            AlbumMetadataUpdater.getInstance().addObserver(this);
            // Cached before initView because the adapter constructor, the loading indicator and
            // update all use this activity.
            activity = getActivity();
            // Order matters: initView creates the buttons, list and adapter that bindSlots
            // dereferences.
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
        // The title comes from setPlaylist; if that was not called first, the empty default leaves
        // the header blank.
        titleView.setText(title.toUpperCase());

        contentListView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadionetAdapter(activity,200);
        contentListView.setAdapter(adapter); 
        
        this.refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(SkinResourcesUtils.resolveString("radionet_You_haven_t_added_any_podcasts_yet_"));
        // Both pull directions are off, so the refresh layout never starts a reload or a next
        // page, and the single request in bindSlots supplies every row.
        contentListView.setCanPullDown(false);
        contentListView.setCanPullUp(false);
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
                // The row position indexes radioItems directly, which matches the rows only while
                // the adapter shows this same list, as set in onResume.
                openDetail(position,radioItems);
            }
            
        });
        // A row's more button starts playback from that row instead of opening its detail page.
        adapter.setOnMoreItemClickListener(moreItemClickListener);
        // The indicator shown here is hidden in both onListResult and onError, so it is dismissed
        // whichever way the request ends.
        WAApplication.instance.showLoading(activity, true,SkinResourcesUtils.resolveString("radionet_Loading____"));
        RadioNetGetData.getFavorites(activity, RadiodeType.PODCASTS, new RadioNetGetData.ResponseLister() {
            @Override
            public void onListResult(String category, int offset, List<RadioItem> items) {
                WAApplication.instance.showLoading(getActivity(), false,null);
                // Items are appended rather than replacing the list, so entries already passed in
                // through setPlaylist stay first. For example, 2 existing items plus 3 fetched
                // give 5 rows, and the empty layout is hidden.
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
                // On failure the hint depends only on what is already in the list, so a preloaded
                // list keeps its rows visible and the hint stays hidden.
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
            // Plays the whole list starting at the tapped position. Both result callbacks are
            // empty, so this screen shows no feedback on success or failure.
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
              // The search screen goes into the vfrag container, and this fragment is only
              // detached, so its instance and cview survive for when it is shown again.
              FragSearchMain frag = new FragSearchMain();
              FragTabUtils.addFragment(getActivity(),R.id.vfrag,frag,true);
              FragTabUtils.detachFragment(getActivity(), FragFavouritePodcasts.this);
          }
        }
        
    };
    
    
    /**
     * @brief 初始化数据
    */
    @Override
    public void initUtils()
    {
        super.initUtils();  
        
        initExtras();
    }
    
     
    private void initExtras() {
    }

   
    
    private void openDetail(int pos,List<RadioItem> items) {
    
        FragPodcastDetail detailFrag = new FragPodcastDetail();
        // The tapped item is handed to the detail page with the "playlists" tag.
        detailFrag.setPodcast(items.get(pos),"playlists");
        FragTabUtils.addFragment(getActivity(),R.id.vfrag,detailFrag,true);
        // Detaching keeps cview, so onCreateView returns the same view on return and onResume
        // binds the list again.
        FragTabUtils.detachFragment(getActivity(), this);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is bound again on every resume, so items appended while the fragment was
        // detached appear.
        adapter.setItems(radioItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Removes the registration before super.onDestroy, so later play-status notifications no
        // longer reach this fragment.
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
        super.onDestroy();
    }
    
  /**
   * Call this before the view is created. The list becomes the shared radioItems and is filled in
   * place by the favourites request, and initView upper-cases the title.
   */
  public void setPlaylist(List<RadioItem> podcastItems,String titles){
        radioItems = podcastItems;  
        title = titles;
    }
    
    
    /**
     * 监听menu状态的消息通知
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        
        // Menu-hide messages refresh whatsNewAdapter through the handler, and only when that
        // adapter is set.
        if(data instanceof MessageMenuObject)
        {
            MessageMenuObject bMsg = (MessageMenuObject)data;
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
        // java.util.Observable notifies observers on whatever thread calls notifyObservers, so the
        // play-status redraw is moved to the UI thread before the adapter is touched.
        if(data instanceof MessageAlbumObject){
            MessageAlbumObject message=(MessageAlbumObject) data;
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
        // Inside MusicContentPagersActivity, going back reveals the left page. Any other host
        // activity is finished.
        if(getActivity() instanceof MusicContentPagersActivity){
            ((MusicContentPagersActivity)getActivity()).showLeftPage(true);
        }else{
            getActivity().finish();
        }
    }
}
