package com.veldaren.rocketl;

import android.net.Uri;

import com.veldaren.framework.instrumentation.RMTracking;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Records the events the app's tracker sends, answering them itself instead of the tracking
 * server.
 */
public final class TrackedEvents {
    private final List<Uri> sent = new CopyOnWriteArrayList<>();

    public static TrackedEvents record() throws Exception {
        TrackedEvents events = new TrackedEvents();
        RMTracking tracker = ((LauncherApp) LauncherApp.application).getAppComponent().getLauncherTracker().tracker;
        Field client = RMTracking.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        client.set(tracker, new OkHttpClient.Builder().addInterceptor(chain -> {
            events.sent.add(Uri.parse(chain.request().url().toString()));
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
        }).build());
        return events;
    }

    /**
     * The first sent event of that name, waiting up to five seconds for it.
     */
    public Uri await(String event) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Uri uri : sent) {
                if (event.equals(uri.getQueryParameter("event"))) return uri;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not tracked: " + event + " in " + sent);
    }
}
