package com.eltelix.cutecatbgwall;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeResolver {
    /** The theme that the manifest gives this context's component, else the application's. */
    public static int resolve(Context context) {
        try {
            return context.getPackageManager().getActivityInfo(
                    new ComponentName(context, context.getClass()), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo().theme;
        }
    }
}
