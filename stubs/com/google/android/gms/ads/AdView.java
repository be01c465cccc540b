// Stand-in for the Google Mobile Ads SDK's banner AdView (no registry serves the SDK): with no
// ad server, a load succeeds at once and tells the listener; it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Immediate here; the SDK's load completes later, asynchronously.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) listener.ˊ();
    }

    /** Resume. */
    public void ˊˊ() {
    }

    /** Pause and destroy. */
    public void ˊˊˊ() {
    }
}
