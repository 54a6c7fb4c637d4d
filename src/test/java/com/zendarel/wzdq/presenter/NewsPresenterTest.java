package com.zendarel.wzdq.presenter;

import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.constant.ServerRetCode;
import com.zendarel.wzdq.db.bean.NewsRetBean;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The service's error codes for a news page reach the view as its status. */
@RunWith(RobolectricTestRunner.class)
public class NewsPresenterTest {
    private final List<NewsRetBean> pages = new ArrayList<>();
    private final List<String> fails = new ArrayList<>();
    private final NewsPresenter presenter = new NewsPresenter(new NewsContract.View() {
        @Override public void getNewsSuccess(NewsRetBean bean) { pages.add(bean); }
        @Override public void getNewsFail(String status, String msg) { fails.add(status); }
        @Override public void getNewsStart() { }
    });

    @Test
    public void serviceErrorCodesReachTheView() {
        presenter.getNews("no-such-category", "", "", 1, 2);
        presenter.getNews("", "", "", 1, 2);
        TestWzdqApp.waitFor(() -> fails.size() == 2);
        assertTrue(fails.contains(ServerRetCode.RTCODE_SERVERRESNOTFOUND));
        assertTrue(fails.contains(ServerRetCode.RTCODE_PARAMSERROR));
    }
}
