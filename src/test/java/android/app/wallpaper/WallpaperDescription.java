package android.app.wallpaper;

/**
 * Empty: Robolectric's WallpaperManager shadow names this class of a newer SDK than 35.
 */
public class WallpaperDescription {
}
