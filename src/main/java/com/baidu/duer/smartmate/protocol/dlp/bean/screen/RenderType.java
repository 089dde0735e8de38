package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 投屏内容的类型，由指令名（RenderCard 还看卡片 type）决定。
 */
public enum RenderType {
    UNKNOWN,
    TEXT_CARD,
    STANDARD_CARD,
    LIST_CARD,
    IMAGE_LIST_CARD,
    RENDER_PLAYER_INFO,
    RENDER_AUDIO_LIST,
    LINK_CLICKED,
    VOICE_INPUT_TEXT,
    RENDER_DATE,
    RENDER_WEATHER,
    RENDER_AIR_QUALITY,
    RENDER_TRAFFIC_RESTRICTION,
    RENDER_STOCK,
    RENDER_NOTICE_MESSAGE,
    RENDER_ALBUM_LIST,
    HTML_VIEW,
    /**
     * The spelling stands as is; valueOf and name() use this exact text, so renaming breaks
     * lookups by name.
     */
    REDNER_ALARM_LIST,
    RENDER_ACTIVE_ALARM,
    RENDER_TIMER_LIST,
    RENDER_ACTIVE_TIMER
}
