/*
 * Gives a decoded image to its view only while the view's tag still names that file, so a view
 * since tagged for another file keeps its image.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded image on its view, unless the view has been tagged with another file since.
 */
public class ImageLoadCallback {

    private final ImageView view;
    private final String file;

    public ImageLoadCallback(ImageView view, String file) {
        this.view = view;
        this.file = file;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        // A recycled view is tagged with the file it now shows.
        if (file.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag makes a repeat delivery of the same file a no-op.
            view.setTag(null);
        }
    }
}
