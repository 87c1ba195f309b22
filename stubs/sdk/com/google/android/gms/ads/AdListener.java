// Stand-in for the outside ad SDK's interstitial listener (not the real SDK): only the members
// the app calls.
package com.google.android.gms.ads;

public class AdListener {
    public AdListener() {
    }

    /**
     * Called with the error code when an ad fails to load. Does nothing unless overridden.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
