/*
 * Binds a list of HelpMainItem to rows inflated from item_help_main, showing each item's text, and
 * reports row taps by position to a single listener set by the owner. Rows are recycled through a
 * holder kept in each view's tag.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;

import java.util.ArrayList;
import java.util.List;

public class HelpMainAdapter extends BaseAdapter {
    Context context;
    List<HelpMainItem> items = new ArrayList<>();
    OnItemClickListenerImpl listener;

    class HolderView {
        View rowView;
        TextView titleView;
    }

    public interface OnItemClickListenerImpl {
        void onItemClick(int position);
    }

    public HelpMainAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list itself rather than a copy, so the owner's later additions appear on
     * the next redraw; null is allowed and counts as empty.
     */
    public void setItems(List<HelpMainItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the HelpMainItem; code that needs the item reads
        // items directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A new row gets a holder stored in its tag, and a recycled row reuses it, which avoids
        // repeating the findViewById lookup.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_help_main, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);

            holder.rowView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        HelpMainItem item = items.get(position);
        holder.titleView.setText(item.text);

        // The click listener is replaced on every bind, so a recycled row reports its current
        // position rather than the one it was first built for. The listener field is read at click
        // time, so a listener set after setAdapter still receives taps.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListenerImpl listener) {
        this.listener = listener;
    }
}
