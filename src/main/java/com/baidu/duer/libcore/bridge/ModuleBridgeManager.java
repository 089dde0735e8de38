/*
 * Holds a name-keyed map of module bridges; the private constructor means only this class can
 * create one.
 */
package com.baidu.duer.libcore.bridge;

import com.baidu.duer.libcore.bridge.inter.ModuleBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块桥接器管理类
 */
public class ModuleBridgeManager{
    private Map<String, ModuleBridge> bridges;

    private ModuleBridgeManager() {
        bridges = new HashMap<String, ModuleBridge>();
    }


}
