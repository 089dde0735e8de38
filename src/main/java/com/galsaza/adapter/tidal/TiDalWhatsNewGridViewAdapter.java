/*
 * Fills "what's new" grid cells from TIDAL items, with the cell layout and text chosen by the list
 * type fixed in the constructor. `getCount` can cap how many items are shown, and `getView`
 * inflates or recycles a cell, fills the title and description, and loads the cover with a
 * placeholder that depends on the type. Playlist cells show a track count and total duration,
 * while album and other cells show the artist. A cell click passes only the position to the
 * optional listener.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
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

import org.teleal.cling.model.ModelUtil;

public class TiDalWhatsNewGridViewAdapter extends ImageLoader_BaseAdapter{

	private Context context = null;
	private Resources resources = null;
    private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
    /**
     * `"playlists"` selects the playlist layout and description, and every other value, including
     * `"albums"`, is rendered with the square-grid layout and the artist as the description.
     */
    private String listType = "";
    /**
     * `-1` means no cap, and any other value limits the number of cells shown.
     */
    private int maxCount = -1;

	public TiDalWhatsNewGridViewAdapter(Context c, String listType, int maxCount) {
		context = c;
		this.listType = listType;
		this.maxCount = maxCount;
		resources = WAApplication.instance.getResources();
	}

    public void setItems(List<TiDalTracksBaseItem> items) {
        this.items = items;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    /**
     * The row count is the list size capped at `maxCount`, unless `maxCount` is `-1`. For example,
     * 12 items with `maxCount` 6 give 6 cells and 4 items give 4, while `maxCount` 0 shows nothing
     * and a null list always gives 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (maxCount == -1) {
            count = items == null ? 0 : items.size();
        } else {
            if (items == null) {
                count = 0;
            } else {
                count = items.size() >= maxCount ? maxCount : items.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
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

            View v = null;
            // The layout is chosen only when a cell is inflated. Because `listType` is set only in
            // the constructor, every recycled cell already has the matching layout.
            if (listType.equals("playlists")) {
                v = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_main, null);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_main_square_gridview, null);
            }

            holder.iconImage = ((ImageView) v.findViewById(R.id.vicon));
            holder.titleText = ((TextView) v.findViewById(R.id.vtitle));
            holder.descriptionText = ((TextView) v.findViewById(R.id.vdescription));
            holder.itemView = v;
            v.setTag(holder);
            convertView = v;
        } else
            holder = (HolderView) convertView.getTag();

        TiDalTracksBaseItem item = items.get(position);
        if (listType.equals("playlists")) {
            holder.titleText.setTextColor(GlobalUIConfig.textColorNormal);
            holder.descriptionText.setTextColor(Color.GRAY);
            // The description is built as the track count, a space, the lowercased skin string for
            // `"tidal_Tracks"`, and then the formatted duration in parentheses, so 12 tracks give
            // "12 " followed by that word and the time.
            holder.descriptionText.setText(item.numberOfTracks + " " + SkinResourcesUtils.resolveString("tidal_Tracks").toLowerCase() + "(" + ModelUtil.toTimeString(item.duration) + ")");
            holder.titleText.setText(item.title);
            // The fallback cover is set straight away, so a recycled cell does not keep showing
            // the previous item's image while the new one loads.
            holder.iconImage.setImageResource(R.drawable.sourcemanage_tidalhome_014);

            ImageLoadConfig imgConf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_014).setErrorResId(R.drawable.sourcemanage_tidalhome_014).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.iconImage, item.imageUrl, imgConf, null);
        } else if (listType.equals("albums")) {
            holder.titleText.setTextColor(GlobalUIConfig.textColorNormal);
            holder.descriptionText.setTextColor(Color.GRAY);
            holder.descriptionText.setText(item.artist);
            holder.titleText.setText(item.title);
            holder.iconImage.setImageResource(R.drawable.sourcemanage_tidalhome_013);
            ImageLoadConfig imgConf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013).setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.iconImage, item.imageUrl, imgConf, null);
        } else {
            holder.titleText.setTextColor(GlobalUIConfig.textColorNormal);
            holder.descriptionText.setTextColor(Color.GRAY);
            holder.descriptionText.setText(item.artist);
            holder.titleText.setText(item.title);
            holder.iconImage.setImageResource(R.drawable.sourcemanage_tidalhome_013);
            ImageLoadConfig imgConf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013).setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.iconImage, item.imageUrl, imgConf, null);
        }

        // The listener is rebound on every call so that the captured position matches the item now
        // in the cell. Unlike the list adapters, only the position is passed and the items are
        // not.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TiDalWhatsNewGridViewAdapter.this.itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public void setSelectable(boolean select) {
    }

    public interface IOnItemClickedListener {
        void onItemClick(int position);
    }

    /**
     * Optional, and clicks are ignored while it is null.
     */
    IOnItemClickedListener itemClickListener;

    public void setItemClickListener(IOnItemClickedListener listener) {
        itemClickListener = listener;
    }

	/**
	 * Filled once when a cell is inflated and kept in its tag, because a cell's layout never
	 * changes after that.
	 */
	static class HolderView {
        View itemView;
        public TextView titleText = null;
        public ImageView iconImage = null;
        public TextView descriptionText = null;
    }

}
