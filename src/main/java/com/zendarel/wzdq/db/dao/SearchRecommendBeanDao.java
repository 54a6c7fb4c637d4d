/*
 * Maps SearchRecommendBean to the SEARCH_RECOMMEND_BEAN table for greenDAO, whose AbstractDao
 * drives the calls here. AbstractDao builds statements and has bindValues fill them from an
 * entity. It has readEntity and readKey turn cursor rows back into entities. Properties ties each
 * field to a column, and its ordinal is the position that both sides use. The static createTable
 * and dropTable run their SQL on whatever Database they are passed. Only the hosts column needs
 * translation, which the one HostsConverter held by this DAO does.
 */
package com.zendarel.wzdq.db.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zendarel.wzdq.db.bean.SearchRecommendBean;
import com.zendarel.wzdq.db.bean.SearchRecommendBean.HostsConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_RECOMMEND_BEAN".
*/
public class SearchRecommendBeanDao extends AbstractDao<SearchRecommendBean, Long> {

    public static final String TABLENAME = "SEARCH_RECOMMEND_BEAN";

    /**
     * Properties of entity SearchRecommendBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is cursor offset n and bind index n + 1. For example, Hosts, ordinal 3, reads
         * from offset + 3 and binds at 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Pinyin = new Property(2, String.class, "pinyin", false, "PINYIN");
        /**
         * Typed String.class because the column holds the joined text, so query conditions on
         * Hosts compare against that comma-separated string.
         */
        public final static Property Hosts = new Property(3, String.class, "hosts", false, "HOSTS");
        public final static Property Displayurl = new Property(4, String.class, "displayurl", false, "DISPLAYURL");
        public final static Property Maskedurl = new Property(5, String.class, "maskedurl", false, "MASKEDURL");
        public final static Property Logo = new Property(6, String.class, "logo", false, "LOGO");
        public final static Property Sort = new Property(7, int.class, "sort", false, "SORT");
        public final static Property Isdel = new Property(8, String.class, "isdel", false, "ISDEL");
    }

    /**
     * The converter keeps no state, so one instance serves every read and write of this DAO.
     */
    private final HostsConverter hostsConverter = new HostsConverter();

    public SearchRecommendBeanDao(DaoConfig config) {
        super(config);
    }

    public SearchRecommendBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement is a no-op on a database that already has the
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is a plain INTEGER PRIMARY KEY, an alias of SQLite's rowid, so a deleted row's
        // id may be handed out again. SORT is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_RECOMMEND_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PINYIN\" TEXT," + // 2: pinyin
                "\"HOSTS\" TEXT," + // 3: hosts
                "\"DISPLAYURL\" TEXT," + // 4: displayurl
                "\"MASKEDURL\" TEXT," + // 5: maskedurl
                "\"LOGO\" TEXT," + // 6: logo
                "\"SORT\" INTEGER NOT NULL ," + // 7: sort
                "\"ISDEL\" TEXT);"); // 8: isdel
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_RECOMMEND_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchRecommendBean entity) {
        // The statement is reused across entities, so clearing first makes a skipped null field
        // bind as NULL rather than keep the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, and SQLite then picks the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(3, pinyin);
        }
 
        List<String> hosts = entity.getHosts();
        // A null list is skipped and stored as NULL; otherwise the converter's joined text goes
        // in.
        if (hosts != null) {
            stmt.bindString(4, hostsConverter.convertToDatabaseValue(hosts));
        }
 
        String displayurl = entity.getDisplayurl();
        if (displayurl != null) {
            stmt.bindString(5, displayurl);
        }
 
        String maskedurl = entity.getMaskedurl();
        if (maskedurl != null) {
            stmt.bindString(6, maskedurl);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(7, logo);
        }
        // Bound with no null check, since sort is a primitive and the column forbids NULL.
        stmt.bindLong(8, entity.getSort());
 
        String isdel = entity.getIsdel();
        if (isdel != null) {
            stmt.bindString(9, isdel);
        }
    }

    /**
     * Same binding as the DatabaseStatement version above, so a column change has to be made in
     * both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchRecommendBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(3, pinyin);
        }
 
        List<String> hosts = entity.getHosts();
        if (hosts != null) {
            stmt.bindString(4, hostsConverter.convertToDatabaseValue(hosts));
        }
 
        String displayurl = entity.getDisplayurl();
        if (displayurl != null) {
            stmt.bindString(5, displayurl);
        }
 
        String maskedurl = entity.getMaskedurl();
        if (maskedurl != null) {
            stmt.bindString(6, maskedurl);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(7, logo);
        }
        stmt.bindLong(8, entity.getSort());
 
        String isdel = entity.getIsdel();
        if (isdel != null) {
            stmt.bindString(9, isdel);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first column of this entity's block; a NULL reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SearchRecommendBean readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the row, so with offset 4 the name comes
        // from column 5.
        SearchRecommendBean entity = new SearchRecommendBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pinyin
            cursor.isNull(offset + 3) ? null : hostsConverter.convertToEntityProperty(cursor.getString(offset + 3)), // hosts
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayurl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // maskedurl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // logo
            cursor.getInt(offset + 7), // sort
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // isdel
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SearchRecommendBean entity, int offset) {
        // Overwrites every field of an existing entity, nulls included, so no value from before
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPinyin(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHosts(cursor.isNull(offset + 3) ? null : hostsConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setDisplayurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMaskedurl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLogo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSort(cursor.getInt(offset + 7));
        entity.setIsdel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SearchRecommendBean entity, long rowId) {
        // Copies SQLite's new rowid into the entity, so later updates and deletes by key find its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SearchRecommendBean entity) {
        // Tolerates a null entity and answers null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchRecommendBean entity) {
        // Unlike getKey, this reads the entity at once, so it needs a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao run update() on these entities.
        return true;
    }
    
}
