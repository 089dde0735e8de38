package com.baidu.duer.libcore.module.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库配置：库名、路径、版本和注册的实体类。
 */
public class DbConfiguration {
    private final String dbName;
    private final String dbPath;
    private final int dbVersion;
    /**
     * Never null: a null list becomes empty.
     */
    private final List<Class<? extends IEntity>> entityClasses;

    public DbConfiguration(String dbName, String dbPath, int dbVersion, List<Class<? extends IEntity>> entityClasses) {
        this.dbName = dbName;
        this.dbPath = dbPath;
        this.dbVersion = dbVersion;
        // A non-null list is kept as given, not copied, so the caller's later changes show through
        // getEntityClasses.
        this.entityClasses = entityClasses != null ? entityClasses : new ArrayList<Class<? extends IEntity>>();
    }

    public String getDbName() {
        return dbName;
    }

    public String getDbPath() {
        return dbPath;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public List<Class<? extends IEntity>> getEntityClasses() {
        return entityClasses;
    }
}
