/*
 * Reports whether the device has a connected network as one of two int codes, which callers
 * compare against the constants below.
 */
package com.melsabex.aline.Unit.Other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_CONNECTED = 1;

    /**
     * TYPE_NOT_CONNECTED (0) without a connected network, else TYPE_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network; that case and a
        // network that is not yet connected both give TYPE_NOT_CONNECTED.
        return info != null && info.isConnected() ? TYPE_CONNECTED : TYPE_NOT_CONNECTED;
    }
}
