/*
 * List adapter that draws one row per BTDeviceItem, showing its name or, when the name is empty,
 * its address. Rows are colored by deviceType and enabled only while selectable is set. A tap on a
 * row passes its position to one IOnItemClickImpl listener, and the fragment swaps the backing
 * list through setSpeakers, which refreshes the view.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

import java.util.ArrayList;
import java.util.List;

public class NewAvailableSpeakerAdapter extends BaseAdapter {

    private List<BTDeviceItem> speakers = new ArrayList<BTDeviceItem>();
    private boolean selectable = false;

    private Context context;

    public class HolderView{
        public View itemView;
        public TextView nameView;
    }

    private IOnItemClickImpl itemClickListener;


    public NewAvailableSpeakerAdapter(Context context){
        this.context = context;
    }

    public void setSpeakers(List<BTDeviceItem> speakers){
        // The list is kept by reference, so later changes to the caller's list appear on the next
        // refresh; null is allowed and counts as zero rows.
        this.speakers = speakers;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return speakers == null ? 0 : speakers.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position as an Integer, not the BTDeviceItem, so callers index the list
        // themselves, as the fragment does.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HolderView holder = null;

        // New rows get a HolderView in their tag; recycled rows reuse it instead of looking the
        // TextView up again.
        if(convertView == null){
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_available_speaker, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.itemView = convertView;

            convertView.setTag(holder);
        }else{
            holder = (HolderView) convertView.getTag();
        }

        final BTDeviceItem item = speakers.get(position);
        // Shows the name when present, otherwise the address.
        if(StringUtils.isEmpty(item.name)){
            holder.nameView.setText(item.address);
        }else{
            holder.nameView.setText(item.name);
        }

        // deviceType 1 uses prog_fg and 0 uses white; any other value keeps whatever color a
        // recycled row last had.
        if(1 ==  item.deviceType){
            holder.nameView.setTextColor(context.getResources().getColor(R.color.prog_fg));
        }else if (item.deviceType == 0){
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }

        if(selectable){
            holder.itemView.setEnabled(true);
        }else{
            holder.itemView.setEnabled(false);
        }

        // A fresh listener is set on each bind, capturing this call's position, so a recycled row
        // reports the row it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(itemClickListener != null){
                    itemClickListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * This sets no refresh by itself; the fragment's setSelectionMode calls setSpeakers afterwards
     * to redraw the rows.
     */
    public void setSelectable(boolean enable){
        this.selectable = enable;
    }

    public void setOnItemClickListener(IOnItemClickImpl impl){
        itemClickListener = impl;
    }
    public interface IOnItemClickImpl {
        void onItemClick(int position);
    }


}
