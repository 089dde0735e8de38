/*
 * Starts a background scan of external storage and, when it ends, brings the media store in line
 * with what was found. New audio files are converted where the device needs it and inserted, and
 * records whose files are gone are deleted. Only after that is the caller's listener told, with
 * the list as it was scanned.
 */
package org.lanvalia.mediaserver.audio;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class AudioScanner {
    /**
     * scanCondition is not used; the scan always covers external storage, recursively, to 6 levels
     * below it.
     */
    public static void scanExternalStorage(final Context context, AudioScanCondition scanCondition,
            final IAudioScanListener listener){
        File extDir = Environment.getExternalStorageDirectory();
        
        AudioScanCondition  scanCond=new AudioScanCondition(extDir, true, 6);
        // The caller's listener is wrapped by this one, so its start call is never made.
        Thread scanTask=new AudioScanTask(scanCond ,new IAudioScanListener() {
            @Override
            public void onScanStarted() {
            }
            
            @Override
            public void onScanFinished(List<File> foundFiles) {
                // Without a context nothing is synced and the caller's listener is never called.
                if(context!=null){
                    for(File file : foundFiles){
                        if(AudioUpdater.queryFileIdFromMediaDB(context, file)==-1){
                            File dst=AudioUpdater.convertUnsupportedFile(file);
                            if(dst!=null){
                                AudioUpdater.addToMediaDB(context, dst);
                            }
                        }
                    }
                    
                    List<File> found=AudioUpdater.getAllAudioFiles(context);
                    for(File file : found){
                        AudioUpdater.deleteStaleRecord(context, file, true);
                    }
                    
                    if(listener!=null){
                        // A file renamed to '.mp3' still appears here under its old path.
                        listener.onScanFinished(foundFiles);
                    }
                }
            }
        });
        scanTask.start();
    }
}
