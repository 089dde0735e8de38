/*
 * Drives a RecyclerView that mixes two section headings with station rows from a list of
 * MyStationItem. Each item's own position field serves as the view type: 0 and 2 bind a label
 * layout with the favorite or recent heading, and other values bind a station row. Station rows
 * take title, artist, image and playing state from the item's IHeartRadioAlbumInfo. They pass
 * clicks to item-based listeners that are separate from those in IHeartRadioBaseAdapter.
 * onCreateViewHolder and both onBindViewHolder overloads only forward to createHolder, bindHolder
 * and bindPayloads.
 */
package com.galsaza.adapter.newiheartradio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioBaseItem;
import com.galsaza.model.newiheartradio.model.MyStationItem;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

    public class IHeartRadioMyStationsAdapter1 extends RecyclerView.Adapter {



    public OnItemMoreClickListener moreClickListener;
    public OnItemClickListener clickListener;

    private List<MyStationItem> items;
    private Context context = null;
    protected boolean moreHidden = false;


    /**
     * The first call keeps the caller's list itself, and later calls clear that same list and copy
     * r into it. Example: setItems(a) then setItems(b) leaves a holding b's entries. No change is
     * announced here, so the view redraws only after the caller notifies the adapter.
     */
    public void setItems(List<MyStationItem> r) {
        if(items == null){
            items = r;
        }else{
            items.clear();
            items.addAll(r);
        }
    }

    public IHeartRadioMyStationsAdapter1(Context context) {
        this.context = context;
    }

    /**
     * Every holder looks up the same four ids in its constructor; label rows use only titleView in
     * bindHolder.
     */
    public HolderView createHolder(ViewGroup parent ,int viewType){
        // view types 0 and 2 are section labels
        if(viewType==0||viewType==2) {
            return new HolderView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iheartradio_mystation_label, null));
        }else {
            return new HolderView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iheartradio_mystation, null));
        }
    }

    public MyStationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type is the item's stored position field, not its index: an item with position 2 at
        // index 5 is a recent-stations heading.
        return items.get(position).position;
    }

    /**
     * RecyclerView.Adapter's default payload bind calls the two-argument onBindViewHolder, so
     * payloads still lead to a full bindHolder.
     */
    public void bindPayloads(HolderView holderView,final int position ,List<Object> payloads){
        super.onBindViewHolder(holderView, position, payloads);
    }

    public void bindHolder(HolderView holderView, final int position) {
        int type = getItemViewType(position);

        if(type==0){
            holderView.titleView.setText(SkinResourcesUtils.resolveString("iheartradio_Favorite_Stations"));
        }else if(type==2){
            holderView.titleView.setText(SkinResourcesUtils.resolveString("iheartradio_Recent_Stations"));
        }else{
            final MyStationItem station = items.get(position);

            String title = station.albumInfo.title;
            // The literal text "null" is shown as an empty string.
            if (title.equals("null")) {
                title = "";
            }
            holderView.titleView.setText(title);

            String desc = station.albumInfo.artist;
            if (desc.equals("null")) {
                desc = "";
            }
            holderView.descView.setText(desc);

            holderView.addButton.setVisibility(moreHidden ? View.INVISIBLE : View.VISIBLE);

            // The cast requires station rows to carry an IHeartRadioAlbumInfo; any other album
            // type throws ClassCastException.
            IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) station.albumInfo;
            // favoriteItem wins over recentItem; when both are null no image is loaded and the
            // title color is left unchanged.
            IHeartRadioBaseItem item = null;
            if (albumInfo.favoriteItem != null) {
                item = albumInfo.favoriteItem;
            } else if (albumInfo.recentItem != null) {
                item = albumInfo.recentItem;
            }

            if (item != null) {
                // The image URL is read from the item's subtitle.
                loadImage(holderView.iconView, item.getSubtitle());

                // Playing state comes from the item itself rather than from the current device.
                if (item.isCurrentlyPlaying()) {
                    holderView.titleView.setTextColor(IHeartRadioUIConfig.playingTextColor);
                } else {
                    holderView.titleView.setTextColor(IHeartRadioUIConfig.normalTextColor);
                }
            }

            // Both listeners capture the station, so callbacks receive the item rather than a
            // position and list.
            holderView.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(station);
                    }
                }
            });

            holderView.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onItemMoreClick(station);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public static class HolderView extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView iconView;
        ImageView addButton;
        public HolderView(View itemView){
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.vtitle);
            descView = (TextView) itemView.findViewById(R.id.vdesc);
            iconView = (ImageView) itemView.findViewById(R.id.vicon);
            addButton = (ImageView) itemView.findViewById(R.id.add2like);
        }
    }

    /**
     * Uses the context given to the constructor with the same cache, placeholder and error
     * settings as the base adapter's loader, but makes no check that an activity is still present.
     */
    protected void loadImage(ImageView imageView, String url) {
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                .setPlaceHolderResId(R.drawable.global_album_default)
                .setErrorResId(R.drawable.global_album_default)
                .build();

        GlideMgtUtil.loadStringRes(context, imageView, url, config, null);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        HolderView holderView = (HolderView) holder1;
        bindHolder(holderView,position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position, List payloads) {
        HolderView holderView = (HolderView) holder1;
        bindPayloads(holderView,position,payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public void setMoreHidden(boolean hidden) {
        moreHidden = hidden;
    }


    /**
     * Item-based callbacks; they share names with the base adapter's interfaces but take only the
     * clicked item.
     */
    public static interface OnItemMoreClickListener<T>
    {
        void onItemMoreClick(T item);
    }

    public void setOnItemMoreClickListener(OnItemMoreClickListener l) {
        moreClickListener = l;
    }

    public static interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        clickListener = l;
    }
}
