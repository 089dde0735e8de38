/*
 * Supplies rows for a TIDAL music list in one of four looks chosen by a display mode. Mode 0 shows
 * playlist rows with track count and creator, 1 shows artist tiles, 2 shows title-and-artist rows,
 * and 3 shows track rows with cover, duration, a more button and highlighting of the selected
 * device's current track. Every row inflates one layout that holds all four boxes. getView shows
 * the box for the mode, hides the rest, and points the holder at that box's views.
 * setTracksAndMode sets list and mode together, and the more button reports its position and the
 * whole list to the listener.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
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
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class TiDalMyMusicMainAdapter extends ImageLoader_BaseAdapter {
    private Context context = null;
    private Resources resources = null;
    /**
     * Selects the box, using the values 0 to 3 described above. Any other value leaves the row's
     * boxes and texts as inflated or last bound.
     */
    private int displayMode = 0;
    private List<TiDalTracksBaseItem> tracks = new ArrayList<TiDalTracksBaseItem>();
    /**
     * Read only at bind time, so a change shows once rows are bound again.
     */
    private boolean moreButtonHidden = false;

    /**
     * 初始化TiDal MyMusic Adapter
     */
    public TiDalMyMusicMainAdapter(Context context) {
        super();
        this.context = context;
        this.resources = WAApplication.instance.getResources();
    }

    /**
     * 设置tiDalTracksBaseItem列表和mode
     */
    public void setTracksAndMode(int mode, List<TiDalTracksBaseItem> items) {
        // Shares the caller's list without copying it or refreshing the view. A null list gives a
        // count of 0.
        this.tracks = items;
        this.displayMode = mode;
    }

    @Override
    public int getCount() {
        return this.tracks == null ? 0 : this.tracks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the track.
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
            // The holder starts empty and its fields are filled per mode on each bind. A recycled
            // row may have been bound in another mode, and its cached references would then point
            // into a hidden box.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_tidal_mymusic_tracks, null);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        TiDalTracksBaseItem item = this.tracks.get(position);

        // Mode 0 binds a playlist row.
        if (this.displayMode == 0) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.VISIBLE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            holder.icon = (ImageView) convertView.findViewById(R.id.vicon1);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle1);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription1);
            holder.trackCountText = (TextView) convertView.findViewById(R.id.vtxt_tracks1);

            convertView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            holder.title.setTextColor(GlobalUIConfig.primaryTextColor);
            holder.title.setText(item.title);
            // Writes the count, a space, then the lower-cased localized string, so 12 tracks gives
            // "12 " followed by that string.
            holder.trackCountText.setText(item.numberOfTracks + " " + SkinResourcesUtils.resolveString("tidal_Tracks").toLowerCase());
            if (item instanceof TiDalPlaylistsTracksItem) {
                String s = ((TiDalPlaylistsTracksItem) item).playlistTitle;
                // Both sides are upper-cased, so "user", "User" and "USER" all mark the user's own
                // playlist. Any other title, and any item that is not a playlist item, is labelled
                // as created by TIDAL.
                if (s.toUpperCase().equals("USER".toUpperCase())) {
                    holder.description.setText(SkinResourcesUtils.resolveString("tidal_Created_by_me"));
                } else {
                    holder.description.setText(SkinResourcesUtils.resolveString("tidal_Created_by_TIDAL"));
                }
            } else {
                holder.description.setText(SkinResourcesUtils.resolveString("tidal_Created_by_TIDAL"));
            }
            // Memory cache, bitmap decode and SOURCE disk caching as in the other modes, with this
            // mode's drawable serving as both placeholder and error image.
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_012)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_012).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(this.context, holder.icon, item.imageUrl, config, null);
        } else if (this.displayMode == 1) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.VISIBLE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            // Mode 1 binds an artist tile: only icon and title, with the title showing the artist
            // name in the white colour resource.
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon2);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle2);
            holder.title.setTextColor(this.context.getResources().getColor(R.color.white));
            holder.title.setText(item.artist);

            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_014)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_014).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(this.context, holder.icon, item.imageUrl, config, null);
        } else if (this.displayMode == 2) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.VISIBLE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            // Mode 2 shows the title over the artist, both in theme colours.
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon3);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle3);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription3);

            convertView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            holder.title.setTextColor(GlobalUIConfig.primaryTextColor);
            holder.title.setText(item.title);
            holder.description.setText(item.artist);

            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(this.context, holder.icon, item.imageUrl, config, null);
        } else if (this.displayMode == 3) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.VISIBLE);

            // Mode 3 binds a track row from the fourth box's own views.
            holder.moreButton = (Button) convertView.findViewById(R.id.vmore4);
            holder.number = (TextView) convertView.findViewById(R.id.vnum4);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon4);
            holder.artist = (TextView) convertView.findViewById(R.id.vartist4);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle4);
            holder.duration = (TextView) convertView.findViewById(R.id.vduration4);

            {
                // icon
                holder.icon.setVisibility(View.VISIBLE);

                // The position number is filled in below but stays hidden while the cover is
                // shown.
                holder.number.setVisibility(View.GONE);

                holder.moreButton.setVisibility(View.VISIBLE);
            }

            // The number is one-based, so position 0 shows "1".
            holder.number.setText((position + 1) + "");
            holder.title.setText(item.title);
            holder.artist.setText(item.artist);
            // item.duration is formatted by cling's ModelUtil.toTimeString.
            holder.duration.setText(ModelUtil.toTimeString(item.duration));

            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(this.context, holder.icon, item.imageUrl, config, null);

            // Highlighting, more-button wiring and tinting happen only when a device is selected.
            // Without one, the button stays visible from above, with whatever listener and
            // background the row already had.
            if (null != WAApplication.instance.currentDevice) {
                DeviceInfoExt rs = WAApplication.instance.currentDevice.deviceInfoExt;
                // highlight the track that is currently playing
                if (rs.albumInfo.title.equals(item.title) && rs.albumInfo.album.equals(item.album) && rs.albumInfo.artist.equals(item.artist)) {
                    // A row counts as the playing track only when title, album and artist are all
                    // equal. A match recolours only the title, so artist and duration keep the
                    // colours the row last had.
                    holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
                } else {
                    holder.title.setTextColor(GlobalUIConfig.primaryTextColor);
                    holder.artist.setTextColor(GlobalUIConfig.secondaryTextColor);
                    holder.duration.setTextColor(GlobalUIConfig.secondaryTextColor);
                }

                // Set again on every call so the captured position is the row's current one. The
                // listener receives the adapter's own list, not a copy.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (moreClickListener != null) {
                            moreClickListener.onMoreClicked(position, tracks);
                        }
                    }
                });
                // INVISIBLE keeps the button's space, so the row layout does not shift when it is
                // hidden.
                holder.moreButton.setVisibility(moreButtonHidden ? View.INVISIBLE : View.VISIBLE);
                Drawable iconMore = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
                // The wrapped icon is tinted with a colour state list built from the primary and
                // secondary theme colours, so its tint follows the button's state.
                Drawable moreDrawable = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(iconMore),
                        SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor));
                holder.moreButton.setBackground(moreDrawable);
            }

        }

        return convertView;
    }

    /**
     * Holds whichever box's views the last bind assigned.
     */
    static class HolderView {
        public TextView title = null;
        public ImageView icon = null;
        public TextView trackCountText = null;
        public TextView description = null;

        private Button moreButton = null;
        private TextView number = null;
        private TextView duration = null;
        private TextView artist = null;
    }

    /**
     * Gets the tapped row's position and the full list, so the receiver can index into it.
     */
    public interface OnMoreItemClickListener {
        void onMoreClicked(int position, List<TiDalTracksBaseItem> tracks);
    }

    private OnMoreItemClickListener moreClickListener;

    public void setOnMoreItemClickListener(OnMoreItemClickListener listener) {
        this.moreClickListener = listener;
    }

    /**
     * Takes effect only on rows bound afterwards. Only mode 3 rows read it, and only when a device
     * is selected.
     */
    public void setMoreButtonHidden(boolean hidden) {
        moreButtonHidden = hidden;
    }
}
