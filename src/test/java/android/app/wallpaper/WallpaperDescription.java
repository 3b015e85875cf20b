package android.app.wallpaper;

/**
 * Empty test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class,
 * which SDK 35's android-all lacks, and without it WallpaperManager can't load.
 */
public final class WallpaperDescription {
}
