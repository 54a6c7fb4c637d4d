/*
 * Persists DownloadFileBean records in the DOWNLOAD_FILE_BEAN table. Each row holds an
 * autoincrement id, four nullable text columns, and four NOT NULL integer columns: two sizes, an
 * int state and a creation timestamp. The id and text fields are null-checked when they are bound
 * and read. The four primitive fields are always bound and read directly. As in the other DAOs,
 * Properties, the CREATE TABLE text, the bind indices and the cursor offsets share one column
 * order that must change together.
 */
package com.zendarel.wzdq.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zendarel.wzdq.db.bean.DownloadFileBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "DOWNLOAD_FILE_BEAN".
*/
public class DownloadFileBeanDao extends AbstractDao<DownloadFileBean, Long> {

    public static final String TABLENAME = "DOWNLOAD_FILE_BEAN";

    /**
     * Properties of entity DownloadFileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key column "_id"; each ordinal is the zero-based cursor position
         * relative to the offset readEntity receives.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DownloadName = new Property(1, String.class, "downloadName", false, "DOWNLOAD_NAME");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Thumbnail = new Property(3, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property LocalPath = new Property(4, String.class, "localPath", false, "LOCAL_PATH");
        /**
         * The last four properties use primitive types, matching NOT NULL INTEGER columns, so the
         * entity cannot hold null for them.
         */
        public final static Property CurrentSize = new Property(5, long.class, "currentSize", false, "CURRENT_SIZE");
        public final static Property TotalSize = new Property(6, long.class, "totalSize", false, "TOTAL_SIZE");
        /**
         * state is an int stored in an INTEGER column; it is widened to long for binding and read
         * back with getInt.
         */
        public final static Property State = new Property(7, int.class, "state", false, "STATE");
        public final static Property CreateDateTimeStamp = new Property(8, long.class, "createDateTimeStamp", false, "CREATE_DATE_TIME_STAMP");
    }


    public DownloadFileBeanDao(DaoConfig config) {
        super(config);
    }

    public DownloadFileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists false, creating over an existing table raises an SQL error instead of
        // doing nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_FILE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOWNLOAD_NAME\" TEXT," + // 1: downloadName
                "\"URL\" TEXT," + // 2: url
                "\"THUMBNAIL\" TEXT," + // 3: thumbnail
                "\"LOCAL_PATH\" TEXT," + // 4: localPath
                "\"CURRENT_SIZE\" INTEGER NOT NULL ," + // 5: currentSize
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 6: totalSize
                "\"STATE\" INTEGER NOT NULL ," + // 7: state
                "\"CREATE_DATE_TIME_STAMP\" INTEGER NOT NULL );"); // 8: createDateTimeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // ifExists true makes dropping a missing table silent; false makes it an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_FILE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadFileBean entity) {
        // Clears the previous entity's bindings; the four nullable text fields rely on this, since
        // a null one is skipped and must end up as SQL NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, so AUTOINCREMENT picks the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String downloadName = entity.getDownloadName();
        if (downloadName != null) {
            stmt.bindString(2, downloadName);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }
        // The primitive fields need no null check and are always bound, at indices 6 to 9 for
        // ordinals 5 to 8; a zero size is stored as 0, not NULL.
        stmt.bindLong(6, entity.getCurrentSize());
        stmt.bindLong(7, entity.getTotalSize());
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getCreateDateTimeStamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadFileBean entity) {
        // Mirror of the DatabaseStatement variant for the raw Android statement; the two must bind
        // the same indices.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String downloadName = entity.getDownloadName();
        if (downloadName != null) {
            stmt.bindString(2, downloadName);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }
        stmt.bindLong(6, entity.getCurrentSize());
        stmt.bindLong(7, entity.getTotalSize());
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getCreateDateTimeStamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadFileBean readEntity(Cursor cursor, int offset) {
        // Only the first five columns are tested with isNull; the last four are read directly
        // because the table declares them NOT NULL. With offset 0, columns 5 and 6 give
        // currentSize and totalSize, column 7 the state, and column 8 the timestamp.
        DownloadFileBean entity = new DownloadFileBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // downloadName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // localPath
            cursor.getLong(offset + 5), // currentSize
            cursor.getLong(offset + 6), // totalSize
            cursor.getInt(offset + 7), // state
            cursor.getLong(offset + 8) // createDateTimeStamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadFileBean entity, int offset) {
        // Refills an existing entity in place with the same mapping as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownloadName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurrentSize(cursor.getLong(offset + 5));
        entity.setTotalSize(cursor.getLong(offset + 6));
        entity.setState(cursor.getInt(offset + 7));
        entity.setCreateDateTimeStamp(cursor.getLong(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadFileBean entity, long rowId) {
        // Stores the row id from the insert in the entity, so a download inserted with a null id
        // can later be updated or deleted by that id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadFileBean entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(DownloadFileBean entity) {
        // True only once the entity carries an id, such as after an insert or a load from the
        // table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
