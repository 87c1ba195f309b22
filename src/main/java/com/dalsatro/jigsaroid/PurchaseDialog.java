/*
 * A purchase prompt dialog with buy and close buttons. The buy button gets DismissClickListener
 * and the close button gets CancelClickListener, each given this dialog.
 */
package com.dalsatro.jigsaroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public final class PurchaseDialog extends Dialog {
	final MainActivity activity;
	private boolean cancelable;

	public PurchaseDialog(MainActivity activity, Activity ownerActivity) {
		super(ownerActivity);
		this.activity = activity;
		this.cancelable = true;
	}

	@Override
	protected final void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.purchase_dialog);

		this.setTitle(R.string.purchase_dialog_title);

		// The back key can close this dialog as well as the close button.
		setCancelable(true);

		View buyButton = this.findViewById(R.id.buyButton);
		buyButton.setOnClickListener(new DismissClickListener(this));

		View closeButton = this.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new CancelClickListener(this));
	}
}
