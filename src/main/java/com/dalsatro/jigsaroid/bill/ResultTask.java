package com.dalsatro.jigsaroid.bill;

/**
 * The task ResponseDispatcher.postResult posts to its handler, carrying one result.
 */
final class ResultTask implements Runnable {
    ResultTask(ResponseDispatcher dispatcher, PurchaseDetails purchase, String orderId,
            long purchaseTime, String purchaseToken) {
    }

    @Override
    public final void run() {
        // ResponseDispatcher declares no method that takes a result, so there is nothing to hand
        // the values to, and nothing keeps them.
    }
}
