/*
 * Maps HomeBookmarkBean objects to rows of the HOME_BOOKMARK_BEAN SQLite table, filling the hooks
 * that greenDAO's AbstractDao calls when it inserts, updates and loads rows. The ordinals in
 * Properties fix one column order for the whole class. createTable declares the columns in that
 * order, bindValues binds each field at its ordinal plus one, and both readEntity methods read the
 * cursor at offset plus ordinal, so a column change must be made in all of them. The id field is
 * the row key. A null id lets SQLite choose one on insert, and updateKeyAfterInsert copies that id
 * back into the bean.
 */
package com.zendarel.wzdq.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zendarel.wzdq.db.bean.HomeBookmarkBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "HOME_BOOKMARK_BEAN".
*/
public class HomeBookmarkBeanDao extends AbstractDao<HomeBookmarkBean, Long> {

    public static final String TABLENAME = "HOME_BOOKMARK_BEAN";

    /**
     * Properties of entity HomeBookmarkBean.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its ordinal: the column's position in
         * createTable, its cursor offset in readEntity, and one less than its bind index in
         * bindValues. The last argument is the column name, and only Id is flagged as primary key,
         * matching "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserWebID = new Property(1, String.class, "userWebID", false, "USER_WEB_ID");
        public final static Property EditState = new Property(2, int.class, "editState", false, "EDIT_STATE");
        public final static Property AddTime = new Property(3, String.class, "addTime", false, "ADD_TIME");
        /**
         * FROM is an SQL keyword; createTable wraps every column name in double quotes, which is
         * what lets it be declared as a column here.
         */
        public final static Property From = new Property(4, int.class, "from", false, "FROM");
        /**
         * The boolean is kept in an INTEGER column as 1 or 0.
         */
        public final static Property SeeAgo = new Property(5, boolean.class, "seeAgo", false, "SEE_AGO");
        public final static Property SortingNum = new Property(6, int.class, "sortingNum", false, "SORTING_NUM");
        public final static Property ServerId = new Property(7, String.class, "serverId", false, "SERVER_ID");
        public final static Property ServerImage = new Property(8, String.class, "serverImage", false, "SERVER_IMAGE");
        public final static Property ServerName = new Property(9, String.class, "serverName", false, "SERVER_NAME");
        public final static Property ServerUrl = new Property(10, String.class, "serverUrl", false, "SERVER_URL");
        public final static Property CfTag = new Property(11, String.class, "cfTag", false, "CF_TAG");
        public final static Property UpdateTime = new Property(12, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Action = new Property(13, String.class, "action", false, "ACTION");
    }


    public HomeBookmarkBeanDao(DaoConfig config) {
        super(config);
    }
    
