/*
 * Binds AlbumInfo rows for the phone's local music screen, and a display mode decides which fields
 * fill each row and whether artwork is loaded. The host sets the list, the mode and the listeners,
 * and the list view then calls getView for each row. getView reuses a cached HolderView, loads
 * artwork through GlideMgtUtil, fills the text for the mode, tints the more icon and sets the
 * click handlers. Each click reports the row position together with the whole backing list.
 */
package com.galsaza.adapter.phonemusic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.view.pagesmsccontent.mymusic.ParseImgUrlUtil;
import com.galsaza.view.pagesmsccontent.mymusic.phonemusic.FragLocalPhoneMusicMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.lanvalia.mediaserver.MediaServer;

public class LocalPhoneMusicMainAdapter extends ScrollImageBaseAdapter {

    private Context context = null;

    /**
     * The list is held by reference: setAlbumList stores the caller's list and getAlbumList
     * returns that same object. It may be null, in which case getCount reports 0.
     */
    private List<AlbumInfo> albumList = new ArrayList<>();
    /**
     * Modes 0 to 3 each fill the row differently. Any other value loads no image and sets no text,
     * but the row still gets its tint and its click handler.
     */
    private int displayMode = 0;

    public LocalPhoneMusicMainAdapter(Context pContext) {
        context = pContext;
    }

    public void setAlbumList(List<AlbumInfo> pAlbumList) {
        albumList = pAlbumList;
    }

    public List<AlbumInfo> getAlbumList() {
        return albumList;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        // imageType is static, so it holds the mode from the most recent call made on any
        // instance.
        ParseImgUrlUtil.imageType = displayMode;
    }

