package com.eltelix.cutecatbgwall;

public final class FeatureFlags {
    /** Setting the wallpaper is on in this app. */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
