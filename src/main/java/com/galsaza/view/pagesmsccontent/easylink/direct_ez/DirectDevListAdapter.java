/*
 * Adapts a list of Wi-Fi scan results to rows, each showing a skinned icon, the network's SSID and
 * a themed add button. getView recycles rows through a HolderView kept in the row's tag, and it
 * rebinds text, drawables and click handlers for the current position. Clicks on the add button or
 * on the whole row are passed with the row's position to the IOnItemListener set through
 * setOnItemListener; when no listener is set, clicks do nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class DirectDevListAdapter extends BaseAdapter {

    /**
     * Read when a click happens, so a listener set after rows are bound still receives their
     * clicks.
     */
    private IOnItemListener listener;

    public class HolderView {
        RelativeLayout itemLayout;
        public ImageView icon;
        public TextView nameView;
        public TextView addView;
    }

    List<ScanResult> scanResults = new ArrayList<>();

    private Context context;

    public DirectDevListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list without notifying the view, so the rows change only after
     * notifyDataSetChanged is called.
     */
    public void setScanResults(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setScanResults(null) shows no rows.
        return scanResults == null ? 0 : scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ScanResult at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_your_device, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relayout_item);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.addView = (TextView) convertView.findViewById(R.id.tv_add);

            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        ScanResult scanResult = scanResults.get(position);

        // The icon and button drawables are built again on every bind rather than cached in the
        // holder.
        Drawable bgSpeaker = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,"setup_001");
        holder.icon.setBackground(bgSpeaker);

        FontUtil.setTextWithStyle(holder.nameView, scanResult.SSID, 0);
        holder.nameView.setTextColor(GlobalUIConfig.textColor);

        Drawable bgAdd = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(SkinResourcesUtils.createStateListDrawable(context.getResources().getDrawable(R.drawable.setup_003_default), context.getResources().getDrawable(R.drawable.setup_003_highlighted))),
                SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonHighlightColor));
        holder.addView.setBackground(bgAdd);

        String strAdd = "+"+ SkinResourcesUtils.resolveString("adddevice_Add");
        FontUtil.setTextWithStyle(holder.addView, strAdd, 0);
        ColorStateList colorList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonHighlightColor);
        holder.addView.setTextColor(colorList);
        // Both click listeners are replaced on each bind, so a recycled row reports its current
        // position and not the one it was first bound to.
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick(position);
                }
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemListener(IOnItemListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the adapter position: onAddClick comes from the add button and
     * onItemClick from the row layout.
     */
    public interface IOnItemListener {
        void onAddClick(int position);

        void onItemClick(int position);
    }
}
