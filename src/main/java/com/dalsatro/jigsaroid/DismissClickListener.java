/*
 * Click handler that dismisses the PurchaseDialog and then calls startPurchase() on that dialog's
 * activity.
 */
package com.dalsatro.jigsaroid;

import android.view.View;

final class DismissClickListener
  implements View.OnClickListener
{
  private PurchaseDialog dialog;

  DismissClickListener(PurchaseDialog purchaseDialog)
  {
    this.dialog = purchaseDialog;
  }

  @Override
  public final void onClick(View view)
  {
    this.dialog.dismiss();
    this.dialog.activity.startPurchase();
  }
}
