/*
 * Opens the app's market page. It builds an ACTION_VIEW intent from the app_market_uri string
 * resource and starts it from the application context.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalsatro.jigsaroid.R;

final class MarketClickListener implements View.OnClickListener {
	private NewPuzzleActivity activity = null;
	
	MarketClickListener(final NewPuzzleActivity activity) {
		this.activity = activity;
	}
	
    public final void onClick(View v) {
    	Context c = activity.getApplicationContext();
    	
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(c.getString(R.string.app_market_uri)));
    	// Starting an activity from an application context rather than an Activity requires
    	// FLAG_ACTIVITY_NEW_TASK.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	c.startActivity(intent);
    }
}
