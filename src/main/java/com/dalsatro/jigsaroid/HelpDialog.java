package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

public final class HelpDialog extends Dialog
{
  private String helpUrl;
  private WebView webView;

  public HelpDialog(Context context, int pageId)
  {
    // Full-screen light theme.
    super(context, android.R.style.Theme_Light);
    setTitle(R.string.menu_help_title);
    setContentView(R.layout.help_dialog);
    Locale localLocale = context.getResources().getConfiguration().locale;
    String str1;
    if (pageId == 1)
    	str1 = "main_help_top.html";
    else
    	str1 = "help_top.html";
    String str2;
    // Locale.JAPAN is ja_JP and Locale.JAPANESE is ja; other Japanese locales get the default
    // help.
    if ((localLocale.equals(Locale.JAPAN)) || (localLocale.equals(Locale.JAPANESE)))
    {
    	str2 = "help_ja";
    }
    else
    {
    	str2 = "help";
    }
    this.helpUrl = ("file:///android_asset/" + str2 + "/" + str1);
  }

  @Override
  protected final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.webView = ((WebView)findViewById(R.id.webView));
  }

  @Override
  protected final void onStart()
  {
    super.onStart();
    // Loaded in onStart, so the page reloads each time the dialog is shown.
    this.webView.loadUrl(helpUrl);
  }
}
