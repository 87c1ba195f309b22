package com.dalsatro.jigsaroid.bill;

/**
 * The task ResponseDispatcher.postResult posts to its handler, carrying one result.
 */
final class ResultTask implements Runnable {
    private final ResponseDispatcher dispatcher;
    private final PurchaseDetails purchase;
    private final String orderId;
    private final long purchaseTime;
    private final String purchaseToken;

    ResultTask(ResponseDispatcher dispatcher, PurchaseDetails purchase, String orderId,
            long purchaseTime, String purchaseToken) {
        this.dispatcher = dispatcher;
        this.purchase = purchase;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void run() {
        // ResponseDispatcher declares no method that takes a result, so there is nothing to hand
        // the values to.
    }
}
