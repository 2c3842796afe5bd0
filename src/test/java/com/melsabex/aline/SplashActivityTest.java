/*
 * Robolectric tests for the splash screen. When online, the screen shows the version, gets the IP
 * and server version, fetches ads, posts the app log and opens the home screen after its animation
 * and wait. When offline, it shows the network dialog, starts nothing and sends no request.
 */
package com.melsabex.aline;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;


import com.melsabex.aline.Activity.ChannelActivity;
import com.melsabex.aline.Activity.SplashActivity;
import com.melsabex.aline.Unit.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /** The three logo frames at 125 ms, then the 2 s wait. */
    private static final Duration TO_HOME = Duration.ofMillis(3 * 125 + 2000);

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    @Test
    public void onlineShowsVersionLooksUpAndOpensHomeAfterAnimation() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v 3.5.16", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        // The IP and server version come from the lookups, and the ads request and app log are
        // checked once both have arrived.
        Backend.waitFor(() -> Constants.IP.equals("203.0.113.7") && Constants.VERSIONCODE.equals("61"));
        assertNotNull(Backend.request("GET", "/advertisement"));
        assertNotNull(Backend.request("POST", "/app/log"));

        // 2000 ms is short of TO_HOME's 2375 ms, so nothing has started yet. The remaining 375 ms
        // brings the start of ChannelActivity and the splash's finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(TO_HOME.minusMillis(2000));
        assertEquals(ChannelActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsNetworkDialogAndStays() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.generalMessageDialog.isShowing());

        // Twice TO_HOME, 4750 ms, is well past the online start time.
        shadowOf(getMainLooper()).idleFor(TO_HOME.multipliedBy(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(Backend.requests.isEmpty());
    }
}
