/*
 * Shows tag entries as rows of item_ximalaya_taglist, each with the tag name and an icon loaded
 * from the item's iconUrl through GlideMgtUtil. Unlike the other image adapters here, the icon is
 * requested on every bind, whether or not the list is scrolling. global_images serves as both the
 * placeholder and the error image.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewFenleiTagListAdapter extends ScrollImageBaseAdapter {

	Context context;
	List<XmlyNewBaseItem> items = new ArrayList<XmlyNewBaseItem>();

	public XmlyNewFenleiTagListAdapter(Context c) {
		context = c;
	}

	public void setItems(List<XmlyNewBaseItem> items) {
		this.items = items;
	}

	public List<XmlyNewBaseItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// A null list passed to setItems is shown as empty.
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

	static class HolderView {
		ImageView icon = null;
		TextView title = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ximalaya_taglist, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
			holder.title = (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(holder);
		} else
			holder = (HolderView) convertView.getTag();

		// Each element must be an XmlyNewTagListItem; the cast from the base item type is not
		// checked first.
		XmlyNewTagListItem item = (XmlyNewTagListItem) items.get(position);
		holder.title.setText(item.tagName);

		// Built on every bind and not gated by isScrolling(), so fast scrolling starts an image
		// request for each row bound.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_images)
				.setErrorResId(R.drawable.global_images)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.build();
		GlideMgtUtil.loadStringRes(context, holder.icon, item.iconUrl, config, null);

		return convertView;
	}
}
