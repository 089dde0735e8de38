/*
 * Binds artists into compact search rows that hold only an image and a name, with no numbering or
 * padding changes. setArtists stores the list and refreshes the view. getArtists hands back the
 * same list, so click handlers can map a position to its artist.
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

public class RhapsodyArtistsAdapter1 extends RhapsodyBaseAdadpter {

    private List<Artist> artists = null;
    private LayoutInflater inflater = null;
    private Fragment fragment = null;
    private int limit = -1;
    public RhapsodyArtistsAdapter1(Fragment f)
    {
        inflater = LayoutInflater.from(WAApplication.instance);
        fragment = f;
    }

    public void setArtists(List<Artist> list)
    {
        this.artists = list;
        notifyDataSetChanged();
    }

    public List<Artist> getArtists() {
        return artists;
    }

    @Override
    public int getCount() {
        // A positive limit caps the count; otherwise every artist is shown, and a null list gives
        // zero rows.
        if(limit > 0){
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
            // Only the image and the first text view of this layout are looked up and bound.
            convertView = inflater.inflate(R.layout.rhapsody_search_item1, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.vimg);
            holder.name = (TextView) convertView.findViewById(R.id.vtxt1);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Artist artist = artists.get(position);
        // The artist id fills the %s slot of the 500x500 image URL.
        String imgUrl = String.format(RhapsodyConstants.IMAGES + "/v2/artists/%s/images/500x500.png?montage=1x1", artist.id);
        loadImage(fragment, imgUrl, holder.image);
        holder.name.setTextColor(GlobalUIConfig.primaryTextColor);
        // The name is shown as it is, without an index prefix.
        holder.name.setText(artist.name);
        return convertView;
    }


    private class ViewHolder
    {
        public ImageView image;
        public TextView name;
    }
}
