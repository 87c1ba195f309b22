// Stand-in for the outside ad SDK's ad size (not the real SDK): only the members the app calls.
package com.google.android.gms.ads;

public final class d_2 {
    /**
     * Arguments are width then height. The stand-in shows no ads, so nothing reads them.
     */
    public d_2(int width, int height) {
    }
}
