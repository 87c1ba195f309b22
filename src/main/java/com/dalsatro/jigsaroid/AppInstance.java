/*
 * Application subclass that publishes itself through a static field, so static helpers and
 * activities can reach app-wide state. That state is the pay state, the puzzle settings, an auth
 * token, a billing service built in onCreate, and pending values handed between screens. The
 * temporary-save marker lives in the "pref_tempsave" preferences: saveTempSaveState writes it and
 * clearTempSaveState resets its flag, which MainActivity reads to decide whether to offer a
 * resume.
 */
package com.dalsatro.jigsaroid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;

import com.dalsatro.jigsaroid.bill.BillingService;
import com.dalsatro.jigsaroid.bill.PayState;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSetting;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSettingEx;

public class AppInstance extends Application {
    /**
     * Set by the constructor. Every static helper here dereferences it, so none of them may run
     * before the application object exists.
     */
    static AppInstance instance;

    PayState payState;

    public NewPuzzleSetting puzzleSetting;

    public NewPuzzleSettingEx puzzleSettingEx;

    public String authToken;

    private Bundle pendingBundle;
    private Uri pendingUri;

    private BillingService billingService;

    public AppInstance() {
        instance = this;
        this.payState = PayState.PAYSTATE_NONE;
    }

    public static AppInstance getInstance() {
        return instance;
    }

    /**
     * Sets ":state" to true and stores the save id, the current time and the UI layout alongside
     * it. commit writes synchronously, so the marker is on disk before the method returns.
     */
    public static void saveTempSaveState(long id, int screenOrientation, int toolbarPosition) {
        String msg = "saveTempSaveDataState savedataId:" + id;
        SharedPreferences pref = instance.getSharedPreferences("pref_tempsave", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putBoolean(":state", true);
        edit.putLong(":date", System.currentTimeMillis());
        edit.putInt(":window_orientation", screenOrientation);
        edit.putInt(":toolbar_position", toolbarPosition);
        edit.putLong(":savedata_id", id);
        edit.commit();
    }

    public static String getAppVersionName() {
        String packageName = instance.getPackageName();
        PackageManager pm = instance.getPackageManager();
        String result;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            result = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            // A failed package lookup falls back to the localized placeholder string instead of
            // returning null.
            result = instance.getString(R.string.unknown);
        }

        return result;
    }

    public static void clearTempSaveState() {
        SharedPreferences pref = instance.getSharedPreferences("pref_tempsave", Context.MODE_PRIVATE);
        // Only the ":state" flag is reset; the id, date and layout entries stay in the file.
        pref.edit().putBoolean(":state", false).commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The billing service is given the application context, not an activity context.
        this.billingService = new BillingService();
        this.billingService.setContext(getApplicationContext());
    }

    /**
     * Holds the camera output file set by MainActivity.launchCameraIntent. Unlike the bundle, it
     * is not cleared when read.
     */
    public final void setPendingUri(Uri uri) {
        pendingUri = uri;
    }

    public final Bundle takePendingBundle() {
        // One-shot hand-off: the bundle is returned once and the field cleared. A second call
        // returns null until setPendingBundle runs again.
        Bundle result = pendingBundle;
        pendingBundle = null;
        return result;
    }

    public final void setPendingBundle(Bundle bundle) {
        pendingBundle = bundle;
    }

    public final Uri getPendingUri() {
        return pendingUri;
    }
}
