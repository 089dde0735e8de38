/*
 * Shows selectable items whose binding depends on a mode value. In mode 1 each item is treated as
 * a PresetItemSpotify, shown by its presetId with a check mark when selected. Row taps are passed
 * to an OnItemClickListener as positions.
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

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;

public class AlarmSpotifyAdapter extends RecyclerView.Adapter<AlarmSpotifyAdapter.HolderView> {
    private LayoutInflater inflater;

    /**
     * Held as the base type; the mode decides which subtype bindHolder casts to.
     */
    List<SourceItemBase> items;

    OnItemClickListener itemClickListener;
    int mode;

    public AlarmSpotifyAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Must match the list contents before binding. In mode 1, an item that is not a
     * PresetItemSpotify makes the cast in bindHolder throw ClassCastException.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(List<SourceItemBase> items) {
        this.items = items;
    }

    /**
     * Returns the live list held by the adapter, not a copy.
     */
    public List<SourceItemBase> getItems(){
        return this.items;
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HolderView createHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_alarm_media_select, null);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(HolderView holder, int position) {
        bindHolder(holder, position);

    }

    public void bindHolder(HolderView holder, final int position){
        // In any other mode, the name and check mark are left as inflated or as the recycled view
        // last showed them.
        if (mode == 1) {
            PresetItemSpotify item = (PresetItemSpotify) items.get(position);
            if(item.selected) {
                holder.checkedView.setVisibility(View.VISIBLE);
            } else {
                holder.checkedView.setVisibility(View.GONE);
            }
            
            // The row text is the preset id, not a display name.
            holder.nameView.setText(item.presetId);
        }

        // Attached in every mode; the listener is looked up when the row is clicked.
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

    public class HolderView extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nameView;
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
