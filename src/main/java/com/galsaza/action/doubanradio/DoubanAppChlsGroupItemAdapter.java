/*
 * Fills the grid inside one Douban channel group with tiles showing each channel's name, track
 * count and cover image. A tile shows an animated beat icon when the current device is playing
 * that channel, judged by comparing station IDs. Its preset button's visibility follows a global
 * switch and this adapter's hidePreset flag. Cover and preset taps go to listeners that
 * DoubanAppChlsGroupAdapter replaces on every bind of its row.
 */
package com.galsaza.action.doubanradio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.utils.StringUtils;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class DoubanAppChlsGroupItemAdapter extends ScrollImageBaseAdapter {

    public IGridViewOnItemClickListener itemClickListener;
    public IPresetBtnClickedListener presetClickListener;
    /**
     * Every element is cast to SourceItemDouban when bound, so only Douban items may be placed
     * here.
     */
    List<SourceItemBase> items = new ArrayList<SourceItemBase>();
    Context context;
    private boolean hidePreset = false;

    public DoubanAppChlsGroupItemAdapter(Context c) {
        context = c;
    }

    public void setItems(List<SourceItemBase> item) {
        items = item;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {

        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_douban_chlsgroup_detail, null);
            // Tile size comes from the app-wide scanCount: width scanCount / 2 - 10 and height
            // scanCount / 2, e.g. 720 gives 350 by 360 pixels.
            convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount / 2 - 10, WAApplication.instance.scanCount / 2));
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.beatView = (ImageView) convertView.findViewById(R.id.vbeat);
            holder.numView = (TextView) convertView.findViewById(R.id.vnum);
            holder.coverView = (ImageView) convertView.findViewById(R.id.vcover);
            holder.presetButton = (Button) convertView.findViewById(R.id.vpreset);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
            // Applied again on recycled views, so a scanCount that has changed since the view was
            // created takes effect.
            convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount / 2 - 10, WAApplication.instance.scanCount / 2));
        }

        final SourceItemBase item = items.get(position);
        holder.titleView.setText(item.name);
        holder.numView.setText(String.valueOf(((SourceItemDouban) item).maxTrackNumber));

        holder.coverView.setVisibility(View.VISIBLE);
        // setBackgroundResource gives the recycled icon a fresh AnimationDrawable, and it is
        // started on each bind that matches the playing channel.
        if (isCurrentAlbum(((SourceItemDouban) item).stationId)) {
            holder.beatView.setVisibility(View.VISIBLE);
            holder.beatView.setBackgroundResource(R.drawable.anim_play_beat_note_switch);
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) holder.beatView.getBackground();
            mAnimationDrawable.start();
        } else {
            holder.beatView.setVisibility(View.GONE);
        }


        // An empty or missing picUrl shows the default Douban cover directly instead of calling
        // Glide.
        if (StringUtils.isEmpty(item.picUrl))
            holder.coverView.setImageResource(R.drawable.msc_bg_douban);
        else {
            // The image is requested as a square of width_200 pixels, with the same drawable as
            // placeholder and error image, and the source file cached on disk.
            int pixelSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_200);
            ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(pixelSize, pixelSize);
            ImageLoadConfig config =
                    ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).
                            setSkipMemoryCache(false).setAsBitmap(true).
                            setPlaceHolderResId(R.drawable.msc_bg_douban).setErrorResId(R.drawable.msc_bg_douban).
                            setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();
            GlideMgtUtil.loadStringRes(context, holder.coverView, item.picUrl, config, null);
        }
        // Only the cover responds to taps, not the whole tile. The listener gets the tile position
        // and the whole list.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(position, items);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the button's space, so tiles lay out the same whether
        // presets show or not.
        if (GlobalConstant.disablePreset || hidePreset)
            holder.presetButton.setVisibility(View.INVISIBLE);
        else
            holder.presetButton.setVisibility(View.VISIBLE);

        holder.presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presetClickListener != null) {
                    presetClickListener.onPresetClicked((SourceItemDouban) item);
                }
            }
        });


        return convertView;
    }

    /**
     * True only when a current device exists, its source name is Douban according to
     * IPlayQueueTypeImpl, and its album info is a DoubanAlbumInfo with the same stationId. Any
     * other source yields false.
     */
    private boolean isCurrentAlbum(String stationId) {
        boolean bCurrent = false;
        DeviceItem item = WAApplication.instance.currentDevice;
        if (item == null)
            return bCurrent;

        DeviceInfoExt info = item.deviceInfoExt;
        if (IPlayQueueTypeImpl.isDouban(info.getSourceName())) {
            DoubanAlbumInfo target = null;
            if (info.albumInfo instanceof DoubanAlbumInfo)
                target = (DoubanAlbumInfo) info.albumInfo;
            bCurrent = target != null && target.stationId.equals(stationId);
        }

        return bCurrent;
    }

    public void setItemClickListener(IGridViewOnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface IGridViewOnItemClickListener {
        void onItemClicked(int position, List<SourceItemBase> items);
    }


    public void setPresetClickListener(IPresetBtnClickedListener listener) {
        presetClickListener = listener;
    }

    public interface IPresetBtnClickedListener {
        void onPresetClicked(SourceItemDouban item);
    }


    /**
     * Does not redraw by itself; the value is read in getView on the next bind.
     */
    public void setHidePreset(boolean hide) {
        hidePreset = hide;
    }


    static class HolderView {
        TextView titleView;
        ImageView beatView;
        TextView numView;
        ImageView coverView;
        Button presetButton;
    }

}
