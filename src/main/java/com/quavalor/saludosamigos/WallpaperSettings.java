package com.quavalor.saludosamigos;

/**
 * App-wide switch for the "set as wallpaper" action.
 */
public class WallpaperSettings {

    private static boolean wallpaperDisabled = false;

    public static boolean isWallpaperDisabled() {
        return wallpaperDisabled;
    }
}
