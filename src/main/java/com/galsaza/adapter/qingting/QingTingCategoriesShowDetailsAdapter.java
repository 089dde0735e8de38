/*
 * Binds QingTing show detail entries, each with its name, summary and formatted update time beside
 * one image whose URL is set on the adapter. getView reuses a cached HolderView, loads that image
 * through GlideMgtUtil and routes taps on the row and on the more icon to two separate listeners.
 * Both listeners get the position and the current item list. A row's name is highlighted when the
 * current device's album info matches the item on three fields.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;
import com.galsaza.model.qingting.QingTingBastChoicesShowDetailsItem;
import com.galsaza.utils.FontManager;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class QingTingCategoriesShowDetailsAdapter extends ImageLoader_BaseAdapter {
    /**
     * The list is held by reference, and a null list counts as empty in getCount.
     */
    private List<QingTingBaseAlbumInfoItem> items = new ArrayList<>();
    private Context context;
    /**
     * The same URL is loaded into every row. It is empty until setImageUrl is called.
     */
    private String imageUrl = "";
    private String categoryName = "";

    public QingTingCategoriesShowDetailsAdapter(Context context) {
        this.context = context;
    }

    public List<QingTingBaseAlbumInfoItem> getItems() {
        return items;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public void setCategoryName(String category) {
        categoryName = category;
    }

    public void setItems(List<QingTingBaseAlbumInfoItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the item; the data is reached through getItems.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        HolderView holder;
        if (view == null) {
            holder = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.item_msc_search_ttpod, null);
            holder.image = view.findViewById(R.id.vsong_img);
            holder.duration = view.findViewById(R.id.vsong_duration);
            holder.moreIcon = view.findViewById(R.id.vmore);
            holder.singer = view.findViewById(R.id.vsong_singername);
            holder.name = view.findViewById(R.id.vsong_name);
            holder.root = view;
            view.setTag(holder);
            // The font is applied only when a row is inflated, and reused rows keep it.
            FontManager.applyFont((ViewGroup) view);
        } else {
            holder = (HolderView) view.getTag();
        }

        // The list must hold QingTingBastChoicesShowDetailsItem entries, or the cast throws.
        QingTingBastChoicesShowDetailsItem service_item = (QingTingBastChoicesShowDetailsItem) (items.get(position));
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setText(service_item.name);
        holder.name.setSingleLine(false);
        holder.name.setMaxLines(2);
        holder.singer.setText(service_item.summary);
        holder.singer.setTextColor(GlobalUIConfig.secondaryColor);
        holder.duration.setTextColor(GlobalUIConfig.secondaryColor);

        // The icon is hidden on every row, yet the tint and the click listener below are still
        // applied to it.
        holder.moreIcon.setVisibility(View.GONE);

        holder.image.setImageResource(R.drawable.global_images);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.image, imageUrl, config, null);

        // This step is skipped when the inflated layout has no duration view.
        if (holder.duration != null) {
            final String timeStr = ModelUtil.toTimeString(service_item.updateTime);
            holder.duration.setText(timeStr);
        }

        holder.moreIcon.setEnabled(true);

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
        Drawable tintDrawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.secondaryColor);
        tintDrawable = SkinResourcesUtils.tintDrawableWithList(tintDrawable, csl);
        holder.moreIcon.setImageDrawable(tintDrawable);

        // The more icon reports to the album listener and the row reports to the item listener.
        // getItems is read at tap time, so the listener gets whatever list is set at that moment.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (albumClickListener != null) {
                    albumClickListener.onAlbumClick(position, getItems());
                }
            }
        });
        holder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapterItemClickListener != null) {
                    adapterItemClickListener.onItemClick(position, getItems());
                }
            }
        });

        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt device = WAApplication.instance.currentDevice.deviceInfoExt;
            // A field containing "<UNKNOWN>" in any letter case is blanked, so "<Unknown>" becomes
            // "". It can then match an item field that is empty.
            String artist = device.albumInfo.artist;
            if (artist.toUpperCase().contains("<UNKNOWN>")) {
                artist = "";
            }
            String album = device.albumInfo.album;
            if (album.toUpperCase().contains("<UNKNOWN>")) {
                album = "";
            }
            String name = device.albumInfo.title;
            if (name.toUpperCase().contains("<UNKNOWN>")) {
                name = "";
            }
            // The device's title is compared with name, its album with the item's artist field and
            // its artist with the item's sourceType field. All three must match for the highlight
            // to apply.
            if (name.equals(service_item.name) && album.equals(service_item.artist) && artist.equals(service_item.sourceType)) {
                holder.name.setTextColor(GlobalUIConfig.highlightColor);
            } else {
                holder.name.setTextColor(GlobalUIConfig.textColor);
            }
        }

        return view;
    }

    OnAdapterItemClickListener adapterItemClickListener;

    public interface OnAdapterItemClickListener {
        void onItemClick(int pos, List<QingTingBaseAlbumInfoItem> mList);
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener adapterClickListener) {
        this.adapterItemClickListener = adapterClickListener;
    }

    public interface OnAlbumItemClickListener {
        void onAlbumClick(int pos, List<QingTingBaseAlbumInfoItem> mList);
    }

    OnAlbumItemClickListener albumClickListener;

    public void setOnAlbumItemClickListener(OnAlbumItemClickListener albumClickListener) {
        this.albumClickListener = albumClickListener;
    }

    /**
     * Holds a row's child views so that a reused row skips the lookups.
     */
    static class HolderView {
        ImageView image;
        TextView name;
        TextView singer;
        TextView duration;
        ImageView moreIcon;
        View root;
    }
}
