package com.dalsatro.jigsaroid.billing;

/**
 * Told on the UI thread how the billing setup ended: 0 supported, any other value a store code.
 */
public interface SetupCallback {
    void onSetupFinished(int result);
}
