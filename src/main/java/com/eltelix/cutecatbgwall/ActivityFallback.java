/*
 * Version checks that pick the route to a wallpaper: the attach-data route from Eclair (API 5) on,
 * or the system's set-wallpaper screen on older releases.
 */
package com.eltelix.cutecatbgwall;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** Wallpaper routes for platforms older than WallpaperManager (API 5). */
public final class ActivityFallback {
    public static boolean supportsAttachData() {
        // The two checks are exact complements, so on any release exactly one of them is true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static boolean useWallpaperActivity() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    public static void startWallpaperActivity(Activity activity) {
        // The intent carries no photo, so the system screen opens without one.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
