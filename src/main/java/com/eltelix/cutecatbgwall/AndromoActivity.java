package com.eltelix.cutecatbgwall;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: a subclass names its layout, title and requirement, and
 * setupActivity() applies them in that order before the ads are loaded.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isStandalone();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract boolean checkActivityHelper();

    protected abstract void setContentLayout();

    public void loadAds() {
    }

    protected void setupActivity() {
        setContentLayout();
        setTitle(getActivityTitle());
        if (!checkActivityHelper()) {
            finish();
            return;
        }
        loadAds();
    }

    public static class ActivityHelper {
        /**
         * Whether the activity may open under the given requirement; "none" asks for nothing.
         */
        public boolean check(Activity activity, String requirement) {
            return "none".equals(requirement);
        }
    }
}
