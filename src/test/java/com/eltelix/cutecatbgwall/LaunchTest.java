/*
 * Robolectric tests of the gallery's start screen, its thumbnail loading and its tap-to-open path.
 * launch() resolves the launcher activity from the manifest and routes AsyncTask work onto a fresh
 * PausedExecutorService kept in the static background field. It then drains the main looper, so
 * each test decides when thumbnails decode. ShareTest and WallpaperTest reuse launch(), and
 * colourOf and colourOfAsset compare centre pixels to show that a view holds a given asset.
 */
package com.eltelix.cutecatbgwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as its users do: the activity that the manifest's launcher intent resolves to. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Holds the background loads of the latest launch until a test runs them. */
    static PausedExecutorService background;

    /**
     * Each call replaces background, so only the latest launch's loads can be run from it; the
     * launcher activity must be a Gallery182709 or the cast fails.
     */
    static Gallery182709 launch() {
        background = new PausedExecutorService();
        // Set before the activity is built, so the loads that binding the grid starts queue here
        // instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // setPackage limits resolution to this app's own launcher activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        // Naming the resolved component makes the intent explicit, like the one a launcher sends.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        try {
            // Loading the class by the manifest's name keeps the test from hard-coding which
            // activity launches.
            Class<? extends android.app.Activity> activity = Class.forName(launcher.activityInfo.name)
                    .asSubclass(android.app.Activity.class);
            // setup() takes the activity through create, start, resume and visible, so the grid is
            // laid out.
            Gallery182709 gallery = (Gallery182709) Robolectric.buildActivity(activity, main).setup().get();
            // Idling runs work posted to the main thread; background loads stay queued in the
            // paused executor.
            shadowOf(Looper.getMainLooper()).idle();
            return gallery;
        } catch (ClassNotFoundException e) {
            // A manifest name with no matching class fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** The colour at the centre of a drawable that an ImageView shows. */
    static int colourOf(Drawable drawable) {
        // The drawable must be a BitmapDrawable; a null drawable makes this throw.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // For a 100x60 bitmap this samples the pixel at (50, 30).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void startsWithTitleGridAndAdArea() {
        Gallery182709 gallery = launch();
        assertEquals(gallery.getString(R.string.Gallery182709_activity_title), gallery.getTitle().toString());
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // The grid holds three photos.
        assertEquals(3, grid.getAdapter().getItemCount());
        ViewGroup ads = gallery.findViewById(R.id.contentAdLayout);
        assertNotNull(ads);
        // The ad area exists but stays empty, because AdBanner.load adds no view.
        assertEquals(0, ads.getChildCount());
    }

    /** The centre colour of an asset as the platform decodes it. */
    static int colourOfAsset(String name) throws java.io.IOException {
        // Reads the photo straight from the assets, apart from the app's loaders, to get the
        // reference colour.
        java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("Gallery182709/gallery_883065_594300_182709/" + name);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void gridShowsEachThumbnailFromTheBackgroundThenFromTheCache() throws Exception {
        Gallery182709 gallery = launch();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        ImageView first = grid.getChildAt(0).findViewById(R.id.thumbnail);
        // Before the paused loads run, the first cell shows nothing.
        assertNull(first.getDrawable());
        Display display = gallery.getWindowManager().getDefaultDisplay();
        // cap is a third of the shorter display side, and the span count is the width divided by
        // cap, rounded up; for a 480x800 display cap is 160 and (480+159)/160 gives 3 columns.
        int cap = Math.min(display.getWidth() / 3, display.getHeight() / 3);
        assertEquals((display.getWidth() + cap - 1) / cap,
                ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Runs every queued doInBackground; the idle that follows delivers each onPostExecute on
        // the main thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery182709_photo_index_files);
        // Every thumbnail has a laid-out cell, so the loop below can reach each one.
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView cell = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
            // Matching centre colours show that each cell got its own asset, not a neighbour's.
            assertEquals(colourOfAsset(thumbnails[i]), colourOf(cell.getDrawable()));
        }
        // bound again, a cell gets the cached drawable at once, with no load pending
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(2);
        ImageView cell = holder.itemView.findViewById(R.id.thumbnail);
        Drawable cached = cell.getDrawable();
        // Clearing the drawable makes sure the rebind, not the earlier load, puts it back.
        cell.setImageDrawable(null);
        grid.getAdapter().onBindViewHolder(holder, 2);
        assertSame(cached, cell.getDrawable());
        // A cache hit leaves the tag null, so no later task result can match this view.
        assertNull(cell.getTag());
        // runAll returns the number of tasks it ran, and 0 means the rebind queued no load.
        assertTrue(background.runAll() == 0);
    }

    @Test
    public void aLoadForAViewThatNowExpectsAnotherAssetLeavesItAlone() {
        // A local executor is enough here, since the test builds the task directly and needs no
        // launch.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new ImageLoadTask(view, "Gallery182709/gallery_883065_594300_182709/cat_1.jpg").execute();
        // The tag changes after execute but before the background work runs, as when a recycled
        // cell is bound to another photo.
        view.setTag("Gallery182709/gallery_883065_594300_182709/cat_2.jpg");
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The cat_1 drawable is decoded and cached but not shown, because the tag now names cat_2.
        assertNull(view.getDrawable());
    }

    @Test
    public void aTapOpensThatPhoto() throws Exception {
        Gallery182709 gallery = launch();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Tapping the second cell should start the content activity with its position.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery182709_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        String[] photos = gallery.getResources().getStringArray(R.array.Gallery182709_photo_files);
        // Opening positions 1 and then 0 shows that the extra picks the photo, and the last assert
        // makes sure the two photos differ so this check could fail.
        for (int position : new int[] {1, 0}) {
            Gallery182709_Content content = Robolectric.buildActivity(Gallery182709_Content.class,
                    new Intent(opened).putExtra("index_position", position)).setup().get();
            ImageView photo = content.findViewById(R.id.photo);
            assertEquals(colourOfAsset(photos[position]), colourOf(photo.getDrawable()));
        }
        assertNotEquals(colourOfAsset(photos[0]), colourOfAsset(photos[1]));
    }
}
