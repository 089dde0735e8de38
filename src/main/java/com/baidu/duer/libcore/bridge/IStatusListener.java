package com.baidu.duer.libcore.bridge;

import java.io.Serializable;

/**
 * 状态监听器
 */

public interface IStatusListener extends Serializable {
}
