// Stand-in for the outside ad SDK's banner request builder (not the real SDK): only the members
// the app calls.
package com.google.android.gms.ads;

import com.google.android.gms.ads.a.a.a;

public final class b_2 {
    public b_2() {
    }

    /**
     * Adds network extras. The stand-in loads no ads, so it keeps nothing.
     */
    public b_2 a(a extras) {
        return this;
    }

    /**
     * Builds the request.
     */
    public c_2 a() {
        return new c_2();
    }
}
