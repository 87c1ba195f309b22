/*
 * Checked exception that carries only a message string.
 */
package com.google.android.gms.a;

public final class a extends Exception {
    public a(String message) {
        super(message);
    }
}
