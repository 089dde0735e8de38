/*
 * Keeps a newest-first list of text entries for a RecyclerView and shows each entry as a label and
 * a description. Callers add entries through addItem. Each entry is split on '#': the first part
 * fills the label and the second fills the description.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试界面
 */
public class DevOnOfflineUnitAdapter extends RecyclerView.Adapter {

    /**
     * Backing list; index 0 always holds the most recent entry.
     */
    private List<String> items = new ArrayList<String>();

    private Context context;

    public DevOnOfflineUnitAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty text is ignored. Otherwise the entry is inserted at the top and only that
     * position is announced, so the list animates one insertion rather than refreshing in full.
     */
    public void addItem(String text) {
        if (!StringUtils.isEmpty(text)) {
            if (items == null)
                items = new ArrayList<String>();

            items.add(0, text);
            this.notifyItemInserted(0);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HolderView createHolder(ViewGroup parent, int viewType) {
        // Rows use item_onoff_line_info, which must contain the two view ids looked up in
        // HolderView.
        View layout = LayoutInflater.from(context).inflate(R.layout.item_onoff_line_info, parent, false);
        HolderView vh = new HolderView(layout);
        return vh;
    }

    public void bindHolder(HolderView holder, int position) {
        String addr = items.get(position);
        if (!StringUtils.isEmpty(addr)) {
            // For example, "online -> host#time: now" gives the label "online -> host" and the
            // description "time: now"; any parts after the second are not shown.
            String[] strs = addr.split("#");
            if (strs != null && strs.length != 0) {
                int index = 0;
                for (String info : strs) {
                    if (index == 0) {
                        holder.labelText.setText(strs[0]);
                    } else if (index == 1) {
                        holder.descText.setText(strs[1]);
                    }

                    index++;
                }
            }
        }
    }

    public class HolderView extends RecyclerView.ViewHolder {
        TextView labelText;
        TextView descText;

        public HolderView(View itemView) {
            super(itemView);
            descText = (TextView) itemView.findViewById(R.id.tv_desc1);
            labelText = (TextView) itemView.findViewById(R.id.tv_info_label);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HolderView) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
