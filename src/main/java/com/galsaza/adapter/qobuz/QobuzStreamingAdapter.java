/*
 * Shows streaming options as rows of text with an optional icon. Each row shows the item's url.
 * The text is white for preview items and gray for the others. Free items show an icon taken from
 * the quality field. Taps are reported by position to the listener.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzStreamingItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzStreamingAdapter extends QobuzBaseAdapter {

	private Context context = null;
	private List<QobuzStreamingItem> items = new ArrayList<QobuzStreamingItem>();

	public QobuzStreamingAdapter(Context c) {
		this.context = c;
	}

	/**
	 * Stores the given reference as is and does not refresh the view. Null makes getCount return
	 * 0.
	 */
	public void setItems(List<QobuzStreamingItem> items) {
		this.items = items;
	}

	/**
	 * Checked at click time, so it may be set or replaced after the rows are built.
	 */
	IOnItemClickedListenerImp itemClickListener = null;

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}

		return items.size();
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
		HolderView holder = null;
		// The row is inflated once, and its views are cached in the tag for reuse.
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_qobuz_streaming, null);
			holder.itemView = convertView;
			holder.title = (TextView) convertView.findViewById(R.id.vtxt1);
			holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
			convertView.setTag(holder);

		} else {
			holder = (HolderView) convertView.getTag();
		}
		// position must be below items.size(). The list is read directly, and getCount bounds it.
		QobuzStreamingItem item = items.get(position);
		holder.title.setText(item.url);
		// Both branches set a colour, so a recycled row never keeps the colour of its last item.
		if (item.isPreview) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.gray));
		}
		if (item.isFree) {
			// quality is used as a drawable resource id for the icon background.
			holder.icon.setBackgroundResource(item.quality);
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so the text stays in place.
			holder.icon.setVisibility(View.INVISIBLE);
		}

		// Rebound every time so the position captured in the closure matches the row's current
		// item.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClicked(position);
				}

			}
		});

		return convertView;
	}

	public class HolderView {
		public View itemView = null;
		public TextView title = null;
		public ImageView icon = null;
	}

	public interface IOnItemClickedListenerImp {
		public void onItemClicked(int position);
	}

	public void setItemClickListener(IOnItemClickedListenerImp itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
