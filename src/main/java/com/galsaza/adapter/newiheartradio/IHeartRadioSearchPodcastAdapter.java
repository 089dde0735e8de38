/*
 * Renders podcast search results as rows with an image, a title and an author, using the shared
 * search result row layout with its more button always hidden. setPodcasts only stores the list,
 * so a notifyDataSetChanged must follow it, as IHeartRadioSearchAdapter does when it reuses this
 * adapter. A row click passes the position and the whole podcast list to the inherited click
 * listener.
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
import com.galsaza.model.newiheartradio.model.SearchPodcastItem;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioSearchPodcastAdapter extends IHeartRadioBaseAdapter {
	private List<SearchPodcastItem> podcasts = null;
	private Fragment fragment;
	
	public IHeartRadioSearchPodcastAdapter(Fragment frag)
	{
		fragment = frag;
	}
	
	public void setPodcasts(List<SearchPodcastItem> lists)
	{
		podcasts = lists;
	}
	
	@Override
	public int getCount() {
		return (podcasts == null ? 0 : podcasts.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the podcast.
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
		
		SearchPodcastItem podcast = podcasts.get(position);
		holder.titleView.setText(podcast.title);
		// The subtitle line shows the author.
		holder.subtitleView.setText(podcast.author);
		
		// Set GONE on every bind, so no more-click is offered and moreHidden is never consulted.
		holder.moreButton.setVisibility(View.GONE);
		
		loadImage(fragment, holder.image, podcast.imageUrl);
		
		// Colours are reapplied on each bind, and podcast titles get no playing-state highlight.
		holder.titleView.setTextColor(IHeartRadioUIConfig.titleTextColor);
		holder.subtitleView.setTextColor(IHeartRadioUIConfig.subtitleTextColor);
		
		// The listener is read at click time, so one set after binding still works and a null one
		// makes the click do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != clickListener)
				{
					clickListener.onItemClick4(position, podcasts);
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
