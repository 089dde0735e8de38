/*
 * Shows a tag's detail page: a list of the tag's playlists with header rows added above it. All
 * loading starts in onFragAnimationEnd. The child-tag grid is added at once, the four-tile genre
 * grid 100 ms later, and the playlists title and request 200 ms later, so the headers stack in
 * that order. In the genre grid, tiles 0 to 3 are new releases, featured posts, popular albums and
 * stations. Each tile's listener stores its list and sets the tile image, and tapping the tile
 * opens a fragment with that stored list. Scroll position is saved in onPause and restored in
 * onResume.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.adapter.rhapsody.RhapsodyGenreOptionAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyPlaylistAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTagAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;
import java.util.Observable;

public class FragRhapsodyTagDetail extends FragRhapsodyBase implements IInitView {

    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    View header;

    // tag values
    private Tag tag = null;
    /**
     * Must be set before onFragAnimationEnd runs; with no tag nothing loads and the title stays as
     * inflated.
     */
    public void setTag(Tag dataGot)
    {
        tag = dataGot;
    }

    // tag header
    private ExpendGridView childTagsGrid = null;

	// Playlists section
	private List<Playlists> playlists;
	/**
	 * Filled only by playlistsListener; row clicks index into the playlists field.
	 */
	private RhapsodyPlaylistAdapter playlistAdapter;
	/**
	 * Created in addPlaylistsHeader, which runs just before the playlists request, so
	 * playlistsListener always finds it set.
	 */
	TextView playlistsHeader;

	// toolbar slots
	private View.OnClickListener navClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			if ( arg0 == backButton ) {
				FragTabUtils.popBackStack2(getActivity());
			} else if ( arg0 == moreButton ) {
				FragRhapsodySearch frag = new FragRhapsodySearch();
				replaceFragment(getActivity(),R.id.vfrag,frag,true);
			}
		}
	};

	/**
	 * Both outcomes dismiss the loading indicator shown in onFragAnimationEnd. INVISIBLE hides the
	 * title on an empty or failed result but keeps its row height in the list.
	 */
	RhapsodyRequestListener.RhapsodyListRequestListener playlistsListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Playlists>() {
		@Override
		public void onSuccess(List<Playlists> dataGot) {
			if ( dataGot == null || dataGot.size() == 0 ) {
				playlistsHeader.setVisibility(View.INVISIBLE);
			} else {
				playlistsHeader.setVisibility(View.VISIBLE);
			}
			playlists = dataGot;
			playlistAdapter.setPlaylists(playlists);
			WAApplication.instance.showLoading(getActivity(),false,null);
		}

		@Override
		public void onError(Throwable error) {
			playlistsHeader.setVisibility(View.INVISIBLE);
			WAApplication.instance.showLoading(getActivity(),false,null);
		}
	};

	// New Releases section
	private ExpendGridView featuredGrid = null;
	/**
	 * Created in loadFeaturedSection before the four genre requests are sent, so their listeners
	 * can set tile images on it.
	 */
	private RhapsodyGenreOptionAdapter genreOptionAdapter = null;

	private List<Album> newReleases = null;
	/**
	 * Tile 0 image comes from the first album's id, e.g. id "Alb.1" gives IMAGES +
	 * "/v2/albums/Alb.1/images/500x500.png?montage=1x1"; an empty result leaves the tile without
	 * an image but still stores the list.
	 */
	private RhapsodyRequestListener.RhapsodyListRequestListener newReleasesListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Album>()
	{
		private int errorCount = 0;

		@Override
		public void onSuccess(List<Album> dataGot)
		{
			errorCount = 0;
			newReleases = dataGot;
			if ( newReleases == null || newReleases.size() == 0 ) {

			} else {
				Album album = newReleases.get(0);
				String imgUrl = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
				genreOptionAdapter.setImageUrl(0, imgUrl);
			}
		}
		@Override
		public void onError(Throwable error) {
			errorCount += 1;
			if ( errorCount < 3 ) {

			}
		}
	};

	private List<Posts> featuredPosts = null;
	/**
	 * Tile 1 uses the first post's imageUrl as is, and the stored list goes to
	 * FragRhapsodyFeatured on tap.
	 */
	private RhapsodyRequestListener.RhapsodyListRequestListener featuredListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Posts>()
	{
		private int errorCount = 0;

		@Override
		public void onSuccess(List<Posts> dataGot)
		{
			errorCount = 0;
			featuredPosts = dataGot;
			if ( featuredPosts == null || featuredPosts.size() == 0 ) {

			} else {
				Posts posts = featuredPosts.get(0);
				String imgUrl = posts.imageUrl;
				genreOptionAdapter.setImageUrl(1, imgUrl);
			}
		}
		@Override
		public void onError(Throwable error) {
			errorCount += 1;
			if ( errorCount < 3 ) {

			}
		}
	};

	private List<Album> popularAlbums = null;
	/**
	 * Tile 2 builds its image URL from the first popular album's id the same way tile 0 does.
	 */
	private RhapsodyRequestListener.RhapsodyListRequestListener popularListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Album>()
	{
		private int errorCount = 0;

		@Override
		public void onSuccess(List<Album> dataGot)
		{
			errorCount = 0;
			popularAlbums = dataGot;
			if ( popularAlbums == null || popularAlbums.size() == 0 ) {

			} else {
				Album album = popularAlbums.get(0);
				String imgUrl = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
				genreOptionAdapter.setImageUrl(2, imgUrl);
			}
		}
		@Override
		public void onError(Throwable error) {
			errorCount += 1;
			if ( errorCount < 3 ) {

			}
		}
	};

	private List<Station> featuredStations = null;
	/**
	 * Tile 3 uses the first station's image; the stored list goes to FragRhapsodyStations, which
	 * fetches by genre itself when that list is empty.
	 */
	private RhapsodyRequestListener.RhapsodyListRequestListener stationsListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Station>()
	{
		private int errorCount = 0;

		@Override
		public void onSuccess(List<Station> dataGot)
		{
			featuredStations = dataGot;
			if ( featuredStations == null || featuredStations.size() == 0 )
			{

			}
			else
			{
				String imgUrl = featuredStations.get(0).image;
				genreOptionAdapter.setImageUrl(3, imgUrl);
			}
		}

		@Override
		public void onError(Throwable error) {
			errorCount += 1;
			if ( errorCount < 3 ) {

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across back-stack returns, so building and wiring run once.
		if ( cview == null ){
			cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView()
	{
		header = cview.findViewById(R.id.vheader);
		header.setVisibility(View.VISIBLE);
		backButton = (Button)cview.findViewById(R.id.vback);
		titleView = (TextView)cview.findViewById(R.id.vtitle);
		moreButton = (Button)cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

		listView = (PTRListView)cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));

		playlistAdapter = new RhapsodyPlaylistAdapter(this);
		// The adapter is attached before any header row exists; header rows are added after the
		// fragment animation ends.
		listView.setAdapter(playlistAdapter);
	}

	@Override
	public void bindSlots()
	{
		backButton.setOnClickListener(navClickListener);
		moreButton.setOnClickListener(navClickListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                // Header rows (child tags, the odd last tag, the genre grid, the playlists title)
                // sit before the playlists; with three headers, position 3 maps to playlist 0.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
				if ( index >=0 && index < playlists.size() )
				{
					Playlists item = playlists.get(index);
					FragRhapsodyPlaylistTracks fragPlaylist = new FragRhapsodyPlaylistTracks();
					fragPlaylist.setPlaylist(item);
					replaceFragment(getActivity(),R.id.vfrag,fragPlaylist,true);
				}
			}
		});

	}

	@Override
	public void initUtils()
	{
		applyPullToRefreshMode();
	}

	private void applyPullToRefreshMode()
	{
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onFragAnimationEnd() {
		super.onFragAnimationEnd();

		if ( tag != null )
		{
			// The title is the upper-cased tag name.
			titleView.setText(tag.name.toUpperCase());

			showUpgradeDialog();

			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					loadFeaturedSection();
				}
			}, 100);

			// The loading indicator stays until playlistsListener answers either way.
			showLoading(SkinResourcesUtils.resolveString("playview_Loading____"), true, 5000);

			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addPlaylistsHeader();
                    // Playlists are looked up by the tag's description, asking for up to 100.
                    RhapsodyRequestAction.getTagPlaylists(tag.description,100,playlistsListener);
                }
            }, 200);

		}
	}

	/**
	 * Adds the child-tag grid as the first header row when the tag has children. An odd count
	 * leaves the last child out of the grid and gives it its own full-width row.
	 */
	private void showUpgradeDialog()
	{
		if ( tag.children != null && tag.children.size() > 0  )
		{
			// create view
			View childTagView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_child_tags,null);
			childTagsGrid = (ExpendGridView)childTagView.findViewById(R.id.child_tags_grid);

			// An even count passes -1 to the adapter; an odd count passes count minus one, e.g. 4
			// children give -1 and 5 give 4, with child 5 shown in its own row.
			int numberOfDisplay = tag.children.size();
			if ( numberOfDisplay%2 == 0 ) {
				numberOfDisplay = -1;
			} else {
				numberOfDisplay = tag.children.size() - 1;
			}

			RhapsodyTagAdapter childTagAdapter = new RhapsodyTagAdapter(tag.children,numberOfDisplay);
			childTagAdapter.setItemClickListener(new RhapsodyTagAdapter.OnItemClickListener() {
				@Override
				public void onTagClick(int position, List<Tag> list) {
					// This local tag is the tapped child, not the field; it opens a new detail
					// page for that child.
					Tag tag = list.get(position);
					FragRhapsodyTagDetail detail = new FragRhapsodyTagDetail();
					detail.setTag(tag);
                    replaceFragment(getActivity(), R.id.vfrag, detail, true);
				}
			});
			childTagsGrid.setAdapter(childTagAdapter);

			listView.getRefreshableView().addHeaderView(childTagView);

			// odd tags, add featured
			if ( numberOfDisplay != -1 )
			{
				final Tag theTag = tag.children.get(tag.children.size()-1);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				RelativeLayout result = (RelativeLayout)inflater.inflate(R.layout.rhapsody_tag_item,null);
				result.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						FragRhapsodyTagDetail detail = new FragRhapsodyTagDetail();
						detail.setTag(theTag);
                        replaceFragment(getActivity(), R.id.vfrag, detail, true);
					}
				});
                // The inflated tag item's first child must be a RelativeLayout; its left, right
                // and bottom margins are set to the width_10 dimension.
                RelativeLayout rl = (RelativeLayout)result.getChildAt(0);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rl.getLayoutParams();
                lp.leftMargin = (int)(resources.getDimension(R.dimen.width_10));
                lp.rightMargin = (int)(resources.getDimension(R.dimen.width_10));
                lp.bottomMargin = (int)(resources.getDimension(R.dimen.width_10));
                rl.setLayoutParams(lp);
				TextView tagName = (TextView)result.findViewById(R.id.featured_tag);
				tagName.setText(theTag.name);
				listView.getRefreshableView().addHeaderView(result);
			}
		}
	}

	private void addPlaylistsHeader()
	{
		// A title row of width_40 height showing the upper-cased localized playlists word in bold,
		// added as a list header.
		playlistsHeader = new TextView(getActivity());
        playlistsHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(resources.getDimension(R.dimen.width_40))));
		playlistsHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.font_18));
		playlistsHeader.setTextColor(GlobalUIConfig.p);
		playlistsHeader.getPaint().setFakeBoldText(true);
		playlistsHeader.setGravity(Gravity.CENTER);
		String playlists = SkinResourcesUtils.resolveString("napster_Playlists");
		String upperCase = playlists.toUpperCase();
		FontUtil.setTextWithStyle(playlistsHeader,upperCase,Typeface.NORMAL);
		listView.getRefreshableView().addHeaderView(playlistsHeader);
	}

	private void loadFeaturedSection() {
		// Without genres no grid is added and no genre requests are made, so all four tiles and
		// their lists stay null.
		if ( tag.genres != null && tag.genres.size() != 0 )
		{
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View headerView = inflater.inflate(R.layout.rhapsody_tag_new_featured_popular_stations,null);
			featuredGrid = (ExpendGridView)headerView.findViewById(R.id.genre_4_option);

			genreOptionAdapter = new RhapsodyGenreOptionAdapter(this);
			genreOptionAdapter.setOnItemClickListener(new RhapsodyGenreOptionAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int index) {
					// Each tile passes whatever list its listener has stored so far, which is null
					// if that request has not answered yet.
					if ( index == 0 ) {
						FragRhapsodyNewReleases fragSearch = new FragRhapsodyNewReleases();
						fragSearch.setAlbums(newReleases);
						fragSearch.setTag(tag);
						replaceFragment(getActivity(),R.id.vfrag,fragSearch,true);
					} else if ( index == 1 ) {
						FragRhapsodyFeatured fragSearch = new FragRhapsodyFeatured();
						fragSearch.setPosts(featuredPosts);
						fragSearch.setMode(2);
						replaceFragment(getActivity(),R.id.vfrag,fragSearch,true);
					} else if ( index == 2 ) {
                        FragRhapsodyPopular frag = new FragRhapsodyPopular();
                        frag.setTag(tag);
                        frag.setAlbums(popularAlbums);
                        replaceFragment(getActivity(),R.id.vfrag,frag,true);
                    } else if ( index == 3 ) {
                        FragRhapsodyStations fragSearch = new FragRhapsodyStations();
                        fragSearch.setStations(featuredStations);
                        fragSearch.setTag(tag);
						replaceFragment(getActivity(),R.id.vfrag,fragSearch,true);
					}
				}
			});

			featuredGrid.setAdapter(genreOptionAdapter);

			listView.getRefreshableView().addHeaderView(headerView);

			// All four requests use the first genre's id; the first three ask for up to 100 items.
			RhapsodyRequestAction.getGenreNewAlbums(tag.genres.get(0).id, 100, newReleasesListener);
			RhapsodyRequestAction.getEditorialPostsByGenre(tag.genres.get(0).id, 100, featuredListener);
			RhapsodyRequestAction.getGenreTopAlbums(tag.genres.get(0).id, 100,popularListener);
            RhapsodyRequestAction.getGenreStations(tag.genres.get(0).id, stationsListener);
		}
	}

	/*
	 *
	 * cached listview scrolling state
	 *
	 */
	int scrollPosition = 0;
	/**
	 * Pixel offset of the first visible row's top, saved with scrollPosition in onPause.
	 */
	int scrollOffset = 0;

	@Override
	public void onResume()
	{
		super.onResume();
		// Restores the saved first row and offset; on the first resume both are 0, which shows the
		// top.
		listView.getRefreshableView().setSelectionFromTop(scrollPosition,scrollOffset);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		int position = listView.getRefreshableView().getFirstVisiblePosition();
		View v = listView.getRefreshableView().getChildAt(0);
		// The first child's top is negative when that row is partly scrolled off; with no rows the
		// offset is 0.
		int offset = (v == null) ? 0 : v.getTop();
		scrollPosition = position;
		scrollOffset = offset;
	}



	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if ( data instanceof MessageMenuObject ) {
			MessageMenuObject mmo = (MessageMenuObject)data;
			// A fragment-hide menu message triggers a redraw of the playlist rows on the handler.
			if ( mmo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE ) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						playlistAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
}
