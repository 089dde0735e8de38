/*
 * Shows one Tidal artist's page: a blurred header picture, a favorite heart, preset and play
 * buttons, and four sections for top tracks, albums, EPs and singles, and compilations. Four
 * requests fill the sections through one shared listener, and a completion counter delays drawing
 * until all four have answered, whether they succeeded or failed. Network callbacks post their
 * view updates through a single handler, so views change only on that handler's thread.
 * setArtistItem must be called before the page resumes, because onResume loads data only when an
 * artist item is set. In alarm mode, tapping a track hands an alarm context to the hosting
 * activity instead of pushing a play queue.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObserInstaller;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

/**
 * Fragment that also observes messages: update reacts to fragment-hide notifications by refreshing
 * the track list and the play icon, in addition to whatever the base class does with the same
 * message.
 */
public class FragTidalArtistDetail extends FragTidalBase implements IInitView, Observer
{
	private Button backButton = null;
	private Button searchButton = null;
	private TextView titleView = null;
	
	private LinearLayout tracksContent = null;
	private RelativeLayout tracksTitleLayout = null;
	private TextView tracksGroupTitle = null;
	private TextView tracksMoreView = null;
	private ExpendListView tracksListView = null;
	
	private LinearLayout albumsContent = null;
	private RelativeLayout albumsTitleLayout = null;
	private TextView albumsGroupTitle = null;
	private TextView albumsMoreView = null;
	private ExpendGridView albumsGridView = null;
	
	private LinearLayout epsContent = null;
	private RelativeLayout epsTitleLayout = null;
	private TextView epsGroupTitle = null;
	private TextView epsMoreView = null;
	private ExpendGridView epsGridView = null;
	
	private LinearLayout appearsContent = null;
	private RelativeLayout appearsTitleLayout = null;
	private TextView appearsGroupTitle = null;
	private TextView appearsMoreView = null;
	private ExpendGridView appearsGridView = null;
	
	private LinearLayout contentLayout = null;
	private RelativeLayout emptyLayout = null;
	private TextView emptyTextView = null;
    
    private View headerView = null;
    private ImageView headerImage = null;
    
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    
    /**
     * Filled by tracksRequestListener as each of the four responses arrives. They stay null until
     * then, and showResults treats null and empty the same way.
     */
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;
    private List<TiDalTracksBaseItem> epsSingleItems = null;
    private List<TiDalTracksBaseItem> compilationItems = null;
	
	private TiDalWhatsNewListViewAdapter tracksAdapter = null;
	private TiDalWhatsNewGridViewAdapter albumsAdapter = null;
	private TiDalWhatsNewGridViewAdapter epsAdapter = null;
	private TiDalWhatsNewGridViewAdapter compilationsAdapter = null;
	/**
	 * A Handler built with no looper argument binds to the thread that constructs the fragment.
	 * Every network callback that touches a view posts through it, and the timed dismissals of the
	 * loading dialog are scheduled on it too.
	 */
	private Handler handler56 = new Handler();
	
	private Resources resources = null;
	private TiDalMainBaseItem artistItem = null;
    /**
     * Only the value "artists" enables the favorite lookup and the observer message after a
     * favorite change. With the default empty string, the heart keeps its initial state.
     */
    private String detailType = "";
	
    /**
     * Opens the options dialog for one track row. The row's whole list is converted to AlbumInfo
     * entries, skipping any that convert to null, and the dialog is configured as not deletable,
     * with favorite, singer, album and next-play options, anchored to the track list.
     */
    TiDalWhatsNewListViewAdapter.OnMoreItemClickListener moreItemClickListener = new TiDalWhatsNewListViewAdapter.OnMoreItemClickListener() {
        
        @Override
        public void onMoreItemClick(int index, List<TiDalTracksBaseItem> dataList) {
            // A null or empty list opens no dialog at all.
            if (dataList == null || dataList.size() <= 0)
            {
                return;
            }
            
            int count = dataList.size();
            List<AlbumInfo> items = new ArrayList<AlbumInfo>();
            for (int i = 0; i < count; i++)
            {
                AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(dataList.get(i));
                if (info != null)
                {
                    items.add(info);
                }
            }
            
            setAlbumInfos(items, index);
            setDelOption(false);
            setFavoriteOption();
            setTidalInherit(true);
            setSingerOption(true);
            setAlbumOption(true);
            setNextPlayOptionStatus();
            showDlg(tracksListView);
        }
    };
	
