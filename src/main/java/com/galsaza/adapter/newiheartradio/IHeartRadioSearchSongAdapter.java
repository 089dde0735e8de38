/*
 * Renders song search results as rows with an image, a title, a subtitle and a more button, using
 * the shared search result row layout. setSongs only stores the list, so a notifyDataSetChanged
 * must follow it, as IHeartRadioSearchAdapter does on reuse. The title is highlighted when the
 * inherited isPlayingAlbum check matches the song id. Row clicks and more-button clicks report the
 * position along with the whole songs list.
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
import com.galsaza.model.newiheartradio.model.SearchSongItem;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioSearchSongAdapter extends IHeartRadioBaseAdapter {
	private List<SearchSongItem> songs = null;
	private Fragment fragment;
	
	public IHeartRadioSearchSongAdapter(Fragment frag)
	{
		fragment = frag;
	}
	
	public void setSongs(List<SearchSongItem> mysongs)
	{
		// Does not redraw; the caller must notify after setting the list.
		songs = mysongs;
	}
	
	@Override
	public int getCount() {
		return (songs == null ? 0 : songs.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the song.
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
		
		SearchSongItem song = songs.get(position);
		holder.titleView.setText(song.title);
		holder.subtitleView.setText(song.subtitle);
		
		// A match draws the title in the highlight colour. Otherwise the normal title colour is
		// restored, which clears any highlight on a recycled row.
		if(this.isPlayingAlbum(song.id))
		{
			holder.titleView.setTextColor(IHeartRadioUIConfig.highlightTextColor);
		}
		else
		{
			holder.titleView.setTextColor(IHeartRadioUIConfig.titleTextColor);
		}
		loadImage(fragment, holder.image, song.imageUrl);
		holder.subtitleView.setTextColor(IHeartRadioUIConfig.subtitleTextColor);
		
		// Reads moreClickListener at click time, so a listener set after binding still works and a
		// null one makes the click do nothing.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != moreClickListener)
					moreClickListener.onItemMoreClick(position, songs);
				
			}
		});
		// INVISIBLE keeps the button's width reserved when moreHidden is true, so the text does
		// not reflow.
		holder.moreButton.setVisibility(this.moreHidden ? View.INVISIBLE : View.VISIBLE);
		
		// Attached on every bind. The handler sends the position and the full list, and the
		// receiver picks songs.get(position) itself.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != clickListener)
					clickListener.onItemClick4(position, songs);
				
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
