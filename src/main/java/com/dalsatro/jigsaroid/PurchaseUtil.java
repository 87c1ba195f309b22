/*
 * Reports whether the shared pay state in AppInstance is DONE.
 */
package com.dalsatro.jigsaroid;

import com.dalsatro.jigsaroid.bill.PayState;

public final class PurchaseUtil
{
  public static boolean isPurchased()
  {
    return AppInstance.instance.payState == PayState.PAYSTATE_DONE;
  }
}
