/*
 * Lets the user choose the piece row count with a seek bar and saves it to the "NewPuzzleSetting"
 * preferences on OK. onCreate sets the bar's range, onStart reloads the saved count each time the
 * dialog shows, and onProgressChanged keeps the count and its sample text in step with the bar. OK
 * also refreshes the summary of the settings activity's row-count preference.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsatro.jigsaroid.R;

public final class PieceCountDialog extends Dialog implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private TextView countSampleText;
	private int pieceRowCount;
	private SeekBar pieceCountSeekBar;
	
	private PuzzleSettingsActivity settingsActivity;

	public PieceCountDialog(PuzzleSettingsActivity activity, Context context) {
		super(context, android.R.style.Theme_Dialog);
		settingsActivity = activity;
		
		setTitle(R.string.puzzle_setting_piece_size_text);
		setContentView(R.layout.piece_count_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bar holds the row count minus 3, so the range is 3 to 18 rows before Honeycomb and 3
		// to 30 rows from Honeycomb on.
		int max;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			max = 18 - 3;
		else
			max = 30 - 3;

		countSampleText = findViewById(R.id.pieceCountSample);

		pieceCountSeekBar = findViewById(R.id.pieceCountSeekBar);
		pieceCountSeekBar.setMax(max);
		pieceCountSeekBar.setOnSeekBarChangeListener(this);

		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		SharedPreferences settings = settingsActivity.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE);
		// Defaults to 9 rows, which puts the bar at progress 6.
		pieceRowCount = settings.getInt("pieceRowCount", 9);

		countSampleText.setText(String.format(settingsActivity.getString(R.string.piece_count_dialog_sample), pieceRowCount));
		// Setting the progress may fire onProgressChanged, which then recomputes the same count.
		pieceCountSeekBar.setProgress(pieceRowCount - 3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okButton:
			SharedPreferences settings = settingsActivity.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE);
			settings.edit().putInt("pieceRowCount", pieceRowCount).commit();
			
			String summary = String.format(settingsActivity.getString(R.string.piece_count_dialog_sample, pieceRowCount));
			settingsActivity.pieceRowCountPreference.setSummary(summary);
			
			dismiss();
			break;
		case R.id.cancelButton:
			// Cancel writes nothing, and the next onStart rereads the stored value, so the moved
			// bar is discarded.
			cancel();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress 0 gives 3 rows, and progress 15 gives 18 rows.
		pieceRowCount = progress + 3;
		countSampleText.setText(String.format(settingsActivity.getString(R.string.piece_count_dialog_sample), pieceRowCount));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
