// Stand-in for Play services' location settings check (Google Play services can't run here).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;
    /**
     * Only stored; nothing here ever reads the priority.
     */
    private int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
