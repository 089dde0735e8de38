/*
 * Binds a list of album records into rows that show cover art, title and artist name. The row
 * count can be capped, the title can get a 1-based index prefix, and the first tag can be
 * appended. setAlbums stores the list and refreshes the view. setLimit, setShowIndex and
 * setShowTag only change fields read at the next bind, so call them before setAlbums or refresh
 * afterwards. Cover images go through the shared loadImage helper with the hosting fragment.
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

public class RhapsodyAlbumAdapter extends RhapsodyBaseAdadpter {
    private List<Album> albums = null;
    private LayoutInflater inflater = null;
    private Fragment fragment = null;
    private int limit = -1;
    private boolean showIndex = false;
    private boolean showTag = false;
    /**
     * The inflater uses the application-wide context; the fragment is kept only to gate and scope
     * image loads.
     */
    public RhapsodyAlbumAdapter(Fragment f)
    {
        inflater = LayoutInflater.from(WAApplication.instance);
        fragment = f;
    }

    public void setAlbums(List<Album> list)
    {
        this.albums = list;
        notifyDataSetChanged();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }

    @Override
    public int getCount() {
        // A limit of zero or below means no cap; a null list gives no rows. For example, limit 6
        // with 10 albums gives 6 rows, and limit 6 with 4 albums gives 4.
        if(limit > 0){
            return albums != null ? (albums.size() > limit ? limit : albums.size()) : 0;
        }
        else{
            return albums != null ? albums.size() : 0;
        }
    }

    /**
     * Delegates to the base class, which returns null, so callers must read albums from their own
     * list.
     */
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
        // Rows are recycled: the holder caches the child views in the row's tag, so findViewById
        // runs once per inflated row.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.rhapsody_album_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.vimg);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.artist = (TextView) convertView.findViewById(R.id.tv_artist_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Album album = albums.get(position);
        // The album id fills the %s slot, giving a 500x500 image URL under the images base.
        String imgUrl = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
        loadImage(fragment, imgUrl, holder.image);
        holder.name.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.artist.setTextColor(GlobalUIConfig.secondaryTextColor);
        if(showIndex) {
            // The int addition runs before string concatenation, so position 2 with title "X"
            // shows "3.X".
            holder.name.setText(1 + position + "." + album.title);
        } else {
            holder.name.setText(album.title);
        }

        if(showTag) {
            // Only the first tag value is shown, so title "X" with tags [Rock, Pop] becomes
            // "X(Rock)".
            if(album.tags != null && album.tags.values != null && album.tags.values.size() > 0) {
                holder.name.append("(" + album.tags.values.get(0) + ")");
            }
        }

        // The artist is dereferenced without a check, so every album must carry a non-null artist.
        holder.artist.setText(album.artist.name);
        // Padding is set on every bind in both branches because recycled rows keep the padding of
        // their earlier position; only positions 0 and 1 get the width_10 top padding.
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
        public TextView artist;
    }

}
