/*
 * Shows the similar-artist data of one SimilarArtist as a vertical list of groups, each row
 * holding a group label over a two-column grid of artists. The constructor builds groupNames and
 * artistsByGroup once through fillGroups. getCount and getView then read both, pairing each
 * position with a label and that label's artist list. Each bound row gets a fresh
 * RhapsodyArtistsAdapter for its grid, and taps inside a grid are forwarded to the listener set
 * with setItemClickListener.
 */
package com.galsaza.adapter.rhapsody;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.SimilarArtist;
import com.galsaza.view.custom_view.ExpendGridView;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RhapsodySimilarArtistAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Resources resources;
	private Fragment fragment;
	private List<String> groupNames = null;
	private HashMap<String, List<Artist>> artistsByGroup;
	private OnAdapterItemClickListener itemClickListener;

	public RhapsodySimilarArtistAdapter(Fragment fragment, SimilarArtist artist) {
		inflater = LayoutInflater.from(WAApplication.instance);
		resources = WAApplication.instance.getResources();
		this.fragment = fragment;
		
		fillGroups(artist);
	}

	/**
	 * Requires a non-null SimilarArtist. Groups are added in a fixed order and null or empty lists
	 * are skipped, so if only relatedArtists and topArtists have entries the rows are "followers"
	 * then "related". Each label is added to groupNames and used as a map key exactly once, which
	 * keeps the list and the map the same size.
	 */
	private void fillGroups(SimilarArtist artist) {
		artistsByGroup = new HashMap<String, List<Artist>>();
		groupNames = new ArrayList<String>();
		if (artist.artists != null && artist.artists.size()>0){
			groupNames.add("contemporaries");
			artistsByGroup.put("contemporaries", artist.artists);
		}
		if (artist.relatedArtists != null && artist.relatedArtists.size()>0) {
			groupNames.add("followers");
			artistsByGroup.put("followers", artist.relatedArtists);
		}
		if (artist.fansAlsoLike != null && artist.fansAlsoLike.size() > 0) {
			groupNames.add("influencers");
			artistsByGroup.put("influencers", artist.fansAlsoLike);
		}
		if (artist.topArtists != null && artist.topArtists.size() > 0) {
			groupNames.add("related");
			artistsByGroup.put("related", artist.topArtists);
		}
	}

	@Override
	public int getCount() {
		// Equals groupNames.size(), because fillGroups adds each label to both structures
		// together.
		return artistsByGroup.size();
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
			convertView = inflater.inflate(R.layout.rhapsody_similar_artist_item, null);
			holder = new HolderView();
			holder.groupName = (TextView) convertView.findViewById(R.id.vtxt_groupname);
			holder.grid = (ExpendGridView) convertView.findViewById(R.id.vgrid);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		String target = groupNames.get(position);
		final List<Artist> artists = artistsByGroup.get(target);
		holder.groupName.setTextColor(GlobalUIConfig.textColor);
		// The group key string itself is shown as the heading.
		holder.groupName.setText(target);
		holder.grid.setNumColumns(2);
		holder.grid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		holder.grid.setVerticalSpacing(0);
		holder.grid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
		// A new inner adapter is created on every bind, so a recycled row no longer shows the
		// previous group's artists.
		RhapsodyArtistsAdapter adapter = new RhapsodyArtistsAdapter(fragment);
		adapter.setArtists(artists);
		holder.grid.setAdapter(adapter);
		// The listener captures this row's artist list, so the grid position indexes straight into
		// it. itemClickListener is read at tap time, so a listener set after binding still
		// receives taps.
		holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onArtistClick(artists.get(position));
				}
			}
		});
		return convertView;
	}

	private class HolderView {
		public TextView groupName;
		public ExpendGridView grid;
	}

	public interface OnAdapterItemClickListener {
		public void onArtistClick(Artist artist);
	}

	public void setItemClickListener(OnAdapterItemClickListener listener) {
		this.itemClickListener = listener;
	}
}
