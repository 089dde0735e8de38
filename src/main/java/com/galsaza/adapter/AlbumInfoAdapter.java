/*
 * Binds AlbumInfo entries to search-style rows whose layout depends on viewDisplayType: a phone
 * layout with a cover image, a layout with a duration field, or a third layout. displayLocalType
 * switches what the two text lines show (title and artist, artist and play count, or album and
 * artist) and whether the more button is enabled. Taps on the more button and on the row go to two
 * optional listeners, each given the position and the whole list. When a current device is known,
 * the row whose title, album and artist all equal the device's track is highlighted.
 * bindCoverPaths fills in cover URIs by matching play-URI file names against keys of a map built
 * from the phone's Wi-Fi IP.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItemData;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.WifiIPUtil;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.ModelUtil;

public class AlbumInfoAdapter extends BaseImageAdapter {
    /**
     * Stored in displayLocalType, which has no initializer. While it is null, getView takes the
     * default branch: title and artist shown, more button enabled and tinted.
     */
    public enum DisPlayLocalType {
        TYPE_MUSIC, TYPE_SINGER, TYPE_SPECIAL, TYPE_UNKNOWN;
    }

    /**
     * Read only when a row is inflated, so it chooses the layout and which holder views exist.
     */
    public enum ViewDisplayType {
        TYPE_LOCAL_PHONE, TYPE_TTPOD, TYPE_THIRD;
    }

    public enum ViewMoreType {
        TYPE_VISIBLE, TYPE_INVISIBLE;
    }

    public interface OnAlbumItemClickListener {
        public void onItemClick(int position, final List<AlbumInfo> lTracks);
    }

    public interface OnAdapterItemClickListener {
        public void onItemClick(int position, final List<AlbumInfo> lTracks);
    }

    class InnerHolder {
        View rootView;
        TextView nameView;
        TextView singerView;
        ImageView coverImage;
        ImageView moreButton;

        TextView durationView;
    }

    DisPlayLocalType displayLocalType;
    /**
     * Starts empty, so the adapter works before setAlbums. setAlbums(null) is also handled by
     * getCount.
     */
    List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    Context context;
    OnAlbumItemClickListener onAlbumItemClickListener = null;
    OnAdapterItemClickListener onAdapterItemClickListener = null;
    Handler handler = new Handler();
    ViewDisplayType viewDisplayType = ViewDisplayType.TYPE_LOCAL_PHONE;
    ViewMoreType viewMoreType = ViewMoreType.TYPE_VISIBLE;

    public AlbumInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        InnerHolder innerHolder;
        final View v = arg1;

        // The layout is only chosen when a row is inflated. A recycled row keeps the layout it was
        // built with, so set viewDisplayType before the list creates rows.
        if (v == null) {
            innerHolder = new InnerHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            if (viewDisplayType == ViewDisplayType.TYPE_LOCAL_PHONE) {

                arg1 = inflater.inflate(R.layout.item_msc_search, null);
                // coverImage is only found for the phone layout and durationView only for the
                // TTPOD layout. The null checks further down use this to decide which of them to
                // fill.
                innerHolder.coverImage = (ImageView) arg1.findViewById(R.id.vsong_img);
            } else if (viewDisplayType == ViewDisplayType.TYPE_TTPOD) {
                arg1 = inflater.inflate(R.layout.item_msc_search_ttpod, null);
                innerHolder.durationView = (TextView) arg1.findViewById(R.id.vsong_duration);
            } else {
                arg1 = inflater.inflate(R.layout.item_msc_search_third, null);
            }
            innerHolder.moreButton = (ImageView) arg1.findViewById(R.id.vmore);
            innerHolder.singerView = (TextView) arg1.findViewById(R.id.vsong_singername);
            innerHolder.nameView = (TextView) arg1.findViewById(R.id.vsong_name);

            innerHolder.rootView = arg1;
            arg1.setTag(innerHolder);
            // Applied once per inflated row, so fonts survive recycling without being set on every
            // bind.
            FontManager.applyFont((ViewGroup) arg1);
        } else {
            innerHolder = (InnerHolder) arg1.getTag();
        }

        AlbumInfo tk = albums.get(position);
        innerHolder.nameView.setText(tk.title);

        String artistName = tk.artist;
        // For example, an artist of "TuneIn" in any letter case, on a simplified-Chinese phone,
        // shows the localized content_TuneIn string instead.
        if (artistName.equalsIgnoreCase("tunein") && UserPhoneInfo.isChineseSimplified()) {
            artistName = SkinResourcesUtils.resolveString("content_TuneIn");
        }

        innerHolder.singerView.setText(artistName);

        if (viewMoreType == ViewMoreType.TYPE_VISIBLE) {
            innerHolder.moreButton.setVisibility(View.VISIBLE);
        } else {
            innerHolder.moreButton.setVisibility(View.INVISIBLE);
        }
        if (viewDisplayType == ViewDisplayType.TYPE_TTPOD) {
            // A sortIndex of 128 or more adds the right-hand icon, sized to its minimum width and
            // height. For example, 192 shows it and 127 clears it.
            if (innerHolder.nameView != null && tk.sortIndex >= 128) {
                Drawable drawableRight = context.getResources().getDrawable(R.drawable.icon_music_hq);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                innerHolder.nameView.setCompoundDrawables(null, null, drawableRight, null);
            } else {
                // Cleared explicitly so a recycled row doesn't keep the icon from a previous
                // track.
                innerHolder.nameView.setCompoundDrawables(null, null, null, null);
            }
        }
        if (innerHolder.coverImage != null) {
            int pic = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_100);
            ImageLoadConfig.OverrideSize os = new ImageLoadConfig.OverrideSize(pic, pic);
            ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(os).build();
            GlideMgtUtil.loadStringRes(context, innerHolder.coverImage, tk.albumArtUri, cfg, null);
        }

        if (innerHolder.durationView != null) {
            // duration is divided as a long in milliseconds, so the fraction is truncated. For
            // example, 215999 becomes 215 seconds before formatting.
            long t = tk.duration / 1000L;
            String s = ModelUtil.toTimeString(t);
            innerHolder.durationView.setText(s);
        }

        // Singer and special modes overwrite the two text lines set above and disable the more
        // button, so it ignores taps. They attach no new click listener.
        if (displayLocalType == DisPlayLocalType.TYPE_SINGER) {
            innerHolder.nameView.setText(albums.get(position).artist);
            innerHolder.singerView.setText("" + albums.get(position).playCount);
            innerHolder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            innerHolder.moreButton.setEnabled(false);
        } else if (displayLocalType == DisPlayLocalType.TYPE_SPECIAL) {
            innerHolder.nameView.setText(albums.get(position).album);
            innerHolder.singerView.setText(albums.get(position).artist);
            innerHolder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            innerHolder.moreButton.setEnabled(false);
        } else {
            innerHolder.moreButton.setEnabled(true);
            // The icon is wrapped, then tinted with textColor and pressedColor, and set as the
            // button's image.
            Drawable drawable = context.getResources().getDrawable(R.drawable.select_icon_search_more);
            drawable = SkinResourcesUtils.wrapDrawable(drawable);
            ColorStateList cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.pressedColor);
            drawable = SkinResourcesUtils.tintDrawableWithList(drawable, cl);
            innerHolder.moreButton.setImageDrawable(drawable);
            // Under alternateIconTheme the already tinted drawable is tinted again with iconColor,
            // replacing the textColor tint.
            if (AppConfig.alternateIconTheme) {
                ColorStateList cl2 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconColor, GlobalUIConfig.pressedColor);
                Drawable dbg = SkinResourcesUtils.tintDrawableWithList(drawable, cl2);
                innerHolder.moreButton.setImageDrawable(dbg);
            }
            // Reads getAlbums() when tapped, so the listener sees whatever list is current at that
            // moment.
            innerHolder.moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (onAlbumItemClickListener != null) {
                        onAlbumItemClickListener.onItemClick(position, getAlbums());
                    }
                }
            });
        }

        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt curStatus = WAApplication.instance.currentDevice.deviceInfoExt;
            int t = GlobalUIConfig.highlightTextColor;
            // A row counts as playing only when title, album and artist all match exactly, with
            // case sensitivity.
            if (curStatus.albumInfo.title.equals(tk.title) && curStatus.albumInfo.album.equals(tk.album)
                    && curStatus.albumInfo.artist.equals(tk.artist)) {
                innerHolder.nameView.setTextColor(t);
            } else {
                // Under alternateListTheme only the font sizes change. The text color and
                // background keep their current values.
                if (AppConfig.alternateListTheme) {
                    innerHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.font_18));
                    innerHolder.singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.font_15));
                } else if (AppConfig.alternateTextTheme)
                    innerHolder.nameView.setTextColor(GlobalUIConfig.textColor);
                else {
                    innerHolder.rootView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                    innerHolder.nameView.setTextColor(GlobalUIConfig.textColor);
                }
            }
        }

        innerHolder.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onItemClick(position, getAlbums());
                }
            }
        });

        return arg1;
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumInfo> albums) {
        this.albums = albums;
    }

    Map<String, String> pathMap;
    String[] keys;

    // Takes each album's cover path from the first map key that contains the file name of its play URI.
    public void bindCoverPaths() {
        // The map and its keys are rebuilt on every call, and both are kept in the pathMap and
        // keys fields.
        pathMap = ContentItemData.getInstance().buildTemplates(WifiIPUtil.getWifiIpAddress(context));
        keys = pathMap.keySet().toArray(new String[0]);
        int sz = getCount();

        for (int i = 0; i < sz; i++) {
            boolean found = false;
            AlbumInfo ss = albums.get(i);
            String acturalPath = ss.playUri;

            // The file name is the text after the last slash. For example, ".../music/a.mp3" gives
            // "a.mp3". A URI with no slash is used whole, because lastIndexOf returns -1.
            String compareStr = acturalPath.substring(acturalPath.lastIndexOf("/") + 1);

            String key = "";
            // The first key in the key array's order that contains the file name wins. Later keys
            // that also match are ignored.
            for (int j = 0; j < keys.length; j++) {
                key = keys[j];
                if (key.contains(compareStr)) {
                    found = true;
                    break;
                }
            }
            // When no key matches, the album keeps its existing albumArtUri.
            if (found)
                ss.albumArtUri = pathMap.get(key);
        }
    }

    public void setOnAlbumItemClickListener(OnAlbumItemClickListener onItemClickListener) {
        this.onAlbumItemClickListener = onItemClickListener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onItemClickListener) {
        this.onAdapterItemClickListener = onItemClickListener;
    }

    public void setViewDisplayType(ViewDisplayType viewDisplayType) {
        this.viewDisplayType = viewDisplayType;
    }

    public void setViewMoreType(ViewMoreType viewMoreType) {
        this.viewMoreType = viewMoreType;
    }
}
