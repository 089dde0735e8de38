/*
 * Binds TIDAL search results to list rows, with one shared row layout that holds four boxes, and
 * `displayType` picks which box a row shows. `getView` inflates or recycles the row, fills the
 * chosen box from the item at that position, starts the cover load through `GlideMgtUtil`, and
 * re-binds the click listeners. Only type 1 rows compare the item with the current device's album
 * info to colour the playing track's title, and only they show the tinted "more" button. The
 * display type and the more-button flag are adapter-wide and take effect on the next bind. Clicks
 * are passed to the two optional listeners along with the position and the whole item list.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class TiDalSearchMainAdapter extends ImageLoader_BaseAdapter {

    private Context context;
    private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
    /**
     * Selects the box each row shows: 0 shows `vbox1`, 1 `vbox2`, 2 `vbox3` and 3 `vbox4`. Any
     * other value matches no branch in `getView`, so a row's boxes keep the visibility they last
     * had and only the row click listener is bound.
     */
    private int displayType = 0; // item显示类型
    /**
     * Read only by the `displayType == 1` branch, so it has no effect on the other row types.
     */
    private boolean hideMoreButton = false;

    public TiDalSearchMainAdapter(Context c) {
        context = c;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    /**
     * Only the reference is stored, and nothing here refreshes the list. A null list is allowed,
     * because `getCount` then reports 0 and `getView` is never asked for a row.
     */
    public void setItems(List<TiDalTracksBaseItem> items) {
        this.items = items;
    }

    /**
     * Affects every row, but only when each row is next bound.
     */
    public void setDisplayType(int type) {
        displayType = type;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the boxed position, not the list element, so callers that need the data read it from
     * `getItems()` with that index.
     */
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
        // The holder keeps only the row view. The child views of each box are looked up again on
        // every bind, because one recycled row can be shown under a different display type than
        // the one it was inflated for.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tidal_search_main, null);
            holder.itemView = convertView;
            convertView.setTag(holder);
        } else
            holder = (HolderView) convertView.getTag();

        // Safe only while `position < getCount()`, which holds as long as the list has not been
        // replaced or shrunk without a refresh.
        TiDalTracksBaseItem item = items.get(position);
        // Each branch makes its own box visible and hides the other three, since a recycled row
        // may still show the box from its previous type.
        if (displayType == 0) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.VISIBLE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            holder.iconImage = ((ImageView) convertView.findViewById(R.id.vicon1));
            holder.titleText = ((TextView) convertView.findViewById(R.id.vtitle1));
            ((TextView) convertView.findViewById(R.id.vtitle1)).setTextColor(GlobalUIConfig.textColorNormal);
            holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);

            // This row type shows the artist name in the title field rather than the item title.
            holder.titleText.setText(item.artist);
            ImageLoadConfig imgConf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_016).setErrorResId(R.drawable.sourcemanage_tidalhome_016).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.iconImage, item.imageUrl, imgConf, null);
        } else if (displayType == 1) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.VISIBLE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            holder.iconImage = ((ImageView) convertView.findViewById(R.id.vicon2));
            holder.titleText = ((TextView) convertView.findViewById(R.id.vtitle21));
            holder.artistText = ((TextView) convertView.findViewById(R.id.vtitle22));
            holder.durationText = ((TextView) convertView.findViewById(R.id.vsong_duration2));
            holder.moreButton = ((Button) convertView.findViewById(R.id.vmore2));

            ((TextView) convertView.findViewById(R.id.vtitle21)).setTextColor(GlobalUIConfig.textColorNormal);
            holder.titleText.setText(item.title);
            holder.artistText.setText(item.artist);
            // The item's duration is formatted with cling's `ModelUtil` time-string helper.
            holder.durationText.setText(ModelUtil.toTimeString(item.duration));
            // With no current device, no track is highlighted.
            DeviceInfoExt diExt = WAApplication.instance.currentDevice == null ? null : WAApplication.instance.currentDevice.deviceInfoExt;
            // highlight the track that is currently playing
            if (WAApplication.instance.currentDevice != null && diExt.albumInfo.title.equals(item.title)) {
                // Reached only when the titles already match. The title gets the highlight colour
                // only if album and artist also match, so a track with the same title on another
                // album stays in the normal colour. The background is the same in every branch, so
                // only the text colour marks the playing track.
                if (diExt.albumInfo.album.equals(item.album)) {
                    if (diExt.albumInfo.artist.equals(item.artist)) {
                        ((TextView) convertView.findViewById(R.id.vtitle21)).setTextColor(GlobalUIConfig.textColorHighlight);
                        holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                    } else {
                        ((TextView) convertView.findViewById(R.id.vtitle21)).setTextColor(GlobalUIConfig.textColorNormal);
                        holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                    }
                } else {
                    ((TextView) convertView.findViewById(R.id.vtitle21)).setTextColor(GlobalUIConfig.textColorNormal);
                    holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                }
            } else {
                ((TextView) convertView.findViewById(R.id.vtitle21)).setTextColor(GlobalUIConfig.textColorNormal);
                holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
            }

            ImageLoadConfig imgConf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013).setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.iconImage, item.imageUrl, imgConf, null);
            // This alias refers to the same holder and is used below to set the tinted background
            // on the more button.
            HolderView tmpHolder = holder;
            // The listener is replaced on every bind so that the captured `final position` belongs
            // to the row now shown. A recycled button would otherwise report the position of its
            // previous row.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TiDalSearchMainAdapter.this.moreItemClickListener != null) {
                        moreItemClickListener.onMoreItemClick(position, items);
                    }
                }
            });
            // `INVISIBLE` keeps the button's space in the layout, so the title and duration
            // columns line up whether or not the button is hidden.
            holder.moreButton.setVisibility(hideMoreButton ? View.INVISIBLE : View.VISIBLE);
            // The icon is loaded, wrapped and tinted again on every bind with a state list of the
            // normal and pressed colours, so the button follows the current `GlobalUIConfig`
            // colours whenever a row is bound.
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
            drawable = SkinResourcesUtils.wrapDrawable(drawable);
            ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColorNormal, GlobalUIConfig.textColorPressed);
            Drawable tintDrawableWithList = SkinResourcesUtils.tintDrawableWithList(drawable, colorStateList);
            tmpHolder.moreButton.setBackground(tintDrawableWithList);
        } else if (displayType == 2) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.VISIBLE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            // Type 2 shows title and artist with a cover, with no duration, more button or
            // playing-track highlight.
            holder.iconImage = ((ImageView) convertView.findViewById(R.id.vicon3));
            holder.titleText = ((TextView) convertView.findViewById(R.id.vtitle3));
            holder.artistText = ((TextView) convertView.findViewById(R.id.vsong_singername3));
            holder.titleText.setTextColor(GlobalUIConfig.textColorNormal);
            holder.artistText.setTextColor(GlobalUIConfig.textColorNormal);

            holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
            holder.titleText.setText(item.title);
            holder.artistText.setText(item.artist);
            ImageLoadConfig imgConf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013).setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.iconImage, item.imageUrl, imgConf, null);
        } else if (displayType == 3) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.VISIBLE);

            // Type 3 shows only the title and a cover, with the same placeholder as type 0.
            holder.titleText = ((TextView) convertView.findViewById(R.id.vtitle4));
            holder.iconImage = ((ImageView) convertView.findViewById(R.id.vicon4));
            holder.titleText.setTextColor(GlobalUIConfig.textColorNormal);
            holder.itemView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
            holder.titleText.setText(item.title);

            ImageLoadConfig imgConf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_016).setErrorResId(R.drawable.sourcemanage_tidalhome_016).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.iconImage, item.imageUrl, imgConf, null);
        }

        // Bound for every display type, and rebound on each call for the same reason as the
        // more-button listener. The listener gets the position and the live list rather than a
        // copy of the item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TiDalSearchMainAdapter.this.adapterItemClickListener != null) {
                    adapterItemClickListener.onAdapterItemClick(position, items);
                }
            }
        });
        return convertView;
    }

    public interface OnAdapterItemClickListener {
        void onAdapterItemClick(int position, List<TiDalTracksBaseItem> items);
    }

    /**
     * Optional, and clicks are ignored while it is null.
     */
    OnAdapterItemClickListener adapterItemClickListener;

    public void setOnAdapterItemClickListener(TiDalSearchMainAdapter.OnAdapterItemClickListener listener) {
        adapterItemClickListener = listener;
    }

    /**
     * Optional, and only type 1 rows have a button that reaches it.
     */
    private TiDalSearchMainAdapter.OnMoreItemClickListener moreItemClickListener;

    public interface OnMoreItemClickListener {
        void onMoreItemClick(int position, List<TiDalTracksBaseItem> items);
    }

    public void setOnMoreItemClickListener(TiDalSearchMainAdapter.OnMoreItemClickListener listener) {
        moreItemClickListener = listener;
    }


    public void setHideMoreButton(boolean hideMoreButton) {
        this.hideMoreButton = hideMoreButton;
    }

    /**
     * One instance lives in each row's tag. Its view fields are reassigned on every bind, so they
     * always refer to the box of the latest display type.
     */
    static class HolderView {
        public View itemView = null;
        public TextView titleText = null;
        public ImageView iconImage = null;
        public TextView descriptionText = null;
        public TextView extraText = null;
        private Button moreButton = null;
        private TextView durationText = null;
        private TextView artistText = null;
    }
}
