/*
 * Binds a numbered list of QobuzSelectedByQobuzItem entries to clickable rows. Each row shows a
 * rank number, a title, a description, an optional badge, optional extra text and an image.
 * setItems supplies the list, and getView fills rows through a HolderView cached in the row's tag.
 * A click reports the row's position to the listener set with setOnItemClickedListener.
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
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzSelectedByQobuzAdapter extends QobuzBaseAdapter {
    private Context context = null;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    private Fragment fragment = null;
    /**
     * Click callback; while it is null, clicks are ignored.
     */
    IOnItemClickedListener listener = null;

    public QobuzSelectedByQobuzAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<QobuzBaseItem> tList) {
        // Stores the caller's list reference; a null list reads as zero rows.
        items = tList;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_selectedbyqobuz, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.number = (TextView) convertView.findViewById(R.id.vnum);
            holder.desc = (TextView) convertView.findViewById(R.id.vdesc);
            holder.info1 = (TextView) convertView.findViewById(R.id.vinfo1);
            holder.info2 = (TextView) convertView.findViewById(R.id.vinfo2);

            // The root is kept so that a click listener can be attached to it on every bind.
            holder.root = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Entries must be QobuzSelectedByQobuzItem instances, or the cast throws.
        QobuzSelectedByQobuzItem item = (QobuzSelectedByQobuzItem) items.get(position);
        // The rank is position + 1. Ranks above 999 collapse to their first digit plus "...", so
        // position 998 shows "999", position 999 (rank 1000) shows "1...", and rank 2345 shows
        // "2...".
        String number = "" + (position + 1);
        if (position + 1 > 999) {
            number = String.valueOf(position + 1).charAt(0) + "";
            number += "...";
        }

        holder.number.setText(number);
        holder.title.setText(item.title3);
        holder.desc.setText(item.url);

        // isFeatured controls the badge, whose text is the upper-cased HI-RES resource string; the
        // other branch hides the badge and clears its text.
        if (item.isFeatured) {
            holder.info1.setVisibility(View.VISIBLE);
            holder.info1.setText(SkinResourcesUtils.resolveString("HI-RES").toUpperCase());
        } else {
            holder.info1.setVisibility(View.GONE);
            holder.info1.setText("");
        }

        // A null slug hides info2, and any non-null slug, even an empty one, is shown as given.
        if (item.slug != null) {
            holder.info2.setVisibility(View.VISIBLE);
            holder.info2.setText(item.slug);
        } else {
            holder.info2.setVisibility(View.GONE);
        }
        // Recreated on every bind to capture this row's position; the listener field is read at
        // click time.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(position);
                }
            }

        });
        // The image URL is taken from the item's genre3 field and loaded through the inherited
        // loadImage.
        loadImage(this.fragment, holder.icon, item.genre3);
        return convertView;
    }

    public class HolderView {
        public View root = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView number = null;
        public TextView desc = null;
        public ImageView placeholderIcon = null;
        public TextView info1 = null;
        public TextView info2 = null;
    }

    public void setOnItemClickedListener(IOnItemClickedListener lis) {
        listener = lis;
    }

    public interface IOnItemClickedListener {
        public void onItemClicked(int position);
    }

}
