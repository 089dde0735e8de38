/*
 * Feeds a list of timer choices to an Android list view. Each string in items becomes a row whose
 * text is that string followed by the lower-cased skin string "devicelist_Min". The row at
 * selectedIndex shows the chosen icon, and every other row shows the unchosen one. setItems and
 * setSelectedIndex only store their values, so the list must be refreshed by the caller before a
 * change appears.
 */
package com.galsaza.adapter.timing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * TimerOn/Off Adapter.
 *
 */
public class TimerOnOffAdapter extends BaseAdapter {
    
    private Context context = null;
    private List<String> items = new ArrayList<>();
    /**
     * -1 matches no position, so until setSelectedIndex is called every row shows the unchosen
     * icon.
     */
    private int selectedIndex = -1;
    
    public TimerOnOffAdapter(Context c) {
        this.context = c;
    }
    
    public void setItems(List<String> items) {
        this.items = items;
    }
    
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
    
    @Override
    public int getCount() {
        // A null list passed to setItems counts as empty, so the view asks for no rows.
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timer_onoff, null);
            
            holderView.title = (TextView) convertView.findViewById(R.id.vtitle);
            holderView.icon = (ImageView)convertView.findViewById(R.id.vicon);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        String item = items.get(position);
        // No space is inserted: item "10" with a skin string of "Min" reads "10min".
        holderView.title.setText(item + SkinResourcesUtils.resolveString("devicelist_Min").toLowerCase());
        // Both branches set the background, so a recycled row never keeps the icon of the row it
        // showed before.
        if( selectedIndex == position ) {
            holderView.icon.setBackgroundResource(R.drawable.global_choice);
        } else {
            holderView.icon.setBackgroundResource(R.drawable.global_nochoice);
        }
        return convertView;
    }
    
    static class HolderView {
        private TextView title = null;
        private ImageView icon = null;
    }
}
