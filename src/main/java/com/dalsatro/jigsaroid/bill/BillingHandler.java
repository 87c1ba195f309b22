package com.dalsatro.jigsaroid.bill;

/**
 * Holds the current dispatcher; PostedResult reads it under this class's lock.
 */
final class BillingHandler {
    static ResponseDispatcher dispatcher;
}
