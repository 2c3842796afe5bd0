/*
 * Makes the player refresh its stream URL when a broadcast's KEY_CHANGE_URL extra equals
 * VALUE_CHANGE_URL. A broadcast with no extras, or any other value, is ignored.
 */
package com.melsabex.aline.Unit.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsabex.aline.Activity.PlayerActivity;
import com.melsabex.aline.Unit.Constants;

public class UrlChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Calling equals on the constant keeps a missing extra, where get returns null, from
        // throwing.
        if (extras != null && Constants.VALUE_CHANGE_URL.equals(extras.get(Constants.KEY_CHANGE_URL))) {
            PlayerActivity.UpdateUrlPlayer();
        }
    }
}
