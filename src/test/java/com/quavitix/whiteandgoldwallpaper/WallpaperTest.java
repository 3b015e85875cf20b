/*
 * Tests the set-as-wallpaper flow from the grid's context menu: the menu's items and how they are
 * hidden when the device refuses, the storage permission request and its rationale, exporting the
 * photo and handing it to an ATTACH_DATA chooser, and setting it directly when no chooser can
 * start. Each test reuses GalleryTest's helpers and runs against a MediaStore that takes file
 * paths.
 */
package com.quavitix.whiteandgoldwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * The permission the wallpaper export requests, under request code 2 in every case below.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The device's MediaStore as before Android 10, which takes a file path on insert; Robolectric's
     * own media provider refuses `_data` as Android 10 does.
     */
    @Before
    public void mediaStoreTakesFilePaths() {
        // With no provider registered for the authority, the shadow resolver takes inserts itself,
        // and the media/1 URI asserted later is what the first insert returns.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    private static File exported(String name) {
        // Mirrors where the export writes: Pictures/White and Gold Wallpaper under the public
        // storage directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "White and Gold Wallpaper/" + name);
    }

    private static void assertSameBytes(String asset, File file) throws Exception {
        try (InputStream stream = RuntimeEnvironment.getApplication().getAssets().open(GalleryTest.FOLDER + asset)) {
            // Byte equality shows that the export copies the asset file as it is, rather than
            // re-encoding it.
            assertArrayEquals(stream.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void contextMenuOffersWallpaperAndShareOrShareAloneWhenTheDeviceCant() throws Exception {
        Gallery111015 gallery = GalleryTest.startGallery();
        ContextMenuBuilder menu = GalleryTest.contextMenu(gallery, 2);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        // Item order: wallpaper (group 1) first, then share (group 3, item id 2).
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals("Share", menu.getItem(1).getTitle().toString());
        assertEquals(2, menu.getItem(1).getItemId());

        // Forbidding wallpaper for this user is enough for DeviceInfo on API 24 and up.
        shadowOf(WallpaperManager.getInstance(gallery)).setIsSetWallpaperAllowed(false);
        assertTrue(DeviceInfo.isWallpaperUnsupported());
        // The gallery asks DeviceInfo once, when its class loads.
        ReflectionHelpers.setStaticField(Gallery111015.class, "canSetWallpaper", !DeviceInfo.isWallpaperUnsupported());
        try {
            menu = GalleryTest.contextMenu(gallery, 2);
            assertEquals(1, menu.size());
            assertEquals(3, menu.getItem(0).getGroupId());
        } finally {
            // Restored in finally, so later tests sharing the loaded class see wallpaper allowed
            // again even when an assertion above fails.
            ReflectionHelpers.setStaticField(Gallery111015.class, "canSetWallpaper", true);
        }
    }

    @Test
    public void grantedPermissionExportsThePhotoAndOffersItThroughAttachData() throws Exception {
        Gallery111015 gallery = GalleryTest.startGallery();
        // Without the permission, the tap only requests it under code 2; nothing is written yet.
        assertTrue(gallery.onContextItemSelected(GalleryTest.contextMenuItem(gallery, 1, 1)));
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        assertFalse(exported("wallpaper.jpg").exists());
        // Cleared so that the chooser checked below is the one started after the grant.
        shadowOf(gallery).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Granted on the application first, so the storage permission is held when the result
        // arrives.
        gallery.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});

        assertSameBytes("photo_gold.jpg", exported("wallpaper.jpg"));
        // The app's first broadcast asks the media scanner to index the new file by its path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(exported("wallpaper.jpg").getPath(), scan.getData().getPath());
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser offers the MediaStore URI of the exported file, not a file URI.
        assertEquals("content://media/external/images/media/1", attach.getDataString());

        // Granted already: the next export is applied at once, under the next free name.
        gallery.onContextItemSelected(GalleryTest.contextMenuItem(gallery, 3, 1));
        // Position 3 holds photo_navy.jpg.
        assertSameBytes("photo_navy.jpg", exported("wallpaper1.jpg"));
    }

    @Test
    public void deniedOrInterruptedRequestAppliesNothing() throws Exception {
        Gallery111015 gallery = GalleryTest.startGallery();
        gallery.onContextItemSelected(GalleryTest.contextMenuItem(gallery, 0, 1));
        shadowOf(gallery).clearNextStartedActivities();

        gallery.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // Empty arrays are what the system delivers when a request is interrupted, and that too
        // must apply nothing.
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);

        assertFalse(exported("wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void rationaleDialogRequestsThePermissionOnOk() throws Exception {
        Gallery111015 gallery = GalleryTest.startGallery();
        // With a rationale due, the tap shows a dialog instead of requesting the permission.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        gallery.onContextItemSelected(GalleryTest.contextMenuItem(gallery, 0, 1));
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that the work the positive button posts runs before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoActivityForTheChooserTheWallpaperIsSetDirectlyAndToasted() throws Exception {
        Gallery111015 gallery = GalleryTest.startGallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // checkActivities makes startActivity throw for intents no activity resolves, so the
        // chooser fails and the gallery sets the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MenuItem item = GalleryTest.contextMenuItem(gallery, 1, 1);

        gallery.onContextItemSelected(item);

        WallpaperManager manager = WallpaperManager.getInstance(gallery);
        // The shadow keeps the bitmap set for the system wallpaper, so a non-null value shows the
        // direct set happened.
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The system announces the change it made.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        // A change this screen didn't start stays silent.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
