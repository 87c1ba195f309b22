package com.dalsatro.jigsaroid.bill;

import android.content.Context;

/**
 * Created by AppInstance with the application context, which it keeps.
 */
public final class BillingService {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }
}
