/*
 * Shows media server browse results as two row kinds: containers with only a title, and content
 * items with a cover, title and creator. getItemViewType maps each item to an enum ordinal, so the
 * list recycles only rows of the same layout, and getView dispatches to the matching builder. Both
 * builders fill rows through bindDetails. A content title is highlighted when its first usable
 * resource URI equals the play URI of the app-wide current device.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ContentItem;
import com.galsaza.model.DeviceItem;

import config.GlobalUIConfig;

import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class DeviceServerDetailsAdapter extends ArrayAdapter<ContentItem> {

    /**
     * Ordinals 0 and 1 serve as view type ids, which must stay below getViewTypeCount, here 2.
     */
    private enum ViewType {
        TYPE_CONTAINER,
        TYPE_CONTENT
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ContentItem contentItem = getItem(position);
        // Container maps to 0, any other item to 1.
        return contentItem.isContainer() ? ViewType.TYPE_CONTAINER.ordinal() : ViewType.TYPE_CONTENT.ordinal();
    }

    public DeviceServerDetailsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentItem contentItem = getItem(position);
        // Turns the ordinal back into the enum to choose the builder.
        ViewType viewType = ViewType.values()[getItemViewType(position)];

        return viewType == ViewType.TYPE_CONTAINER ? getContainerView(contentItem, position, convertView, parent) :
                getContentView(contentItem, position, convertView, parent);
    }

    public View getContainerView(ContentItem contentItem, int position, View convertView, ViewGroup parent) {
        ServerDetailsHolder holder = null;

        // Any recycled convertView here has the container layout, since the list reuses views only
        // within one view type.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_container, null);

            holder = new ServerDetailsHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.vsong_name);

            convertView.setTag(holder);
        } else {
            holder = (ServerDetailsHolder) convertView.getTag();
        }

        // Container titles always use the normal color; only content rows are highlighted.
        holder.titleView.setTextColor(GlobalUIConfig.textColorNormal);
        bindDetails(contentItem, holder);

        return convertView;
    }

    public View getContentView(ContentItem contentItem, int position, View convertView, ViewGroup parent) {
        ServerDetailsHolder holder = null;

        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_cxt, null);

            holder = new ServerDetailsHolder();
            holder.coverView = (ImageView) convertView.findViewById(R.id.vsong_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.vsong_singername);

            convertView.setTag(holder);
        } else {
            holder = (ServerDetailsHolder) convertView.getTag();
        }

        // The else branch resets the color so a reused row does not stay highlighted.
        if (isCurrentItem(contentItem)) {
            holder.titleView.setTextColor(GlobalUIConfig.textColorHighlight);
        } else {
            holder.titleView.setTextColor(GlobalUIConfig.textColorNormal);
        }

        bindDetails(contentItem, holder);

        return convertView;
    }

    private void bindDetails(ContentItem contentItem, ServerDetailsHolder holder) {

        // Containers set only the title, as their holder has no subtitle or cover; content items
        // need the content layout's holder for all three views.
        if (contentItem.isContainer()) {
            holder.titleView.setText(contentItem.asContainer().getTitle());
        } else {
            Item musicContent = contentItem.asItem();
            holder.titleView.setText(musicContent.getTitle());
            holder.subtitleView.setText(musicContent.getCreator());

            // Requests a square image of that pixel size, e.g. 120 gives 120x120.
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
            ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
            // The cover URI comes from DIDLContentScanner for the item; the placeholder shows
            // while it loads and on error.
            GlideMgtUtil.loadStringRes(getContext(), holder.coverView, DIDLContentScanner.getAlbumArtUri(musicContent), loadConfig, null);
        }
    }

    // The item is current when its first non-empty resource URI equals the device's playing URI.
    private boolean isCurrentItem(ContentItem contentItem) {
        // With no current device, no row is highlighted.
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            String deviceUri = device.deviceInfoExt.getPlayUri();
            Item item = contentItem.asItem();
            if (item != null) {
                String url = null;
                // Skips null or blank resources and takes the first one with a value, e.g. [blank,
                // U1, U2] yields U1.
                for (Res res: item.getResources()) {
                    if (res.getValue() != null && res.getValue().trim().length() != 0) {
                        url = res.getValue();
                        break;
                    }
                }
                // Exact string match; false if either URI is null or the resource URI is empty.
                if (url != null && deviceUri != null && url.length() > 0 && url.equals(deviceUri)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private class ServerDetailsHolder {

        TextView titleView, subtitleView;
        ImageView coverView;

    }
}
