/*
 * Shows a grid of photo thumbnails bundled as app assets, opens a detail activity when one is
 * tapped, and offers a long-press context menu to set a photo as wallpaper or share it. onCreate
 * sizes the grid from the display and attaches PhotoAdapter. Its view holders report taps to
 * onPhotoClick and build a context menu whose group id (action) and item id (adapter position) are
 * decoded in onContextItemSelected. Setting a wallpaper needs storage write permission; once it is
 * granted, setWallpaper copies the asset into the public Pictures area, registers it with
 * MediaStore and offers it to an ACTION_ATTACH_DATA chooser, falling back to WallpaperManager. The
 * wallpaperSetPending flag is shared with a receiver, registered in onCreate and unregistered in
 * onDestroy, that shows a success toast when the system reports a wallpaper change.
 */
package com.eltelix.cutecatbgwall;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
 * Implements PhotoClickListener so the adapter's view holders can hand taps straight back to this
 * activity.
 */
public class Gallery182709 extends AndromoActivity implements PhotoClickListener {
    // configuration section:
    // share and wallpaper buttons
    private static boolean shareEnabled = true,
            wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Shared by every instance of this activity; checkActivityHelper delegates to it.
     */
    private static AndromoActivity.ActivityHelper activityHelper =
            new AndromoActivity.ActivityHelper();
    Gallery182709.PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it only while it still holds
     * -1.
     */
    int themeId = -1;
    private int lastPosition = -1;
    /**
     * Set to true just before WallpaperManager.setStream and reset on an IOException or once
     * WallpaperChangeReceiver has shown its toast. The attach-data chooser path never sets it, so
     * that path shows no success toast.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Grid geometry computed in onCreate from the display size; columnWidth also becomes the
     * square thumbnail size passed to the adapter.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * 0 selects a vertical list, 1 a grid with spacing; any other value falls back to the list.
     */
    private int layoutType = 1;
    /**
     * Remembered across the permission request so onRequestPermissionsResult can finish setting
     * the wallpaper for the same photo.
     */
    private int selectedPosition;
    int requestCode;
    /**
     * Maps an adapter position to the full-size asset path. It reads a different array from the
     * thumbnail array the adapter counts, so the position must also be valid in this array. A
     * blank entry yields an empty string, which every caller treats as "no photo".
     */
    private String getPhotoPath(int selectedPosition) {
        String[] photoFiles = getResources().getStringArray(
                R.array.Gallery182709_photo_files);
        if (!"".equals(photoFiles[selectedPosition])) {
            return "Gallery182709/gallery_883065_594300_182709/" + photoFiles[selectedPosition];
        }
        return "";
    }
    private Uri copyToPictures(int selectedPosition, boolean forWallpaper) {
        String assetPath = getPhotoPath(selectedPosition);
        Uri srcUri = assetPath != "" ? Uri.parse(assetPath) : null;
        if (srcUri == null) {
            return null;
        }

        // derive the file name to use within the Pictures folder from the asset name
        String srcFileName = srcUri.getLastPathSegment();
        // The extension keeps its dot, so "cat.png" gives ".png".
        String fileExt = srcFileName.substring(srcFileName.lastIndexOf("."));
        // Wallpaper copies are always named "wallpaper" plus the asset's extension. Repeated sets
        // therefore produce wallpaper.png, wallpaper1.png, wallpaper2.png and so on, rather than
        // overwriting earlier copies.
        if (forWallpaper) {
            if (srcFileName != null && !"".equals(srcFileName)) {
                fileExt = srcFileName.substring(srcFileName.lastIndexOf("."));
                srcFileName = "wallpaper";
            } else {
                srcFileName = "wallpaper";
                fileExt = ".jpg";
            }
        } else {
            if (srcFileName == null || "".equals(srcFileName)) {
                srcFileName = "image";
                fileExt = ".jpg";
            }
        }

        // where do we want to write the image?
        // the public Pictures directory is looked up differently depending on the API level
        File pictureDir = null;
        // getExternalStoragePublicDirectory exists from API 8. Older releases build the same
        // Pictures path by hand under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Cute Cat Background -Wallpaper");
        } else {
            pictureDir = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "Pictures" + File.separator
                    + "Cute Cat Background -Wallpaper");
        }

        // does the Pictures directory exist?
        if (!pictureDir.exists()) {
            // If the folder cannot be created, the later FileOutputStream throws an IOException,
            // and that makes this method return null.
            pictureDir.mkdirs(); // hope for the best...
        }

        // find a suitable unique file name
        // (this leads to a race condition rather than being foolproof!)
        String outPathStr = pictureDir.getAbsolutePath();
        if (outPathStr != null) {
            outPathStr = uniqueFileUri(outPathStr, srcFileName, fileExt);
        }

        File outFile = null;

        // parse the outPathStr to a File
        final Uri outUri = outPathStr != null ? Uri.parse(outPathStr) : null;
        if (outUri != null) {
            outFile = new File(outUri.getPath());
        }

        // copy the asset into the output file
        if (outFile != null) {
            try {
                // openFd works only for assets stored uncompressed in the APK; otherwise it throws
                // an IOException, which ends in a null result here.
                AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
                copyAssetToFile(descriptor, outFile);
                // notify the MediaScanner that there is a new image in the Pictures folder
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // A failed copy returns null above, so the URI names a complete copy.
        return outUri;
    }

    /**
     * Probes the directory for the first unused name by appending a counter. For example, if
     * wallpaper.jpg and wallpaper1.jpg exist, the loop stops at wallpaper2.jpg. The check happens
     * before the file is written, so it reserves nothing.
     */
    private static String uniqueFileUri(String directoryPath,
                                        String fileNamePrefix, String fileExt) {
        String fileName = fileNamePrefix + fileExt;
        File file = new File(directoryPath, fileName);

        int fileNameCounter = 0;
        while (file.exists()) {
            ++fileNameCounter;
            fileName = fileNamePrefix + fileNameCounter + fileExt;
            file = new File(directoryPath, fileName);
        }

        // The separator is added by hand because the directory path from getAbsolutePath has no
        // trailing slash.
        return "file://" + directoryPath + File.separator + fileName;
    }

    /**
     * Streams the asset into the file through an 8 KB buffer until read returns -1. Any
     * IOException is logged and rethrown so copyToPictures can return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            for (int len; (len = inputStream.read(buffer)) != -1;) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream is what flushes its last bytes to disk, so a
            // failure while closing is rethrown too.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sets the photo at a position as wallpaper. It tries a system chooser fed with a MediaStore
     * URI first, then a legacy wallpaper activity, and finally writes the asset bytes directly
     * through WallpaperManager.
     */
    private void setWallpaper(int selectedPosition) {
        
        if (!wallpaperEnabled) {
            return;
        }

        // The chooser route is used from API 9 upward, or when ActivityFallback says
        // ACTION_ATTACH_DATA is supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityFallback.supportsAttachData()) {
            if (!wallpaperEnabled) {
                return;
            }
            final String photoPath = getPhotoPath(selectedPosition);
            // wallpaperEnabled is true here because of the early return, so the copy is always
            // named "wallpaper".
            Uri photoUri = photoPath != "" ? copyToPictures(selectedPosition, wallpaperEnabled) : null;
            if (photoUri == null) {
                return;
            }

            // we may need to add the image to the MediaStore.Images database
            final File file = new File(photoUri.getPath());
            final String filePath = file.getAbsolutePath();

            final Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.ImageColumns._ID },
                    MediaStore.Images.ImageColumns.DATA + "=? ",
                    new String[] { filePath }, null);

            // Reuses the found row; for example, id 42 becomes EXTERNAL_CONTENT_URI with "/42"
            // appended.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues value = new ContentValues();
                value.put(MediaStore.Images.ImageColumns.DATA, filePath);
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
            } else {
                photoUri = null;
            }
            if (cursor != null) {
                cursor.close();
            }

            // use attach data with the public URI to set the wallpaper
            if (photoUri != null) {
                // The chooser lets the user pick which app applies the image. The grant flags give
                // the chosen app access to the content URI.
                final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(photoUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                final Intent chooserIntent = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                // NEW_TASK is added to the chooser so it starts in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(chooserIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // do we need to start traditional wallpaper setActivity?
                    if (ActivityFallback.useWallpaperActivity()) {
                        ActivityFallback.startWallpaperActivity(this);
                        return;
                    }

                    try {
                        if (photoPath != "") {
                            try {
                                // The flag is raised before setStream, because setStream makes the
                                // system send ACTION_WALLPAPER_CHANGED, which the receiver turns
                                // into a success toast.
                                wallpaperSetPending = true;
                                final InputStream stream = getResources().getAssets().open(photoPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(stream);
                                } finally {
                                    stream.close();
                                }
                            } catch (IOException e1) {
                                wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException e1) { }
                }
            }
        } else if (wallpaperEnabled) {
            final String photoPath = getPhotoPath(selectedPosition);
            if (photoPath != "") {
                try {
                    wallpaperSetPending = true;
                    final InputStream stream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Launches the content activity for the photo image that was clicked on.
     */
    @Override
    public final void onPhotoClick(int position) {
    // Opens the detail activity by class name and passes the tapped position as "index_position".
    // CLEAR_TOP reuses an existing instance of that activity in the stack. If the class cannot be
    // found, the tap does nothing.
    try {
        Class contentViewClass = Class.forName("com.eltelix.cutecatbgwall.Gallery182709_Content");
        Intent contentIntent = new Intent(this, contentViewClass);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent.putExtra("index_position", position);
        IntentLauncher.start(this, contentIntent);
    } catch (ClassNotFoundException ignored) {
    }
}

    /**
     * Marks this activity as part of a multi-activity app rather than a standalone screen.
     */
    @Override
    protected final boolean isStandalone() { return false; }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery182709_activity_title);
    }

    @Override
    protected final boolean checkActivityHelper() {
        // "none" is passed to the shared helper as the check argument.
        return activityHelper.check(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // The layout must contain the recycler (id recycler) and the ad container (id
        // contentAdLayout) that onCreate and loadAds look up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position and the group id selects the action (1
        // wallpaper, 3 share), matching onCreateContextMenu below.
        final int position = item.getItemId();

        // only items that belong to a photo are handled here
        if (position != RecyclerView.NO_POSITION) {
            // Group 1 is the wallpaper action and group 3 the share action. Every handled branch
            // consumes the event by returning true.
            switch (item.getGroupId()) {
                case 1: // wallpaper
                    if (wallpaperEnabled) {
                        // The value 2 matches the case handled in onRequestPermissionsResult.
                        this.requestCode = 2;
                        this.selectedPosition = position;

                        // do we already have write access to external storage?
                        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Without write permission, the wallpaper is set later from
                        // onRequestPermissionsResult instead of here.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // should we show a rationale?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener requestPermissionListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        // The dialog reads the requestCode field, which was
                                                        // set to 2 above, so both request paths report back
                                                        // under the same code.
                                                        ActivityCompat.requestPermissions(Gallery182709.this, new String[]
                                                                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                                        break;
                                                    case DialogInterface.BUTTON_NEUTRAL:
                                                    default:
                                                        break;
                                                }
                                            }
                                        };
                                // Choosing cancel closes the dialog without requesting permission,
                                // so no wallpaper is set.
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, requestPermissionListener)
                                        .setNeutralButton(android.R.string.cancel, requestPermissionListener)
                                        .create()
                                        .show();
                                return true;
                            }
                            // request permission
                            ActivityCompat.requestPermissions(this, new String[]
                                            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                            return true;
                        }
                        // permission already granted
                        setWallpaper(selectedPosition);
                    }
                    break;
                // onCreateContextMenu adds no items with group 2; the event is still consumed.
                case 2:
                    break;
                case 3: // share
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (shareEnabled) { // build the Intent to share a photo
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            // The MIME type is fixed as image/jpeg for every photo.
                            sendIntent.setType("image/jpeg");
                            final String photoPath = getPhotoPath(position);
                            if (photoPath != "") {
                                Uri shareUri = Uri.parse("content://"
                                        + "com.eltelix.cutecatbgwall"
                                        + ".provider.FileAssetProvider"
                                        + "/" + photoPath);
                                sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                sendIntent = Intent.createChooser(sendIntent,
                                        getString(R.string.share_using));
                            } else {
                                // A blank asset entry leaves nothing to share; the event is then
                                // consumed without starting anything.
                                sendIntent = null;
                            }
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        // Items whose id is NO_POSITION (-1), or any item outside these groups, go to the base
        // activity.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on every create and unregistered in onDestroy. The two calls
        // must stay paired, or the receiver leaks or unregistering throws.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        // The theme is resolved only once per instance.
        if (themeId == -1) {
            // themeId is resolved before setupActivity runs.
            themeId = ThemeResolver.resolve(this);
        }
        setupActivity();
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Columns are sized so that at least three fit across the shorter screen side, then
            // widened to fill the width exactly. Portrait 1080x1920: min(360, 640) = 360, 1080/360
            // = 3 columns of 360. Landscape 1920x1080: width 360, 1920/360 = 5 rounded up to 6
            // because 5 < 5.33, giving columns of 1920/6 = 320.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            if (spanCount < (double) display.getWidth() / columnWidth) {
                spanCount++;
            }
            columnWidth = display.getWidth() / spanCount;
            // Fixed size is declared because item changes never resize the RecyclerView itself.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new Gallery182709.PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                // Spacing is added only for the grid; 4.0F is the gap passed to the decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // The banner is also loaded from loadAds, so both calls point at the same container.
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy still uses this activity's context and matches the
        // registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only code 2, from the wallpaper menu action, is handled here. An empty grantResults
        // array means the request was cancelled, so nothing is set.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(selectedPosition);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies one square thumbnail per entry of the index array and wires each item's click and
     * context menu back to the PhotoClickListener.
     */
    public static final class PhotoAdapter extends
            RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        /**
         * The thumbnail index array, which also sets the item count; full-size paths come from a
         * separate array in getPhotoPath.
         */
        int arrayResId = R.array.Gallery182709_photo_index_files;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener listener;
        Resources resources;
        String[] photoNames;

        public PhotoAdapter(Context context, int size, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(
                    arrayResId);
            thumbnailSize = size;
            listener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // The count is fixed at construction, because the names are read once in the
            // constructor.
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(
                android.support.v7.widget.RecyclerView.ViewHolder viewHolder,
                int position) {
            // The cast relies on onCreateViewHolder producing only PhotoViewHolder instances.
            Gallery182709.PhotoAdapter.PhotoViewHolder h = (Gallery182709.PhotoAdapter.PhotoViewHolder) viewHolder;
            if (h != null && h.thumbnail != null) {
                // Uses the same asset folder prefix as getPhotoPath, but with names from the
                // thumbnail array.
                final String photoName
                        = "Gallery182709/gallery_883065_594300_182709/" + photoNames[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(
                        h.thumbnail, photoName);
                // The tag records which asset this recycled view is waiting for. On a cache hit
                // the drawable is applied at once and the tag is cleared.
                h.thumbnail.setTag(photoName);
                // Only a non-null drawable from the loader is applied here.
                final BitmapDrawable cachedDrawable = imageLoader.getDrawable(
                        photoName, imageLoadTask);
                if (cachedDrawable != null) {
                    h.thumbnail.setImageDrawable(cachedDrawable);
                    h.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {
            // Passing the parent with attachToRoot false lets the item's layout params come from
            // the RecyclerView while leaving attachment to it.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new Gallery182709.PhotoAdapter.PhotoViewHolder(
                    v, thumbnailSize, listener);
        }

        /**
         * Holds one thumbnail view and acts as both its click listener and its context menu
         * builder.
         */
        public static final class PhotoViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener listener;
            ImageView thumbnail = null;
            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu is registered only when at least one action is enabled, so a
                // long press offers nothing otherwise.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail into a square of the computed column width.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while a layout is pending; the
                    // value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view,
                                                  ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The adapter position becomes the menu item id, which onContextItemSelected reads
                // back as the photo index.
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * A non-static inner class, so it can read and clear the activity's wallpaperSetPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Any wallpaper change is reported while the flag is up, even if the change did not
            // come from this activity.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
