/*
 * Confirmation dialog with a check box and OK and Cancel buttons. onCreate wires OK to
 * ConfirmClickListener and Cancel to CancelClickListener. Both listeners read the activity and
 * checkBox fields directly.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dalsatro.jigsaroid.R;

final class CheckBoxDialog extends Dialog {
	/**
	 * Package-visible so that both click listeners can call back into the activity.
	 */
	final NewPuzzleActivity activity;
	/**
	 * Assigned in onCreate, and read by ConfirmClickListener when OK is pressed.
	 */
	CheckBox checkBox;
	
	/**
	 * The activity receives the button actions; context is the context the dialog is built on.
	 */
	public CheckBoxDialog(NewPuzzleActivity activity, Context context) {
		super(context);
		this.activity = activity;
		setContentView(R.layout.checkbox_dialog);
		setTitle(R.string.dialog_title_check);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkBox = findViewById(R.id.checkBox);
		
		View button = findViewById(R.id.okButton);
	    button.setOnClickListener(new ConfirmClickListener(this));
	    
	    button = findViewById(R.id.cancelButton);
	    button.setOnClickListener(new CancelClickListener(this));
	}
}
