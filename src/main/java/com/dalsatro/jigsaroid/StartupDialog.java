package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

final class StartupDialog extends Dialog
  implements DialogInterface.OnDismissListener
{
  CheckBox neverShowCheckBox;
  final MainActivity mainActivity;

  public StartupDialog(MainActivity paramMainActivity, Context paramContext)
  {
    super(paramContext);
    this.mainActivity = paramMainActivity;
    // No title; requested before setContentView as required.
    requestWindowFeature(1);
    setContentView(R.layout.checkbox_dialog);
  }

  @Override
  protected final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.neverShowCheckBox = ((CheckBox)findViewById(R.id.checkBox));
    this.neverShowCheckBox.setText(R.string.never_show_dialog);
    ((TextView)findViewById(R.id.messageText)).setText(R.string.startup_dialog_message);
    findViewById(R.id.okButton).setOnClickListener(new DontShowAgainClickListener(this));
    // 8 hides the cancel button, leaving OK as the only button.
    findViewById(R.id.cancelButton).setVisibility(8);
    setOnDismissListener(this);
  }

  /**
   * Runs on any dismissal, including Back, so default settings are applied however the dialog
   * closes.
   */
  @Override
  public final void onDismiss(DialogInterface paramDialogInterface)
  {
    this.mainActivity.applyDefaultSettingsIfNeeded();
  }
}
