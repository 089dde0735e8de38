package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.alarm.bean.ItemAlarmWeeks;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the alarm repeat days: the day name, with a check mark when its count is 1.
 */
public class AlarmChoseeRateAdapter extends BaseAdapter {
    private Context context;
    private List<ItemAlarmWeeks> weeks = new ArrayList<ItemAlarmWeeks>();

    public AlarmChoseeRateAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference; the caller changes counts in it and then notifies.
     */
    public void setWeeks(List<ItemAlarmWeeks> weeks) {
        // A null list becomes empty instead of failing in getCount.
        this.weeks = weeks == null ? new ArrayList<ItemAlarmWeeks>() : weeks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return weeks.size();
    }

    @Override
    public Object getItem(int position) {
        return weeks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm_media_select, null);
        }
        ItemAlarmWeeks item = weeks.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView checkedView = (ImageView) convertView.findViewById(R.id.iv_checked);
        // The days string is shown as given.
        nameView.setText(item.days);
        nameView.setTextColor(GlobalUIConfig.textColor);
        // Only count 1 shows the check; any other value hides it. Both cases are set because rows
        // are recycled.
        checkedView.setVisibility(item.count == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
