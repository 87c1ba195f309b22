// Stand-in for the outside ad SDK's interstitial (not the real SDK): only the members the app
// calls. A load succeeds at once over no network; showing displays nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The stand-in asks no server, so the unit id is not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads never fail here, so the listener is not kept.
     */
    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /**
     * An ad is shown once; a new load is needed before the next show.
     */
    public void show() {
        loaded = false;
    }
}
