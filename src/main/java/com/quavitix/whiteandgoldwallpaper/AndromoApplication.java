/*
 * Publishes the running Application in a static field from onCreate, so helpers such as DeviceInfo
 * and WallpaperUtils can reach system services; before that, getInstance returns null.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.app.Application;

/**
 * The app's Application; code without a Context of its own reaches resources through it.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
