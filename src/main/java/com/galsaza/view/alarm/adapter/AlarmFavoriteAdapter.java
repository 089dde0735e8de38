package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.AlbumInfo;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the device presets offered as alarm content: slot number and title, with a check mark
 * on the chosen one (subType 1). An empty slot shows the empty-preset label.
 */
public class AlarmFavoriteAdapter extends BaseAdapter {
    private Context context;
    private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    public AlarmFavoriteAdapter(Context context) {
        this.context = context;
    }

    public void setAlbums(List<AlbumInfo> albums) {
        // A null list becomes empty; a given list is held by reference.
        this.albums = albums == null ? new ArrayList<AlbumInfo>() : albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm_media_select, null);
        }
        AlbumInfo album = albums.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView checkedView = (ImageView) convertView.findViewById(R.id.iv_checked);
        // A null or empty title shows the empty-preset string instead.
        String title = TextUtils.isEmpty(album.title) ? SkinResourcesUtils.resolveString("preset_Content_is_empty") : album.title;
        // Slots are numbered from 1: position 0 shows as "1  " followed by the title.
        nameView.setText((position + 1) + "  " + title);
        // Only subType 1 counts as chosen; colour and check are set both ways because rows are
        // recycled.
        nameView.setTextColor(album.subType == 1 ? GlobalUIConfig.highlightTextColor : GlobalUIConfig.textColor);
        checkedView.setVisibility(album.subType == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
