/*
 * Lists menu entries as single text rows, each showing its title in the primary text color.
 * setItems replaces the list and refreshes the view; a null list yields no rows.
 */
package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyMenuItem;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyMyMusicAdapter extends RhapsodyBaseAdadpter {
    private List<RhapsodyMenuItem> items = null;

    private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);
    public void setItems(List<RhapsodyMenuItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if(items == null)
            return 0;

        return items.size();
    }

    /**
     * Both item and id delegate to the base defaults, so they return 0 and null.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's tag holds the TextView itself rather than a holder object, since it is the
        // only view bound.
        TextView tv_name;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(tv_name);
        }else{
            tv_name = (TextView) convertView.getTag();
        }
        RhapsodyMenuItem item = items.get(position);
        // The color is reapplied on every bind, so recycled rows follow the current global color.
        tv_name.setTextColor(GlobalUIConfig.primaryTextColor);
       tv_name.setText(item.title);
        return convertView;
    }

}
