/*
 * Receives the billing setup result for BillingHelper. Result 0 starts an inventory query, 2 does
 * nothing, and any other result marks billing unsupported in both the helper and AppInstance and
 * refreshes the purchase views.
 */
package com.dalsatro.jigsaroid;

import com.dalsatro.jigsaroid.bill.PayState;
import com.dalsatro.jigsaroid.billing.SetupCallback;

final class SetupListener
  implements SetupCallback
{
  private BillingHelper owner;

  SetupListener(BillingHelper paramBillingHelper)
  {
    this.owner = paramBillingHelper;
  }

  @Override
  public final void onSetupFinished(int result)
  {
    String message = "Setup finished. result:" + result;
    switch (result)
    {
    case 2:
      break;
    default:
      this.owner.payState = PayState.PAYSTATE_NOT_SUPPORT;
      PayState localPayState = this.owner.payState;
      AppInstance.instance.payState = localPayState;
      owner.activity.updatePurchaseViews();
      break;
    case 0:
      if (this.owner.service != null)
        this.owner.service.queryInventory(this.owner);
      break;
    }
  }
}
