package com.zendarel.wzdq.app;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import com.sun.net.httpserver.HttpServer;
import com.zendarel.wzdq.manager.FileManager;
import com.zendarel.wzdq.manager.SpManager;
import com.zendarel.wzdq.stub.ServiceStub;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as tests and the Start runner see it (Robolectric picks "Test" + the manifest's application class):
 * WzdqApp, with the service's base URL pointed at the service stand-in, started once per JVM on 127.0.0.1.
 */
public class TestWzdqApp extends WzdqApp {
    private static final String URL_PROPERTY = "wzdq.stubServiceUrl";

    @Override
    public void onCreate() {
        super.onCreate();
        SpManager.INSTANCE.setServiceUrl(serviceUrl());
        // Each test has its own external storage: the app's folder and FileProvider's roots are found again under it,
        // not kept from an earlier test
        FileManager.INSTANCE.setMWzdqFileDir(null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static synchronized String serviceUrl() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            try {
                url = ServiceStub.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(URL_PROPERTY, url);
            System.out.println("Service stand-in (stubs/ ServiceStub) at " + url);
        }
        return url;
    }

    /** A server on 127.0.0.1 that answers every request with 200 and an empty body; the caller stops it. */
    public static HttpServer emptyReplyServer() throws IOException {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        return empty;
    }

    /** Runs the main looper until done holds (a reply has come from Schedulers.io to the main thread), for up to 10 s. */
    public static void waitFor(BooleanSupplier done) {
        // Counted, not timed: Robolectric's clock stands still while the looper is paused.
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            if (tries > 1000) throw new AssertionError("no reply from the service in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
