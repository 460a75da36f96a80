/*
 * Stand-in for Google Play services' location API (not a copy of it): just the members the app
 * calls. Play services' fused location never answers under Robolectric, so the device's own
 * LocationManager serves the last location. See README, "stubs/".
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
