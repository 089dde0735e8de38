/*
 * Binds a list of Playlists into simpler rows holding only a cover image and the name, using the
 * rhapsody_search_item3 layout. setPlaylists stores the list and triggers a redraw, getPlaylists
 * returns that same list, and getView fills each row from it by position, reusing cached views
 * from HolderView. Unlike the other playlist adapter, the image URL asks for a 3x1 montage and is
 * passed to loadImage rather than to the cropped variant.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Playlists;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyPlaylistAdapter1 extends RhapsodyBaseAdadpter {
	
	private List<Playlists> playlists = null;
	private Fragment fragment;
	public RhapsodyPlaylistAdapter1(Fragment f){
		fragment = f;
	}

	private LayoutInflater mLayoutInflater = LayoutInflater.from(WAApplication.instance);
	
	public void setPlaylists(List<Playlists> bocs) {
		playlists = bocs;
		notifyDataSetChanged();
	}

	/**
	 * Returns the stored field itself; getView sees changes made through it, but nothing here
	 * tells the list to redraw.
	 */
	public List<Playlists> getPlaylists(){
		return playlists;
	}
	
	@Override
	public int getCount() {
		return playlists==null? 0: playlists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.rhapsody_search_item3, null);
			holder = new HolderView();
			holder.image = (ImageView) convertView
					.findViewById(R.id.vimg);
			holder.name = (TextView) convertView.findViewById(R.id.vtxt1);
			
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		Playlists p = playlists.get(position);
		String encodeId = p.id;
		String url =  String.format(RhapsodyConstants.IMAGES + "/v2/playlists/%s/albums/images/500x500.jpeg?montage=3x1", encodeId);
		
		loadImage(fragment, url, holder.image);
		
		holder.name.setTextColor(GlobalUIConfig.textColor);
		holder.name.setText(p.name);
		return convertView;
	}

	private class HolderView {
		public ImageView image;
		public TextView name;
	}

}
