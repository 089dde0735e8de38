package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

/**
 * 显示请求的图片 *
 */
class ParseImgUrlUtil$1 extends Handler {
    /**
     * Target view; must be set before any message arrives, since it is passed straight to the
     * loader.
     */
    ImageView imageView;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only what == 1 carries an image URL in obj; other messages are ignored.
        if (msg.what == 1) {
            int dem = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(dem, dem);
            // Both placeholder and error use the drawable chosen by ParseImgUrlUtil.imageType at
            // the moment this message is handled.
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(ParseImgUrlUtil.getPlaceholderResId())
                    .setErrorResId(ParseImgUrlUtil.getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(overrideSize)
                    .build();

            // An empty string here means no art was found, so the error drawable shows.
            String p = (String) msg.obj;
            GlideMgtUtil.loadStringRes(WAApplication.instance.getApplicationContext(), imageView, p, config, null);
        }
    }
}
