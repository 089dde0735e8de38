/*
 * Merges audio item ids from the favourites store and from recent play history into one sorted,
 * duplicate-free set, then resolves them to AlbumInfo objects through MusicPageController.
 */
package com.galsaza.action;

import com.galsaza.model.AlbumInfo;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.lanvalia.mediaserver.MusicPageController;

//加载喜好播放历史记录
public class LocalFavoritePlayedHistoryAction{

    public static Collection<AlbumInfo> getFavoritePlayedAlbums() {
        Set<String> audioItemIds = new TreeSet<>();

        //喜爱播放记录
        List<String> km = new AlbumInfoAction().getAudioItemIds();
        if (null != km && km.size() > 0) {
            audioItemIds.addAll(km);
        }

        // 最近播放记录
        List<String> lp = new LastPlayedAction().getDefaultRecentAudioItemIds();
        if (null != lp && lp.size() > 0) {
            audioItemIds.addAll(lp);
        }

        // Returns null, not an empty collection, when neither source yields any ids.
        if (audioItemIds.size() == 0) {
            return null;
        }

        // 根据trackIds获得AlbumInfo
        return MusicPageController.queryAlbumInfos(audioItemIds);
    }
}
