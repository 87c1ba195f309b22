/*
 * Lets the user edit six puzzle colors against a live preview and saves them only when OK is
 * pressed. The constructor loads a working copy either from the in-memory setting of the running
 * puzzle or from the "NewPuzzleSetting" preferences, depending on the activity's isPlaying flag.
 * The spinner picks which color is being edited, and onColorChanged updates both the working copy
 * and the sample view. OK writes the working copy back to the same place it was read from, while
 * cancel writes nothing.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSetting;

public final class ColorSettingDialog extends Dialog implements View.OnClickListener,
		OnItemSelectedListener, ColorChangeListener {

	private ColorSampleView sampleView;
	private DirectColorPickerView colorPickerView;
	private Spinner targetSpinner;
	/**
	 * Index of the color being edited, 0 to 5, in the order used by getColorForTarget and
	 * onColorChanged. Spinner positions are stored here directly, so the entries of the
	 * color_change_list array have to stay in that order.
	 */
	private int selectedTarget;

	/**
	 * Working copies of the six colors; they reach the stored setting only when OK is pressed.
	 */
	private int freePieceColor;
	private int fixedPieceColor;
	private int activePieceColor;
	private int backgroundColor;
	private int trayFrameColor;
	private int trayBackgroundColor;

	private PuzzleSettingsActivity settingsActivity;

	public ColorSettingDialog(PuzzleSettingsActivity activity, Context context) {
		super(context, android.R.style.Theme_NoTitleBar);
		settingsActivity = activity;

		setContentView(R.layout.color_setting_dialog);

		// get new setting
		if (activity.isPlaying) {
			NewPuzzleSetting setting = AppInstance.getInstance().puzzleSetting;
			freePieceColor = setting.freePieceColor;
			fixedPieceColor = setting.fixedPieceColor;
			activePieceColor = setting.activePieceColor;
			backgroundColor = setting.puzzleBackgroundColor;
			trayFrameColor = setting.trayFrameColor;
			trayBackgroundColor = setting.trayBackgroundColor;
		}
		else {
			SharedPreferences settings = context.getSharedPreferences(
					"NewPuzzleSetting", Context.MODE_PRIVATE);

			int backColor = settings.getInt("BackColor", Color.BLACK);

			// The free and fixed piece defaults are opposite black and white picks derived from
			// the stored back color. They apply only when their own keys have never been saved.
			int piececolfree = backColor < 128 ? Color.WHITE : Color.BLACK;
			int piececolfix = backColor < 128 ? Color.BLACK : Color.WHITE;
			freePieceColor = settings.getInt("colorFreePiece", piececolfree);
			fixedPieceColor = settings.getInt("colorFixedPiece", piececolfix);
			activePieceColor = settings
					.getInt("colorActivePiece", Color.YELLOW);
			// The background falls back to the "BackColor" value read above when no
			// "colorBackground" key exists.
			backgroundColor = settings.getInt("colorBackground", backColor);
			trayFrameColor = settings.getInt("colorTrayFrame", Color.argb(255, 0, 168, 0));
			trayBackgroundColor = settings.getInt("colorTrayBackground", Color.rgb(96, 96, 96));
		}

		sampleView = findViewById(R.id.colorSampleView);
		colorPickerView = findViewById(R.id.colorPickerView);

		targetSpinner = findViewById(R.id.targetSpinner);
		String[] listData = context.getResources().getStringArray(
				R.array.color_change_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, listData);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		targetSpinner.setAdapter(adapter);
		targetSpinner.setOnItemSelectedListener(this);

		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);

		selectedTarget = 1;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Pushes every working color into the preview each time the dialog starts.
		sampleView.setTopStrokeColor(freePieceColor);
		sampleView.setRightStrokeColor(fixedPieceColor);
		sampleView.setBottomStrokeColor(activePieceColor);
		sampleView.backgroundColor = backgroundColor;
		sampleView.setHandleColor(trayFrameColor);
		sampleView.setTrayColor(trayBackgroundColor);

		// The picker starts on whatever target the spinner currently shows and is handed this
		// dialog along with that starting color.
		int color = getColorForTarget(targetSpinner.getSelectedItemPosition());
		colorPickerView.initialize(this, color);
	}

	/**
	 * Maps a target index to its working color; any index outside 0 to 5 yields 0.
	 */
	private int getColorForTarget(int target) {
		int color = 0;
		switch (target) {
		case 0:
			color = freePieceColor;
			break;
		case 1:
			color = fixedPieceColor;
			break;
		case 2:
			color = activePieceColor;
			break;
		case 3:
			color = backgroundColor;
			break;
		case 4:
			color = trayFrameColor;
			break;
		case 5:
			color = trayBackgroundColor;
			break;
		}
		return color;
	}

	@Override
	public void onColorChanged(int color) {
		// Stores the picked color in the field for the selected target and mirrors it on the
		// matching part of the preview. The background is assigned as a plain field rather than
		// through a setter, so the invalidate below is what makes that change appear.
		switch (selectedTarget) {
		case 0:
			freePieceColor = color;
			sampleView.setTopStrokeColor(color);
			break;
		case 1:
			fixedPieceColor = color;
			sampleView.setRightStrokeColor(color);
			break;
		case 2:
			activePieceColor = color;
			sampleView.setBottomStrokeColor(color);
			break;
		case 3:
			backgroundColor = color;
			sampleView.backgroundColor = color;
			break;
		case 4:
			trayFrameColor = color;
			sampleView.setHandleColor(color);
			break;
		case 5:
			trayBackgroundColor = color;
			sampleView.setTrayColor(color);
			break;
		}
		sampleView.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okButton:
			// While a puzzle is running, the values go straight into the shared in-memory setting
			// object and not into preferences.
			if (settingsActivity.isPlaying) {
				NewPuzzleSetting setting = AppInstance.getInstance().puzzleSetting;
				setting.freePieceColor = freePieceColor;
				setting.fixedPieceColor = fixedPieceColor;
				setting.activePieceColor = activePieceColor;
				setting.puzzleBackgroundColor = backgroundColor;
				setting.trayFrameColor = trayFrameColor;
				setting.trayBackgroundColor = trayBackgroundColor;
			}
			else {
				// commit writes synchronously before the dialog closes.
				settingsActivity.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE)
						.edit()
						.putInt("colorFreePiece", freePieceColor)
						.putInt("colorFixedPiece", fixedPieceColor)
						.putInt("colorActivePiece", activePieceColor)
						.putInt("colorBackground", backgroundColor)
						.putInt("colorTrayFrame", trayFrameColor)
						.putInt("colorTrayBackground", trayBackgroundColor)
						.commit();
			}
			dismiss();
			break;
		case R.id.cancelButton:
			// Closes without writing anything back; the edited values remain only in this dialog's
			// fields.
			cancel();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// Switching target only moves the picker to that target's stored color; no color field
		// changes here.
		selectedTarget = position;
		
		int color = getColorForTarget(selectedTarget);
		colorPickerView.setColor(color);
		colorPickerView.invalidate();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
