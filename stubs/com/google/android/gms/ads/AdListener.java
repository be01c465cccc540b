// Stand-in for the Google Mobile Ads SDK's AdListener (no registry serves the SDK): the
// callbacks the app overrides, under the SDK's obfuscated names; empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad has loaded. */
    public void ˊ() {
    }

    /** The ad has been closed. */
    public void ˊˊˊ() {
    }
}
