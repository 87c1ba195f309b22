package com.dalsatro.jigsaroid.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.billing.IMarketBillingService;
import com.billing.MarketBillingStub;

import java.util.ArrayList;

/**
 * The app's billing client. It binds to the store's billing service and talks to it only through
 * IMarketBillingService.request(Bundle). Every listener is called on the UI thread.
 */
public class BillingService2 {
    // The store's billing service is bound by this action in the store's package.
    public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    // The purchase screen is started for result with this request code.
    private static final int REQUEST_CODE = 10001;

    // Request: BILLING_REQUEST names the request; ITEM_ID and DEVELOPER_PAYLOAD go with a purchase.
    public static final String BILLING_REQUEST = "BILLING_REQUEST";
    public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String GET_PURCHASES = "GET_PURCHASES";
    public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    // Response: RESPONSE_CODE always; PURCHASE_INTENT (an Intent) for a purchase; PURCHASES (Bundles
    // of ITEM_ID, PURCHASE_STATE, DEVELOPER_PAYLOAD) for the owned items. The purchase screen's
    // result Intent carries RESPONSE_CODE and the keys of one purchase as extras.
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String PURCHASES = "PURCHASES";
    public static final String PURCHASE_STATE = "PURCHASE_STATE";

    // Codes: the store's own (0 OK, 3 billing unavailable, 7 already owned, ...) are passed on;
    // 3 also when the store cannot be reached, -1002 for a missing or broken reply, -1005 for a
    // cancelled purchase.
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_BAD_RESPONSE = -1002;
    private static final int RESULT_USER_CANCELLED = -1005;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMarketBillingService service;
    private PurchaseListener purchaseListener;

    // The key is taken as the caller passes it; nothing here depends on its value.
    public BillingService2(Context context, String key) {
        this.context = context;
    }

    /**
     * Binds to the store and asks whether billing is supported. A store that cannot be bound, or
     * gives no binder, ends the setup with RESULT_BILLING_UNAVAILABLE.
     */
    public void startSetup(final SetupCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = MarketBillingStub.asInterface(binder);
                finishSetup(callback, responseCode(send(CHECK_BILLING_SUPPORTED, null, null)));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            finishSetup(callback, RESULT_BILLING_UNAVAILABLE);
    }

    public void queryInventory(final InventoryListener listener) {
        Bundle response = send(GET_PURCHASES, null, null);
        final int code = responseCode(response);
        final Inventory inventory = new Inventory();
        ArrayList<Bundle> owned = response.getParcelableArrayList(PURCHASES);
        if (owned != null) {
            for (Bundle item : owned)
                inventory.addPurchase(new Purchase(item));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(code, inventory);
            }
        });
    }

    /**
     * Asks the store for the purchase screen and starts it for result with REQUEST_CODE; returns
     * true once it is started. Otherwise the listener gets the store's code and false is returned.
     */
    public boolean launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener,
            String payload) {
        Bundle response = send(REQUEST_PURCHASE, sku, payload);
        int code = responseCode(response);
        Intent purchaseIntent = response.getParcelable(PURCHASE_INTENT);
        if (code == RESULT_OK && purchaseIntent != null) {
            this.purchaseListener = listener;
            activity.startActivityForResult(purchaseIntent, REQUEST_CODE);
            return true;
        }
        finishPurchase(listener, code == RESULT_OK ? RESULT_BAD_RESPONSE : code, null);
        return false;
    }

    /**
     * Reads the purchase screen's result and ends in the listener given to launchPurchaseFlow.
     * Returns false when the result is not for this flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || this.purchaseListener == null)
            return false;
        int code;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED)
            code = RESULT_USER_CANCELLED;
        else if (data == null)
            code = RESULT_BAD_RESPONSE;
        else {
            code = data.getIntExtra(RESPONSE_CODE, RESULT_BAD_RESPONSE);
            if (code == RESULT_OK)
                purchase = new Purchase(data.getExtras());
        }
        finishPurchase(this.purchaseListener, code, purchase);
        this.purchaseListener = null;
        return true;
    }

    // Sends one request. Without a bound store the reply holds RESULT_BILLING_UNAVAILABLE; a
    // failed call or a null reply gives an empty Bundle, read as RESULT_BAD_RESPONSE.
    private Bundle send(String request, String sku, String payload) {
        Bundle response = null;
        if (service == null) {
            response = new Bundle();
            response.putInt(RESPONSE_CODE, RESULT_BILLING_UNAVAILABLE);
            return response;
        }
        Bundle bundle = new Bundle();
        bundle.putString(BILLING_REQUEST, request);
        bundle.putString(ITEM_ID, sku);
        bundle.putString(DEVELOPER_PAYLOAD, payload);
        try {
            response = service.request(bundle);
        } catch (RemoteException e) {
            // left null: read as RESULT_BAD_RESPONSE
        }
        return response != null ? response : new Bundle();
    }

    private static int responseCode(Bundle response) {
        return response.getInt(RESPONSE_CODE, RESULT_BAD_RESPONSE);
    }

    private void finishSetup(final SetupCallback callback, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSetupFinished(code);
            }
        });
    }

    private void finishPurchase(final PurchaseListener listener, final int code,
            final Purchase purchase) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(code, purchase);
            }
        });
    }
}
