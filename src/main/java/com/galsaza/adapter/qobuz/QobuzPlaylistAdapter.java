/*
 * Binds a list of playlist items to list rows that show a name, an owner line, a description, a
 * formatted update date and up to four cover images. The host supplies the list through setItems,
 * and the list widget then calls getCount and getView. getView inflates a row only when no
 * recycled row is offered and caches that row's child views in a HolderView stored as the row's
 * tag, so recycled rows skip the lookups. Images load through the inherited loadImage, bound to
 * the fragment passed at construction.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.Time2StringFormat;

import java.util.ArrayList;
import java.util.List;

public class QobuzPlaylistAdapter extends QobuzBaseAdapter {
    /**
     * Context used to inflate rows and to reach the resources that the date formatting needs.
     */
    private Context context = null;
    /**
     * Starts as an empty list, so getCount returns 0 until setItems is called.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    /**
     * Fragment handed to loadImage with every image request.
     */
    private Fragment fragment = null;

    public QobuzPlaylistAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<QobuzBaseItem> tList) {
        // Keeps the caller's list reference itself, so later changes to that list show up on the
        // next redraw; a null list is accepted and reads as zero rows.
        items = tList;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the item at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once and stored in the holder.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_playlist, null);
            holder.icon1 = (ImageView) convertView.findViewById(R.id.vicon1);
            holder.icon2 = (ImageView) convertView.findViewById(R.id.vicon2);
            holder.icon3 = (ImageView) convertView.findViewById(R.id.vicon3);
            holder.icon4 = (ImageView) convertView.findViewById(R.id.vicon4);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.desc = (TextView) convertView.findViewById(R.id.vdesc);
            holder.text1 = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.text2 = (TextView) convertView.findViewById(R.id.vtxt2);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the HolderView that was set as its tag when it was first
            // inflated.
            holder = (HolderView) convertView.getTag();
        }
        // Each entry must be a QobuzPlaylistItem; any other QobuzBaseItem subtype throws
        // ClassCastException at this cast.
        QobuzPlaylistItem item = (QobuzPlaylistItem) items.get(position);
        holder.title.setText(item.name);
        holder.desc.setText("By " + item.ownerName);
        holder.text1.setText(item.description);
        // Without an updatedAt value the date text is cleared, so a recycled row does not keep the
        // previous row's date.
        if (!StringUtils.isEmpty(item.updatedAt)) {
            holder.text2.setText(Time2StringFormat.formatDate(item.updatedAt, context.getResources()));
        } else {
            holder.text2.setText("");
        }
        // All four image slots are hidden first because a recycled row may still show images from
        // its previous item; the loop below makes visible again only the slots that get a
        // non-empty URL.
        holder.icon1.setVisibility(View.GONE);
        holder.icon2.setVisibility(View.GONE);
        holder.icon3.setVisibility(View.GONE);
        holder.icon4.setVisibility(View.GONE);
        if (item.imageLargeUrls != null) {
            // Slots past the array's length stay hidden.
            for (int i = 0; i < item.imageLargeUrls.length; i++) {
                String url = item.imageLargeUrls[i];
                // Index i selects the slot, 0 for icon1 through 3 for icon4, and entries past
                // index 3 are skipped. For example, the URLs {a, "", c} show icon1 and icon3,
                // while icon2 and icon4 stay hidden.
                if (i == 0) {
                    if (StringUtils.isEmpty(url)) {
                        holder.icon1.setVisibility(View.GONE);
                    } else {
                        holder.icon1.setVisibility(View.VISIBLE);
                        loadImage(this.fragment, holder.icon1, url);
                    }
                } else if (i == 1) {
                    if (StringUtils.isEmpty(url)) {
                        holder.icon2.setVisibility(View.GONE);
                    } else {
                        holder.icon2.setVisibility(View.VISIBLE);
                        loadImage(this.fragment, holder.icon2, url);
                    }
                } else if (i == 2) {
                    if (StringUtils.isEmpty(url)) {
                        holder.icon3.setVisibility(View.GONE);
                    } else {
                        holder.icon3.setVisibility(View.VISIBLE);
                        loadImage(this.fragment, holder.icon3, url);
                    }
                } else if (i == 3) {
                    if (StringUtils.isEmpty(url)) {
                        holder.icon4.setVisibility(View.GONE);
                    } else {
                        holder.icon4.setVisibility(View.VISIBLE);
                        loadImage(this.fragment, holder.icon4, url);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views so that binding a recycled row needs no findViewById calls.
     */
    public class HolderView {
        public ImageView icon1 = null;
        public ImageView icon2 = null;
        public ImageView icon3 = null;
        public ImageView icon4 = null;
        public TextView title = null;
        public TextView desc = null;
        public ImageView placeholderIcon = null;
        public TextView text1 = null;
        public TextView text2 = null;
    }

}
