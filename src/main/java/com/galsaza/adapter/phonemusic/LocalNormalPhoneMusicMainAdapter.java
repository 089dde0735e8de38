/*
 * Binds the phone's local music list to list rows in one of four modes chosen by type: 0 track, 1
 * artist, 2 album and 3 genre, as the branch markers in getView show. The owner supplies the list
 * with setAlbumList and the mode with setType. For each row, getView reuses the row's HolderView
 * and loads the artwork through GlideMgtUtil unless the inherited scrolling flag is set. It then
 * fills the title and subtitle, tints the more icon from the global UI config and shows a letter
 * header on the first row of each sort-letter group. Row taps and more-button taps pass the
 * position and the list held at tap time to the two listener interfaces.
 */
package com.galsaza.adapter.phonemusic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.galsaza.view.pagesmsccontent.mymusic.ParseImgUrlUtil;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MediaServer;

public class LocalNormalPhoneMusicMainAdapter extends ScrollImageBaseAdapter {

    /**
     * Used to inflate rows, read resources and start image loads, and held for the adapter's whole
     * life.
     */
    private Context context = null;
    /**
     * Starts empty so getCount is 0 before setAlbumList is called; it may later hold any list the
     * owner passes in, including null.
     */
    private List<AlbumInfo> albumList = new ArrayList<>();
    /**
     * Selects the row content and the placeholder: 0 track, 1 artist, 2 album, 3 genre. Any other
     * value fills no text and uses the generic placeholder.
     */
    private int type = 0;

    public LocalNormalPhoneMusicMainAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * This clears the scrolling flag so that the next getView pass loads the artwork again. The list is
     * stored by reference, so a null list makes getCount return 0.
     */
    public void setAlbumList(List<AlbumInfo> list) {
        setScrolling(false);
        this.albumList = list;
    }

    public List<AlbumInfo> getAlbumList() {
        return this.albumList;
    }

    /**
     * Also copies the type into the static ParseImgUrlUtil.imageType, so that shared field follows
     * whichever caller set a type last. Call this before the list is drawn so the rows and
     * placeholders match the mode.
     */
    public void setType(int type) {
        this.type = type;
        ParseImgUrlUtil.imageType = this.type;
    }

