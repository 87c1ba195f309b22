/*
 * Light-themed dialog that shows a bundled HTML help page in a WebView. The constructor picks the
 * page and folder and builds the asset URL. onCreate finds the WebView, and onStart loads the URL,
 * so the page loads again each time the dialog starts.
 */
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
    super(context, android.R.style.Theme_Light);
    setTitle(R.string.menu_help_title);
    setContentView(R.layout.help_dialog);
    Locale locale = context.getResources().getConfiguration().locale;
    String pageName;
    // Page id 1 selects main_help_top.html; any other id falls back to help_top.html.
    if (pageId == 1)
    	pageName = "main_help_top.html";
    else
    	pageName = "help_top.html";
    String helpDir;
    // Only the exact locales ja_JP and ja read from help_ja; every other locale uses help.
    if ((locale.equals(Locale.JAPAN)) || (locale.equals(Locale.JAPANESE)))
    {
    	helpDir = "help_ja";
    }
    else
    {
    	helpDir = "help";
    }
    this.helpUrl = ("file:///android_asset/" + helpDir + "/" + pageName);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.webView = findViewById(R.id.webView);
  }

  @Override
  protected final void onStart()
  {
    super.onStart();
    this.webView.loadUrl(helpUrl);
  }
}
