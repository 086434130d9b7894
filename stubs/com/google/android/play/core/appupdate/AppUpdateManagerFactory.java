// Stand-in for the app store's in-app update API (the store can't run here).
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    /**
     * Ignores the context and returns the shared StoreStandIn.
     */
    public static AppUpdateManager create(Context context) {
        return StoreStandIn.INSTANCE;
    }
}
