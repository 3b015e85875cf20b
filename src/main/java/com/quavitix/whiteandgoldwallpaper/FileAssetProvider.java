/*
 * Serves bundled APK assets to other apps through content URIs whose path, minus its leading
 * slash, names an asset opened by the AssetManager captured in onCreate. Both descriptor-based
 * open methods return an AssetFileDescriptor for that asset and turn any open failure into
 * FileNotFoundException with a localized message, while openFile yields null. query builds a
 * one-row cursor with display name, MIME type, data and, when the asset length could be read, its
 * size. getType answers image/jpeg for every URI, and insert, update and delete change nothing.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Assigned in onCreate; every open and query reads it, so these calls depend on the provider
     * having been created first.
     */
    private AssetManager assets;

    /**
     * Builds the message for each FileNotFoundException thrown here by formatting the requested
     * URI into a localized string resource.
     */
    private static String buildOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile (Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring(1); // remove leading '/'
        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }

        try {
            // openFd works only for assets stored uncompressed in the APK; a compressed one raises
            // IOException, which is reported below as file not found.
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    /**
     * The MIME filter and options are not consulted, so a typed request gets the same descriptor
     * as openAssetFile.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile (Uri uri, String mimeTypeFilter, Bundle opts)
        throws FileNotFoundException {

        String path = uri.getPath().substring(1); // remove leading '/'
        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }

        try {
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public int delete (Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert (Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType (Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {

        // Stays 0 when the asset cannot be opened and also for a zero-length asset; in both cases
        // the SIZE column is left out.
        long fileSize = 0;
        String path = uri.getPath().substring(1); // remove leading '/'
        if (path != null) {
            try {
                AssetFileDescriptor descriptor = assets.openFd(path);
                if (descriptor != null) {
                    fileSize = descriptor.getLength();
                    try {
                        // Only the length was needed, so the descriptor is closed straight away.
                        descriptor.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            } catch (IOException e) {
                // Ignore
            }
        }

        String[] columnNames = null;
        // Each column set below must keep the same count and order as the row built for it,
        // because MatrixCursor.addRow matches values to columns by position.
        if (fileSize == 0) {
            columnNames = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            columnNames = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(columnNames);

        Object[] values = null;
        if (fileSize == 0) {
            // The last path segment serves as both display name and DATA value, so for .../a.jpg
            // both are a.jpg.
            values = new Object[] {
                uri.getLastPathSegment(),
                "image/jpeg",
                uri.getLastPathSegment()
            };
        } else {
            values = new Object[] {
                uri.getLastPathSegment(),
                fileSize,
                "image/jpeg",
                uri.getLastPathSegment()
            };
        }
        cursor.addRow(values);

        return cursor;
    }
}
