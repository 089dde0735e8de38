/*
 * Binds album search results to clickable rows that show a title, a subtitle, an optional hi-res
 * badge, optional extra info and a cover image. setItems supplies the list, and getView fills each
 * row through a HolderView cached in the row's tag. A click on a row is passed by its position to
 * the listener registered with setOnItemClickedListener. Images load through the inherited
 * loadImage, using the fragment given at construction.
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
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QobuzSeeAllAlbumsAdapter extends QobuzBaseAdapter {
    private Context context = null;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    private Fragment fragment = null;
    /**
     * Click callback; while it is null, row clicks do nothing.
     */
    IOnItemClickedListenerImp listener;

    public QobuzSeeAllAlbumsAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<QobuzBaseItem> tList) {
        // Stores the caller's list reference rather than a copy; a null list reads as zero rows.
        items = tList;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the album at that position.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_album, null);
            // The row root is kept so that a click listener can be attached to it on every bind.
            holder.root = convertView;
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.text1 = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.text2 = (TextView) convertView.findViewById(R.id.vtxt2);
            holder.text3 = (TextView) convertView.findViewById(R.id.vtxt3);
            holder.text4 = (TextView) convertView.findViewById(R.id.vtxt4);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Entries must be SearchAlbumsItem instances, or this cast throws ClassCastException.
        SearchAlbumsItem item = (SearchAlbumsItem) items.get(position);
        holder.text1.setText(item.title);
        holder.text2.setText(item.subtitle);
        // Each branch sets both the visibility and the text, so a recycled row never keeps the
        // previous album's badge or info.
        if (item.hires) {
            holder.text3.setVisibility(View.VISIBLE);
            holder.text3.setText(SkinResourcesUtils.resolveString("HI-RES").toUpperCase());
        } else {
            holder.text3.setVisibility(View.GONE);
            holder.text3.setText("");
        }
        if (StringUtils.isEmpty(item.info)) {
            holder.text4.setVisibility(View.GONE);
            holder.text4.setText("");
        } else {
            holder.text4.setVisibility(View.VISIBLE);
            holder.text4.setText(item.info);
        }

        loadImage(this.fragment, holder.icon, item.imageUrl);
        // A new listener is attached on every bind because it captures this call's position;
        // keeping the old one would report the position the recycled row had before. The listener
        // field is read at click time, so a listener set after binding still receives clicks.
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
        public TextView text3 = null;
        public TextView text4 = null;
    }

    public void setOnItemClickedListener(IOnItemClickedListenerImp lis) {
        listener = lis;
    }

    public interface IOnItemClickedListenerImp {
        public void onItemClicked(int position);
    }

}
