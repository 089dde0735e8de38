/*
 * Binds scanned Wi-Fi access points into ListView rows, one ApScanItem per row, and marks the row
 * whose SSID matches the one given to setCurrentSsid. Callers supply data through setItems and
 * setCurrentSsid, and getView reads both fields only at bind time, so the caller must call
 * notifyDataSetChanged after changing them for rows to update. Each row shows a signal icon and a
 * lock icon chosen by bindLevelAndLock, plus the SSID text and an optional check mark.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteIntConverter;

import java.util.ArrayList;
import java.util.List;

public class ApScanAdapterTLF extends BaseAdapter {
    /**
     * Holds the very list passed to setItems, not a copy, so later changes the caller makes to
     * that list show up on the next redraw.
     */
    List<ApScanItem> items = new ArrayList<>();
    String currentSsid = null;

    Context context;

    public ApScanAdapterTLF(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // 判断是否缓存
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_config_telefunken, null);
            holder.level = (ImageView) convertView.findViewById(R.id.wifi_level);
            holder.name = (TextView) convertView.findViewById(R.id.wifi_name);
            holder.checked = (ImageView) convertView.findViewById(R.id.wifi_checked);
            holder.lock = (ImageView) convertView.findViewById(R.id.iv_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApScanItem item = items.get(arg0);

        bindLevelAndLock(item, holder);

        holder.name.setText(ByteIntConverter.hexToString(item.ssid));
        holder.level.setVisibility(View.VISIBLE);

        // The check mark is hidden first because rows are recycled; without this a reused row
        // would keep the mark from the SSID it showed before.
        holder.checked.setVisibility(View.INVISIBLE);

        // Both SSIDs pass through hexToString and then stripQuotes before the equality test, so
        // the connected SSID and the scanned one are compared in the same form.
        String connected = ByteIntConverter.hexToString(currentSsid);
        String ssid = ByteIntConverter.hexToString(item.ssid);
        if (WAApplication.stripQuotes(connected).equals(WAApplication.stripQuotes(ssid))) {
            holder.checked.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    private void bindLevelAndLock(ApScanItem item, ViewHolder holder) {
        // The test is a case-sensitive match on exactly "NONE": that value hides the lock, and any
        // other value shows it. item.encryption must not be null.
        if (item.encryption.equals("NONE")) {
            // OPEN
            holder.lock.setVisibility(View.GONE);

        } else {
            holder.lock.setVisibility(View.VISIBLE);
        }

        // Four signal bands: below 25, 25 to 59, 60 to 89, and 90 or more each pick one drawable.
        // For example, rssi 70 fails the first two tests and gets deviceaddflow_selectwifi_013_an.
        if (item.rssi < 25) {
            holder.level.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_015_an);
        } else if (item.rssi < 60) {
            holder.level.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_014_an);
        } else if (item.rssi < 90) {
            holder.level.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_013_an);
        } else {
            holder.level.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_012_an);
        }
    }

    /**
     * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    public final class ViewHolder {
        public ImageView level;
        public TextView name;
        public ImageView checked;
        public ImageView lock;
    }

    public List<ApScanItem> getItems() {
        return items;
    }

    public void setItems(List<ApScanItem> items) {
        this.items = items;
    }


    public void setCurrentSsid(String ssid) {
        currentSsid = ssid;
    }

}
