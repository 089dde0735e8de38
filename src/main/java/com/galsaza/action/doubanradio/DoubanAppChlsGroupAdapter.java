/*
 * Binds a list of Douban channel groups to rows, each showing the group name as a title and the
 * group's channels in a nested grid driven by DoubanAppChlsGroupItemAdapter. Rows are recycled
 * through a view holder. A recycled row keeps its grid's adapter, which is refilled on every bind
 * with the group's items, the hide-preset setting and fresh listeners. Grid taps are passed
 * outward with the row position, and preset taps with the tapped channel.
 */
package com.galsaza.action.doubanradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.view.custom_view.ExpendGridView;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

public class DoubanAppChlsGroupAdapter extends ScrollImageBaseAdapter {

    /**
     * Groups in display order. setItems replaces this reference rather than copying the list, and
     * a null list shows zero rows.
     */
    List<TotalQueueItem> items = new ArrayList<TotalQueueItem>();
    Context context;
    public IGroupItemAdapterOnClickListener groupItemClickListener;
    public IPresetAdapterOnClickListener presetClickListener;
    private boolean hidePreset = false;

    public DoubanAppChlsGroupAdapter(Context c) {
        context = c;
    }

    public void setItems(List<TotalQueueItem> item) {
        items = item;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the position itself, not the group, so callers must index items directly.
     */
    @Override
    public Object getItem(int arg0) {

        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_douban_chlsgroup, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.gridView = (ExpendGridView) convertView.findViewById(R.id.vgrid);
            holder.layoutView = (LinearLayout) convertView.findViewById(R.id.id_layout);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // Each group must hold at least one item, and its first item must be a SourceItemDouban;
        // that first item supplies the group name for the title.
        TotalQueueItem item = items.get(position);
        SourceItemDouban title = (SourceItemDouban) item.items.get(0);

        holder.titleView.setText(title.groupName);
        holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        holder.layoutView.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
        DoubanAppChlsGroupItemAdapter adapter;
        // A grid keeps its adapter when the row is recycled, so an adapter is created only on the
        // first bind of a row view.
        if (holder.gridView.getAdapter() == null) {
            adapter = new DoubanAppChlsGroupItemAdapter(context);
            holder.gridView.setAdapter(adapter);
        } else {
            adapter = (DoubanAppChlsGroupItemAdapter) holder.gridView.getAdapter();
        }
        // Items, preset visibility and both listeners are set again on each bind. This makes a
        // recycled grid show this group, and its taps report this row's position rather than the
        // one it was created for.
        adapter.setItems(item.items);
        adapter.setHidePreset(hidePreset);
        adapter.setItemClickListener(new DoubanAppChlsGroupItemAdapter.IGridViewOnItemClickListener() {
            @Override
            public void onItemClicked(int index, List<SourceItemBase> itemList) {
                if (groupItemClickListener != null) {
                    // position picks the group and index the channel within it; e.g. the third
                    // tile of the second row arrives as (1, 2, items).
                    groupItemClickListener.onGroupItemClick(position, index, items);
                }
            }
        });

        adapter.setPresetClickListener(new DoubanAppChlsGroupItemAdapter.IPresetBtnClickedListener() {
            @Override
            public void onPresetClicked(SourceItemDouban item) {
                if (presetClickListener != null) {
                    presetClickListener.onPresetClick(item);
                }
            }
        });

        return convertView;
    }

    class HolderView {
        TextView titleView;
        ExpendGridView gridView;
        LinearLayout layoutView;
    }

    public void setGroupItemClickListener(IGroupItemAdapterOnClickListener listener) {
        groupItemClickListener = listener;
    }

    public interface IGroupItemAdapterOnClickListener {
        void onGroupItemClick(int position, int index, List<TotalQueueItem> groupItems);
    }


    public void setPresetClickListener(IPresetAdapterOnClickListener listener) {
        presetClickListener = listener;
    }

    public interface IPresetAdapterOnClickListener {
        void onPresetClick(SourceItemDouban item);
    }


    /**
     * Takes effect only on the next bind; call refresh to redraw rows already on screen.
     */
    public void setHidePreset(boolean hide) {
        hidePreset = hide;
    }

}
