package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 播放控制按钮（dlp.screen ButtonClicked 的 name）。
 */
public enum ButtonClicked {
    /**
     * Constant names are the values used, so keep their spelling.
     */
    PREVIOUS,
    NEXT,
    PLAY_PAUSE
}
