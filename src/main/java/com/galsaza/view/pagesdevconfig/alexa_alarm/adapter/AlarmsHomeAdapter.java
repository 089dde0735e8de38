/*
 * Shows one row per alarm, labelled by its position, with its time and optional label. A tapped
 * row's position goes to an OnItemClickListener.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;

import java.util.ArrayList;
import java.util.List;

public class AlarmsHomeAdapter extends RecyclerView.Adapter<AlarmsHomeAdapter.HolderView> {
    private LayoutInflater inflater;
    private List<AlarmStatusInfoItem> items;
    private OnItemClickListener itemClickListener;

    public AlarmsHomeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Stores the reference without notifying the adapter. A null list yields zero rows rather than
     * an exception.
     */
    public void setItems(List<AlarmStatusInfoItem> items) {
        this.items = items;
    }

    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HolderView createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_alexa_alarm, null);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(HolderView holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(HolderView holder, final int position) {
        AlarmStatusInfoItem item = items.get(position);
        // A null entry is skipped, so the recycled row keeps whatever it showed before.
        if(item == null || holder == null) {
            return;
        }

        // Numbering is one-based and comes from position, not from the item; position 0 shows
        // "Alarm 1".
        holder.nameView.setText("Alarm " + (position + 1) );

        String localTime = item.getLocalTime();
        // Prefers the local time and falls back to getTime() when StringUtils.isEmpty reports the
        // local time as empty.
        holder.typeView.setText(StringUtils.isEmpty(localTime) ? item.getTime() : localTime);

        String label = item.getLabel();
        // An empty label is shown as "", which clears any text left on a recycled row.
        holder.sourceView.setText(StringUtils.isEmpty(label) ? "" : label);

        // A handler is attached only when a listener exists at bind time; rows bound earlier stay
        // unclickable until rebound.
        if(holder.rootView != null && itemClickListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    static class HolderView extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        TextView typeView;
        TextView sourceView;

        public HolderView(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            typeView = (TextView) rootView.findViewById(R.id.tv_type);
            sourceView = (TextView) rootView.findViewById(R.id.tv_source);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
