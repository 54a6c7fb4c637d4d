/*
 * Holds one DAO for each of the eight entities, all on a single database and one identity-scope
 * type. The constructor copies each shared DaoConfig from the master's map and gives the copy its
 * own identity scope. Only then does it build the DAO on that copy, so the caches belong to this
 * session and are not shared with other sessions from the same master. clear() empties those
 * caches, and the getters return the same DAO instances for the whole life of the session.
 */
package com.zendarel.wzdq.db.dao;

import com.zendarel.wzdq.db.bean.BookmarkBean;
import com.zendarel.wzdq.db.bean.DownloadFileBean;
import com.zendarel.wzdq.db.bean.HomeBookmarkBean;
import com.zendarel.wzdq.db.bean.NovelBean;
import com.zendarel.wzdq.db.bean.SearchBean;
import com.zendarel.wzdq.db.bean.SearchRecommendBean;
import com.zendarel.wzdq.db.bean.WebAdBean;
import com.zendarel.wzdq.db.bean.WebHistoryBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Session holding the DAOs of all entities.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; each DAO below is built on the matching copy, so clearing a scope
     * here clears that DAO's cache.
     */
    private final DaoConfig webHistoryBeanDaoConfig;
    private final DaoConfig webAdBeanDaoConfig;
    private final DaoConfig downloadFileBeanDaoConfig;
    private final DaoConfig novelBeanDaoConfig;
    private final DaoConfig bookmarkBeanDaoConfig;
    private final DaoConfig searchBeanDaoConfig;
    private final DaoConfig searchRecommendBeanDaoConfig;
    private final DaoConfig homeBookmarkBeanDaoConfig;

    private final WebHistoryBeanDao webHistoryBeanDao;
    private final WebAdBeanDao webAdBeanDao;
    private final DownloadFileBeanDao downloadFileBeanDao;
    private final NovelBeanDao novelBeanDao;
    private final BookmarkBeanDao bookmarkBeanDao;
    private final SearchBeanDao searchBeanDao;
    private final SearchRecommendBeanDao searchRecommendBeanDao;
    private final HomeBookmarkBeanDao homeBookmarkBeanDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps identity scopes separate per session; without it, sessions from one master
        // would share one config. If the map lacks a DAO class, get returns null and clone throws
        // NullPointerException, so every class used here must be registered by DaoMaster.
        webHistoryBeanDaoConfig = daoConfigMap.get(WebHistoryBeanDao.class).clone();
        // The scope type chosen for the session decides whether this DAO caches entities by key.
        webHistoryBeanDaoConfig.initIdentityScope(type);

        webAdBeanDaoConfig = daoConfigMap.get(WebAdBeanDao.class).clone();
        webAdBeanDaoConfig.initIdentityScope(type);

        downloadFileBeanDaoConfig = daoConfigMap.get(DownloadFileBeanDao.class).clone();
        downloadFileBeanDaoConfig.initIdentityScope(type);

        novelBeanDaoConfig = daoConfigMap.get(NovelBeanDao.class).clone();
        novelBeanDaoConfig.initIdentityScope(type);

        bookmarkBeanDaoConfig = daoConfigMap.get(BookmarkBeanDao.class).clone();
        bookmarkBeanDaoConfig.initIdentityScope(type);

        searchBeanDaoConfig = daoConfigMap.get(SearchBeanDao.class).clone();
        searchBeanDaoConfig.initIdentityScope(type);

        searchRecommendBeanDaoConfig = daoConfigMap.get(SearchRecommendBeanDao.class).clone();
        searchRecommendBeanDaoConfig.initIdentityScope(type);

        homeBookmarkBeanDaoConfig = daoConfigMap.get(HomeBookmarkBeanDao.class).clone();
        homeBookmarkBeanDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config is initialised, because each DAO takes its
        // config, identity scope included, when it is constructed.
        webHistoryBeanDao = new WebHistoryBeanDao(webHistoryBeanDaoConfig, this);
        webAdBeanDao = new WebAdBeanDao(webAdBeanDaoConfig, this);
        downloadFileBeanDao = new DownloadFileBeanDao(downloadFileBeanDaoConfig, this);
        novelBeanDao = new NovelBeanDao(novelBeanDaoConfig, this);
        bookmarkBeanDao = new BookmarkBeanDao(bookmarkBeanDaoConfig, this);
        searchBeanDao = new SearchBeanDao(searchBeanDaoConfig, this);
        searchRecommendBeanDao = new SearchRecommendBeanDao(searchRecommendBeanDaoConfig, this);
        homeBookmarkBeanDao = new HomeBookmarkBeanDao(homeBookmarkBeanDaoConfig, this);

        // Registering by entity class lets the session's generic entity methods find the right DAO
        // from an entity object's class.
        registerDao(WebHistoryBean.class, webHistoryBeanDao);
        registerDao(WebAdBean.class, webAdBeanDao);
        registerDao(DownloadFileBean.class, downloadFileBeanDao);
        registerDao(NovelBean.class, novelBeanDao);
        registerDao(BookmarkBean.class, bookmarkBeanDao);
        registerDao(SearchBean.class, searchBeanDao);
        registerDao(SearchRecommendBean.class, searchRecommendBeanDao);
        registerDao(HomeBookmarkBean.class, homeBookmarkBeanDao);
    }
    
    public void clear() {
        // Objects already handed out are left as they are, but a later load of the same key builds
        // a fresh instance from the database.
        webHistoryBeanDaoConfig.clearIdentityScope();
        webAdBeanDaoConfig.clearIdentityScope();
        downloadFileBeanDaoConfig.clearIdentityScope();
        novelBeanDaoConfig.clearIdentityScope();
        bookmarkBeanDaoConfig.clearIdentityScope();
        searchBeanDaoConfig.clearIdentityScope();
        searchRecommendBeanDaoConfig.clearIdentityScope();
        homeBookmarkBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor, the same instance on every call.
     */
    public WebHistoryBeanDao getWebHistoryBeanDao() {
        return webHistoryBeanDao;
    }

    public WebAdBeanDao getWebAdBeanDao() {
        return webAdBeanDao;
    }

    public DownloadFileBeanDao getDownloadFileBeanDao() {
        return downloadFileBeanDao;
    }

    public NovelBeanDao getNovelBeanDao() {
        return novelBeanDao;
    }

    public BookmarkBeanDao getBookmarkBeanDao() {
        return bookmarkBeanDao;
    }

    public SearchBeanDao getSearchBeanDao() {
        return searchBeanDao;
    }

    public SearchRecommendBeanDao getSearchRecommendBeanDao() {
        return searchRecommendBeanDao;
    }

    public HomeBookmarkBeanDao getHomeBookmarkBeanDao() {
        return homeBookmarkBeanDao;
    }

}
