package com.baidu.duer.libcore.module.db;

/**
 * 数据库操作
 */

public interface IDbAction<T extends IEntity> {
}
