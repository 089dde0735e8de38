/*
 * Lists editorial posts in one of two modes chosen with setPostsType. In mode 1 it gets tags from
 * RhapsodySearchOptions, loading them first if none are cached. It copies their names into
 * genreNames, shows the first one in typeView and requests that genre's posts. A drop-down
 * PullDownMenu on pullDownLayout lets the user pick another genre, which sends a new request. In
 * mode 2 the picker is hidden and only posts given through setPosts are shown, or an empty-state
 * message. tags, genreNames, posts and selectedIndex are shared by the menu, the request listener
 * and the list click handler, and menu entries line up with tags by index.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySearchOptions;
import com.galsaza.adapter.rhapsody.RhapsodyPostsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.view.pagesmsccontent.rhapsody.dlg.PullDownMenu;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragRhapsodyAllPosts extends FragRhapsodyBase implements IInitView {

	private RelativeLayout pullDownLayout = null;
	private TextView typeView = null;
	private ImageView arrowImage = null;
	private PullDownMenu pullDownMenu = null;
	private RelativeLayout containerLayout = null;
	/**
	 * Mask view shown while the drop-down menu is open and hidden again whenever it closes.
	 */
	View foregroundView;
	
	private List<Tag> tags = null;
	private List<String> genreNames = null;
	private List<Posts> posts = null;

	private RhapsodyPostsAdapter postsAdapter = null;
	/**
	 * Index into tags and genreNames of the genre last requested; it sets the menu highlight and
	 * the typeView text after a load.
	 */
	private int selectedIndex;
	
	private int postsType = 1;	// 1: For All Posts; 2: For Posts by Genre.
	
	public FragRhapsodyAllPosts() {}
	
	public void setPosts(List<Posts> posts) {
		this.posts = posts;
	}
	
	public void setPostsType(int type) {
		// Any other value is ignored and postsType keeps its previous value, 1 by default.
		if (type == 1 || type == 2) {
			this.postsType = type;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is built once and reused on later onCreateView calls.
		if (cview == null) {			
			
			cview = inflater.inflate(R.layout.frag_rhapsody_all_posts, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {

		listView = (PTRListView)cview.findViewById(R.id.vlist);
        pullDownLayout = (RelativeLayout)cview.findViewById(R.id.pull_down);
        typeView = (TextView)cview.findViewById(R.id.type);
        arrowImage = (ImageView)cview.findViewById(R.id.iv_arrow);
        containerLayout = (RelativeLayout)cview.findViewById(R.id.container);
        foregroundView = cview.findViewById(R.id.view_forground);

		initPageView(cview);
        
        /** for mask-view */
        foregroundView.setVisibility(View.GONE);
        
        postsAdapter = new RhapsodyPostsAdapter(this);
		listView.setAdapter(postsAdapter);		
		// A transparent 4 px divider leaves a gap between rows.
		listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
		listView.getRefreshableView().setDividerHeight(4);
	}

	@Override
	public void bindSlots() {
        
		
		pullDownLayout.setOnClickListener(pullDownClickListener);
		 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of posts indexes: position 1 opens posts.get(0),
				// while position 0 and positions past the end do nothing.
				int index = position - 1;		
				if(index >= 0 && index < posts.size()) {
					
					FragRhapsodyPostDetail frag = new FragRhapsodyPostDetail();
					frag.setPost(posts.get(index));
					replaceFragment(getActivity(), R.id.vfrag, frag, true);
				}
				
			}

		});
	}

	@Override
	public void initUtils() {
		// One menu colour is used for both the label text and the arrow tint so they match.
		int color = GlobalUIConfig.menuTextColor;
		
		if (typeView != null)
			typeView.setTextColor(color);
		
		Drawable drArrow = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_iheartliveradio_001_default");
		// If the skin drawable or its tinted copy is null, the arrow keeps the image from the
		// layout.
		if (drArrow != null) {
			Drawable drArrowColored = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drArrow, color);
			if (drArrowColored != null) {
				arrowImage.setImageDrawable(drArrowColored);
			}				
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// With cached tags the genre list is built at once; otherwise it waits for
		// tagsListener.onSuccess to do it.
		if (postsType == 1) {
			tags = RhapsodySearchOptions.getInstance().getTags();
			if (tags == null || tags.size() == 0) {
				RhapsodySearchOptions.getInstance().loadTags(tagsListener);
			} else {
				applyPullToRefreshMode();
			}
		} else if (postsType == 2) {
			// Mode 2 has no genre picker; setEmptyLayout shows the message when setPosts gave
			// nothing and hides it otherwise.
			pullDownLayout.setVisibility(View.GONE);
			if (posts != null && posts.size() > 0) {
				postsAdapter.setPosts(posts);
				this.setEmptyLayout(cview, false, null);
			} else {
				String info = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_No_posts_are_available_for_this_genre_");
				this.setEmptyLayout(cview, true, info);
			}			
		}		
	}
	
	/**
	 * On success it stores the tags and builds the genre list via applyPullToRefreshMode; onError
	 * only counts failures, which a success resets.
	 */
	private RhapsodyRequestListener.RhapsodyListRequestListener tagsListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Tag>() {
		private int failureCount = 0;
		@Override
		public void onSuccess(List<Tag> tags) {
			failureCount = 0;
			FragRhapsodyAllPosts.this.tags = tags;
			applyPullToRefreshMode();
		}

		@Override
		public void onError(Throwable e) {
			failureCount++;
			if (failureCount <= 3) {
			}
		}
		
	};
	
	/**
	 * Runs its body only while genreNames is null or empty, so the genre list is set up once and
	 * later calls keep the current selection; it then shows the first name and loads genre 0.
	 */
	private void applyPullToRefreshMode() {
		
		if (genreNames == null || genreNames.size() == 0) {
			genreNames = extractGenreNames(tags);
			typeView.setText(genreNames.get(0));
			loadPostsForGenre(0);
		}
	}
	
	/**
	 * Copies each tag name in order, so genreNames index i matches tags index i; null tags give
	 * null and an empty list gives an empty list.
	 */
	private List<String> extractGenreNames(List<Tag> tags) {
		List<String> genreNames = null;
		
		if (tags != null) {
			genreNames = new ArrayList<String>();
			for (int i = 0; i < tags.size(); i++) {
				genreNames.add(tags.get(i).name);
			}
		}
		
		return genreNames;
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		
		// A menu still open when the fragment is destroyed is dismissed, and the mask is hidden.
		if (pullDownMenu != null && pullDownMenu.isShowing()) {
			pullDownMenu.dismiss();
			pullDownMenu = null;
    		foregroundView.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener pullDownClickListener = new View.OnClickListener() {

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void onClick(View view) {
			
			if (view == pullDownLayout) {
				
				// The menu is built on the first click, when the views have been laid out, sized
				// to pullDownLayout's width and five sixths of containerLayout's height; a 600 px
				// container gives a 500 px tall menu.
				if (pullDownMenu == null) {
					int width = pullDownLayout.getWidth();
					pullDownMenu = new PullDownMenu(getContext(), width, containerLayout.getHeight() * 5 / 6);
					pullDownMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {

							// Runs on every dismissal, whether from an item pick, a second click
							// or a touch outside, restoring the normal background, hiding the mask
							// and turning the arrow back.
							pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
				    		
				    		foregroundView.setVisibility(View.GONE);
							animateArrow(false);
						}
						
					});
					
					pullDownMenu.setItems(genreNames);
					pullDownMenu.setSelectedPosition(0);
					
					pullDownMenu.setItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							
							// Menu positions are also one ahead of tags indexes: position 1
							// selects tags index 0, and out-of-range positions are ignored.
							int index = position -1;
							if (index < 0 || index >= tags.size())
								return;
							
							// loadPostsForGenre records selectedIndex before the menu highlight is
							// moved and the menu is closed.
							loadPostsForGenre(index);
							pullDownMenu.setSelectedPosition(index);
							
							pullDownMenu.dismiss();
						}
						
					});
				}
								
				if (!pullDownMenu.isShowing()) {
			        
		    		foregroundView.setVisibility(View.VISIBLE);
		    		
		    		// Items and selection are reapplied on each opening, so the menu reflects
		    		// genreNames and the genre last loaded.
		    		pullDownMenu.setItems(genreNames);
		    		pullDownMenu.setSelectedPosition(selectedIndex);
	                // The four-argument showAsDropDown with gravity exists from API 19, hence the
	                // KITKAT target annotation.
	                pullDownMenu.showAsDropDown(pullDownLayout, 0, 0, 0);
	                
	                pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
	                
	                animateArrow(true);
					
	    		} else {
	    			// A click while the menu is open closes it; onDismiss then resets the
	    			// background and arrow.
	    			foregroundView.setVisibility(View.GONE);
	    			pullDownMenu.dismiss();
	    		}
			}
		}
	};
	
    /**
     * Rotates the arrow about its centre over 100 ms: up turns it 0 to 180 degrees, and down turns
     * it 180 to 360, ending at the starting position. setFillAfter keeps the final angle once the
     * animation ends.
     */
    private void animateArrow(boolean shouldRotateUp) {
        
		RotateAnimation rotate;
		if (shouldRotateUp) {
			rotate = new RotateAnimation(0.0f, 180f,
	                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
	                0.5f);
		} else {
			rotate = new RotateAnimation(180.0f, 360f,
	                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
	                0.5f);
		}
        rotate.setDuration(100);
        rotate.setFillAfter(true);
        arrowImage.startAnimation(rotate);
    }
    
    private void loadPostsForGenre(int index) {
    	// selectedIndex is recorded before the genre check, and a tag without genres sends no
    	// request.
    	selectedIndex = index;
    	Tag tag = tags.get(index);
    	if (tag.genres != null && tag.genres.size() > 0) {
    		showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
    		if (editorialPostsByGenreListener == null) {
    			editorialPostsByGenreListener = new EditorialPostsByGenreListener();
    		}
    		// Requests up to 50 posts for the tag's first genre only.
    		RhapsodyRequestAction.getEditorialPostsByGenre(tag.genres.get(0).id, 50, editorialPostsByGenreListener);
    	}
    	
    }
    
    EditorialPostsByGenreListener editorialPostsByGenreListener = null;
    
    /**
     * On success it replaces posts so list clicks index the new data. typeView is changed only
     * here, so the label switches once the data arrives. An empty or null result shows the
     * no-posts message.
     */
    class EditorialPostsByGenreListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Posts> {
    	int failureCount = 0;
		@Override
		public void onSuccess(List<Posts> posts) {
			FragRhapsodyAllPosts.this.posts = posts;
			postsAdapter.setPosts(FragRhapsodyAllPosts.this.posts);
			typeView.setText(genreNames.get(selectedIndex));
			WAApplication.instance.showLoading(getActivity(), false, null);
			if (FragRhapsodyAllPosts.this.posts == null || FragRhapsodyAllPosts.this.posts.size() == 0) {
				String info = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_No_posts_are_available_for_this_genre_");
				setEmptyLayout(cview, true, info);
			} else {
				setEmptyLayout(cview, false, null);
			}
		}

		@Override
		public void onError(Throwable e) {
			// failureCount grows with each error; onSuccess leaves it unchanged.
			failureCount++;
			if (failureCount >= 3) {
			}
		}
		
    } 
	
}
