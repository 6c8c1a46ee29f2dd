/*
 * Shows one gallery photo by position. The int extra "index_position" (0 when absent) indexes the
 * photo file names array, and the name is joined to the gallery's asset folder. The asset is
 * decoded into a drawable for the photo view. The ad area is filled before the photo loads, and a
 * failed open only prints the stack trace and leaves the view empty.
 */
package com.eltelix.cutecatbgwall;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows the full photo at the grid position given by the extra "index_position". */
public class Gallery182709_Content extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_content_main);
        setTitle(R.string.Gallery182709_activity_title);
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
        int position = getIntent().getIntExtra("index_position", 0);
        String photoPath = "Gallery182709/gallery_883065_594300_182709/"
                + getResources().getStringArray(R.array.Gallery182709_photo_files)[position];
        try {
            InputStream stream = getAssets().open(photoPath);
            try {
                ((ImageView) findViewById(R.id.photo)).setImageDrawable(
                        Drawable.createFromStream(stream, photoPath));
            } finally {
                // Closing in finally releases the asset stream even when decoding throws.
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
