package com.baidu.cn.vm;

public final class BuildConfig {
    public final static boolean enabled = Boolean.parseBoolean("true");
}
