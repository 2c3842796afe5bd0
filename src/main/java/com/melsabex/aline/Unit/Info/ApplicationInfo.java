package com.melsabex.aline.Unit.Info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the installed app and the device.
 */
public class ApplicationInfo {

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * The installed versionCode as a String of digits, as Constants.VERSIONCODE holds the server's.
     */
    public static String getVersionCode(Context context) {
        return String.valueOf(getPackageInfo(context).versionCode);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The status bar's height in pixels, or 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
