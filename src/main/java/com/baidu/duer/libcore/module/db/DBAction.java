/*
 * Saves entities through the DAO that DbHelper gives out for the entity's class. save returns true
 * only when create reports exactly one inserted row. Any exception from create, including a null
 * DAO, closes the shared helper and returns false.
 */
package com.baidu.duer.libcore.module.db;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

/**
 * 数据库的操作
 */

public class DBAction<T extends IEntity>  implements IDbAction<T> {

    DbHelper dbHelper = DbHelper.getInstance();

    public boolean save(T entity) {
        Dao dao = getDao(entity.getClass());
        try {
            if (dao.create(entity) == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (dbHelper != null) {
                dbHelper.close();
            }
            Log.e("DBAction", "save---dbHelper.close();");
        }
        return false;
    }

    public Dao getDao(Class<? extends IEntity> clazz) {
        return dbHelper.getDao(clazz);
    }
}
