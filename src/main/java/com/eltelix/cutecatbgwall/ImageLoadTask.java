/*
 * Loads one thumbnail for one ImageView. doInBackground opens and decodes the asset on a worker
 * thread and stores the drawable in ImageLoader's shared cache. onPostExecute then sets it on the
 * main thread only if the view's tag still equals the path, so the caller must tag the view with
 * the path. On an IOException nothing is cached or shown.
 */
package com.eltelix.cutecatbgwall;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Decodes an asset off the main thread into ImageLoader's cache and onto its view. */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            InputStream stream = imageView.getContext().getAssets().open(path);
            try {
                BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(),
                        BitmapFactory.decodeStream(stream));
                // The drawable is cached even if the view has since moved on to another asset, so
                // a later bind of this path finds it without loading.
                ImageLoader.getInstance(imageView.getContext()).put(path, drawable);
                return drawable;
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // a recycled view that now expects another asset keeps what it shows
        if (drawable != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
