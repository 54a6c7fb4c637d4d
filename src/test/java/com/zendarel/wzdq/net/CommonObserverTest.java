/*
 * Drives CommonObserver's three parsing modes by passing a plain-text ResponseBody straight to
 * onNext, as a network call would. Each onSuccess or onError call is recorded as a string in
 * calls. A fresh observer is built for every body, so each assertion checks the order of outcomes
 * across bodies rather than any state kept inside one observer.
 */
package com.zendarel.wzdq.net;

import com.zendarel.wzdq.constant.ServerRetCode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** CommonObserver's parsing modes, fed a body through onNext as Retrofit does. */
public class CommonObserverTest {
    /**
     * Shared by every observer a test builds. JUnit makes a new test object per test method, so
     * each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private CommonObserver observer(int dataType) {
        return new CommonObserver(dataType) {
            @Override protected void onSuccess(String retString) { calls.add("success:" + retString); }
            @Override protected void onError(String status, String msg) { calls.add("error:" + status + ":" + msg); }
        };
    }

    private void feed(int dataType, String... bodies) {
        // Each body gets its own observer, so one body's outcome cannot change how the next is
        // handled.
        for (String body : bodies) observer(dataType).onNext(ResponseBody.create(MediaType.parse("text/plain"), body));
    }

    @Test
    public void rawTextModeTurnsServerCodesIntoErrors() {
        // In raw mode the body text itself is checked against server codes: the busy code becomes
        // an error with message "server is busy", and any other text passes through unchanged.
        feed(CommonObserver.Companion.getDT_DATA_OR_RET_CODE(), ServerRetCode.RTCODE_SERVERBUSY, "[1,2]");
        assertEquals(Arrays.asList("error:" + ServerRetCode.RTCODE_SERVERBUSY + ":server is busy", "success:[1,2]"), calls);
    }

    @Test
    public void errorStatusModeHandsOnResultsAsJsonText() {
        feed(CommonObserver.Companion.getDT_ERROR_STATUS_RESULTS(),
                "{\"error\":0,\"status\":\"ok\",\"results\":{\"city\":\"x\"}}", "{\"error\":3,\"status\":\"no city\",\"results\":\"\"}");
        // On success only the results value is handed on, written back as JSON text. On error the
        // error number becomes the status and the status text becomes the message.
        assertEquals(Arrays.asList("success:{\"city\":\"x\"}", "error:3:no city"), calls);
    }

    @Test
    public void codeModeSucceedsOnlyOnCode10000() {
        feed(CommonObserver.Companion.getDT_CODE_MSG_DATA(),
                "{\"code\":10000,\"msg\":\"\",\"data\":[{\"id\":1}]}", "{\"code\":10001,\"msg\":\"expired\",\"data\":\"\"}");
        // Code 10000 hands on data as JSON text, while any other code, here 10001, reaches onError
        // with msg as the message.
        assertEquals(Arrays.asList("success:[{\"id\":1}]", "error:10001:expired"), calls);
    }

    @Test
    public void malformedOrEmptyJsonIsReportedAsMinus404() {
        feed(CommonObserver.Companion.getDT_CODE_MSG_DATA(), "{\"code\":", "");
        feed(CommonObserver.Companion.getDT_ERROR_STATUS_RESULTS(), "");
        // A cut-off object and an empty body both give -404 with "json exception", in both JSON
        // modes, making three error calls in all.
        assertEquals(Arrays.asList("error:-404:json exception", "error:-404:json exception", "error:-404:json exception"), calls);
    }
}
