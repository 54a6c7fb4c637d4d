/*
 * Drives SearchActivity under Robolectric against the app's database and the service URL the test
 * app sets. The static helpers open and enter are shared with SeCheckActivityTest: open starts the
 * activity with an optional "text" extra, and enter types, presses Enter and returns the "url"
 * result. The tests cover service suggestions with a header of local recommendations, URL building
 * and encoding, history order and editing, and how recommendations fill five slots in tiers.
 * Service replies reach the main looper only while TestWzdqApp.waitFor idles it, so assertions
 * about them wait first.
 */
package com.zendarel.wzdq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.adapter.SearchKeywordAdapter;
import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.db.DaoSessionProvider;
import com.zendarel.wzdq.db.bean.SearchBean;
import com.zendarel.wzdq.db.bean.SearchRecommendBean;
import com.zendarel.wzdq.db.dao.SearchBeanDao;
import com.zendarel.wzdq.manager.SpManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser's URL editor: suggestions, search with the chosen engine, URLs and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * These settings are shared with the activity: the Baidu key and incognito flag set here show
     * up in the URL and the history it writes.
     */
    private final SpManager sp = SpManager.INSTANCE;
    /**
     * The search history table: the activity lists it at start and writes to it after a search.
     */
    private final SearchBeanDao history = DaoSessionProvider.INSTANCE.getDaoSession().getSearchBeanDao();

    /**
     * A null text leaves the extra off, as for an empty editor. setup() runs create, start and
     * resume before returning.
     */
    static SearchActivity open(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (text != null) intent.putExtra("text", text);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Enter on the input submits. The activity must then finish with RESULT_OK and carry the URL
     * under "url", which is returned for the caller to compare.
     */
    static String enter(SearchActivity search, String text) {
        EditText input = search.findViewById(R.id.searchInput);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent().getStringExtra("url");
    }

    /**
     * Both lists use SearchKeywordAdapter, and listId picks the suggestions or the history.
     */
    private static SearchKeywordAdapter adapter(Activity activity, int listId) {
        return (SearchKeywordAdapter) ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }

    // The titles of the local recommendations in the suggestion list's header.
    private static List<String> recommended(SearchActivity search) {
        // Only the header's first child is read, and its children are the recommendation rows,
        // each with a titleView. With no child the result is an empty list.
        ViewGroup header = (ViewGroup) adapter(search, R.id.searchSuggestionList).getHeaderView();
        List<String> titles = new ArrayList<>();
        if (header.getChildCount() == 0) return titles;
        ViewGroup rows = (ViewGroup) header.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.titleView)).getText().toString());
        return titles;
    }

    // Types text, then waits for the header that the reply to it builds.
    private static List<String> recommendedFor(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.searchInput)).setText(text);
        // A non-empty header is not enough, because the one built for the previous text may still
        // be showing. The first title must also start with the new text, compared in lower case.
        TestWzdqApp.waitFor(() -> !recommended(search).isEmpty() && recommended(search).get(0).toLowerCase().startsWith(text));
        return recommended(search);
    }

    private static SearchRecommendBean site(String name, String pinyin, String host) {
        return new SearchRecommendBean(null, name, pinyin, Collections.singletonList(host), "https://" + host + "/", "", "", 0, "0");
    }

    private static View row(SearchActivity search, int listId, int position) {
        return ((RecyclerView) search.findViewById(listId)).findViewHolderForLayoutPosition(position).itemView;
    }

    @Test
    public void typingShowsServiceSuggestionsAndLocalRecommendations() {
        // Only "Weather Channel" contains "wea"; "Maps", with ditu and maps.example, must stay out
        // of the header.
        DaoSessionProvider.INSTANCE.getDaoSession().getSearchRecommendBeanDao().insertInTx(
                site("Weather Channel", "tianqi", "weather.example"), site("Maps", "ditu", "maps.example"));
        SearchActivity search = open(null);
        ((EditText) search.findViewById(R.id.searchInput)).setText("wea");
        // Suggestions come from the service off the main thread, so the looper is run until they
        // arrive.
        TestWzdqApp.waitFor(() -> !adapter(search, R.id.searchSuggestionList).getMDatas().isEmpty());
        assertEquals(Arrays.asList("weather", "weather tomorrow"), adapter(search, R.id.searchSuggestionList).getMDatas());
        assertEquals(Collections.singletonList("Weather Channel"), recommended(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchSuggestionList).getVisibility());
        // For text that is not a URL the button reads search rather than gotoWeb.
        assertEquals(search.getString(R.string.search), ((TextView) search.findViewById(R.id.searchBtn)).getText().toString());
    }

    @Test
    public void searchReturnsTheEngineUrlWithTheKeywordEncodedAndKeepsItUnlessIncognito() {
        // The from parameter takes k1. The keyword "a&b c#" is form-encoded: & becomes %26, the
        // space becomes + and # becomes %23, so the keyword cannot split the query.
        sp.setBaiduKey("k1");
        assertEquals("https://m.baidu.com/s?from=k1&word=a%26b+c%23", enter(open(null), "a&b c#"));
        // History keeps the keyword as typed, not encoded.
        assertEquals("a&b c#", history.loadAll().get(0).getKeyword());

        // Incognito still returns a URL but stores nothing, so the count stays at the one row from
        // the first search.
        sp.setIncognitoModeOn(true);
        assertEquals("https://m.baidu.com/s?from=k1&word=secret", enter(open(null), "secret"));
        assertEquals(1, history.count());
    }

    @Test
    public void aUrlComesBackWithAScheme() {
        SearchActivity search = open("example.com/a");
        assertEquals(search.getString(R.string.gotoWeb), ((TextView) search.findViewById(R.id.searchBtn)).getText().toString());
        search.findViewById(R.id.searchBtn).performClick();
        assertEquals("http://example.com/a", shadowOf(search).getResultIntent().getStringExtra("url"));
        assertEquals("example.com/a", history.loadAll().get(0).getKeyword());
    }

    @Test
    public void historyNewestFirstReuseDeleteOneAndClearAll() {
        // Timestamps 1, 2 and 3 make owls the newest, so it is listed first.
        history.insertInTx(new SearchBean(null, "cats", 1), new SearchBean(null, "dogs", 2), new SearchBean(null, "owls", 3));
        SearchActivity search = open(null);
        SearchKeywordAdapter list = adapter(search, R.id.historySearchList);
        assertEquals(Arrays.asList("owls", "dogs", "cats"), list.getMDatas());

        // The arrow puts the word into the input; a long press offers to delete it.
        row(search, R.id.historySearchList, 2).findViewById(R.id.keywordArrow).performClick();
        // Position 2 is cats, and its arrow copies the word into the input without submitting.
        assertEquals("cats", ((EditText) search.findViewById(R.id.searchInput)).getText().toString());
        // Position 1 is dogs. Deleting it from the popup closes the popup and removes it from both
        // the list and the table.
        row(search, R.id.historySearchList, 1).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.deleteBookmark).performClick();
        assertFalse(menu.isShowing());
        assertEquals(Arrays.asList("owls", "cats"), list.getMDatas());
        assertEquals(2, history.count());

        // The footer clears all after its confirm dialog.
        list.getFooterView().performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertEquals(0, history.count());
        assertTrue(list.getMDatas().isEmpty());
        // With no entries left, the footer is removed as well.
        assertFalse(list.hasFooter());

        // A tap on an entry searches it again and makes it the newest.
        history.insertInTx(new SearchBean(null, "cats", 1), new SearchBean(null, "dogs", 2));
        // A new activity is needed to show the rows inserted after the clear.
        SearchActivity again = open(null);
        // Position 1 is cats, because dogs has the later timestamp. This test sets no Baidu key,
        // so from= is empty.
        row(again, R.id.historySearchList, 1).performClick();
        assertEquals("https://m.baidu.com/s?from=&word=cats", shadowOf(again).getResultIntent().getStringExtra("url"));
        // A third activity lists cats first and still shows only two entries: the search renewed
        // the row's timestamp rather than adding a second one.
        assertEquals(Arrays.asList("cats", "dogs"), adapter(open(null), R.id.historySearchList).getMDatas());
    }

    @Test
    public void recommendationTiersFillFive() {
        // Seven sites match in every field: five are shown.
        List<SearchRecommendBean> sites = new ArrayList<>();
        // All seven match "zq" in every field, but only five are shown.
        for (int i = 0; i < 7; i++) sites.add(site("zq" + i, "zq" + i, "zq" + i + ".example"));
        // LIKE ignores case, the tiers don't: the two exact matches come first, three others fill up.
        for (int i = 0; i < 5; i++) sites.add(site("MV" + i, "MV", "MV" + i + ".EXAMPLE"));
        // The only lower-case "mv" matches are mv-a and mv-b, and only by name, yet they rank
        // above the five upper-case sites. That leaves seven candidates for five slots.
        sites.add(site("mv-a", "x", "a.example"));
        sites.add(site("mv-b", "x", "b.example"));
        // Six match one field, two of them two fields: those two come first, three one-field matches fill up.
        for (int i = 0; i < 4; i++) sites.add(site("kp" + i, "x", "h" + i + ".example"));
        sites.add(site("kpa", "kpa", "a.example"));
        sites.add(site("kpb", "x", "kpb.example"));
        DaoSessionProvider.INSTANCE.getDaoSession().getSearchRecommendBeanDao().insertInTx(sites);

        SearchActivity search = open(null);
        // Each recommendedFor call waits for the header built for its own text, so the three
        // checks cannot see each other's replies.
        assertEquals(5, recommendedFor(search, "zq").size());
        List<String> mv = recommendedFor(search, "mv");
        assertEquals(Arrays.asList("mv-a", "mv-b"), mv.subList(0, 2));
        assertEquals(5, mv.size());
        List<String> kp = recommendedFor(search, "kp");
        assertEquals(Arrays.asList("kpa", "kpb"), kp.subList(0, 2));
        assertEquals(5, kp.size());
    }
}
