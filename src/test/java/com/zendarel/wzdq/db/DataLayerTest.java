/*
 * Exercises eight greenDAO tables through the session DaoSessionProvider hands out, plus the
 * DaoExtensionsKt helpers. roundTrip is the shared routine: it inserts, clears the session cache,
 * queries, updates, re-reads and deletes, so every value checked has come from the database rather
 * than from cached objects. The other tests check that dbSaveOrUpdate keeps one row per keyword
 * and that dbSave of a list stores all of it or none.
 */
package com.zendarel.wzdq.db;

import com.zendarel.wzdq.db.bean.BookmarkBean;
import com.zendarel.wzdq.db.bean.DownloadFileBean;
import com.zendarel.wzdq.db.bean.HomeBookmarkBean;
import com.zendarel.wzdq.db.bean.NovelBean;
import com.zendarel.wzdq.db.bean.SearchBean;
import com.zendarel.wzdq.db.bean.SearchRecommendBean;
import com.zendarel.wzdq.db.bean.WebAdBean;
import com.zendarel.wzdq.db.bean.WebHistoryBean;
import com.zendarel.wzdq.db.dao.BookmarkBeanDao;
import com.zendarel.wzdq.db.dao.DaoSession;
import com.zendarel.wzdq.db.dao.DownloadFileBeanDao;
import com.zendarel.wzdq.db.dao.HomeBookmarkBeanDao;
import com.zendarel.wzdq.db.dao.NovelBeanDao;
import com.zendarel.wzdq.db.dao.SearchBeanDao;
import com.zendarel.wzdq.db.dao.SearchRecommendBeanDao;
import com.zendarel.wzdq.db.dao.WebAdBeanDao;
import com.zendarel.wzdq.db.dao.WebHistoryBeanDao;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import net.telsario.greendao.extensions.DaoExtensionsKt;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Taken once; the first test checks that the provider keeps handing out this same instance.
     */
    private final DaoSession session = DaoSessionProvider.INSTANCE.getDaoSession();

    /**
     * Stores rows 0, 1 and 2 (rows 1 and 2 meet cond, row 2 sorts first by order), edits the first
     * match, reads it back from the database and deletes it. Returns the row read back.
     */
    private <T> T roundTrip(AbstractDao<T, Long> dao, IntFunction<T> row, WhereCondition cond, Property order, Consumer<T> edit) {
        // Each row factory makes row 0 fail cond, and makes row 2 sort above row 1 by order.
        dao.insert(row.apply(0));
        dao.insert(row.apply(1));
        dao.insert(row.apply(2));
        // Clearing the identity scope makes the query build new objects from the rows, so column
        // mapping is really tested.
        session.clear();
        List<T> found = dao.queryBuilder().where(cond).orderDesc(order).list();
        // Exactly two matches shows the condition hits the right column and excludes row 0.
        assertEquals(2, found.size());
        // With descending order, row 2 comes first and is the only row edited.
        edit.accept(found.get(0));
        dao.update(found.get(0));
        session.clear();
        // Re-read after another clear, so the edit is seen only if update wrote it.
        T back = dao.queryBuilder().where(cond).orderDesc(order).list().get(0);
        dao.delete(back);
        // Deleting one of three rows must leave two.
        assertEquals(2, dao.count());
        return back;
    }

    @Test
    public void everyTableRoundTripsThroughTheAppSession() {
        assertSame(session, DaoSessionProvider.INSTANCE.getDaoSession());

        // Url is x on row 0 and u on rows 1 and 2, so h2 comes back with the edited title.
        WebHistoryBean history = roundTrip(session.getWebHistoryBeanDao(),
                i -> new WebHistoryBean(null, "h" + i, "t", i == 0 ? "x" : "u", null, "2020-01-0" + i, i, null, null),
                WebHistoryBeanDao.Properties.Url.eq("u"), WebHistoryBeanDao.Properties.BrowseDate, b -> b.setTitle("edited"));
        assertEquals("h2 edited", history.getHistoricalID() + " " + history.getTitle());

        WebAdBean ad = roundTrip(session.getWebAdBeanDao(),
                i -> new WebAdBean(null, i == 0 ? "x.org" : "ad.com", "tn", "tid" + i, "cn", "src", "c", "href"),
                WebAdBeanDao.Properties.Domain.eq("ad.com"), WebAdBeanDao.Properties.Tid, b -> b.setHref("edited"));
        assertEquals("tid2 edited", ad.getTid() + " " + ad.getHref());

        DownloadFileBean download = roundTrip(session.getDownloadFileBeanDao(),
                i -> new DownloadFileBean(null, "n", "u" + i, null, "/f" + i, 0, 100, i == 0 ? 3 : 1, i),
                DownloadFileBeanDao.Properties.State.notEq(3), DownloadFileBeanDao.Properties.CreateDateTimeStamp, b -> b.setCurrentSize(50));
        assertEquals("u2 50", download.getUrl() + " " + download.getCurrentSize());

        NovelBean novel = roundTrip(session.getNovelBeanDao(),
                i -> new NovelBean(null, 10L + i, "n" + i, "u", null, i == 0 ? 0 : 1, i, null, 0, 0),
                NovelBeanDao.Properties.Allowdel.eq(1), NovelBeanDao.Properties.SortNumber, b -> b.setCurrentPageIndex(7));
        assertEquals("n2 7", novel.getName() + " " + novel.getCurrentPageIndex());

        BookmarkBean bookmark = roundTrip(session.getBookmarkBeanDao(),
                i -> new BookmarkBean(null, "w" + i, "t", i == 0 ? "x" : "u", "2020-01-0" + i, null, null, null),
                BookmarkBeanDao.Properties.Url.eq("u"), BookmarkBeanDao.Properties.SaveDate, b -> b.setTitle("edited"));
        assertEquals("w2 edited", bookmark.getUserWebID() + " " + bookmark.getTitle());

        // The timestamp is i, so gt(0) drops row 0, and row 2, with timestamp 2, is read back.
        SearchBean search = roundTrip(session.getSearchBeanDao(), i -> new SearchBean(null, "k" + i, i),
                SearchBeanDao.Properties.Timestamp.gt(0), SearchBeanDao.Properties.Timestamp, b -> b.setKeyword("edited"));
        assertEquals("2 edited", search.getTimestamp() + " " + search.getKeyword());

        SearchRecommendBean recommend = roundTrip(session.getSearchRecommendBeanDao(),
                i -> new SearchRecommendBean(null, "n", "p", i == 0 ? Arrays.asList("x.org") : Arrays.asList("a.com", "b" + i + ".com"), "d", "m", "l", i, "0"),
                SearchRecommendBeanDao.Properties.Hosts.like("%a.com%"), SearchRecommendBeanDao.Properties.Sort, b -> b.setLogo("edited"));
        assertEquals(Arrays.asList("a.com", "b2.com"), recommend.getHosts());
        assertEquals("edited", recommend.getLogo());

        HomeBookmarkBean home = roundTrip(session.getHomeBookmarkBeanDao(),
                i -> new HomeBookmarkBean(null, "w" + i, 1, null, i == 0 ? 1 : 2, true, i, "s" + i, null, "n", "u", null, null, null),
                HomeBookmarkBeanDao.Properties.From.notEq(1), HomeBookmarkBeanDao.Properties.SortingNum, b -> b.setServerName("edited"));
        assertEquals("s2 edited true", home.getServerId() + " " + home.getServerName() + " " + home.getSeeAgo());
    }

    @Test
    public void searchHistoryKeepsOneRowPerKeyword() {
        SearchBeanDao dao = session.getSearchBeanDao();
        // The second save has the same keyword and timestamp 2, so it must update the first row
        // instead of adding one.
        DaoExtensionsKt.dbSaveOrUpdate(dao, new SearchBean(null, "kotlin", 1));
        DaoExtensionsKt.dbSaveOrUpdate(dao, new SearchBean(null, "kotlin", 2));
        // Clearing here means the count and timestamp are read from the table, not from cached
        // objects.
        session.clear();
        List<SearchBean> all = DaoExtensionsKt.dbQueryAll(dao);
        assertEquals(1, all.size());
        assertEquals(2, all.get(0).getTimestamp());
    }

    @Test
    public void savingAListStoresAllOrNone() {
        BookmarkBeanDao dao = session.getBookmarkBeanDao();
        try {
            // Both bookmarks use USER_WEB_ID "same", so the second insert fails. Zero rows
            // afterwards shows the first insert was rolled back too.
            DaoExtensionsKt.dbSave(dao, Arrays.asList(new BookmarkBean(null, "same", "a", "u", null, null, null, null),
                    new BookmarkBean(null, "same", "b", "u", null, null, null, null)));
            fail("the second bookmark breaks USER_WEB_ID's UNIQUE");
        } catch (RuntimeException expected) {
            assertEquals(0, DaoExtensionsKt.dbCount(dao));
        }
        // With distinct IDs both rows are stored.
        DaoExtensionsKt.dbSave(dao, Arrays.asList(new BookmarkBean(null, "w1", "a", "u", null, null, null, null),
                new BookmarkBean(null, "w2", "b", "u", null, null, null, null)));
        // dbDelete takes the list a query returns; deleting w1 leaves only w2.
        DaoExtensionsKt.dbDelete(dao, DaoExtensionsKt.dbQueryBuilder(dao).where(BookmarkBeanDao.Properties.UserWebID.eq("w1")).list());
        assertEquals("w2", DaoExtensionsKt.dbQueryAll(dao).get(0).getUserWebID());
    }
}
