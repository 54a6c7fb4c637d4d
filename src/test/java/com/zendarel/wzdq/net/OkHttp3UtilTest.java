/*
 * Runs OkHttp3Util's clients against a local JDK HttpServer whose reply is whatever body holds at
 * the time of the request. One test changes the reply and removes the active network to show that
 * the shared client answers from its cache. The other builds two download clients and makes a
 * request with only the second, to show that progress goes only to the listener of the client that
 * made the request.
 */
package com.zendarel.wzdq.net;

import android.content.Context;
import android.net.ConnectivityManager;
import com.sun.net.httpserver.HttpServer;
import com.zendarel.wzdq.net.download.DownloadProgressListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OkHttp3UtilTest {
    /**
     * Read by the server's handler on each request, so changing it mid-test changes what the
     * network would answer.
     */
    private String body = "first";
    private final HttpServer server = serve();

    private HttpServer serve() {
        try {
            // Port 0 lets the system pick a free port, which get reads back from getAddress.
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", exchange -> {
                byte[] bytes = body.getBytes();
                // The body is "first", 5 bytes, sent with a fixed length, which is why the
                // progress test expects a total of 5.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            s.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() {
        // Stops at once, without waiting for open exchanges, so the port is released for the next
        // test's server.
        server.stop(0);
    }

    private String get(OkHttpClient client) throws IOException {
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/page").build();
        try (Response response = client.newCall(request).execute()) {
            // Reading string() consumes the whole body, which is what drives the progress reports.
            // The try block closes the response afterwards.
            return response.body().string();
        }
    }

    @Test
    public void offlineRequestsAreAnsweredFromTheCache() throws IOException {
        OkHttp3Util.INSTANCE.setOkHttpClient(null);
        assertEquals("first", get(OkHttp3Util.INSTANCE.getOkHttpClient()));
        body = "second";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the second request gets "first", the earlier reply, even though
        // the server would now send "second".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("first", get(OkHttp3Util.INSTANCE.getOkHttpClient()));
    }

    @Test
    public void eachDownloadClientReportsToItsOwnListenerOnly() throws IOException {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        // This client is built but never used for a request, so its listener must stay silent.
        OkHttp3Util.INSTANCE.getDownloadOkHttpClient(listener(first));
        get(OkHttp3Util.INSTANCE.getDownloadOkHttpClient(listener(second)));
        assertTrue(first.isEmpty());
        // The last report from the used client covers the whole 5-byte body and is marked done.
        assertEquals("5/5 done", second.get(second.size() - 1));
    }

    private static DownloadProgressListener listener(List<String> log) {
        return new DownloadProgressListener() {
            @Override public void onProgress(long currentSize, long totalSize, boolean done) {
                log.add(currentSize + "/" + totalSize + (done ? " done" : ""));
            }
            @Override public void onNetSpeed(long speed) {}
        };
    }
}
