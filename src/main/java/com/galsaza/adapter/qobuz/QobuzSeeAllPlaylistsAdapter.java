/*
 * Binds playlist search results to clickable rows that show a name, an owner line, a description,
 * a formatted update date and one cover image. setItems supplies the list, and getView fills each
 * row through a HolderView cached in the row's tag. A row click reports its position to the
 * listener set with setOnItemClickedListener, and images load through the inherited loadImage
 * using the constructor's fragment.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.Time2StringFormat;

import java.util.ArrayList;
import java.util.List;

public class QobuzSeeAllPlaylistsAdapter extends QobuzBaseAdapter {
    private Context context = null;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    private Fragment fragment = null;
    /**
     * Click callback; while it is null, clicks are ignored.
     */
    IOnItemClickedListenerImp listener;

    public QobuzSeeAllPlaylistsAdapter(Context context, Fragment fragment) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_playlists, null);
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
        // Entries must be SearchPlaylistsItem instances, or the cast throws.
        SearchPlaylistsItem item = (SearchPlaylistsItem) items.get(position);
        holder.text1.setText(item.name);
        holder.text2.setText("By " + item.ownerName);
        holder.text3.setText(item.description);
        // Without updatedAt the date text is cleared so that a recycled row loses the old date;
        // otherwise Time2StringFormat formats the value using the app resources.
        if (!StringUtils.isEmpty(item.updatedAt)) {
            holder.text4.setText(Time2StringFormat.formatDate(item.updatedAt, context.getResources()));
        } else {
            holder.text4.setText("");
        }
        // Only the first URL in imageUrls is loaded; a null or empty array skips the load call
        // entirely.
        if (item.imageUrls != null && item.imageUrls.length > 0) {
            String url = item.imageUrls[0];
            loadImage(this.fragment, holder.icon, url);
        }
        // Recreated on every bind to capture this row's position; the listener field is read when
        // the click happens.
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
