/*
 * Binds a list of Pandora source items to list rows, each showing the item's name, a cover image
 * loaded from its picture URL, and a more button. setItems swaps the backing list and refreshes
 * the view. getView reuses recycled rows through a holder kept in the row's tag, then rebinds the
 * text, button visibility, click handling and image for the current position. Taps on the more
 * button go to whatever listener is set at the moment of the tap, along with the position and the
 * whole list.
 */
package com.galsaza.action.pandora;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.app.WAApplication;

import config.GlobalConstant;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraBrowseAdapter extends BaseImageAdapter {
	List<SourceItemBase> items;

	public List<SourceItemBase> getItems() {
		return items;
	}

	public void setItems(List<SourceItemBase> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	Context context;

	public PandoraBrowseAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so no rows are requested before setItems is
		// called.
		if (items == null)
			return 0;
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

	class HolderView {
		ImageView cover;
		TextView title;
		ImageView moreButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pandora_browse, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.bar_cover);
			holder.title = (TextView) convertView.findViewById(R.id.bar_title);
			holder.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
			convertView.setTag(holder);
		} else
			holder = (HolderView) convertView.getTag();

		// Every entry must be a SourceItemPandora; any other SourceItemBase subtype fails this
		// cast.
		SourceItemPandora item = (SourceItemPandora) this.items.get(position);
		holder.title.setText(item.name);

		// INVISIBLE rather than GONE keeps the button's space, so the row layout is the same
		// either way.
		if (GlobalConstant.hideMoreButton) {
			holder.moreButton.setVisibility(View.INVISIBLE);
		} else {
			holder.moreButton.setVisibility(View.VISIBLE);
		}

		// A new listener is attached on each bind, so a recycled row reports its current position,
		// not the one it was created for.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position, getItems());
				}

			}
		});

		// The cover is requested at a square size taken from the width_60 dimension, with the same
		// drawable used as placeholder and error image.
		int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
		ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
						.setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images)
						.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
		GlideMgtUtil.loadStringRes(context, holder.cover, item.picUrl, config, null);
		return convertView;
	}

	OnPandoraItemClickListener itemClickListener;

	public void setItemClickListener(OnPandoraItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnPandoraItemClickListener {
		public void onItemClick(int position, List<SourceItemBase> items);
	}

}
