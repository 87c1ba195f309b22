package com.dalsatro.jigsaroid;

import android.view.View;

final class DismissClickListener
  implements View.OnClickListener
{
  private PurchaseDialog dialog;

  DismissClickListener(PurchaseDialog paramPurchaseDialog)
  {
    this.dialog = paramPurchaseDialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Closes without firing the cancel listener, then notifies the main activity.
    this.dialog.dismiss();
    this.dialog.activity.startPurchase();
  }
}
