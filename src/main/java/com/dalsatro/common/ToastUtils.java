package com.dalsatro.common;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
	private static Toast toast = null;

	public static Toast makeToast(final Context context, int resId,
			int durationTime) {
		return makeToast(context,	context.getString(resId), durationTime);
	}

	/**
	 * Once a toast exists, later calls change only its text; the first duration and context stay.
	 */
	public static Toast makeToast(final Context context,String text, int durationTime) {
		if (toast != null) {
			toast.setText(text);// replace the latest toast if it is not dismissed
		} else {
			toast = Toast.makeText(context, text,	durationTime);
		}
		// Enlarging the text relies on the default toast layout; if that fails, the default style
		// is kept.
		try {
			TextView textView = (TextView)((ViewGroup) toast.getView()).getChildAt(0);
			textView.setTextAppearance(context, android.R.style.TextAppearance_Large);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return toast;
	}
}
