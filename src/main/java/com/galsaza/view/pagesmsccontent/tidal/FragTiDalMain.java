/*
 * Builds the Tidal home page as a pull-to-refresh list of fixed section rows plus an account row,
 * and opens the matching section page when a row is tapped. onCreateView reuses one inflated view,
 * then runs initView, bindSlots and initUtils in that order. initView finds the buttons and fills
 * the adapter, bindSlots wires listeners onto those fields, and initUtils repaints the background
 * views. The adapter's logout callback sends a logout request whose listener swaps in the login
 * page on success. A static helper starts two requests whose listeners store track lists in static
 * fields of FragTabMyMusicMain, and onDestroyView clears those fields.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalLoginRequest;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.adapter.tidal.TiDalMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.discovery.FragTidalDiscovery;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresMain;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicMain;
import com.galsaza.view.pagesmsccontent.tidal.playlists.FragTabPlayLists;
import com.galsaza.view.pagesmsccontent.tidal.rising.FragTidalRising;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;
import com.galsaza.view.pagesmsccontent.tidal.whatnew.FragTidalWhatsNew;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTiDalMain extends FragTidalBase implements IInitView, Observer{
	
	/**
	 * Must be called before onCreateView for the account row to show the user's name and detail,
	 * because loadMainItems reads userInfo only while it builds the rows.
	 */
	public void setUserInfo(TiDalGetUserInfoItem userInfo)
	{
		this.userInfo = userInfo;
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The inflated view is kept in cview so returning to this page reuses it. If it is still
        // attached to an old parent it is removed first, because a view that already has a parent
        // cannot be added to a container again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_home, null);
        } else {
            if (cview.getParent() != null) {
            	((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        
        // initView must run before bindSlots, because bindSlots calls methods on adapter,
        // moreButton and backButton, which stay null until initView assigns them.
        initView();
        bindSlots();
        initUtils();
	    
        return cview;
    }
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragMenuContentCT.setFooterVisible(false);
	}
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        
        initPageView(cview);
        titleView.setText("Tidal".toUpperCase());
        
        initPTRBox(cview);
        this.setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        // The list always gets seven rows from loadMainItems, so the empty message starts hidden.
        showEmptyView(false);
        
        // A new adapter is made each time the view is built, and it is given the freshly rebuilt
        // items list.
        adapter = new TiDalMainAdapter(getActivity());
        // items is cleared first, so each call to initView rebuilds the rows instead of appending
        // another full set to the same list.
        items.clear();
        loadMainItems();
        
        adapter.setItems(items);
        vptrList.setAdapter(adapter);
    }
    
    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);
        adapter.setLogoutClickListener(new TiDalMainAdapter.IOnLogoutClickListener() {
			
			@Override
			public void onLogoutClick(int position) {
				// Posting defers the logout until the click callback has returned, and runs it on
				// the thread that owns handler.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						logout();
					}
				});
			}
		});
        // Both gestures are completed at once and nothing is reloaded, since the rows are fixed.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout refreshView) {
				refreshView.refreshCompleted();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout refreshView) {
				refreshView.loadmoreCompleted();
			}
		});
        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the list's header views, so the header count is
				// subtracted. For example, with one header, position 1 becomes index 0, the What's
				// New row, while a tap on the header gives -1 and is ignored by the range check.
				position -= vptrList.getHeaderViewsCount();

		    	if(position >= 0 && position < items.size())
		    	{
		    		TiDalMainBaseItem mainItem = items.get(position);
		    		openItem(mainItem);
		    	}
			}
        	
		});
    }
    private void openItem(TiDalMainBaseItem mainItem)
    {
    	// Rows are matched by their localized title string, so an id here must resolve exactly as
    	// it was set in loadMainItems. A title that matches no branch, such as the logout row,
    	// opens nothing and leaves this page in place.
    	if(mainItem.id.equals(SkinResourcesUtils.resolveString("tidal_What_s_New")))
    	{
    		FragTidalWhatsNew frag = new FragTidalWhatsNew();
        	FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
    	}else if(mainItem.id.equals(SkinResourcesUtils.resolveString("tidal_TIDAL_Rising")))
    	{
    		FragTidalRising frag = new FragTidalRising();
        	FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
    	}else if(mainItem.id.equals(SkinResourcesUtils.resolveString("tidal_TIDAL_Discovery")))
    	{
        	FragTidalDiscovery frag = new FragTidalDiscovery();
        	FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
    	}else if(mainItem.id.equals(SkinResourcesUtils.resolveString("tidal_Playlists")))
    	{
    		FragTabPlayLists frag = new FragTabPlayLists();
    		FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
    	}else if(mainItem.id.equals(SkinResourcesUtils.resolveString("tidal_Genres")))
    	{
    		FragTabGenresMain frag = new FragTabGenresMain();
    		FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
    	}else if(mainItem.id.equals(SkinResourcesUtils.resolveString("tidal_My_Music")))
    	{
    		FragTabMyMusicMain frag = new FragTabMyMusicMain();
    		FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
    	}else
    	{
    		return;
    	}
    	
    	// This runs only for tapped rows that opened a new page.
    	FragTabUtils.detachFragment(getActivity(), this);
    }
    /**
     * Paints each part of the pull-to-refresh box with the global background color. Every lookup
     * is null-checked, so an id missing from the layout is skipped instead of throwing.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initUtils() {
    	View headView =  cview.findViewById(R.id.head_view);
		if(headView!=null)
    		headView.setBackgroundColor(GlobalUIConfig.backgroundColor);
    	
    	View loadMoreView =  cview.findViewById(R.id.loadmore_view);
    	if(loadMoreView!=null)
    		loadMoreView.setBackgroundColor(GlobalUIConfig.backgroundColor);
    	
    	View contentView =  cview.findViewById(R.id.content_view);
    	if(contentView!=null)
    		contentView.setBackgroundColor(GlobalUIConfig.backgroundColor);
    	
    	View refreshView =  cview.findViewById(R.id.refresh_view);
    	if(refreshView!=null)
    		refreshView.setBackgroundColor(GlobalUIConfig.backgroundColor);
    	
    	View listBackView =  cview.findViewById(R.id.vprt_list_box);
    	if(listBackView!=null)
    		listBackView.setBackgroundColor(GlobalUIConfig.backgroundColor);
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // Observer updates are handled entirely by the base class.
        super.update(observable, data);
    }
    
    private void logout()
    {
    	WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Logging_out___"));
		// hide the loading indicator after 20 seconds if no response arrives
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20*1000);
    	
    	// The reply goes to loginListener, which hides the indicator itself. The 20 second hide
    	// posted above is not cancelled, so it still runs later and hides the indicator a second
    	// time.
    	TiDalLoginRequest.getInstance().logout(selectedUUID, "Tidal", loginListener);
    }
    
    private void loadMainItems()
    {
    	// Each row's id holds the localized title that openItem matches against, and count holds a
    	// drawable resource id for the row's icon rather than a number. The order here is the list
    	// order: What's New at index 0 through My Music at index 5, then the account row at index
    	// 6.
    	TiDalMainBaseItem searchItem = new TiDalMainBaseItem();
    	searchItem.id = SkinResourcesUtils.resolveString("tidal_What_s_New");
    	searchItem.count = R.drawable.sourcemanage_tidalhome_002;
    	items.add(searchItem);
    	
    	TiDalMainBaseItem risingItem = new TiDalMainBaseItem();
    	risingItem.id = SkinResourcesUtils.resolveString("tidal_TIDAL_Rising");
    	risingItem.count = R.drawable.sourcemanage_tidalhome_003;
    	items.add(risingItem);
    	
    	TiDalMainBaseItem discoveryItem = new TiDalMainBaseItem();
    	discoveryItem.id = SkinResourcesUtils.resolveString("tidal_TIDAL_Discovery");
    	discoveryItem.count = R.drawable.sourcemanage_tidalhome_004;
    	items.add(discoveryItem);
    	
    	TiDalMainBaseItem playListItem = new TiDalMainBaseItem();
    	playListItem.id = SkinResourcesUtils.resolveString("tidal_Playlists");
    	playListItem.count = R.drawable.sourcemanage_tidalhome_005;
    	items.add(playListItem);
    	
    	TiDalMainBaseItem genresItem = new TiDalMainBaseItem();
    	genresItem.id = SkinResourcesUtils.resolveString("tidal_Genres");
    	genresItem.count = R.drawable.sourcemanage_tidalhome_006;
    	items.add(genresItem);
    	
    	TiDalMainBaseItem collectionItem = new TiDalMainBaseItem();
    	collectionItem.id = SkinResourcesUtils.resolveString("tidal_My_Music");
    	collectionItem.count = R.drawable.sourcemanage_tidalhome_007;
    	items.add(collectionItem);
    	
    	// The account row is always added. When userInfo is null, only the item's default field
    	// values remain and selected is not set.
    	TiDalMainBaseItem logoutItem = new TiDalMainBaseItem();
    	if(userInfo != null)
    	{
    		logoutItem.id = userInfo.userName;
    		logoutItem.subtitle = userInfo.userDetail;
    		logoutItem.selected = true;
    	}
    	items.add(logoutItem);
    }
    
    /**
     * Reads the stored user info and starts two requests, one for playlists with image size
     * 320x214 and one for albums with image size 160x160, each passing 0 and 40. Their replies
     * land in the static listeners below, so no fragment instance is needed.
     */
    public static void setupPullToRefresh()
	{
    	TiDalGetUserInfoItem userInfo = TiDalSharedPrefer.getInstance().getUserInfo();
    	TiDalRequestAction.loadArtistTracks(userInfo.userId, "playlists", userInfo.sessionId, "320x214", 0, 40, playlistsListener);
    	TiDalRequestAction.searchByType(userInfo.userId, "albums", userInfo.sessionId, "160x160", 0, 40, albumsListener);
	}
    
    /**
     * Stores the loaded playlists in FragTabMyMusicMain.sharedTracks. Errors are ignored, so the
     * field keeps whatever value it had before.
     */
    public static TiDalRequestAction.IOnTiDalRequestTracksDetailListener playlistsListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener()
    {

		@Override
		public void onTracksLoaded(String searchStr,
				int total, List<TiDalTracksBaseItem> tracks) {
			FragTabMyMusicMain.sharedTracks = tracks;
		}

		@Override
		public void onError(Throwable error) {
		}
    };
    
    /**
     * Stores the loaded albums in FragTabMyMusicMain.sharedTracksCopy. As with playlists, an error
     * leaves the field unchanged.
     */
    public static TiDalRequestAction.IOnTiDalRequestTracksDetailListener albumsListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener()
    {
    	
    	@Override
    	public void onTracksLoaded(String searchStr,
		int total, List<TiDalTracksBaseItem> tracks) {
    		FragTabMyMusicMain.sharedTracksCopy = tracks;
    	}
    	
    	@Override
    	public void onError(Throwable error) {
    	}
    };
    
    @Override
    public void onDestroyView()
    {
    	// Both shared lists are emptied when this view is destroyed. A reply that arrives
    	// afterwards still fills them again through the static listeners.
    	FragTabMyMusicMain.sharedTracks = null;
    	FragTabMyMusicMain.sharedTracksCopy = null;
    	super.onDestroyView();
    }
    

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView  = null;
    /**
     * Created when the fragment object is constructed and bound to that thread's looper. It runs
     * the logout and the login listener's page changes.
     */
    private Handler handler = new Handler();
    private TiDalMainAdapter adapter = null;
    
    /**
     * The click listener indexes into this list with adapter positions, so its rows must stay in
     * the order the adapter shows them.
     */
    private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
    private Resources resources = null;
    private TiDalGetUserInfoItem userInfo = null;
    
    
    /**
     * Back calls the base class goBack. More pushes the search page into R.id.vfrag, then detaches
     * this page, the same way openItem does for section rows.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            }else if(v== moreButton)
            {
            	FragTiDalSearchMain frag = new FragTiDalSearchMain();
    			FragTabUtils.addFragment(FragTiDalMain.this.getActivity(), R.id.vfrag, frag, true);
    			FragTabUtils.detachFragment(FragTiDalMain.this.getActivity(), FragTiDalMain.this);
            }
        }
    };
	/**
	 * On success it hides the loading indicator, then on the handler sets linkWarningSuppressed,
	 * replaces the container with the login page, clears the host activity's back stack and
	 * detaches this page. If the fragment is no longer attached, the flag is still set but the
	 * page change is skipped.
	 */
	TiDalLoginRequest.IUserLoginListener loginListener = new TiDalLoginRequest.IUserLoginListener() {
		
		@Override
		public void onSuccess(TiDalLoginBaseItem item) {
			
			
			WAApplication.instance.showLoading(getActivity(), false, null);
			if(handler!=null)
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						FragTidalBase.linkWarningSuppressed = true;
						if(getActivity() != null)
						{
							FragTiDalLogin frag = new FragTiDalLogin();
							
							FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, frag, false);
							// The host activity's type depends on bAlarmMode:
							// AlarmMusicSelectActivity in alarm mode, MusicContentPagersActivity
							// otherwise. The cast relies on that match.
							if(bAlarmMode)
							    ((AlarmMusicSelectActivity)getActivity()).clearBackStack();
							else
								((MusicContentPagersActivity) getActivity()).clearBackStack();
							
							FragTabUtils.detachFragment(getActivity(), FragTiDalMain.this);
						}
					}
				});
		}
		
		@Override
		public void onFailure(Throwable error) {
			// On failure the flag is reset to false and a toast is shown, and this page stays in
			// place.
			WAApplication.instance.showLoading(getActivity(), false, null);
			if(handler!=null)
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						FragTidalBase.linkWarningSuppressed = false;
						WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Log_out_failed"));
					}
				});
			
		}
	};
    
}
