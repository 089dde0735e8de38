/*
 * Binds QingTing category detail entries as rows showing a name, a description and a thumbnail
 * taken from the item's "small_thumb" extra. getView reuses a cached HolderView, hides the preset
 * button, loads the thumbnail through GlideMgtUtil, and highlights the name when the current
 * device's album info matches it.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;
import com.galsaza.model.qingting.QingTingCategoriesDetailItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class QingTingCategoryDetailAdapter extends ImageLoader_BaseAdapter {
    /**
     * The list is held by reference, and a null list counts as empty in getCount.
     */
    private List<QingTingBaseAlbumInfoItem> items = new ArrayList<>();
    private Context context = null;

    public QingTingCategoryDetailAdapter(Context mContext) {
        context = mContext;
    }

    public void setItems(List<QingTingBaseAlbumInfoItem> items) {
        this.items = items;
    }

    public List<QingTingBaseAlbumInfoItem> getItems() {
        return items;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qingting_station_detail, null);
            holderView.icon = convertView.findViewById(R.id.vicon);
            holderView.title = convertView.findViewById(R.id.vtitle);
            holderView.description = convertView.findViewById(R.id.vdescription);
            holderView.presetButton = convertView.findViewById(R.id.vpreset);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // The button is made INVISIBLE rather than GONE, so it still takes up its space in the
        // layout on every row.
        holderView.presetButton.setVisibility(View.INVISIBLE);
        // The list must hold QingTingCategoriesDetailItem entries, or the cast throws.
        QingTingCategoriesDetailItem item = (QingTingCategoriesDetailItem) items.get(position);

        holderView.title.setText(item.name);
        holderView.description.setText(item.description);

        // The placeholder clears a recycled row's old thumbnail before the new load starts.
        holderView.icon.setImageResource(R.drawable.global_images);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        // The extras map must be non-null. The value stored under "small_thumb" is used as the
        // image URL.
        GlideMgtUtil.loadStringRes(context, holderView.icon, item.extras.get("small_thumb"), config, null);

        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt device = WAApplication.instance.currentDevice.deviceInfoExt;
            String artist = device.albumInfo.artist;
            // Device fields containing "<UNKNOWN>" in any letter case are blanked before the
            // comparison below.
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
            // All three device fields are compared with the item's name. For example, title, album
            // and artist all set to "News FM" highlight an item named "News FM". If the artist
            // differs, textColor is used instead.
            if (name.equals(item.name) && album.equals(item.name) && artist.equals(item.name)) {
                holderView.title.setTextColor(GlobalUIConfig.highlightColor);
            } else {
                holderView.title.setTextColor(GlobalUIConfig.textColor);
            }
        }

        return convertView;
    }

    public static class HolderView {
        public TextView title = null;
        public TextView description = null;
        public Button presetButton = null;
        public ImageView icon = null;
    }

}
