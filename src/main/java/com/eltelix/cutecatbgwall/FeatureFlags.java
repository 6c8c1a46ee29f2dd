package com.eltelix.cutecatbgwall;

public final class FeatureFlags {
    /** The wallpaper job is on in this app. */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
