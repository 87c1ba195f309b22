/*
 * Dialog that lets the user pick or type a search value and hands it to MainActivity through
 * applyInputText(). The caller sets mode, galleryType and the initial text and fills the list with
 * setItems(). onStart then picks the title, help text and edit field visibility from mode.
 * Choosing a list item, pressing Go and cancelling all end in applyInputText(); the first two also
 * dismiss the dialog.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryEntry;

final class SearchDialog extends Dialog
  implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener
{
  EditText editText;
  /**
   * Read only in mode 2, where 6, 10 and 13 select whose history entries (picasaDialog,
   * flickrDialog or deviantArtDialog on MainActivity) back the list.
   */
  int galleryType;
  /**
   * 1, 2 or 3 chooses the texts in onStart and how onItemClick fills editText; other values leave
   * the texts unset.
   */
  int mode;
  private TextView infoText;
  private MainActivity mainActivity;
  private ListView listView;
  private ArrayAdapter adapter;
  private String initialText;

  protected SearchDialog(MainActivity mainActivity, Context context)
  {
    super(context);
    this.mainActivity = mainActivity;
    // The soft keyboard stays hidden when the dialog opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // Created here rather than in onCreate, so setItems() works before the dialog is first shown.
    this.adapter = new ArrayAdapter(mainActivity.getApplicationContext(), android.R.layout.simple_list_item_1);
  }

  public final void setInitialText(String text)
  {
    this.initialText = text;
  }

  /**
   * Replaces the list contents and invalidates the data so a bound ListView redraws from the new
   * items.
   */
  public final void setItems(String[] items)
  {
    this.adapter.clear();
    int count = items.length;
    for (int i = 0; i < count; i++)
      this.adapter.add(items[i]);
    this.adapter.notifyDataSetInvalidated();
  }

  /**
   * Cancelling, for example with Back, still applies the current text.
   */
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.mainActivity.applyInputText();
  }

  @Override
  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.editText:
      // Before ICE_CREAM_SANDWICH, a tap on the field selects all of its text so typing replaces
      // it.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        this.editText.selectAll();
      break;
    default:
      break;
    }
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list_select_dialog);
    this.listView = findViewById(R.id.listView);
    this.listView.setOnItemClickListener(this);
    this.listView.setAdapter(this.adapter);
    this.editText = findViewById(R.id.editText);
    this.infoText = findViewById(R.id.infoText);
    this.editText.setOnClickListener(this);
    this.editText.setOnEditorActionListener(this);
    setOnCancelListener(this);
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    // The Go action hides the keyboard, notifies the main activity and closes. Returning false
    // keeps default handling.
    if (actionId == EditorInfo.IME_ACTION_GO)
    {
      ((InputMethodManager)this.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
      this.mainActivity.applyInputText();
      dismiss();
    }
    return false;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Modes 1 and 3 copy the tapped list text. Mode 2 copies the query of the history entry at the
    // same position, so the list order must match that dialog's entries. An unmatched galleryType
    // in mode 2 leaves the text unchanged but still applies it and dismisses.
    if (this.mode == 1)
      this.editText.setText((CharSequence)this.adapter.getItem(position));
    else if (this.mode == 2)
    {
      if (this.galleryType == 6)
      {
        SearchHistoryEntry entry = (SearchHistoryEntry)this.mainActivity.picasaDialog.entries.get(position);
        this.editText.setText(entry.query);
      }
      else if (this.galleryType == 10)
      {
        SearchHistoryEntry entry = (SearchHistoryEntry)this.mainActivity.flickrDialog.entries.get(position);
        this.editText.setText(entry.query);
      }
      else if (this.galleryType == 13)
      {
        SearchHistoryEntry entry = (SearchHistoryEntry)this.mainActivity.deviantArtDialog.entries.get(position);
        this.editText.setText(entry.query);
      }
    }
    else if (this.mode == 3)
      this.editText.setText((CharSequence)this.adapter.getItem(position));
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
      this.editText.setVisibility(View.VISIBLE);
    }
    else if (this.mode == 2)
    {
      setTitle(R.string.author_dialot_title);
      this.infoText.setText(R.string.author_dialog_info);
      this.editText.setVisibility(View.VISIBLE);
    }
    else if (this.mode == 3)
    {
      setTitle(R.string.query_dialog_title);
      this.infoText.setText(R.string.query_dialog_info);
      // With the field hidden, the value can only come from a list tap.
      this.editText.setVisibility(View.GONE);
    }
    // Runs on each start, so text typed before an earlier dismiss is replaced by initialText.
    this.editText.setText(this.initialText);
  }
}
