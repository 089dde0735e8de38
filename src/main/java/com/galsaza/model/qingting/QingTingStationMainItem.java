package com.galsaza.model.qingting;

/**
 * 精选电台MainItem
 *
 */
public class QingTingStationMainItem extends QingTingMainBaseItem {
    /**
     * 表示此专辑是否正在直播。
     */
    public boolean isLive = false;
    /**
     * 一个long型，唯一标识音频资源。
     */
    public long stationId = 0;
}
