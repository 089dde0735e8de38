/*
 * Renders artist search results as rows with an image, a name and a more button, using the shared
 * search result row layout with its subtitle line hidden. setArtists only stores the list, and the
 * caller triggers the redraw. The name is highlighted when the inherited isPlayingAlbum check
 * matches the artist id, and the more button follows the inherited moreHidden flag. Both the row
 * and the more button report the position along with the whole artist list.
 */
package com.galsaza.adapter.newiheartradio;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.SearchArtistItem;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioSearchAritstAdapter extends IHeartRadioBaseAdapter {
	private List<SearchArtistItem> artists = null;
	private Fragment fragment;
	
	public IHeartRadioSearchAritstAdapter(Fragment frag)
	{
		fragment = frag;
	}
	
	public void setArtists(List<SearchArtistItem> myartists)
	{
		// Does not redraw; IHeartRadioSearchAdapter calls notifyDataSetChanged after this when it
		// reuses the adapter.
		artists = myartists;
	}
	
	@Override
	public int getCount() {
		return (artists == null ? 0 : artists.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the artist.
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
			convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_search_result_item,
					null);
			holder = new HolderView();
			holder.image = (ImageView)convertView.findViewById(R.id.vimg);
			holder.titleView = (TextView)convertView.findViewById(R.id.title);
			holder.subtitleView = (TextView)convertView.findViewById(R.id.subtitle);
			holder.moreButton = (Button)convertView.findViewById(R.id.vmore);
			
			holder.rootView = convertView;
			convertView.setTag(holder);
		}
		else {
			holder = (HolderView) convertView.getTag();
		}
		
		SearchArtistItem artist = artists.get(position);
		holder.titleView.setText(artist.name);
		// Hidden on every bind, though its colour is still set below.
		holder.subtitleView.setVisibility(View.GONE);
		
		// Recomputed on each bind so a recycled row drops a highlight left over from an earlier
		// artist.
		if(this.isPlayingAlbum(artist.artistId))
		{
			holder.titleView.setTextColor(IHeartRadioUIConfig.highlightTextColor);
		}
		else
		{
			holder.titleView.setTextColor(IHeartRadioUIConfig.titleTextColor);
		}
		holder.subtitleView.setTextColor(IHeartRadioUIConfig.subtitleTextColor);
		
		loadImage(fragment, holder.image, artist.imageUrl);
		// The handlers are attached on every bind and read moreClickListener and clickListener
		// only when clicked. A listener set after binding therefore still takes effect, and a null
		// one makes the click do nothing.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != moreClickListener)
				{
					moreClickListener.onItemMoreClick(position, artists);
				}
				
			}
		});
		// INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
		// when the button is hidden.
		holder.moreButton.setVisibility(this.moreHidden ? View.INVISIBLE : View.VISIBLE);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != clickListener)
				{
					clickListener.onItemClick4(position, artists);
				}
				
			}
		});
		
		return convertView;
	}
	
	class HolderView {
		ImageView image;
		TextView titleView;
		TextView subtitleView;
		Button moreButton;
		View rootView;
	}
}
