/*
 * Shows albums similar to a new release as rows with cover, title, description and two info
 * labels, optionally capped by setMaxCount. setItems supplies the list, which getView casts to
 * QobuzNewReleasesItem. Covers load through the base adapter's loadImage with the fragment given
 * to the constructor, and views are reused through a HolderView kept in each row's tag.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class NewReleaseDetailSimilarAlbumAdapter  extends QobuzBaseAdapter 
{
	private Context context = null;
	
	/**
	 * Passed to loadImage on every bind.
	 */
	private Fragment fragment = null;
	
	/**
	 * The number of rows shown is capped only when this is above zero.
	 */
	private int maxCount = 0;
	
	private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
	
	public NewReleaseDetailSimilarAlbumAdapter(Context c, Fragment f)
	{
		context = c;
		fragment = f;
	}
	
	public void setItems(List<QobuzBaseItem> lists)
	{
		items = lists;
	}
	
	public void setMaxCount(int count)
	{
		maxCount = count;
	}
	
	@Override
	public int getCount() {
		if (maxCount > 0) {
			// For example, 8 similar albums with a cap of 4 give 4 rows; a null list gives none.
			return items == null ? 0 : items.size() > maxCount ? maxCount : items.size();
		} else {
			return items == null ? 0 : items.size();
		}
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
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_new_releases, null);
			
			holder.iconView = (ImageView)convertView.findViewById(R.id.vicon);
			holder.titleText = (TextView)convertView.findViewById(R.id.vtitle);
			holder.descText = (TextView)convertView.findViewById(R.id.vdesc);
			holder.info1Text = (TextView)convertView.findViewById(R.id.vinfo1);
			holder.info2Text = (TextView)convertView.findViewById(R.id.vinfo2);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (HolderView)convertView.getTag();
		}
		
		// Every item has to be a QobuzNewReleasesItem, otherwise this cast throws.
		QobuzNewReleasesItem album = (QobuzNewReleasesItem)items.get(position);
		
		holder.titleText.setText(album.title);
		holder.titleText.setTextColor(GlobalUIConfig.normalTextColor);
		holder.info1Text.setTextColor(GlobalUIConfig.normalTextColor);
		holder.info2Text.setTextColor(GlobalUIConfig.normalTextColor);
		holder.descText.setText(album.description);
		
		// Hi-res albums show the upper-cased skin string "HI-RES"; other albums hide and clear the
		// label.
		if (album.hires) 
		{
			holder.info1Text.setVisibility(View.VISIBLE);
			holder.info1Text.setText(SkinResourcesUtils.resolveString("HI-RES").toUpperCase());
		}
		else
		{
			holder.info1Text.setVisibility(View.GONE);
			holder.info1Text.setText("");
		}
		
		// A null extraInfo only hides the label; its previous text stays in the view.
		if (album.extraInfo != null) 
		{
			holder.info2Text.setVisibility(View.VISIBLE);
			holder.info2Text.setText(album.extraInfo);
		}
		else
		{
			holder.info2Text.setVisibility(View.GONE);
		}
		
		// Image loading is handed to the base adapter together with the fragment.
		loadImage(fragment, holder.iconView, album.imageUrl);
		
		return convertView;
	}
	
	public class HolderView
	{
		public ImageView iconView = null;
		
		public TextView titleText = null;
		
		public TextView descText = null;
		
		public ImageView badgeView = null;
		
		public TextView info1Text = null;
		
		public TextView info2Text = null;
	}
}
