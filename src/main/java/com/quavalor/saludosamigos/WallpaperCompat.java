package com.quavalor.saludosamigos;

import android.app.Activity;

/**
 * How the wallpaper is set where ACTION_ATTACH_DATA is not the way: this app sets it directly
 * with WallpaperManager and has no helper screen of its own.
 */
public class WallpaperCompat {

    public static boolean isAttachDataRequired() {
        return false;
    }

    public static boolean hasWallpaperFallback() {
        return false;
    }

    public static void showWallpaperFallback(Activity activity) {
        // No helper screen: hasWallpaperFallback() tells callers to set the wallpaper directly
    }
}
