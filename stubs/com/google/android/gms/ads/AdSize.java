// Stand-in for the Google Mobile Ads SDK's AdSize (no registry serves the SDK): the banner size.
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard banner. */
    public static final AdSize ˋˋ = new AdSize();
}
