package com.dalsatro.jigsaroid.billing;

import java.util.HashMap;

/**
 * The items the store reports as owned, by sku.
 */
public class Inventory {
    private final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    // null when the item is not owned.
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
