/*
 * Captures the requests the launcher tracker sends so that tests can assert on them. record()
 * starts a MockWebServer that answers every request with 204 and stores its /event URL as the
 * tracker endpoint in default shared preferences. await first searches the requests already taken,
 * then pulls new ones from the server until a matching event name appears.
 */
package com.veldaren.rocketl;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.veldaren.rocketl.eventracking.LauncherTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local tracking server: the tracker's endpoint setting points at it before the tracker is made.
 */
public final class TrackedEvents {
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds every request taken from the server, in arrival order, because takeRequest removes
     * requests and later awaits must still be able to find them.
     */
    private final List<Uri> sent = new ArrayList<>();

    public static TrackedEvents record() throws Exception {
        TrackedEvents events = new TrackedEvents();
        events.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(204);
            }
        });
        events.server.start();
        // commit writes synchronously, so the endpoint is stored before record returns and before
        // any tracker is created.
        PreferenceManager.getDefaultSharedPreferences(LauncherApp.application).edit()
                .putString(LauncherTracker.KEY_ENDPOINT, events.server.url("/event").toString()).commit();
        return events;
    }

    /**
     * The first event of that name sent, waiting up to ten seconds for it.
     */
    public Uri await(String event) throws InterruptedException {
        // Requests drained by an earlier await are checked first.
        for (Uri uri : sent) {
            if (event.equals(uri.getQueryParameter("event"))) return uri;
        }
        RecordedRequest request;
        // takeRequest returns null after ten seconds with no request. Each new request restarts
        // that wait, so the total time can exceed ten seconds.
        while ((request = server.takeRequest(10, TimeUnit.SECONDS)) != null) {
            Uri uri = Uri.parse(request.getRequestUrl().toString());
            sent.add(uri);
            if (event.equals(uri.getQueryParameter("event"))) return uri;
        }
        // The failure message lists every URI seen so far, to show which events did arrive.
        throw new AssertionError("not tracked: " + event + " in " + sent);
    }
}
