/*
 * Tests CallApi's static calls against the local Backend. A callback set in setUp records each
 * call's type code and success flag. Here 1 is ads, 2 to 5 are the app, ad, channel and listening
 * logs, and 6 is the version. The tests check that held ads are replaced and sorted, that each log
 * sends its JSON body, and that the version is stored. Every call reports false on HTTP errors, on
 * a non-zero error_code and on unreadable replies, and then leaves shared state as it was.
 */
package com.melsabex.aline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsabex.aline.Models.AdvertisementGet;
import com.melsabex.aline.Network.CallApi;
import com.melsabex.aline.Unit.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallApiTest {
    /** HTTP error, non-zero error_code, and a reply that can't be read (the call fails). */
    private static final Object[][] FAILURES = {{500, "{\"error_code\":0}"}, {200, "{\"error_code\":3}"}, {200, "not json"}};

    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // The callback is set on a new instance, yet the static calls below report to it.
        new CallApi().setCallApiCallback((type, status) -> outcomes.add(type + " " + status));
    }

    /**
     * outcomes is emptied first, so the value returned comes from this call only; waitFor gives up
     * after 5 s.
     */
    private String outcome(Runnable call) {
        outcomes.clear();
        call.run();
        Backend.waitFor(() -> !outcomes.isEmpty());
        return outcomes.get(0);
    }

    private static List<Integer> heldAdIds() {
        List<Integer> ids = new ArrayList<>();
        for (AdvertisementGet.AdvertisementsBean ad : Constants.Ad_ArrayList) {
            ids.add(ad.getId());
        }
        return ids;
    }

    @Test
    public void adsReplaceTheHeldOnesSortedOnlyOnSuccess() {
        Backend.reply("/advertisement", 200, "{\"error_code\":0,\"advertisements\":[{\"id\":9}]}");
        // The ad with id 9 is held after this call and gone after the next, so a reply replaces
        // the held list rather than adding to it.
        assertEquals("1 true", outcome(CallApi::getAdvertisements));
        Backend.reply("/advertisement", 200, "{\"error_code\":0,\"advertisements\":[{\"id\":7},{\"id\":2},{\"id\":5}]}");
        assertEquals("1 true", outcome(CallApi::getAdvertisements));
        // The reply order 7, 2, 5 comes back as 2, 5, 7, sorted by id through
        // AdvertisementsBean.compareTo.
        assertEquals(List.of(2, 5, 7), heldAdIds());

        for (Object[] failure : FAILURES) {
            Backend.reply("/advertisement", (Integer) failure[0], (String) failure[1]);
            assertEquals("1 false", outcome(CallApi::getAdvertisements));
            // Each failure kind reports false and leaves the three ads from the last success in
            // place.
            assertEquals(List.of(2, 5, 7), heldAdIds());
        }
    }

    @Test
    public void logsSendTheirFieldsAndReportTheirType() {
        assertEquals("2 true", outcome(CallApi::newAppLog));
        assertEquals("3 true", outcome(() -> CallApi.newAdLog(4)));
        assertEquals("4 true", outcome(() -> CallApi.newChannelLog(7)));
        // The start and end times go into the body as the strings they are given.
        assertEquals("5 true", outcome(() -> CallApi.newListeninglLog(4, "2026-12-17 09:00:00", "2026-12-17 10:00:00")));
        // Every log body ends with "os":2 after its own fields.
        assertTrue(Backend.request("POST", "/app/log").endsWith(" {\"os\":2}"));
        assertTrue(Backend.request("POST", "/advertisement/log").endsWith(" {\"id\":4,\"os\":2}"));
        assertTrue(Backend.request("POST", "/channel/log").endsWith(" {\"channel\":7,\"os\":2}"));
        assertTrue(Backend.request("POST", "/listening/log").endsWith(
                " {\"channel\":4,\"start_time\":\"2026-12-17 09:00:00\",\"end_time\":\"2026-12-17 10:00:00\",\"os\":2}"));

        for (Object[] failure : FAILURES) {
            Backend.reply("/channel/log", (Integer) failure[0], (String) failure[1]);
            assertEquals("4 false", outcome(() -> CallApi.newChannelLog(7)));
        }
    }

    @Test
    public void versionIsStoredOnlyOnSuccess() {
        Backend.version(64);
        assertEquals("6 true", outcome(CallApi::getAppVersion));
        // Code and name are stored as strings taken from the reply: 64 and v64.
        assertEquals("64", Constants.VERSIONCODE);
        assertEquals("v64", Constants.VERSIONNAME);

        for (Object[] failure : FAILURES) {
            Backend.reply("/version", (Integer) failure[0], (String) failure[1]);
            assertEquals("6 false", outcome(CallApi::getAppVersion));
            // A failed lookup keeps the code from the earlier success.
            assertEquals("64", Constants.VERSIONCODE);
        }
    }
}
