/*
 * Reads and writes the media store's audio table for files on external storage. It can insert a
 * file, look up its row id by exact path, delete a row by id, list every stored path, drop rows
 * whose file is gone, and rename ape or wma files to '.mp3' on devices that need it. Lookup by
 * path links the methods: deletion finds the id first, and the scanner takes a missing id to mean
 * a new file. The media store methods return null, -1 or an empty list when given a null context
 * or file.
 */
package org.lanvalia.mediaserver.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galsaza.utils.UserPhoneInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.printlog.LogsUpnpSearchUtil;

public class AudioUpdater {
    
    /**
     * Returns the new row's URI, or null if an argument is null or both insert attempts fail.
     */
    public static Uri addToMediaDB(Context context, File audioFile) {
       Uri result=null;
       
        if (audioFile != null && context != null) {
            
            Resources resources = context.getResources();

            ContentValues cv = new ContentValues();

            String filename= audioFile.getName();
            long last_modified = audioFile.lastModified();
           
            long current_time= System.currentTimeMillis();
            Date date=new Date(current_time);
            
            // Times are stored in seconds, so the milliseconds are divided by 1000. A missing
            // file's lastModified is 0 and stores 0.
            cv.put(MediaStore.Audio.Media.IS_MUSIC, "0");
            cv.put(MediaStore.Audio.Media.TITLE, filename);
            cv.put(MediaStore.Audio.Media.DATA, audioFile.getAbsolutePath());
            cv.put(MediaStore.Audio.Media.DATE_ADDED, (int)(current_time / 1000));
            cv.put(MediaStore.Audio.Media.DATE_MODIFIED, (int)(last_modified / 1000));
            cv.put(MediaStore.Audio.Media.MIME_TYPE, AudioFileTypeManager.getAudioMimeType(audioFile));
            cv.put(MediaStore.Audio.Media.ARTIST, "");
            cv.put(MediaStore.Audio.Media.ALBUM, "");
            
            LogsUpnpSearchUtil.debug("AudioUpdater", "RecorderMediaManager::addToMediaDB:: Inserting audio record: "+cv.toString());
            

            ContentResolver resolver = context.getContentResolver();
            Uri contentURI=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            LogsUpnpSearchUtil.info("AudioUpdater", "RecorderMediaManager::addToMediaDB::ContentURI: "+contentURI);
            
            result = resolver.insert(contentURI, cv);

            if (result == null) {
                LogsUpnpSearchUtil.info("AudioUpdater", "RecorderMediaManager::addToMediaDB:: resolver.insert failure");

                // Try deleting any existing record for this file path.
                String deleteWhere = MediaStore.MediaColumns.DATA + "=?";
                String[] deleteWhereArgs = {
                    audioFile.getAbsolutePath()
                };

                // The fallback goes through the general files table rather than the audio table,
                // and the retried row carries only the path.
                Uri deleteUri = MediaStore.Files.getContentUri("external");
                resolver.delete(deleteUri, deleteWhere, deleteWhereArgs);

                // Now try inserting the record once more.
                cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
                result = resolver.insert(deleteUri, cv);
            }
        }
    
        return result;
    }
    
    public static int deleteFromMediaDB( Context context, File audioFile )
    {
        // Returns -1 when an argument is null or no row has this path, and otherwise the count the
        // resolver reports.
        int result=-1;
        
        if (audioFile != null && context != null) 
        {
            LogsUpnpSearchUtil.debug("AudioUpdater", "RecorderMediaManager::deleteFromMediaDB:: deleteFromMediaDB audio record: ");
            ContentResolver resolver = context.getContentResolver();
            Uri contentURI=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            
            int fileID=queryFileIdFromMediaDB(context, audioFile);
            if(fileID!=-1)
            {
                // The row's own URI is the audio table URI followed by '/' and the id.
                Uri uri = Uri.parse(contentURI.toString() + "/" + fileID);  
                result = resolver.delete(uri, null, null);
                LogsUpnpSearchUtil.debug("AudioUpdater", "RecorderMediaManager::deleteFromMediaDB::result="+result);
            }
            
            
        }
        
        return result;
        
    }
    
