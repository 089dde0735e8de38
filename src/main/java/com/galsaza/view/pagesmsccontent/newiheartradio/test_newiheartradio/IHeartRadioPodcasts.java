/*
 * Shows a grid of iHeartRadio podcasts filtered by a genre picked from a drop-down menu. Genres
 * come from the request action's cache or, when that is empty, from a request whose listener
 * stores them and picks a default genre. Picking a genre records genreIndex and requests podcasts
 * by that genre's name. The podcast listener drops replies whose category no longer matches the
 * current genre, then fills the adapter or shows an empty state and hides the loading indicator.
 * The search button, the back button and grid item taps navigate by replacing the fragment or
 * popping the back stack.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.adapter.newiheartradio.IHeartRadioBaseAdapter;
import com.galsaza.adapter.newiheartradio.IHeartRadioPodcastAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.IHeartRadioType;
import com.galsaza.model.newiheartradio.model.PodcastRadio;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.rhapsody.dlg.PullDownMenu;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class IHeartRadioPodcasts extends IHeartRadioBase
{
	View headerView;
	private Button backButton = null;
	private Button searchButton = null;
	private TextView titleText = null;
	
	private RelativeLayout pullDownLayout = null;
	private TextView typeText = null;
	private ImageView arrowImage = null;
	private PullDownMenu pullDownMenu = null;
	private RelativeLayout contentLayout = null;
	View foregroundView;

	/**
	 * Labels shown in the type text and the pull-down menu, built from genreTypes by
	 * parseGenreNames and looked up with genreIndex.
	 */
	private List<String> genreNames = null;
	private List<IHeartRadioType> genreTypes = null;
	
	/**
	 * Position of the selected genre in genreTypes; the podcast listener compares reply categories
	 * against this genre's name.
	 */
	private int genreIndex;
	private List<PodcastRadio> podcastRadios = null;
	private IHeartRadioPodcastAdapter podcastAdapter = null;
	
	
	
	
	/**
	 * Both request listeners are created lazily and then reused for every later request.
	 */
	PodcastsGenresListener genresListener = null;
	PodcastRadioByGenreListener radioByGenreListener = null;
	
	PodcastItemClickListener itemClickListener = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in cview, so setup runs only once and later calls return the
        // same view. The order matters: initView assigns the widgets that bindSlots and initUtils
        // then use.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);
            initView();
            bindSlots();
            initUtils();
            
            initPageView(cview);
        }
        
        return cview;
    }

    @Override
    public void initView()
    {
    	headerView = cview.findViewById(R.id.vheader);

        backButton = (Button) cview.findViewById(R.id.vback);
        titleText = (TextView) cview.findViewById(R.id.vtitle);
        // The localized title is shown in upper case.
        titleText.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Podcasts").toUpperCase());
        searchButton = (Button) cview.findViewById(R.id.vmore);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        // Left and right padding use the same dimension as the horizontal spacing between columns.
        // Vertical spacing is zero.
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        
    	
    	pullDownLayout = (RelativeLayout) cview.findViewById(R.id.pull_down);
    	typeText = (TextView) cview.findViewById(R.id.type);
    	typeText.setTextColor(Color.WHITE);
    	
    	arrowImage = (ImageView) cview.findViewById(R.id.iv_arrow);
    	
    	contentLayout = (RelativeLayout) cview.findViewById(R.id.layout_content);
    	// The foreground view is shown only while the genre menu is open and hidden again when the
    	// menu is dismissed.
    	foregroundView = cview.findViewById(R.id.view_forground);
    	foregroundView.setVisibility(View.GONE);
    	
    	podcastAdapter = new IHeartRadioPodcastAdapter(this);
    	gridView.setAdapter(podcastAdapter);
    	
    	// This runs last because it may call selectGenre right away, and that needs typeText and
    	// podcastAdapter to be assigned already.
    	configurePullToRefresh();
    }

    @Override
    public void bindSlots()
    {
    	searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				IHeartRadioSearch searchFragment = new IHeartRadioSearch();
				searchFragment.setItemInfo(itemInfo);
				replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getContainerId(), searchFragment, true);
			}
		});
    	
    	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				FragTabUtils.popBack(itemInfo.getFragmentActivity());
			}
		});
    	
    	// The click listener is reused if one already exists.
    	if (itemClickListener == null)
    	{
    		itemClickListener = new PodcastItemClickListener();
    	}
    	podcastAdapter.setOnItemClickListener(itemClickListener);
    	
    	pullDownLayout.setOnClickListener(new View.OnClickListener() {

    		@TargetApi(19)
    		@Override
    		public void onClick(View v)
    		{
    			int offsetX = pullDownLayout.getLeft();
    			int maxHeight = contentLayout.getHeight() * 5 / 6;
    			int[] location = new int[2];
    			pullDownLayout.getLocationOnScreen(location);
    			int pullDownTop = location[1] + pullDownLayout.getHeight();
    			
    			if (v == pullDownLayout)
    			{
    				// The menu is built on the first tap and reused after that. Its height is five
    				// sixths of the content layout height.
    				if (pullDownMenu == null)
    				{
    					pullDownMenu = new PullDownMenu(itemInfo.getFragmentActivity(), pullDownLayout.getWidth(), contentLayout.getHeight() * 5 / 6);
    					// On any dismissal, whether from an item pick, a second tap or the popup
    					// closing itself, the header background, the foreground view and the arrow
    					// are all restored.
    					pullDownMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

    						@Override
    						public void onDismiss()
    						{
    							pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
    							foregroundView.setVisibility(View.GONE);
    							animateArrow(false);
    						}
    					});

    					pullDownMenu.setItems(genreNames);
    					pullDownMenu.setSelectedPosition(0);
    					
    					pullDownMenu.setItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								// The menu position is shifted down by one before use, so position
								// 1 selects genre 0. Position 0 and positions past the genre count
								// are ignored and leave the menu open.
								int index = position - 1;
								if (index < 0 || index >= genreTypes.size())
								{
									return;
								}
								
								selectGenre(index);
								
								pullDownMenu.setSelectedPosition(index);
								pullDownMenu.dismiss();
							}
    					});
    				}

    				// Each tap toggles the menu. Before opening, the items and the selection are
    				// set again, so the menu shows the current genre list and genreIndex.
    				if (!pullDownMenu.isShowing())
    				{
    					foregroundView.setVisibility(View.VISIBLE);
    					pullDownMenu.setItems(genreNames);
    					pullDownMenu.setSelectedPosition(genreIndex);
    					
    					pullDownMenu.showAsDropDown(pullDownLayout, 0, 0, 0);
    					
    					pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
    					animateArrow(true);
    				}
    				else
    				{
    					foregroundView.setVisibility(View.GONE);
    					pullDownMenu.dismiss();
    				}
    			}
    		}
    	});
    }
    
    /**
     * The arrow turns 0 to 180 degrees to point up, or 180 to 360 degrees to come back down.
     * Because setFillAfter keeps the end angle, the next animation starts where this one stopped.
     * Each turn takes 100.
     */
    private void animateArrow(boolean up) 
    {
    	RotateAnimation raTemp = null;
		if (up == true)
		{
			raTemp = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		else
		{
			raTemp = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}

		raTemp.setDuration(100);
		raTemp.setFillAfter(true);
		arrowImage.startAnimation(raTemp);
	}

    @Override
    public void initUtils()
    {
    	// This runs after initView, so arrowImage and typeText are already assigned here.
    	super.initUtils();
    		
    	Drawable drawable = resources.getDrawable(R.drawable.sourcemanage_iheartliveradio_001_default);
		//tint the arrow icon with the theme color
		Drawable d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.p);
		// If tinting gives null, the arrow keeps the drawable from the layout.
		if (d != null)
		{
			//set pull_down icon drawable
			arrowImage.setImageDrawable(d);
		}

		// This replaces the white set in initView, so the theme color is the one shown.
		typeText.setTextColor(GlobalUIConfig.p);
    }
    
    private void configurePullToRefresh()
    {
        // With a non-empty cache, the genres are shown at once and no genre request is sent.
        genreTypes = IHeartRadioRequestAction.getCachedPodcastGenres();
        if (genreTypes != null && genreTypes.size() != 0)
        {
            showGenres();
        }
        else
        {
            if (genresListener == null)
            {
            	genresListener = new PodcastsGenresListener();
            }
            
            IHeartRadioRequestAction.getPodcastGenres(false, genresListener);
        }
    }
    
    private void showGenres()
    {
    	// The label for each genre is read from its imageUrl field.
    	genreNames = parseGenreNames(genreTypes);
    	// start on the fourth genre
        if (genreNames.size() > 3)
        {
            typeText.setText(genreNames.get(3));
        }
        // Genre 3, the fourth genre, is the default. With three or fewer genres, selectGenre
        // returns early: no podcasts are requested and the type text stays unset.
        selectGenre(3);
    }
    
    /**
     * Returns null when the input is null or empty. Null entries are skipped, so the list can be
     * shorter than the input.
     */
    private List<String> parseGenreNames(List<IHeartRadioType> heartRadioTypes)
    {
    	List<String> names = null;
        if (heartRadioTypes != null && heartRadioTypes.size() != 0)
        {
        	names = new ArrayList<String>();
            for (int i=0; i<heartRadioTypes.size(); ++i)
            {
            	IHeartRadioType heartRadioType = heartRadioTypes.get(i);
            	if (heartRadioType != null)
            	{
            		names.add(heartRadioType.imageUrl);
            	}
            }
        }
        
        return names;
    }
    
    private void selectGenre(int index)
    {
        // Out-of-range or missing genres return early, so genreIndex and the display stay
        // unchanged.
        if (genreTypes == null || genreTypes.size() == 0
        	|| index < 0 || index >= genreTypes.size())
        {
            return;
        }

        genreIndex = index;
        typeText.setText(genreNames.get(genreIndex));
        // The loading indicator stays up until a podcast reply for this genre hides it.
        showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"iheartradio_Loading____"), true, 10000);
        
        if (radioByGenreListener == null)
        {
        	radioByGenreListener = new PodcastRadioByGenreListener();
        }
        
        // Only the genre name travels with the request. Replies are matched back to the selection
        // by that name.
        IHeartRadioRequestAction.getPodcastsByCategory(genreTypes.get(genreIndex).name, true, radioByGenreListener);
    }
    
    
    
    /**
     * Receives the fetched genre list when the cache was empty.
     */
    class PodcastsGenresListener implements IHeartRadioRequestAction.IHeartRadioListener<IHeartRadioType>
    {

		@Override
		public void onResult(List<IHeartRadioType> result,
				boolean isRefreshing) {
			
			if (result != null && result.size() != 0)
	        {
	            // The pull-down header is shown only when genres exist. Otherwise it is hidden and
	            // a no-results message is shown.
	            pullDownLayout.setVisibility(View.VISIBLE);
	            showEmptyState(cview, false, null);
	            // The result replaces genreTypes before showGenres rebuilds the labels and selects
	            // the default genre.
	            genreTypes = result;
	            showGenres();
	        }
	        else
	        {
	            pullDownLayout.setVisibility(View.GONE);
	            showEmptyState(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"iheartradio_No_results"));
	        }
		}

		@Override
		public void onError(Throwable error) {
		}
    	
    }
    
    
    class PodcastRadioByGenreListener implements IHeartRadioRequestAction.IHeartRadioListener2<PodcastRadio, String>
    {

		@Override
		public void onResult(String category, List<PodcastRadio> result, boolean isRefreshing)
		{
            
			// Stale replies are dropped. For example, if genre 3 is picked and then genre 5 before
			// the first reply arrives, genreIndex is already 5, so the genre 3 category does not
			// match and that reply is ignored.
			if (!category.equals(genreTypes.get(genreIndex).name))
            {
                return;
            }

            // A null or empty result clears the adapter and the stored list, shows no results, and
            // hides the loading indicator.
            if (result == null || result.size() == 0)
            {
            	podcastAdapter.setPodcasts((List<PodcastRadio>)null);
            	podcastRadios = null;
                showEmptyState(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"iheartradio_No_results"));
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            }
            else
            {
                podcastRadios = result;
                podcastAdapter.setPodcasts(podcastRadios);
                showEmptyState(cview, false, null);
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            }
			
		}

		@Override
		public void onError(String argument, Throwable error)
		{
			// Errors use the same stale check as results, so a late failure for an earlier genre
			// cannot clear the current list.
			if (!argument.equals(genreTypes.get(genreIndex).name))
	        {
	            return;
	        }

            podcastAdapter.setPodcasts((List<PodcastRadio>)null);
            podcastRadios = null;
            showEmptyState(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"iheartradio_No_results"));
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
	        // Unlike an empty result, a failure also shows a failure toast.
	        WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"iheartradio_Fail"));
		}
    	
    }
    
    
    class PodcastItemClickListener implements IHeartRadioBaseAdapter.OnItemClickListener<PodcastRadio>
    {

		@Override
		public void onItemClick4(int position, List<PodcastRadio> source)
		{
			// The position indexes the list passed in by the adapter. A null entry is ignored.
			PodcastRadio podcastRadio = source.get(position);
			if (podcastRadio != null)
			{
				// The detail fragment takes the clicked podcast and the same item info, and
				// replaces this page in the same container.
				IHeartRadioPodcastDetail podcastDetailFragment = new IHeartRadioPodcastDetail();
				podcastDetailFragment.setPodcast(podcastRadio);
				podcastDetailFragment.setItemInfo(itemInfo);
				replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getContainerId(), podcastDetailFragment, true);
			}
		}
    	
    }
}
