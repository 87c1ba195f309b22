/*
 * Untitled message dialog with a never-show-again check box and a single OK button. The OK click
 * goes to DontShowAgainClickListener. Every dismissal, whatever caused it, calls
 * applyDefaultSettingsIfNeeded() on MainActivity.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

final class StartupDialog extends Dialog
  implements DialogInterface.OnDismissListener
{
  CheckBox neverShowCheckBox;
  final MainActivity mainActivity;

  public StartupDialog(MainActivity mainActivity, Context context)
  {
    super(context);
    this.mainActivity = mainActivity;
    // Requested before setContentView as required.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Set in the constructor, so the views exist when onCreate looks them up.
    setContentView(R.layout.checkbox_dialog);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.neverShowCheckBox = findViewById(R.id.checkBox);
    this.neverShowCheckBox.setText(R.string.never_show_dialog);
    ((TextView)findViewById(R.id.messageText)).setText(R.string.startup_dialog_message);
    findViewById(R.id.okButton).setOnClickListener(new DontShowAgainClickListener(this));
    // OK is left as the only button.
    findViewById(R.id.cancelButton).setVisibility(View.GONE);
    setOnDismissListener(this);
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    this.mainActivity.applyDefaultSettingsIfNeeded();
  }
}
