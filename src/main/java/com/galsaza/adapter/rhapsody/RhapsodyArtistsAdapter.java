/*
 * Binds artist records into numbered rows that reuse the album item layout. Each row shows the
 * artist's image with a "1."-style index before the name, and the second text line is hidden.
 * setArtists stores the list and refreshes the view. setLimit caps the row count but only takes
 * effect at the next refresh. Images load through the base-class helper tied to the hosting
 * fragment.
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
import com.galsaza.model.rhapsody.Artist;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyArtistsAdapter extends RhapsodyBaseAdadpter {
    private Fragment fragment = null;
    private List<Artist> artists = null;
    private LayoutInflater inflater = null;
    private int limit = -1;
    public RhapsodyArtistsAdapter(Fragment f)
    {
        inflater = LayoutInflater.from(WAApplication.instance);
        fragment = f;
    }

    public void setArtists(List<Artist> list)
    {
        this.artists = list;
        notifyDataSetChanged();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int getCount() {
        if(limit > 0){
            // Example: limit 10 with 25 artists shows 10 rows; a limit of zero or below shows all,
            // and a null list shows none.
            return artists != null ? (artists.size() > limit ? limit : artists.size()) : 0;
        }
        else{
            return artists != null ? artists.size() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.rhapsody_album_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.vimg);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            // The layout's second text view is kept in the holder only so each bind can hide it.
            holder.artistName = (TextView) convertView.findViewById(R.id.tv_artist_name);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Artist artist = artists.get(position);
        // The artist id fills the %s slot, giving the artist's 500x500 image URL.
        String imgUrl = String.format(RhapsodyConstants.IMAGES + "/v2/artists/%s/images/500x500.png?montage=1x1", artist.id);
        loadImage(fragment, imgUrl, holder.image);
        holder.name.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.artistName.setTextColor(GlobalUIConfig.secondaryTextColor);
        // Integer addition runs first, so position 0 with name "Y" shows "1.Y".
        holder.name.setText(1 + position + "." + artist.name);
        // Hidden on every bind so no row, new or recycled, shows the secondary line.
        holder.artistName.setVisibility(View.GONE);
        // Recycled rows keep old padding, so both branches set it: top padding for positions 0 and
        // 1, none elsewhere.
        if (position != 0 && position != 1){
            convertView.setPadding(0, 0, 0, 0);
        }else{
            convertView.setPadding(0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10), 0, 0);
        }
        return convertView;
    }

    private class ViewHolder
    {
        public ImageView image;
        public TextView name;
        public TextView artistName;
    }
}
