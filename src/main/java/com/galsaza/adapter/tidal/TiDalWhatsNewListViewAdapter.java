/*
 * Binds a capped list of TIDAL tracks to rows in a single layout, each row showing title, artist,
 * duration and cover, plus a tinted "more" button. `getView` recycles rows through a holder that
 * is filled once, rebinds all the data, and colours the title when the track's title, album and
 * artist all equal the current device's album info. The more button and the row each forward
 * clicks to their own optional listener. The more button's visibility is set from an adapter-wide
 * flag on every bind.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class TiDalWhatsNewListViewAdapter extends ImageLoader_BaseAdapter {

	private Context context = null;
    private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
    /**
     * The constructor replaces this default. `-1` disables the cap, and any other value is the
     * largest number of rows shown.
     */
    private int maxCount = 0;
    private boolean hideMoreButton = false;

	public TiDalWhatsNewListViewAdapter(Context c, int maxCount) {
		context = c;
		this.maxCount = maxCount;
	}
	
	

    public void setItems(List<TiDalTracksBaseItem> items) {
        this.items = items;
    }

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
            // Every row uses the same layout, so the child views are looked up only once, here,
            // and reused from the holder afterwards.
            v = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_list, null);

            holder.moreButton = ((Button) v.findViewById(R.id.vmore));
            holder.iconImage = ((ImageView) v.findViewById(R.id.vicon));
            holder.singerNameText = ((TextView) v.findViewById(R.id.vsong_singername));
            holder.songNameText = ((TextView) v.findViewById(R.id.vsong_name));
            holder.durationText = ((TextView) v.findViewById(R.id.vsong_duration));
            holder.itemView = v;
            v.setTag(holder);
            convertView = v;
        } else
            holder = (HolderView) convertView.getTag();

        TiDalTracksBaseItem item = items.get(position);
        // The button is shown here, and its final visibility is set further down from
        // hideMoreButton.
        holder.moreButton.setVisibility(View.VISIBLE);
        // The artist colour is reset to gray on every bind, while the title colour is decided by
        // the highlight check below.
        holder.singerNameText.setTextColor(Color.GRAY);
        holder.songNameText.setText(item.title);
        holder.singerNameText.setText(item.artist);
        holder.durationText.setText(ModelUtil.toTimeString(item.duration));
        ImageLoadConfig imgConf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013).setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
        // The same placeholder is used while loading and on error, so a row never shows the
        // previous item's cover.
        GlideMgtUtil.loadStringRes(context, holder.iconImage, item.imageUrl, imgConf, null);

        // Without a device nothing is highlighted; the listeners and the tint below still run.
        DeviceInfoExt diExt = WAApplication.instance.currentDevice == null ? null : WAApplication.instance.currentDevice.deviceInfoExt;
        // highlight the track that is currently playing
        if (diExt != null && diExt.albumInfo.title.equals(item.title)) {
            // The album and then the artist are checked only after the titles match. A partial
            // match, such as the same title by another artist, keeps the normal colour. The
            // background colour is the same in every branch.
            if (diExt.albumInfo.album.equals(item.album)) {
                if (diExt.albumInfo.artist.equals(item.artist)) {
                    holder.songNameText.setTextColor(GlobalUIConfig.textColorHighlight);
                    holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);

                } else {
                    holder.songNameText.setTextColor(GlobalUIConfig.textColorNormal);
                    holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                }
            } else {
                holder.songNameText.setTextColor(GlobalUIConfig.textColorNormal);
                holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
            }
        } else {
            holder.songNameText.setTextColor(GlobalUIConfig.textColorNormal);
            holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
        }

        // The listener is rebound on each call so that the captured position is the current row's.
        // It passes the whole list, letting the receiver read the item and its neighbours.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TiDalWhatsNewListViewAdapter.this.moreItemClickListener != null) {
                    moreItemClickListener.onMoreItemClick(position, items);
                }
            }
        });
        // This final setting overrides the earlier `VISIBLE`. `INVISIBLE` keeps the button's space
        // in the layout.
        holder.moreButton.setVisibility(hideMoreButton ? View.INVISIBLE : View.VISIBLE);
        // The drawable is fetched, wrapped and tinted again on every bind with normal and pressed
        // colours, so the button follows the current `GlobalUIConfig` values.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);

        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColorNormal, GlobalUIConfig.textColorPressed);
        Drawable tintDrawableWithList = SkinResourcesUtils.tintDrawableWithList(drawable, colorStateList);
        holder.moreButton.setBackground(tintDrawableWithList);
        // The row click passes only the position, unlike the more button, which also passes the
        // list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TiDalWhatsNewListViewAdapter.this.itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public interface OnMoreItemClickListener {
        void onMoreItemClick(int position, List<TiDalTracksBaseItem> items);
    }

    /**
     * Optional, and a tap on the button does nothing while it is null.
     */
    private OnMoreItemClickListener moreItemClickListener;

    public void setOnMoreItemClickListener(OnMoreItemClickListener listener) {
        moreItemClickListener = listener;
    }

    public interface IOnItemClickedListener {
        void onItemClick(int position);
    }

    IOnItemClickedListener itemClickListener;

    public void setItemClickListener(IOnItemClickedListener listener) {
        itemClickListener = listener;
    }

    /**
     * Takes effect on each row only when that row is next bound.
     */
    public void setHideMoreButton(boolean hideMoreButton) {
        this.hideMoreButton = hideMoreButton;
    }

	/**
	 * Filled once per inflated row and stored in its tag, so a recycled row skips the
	 * `findViewById` lookups.
	 */
	static class HolderView {
		View itemView;
		ImageView iconImage;
		Button moreButton;
		TextView songNameText;
		TextView singerNameText;
		TextView durationText;
	}

}
