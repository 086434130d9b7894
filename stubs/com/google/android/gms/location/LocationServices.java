// Stand-in for Play services' location settings check (Google Play services can't run here).
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {
    /**
     * Both overloads ignore their argument and return a new client each call.
     */
    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient();
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient();
    }
}
