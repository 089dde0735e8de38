/*
 * Lazily creates one process-wide helper that opens an ORMLite SQLite database described by a
 * DbConfiguration and caches one DAO per registered entity class. getDao opens or reopens the
 * database on demand, rejects classes the configuration does not list, and reuses cached DAOs.
 * close shuts the database and empties the cache, so the next getDao starts fresh. Tables for
 * every registered class are created when the database is first created and checked again on each
 * version upgrade.
 */
package com.baidu.duer.libcore.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DbHelper {

    private static DbHelper instance;
    private Context context;
    private DbConfiguration config;
    private DataBaseHelper dataBaseHelper;
    private Map<Class<? extends IEntity>, Dao> daoCache = new HashMap<>();

    private DbHelper(){

    }

    /**
     * Creation is synchronized on the class, so concurrent first calls still produce a single
     * instance.
     */
    public static DbHelper getInstance(){
        if(instance == null){
            synchronized (DbHelper.class){
                if(instance == null){
                    instance = new DbHelper();
                }
            }
        }
        return instance;
    }


    private void initDataBase(){
        String classesPath = config.getDbPath();
        String database = config.getDbName();
        // With a path, the name becomes path plus separator plus name, and the directory is
        // created if missing; for example, path "/data/app" and name "a.db" give "/data/app/a.db".
        // With an empty path, the bare name goes to the open helper.
        if(!TextUtils.isEmpty(classesPath)){
            File classesfile = new File(classesPath);
            if(!classesfile.isDirectory()){
                classesfile.mkdirs();
            }
            database = classesPath + File.separator + database;
        }
        ConsoleLogger.logDebug(DbHelper.class,"current dbName:::::" + database);

        dataBaseHelper = new DataBaseHelper(context,database,null,config.getDbVersion());
    }


    public Dao<Class<? extends IEntity>, Integer> getDao(Class<? extends IEntity> clsName) {
        Dao dao = null;
        try {
            // Without a configuration no database can be opened, so callers get null.
            if (config == null) {
                return dao;
            }
            if(dataBaseHelper == null || !dataBaseHelper.isOpen()){
                initDataBase();
            }
            // Unregistered classes raise an Error rather than SQLException, so the catch below
            // does not stop it.
            if (!config.getEntityClasses().contains(clsName)) {
                throw new Error("you must register this class in Application");
            }
            // Cached by class; close clears this map, so DAOs from a closed helper are not reused.
            if(!daoCache.containsKey(clsName)){
                dao = dataBaseHelper.createDao(clsName);
                daoCache.put(clsName, dao);
            }else{
                dao = daoCache.get(clsName);
            }

        } catch (SQLException e) {
            ConsoleLogger.logThrowable(DbHelper.class,e);
        }
        return dao;
    }


    public void close(){
        if(dataBaseHelper != null){
            dataBaseHelper.closeDb();
        }
        if(daoCache != null){
            daoCache.clear();
        }
    }



    private class DataBaseHelper extends OrmLiteSqliteOpenHelper{

        public DataBaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
            super(context, databaseName, factory, databaseVersion);
        }

        public <D extends Dao<T, ?>, T> D createDao(Class<T> clazz) throws SQLException {
            return (D) super.getDao(clazz);
        }

        public void closeDb(){
            super.close();
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                for (Class<? extends IEntity> cls : config.getEntityClasses()) {
                    TableUtils.createTableIfNotExists(connectionSource, cls);
                }
            } catch (SQLException e) {
                ConsoleLogger.logThrowable(DbHelper.class, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            // An upgrade only adds missing tables; existing tables and columns stay as they are.
            onCreate(database, connectionSource);
        }
    }
}
