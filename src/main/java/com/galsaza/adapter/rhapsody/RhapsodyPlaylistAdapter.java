/*
 * Binds a list of Playlists into list rows, each showing a cropped cover image, the playlist name,
 * a line of artist names and a line of hashtags. Callers hand in the list through setPlaylists,
 * which triggers a redraw; getCount sizes the list from it, and getView looks each row up by
 * position, reusing a recycled row's cached views through HolderView. Text colours are read from
 * GlobalUIConfig on every bind. The image request goes through the inherited loadCroppedImage,
 * together with the fragment given at construction.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Playlists;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyPlaylistAdapter extends RhapsodyBaseAdadpter {
	private List<Playlists> playlists = null;
	private Fragment fragment = null;

	public RhapsodyPlaylistAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	private LayoutInflater mLayoutInflater = LayoutInflater.from(WAApplication.instance);

	/**
	 * Stores the given list by reference and asks the attached view to rebind; a null list yields
	 * zero rows.
	 */
	public void setPlaylists(List<Playlists> bocs) {
		playlists = bocs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlists == null ? 0 : playlists.size();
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
			convertView = mLayoutInflater.inflate(R.layout.rhapsody_playlist_item, null);
			holder = new HolderView();
			holder.image = (ImageView) convertView.findViewById(R.id.vimg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.including = (TextView) convertView.findViewById(R.id.tv_including);
			holder.tags = (TextView) convertView.findViewById(R.id.tv_tags);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		Playlists p = playlists.get(position);
		String encodeId = p.id;
		// The playlist id replaces the %s in the image path, which is appended to
		// RhapsodyConstants.IMAGES.
		String url = String.format(RhapsodyConstants.IMAGES + "/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", encodeId);
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		loadCroppedImage(fragment, url, holder.image);
		holder.name.setText(p.name);
		
		holder.name.setTextColor(GlobalUIConfig.textColor);
		holder.including.setTextColor(GlobalUIConfig.subTextColor);
		holder.tags.setTextColor(GlobalUIConfig.subTextColor);
		
		// Recycled rows keep their old text, so both branches set this line. With artists A, B and
		// C the text becomes the resolved "napster_Including" string, a space, then "A, B, C",
		// with no comma after the last name.
		if (p.artists != null && p.artists.size() > 0) {
			StringBuffer buf = new StringBuffer();
			buf.append(SkinResourcesUtils.resolveString("napster_Including") + " ");
			for (int i = 0; i < p.artists.size(); i++) {
				String artistName = p.artists.get(i).name;
				buf.append(artistName);
				if (i != p.artists.size() - 1) {
					buf.append(", ");
				}
			}
			holder.including.setText(buf.toString());
		} else {
			holder.including.setText("");
		}
		
		if (p.tags != null && p.tags.size() > 0) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < p.tags.size(); i++) {
				String tag = p.tags.get(i).name;
				// Tags are joined with no separator, so tags rock and jazz give "#rock#jazz".
				buf.append("#"+tag);
			}
			holder.tags.setText(buf.toString());
		} else {
			holder.tags.setText("");
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class HolderView {
		public ImageView image;
		public TextView name;
		public TextView including;
		public TextView tags;
	}

}
