/*
 * Binds scanned Wi-Fi access points into list rows and highlights one row by position. Each row
 * shows the SSID and a single icon whose drawable combines open-or-locked state with one of four
 * signal bands. A tap anywhere on a row goes to the registered IOnItemClickedListener with that
 * row's position. The listener, not the adapter, decides whether to call setSelectedPosition. The
 * highlight is read only inside getView, so a new selection appears only after
 * notifyDataSetChanged.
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

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class ApScanFabriqAdapter extends BaseAdapter {
    List<ApScanItem> items = new ArrayList<>();
    String currentSsid = null;

    Context context;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition receives a valid
     * index.
     */
    private int selectedPosition = -1;// 选中的位置

    IOnItemClickedListener itemClickListener = null;

    public ApScanFabriqAdapter(Context context) {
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

    /**
     * Only stores the index. Nothing redraws until the list is refreshed, and the index is not
     * adjusted when setItems replaces the list.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // 判断是否缓存
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fabriq_connect_ap, null);
            holder.level = (ImageView) convertView.findViewById(R.id.wifi_level);
            holder.name = (TextView) convertView.findViewById(R.id.wifi_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApScanItem item = items.get(position);

        // The icon comes from two tests: "NONE" encryption picks the open set and anything else
        // the lock set, then rssi picks the number. For example, rssi 30 on a secured network
        // fails the first test (below 25) and passes the second, giving icon_wifi_lock_2.
        if (item.encryption.equals("NONE")) {
            if (item.rssi < 25) {
                holder.level.setBackgroundResource(R.drawable.icon_wifi_open_1);
            } else if (item.rssi < 60) {
                holder.level.setBackgroundResource(R.drawable.icon_wifi_open_2);
            } else if (item.rssi < 90) {
                holder.level.setBackgroundResource(R.drawable.icon_wifi_open_3);
            } else {
                holder.level.setBackgroundResource(R.drawable.icon_wifi_open_4);
            }
        } else {
            if (item.rssi < 25) {
                holder.level.setBackgroundResource(R.drawable.icon_wifi_lock_1);
            } else if (item.rssi < 60) {
                holder.level.setBackgroundResource(R.drawable.icon_wifi_lock_2);
            } else if (item.rssi < 90) {
                holder.level.setBackgroundResource(R.drawable.icon_wifi_lock_3);
            } else {
                holder.level.setBackgroundResource(R.drawable.icon_wifi_lock_4);
            }
        }

        holder.name.setText(ByteIntConverter.hexToString(item.ssid));
        holder.level.setVisibility(View.VISIBLE);

        // Both branches set the text color and the background, so a recycled row drops any
        // highlight it had at its previous position.
        if (selectedPosition == position) {
            holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
            convertView.setBackgroundColor(GlobalUIConfig.highlightColor);
        } else {
            holder.name.setTextColor(GlobalUIConfig.normalTextColor);
            convertView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.transparent));
        }


        // A new listener is attached on every bind, so the captured position always matches the
        // row's current data rather than the position the row was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(position);
                }
            }
        });

        return convertView;
    }

    public final class ViewHolder {
        public ImageView level;
        public TextView name;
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


    /**
     * Receives the adapter position of a tapped row; selection and redraw are left to the
     * implementer.
     */
    public interface IOnItemClickedListener {
        void onItemClicked(int position);
    }

    /**
     * ItemClicked listener
     *
     * @param listener
     */
    public void setOnItemClickedListener(IOnItemClickedListener listener) {
        itemClickListener = listener;
    }

}
