/*
 * Shows the device's Google accounts in a list, with two extra rows for adding an account and for
 * clearing the saved choice. onStart rebuilds the row array and adapter each time the dialog is
 * shown, so onItemClick always indexes the current array. Choosing a row saves the account name or
 * null into SearchSettings, drops the cached auth token, refreshes the preference summary and
 * closes the dialog.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalsatro.common.AccountUtils;
import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.R;

public final class AccountPickerDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private SearchSettings settings;
	/**
	 * Account names followed by the add-account label and then the unset-account label, so the
	 * last two indices are always the action rows; null until onStart runs.
	 */
	private String[] accountNames;
	private ListView accountList;
	
	public AccountPickerDialog(SearchSettings settings, Context context) {
		super(context);
		this.settings = settings;
		this.context = context;
		
	}
	
	protected final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_dialog);
		setTitle(R.string.account_dialog_title);
		accountList = findViewById(R.id.listView);
		accountList.setOnItemClickListener(this);
	
	}

	/**
	 * Invoked when an item in the accountList is clicked.
	 */
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// The action rows are found from the array length. With two accounts the array has four
		// entries: 0 and 1 are accounts, 2 is addRow and 3 is unsetRow.
		final int unsetRow = accountNames.length-1;
		final int addRow = unsetRow - 1;
		if (position == unsetRow) {
			AccountUtils.saveAccountName(settings, null);
			// Clear the cached auth token.
			AppInstance.getInstance().authToken = null;
		} else if (position == addRow) {
			Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        	// NEW_TASK is needed because the activity is started from the application context
        	// rather than from an activity.
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.getApplicationContext().startActivity(intent);
		} else {
			String name = accountNames[position];
			AccountUtils.saveAccountName(settings, name);
			// Clear the cached auth token.
			AppInstance.getInstance().authToken = null;
			// A failed token request is swallowed; the chosen name has already been saved either
			// way.
			try {
				AccountUtils.requestAuthToken(settings, name, settings);
			} catch (Exception e) {
				// Errors are ignored.
			}
		}
		// All three branches reach this point, so the summary shows the new choice before the
		// dialog closes.
		settings.accountPref.setSummary(settings.buildAccountSummary());
		dismiss();
		
	}
	
	protected final void onStart() {
		
		super.onStart();
		// SearchSettings serves as the Context here; accounts are re-read on every start, so an
		// account added through the add row shows up the next time the dialog opens.
		AccountManager manager = AccountManager.get(settings);
        Account[] accounts = manager.getAccountsByType("com.google");
        int amount = accounts.length;
        String accountNames[] = new String[amount + 2];
        for (int i = 0; i < amount; i++)
        	accountNames[i] = accounts[i].name;
        Resources resources = settings.getResources();
        int append = amount;
        accountNames[append] = resources.getString(R.string.add_account);
        append++;
        accountNames[append] = resources.getString(R.string.unset_account); 
        this.accountNames = accountNames;
        accountList.setAdapter(new ArrayAdapter(context, 
        		android.R.layout.simple_list_item_1, accountNames));
	
	}
}
