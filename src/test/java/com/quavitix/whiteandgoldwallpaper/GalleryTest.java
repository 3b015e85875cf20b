/*
 * Robolectric tests for the photo grid and its detail screen, plus helpers that the share and
 * wallpaper tests reuse. startGallery builds the gallery and spins the main looper until every
 * background decode has been posted back. thumbnail, contextMenu and contextMenuItem then reach
 * single grid items, and assertShows compares a view's pixels with a decoded asset.
 */
package com.quavitix.whiteandgoldwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Asset folder holding both the thumbnails and the full photos, the same folder
     * Gallery111015_Content reads from.
     */
    static final String FOLDER = "Gallery111015/gallery_692176_627311_111015/";

    /** Starts the gallery and waits until every thumbnail is on screen. */
    static Gallery111015 startGallery() throws Exception {
        Gallery111015 gallery = Robolectric.buildActivity(Gallery111015.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Polls up to 500 times at 10ms, about five seconds. Idling the main looper runs the
        // callbacks BitmapLoader posts after decoding on its pool thread. Running out of time does
        // not fail here; the caller's assertions do.
        for (int i = 0; i < 500 && !allShown(grid); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return gallery;
    }

    static ImageView thumbnail(RecyclerView grid, int position) {
        // Works only for bound positions; for any other position findViewHolderForAdapterPosition
        // returns null and this throws.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private static boolean allShown(RecyclerView grid) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (grid.findViewHolderForAdapterPosition(i) == null || thumbnail(grid, i).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** The item of that group in the context menu that a long press on the photo builds. */
    static MenuItem contextMenuItem(Gallery111015 gallery, int position, int group) {
        // Returns the first item in the given group, or null when the menu has none. The wallpaper
        // tests use group 1 and the share tests group 3.
        ContextMenuBuilder menu = contextMenu(gallery, position);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    static ContextMenuBuilder contextMenu(Gallery111015 gallery, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Asks the item view to fill the menu as a long press would, without a touch event.
        grid.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    static void assertShows(String asset, ImageView view) throws Exception {
        try (InputStream stream = RuntimeEnvironment.getApplication().getAssets().open(FOLDER + asset)) {
            Bitmap expected = BitmapFactory.decodeStream(stream);
            // NATIVE graphics mode on the class gives decoded bitmaps real pixels for sameAs to
            // compare. The view's drawable must be a BitmapDrawable.
            assertTrue(asset, expected.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
        }
    }

    @Test
    public void startShowsTitledToolbarAndOneThumbnailPerPhoto() throws Exception {
        Gallery111015 gallery = startGallery();

        ActionBar bar = gallery.getSupportActionBar();
        assertEquals("White and Gold Wallpapers", bar.getTitle().toString());
        // Masking with DISPLAY_HOME_AS_UP isolates the up-arrow bit; 0 means the gallery shows no
        // up arrow.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery111015_photo_index_files);
        assertEquals(thumbnails.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < thumbnails.length; i++) {
            assertShows(thumbnails[i], thumbnail(grid, i));
        }
    }

    @Test
    public void columnsRoundUpToFillTheDisplayWidth() {
        // At mdpi 1dp is 1px, so the display is 800px wide; split over 4 spans, that gives the
        // 200px thumbnail width asserted below.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        Gallery111015 gallery = Robolectric.buildActivity(Gallery111015.class).setup().get();
        assertEquals(4, ((GridLayoutManager) gallery.layoutManager).getSpanCount());
        // Idling lets the grid lay out and bind its first item; before that, position 0 has no
        // view holder.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, thumbnail(gallery.recyclerView, 0).getLayoutParams().width);

        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        // Qualifiers apply to activities built after setQualifiers, so a fresh build is needed to
        // see the wider display.
        gallery = Robolectric.buildActivity(Gallery111015.class).setup().get();
        assertEquals(3, ((GridLayoutManager) gallery.layoutManager).getSpanCount());
    }

    @Test
    public void callbackSkipsAViewThatMovedOnToAnotherFile() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        view.setTag("b.jpg");

        // The view is tagged for b.jpg, so an a.jpg result is dropped and the tag is left alone.
        new ImageLoadCallback(view, "a.jpg").onImageLoaded(drawable);
        assertNull(view.getDrawable());
        assertEquals("b.jpg", view.getTag());

        new ImageLoadCallback(view, "b.jpg").onImageLoaded(drawable);
        assertSame(drawable, view.getDrawable());
        assertNull(view.getTag());
    }

    @Test
    public void tapOpensTheDetailScreenOnThatPhotoAndUpReturns() throws Exception {
        Gallery111015 gallery = startGallery();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Position 1 must lead to photo_gold.jpg on the detail screen below.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery111015_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index_position", -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Gallery111015_Content content = Robolectric.buildActivity(Gallery111015_Content.class, intent).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        // The same five-second poll as startGallery, waiting for the full photo's decode to be
        // posted back.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertShows("photo_gold.jpg", photo);
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertFalse(content.isFinishing());
        // The home item reaches onSupportNavigateUp, which finishes the screen rather than
        // starting the gallery anew.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertTrue(content.isFinishing());
    }
}
