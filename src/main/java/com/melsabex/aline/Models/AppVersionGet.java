package com.melsabex.aline.Models;

/**
 * Reply of GET version: the newest release of each platform, of which the app reads android.
 */
public class AppVersionGet {
    private int error_code;
    private VersionsBean versions;

    public int getError_code() {
        return error_code;
    }

    public VersionsBean getVersions() {
        return versions;
    }

    public static class VersionsBean {
        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }
    }

    public static class AndroidBean {
        private int code;
        private String name;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
