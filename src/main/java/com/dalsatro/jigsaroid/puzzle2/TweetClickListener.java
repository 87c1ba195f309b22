/*
 * Turns a view click on the puzzle screen into AboutDialog's Twitter share, which is given the
 * application context rather than the activity.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.view.View;

import com.dalsatro.jigsaroid.AboutDialog;

/**
 * Click handler that calls AboutDialog.shareOnTwitter with the application context.
 */
final class TweetClickListener implements View.OnClickListener {

    private NewPuzzleActivity activity;

     TweetClickListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        AboutDialog.shareOnTwitter(this.activity.getApplicationContext());
    }
}
