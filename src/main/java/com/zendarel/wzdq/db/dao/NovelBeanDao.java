/*
 * Maps NovelBean objects to rows of the NOVEL_BEAN table through greenDAO's AbstractDao hooks. The
 * row key is localId, stored in "_id" and assigned by SQLite on insert. id is an ordinary nullable
 * INTEGER column that plays no key role in this class. The ordinals in Properties set one column
 * order, which createTable, both bindValues methods (ordinal plus one) and both readEntity methods
 * (offset plus ordinal) all follow, so they must change together.
 */
package com.zendarel.wzdq.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zendarel.wzdq.db.bean.NovelBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "NOVEL_BEAN".
*/
public class NovelBeanDao extends AbstractDao<NovelBean, Long> {

    public static final String TABLENAME = "NOVEL_BEAN";

    /**
     * Properties of entity NovelBean.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * LocalId, not Id, is the primary key. It maps to "_id", while Id maps to a separate "ID"
         * column.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Logo = new Property(4, String.class, "logo", false, "LOGO");
        public final static Property Allowdel = new Property(5, int.class, "allowdel", false, "ALLOWDEL");
        public final static Property SortNumber = new Property(6, int.class, "sortNumber", false, "SORT_NUMBER");
        public final static Property CurrentReadChapterUrl = new Property(7, String.class, "currentReadChapterUrl", false, "CURRENT_READ_CHAPTER_URL");
        public final static Property CurrentPageIndex = new Property(8, int.class, "currentPageIndex", false, "CURRENT_PAGE_INDEX");
        public final static Property State = new Property(9, int.class, "state", false, "STATE");
    }


    public NovelBeanDao(DaoConfig config) {
        super(config);
    }
    
    public NovelBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four int fields get NOT NULL columns. The two Long ids and the String columns may
        // hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"NOVEL_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"ID\" INTEGER," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"URL\" TEXT," + // 3: url
                "\"LOGO\" TEXT," + // 4: logo
                "\"ALLOWDEL\" INTEGER NOT NULL ," + // 5: allowdel
                "\"SORT_NUMBER\" INTEGER NOT NULL ," + // 6: sortNumber
                "\"CURRENT_READ_CHAPTER_URL\" TEXT," + // 7: currentReadChapterUrl
                "\"CURRENT_PAGE_INDEX\" INTEGER NOT NULL ," + // 8: currentPageIndex
                "\"STATE\" INTEGER NOT NULL );"); // 9: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOVEL_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Binds 10 parameters at ordinal plus one. For example, currentReadChapterUrl, ordinal 7, goes
     * to index 8, and state, ordinal 9, goes to index 10.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NovelBean entity) {
        // Resetting every parameter to NULL means a skipped null field is stored as NULL and does
        // not keep the previous bean's value.
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        // A null localId leaves parameter 1 NULL, so SQLite picks the row id on insert.
        if (localId != null) {
            stmt.bindLong(1, localId.longValue());
        }
 
        Long id = entity.getId();
        // A null id is stored as NULL in the ID column. This column is not the key, so nothing is
        // generated for it.
        if (id != null) {
            stmt.bindLong(2, id.longValue());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(5, logo);
        }
        stmt.bindLong(6, entity.getAllowdel());
        stmt.bindLong(7, entity.getSortNumber());
 
        String currentReadChapterUrl = entity.getCurrentReadChapterUrl();
        if (currentReadChapterUrl != null) {
            stmt.bindString(8, currentReadChapterUrl);
        }
        stmt.bindLong(9, entity.getCurrentPageIndex());
        stmt.bindLong(10, entity.getState());
    }

    /**
     * Binds the same values at the same indexes as the DatabaseStatement version above, for an
     * Android SQLiteStatement. Column changes must be mirrored in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NovelBean entity) {
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(5, logo);
        }
        stmt.bindLong(6, entity.getAllowdel());
        stmt.bindLong(7, entity.getSortNumber());
 
        String currentReadChapterUrl = entity.getCurrentReadChapterUrl();
        if (currentReadChapterUrl != null) {
            stmt.bindString(8, currentReadChapterUrl);
        }
        stmt.bindLong(9, entity.getCurrentPageIndex());
        stmt.bindLong(10, entity.getState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset plus 0, the "_id" column, so it is localId, not the ID column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NovelBean readEntity(Cursor cursor, int offset) {
        // Builds a new bean from ten cursor columns starting at offset. With offset 0, state comes
        // from column 9; with offset 5 it comes from column 14. The arguments are positional and
        // must follow the NovelBean constructor order.
        NovelBean entity = new NovelBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // logo
            cursor.getInt(offset + 5), // allowdel
            cursor.getInt(offset + 6), // sortNumber
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // currentReadChapterUrl
            cursor.getInt(offset + 8), // currentPageIndex
            cursor.getInt(offset + 9) // state
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NovelBean entity, int offset) {
        // Refills an existing bean in place, using the same column positions as the
        // constructor-based readEntity above.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLogo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAllowdel(cursor.getInt(offset + 5));
        entity.setSortNumber(cursor.getInt(offset + 6));
        entity.setCurrentReadChapterUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCurrentPageIndex(cursor.getInt(offset + 8));
        entity.setState(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NovelBean entity, long rowId) {
        // The SQLite row id becomes localId; the separate id field is left unchanged.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NovelBean entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NovelBean entity) {
        // Dereferences entity, so it must not be null. The key tested is localId, so a bean with
        // only id set still reports no key.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing NOVEL_BEAN rows.
        return true;
    }
    
}
