// Stand-in for the outside ad SDK's banner extras (not the real SDK): only the members the app
// calls.
package com.google.android.gms.ads.a.a;

import android.os.Bundle;

public final class a {
    /**
     * Takes the extras bundle. The stand-in loads no ads, so nothing reads it.
     */
    public a(Bundle extras) {
    }
}
