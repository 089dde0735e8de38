/*
 * Shows items as name rows, each with a "more" control, and reports taps on that control together
 * with the tapped item. It reuses the on/off row layout: the icon is hidden, and the switch view
 * gets a more-icon background and a click handler. A listener set through setOnBtnOnOffListener
 * receives the row position and the item shown in that row.
 */
package com.galsaza.adapter.mscsource;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.local_music.MainItem;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class LocMenuTypeTwoAdapter extends BaseAdapter {
    private Context context = null;
    private List<MainItem> items = new ArrayList<MainItem>();
    private IOnBtnOnOffListener listener = null;

    public LocMenuTypeTwoAdapter(Context context){
        this.context = context;
    }

    public void setItems(List<MainItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HolderView holder;
        if(view == null){
            holder = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.item_localmenu_setting, null);
            holder.icon = (ImageView)view.findViewById(R.id.vicon);
            holder.layout = (RelativeLayout)view.findViewById(R.id.vitem_layout);
            holder.name = (TextView)view.findViewById(R.id.vname);
            holder.moreButton = (Switch)view.findViewById(R.id.vonoff);
            view.setTag(holder);

        }else{
            holder = (HolderView)view.getTag();
        }

        // The plain theme only enlarges the text. Other themes set white text on the content_bg
        // color on every bind, because rows are recycled.
        if(AppConfig.isPlainTheme) {
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
        }

        // Hidden on every bind, since the shared layout has an icon that these rows do not use.
        holder.icon.setVisibility(View.GONE);

        final MainItem item = items.get(position);
        holder.name.setText(item.name);

        holder.moreButton.setBackgroundResource(R.drawable.icon_local_more_n);
        // The handler captures this bind's position and item, so a recycled row reports the item
        // it now shows. With no listener set, the tap is ignored.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemMoreClicked(position, item);
                }
            }
        });

        return view;
    }

    public void setOnBtnOnOffListener(IOnBtnOnOffListener listener){
        this.listener = listener;
    }

    public interface IOnBtnOnOffListener{
        void onItemMoreClicked(int position, MainItem menuItem);
    }

    class HolderView{
        RelativeLayout layout = null;
        public ImageView icon = null;
        public TextView name = null;
        public Switch moreButton = null;
    }
}
