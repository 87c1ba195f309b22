package com.dalsatro.jigsaroid.bill;

/**
 * Holds the shared last request id.
 */
public final class RequestIds {
    // -1 until an id has been assigned
    public static long lastRequestId = -1L;
}
