package com.baidu.duer.smartmate.music.bean;

import java.util.List;

/**
 * 音乐风格标签列表：status 为状态码，code 为状态说明。
 */
public class MusicTagList {
    private int status;
    private String code;
    /**
     * There are no setters or constructor; data stays null unless the parsed response supplies it.
     */
    private List<Tag> data;

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public List<Tag> getData() {
        return data;
    }

    public static class Tag {
        private String id;
        private String name;
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
