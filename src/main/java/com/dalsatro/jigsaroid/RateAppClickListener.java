package com.dalsatro.jigsaroid;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's store page with the about dialog's context. NEW_TASK is set because that context
 * need not be an Activity.
 */
final class RateAppClickListener implements View.OnClickListener {

    private AboutDialog aboutDialog;

    /**
     * Creates a new listener
     * @param aboutDialog the dialog whose context opens the market page
     */
    RateAppClickListener(AboutDialog aboutDialog) {
        this.aboutDialog = aboutDialog;

    }

    @Override
    public final void onClick(View v) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(aboutDialog.context.getString(R.string.app_market_uri)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aboutDialog.context.startActivity(intent);
    }
}
