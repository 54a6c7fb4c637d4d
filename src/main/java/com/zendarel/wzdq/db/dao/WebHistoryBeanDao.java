/*
 * Maps WebHistoryBean objects to rows of the WEB_HISTORY_BEAN table for greenDAO's AbstractDao.
 * The static createTable and dropTable methods build and remove the schema. bindValues writes an
 * entity's nine fields into statement parameters 1 to 9 in column order, and readKey and
 * readEntity read them back from a cursor, starting at a given column offset. The column order in
 * createTable, the Property ordinals, the bind indexes and the cursor offsets must all stay in
 * step. After an insert, the new row id is written back into the entity.
 */
package com.zendarel.wzdq.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zendarel.wzdq.db.bean.WebHistoryBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WEB_HISTORY_BEAN".
*/
public class WebHistoryBeanDao extends AbstractDao<WebHistoryBean, Long> {

    /**
     * Must match the table name written into the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "WEB_HISTORY_BEAN";

    /**
     * Properties of entity WebHistoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are the ordinal, Java type, field name, primary-key flag and column name; each
         * ordinal equals the relative cursor column that readEntity reads, and Id is the only key,
         * stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HistoricalID = new Property(1, String.class, "historicalID", false, "HISTORICAL_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property FaviconUrl = new Property(4, String.class, "faviconUrl", false, "FAVICON_URL");
        public final static Property BrowseDate = new Property(5, String.class, "browseDate", false, "BROWSE_DATE");
        /**
         * A primitive int backed by a NOT NULL column, so it is bound and read without a null
         * check.
         */
        public final static Property BrowseNum = new Property(6, int.class, "browseNum", false, "BROWSE_NUM");
        public final static Property ClassDate = new Property(7, String.class, "classDate", false, "CLASS_DATE");
        public final static Property Action = new Property(8, String.class, "action", false, "ACTION");
    }


    public WebHistoryBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * The DaoSession form lets the session hand this DAO to its callers; both constructors pass
     * straight to AbstractDao.
     */
    public WebHistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes "CREATE TABLE IF NOT EXISTS ...", so running it on
        // an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite never reuse the id of a deleted row; the trailing
        // comments give each column's ordinal.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_HISTORY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HISTORICAL_ID\" TEXT," + // 1: historicalID
                "\"TITLE\" TEXT," + // 2: title
                "\"URL\" TEXT," + // 3: url
                "\"FAVICON_URL\" TEXT," + // 4: faviconUrl
                "\"BROWSE_DATE\" TEXT," + // 5: browseDate
                "\"BROWSE_NUM\" INTEGER NOT NULL ," + // 6: browseNum
                "\"CLASS_DATE\" TEXT," + // 7: classDate
                "\"ACTION\" TEXT);"); // 8: action
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_HISTORY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebHistoryBean entity) {
        // The statement is reused across entities, and any parameter not bound is NULL; without
        // clearing, a null field would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next rowid for _id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String historicalID = entity.getHistoricalID();
        if (historicalID != null) {
            stmt.bindString(2, historicalID);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String faviconUrl = entity.getFaviconUrl();
        if (faviconUrl != null) {
            stmt.bindString(5, faviconUrl);
        }
 
        String browseDate = entity.getBrowseDate();
        if (browseDate != null) {
            stmt.bindString(6, browseDate);
        }
        // Always bound, because the column is NOT NULL; the int is widened to long.
        stmt.bindLong(7, entity.getBrowseNum());
 
        String classDate = entity.getClassDate();
        if (classDate != null) {
            stmt.bindString(8, classDate);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(9, action);
        }
    }

    /**
     * The same bindings for a raw Android SQLiteStatement; both overloads must keep the same
     * indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WebHistoryBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String historicalID = entity.getHistoricalID();
        if (historicalID != null) {
            stmt.bindString(2, historicalID);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String faviconUrl = entity.getFaviconUrl();
        if (faviconUrl != null) {
            stmt.bindString(5, faviconUrl);
        }
 
        String browseDate = entity.getBrowseDate();
        if (browseDate != null) {
            stmt.bindString(6, browseDate);
        }
        stmt.bindLong(7, entity.getBrowseNum());
 
        String classDate = entity.getClassDate();
        if (classDate != null) {
            stmt.bindString(8, classDate);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(9, action);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so relative column 0 is
        // _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WebHistoryBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which matches the Property ordinals; NULL text
        // columns become null.
        WebHistoryBean entity = new WebHistoryBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // historicalID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // faviconUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // browseDate
            cursor.getInt(offset + 6), // browseNum
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // classDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // action
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WebHistoryBean entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHistoricalID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFaviconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBrowseDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBrowseNum(cursor.getInt(offset + 6));
        entity.setClassDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAction(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WebHistoryBean entity, long rowId) {
        // rowId is SQLite's rowid, which equals _id for an INTEGER PRIMARY KEY; storing it lets
        // later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WebHistoryBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WebHistoryBean entity) {
        // Unlike getKey, this needs a non-null entity; an entity not yet inserted has a null id
        // and gives false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
