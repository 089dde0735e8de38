/*
 * Shows playlists as rows, each a title label above a two-column grid of that playlist's stations.
 * setPlaylists replaces the whole list and triggers a redraw. getView binds each row by building a
 * fresh IHeartRadioStationAdapter for the grid and passing it the inherited moreHidden flag and
 * the click and more-click listeners. The fragment given at construction is only handed on to
 * those station adapters.
 */
package com.galsaza.adapter.newiheartradio;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.IHeartRadioPlaylist;
import com.galsaza.view.custom_view.ExpendGridView;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioPlaylistAdapter extends IHeartRadioBaseAdapter {
	/**
	 * Stays null until setPlaylists runs, and getCount reports zero rows while it is null.
	 */
	private List<IHeartRadioPlaylist> playlists = null;
	private Fragment fragment;
	
	public IHeartRadioPlaylistAdapter(Fragment frag)
	{
		fragment = frag;
	}
	
	public void setPlaylists(List<IHeartRadioPlaylist> plalists)
	{
		playlists = plalists;
		this.notifyDataSetChanged();
	}
	

	
	@Override
	public int getCount() {
		int num = (null == playlists ? 0 : playlists.size());
		return num;
	}

	@Override
	public Object getItem(int position) {
		return playlists.get(position);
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
			// Inflated with no parent, so the root's layout_ attributes are not applied. The
			// holder is stored as the tag so a recycled row can skip the findViewById lookups.
			convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_playlist_item,
					null);
			
			holder.label = (TextView)convertView.findViewById(R.id.label);
			holder.gridView = (ExpendGridView)convertView.findViewById(R.id.vgrid);
			holder.rootView = convertView;
			convertView.setTag(holder);
		}
		else 
		{
			holder = (HolderView) convertView.getTag();
		}
		
		IHeartRadioPlaylist plylist = playlists.get(position);
		holder.label.setText(plylist.title);
		
		
		// A new station adapter is made on every bind, whether or not the row is recycled. The
		// grid therefore always reflects this playlist and the current moreHidden and listener
		// values.
		IHeartRadioStationAdapter stnadp = new IHeartRadioStationAdapter(fragment);
		stnadp.setMoreHidden(this.moreHidden);
		stnadp.setStations(plylist.stations);
		holder.gridView.setAdapter(stnadp);
		// Two columns, with width_20 padding on the left and right and the same value as the gap
		// between columns; there is no vertical gap.
		holder.gridView.setNumColumns(2);
		holder.gridView.setPadding(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20), 0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20), 0);
		holder.gridView.setVerticalSpacing(0);
		holder.gridView.setHorizontalSpacing(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20));
		
		// Listeners are forwarded only when set, so otherwise the fresh adapter has none.
		if(null != this.clickListener)
			stnadp.setOnItemClickListener(clickListener);
		
		if(null != this.moreClickListener)
			stnadp.setOnItemMoreClickListener(this.moreClickListener);
		
		holder.label.setTextColor(IHeartRadioUIConfig.titleTextColor);
		holder.label.setBackgroundColor(IHeartRadioUIConfig.labelBackgroundColor);
		
		return convertView;
	}
	
	class HolderView {
		TextView label;
		ExpendGridView gridView;
		View rootView;
	}
}
