/*
 * Runnable that first calls NewPuzzleActivity.disarmLongPress. Then, unless threeFingerMoved is
 * set, it flips lockZoom on the activity and shows a short toast naming the new state.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.widget.Toast;

import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.R;

final class ZoomLockToggler implements Runnable {
	private NewPuzzleActivity activity = null;
	
	ZoomLockToggler(final NewPuzzleActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
    	NewPuzzleActivity.disarmLongPress(activity);
		if (activity.threeFingerMoved == false) {
			activity.lockZoom = !activity.lockZoom;
			
			int messageId = 0;
	        
	        if (activity.lockZoom == true) {
	        	messageId = R.string.lock_zoom;
	        } else {
	        	messageId = R.string.unlock_zoom;
	        }
	        
	        ToastUtils.makeToast(activity, messageId, Toast.LENGTH_SHORT).show();
		}
	}
}
