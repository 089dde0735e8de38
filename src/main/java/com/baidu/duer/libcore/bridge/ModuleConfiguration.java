/*
 * Module configuration whose Builder collects classes into a list that starts empty.
 */
package com.baidu.duer.libcore.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * module的配置信息
 */

public class ModuleConfiguration {
    public static class Builder {
        List<Class<?>> classes = new ArrayList<Class<?>>();
    }
}
