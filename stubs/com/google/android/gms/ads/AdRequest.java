// Stand-in for the Google Mobile Ads SDK's ad request; it carries nothing, as there is no ad server.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code reported when a load has no ad unit id. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
