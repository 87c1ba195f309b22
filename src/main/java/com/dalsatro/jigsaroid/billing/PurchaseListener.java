package com.dalsatro.jigsaroid.billing;

/**
 * Told on the UI thread how a purchase ended; the purchase is null unless the result is 0.
 */
public interface PurchaseListener {
    void onPurchaseFinished(int result, Purchase purchase);
}
