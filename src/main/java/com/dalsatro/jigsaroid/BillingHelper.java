/*
 * Tracks whether the product whose SKU is decoded from skuPart has been bought, and keeps that
 * state in memory, in AppInstance and in private preferences. setup() builds a BillingService2
 * from the decoded key parts and registers a SetupListener. On success that listener queries the
 * inventory, which ends in onQueryInventoryFinished; launchPurchase() starts a purchase whose
 * result arrives in onPurchaseFinished. Both callbacks derive a PayState, persist it through
 * savePayState and refresh the activity's purchase views. checkPurchaseState() restores the
 * persisted state, and setup() must run before launchPurchase().
 */
package com.dalsatro.jigsaroid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.bill.PayState;
import com.dalsatro.jigsaroid.billing.BillingService2;
import com.dalsatro.jigsaroid.billing.Inventory;
import com.dalsatro.jigsaroid.billing.InventoryListener;
import com.dalsatro.jigsaroid.billing.KeyUtil;
import com.dalsatro.jigsaroid.billing.Purchase;
import com.dalsatro.jigsaroid.billing.PurchaseListener;

import java.util.HashMap;
import java.util.UUID;

public final class BillingHelper
  implements PurchaseListener, InventoryListener
{
  /**
   * Decoded with KeyUtil.decodeCodes in the constructor to name the preferences file stored under
   * prefKeys key 0.
   */
  private static final int[] keyBytes = { 118, 120, 102, 120, 123, 125, 121, 105, 123, 126, 114, 116 };
  /**
   * Null until setup() runs; both billing callbacks do nothing while it is null, and
   * launchPurchase() needs it set.
   */
  BillingService2 service;
  Context context;
  MainActivity activity;
  /**
   * Decoded with blockSize and joined in the order J, D, C, H, I, E, F, G in setup(); any
   * change to a part or the order changes the result.
   */
  String partC = "SE0KDxAvPR49PDApEwcnESg8DDM7ERpNHTlQDzM1Mws9Gw4qCRIXSU84GS45NRAOKA==";
  String partD = "HBU5CDgNRgkmHjNLPgUpK1QHFBwtOSotPSsMOzYvFE0sFDAxM1AKSTYGKCkFHisRMg==";
  String partE = "FAcVDlAPCS9GDRUcFSwbRjIOFC4ZNR0GPAkOK0kqPScYRykTJhssBzNIOgoxThgeLQ==";
  String partF = "Sz4rCh4dLQ4VCT4nFTkaNxgoJy0OHR0LHiswNA08JkoVLgY9TDRPSC89NkgrNh0bRw==";
  String partG = "OzklMB0uNjs+Lj49PBsHOEgzPikGGxwQR0gQETMXKUYJEBU0ChIKDwwWGh1GNjdOKQ==";
  String partH = "MDYZKgcIGUgdBzEzMywHHR4WMC06LDRLBTgyNQwsJ0kMGk4KSDYRPhYxGEg9PS1NHg==";
  String partI = "BRgvDhAFBjoJDTMSTTEmBiZQHREnBRkTNVQ2JVQSHTYdSgo6DQtUNlA9BTdJSxktCg==";
  String partJ = "GDQ8Pi46Pg4pNRJGMjY2PTYVPjE9GBQOFxQWOEYITz0+Ljo5Pj4wPD4uRz4yNjY9PA==";

  int blockSize = 12;
  /**
   * Decoded with skuLength each time the SKU is needed: for the inventory lookup, the purchase
   * launch and the result check.
   */
  private String skuPart = "DRAWG1EKERMQHBQUGgZRThwQElEZFhwUExoNEB0QC1EVFhgMHg==";
  private int skuLength = 16;
  /**
   * Payload of the last started purchase; after a restart it is null until onPurchaseFinished
   * reloads it from preference key 1.
   */
  private String pendingRequestId;
  /**
   * Key 0 names the preferences file, 1 the pending request id, 2 the random id behind the stored
   * token, and 3 that token or the marker "yet".
   */
  HashMap prefKeys;

  /**
   * Starts at NONE; checkPurchaseState() and the billing callbacks replace it, and SetupListener
   * sets NOT_SUPPORT when setup fails.
   */
  PayState payState = PayState.PAYSTATE_NONE;

  public BillingHelper(MainActivity paramMainActivity)
  {
    this.context = paramMainActivity.getApplicationContext();
    this.activity = paramMainActivity;
    this.prefKeys = new HashMap();
    this.prefKeys.put(Integer.valueOf(0), KeyUtil.decodeCodes(keyBytes, 3));
    // One-character prefix; each key from 1 to 6 names a preference as that prefix followed by its
    // own digit.
    String str = new String(new int[] { 112 }, 0, 1);
    this.prefKeys.put(Integer.valueOf(1), str + 1);
    this.prefKeys.put(Integer.valueOf(2), str + 2);
    this.prefKeys.put(Integer.valueOf(3), str + 3);
    this.prefKeys.put(Integer.valueOf(4), str + 4);
    this.prefKeys.put(Integer.valueOf(5), str + 5);
    this.prefKeys.put(Integer.valueOf(6), str + 6);
  }

  void consumeOrderedItems()
  {
    this.activity.updatePurchaseViews();
  }

  /**
   * Publishes the state to AppInstance and persists it, but leaves this.payState to the caller.
   * DONE stores a fresh random id under key 2 and the token KeyUtil.createToken derives from it
   * under key 3, so checkPurchaseState() can rebuild and compare them. Any other state writes
   * "yet" under key 3 and leaves key 2 as it was.
   */
  private void savePayState(PayState paramPayState)
  {
    AppInstance.instance.payState = paramPayState;
    SharedPreferences localSharedPreferences = this.context.getSharedPreferences((String)this.prefKeys.get(Integer.valueOf(0)), 0);
    if (paramPayState == PayState.PAYSTATE_DONE)
    {
      String str = UUID.randomUUID().toString();
      localSharedPreferences.edit().putString((String)this.prefKeys.get(Integer.valueOf(3)), KeyUtil.createToken(this.context, str)).putString((String)this.prefKeys.get(Integer.valueOf(2)), str).commit();
      return;
    }
    localSharedPreferences.edit().putString((String)this.prefKeys.get(Integer.valueOf(3)), "yet").commit();
  }

  // Restores the pay state kept in the preferences unless billing is unsupported.
  void checkPurchaseState()
  {
    if (this.payState != PayState.PAYSTATE_NOT_SUPPORT)
    {
      SharedPreferences localSharedPreferences = this.context.getSharedPreferences((String)this.prefKeys.get(Integer.valueOf(0)), 0);
      String str1 = localSharedPreferences.getString((String)this.prefKeys.get(Integer.valueOf(3)), null);
      PayState localPayState;
      // No token means nothing was ever saved, so the state is NONE. Otherwise the token is
      // rebuilt from the stored id: a null rebuild gives NOT_SUPPORT, a match gives DONE, and
      // anything else, such as the "yet" marker when it differs from the rebuild, gives YET.
      if (str1 == null)
      {
        localPayState = PayState.PAYSTATE_NONE;
      }
      else
      {
        String str2 = localSharedPreferences.getString((String)this.prefKeys.get(Integer.valueOf(2)), null);
        String str3 = KeyUtil.createToken(this.context, str2);
        if (str3 == null)
          localPayState = PayState.PAYSTATE_NOT_SUPPORT;
        else if (str3.equals(str1))
          localPayState = PayState.PAYSTATE_DONE;
        else
          localPayState = PayState.PAYSTATE_YET;
      }
      this.payState = localPayState;
    }
    // Runs on both paths, so AppInstance also sees a NOT_SUPPORT state that was kept unchanged.
    PayState localPayState2 = this.payState;
    AppInstance.instance.payState = localPayState2;
  }

  // Joins the decoded key parts and starts the billing setup.
  void setup()
  {
    Context localContext = this.context;
    int i = this.blockSize;
    String str = KeyUtil.decodeText(this.partJ, i) + KeyUtil.decodeText(this.partD, i)
        + KeyUtil.decodeText(this.partC, i) + KeyUtil.decodeText(this.partH, i)
        + KeyUtil.decodeText(this.partI, i) + KeyUtil.decodeText(this.partE, i)
        + KeyUtil.decodeText(this.partF, i) + KeyUtil.decodeText(this.partG, i);
    // SetupListener reports back through onSetupFinished, which on result 0 queries the inventory
    // into onQueryInventoryFinished.
    this.service = new BillingService2(localContext, str);
    this.service.startSetup(new SetupListener(this));
  }

  @Override
  public final void onQueryInventoryFinished(int paramInt, Inventory paramInventory)
  {
    // Any other result, or no service, leaves payState as it was, for example the value
    // checkPurchaseState() restored.
    if ((this.service != null) && (paramInt == 0))
    {
      Purchase localPurchase = paramInventory.getPurchase(KeyUtil.decodeText(this.skuPart, this.skuLength));
      PayState localPayState;
      // Purchase state 0 counts as owned; a missing purchase or any other state gives YET.
      if ((localPurchase != null) && (localPurchase.getPurchaseState() == 0))
        localPayState = PayState.PAYSTATE_DONE;
      else
        localPayState = PayState.PAYSTATE_YET;
      // Saving only on a change keeps an existing DONE token instead of writing a new random id
      // each time the inventory confirms the purchase.
      if (this.payState != localPayState)
        savePayState(localPayState);
      this.payState = localPayState;
      this.activity.updatePurchaseViews();
    }
  }

  @Override
  public final void onPurchaseFinished(int paramInt, Purchase paramPurchase)
  {
    // Reset first, so the -1005 result and a success for another SKU end as NONE with no toast,
    // and are still saved below as "yet".
    this.payState = PayState.PAYSTATE_NONE;
    if (this.service != null)
    {
      int i;
      // 7: the item is already owned
      if (paramInt == 7)
      {
        i = R.string.msg_failed_to_purchase_already_owned;
        this.payState = PayState.PAYSTATE_YET;
      }
      else if (paramInt == -1005)
      {
        i = 0;
      }
      else if (paramInt != 0)
      {
        this.payState = PayState.PAYSTATE_YET;
        i = R.string.msg_failed_to_purchase;
      }
      else
      {
        String str2 = paramPurchase.getDeveloperPayload();
        // Reloading from preference key 1 covers a result that arrives after the in-memory id was
        // lost; a payload that differs from it is treated as a failed purchase.
        if (this.pendingRequestId == null)
          this.pendingRequestId = this.context.getSharedPreferences((String)this.prefKeys.get(Integer.valueOf(0)), 0).getString((String)this.prefKeys.get(Integer.valueOf(1)), "");
        if (!this.pendingRequestId.equals(str2))
        {
          this.payState = PayState.PAYSTATE_YET;
          i = R.string.msg_failed_to_purchase;
        }
        else if (paramPurchase.getSku().equals(KeyUtil.decodeText(this.skuPart, this.skuLength)))
        {
          i = R.string.msg_succeed_to_purchase;
          this.payState = PayState.PAYSTATE_DONE;
        }
        else
        {
          i = 0;
        }
      }
      // A message id of 0 means no toast; the state is saved and the views are refreshed on every
      // branch.
      if (i > 0)
        ToastUtils.makeToast(this.context, i, 1).show();
      savePayState(this.payState);
      this.activity.updatePurchaseViews();
    }
  }

  public final void launchPurchase(Activity paramActivity)
  {
    // The random id goes out as payload. It is stored in memory and preferences only if the flow
    // starts, so a result after a restart can still be matched. service must exist, so setup()
    // has to run first.
    String str = UUID.randomUUID().toString();
    if (this.service.launchPurchaseFlow(paramActivity, KeyUtil.decodeText(this.skuPart, this.skuLength), this, str))
    {
      this.pendingRequestId = str;
      this.context.getSharedPreferences((String)this.prefKeys.get(Integer.valueOf(0)), 0).edit().putString((String)this.prefKeys.get(Integer.valueOf(1)), str).commit();
    }
  }
}
