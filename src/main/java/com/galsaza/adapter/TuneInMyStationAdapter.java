/*
 * Binds a list of album entries into rows that show cover art, a title and a preset button. A tap
 * on the preset button goes to the registered listener with the tapped position and the whole
 * list. setAlbums supplies the list, which every bind reads. The title colour comes from the skin
 * settings. A highlight then overrides it when the connected device's cover URL matches the
 * entry's play URI. Covers load through the shared image helper, which shows a placeholder while
 * loading and on error.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;

public class TuneInMyStationAdapter extends BaseImageAdapter {
	/**
	 * Must be set before the list view asks for a count, because getCount reads its size with no
	 * null check.
	 */
	List<AlbumInfo> albums;
	private Context context = null;

	public TuneInMyStationAdapter(Context context) {
		this.context = context;
	}

	public interface OnPresetBtnClickListener {
		public void onPresetClick(int position, List<AlbumInfo> albums);
	}

	/**
	 * Read when the tap happens, not when the row is bound, so a listener registered after rows
	 * are drawn still receives taps.
	 */
	OnPresetBtnClickListener presetListener;

	public void setAlbums(List<AlbumInfo> albums) {
		this.albums = albums;
	}

	public List<AlbumInfo> getAlbums() {
		return this.albums;
	}

	public int getCount() {
		return this.albums.size();
	}

	/**
	 * Returns the position itself, boxed, not the album; the album is reached through getAlbums or
	 * the list passed to the preset listener.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	class HolderView {
		ImageView cover;
		TextView title;

		ImageView moreButton;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// Child views are inflated and looked up only for a new row. A recycled row reuses the
		// holder stored in its tag, so every view below must be set on each bind to clear values
		// left from an earlier position.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tunein_mystation, null);
			holderView.cover = (ImageView) convertView
					.findViewById(R.id.bar_cover);
			holderView.title = (TextView) convertView
					.findViewById(R.id.bar_title);

			holderView.moreButton = (ImageView) convertView
					.findViewById(R.id.vmore);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		AlbumInfo info = albums.get(position);
		holderView.title.setText(info.title);

		holderView.moreButton.setImageResource(R.drawable.select_icon_msc_preset);
		
		// Both branches set visibility because a recycled row may carry the other state.
		if (GlobalConstant.hidePresetButton) {
			holderView.moreButton.setVisibility(View.INVISIBLE);
		} else {
			holderView.moreButton.setVisibility(View.VISIBLE);
		}

		// 更换皮肤部分
		if (AppConfig.customSkin) {
			holderView.title.setTextColor(GlobalUIConfig.customSkinTextColor);
		} else {
			holderView.title.setTextColor(GlobalUIConfig.primaryTextColor);
			convertView.setBackgroundColor(GlobalUIConfig.listBackgroundColor);
			
		}
		// Wraps the preset icon and tints it with a state list built from the primary and
		// secondary text colours. This replaces the plain icon set above on every bind.
		Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_msc_preset);
		ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor);
		drawable = SkinResourcesUtils.wrapDrawable(drawable);
		drawable = SkinResourcesUtils.tintDrawableWithList(drawable, csl);
		holderView.moreButton.setImageDrawable(drawable);

		// A new listener on each bind, so the captured position matches the item the recycled row
		// now shows.
		holderView.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (presetListener != null) {
					presetListener.onPresetClick(position, albums);
				}
			}
		});
		// Runs after the skin colours so the highlight wins; with no current device the skin
		// colour stays. Both sides are trimmed, so a cover URL of " abc " still matches a play URI
		// of "abc".
		if (WAApplication.instance.currentDevice != null) {
			if (WAApplication.instance.currentDevice.deviceInfoExt
					.getCoverUrl().trim().equals(info.playUri.trim())) {
				holderView.title.setTextColor(GlobalUIConfig.highlightTextColor);
			} else {
				holderView.title.setTextColor(GlobalUIConfig.primaryTextColor);
			}
		}

		// Starts from the helper's default settings and keeps memory caching on. It decodes as a
		// bitmap, caches the source on disk, and uses the base adapter's placeholder as both the
		// loading and the error image.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(getPlaceholderResId())
				.setErrorResId(getPlaceholderResId())
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.build();
		
		GlideMgtUtil.loadStringRes(context, holderView.cover, info.albumArtUri, config, null);
		
		return convertView;
	}

	public void setOnPresetBtnClickListener(
			OnPresetBtnClickListener presetListener) {
		this.presetListener = presetListener;
	}

}
