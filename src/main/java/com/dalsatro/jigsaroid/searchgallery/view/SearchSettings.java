/*
 * Preference screen for image search, backed by the "searchSetting" SharedPreferences store.
 * onCreate loads the stored values into the preference widgets and registers this activity as
 * their change and click listener. onPreferenceChange then writes each accepted change back,
 * matching the preference by instance. Tapping the account entry opens an account picker, and the
 * hide-internet box is driven only through password dialogs. For the account token,
 * requestAuthToken asks AccountManager for an "lh2" token with this activity as callback. run
 * either starts the sign-in intent the manager returns, whose result comes back through
 * onActivityResult, or stores the token in AppInstance and refreshes the account summary.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.PasswordDialog;
import com.dalsatro.jigsaroid.R;

/**
 * User preferences for search and retrieval of background. 
 */
public class SearchSettings extends PreferenceActivity implements
        AccountManagerCallback, Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Local copies of stored values, used only to initialise the widgets in onCreate.
     */
    private int itemCount;
    private ListPreference itemCountPref;
    private ListPreference picasaSizePref;
    private CheckBoxPreference lowsizePref;
    private CheckBoxPreference echoModePref;
    Preference accountPref;
    CheckBoxPreference hideInternetPref;
    private String picasaSize;
    private boolean lowSize;
    private boolean echoMode;
    private String safeSearch;
    private String size;
    private boolean hideMature;

    private CheckBoxPreference hideMaturePref;

    /**
     * Reads the number of items to retrieve per search.
     *
     * @param context : context
     * @return the item count
     */
    public static int getItemCount(final Context context) {
        // Stored counts of 32, 16 and 8 are returned as 30, 15 and 10, and any other value is
        // returned unchanged. For example, a stored 16 yields 15, and a missing entry yields the
        // default of 10.
        int itemCount = context.getSharedPreferences("searchSetting",
                MODE_PRIVATE).getInt("itemCount", 10);
        if (itemCount == 32) {
            itemCount = 30;
        } else if (itemCount == 16) {
            itemCount = 15;
        } else if (itemCount == 8) {
            itemCount = 10;
        }
        return itemCount;
    }


    final String buildAccountSummary() {
        String accountSummary;
        // On SDK 4 and lower, the summary is left empty and the account entry is disabled in
        // onCreate.
        if (Build.VERSION.SDK_INT <= 4) {
            // API 4- does not have account picker.
            accountSummary = "";
        } else {
            final SharedPreferences accountPrefs = getSharedPreferences(
                    "accountPref", MODE_PRIVATE);
            final String name = accountPrefs.getString(
                    "picasaAccountName", null);
            if (name == null) {
                // Fills the summary format with the "not set" text and appends "-" instead of a
                // logon status.
                final String base = String.format(
                        getString(R.string.picasa_account_pref_summary),
                        getString(R.string.account_account_notset));
                accountSummary = base + "-";
            } else {
                // check if there is an auth token :
                final AppInstance appInstance = AppInstance.getInstance();
                // The status suffix depends only on whether AppInstance holds a token, not on the
                // token's validity.
                if (appInstance.authToken == null) {
                    final String base = String.format(
                            getString(R.string.picasa_account_pref_summary),
                            name);
                    accountSummary = base
                            + getString(R.string.account_status_nologon);
                } else {
                    final String base = String.format(
                            getString(R.string.picasa_account_pref_summary),
                            name);
                    accountSummary = base
                            + getString(R.string.account_status_logon);
                }
            }
        }
        return accountSummary;
    }

    public static void requestAuthToken(final Context context,
            final AccountManagerCallback callback) {
        // Does nothing on SDK 4 or lower, or when no account name has been stored in
        // "accountPref".
        if (Build.VERSION.SDK_INT > 4) {
            final SharedPreferences accountPrefs = context
                    .getSharedPreferences("accountPref", MODE_PRIVATE);
            final String name = accountPrefs.getString(
                    "picasaAccountName", null);
            if (name != null) {
                final AccountManager am = AccountManager.get(context);
                final String type = "com.google";
                final Account[] accts = am.getAccountsByType(type);
                // Every account whose name matches triggers its own token request.
                for (Account acc : accts) {
                    if (name.equals(acc.name)) {
                        // With notifyAuthFailure false, AccountManager returns an intent in the
                        // result bundle instead of a token when the user must still approve; run
                        // handles both outcomes.
                        am.getAuthToken(acc, "lh2", false, callback, null);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // 0 is the request code run uses when it launches AccountManager's sign-in intent.
        case 0:
            if (resultCode == RESULT_OK) {
                // On approval, the token is requested again, so run is called back and this time
                // receives it.
                requestAuthToken(this, this);
            } else {
                // A cancelled sign-in clears any token held, so the account summary will report no
                // logon.
                AppInstance.getInstance().authToken = null;
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.search_pref);
        final SharedPreferences sharedPrefs = getSharedPreferences(
                "searchSetting", MODE_PRIVATE);
        this.safeSearch = sharedPrefs.getString("safeSearch",
                null);
        this.size = sharedPrefs.getString("size", null);
        this.picasaSize = sharedPrefs.getString("picasa_size_pref",
                "1280");
        this.lowSize = sharedPrefs.getBoolean(
                "picasa_thumbnail_lowsize", false);
        this.echoMode = sharedPrefs.getBoolean(
                "picasa_echomode", true);
        hideMature = sharedPrefs.getBoolean(
                "deviant_hide_mature", true);
        // The count passes through getItemCount's mapping, so a stored 16 is shown as 15.
        this.itemCount = getItemCount(getApplicationContext());
        this.itemCountPref = (ListPreference) findPreference("item_count_pref");
        this.itemCountPref.setValue(String.valueOf(this.itemCount));
        this.itemCountPref.setOnPreferenceChangeListener(this);
        this.picasaSizePref = (ListPreference) findPreference("picasa_size_pref");
        this.picasaSizePref.setValue(this.picasaSize);
        this.picasaSizePref.setOnPreferenceChangeListener(this);
        this.accountPref = findPreference("picasa_account_pref");
        // Account features need an SDK above 4, matching the checks in buildAccountSummary and
        // requestAuthToken.
        final boolean accountsSupported = Build.VERSION.SDK_INT > 4;
        if (accountsSupported) {
            this.accountPref.setOnPreferenceClickListener(this);
            this.accountPref.setSummary(buildAccountSummary());
        } else {
            this.accountPref.setEnabled(false);
            this.accountPref.setSummary(R.string.picasa_account_invalid);
        }
        this.lowsizePref = (CheckBoxPreference) findPreference("picasa_thumbnail_lowsize");
        lowsizePref.setChecked(lowSize);
        lowsizePref.setOnPreferenceChangeListener(this);
        this.echoModePref = (CheckBoxPreference) findPreference("picasa_echomode");
        echoModePref.setChecked(echoMode);
        echoModePref.setOnPreferenceChangeListener(this);
        hideInternetPref = (CheckBoxPreference) findPreference("hide_internet_search");
        // This box listens for both clicks and changes: changes are always rejected, and clicks
        // open the password dialogs.
        hideInternetPref.setOnPreferenceClickListener(this);
        hideInternetPref.setOnPreferenceChangeListener(this);
        hideMaturePref = (CheckBoxPreference) findPreference("deviant_hide_mature");
        hideMaturePref.setChecked(hideMature);
        hideMaturePref.setOnPreferenceChangeListener(this);
    }

    /**
     * Attached to dialog 2, which is shown when the hide-internet box is unchecked.
     */
    private DialogInterface.OnDismissListener logonDismissListener = new HideInternetSearchListener(this);

    /**
     * Attached to dialog 3, which is shown when the hide-internet box is checked.
     */
    private DialogInterface.OnDismissListener logoffDismissListener = new ShowInternetSearchListener(this);

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog d;
        switch (id) {
        // Dialog ids 1 to 3 match the showDialog calls in onPreferenceClick.
        case 1:
            d = new AccountPickerDialog(this, this);
            break;
        case 2:
            d = new PasswordDialog(this, 1, logonDismissListener);
            break;
        case 3:
            d = new PasswordDialog(this, 2, logoffDismissListener);
            break;
        default:
            d = super.onCreateDialog(id);
            break;
        }
        return d;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference,
            final Object newValue) {
        // Each change is committed synchronously to "searchSetting", the store that onCreate and
        // getItemCount read.
        SharedPreferences settings = getSharedPreferences("searchSetting",
                MODE_PRIVATE);
        if (preference == this.itemCountPref) {
            // The list delivers its value as a string; a value that is not a number makes
            // Integer.valueOf throw.
            settings.edit().putInt("itemCount", Integer.valueOf((String) newValue))
                    .commit();
        } else if (preference == this.picasaSizePref) {
            settings.edit().putString("picasa_size_pref", (String) newValue)
                    .commit();
        } else if (preference == this.lowsizePref) {
            settings.edit()
                    .putBoolean("picasa_thumbnail_lowsize", (Boolean) newValue)
                    .commit();
        } else if (preference == this.echoModePref) {
            settings.edit().putBoolean("picasa_echomode", (Boolean) newValue)
                    .commit();
        } else if (preference == this.hideInternetPref) {
            // reject the change; the preference keeps its value
            return false;
        } else if (preference == this.hideMaturePref) {
            settings.edit().putBoolean("deviant_hide_mature",
                    (Boolean) newValue).commit();
        }
        // Returning true lets the preference widget accept the new value as well.
        return true;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (preference == this.accountPref) {
            showDialog(1);
        } else if (preference == this.hideInternetPref) {
            // Because onPreferenceChange rejects every change to this box, isChecked still reports
            // its state before the tap.
            if (hideInternetPref.isChecked()) {
                showDialog(3);
            } else {
                showDialog(2);
            }
        }
        // Returning false leaves the click unconsumed, so the preference's own click handling
        // still runs.
        return false;
    }


    @Override
    public void run(final AccountManagerFuture future) {
        try {
            // getResult blocks until the request finishes and throws if it was cancelled or
            // failed; the catch below then only prints the error.
            Bundle results = (Bundle) future.getResult();
            if (results.containsKey(AccountManager.KEY_INTENT)) {
                Intent intent = results
                        .getParcelable(AccountManager.KEY_INTENT);
                // Clearing FLAG_ACTIVITY_NEW_TASK keeps the sign-in activity in this task, so its
                // result can reach onActivityResult.
                intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
            } else if (results.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                String authToken = results
                        .getString(AccountManager.KEY_AUTHTOKEN);
                String tokenMessage = "authToken:" + authToken;
                // Stored in the shared AppInstance, where buildAccountSummary checks for it.
                AppInstance.getInstance().authToken = authToken;
                this.accountPref.setSummary(buildAccountSummary());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
