// Stand-in for Play services' location settings check (Google Play services can't run here).
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient();
    }
}
