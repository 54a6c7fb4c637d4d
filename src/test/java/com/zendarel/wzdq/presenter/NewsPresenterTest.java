/*
 * Checks how NewsPresenter reports failures to its view. The cases are the service's error codes
 * for an unknown or an empty category, and a -404 status when the reply body is empty. The view
 * stores successes in pages and failure statuses in fails. Replies arrive asynchronously, so the
 * tests poll with TestWzdqApp.waitFor.
 */
package com.zendarel.wzdq.presenter;

import com.sun.net.httpserver.HttpServer;
import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.constant.ServerRetCode;
import com.zendarel.wzdq.db.bean.NewsRetBean;
import com.zendarel.wzdq.net.RetrofitUtil;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The service's error codes for a news page reach the view as its status. */
@RunWith(RobolectricTestRunner.class)
public class NewsPresenterTest {
    private final List<NewsRetBean> pages = new ArrayList<>();
    private final List<String> fails = new ArrayList<>();
    private final NewsPresenter presenter = new NewsPresenter(new NewsContract.View() {
        @Override public void getNewsSuccess(NewsRetBean bean) { pages.add(bean); }
        // Only the status is kept, because the tests compare it with ServerRetCode values.
        @Override public void getNewsFail(String status, String msg) { fails.add(status); }
        @Override public void getNewsStart() { }
    });

    @Test
    public void serviceErrorCodesReachTheView() {
        presenter.getNews("no-such-category", "", "", 1, 2);
        presenter.getNews("", "", "", 1, 2);
        // Both requests are in flight together, so the statuses are checked with contains rather
        // than by order.
        TestWzdqApp.waitFor(() -> fails.size() == 2);
        assertTrue(fails.contains(ServerRetCode.RTCODE_SERVERRESNOTFOUND));
        assertTrue(fails.contains(ServerRetCode.RTCODE_PARAMSERROR));
    }

    /** Gson reads an empty body as null: the view hears "-404", as for any body that is no news page. */
    @Test
    public void anEmptyBodyReachesTheViewAsAFailure() throws Exception {
        HttpServer empty = TestWzdqApp.emptyReplyServer();
        // Holds the current Retrofit instance so the finally block can put it back for later
        // tests.
        Object kept = ReflectionHelpers.getStaticField(RetrofitUtil.class, "retrofit");
        List<Throwable> crashes = new ArrayList<>();
        // Errors that reach RxJava unhandled are collected instead of thrown. This lets the wait
        // below also end if the failure never reaches the view.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // With the field cleared, getApiRetrofit is next called with the empty-reply server's
            // base url before the request is made.
            ReflectionHelpers.setStaticField(RetrofitUtil.class, "retrofit", null);
            RetrofitUtil.INSTANCE.getApiRetrofit("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            presenter.getNews("toutiao", "", "", 1, 2);
            TestWzdqApp.waitFor(() -> fails.size() + crashes.size() > 0);
            // Only -404 is expected. A collected crash would leave fails empty and fail this
            // check.
            assertEquals(Arrays.asList("-404"), fails);
        } finally {
            // The field and the error handler are restored even when an assertion fails, so later
            // tests see the usual setup.
            ReflectionHelpers.setStaticField(RetrofitUtil.class, "retrofit", kept);
            RxJavaPlugins.setErrorHandler(null);
            empty.stop(0);
        }
    }
}
