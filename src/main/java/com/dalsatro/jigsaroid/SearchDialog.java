package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryEntry;

/**
 * One list dialog for three modes: 1 tags, 2 search history per gallery, 3 queries. The caller
 * sets mode and galleryType before showing it.
 */
final class SearchDialog extends Dialog
  implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener
{
  EditText editText;
  int galleryType;
  int mode;
  private TextView infoText;
  private MainActivity mainActivity;
  private ListView listView;
  private ArrayAdapter adapter;
  private String initialText;

  protected SearchDialog(MainActivity paramMainActivity, Context paramContext)
  {
    super(paramContext);
    this.mainActivity = paramMainActivity;
    // 3 keeps the soft keyboard hidden when the dialog opens.
    getWindow().setSoftInputMode(3);
    this.adapter = new ArrayAdapter(paramMainActivity.getApplicationContext(), android.R.layout.simple_list_item_1);
  }

  public final void setInitialText(String paramString)
  {
    this.initialText = paramString;
  }

  /**
   * Replaces the whole list; an empty array leaves it empty.
   */
  public final void setItems(String[] paramArrayOfString)
  {
    this.adapter.clear();
    int i = paramArrayOfString.length;
    for (int j = 0; j < i; j++)
      this.adapter.add(paramArrayOfString[j]);
    this.adapter.notifyDataSetInvalidated();
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.mainActivity.applyInputText();
  }

  @Override
  public final void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.editText:
      // Below API 14 a tap selects all text so a new entry replaces the old one.
      if (Build.VERSION.SDK_INT < 14)
        this.editText.selectAll();
      break;
    default:
      break;
    }
  }

  @Override
  protected final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.list_select_dialog);
    this.listView = ((ListView)findViewById(R.id.listView));
    this.listView.setOnItemClickListener(this);
    this.listView.setAdapter(this.adapter);
    this.editText = ((EditText)findViewById(R.id.editText));
    this.infoText = ((TextView)findViewById(R.id.infoText));
    this.editText.setOnClickListener(this);
    this.editText.setOnEditorActionListener(this);
    setOnCancelListener(this);
  }

  @Override
  public final boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    // 2 is the Go action: hide the keyboard, notify the main activity and close. Returning false
    // keeps default handling.
    if (paramInt == 2)
    {
      ((InputMethodManager)this.mainActivity.getSystemService("input_method")).hideSoftInputFromWindow(paramTextView.getWindowToken(), 0);
      this.mainActivity.applyInputText();
      dismiss();
    }
    return false;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Modes 1 and 3 take the tapped adapter text; mode 2 indexes the gallery's own history list,
    // so list positions must match that list's order.
    if (this.mode == 1)
      this.editText.setText((CharSequence)this.adapter.getItem(paramInt));
    else if (this.mode == 2)
    {
      // Only gallery types 6, 10 and 13 have a history; other types leave the text unchanged.
      if (this.galleryType == 6)
      {
        SearchHistoryEntry localSearchHistoryEntry3 = (SearchHistoryEntry)this.mainActivity.picasaDialog.entries.get(paramInt);
        this.editText.setText(localSearchHistoryEntry3.query);
      }
      else if (this.galleryType == 10)
      {
        SearchHistoryEntry localSearchHistoryEntry2 = (SearchHistoryEntry)this.mainActivity.flickrDialog.entries.get(paramInt);
        this.editText.setText(localSearchHistoryEntry2.query);
      }
      else if (this.galleryType == 13)
      {
        SearchHistoryEntry localSearchHistoryEntry1 = (SearchHistoryEntry)this.mainActivity.deviantArtDialog.entries.get(paramInt);
        this.editText.setText(localSearchHistoryEntry1.query);
      }
    }
    else if (this.mode == 3)
      this.editText.setText((CharSequence)this.adapter.getItem(paramInt));
    // Every tap notifies the main activity and closes, even when no text was set.
    this.mainActivity.applyInputText();
    dismiss();
  }

  @Override
  protected final void onStart()
  {
    super.onStart();
    if (this.mode == 1)
    {
      setTitle(R.string.tag_dialog_title);
      this.infoText.setText(R.string.tag_dialog_info);
      this.editText.setVisibility(0);
    }
    else if (this.mode == 2)
    {
      setTitle(R.string.author_dialot_title);
      this.infoText.setText(R.string.author_dialog_info);
      this.editText.setVisibility(0);
    }
    else if (this.mode == 3)
    {
      setTitle(R.string.query_dialog_title);
      this.infoText.setText(R.string.query_dialog_info);
      // Mode 3 hides the field, so only the list is used.
      this.editText.setVisibility(8);
    }
    // Runs on every show, resetting the field to initialText; null gives an empty field.
    this.editText.setText(this.initialText);
  }
}
