// Stand-in for the Google Mobile Ads SDK's AdRequest (no registry serves the SDK): a request
// carries nothing, as there is no ad server to send it to.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        /** Builds the request. */
        public AdRequest ˊ() {
            return new AdRequest();
        }
    }
}
