/*
 * Drives MainActivity's remove-ads purchase under Robolectric against StoreStandIn and checks the
 * pay state in three places that must agree: the activity's billing helper, AppInstance and
 * PurchaseUtil, along with the buy button and ad layout visibility. Each test calls start first,
 * which may register the store, then buy clicks through PurchaseDialog and captures the purchase
 * intent the activity started for result. answer hands a result back for that intent. Recorded
 * purchases are cleared before and after every test so that no purchase carries into the next, and
 * the main looper is idled after each step so posted work runs before anything is asserted.
 */
package com.dalsatro.jigsaroid;

import static com.dalsatro.jigsaroid.billing.BillingService2.DEVELOPER_PAYLOAD;
import static com.dalsatro.jigsaroid.billing.BillingService2.ITEM_ID;
import static com.dalsatro.jigsaroid.billing.BillingService2.RESPONSE_CODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalsatro.jigsaroid.bill.PayState;
import com.dalsatro.jigsaroid.stubs.StoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "remove ads" purchase and the pay state, from MainActivity through the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Kept so that tests can pause and resume the same activity later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void pastFirstRun() {
        StoreStandIn.clear();
        // Writes the same two keys SaveDataTest sets to keep the main screen free of its startup
        // notice, so only the dialogs a test opens appear.
        RuntimeEnvironment.getApplication().getSharedPreferences("NewPuzzleSetting", 0).edit()
                .putBoolean("showStartupDialog", false).putInt("udpateNoticeVersion", 46).commit();
    }

    @After
    public void forgetPurchases() {
        StoreStandIn.clear();
    }

    /**
     * With store false nothing is registered, and the activity settles in PAYSTATE_NOT_SUPPORT
     * with the buy button gone.
     */
    private void start(boolean store) {
        if (store)
            StoreStandIn.register(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the work posted during setup run, so the state reached after the store has answered
        // is what gets asserted.
        idle();
    }

    private static void idle() {
        // Runs every task currently queued on Robolectric's main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Buy button, then the dialog's buy: the store's purchase screen is started for result. */
    private Intent buy() {
        activity.findViewById(R.id.purchaseButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PurchaseDialog);
        dialog.findViewById(R.id.buyButton).performClick();
        idle();
        // The dialog dismisses itself once buy is pressed.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The returned intent is the key that answer later passes to receiveResult, which matches
        // the result to this request.
        assertEquals(10001, started.requestCode);
        assertEquals(StoreStandIn.PURCHASE_ACTION, started.intent.getAction());
        return started.intent;
    }

    private void answer(Intent purchaseScreen, int resultCode, Intent data) {
        // Delivers the result to the activity's onActivityResult as if the store's purchase screen
        // had finished.
        shadowOf(activity).receiveResult(purchaseScreen, resultCode, data);
        idle();
    }

    /**
     * Checks the three state holders against one expected value; PurchaseUtil.isPurchased must be
     * true only for PAYSTATE_DONE.
     */
    private void assertState(PayState state, int buttonVisibility, int adVisibility) {
        assertEquals(state, activity.billingHelper.payState);
        assertEquals(state, AppInstance.instance.payState);
        assertEquals(state == PayState.PAYSTATE_DONE, PurchaseUtil.isPurchased());
        assertEquals(buttonVisibility, activity.findViewById(R.id.purchaseButton).getVisibility());
        assertEquals(adVisibility, activity.findViewById(R.id.adLayout).getVisibility());
    }

    private void assertToast(int resId) {
        // Exactly one toast must have been shown during the test, and its text must be the given
        // string.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeReportsNotOwned_yetWithBuyButtonAndAds() {
        start(true);
        assertState(PayState.PAYSTATE_YET, View.VISIBLE, View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.admob).getVisibility());
    }

    @Test
    public void noStore_notSupportedHidesBuyButton() {
        start(false);
        assertState(PayState.PAYSTATE_NOT_SUPPORT, View.GONE, View.VISIBLE);
        // NOT_SUPPORT sticks: a later resume does not restore another state.
        controller.pause().resume();
        idle();
        assertState(PayState.PAYSTATE_NOT_SUPPORT, View.GONE, View.VISIBLE);
    }

    @Test
    public void cancelledPurchase_noneWithoutMessage() {
        start(true);
        // A cancel with no data ends in PAYSTATE_NONE rather than YET, and shows no toast.
        answer(buy(), Activity.RESULT_CANCELED, null);
        assertState(PayState.PAYSTATE_NONE, View.VISIBLE, View.VISIBLE);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void alreadyOwned_yetWithItsMessage() {
        start(true);
        // The data carries only a response code, with no purchase, so the state falls back to YET.
        answer(buy(), Activity.RESULT_OK, new Intent().putExtra(RESPONSE_CODE, 7));
        assertState(PayState.PAYSTATE_YET, View.VISIBLE, View.VISIBLE);
        assertToast(R.string.msg_failed_to_purchase_already_owned);
    }

    @Test
    public void otherFailure_yetWithFailedMessage() {
        start(true);
        answer(buy(), Activity.RESULT_OK, new Intent().putExtra(RESPONSE_CODE, 6));
        assertState(PayState.PAYSTATE_YET, View.VISIBLE, View.VISIBLE);
        assertToast(R.string.msg_failed_to_purchase);
    }

    @Test
    public void success_doneHidesAdsAndButton_restoredOnNextResume() {
        start(true);
        Intent purchaseScreen = buy();
        // Records a purchase with exactly the item and payload the activity sent, so the result
        // data matches on both.
        Intent data = StoreStandIn.recordPurchase(purchaseScreen.getStringExtra(ITEM_ID),
                purchaseScreen.getStringExtra(DEVELOPER_PAYLOAD));
        answer(purchaseScreen, Activity.RESULT_OK, data);
        assertState(PayState.PAYSTATE_DONE, View.GONE, View.GONE);
        assertToast(R.string.msg_succeed_to_purchase);

        // The next resume restores DONE from the stored token and leaves the banner paused.
        controller.pause().resume();
        idle();
        assertState(PayState.PAYSTATE_DONE, View.GONE, View.GONE);
        // Reads the banner's state field, which must read "paused" after the resume while the
        // purchase holds.
        assertEquals("paused", ((com.google.android.gms.ads.AdView) activity.findViewById(R.id.admob)).state);
    }

    @Test
    public void purchaseThatDoesNotMatch_isNotDone() {
        start(true);
        Intent purchaseScreen = buy();
        String sku = purchaseScreen.getStringExtra(ITEM_ID);
        // A payload other than the one sent: YET with the failed message.
        answer(purchaseScreen, Activity.RESULT_OK, StoreStandIn.recordPurchase(sku, "other"));
        assertState(PayState.PAYSTATE_YET, View.VISIBLE, View.VISIBLE);
        assertToast(R.string.msg_failed_to_purchase);

        // The payload sent but another item: NONE, no new message.
        StoreStandIn.clear();
        purchaseScreen = buy();
        answer(purchaseScreen, Activity.RESULT_OK, StoreStandIn.recordPurchase("other.item",
                purchaseScreen.getStringExtra(DEVELOPER_PAYLOAD)));
        assertState(PayState.PAYSTATE_NONE, View.VISIBLE, View.VISIBLE);
        // Still one: only the first round's toast, none from this round.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
