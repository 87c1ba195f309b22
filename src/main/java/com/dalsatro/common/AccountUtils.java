package com.dalsatro.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class AccountUtils {

	/**
	 * Requests an "lh2" token for the Google account with this exact name. If no account matches,
	 * nothing is requested; exceptions are only printed.
	 */
	public static void requestAuthToken(final Activity activity,
			final String name, AccountManagerCallback callback) {
		AccountManager aManager = AccountManager.get(activity);
		Account[] accounts = aManager.getAccountsByType("com.google");
		Account account = null;
		for (Account current : accounts) {
			if (current.name.equals(name)) {
				account = current;
				break;
			}
		}
		if (account != null) {
			try {
				aManager.getAuthToken(account, "lh2", null, activity, callback,
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void saveAccountName(final Context context,String accountName) {
		SharedPreferences pref = context.getSharedPreferences("accountPref",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = pref.edit();
		spEditor.putString("picasaAccountName", accountName);
		// commit writes synchronously, so the name is stored by the time this returns.
		spEditor.commit();
	}
}
