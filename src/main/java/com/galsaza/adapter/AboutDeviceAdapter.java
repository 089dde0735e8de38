package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.DeviceSettingItem;
import com.galsaza.utils.StringUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the speaker info page (AboutDeviceActivity). A row with position -1 is a section header
 * showing its value; any other row shows its label (value) and current setting (defaultValue).
 * viewType 1 adds an arrow (the row opens an editor), viewType 2 an update badge. Rows 14, 15, 18
 * and 21 carry a switch and row 19 a check box; their changes go to the matching listener.
 * Rows marked invisible keep their place, so list indexes still match getItems().
 */
public class AboutDeviceAdapter extends BaseAdapter {

    /**
     * Receives row 21's switch and item after the switch changes.
     */
    public interface PwdChangeListener {
        void onPwdChanged(Switch swi, boolean isChecked, DeviceSettingItem model);
    }

    /**
     * Called for both row 14 and row 15. model.position tells which one changed.
     */
    public interface OnHiddenSSIDChangeListener {
        void onHiddenSsidChanged(Switch swi, boolean isChecked, DeviceSettingItem model);
    }

    /**
     * Row 19 only. Here swi is the check box.
     */
    public interface OnSilenceUpgradeChangeListener {
        void onSilenceUpgradeChanged(CheckBox swi, boolean isChecked, DeviceSettingItem model);
    }

    private Context context;
    private List<DeviceSettingItem> items = new ArrayList<DeviceSettingItem>();
    private PwdChangeListener pwdChangeListener;
    private OnHiddenSSIDChangeListener hiddenSsidChangeListener;
    private OnSilenceUpgradeChangeListener silenceUpgradeChangeListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public AboutDeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null becomes an empty list so getCount never throws. The list is kept by reference, so later
     * edits to it need notifyDataSetChanged.
     */
    public void setItems(List<DeviceSettingItem> items) {
        this.items = items == null ? new ArrayList<DeviceSettingItem>() : items;
        notifyDataSetChanged();
    }

    public List<DeviceSettingItem> getItems() {
        return items;
    }

    public void setPwdChangeListener(PwdChangeListener listener) {
        this.pwdChangeListener = listener;
    }

    public void setHiddenSsidChangeListener(OnHiddenSSIDChangeListener listener) {
        this.hiddenSsidChangeListener = listener;
    }

    public void setSilenceUpgradeChangeListener(OnSilenceUpgradeChangeListener listener) {
        this.silenceUpgradeChangeListener = listener;
    }

    /** Listener of the auto-play switch (row 18). */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers cannot be clicked. Every other row can, even when it is marked
        // invisible.
        return items.get(position).position != -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // All rows share one layout. Each bind therefore sets the visibility of every part,
            // because a recycled view may have shown any kind of row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_about_device, null);
        }
        // final, so the listeners made below report the item this view was last bound to. A rebind
        // replaces them.
        final DeviceSettingItem item = items.get(position);
        TextView sectionView = (TextView) convertView.findViewById(R.id.vsection_title);
        View itemBox = convertView.findViewById(R.id.vitem_box);
        TextView nameView = (TextView) convertView.findViewById(R.id.vitem_name);
        TextView valueView = (TextView) convertView.findViewById(R.id.vitem_value);
        ImageView badgeView = (ImageView) convertView.findViewById(R.id.vitem_badge);
        ImageView arrowView = (ImageView) convertView.findViewById(R.id.vitem_arrow);
        final Switch switchView = (Switch) convertView.findViewById(R.id.vitem_switch);
        final CheckBox checkView = (CheckBox) convertView.findViewById(R.id.vitem_check);

        if (item.position == -1) {
            // An invisible header is GONE but stays in the list, so indexes still match
            // getItems().
            sectionView.setVisibility(item.visible ? View.VISIBLE : View.GONE);
            sectionView.setText(item.value);
            itemBox.setVisibility(View.GONE);
            return convertView;
        }
        // A recycled view may have been a header, so its section title is hidden again.
        sectionView.setVisibility(View.GONE);
        itemBox.setVisibility(item.visible ? View.VISIBLE : View.GONE);

        nameView.setText(item.value);
        nameView.setTextColor(GlobalUIConfig.textColor);
        // The Wi-Fi password row holds the psk; it is not shown in clear.
        if (item.position == 10) {
            // Any non-empty password shows six stars whatever its length. An empty one shows
            // nothing.
            valueView.setText(StringUtils.isEmpty(item.defaultValue) ? "" : "******");
        } else {
            valueView.setText(item.defaultValue);
        }
        arrowView.setVisibility(item.viewType == 1 ? View.VISIBLE : View.GONE);
        badgeView.setVisibility(item.viewType == 2 ? View.VISIBLE : View.GONE);

        // Listeners are cleared before the state is set, so binding a recycled row reports nothing.
        switchView.setOnCheckedChangeListener(null);
        checkView.setOnCheckedChangeListener(null);
        switchView.setVisibility(View.GONE);
        checkView.setVisibility(View.GONE);

        switch (item.position) {
            case 14: // hide the SSID: "1" is hidden
            case 15: // personal hotspot: strategy "0" is on
                switchView.setVisibility(View.VISIBLE);
                switchView.setChecked(item.position == 14 ? "1".equals(item.defaultValue) : "0".equals(item.defaultValue));
                // Both rows report through hiddenSsidChangeListener, and the item tells them
                // apart.
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (hiddenSsidChangeListener != null) {
                            hiddenSsidChangeListener.onHiddenSsidChanged(switchView, isChecked, item);
                        }
                    }
                });
                break;
            case 21: // password protection: secure mode "0" is off
                switchView.setVisibility(View.VISIBLE);
                // Only an empty value or "0" (spaces ignored) leaves the switch off. Any other
                // value, such as "2", turns it on.
                switchView.setChecked(!StringUtils.isEmpty(item.defaultValue) && !"0".equals(item.defaultValue.trim()));
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (pwdChangeListener != null) {
                            pwdChangeListener.onPwdChanged(switchView, isChecked, item);
                        }
                    }
                });
                break;
            case 18: // auto play
                switchView.setVisibility(View.VISIBLE);
                switchView.setChecked("1".equals(item.defaultValue));
                // This listener gets no item, only buttonView. A null listener means the change
                // reaches no one.
                switchView.setOnCheckedChangeListener(checkedChangeListener);
                break;
            case 19: // automatic (silent) upgrade
                // The check box takes the place of the value text.
                valueView.setText("");
                checkView.setVisibility(View.VISIBLE);
                checkView.setChecked("1".equals(item.defaultValue));
                checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (silenceUpgradeChangeListener != null) {
                            silenceUpgradeChangeListener.onSilenceUpgradeChanged(checkView, isChecked, item);
                        }
                    }
                });
                break;
            default:
                break;
        }
        // On every switch row the switch replaces the value text.
        if (switchView.getVisibility() == View.VISIBLE) {
            valueView.setText("");
        }
        return convertView;
    }
}
