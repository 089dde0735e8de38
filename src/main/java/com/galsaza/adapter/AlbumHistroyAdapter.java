/*
 * Binds a list of AlbumInfo entries to history rows, each showing a title, an artist, a hidden
 * cover icon and a tinted "more" button. Views are recycled through a HistoryItemView holder
 * stored as the row's tag. The more button and the whole row each report the bound position and
 * the full album list to their own listener, if one is registered. When a current device is known,
 * the row whose play URI matches the device's cover URL is drawn in the highlight color. setAlbums
 * must be called before the list asks for rows.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.skin.SkinUpdateAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;

/**
 * getPlaceholderResId, used below as both the placeholder and the error image, is inherited from
 * BaseImageAdapter.
 */
public class AlbumHistroyAdapter extends BaseImageAdapter {

    public AlbumHistroyAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Fired by the more button; it receives the bound position and the adapter's album list.
     */
    public interface OnAlbumItemClickListener {
        public void onItemClick(int position, final List<AlbumInfo> lTracks);
    }

    /**
     * Same signature as OnAlbumItemClickListener, but fired by a tap on the whole row.
     */
    public interface OnAdapterItemClickListener {
        public void onItemClick(int position, final List<AlbumInfo> lTracks);
    }

    /**
     * Cached view lookups for one row, stored as the row's tag so a recycled row skips the
     * findViewById calls.
     */
    class HistoryItemView {
        private View rootView;
        private TextView songNameView;
        private TextView singerView;
        private ImageView iconView;
        private ImageView moreButton;
    }

    /**
     * Starts out null; getCount and getView dereference it, so setAlbums must run before the
     * adapter is attached.
     */
    List<AlbumInfo> albums;
    Context context;
    OnAlbumItemClickListener onAlbumItemClickListener = null;
    OnAdapterItemClickListener onAdapterItemClickListener = null;

    public void setAlbums(List<AlbumInfo> albums) {
        this.albums = albums;
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, boxed, rather than the AlbumInfo; use
        // getAlbums().get(position) to get the entry.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        HistoryItemView itemView = null;
        final View v = arg1;
        // v keeps the original convertView, which decides between inflating and reusing, because
        // arg1 is reassigned when a new row is inflated.
        if (v == null) {
            itemView = new HistoryItemView();
            arg1 = LayoutInflater.from(context).inflate(R.layout.item_music_play_history, null);
            itemView.moreButton = (ImageView) arg1.findViewById(R.id.vmore);
            itemView.songNameView = (TextView) arg1.findViewById(R.id.vsong_name);
            itemView.singerView = (TextView) arg1.findViewById(R.id.vsinger);
            itemView.iconView = (ImageView) arg1.findViewById(R.id.vIcon);
            arg1.setTag(itemView);
        } else {
            itemView = (HistoryItemView) arg1.getTag();
        }
        // Set on both paths so the row click listener below is attached to the view that is
        // actually returned.
        itemView.rootView = arg1;

        AlbumInfo alb = albums.get(position);
        itemView.songNameView.setText(alb.title);
        itemView.singerView.setText(alb.artist);
        // Clears any foreground image, so the tinted icon assigned below as the background is the
        // only image shown.
        itemView.moreButton.setImageResource(0);

        Drawable drawable = context.getResources().getDrawable(R.drawable.select_icon_search_more);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        Drawable dbg = null;
        // alternateIconTheme takes priority over alternateTextTheme. Every branch pairs the normal
        // color with pressedColor, so the icon changes color while pressed.
        if (AppConfig.alternateIconTheme) {
            ColorStateList cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconColor, GlobalUIConfig.pressedColor);
            dbg = SkinResourcesUtils.tintDrawableWithList(drawable, cl);
        } else if (AppConfig.alternateTextTheme) {
            ColorStateList cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.altTextColor, GlobalUIConfig.pressedColor);
            dbg = SkinResourcesUtils.tintDrawableWithList(drawable, cl);
        } else {
            ColorStateList cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.pressedColor);
            dbg = SkinResourcesUtils.tintDrawableWithList(drawable, cl);
        }
        if (dbg != null)
            itemView.moreButton.setBackground(dbg);

        // The cover icon stays hidden, although its image is still requested below.
        itemView.iconView.setVisibility(View.GONE);

        // Text colors and the row background are only updated when a current device exists.
        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt curStatus = WAApplication.instance.currentDevice.deviceInfoExt;
            int t = GlobalUIConfig.highlightTextColor;
            // Both strings are trimmed before comparing. For example, a cover URL of " a/b "
            // matches a play URI of "a/b", and that row gets highlightTextColor.
            if (curStatus.getCoverUrl().trim().equals(alb.playUri.trim())) {
                itemView.songNameView.setTextColor(t);
            } else {
                if (AppConfig.alternateTextTheme)
                    itemView.songNameView.setTextColor(GlobalUIConfig.altTextColor);
                else
                    itemView.songNameView.setTextColor(GlobalUIConfig.textColor);
            }
            itemView.rootView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
        }

        // The request is a square sized from the width_80 dimension, so Glide decodes a bitmap at
        // that size. Memory cache is allowed and the source is kept on disk.
        int pic = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
        ImageLoadConfig.OverrideSize os = new ImageLoadConfig.OverrideSize(pic, pic);
        ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsBitmap(true).setPlaceHolderResId(getPlaceholderResId())
                .setErrorResId(getPlaceholderResId()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(os).build();
        GlideMgtUtil.loadStringRes(context, itemView.iconView, alb.albumArtUri, cfg, null);

        // Replaced on every bind, so a recycled row reports its current position and not the one
        // it showed before. The albums field itself is passed, not a copy.
        itemView.moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (onAlbumItemClickListener != null) {
                    onAlbumItemClickListener.onItemClick(position, albums);
                }
            }
        });
        SkinUpdateAction.updateImageView(itemView.moreButton);

        // Font sizes are only overridden under alternateListTheme. Otherwise the layout's own
        // sizes apply.
        if (AppConfig.alternateListTheme) {
            itemView.songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.font_18));
            itemView.singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.font_15));
        }

        itemView.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onItemClick(position, albums);
                }
            }
        });

        return arg1;
    }

    public void setOnAlbumItemClickListener(OnAlbumItemClickListener onItemClickListener) {
        this.onAlbumItemClickListener = onItemClickListener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onItemClickListener) {
        this.onAdapterItemClickListener = onItemClickListener;
    }
}
