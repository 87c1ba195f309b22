package com.dalsatro.jigsaroid.billing;

/**
 * Told on the UI thread the result code of an inventory query and the items owned.
 */
public interface InventoryListener {
    void onQueryInventoryFinished(int result, Inventory inventory);
}
