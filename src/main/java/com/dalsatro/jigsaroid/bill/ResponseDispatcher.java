package com.dalsatro.jigsaroid.bill;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

/**
 * Dispatches billing results through a handler.
 */
public abstract class ResponseDispatcher {

    private static final Class[] ARG_TYPES = { IntentSender.class,
        Intent.class, int.class, int.class, int.class };

    private Handler handler;

    /**
     * Posts a task carrying the result to the handler.
     */
    final void postResult(final PurchaseDetails purchase, final String orderId,
            final long purchaseTime, final String purchaseToken) {
        // Runs the result on the handler's thread. handler must already be set, because it is used
        // here without a null check.
        handler.post(new ResultTask(this, purchase, orderId, purchaseTime,
                    purchaseToken));
    }
}
