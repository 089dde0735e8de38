package com.baidu.duer.libcore.bridge;

/**
 * 模块包装器的构建
 */

public class ModuleBundlerFactory {
}
