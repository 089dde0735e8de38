package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Handler;
import android.os.Message;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.FileUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiIPUtil;

/**
 * 采用线程加载图片 *
 */
class ParseImgUrlUtil$2 implements Runnable {
    /**
     * Both fields must be assigned before the runnable is posted; a null albumInfo makes run a
     * no-op.
     */
    AlbumInfo albumInfo;
    Handler handler;

    /**
     * Runs off the UI thread and hands the result to handler, which loads it on its own looper.
     */
    @Override
    public void run() {
        try {
            if (albumInfo != null) {
                // Returns null for an empty title, so the next line throws and the catch swallows
                // it, sending no message at all.
                AlbumInfo am = ParseImgUrlUtil.resolveAlbumArt(albumInfo);
                if (!StringUtils.isEmpty(am.albumArtUri)) {
                    FileUtils fu = FileUtils.getInstance(WAApplication.instance.getApplicationContext());
                    if (fu.getSharedFile(am.albumArtUri) == null) {
                        fu.addSharedFile(am.albumArtUri);
                    }
                    String dmr_dir = fu.getSharedFilePath(am.albumArtUri);
                    String ip = WifiIPUtil.getWifiIp(WAApplication.instance);
                    String uri = ParseImgUrlUtil.buildImageUrl(ip, dmr_dir);
                    am.albumArtUri = uri;
                }
                // Normalized so the handler never receives a null obj.
                if (am.albumArtUri == null) {
                    am.albumArtUri = "";
                }
                String imgUrl = am.albumArtUri;
                Message msg = new Message();
                msg.what = 1;
                msg.obj = imgUrl;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
