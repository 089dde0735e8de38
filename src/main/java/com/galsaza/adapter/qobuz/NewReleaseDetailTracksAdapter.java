/*
 * Lists the tracks of a new release with a running number, a title, an availability label and a
 * more button. setItems supplies the tracks, which getView casts to NewReleaseDetailTracks; the
 * row itself and its more button report the position through two separate listener interfaces. The
 * title is highlighted when it equals, ignoring surrounding spaces, the title the current device
 * is playing.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class NewReleaseDetailTracksAdapter  extends QobuzBaseAdapter 
{
	private Context context = null;
	
	private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
	
	/**
	 * Called with the row position when a row's more button is tapped.
	 */
	IOnItemMoreClickedListenerImp moreClickedListener;
	
	/**
	 * Called with the row position when the row itself is tapped.
	 */
	IOnItemClickedListenerImp itemClickedListener;
	
	public NewReleaseDetailTracksAdapter(Context c)
	{
		context = c;
	}
	
	public void setItems(List<QobuzBaseItem> lists)
	{
		items = lists;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		HolderView holder = null;
		
		if (convertView == null) 
		{
			holder = new HolderView();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_newrelease_detail_tracks, null);
			
			holder.moreButton = (ImageView)convertView.findViewById(R.id.vmore);
			holder.titleText = (TextView)convertView.findViewById(R.id.vtitle);
			holder.numberText = (TextView)convertView.findViewById(R.id.vnum);
			holder.extractText = (TextView)convertView.findViewById(R.id.vextract);
			holder.rootView = convertView;
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (HolderView)convertView.getTag();
		}
		
		NewReleaseDetailTracks track = (NewReleaseDetailTracks)items.get(position);
				
		// A missing title is shown as an empty text.
		holder.titleText.setText((track.title == null ? "" : track.title));
		
		// The number shown comes from the list position, not from the track data: position 0 shows
		// "1".
		holder.numberText.setText((position + 1) + "");
		
		// Set again on every bind so a recycled row reports its current position.
		holder.rootView.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0) 
			{
				if (itemClickedListener != null) {
					itemClickedListener.onItemClick(position);
				}
			}
		});
		
		// Three cases: unavailable tracks show the "qobuz_unavailale" label, available tracks
		// without a full version show "qobuz_extract", and fully available tracks hide and clear
		// the label.
		boolean canExt = track.available;
		if (canExt) 
		{
			if (!track.fullTrackAvailable) 
			{
				holder.extractText.setVisibility(View.VISIBLE);
				holder.extractText.setText(SkinResourcesUtils.resolveString("qobuz_extract"));
			}
			else
			{
				holder.extractText.setVisibility(View.GONE);
				holder.extractText.setText("");
			}
		}
		else
		{
			holder.extractText.setVisibility(View.VISIBLE);
			holder.extractText.setText(SkinResourcesUtils.resolveString("qobuz_unavailale"));
		}
		
		holder.moreButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0) 
			{
				if (moreClickedListener != null) {
					moreClickedListener.onItemMoreClick(position);
				}
			}
		});
		
		if (WAApplication.instance.currentDevice != null) 
		{
			DeviceInfoExt exInfo = WAApplication.instance.currentDevice.deviceInfoExt;
			
			int color = GlobalUIConfig.highlightTextColor;
			// Both titles are trimmed, so " Song " matches "Song"; a track with no title is never
			// highlighted, and the device title must not be null.
			if (track.title != null && exInfo.albumInfo.title.trim().equals(track.title.trim())) 
			{
				holder.titleText.setTextColor(color);
			}
			else
			{
				holder.titleText.setTextColor(GlobalUIConfig.normalTextColor);
			}
		}
		
		return convertView;
	}
	
	public void setMoreClickedListener(IOnItemMoreClickedListenerImp listener)
	{
		moreClickedListener = listener;
	}
	
	public interface IOnItemMoreClickedListenerImp
	{
		public void onItemMoreClick(int position);
	}
	
	public void setItemClickedListener(IOnItemClickedListenerImp listener)
	{
		itemClickedListener = listener;
	}
	
	public interface IOnItemClickedListenerImp
	{
		public void onItemClick(int position);
	}
	
	public class HolderView
	{
		public View rootView = null;
		
		public TextView numberText = null;
		
		public TextView extractText = null;
		
		public TextView titleText = null;
		
		public ImageView moreButton = null;
	}
}
