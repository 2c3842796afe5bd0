/*
 * Static wrappers for framework calls that only exist from a given Android version. Each is marked
 * @RequiresApi, so callers check Build.VERSION.SDK_INT first, as AudioService does.
 */
package com.melsabex.aline.Service;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.melsabex.aline.Activity.PlayerActivity;

public final class ApiCompat {

    /**
     * Not instantiable; every member is static.
     */
    private ApiCompat() {}

    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static ComponentName startForegroundService(PlayerActivity context, Intent i) {
        return context.startForegroundService(i);
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    public static Intent registerReceiver(AudioService context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(broadcastReceiver, intentFilter, flag);
    }
}
