/*
 * Binds artist search results to clickable rows that show the artist's name, an album-count line
 * and an image. setItems supplies the list, and getView fills each row through a HolderView cached
 * in the row's tag. A row click reports the row's position to the listener registered with
 * setOnItemClickedListener.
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
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QobuzSeeAllArtistsAdapter extends QobuzBaseAdapter {
    private Context context = null;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    private Fragment fragment = null;
    /**
     * Click callback; while it is null, clicks are ignored.
     */
    IOnItemClickedListenerImp listener;

    public QobuzSeeAllArtistsAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<QobuzBaseItem> tList) {
        // Stores the caller's list reference; a null list reads as zero rows.
        items = tList;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_artist, null);
            holder.root = convertView;
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.text1 = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.text2 = (TextView) convertView.findViewById(R.id.vtxt2);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Entries must be SearchArtistsItem instances, or the cast throws.
        SearchArtistsItem item = (SearchArtistsItem) items.get(position);
        holder.text1.setText(item.name);
        // An empty albumsCount counts as 0, while a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int num = 0;
        if (!StringUtils.isEmpty(item.albumsCount)) {
            num = Integer.parseInt(item.albumsCount);
        }
        // Counts of 0 and 1 use the lower-cased qobuz_album string and larger counts use
        // qobuz_Albums. For example, albumsCount "12" gives 12, a space, then the lower-cased
        // qobuz_Albums text.
        String albums = num + " " + (num <= 1 ? SkinResourcesUtils.resolveString("qobuz_album").toLowerCase() : SkinResourcesUtils.resolveString("qobuz_Albums").toLowerCase());
        holder.text2.setText(albums);
        loadImage(this.fragment, holder.icon, item.imageUrl);
        // The listener is rebuilt on every bind so that a click reports this row's current
        // position rather than the position a recycled view had before.
        holder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(position);
                }
            }
        });
        return convertView;
    }

    public class HolderView {
        public View root = null;
        public ImageView icon;
        public TextView text1 = null;
        public TextView text2 = null;
    }

    public void setOnItemClickedListener(IOnItemClickedListenerImp lis) {
        listener = lis;
    }

    public interface IOnItemClickedListenerImp {
        public void onItemClicked(int position);
    }

}
