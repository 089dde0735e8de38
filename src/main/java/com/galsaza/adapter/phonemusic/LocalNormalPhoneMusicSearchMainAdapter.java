/*
 * Binds search results from the phone's local music to list rows in one of four modes chosen by
 * type, like LocalNormalPhoneMusicMainAdapter but without section headers or config-driven
 * tinting. getView reuses the row's HolderView and fills the text per mode. It then loads the
 * artwork unless the inherited scrolling flag is set. Row taps report the position, type and list
 * captured when the row was bound, and more-button taps on track rows report the position and that
 * list.
 */
package com.galsaza.adapter.phonemusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.lanvalia.mediaserver.MediaServer;

public class LocalNormalPhoneMusicSearchMainAdapter extends ScrollImageBaseAdapter {

    private Context context = null;
    /**
     * Starts empty; setAlbumList may replace it with any list, including null, which getCount
     * reports as 0.
     */
    private List<AlbumInfo> albumList = new ArrayList<>();
    private int type = 0;

    public LocalNormalPhoneMusicSearchMainAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * The scrolling flag is cleared so the next bind pass loads artwork; the list is kept by
     * reference, not copied here.
     */
    public void setAlbumList(List<AlbumInfo> list) {
        setScrolling(false);
        this.albumList = list;
    }

    public List<AlbumInfo> getAlbumList() {
        return this.albumList;
    }

