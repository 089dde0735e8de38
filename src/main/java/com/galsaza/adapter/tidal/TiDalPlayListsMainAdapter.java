/*
 * Supplies simple rows for a list of TIDAL main items, each showing a visible icon and the item's
 * id as its title with an empty description.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.List;

/**
 * Plain text list adapter; context and items are set by the constructor, and a null list gives an
 * empty list.
 */
public class TiDalPlayListsMainAdapter extends ScrollImageBaseAdapter {

    /**
     * Held exactly as given. The adapter neither copies nor replaces it.
     */
    private List<TiDalMainBaseItem> items;

    private Context context;

    public TiDalPlayListsMainAdapter(Context context, List<TiDalMainBaseItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            // The row is inflated once, and its views are cached in the holder kept as the view's
            // tag for reuse.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_whatsnew_main, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        TiDalMainBaseItem item = this.items.get(position);

        // Set on every bind because the row may be recycled, and the description is cleared so no
        // text from an earlier item remains.
        holder.icon.setVisibility(View.VISIBLE);
        holder.title.setText(item.id);
        holder.description.setText("");

        return convertView;
    }

    static class HolderView {
        public TextView title = null;
        public ImageView icon = null;
        public TextView description = null;
    }

}
