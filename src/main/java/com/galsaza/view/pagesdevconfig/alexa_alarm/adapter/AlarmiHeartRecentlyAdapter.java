package com.galsaza.view.pagesdevconfig.alexa_alarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.newiheartradio.model.RecentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists recently played iHeart items by title, with a check mark for those flagged selected. The
 * position of a tapped row goes to an OnItemClickListener.
 */
public class AlarmiHeartRecentlyAdapter extends RecyclerView.Adapter<AlarmiHeartRecentlyAdapter.HolderView> {
    private LayoutInflater inflater;
    List<RecentItem> items;
    OnItemClickListener itemClickListener;

    public AlarmiHeartRecentlyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Keeps the given list itself and does not notify the adapter. A null list makes getItemCount
     * return 0.
     */
    public void setItems(List<RecentItem> items) {
        this.items = items;
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HolderView createHolder(ViewGroup parent, int viewType) {
        // Same row layout as the favorites adapter, inflated with a null parent, so the root's
        // layout_ attributes do not apply.
        View view = inflater.inflate(R.layout.item_alexa_alarm_iheart, null);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(HolderView holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(HolderView holder, final int position) {
        RecentItem item = items.get(position);
        holder.nameView.setText(item.title);
        // Visibility is set on both branches, so recycled rows show only this item's selection.
        if(item.selected) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.GONE);
        }

        // Rows bound while no listener is set get no click handler until they are bound again.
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

    public class HolderView extends RecyclerView.ViewHolder {
        View rootView;
        public TextView nameView;
        public ImageView checkedView;

        public HolderView(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            checkedView = (ImageView) rootView.findViewById(R.id.iv_checked);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
