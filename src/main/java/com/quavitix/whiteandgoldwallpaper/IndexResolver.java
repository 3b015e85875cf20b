/*
 * Returns the index_position int extra of the screen's starting intent, or 0 when it carries none.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.app.Activity;

/**
 * Reads the position that the starting screen passed on under "index_position".
 */
public final class IndexResolver {

    public static int resolve(Activity activity) {
        return activity.getIntent().getIntExtra("index_position", 0);
    }
}