    /**
     * Unlike the other adapter, this leaves ParseImgUrlUtil.imageType untouched. Set it before
     * binding so text, icons and placeholders match.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return (albumList == null) ? 0 : albumList.size();
    }

    /**
     * Returns the position, not the AlbumInfo.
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

        HolderView holder;
        // The list is read once into a local, so listeners created below keep the list this row
        // was bound from even if setAlbumList swaps it later.
        final List<AlbumInfo> list = albumList;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_music_folder_detail, null);
            holder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.roundIcon = (RoundImageView) convertView.findViewById(R.id.vicon1);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.songCount = (TextView) convertView.findViewById(R.id.vsongs);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
            holder.itemView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        final AlbumInfo info = list.get(position);
        // Resets the icon state of a recycled row, because artist mode shows the round view
        // instead.
        holder.icon.setVisibility(View.VISIBLE);
        holder.roundIcon.setVisibility(View.INVISIBLE);
        holder.icon.setImageResource(getPlaceholderResId());
        if (type == 0) {
        /*====Track====*/
            holder.title.setText(info.title);
            holder.songCount.setText(info.artist);
            holder.moreButton.setImageResource(R.drawable.select_icon_search_more);
            holder.moreButton.setEnabled(true);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (moreClickListener != null) moreClickListener.onMoreClick(position, list);
                }
            });

            // highlight the track that is currently playing
            int color = GlobalUIConfig.textHighlightColor;
            // The highlight needs only title, album and artist to equal the current device's album
            // info, with no check of the play source. With no device, the title colour is left as
            // it was on the row's previous use.
            if (WAApplication.instance.currentDevice != null) {
                DeviceInfoExt dev = WAApplication.instance.currentDevice.deviceInfoExt;
                if (dev.albumInfo.title.equals(info.title) && dev.albumInfo.album.equals(info.album)
                        && dev.albumInfo.artist.equals(info.artist)) {
                    holder.title.setTextColor(color);
                } else {
                    holder.title.setTextColor(GlobalUIConfig.textColor);
                }
            }
        } else if (type == 1) {
        /*====Artist====*/
            LocalMusicAlbumInfo info2 = (LocalMusicAlbumInfo) info;
            // Artist mode needs each item to be a LocalMusicAlbumInfo, or the cast above throws.
            // It swaps to the round icon and shows the bare track count.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.roundIcon.setVisibility(View.VISIBLE);
            holder.roundIcon.setImageResource(getPlaceholderResId());
            holder.title.setText(info2.artist);
            holder.songCount.setText(info2.albumTrackCount + "");
            // Artist, album and genre titles use the white colour resource; their more icons are
            // shown but disabled.
            holder.title.setTextColor(context.getResources().getColor(R.color.white));

            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);

        } else if (type == 2) {
        /*====Album====*/
            holder.title.setText(info.album);
            holder.songCount.setText(info.artist);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (type == 3) {

        /*====Genre====*/
            LocalMusicAlbumInfo info2 = (LocalMusicAlbumInfo) info;
            // Genre rows count with albumTrackCount: 0 or 1 uses the search__Song string, so 1
            // gives "1" followed by that string, while 4 gives "4" followed by the search__Songs
            // string.
            holder.title.setText(info2.albumGenre);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));

            String videoCount = "";
            if (info2.albumTrackCount <= 1) {
                videoCount = info2.albumTrackCount + SkinResourcesUtils.resolveString("search__Song");
            } else {
                videoCount = info2.albumTrackCount + SkinResourcesUtils.resolveString("search__Songs");
            }
            holder.songCount.setText(videoCount);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
            holder.icon.setImageResource(getPlaceholderResId());
        }

        // Artwork loads after the text, into the round view for artists and the square icon
        // otherwise, as a square of the width_80 dimension with the type's placeholder shown while
        // loading and on error. While scrolling nothing is loaded, and rows keep the placeholder
        // set above.
        if (!isScrolling()) {
            holder.icon.setImageResource(getPlaceholderResId());
            holder.roundIcon.setImageResource(getPlaceholderResId());
            String sourceImg = "";
            String itemImgUrl = info.albumArtUri;
            // The local server prefix is stripped only from a non-empty URI; a null or empty one
            // is still passed to the loader, as an empty string.
            if (!StringUtils.isEmpty(itemImgUrl)) {
                String domainReg = "http://##:" + MediaServer.serverPort;
                sourceImg = itemImgUrl.replaceAll(domainReg, "");
            }
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
            ImageLoadConfig imageLoadConfig = ImageLoadConfig
                    .parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(getPlaceholderResId())
                    .setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(overrideSize)
                    .build();
            if (type != 1) {
                GlideMgtUtil.loadStringRes(context, holder.icon, sourceImg, imageLoadConfig, null);
            } else {
                GlideMgtUtil.loadStringRes(context, holder.roundIcon, sourceImg, imageLoadConfig, null);
            }
        }
        // Rebinding replaces the listener so the captured position and list match this item. The
        // tap resets FragNormalLocalPhoneMusicMain.selectedTab to -1 before notifying.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FragNormalLocalPhoneMusicMain.selectedTab = -1;
                if (itemClickListener != null) itemClickListener.onItemClick(position, type, list);
            }
        });

        return convertView;
    }

    /** Placeholder icon for the current list type. */
    @Override
    public int getPlaceholderResId() {
        // Any type outside 0 to 2, including genre mode 3, gets the track placeholder.
        int res = R.drawable.sourcemanage_mymusic_track_an;
        switch (type) {
            case 0:
                res = R.drawable.sourcemanage_mymusic_track_an;
                break;
            case 1:
                res = R.drawable.sourcemanage_mymusic_artist_02_an;
                break;
            case 2:
                res = R.drawable.sourcemanage_mymusic_album_an;
                break;
            default:
                break;

        }
        return res;
    }

    public void setOnAlbumItemMoreClickListener(OnAlbumItemMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        this.itemClickListener = listener;
    }

    OnAlbumItemMoreClickListener moreClickListener;

    public interface OnAlbumItemMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> list);
    }

    /**
     * Unlike the more-button callback, this also passes the adapter type, so one handler can tell
     * which mode the tapped row belongs to.
     */
    public interface OnAdapterItemClickListener {
        void onItemClick(int position, int type, List<AlbumInfo> list);
    }

    OnAdapterItemClickListener itemClickListener;

    /**
     * View references are cached once per inflated row and stored as its tag, so recycled rows
     * skip findViewById.
     */
    class HolderView {
        public TextView catalog = null;
        public android.widget.ImageView icon = null;
        public RoundImageView roundIcon = null;
        public TextView title = null;
        public TextView songCount = null;
        public ImageView moreButton;
        View itemView;
    }


}
