/*
 * A plain dialog shown over the puzzle activity; it adds nothing of its own.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.app.Dialog;

final class ImageNotSupportDialog extends Dialog {
	ImageNotSupportDialog(NewPuzzleActivity a) {
		super(a);
	}
}
