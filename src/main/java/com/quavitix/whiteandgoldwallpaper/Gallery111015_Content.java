/*
 * Shows one full-size photo. onCreate reads the position from the starting intent, picks that
 * entry of Gallery111015_photo_files, which must be a valid index, and loads it through the shared
 * BitmapLoader into the photo view. The answers given to AndromoActivity give it a toolbar, whose
 * up arrow appears when a name in activity_000_classes loads to another screen.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Detail screen: the full-size photo at the position the gallery passed on.
 */
public class Gallery111015_Content extends AndromoActivity {

    private static AndromoActivity.ParentReachabilityChecker parentHelper = new AndromoActivity.ParentReachabilityChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery111015_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same asset folder as the gallery's thumbnails.
        String file = "Gallery111015/gallery_692176_627311_111015/"
            + getResources().getStringArray(R.array.Gallery111015_photo_files)[IndexResolver.resolve(this)];
        ImageView photo = findViewById(R.id.photo);
        // Tagging before the load lets ImageLoadCallback accept this file's result.
        photo.setTag(file);
        ImageLoadCallback callback = new ImageLoadCallback(photo, file);
        BitmapDrawable drawable = BitmapLoader.getInstance(this).loadBitmap(file, callback);
        // A cache hit returns without calling back, so the screen applies it itself through the
        // same callback.
        if (drawable != null) {
            callback.onImageLoaded(drawable);
        }
    }
}
