package com.baidu.duer.smartmate.proxy.bean;

/**
 * 资源所属的bot类型，值为 json 中 resource 的键。
 */
public enum BotType {
    /**
     * Each constant name equals its value, so name() and getVal() agree. Val() and getVal() return
     * the same string.
     */
    music("music"),
    unicast("unicast");

    private final String val;

    BotType(String val) {
        this.val = val;
    }

    public String Val() {
        return val;
    }

    public String getVal() {
        return val;
    }
}
