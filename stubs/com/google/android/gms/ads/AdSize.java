// Stand-in for the Google Mobile Ads SDK's ad size: a name for a banner's size.
package com.google.android.gms.ads;

/**
 * Has no width or height, unlike the SDK's 300x250 size.
 */
public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
