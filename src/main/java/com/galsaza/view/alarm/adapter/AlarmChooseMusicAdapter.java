package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.alarm.bean.ItemAlarmSource;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the alarm music sources: the source name with an arrow to its page. getItem returns
 * the ItemAlarmSource itself, whose uri the click handler dispatches on.
 */
public class AlarmChooseMusicAdapter extends BaseAdapter {
    private Context context;
    private List<ItemAlarmSource> sources;

    public AlarmChooseMusicAdapter(Context context, List<ItemAlarmSource> sources) {
        this.context = context;
        // A null list becomes empty; a given list is held by reference, so later changes to it
        // show after a notify.
        this.sources = sources == null ? new ArrayList<ItemAlarmSource>() : sources;
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    @Override
    public Object getItem(int position) {
        return sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the row root's layout params from XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm_source_type, null);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        nameView.setText(sources.get(position).getName());
        // The colour is set on every bind, so recycled rows follow the current skin colour.
        nameView.setTextColor(GlobalUIConfig.textColor);
        return convertView;
    }
}
