// Stand-in for the outside ad SDK's banner request (not the real SDK): only the members the app
// calls.
package com.google.android.gms.ads;

public final class c_2 {
    /**
     * The test device id of the emulator.
     */
    public static String a = AdRequest.DEVICE_ID_EMULATOR;

    c_2() {
    }
}
