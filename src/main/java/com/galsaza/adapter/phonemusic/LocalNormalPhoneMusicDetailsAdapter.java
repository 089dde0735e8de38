/*
 * Binds album rows for a local phone music browser, where listMode 0 to 3 decides which AlbumInfo
 * fields fill the title and subtitle, whether art is loaded and whether the more button is
 * enabled. setListMode also writes the mode into the static ParseImgUrlUtil.imageType, so that
 * shared value follows whichever adapter was configured last. getView reuses rows via a HolderView
 * tag, then in order loads art, fills text per mode, retints the more icon and attaches a row
 * click. That click resets FragNormalLocalPhoneMusicMain.selectedTab to -1 before calling the item
 * listener with the position and full album list.
 */
package com.galsaza.adapter.phonemusic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.lanvalia.mediaserver.MediaServer;

public class LocalNormalPhoneMusicDetailsAdapter extends ScrollImageBaseAdapter {
    private Context context = null;
    /**
     * Starts as an empty list; setAlbums can still store null, which getCount reports as zero
     * rows.
     */
    private List<AlbumInfo> albums = new ArrayList<>();
    private int listMode = 0;

    public LocalNormalPhoneMusicDetailsAdapter(Context context) {
        this.context = context;
    }

    public void setAlbums(List<AlbumInfo> albums) {
        // Does not notify the list, so the caller must refresh after setting albums.
        this.albums = albums;
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
        ParseImgUrlUtil.imageType = this.listMode;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the album at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HolderView {
        public ImageView icon = null;
        public TextView title = null;
        public TextView songsText = null;
        public ImageView moreButton;
        RelativeLayout relativeLayout;
        View root;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_music_folder_detail, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.songsText = (TextView) convertView.findViewById(R.id.vsongs);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relayout1);
            holder.root = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        AlbumInfo album = albums.get(position);
        // Modes 0 to 2 load album art; mode 3 shows a fixed icon instead, set at the end of its
        // branch.
        if (listMode == 0 || listMode == 1 || listMode == 2) {
            // The default image is set first so a recycled row does not show the previous album's
            // art while the new one loads.
            holder.icon.setImageResource(getDefaultImageResId());
            // strip the local media server prefix from the art URI
            String albumArtURI =album.albumArtUri.replaceAll("http://##:" + MediaServer.serverPort, "");
            // Width and height both come from width_80, so the art is requested as a square
            // bitmap.
            int glideSizeW = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
            int glideSizeH = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
            ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(glideSizeW, glideSizeH);
            // Memory cache on, decoded as a bitmap, the default image as both placeholder and
            // error image, source data cached on disk, sized to the square above.
            ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                    .setPlaceHolderResId(getDefaultImageResId()).setErrorResId(getDefaultImageResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();
            GlideMgtUtil.loadStringRes(context, holder.icon, albumArtURI, imageLoadConfig, null);
        }

        if (listMode == 0) {
            holder.title.setText(album.title);
            holder.songsText.setText(album.artist);
            holder.moreButton.setImageResource(R.drawable.select_icon_search_more);
            holder.moreButton.setEnabled(true);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(position, albums);
                    }
                }
            });
            if (WAApplication.instance.currentDevice != null) {
                DeviceInfoExt device = WAApplication.instance.currentDevice.deviceInfoExt;
                // Highlights only when title, album and artist all equal those of the current
                // device's album info.
                if (device.albumInfo.title.equals(album.title) && device.albumInfo.album.equals(album.album) && device.albumInfo.artist.equals(album.artist)) {
                    holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
                } else {
                    holder.title.setTextColor(GlobalUIConfig.textColor);
                }
            }
        } else if (listMode == 1) {
            // Mode 1 requires every element to be a LocalMusicAlbumInfo; any other AlbumInfo makes
            // this cast throw ClassCastException.
            LocalMusicAlbumInfo albumInfo = (LocalMusicAlbumInfo) album;
            holder.title.setText(albumInfo.artist);
            String song;
            // playCount is used as the song count: 0 or 1 gives the singular label, e.g. 1 plus
            // Song, while 5 gives 5 plus Songs.
            if (album.playCount <= 1) {
                song = album.playCount + SkinResourcesUtils.resolveString("mymusic__Song");
            } else {
                song = album.playCount + SkinResourcesUtils.resolveString("mymusic__Songs");
            }
            holder.songsText.setText(song);
            holder.title.setTextColor(GlobalUIConfig.textColor);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (listMode == 2) {
            holder.title.setText(album.album);
            holder.songsText.setText(album.artist);
            holder.title.setTextColor(GlobalUIConfig.textColor);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (listMode == 3) {
            // Mode 3 also needs LocalMusicAlbumInfo; it shows albumArtPath as the title and
            // albumYear as the count.
            LocalMusicAlbumInfo albumInfo = (LocalMusicAlbumInfo) album;
            holder.title.setText(albumInfo.albumArtPath);
            holder.title.setTextColor(GlobalUIConfig.textColor);
            String song;
            // Same pluralisation as mode 1: a value of 1 or less takes the singular string.
            if (albumInfo.albumYear <= 1) {
                song = albumInfo.albumYear + SkinResourcesUtils.resolveString("mymusic__Song");
            } else {
                song = albumInfo.albumYear + SkinResourcesUtils.resolveString("mymusic__Songs");
            }
            holder.songsText.setText(song);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
            holder.icon.setImageResource(R.drawable.sourcemanage_mymusic_001);
        }
        // Runs for every mode after the branch, so the tinted drawable replaces any per-mode
        // setImageResource above, while each mode's setEnabled value stays.
        Drawable drawable1 = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more));
        // The icon is drawn in the normal text colour and switches to the pressed colour while
        // touched.
        ColorStateList colorStateList1 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.pressedTextColor);
        drawable1 = SkinResourcesUtils.tintDrawableWithList(drawable1, colorStateList1);
        holder.moreButton.setImageDrawable(drawable1);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab selection is cleared before the listener runs, so the listener already
                // sees -1.
                FragNormalLocalPhoneMusicMain.selectedTab = -1;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, albums);
                }
            }
        });
        return convertView;
    }

    /**
     * Null until the setters are called; clicks are ignored while a listener is null.
     */
    OnAlbumItemMoreClickListener moreClickListener;
    OnAdapterItemClickListener itemClickListener;

    public void setOnAlbumItemMoreClickListener(OnAlbumItemMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Invoked from the more button, which is only wired up in mode 0.
     */
    public interface OnAlbumItemMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> albums);
    }

    /**
     * Invoked on a click anywhere on the row, in every mode.
     */
    public interface OnAdapterItemClickListener {
        void onItemClick(int position, List<AlbumInfo> albums);
    }

}
