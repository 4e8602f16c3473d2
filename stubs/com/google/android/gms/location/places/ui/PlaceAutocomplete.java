// Stand-in for Google Play services' place search screen, which is part of the Google Play services
// app. IntentBuilder builds the Intent that opens it; the result Intent carries the chosen place in
// the extras EXTRA_NAME (CharSequence) and EXTRA_LAT_LNG (LatLng), or, with RESULT_ERROR, a Status
// in EXTRA_STATUS.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;
    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_LAT_LNG = "latLng";
    public static final String EXTRA_STATUS = "status";

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws here; the SDK throws when Google Play services is missing or needs
            // repair.
            return new Intent(ACTION).putExtra(EXTRA_MODE, mode);
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getCharSequenceExtra(EXTRA_NAME), intent.getParcelableExtra(EXTRA_LAT_LNG));
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }
}
