/*
 * Relays connectivity-change broadcasts to a callback: onReceive asks NetworkUtil for the current
 * status, and only for the CONNECTIVITY_CHANGE action reports connected or disconnected to the
 * registered NetStatusResponse. setNetworkStatusCallBack must run first, or the null callback's
 * NullPointerException is caught and printed instead.
 */
package com.melsabex.aline.Unit.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsabex.aline.Interface.NetStatusResponse;
import com.melsabex.aline.Unit.Other.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public NetStatusResponse netStatusResponse;

    /**
     * The cast means the given Context must implement NetStatusResponse, or a ClassCastException
     * is thrown here.
     */
    public void setNetworkStatusCallBack(Context context) {
        this.netStatusResponse = (NetStatusResponse) context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = NetworkUtil.getConnectivityStatus(context);

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            try {
                // TYPE_NOT_CONNECTED reports disconnected, and any other value reports connected.
                if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                    netStatusResponse.getNetworkStatus(false);
                } else {
                    netStatusResponse.getNetworkStatus(true);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }
}
