/*
 * Robolectric test that sharing from a cell's long-press menu starts an ACTION_SEND chooser. The
 * chooser's stream URI, read back through the app's content resolver, yields exactly the photo
 * asset's bytes. The helpers read, pickFromMenu and chosen are reused by WallpaperTest.
 */
package com.eltelix.cutecatbgwall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Reads the stream to its end in 8 KB chunks and closes it, so the caller hands over the
     * stream.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Each pass copies the n bytes just read; read returns -1 only at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Long-presses the cell at that position and picks the menu item at that index. */
    static void pickFromMenu(Gallery182709 gallery, int position, int item) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // The long press opens the cell's menu as an AlertDialog, which must then be the latest
        // dialog.
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // Item 0 is set-as-wallpaper and item 1 is share, as WallpaperTest checks.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent inside the chooser that the gallery started, once the chooser's title is checked. */
    static Intent chosen(Gallery182709 gallery, int title) {
        // Each call takes the next started activity, so it consumes one started intent.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(gallery.getString(title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The wrapped intent is what the app picked in the chooser would receive.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareServesThePhotoThroughTheAppsProvider() throws IOException {
        Gallery182709 gallery = LaunchTest.launch();
        // Position 1, item 1 shares the second photo.
        pickFromMenu(gallery, 1, 1);
        Intent send = chosen(gallery, R.string.share_using);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String photo = "Gallery182709/gallery_883065_594300_182709/"
                + gallery.getResources().getStringArray(R.array.Gallery182709_photo_files)[1];
        // Byte equality shows that the provider serves the asset unchanged.
        assertArrayEquals(read(gallery.getAssets().open(photo)),
                read(gallery.getContentResolver().openInputStream(stream)));
    }
}
