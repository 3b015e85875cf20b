/*
 * Template that every screen builds on: subclasses answer the abstract queries, and onCreate calls
 * the subclass's setContentView before wiring the toolbar, whose up arrow follows
 * isParentReachable. ParentReachabilityChecker answers that query by loading the class names a
 * screen lists as parents. Pressing up then simply finishes the screen.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the layout and, when the screen has a toolbar, makes it the
 * action bar, with an up arrow back to the parent screen when one is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract void setContentView();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the toolbar lookup below, because that lookup searches the layout
        // installed here. A layout without R.id.toolbar needs isToolbarEnabled to return false.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The parent screen started this one, so it lies just below in the task.
        finish();
        return true;
    }

    /**
     * Usable only after onCreate, and only on a screen with the toolbar enabled, since only then
     * is a support action bar set.
     */
    protected void setToolbarTitle(int titleResId) {
        getSupportActionBar().setTitle(titleResId);
    }

    /**
     * Tells whether a parent screen named by the activity exists in the app and is not the
     * activity itself.
     */
    public static class ParentReachabilityChecker {

        public boolean isReachable(AndromoActivity activity, String style) {
            // Returns at the first name that loads to a class other than the caller's own. Names
            // that fail to load are skipped, so an empty array, or one naming only the caller,
            // gives false.
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    if (Class.forName(className) != activity.getClass()) {
                        return true;
                    }
                } catch (ClassNotFoundException e) {
                    // Not part of this app
                }
            }
            return false;
        }
    }
}
