/*
 * Lists alarm source types by name and passes the position of a tapped row to an
 * OnItemClickListener.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;

import java.util.ArrayList;
import java.util.List;

public class AlarmSourceListAdapter extends RecyclerView.Adapter<AlarmSourceListAdapter.HolderView> {
    private LayoutInflater inflater;
    List<AlarmSourceTypeItem> items;
    OnItemClickListener itemClickListener;

    public AlarmSourceListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Keeps the given list itself and does not notify the adapter, so rows change only after the
     * caller calls a notify method. A null list shows zero rows.
     */
    public void setItems(List<AlarmSourceTypeItem> items) {
        this.items = items;
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HolderView createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the item layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.item_alarm_source_type, null);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(HolderView holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(HolderView holder, final int position) {
        AlarmSourceTypeItem item = items.get(position);
        holder.nameView.setText(item.getName());

        // The listener is read when the click happens, so one set after binding still works. The
        // position is fixed at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class HolderView extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        ImageView moreView;

        public HolderView(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            moreView = (ImageView) rootView.findViewById(R.id.iv_more);
        }
    }
}
