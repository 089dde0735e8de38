/*
 * Stores Serializable objects as files in a cache directory, one file per key named by the key's
 * hashCode, and reads them back only while they are fresh. Freshness is judged by the network at
 * read time. Measured from the file's modification time, a file older than five minutes is expired
 * on Wi-Fi and one older than an hour is expired elsewhere. save and load share the instance lock.
 * Each save hands the written file to the inner DiskCacheManager, which keeps running byte and
 * file counts and evicts the least recently written files to stay under 50 MiB. setCacheDir must
 * be called before save, load, exists2 or isExpired, because they all go through the manager it
 * creates.
 */
package com.baidu.duer.net.cache;

import android.content.Context;
import android.util.Log;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.utils.CloseUtil;
import com.baidu.duer.net.utils.ExceptionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class NetDiskCache {


    /**
     * 300000 ms is five minutes, the Wi-Fi limit; 3600000 ms is one hour, the limit on other
     * networks.
     */
    private int fastExpireMillis = 300000;
    private int slowExpireMillis = 3600000;
    /**
     * 52428800 bytes is 50 MiB (50 × 1024 × 1024); the file count limit is effectively unbounded.
     */
    private long maxCacheSize = 52428800L;
    private int maxFileCount = Integer.MAX_VALUE;

    private DiskCacheManager diskCacheManager = null;


    /**
     * 设置缓存目录
     */
    public void setCacheDir(File cacheDir) {
        // Replaces any earlier manager, and each new manager starts its own background scan of the
        // directory.
        diskCacheManager = new DiskCacheManager(cacheDir, maxCacheSize, maxFileCount);
    }

    /**
     * 写入缓存
     */
    public synchronized void save(Serializable data, String key) {

        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        File file = diskCacheManager.fileFor(key);
        // Deleting first also drops the old file from the manager's counts, so recordFile does not
        // count the key twice.
        diskCacheManager.deleteFile(file);

        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            // Make sure it’s written to the file
            oos.flush();
        } catch (Exception e) {
            if (NetTool.getInstance().isDebug()) {
                Log.e("NET_NetDiskCache", ExceptionUtil.getExceptionInfo(e));
            }

        } finally {
            CloseUtil.close(oos);
            CloseUtil.close(fos);
            // Runs even when writing fails, so the file is recorded at whatever length it reached,
            // and its modification time is reset to now, which restarts its expiry.
            diskCacheManager.recordFile(file);
        }
    }

    /**
     * 从缓存中去数据
     */
    public synchronized Serializable load(Context context, String key) {

        Serializable readCache = null;
        File file = diskCacheManager.fileFor(key);
        boolean exists = exists2(key);

        if (exists) {
            // Expired entries are deleted only here, when read, or by eviction; nothing removes
            // them on a timer.
            boolean isExpired = isExpired(context, key);
            if (isExpired) {
                diskCacheManager.deleteFile(file);
                return null;
            }
        } else {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            readCache = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is treated as a cache miss.
            return null;
        } catch (Exception e) {
            if (NetTool.getInstance().isDebug()) {
                Log.e("NET_NetDiskCache", ExceptionUtil.getExceptionInfo(e));
            }
            // An InvalidClassException means the stored class no longer matches the loaded one, so
            // the file can never be read and is removed. Other read errors leave the file in
            // place.
            if (e instanceof InvalidClassException) {
                diskCacheManager.deleteFile(file);
            }
            return null;
        } finally {
            CloseUtil.close(fis);
            CloseUtil.close(ois);
        }
        return readCache;
    }

    /**
     * 文件是否存在
     */
    public boolean exists2(String key) {
        // Only the hashed file name is checked, so two keys with equal hashCode report the same
        // entry.
        return diskCacheManager.fileFor(key).exists();
    }

    /**
     * 文件是否过期
     */
    public boolean isExpired(Context context, String key) {
        File file = diskCacheManager.fileFor(key);
        boolean isExpired = false;

        if (file.exists()) {
            long oldTime = file.lastModified();
            long nowTime = System.currentTimeMillis();
            // Example: a file written 400000 ms ago is expired on Wi-Fi (400000 > 300000) but
            // still fresh elsewhere (400000 ≤ 3600000).
            long calcutedTime = nowTime - oldTime;

            if (NetCacheUtil.isWifi(context)) {
                //wifi 时缓存过期时间为 5分钟
                isExpired = calcutedTime > fastExpireMillis ? true : false;
            } else {
                isExpired = calcutedTime > slowExpireMillis ? true : false;
            }
        }
        return isExpired;
    }

    /**
     * Tracks the total bytes, the file count and each file's modification time for one cache
     * directory, and evicts the file with the oldest time when a limit is exceeded.
     */
    public class DiskCacheManager {
        protected File cacheDir;
        private final long maxBytes;
        private final int maxFiles;
        private final AtomicLong totalBytes;
        private final AtomicInteger fileCount;
        /**
         * Synchronized because the startup scan thread fills this map while saves may be updating
         * it.
         */
        private final Map<File, Long> lastModifiedByFile = Collections.synchronizedMap(new HashMap<File, Long>());

        private DiskCacheManager(File cacheDir, long maxBytes, int maxFiles) {
            this.cacheDir = cacheDir;
            this.maxBytes = maxBytes;
            this.maxFiles = maxFiles;
            totalBytes = new AtomicLong();
            fileCount = new AtomicInteger();
            scanExistingFiles();
        }

        private void scanExistingFiles() {
            // The scan runs on its own thread. Until it finishes, both counters read zero and
            // existing files are not yet candidates for eviction.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = cacheDir.listFiles();
                    int totalByteSize = 0;
                    int totalFileCount = 0;
                    if (files != null) {
                        for (File f : files) {
                            totalByteSize += sizeOf(f);
                            totalFileCount++;
                            lastModifiedByFile.put(f, f.lastModified());
                        }
                        totalBytes.set(totalByteSize);
                        fileCount.set(totalFileCount);
                    }
                }
            }).start();
        }

        private long sizeOf(File file) {
            return file.length();
        }

        private void recordFile(File file) {
            // Evict the oldest files until the new file fits the count and size limits
            int curFileCount = fileCount.get();
            // The pre-increment tests whether one more file would exceed maxFiles; each pass
            // evicts the oldest file and lowers both counters.
            while (++curFileCount > maxFiles) {
                long size = evictOldest();
                totalBytes.addAndGet(-size);
                curFileCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);

            // File.length returns 0 for a missing file, so a write that never created the file
            // adds no bytes.
            long newByteSize = sizeOf(file);
            long newTotalByteSize = totalBytes.get();
            // Eviction stops once no tracked files remain, so a single file larger than maxBytes
            // is still kept.
            while (newTotalByteSize + newByteSize > maxBytes && !lastModifiedByFile.isEmpty()) {
                // Example: with 50000000 bytes tracked and a new 3000000-byte file, 53000000
                // exceeds 52428800, so the oldest file is evicted. If that file held 1000000
                // bytes, the total drops to 49000000, and 52000000 then fits.
                long size = evictOldest();
                newTotalByteSize = totalBytes.addAndGet(-size);
            }
            totalBytes.addAndGet(newByteSize);
            long currentTime = System.currentTimeMillis();
            // Stamping the current time makes this file the newest, both in the map and on disk,
            // and also restarts its expiry in isExpired.
            file.setLastModified(currentTime);
            lastModifiedByFile.put(file, currentTime);
        }


        private long evictOldest() {
            long evictedSize = 0;
            File oldestFile = null;
            Long oldestTime = null;
            if (!lastModifiedByFile.isEmpty()) {
                Set<Map.Entry<File, Long>> entries = lastModifiedByFile.entrySet();
                // Iteration holds the map's lock so that puts from other threads cannot change the
                // map during the search.
                synchronized (lastModifiedByFile) {
                    for (Map.Entry<File, Long> entry : entries) {
                        // Linear search for the smallest timestamp; on a tie, the first entry seen
                        // is kept.
                        if (oldestFile == null) {
                            oldestFile = entry.getKey();
                            oldestTime = entry.getValue();
                        } else {
                            Long currentValue = entry.getValue();
                            if (currentValue < oldestTime) {
                                oldestFile = entry.getKey();
                                oldestTime = currentValue;
                            }
                        }
                    }
                }
                // The size is read before deletion, because length is 0 once the file is gone.
                evictedSize = sizeOf(oldestFile);
                // The entry is dropped if the file is deleted now or was already gone; a file that
                // exists but will not delete stays tracked.
                if (oldestFile.delete() || !oldestFile.exists()) {
                    lastModifiedByFile.remove(oldestFile);
                }
            }
            // Returns 0 when no file is tracked.
            return evictedSize;
        }

        /**
         * Reduces totalBytes and fileCount when a tracked file is deleted.
         */
        private boolean deleteFile(File file) {
            // Returns true when the file was absent or has been deleted, and false only when
            // deletion fails.
            if (file.exists()) {
                long size = sizeOf(file);
                if (file.delete()) {
                    // Counters change only for files the manager tracks, so deleting an untracked
                    // file leaves the totals alone.
                    if (lastModifiedByFile.remove(file) != null) {
                        totalBytes.addAndGet(-size);
                        fileCount.addAndGet(-1);
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        private File fileFor(String name) {
            // Example: key "abc" has hashCode 96354, so its file is named 96354; negative hashes
            // give names that start with a minus sign.
            return new File(cacheDir, "" + name.hashCode());
        }
    }
}
