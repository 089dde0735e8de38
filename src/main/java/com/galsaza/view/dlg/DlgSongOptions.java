/*
 * Shows a popup of song actions for one album entry. The list has a non-selectable header with
 * artwork, title and artist, the option rows from a DlgSongOptionAdapter, and a cancel footer.
 * Callers fill it with setAlbumInfo and showEnabledOptions. Clicks on an option go to onItemClick2
 * with the header offset removed, and a click on the footer goes to the cancel listener and then
 * dismiss. Artwork loads asynchronously: the Glide callback stores the bitmap in a field and posts
 * to imageHandler, which applies it to the icon.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.DlgSongOptionAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class DlgSongOptions extends PopupWindow {
    private Context context = null;
    private View contentView = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView nameView = null;
    private ListView listView = null;
    private TextView cancelText;
    private View cancelView = null;
    private Bitmap artwork = null;
    public List<AlbumInfo> albumList;
    public int selectedIndex;
    int iconResId;
    /**
     * Created without a Looper argument, so it runs on the thread that built the popup. If no
     * bitmap has arrived it shows iconResId, the default chosen in setAlbumInfo.
     */
    protected Handler imageHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (artwork != null) {
                LogsUtil.logVerbose("APP-UI", "iamge != null");
                iconView.setImageBitmap(artwork);

            } else {
                LogsUtil.logVerbose("APP-UI", "iamge == null");
                iconView.setImageResource(iconResId);
            }

        }
    };

    public DlgSongOptions(Context context) {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_song_options, null);
        setContentView(contentView);

        // Views are found before listeners are bound, because bindListeners uses listView.
        initViews();
        bindListeners();

        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(GlobalUIConfig.backgroundColor));
        setAnimationStyle(R.style.dlg_favorite_anim_style);
    }

    public void setTitle(String title) {
        // This sets the cancel footer's text, not the header title, which setAlbumInfo fills from
        // the album entry.
        if (cancelText != null)
            cancelText.setText(title);
    }

    /**
     * The index must be valid for the list. A null list only stores the fields and leaves the
     * header unchanged. The default icon is the iHeart artwork when that feature is on and the
     * entry is an IHeartRadioAlbumInfo, otherwise global_images. The Glide request is a width_80
     * square bitmap, with the same placeholder and error image.
     */
    public void setAlbumInfo(List<AlbumInfo> list, int index) {
        albumList = list;
        this.selectedIndex = index;

        if (albumList != null) {
            titleView.setText(albumList.get(index).title);
            nameView.setText(albumList.get(index).artist);

            if (iconView != null) {

                if (GlobalConstant.iheartRadioEnabled && list.get(index) instanceof IHeartRadioAlbumInfo) {
                    iconResId = R.drawable.iheart_artwork;
                } else {
                    iconResId = R.drawable.global_images;
                }
                iconView.setImageResource(iconResId);
                int radius = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);

                ImageLoadConfig.OverrideSize mSize = new ImageLoadConfig.OverrideSize(radius, radius);

                ImageLoadConfig mGlideConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images)
                        .setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(mSize).build();
                GlideMgtUtil.loadBitmap(context, albumList.get(index).albumArtUri, mGlideConfig, new
                        BitmapLoadingListener() {

                            @Override
                            public void onError() {
                            }

                            @Override
                            public void onSuccess(Bitmap londed) {
                                // The bitmap is kept in a field and applied through the handler
                                // rather than directly from the callback.
                                artwork = londed;
                                imageHandler.sendEmptyMessage(0);
                            }
                        });
            }
        }
    }

    /**
     * Keeps only checked options, in their original order. For example, three items checked true,
     * false, true produce two rows. The caller's list is not modified.
     */
    public void showEnabledOptions(List<SongOptionItem> items) {
        List<SongOptionItem> itemsTmp = new ArrayList<SongOptionItem>();
        for (SongOptionItem item : items) {
            if (item.checked) {
                itemsTmp.add(item);
            }
        }

        updateAdapter(itemsTmp);
    }

    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.vlist);

        // Header and footer are added before setAdapter, the order ListView requires on older
        // Android versions. The header is added with isSelectable false.
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_option_header_info, null);
        iconView = (ImageView) headerView.findViewById(R.id.vicon);
        titleView = (TextView) headerView.findViewById(R.id.vtitle);
        nameView = (TextView) headerView.findViewById(R.id.vname);
        // When accentTitle is set, the colour-theme sizing and header background in the else
        // branch are skipped.
        if (AppConfig.accentTitle) {
            titleView.setTextColor(GlobalUIConfig.accentColor);
        } else {
            if (AppConfig.useColorTheme) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.font_18));
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.font_15));
                titleView.setTextColor(GlobalUIConfig.textColor);
                headerView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            } else {
                titleView.setTextColor(GlobalUIConfig.textColor);
                headerView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            }
        }
        headerView.setClickable(false);
        listView.addHeaderView(headerView, null, false);

        cancelView = LayoutInflater.from(context).inflate(R.layout.item_cancel_layout, null);
        cancelText = (TextView) cancelView.findViewById(R.id.vtitle);
        cancelText.setText(SkinResourcesUtils.resolveString("content_Cancel"));
        cancelText.setEnabled(false);
        // The colour theme also paints the header, list and content backgrounds and uses the
        // secondary colour for the cancel text.
        if (AppConfig.useColorTheme) {
            headerView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            listView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            cancelText.setTextColor(GlobalUIConfig.secondaryTextColor);
            cancelText.setBackgroundColor(GlobalUIConfig.backgroundColor);
            contentView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        } else {
            cancelText.setTextColor(GlobalUIConfig.textColor);
            cancelText.setBackgroundColor(GlobalUIConfig.backgroundColor);
        }
        listView.addFooterView(cancelView);
        listView.setAdapter(createAdapter());
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                // No click is handled until an adapter is attached. The cancel row is matched by
                // view identity.
                DlgSongOptionAdapter adapter = getOptionAdapter();
                if (adapter != null) {
                    if (view == cancelView) {
                        if (cancelListener != null) {
                            cancelListener.onCancelClick();
                        }
                        dismiss();
                    } else {

                        if (itemListener != null) {
                            // position 0 is the header view
                            if (position > 0) {
                                itemListener.onItemClick2(position - 1, adapter.getItems());
                            }
                        }
                    }
                }
            }
        });
    }

    private DlgSongOptionAdapter createAdapter() {
        return new DlgSongOptionAdapter(context);
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers exist, so the
     * wrapped adapter is unwrapped here. The cast assumes createAdapter's type.
     */
    private DlgSongOptionAdapter getOptionAdapter() {
        if (listView != null) {
            if (listView.getAdapter() instanceof HeaderViewListAdapter)
                return (DlgSongOptionAdapter) (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter());
            else
                return (DlgSongOptionAdapter) listView.getAdapter();
        }
        return null;
    }

    /**
     * Replaces the adapter's items and redraws; nothing happens if no adapter is attached.
     */
    private void updateAdapter(List<SongOptionItem> items) {
        DlgSongOptionAdapter adapter = getOptionAdapter();
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called before dismiss when the cancel row is tapped; may stay null.
     */
    onCancelItemClickListener cancelListener = null;

    public void setOnCancelItemClickListener(onCancelItemClickListener listener) {
        cancelListener = listener;
    }

    /**
     * Receives option clicks as header-adjusted indexes; may stay null.
     */
    onItemClickListener itemListener = null;

    public void setOnItemClickListener(onItemClickListener listener) {
        itemListener = listener;
    }

    public interface onCancelItemClickListener {
        public void onCancelClick();
    }

    public interface onItemClickListener {
        public void onItemClick2(int position, List<SongOptionItem> items);
    }
}
