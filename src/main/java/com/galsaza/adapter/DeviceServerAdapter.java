/*
 * Adapts a list of UPnP devices to one title row each. setDevices swaps in a new list and
 * refreshes immediately, and each bind resets the title color before setting the name.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.Device;

/**
 * Lists devices by the name read from d.getDetails().getFriendlyName().
 */
public class DeviceServerAdapter extends BaseAdapter {

    /**
     * Starts empty; setDevices may replace it with null, which getCount treats as no rows.
     */
    List<Device> devices = new ArrayList<Device>();
    Context context;

    public DeviceServerAdapter(Context context) {
        this.context = context;
    }

    /**
     * set Devices and refresh the list.
     */
    public void setDevices(List<Device> d) {
        // Keeps the caller's list itself, so later changes to it appear on the next refresh.
        this.devices = d;
        this.notifyDataSetChanged();
    }

    /**
     * get devices.
     */
    public List<Device> getDevices() {

        return devices;
    }



    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed; callers read the device from getDevices by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerHolderView holder = null;

        // Holder pattern: the title view is looked up once per inflated row.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_server_view, null);

            holder = new ServerHolderView();
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(holder);
        } else {
            holder = (ServerHolderView) convertView.getTag();
        }

        // Reset on each bind so a reused row gets the normal color.
        holder.titleView.setTextColor(GlobalUIConfig.textColorNormal);

        Device d = devices.get(position);
        holder.titleView.setText(d.getDetails().getFriendlyName());

        return convertView;
    }

    private class ServerHolderView {

        TextView titleView;

    }
}
