// Stand-in for Play services' location settings check (Google Play services can't run here).
package com.google.android.gms.location;

/**
 * Unlike Play services, it has no getLocationSettingsStates.
 */
public class LocationSettingsResponse {
}
