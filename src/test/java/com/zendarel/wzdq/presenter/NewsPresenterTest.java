package com.zendarel.wzdq.presenter;

import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.constant.ServerRetCode;
import com.zendarel.wzdq.db.bean.NewsRetBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** News tabs page through the service: each page continues after the last one's EndKey; errors reach the view. */
@RunWith(RobolectricTestRunner.class)
public class NewsPresenterTest {
    private final List<NewsRetBean> pages = new ArrayList<>();
    private final List<String> fails = new ArrayList<>();
    private final NewsPresenter presenter = new NewsPresenter(new NewsContract.View() {
        @Override public void getNewsSuccess(NewsRetBean bean) { pages.add(bean); }
        @Override public void getNewsFail(String status, String msg) { fails.add(status); }
        @Override public void getNewsStart() { }
    });

    private static List<String> titles(NewsRetBean page) {
        List<String> titles = new ArrayList<>();
        for (NewsRetBean.NewsListBean item : page.getNewsList()) titles.add(item.getTitle());
        return titles;
    }

    @Test
    public void pagesFollowTheEndKey() {
        presenter.getNews("toutiao", "", "", 1, 2);
        TestWzdqApp.waitFor(() -> pages.size() == 1);
        presenter.getNews("toutiao", pages.get(0).getEndKey(), pages.get(0).getNewkey(), 2, 2);
        TestWzdqApp.waitFor(() -> pages.size() == 2);
        assertEquals(Arrays.asList("City opens new park", "Rain expected tomorrow"), titles(pages.get(0)));
        assertEquals(Arrays.asList("Local team wins final", "Museum adds night hours"), titles(pages.get(1)));
    }

    @Test
    public void serviceErrorCodesReachTheView() {
        presenter.getNews("no-such-category", "", "", 1, 2);
        presenter.getNews("", "", "", 1, 2);
        TestWzdqApp.waitFor(() -> fails.size() == 2);
        assertTrue(fails.contains(ServerRetCode.RTCODE_SERVERRESNOTFOUND));
        assertTrue(fails.contains(ServerRetCode.RTCODE_PARAMSERROR));
    }
}
