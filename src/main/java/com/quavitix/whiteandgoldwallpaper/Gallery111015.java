/*
 * Shows a grid of photo thumbnails from a bundled asset folder and, through a long-press context
 * menu, lets the user set one as wallpaper or share it. onCreate sizes square thumbnails to the
 * screen, builds the RecyclerView with PhotoAdapter and registers a receiver for wallpaper-change
 * broadcasts; a tap opens a detail activity with the position. The wallpaper item saves the
 * position and asks for storage write permission first, so applyWallpaper runs either at once or
 * from onRequestPermissionsResult. applyWallpaper streams the asset to WallpaperManager or exports
 * it to public Pictures and offers a "Set as" chooser; the wallpaperSetPending flag lets
 * WallpaperReceiver toast only for direct sets.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Also serves as the adapter's item click listener, so taps on thumbnails arrive in onItemClick.
 */
public class Gallery111015
    extends AndromoActivity
    implements OnItemClickListener {
    
    // Which photo context menu options are offered
    private static boolean canShare = true;
    /**
     * Evaluated once when the class loads and shared by all instances; when false the wallpaper
     * menu entry is never added and group 1 is ignored.
     */
    private static boolean canSetWallpaper = !DeviceInfo.isWallpaperUnsupported();

    /**
     * One checker shared by all instances, consulted by isParentReachable.
     */
    private static AndromoActivity.ParentReachabilityChecker parentHelper = new AndromoActivity.ParentReachabilityChecker();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet resolved; onCreate fills it from IndexResolver only while it still holds
     * -1.
     */
    int contentIndex = -1;

    /**
     * Passed with the permission request and matched in onRequestPermissionsResult, where only 2,
     * the wallpaper action, is handled.
     */
    int permissionRequestCode;

    PhotoAdapter adapter;

    /**
     * Position whose wallpaper action waits on the storage permission; read again when the grant
     * arrives.
     */
    private int selectedPosition;

    private int listPosition = -1;

    /**
     * Raised just before a direct WallpaperManager set and cleared on failure or by
     * WallpaperReceiver, so only sets started here produce the success toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver =
        new WallpaperReceiver();

    /**
     * Both computed in onCreate from the display size; itemWidth becomes the square thumbnail side
     * handed to the adapter.
     */
    private int itemWidth = 0;
    private int columnCount = 0;
    // Current layout type: 0 = list, 1 = grid.
    private int layoutType = 1;

    /**
     * Binds one square thumbnail per entry of the photo index array, loading bitmaps through
     * BitmapLoader; the adapter position is what clicks and menu items report back.
     */
    public static final class PhotoAdapter
          extends RecyclerView.Adapter {

        private OnItemClickListener clickListener;
        private BitmapLoader bitmapLoader = null;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        /**
         * The adapter shows this index array, while sharing and wallpaper read
         * Gallery111015_photo_files through getPhotoAssetPath; both are looked up with the same
         * adapter position.
         */
        int photoFilesResId = R.array.Gallery111015_photo_index_files;

        /**
         * Create a new PhotoAdapter instance for the specified Context.
         * @param context The context used by the adapter.
         */
        public PhotoAdapter(final Context context, int thumbnailSize, OnItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);

            bitmapLoader = BitmapLoader.getInstance(context);

            // Save the Resources associated with the specified Context.
            resources = context.getResources();

            // Read once here; the item count and the file bound at each position both come from
            // this array.
            photoFiles = resources.getStringArray(photoFilesResId );

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        /**
         * Side length in pixels applied to every thumbnail when its holder is created.
         */
        private int thumbnailSize;

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder.
            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if ((viewHolder != null) && (viewHolder.thumbnail != null)) {
                // Asset directory prefix; each array entry is a file name inside it.
                String imagePath = "Gallery111015/gallery_692176_627311_111015/";

                String file = imagePath + photoFiles[position];

                final ImageLoadCallback callback = new ImageLoadCallback(viewHolder.thumbnail, file);

                // The tag names the file this recycled view now expects and is cleared below only
                // when the bitmap comes back at once, so a non-null tag means the view still waits
                // for this file.
                viewHolder.thumbnail.setTag(file);

                // When a drawable is returned it is shown right away; otherwise the view keeps its
                // tag and the callback built above for this file.
                final BitmapDrawable drawable = bitmapLoader.loadBitmap(file, callback);

                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate a grid entry and wrap it in a view holder.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same thumbnail size and listener, so all grid cells are the
            // same square.
            PhotoViewHolder vh = new PhotoViewHolder(v, thumbnailSize, clickListener);
            return vh;
        }

        /**
         * Forwards taps by adapter position and builds the long-press menu, whose item ids carry
         * that position.
         */
        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private OnItemClickListener clickListener;

            public PhotoViewHolder(View v, int thumbnailSize, OnItemClickListener clickListener) {
                super(v);

                this.clickListener = clickListener;

                v.setOnClickListener(this);
                // The menu listener is attached only when at least one action is enabled, so with
                // both off a long press shows nothing.
                if (canSetWallpaper || canShare)
                    v.setOnCreateContextMenuListener(this);

                // Size the thumbnail in code rather than in the layout file.
                thumbnail = v.findViewById(R.id.thumbnail);
                // Gives the thumbnail a thumbnailSize by thumbnailSize box; if the layout has no
                // thumbnail view, onBindViewHolder also skips this holder.
                if (thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is
                    // being removed or rebound; it is passed on unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {

                // The position becomes each item's id, which onContextItemSelected reads back as
                // the photo index; group 1 means wallpaper and group 3 means share.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // Populate context menu from resources
                if (canSetWallpaper) {
                    menu.add(
                        1, // Group
                        index, // Id
                        0, // Order
                        R.string.photo_context_menu_wallpaper
                    );
                }
                if (canShare) {
                    menu.add(
                        3, // Group
                        index, // Id
                        0, // Order
                        R.string.photo_context_menu_share
                    );
                }

            }
        }
    }

    /**
     * Write the specified image to external storage and return a file:// URI for it.
     * @param position Position within the list of images which is to be stored.
     * @param wallpaper the stored file is intended to be used as a wallpaper.
     * @return file:// URI for the stored file, or null when it could not be written.
     */
    private Uri exportImage(int position, boolean wallpaper) {
        // An empty string means the photo array has no file at this position, so there is nothing
        // to export.
        String filename = getPhotoAssetPath(position);
        if (filename == "")
            return null;
        Uri fileUri = Uri.parse(filename);
        if (fileUri != null) {
            String origFileName = fileUri.getLastPathSegment();
            String baseName =  origFileName;
            // The extension keeps its dot: a.jpg gives .jpg.
            String extension =  origFileName.substring(origFileName.lastIndexOf("."));
            // Wallpaper copies are renamed to wallpaper plus the original extension, so a.png is
            // saved as wallpaper.png, wallpaper1.png and so on; other exports keep the original
            // name.
            if (wallpaper) {
                if ((origFileName == null) || "".equals(origFileName)) {
                    baseName = "wallpaper";
                    extension = ".jpg";
                } else {
                    baseName = "wallpaper";
                    extension =  origFileName.substring(origFileName.lastIndexOf("."));
                }
            } else {
                if ((origFileName == null) || "".equals(origFileName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
            }

            // Get the directory for the user's public pictures directory.
            File path = null;
            // getExternalStoragePublicDirectory exists from FROYO on; older platforms build the
            // same Pictures subfolder path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "White and Gold Wallpaper");
            else
                path = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "White and Gold Wallpaper");

            // Make sure the path directory exists.
            if (!path.exists()) {
                // Make it, if it doesn't exist
                path.mkdirs();
            }

            // Find a name for the file which doesn't clash, by appending an incrementing
            // number if a file of that name already exists
            String filePath = null;
            String fileUrl = null;
            Uri uri = null;
            File destFile = null;
            if (path != null)
                filePath = path.getAbsolutePath();
            if (filePath != null)
                fileUrl = buildUniqueFileUrl(filePath, baseName, extension);
            if (fileUrl != null) {
                uri = Uri.parse(fileUrl);
                if (uri != null)
                    destFile = new File(uri.getPath());
            }

            // Write the file
            if (destFile != null) {
                try {
                    // Any IOException from opening or copying the asset skips the scan request and
                    // ends in a null return.
                    copyAsset(getResources().getAssets().openFd(filename), destFile);

                    // Ask the media scanner to index the new file
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    // The scan request sent just before is what can give the copy a MediaStore
                    // row, which applyWallpaper looks up by path.
                    return uri;

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Build a unique filename in the specified directory by appending a numeric suffix
     * to the specified basic file name, if necessary.
     * @param baseDirectory the parent directory in which the file will be created.
     * @param baseName the basic name of the file to be created
     * @param extension the file suffix including '.'
     * @return a new file URL that is unique within it's parent directory
     */
    private static String buildUniqueFileUrl(final String baseDirectory, final String baseName,
        final String extension) {

        // Tries the bare name first, then appends 1, 2 and so on: for photo.jpg with photo.jpg
        // present the result ends in photo1.jpg.
        int fileSuffix = 0;
        String newName = baseName + extension;
        File newFile = new File(baseDirectory, newName);
        while (newFile.exists()) {
            fileSuffix++;
            newName = baseName + fileSuffix + extension;
            newFile = new File(baseDirectory, newName);
        }

        return ContentResolver.SCHEME_FILE + "://" + baseDirectory + File.separator + newName;
    }

    /**
     * Streams the asset into destinationFile, replacing any content it had, and lets IOException
     * reach the caller.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File destinationFile)
        throws IOException {

        InputStream source = null;
        OutputStream target = null;

        try {
            // 8 KB buffer; read returns -1 at the end of the asset, and each pass writes only the
            // n bytes actually read.
            byte[] buffer = new byte[8*1024];
            int n = 0;
            source = new BufferedInputStream(assetFd.createInputStream());
            target = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while (-1 != (n = source.read(buffer))) {
                target.write(buffer, 0, n);
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Rethrown after logging so exportImage sees the failure and returns null.
            throw ioe;

        } finally {
            // Closing the BufferedOutputStream flushes its last buffered bytes, so the file is
            // complete only once this block has run.
            try {
                if (source != null)
                    source.close();
                if (target != null)
                    target.close();

            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }


    /**
     * Reads Gallery111015_photo_files on every call; position must lie within that array or the
     * lookup throws.
     */
    private String getPhotoAssetPath(int position) {
        String assetPath = "";
        final Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery111015_photo_files);
        // An empty entry yields the empty string, which callers treat as no photo at this
        // position.
        if (!"".equals(photoFiles[position]))
            assetPath = "Gallery111015/gallery_692176_627311_111015/" + photoFiles[position];
        return assetPath;
    }

    /**
     * Chooses between two routes: before GINGERBREAD, unless WallpaperUtils prefers ATTACH_DATA,
     * the asset is streamed straight into WallpaperManager; otherwise the image is exported and
     * offered through a "Set as" chooser, with a fallback and a direct set as last resorts.
     */
    private void applyWallpaper(int position) {

        Uri wallpaperContentUri = null;

        if (canSetWallpaper) {
            // Older platforms: set the wallpaper directly from the asset stream.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperUtils.prefersAttachData()) {
                // With an empty path nothing happens at all, not even a toast.
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    InputStream wallpaperStream = null;
                    try {
                        // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // is recognised as this activity's; lowered again if opening or setting
                        // fails.
                        wallpaperSetPending = true;
                        Resources r = getResources();
                        AssetManager assetManager = r.getAssets();
                        wallpaperStream = assetManager.open(assetPath);
                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } finally {
                        if (wallpaperStream != null) {
                            try {
                                wallpaperStream.close();
                            } catch (IOException e) {
                                // Nothing more to release
                            }
                        }
                    }
                }

            } else {
                // Otherwise export the image to external storage and offer it
                // through an ATTACH_DATA chooser.
                if (canSetWallpaper) {
                    String assetPath = getPhotoAssetPath(position);
                    if (assetPath != "") {
                        // Copies the asset to public Pictures as wallpaper<n>.<ext>; null means
                        // the copy failed and is reported with the same toast as a failed direct
                        // set.
                        Uri wallpaperUri = exportImage(position, true);
                        if (wallpaperUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File f = new File(wallpaperUri.getPath());
                        String filePath = f.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        String[] projection = new String[] {ImageColumns._ID};
                        // Query Image table
                        Cursor imagecursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            Images.Media.DATA + "=? ",
                            new String[] {filePath},
                            null);
                        // If the file is present and in the Images table
                        if (imagecursor != null && imagecursor.moveToFirst() ) {
                            // Get the _ID field from the Images table
                            int id = imagecursor.getInt(imagecursor.getColumnIndex(ImageColumns._ID));
                            // Get the entity URI corresponding to the _ID field
                            wallpaperContentUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        } else if(f.exists()) {
                            // If the file is not in the Images table, add it
                            ContentValues values = new ContentValues();
                            values.put(Images.Media.DATA, filePath);
                            wallpaperContentUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed on every path that obtained a cursor, before the intent is built.
                        if (imagecursor != null)
                            imagecursor.close();

                        // Without a content URI nothing further happens: no chooser, no fallback
                        // and no toast.
                        if (wallpaperContentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperContentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the MediaStore
                            // URI; NEW_TASK makes the chooser start in its own task.
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                                // This route never raises wallpaperSetPending, so a wallpaper set
                                // by the chosen app does not produce this activity's success
                                // toast.
                                return;
                            } catch (ActivityNotFoundException e) {
                                // No activity handles the chooser; fall back below
                            }
                            // Reached only when no activity handles the chooser; the
                            // WallpaperUtils fallback takes priority over the direct set below.
                            if (WallpaperUtils.isFallbackAvailable()) {
                                WallpaperUtils.showFallback(this);
                                return;
                            }
                            String photoAssetPath = getPhotoAssetPath(position);

                            // Set the wallpaper directly from the asset stream
                            InputStream wallpaperStream = null;
                            try {
                                if (photoAssetPath != "") {
                                    wallpaperSetPending = true;
                                    Resources r = getResources();
                                    AssetManager assetManager = r.getAssets();
                                    wallpaperStream = assetManager.open(photoAssetPath);
                                    WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException e) {
                                wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e) {
                                // Do nothing
                            } finally {
                                if (wallpaperStream != null) {
                                    try {
                                        wallpaperStream.close();
                                    } catch (IOException e) {
                                        // Nothing more to release
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }
    }


    @Override
    public final void onItemClick(int position) {
        // Instantiate detail activity
        try {
            // The detail class is looked up by name at run time, so if it cannot be loaded taps do
            // nothing.
            Class activityClass = Class.forName("com.quavitix.whiteandgoldwallpaper.Gallery111015_Content");
            // Start the new activity
            Intent intent = new Intent(this, activityClass);
            // CLEAR_TOP reuses a detail activity already in the task and closes those above it;
            // index_position tells it which photo to show.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
            // Detail activity not available; ignore the click
        }
    }

    /**
     * Return the title of the activity used for analytics.
     * @return the title of the activity.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery111015_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MUST call the superclass onResume() method first
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // MUST call the superclass onCreate() method first
        super.onCreate(savedInstanceState);

        // Register a BroadcastReceiver to receive notification of
        // completed wallpaper changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can start, and removed again in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        if (contentIndex == -1) {
            contentIndex = IndexResolver.resolve(this);
        }

        // Set toolbar title
        setToolbarTitle(R.string.Gallery111015_activity_title);

        // Initialize the RecyclerView.
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {

            WindowManager window= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = window.getDefaultDisplay();

            // A thumbnail is a third of the shorter side: on 1080x1920 itemWidth is min(360, 640)
            // = 360 and columnCount is 1080 / 360 = 3, so nothing is rounded.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemWidth;
            // Rounds the column count up when the width is not a whole multiple: on 1920x1080
            // itemWidth is 360 and 1920 / 360 gives 5 against a real 5.33, so 6 columns and
            // itemWidth 1920 / 6 = 320.
            if (columnCount < (double) display.getWidth() / itemWidth) {
                columnCount += 1;
            }
            itemWidth = display.getWidth() / columnCount;

            // Because each list item has the same size,
            // the size of the recyclerView will not change.
            recyclerView.setHasFixedSize(true);


            // layoutType is only set at its declaration, to 1, so the grid manager with
            // columnCount columns is the one used.
            switch (layoutType) {
                case (0): // List
                    layoutManager = new LinearLayoutManager(this);
                break;

                case (1): // Grid
                    layoutManager = new GridLayoutManager(this, columnCount);
                break;

                default: // List/Linear
                    layoutManager = new LinearLayoutManager(this);
                break;
            }

            // Set the LayoutManager as well.
            recyclerView.setLayoutManager(layoutManager);

            // Set the adapter to bind the data for the recyclerView.
            adapter = new PhotoAdapter(this, itemWidth, this);

            // Only the grid gets item spacing, built from a 4 dp value.
            if (layoutType == 1) {
                final float HALF_SEPARATOR_DP = 4;

                recyclerView.addItemDecoration(new SpacingItemDecoration(this, HALF_SEPARATOR_DP));
            }

            recyclerView.setAdapter(adapter);
        }

        // Locate the ad layout within the main layout
        LinearLayout adContainerLayout = findViewById(R.id.contentAdLayout);

        // Display a responsive ad
        AdBannerHelper.showBanner(this, adContainerLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Shows the success toast only while a direct set started here is pending, then clears the
     * flag so later wallpaper changes made elsewhere stay silent.
     */
    private final class WallpaperReceiver
        extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the adapter position placed there by
        // PhotoViewHolder.onCreateContextMenu, and the group id names the action.
        int index = item.getItemId();
        // NO_POSITION means the holder had no valid position when the menu was built, so the item
        // goes to the superclass.
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    // Set as wallpaper, once storage permission has been granted
                    if (canSetWallpaper) {
                        // Request code and position are stored before asking because the grant
                        // arrives later in onRequestPermissionsResult, which reads both.
                        permissionRequestCode = 2;
                        selectedPosition = index;
                        // The exported copy is written to public storage, which needs this
                        // permission; when it is already granted the wallpaper is applied right
                        // away below.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Explain why the permission is needed, then request it on confirmation
                                final DialogInterface.OnClickListener onDialogOptionSelected = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                        // Only OK triggers the request; Cancel just closes the
                                        // dialog and the wallpaper is not set.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery111015.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                        }
                                    }
                                };
                                final String message = getString(R.string.file_save_permission_request);
                                new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, onDialogOptionSelected)
                                    .setNegativeButton(android.R.string.cancel, onDialogOptionSelected)
                                    .create()
                                    .show();
                                return true;
                            }
                            // No explanation needed, so request permission directly
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            return true;
                        }
                        applyWallpaper(selectedPosition);
                    }
                    break;
                // Group 2 is never added to the menu, so this only consumes the event.
                case 2:
                    break;
                case 3:
                    // Share the photo through the asset content provider
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            String assetPath = getPhotoAssetPath(index);
                            if (assetPath != "") {
                                // The URI's path is the asset path, which FileAssetProvider strips
                                // of its leading slash and opens with openFd, so sharing copies
                                // nothing and asks for no storage permission; the authority must
                                // match the one FileAssetProvider is registered under.
                                Uri fileUri = Uri.parse("content://com.quavitix.whiteandgoldwallpaper.provider.FileAssetProvider/" + assetPath);
                                // Attach an image file
                                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }
                        // With an empty asset path no chooser is built and the method falls
                        // through to return true with nothing shown.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Returned for groups 1, 2 and 3 alike, also when no action ran.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        // Shows the banner again after the delayed load, in the same container used by onCreate.
        super.onDelayedAdLoad();
        // Locate the ad layout within the main layout
        LinearLayout adContainerLayout = findViewById(R.id.contentAdLayout);

        // Display a responsive ad
        AdBannerHelper.showBanner(this, adContainerLayout);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {

            // Matches the permissionRequestCode 2 set for the wallpaper action; this result is
            // consumed here and not passed to the superclass.
            case 2:

                // An empty result array means the request was interrupted, so nothing is done.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        applyWallpaper(selectedPosition);
                    }
                }
                return;
        }
        // All other permission requests will result in the default behaviour
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

}
