/*
 * Starts the given intent from the given activity, with no extra handling around the call.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
