/*
 * Shows AlbumInfo entries, each cast to XmlyNewAlbumInfo, in the same row layout as the album
 * list: title, play count, an update line and a cover image. The cover is loaded only when
 * isScrolling() returns false. The more button shows unless setHideMoreButton(true) was called,
 * and its taps, like whole-row taps, reach their listener with the position and the adapter's
 * list. The title takes highlightTextColor when the current device's album info has the same
 * title, album and artist as the row, and normalTextColor when any of them differs.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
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
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumInfo;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewAlbumListDetailAdapter extends ScrollImageBaseAdapter {

    private Context context = null;

    /**
     * Elements are cast to XmlyNewAlbumInfo in getView, so any other AlbumInfo subtype here throws
     * when its row is bound.
     */
    private List<AlbumInfo> items = new ArrayList<>();

    public XmlyNewAlbumListDetailAdapter(Context c) {
        context = c;
    }

    public void setItems(List<AlbumInfo> items) {
        this.items = items;
    }

    public List<AlbumInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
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
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);

            holderView.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holderView.title = (TextView) convertView.findViewById(R.id.vtitle);
            holderView.playCount = (TextView) convertView.findViewById(R.id.vnum);
            holderView.updateTime = (TextView) convertView.findViewById(R.id.vupdtime);
            holderView.moreButton = (Button) convertView.findViewById(R.id.vmore);
            holderView.itemView = convertView;
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        XmlyNewAlbumInfo albumInfo = (XmlyNewAlbumInfo) items.get(position);


        holderView.moreButton.setVisibility(View.VISIBLE);


        holderView.title.setTag(position);
        holderView.title.setText(albumInfo.title);
        // Skin strings are resolved on every bind here, unlike the album list adapter, which
        // resolves them once.
        holderView.playCount.setText(SkinResourcesUtils.resolveString("ximalaya_Play_count__") + albumInfo.playCount2);
        holderView.updateTime.setText(SkinResourcesUtils.resolveString("ximalaya_Last_update") + albumInfo.albumCover);

        // Skipped while isScrolling() returns true, so a recycled row keeps its previous cover
        // until it is bound again.
        if (!isScrolling()) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false).setAsBitmap(true)
                    .setPlaceHolderResId(getDefaultImageResId())
                    .setErrorResId(getDefaultImageResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context, holderView.icon, albumInfo.albumArtUrl, config, null);
        }

        // This later visibility call decides what the row shows; INVISIBLE keeps the button's
        // space, so row content stays aligned with rows where the button is visible.
        holderView.moreButton.setVisibility(hideMoreButton == true ? View.INVISIBLE : View.VISIBLE);
        holderView.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The items field is read at tap time, so a list given to setItems after binding
                // is what the listener receives.
                if (moreBtnClickListener != null) moreBtnClickListener.onMoreBtnClick(position, items);
            }
        });

        holderView.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, getItems());
            }

        });

        // do/while(false) lets each break jump to the end: with no current device the colour is
        // left as it was, a mismatch sets the normal colour, and only a full match reaches the
        // highlight.
        do {
            DeviceInfoExt deviceInfo = null;
            if (WAApplication.instance.currentDevice != null) {
                deviceInfo = WAApplication.instance.currentDevice.deviceInfoExt;
            } else {
                break;
            }

            // 判断当前播放内容
            if (!deviceInfo.albumInfo.title.equals(albumInfo.title)
                    || !deviceInfo.albumInfo.album.equals(albumInfo.album)
                    || !deviceInfo.albumInfo.artist.equals(albumInfo.artist)) {
                // All three of title, album and artist must be equal for a highlight; the same
                // title with a different artist keeps the normal colour.
                holderView.title.setTextColor(GlobalUIConfig.normalTextColor);
                break;
            }

            holderView.title.setTextColor(GlobalUIConfig.highlightTextColor);
        } while (false);


        return convertView;
    }

    OnAdapterItemClickListener itemClickListener;

    public void setOnItemClickListener(OnAdapterItemClickListener l) {
        itemClickListener = l;
    }

    IOnMoreBtnClickListener moreBtnClickListener;

    public void setOnMoreBtnClickListener(IOnMoreBtnClickListener l) {
        moreBtnClickListener = l;
    }

    public interface OnAdapterItemClickListener {
        public void onItemClick(int position, List<AlbumInfo> items);
    }

    /**
     * Read on every bind, so a change takes effect the next time rows are drawn.
     */
    private boolean hideMoreButton = false;

    public void setHideMoreButton(boolean hide) {
        hideMoreButton = hide;
    }

    static class HolderView {
        public View itemView = null;
        public Button moreButton = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView playCount = null;
        public TextView updateTime = null;
    }

    public interface IOnMoreBtnClickListener {
        void onMoreBtnClick(int index, List<AlbumInfo> items);
    }
}
