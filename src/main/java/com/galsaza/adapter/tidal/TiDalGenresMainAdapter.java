/*
 * Fills a grid with TiDal genre tiles, each showing the item's id as a white caption and an image
 * loaded from the URL in its subtitle field. The constructor fixes a tile cap. setItems swaps the
 * list without notifying observers, so a refresh needs a separate notifyDataSetChanged call.
 * getItem and getItemId both return the position itself rather than the item.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TiDalGenresMainAdapter extends ImageLoader_BaseAdapter {

    private Context context = null;
    private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
    /**
     * Set only by the constructor; -1 shows every item, and any other value caps the tile count.
     */
    private int maxCount = -1;

    public TiDalGenresMainAdapter(Context context, String id, int count) {
        super();
        this.context = context;
        this.maxCount = count;
    }

    public void setItems(List<TiDalMainBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        int c = 0;
        // For example 10 items with a cap of 6 give 6 tiles, 4 items give 4, and a cap of 0 gives
        // none.
        if (maxCount == -1) {
            c = items == null ? 0 : items.size();
        } else {
            if (items != null)
                c = items.size() >= maxCount ? maxCount : items.size();
        }
        return c;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        HolderView holder = null;
        if (view == null) {
            holder = new HolderView();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_tidal_gridview_rectangle, null);
            holder.iconView = (ImageView) view.findViewById(R.id.vicon);
            holder.titleText = (TextView) view.findViewById(R.id.vtitle);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }

        TiDalMainBaseItem item = items.get(i);
        // Set on each bind, so every tile caption is white whatever the theme colors are.
        holder.titleText.setTextColor(context.getResources().getColor(
                R.color.white));
        holder.titleText.setText(item.id);
        // Sets the local tile image first, so a recycled tile does not show the previous genre's
        // image while the remote one loads.
        holder.iconView
                .setImageResource(R.drawable.sourcemanage_tidalhome_014);

        // The placeholder and error images are the same generic drawable; memory caching stays on
        // and the disk cache keeps the source image, so tiles seen again can load from cache.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false) //是否跳过内存缓存
                .setAsBitmap(true) //是否加载bitmap
                .setPlaceHolderResId(R.drawable.global_images) //占位图
                .setErrorResId(R.drawable.global_images) //错误图
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE) //硬盘缓存策略
                .build();
        GlideMgtUtil.loadStringRes(context, holder.iconView, item.subtitle, config, null);

        return view;
    }

    static class HolderView {
        public TextView titleText;
        public ImageView iconView;

        public HolderView() {
            this.titleText = null;
            this.iconView = null;
        }
    }

}
