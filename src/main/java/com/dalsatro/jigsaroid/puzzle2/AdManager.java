/*
 * Manages at most one interstitial ad for the puzzle activity. The constructor picks an ad mode
 * from the default locale, and only in mode 1 does it create the interstitial and attach an
 * AdErrorListener. Callers then use loadAd to request an ad and showAd to display it once it has
 * loaded. isLoaded and loadAd check for a missing interstitial, so they can be called in any mode.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

final class AdManager {
	private Context context = null;
	private NewPuzzleActivity activity = null;
	private InterstitialAd interstitial = null;
	
	/**
	 * Stays -1 until the constructor chooses a mode.
	 */
	private int adMode = -1;
	
	private AdListener adListener = null;
	
	public AdManager(NewPuzzleActivity activity, Context c) {
		this.activity = activity;
		adListener = new AdErrorListener(this);
		context = c;
		
		if (Locale.getDefault().equals(Locale.JAPANESE) || Locale.getDefault().equals(Locale.JAPAN)) {
			// for japanese
			if ((float)Math.random() < 1) {
				adMode = 1;
			} else {
				adMode = 2;
			}
		} else {
			// english
			adMode = 1;
		}
		
		if (adMode == 1) {
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitial.setAdListener(adListener);
		}
	}
	
	public final boolean isLoaded() {
		boolean isLoaded = false;
		
		if (interstitial != null) {
			isLoaded = interstitial.isLoaded();
		}
		return isLoaded;
	}
	
	public final void loadAd() {
		if (interstitial != null) {
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					                 .addTestDevice("D591922A430E1AA62B511FF641EB2345")
					                 .addTestDevice("823779CE8617A9756303E555CF6E4C8E")
					                 .addTestDevice("824DB6A3C080EF0557AE251F5A061448")
					                 .addTestDevice("F6F632212C1D460FA4F803C4517EF4C0")
					                 .addTestDevice("4EEEC581058B28F5281CA8049B14B356")
					                 .build();
			interstitial.loadAd(adRequest);
		}
	}
	
	public final void showAd() {
		// The interstitial exists exactly when adMode is 1, so this check also guards the calls
		// below against null.
		if (adMode == 1) {
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		}
	}
}
