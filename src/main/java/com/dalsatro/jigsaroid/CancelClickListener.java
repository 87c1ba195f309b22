package com.dalsatro.jigsaroid;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
  private PurchaseDialog dialog;

  CancelClickListener(PurchaseDialog paramPurchaseDialog)
  {
    this.dialog = paramPurchaseDialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    // cancel, unlike dismiss, also fires the dialog's cancel listener.
    this.dialog.cancel();
  }
}
