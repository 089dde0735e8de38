/*
 * A process-wide singleton that holds two shared maps: string templates, and AlbumInfo records
 * keyed by path. putAlbumInfo, getAlbumInfoKeys and removeAlbumInfo each hold the ReentrantLock
 * while they touch albumInfos. buildTemplates reads templates without the lock and returns a new
 * map. Both maps are public, so code that uses them directly does not take the lock.
 */
package com.galsaza.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ContentItemData
{
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static ContentItemData instance = new ContentItemData();

    ReentrantLock lock = new ReentrantLock();

    public Map<String, String> templates = new HashMap<String, String>();

    public Map<String, AlbumInfo> albumInfos = new HashMap<String, AlbumInfo>();
    private int version = 0;

    private ContentItemData()
    {
    }

    public static ContentItemData getInstance()
    {
        return instance;
    }

    /**
     * Guarded by the object's own monitor, which is separate from the ReentrantLock used for
     * albumInfos.
     */
    public synchronized void setVersion(int version)
    {
        this.version = version;
    }

    public void putAlbumInfo(String path, AlbumInfo albumInfo)
    {
        lock.lock();
        try
        {
            albumInfos.put(path, albumInfo);
        }
        finally
        {
            lock.unlock();
        }
    }

    public String[] getAlbumInfoKeys()
    {
        lock.lock();
        try
        {
            // Returns a snapshot array, so later puts or removes do not change the keys a caller
            // already holds.
            return albumInfos.keySet().toArray(new String[0]);
        }
        finally
        {
            lock.unlock();
        }
    }

    public void removeAlbumInfo(String path)
    {
        lock.lock();
        try
        {
            albumInfos.remove(path);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Returns a new map in which every "##" in each template value is replaced by version; for
     * example, "a/##/b" with "3" gives "a/3/b". The templates map itself is left unchanged.
     */
    public Map<String, String> buildTemplates(String version)
    {
        Map<String, String> rlt = new HashMap<String, String>();

        String[] keys = templates.keySet().toArray(new String[0]);
        for (String key : keys)
        {
            String value = templates.get(key);
            rlt.put(key, value.replace("##", version));
        }
        return rlt;
    }
}
