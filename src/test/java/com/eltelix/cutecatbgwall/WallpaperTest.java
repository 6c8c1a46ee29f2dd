/*
 * Robolectric tests of the set-as-wallpaper menu item. With write permission the app copies the
 * photo into a folder under the public Pictures directory and asks the media scanner to scan it.
 * It then offers an ACTION_ATTACH_DATA chooser on a MediaStore URI, reusing a row its query finds
 * or else inserting one. Without the permission it requests it, or first shows a rationale dialog,
 * and only a grant goes on. When no activity can take the chooser, WallpaperManager sets the
 * wallpaper directly, and the wallpaper-changed broadcast brings one toast.
 */
package com.eltelix.cutecatbgwall;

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
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The only permission that the wallpaper path requests.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Where the app writes its copies: a named folder inside the public Pictures directory.
     */
    private static File copy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Cute Cat Background -Wallpaper/" + name);
    }

    private static Gallery182709 launchWithPermission() {
        Gallery182709 gallery = LaunchTest.launch();
        // Granting after launch is enough, because the permission is checked when the menu item is
        // picked.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        return gallery;
    }

    /**
     * The asset bytes of the photo at that grid position, to compare with the saved copy.
     */
    private static byte[] photo(Gallery182709 gallery, int position) throws IOException {
        return ShareTest.read(gallery.getAssets().open("Gallery182709/gallery_883065_594300_182709/"
                + gallery.getResources().getStringArray(R.array.Gallery182709_photo_files)[position]));
    }

    @Test
    public void wallpaperCopiesThePhotoAndOpensTheSetAsChooser() throws IOException {
        Gallery182709 gallery = launchWithPermission();
        // Picks set-as-wallpaper for the second cell; the menu dialog stays the latest dialog for
        // the checks below.
        ShareTest.pickFromMenu(gallery, 1, 0);
        // the cell's menu: wallpaper (group 1) and share (group 3), each with the cell's position as id
        ListAdapter menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(2, menu.getCount());
        MenuItem wallpaper = (MenuItem) menu.getItem(0), share = (MenuItem) menu.getItem(1);
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), share.getTitle().toString());
        assertEquals(Arrays.asList(1, 1, 1, 3), Arrays.asList(wallpaper.getItemId(), share.getItemId(),
                wallpaper.getGroupId(), share.getGroupId()));
        // The first copy is named wallpaper.jpg and matches the asset byte for byte.
        assertArrayEquals(photo(gallery, 1), ShareTest.read(new FileInputStream(copy("wallpaper.jpg"))));
        // The first broadcast is the scan request, and it names the copy's file path.
        Intent scan = shadowOf(gallery.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy("wallpaper.jpg").getPath(), scan.getData().getPath());
        Intent attach = ShareTest.chosen(gallery, R.string.set_as_chooser_title);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // No row matched, so the URI comes from inserting a MediaStore row whose DATA column is
        // the copy's path, as the first insert shows.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals(copy("wallpaper.jpg").getPath(), shadowOf(gallery.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));

        // Picking again while wallpaper.jpg exists writes wallpaper1.jpg instead of overwriting
        // it.
        ShareTest.pickFromMenu(gallery, 1, 0);
        assertTrue(copy("wallpaper1.jpg").exists());
    }

    @Test
    public void aCopyAlreadyInMediaStoreIsOfferedByItsIdAndTheQueryIsClosed() {
        Gallery182709 gallery = launchWithPermission();
        // Any query on the external images table returns this one row, with _ID 7.
        RoboCursor found = new RoboCursor();
        found.setColumnNames(Arrays.asList(MediaStore.Images.ImageColumns._ID));
        found.setResults(new Object[][] {{7}});
        shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, found);
        ShareTest.pickFromMenu(gallery, 1, 0);
        // The found id is appended to the table URI, so the chooser gets .../7 and no insert
        // happens.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7",
                ShareTest.chosen(gallery, R.string.set_as_chooser_title).getData().toString());
        assertTrue(shadowOf(gallery.getContentResolver()).getInsertStatements().isEmpty());
        // The app must close the cursor it queried.
        assertTrue(found.isClosed());
    }

    @Test
    public void withoutPermissionItAsksAndOnlyAGrantGoesOn() {
        Gallery182709 gallery = LaunchTest.launch();
        // Without a grant, picking set-as-wallpaper on position 2 requests WRITE with request code
        // 2; the rationale test gets the same code from position 0, so the code does not follow
        // the position.
        ShareTest.pickFromMenu(gallery, 2, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // the system's permission request is all that starts
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
        // Nothing else started: no chooser and no copy.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(copy("wallpaper.jpg").exists());

        // A denial and an empty result, as when the request is cancelled, both leave no copy and
        // start nothing.
        gallery.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertFalse(copy("wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Only the grant writes the copy and opens the chooser.
        gallery.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(copy("wallpaper.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void theRationaleDialogAsksOnlyFromItsPositiveButton() {
        Gallery182709 gallery = LaunchTest.launch();
        // Makes the app show its rationale dialog before it asks.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // The neutral button is pressed first and must not request; the positive button is pressed
        // second.
        for (int button : new int[] {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
            ShareTest.pickFromMenu(gallery, 0, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(gallery.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Checked on each pass, so showing the dialog never requests before a button is
            // pressed.
            assertNull(shadowOf(gallery).getLastRequestedPermission());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the positive button led to a request, with code 2, and no copy exists because
        // nothing was granted.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertFalse(copy("wallpaper.jpg").exists());
    }

    @Test
    public void withNoChooserWallpaperManagerSetsItAndTheChangeShowsOneToast() throws IOException {
        Gallery182709 gallery = launchWithPermission();
        // checkActivities(true) makes startActivity throw for intents that no activity resolves,
        // so the chooser cannot start.
        shadowOf(gallery.getApplication()).checkActivities(true);
        ShareTest.pickFromMenu(gallery, 1, 0);
        // The wallpaper was set at once through WallpaperManager, but no toast has shown yet.
        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(0, ShadowToast.shownToastCount());
        // The toast waits for the system's wallpaper-changed broadcast, delivered once the main
        // looper idles.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second broadcast adds no toast, so one change shows exactly one.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
