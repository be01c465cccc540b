// Stand-in for the Google Mobile Ads SDK's InterstitialAd (no registry serves the SDK): with no
// ad server, a load succeeds at once and tells the listener; a shown ad is used up and, having
// nothing to display, closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Immediate here; the SDK's load completes later, asynchronously.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) listener.ˊ();
    }

    /** Is loaded. */
    public boolean ˊ() {
        return loaded;
    }

    /** Show. */
    public void ˊˊˊ() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.ˊˊˊ();
    }
}
