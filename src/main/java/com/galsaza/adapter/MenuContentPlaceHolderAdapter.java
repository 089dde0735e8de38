/*
 * Shows the current play queue as rows of title, artist-album and duration, and highlights the
 * title of the track the current device is playing. The caller fills the list with setAlbums and
 * marks the playing row with setPlayingPosition, which takes a 1-based index. getView compares
 * each row's title, album and artist against the device's current album info, then uses that index
 * to pick one row among the matches. Row clicks go to the listener from setOnItemClickListener,
 * along with the whole list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.UserPhoneInfo;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class MenuContentPlaceHolderAdapter extends BaseImageAdapter {
    List<AlbumInfo> albums = new ArrayList();
    Context context;
    OnAdapterItemClickListener itemClickListener;
    /**
     * 1-based queue index of the playing track; 0 or anything past the list size means no usable
     * index.
     */
    private int playingPosition = 0;

    public interface OnAdapterItemClickListener {
        void onItemClick(int i, List<AlbumInfo> list);
    }

    class InnerHolder {
        TextView durationView;
        View itemView;
        TextView singerNameView;
        TextView songNameView;

        InnerHolder() {
        }
    }

    public MenuContentPlaceHolderAdapter(Context context) {
        this.context = context;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    /**
     * Matches by trimmed playUri, not by album name, and returns the first matching index. It
     * returns 0 both when row 0 matches and when nothing matches; a null albumName throws.
     */
    public int indexOfAlbumName(String albumName) {
        int index = 0;
        for (int i = 0; i < this.albums.size(); i++) {
            if (this.albums.get(i).playUri.trim().equals(albumName.trim())) {
                return i;
            }
        }
        return index;
    }

    public List<AlbumInfo> getAlbums() {
        return this.albums;
    }

    /**
     * No notifyDataSetChanged here, so the caller must refresh the list after setting new albums.
     */
    public void setAlbums(List<AlbumInfo> albumItems) {
        this.albums = albumItems;
    }

    public int getCount() {
        int totalItem = 0;
        if (this.albums != null) {
            totalItem = 0 + this.albums.size();
        }
        return totalItem;
    }

    public Object getItem(int arg0) {
        return Integer.valueOf(arg0);
    }

    public long getItemId(int arg0) {
        return (long) arg0;
    }

    public View getView(final int position, View convertView, ViewGroup arg2) {
        InnerHolder holder;
        if (convertView == null) {
            holder = new InnerHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_current_playing_queue, null);
            holder.songNameView = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.singerNameView = (TextView) convertView.findViewById(R.id.vsinger_name);
            holder.durationView = (TextView) convertView.findViewById(R.id.vduration);
            FontManager.applyFont((ViewGroup) convertView);
            holder.itemView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (InnerHolder) convertView.getTag();
        }
        AlbumInfo albumInfo = this.albums.get(position);
        holder.songNameView.setText(albumInfo.title);
        String artist = albumInfo.artist;
        // Under a Simplified Chinese locale, an artist of "tunein" (any case) is replaced by its
        // localized name.
        if (artist.equalsIgnoreCase("tunein") && UserPhoneInfo.isChineseSimplified()) {
            artist = SkinResourcesUtils.resolveString("content_TuneIn");
        }
        holder.singerNameView.setText(artist + "-" + albumInfo.album);
        holder.singerNameView.setTextColor(GlobalUIConfig.secondaryTextColor);
        holder.durationView.setTextColor(GlobalUIConfig.secondaryTextColor);
        // Durations of 0 or 1 are treated as unknown and left blank; others are milliseconds, so
        // 215000 becomes 215 seconds before formatting.
        if (albumInfo.duration == 0 || albumInfo.duration == 1) {
            holder.durationView.setText("");
        } else {
            holder.durationView.setText(ModelUtil.toTimeString(albumInfo.duration / 1000));
        }
        // With no current device the title color is not set, so a recycled row keeps whatever
        // color it had.
        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt info = WAApplication.instance.currentDevice.deviceInfoExt;
            int selectedColor = GlobalUIConfig.highlightTextColor;
            if (info.albumInfo.title.equals(albumInfo.title) && info.albumInfo.album.equals(albumInfo.album) && info.albumInfo.artist.equals(albumInfo.artist)) {
                // Without a usable index, every row matching the playing track is highlighted.
                // With one, only the row at playingPosition - 1 is: index 3 highlights row 2, and
                // other rows with the same track info get the normal color.
                if (this.playingPosition <= 0 || this.playingPosition > this.albums.size()) {
                    holder.songNameView.setTextColor(selectedColor);
                } else if (position == this.playingPosition - 1) {
                    holder.songNameView.setTextColor(selectedColor);
                } else if (AppConfig.alternateTheme) {
                    holder.songNameView.setTextColor(GlobalUIConfig.alternateTextColor);
                } else {
                    holder.songNameView.setTextColor(GlobalUIConfig.primaryTextColor);
                }
            } else if (AppConfig.alternateTheme) {
                holder.songNameView.setTextColor(GlobalUIConfig.alternateTextColor);
            } else {
                holder.songNameView.setTextColor(GlobalUIConfig.primaryTextColor);
            }
        }
        holder.itemView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        // A new listener is set on each bind so the captured position matches the row's current
        // data.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MenuContentPlaceHolderAdapter.this.itemClickListener != null) {
                    MenuContentPlaceHolderAdapter.this.itemClickListener.onItemClick(position, MenuContentPlaceHolderAdapter.this.getAlbums());
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnAdapterItemClickListener l) {
        this.itemClickListener = l;
    }
}