	/**
	 * A null item is ignored and leaves the previous artist, type and counters as they were.
	 * Because the counters are reset only here, on a later onResume completedRequestCount already
	 * starts at 4 or more, so each new response redraws the sections as soon as it arrives.
	 */
	public void setArtistItem(TiDalMainBaseItem aItem, String aType) {
		if (aItem != null) {
            detailType = aType;
            expectedRequestCount = 4;
            completedRequestCount = 0;
			this.artistItem = aItem;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in cview, so returning to this fragment reuses the existing
		// views and skips setup. The order matters: bindSlots needs the views and adapters created
		// by initView, and initUtils tints those same views.
		if (cview == null)
		{
			cview = inflater.inflate(R.layout.frag_tidal_artist_detail, null);
			initView();
			bindSlots();
			initUtils();
		}
	    
		return cview;
	}
  
	@Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        // The user record found by selectedUUID supplies the access token and user id for the
        // favorite requests. It is read once, here.
        userInfo = TiDalSharedPrefer.getInstance().getUserInfoById(selectedUUID);
        
    	backButton = (Button)cview.findViewById(R.id.vback);
    	titleView = (TextView)cview.findViewById(R.id.vtitle);
    	
    	searchButton = (Button)cview.findViewById(R.id.vmore);
    	searchButton.setVisibility(View.VISIBLE);
    	
    	// Sets up the shared page views from the base class before the section views are looked
    	// up.
    	initPageView(cview);
    	
    	if (artistItem != null)
    	{
    		// The artist item's id is shown upper-cased. This title text is reused later as the
    		// play-queue name and is passed on to the "more" pages.
    		titleView.setText(artistItem.id.toUpperCase());
    	}
    	
    	tracksContent = (LinearLayout)cview.findViewById(R.id.content_tracks);
    	tracksTitleLayout = (RelativeLayout)cview.findViewById(R.id.vtitle_tracks);
    	tracksGroupTitle = (TextView)cview.findViewById(R.id.grounp_tracks);
    	tracksMoreView = (TextView)cview.findViewById(R.id.vmore_tracks);
    	tracksListView = (ExpendListView)cview.findViewById(R.id.vgrid_tracks);
    	
    	tracksGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Tracks"));
    	tracksMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));
    	tracksAdapter = new TiDalWhatsNewListViewAdapter(getActivity(), 3);
    	// In alarm mode the per-row "more" button is hidden, so the options dialog cannot be
    	// opened.
    	tracksAdapter.setHideMoreButton(bAlarmMode);
    	tracksListView.setAdapter(tracksAdapter);
    	tracksGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Tracks").toUpperCase());
    	// Every section starts hidden, and only showResults reveals one, once it has data for it.
    	tracksContent.setVisibility(View.GONE);

    	albumsContent = (LinearLayout)cview.findViewById(R.id.content_albums);
    	albumsTitleLayout = (RelativeLayout)cview.findViewById(R.id.vtitle_albums);
    	albumsGroupTitle = (TextView)cview.findViewById(R.id.grounp_albums);
    	albumsMoreView = (TextView)cview.findViewById(R.id.vmore_albums);
    	albumsGridView = (ExpendGridView)cview.findViewById(R.id.vgrid_albums);
    	
    	albumsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Albums"));
    	albumsMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));
    	// The type string given to each grid adapter is the same tag used in the matching load
    	// request and in the response routing below.
    	albumsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "ALBUMS", 4);
    	albumsGridView.setAdapter(albumsAdapter);
    	albumsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_Albums").toUpperCase());
    	albumsContent.setVisibility(View.GONE);
    	
    	epsContent = (LinearLayout)cview.findViewById(R.id.content_eps_singles);
    	epsTitleLayout = (RelativeLayout)cview.findViewById(R.id.vtitle_eps_singles);
    	epsGroupTitle = (TextView)cview.findViewById(R.id.grounp_eps_singles);
    	epsMoreView = (TextView)cview.findViewById(R.id.vmore_eps_singles);
    	epsGridView = (ExpendGridView)cview.findViewById(R.id.vgrid_eps_singles);
    	
    	epsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_EPS___SINGLES"));
    	epsMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));
    	epsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "EPSANDSINGLES", 4);
    	epsGridView.setAdapter(epsAdapter);
    	epsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_EPS___SINGLES").toUpperCase());
    	epsContent.setVisibility(View.GONE);
    	
    	appearsContent = (LinearLayout)cview.findViewById(R.id.content_appears_on);
    	appearsTitleLayout = (RelativeLayout)cview.findViewById(R.id.vtitle_appears_on);
    	appearsGroupTitle = (TextView)cview.findViewById(R.id.grounp_appears_on);
    	appearsMoreView = (TextView)cview.findViewById(R.id.vmore_appears_on);
    	appearsGridView = (ExpendGridView)cview.findViewById(R.id.vgrid_appears_on);
    	
    	appearsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_APPEARS_ON"));
    	appearsMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));
    	compilationsAdapter = new TiDalWhatsNewGridViewAdapter(getActivity(), "COMPILATIONS", 4);
    	appearsGridView.setAdapter(compilationsAdapter);
    	appearsGroupTitle.setText(SkinResourcesUtils.resolveString("tidal_APPEARS_ON").toUpperCase());
    	appearsContent.setVisibility(View.GONE);
    	
    	headerView = cview.findViewById(R.id.content_header);
    	// The header fills the width given by scanCount and is two fifths as tall, using integer
    	// arithmetic. For example, 1080 gives a height of 1080 * 2 / 5 = 432.
    	headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5));
    	headerImage = (ImageView)cview.findViewById(R.id.vcontent_header_img);
    	
        heartButton = (Button)cview.findViewById(R.id.vheart);
        presetButton = (Button)cview.findViewById(R.id.vpreset);
        playButton = (Button)cview.findViewById(R.id.vplay);
        
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift.
        // The hideFavorite flag below can also hide it outside alarm mode.
        heartButton.setVisibility(bAlarmMode ? View.INVISIBLE : View.VISIBLE);
        
        // Must run after headerImage is found, because it sets the default picture at once.
        loadArtistPicture();
        
		// The preset button is hidden in alarm mode or when presets are turned off globally.
		if ((bAlarmMode || GlobalConstant.hidePreset) && presetButton != null)
		{
	        presetButton.setVisibility(View.INVISIBLE);
		}
		
		if (GlobalConstant.hideFavorite && heartButton != null)
		{
		    heartButton.setVisibility(View.INVISIBLE);
		}
    	
	    contentLayout = (LinearLayout)cview.findViewById(R.id.layout_content);
	    // The empty layout replaces the content layout only through setEmptyState, which onResume
	    // calls when no artist item is set.
	    emptyLayout = (RelativeLayout)cview.findViewById(R.id.emtpy_layout);
	    emptyTextView = (TextView)cview.findViewById(R.id.emtpy_textview);
	    emptyTextView.setText(SkinResourcesUtils.resolveString("tidal_NO_Result"));
    }
    
    /**
     * Shows the default header drawable first, then asks for the artist picture URL using the
     * item's durationMs value as the artist id. On success the URL is stored and loaded. On error
     * the default drawable is set again.
     */
    private void loadArtistPicture()
    {
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        if (artistItem == null)
        {
            return;
        }
        TiDalRequestAction.getArtistPicture("" + artistItem.durationMs, new TiDalRequestAction.IOnTiDalRequestStatusListener()
        {
            @Override
            public void onResult(final String imageUrl) {
                if (handler56 != null) {
                    handler56.post(new Runnable(){

                        @Override
                        public void run() {
                            // The item's subtitle field is reused to hold the fetched picture URL.
                            artistItem.subtitle = imageUrl;
                            loadHeaderImage(imageUrl);
                        }});
                }
            }
            
            @Override
            public void onError(Throwable error) {
                if (handler56 != null) {
                    handler56.post(new Runnable(){
    
                        @Override
                        public void run() {
                            headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
                        }});
                }
            }});
    }
    
    /**
     * Loads the picture as a bitmap, keeping the source in the disk cache. A successful load is
     * blurred into the header, and a failed load falls back to the default header drawable.
     */
    private void loadHeaderImage(String aImageUrl) {
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();

        GlideMgtUtil.loadBitmap(getContext(), aImageUrl, config, new BitmapLoadingListener()
        {
            @Override
            public void onSuccess(Bitmap bitmap) {
                TtpodDetailsHeaderUtils.setBlurredImage(headerImage, bitmap);
            }

            @Override
            public void onError() {
                BigPictureLoader.loadDefaultImage(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }
        });
    }
    
	@Override
	public void bindSlots() {
		// All buttons and "more" labels share one listener, which tells them apart by comparing
		// the view's identity.
		backButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		tracksMoreView.setOnClickListener(clickListener);
		albumsMoreView.setOnClickListener(clickListener);
		epsMoreView.setOnClickListener(clickListener);
		appearsMoreView.setOnClickListener(clickListener);
		
		// Each adapter reports only a position. The handlers below look that position up in the
		// list that the same adapter was given in showResults.
		tracksAdapter.setItemClickListener(new TiDalWhatsNewListViewAdapter.IOnItemClickedListener()
		{
			@Override
			public void onItemClick(int position) {
				onTrackClicked(position);
			}});
    	tracksAdapter.setOnMoreItemClickListener(moreItemClickListener);
    	
		albumsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener()
		{
			@Override
			public void onItemClick(int position) {
				onAlbumClicked(position);
			}});
		
		epsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener()
		{
			@Override
			public void onItemClick(int position) {
				onEpsSingleClicked(position);
			}});

		compilationsAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener()
		{
			@Override
			public void onItemClick(int position) {
				onCompilationClicked(position);
			}});
		
		heartButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		presetButton.setOnClickListener(clickListener);
	}
	
    /**
     * Does nothing when there are no tracks. Outside alarm mode, if the device already plays this
     * exact track (same title, album and artist), only the menu page is shown and no queue is
     * pushed. Otherwise the whole track list becomes a queue that starts at the tapped position.
     */
    private void onTrackClicked(int position) {
        if (trackItems == null || trackItems.size() <= 0) return;
        
        if (!bAlarmMode && isDevicePlayingTrack(trackItems.get(position))) {
            showLoading(false);
        } else {
            int count = trackItems.size();
            List<AlbumInfo> items = new ArrayList<AlbumInfo>();
            for (int i = 0; i < count; i++)
            {
                AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(trackItems.get(i));
                if (info != null)
                {
                    items.add(info);
                }
            }
            
            String title = titleView.getText().toString();
            // The queue carries the same top-tracks request, with arguments 0 and 50, that
            // loadArtistData uses. With loaded set to false, the queue can be fetched again from
            // this URL.
            String req = TiDalRequestURLContent.topTracksUrl("artists", "" + artistItem.durationMs, 0, 50);
            SourceItemBase item = new SourceItemBase();
            item.name = title;
            item.source = "Tidal";
            item.searchUrl = req;
            item.loaded = false;
            
            if (bAlarmMode)
            {
                // The alarm key combines the track and the artist. For example, the track "Intro"
                // on the page "ARTIST" gives "Intro - ARTIST".
                item.name = trackItems.get(position).title + " - " + title;
                addToAlarm(item, position);
            }
            else
            {
                MusicPushHelper.pushPlayQueue(item, items, position);
                // Shows the menu page and a loading dialog that closes itself after 3 seconds.
                showLoading(true);
            }
        }
    }
    
    private void onAlbumClicked(int position) {
        // Opens the track detail page on top of this one and hides this one.
        FragTabMyMusicTracksDetail f = new FragTabMyMusicTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = albumItems.get(position);
        // The list element itself is changed: its albumTag is set from originalId before it is
        // handed to the detail page.
        item.albumTag = item.originalId;
        f.setTrackContext(item, "ALBUMS", false, true);
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
        FragTabUtils.hideFragment(getActivity(), this);
    }
    
    private void onEpsSingleClicked(int position) {
        FragTabMyMusicTracksDetail f = new FragTabMyMusicTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = epsSingleItems.get(position);
        item.albumTag = item.originalId;
        // Same as the album case, but the type tag "EPSANDSINGLES" is passed on.
        f.setTrackContext(item, "EPSANDSINGLES", false, true);
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
        FragTabUtils.hideFragment(getActivity(), this);
    }
    
    private void onCompilationClicked(int position) {
        FragTabMyMusicTracksDetail f = new FragTabMyMusicTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = compilationItems.get(position);
        item.albumTag = item.originalId;
        // Same as the album case, but the type tag "COMPILATIONS" is passed on.
        f.setTrackContext(item, "COMPILATIONS", false, true);
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
        FragTabUtils.hideFragment(getActivity(), this);
    }
    
	@Override
	public void initUtils() {
		super.initUtils();
		// Needs the views from initView, so it may only run after initView.
		applySkinColors();
	}
	
    /**
     * Shows a deleting dialog with a 15-second fallback dismissal, in case no callback ever
     * arrives. It then asks to delete this artist from the user's favorites, and
     * unfavoriteListener handles the answer.
     */
    private void removeFavorite() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Deleting____"));
        handler56.postDelayed(new Runnable(){

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);            
            }}, 15 * 1000);
        showEmptyView(false);
        
        // The durationMs value of the artist item serves as the artist id in every request on this
        // page.
        String artistId = "" + artistItem.durationMs;
        TiDalRequestAction.deleteResource(userInfo.accessToken, "artists", artistId, userInfo.userId, unfavoriteListener);
    }
    
    /**
     * Mirrors removeFavorite, but posts the artist id as the "artistId" form field, and
     * favoriteListener handles the answer.
     */
    private void addFavorite() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Please_wait"));
        handler56.postDelayed(new Runnable(){

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);            
            }}, 15 * 1000);
        showEmptyView(false);
        
        TiDalRequestAction.sendFormParam(userInfo.accessToken, "artists", "artistId", "" + artistItem.durationMs, userInfo.userId, favoriteListener);
    }
    
    /**
     * On success, observers are notified only while an activity is attached. The favorite flag and
     * the heart still change even if no activity is attached. Errors only close the dialog and
     * show a failure toast, so isFavorite is left as it was.
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener unfavoriteListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {

        @Override
        public void onResult(String response) {
            if (handler56 != null) {
                handler56.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                        {
                            MessageItem message = null;
                            if (detailType.equals("artists")) {
                                message = new MessageItem(MessageType.Type_My_Music_Artist);
                            }
                            TidalObserInstaller.getInstance().postMessage(message);
                        }
                        // Flipping works here because the click listener calls removeFavorite only
                        // when isFavorite is true, so after the flip it becomes false.
                        isFavorite = !isFavorite;
                        
                        heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_success"));
                    }
                });
            }
        }

        @Override
        public void onError(Throwable ex) {
            if (handler56 != null) {
                handler56.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_fail"));
                    }
                });
            }
        }
    };
    
    /**
     * Success path for adding a favorite. It mirrors unfavoriteListener but sets the selected
     * heart drawable and the "added" toast.
     */
    private TiDalRequestAction.IOnTiDalRequestStatusListener favoriteListener = new TiDalRequestAction.IOnTiDalRequestStatusListener() {

        @Override
        public void onResult(String response) {
            if (handler56 != null) {
                handler56.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                        {
                            MessageItem message = null;
                            if (detailType.equals("artists")) {
                                message = new MessageItem(MessageType.Type_My_Music_Artist);
                            }
                            TidalObserInstaller.getInstance().postMessage(message);
                        }
                        isFavorite = !isFavorite;
                        
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Added_successfully"));
                    }
                });
            }
        }

        @Override
        public void onError(Throwable ex) {
            if (handler56 != null) {
                handler56.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Added_failed"));
                    }
                });
            }
        }};
        
    /**
     * Does nothing without a current device. In alarm mode it queues from the first track, which
     * adds an alarm. Otherwise, if the device is playing one of this artist's tracks, it toggles
     * play and pause. If not, it starts the artist's queue from the first track.
     */
    private void togglePlay() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            
            if (bAlarmMode)
            {
                playTracksFrom(0);
            }
            else {
                DeviceInfoExt infoExt = deviceItem.deviceInfoExt;
                String status = null;
                boolean bFlag = isPlayingArtistTracks();
                if (bFlag) {
                    status = infoExt.getPlayStatus();
                    if (status.equals("STOPPED")) {
                        // 当前停止
                        WAApplication.instance.getDlnaServiceProvider().play();
                        status = "PLAYING";
                    } else if (status.equals("PLAYING")) {
                        // 当前播放
                        WAApplication.instance.getDlnaServiceProvider().pause();
                        status = "PAUSED_PLAYBACK";
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        // 当前暂停
                        WAApplication.instance.getDlnaServiceProvider().play();
                        status = "PLAYING";
                    }
                    // The new status is written to the cached device info right away, so the icon
                    // changes without waiting for the device to report. A status other than the
                    // three handled ones is written back unchanged.
                    infoExt.setPlayStatus(status);
                    updatePlayButtonIcon(status);
                } else {
                    playTracksFrom(0);
                }
            }
        }
    }
    
    /**
     * A track counts as playing when the device's current title, album and artist all equal those
     * of any loaded track. The loop returns on the first match. Assigning list items to AlbumInfo
     * works because TiDalTracksBaseItem is an AlbumInfo subtype.
     */
    private boolean isPlayingArtistTracks() {
        boolean bPlaying = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt infoExt = deviceItem.deviceInfoExt;
            if (trackItems != null && trackItems.size() > 0) {
                for (int i = 0; i < trackItems.size(); i++) {
                    AlbumInfo childItem = trackItems.get(i);
                    if (infoExt.albumInfo.title.equals(childItem.title) && infoExt.albumInfo.album.equals(childItem.album) && infoExt.albumInfo.artist.equals(childItem.artist)) {
                        return true;
                    }
                }
            }
        }
        return bPlaying;
    }
    
    /**
     * Maps the status to a play-button drawable: STOPPED and PAUSED_PLAYBACK use the "pause"
     * drawable, and PLAYING uses the "play" drawable. Any other status leaves the icon unchanged,
     * and in alarm mode the icon is never touched.
     */
    private void updatePlayButtonIcon(final String status) {
        if (!bAlarmMode)
        {
            handler56.post(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("STOPPED")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    } else if (status.equals("PLAYING")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    }
                }});
        }
    }
    
    /**
     * Builds the same queue as onTrackClicked but without the already-playing check. Outside alarm
     * mode it uses the base class's 3-second waiting indicator instead of showLoading.
     */
    private void playTracksFrom(int position) {
        if (trackItems == null || trackItems.size() <= 0) return;
        
        int count = trackItems.size();
        List<AlbumInfo> items = new ArrayList<AlbumInfo>();
        for (int i = 0; i < count; i++)
        {
            AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(trackItems.get(i));
            if (info != null)
            {
                items.add(info);
            }
        }
        
        String title = titleView.getText().toString();
        String req = TiDalRequestURLContent.topTracksUrl("artists", "" + artistItem.durationMs, 0, 50);
        SourceItemBase item = new SourceItemBase();
        item.name = title;
        item.source = "Tidal";
        item.searchUrl = req;
        item.loaded = false;
        
        if (bAlarmMode)
        {
            item.name = trackItems.get(position).title + " - " + title;
            addToAlarm(item, position);
        }
        else
        {
            MusicPushHelper.pushPlayQueue(item, items, position);
            withWaiting3sShowing();
        }
    }
    
    /**
     * The play index is stored one-based, so position 0 becomes 1. The cast requires the host to
     * be an AlarmMusicSelectActivity, and this method is reached only in alarm mode.
     */
    private void addToAlarm(SourceItemBase srcItem, int position) {
        ListInfoItem listInfoItem = new ListInfoItem();
        listInfoItem.searchUrl = srcItem.searchUrl;
        listInfoItem.lastPlayIndex = position + 1;
        AlarmContextItem item = new AlarmContextItem("Tidal", listInfoItem);
        item.setKey(srcItem.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(item);
    }
    
    /**
     * Does nothing without tracks. Otherwise it saves the converted track list as a preset named
     * after the artist item's id.
     */
    private void presetTracks() {
        if (trackItems == null || trackItems.size() <= 0) return;
        
        List<AlbumInfo> items = new ArrayList<AlbumInfo>();
        int count = trackItems.size();
        for (int i = 0; i < count; i++)
        {
            AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(trackItems.get(i));
            if (info != null)
            {
                items.add(info);
            }
        }
        
        String req = TiDalRequestURLContent.topTracksUrl("artists", "" + artistItem.durationMs, 0, 50);
        String title = artistItem.id;
        
        PresetModeItem presetItem = new PresetModeItem();
        presetItem.activity = getActivity();
        presetItem.view = contentLayout;
        presetItem.createdAt = 0L;
        // imageUrl holds the top-tracks request URL, and source holds the first converted track's
        // album art.
        presetItem.imageUrl = req;
        presetItem.name = title;
        presetItem.position = 0;
        presetItem.type = 0;
        presetItem.source = items.get(0).albumArtUri;
        presetItem.albums = items;
        // Appending a timestamp tag keeps repeated presets of the same artist from sharing one
        // songId.
        presetItem.songId = title + PresetModeItem.generateTimestampTag();
        presetItem.stationId = "Tidal";
        presetItem.enabled = false;
        presetItem.deviceId = TiDalSharedPrefer.getInstance().getUserInfoById(selectedUUID).sessionId;
        
        PubPresetFuc preset = new PubPresetFuc();
        preset.doPresetAlbums(presetItem);
    }
    
	/**
	 * Runs on every resume, so coming back to the page refetches all four sections and the
	 * favorite state.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (artistItem != null)
		{
		    loadArtistData();
		    requestFavoriteList();
		}
		else
		{
			setEmptyState(true);
		}
	}
	
    /**
     * Sends the four section requests with the shared listener. The type tag tells the responses
     * apart. Tracks ask for 320x320 images and the grids for 160x160, each with arguments 0 and
     * 50. The loading dialog closes itself after 15 seconds if it is still showing.
     */
    private void loadArtistData() {
        if (artistItem != null)
        {
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            handler56.postDelayed(new Runnable(){

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);            
                }}, 15 * 1000);
            showEmptyView(false);
            TiDalRequestAction.loadAlbumTracks("artists", "" + artistItem.durationMs, "320x320", "Tracks", 0, 50, tracksRequestListener);
            TiDalRequestAction.loadPlaylistItems("artists", "" + artistItem.durationMs, "160x160", "ALBUMS", 0, 50, tracksRequestListener);
            TiDalRequestAction.loadPlaylistItems("artists", "" + artistItem.durationMs, "160x160", "EPSANDSINGLES", 0, 50, tracksRequestListener);
            TiDalRequestAction.loadPlaylistItems("artists", "" + artistItem.durationMs, "160x160", "COMPILATIONS", 0, 50, tracksRequestListener);
        }
    }
	
    /**
     * These counters belong to this instance of the page; setArtistItem sets them to 4 and 0
     * before the four requests in loadArtistData are sent.
     */
    private int expectedRequestCount = 0;
    private int completedRequestCount = 0;
    /**
     * Both callbacks count the request as done, so a failed request still lets the page draw. For
     * example, three successes and one error bring the count to 4, and the sections are shown with
     * the three lists that arrived.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksRequestListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener()
    {
        @Override
        public void onTracksLoaded(String aType, int totalItems, List<TiDalTracksBaseItem> dataList) {
            ++completedRequestCount;
            if (handler56 == null)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            else
            {
                // A type tag other than these four changes no list but still counts toward
                // completion.
                if (aType.equals("Tracks") )
                {
                    trackItems = dataList;
                }
                else if (aType.equals("ALBUMS"))
                {
                    albumItems = dataList;
                }
                else if (aType.equals("EPSANDSINGLES"))
                {
                    epsSingleItems = dataList;
                }
                else if (aType.equals("COMPILATIONS"))
                {
                    compilationItems = dataList;
                }
                
                if (completedRequestCount >= expectedRequestCount)
                {
                    showResults();
                }
            }
        }

        @Override
        public void onError(Throwable ex) {
            ++completedRequestCount;
            if (handler56 == null)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            else
            {
                if (completedRequestCount >= expectedRequestCount)
                {
                    showResults();
                }
            }
        }
    };
	
    /**
     * If all four lists are empty, only the loading dialog is closed, and every section stays
     * hidden. Otherwise each section is shown or hidden on its own.
     */
    private void showResults() {
        boolean bEpsEmpty = (epsSingleItems == null || epsSingleItems.size() == 0);
        boolean bCompEmpty = (compilationItems == null || compilationItems.size() == 0);
        boolean bAlbmEmpty = (albumItems == null || albumItems.size() == 0);
        boolean bTrackEmpty = (trackItems == null || trackItems.size() == 0);
        if (bEpsEmpty && bCompEmpty && bAlbmEmpty && bTrackEmpty)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }
        
        if (bTrackEmpty)
        {
            tracksContent.setVisibility(View.GONE);
        }else {
            tracksContent.setVisibility(View.VISIBLE);
            tracksAdapter.setItems(trackItems);
            tracksAdapter.notifyDataSetChanged();
            // Only the tracks section affects the play button, because the button plays the
            // artist's tracks.
            updatePlayStatus();
        }
        if (bAlbmEmpty)
        {
            albumsContent.setVisibility(View.GONE);
        }else {
            albumsContent.setVisibility(View.VISIBLE);
            albumsAdapter.setItems(albumItems);
            albumsAdapter.notifyDataSetChanged();
        }
        if (bEpsEmpty)
        {
            epsContent.setVisibility(View.GONE);
        }else {
            epsContent.setVisibility(View.VISIBLE);
            epsAdapter.setItems(epsSingleItems);
            epsAdapter.notifyDataSetChanged();
        }
        if (bCompEmpty)
        {
            appearsContent.setVisibility(View.GONE);
        }else {
            appearsContent.setVisibility(View.VISIBLE);
            compilationsAdapter.setItems(compilationItems);
            compilationsAdapter.notifyDataSetChanged();
        }
        
        WAApplication.instance.showLoading(getActivity(), false, null);
    }
	
	/**
	 * Swaps the content layout and the empty layout, so exactly one of them is visible.
	 */
	private void setEmptyState(boolean aEmpty)
	{
		if (aEmpty)
		{
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing without tracks or without a device. If one of the artist's tracks is playing,
	 * the icon follows the device's status. Otherwise the icon is drawn as for STOPPED.
	 */
	public void updatePlayStatus()
	{
	    if (trackItems != null && trackItems.size() > 0) {
	        DeviceItem deviceItem = WAApplication.instance.currentDevice;
	        if (deviceItem != null) {
	            DeviceInfoExt infoExt = deviceItem.deviceInfoExt;
	            boolean bFlag = isPlayingArtistTracks();
	            if (bFlag) {
	                updatePlayButtonIcon(infoExt.getPlayStatus());
	            } else {
	                updatePlayButtonIcon("STOPPED");
	            }
	        }
	    }
	}
	
	/**
	 * When a fragment-hide message arrives, the track rows are redrawn and the play icon is
	 * re-synced on the handler's thread, because playback may have changed while another page was
	 * on top.
	 */
	@Override
	public void update(Observable observable, Object data) {
	    super.update(observable, data);
	    
	    if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler56 != null) {
                    handler56.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tracksAdapter != null) {
                                tracksAdapter.notifyDataSetChanged();
                            }
                            updatePlayStatus();
                        }
                    });
                }
            }
        }
	}
    
    /**
     * Left group icons are tinted with the icon colour, and the "more" arrow with the text colour.
     * Tracks use their own icon, while the other three sections each load and tint a separate copy
     * of a shared icon.
     */
    private void applySkinColors() {
        int textColor = GlobalUIConfig.textColor;
        int tintColor = GlobalUIConfig.iconColor;
        

        Drawable dleft = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
        dleft = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, dleft, tintColor);
        if (dleft != null) {
            dleft.setBounds(0, 0, dleft.getMinimumWidth(), dleft.getMinimumHeight());
            tracksGroupTitle.setCompoundDrawables(dleft, null, null, null);
        }
        tracksGroupTitle.setTextColor(textColor);

        Drawable dright = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        dright = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, dright, GlobalUIConfig.textColor);
        if (dright != null) {
            dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
            tracksMoreView.setCompoundDrawables(null, null, dright, null);
        }
        tracksMoreView.setTextColor(textColor);
        

        dleft = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        dleft = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, dleft, tintColor);
        if (dleft != null) {
            dleft.setBounds(0, 0, dleft.getMinimumWidth(), dleft.getMinimumHeight());
            albumsGroupTitle.setCompoundDrawables(dleft, null, null, null);
        }
        albumsGroupTitle.setTextColor(textColor);

        // One tinted arrow drawable instance is set on all four "more" labels. Its bounds are
        // reset before each use.
        if (dright != null) {
            dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
            albumsMoreView.setCompoundDrawables(null, null, dright, null);
        }
        albumsMoreView.setTextColor(textColor);

        dleft = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        dleft = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, dleft, tintColor);
        if (dleft != null) {
            dleft.setBounds(0, 0, dleft.getMinimumWidth(), dleft.getMinimumHeight());
            epsGroupTitle.setCompoundDrawables(dleft, null, null, null);
        }
        epsGroupTitle.setTextColor(textColor);

        if (dright != null) {
            dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
            epsMoreView.setCompoundDrawables(null, null, dright, null);
        }
        epsMoreView.setTextColor(textColor);

        dleft = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        dleft = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, dleft, tintColor);
        if (dleft != null) {
            dleft.setBounds(0, 0, dleft.getMinimumWidth(), dleft.getMinimumHeight());
            appearsGroupTitle.setCompoundDrawables(dleft, null, null, null);
        }
        appearsGroupTitle.setTextColor(textColor);

        if (dright != null) {
            dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
            appearsMoreView.setCompoundDrawables(null, null, dright, null);
        }
        appearsMoreView.setTextColor(textColor);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Back pops the fragment stack. Every other navigation adds a fragment and hides
                // this one, so this page's views survive until it is shown again.
                FragTabUtils.popBack(getActivity());
            } else if (v == searchButton) {
                FragTiDalSearchMain f = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
                FragTabUtils.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == epsMoreView) {
                FragTabMyMusicGridViewTracks f = new FragTabMyMusicGridViewTracks();
                // The "more" pages receive the artist as a one-element list, the current title and
                // the section's type tag. Tracks use the list-view page with setTabItems, and the
                // other sections use the grid page with setTabData.
                f.setTabData(Arrays.asList(artistItem), titleView.getText().toString(), "EPSANDSINGLES");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
                FragTabUtils.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == appearsMoreView) {
                FragTabMyMusicGridViewTracks f = new FragTabMyMusicGridViewTracks();
                f.setTabData(Arrays.asList(artistItem), titleView.getText().toString(), "COMPILATIONS");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
                FragTabUtils.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == albumsMoreView) {
                FragTabMyMusicGridViewTracks f = new FragTabMyMusicGridViewTracks();
                f.setTabData(Arrays.asList(artistItem), titleView.getText().toString(), "ALBUMS");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
                FragTabUtils.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == tracksMoreView) {
                FragTabMyMusicListViewTracks f = new FragTabMyMusicListViewTracks();
                f.setTabItems(Arrays.asList(artistItem), titleView.getText().toString(), "Tracks");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
                FragTabUtils.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == heartButton) {
                // Which request runs depends on isFavorite, which comes from the favorites lookup
                // or from the last successful toggle.
                if (isFavorite) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
            } else if (v == playButton) {
                togglePlay();
            } else if (v == presetButton) {
                presetTracks();
            }
        }
    };
    
    /**
     * Stays false until the favorites list arrives, so before that a tap on the heart always tries
     * to add.
     */
    private boolean isFavorite = false;
    private TiDalGetUserInfoItem userInfo = null;
    /**
     * Posted to the handler, and sent only when detailType is "artists". It fetches the user's
     * favorite artists with arguments 0 and 100 and an image size of 320x214.
     */
    private void requestFavoriteList() {
        if (handler56 != null) {
            handler56.post(new Runnable(){
                @Override
                public void run() {
                    if (detailType.equals("artists")) {
                        TiDalRequestAction.searchByType(userInfo.accessToken, "artists", userInfo.userId, "320x214", 0, 100, detailRequestListener);
                    }
                }});
        }
    }
    
    /**
     * On success, the artist's presence in the list decides the heart state. On error, the heart
     * is redrawn from the current isFavorite value.
     */
    TiDalRequestAction.IOnTiDalRequestTracksDetailListener detailRequestListener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener()
    {
        @Override
        public void onTracksLoaded(String aType, int totalItems, final List<TiDalTracksBaseItem> dataList) {
            if (handler56 != null) {
                handler56.post(new Runnable(){
                    @Override
                    public void run() {
                        isFavorite = containsArtist(dataList);
                        updateHeartButton();
                    }});
            }
        }
        
        @Override
        public void onError(Throwable ex) {
            updateHeartButton();
        }
    };
    
    private List<TiDalTracksBaseItem> favoriteArtists = null;
    /**
     * Keeps the received list in favoriteArtists and reports a match when an entry's artistKey
     * equals this artist's durationMs value. A null list gives false.
     */
    private boolean containsArtist(List<TiDalTracksBaseItem> aDataList) {
        boolean bFlag = false;
        favoriteArtists = aDataList;
        if (favoriteArtists != null) {
            int count = favoriteArtists.size();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem albumInfo = favoriteArtists.get(i);
                if (detailType.equals("artists") && (artistItem.durationMs == albumInfo.artistKey)) {
                    bFlag = true;
                    break;
                }
            }
        }
        
        return bFlag;
    }
    
    /**
     * Posts the drawable change, so callers on any thread can use it.
     */
    private void updateHeartButton() {
        if (handler56 != null) {
            handler56.post(new Runnable(){

                @Override
                public void run() {
                    if (isFavorite) {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    } else {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                    }
                }});
        }
    }
	
    /**
     * Same three-field comparison as isPlayingArtistTracks, but for a single track. It is false
     * when there is no current device.
     */
    private boolean isDevicePlayingTrack(TiDalTracksBaseItem item) {
        boolean bPlaying = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt infoExt = deviceItem.deviceInfoExt;
            if (infoExt.albumInfo.title.equals(item.title) && infoExt.albumInfo.album.equals(item.album) && infoExt.albumInfo.artist.equals(item.artist)) {
                bPlaying = true;
            }
        }
        return bPlaying;
    }
    
    /**
     * Always asks the host, which must be a MusicContentPagersActivity, to show its menu page.
     * Only when aShow is true does it also show a loading dialog that closes itself after 3
     * seconds.
     */
    private void showLoading(boolean aShow) {
    	((MusicContentPagersActivity)getActivity()).showMenuPageAnimated(true);
    	
	    if (aShow) {
	        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
            handler56.postDelayed(new Runnable(){

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);            
                }}, 3 * 1000);
	    }
    }
}
