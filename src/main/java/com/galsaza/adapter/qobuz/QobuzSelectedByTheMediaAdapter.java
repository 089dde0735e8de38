/*
 * Binds a list of media-selection items to numbered rows. Each row shows a cover, a title, a
 * second text line, an optional hi-res badge and an optional info line. getCount, getView and the
 * click handler all read the one list reference that setItems stores. Rows are recycled through a
 * HolderView tag, and every field is set again on each bind. Taps are reported as a row position
 * to the listener that was set.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzSelectedByTheMediaItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzSelectedByTheMediaAdapter extends QobuzBaseAdapter {

	private Context context = null;
	private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
	private Fragment fragment = null;

	public QobuzSelectedByTheMediaAdapter(Context c,
			Fragment fg) {
		this.context = c;
		this.fragment = fg;

	}

	/**
	 * Keeps the caller's list itself and does not refresh the view. Null is accepted and makes
	 * getCount return 0.
	 */
	public void setItems(List<QobuzBaseItem> items) {
		this.items = items;
	}

	/**
	 * Read only when a row is tapped, so a listener set after rows are bound still takes effect.
	 */
	IOnItemClickedListener itemClickListener = null;

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// Child views are looked up once per inflated row and cached in its tag for reuse.
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_qobuz_selectedbythemedia, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
			holder.title = (TextView) convertView.findViewById(R.id.vtitle);
			holder.num = (TextView) convertView.findViewById(R.id.vnum);
			holder.desc = (TextView) convertView.findViewById(R.id.vdesc);
			holder.info1 = (TextView) convertView.findViewById(R.id.vinfo1);
			holder.info2 = (TextView) convertView.findViewById(R.id.vinfo2);
			holder.itemView = convertView;
			convertView.setTag(holder);

		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Every element must be a QobuzSelectedByTheMediaItem, because the cast throws
		// ClassCastException for any other QobuzBaseItem.
		QobuzSelectedByTheMediaItem item = (QobuzSelectedByTheMediaItem) items
				.get(position);
		// Numbers above 999 are shortened to their first digit followed by "..."
		String num = "" + (position + 1);
		// For example, position 1233 gives "1234", which becomes "1...", while position 998 stays
		// "999".
		if (position + 1 > 999) {
			num = "" + String.valueOf(position + 1).charAt(0);
			num = num + "...";
		}
		holder.num.setText(num);

		holder.title.setText(item.title);
		holder.desc.setText(item.url);
		if (item.hires) {
			holder.info1.setVisibility(View.VISIBLE);
			holder.info1.setText(SkinResourcesUtils.resolveString("HI-RES")
					.toUpperCase());
		} else {
			// The text is cleared as well as hidden, so a recycled row keeps no badge text.
			holder.info1.setVisibility(View.GONE);
			holder.info1.setText("");
		}

		if (item.infoText != null) {
			holder.info2.setVisibility(View.VISIBLE);
			holder.info2.setText(item.infoText);
		} else {
			holder.info2.setVisibility(View.GONE);
		}

		// Set again on every bind so a recycled row reports its current position.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClicked(position);
				}

			}
		});

		// The fragment and cover URL are passed to the base class's loadImage.
		loadImage(fragment, holder.icon, item.coverUrl);
		return convertView;
	}

	public class HolderView {
		public View itemView = null;
		public ImageView icon = null;
		public TextView title = null;
		public TextView num = null;
		public TextView desc = null;
		public ImageView extraIcon = null;
		public TextView info1 = null;
		public TextView info2 = null;
	}

	public interface IOnItemClickedListener {
		public void onItemClicked(int position);
	}

	public void setOnItemClickedListener(IOnItemClickedListener l) {
		this.itemClickListener = l;
	}
}
