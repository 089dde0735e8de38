/*
 * Binds a list of TIDAL playlists, each row showing cover, title, track count and a fixed creator
 * label. The owner hands the list over through setTracks, and getView builds or recycles a row for
 * each position. Taps reach the listener as the row's position, and nothing here refreshes the
 * view when the list changes.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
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
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class TiDalPlaylistsListViewAdapter extends ImageLoader_BaseAdapter {
    private Context context = null;
    private Resources resources = null;
    private List<TiDalTracksBaseItem> tracks = new ArrayList<TiDalTracksBaseItem>();
    /**
     * Package-private. While it is null, taps are ignored.
     */
    IOnItemClickedListener listener;

    /**
     * 初始化TiDalPlaylistsListViewAdapter
     */
    public TiDalPlaylistsListViewAdapter(Context context) {
        super();
        this.context = context;
        this.resources = WAApplication.instance.getResources();
    }

    /**
     * 设置曲目列表
     */
    public void setTracks(List<TiDalTracksBaseItem> items) {
        // Shares the caller's list without copying it or notifying the view. A null list yields no
        // rows.
        this.tracks = items;
    }

    /**
     * 获得曲目列表
     */
    public List<TiDalTracksBaseItem> getTracks() {
        return this.tracks;
    }

    @Override
    public int getCount() {
        return this.tracks == null ? 0 : this.tracks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the playlist.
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
            // Built once per row view, with the holder in the tag keeping the found views for
            // reuse.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_tidal_playlists_listview, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription);
            holder.trackCount = (TextView) convertView.findViewById(R.id.vtxt_tracks);
            holder.rootView = convertView;

            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        TiDalTracksBaseItem item = this.tracks.get(position);

        // Colours are applied on every bind from the current theme values in GlobalUIConfig.
        convertView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        holder.title.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.title.setText(item.title);
        // The count and the lower-cased localized string are joined with no space, so 12 gives
        // "12" directly followed by the string.
        holder.trackCount.setText(item.numberOfTracks + SkinResourcesUtils.resolveString("tidal_Tracks").toLowerCase());
        // Every row gets the same creator label, whatever the playlist.
        holder.description.setText(SkinResourcesUtils.resolveString("tidal_Created_by_TIDAL"));

        // The icon first gets one drawable, then the load below uses a different drawable as its
        // placeholder and error image. The loaded cover replaces both.
        holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_012)
                .setErrorResId(R.drawable.sourcemanage_tidalhome_012).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadStringRes(this.context, holder.icon, item.imageUrl, config, null);

        // A new listener on each bind keeps the captured position in step with recycling.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(position);
                }
            }
        });
        return convertView;
    }

    static class HolderView {
        public TextView title = null;
        public ImageView icon = null;
        public TextView trackCount = null;
        public TextView description = null;

        View rootView;
    }

    /**
     * Receives the index of the tapped playlist within getTracks().
     */
    public interface IOnItemClickedListener {
        public void onItemClicked(int position);
    }

    public void setOnItemClickedListener(IOnItemClickedListener l) {
        listener = l;
    }
}
