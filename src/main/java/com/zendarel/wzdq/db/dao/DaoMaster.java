/*
 * Ties the eight entity DAOs to one database at schema version 1. Static helpers create or drop
 * all eight tables, and the constructor registers each DAO class so newSession can pass their
 * configs to a DaoSession. The open helpers create the tables when a database is first made.
 * DevOpenHelper handles a version change by dropping every table and recreating it, so stored rows
 * are lost on upgrade.
 */
package com.zendarel.wzdq.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers; raising it makes the helper call onUpgrade on databases created
     * with a lower version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same ifNotExists flag goes to every DAO, so one call either tolerates existing
        // tables or rejects them for all eight.
        WebHistoryBeanDao.createTable(db, ifNotExists);
        WebAdBeanDao.createTable(db, ifNotExists);
        DownloadFileBeanDao.createTable(db, ifNotExists);
        NovelBeanDao.createTable(db, ifNotExists);
        BookmarkBeanDao.createTable(db, ifNotExists);
        SearchBeanDao.createTable(db, ifNotExists);
        SearchRecommendBeanDao.createTable(db, ifNotExists);
        HomeBookmarkBeanDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, the first missing table throws and the tables after it are left in
        // place.
        WebHistoryBeanDao.dropTable(db, ifExists);
        WebAdBeanDao.dropTable(db, ifExists);
        DownloadFileBeanDao.dropTable(db, ifExists);
        NovelBeanDao.dropTable(db, ifExists);
        BookmarkBeanDao.dropTable(db, ifExists);
        SearchBeanDao.dropTable(db, ifExists);
        SearchRecommendBeanDao.dropTable(db, ifExists);
        HomeBookmarkBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all tables on upgrade!
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Getting the writable database here runs onCreate or onUpgrade when needed, before the
        // master registers the DAOs and builds a session.
        org.greenrobot.greendao.database.Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, and DaoSession looks each DAO's config up there by
        // class.
        registerDaoClass(WebHistoryBeanDao.class);
        registerDaoClass(WebAdBeanDao.class);
        registerDaoClass(DownloadFileBeanDao.class);
        registerDaoClass(NovelBeanDao.class);
        registerDaoClass(BookmarkBeanDao.class);
        registerDaoClass(SearchBeanDao.class);
        registerDaoClass(SearchRecommendBeanDao.class);
        registerDaoClass(HomeBookmarkBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses the Session identity scope by default, so within one session, loading the same key
        // can return the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls createAllTables in onCreate.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false: onCreate runs for a database that does not yet exist, so the tables are
            // expected to be absent.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so that a table absent from the old file does not abort the
            // upgrade, then rebuilds everything through onCreate; the data in every table is
            // discarded.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
