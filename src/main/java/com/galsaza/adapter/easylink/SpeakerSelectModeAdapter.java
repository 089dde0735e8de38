/*
 * Binds a list of speaker-mode items to rows that each show a name and an icon, and reports row
 * taps by position. A caller sets the list with setItems and a listener with
 * setOnItemClickedListener. getView then inflates or recycles a row, picks colors by theme and
 * attaches a click handler that forwards the row position to that listener.
 */
package com.galsaza.adapter.easylink;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.model.easylink.SpeakerSelectModeItem;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class SpeakerSelectModeAdapter extends BaseImageAdapter {
    private Context context = null;
    private List<SpeakerSelectModeItem> items = new ArrayList<SpeakerSelectModeItem>();

    public SpeakerSelectModeAdapter(Context context){
        this.context = context;
    }

    /**
     * The list is stored as given. A null list makes getCount report 0, but getView indexes it
     * directly.
     */
    public void setItems(List<SpeakerSelectModeItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the position itself, boxed, rather than the item at that position.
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HolderView holder;
        // The holder stored as the view's tag lets recycled rows skip the findViewById lookups.
        if(view == null){
            holder = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.item_speaker_select_mode, null);
            holder.layout = (RelativeLayout)view.findViewById(R.id.vchdlayout);
            holder.text = (TextView)view.findViewById(R.id.vtxt);
            holder.icon = (ImageView)view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        }else{
            holder = (HolderView)view.getTag();
        }

        final SpeakerSelectModeItem item = items.get(position);
        holder.text.setText(item.name);

        // In the gray theme the text and background come from global theme colors. Otherwise the
        // item's sourceId value is used directly as the background color, and the text color is
        // left as the layout or an earlier bind set it.
        if(AppConfig.isGrayTheme) {
            holder.text.setTextColor(GlobalUIConfig.themeColor);
            holder.layout.setBackgroundColor(GlobalUIConfig.backgroundColor);
        } else {
            holder.layout.setBackgroundColor(item.sourceId);
        }
        // The item's position field is used as a drawable resource id, and bounds are set to the
        // drawable's minimum size.
        Drawable drawable = context.getResources().getDrawable(item.position);
        if(drawable != null){
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.icon.setImageDrawable(drawable);
        }
        // A fresh listener is attached on every bind so a recycled row reports its current
        // position. Nothing is reported while no listener is set.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null){
                    itemClickListener.onItemClicked(position);
                }
            }
        });

        return view;
    }

    public static class HolderView{
        RelativeLayout layout;
        private TextView text;
        private ImageView icon;
    }

    onItemClickedListener itemClickListener;

    public interface onItemClickedListener{
        void onItemClicked(int position);
    }

    public void setOnItemClickedListener(onItemClickedListener listener){
        itemClickListener = listener;
    }
}
