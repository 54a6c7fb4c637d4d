package com.zendarel.wzdq.presenter;

import com.zendarel.wzdq.app.TestWzdqApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Typing in the search box asks the service for the words that start with the text. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionPresenterTest {
    @Test
    public void suggestionsStartWithTheTypedText() {
        List<List<String>> replies = new ArrayList<>();
        new SearchSuggestionPresenter(new SearchSuggestionContract.View() {
            @Override public void getSearchSuggestionStart() { }
            @Override public void getSearchSuggestionSuccess(List<String> data) { replies.add(data); }
            @Override public void getSearchSuggestionFail(String status, String msg) { replies.add(Arrays.asList("fail " + status)); }
        }).getSearchSuggestion("Wea");
        TestWzdqApp.waitFor(() -> replies.size() == 1);
        assertEquals(Arrays.asList("weather", "weather tomorrow"), replies.get(0));
    }
}