    /**
     * Scans from the top for the first row whose sort letters, upper-cased, start with the
     * character whose code is sectionIndex, and returns -1 if none do; rows with empty sort
     * letters are skipped. With sort letters "A", "B", "B" and sectionIndex 66 ('B'), the scan
     * stops at 1. The scan is linear, so each header check in getView costs one pass over the
     * list.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = albumList.get(i).getSortLetters();
            if (StringUtils.isEmpty(sortStr)) {
                continue;
            }
            @SuppressLint("DefaultLocale") char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the character code of the first sort letter as stored, without upper-casing, so "B"
     * gives 66; empty sort letters give -1. The position must lie within the list or get throws.
     */
    public int getSectionForPosition(int position) {
        return TextUtils.isEmpty(albumList.get(position).getSortLetters()) ? -1 : (int) albumList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getCount() {
        return (albumList == null) ? 0 : albumList.size();
    }

    /**
     * Returns the position itself rather than the AlbumInfo, so callers must index getAlbumList
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or rebinds one row in a fixed order: artwork, then per-type text and icon, then the
     * section header, then layout-wide styling. That styling runs last, so it can override the
     * title colour chosen by the type branch.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            // The alternate layout replaces the standard one when altItemLayout is on, and only
            // that layout sets the divider. Otherwise divider stays null, which is why every later
            // use of it is guarded by the same flag.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_local_music_folder_detail, null);
            if (AppConfig.altItemLayout) {
                itemView = LayoutInflater.from(context).inflate(R.layout.item_local_music_folder_detail_zolo, null);
                holder.divider = (TextView) itemView.findViewById(R.id.divide);
            }
            holder.catalog = (TextView) itemView.findViewById(R.id.tv_catalog);
            holder.icon = (ImageView) itemView.findViewById(R.id.vicon);
            holder.roundIcon = (RoundImageView) itemView.findViewById(R.id.vicon1);
            holder.title = (TextView) itemView.findViewById(R.id.vtitle);
            holder.songCount = (TextView) itemView.findViewById(R.id.vsongs);
            holder.moreButton = (ImageView) itemView.findViewById(R.id.vmore);
            holder.layout = (RelativeLayout) itemView.findViewById(R.id.relayout1);
            holder.itemView = itemView;
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Throws if position is beyond the current list, so the list and getCount must stay in
        // step.
        final AlbumInfo info = albumList.get(position);
        boolean needShowSectionClass = false;
        // Resets to the square icon because the artist branch swaps to the round one. Without
        // this, a recycled artist row would stay round in another mode.
        holder.icon.setVisibility(View.VISIBLE);
        holder.roundIcon.setVisibility(View.INVISIBLE);
        holder.icon.setImageResource(getPlaceholderResId());
        // While the list scrolls, no load is started, and a recycled row keeps only the
        // placeholder.
        if (!isScrolling()) {
            // Both views get the placeholder, so whichever one the type branch makes visible shows
            // it until the load finishes.
            holder.icon.setImageResource(getPlaceholderResId());
            holder.roundIcon.setImageResource(getPlaceholderResId());
            String sourceImg;
            String itemImgUrl = info.albumArtUri;
            // This strips the local media server prefix (host "##" plus port MediaServer.serverPort) from
            // the art URI. The text is used as a regex, and albumArtURI must be non-null here or
            // replaceAll throws.
            String domainReg = "http://##:" + MediaServer.serverPort;
            sourceImg = itemImgUrl.replaceAll(domainReg, "");
            // Artwork is requested as a square bitmap of the width_80 dimension. It is kept in the
            // memory cache, with the source cached on disk, and the type's placeholder shows both
            // while loading and on error.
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
            // Artist rows (type 1) load into the round view, which is the one the artist branch
            // makes visible; every other type loads into the square icon.
            if (type != 1) {
                GlideMgtUtil.loadStringRes(context, holder.icon, sourceImg, imageLoadConfig, null);
            } else {
                GlideMgtUtil.loadStringRes(context, holder.roundIcon, sourceImg, imageLoadConfig, null);
            }
        }

        // Track rows show title and artist and enable the more button. A tap on it passes the
        // position and the list held at tap time to moreClickListener.
        if (type == 0) {
        /*====Track====*/
            needShowSectionClass = true;

            holder.title.setText(info.title);
            holder.songCount.setText(info.artist);
            // The more icon is wrapped and tinted with a two-state colour list whose second colour
            // is textPressedColor. The first colour is iconTintColor, or else themeTextColor, or
            // else textColor, taken from the first config flag that is on.
            Drawable drawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more));
            if (AppConfig.iconTintEnabled) {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintColor, GlobalUIConfig.textPressedColor));
            } else if (AppConfig.themeTextEnabled) {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.themeTextColor, GlobalUIConfig.textPressedColor));
            } else {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.textPressedColor));
            }
            holder.moreButton.setImageDrawable(drawable);
            holder.moreButton.setEnabled(true);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (moreClickListener != null) moreClickListener.onMoreClick(position, albumList);
                }
            });

            // highlight the track that is currently playing from the local queue
            int color = GlobalUIConfig.textHighlightColor;
            // A row is highlighted only when title, album and artist all equal the current
            // device's album info and the device's source name is remoteLocalName. When no device
            // is selected, the title colour is not set here, and a recycled row keeps its earlier
            // colour.
            if (WAApplication.instance.currentDevice != null) {
                DeviceInfoExt dev = WAApplication.instance.currentDevice.deviceInfoExt;
                if (dev.albumInfo.title.equals(info.title) && dev.albumInfo.album.equals(info.album)
                        && dev.albumInfo.artist.equals(info.artist)) {
                    if (dev.getSourceName().equals(IPlayQueueType.remoteLocalName)) {
                        holder.title.setTextColor(color);
                    } else {
                        holder.title.setTextColor(GlobalUIConfig.textColor);
                    }
                } else {
                    holder.title.setTextColor(GlobalUIConfig.textColor);
                }
            }

        } else if (type == 1) {
        /*====Artist====*/
            needShowSectionClass = true;

            // Artist mode needs every item to be a LocalMusicAlbumInfo, or this cast throws
            // ClassCastException.
            LocalMusicAlbumInfo info2 = (LocalMusicAlbumInfo) info;
            holder.icon.setVisibility(View.INVISIBLE);
            holder.roundIcon.setVisibility(View.VISIBLE);

            holder.title.setText(info2.artist);

            // The subtitle is the bare albumTrackCount number, with no unit text.
            holder.songCount.setText(info2.albumTrackCount + "");
            holder.title.setTextColor(GlobalUIConfig.textColor);

            Drawable drawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_local_more));
            if (AppConfig.iconTintEnabled) {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintColor, GlobalUIConfig.textPressedColor));
            } else if (AppConfig.themeTextEnabled) {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.themeTextColor, GlobalUIConfig.textPressedColor));
            } else {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.textPressedColor));
            }
            holder.moreButton.setImageDrawable(drawable);
            // Artist, album and genre rows show the more icon but disable it and attach no
            // listener here.
            holder.moreButton.setEnabled(false);

        } else if (type == 2) {
        /*====Album====*/
            needShowSectionClass = true;

            holder.title.setText(info.album);
            holder.songCount.setText(info.artist);
            holder.title.setTextColor(GlobalUIConfig.textColor);

            Drawable drawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_local_more));
            if (AppConfig.iconTintEnabled) {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintColor, GlobalUIConfig.textPressedColor));
            } else if (AppConfig.themeTextEnabled) {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.themeTextColor, GlobalUIConfig.textPressedColor));
            } else {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.textPressedColor));
            }
            holder.moreButton.setImageDrawable(drawable);
            holder.moreButton.setEnabled(false);

        } else if (type == 3) {

        /*====Genre====*/
            needShowSectionClass = false;
            // Genre rows take the title from albumArtPath and the count from albumYear. A count of
            // 0 or 1 uses the mymusic__Song string, so 1 gives "1" followed by that string, while
            // 3 gives "3" followed by the mymusic__Songs string.
            LocalMusicAlbumInfo info2 = (LocalMusicAlbumInfo) info;
            holder.title.setText(info2.albumArtPath);
            holder.title.setTextColor(GlobalUIConfig.textColor);

            String videoCount = "";
            if (info2.albumYear <= 1) {
                videoCount = info2.albumYear + SkinResourcesUtils.resolveString("mymusic__Song");
            } else {
                videoCount = info2.albumYear + SkinResourcesUtils.resolveString("mymusic__Songs");
            }
            holder.songCount.setText(videoCount);

            Drawable drawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_local_more));
            if (AppConfig.iconTintEnabled) {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintColor, GlobalUIConfig.textPressedColor));
            } else if (AppConfig.themeTextEnabled) {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.themeTextColor, GlobalUIConfig.textPressedColor));
            } else {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.textPressedColor));
            }
            holder.moreButton.setImageDrawable(drawable);
            holder.moreButton.setEnabled(false);
            holder.icon.setImageResource(getPlaceholderResId());
        }

        // A header shows only on the first row of its letter group: with sort letters A, A, B, it
        // appears at rows 0 and 2. When the sort letters are empty, section is -1 and the header
        // keeps whatever visibility the recycled row had.
        if (needShowSectionClass) {
            int section = getSectionForPosition(position);
            if (section >= 0) {
                if (position == getPositionForSection(section)) {
                    holder.catalog.setVisibility(View.VISIBLE);
                    holder.catalog.setText(albumList.get(position).getSortLetters());
                    // Under altItemLayout, only track rows keep the header and divider, with a
                    // translucent background and font_18 text. For the other types both are hidden
                    // even on the first row of a group.
                    if (AppConfig.altItemLayout) {
                        holder.divider.setVisibility(View.VISIBLE);
                        if (type == 0) {
                            holder.catalog.setBackgroundColor(context.getResources().getColor(R.color.color_10ffffff));
                        } else {
                            holder.catalog.setVisibility(View.GONE);
                            holder.divider.setVisibility(View.GONE);
                        }
                        holder.catalog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
                    }
                } else {
                    holder.catalog.setVisibility(View.GONE);
                    if (AppConfig.altItemLayout) {
                        holder.divider.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            holder.catalog.setVisibility(View.GONE);
            if (AppConfig.altItemLayout) {
                holder.divider.setVisibility(View.GONE);
            }
        }
        // This styling runs after the type branches. Under themeTextEnabled without altItemLayout,
        // the title therefore always takes themeTextColor, replacing any highlight set for a
        // playing track.
        if (AppConfig.altItemLayout) {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
            holder.title.setSingleLine(true);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.songCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_15));
            holder.itemView.setBackgroundColor(GlobalUIConfig.bgColor);
        } else if (AppConfig.themeTextEnabled) {
            if (holder.title != null) holder.title.setTextColor(GlobalUIConfig.themeTextColor);
        } else {
            holder.catalog.setTextColor(GlobalUIConfig.textColor);
            holder.itemView.setBackgroundColor(GlobalUIConfig.bgColor);
        }
        // A new listener is attached on every bind, so the captured position matches the row's
        // current item. A tap resets the static FragNormalLocalPhoneMusicMain.selectedTab to -1
        // before notifying the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FragNormalLocalPhoneMusicMain.selectedTab = -1;
                if (itemClickListener != null) itemClickListener.onItemClick(position, albumList);
            }
        });

        return convertView;
    }

    /** Placeholder icon for the current list type. */
    @Override
    public int getPlaceholderResId() {
        // global_images stays as the result for any type outside 0 to 3.
        int res = R.drawable.global_images;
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
            case 3:
                res = R.drawable.sourcemanage_mymusic_001;
                break;
            default:
                break;

        }
        return res;
    }

    /**
     * Either listener may be left unset; both are null-checked at tap time, so taps are then
     * ignored.
     */
    public void setOnAlbumItemMoreClickListener(OnAlbumItemMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        this.itemClickListener = listener;
    }

    OnAlbumItemMoreClickListener moreClickListener;

    /**
     * Receives the tapped position and the adapter's list as it is at tap time, not as it was at
     * bind time.
     */
    public interface OnAlbumItemMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> list);
    }

    /**
     * Takes the same arguments as the more-button callback and fires for a tap anywhere on the
     * row.
     */
    public interface OnAdapterItemClickListener {
        void onItemClick(int position, List<AlbumInfo> list);
    }

    OnAdapterItemClickListener itemClickListener;

    /**
     * Row views are looked up once when the row is inflated and stored as its tag, so recycled
     * rows skip findViewById. divider is set only in the alternate layout.
     */
    class HolderView {
        public TextView catalog = null;
        public android.widget.ImageView icon = null;
        public RoundImageView roundIcon = null;
        public TextView title = null;
        public TextView songCount = null;
        public ImageView moreButton;

        RelativeLayout layout;

        public TextView divider;
        View itemView;
    }


}
