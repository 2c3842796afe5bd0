/*
 * Tests BuildePlayURLAsyncTask, which takes an IP and a channel number as strings and reports back
 * to its context through BuildPlayURLResponse. The tests check each known channel's path, the two
 * expiry times, and two MD5 tokens taken over path, expiry and IP. They also check that an empty
 * IP or an unknown channel gives statusFail.
 */
package com.melsabex.aline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.net.Uri;

import com.melsabex.aline.AsyncTask.BuildePlayURLAsyncTask;
import com.melsabex.aline.Interface.BuildPlayURLResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BuildePlayURLAsyncTaskTest {
    /**
     * A fixed IP lets the test work out the expected tokens itself.
     */
    private static final String IP = "203.0.113.7";

    /** The context that takes the task's result, as the home and player screens do. */
    private static class Screen extends ContextWrapper implements BuildPlayURLResponse {
        int channel;
        String url;
        /**
         * failed stays null until statusFail runs, which lets build tell whether an answer came.
         */
        Boolean failed;

        Screen() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void statusFinish(int channel, String url) {
            this.channel = channel;
            this.url = url;
        }

        @Override
        public void statusFail(boolean failed) {
            this.failed = failed;
        }
    }

    private static Screen build(String ip, String channel) {
        Screen screen = new Screen();
        new BuildePlayURLAsyncTask(screen).execute(ip, channel);
        // The result arrives on the main thread, so waitFor keeps running the main looper until
        // one callback has fired, for up to 5 s.
        Backend.waitFor(() -> screen.url != null || screen.failed != null);
        return screen;
    }

    /**
     * MD5 gives 16 bytes; URL-safe Base64 without padding writes them as 22 characters, with no
     * trailing ==.
     */
    private static String token(String source) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(md5);
    }

    @Test
    public void eachChannelsUrlCarriesTokensSignedOverItsPathExpiryAndIp() throws Exception {
        String[][] paths = {{"1", "/live/RA000001/"}, {"2", "/live/RA000079/"}, {"5", "/live/RA000133/"},
                {"7", "/live/RA000134/"}, {"8", "/live/RA000135/"}};
        for (String[] path : paths) {
            Screen screen = build(IP, path[0]);
            assertEquals(Integer.parseInt(path[0]), screen.channel);
            Uri url = Uri.parse(screen.url);
            // The signed path is the URL path up to and including its last slash, for example
            // /live/RA000001/ for channel 1.
            String signedPath = url.getPath().substring(0, url.getPath().lastIndexOf('/') + 1);
            assertEquals(path[1], signedPath);

            long expire1 = Long.parseLong(url.getQueryParameter("expire1"));
            long expire2 = Long.parseLong(url.getQueryParameter("expire2"));
            long now = System.currentTimeMillis() / 1000;
            // expire1 is now + 28800 + 300 = now + 29100 s, with 5 s of slack for the time the
            // task took. expire2 comes 172800 - 300 = 172500 s later, which makes it now + 201600
            // s (56 h).
            assertTrue(Math.abs(now + 8 * 3600 + 5 * 60 - expire1) <= 5);
            assertEquals(48 * 3600 - 5 * 60, expire2 - expire1);
            // Each token signs the concatenation of signed path, its own expiry, the IP and its
            // own key, in that order.
            assertEquals(token(signedPath + expire1 + IP + "YOUR_TOKEN_KEY_1"), url.getQueryParameter("token1"));
            assertEquals(token(signedPath + expire2 + IP + "YOUR_TOKEN_KEY_2"), url.getQueryParameter("token2"));
        }
    }

    @Test
    public void emptyIpOrUnknownChannelEndsInStatusFail() {
        Screen noIp = build("", "1");
        assertTrue(noIp.failed);
        assertNull(noIp.url);
        // Channel 3 is not in the table above. Like the empty IP, it reports failure and never
        // sets a URL.
        Screen unknownChannel = build(IP, "3");
        assertTrue(unknownChannel.failed);
        assertNull(unknownChannel.url);
    }
}
