/*
 * Shows three tabs for one artist, namely tracks, albums and similar artists, each as a child
 * fragment placed inside containerLayout. The caller sets the data and tabIndex before the view is
 * created. initView opens the chosen tab, and later radio changes swap in the matching fragment,
 * creating each at most once and then reusing it. The title follows the checked tab, the back
 * button pops the stack and the more button opens a search fragment. Tab backgrounds and text
 * colours come from GlobalUIConfig.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.SimilarArtist;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;

public class FragRhapsodyArtistMore extends FragRhapsodyBase{

	private RadioGroup tabGroup;
	private RadioButton tracksRadio, albumsRadio, similarRadio;
	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;
	private TextView artistNameView = null;
	private FragRhapsodyArtist_Tracks tracksFragment = null;
	private FragRhapsodyArtist_Albums albumsFragment = null;
	private FragRhapsodyArtist_SimilarArtist similarArtistFragment = null;
	
	
	/**
	 * -1 means no tab was chosen: initView opens no child fragment and updateTabSelection
	 * highlights none. Values 0, 1 and 2 map to radio_one, radio_two and radio_three.
	 */
	private int tabIndex = -1;
	private FrameLayout containerLayout = null;
	
	private List<Tracks> tracks;
	private List<Album> albums;
	private SimilarArtist similarArtist;
	private Artist artist;
	

	Drawable tabBackground = null;
	public FragRhapsodyArtistMore() {}
	
	public void setTracks(List<Tracks> tracks) {
		this.tracks = tracks;
	}
	
	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}
	
	public void setSimilarArtist(SimilarArtist similarArtist) {
		this.similarArtist = similarArtist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
	}
	
	public void setTabIndex(int index) {
		this.tabIndex = index;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is inflated and wired only on the first onCreateView; later calls return the
		// same view.
		if (cview == null) {
			
			cview = inflater.inflate(R.layout.frag_rhapsody_artist_more, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        // The more button is made visible here so clickListener can open the search screen from
        // it.
        moreButton.setVisibility(View.VISIBLE);
        
		initPageView(cview);
		
		// The container gets an id from uptimeMillis when the view is built; child fragments are
		// placed by that id, so it must be set before any replaceFragment call below.
		containerLayout = (FrameLayout)cview.findViewWithTag("artist_more_container");
		containerLayout.setId((int)SystemClock.uptimeMillis());
		
		artistNameView = (TextView)cview.findViewById(R.id.artist_name);
		// With no artist the name view keeps its layout text.
		if (artist != null) {
			artistNameView.setText(artist.name);
		}
		
        tabGroup = (RadioGroup)cview.findViewById(R.id.rg_tab);
    	tracksRadio = (RadioButton)this.cview.findViewById(R.id.radio_one);
    	albumsRadio = (RadioButton)this.cview.findViewById(R.id.radio_two);
    	similarRadio = (RadioButton)this.cview.findViewById(R.id.radio_three);
    	
    	tracksRadio.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Tracks"));
    	albumsRadio.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums"));
    	similarRadio.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Similar_Artists"));
    	
    	// tabGroup.check runs before bindSlots attaches the change listener, so it does not fire
    	// onCheckedChanged, and each branch creates and places its fragment itself.
    	if (tabIndex == 0) {

    		tabGroup.check(R.id.radio_one);
    		titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
    		tracksFragment = new FragRhapsodyArtist_Tracks();
    		tracksFragment.setArtist(artist);
    		tracksFragment.setTracks(tracks);
    		FragTabUtils.replaceFragment(getActivity(), containerLayout.getId(), tracksFragment, false);
    	} else if (tabIndex == 1) {
    		tabGroup.check(R.id.radio_two);
    		titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
    		albumsFragment = new FragRhapsodyArtist_Albums();
    		albumsFragment.setAlbums(albums);
    		FragTabUtils.replaceFragment(getActivity(), containerLayout.getId(), albumsFragment, false);
    	} else if (tabIndex == 2) {
    		tabGroup.check(R.id.radio_three);
    		titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Similar_Artists").toUpperCase());
    		similarArtistFragment = new FragRhapsodyArtist_SimilarArtist();
    		similarArtistFragment.setSimilarArtist(similarArtist);
    		FragTabUtils.replaceFragment(getActivity(), containerLayout.getId(), similarArtistFragment, false);
    	}      
	}

	@Override
	public void bindSlots() {

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// index stays 0 if checkedId matches none of the three radios.
				int index = 0;
				if (checkedId == R.id.radio_one) {
					index = 0;
					titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
					// Each child is created once and reused. Its data setters run only at
					// creation, so data set on this fragment afterwards does not reach an existing
					// child.
					if (tracksFragment == null) {
						tracksFragment = new FragRhapsodyArtist_Tracks();
			    		tracksFragment.setArtist(artist);
			    		tracksFragment.setTracks(tracks);
					}
					FragTabUtils.replaceFragment(getActivity(), containerLayout.getId(), tracksFragment, false);
				} else if (checkedId == R.id.radio_two) {
					index = 1;
					titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
					if (albumsFragment == null) {
						albumsFragment = new FragRhapsodyArtist_Albums();
			    		albumsFragment.setAlbums(albums);
									}
					FragTabUtils.replaceFragment(getActivity(), containerLayout.getId(), albumsFragment, false);
				} else if (checkedId == R.id.radio_three) {
					index = 2;
					titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Similar_Artists").toUpperCase());
					if (similarArtistFragment == null) {
						similarArtistFragment = new FragRhapsodyArtist_SimilarArtist();
			    		similarArtistFragment.setSimilarArtist(similarArtist);
					}
					FragTabUtils.replaceFragment(getActivity(), containerLayout.getId(), similarArtistFragment, false);
				}
				
				// Moves the themed background to the newly checked tab after the fragment swap.
				updateTabSelection(index);
			}
        });    	
	}
	
	/**
	 * Builds the tinted tab background once and caches it, clears all three backgrounds, then sets
	 * it only on the tab matching index; -1 or any other value leaves every tab plain.
	 */
	private void updateTabSelection(int index) {
		
		if(tabBackground == null) {
			// The drawable is wrapped, then tinted with themeColor.
			tabBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_rhapsody_tab));
			tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.themeColor);
		}
		
		tracksRadio.setBackground(null);
		albumsRadio.setBackground(null);
		similarRadio.setBackground(null);
		
		if(tabBackground != null) {
			
			if(0 == index) {
				tracksRadio.setBackground(tabBackground);				
			} else if (1 == index){
				albumsRadio.setBackground(tabBackground);
			} else if (2 == index){
				similarRadio.setBackground(tabBackground);
			}
			
		}
	}

	@Override
	public void initUtils() {
		
		// Gives each radio a colour state list, so its text switches between the normal and
		// checked colours with the check state.
		applyPullToRefreshMode();
		
		// initUtils runs after initView, so the tab picked through tabIndex is highlighted from
		// the start.
		updateTabSelection(tabIndex);
	}
	
	private void applyPullToRefreshMode() {
		tracksRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextColor, GlobalUIConfig.tabCheckedTextColor));				
		albumsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextColor, GlobalUIConfig.tabCheckedTextColor));
		similarRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextColor, GlobalUIConfig.tabCheckedTextColor));
	}


	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			if (view == backButton) {
				
				FragTabUtils.popBackStack2(getActivity());
			} else if (view == moreButton) {
				// Each click creates a new FragRhapsodySearch and places it in vfrag.
				FragRhapsodySearch fragSearch = new FragRhapsodySearch();
				replaceFragment(getActivity(), R.id.vfrag, fragSearch, true);
			}
		}
		
	};
}
