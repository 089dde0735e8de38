package com.baidu.duer.libcore.module.db;

import java.io.Serializable;

/**
 * 数据库实体
 */

public interface IEntity extends Serializable {

}
