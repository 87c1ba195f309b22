// Stand-in for the outside ad SDK's banner listener (not the real SDK): only the members the app
// calls.
package com.google.android.gms.ads;

public abstract class f {
    public f() {
    }

    /**
     * Called with the error code when a banner fails to load. Does nothing unless overridden.
     */
    public void a(int errorCode) {
    }
}