    public HomeBookmarkBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, creating an existing table raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The primitive fields editState, from, seeAgo and sortingNum get NOT NULL columns because
        // the bean cannot hold null for them, while the String columns stay nullable.
        // AUTOINCREMENT makes SQLite give out ids above any it has used before, so ids of deleted
        // rows are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"HOME_BOOKMARK_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_WEB_ID\" TEXT," + // 1: userWebID
                "\"EDIT_STATE\" INTEGER NOT NULL ," + // 2: editState
                "\"ADD_TIME\" TEXT," + // 3: addTime
                "\"FROM\" INTEGER NOT NULL ," + // 4: from
                "\"SEE_AGO\" INTEGER NOT NULL ," + // 5: seeAgo
                "\"SORTING_NUM\" INTEGER NOT NULL ," + // 6: sortingNum
                "\"SERVER_ID\" TEXT," + // 7: serverId
                "\"SERVER_IMAGE\" TEXT," + // 8: serverImage
                "\"SERVER_NAME\" TEXT," + // 9: serverName
                "\"SERVER_URL\" TEXT," + // 10: serverUrl
                "\"CF_TAG\" TEXT," + // 11: cfTag
                "\"UPDATE_TIME\" TEXT," + // 12: updateTime
                "\"ACTION\" TEXT);"); // 13: action
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; with true
        // the statement does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME_BOOKMARK_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills the 14 parameters of a greenDAO insert or update statement for one bean. Index n holds
     * the property whose ordinal is n minus 1, so from, ordinal 4, goes to index 5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HomeBookmarkBean entity) {
        // Clearing first sets every parameter to NULL. A null field skipped below is then stored
        // as NULL and does not keep the value bound for the previous bean when the statement is
        // reused.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and for an INTEGER PRIMARY KEY column SQLite then
        // assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
 
        String userWebID = entity.getUserWebID();
        if (userWebID != null) {
            stmt.bindString(2, userWebID);
        }
        stmt.bindLong(3, entity.getEditState());
 
        String addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindString(4, addTime);
        }
        stmt.bindLong(5, entity.getFrom());
        // true is written as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(6, entity.getSeeAgo() ? 1L: 0L);
        stmt.bindLong(7, entity.getSortingNum());
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(8, serverId);
        }
 
        String serverImage = entity.getServerImage();
        if (serverImage != null) {
            stmt.bindString(9, serverImage);
        }
 
        String serverName = entity.getServerName();
        if (serverName != null) {
            stmt.bindString(10, serverName);
        }
 
        String serverUrl = entity.getServerUrl();
        if (serverUrl != null) {
            stmt.bindString(11, serverUrl);
        }
 
        String cfTag = entity.getCfTag();
        if (cfTag != null) {
            stmt.bindString(12, cfTag);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(13, updateTime);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(14, action);
        }
    }

    /**
     * Binds the same values at the same indexes as the DatabaseStatement version above, but for a
     * plain Android SQLiteStatement. Both methods must stay identical in column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HomeBookmarkBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userWebID = entity.getUserWebID();
        if (userWebID != null) {
            stmt.bindString(2, userWebID);
        }
        stmt.bindLong(3, entity.getEditState());
 
        String addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindString(4, addTime);
        }
        stmt.bindLong(5, entity.getFrom());
        stmt.bindLong(6, entity.getSeeAgo() ? 1L: 0L);
        stmt.bindLong(7, entity.getSortingNum());
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(8, serverId);
        }
 
        String serverImage = entity.getServerImage();
        if (serverImage != null) {
            stmt.bindString(9, serverImage);
        }
 
        String serverName = entity.getServerName();
        if (serverName != null) {
            stmt.bindString(10, serverName);
        }
 
        String serverUrl = entity.getServerUrl();
        if (serverUrl != null) {
            stmt.bindString(11, serverUrl);
        }
 
        String cfTag = entity.getCfTag();
        if (cfTag != null) {
            stmt.bindString(12, cfTag);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(13, updateTime);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(14, action);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. The result is null when _id is NULL in that row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeBookmarkBean readEntity(Cursor cursor, int offset) {
        // Builds a new bean from the row whose columns for this table start at offset. With offset
        // 0, updateTime comes from column 12; with offset 14 it comes from column 26. Nullable
        // columns are checked with isNull first, and the NOT NULL ones are read directly. The
        // arguments are positional, so their order must match the HomeBookmarkBean constructor.
        HomeBookmarkBean entity = new HomeBookmarkBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userWebID
            cursor.getInt(offset + 2), // editState
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // addTime
            cursor.getInt(offset + 4), // from
            cursor.getShort(offset + 5) != 0, // seeAgo
            cursor.getInt(offset + 6), // sortingNum
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // serverId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // serverImage
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // serverName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // serverUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // cfTag
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // updateTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // action
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeBookmarkBean entity, int offset) {
        // Refills an existing bean in place rather than creating one, using the same column
        // positions as the constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserWebID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEditState(cursor.getInt(offset + 2));
        entity.setAddTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFrom(cursor.getInt(offset + 4));
        entity.setSeeAgo(cursor.getShort(offset + 5) != 0);
        entity.setSortingNum(cursor.getInt(offset + 6));
        entity.setServerId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setServerImage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setServerName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setServerUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCfTag(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdateTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAction(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HomeBookmarkBean entity, long rowId) {
        // rowId is the id SQLite gave the new row. Storing it on the bean lets later updates and
        // deletes address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeBookmarkBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HomeBookmarkBean entity) {
        // Unlike getKey, this dereferences entity, so entity must not be null. A bean that has not
        // been inserted yet, with a null id, reports no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this table, not just insert and
        // read them.
        return true;
    }
    
}
