/*
 * STAND-IN, test source root only (not part of the app): plays the store's in-app billing service
 * when the app runs under Robolectric. It speaks the app's Bundle protocol (keys in
 * BillingService2) through MarketBillingStub: billing is supported, nothing is owned, and a
 * purchase request hands out a purchase-screen Intent. An item counts as bought only after a
 * test's own recordPurchase call; the stand-in never reports a purchase by itself.
 */
package com.dalsatro.jigsaroid.stubs;

import static com.dalsatro.jigsaroid.billing.BillingService2.BILLING_REQUEST;
import static com.dalsatro.jigsaroid.billing.BillingService2.CHECK_BILLING_SUPPORTED;
import static com.dalsatro.jigsaroid.billing.BillingService2.DEVELOPER_PAYLOAD;
import static com.dalsatro.jigsaroid.billing.BillingService2.GET_PURCHASES;
import static com.dalsatro.jigsaroid.billing.BillingService2.ITEM_ID;
import static com.dalsatro.jigsaroid.billing.BillingService2.PURCHASES;
import static com.dalsatro.jigsaroid.billing.BillingService2.PURCHASE_INTENT;
import static com.dalsatro.jigsaroid.billing.BillingService2.PURCHASE_STATE;
import static com.dalsatro.jigsaroid.billing.BillingService2.REQUEST_PURCHASE;
import static com.dalsatro.jigsaroid.billing.BillingService2.RESPONSE_CODE;
import static com.dalsatro.jigsaroid.billing.BillingService2.STORE_PACKAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.billing.MarketBillingStub;
import com.dalsatro.jigsaroid.billing.BillingService2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreStandIn extends Service {
    // Action of the purchase screen handed out; nothing runs it, the test answers it with a result.
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    // Owned items: sku -> developer payload. Filled only by recordPurchase.
    private static final Map<String, String> owned = new LinkedHashMap<String, String>();

    @Override
    public IBinder onBind(Intent intent) {
        return new StoreBinder();
    }

    /** Makes the app's bindService for the store reach this stand-in's binder. */
    public static void register(Application application) {
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingService2.BIND_ACTION).setPackage(STORE_PACKAGE),
                new ComponentName(STORE_PACKAGE, StoreStandIn.class.getName()),
                new StoreBinder());
    }

    /**
     * The test's own call: records the item as bought with this payload (from the purchase
     * Intent's extras) and returns the result data the purchase screen gives back.
     */
    public static synchronized Intent recordPurchase(String sku, String payload) {
        owned.put(sku, payload);
        return new Intent().putExtra(RESPONSE_CODE, 0).putExtras(purchase(sku, payload));
    }

    /** Forgets every recorded purchase. */
    public static synchronized void clear() {
        owned.clear();
    }

    private static Bundle purchase(String sku, String payload) {
        Bundle item = new Bundle();
        item.putString(ITEM_ID, sku);
        item.putInt(PURCHASE_STATE, 0);
        item.putString(DEVELOPER_PAYLOAD, payload);
        return item;
    }

    static final class StoreBinder extends MarketBillingStub {
        @Override
        public IBinder asBinder() {
            return this;
        }

        // The store runs in its own process: the app reaches it through its proxy and a binder
        // transact, as on a device.
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        public Bundle request(Bundle request) {
            synchronized (StoreStandIn.class) {
                Bundle response = new Bundle();
                String type = request == null ? null : request.getString(BILLING_REQUEST);
                if (CHECK_BILLING_SUPPORTED.equals(type)) {
                    response.putInt(RESPONSE_CODE, 0);
                } else if (GET_PURCHASES.equals(type)) {
                    ArrayList<Bundle> items = new ArrayList<Bundle>();
                    for (Map.Entry<String, String> e : owned.entrySet())
                        items.add(purchase(e.getKey(), e.getValue()));
                    response.putInt(RESPONSE_CODE, 0);
                    response.putParcelableArrayList(PURCHASES, items);
                } else if (REQUEST_PURCHASE.equals(type)) {
                    String sku = request.getString(ITEM_ID);
                    if (owned.containsKey(sku)) {
                        response.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
                    } else {
                        response.putInt(RESPONSE_CODE, 0);
                        response.putParcelable(PURCHASE_INTENT, new Intent(PURCHASE_ACTION)
                                .setPackage(STORE_PACKAGE)
                                .putExtra(ITEM_ID, sku)
                                .putExtra(DEVELOPER_PAYLOAD, request.getString(DEVELOPER_PAYLOAD)));
                    }
                } else {
                    response.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
                }
                return response;
            }
        }
    }
}
