/*
 * Builds a tokenized HLS playlist URL for one of five numbered channels on a background thread and
 * hands it to the Context that started the task. doInBackground reads an address and a channel
 * number from its parameters, derives two expiry times in seconds, signs each with that channel's
 * token method, and joins the stream path, both tokens and both expiries into one URL.
 * onPostExecute then reports either the URL with its channel, or a failure when the URL is empty.
 * The Context passed to the constructor must implement BuildPlayURLResponse.
 */
package com.melsabex.aline.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.melsabex.aline.Interface.BuildPlayURLResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BuildePlayURLAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * Receiver of the result, set once from the constructor's Context and called only from
     * onPostExecute.
     */
    public BuildPlayURLResponse buildPlayURLResponse;
    /**
     * Channel number parsed from the second parameter; -1 marks it unset, and this field is what
     * statusFinish receives.
     */
    private int channel;
    private String ip;

    public BuildePlayURLAsyncTask(Context context) {
        // The cast throws ClassCastException if the Context does not implement
        // BuildPlayURLResponse, so the task must be created from such a Context.
        buildPlayURLResponse = (BuildPlayURLResponse) context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Resets to the empty-string and -1 sentinels that doInBackground tests, before the
        // parameters overwrite them.
        ip = "";
        channel = -1;
    }

    @Override

    protected String doInBackground(String... params) {
        // Expects params[0] as the address that goes into each token and params[1] as the channel
        // number; fewer than two parameters throws ArrayIndexOutOfBoundsException and a
        // non-integer channel throws NumberFormatException.
        ip = params[0];
        channel = Integer.parseInt(params[1]);

        String strResult = "";
        String strToken1 = "";
        String strToken2 = "";

        long currentTime;
        long expire1;
        long expire2;

        // Only channels 1, 2, 5, 7 and 8 are mapped; any other number, an empty address or a
        // channel of -1 leaves strResult empty, which onPostExecute reports as a failure.
        if ((!ip.equalsIgnoreCase("")) && (channel != -1)) {
            if (channel == 1) {
                // Moves the clock ahead by 8 hours, 28,800,000 ms, before deriving both expiries.
                // Example: a clock of 1,000,000,000,000 ms gives currentTime 1,000,028,800,000,
                // expire1 = (that + 300,000) / 1000 = 1,000,029,100 and expire2 = (that +
                // 172,800,000) / 1000 = 1,000,201,600 seconds.
                currentTime = System.currentTimeMillis() + (8 * 60 * 60 * 1000);
                expire1 = (currentTime + (5 * 60 * 1000)) / 1000;
                // Token 1 pairs flag 1 with the 5-minute expiry and token 2 pairs flag 2 with the
                // 48-hour expiry, so each expiry placed in the URL must be the same value its
                // token was hashed with.
                strToken1 = createTokenChannel1(ip, 1, expire1);

                expire2 = (currentTime + (48 * 60 * 60 * 1000)) / 1000;
                strToken2 = createTokenChannel1(ip, 2, expire2);

                // The path segment in this URL must match the path hashed by createTokenChannel1,
                // since each token is computed over that same path.
                strResult = "https://applelineradiow-hichannel.cdn.hinet.net/live/RA000001/chunklist.m3u8?token1=" + strToken1 + "&token2=" + strToken2 + "&expire1=" + expire1 + "&expire2=" + expire2;
            } else if (channel == 2) {

                currentTime = System.currentTimeMillis() + (8 * 60 * 60 * 1000);
                expire1 = (currentTime + (5 * 60 * 1000)) / 1000;
                strToken1 = createTokenChannel2(ip, 1, expire1);

                expire2 = (currentTime + (48 * 60 * 60 * 1000)) / 1000;
                strToken2 = createTokenChannel2(ip, 2, expire2);

                strResult = "https://applelineradiow-hichannel.cdn.hinet.net/live/RA000079/playlist.m3u8?token1=" + strToken1 + "&token2=" + strToken2 + "&expire1=" + expire1 + "&expire2=" + expire2;
            } else if (channel == 5) {

                // Channels 5, 7 and 8 follow the same steps as channel 1, each with its own path
                // segment and token method.
                currentTime = System.currentTimeMillis() + (8 * 60 * 60 * 1000);
                expire1 = (currentTime + (5 * 60 * 1000)) / 1000;
                strToken1 = createTokenChannel3(ip, 1, expire1);

                expire2 = (currentTime + (48 * 60 * 60 * 1000)) / 1000;
                strToken2 = createTokenChannel3(ip, 2, expire2);

                strResult = "https://applelineradiow-hichannel.cdn.hinet.net/live/RA000133/playlist.m3u8?token1=" + strToken1 + "&token2=" + strToken2 + "&expire1=" + expire1 + "&expire2=" + expire2;
            } else if (channel == 7) {

                currentTime = System.currentTimeMillis() + (8 * 60 * 60 * 1000);
                expire1 = (currentTime + (5 * 60 * 1000)) / 1000;
                strToken1 = createTokenChannel4(ip, 1, expire1);

                expire2 = (currentTime + (48 * 60 * 60 * 1000)) / 1000;
                strToken2 = createTokenChannel4(ip, 2, expire2);

                strResult = "https://applelineradiow-hichannel.cdn.hinet.net/live/RA000134/playlist.m3u8?token1=" + strToken1 + "&token2=" + strToken2 + "&expire1=" + expire1 + "&expire2=" + expire2;
            } else if (channel == 8) {

                currentTime = System.currentTimeMillis() + (8 * 60 * 60 * 1000);
                expire1 = (currentTime + (5 * 60 * 1000)) / 1000;
                strToken1 = createTokenChannel5(ip, 1, expire1);

                expire2 = (currentTime + (48 * 60 * 60 * 1000)) / 1000;
                strToken2 = createTokenChannel5(ip, 2, expire2);

                strResult = "https://applelineradiow-hichannel.cdn.hinet.net/live/RA000135/playlist.m3u8?token1=" + strToken1 + "&token2=" + strToken2 + "&expire1=" + expire1 + "&expire2=" + expire2;
            }
        }

        return strResult;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            if (result == null || result.isEmpty()) {
                buildPlayURLResponse.statusFail(true);
            } else {
                // Hands over the channel parsed in doInBackground together with the finished URL.
                buildPlayURLResponse.statusFinish(this.channel, result);
            }
        } catch (NullPointerException e) {
            // Reached when buildPlayURLResponse is null; the stack trace is printed and neither
            // callback runs.
            e.printStackTrace();
        }

        cancel(true);
    }

    /**
     * Signs the path /live/RA000133/ for channel 5 by hashing path, expiry, address and key, where
     * flag 1 picks the first key and any other flag the second, then returns the digest in
     * URL-safe Base64. On NoSuchAlgorithmException it returns an empty token and cancels the task,
     * so onCancelled runs instead of onPostExecute.
     */
    private String createTokenChannel3(String ip, int flag, long expire) {
        String tokenStr = "";
        String strKey = "";
        String source = "";
        try {

            if (flag == 1) {
                strKey = "YOUR_TOKEN_KEY_1";
            } else {
                strKey = "YOUR_TOKEN_KEY_2";
            }

            source = "/live/RA000133/" + expire + ip + strKey;
            tokenStr = md5base64(source);

            // Maps the standard Base64 alphabet to the URL-safe one so the token fits a query
            // string unescaped; the 16-byte MD5 digest encodes to 22 characters.
            tokenStr = tokenStr.replace("+", "-");
            tokenStr = tokenStr.replace("/", "_");
            tokenStr = tokenStr.replace("=", "");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            cancel(true);
        }
        return tokenStr;
    }

    /**
     * Same scheme as createTokenChannel3, over the path /live/RA000079/ used by channel 2.
     */
    private String createTokenChannel2(String ip, int flag, long expire) {
        String tokenStr = "";
        String strKey = "";
        String source = "";
        try {

            if (flag == 1) {
                strKey = "YOUR_TOKEN_KEY_1";
            } else {
                strKey = "YOUR_TOKEN_KEY_2";
            }

            source = "/live/RA000079/" + expire + ip + strKey;
            tokenStr = md5base64(source);

            tokenStr = tokenStr.replace("+", "-");
            tokenStr = tokenStr.replace("/", "_");
            tokenStr = tokenStr.replace("=", "");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            cancel(true);
        }
        return tokenStr;
    }

    /**
     * Same scheme as createTokenChannel3, over the path /live/RA000001/ used by channel 1.
     */
    private String createTokenChannel1(String ip, int flag, long expire) {
        String tokenStr = "";
        String strKey = "";
        String source = "";
        try {

            if (flag == 1) {
                strKey = "YOUR_TOKEN_KEY_1";
            } else {
                strKey = "YOUR_TOKEN_KEY_2";
            }

            source = "/live/RA000001/" + expire + ip + strKey;
            tokenStr = md5base64(source);

            tokenStr = tokenStr.replace("+", "-");
            tokenStr = tokenStr.replace("/", "_");
            tokenStr = tokenStr.replace("=", "");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            cancel(true);
        }
        return tokenStr;
    }

    /**
     * Same scheme as createTokenChannel3, over the path /live/RA000134/ used by channel 7.
     */
    private String createTokenChannel4(String ip, int flag, long expire) {
        String tokenStr = "";
        String strKey = "";
        String source = "";
        try {

            if (flag == 1) {
                strKey = "YOUR_TOKEN_KEY_1";
            } else {
                strKey = "YOUR_TOKEN_KEY_2";
            }

            source = "/live/RA000134/" + expire + ip + strKey;
            tokenStr = md5base64(source);

            tokenStr = tokenStr.replace("+", "-");
            tokenStr = tokenStr.replace("/", "_");
            tokenStr = tokenStr.replace("=", "");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            cancel(true);
        }
        return tokenStr;
    }

    /**
     * Same scheme as createTokenChannel3, over the path /live/RA000135/ used by channel 8.
     */
    private String createTokenChannel5(String ip, int flag, long expire) {
        String tokenStr = "";
        String strKey = "";
        String source = "";
        try {

            if (flag == 1) {
                strKey = "YOUR_TOKEN_KEY_1";
            } else {
                strKey = "YOUR_TOKEN_KEY_2";
            }

            source = "/live/RA000135/" + expire + ip + strKey;
            tokenStr = md5base64(source);

            tokenStr = tokenStr.replace("+", "-");
            tokenStr = tokenStr.replace("/", "_");
            tokenStr = tokenStr.replace("=", "");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            cancel(true);
        }
        return tokenStr;
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset, Base64-encoded
     * on one line without padding; getInstance throws NoSuchAlgorithmException when no MD5
     * provider exists.
     */
    private String md5base64(String value) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(value.getBytes());
        return Base64.encodeToString(md.digest(), Base64.NO_CLOSE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
