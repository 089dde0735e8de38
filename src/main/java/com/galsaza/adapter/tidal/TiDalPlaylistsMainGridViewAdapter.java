/*
 * Fills a grid of square TIDAL tiles from main items, optionally capped at a fixed number. Each
 * tile shows the item's id in white as its title and loads its picture using the item's subtitle
 * string as the image source. setItems replaces the list, getCount applies the cap, and getView
 * binds recycled tiles.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TiDalPlaylistsMainGridViewAdapter extends ImageLoader_BaseAdapter {
    private Context context = null;
    private Resources resources = null;
    private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
    private String title = "";
    /**
     * -1 disables the cap. Other values bound getCount.
     */
    private int limit = -1;

    /**
     * 初始化TiDal Playlists GridView Adapter
     */
    public TiDalPlaylistsMainGridViewAdapter(Context context, String title, int limit) {
        super();
        this.context = context;
        this.title = title;
        this.limit = limit;
        this.resources = WAApplication.instance.getResources();
    }

    /**
     * 设置TiDalMainBaseItem列表
     */
    public void setItems(List<TiDalMainBaseItem> items) {
        // Stores the given list as is, without notifying the grid. A null list gives a count of 0.
        this.items = items;
    }

    @Override
    public int getCount() {
        if (this.limit == -1) {
            return this.items == null ? 0 : this.items.size();
        } else {
            // The count is the smaller of size and limit. For example, 3 items with limit 8 gives
            // 3, and 20 items with limit 8 gives 8, so only the first 8 are shown.
            return this.items == null ? 0 : this.items.size() >= this.limit ? this.limit : this.items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the item.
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
            // Inflated once per tile view, with its views cached in the holder kept as the tag.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_tidal_gridview_square, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        TiDalMainBaseItem item = this.items.get(position);

        holder.title.setTextColor(this.context.getResources().getColor(R.color.white));
        holder.title.setText(item.id);
        // Default art goes in first, so a recycled tile does not keep the old picture while
        // loading.
        holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);

        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                .setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        // The subtitle string is passed as the image source. The load keeps memory caching,
        // decodes a bitmap and caches on disk with SOURCE, with the default art as placeholder and
        // error image.
        GlideMgtUtil.loadStringRes(this.context, holder.icon, item.subtitle, config, null);

        return convertView;
    }

    static class HolderView {
        public TextView title = null;
        public ImageView icon = null;
        public TextView description = null;
    }

}
