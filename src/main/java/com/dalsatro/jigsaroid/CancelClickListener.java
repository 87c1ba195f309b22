/*
 * Click handler that cancels the given PurchaseDialog, so the dialog's cancel listener runs if one
 * is set.
 */
package com.dalsatro.jigsaroid;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
  private PurchaseDialog dialog;

  CancelClickListener(PurchaseDialog purchaseDialog)
  {
    this.dialog = purchaseDialog;
  }

  @Override
  public final void onClick(View view)
  {
    this.dialog.cancel();
  }
}
