/*
 * Dialog with two contact actions. The web button copies a device and app version report to the
 * clipboard, shows a toast and opens the comment URL from resources. The mail button opens a
 * SENDTO intent with the app name as subject and, if the check box is ticked, the same report as
 * body. onCreate wires both buttons to onClick and finds the check box, so onClick relies on
 * onCreate having run.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dalsatro.common.ToastUtils;

public final class ContactDialog extends Dialog
  implements View.OnClickListener
{
  private CheckBox infoCheckBox;
  private Context context;

  public ContactDialog(Context context)
  {
    super(context);
    this.context = context;
  }

  /**
   * Builds the report: three blank lines, a rule, then device name, model, SDK level and app
   * version, each labelled with a string resource, and a closing rule.
   */
  private static String buildDeviceInfo(Context context)
  {
    StringBuffer info = new StringBuffer();
    info.append("\n\n\n").append("============================\n").append(String.format("%s: %s\n", context.getString(R.string.device_name), Build.DEVICE)).append(String.format("%s: %s\n", context.getString(R.string.model_name), Build.MODEL)).append(String.format("%s: %s\n", context.getString(R.string.android_ver), Build.VERSION.SDK)).append(String.format("%s: %s\n", context.getString(R.string.application_version), AppInstance.getAppVersionName())).append("============================\n");
    return info.toString();
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = null;
    switch (view.getId())
    {
    // A click from any other view starts nothing.
    default:
      return;
    case R.id.webButton:
    	copyToClipboard(context, buildDeviceInfo(context));
        ToastUtils.makeToast(context, R.string.copy_info_to_clipboard, Toast.LENGTH_LONG).show();
      String commentUrl = this.context.getString(R.string.app_url_comment);
      intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse(commentUrl));
      // NEW_TASK is needed when the context is not an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      break;
    case R.id.mailButton:
      String mailUri = this.context.getString(R.string.mail_uri);
      intent = new Intent("android.intent.action.SENDTO", Uri.parse(mailUri));
      intent.putExtra("android.intent.extra.SUBJECT", this.context.getString(R.string.app_name));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (this.infoCheckBox.isChecked())
        intent.putExtra("android.intent.extra.TEXT", buildDeviceInfo(this.context));
      break;
    }
    // Starts whichever intent the chosen branch built.
    this.context.startActivity(intent);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact_dialog);
    setTitle(R.string.contact_title);
    findViewById(R.id.webButton).setOnClickListener(this);
    findViewById(R.id.mailButton).setOnClickListener(this);
    // onClick reads this on the mail path, so it must be set before any click.
    this.infoCheckBox = findViewById(R.id.infoCheckBox);
  }

  /**
   * HONEYCOMB and later use the ClipData clipboard API with "AppInfo" as the clip label; older
   * releases use the text-only android.text.ClipboardManager.
   */
  private static void copyToClipboard(Context context, String text) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText("AppInfo", text);
          clipboard.setPrimaryClip(clip);
      } else {
          android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
          clipboard.setText(text);
      }
  }
}
