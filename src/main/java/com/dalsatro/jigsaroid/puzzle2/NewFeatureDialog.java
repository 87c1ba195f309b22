/*
 * Dialog that announces a new feature. onCreate sets the title and layout, and on platforms older
 * than Ice Cream Sandwich it sets the window width from a dimension resource. It then wires the
 * close button to dismiss the dialog.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dalsatro.jigsaroid.R;

public final class NewFeatureDialog extends Dialog {
	
	public NewFeatureDialog(Context context) {
		super(context);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.puzzle_newfeature_dialog_title);
    	// The layout must be set before findViewById; otherwise the close-button lookup finds
    	// nothing.
    	setContentView(R.layout.puzzle_newfeature_dialog);
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		Window window = getWindow();
    		WindowManager.LayoutParams params = window.getAttributes();

    		Resources res = getContext().getResources();
    		int width = res.getDimensionPixelSize(R.dimen.custrom_search_dialog_width);
    		params.width = width;
    		// The changed attributes must be written back to the window for the new width to
    		// apply.
    		window.setAttributes(params);
    	}
    	
    	Button closeButton = findViewById(R.id.closeButton);
    	closeButton.setOnClickListener(new DismissClickListener(this));
	}
}
