/*
 * Shows one category of search results at a time, the one chosen by searchType. The four list
 * setters store their results and trigger a redraw, while setSearchType only records which list to
 * show. There is at most one row, and it holds an ExpendListView. getView puts the matching
 * per-category adapter into that list, reusing the one already installed when its class matches,
 * gives it the current data, and then forwards moreHidden and the click and more-click listeners
 * to it. The fragment is only passed on to those child adapters.
 */
package com.galsaza.adapter.newiheartradio;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.SearchArtistItem;
import com.galsaza.model.newiheartradio.model.SearchPodcastItem;
import com.galsaza.model.newiheartradio.model.SearchSongItem;
import com.galsaza.model.newiheartradio.model.SearchStationItem;
import com.galsaza.view.custom_view.ExpendListView;

import java.util.List;

/*Search综合结果*/
public class IHeartRadioSearchAdapter extends IHeartRadioBaseAdapter {
	// 1 = stations, 2 = artists, 3 = songs, 4 = podcasts
	private int searchType = 0;
	/**
	 * Each list stays null until its setter runs. When the list for the current type is null, no
	 * row is shown at all.
	 */
	private List<SearchStationItem> stations = null;
	private List<SearchArtistItem> artists = null;
	private List<SearchSongItem> songs = null;
	private List<SearchPodcastItem> podcasts = null;
	
	private Fragment fragment;
	public IHeartRadioSearchAdapter(Fragment frag)
	{
		fragment = frag;
	}
	
	public void setStations(List<SearchStationItem> stationitems)
	{
		stations = stationitems;
		this.notifyDataSetChanged();
	}
	
	public void setArtists(List<SearchArtistItem> artistitems)
	{
		artists = artistitems;
		this.notifyDataSetChanged();
	}
	
	public void setSongs(List<SearchSongItem> songitems)
	{
		songs = songitems;
		this.notifyDataSetChanged();
	}
	
	public void setPodcasts(List<SearchPodcastItem> podcastitems)
	{
		podcasts = podcastitems;
		this.notifyDataSetChanged();
	}
	
	public void setSearchType(int type)
	{
		// A type of 0 is ignored and the earlier type stays in effect. Any other value is stored
		// as given, and no redraw is triggered here.
		if(0 == type)
			return;
		
		searchType = type;
	}

	@Override
	public int getCount() {
		
		// Gives at most one row: 1 when the list for the current type is non-null, even if it is
		// empty, and 0 otherwise. For example, type 3 with an empty songs list gives one row whose
		// inner list has no items, while type 5, 0 or any unlisted value gives 0.
		int num = 0;
		
		if(1 == searchType)
		{
			num = (stations != null ? 1 : 0);
		}
		else if(2 == searchType)
		{
			num = (artists != null ? 1 : 0);
		}
		else if(3 == searchType)
		{
			num = (songs != null ? 1 : 0);
		}
		else if(4 == searchType)
		{
			num = (podcasts != null ? 1 : 0);
		}
		else if(5 == searchType)
		{
			num = 0;
		}
		
		return num;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a result item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_search_result,
					null);
			holder = new HolderView();
			holder.listView = (ExpendListView)convertView.findViewById(R.id.vlist);
			convertView.setTag(holder);
		}
		else {
			holder = (HolderView) convertView.getTag();
		}
		
		// The inner list's current adapter decides below whether it is reused or replaced.
		ListAdapter adp = holder.listView.getAdapter();
		
		if(1 == searchType)
		{
			// Reuse path: the child adapters' setters do not notify on their own, so
			// notifyDataSetChanged is called here to redraw the inner list with the new data.
			if(null != adp && adp instanceof IHeartRadioSearchStationAdapter)
			{
				IHeartRadioSearchStationAdapter adapter = (IHeartRadioSearchStationAdapter)adp;
				adapter.setMoreHidden(this.moreHidden);
				adapter.setStations(stations);
				adapter.notifyDataSetChanged();
			}
			else
			{
				// Used on the first bind, or when the row held a different category. A new adapter
				// is installed, and setAdapter makes the list read the data set just before.
				IHeartRadioSearchStationAdapter adapter = new IHeartRadioSearchStationAdapter(fragment);
				adapter.setMoreHidden(this.moreHidden);
				adapter.setStations(stations);
				holder.listView.setAdapter(adapter);
			}
			
		}
		else if(2 == searchType)
		{
			if(null != adp && adp instanceof IHeartRadioSearchAritstAdapter)
			{
				IHeartRadioSearchAritstAdapter adapter = (IHeartRadioSearchAritstAdapter)adp;
				adapter.setMoreHidden(this.moreHidden);
				adapter.setArtists(artists);
				adapter.notifyDataSetChanged();
			}
			else
			{
				IHeartRadioSearchAritstAdapter adapter = new IHeartRadioSearchAritstAdapter(fragment);
				adapter.setMoreHidden(this.moreHidden);
				adapter.setArtists(artists);
				holder.listView.setAdapter(adapter);
			}
			
		}
		else if(3 == searchType)
		{
			if(null != adp && adp instanceof IHeartRadioSearchSongAdapter)
			{
				IHeartRadioSearchSongAdapter adapter = (IHeartRadioSearchSongAdapter)adp;
				adapter.setMoreHidden(this.moreHidden);
				adapter.setSongs(songs);
				adapter.notifyDataSetChanged();
			}
			else
			{
				IHeartRadioSearchSongAdapter adapter = new IHeartRadioSearchSongAdapter(fragment);
				adapter.setMoreHidden(this.moreHidden);
				adapter.setSongs(songs);
				holder.listView.setAdapter(adapter);
			}
			
		}
		else if(4 == searchType)
		{
			// moreHidden is not passed for podcasts, because that adapter sets its more button
			// GONE on every row.
			if(null != adp && adp instanceof IHeartRadioSearchPodcastAdapter)
			{
				IHeartRadioSearchPodcastAdapter adapter = (IHeartRadioSearchPodcastAdapter)adp;
				adapter.setPodcasts(podcasts);
				adapter.notifyDataSetChanged();
			}
			else
			{
				IHeartRadioSearchPodcastAdapter adapter = new IHeartRadioSearchPodcastAdapter(fragment);
				adapter.setPodcasts(podcasts);
				holder.listView.setAdapter(adapter);
			}
			
		}
		
		// Read again after the branches so the listeners reach whichever adapter is now installed,
		// whether reused or new.
		ListAdapter childAdp = holder.listView.getAdapter();
		if(null != childAdp && childAdp instanceof IHeartRadioBaseAdapter)
		{
			IHeartRadioBaseAdapter adapter = (IHeartRadioBaseAdapter)childAdp;
			// Only non-null listeners are forwarded, so a listener already set on a reused child
			// adapter is kept when this adapter has none.
			if(null != this.clickListener)
				adapter.setOnItemClickListener(this.clickListener);
			if(null != this.moreClickListener)
				adapter.setOnItemMoreClickListener(this.moreClickListener);
			
		}
		
		return convertView;
	}
	
	
	class HolderView {
		ExpendListView listView;
	}
}
