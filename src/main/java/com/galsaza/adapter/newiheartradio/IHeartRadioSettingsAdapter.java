/*
 * Feeds a settings list with two kinds of rows, picked per position from each item's type field.
 * Type 0 inflates a group heading that has only a title, and type 1 inflates a setting row with
 * title, value text and a more icon. setItems swaps the list and redraws. getView inflates or
 * reuses a row, caches its child views in a Holder stored as the view tag, then binds text and
 * colours for that type. updateExplicitContent edits matching items in place without notifying the
 * list, so a caller must trigger a refresh to see the new value.
 */
package com.galsaza.adapter.newiheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NSettingsItem;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioSettingsAdapter extends BaseAdapter {

    private Context context;


    public IHeartRadioSettingsAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<NSettingsItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    List<NSettingsItem> items;

    @Override
    public int getCount() {
        // A null list counts as zero rows, so nothing is drawn until setItems supplies data.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type goes straight to ListView recycling, which needs it to lie in 0 to
        // getViewTypeCount() - 1; any other type value breaks view reuse.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // two types: 0 is a group title, 1 is a setting item
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches child views so reused rows skip findViewById; for group rows message and moreIcon
     * stay null, because that layout has only a title.
     */
    class Holder {
        public TextView title;
        public TextView message;
        public ImageView moreIcon;
        public View root;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        NSettingsItem item = items.get(position);
        // Reusing convertView works because ListView only passes back a view of the same type, so
        // its tag holds a Holder filled for this row's layout.
        if (convertView == null) {
            holder = new Holder();
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.iheartradio_setting_group_layout, null);
                holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            } else if (getItemViewType(position) == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.iheartradio_setting_item_layout, null);
                convertView.setBackgroundResource(R.drawable.select_libg);
                holder.title = (TextView) convertView.findViewById(R.id.vtitle);
                holder.message = (TextView) convertView.findViewById(R.id.vmessage);
                holder.moreIcon = (ImageView) convertView.findViewById(R.id.vmore);
            }
            holder.root = convertView;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Binding follows the same type value that chose the layout, so each bind method touches
        // only the views that layout has.
        switch (getItemViewType(position)) {
            case 0: {
                bindGroupItem(item, holder);
            }
            break;
            case 1: {
                bindItem(item, holder);
            }
            break;
        }
        return convertView;
    }

    private void bindGroupItem(NSettingsItem item, Holder holder) {
        // A null label is shown as empty text rather than leaving the previous row's text on a
        // recycled view.
        holder.title.setText(item.label == null ? "" : item.label);
        holder.title.setTextColor(IHeartRadioUIConfig.textColor);
    }

    private void bindItem(NSettingsItem item, Holder holder) {
        holder.title.setText(item.label == null ? "" : item.label);
        holder.message.setText(item.value == null ? "" : item.value);
        holder.message.setTextColor(IHeartRadioUIConfig.subTextColor);
        holder.title.setTextColor(IHeartRadioUIConfig.textColor);
    }


    // Updates the value shown on the explicit content setting row
    public void updateExplicitContent(String status) {
        String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Explicit_Content");
        for (int i = 0; i < items.size(); i++) {
            // Rows are matched by their displayed, localized label, and every row with that label
            // is updated, not just the first.
            if (items.get(i).label.equals(title)) {
                // Only the model changes here; the new value appears the next time getView binds
                // this row.
                items.get(i).value = status;
            }
        }
    }


}
