package com.dalsatro.jigsaroid.billing;

import android.os.Bundle;

/**
 * One purchase as the store reports it, read from an owned-items entry or the purchase result.
 */
public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;

    Purchase(Bundle data) {
        this.sku = data.getString(BillingService2.ITEM_ID);
        // 0 means purchased; a missing state counts as not purchased.
        this.purchaseState = data.getInt(BillingService2.PURCHASE_STATE, -1);
        this.developerPayload = data.getString(BillingService2.DEVELOPER_PAYLOAD);
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
