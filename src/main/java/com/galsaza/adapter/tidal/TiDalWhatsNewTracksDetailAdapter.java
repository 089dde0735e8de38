/*
 * Binds track items to list rows, inflating a row only when no recycled one is offered and keeping
 * its child views in a holder stored as the view tag. The caller supplies the list with setItems
 * and can turn cover icons and the per-row more button on or off; getView reads these flags on
 * each bind, so a change shows once the list is redrawn. A row tap reaches the item listener with
 * the row index. A more-button tap reaches the more listener with the index and the whole backing
 * list.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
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

public class TiDalWhatsNewTracksDetailAdapter extends ImageLoader_BaseAdapter {
    /**
     * Receives more-button taps. It is read at tap time, so null means the tap is ignored.
     */
    private OnMoreItemClickListener moreItemClickListener;
    private Context context = null;
    /**
     * Any value other than -1 caps getCount at 10 rows, whatever the number is; -1 shows every
     * item.
     */
    private int limit = -1;
    private boolean showIcons = false;
    /**
     * Held by reference, because setItems assigns the caller's list without copying it, so later
     * changes by the caller show on the next redraw. It may become null, and getCount treats that
     * as empty.
     */
    private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();

    public void setLoadingState(boolean isLoading) {
    }

    public TiDalWhatsNewTracksDetailAdapter(Context c, int l) {
        context = c;
        limit = l;
    }

    public void setShowIcons(boolean iconsFlag) {
        showIcons = iconsFlag;
    }

    public void setItems(List<TiDalTracksBaseItem> itemList) {
        items = itemList;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // Example: limit 5 with 25 items returns 10, limit 5 with 3 items returns 3, and limit -1
        // with 25 items returns 25.
        if (limit == -1)
            return items == null ? 0 : items.size();
        else
            return items == null ? 0 : items.size() >= 10 ? 10 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the track. Callers that need the track read it from
        // getItems().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        // A new row is inflated and its child views are looked up once; a recycled row already
        // carries the same holder in its tag.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tidal_tracks_detail, null);
            holder.moreButton = (Button) convertView.findViewById(R.id.vmore);

            holder.number = (TextView) convertView.findViewById(R.id.vnum);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.artist = (TextView) convertView.findViewById(R.id.vartist);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.duration = (TextView) convertView.findViewById(R.id.vduration);
            holder.root = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // The index text is filled in below but stays hidden.
        holder.number.setVisibility(View.GONE);
        if (showIcons) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // The position must be below items.size(); getCount keeps the list view inside that range.
        TiDalTracksBaseItem item = items.get(position);
        holder.moreButton.setVisibility(View.VISIBLE);
        holder.number.setText("" + (position + 1));
        holder.title.setText(item.title);
        holder.artist.setTextColor(Color.GRAY);
        holder.artist.setText(item.artist);
        holder.duration.setText(ModelUtil.toTimeString(item.duration));
        // Theme colours are applied on every bind, so recycled rows pick up a changed global
        // theme.
        holder.root.setBackgroundColor(GlobalUIConfig.backgroundColor);
        holder.duration.setTextColor(GlobalUIConfig.secondaryTextColor);
        holder.artist.setTextColor(GlobalUIConfig.secondaryTextColor);
        // Covers load only when icons are shown. The same drawable serves as both placeholder and
        // error image.
        if (showIcons) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.icon, item.imageUrl, config, null);
        }

        // With no current device, the title colour, both click listeners and the moreHidden
        // setting are left as the recycled row had them, and a newly inflated row gets no
        // listeners at all.
        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt m = WAApplication.instance.currentDevice.deviceInfoExt;
            // highlight the track that is currently playing
            if (m.albumInfo.title.equals(item.title) && m.albumInfo.album.equals(item.album)
                    && m.albumInfo.artist.equals(item.artist))
                holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
            else
                holder.title.setTextColor(GlobalUIConfig.textColor);

            // The listener field is read at tap time, so a listener set after binding still
            // receives taps. The backing list itself is passed along.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (moreItemClickListener != null)
                        moreItemClickListener.onMoreItemClick(position, items);
                }

            });
            // This overrides the VISIBLE set earlier when setMoreHidden(true) was called.
            // INVISIBLE keeps the button's layout space, so row contents do not shift.
            holder.moreButton.setVisibility(moreHidden ? View.INVISIBLE : View.VISIBLE);
            // The more icon is tinted with a state list built from the primary and secondary text
            // colours.
            Drawable more = SkinResourcesUtils.tintDrawableWithList(
                    SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more)),
                    SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.secondaryTextColor));
            holder.moreButton.setBackground(more);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row is inflated.
     */
    static class HolderView {
        View root;
        ImageView icon;
        TextView number;
        TextView title;
        TextView artist;
        TextView duration;
        Button moreButton;
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener listener) {
        moreItemClickListener = listener;
    }

    /**
     * Receives row taps with the row index only.
     */
    IOnItemClickListener itemClickListener;

    public void setOnItemClickListener(IOnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnMoreItemClickListener {
        void onMoreItemClick(int position, List<TiDalTracksBaseItem> list);
    }

    public interface IOnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Read only inside the current-device branch of getView.
     */
    private boolean moreHidden = false;

    public void setMoreHidden(boolean b) {
        moreHidden = b;
    }
}
