package com.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Single binder call: takes a request Bundle and returns a result Bundle; either may be null.
 */
public interface IMarketBillingService extends IInterface {
	Bundle request(Bundle bundle) throws RemoteException;
}
