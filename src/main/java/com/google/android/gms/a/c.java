/*
 * Holds the IBinder given at construction and returns it from asBinder, adding nothing else.
 */
package com.google.android.gms.a;

import android.os.IBinder;

final class c implements e {
    private IBinder a;

    c(IBinder remote) {
        this.a = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.a;
    }
}
