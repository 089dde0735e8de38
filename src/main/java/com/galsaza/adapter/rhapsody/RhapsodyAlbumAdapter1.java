/*
 * Binds albums into search-style rows with cover art, title, artist name and an optional more
 * button. setAlbums stores the list by reference and refreshes the view. getAlbums returns that
 * same list, so callers can find the album behind a clicked position. setShowMoreButton only
 * affects rows bound after the call.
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
import com.galsaza.model.rhapsody.Album;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyAlbumAdapter1 extends RhapsodyBaseAdadpter {

    private Fragment fragment = null;
    private List<Album> albums = null;
    private LayoutInflater inflater = null;
    private int limit = -1;
    private boolean showMoreButton = false;
    public RhapsodyAlbumAdapter1(Fragment f)
    {
        inflater = LayoutInflater.from(WAApplication.instance);
        fragment = f;
    }

    public void setAlbums(List<Album> list)
    {
        this.albums = list;
        notifyDataSetChanged();
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
    }

    @Override
    public int getCount() {
        // A positive limit caps the count, otherwise the whole list is shown; a null list yields
        // no rows.
        if(limit > 0){
            return albums != null ? (albums.size() > limit ? limit : albums.size()) : 0;
        }
        else{
            return albums != null ? albums.size() : 0;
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
        // Recycled rows reuse the holder kept in their tag, which now also caches the more button.
        ViewHolder holder;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.rhapsody_search_item2, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.vimg);
            holder.name = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.artist = (TextView) convertView.findViewById(R.id.vtxt2);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.item_more);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row may still carry the other
        // state.
        if(showMoreButton){
            holder.moreButton.setVisibility(View.VISIBLE);
        }else{
            holder.moreButton.setVisibility(View.GONE);
        }
        Album album = albums.get(position);
        // The album id fills the %s slot of the 500x500 cover URL.
        String imgUrl = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
        loadImage(fragment, imgUrl, holder.image);

        holder.name.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.artist.setTextColor(GlobalUIConfig.secondaryTextColor);

        holder.name.setText(album.title);
        // The artist is read without a null check, so each album needs an artist.
        holder.artist.setText(album.artist.name);
        return convertView;
    }


    private class ViewHolder
    {
        public ImageView image;
        public TextView name;
        public TextView artist;
        public ImageView moreButton;
    }

}
