/*
 * Binds a list of SettingInfoItem rows to a ListView, each row showing a title and an optional
 * content line, and reports row taps by position to a listener set from outside. The list is held
 * by reference, so a caller that changes it and then calls notifyDataSetChanged sees the change.
 * getView reuses recycled rows through a holder stored in the view's tag.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FabriqDevSettingInfoAdapter extends BaseAdapter {

    /**
     * setItems replaces this with the caller's list, not a copy. A null list is allowed and counts
     * as empty in getCount.
     */
    private List<SettingInfoItem> items = new ArrayList<>();
    private Context context;

    public FabriqDevSettingInfoAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SettingInfoItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        // Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_setting_info, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.root = convertView;
            convertView.setTag(holder);
        }else{
            holder = (HolderView) convertView.getTag();
        }
        SettingInfoItem item = items.get(position);
        holder.title.setText(item.title);
        // Empty content hides the second line entirely, so rows such as reset show only their
        // title.
        if (StringUtils.isEmpty(item.content)){
            holder.content.setVisibility(View.GONE);
        }else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(item.content);
        }

        // The listener is set again on every bind, so a recycled row reports the position it shows
        // now rather than the one it first showed.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null) itemClickListener.onItemClicked(position);
            }
        });
        return convertView;
    }

    public class HolderView {
        public View root;
        public TextView title;
        public TextView content;
    }

    /**
     * May stay null, in which case taps are ignored.
     */
    private IOnItemClickedImpl itemClickListener;
    public void setOnItemClickedListener(IOnItemClickedImpl itemClickListener){
        this.itemClickListener = itemClickListener;
    }
    public interface IOnItemClickedImpl{
        void onItemClicked(int position);
    }
}
