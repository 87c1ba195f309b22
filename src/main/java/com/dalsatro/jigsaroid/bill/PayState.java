package com.dalsatro.jigsaroid.bill;

/**
 * Purchase state of the app's one item: NONE until anything is known, YET not bought, DONE bought,
 * NOT_SUPPORT when the store's billing is unavailable.
 */
public enum PayState {
    PAYSTATE_NONE, PAYSTATE_YET, PAYSTATE_DONE, PAYSTATE_NOT_SUPPORT
}
