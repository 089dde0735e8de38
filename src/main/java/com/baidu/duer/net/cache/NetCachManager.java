/*
 * Runs reads and writes of a single on-disk cache on a four-thread pool and hands read results to
 * a callback through OkHttpUtils' delivery executor. The lazily created singleton builds its
 * NetDiskCache in the constructor. It points that cache at the directory stored in NetConfig or,
 * when none is stored, at the app's external cache directory. loadAsync records each submitted
 * read as a TaskItem keyed by tag and url hash. A later load with the same tag or url, or
 * cancel(tag), can then cancel that read first.
 */
package com.baidu.duer.net.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.config.NetConfig;
import com.baidu.duer.net.utils.ExceptionUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetCachManager {

    private static NetCachManager instance = null;
    private NetDiskCache diskCache = null;
    private String cacheDir = null;
    private Context context = null;
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Reads that were submitted; entries leave this list only through cancelTasks.
     */
    private CopyOnWriteArrayList<TaskItem> tasks = new CopyOnWriteArrayList<>();

    private NetCachManager() {
        context = NetTool.getInstance().getContext();
        diskCache = new NetDiskCache();
        cacheDir = NetConfig.getCacheDir();
        // A null from NetConfig means no directory has been stored in preferences.
        if (cacheDir == null) {
            cacheDir = getDefaultCacheDir();
        }
        diskCache.setCacheDir(new File(cacheDir));
    }

    public static NetCachManager getInstance() {
        if (instance == null) {
            synchronized (NetCachManager.class) {
                if (instance == null) {
                    instance = new NetCachManager();
                }
            }
        }
        return instance;
    }

    @TargetApi(8)
    private String getDefaultCacheDir() {
        return NetTool.getInstance().getContext().getExternalCacheDir().getPath();
    }

    public void put(String key, Object obj) {
        try {
            // A non-Serializable obj makes this cast throw ClassCastException. It is caught and
            // logged only in debug mode, so nothing is written.
            writeAsync(key, (Serializable) obj);
        } catch (Exception e) {
            if (NetTool.getInstance().isDebug()) {
                Log.e("Net_CachManager", ExceptionUtil.getExceptionInfo(e));
            }
        }
    }


    public void writeAsync(final String key, final Serializable data) {
        // Writes run on any pool thread, but they queue on NetDiskCache.save's lock, so two writes
        // for one key may finish in either order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                diskCache.save(data, key);
            }
        });
    }


    public void loadAsync(String tag, final String url,
                          final ReadCacheDataCallBack callBack) {

        // Cancels earlier reads that share this tag or this url hash before the new read is
        // queued.
        cancelTasks(tag, url.hashCode());
        TaskItem taskItem = new TaskItem(tag, url.hashCode());
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // Returns null when the entry is missing, expired or unreadable, and the callback
                // still receives that null.
                final Serializable serializable = diskCache.load(context, url);
                OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onDataLoaded(serializable);
                        }
                    }
                });
            }
        };
        Future future = executor.submit(task);
        taskItem.setFuture(future);
        // The item is added after submission, so a read that has already finished stays listed
        // until it is cancelled.
        tasks.add(taskItem);
    }


    public String readCache(String key) {
        // The stored object must be a String or null; any other type makes this cast throw
        // ClassCastException.
        return (String) diskCache.load(context, key);
    }

    public void cancel(String tag) {
        // Passing id 0 also cancels any task whose url hashed to 0.
        cancelTasks(tag, 0);
    }


    public void cancelTasks(String tag, int id) {
        if (this.tasks.size() > 0) {
            for (TaskItem taskItem : this.tasks) {
                // Either match is enough: the same url hash or the same tag.
                if (taskItem.taskId == id || taskItem.tag.equals(tag)) {
                    try {
                        if (taskItem.message != null) {
                            taskItem.message.arg1 = -100;
                        }
                        // Cancels a match without waiting for it, interrupting it if it is
                        // running, and removes it from the list.
                        if (taskItem.future != null) {
                            taskItem.future.cancel(true);
                            // Removing while iterating works because a CopyOnWriteArrayList
                            // iterator walks a snapshot of the list.
                            this.tasks.remove(taskItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Ties a submitted read's Future to its tag and url hash so cancelTasks can find it.
     */
    public class TaskItem {
        public int taskId;
        public String tag;
        public Future future;
        public Message message;

        public TaskItem(String tag, int taskId) {
            this.taskId = taskId;
            this.tag = tag;
        }

        public void setFuture(Future future) {
            this.future = future;
        }
    }

    public interface ReadCacheDataCallBack {
        public void onDataLoaded(Object data);
    }
}
