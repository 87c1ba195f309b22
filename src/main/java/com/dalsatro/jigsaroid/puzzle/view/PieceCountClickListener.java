/*
 * Handles a tap in the simple-mode piece count list. The tapped index is mapped to a value from an
 * int array resource, stored as pieceRowCount in the NewPuzzleSetting preferences, and shown in
 * the activity's piece count summary.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.content.Context;
import android.content.DialogInterface;

import com.dalsatro.jigsaroid.R;

/**
 * ピース数選択
 */
final class PieceCountClickListener implements DialogInterface.OnClickListener {
    private PuzzleSettingsActivity activity;

    PieceCountClickListener(PuzzleSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index, so simple_piece_size_value needs at least as many items
        // as the list shown in dialog 3.
        int value = activity.getResources().getIntArray(R.array.simple_piece_size_value)[which];
        activity.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE).edit()
                .putInt("pieceRowCount", value).commit();
        activity.pieceRowCountPreference.setSummary(String.format(activity.getString(R.string.piece_count_dialog_sample, value)));
    }
}
