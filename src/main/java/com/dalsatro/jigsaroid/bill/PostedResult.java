/*
 * Carries one purchase result as a Runnable. The constructor captures the details, order id, time
 * and token, and run() passes them to BillingHandler.dispatcher, dropping the result when no
 * dispatcher is set.
 */
package com.dalsatro.jigsaroid.bill;

/**
 * Forwards a billing result to the current dispatcher, if one is registered.
 */
final class PostedResult implements Runnable {
    private final PurchaseDetails purchase;
    private final long purchaseTime;
    private final String orderId;
    private final String purchaseToken;

    PostedResult(PurchaseDetails purchase, String orderId, long purchaseTime,
            String purchaseToken) {
        this.purchase = purchase;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void run() {
        // The null check and the call happen under one lock, so code that changes the dispatcher
        // under the same lock cannot slip in between them.
        synchronized(BillingHandler.class) {
            if (BillingHandler.dispatcher != null) {
                BillingHandler.dispatcher.postResult(purchase, orderId,
                        purchaseTime, purchaseToken);
            }
        }
    }
}
