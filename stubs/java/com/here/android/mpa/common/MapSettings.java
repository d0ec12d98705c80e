/* Stand-in for the HERE SDK class com.here.android.mpa.common.MapSettings, written from the app's callers. */
package com.here.android.mpa.common;

public class MapSettings {
    private static String diskCacheRootPath;

    public static boolean setDiskCacheRootPath(String path) {
        diskCacheRootPath = path;
        return true;
    }
}
