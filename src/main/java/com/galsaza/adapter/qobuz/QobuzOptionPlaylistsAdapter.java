/*
 * Lists playlist items in one of two row layouts, chosen by an edit-mode flag shared by all rows
 * rather than by each item. In normal mode a row shows title, owner, info, formatted duration and
 * up to four cover images. In edit mode it shows one icon or a text control, picked by the item's
 * removable flag, and reports taps on them and on the row, by position, to three optional
 * listeners. Child views are cached in a HolderView tag, and the background colour from
 * GlobalUIConfig is applied after binding when AppConfig enables it.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.Time2StringFormat;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class QobuzOptionPlaylistsAdapter extends QobuzBaseAdapter {
    private Context context = null;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    /**
     * getItemViewType reads this on every call, so each row takes the mode in force when the list
     * next binds it.
     */
    private boolean editMode = false;
    private Fragment fragment = null;
    IOnDelItemClickedListener onDelItemClickedListener;
    IOnRemoveItemClickedListener onRemoveItemClickedListener;
    IOnItemClickedListener onItemClickedListener;

    public QobuzOptionPlaylistsAdapter(Context context, Fragment frag) {
        this.context = context;
        this.fragment = frag;
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
    }

    /**
     * Stores the list as given; null makes getCount return zero.
     */
    public void setItems(List<QobuzBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type at any moment. With two view types, the list never hands a
        // normal-mode view to edit-mode binding or the reverse.
        return editMode ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View function_view, ViewGroup viewGroup) {
        final int type = getItemViewType(position);
        HolderView wHolder = null;
        // The normal layout caches four image views; the edit layout caches one icon plus the
        // extra info3 text.
        if (function_view == null) {
            switch (type) {
                case 0:
                    wHolder = new HolderView();
                    function_view = LayoutInflater.from(context).inflate(R.layout.item_qobuz_playlist, null);
                    wHolder.root = function_view;
                    wHolder.icon1 = (ImageView) function_view.findViewById(R.id.vicon1);
                    wHolder.icon2 = (ImageView) function_view.findViewById(R.id.vicon2);
                    wHolder.icon3 = (ImageView) function_view.findViewById(R.id.vicon3);
                    wHolder.icon4 = (ImageView) function_view.findViewById(R.id.vicon4);
                    wHolder.title = (TextView) function_view.findViewById(R.id.vtitle);
                    wHolder.description = (TextView) function_view.findViewById(R.id.vdesc);
                    wHolder.info1 = (TextView) function_view.findViewById(R.id.vtxt1);
                    wHolder.info2 = (TextView) function_view.findViewById(R.id.vtxt2);
                    break;
                case 1:
                    wHolder = new HolderView();
                    function_view = LayoutInflater.from(context).inflate(R.layout.item_qobuz_playlist_edit, null);
                    wHolder.root = function_view;
                    wHolder.icon1 = (ImageView) function_view.findViewById(R.id.vicon1);
                    wHolder.title = (TextView) function_view.findViewById(R.id.vtitle);
                    wHolder.description = (TextView) function_view.findViewById(R.id.vdesc);
                    wHolder.info1 = (TextView) function_view.findViewById(R.id.vtxt1);
                    wHolder.info2 = (TextView) function_view.findViewById(R.id.vtxt2);
                    wHolder.info3 = (TextView) function_view.findViewById(R.id.vtxt3);
                    break;
                default:
                    break;
            }
            function_view.setTag(wHolder);
        } else {
            wHolder = (HolderView) function_view.getTag();
        }

        if (items != null) {
            // Every item is cast to QobuzPlaylistItem; any other subtype throws
            // ClassCastException.
            QobuzPlaylistItem item = (QobuzPlaylistItem) items.get(position);
            wHolder.title.setText(item.title);
            wHolder.description.setText("By " + item.ownerName);
            wHolder.info1.setText(item.info);

            // Blank when duration5 is empty; otherwise it is parsed as an int, so non-numeric text
            // throws NumberFormatException.
            if (!StringUtils.isEmpty(item.duration5))
                wHolder.info2.setText(Time2StringFormat.formatDuration(Integer.parseInt(item.duration5)));
            else wHolder.info2.setText("");

            // In normal mode, with no image array the row returns early. That skips the icon
            // binding below and the custom background.
            if (type == 0 && item.images == null) return function_view;
            switch (type) {
                case 0:
                    // Image i goes to icon i+1 for i from 0 to 3. Extra images are ignored, and
                    // icons past the array's end keep their earlier state. Example: images {"a",
                    // ""} loads a into icon1, hides icon2 and leaves icon3 and icon4 untouched.
                    for (int i = 0; i < item.images.length; ++i) {
                        String strIcon = item.images[i];
                        if (i == 0) {
                            if (StringUtils.isEmpty(strIcon)) {
                                wHolder.icon1.setVisibility(View.GONE);
                            } else {
                                wHolder.icon1.setVisibility(View.VISIBLE);
                                loadImage(fragment, wHolder.icon1, strIcon);
                            }
                        } else if (i == 1) {
                            if (StringUtils.isEmpty(strIcon)) {
                                wHolder.icon2.setVisibility(View.GONE);
                            } else {
                                wHolder.icon2.setVisibility(View.VISIBLE);
                                loadImage(fragment, wHolder.icon2, strIcon);
                            }
                        } else if (i == 2) {
                            if (StringUtils.isEmpty(strIcon)) {
                                wHolder.icon3.setVisibility(View.GONE);
                            } else {
                                wHolder.icon3.setVisibility(View.VISIBLE);
                                loadImage(fragment, wHolder.icon3, strIcon);
                            }
                        } else if (i == 3) {
                            if (StringUtils.isEmpty(strIcon)) {
                                wHolder.icon4.setVisibility(View.GONE);
                            } else {
                                wHolder.icon4.setVisibility(View.VISIBLE);
                                loadImage(fragment, wHolder.icon4, strIcon);
                            }
                        }
                    }
                    break;
                case 1:
                    // Removable items show info3 as the remove control and hide the delete icon;
                    // other items show the delete icon instead, so each row offers exactly one of
                    // the two.
                    if (item.removable) {
                        wHolder.icon1.setVisibility(View.GONE);
                        wHolder.info3.setVisibility(View.VISIBLE);

                    } else {
                        wHolder.icon1.setVisibility(View.VISIBLE);
                        wHolder.info3.setVisibility(View.GONE);
                    }
                    // Listeners are attached again on every bind, so that after recycling they
                    // report this row's current position.
                    wHolder.icon1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onDelItemClickedListener != null) {
                                onDelItemClickedListener.onItemDelete(position);
                            }
                        }
                    });
                    wHolder.info3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onRemoveItemClickedListener != null) {
                                onRemoveItemClickedListener.onItemRemove(position);
                            }
                        }
                    });
                    // Only edit-mode rows get a root click listener from this adapter; normal-mode
                    // rows set none here.
                    wHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickedListener != null) {
                                onItemClickedListener.onItemClick(position);
                            }
                        }
                    });
                    break;
            }
        }
        // Runs after content binding for both modes, except for normal rows that returned early
        // because they had no image array.
        if (AppConfig.customItemBackground){
            wHolder.root.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
        }
        return function_view;
    }

    /**
     * icon2 to icon4 are set only in the normal layout and info3 only in the edit layout, while
     * icon5 is never set, so each stays null where it is not used.
     */
    public class HolderView {
        View root = null;
        public ImageView icon1 = null;
        public ImageView icon2 = null;
        public ImageView icon3 = null;
        public ImageView icon4 = null;
        public TextView title = null;
        public TextView description = null;
        public ImageView icon5 = null;
        public TextView info1 = null;
        public TextView info2 = null;
        public TextView info3 = null;
    }

    public void setOnDelItemClickedListener(IOnDelItemClickedListener listener) {
        this.onDelItemClickedListener = listener;
    }

    public interface IOnDelItemClickedListener {
        public void onItemDelete(int position);
    }

    public void setOnRemoveItemClickedListener(IOnRemoveItemClickedListener listener) {
        this.onRemoveItemClickedListener = listener;
    }

    public interface IOnRemoveItemClickedListener {
        public void onItemRemove(final int position);
    }

    public void setOnItemClickedListener(IOnItemClickedListener listener) {
        this.onItemClickedListener = listener;
    }

    public interface IOnItemClickedListener {
        public void onItemClick(int position);
    }
}
