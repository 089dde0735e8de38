/*
 * Binds scanned Wi-Fi access points (ApScanItem) to list rows showing a decoded SSID, a
 * signal-level icon, an optional lock icon and a check mark. The row layout and icon set depend on
 * GlobalConstant.useNewWifiListUi and AppConfig.alternateListTheme. In the new UI, bindLockIcon
 * picks the lock visibility and the level icon. Otherwise getView picks open or locked level icons
 * from four rssi ranges. A row is marked selected either because its SSID matches selectedSsid or
 * because its index equals selectedPosition, and the active theme decides which of the two
 * controls the check mark and the text color.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteIntConverter;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class ApScanAdapter extends BaseAdapter {
    Context context;
    /**
     * Replaced, not copied, by setItems. getView reads it on each call, so call
     * notifyDataSetChanged after changing it.
     */
    List<ApScanItem> items = new ArrayList<ApScanItem>();
    /**
     * Kept hex-encoded like item.ssid. Both are decoded with hexToString before they are compared.
     */
    String selectedSsid = null;
    /**
     * -1 matches no row, so no position-based selection is drawn until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;// 选中的位置

    public ApScanAdapter(Context context) {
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
    public View getView(final int position, View arg1, ViewGroup arg2) {
        ViewHolder holder = null;
        if (arg1 == null) {
            holder = new ViewHolder();

            // alternateListTheme overrides the choice made by useNewWifiListUi. Like the holder
            // lookups, this only happens when a row is inflated.
            int layout = GlobalConstant.useNewWifiListUi ? R.layout.item_wifi_config_new_ui : R.layout.item_wifi_config_new;
            if (AppConfig.alternateListTheme)
                layout = R.layout.item_wifi_config_zolo;

            arg1 = LayoutInflater.from(context).inflate(layout, null);

            holder.levelIcon = (ImageView) arg1.findViewById(R.id.wifi_level);
            holder.nameView = (TextView) arg1.findViewById(R.id.wifi_name);
            holder.checkedIcon = (ImageView) arg1.findViewById(R.id.wifi_checked);
            holder.checkedIcon.setImageResource(R.drawable.icon_wifi_check);

            // lockIcon is only looked up for the new UI, and bindLockIcon is only called in that
            // mode, so it can dereference lockIcon.
            if (GlobalConstant.useNewWifiListUi) {
                holder.lockIcon = (ImageView) arg1.findViewById(R.id.iv_lock);
            }

            arg1.setTag(holder);
        } else {
            holder = (ViewHolder) arg1.getTag();
        }

        // Reset on every bind so a recycled row doesn't keep a previous highlight color. The theme
        // block below may override it.
        holder.nameView.setTextColor(GlobalUIConfig.listTextColor);
        ApScanItem item = items.get(position);
        if (item.encryption.equals("NONE")) {
            if (GlobalConstant.useNewWifiListUi) {
                bindLockIcon(item, holder, position);
            } else {
                // Four ranges split at 25, 60 and 90. For example, an rssi of 24 uses the _1 icon,
                // 59 uses _2, 70 uses _3 and 90 or more uses _4.
                if (item.rssi < 25) {
                    holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_1);
                } else if (item.rssi < 60)
                    holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_2);
                else if (item.rssi < 90)
                    holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_3);
                else
                    holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_4);
            }
        } else {
            if (GlobalConstant.useNewWifiListUi) {
                bindLockIcon(item, holder, position);
            } else {
                if (item.rssi < 25) {
                    holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_1);
                } else if (item.rssi < 60)
                    holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_2);
                else if (item.rssi < 90)
                    holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_3);
                else
                    holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_4);
            }
        }
        holder.nameView.setText(ByteIntConverter.hexToString(item.ssid));

        holder.levelIcon.setVisibility(View.VISIBLE);
        holder.checkedIcon.setVisibility(View.INVISIBLE);

        // Quotes are stripped from both names, so a quoted and an unquoted form of the same SSID
        // still match and show the check mark.
        String selected = ByteIntConverter.hexToString(selectedSsid);
        String ssid = ByteIntConverter.hexToString(item.ssid);
        if (WAApplication.stripQuotes(selected).equals(WAApplication.stripQuotes(ssid))) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        }

        int selWh = context.getResources().getColor(R.color.white);
        int unselWh = GlobalUIConfig.textColor;
        // alternateListTheme swaps the check and lock images for skin "checked" variants on the
        // selected position. alternateTextTheme changes only the text color.
        if (AppConfig.alternateListTheme) {
            if (position == selectedPosition) {
                holder.nameView.setTextColor(GlobalUIConfig.highlightTextColor);
                Drawable dw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_wifi_check_checked");
                holder.checkedIcon.setImageDrawable(dw);
                if (holder.lockIcon != null) {
                    dw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_011_an_checked");
                    holder.lockIcon.setImageDrawable(dw);
                }
            } else {
                holder.nameView.setTextColor(GlobalUIConfig.textColor);
                holder.checkedIcon.setImageResource(R.drawable.icon_wifi_check_pressed);
                if (holder.lockIcon != null) {
                    holder.lockIcon.setImageResource(R.drawable.deviceaddflow_selectwifi_011_an);
                }
            }
        } else if (AppConfig.alternateTextTheme) {
            if (position == selectedPosition) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.nameView.setTextColor(GlobalUIConfig.listTextColor);
            }
        } else {
            // In the default theme the check mark's visibility is decided by position alone,
            // overriding the SSID match made above.
            if (position == selectedPosition) {
                holder.nameView.setTextColor(selWh);
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTextColor(unselWh);
                holder.checkedIcon.setVisibility(View.INVISIBLE);
            }
        }

        return arg1;
    }

    /**
     * Sets lock visibility from the encryption field and resets the lock image. It then chooses a
     * level icon from the same rssi ranges as getView, using the skin's checked variants for the
     * selected row under alternateListTheme.
     */
    private void bindLockIcon(ApScanItem item, ViewHolder holder, int position) {
        int iconWifiIcon = -1;
        if (item.encryption.equals("NONE")) {
            holder.lockIcon.setVisibility(View.GONE);
        } else {
            holder.lockIcon.setVisibility(View.VISIBLE);
        }

        if (holder.lockIcon != null) {
            holder.lockIcon.setImageResource(R.drawable.deviceaddflow_selectwifi_011_an);
        }

        if (item.rssi < 25) {
            iconWifiIcon = R.drawable.deviceaddflow_selectwifi_015_an;
        } else if (item.rssi < 60) {
            iconWifiIcon = R.drawable.deviceaddflow_selectwifi_014_an;
        } else if (item.rssi < 90) {
            iconWifiIcon = R.drawable.deviceaddflow_selectwifi_013_an;
        } else {
            iconWifiIcon = R.drawable.deviceaddflow_selectwifi_012_an;
        }

        // The checked drawables are looked up by name in the skin. If the lookup returns null, the
        // level icon keeps whatever image it already had.
        if (AppConfig.alternateListTheme && position == selectedPosition) {
            Drawable dw = null;
            if (item.rssi < 25) {
                dw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_015_an_checked");
            } else if (item.rssi < 60) {
                dw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_014_an_checked");
            } else if (item.rssi < 90) {
                dw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_013_an_checked");
            } else {
                dw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_012_an_checked");
            }

            if (dw != null)
                holder.levelIcon.setImageDrawable(dw);
        } else {
            if (iconWifiIcon != -1) {
                holder.levelIcon.setImageResource(iconWifiIcon);
            }
        }
    }

    public List<ApScanItem> getItems() {
        return items;
    }

    public void setItems(List<ApScanItem> items) {
        this.items = items;
    }

    public void setSelectedSsid(String selectedSsid) {
        this.selectedSsid = selectedSsid;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public final class ViewHolder {
        public ImageView levelIcon;
        public TextView nameView;
        public ImageView checkedIcon;
        public ImageView lockIcon;
    }
}
