/*
 * Lists podcasts one per row, each with an image, title and description, using the radio-details
 * row layout. setPodcasts replaces the list and triggers a redraw. getView reuses the row's
 * holder, fills in the text, hands the image URL and fragment to the inherited loadImage, and
 * hides the like icon. A row click reports the position together with the whole podcast list to
 * the inherited click listener.
 */
package com.galsaza.adapter.newiheartradio;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.PodcastRadio;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioPodcastAdapter extends IHeartRadioBaseAdapter {
	private Fragment fragment;
	public IHeartRadioPodcastAdapter(Fragment frag)
	{
		fragment = frag;
	}
	/**
	 * Stays null until setPodcasts runs, and getCount reports zero rows while it is null.
	 */
	private List<PodcastRadio> podcasts;
	public void setPodcasts(List<PodcastRadio> podcsts)
	{
		podcasts = podcsts;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return null == podcasts ? 0 : podcasts.size();
	}

	@Override
	public Object getItem(int position) {
		return podcasts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails,
					null);
			
			holder.titleLayout = (RelativeLayout)convertView.findViewById(R.id.vtitlelayout);
			holder.descLayout = (RelativeLayout)convertView.findViewById(R.id.vdesclayout);
			holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
			holder.titleView = (TextView)convertView.findViewById(R.id.vtitle);
			holder.descriptionView = (TextView)convertView.findViewById(R.id.vdesc);
			holder.addToLikeIcon = (ImageView)convertView.findViewById(R.id.add2like);
			holder.rootView = convertView;
			// The holder is kept as the view's tag so a recycled row can skip the findViewById
			// calls.
			convertView.setTag(holder);
		}
		else {
			holder = (HolderView) convertView.getTag();
		}
		// Both blocks are set VISIBLE on every bind, so a recycled row shows its title and
		// description whatever the inflated layout's defaults are.
		holder.descLayout.setVisibility(View.VISIBLE);
		holder.titleLayout.setVisibility(View.VISIBLE);
		PodcastRadio podcast = podcasts.get(position);
		holder.titleView.setText(podcast.title);
		holder.descriptionView.setText(podcast.description);
		
		// The listener is checked at bind time, so if none is set, no click handler is attached to
		// the row.
		if(null != this.clickListener)
		{
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the position and the full list, and the receiver looks the item up
					// itself; for example, position 2 means podcasts.get(2).
					clickListener.onItemClick4(position, podcasts);
					
				}
			});
		}
		
		holder.titleView.setTextColor(IHeartRadioUIConfig.titleTextColor);
		holder.descriptionView.setTextColor(IHeartRadioUIConfig.subtitleTextColor);
		loadImage(fragment, holder.icon, podcast.imageUrl);
		
		// The like icon from the shared layout is hidden on every podcast row.
		holder.addToLikeIcon.setVisibility(View.GONE);
		
		return convertView;
	}
	
	public static class HolderView {
		private RelativeLayout titleLayout = null;
		private RelativeLayout descLayout = null;
		private ImageView icon;
		private TextView titleView;
		private TextView descriptionView;
		public ImageView addToLikeIcon;
		public View rootView;
		
		
	}
	
}
