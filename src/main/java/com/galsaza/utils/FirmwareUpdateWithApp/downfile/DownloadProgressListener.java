package com.galsaza.utils.FirmwareUpdateWithApp.downfile;

/**
 * Progress of a FileDownloader download.
 */
public interface DownloadProgressListener {

    /** size: kilobytes downloaded so far. */
    void onProgress(int size);

    /** The file of url is complete; uuid is the device folder it was saved for. */
    void onFinish(String url, String uuid);
}
