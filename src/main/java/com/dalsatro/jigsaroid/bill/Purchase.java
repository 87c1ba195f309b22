/*
 * Plain holder for one in-app purchase: details, order id, product id, signature, purchase time
 * and token, all set by the constructor; every field except the signature is public and writable.
 */
package com.dalsatro.jigsaroid.bill;

/**
 * Represents an in-app billing purchase.
 */
public final class Purchase {
    public PurchaseDetails details;
    public String orderId;
    public String productId;
    private String signature;
    public long purchaseTime;
    public String purchaseToken;

    public Purchase(PurchaseDetails details, String orderId, String productId, String signature,
            long purchaseTime, String purchaseToken) {
        this.details = details;
        this.orderId = orderId;
        this.productId = productId;
        this.signature = signature;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }
}
