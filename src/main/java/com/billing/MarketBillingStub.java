package com.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MarketBillingStub extends Binder implements
		IMarketBillingService {

	public MarketBillingStub() {
		// Registers under the descriptor that asInterface and onTransact also use; all three
		// strings must match.
		attachInterface(this,
				"com.android.vending.billing.IMarketBillingService");
	}

	public static IMarketBillingService asInterface(IBinder binder) {
		IMarketBillingService service;
		if (binder == null)
			service = null;
		else {
			IInterface localInterface = binder
					.queryLocalInterface("com.android.vending.billing.IMarketBillingService");
			// Same-process callers get the object directly; other callers go through a proxy over
			// the binder.
			if (localInterface != null
					&& localInterface instanceof IMarketBillingService)
				service = (IMarketBillingService) localInterface;
			else
				service = new MarketBillingProxy(binder);
		}
		return service;
	}

	@Override
	public boolean onTransact(int code, Parcel data,
			Parcel reply, int flags) throws RemoteException {
		boolean handled;
		switch (code) {
		// Transaction 1 is request: an int flag of 0 means a null Bundle, anything else means a
		// parcelled Bundle follows.
		case 1: {
			data.enforceInterface("com.android.vending.billing.IMarketBillingService");
			Bundle requestBundle = null;
			if (data.readInt() != 0)
				requestBundle = Bundle.CREATOR.createFromParcel(data);
			Bundle result = request(requestBundle);
			reply.writeNoException();
			// The reply uses the same layout: 1 followed by the Bundle, or 0 for null.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			handled = true;
			break;
		}
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString("com.android.vending.billing.IMarketBillingService");
			handled = true;
			break;
		default:
			handled = super.onTransact(code, data, reply, flags);
			break;
		}
		return handled;
	}
}
