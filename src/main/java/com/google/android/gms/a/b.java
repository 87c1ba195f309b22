/*
 * Binder base class that registers itself under the IObjectWrapper descriptor. The static a
 * converts an IBinder into an e: it uses the local object when that object is already an e, and
 * otherwise wraps the binder in c.
 */
package com.google.android.gms.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class b extends Binder
        implements e {
    public b() {
        attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
    }

    /**
     * A null binder gives null, and a local interface that is not an e falls back to a c wrapper.
     */
    public static e a(IBinder binder) {
        e wrapper;
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
        if ((localInterface == null) || (!(localInterface instanceof e)))
            wrapper = new c(binder);
        else
            wrapper = (e) localInterface;
        return wrapper;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Code 1598968902 writes the descriptor into the reply; that case has no break, so it
        // leaves the switch and returns true. Every other code goes to Binder.onTransact.
        switch (code) {
            default:
                return super.onTransact(code, data, reply, flags);
            case 1598968902:
                reply.writeString("com.google.android.gms.dynamic.IObjectWrapper");
        }

        return true;
    }
}
