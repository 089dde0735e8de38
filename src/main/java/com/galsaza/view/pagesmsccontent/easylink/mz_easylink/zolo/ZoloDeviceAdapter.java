/*
 * ListView adapter over a list of ZoloDeviceItem entries, where each row is a
 * ZoloDeviceCheckedView. When a row reports that it is checked, the adapter forwards that row's
 * position to the one GetCheckedStatusListener set on it.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class ZoloDeviceAdapter extends BaseAdapter
{
    /**
     * The constructor replaces this with the caller's list, keeping a reference rather than a
     * copy, so that list must not be null.
     */
    private List<ZoloDeviceItem> devices = new ArrayList<>();
    private GetCheckedStatusListener listener;
    private Context context;

    public ZoloDeviceAdapter(List<ZoloDeviceItem> list, Context context)
    {
        super();
        this.devices = list;
        this.context = context;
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
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are created once; the row's data is bound on every call so that a recycled
        // convertView shows the current row.
        if (convertView == null) {
            ZoloDeviceCheckedView checkedView = new ZoloDeviceCheckedView(context);
            checkedView.setCheckedImg(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_selectspeaker_check"));
            checkedView.setCheckedListener(new ZoloDeviceCheckedView.CheckedListener() {
                @Override
                public void onChecked(int pos) {
                    // The listener field is read when a check happens, so setCheckedListener only
                    // has to be called before the first row is checked.
                    listener.onItemChecked(pos);
                }
            });
            convertView = checkedView;
        }
        ZoloDeviceCheckedView checkedView = (ZoloDeviceCheckedView) convertView;
        checkedView.setDeviceNormalImg(devices.get(position).getNormalImage());
        checkedView.setDeviceCheckedImg(devices.get(position).getCheckedImage());
        checkedView.setDeviceName(devices.get(position).getName());
        // Updating pos on each bind means a recycled row reports the row it shows now.
        checkedView.setPos(position);

        return convertView;
    }

    public void setCheckedListener(GetCheckedStatusListener listener)
    {
        this.listener = listener;
    }

    public interface GetCheckedStatusListener
    {
        public void onItemChecked(int pos);
    }
}
