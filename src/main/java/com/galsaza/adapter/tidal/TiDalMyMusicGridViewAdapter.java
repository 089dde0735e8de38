/*
 * Feeds a grid of TIDAL track tiles, each showing cover art, title and artist, with an optional
 * cap on how many tiles appear. The owner hands over a list through setTracks, and getView binds
 * one recycled tile per position from that list. A tap on a tile goes back as its position to the
 * listener set with setOnItemClickedListener. The list is shared by reference, and nothing here
 * refreshes the attached grid when it changes.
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
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class TiDalMyMusicGridViewAdapter extends ImageLoader_BaseAdapter {
    private Context context = null;
    private Resources resources = null;
    private List<TiDalTracksBaseItem> tracks = new ArrayList<TiDalTracksBaseItem>();
    private String title = "";
    /**
     * -1 means no cap. Any other value is an upper bound on getCount.
     */
    private int limit = -1;
    /**
     * Package-private and may stay null. Taps are ignored until a listener is set.
     */
    IOnItemClickedListener listener;

    /**
     * 初始化TiDal MyMusic GridView Adapter
     */
    public TiDalMyMusicGridViewAdapter(Context context, String title, int limit) {
        super();
        this.context = context;
        this.title = title;
        this.limit = limit;
        this.resources = WAApplication.instance.getResources();
    }

    /**
     * 设置曲目列表(TiDalTracksBaseItem)
     */
    public void setTracks(List<TiDalTracksBaseItem> items) {
        // Keeps the caller's list itself rather than a copy, and does not notify the view. A null
        // list makes getCount return 0.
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
        if (this.limit == -1) {
            return this.tracks == null ? 0 : this.tracks.size();
        } else {
            // With a cap, the count is the smaller of list size and limit. For example, 10 tracks
            // with limit 6 gives 6, and 4 tracks with limit 6 gives 4.
            return this.tracks == null ? 0 : this.tracks.size() >= this.limit ? this.limit : this.tracks.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed, not the track. Callers that want the track must use
        // getTracks().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        // On first use of a row, the tile layout is inflated and its views are cached in a holder
        // stored as the view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_whatsnew_main_square_gridview, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // get(position) relies on position being below getCount, which never exceeds the list
        // size.
        TiDalTracksBaseItem item = this.tracks.get(position);

        holder.description.setText(item.artist);
        holder.title.setText(item.title);
        // Resets a recycled tile to the default art before loading, so it does not show the
        // previous track's cover while the new one loads.
        holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);

        // The image request keeps memory caching, decodes as a bitmap, uses the same drawable as
        // placeholder and error image, and caches on disk with the SOURCE strategy.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                .setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadStringRes(this.context, holder.icon, item.imageUrl, config, null);
        holder.title.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.description.setTextColor(GlobalUIConfig.secondaryTextColor);

        // A new listener is set on each bind, so the captured position matches the row's current
        // item after recycling.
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

    /**
     * Views of one inflated tile, kept as its tag.
     */
    static class HolderView {
        View rootView;
        public TextView title = null;
        public ImageView icon = null;
        public TextView description = null;
    }

    /**
     * Receives the index of the tapped tile within the track list.
     */
    public interface IOnItemClickedListener {
        public void onItemClicked(int position);
    }

    public void setOnItemClickedListener(IOnItemClickedListener l) {
        listener = l;
    }
}
