package com.dalsatro.jigsaroid.bill;

/**
 * Thrown when an in-app billing operation fails.
 */
public final class BillingException extends Exception {

    /**
     * Fixed serialization version; change it only if the serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    public BillingException() {
    }

    public BillingException(String message) {
        super(message);
    }
}
