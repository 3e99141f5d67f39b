package android.app.wallpaper;

/**
 * Stands in for the SDK 36 class of this name, which the SDK 35 jar lacks: Robolectric 4.18.1's
 * wallpaper-manager shadow names it in a method, and the shadow does not load without it.
 */
public final class WallpaperDescription {
}
