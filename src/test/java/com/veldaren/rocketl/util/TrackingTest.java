/*
 * Robolectric tests that Utils.trackEvent and Utils.trackSearch send their arguments to the
 * tracker as URL query parameters. TrackedEvents.record starts capturing before the call, and
 * await returns the URL recorded for the named event.
 */
package com.veldaren.rocketl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.veldaren.rocketl.TrackedEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void eventsReachTheTrackerWithTheirParameters() throws Exception {
        TrackedEvents events = TrackedEvents.record();
        // The map entry comes back as its own "extra" parameter, and the final true comes back as
        // showIconBadges="true".
        Utils.trackEvent("app_open", "resume", Collections.singletonMap("extra", "1"), true);
        Uri url = events.await("app_open");
        assertEquals("resume", url.getQueryParameter("EventSource"));
        assertEquals("1", url.getQueryParameter("extra"));
        assertEquals("true", url.getQueryParameter("showIconBadges"));
        // These parameters are added even though no argument supplies them; only their presence is
        // checked, not their values.
        assertNotNull(url.getQueryParameter("currentbrowser"));
        assertNotNull(url.getQueryParameter("uuid"));
        assertNotNull(url.getQueryParameter("UserPseudoId"));
    }

    @Test
    public void searchesReachTheTrackerWithTheQuery() throws Exception {
        TrackedEvents events = TrackedEvents.record();
        // The three arguments come back as searchTerm, event_location and searchType, in that
        // order.
        Utils.trackSearch("cats", "home", "qsb");
        Uri url = events.await("search");
        assertEquals("cats", url.getQueryParameter("searchTerm"));
        assertEquals("home", url.getQueryParameter("event_location"));
        assertEquals("qsb", url.getQueryParameter("searchType"));
    }
}
