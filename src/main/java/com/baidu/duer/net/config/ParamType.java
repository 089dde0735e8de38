package com.baidu.duer.net.config;

/**
 * POST参数的传递方式：表单或字符串（json）。
 */
public enum ParamType {
    /**
     * Constant names are lowercase; renaming one changes its name() and valueOf() string.
     */
    form, string
}
