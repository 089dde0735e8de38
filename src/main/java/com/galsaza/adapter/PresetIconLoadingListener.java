package com.galsaza.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.utils.glide.BitmapLoadingListener;
import com.galsaza.R;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

/**
 * Callback for a bitmap load that puts either the loaded bitmap or a fallback icon into a preset's
 * ImageView. Both imageView and keyItem must be set before the load reports back.
 */
class PresetIconLoadingListener implements BitmapLoadingListener {
    ImageView imageView;
    KeyItem keyItem;
    @Override
    public void onSuccess(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onError() {
        int picId;
        // A source containing "spotify" in any letter case falls back to icon_preset_spotify, and
        // any other source to global_images.
        if (keyItem.source.toUpperCase().contains("SPOTIFY".toUpperCase())) {
            picId = R.drawable.icon_preset_spotify;
        } else {
            picId = R.drawable.global_images;
        }
        imageView.setImageResource(picId);
    }
}
