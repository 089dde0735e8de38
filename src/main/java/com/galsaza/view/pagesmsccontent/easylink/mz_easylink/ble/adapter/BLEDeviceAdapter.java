/*
 * Binds a list of scanned BLE devices to rows that show the device name and a check icon, and
 * turns row taps into a single-choice selection. The constructor keeps the list it is given, and
 * getDevices returns that same list, so callers that change it must call notifyDataSetChanged for
 * the rows to update. A tap clears the connected flag on every row tapped before, sets it on the
 * tapped row, redraws the list and then hands the entity to the registered OnBleItemClickListener.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.entity.BLEDeviceEntity;

import config.AppConfig;

import java.util.ArrayList;

public class BLEDeviceAdapter extends BaseAdapter {
    private Context              context;
    /**
     * Every position tapped so far. Each tap adds one, and the click handler walks all of them to
     * clear their connected flag, so only the latest tap keeps its icon.
     */
    private ArrayList<Integer>   selectedPositions = new ArrayList<>();
    private ArrayList<BLEDeviceEntity>            devices           = new ArrayList<>();
    private OnBleItemClickListener onItemClickListener;

    public ArrayList<BLEDeviceEntity> getDevices() {
        return devices;
    }

    public BLEDeviceAdapter(Context context, ArrayList<BLEDeviceEntity> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A new row is inflated once and its views are cached in a ViewHolder stored as the tag,
        // so a reused row skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ble_list_item, null);
            // When AppConfig.f is true, the second layout replaces the first, so both layouts must
            // contain tv_name and iv_choose_ble.
            if (AppConfig.f) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ble_list_item_zolo, null);
            }
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.chooseIcon = (ImageView) convertView.findViewById(R.id.iv_choose_ble);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BLEDeviceEntity entity = devices.get(position);
        BluetoothDevice bleDevice = entity.getDevice();
        holder.nameView.setText(bleDevice.getName());
        // A null or empty name is overwritten with a placeholder label.
        if (TextUtils.isEmpty(bleDevice.getName())) {
            holder.nameView.setText("UNKNOWN NAME");
        }
        // INVISIBLE rather than GONE, so the row keeps the icon's space whether or not it is
        // shown.
        if (entity.isConnected()) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.INVISIBLE);
        }
        // The listener is attached on every bind because a reused row must capture the current
        // position and entity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: tap row 0, then row 2. The second tap clears row 0, sets row 2 and
                // records 2, so only row 2 shows the icon after the redraw.
                for (int i = 0; i < selectedPositions.size(); i++) {
                    devices.get(selectedPositions.get(i)).setConnected(false);
                }
                entity.setConnected(true);
                selectedPositions.add(position);
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(entity);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView chooseIcon;
        TextView  nameView;
    }

    public void setOnBleItemClickListener(OnBleItemClickListener onBLEItemClickListener) {
        this.onItemClickListener = onBLEItemClickListener;
    }

    public interface OnBleItemClickListener {
        void onItemClick(BLEDeviceEntity entity);
    }
}
