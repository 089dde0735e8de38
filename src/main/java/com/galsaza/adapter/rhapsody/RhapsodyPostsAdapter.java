/*
 * Binds a list of Posts into rows of an image plus a name, optionally capping how many rows are
 * shown. setPosts stores the list and triggers a redraw, while setMaxCount only changes the cap
 * and relies on a later redraw. getCount applies the cap, and getView reads each post by position
 * into cached HolderView views.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Posts;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyPostsAdapter extends RhapsodyBaseAdadpter {
	private List<Posts> posts = null;
	/**
	 * -1, or any other negative value, means no cap.
	 */
	private int maxCount = -1;
	private LayoutInflater inflater = null;
	private Fragment fragment = null;

	public RhapsodyPostsAdapter(Fragment fragment) {
		inflater = LayoutInflater.from(WAApplication.instance);
		this.fragment = fragment;
	}

	public void setPosts(List<Posts> posts) {
		this.posts = posts;
		notifyDataSetChanged();
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public int getCount() {
		if (maxCount < 0) {
			return posts != null ? posts.size() : 0;
		} else {
			if (posts == null) {
				return 0;
			} else {
				// Shows at most maxCount rows: 10 posts with maxCount 4 give 4 rows, 3 posts give
				// all 3, and maxCount 0 gives an empty list.
				return posts.size() > maxCount ? maxCount : posts.size();
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rhapsody_posts_item, null);
			holder = new HolderView();
			holder.image = (ImageView) convertView.findViewById(R.id.vimg);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.layout =  (RelativeLayout)convertView.findViewById(R.id.relayout1);
			
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		Posts p = posts.get(position);
		loadImage(fragment, p.imageUrl, holder.image);
		
		// Reset to fully transparent ARGB on every bind, so a recycled row starts from the same
		// background.
		holder.layout.setBackgroundColor(0x00000000);
		holder.name.setTextColor(GlobalUIConfig.textColor);
		holder.name.setText(p.name);
		return convertView;
	}

	private class HolderView {
		ImageView image;
		TextView name;
		RelativeLayout layout;
	}

}
