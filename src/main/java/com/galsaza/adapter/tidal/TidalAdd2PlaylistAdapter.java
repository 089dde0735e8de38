/*
 * Binds playlist entries to rows, each showing a title, a track-count line, a fixed "created by
 * me" caption and a cover loaded from the item's image URL. The list is taken by reference through
 * setItems. Rows are recycled through a holder kept in the view tag.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class TidalAdd2PlaylistAdapter extends ImageLoader_BaseAdapter {
    private Context context = null;
    private Resources resources = null;
    /**
     * Null is allowed and counts as an empty list.
     */
    private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();

    public TidalAdd2PlaylistAdapter(Context c) {
        context = c;
        resources = WAApplication.instance.getResources();
    }

    public void setItems(List<TiDalTracksBaseItem> itemList) {
        items = itemList;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the playlist item.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tidal_playlist, null);
            // Only the empty holder is stored here; its fields are looked up again below on every
            // bind, for new and recycled rows alike.
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        TiDalTracksBaseItem item = items.get(position);
        RelativeLayout vbox1 = (RelativeLayout) convertView.findViewById(R.id.vbox1);
        // The first box is forced visible on every bind.
        vbox1.setVisibility(View.VISIBLE);
        holder.icon = (ImageView) convertView.findViewById(R.id.vicon1);
        holder.title = (TextView) convertView.findViewById(R.id.vtitle1);
        holder.description = (TextView) convertView.findViewById(R.id.vdescription1);
        holder.tracks = (TextView) convertView.findViewById(R.id.vtxt_tracks1);

        holder.title.setTextColor(GlobalUIConfig.textColor);
        holder.title.setText(item.title);
        // Example: a trackCount of 12 gives "12 " followed by the lowercased localized tracks
        // label.
        holder.tracks.setText(item.trackCount + " " + SkinResourcesUtils.resolveString("tidal_Tracks").toLowerCase());
        holder.description.setText(SkinResourcesUtils.resolveString("tidal_Created_by_me"));
        // This default cover shows at once; the Glide load below then replaces it, using its own
        // placeholder and error image.
        holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_012);


        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.icon, item.imageUrl, config, null);

        return convertView;
    }

    /**
     * Holds the row's child views. They are filled on each bind rather than when the row is
     * inflated.
     */
    static class HolderView {
        public TextView title = null;
        public ImageView icon = null;
        public TextView tracks = null;
        public TextView description = null;
    }

}