    public static int queryFileIdFromMediaDB( Context context, File audioFile )
    {
        // Only an exact match on the stored path counts, so the same file under a differently
        // spelled path is not found. The first matching row's id is returned, or -1 if there is
        // none.
        int  fileID=-1;
        if (audioFile != null && context != null) 
        {
            ContentResolver resolver = context.getContentResolver();
            Uri contentURI=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            
            fileID=-1;
            
            String[] projection=new String[2];
            projection[0]=MediaStore.Audio.Media._ID;
            projection[1]=MediaStore.Audio.Media.DATA;
            
            String where=MediaStore.Audio.Media.DATA+"=?";
            String[] whereArgs=new String[1];
            whereArgs[0]=audioFile.getAbsolutePath();
            
            Cursor c=resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, null);
            
            LogsUpnpSearchUtil.info("AudioUpdater", "RecorderMediaManager::queryFileIDFromMediaDB::COUNT="+c.getCount()+"  ,"+audioFile.getAbsolutePath());
            
            if(c.moveToFirst())
            {
                 fileID=c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                 LogsUpnpSearchUtil.info("AudioUpdater", "RecorderMediaManager::queryFileIDFromMediaDB::FileID="+fileID+"  ,"+audioFile.getAbsolutePath());
            }
            
            c.close();
            
        }
        return fileID;
        
    }
    
    public static int deleteStaleRecord( Context context, File audioFile , boolean checkExist)
    {
        int result=-1;
        if (audioFile != null && context != null) 
        {
            File toDelete=null;   
            // With checkExist set, the row is removed only when the file is gone from disk, and -1
            // comes back if the file still exists. Without it, the row is removed either way.
            if(checkExist==true)
            {
                if(audioFile.exists()==false)
                {
                    toDelete=audioFile;
                    result=deleteFromMediaDB(context, toDelete);
                }
            }
            else
            {
                toDelete=audioFile;
                result=deleteFromMediaDB(context, toDelete);
            }
        }
        return result;
    }
    
    public static List<File> getAllAudioFiles( Context context )
    {
        // Holds one File per stored path, in query order. It stays empty when the context is null
        // or the query gives no cursor.
        List<File> allfiles=new ArrayList<File>();
        
        if(context!=null)
        {
            ContentResolver resolver = context.getContentResolver();
            Uri contentURI=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
           
            String[] projection=new String[1];
            projection[0]=MediaStore.Audio.Media.DATA;
            String where=null;
            String[] whereArgs=null;
            
            Cursor c=resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, null);
            
            if(c!=null)
            {
                while(c.moveToNext())
                {
                   int columnIndex=c.getColumnIndex(MediaStore.Audio.Media.DATA);
                   String filePath=c.getString(columnIndex);
                   File f=new File(filePath);
                   allfiles.add(f);
                   
                   LogsUpnpSearchUtil.info("AudioUpdater", "RecorderMediaManager::queryFileIDFromMediaDB::filePath="+f.getAbsolutePath());
                   
                }
                
                c.close();
            }
        }
        
        return allfiles;
    }
    
    // Returns the file itself, its renamed ".mp3" copy when the device needs it, or null if it does not exist.
    public static File convertUnsupportedFile(final File src)
    {
        File dst=null;
        // The file must not be null. The ape check comes first, so on a device that needs ape
        // conversion wma files pass through unchanged even if it also needs wma conversion.
        if(src.exists())
        {
            dst=src;
            String srcFilePath=src.getAbsolutePath();
            
            if(UserPhoneInfo.needsApeConversion())
            {
                if(isApeFile(srcFilePath))
                {
                    // The rename moves the file on disk, so 'song.APE' becomes 'song.mp3' in the
                    // same folder.
                    dst=AudioScanCondition.convertToMp3(src);
                }
            }
            else if(UserPhoneInfo.needsWmaConversion())
            {
                if(isWmaFile(srcFilePath))
                {
                    dst=AudioScanCondition.convertToMp3(src);
                }
            }
        }
        return dst;
    }
    
    private static boolean isApeFile(String filePath)
    {
        // The suffix test ignores case, so 'a.APE' counts.
        String low=filePath.toLowerCase();
        if(low.endsWith(".ape"))
        {
            return true;
        }
        return false;
    }
    
    private static boolean isWmaFile(String filePath){
        String low=filePath.toLowerCase();
        if(low.endsWith(".wma")){
            return true;
        }
        return false;
    }
}
