/*
 * Builds the TiDal main menu rows, each with a title, an icon and a logout label that shows only
 * on rows whose item is marked selected. Unselected rows show a tinted local drawable whose
 * resource id is kept in the item's count field, plus a trailing more arrow unless the simple list
 * style is on. Selected rows instead load a remote image from the item's subtitle at a fixed size.
 * They set it from callbacks posted to the UI thread, falling back to a tinted default icon. The
 * logout label reports the row position to the listener registered through setLogoutClickListener.
 */
package com.galsaza.adapter.tidal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class TiDalMainAdapter extends ScrollImageBaseAdapter {
    private Context context = null;
    private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
    /**
     * Set through setLogoutClickListener; while null, logout clicks do nothing.
     */
    IOnLogoutClickListener logoutListener;

    public TiDalMainAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Replaces the list without notifying observers, so a redraw needs a separate
     * notifyDataSetChanged call.
     */
    public void setItems(List<TiDalMainBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the position, not the item; callers that need the item read it from their own list.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {
        HolderView holder = null;
        if (view == null) {
            holder = new HolderView();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_tidal_main, null);
            holder.iconView = (ImageView) view.findViewById(R.id.vimg_icon);
            holder.titleText = (TextView) view.findViewById(R.id.vtxt_title);
            holder.logoutText = (TextView) view.findViewById(R.id.vlogout);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }

        TiDalMainBaseItem item = this.items.get(i);
        holder.iconView.setVisibility(View.VISIBLE);
        // Shows the item's drawable at once; each branch below then replaces it with a tinted or
        // remote image.
        holder.iconView.setImageResource(item.count);
        if (holder.logoutText != null)
            holder.logoutText.setText(SkinResourcesUtils.resolveString("tidal_Logout"));

        holder.titleText.setText(item.id);
        holder.titleText.setTextColor(GlobalUIConfig.normalColor);
        // Both branches set the logout visibility and the title's compound drawables, so a
        // recycled row that switches state does not keep the other state's label or arrow.
        if (item.selected) {
            holder.logoutText.setVisibility(View.VISIBLE);
            holder.logoutText.setTextColor(GlobalUIConfig.normalColor);
            // With the simple list style, black overrides the normal color just set on the logout
            // label.
            if (AppConfig.simpleListStyle)
                holder.logoutText.setTextColor(context.getResources().getColor(R.color.black));
            holder.titleText.setCompoundDrawables(null, null, null, null);

            // The request carries the width_80 dimension, in pixels, as both width and height.
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
            ImageLoadConfig.OverrideSize oSize = new ImageLoadConfig.OverrideSize(size, size);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false) //是否跳过内存缓存
                    .setAsBitmap(true) //是否加载bitmap
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_001) //占位图
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_001) //错误图
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE) //硬盘缓存策略
                    .setSize(oSize)
                    .build();
            // Copied to a local so the anonymous callbacks below can capture it.
            ImageView iconView = holder.iconView;
            GlideMgtUtil.loadBitmap(context, item.subtitle, config, new BitmapLoadingListener() {

                @Override
                public void onSuccess(Bitmap bmp) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A load that succeeds with no bitmap gets the same tinted fallback
                            // icon as a failed load.
                            if (bmp == null) {

                                int color = GlobalUIConfig.secondaryColor;
                                Drawable icon = context.getResources().getDrawable(R.drawable.sourcemanage_tidalhome_001);
                                // Theme color when useThemeColorIcons is on, otherwise the
                                // secondary color; unselected rows tint their icons by the same
                                // rule.
                                int tintColor = AppConfig.useThemeColorIcons ? GlobalUIConfig.themeColor : color;
                                icon = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, icon, tintColor);
                                if (icon != null) {
                                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                    iconView.setImageDrawable(icon);
                                }
                            } else
                                iconView.setImageBitmap(bmp);

                        }
                    });
                }

                @Override
                public void onError() {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            int color = GlobalUIConfig.secondaryColor;
                            Drawable icon = context.getResources().getDrawable(R.drawable.sourcemanage_tidalhome_001);
                            int tintColor = AppConfig.useThemeColorIcons ? GlobalUIConfig.themeColor : color;
                            icon = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, icon, tintColor);
                            if (icon != null) {
                                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                iconView.setImageDrawable(icon);
                            }
                        }
                    });
                }
            });

            // Reattached on each bind so the reported index is this row's current position.
            holder.logoutText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (logoutListener != null)
                        logoutListener.onLogoutClick(i);
                }
            });
        } else {
            // The item's count field is used as a drawable resource id, here and in
            // setImageResource above.
            Drawable icon = context.getResources().getDrawable(item.count);
            int color = GlobalUIConfig.secondaryColor;
            int tintColor = AppConfig.useThemeColorIcons ? GlobalUIConfig.themeColor : color;
            icon = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, icon, tintColor);
            if (icon != null) {
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                holder.iconView.setImageDrawable(icon);
            }
            holder.logoutText.setVisibility(View.GONE);
            // The arrow is tinted with the normal text color rather than the icon color, and is
            // added only outside the simple list style.
            if (!AppConfig.simpleListStyle) {
                icon = context.getResources().getDrawable(R.drawable.select_icon_menu_local_more);
                if (icon != null) {
                    icon = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, icon, GlobalUIConfig.normalColor);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    holder.titleText.setCompoundDrawables(null, null, icon, null);
                }
            }
        }
        return view;
    }

    static class HolderView {
        public TextView titleText;
        public ImageView iconView;
        public TextView logoutText;

        public HolderView() {
            this.titleText = null;
            this.iconView = null;
            this.logoutText = null;
        }
    }

    /**
     * Callback for the logout label; index is the row position passed to getView.
     */
    public interface IOnLogoutClickListener {
        public void onLogoutClick(int index);
    }

    public void setLogoutClickListener(IOnLogoutClickListener l) {
        logoutListener = l;
    }
}
