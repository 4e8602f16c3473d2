// Stand-in for Google Play services' location entry point: the real client only talks to the
// Google Play services app, which this app's host here does not have.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
