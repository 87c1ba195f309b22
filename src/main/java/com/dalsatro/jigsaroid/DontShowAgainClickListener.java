package com.dalsatro.jigsaroid;

import android.content.Context;
import android.view.View;

/**
 * Closes the startup dialog on every click. The stored flag is written only when the checkbox is
 * ticked, and this listener only ever writes false.
 */
final class DontShowAgainClickListener implements View.OnClickListener {

    private StartupDialog dialog;

    /**
     * Creates a new listener
     * @param dontShowAgainDialog the dialog to dismiss when the button is
     * clicked
     */
    DontShowAgainClickListener(StartupDialog dontShowAgainDialog) {
        dialog = dontShowAgainDialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.neverShowCheckBox.isChecked()) {
            // remember not to show the startup dialog again
            dialog.mainActivity.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE).edit()
                    .putBoolean("showStartupDialog", false).commit();

        }
        dialog.dismiss();
    }

}
