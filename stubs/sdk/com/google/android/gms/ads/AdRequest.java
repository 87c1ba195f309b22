// Stand-in for the outside ad SDK's interstitial request (not the real SDK): only the members the
// app calls.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        /**
         * Marks a device as a test device. The stand-in loads no ads, so it keeps nothing.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
