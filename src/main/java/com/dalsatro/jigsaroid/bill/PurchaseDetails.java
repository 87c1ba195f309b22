package com.dalsatro.jigsaroid.bill;

/**
 * Passed along with a billing result; no member of it is used.
 */
public final class PurchaseDetails {
}
