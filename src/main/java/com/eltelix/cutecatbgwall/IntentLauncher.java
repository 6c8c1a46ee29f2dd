/*
 * Starts the given intent from the given context, adding no flags or checks.
 */
package com.eltelix.cutecatbgwall;

import android.content.Context;
import android.content.Intent;

public final class IntentLauncher {
    public static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
