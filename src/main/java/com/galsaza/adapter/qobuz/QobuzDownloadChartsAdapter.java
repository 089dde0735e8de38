/*
 * Turns chart entries into numbered rows, with the rank derived from the list position. Each row
 * shows title2 as the title, url as the description, a HI-RES label when isFeatured is set, slug
 * as extra info when present, and an image loaded from the genre2 value. Row taps go to one
 * optional listener by position, and setItems replaces the list wholesale.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class QobuzDownloadChartsAdapter extends QobuzBaseAdapter {

    private Context context = null;
    /**
     * Held by reference; null makes getCount report zero rows.
     */
    private List<QobuzBaseItem> items = new ArrayList<>();

    private Fragment fragment = null;

    public QobuzDownloadChartsAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<QobuzBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the chart entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;

        // The holder is stored in the view tag on inflation and read back when a row is reused, so
        // everything below is set again on each bind.
        if (null == convertView) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_download_charts, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleText = (TextView) convertView.findViewById(R.id.vtitle);
            holder.numberText = (TextView) convertView.findViewById(R.id.vnum);
            holder.descText = (TextView) convertView.findViewById(R.id.vdesc);
            holder.hiResText = (TextView) convertView.findViewById(R.id.vinfo1);
            holder.infoText = (TextView) convertView.findViewById(R.id.vinfo2);

            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // Every element must be a QobuzDownloadChartsItem, or the cast throws.
        QobuzDownloadChartsItem item = (QobuzDownloadChartsItem) items.get(position);

        // Ranks are 1-based: position 0 shows "1".
        String num = (position + 1) + "";
        // Ranks above 999 are cut to their first digit plus "..."; for example, position 1233
        // gives "1234", which shows as "1...".
        if (position + 1 > 999) {
            num = (position + 1) + "";
            char c = num.charAt(0);
            num = c + "...";
        }

        holder.numberText.setText(num);
        holder.titleText.setText(item.title2);

        // Colours are set on every bind, so reused rows pick up the current global colours.
        holder.numberText.setTextColor(GlobalUIConfig.secondaryTextColor);
        holder.titleText.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.hiResText.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.infoText.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.descText.setTextColor(GlobalUIConfig.secondaryTextColor);

        // The item's url field is shown as the description text.
        holder.descText.setText(item.url);

        if (item.isFeatured) {
            holder.hiResText.setVisibility(View.VISIBLE);
            // The text is looked up by the key "HI-RES" and then upper-cased.
            holder.hiResText.setText(SkinResourcesUtils.resolveString("HI-RES").toUpperCase());
        } else {
            // Hiding and clearing the label stops a reused row from showing the previous entry's
            // label.
            holder.hiResText.setVisibility(View.GONE);
            holder.hiResText.setText("");
        }

        // A null slug hides the info view.
        if (item.slug != null) {
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoText.setText(item.slug);
        } else {
            holder.infoText.setVisibility(View.GONE);
        }

        // Rebound on each bind so the position captured for the click matches this use of the row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickedListener != null) {
                    itemClickedListener.onItemClicked(position);
                }
            }
        });

        // The genre2 value is passed as the image URL.
        loadImage(fragment, holder.icon, item.genre2);



        return convertView;
    }

    /**
     * Null until the setter is called; taps are ignored until then.
     */
    IOnItemClickedListener itemClickedListener = null;

    public void setOnItemClickedListener(IOnItemClickedListener listener) {
        this.itemClickedListener = listener;
    }

    public interface IOnItemClickedListener {
        void onItemClicked(int position);
    }

    /**
     * Caches the row's child views for reuse.
     */
    public class HolderView {
        public View rootView = null;
        public ImageView icon = null;
        public TextView titleText = null;
        public TextView numberText = null;
        public TextView descText = null;
        public ImageView badgeIcon = null;
        public TextView hiResText = null;
        public TextView infoText = null;
    }
}
