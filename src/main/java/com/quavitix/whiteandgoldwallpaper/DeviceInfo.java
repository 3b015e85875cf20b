/*
 * Answers whether the app may offer to set a wallpaper. It asks WallpaperManager through the
 * Application instance, so it must run after AndromoApplication.onCreate.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device allows.
 */
public final class DeviceInfo {

    /**
     * True when the device has no wallpaper or forbids this user to set it (asked from API 24 on).
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        // Below API 24 both checks are skipped and the answer is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            && (!manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed());
    }
}
