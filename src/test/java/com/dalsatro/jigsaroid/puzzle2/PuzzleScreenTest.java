package com.dalsatro.jigsaroid.puzzle2;

import static com.dalsatro.jigsaroid.puzzle2.PuzzlePlay.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.SelectOrientationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PuzzleScreenTest {
    private static Intent started(ActivityController<SelectOrientationActivity> chooser) {
        return shadowOf(chooser.get()).getNextStartedActivity();
    }

    private static String stateText(PuzzlePlay play) {
        return ((TextView) play.activity.findViewById(R.id.paramsText)).getText().toString();
    }

    @Test
    public void orientationSettingPicksThePuzzleScreen() throws Exception {
        String path = PuzzlePlay.image(400, 300);
        // 0 asks; "horizontal" opens the landscape screen, "vertical" the portrait one
        ActivityController<SelectOrientationActivity> chooser = PuzzlePlay.chooseOrientation(path);
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        Intent landscape = started(chooser);
        assertEquals(NewPuzzleActivityLandscape.class.getName(), landscape.getComponent().getClassName());
        assertEquals(2, landscape.getIntExtra("windowOrientation", 0));
        assertEquals(path, landscape.getStringExtra("imagePath"));
        assertEquals(1, landscape.getIntExtra("toolbarPosition", 0));
        assertTrue(chooser.get().isFinishing());
        RuntimeEnvironment.setQualifiers("+land");
        PuzzlePlay play = new PuzzlePlay(landscape);
        assertTrue(play.activity instanceof NewPuzzleActivityLandscape);
        assertTrue(play.activity.ready);

        chooser = PuzzlePlay.chooseOrientation(path);
        PuzzlePlay.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, started(chooser).getIntExtra("windowOrientation", 0));
        assertEquals(NewPuzzleActivity.class.getName(), started(chooser).getComponent().getClassName());

        // 1 follows the device (landscape now, then portrait), 3 is portrait, others landscape
        int[][] cases = {{1, 2}, {1, 1}, {3, 1}, {2, 2}};
        for (int[] c : cases) {
            RuntimeEnvironment.setQualifiers(c == cases[1] ? "+port" : "+land");
            prefs().putInt("puzzleOrientation", c[0]).commit();
            Intent intent = started(PuzzlePlay.chooseOrientation(path));
            assertEquals(c[1], intent.getIntExtra("windowOrientation", 0));
            assertEquals(c[1] == 1 ? NewPuzzleActivity.class.getName()
                    : NewPuzzleActivityLandscape.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void newPuzzleCutsTheImageIntoFittedRotatedPieces() throws Exception {
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 5).putInt("pieceShape", 1)
                .putBoolean("pieceRotate", true).putBoolean("enableSoundEffect", true).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));

        // 320x240 on the 320 px wide board: 54 px pieces, 4 rows less one for the border, 5 columns
        assertEquals(3, play.activity.settings.rowCount);
        assertEquals(5, play.activity.settings.columnCount);
        assertEquals(15, play.pieces().size());
        assertEquals("15 / 15 pieces left", stateText(play));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(play.played(R.raw.start));
        boolean rotated = false;
        for (PieceSet set : play.pieces()) {
            rotated |= set.rotation != 0;
            PieceSet.PieceData piece = set.pieces.get(0);
            if (piece.row == 2 && piece.column == 3) {
                // shape 1 gives every inner edge a tab or a hole
                assertEquals(1f, Math.abs(piece.stickState.stickOffsets[0]), 0f);
            }
        }
        assertTrue(rotated);
    }

    @Test
    public void badImagesShowTheirErrors() throws Exception {
        prefs().putInt("puzzleOrientation", 3).commit();
        java.io.File file = new java.io.File(PuzzlePlay.app().getFilesDir(), "broken.png");
        java.nio.file.Files.write(file.toPath(), "not an image".getBytes());
        PuzzlePlay play = PuzzlePlay.start(file.getPath());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(play.activity.getString(R.string.fail_to_load_puzzle_brokenimage),
                shadowOf(error).getMessage().toString());
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(play.activity.isFinishing());

        // a strip too thin for two rows or columns of pieces
        play = PuzzlePlay.start(PuzzlePlay.image(400, 20));
        assertEquals(play.activity.getString(R.string.fail_invalid_aspect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(play.activity.ready);
    }

    @Test
    public void piecesRotateDropJoinAndFix() throws Exception {
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).putBoolean("pieceRotate", true)
                .putBoolean("enableSoundEffect", true).putBoolean("thumbnailDefaultVisibility", false).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        play.pile(160, 340);
        PieceSet piece = play.top();

        // a quick tap turns the top piece by 90 degrees and drops it where it was
        play.tap(160, 340);
        assertEquals(90, piece.rotation);
        assertTrue(play.played(R.raw.single_drop));
        for (int i = 0; i < 3; i++) {
            play.tap(160, 340);
        }
        assertEquals(0, piece.rotation);

        // dropped beside its neighbour as in the picture, it joins it
        PieceSet neighbour = null;
        for (PieceSet set : play.pieces()) {
            if (set.pivotY == piece.pivotY && Math.abs(set.pivotX - piece.pivotX) == play.activity.settings.pieceWidth) {
                neighbour = set;
            }
        }
        play.drag(160, 340, 160 + piece.pivotX - neighbour.pivotX, 340);
        assertEquals(2, piece.pieces.size());
        assertFalse(play.pieces().contains(neighbour));
        assertTrue(play.played(R.raw.piece_join));

        // dropped on its place in the picture, the joined set is fixed there
        float[] home = play.home(piece);
        play.drag(piece.centerX, piece.centerY, home[0] + 5, home[1] - 5);
        assertEquals(4, piece.pieceCount);
        assertEquals(home[0], piece.centerX, 0f);
        assertEquals(4, play.operator().countRemainingTiles());
        assertTrue(play.played(R.raw.fix));
    }
}
