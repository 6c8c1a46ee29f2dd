// Stand-in for an API 36 class that Robolectric 4.18.1's WallpaperManager shadow names and SDK 35's android-all lacks.
package android.app.wallpaper;

public final class WallpaperDescription {
}
