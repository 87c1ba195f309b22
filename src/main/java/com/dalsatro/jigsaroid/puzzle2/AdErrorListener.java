/*
 * Ad listener that AdManager attaches to its interstitial. When an ad fails to load, it maps the
 * numeric error code to a short label and formats a failure message around it.
 */
package com.dalsatro.jigsaroid.puzzle2;

import com.google.android.gms.ads.AdListener;

final class AdErrorListener extends AdListener {
	private AdManager adManager = null; 
	
	AdErrorListener(AdManager manager) {
		adManager = manager;
	}
	
	/**
	 * errorCode
	 * 0 ... ERROR_CODE_INTERNAL_ERROR
	 * 1 ... ERROR_CODE_INVALID_REQUEST
	 * 2 ... ERROR_CODE_NETWORK_ERROR
	 * 3 ... ERROR_CODE_NO_FILL
	 */
	public final void onAdFailedToLoad(int errorCode) {
		// Error codes outside 0 to 3 keep this empty label.
		String message = "";
		
		switch (errorCode) {
		case 0: message = "Internal error"; break;
		case 1: message = "Invalid request"; break;
		case 2: message = "Network Error"; break;
		case 3: message = "No fill"; break;
		}
		
		String.format("onAdFailedToLoad (%s)", message);
	}
}