    //根据字母获取适配器中第一次出现该首字母的位置
    public int findPositionByLetter(int letter) {
        // Scans from the top and returns the first index whose sort string, after upper-casing,
        // starts with the given character code. Rows with a null or empty sort string are skipped.
        // For example, letter 'B' (66) matches "beatles". Returns -1 when nothing matches or the
        // list is empty.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = albumList.get(i).getSortLetters();
            if (TextUtils.isEmpty(sortStr)) continue;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return (albumList == null) ? 0 : albumList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AlbumInfo; the data is reached through
        // getAlbumList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The listener is attached to the more icon only while binding in mode 0.
     */
    public interface OnAlbumItemMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> mList);
    }

    public interface OnAdapterItemClickListener {
        void onItemClick(int position, List<AlbumInfo> mList);
    }

    OnAlbumItemMoreClickListener moreClickListener;
    OnAdapterItemClickListener itemClickListener;

    public void setOnAlbumItemMoreClickListener(OnAlbumItemMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener pOnAdapterItemClickListener) {
        this.itemClickListener = pOnAdapterItemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: the children are looked up once, kept in the view's tag and reused
        // for later positions.
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_music_folder_detail, null);
            holderView.icon = convertView.findViewById(R.id.vicon);
            holderView.title = convertView.findViewById(R.id.vtitle);
            holderView.songCount = convertView.findViewById(R.id.vsongs);
            holderView.moreIcon = convertView.findViewById(R.id.vmore);
            holderView.layout = convertView.findViewById(R.id.relayout1);
            holderView.root = convertView;
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        final AlbumInfo item = albumList.get(position);
        if (displayMode == 0 || displayMode == 1 || displayMode == 2) {
            // The placeholder is set first so that a recycled row does not keep showing the
            // previous item's art while the new image loads.
            holderView.icon.setImageResource(getPlaceholderResId());

            String imageUrl = item.albumArtUri.replaceAll("http://##:" + MediaServer.serverPort, "");

            int dimen = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
            ImageLoadConfig.OverrideSize os = new ImageLoadConfig.OverrideSize(dimen, dimen);

            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(getPlaceholderResId())
                    .setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(os)
                    .build();
            GlideMgtUtil.loadStringRes(context, holderView.icon, imageUrl, config, null);
        }

        if (displayMode == 0) {
            holderView.title.setText(item.title);
            holderView.songCount.setText(item.artist);
            holderView.moreIcon.setImageResource(R.drawable.select_icon_search_more);
            holderView.moreIcon.setEnabled(true);
            holderView.moreIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(position, albumList);
                    }
                }
            });
            // The title is highlighted when the current device's title, album and artist all equal
            // the item's. No color is set here when there is no current device.
            if (WAApplication.instance.currentDevice != null) {
                DeviceInfoExt device = WAApplication.instance.currentDevice.deviceInfoExt;
                if (device.albumInfo.title.equals(item.title)
                        && device.albumInfo.album.equals(item.album)
                        && device.albumInfo.artist.equals(item.artist)) {
                    holderView.title.setTextColor(GlobalUIConfig.highlightColor);
                } else {
                    holderView.title.setTextColor(GlobalUIConfig.textColor);
                }
            }
        } else if (displayMode == 1) {
            // Modes 1 and 3 cast to LocalMusicAlbumInfo, so in those modes the list must hold that
            // subtype or a ClassCastException is thrown.
            LocalMusicAlbumInfo tmpinfo = (LocalMusicAlbumInfo) item;
            holderView.title.setText(tmpinfo.artist);
            // Counts of 0 or 1 use the singular key and larger counts use the plural key. For
            // example, 1 becomes "1" plus the mymusic__Song text. No separator is added.
            String countSource = item.playCount <= 1
                    ? item.playCount + SkinResourcesUtils.resolveString("mymusic__Song")
                    : item.playCount + SkinResourcesUtils.resolveString("mymusic__Songs");
            holderView.songCount.setText(countSource);
            holderView.title.setTextColor(GlobalUIConfig.textColor);
            holderView.moreIcon.setImageResource(R.drawable.select_icon_menu_local_more);
            holderView.moreIcon.setEnabled(false);
        } else if (displayMode == 2) {
            holderView.title.setText(item.album);
            holderView.songCount.setText(item.artist);
            holderView.title.setTextColor(GlobalUIConfig.textColor);
            holderView.moreIcon.setImageResource(R.drawable.select_icon_menu_local_more);
            holderView.moreIcon.setEnabled(false);
        } else if (displayMode == 3) {
            LocalMusicAlbumInfo tmpinfo = (LocalMusicAlbumInfo) item;
            holderView.title.setText(tmpinfo.albumArtPath);
            holderView.title.setTextColor(GlobalUIConfig.textColor);
            // Makes the same singular or plural choice as mode 1, but from albumYear. Mode 3 loads
            // no image and shows a fixed icon instead.
            String countSource = tmpinfo.albumYear <= 1
                    ? tmpinfo.albumYear + SkinResourcesUtils.resolveString("mymusic__Song")
                    : tmpinfo.albumYear + SkinResourcesUtils.resolveString("mymusic__Songs");
            holderView.songCount.setText(countSource);
            holderView.moreIcon.setImageResource(R.drawable.select_icon_menu_local_more);
            holderView.moreIcon.setEnabled(false);
            holderView.icon.setImageResource(R.drawable.sourcemanage_mymusic_001);
        }

        // This runs after the mode branches, so the tinted drawable replaces the more-icon image
        // that each branch set.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
        Drawable tintDrawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.secondaryColor);
        tintDrawable = SkinResourcesUtils.tintDrawableWithList(tintDrawable, csl);
        holderView.moreIcon.setImageDrawable(tintDrawable);

        holderView.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment's static selectedTab is reset before the listener is told about the
                // tap.
                FragLocalPhoneMusicMain.selectedTab = -1;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, albumList);
                }
            }
        });

        return convertView;
    }

    class HolderView {
        public ImageView icon = null;
        public TextView title = null;
        public TextView songCount = null;
        public ImageView moreIcon;

        RelativeLayout layout;
        View root;
    }


}
