/*
 * Callback that receives the adapter position of a tapped photo.
 */
package com.eltelix.cutecatbgwall;

public interface PhotoClickListener {
    void onPhotoClick(int position);
}
