/*
 * Tests the app's two content providers. One is the asset provider, whose URIs name an asset path
 * and which answers query, type and open for it; the other is the FileProvider that serves
 * exported pictures. The share test goes through the real context menu on a started gallery and
 * follows the chooser's ACTION_SEND stream back through the ContentResolver.
 */
package com.quavitix.whiteandgoldwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Authority of the asset provider. The rest of a URI is the asset path, for example ASSETS +
     * FOLDER + photo_gold.jpg.
     */
    private static final String ASSETS = "content://com.quavitix.whiteandgoldwallpaper.provider.FileAssetProvider/";

    private static byte[] asset(String path) throws Exception {
        try (InputStream stream = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // Raw asset bytes, the reference that every provider read is compared against.
            return stream.readAllBytes();
        }
    }

    @Test
    public void shareSendsTheAssetUriThatReadsBackTheAsset() throws Exception {
        Gallery111015 gallery = GalleryTest.startGallery();
        // Group 3 at position 1 is Share for photo_gold.jpg; onContextItemSelected returns true
        // when it handled the item.
        assertTrue(gallery.onContextItemSelected(GalleryTest.contextMenuItem(gallery, 1, 3)));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        String path = GalleryTest.FOLDER + "photo_gold.jpg";
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ASSETS + path, stream.toString());

        ContentResolver resolver = gallery.getContentResolver();
        byte[] expected = asset(path);
        try (AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(stream, "r")) {
            // The descriptor's length must equal the asset's full size, so receivers that read by
            // length get the whole file.
            assertEquals(expected.length, descriptor.getLength());
        }
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(expected, in.readAllBytes());
        }
        // The provider's own getType must agree with the type on the send intent.
        assertEquals("image/jpeg", resolver.getType(stream));
    }

    @Test
    public void assetProviderQueriesAndRefusesMissingAssets() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String path = GalleryTest.FOLDER + "photo_navy.jpg";
        // A null projection asks for the provider's default columns, which must include name,
        // size, MIME type and DATA.
        try (Cursor cursor = resolver.query(Uri.parse(ASSETS + path), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_navy.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset(path).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            // DATA holds the bare file name, not a file-system path.
            assertEquals("photo_navy.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }

        Uri missing = Uri.parse(ASSETS + GalleryTest.FOLDER + "none.jpg");
        // A missing asset still yields one row, but with no SIZE column, so getColumnIndex gives
        // -1.
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // Opening the missing asset must throw FileNotFoundException with exactly this
            // message.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }

    @Test
    public void fileProviderServesTheExportedPictures() throws Exception {
        // The same Pictures subfolder that the wallpaper export writes to.
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/White and Gold Wallpaper");
        folder.mkdirs();
        File picture = new File(folder, "wallpaper.jpg");
        Files.write(picture.toPath(), "picture".getBytes(StandardCharsets.UTF_8));

        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths, so this also checks that the export folder is covered.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
            "com.quavitix.whiteandgoldwallpaper.fileprovider", picture);

        assertEquals("com.quavitix.whiteandgoldwallpaper.fileprovider", uri.getAuthority());
        // Reading back through the content URI must return the file's bytes.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertEquals("picture", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
