/*
 * Binds QingTing main menu entries, and the mode sets the row style. In mode 0, live items become
 * disabled group headers and other items become normal title rows. Mode 1 shows every item as a
 * title row. getView reuses a cached HolderView and first resets visibility and the enabled state,
 * so a recycled header does not carry its look into a normal row.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.qingting.QingTingMainBaseItem;
import com.galsaza.model.qingting.QingTingStationMainItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class QingTingMainAdapter extends BaseAdapter {
    private List<QingTingMainBaseItem> items = new ArrayList<>();
    private Context context = null;
    /**
     * Mode 0 requires QingTingStationMainItem entries, and mode 1 accepts any
     * QingTingMainBaseItem. With other values only the reset is applied, and the text is not set.
     */
    private int mode = 0;

    public QingTingMainAdapter(Context mContext) {
        context = mContext;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(List<QingTingMainBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qingting_main, null);
            holderView.title = convertView.findViewById(R.id.vtitle);
            holderView.groupTitle = convertView.findViewById(R.id.vgrouptitle);
            holderView.layout = convertView.findViewById(R.id.id_layout);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        QingTingMainBaseItem item = items.get(position);
        // A recycled view may come from a header row, so the header view is hidden, the title is
        // shown and the row is re-enabled before any mode logic runs.
        holderView.groupTitle.setVisibility(View.GONE);
        holderView.title.setVisibility(View.VISIBLE);
        convertView.setEnabled(true);
        if (mode == 0) {
            QingTingStationMainItem qtitem = (QingTingStationMainItem) item;
            // A live item becomes a header: the group title on a secondaryColor background, with
            // the row view disabled.
            if (qtitem.isLive) {

                holderView.groupTitle.setVisibility(View.VISIBLE);
                holderView.title.setVisibility(View.GONE);
                holderView.groupTitle.setTextColor(GlobalUIConfig.textColor);
                holderView.layout.setBackgroundColor(GlobalUIConfig.secondaryColor);
                holderView.groupTitle.setText(item.mainTitle);
                convertView.setEnabled(false);
            } else {
                holderView.groupTitle.setVisibility(View.GONE);
                holderView.title.setVisibility(View.VISIBLE);
                holderView.title.setTextColor(GlobalUIConfig.textColor);
                // The background is set again here because a recycled header row leaves
                // secondaryColor on the layout.
                holderView.layout.setBackgroundColor(GlobalUIConfig.backgroundColor);
                holderView.title.setText(item.mainTitle);
                convertView.setEnabled(true);
            }
        } else {
            // Title visibility was already set by the reset above, so only the background, the
            // color and the text are set here.
            if (mode == 1) {
                holderView.groupTitle.setVisibility(View.GONE);
                holderView.title.setTextColor(GlobalUIConfig.textColor);
                holderView.layout.setBackgroundColor(GlobalUIConfig.backgroundColor);
                holderView.title.setText(item.mainTitle);
            }

        }
        return convertView;
    }

    /**
     * Holds a row's child views so that a reused row skips the lookups.
     */
    public static class HolderView {
        public TextView title = null;
        public TextView groupTitle = null;
        public RelativeLayout layout = null;
    }

}
