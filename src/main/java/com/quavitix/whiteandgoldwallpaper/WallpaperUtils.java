/*
 * Helpers for setting a wallpaper: a version test for the ATTACH_DATA route, and a fallback that
 * finds and opens the system's ACTION_SET_WALLPAPER pickers through a titled chooser. The package
 * lookup uses the Application instance.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * How this device sets a wallpaper when the ATTACH_DATA route is not taken.
 */
public final class WallpaperUtils {

    /**
     * Whether the device offers the "set as" route of ATTACH_DATA; from API 9 on every one does.
     */
    public static boolean prefersAttachData() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * True when some activity on the device picks a wallpaper.
     */
    public static boolean isFallbackAvailable() {
        // An empty match list means no picker is installed.
        return !AndromoApplication.getInstance().getPackageManager()
            .queryIntentActivities(new Intent(Intent.ACTION_SET_WALLPAPER), 0).isEmpty();
    }

    /**
     * Starts the system's wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
            activity.getString(R.string.set_as_chooser_title)));
    }
}
