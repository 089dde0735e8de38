package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MusicFolderItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the "add to playlist" page: each folder with its cover (its first album's art, when it
 * has one), its name and its song count.
 */
public class Add2PlaylistAdapter extends BaseAdapter {
    private Context context;
    private List<MusicFolderItem> folderItems = new ArrayList<MusicFolderItem>();

    public Add2PlaylistAdapter(Context context) {
        this.context = context;
    }

    /**
     * Kept by reference: the caller adds new folders to the same list and notifies.
     */
    public void setFolderItems(List<MusicFolderItem> folderItems) {
        // Nothing is notified here. Null gives a fresh empty list, so getCount never throws.
        this.folderItems = folderItems == null ? new ArrayList<MusicFolderItem>() : folderItems;
    }

    public List<MusicFolderItem> getFolderItems() {
        return folderItems;
    }

    @Override
    public int getCount() {
        return folderItems.size();
    }

    @Override
    public Object getItem(int position) {
        return folderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so text, count and image are all set again on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add2playlist, null);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.vicon);
        TextView titleView = (TextView) convertView.findViewById(R.id.vtitle);
        TextView songsView = (TextView) convertView.findViewById(R.id.vsongs);

        MusicFolderItem folder = folderItems.get(position);
        titleView.setText(folder.name);
        titleView.setTextColor(GlobalUIConfig.textColor);
        // Same wording as the folder list: the singular label for 0 and 1.
        songsView.setText(folder.count + SkinResourcesUtils.resolveString(folder.count <= 1 ? "mymusic__Song" : "mymusic__Songs"));

        AlbumInfo cover = folder.getAlbum();
        // The placeholder is set before the load, so a recycled row never shows another folder's
        // cover. It also stays when the folder has no album.
        iconView.setImageResource(R.drawable.global_images);
        if (cover != null) {
            // Loading and error use the same image, so a failed load looks like a folder without a
            // cover.
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context, iconView, cover.albumArtUri, config, null);
        }
        return convertView;
    }
}
