/*
 * Robolectric tests that drive the puzzle screen end to end through the PuzzlePlay helper. Each
 * test first commits its options to the "NewPuzzleSetting" preferences, then opens the screen
 * through the orientation chooser, and finally plays it through taps, drags, keys, toolbar buttons
 * and the options menu. The checks cover board state, played sounds, dialogs, toasts and private
 * fields read by reflection. The preferences must be committed before the start, because the
 * chooser and the screen read them while they are being set up.
 */
package com.dalsatro.jigsaroid.puzzle2;

import static com.dalsatro.jigsaroid.puzzle2.PuzzlePlay.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.HelpDialog;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.SelectOrientationActivity;
import com.dalsatro.jigsaroid.bill.PayState;
import com.dalsatro.jigsaroid.puzzle.view.PuzzleSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PuzzleScreenTest {
    /**
     * Takes the intent the chooser started from Robolectric's queue of started activities, so a
     * second call for the same chooser returns the next one, not the same one.
     */
    private static Intent started(ActivityController<SelectOrientationActivity> chooser) {
        return shadowOf(chooser.get()).getNextStartedActivity();
    }

    /**
     * Reads the status line, for example "15 / 15 pieces left", as the screen shows it.
     */
    private static String stateText(PuzzlePlay play) {
        return ((TextView) play.activity.findViewById(R.id.paramsText)).getText().toString();
    }

    @Test
    public void orientationSettingPicksThePuzzleScreen() throws Exception {
        // With no puzzleOrientation saved the setting reads 0, so the chooser asks through a
        // dialog whose buttons are pressed below.
        String path = PuzzlePlay.image(400, 300);
        // 0 asks; "horizontal" opens the landscape screen, "vertical" the portrait one
        ActivityController<SelectOrientationActivity> chooser = PuzzlePlay.chooseOrientation(path);
        // The positive button picks the horizontal screen.
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        Intent landscape = started(chooser);
        assertEquals(NewPuzzleActivityLandscape.class.getName(), landscape.getComponent().getClassName());
        // Window orientation 2 goes with the landscape screen and 1 with the portrait one (checked
        // again below).
        assertEquals(2, landscape.getIntExtra("windowOrientation", 0));
        assertEquals(path, landscape.getStringExtra("imagePath"));
        // 1 is the default that chooseOrientation reads when no toolbarPosition is saved, and it
        // is passed through unchanged.
        assertEquals(1, landscape.getIntExtra("toolbarPosition", 0));
        assertTrue(chooser.get().isFinishing());
        // The device is switched to landscape before the screen is built, so the landscape screen
        // gets matching resources.
        RuntimeEnvironment.setQualifiers("+land");
        PuzzlePlay play = new PuzzlePlay(landscape);
        assertTrue(play.activity instanceof NewPuzzleActivityLandscape);
        // ready is only checked after PuzzlePlay has idled the main looper, which is when the
        // posted build results arrive.
        assertTrue(play.activity.ready);

        chooser = PuzzlePlay.chooseOrientation(path);
        PuzzlePlay.press(AlertDialog.BUTTON_NEGATIVE);
        Intent portrait = started(chooser);
        assertEquals(1, portrait.getIntExtra("windowOrientation", 0));
        assertEquals(NewPuzzleActivity.class.getName(), portrait.getComponent().getClassName());

        // {setting, device in portrait, window orientation}: 1 follows the device, 3 is portrait
        // and any other value landscape, whatever the device
        for (int[] c : new int[][] {{1, 0, 2}, {1, 1, 1}, {3, 0, 1}, {2, 1, 2}}) {
            // The device orientation is set through resource qualifiers: c[1] equal to 1 means
            // portrait.
            RuntimeEnvironment.setQualifiers(c[1] == 1 ? "+port" : "+land");
            // Committed before the chooser starts, since it reads the setting on start. For
            // example {1, 0, 2} means setting 1 on a landscape device gives window orientation 2.
            prefs().putInt("puzzleOrientation", c[0]).commit();
            Intent intent = started(PuzzlePlay.chooseOrientation(path));
            assertEquals(c[2], intent.getIntExtra("windowOrientation", 0));
            assertEquals(c[2] == 1 ? NewPuzzleActivity.class.getName()
                    : NewPuzzleActivityLandscape.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void newPuzzleCutsTheImageIntoFittedRotatedPieces() throws Exception {
        // Asks for 5 rows, shape 1, rotation and sounds; the portrait setting 3 skips the
        // chooser's dialog.
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 5).putInt("pieceShape", 1)
                .putBoolean("pieceRotate", true).putBoolean("enableSoundEffect", true).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));

        // 320x240 on the 320 px wide board: 54 px pieces, 4 rows less one for the border, 5 columns
        assertEquals(3, play.activity.settings.rowCount);
        assertEquals(5, play.activity.settings.columnCount);
        // 3 rows times 5 columns gives 15 sets of one piece each.
        assertEquals(15, play.pieces().size());
        assertEquals("15 / 15 pieces left", stateText(play));
        // Once the build is done, the last shown dialog is no longer on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The start sound is played only because enableSoundEffect is on.
        assertTrue(play.played(R.raw.start));
        // One turned set is enough to pass, so the check does not depend on how many sets were
        // turned.
        boolean rotated = false;
        for (PieceSet set : play.pieces()) {
            rotated |= set.rotation != 0;
            // At the start each set holds one piece, so index 0 is its only piece.
            PieceSet.PieceData piece = set.pieces.get(0);
            if (piece.row == 2 && piece.column == 3) {
                // shape 1 gives every inner edge a tab or a hole
                assertEquals(1f, Math.abs(piece.stickState.stickOffsets[0]), 0f);
            }
        }
        assertTrue(rotated);
        // the touch margin is the configured one in image units, whatever the fix margin
        float scale = PuzzlePlay.field(play.activity, "displayScale");
        // The margin dimension is cast to whole pixels, divided by displayScale and rounded; for
        // example 20 px at scale 2 gives 10.
        assertEquals(Math.round((int) play.activity.getResources().getDimension(R.dimen.piece_touch_margin) / scale),
                play.activity.settings.touchMargin);
    }

    @Test
    public void rotatedPictureFitsTheWindow() throws Exception {
        // Portrait, so the chooser starts the screen without asking.
        prefs().putInt("puzzleOrientation", 3).commit();
        // a 800x400 picture turned by 90 degrees stands 400x800: it is fitted by its height
        PuzzlePlay play = new PuzzlePlay(started(PuzzlePlay.chooseOrientation(PuzzlePlay.image(800, 400)))
                .putExtra("imageOrientation", 90));
        // windowRect is private and is read by reflection.
        Rect window = PuzzlePlay.field(play.activity, "windowRect");
        // The turned picture is taller than wide, so its height takes the window's full height.
        assertEquals(window.height(), play.activity.puzzleImage.getHeight());
        // 400 by 800 is 1:2, so the width is half the height, give or take one pixel of rounding.
        assertEquals(window.height() / 2, play.activity.puzzleImage.getWidth(), 1);
    }

    @Test
    public void slideMenuTouchWhileThePuzzleIsBuilt() throws Exception {
        // toolbarPosition 0 shows the slide menu instead of the toolbar.
        prefs().putInt("puzzleOrientation", 3).putInt("toolbarPosition", 0).commit();
        Intent intent = started(PuzzlePlay.chooseOrientation(PuzzlePlay.image(400, 300)));
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the build has not finished yet
        NewPuzzleActivity screen = Robolectric.buildActivity(NewPuzzleActivity.class, intent).setup().get();
        // A raw event in window pixels near the top edge, where the slide menu is pulled from; it
        // does not go through PuzzlePlay.touch.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 5, 0);
        screen.dispatchTouchEvent(down);
        // The touch is handled without error before the build has finished, and the screen stays
        // not ready.
        assertFalse(screen.ready);
    }

    @Test
    public void badImagesShowTheirErrors() throws Exception {
        prefs().putInt("puzzleOrientation", 3).commit();
        // A file named like a PNG that holds plain text.
        java.io.File file = new java.io.File(PuzzlePlay.app().getFilesDir(), "broken.png");
        java.nio.file.Files.write(file.toPath(), "not an image".getBytes());
        // PuzzlePlay turns off Robolectric's acceptance of invalid image data, so this file
        // decodes to null as it would on a device.
        PuzzlePlay play = PuzzlePlay.start(file.getPath());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(play.activity.getString(R.string.fail_to_load_puzzle_brokenimage),
                shadowOf(error).getMessage().toString());
        // Confirming the error closes the screen.
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(play.activity.isFinishing());

        // a strip too thin for two rows or columns of pieces
        play = PuzzlePlay.start(PuzzlePlay.image(400, 20));
        // 400 by 20 is too thin to cut, so the aspect error is shown instead.
        assertEquals(play.activity.getString(R.string.fail_invalid_aspect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After this error the screen never becomes ready.
        assertFalse(play.activity.ready);
    }

    @Test
    public void piecesRotateDropJoinAndFix() throws Exception {
        // With rowCount 3, a 400 by 300 image makes 6 pieces (the tray tests below count them).
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).putBoolean("pieceRotate", true)
                .putBoolean("enableSoundEffect", true).putBoolean("thumbnailDefaultVisibility", false).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        // Every single piece lies at (160, 340) with rotation 0, so the test knows where the
        // pieces are and how they are turned.
        play.pile(160, 340);
        // The last set in the list is drawn on top and is the one a touch at the pile picks.
        PieceSet piece = play.top();

        // a quick tap turns the top piece by 90 degrees and drops it where it was
        play.tap(160, 340);
        assertEquals(90, piece.rotation);
        assertTrue(play.played(R.raw.single_drop));
        // Three more quarter turns give 90 + 270 = 360, which reads back as 0.
        for (int i = 0; i < 3; i++) {
            play.tap(160, 340);
        }
        assertEquals(0, piece.rotation);

        // dropped beside its neighbour as in the picture, it joins it
        PieceSet neighbour = null;
        // A neighbour lies in the same image row, with its pivot exactly one piece width to the
        // left or right.
        for (PieceSet set : play.pieces()) {
            if (set.pivotY == piece.pivotY && Math.abs(set.pivotX - piece.pivotX) == play.activity.settings.pieceWidth) {
                neighbour = set;
            }
        }
        // The piece is dropped at 160 plus its pivot offset, while the neighbour stays at 160; for
        // example an offset of +54 drops it at 214, to the right of the neighbour as in the
        // picture.
        play.drag(160, 340, 160 + piece.pivotX - neighbour.pivotX, 340);
        // The neighbour's piece moves into the dragged set, and the neighbour's own set leaves the
        // list.
        assertEquals(2, piece.pieces.size());
        assertFalse(play.pieces().contains(neighbour));
        assertTrue(play.played(R.raw.piece_join));

        // dropped on its place in the picture, the joined set is fixed there
        float[] home = play.home(piece);
        // The drop misses the home point by 5 px on each axis and still snaps there exactly, as
        // the next check shows.
        play.drag(piece.centerX, piece.centerY, home[0] + 5, home[1] - 5);
        assertEquals(4, piece.pieceCount);
        assertEquals(home[0], piece.centerX, 0f);
        // Two of the 6 pieces are fixed, so 4 remain.
        assertEquals(4, play.operator().countRemainingTiles());
        assertTrue(play.played(R.raw.fix));
    }

    @Test
    public void fixingTheLastPieceFinishesThePuzzle() throws Exception {
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3)
                .putBoolean("thumbnailDefaultVisibility", false).commit();
        // The same game is played once with the share buttons shown and once without them.
        for (boolean sns : new boolean[] {true, false}) {
            prefs().putBoolean("showSnsButtonWhenFinish", sns).commit();
            // A 400 by 200 image with 3 rows gives 3 sets, as checked below.
            PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 200));
            // A marker in the temp-save preferences, so the test can see that finishing clears the
            // saved game.
            PuzzlePlay.app().getSharedPreferences("pref_tempsave", 0).edit().putBoolean(":state", true).commit();
            play.pile(160, 340);
            assertEquals(3, play.pieces().size());
            for (int i = 0; i < 3; i++) {
                // The home point is read from the top set before the drag, so it belongs to the
                // set that the press at the pile picks up.
                float[] home = play.home(play.top());
                play.drag(160, 340, home[0], home[1]);
            }
            assertTrue(play.operator().isComplete());
            assertTrue(play.activity.finished);
            // The thumbnail is hidden once the picture is complete.
            assertFalse(play.activity.thumbnail.visible);
            assertFalse(PuzzlePlay.app().getSharedPreferences("pref_tempsave", 0).getBoolean(":state", true));
            // Requires the fake media info that PuzzlePlay registers for the finish sounds;
            // without it the player would not be playing.
            assertTrue(play.activity.soundPlayer.finishSound.isPlaying());
            View panel = play.activity.findViewById(R.id.finishPanelLayout);
            assertEquals(sns ? View.VISIBLE : View.GONE, panel.findViewById(R.id.snsButtonLayout).getVisibility());
            if (sns) {
                // The rate button opens the market URI from resources, and the tweet button opens
                // a tweet intent.
                panel.findViewById(R.id.rateAppButton).performClick();
                assertEquals(Uri.parse(play.activity.getString(R.string.app_market_uri)),
                        shadowOf(PuzzlePlay.app()).getNextStartedActivity().getData());
                panel.findViewById(R.id.tweetButton).performClick();
                assertTrue(shadowOf(PuzzlePlay.app()).getNextStartedActivity().getDataString()
                        .startsWith("https://twitter.com/intent/tweet?text="));
            }
            // OK only hides the panel; after that the BACK key leaves without a dialog, because
            // the puzzle is finished.
            panel.findViewById(R.id.okButton).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            play.key(KeyEvent.KEYCODE_BACK);
            assertTrue(play.activity.isFinishing());
        }
    }

    /**
     * Counts the sets that have bit 16 set in pieceCount, which is the mark these tests read as
     * selected.
     */
    private static int selected(PuzzlePlay play) {
        int count = 0;
        for (PieceSet set : play.pieces()) {
            count += (set.pieceCount & 16) != 0 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void boxSelectedGroupsMoveAndObeyTheCornerButtons() throws Exception {
        // Grouping and the group corner buttons are turned on; the 3 by 5 board gives 15 sets.
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 5).putBoolean("enableSoundEffect", true)
                .putBoolean("thumbnailDefaultVisibility", false).putBoolean("enablePieceGrouping", true)
                .putBoolean("enableGroupButton", true).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        assertEquals(15, play.pieces().size());
        // a drag on the empty board draws a box that selects every set lying wholly inside it
        play.pile(160, 340);
        // The box starts at (30, 40), where no piece lies, and covers the whole pile, so all 15
        // sets are selected.
        play.drag(30, 40, 300, 400);
        assertEquals(15, selected(play));
        // The press lands inside the selection and moves it by (-50, -100), so every set goes from
        // (160, 340) to (110, 240).
        play.drag(200, 200, 150, 100);
        for (PieceSet set : play.pieces()) {
            assertEquals(110, set.centerX, 0f);
            assertEquals(240, set.centerY, 0f);
        }
        assertTrue(play.played(R.raw.group_drop));

        // the corners of the box (30,40)-(320,414): bottom right keeps the edge pieces, bottom
        // left the inner ones, top right puts them in the tray
        play.pile(160, 340);
        play.drag(30, 40, 300, 400);
        // Of 15 pieces on a 3 by 5 grid, 12 lie on the border and 3 inside.
        play.tap(305, 400);
        assertEquals(12, selected(play));
        // Picking the inner ones leaves the 3 pieces that are not on the border.
        play.tap(45, 400);
        assertEquals(3, selected(play));
        play.tap(305, 55);
        // Those 3 pieces are now in the tray, and the tray stays closed.
        assertEquals(3, play.operator().countPlacedPieces());
        assertTrue(play.tray().isLocked());
        assertEquals("Pieces put into tray A", ShadowToast.getTextOfLatestToast());
        assertTrue(play.played(R.raw.put_tray));

        // top left spreads the group in a grid inside the box
        play.pile(160, 340);
        play.drag(30, 40, 300, 400);
        // A tap at the box's top left corner spreads the group.
        play.tap(45, 55);
        java.util.Set<String> spots = new java.util.HashSet<>();
        for (PieceSet set : play.pieces()) {
            if (set.pieceCount == 1) {
                assertTrue(new android.graphics.RectF(30, 40, 320, 414).contains(set.centerX, set.centerY));
                spots.add(set.centerX + "," + set.centerY);
            }
        }
        // 12 different centres show that no two spread sets share a spot.
        assertEquals(12, spots.size());
        assertTrue(play.played(R.raw.scatte));
    }

    @Test
    public void toolbarTrayButtonsAndEdgeDrag() throws Exception {
        // Two trays, so the switch button has a second tray to go to.
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).putInt("trayCount", 2)
                .putBoolean("enableSoundEffect", true).putBoolean("thumbnailDefaultVisibility", false).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        NewPuzzleActivity screen = play.activity;
        PieceStack tray = play.tray();
        // All 6 pieces go into the tray, which opens at side 4.
        PuzzlePlay.<View>field(screen, "puttrayButton").performClick();
        assertEquals(6, play.operator().countPlacedPieces());
        assertFalse(tray.isLocked());
        assertEquals(4, tray.getSide());
        assertTrue(play.played(R.raw.put_tray) && play.played(R.raw.tray_open));
        // With pieces in the tray, the switch button shows and the put button hides.
        assertEquals(View.VISIBLE, PuzzlePlay.<View>field(screen, "traySwitchButton").getVisibility());
        assertEquals(View.GONE, PuzzlePlay.<View>field(screen, "puttrayButton").getVisibility());

        PuzzlePlay.<View>field(screen, "traySwitchButton").performClick();
        assertEquals(1, tray.getCurrentIndex());
        // Sliding moves the tray to side 1.
        PuzzlePlay.<View>field(screen, "traySlideButton").performClick();
        assertEquals(1, tray.getSide());
        PuzzlePlay.<View>field(screen, "traySwitchButton").performClick();
        assertEquals(0, tray.getCurrentIndex());
        // Back on tray 0, which holds the pieces, taking them out empties it and the tray closes.
        PuzzlePlay.<View>field(screen, "takeoutButton").performClick();
        assertEquals(0, play.operator().countPlacedPieces());
        assertTrue(tray.isLocked());
        assertTrue(play.played(R.raw.take_tray));

        PuzzlePlay.<View>field(screen, "trayOpenButton").performClick();
        assertFalse(tray.isLocked());
        PuzzlePlay.<View>field(screen, "trayCloseButton").performClick();
        assertTrue(tray.isLocked());
        assertTrue(play.played(R.raw.tray_close));

        // dragging up from the bottom edge pulls the tray open there
        play.pile(160, 200);
        // The drag starts in the bottom edge strip and moves up, which pulls the tray open at side
        // 4 again.
        play.drag(160, 405, 160, 250);
        assertFalse(tray.isLocked());
        assertEquals(4, tray.getSide());
    }

    @Test
    public void slideMenuOpensFromItsHandleAndWorksTheTray() throws Exception {
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).putInt("toolbarPosition", 0)
                .putInt("trayCount", 2).putBoolean("thumbnailDefaultVisibility", false).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        // With toolbarPosition 0 the toolbar is gone and the slide menu takes its place.
        assertEquals(View.GONE, play.activity.findViewById(R.id.toolbarLayout).getVisibility());
        play.pile(160, 340);
        // The drag starts at the top edge, on the menu's handle; the pile lies lower down, out of
        // the way.
        play.drag(160, 10, 160, 150);
        // One second of looper time lets the panel's opening finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        com.dalsatro.jigsaroid.puzzle.view.MenuPanel panel = PuzzlePlay.field(play.activity, "slideMenu");
        assertTrue(panel.isOpen());

        play.activity.findViewById(R.id.menuPuttrayButton).performClick();
        assertEquals(6, play.operator().countPlacedPieces());
        // With the tray open, the menu's tray item now offers to close it.
        assertEquals(play.activity.getString(R.string.option_menu_close_tray),
                ((TextView) play.activity.findViewById(R.id.menuTrayOpenText)).getText().toString());
        play.activity.findViewById(R.id.menuTraySwitchButton).performClick();
        assertEquals(1, play.tray().getCurrentIndex());
        play.activity.findViewById(R.id.menuSlideButton).performClick();
        assertEquals(1, play.tray().getSide());
        play.activity.findViewById(R.id.menuTrayOpenButton).performClick();
        assertTrue(play.tray().isLocked());
        play.activity.findViewById(R.id.menuBkButton).performClick();
        // The background button in the slide menu turns the stripe off.
        assertFalse(play.activity.settings.isShowBkStripe);

        // BACK closes the open slide menu instead of leaving the screen.
        play.key(KeyEvent.KEYCODE_BACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(panel.isClosed());
        assertFalse(play.activity.isFinishing());
    }

    @Test
    public void optionsMenuFollowsTheTray() throws Exception {
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        // The tray starts closed, so only the open item is shown.
        Map<String, View> menu = play.menu();
        assertTrue(menu.containsKey(play.activity.getString(R.string.option_menu_open_tray)));
        assertFalse(menu.containsKey(play.activity.getString(R.string.option_menu_close_tray)));
        // The click is posted, so the looper is idled before the checks.
        menu.get(play.activity.getString(R.string.option_menu_store_all_pieces)).performClick();
        PuzzlePlay.idle();
        assertEquals(6, play.operator().countPlacedPieces());
        assertFalse(play.tray().isLocked());

        menu = play.menu();
        assertTrue(menu.containsKey(play.activity.getString(R.string.option_menu_close_tray)));
        // While the tray is open, the puzzle setting item is not offered.
        assertFalse(menu.containsKey(play.activity.getString(R.string.menu_puzzle_setting)));
        menu.get(play.activity.getString(R.string.option_menu_take_all_pieces)).performClick();
        PuzzlePlay.idle();
        assertEquals(0, play.operator().countPlacedPieces());
        assertTrue(play.tray().isLocked());
    }

    @Test
    public void pinchZoomsAndPansWithinLimits() throws Exception {
        // Zooming is turned on; the pile at (160, 380) keeps the board clear at the touch points.
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).putBoolean("enableZoomOperation", true)
                .putBoolean("thumbnailDefaultVisibility", false).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        NewPuzzleActivity screen = play.activity;
        play.pile(160, 380);
        // A pointer-down for the second pointer, with its index 1 shifted into the action.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The first finger goes down in board units; touch2 takes screen pixels of the board view.
        play.touch(MotionEvent.ACTION_DOWN, 100, 200);
        play.touch2(second, 100, 200, 200, 200);
        // The fingers move from 100 to 160 px apart, which zooms in to between 1.2 and 1.6.
        play.touch2(MotionEvent.ACTION_MOVE, 100, 200, 260, 200);
        assertTrue(screen.zoom > 1.2f && screen.zoom < 1.6f);
        // 320 px apart asks for more than the limit, so the zoom stops at 1.6.
        play.touch2(MotionEvent.ACTION_MOVE, 0, 200, 320, 200);
        assertEquals(1.6f, screen.zoom, 0f);
        // a two-finger move pans, but never past the board's edges
        play.touch2(MotionEvent.ACTION_MOVE, -300, 100, 20, 100);
        // The lowest pan is the board width minus the zoomed width: 320 - 512 = -192.
        assertEquals(320 - 320 * 1.6f, screen.moveX, 0.5f);
        // A move far right and down is held at the top left, 0 and 0.
        play.touch2(MotionEvent.ACTION_MOVE, 300, 600, 620, 600);
        assertEquals(0, screen.moveX, 0f);
        assertEquals(0, screen.moveY, 0f);
    }

    @Test
    public void thumbnailCyclesAndDragsAndTheOriginalShows() throws Exception {
        // doubleTapAction 1 makes a double tap step the thumbnail size.
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).putInt("doubleTapAction", 1).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        NewImageThumbnail thumbnail = play.activity.thumbnail;
        play.pile(160, 380);
        // The thumbnail shows because this test keeps its default visibility.
        assertTrue(thumbnail.visible);
        Rect before = thumbnail.getBounds();
        // The drag starts on the thumbnail and moves it by (50, 70).
        play.drag(130, 130, 180, 200);
        assertEquals(before.left + 50, thumbnail.getBounds().left);
        assertEquals(before.top + 70, thumbnail.getBounds().top);

        // the toolbar button steps down the sizes, hides it, and starts again from the largest
        View button = PuzzlePlay.field(play.activity, "thumbnailButton");
        // Each click steps 0.24, 0 (hidden), 0.48, so the sizes run 0.48, 0.36, 0.24, 0 and then
        // back to 0.48.
        for (float scale : new float[] {0.24f, 0f, 0.48f}) {
            button.performClick();
            assertEquals(scale, play.activity.settings.thumbnailScale, 0f);
            assertEquals(scale > 0, thumbnail.visible);
        }
        // doubleTapAction 1: a double tap on the board steps it too
        play.tap(280, 60);
        // Two taps in a row count as a double tap, so the size goes from 0.48 to 0.36.
        play.tap(280, 60);
        assertEquals(0.36f, play.activity.settings.thumbnailScale, 0f);

        // the original image shows from the menu, until the next release
        play.menu().get(play.activity.getString(R.string.menu_show_original)).performClick();
        PuzzlePlay.idle();
        // drawPending stays set while the original image is shown.
        assertTrue(PuzzlePlay.<Boolean>field(play.activity, "drawPending"));
        play.tap(280, 60);
        assertFalse(PuzzlePlay.<Boolean>field(play.activity, "drawPending"));
        // and, with doubleTapAction 0 as the in-game settings set it, from a double tap
        play.activity.settings.doubleTapAction = 0;
        play.tap(280, 60);
        play.tap(280, 60);
        assertTrue(PuzzlePlay.<Boolean>field(play.activity, "drawPending"));
    }

    @Test
    public void toolbarCyclesBackgroundOutlineAndVolume() throws Exception {
        // Blue background and red loose-piece outline, so the cycles below can be seen to return
        // to them.
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).putBoolean("enableSoundEffect", true)
                .putInt("colorBackground", Color.BLUE).putInt("colorFreePiece", Color.RED).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        NewPuzzleSetting settings = play.activity.settings;
        View background = PuzzlePlay.field(play.activity, "backgroundButton");
        // The first click keeps blue but drops the stripe, the second hides the base image, and
        // the third goes to white with both shown.
        background.performClick();
        assertEquals(Color.BLUE, settings.puzzleBackgroundColor);
        assertFalse(settings.isShowBkStripe);
        assertTrue(settings.isShowBaseImage);
        background.performClick();
        assertFalse(settings.isShowBaseImage);
        background.performClick();
        assertEquals(Color.WHITE, settings.puzzleBackgroundColor);
        assertTrue(settings.isShowBkStripe && settings.isShowBaseImage);
        // Six more clicks come back to blue with the stripe.
        for (int i = 0; i < 6; i++) {
            background.performClick();
        }
        assertEquals(Color.BLUE, settings.puzzleBackgroundColor);
        assertTrue(settings.isShowBkStripe);

        View outline = PuzzlePlay.field(play.activity, "strokeButton");
        // Each outline colour comes twice, first without and then with the piece shadow; the sixth
        // click returns to red.
        int[] colors = {Color.RED, Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK, Color.RED};
        for (int i = 0; i < colors.length; i++) {
            outline.performClick();
            assertEquals(colors[i], settings.freePieceColor);
            assertEquals(i % 2 == 1, settings.isShowPieceShadow);
        }

        View sound = PuzzlePlay.field(play.activity, "soundButton");
        int[] messages = {R.string.sound_effect_low, R.string.sound_effect_mute, R.string.sound_effect_high,
                R.string.sound_effect_middle};
        // Low, mute, high, middle: the fourth click comes back to the middle volume.
        float[] volumes = {0.2f, 0f, 1f, 0.5f};
        for (int i = 0; i < messages.length; i++) {
            sound.performClick();
            assertEquals(play.activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(volumes[i], play.activity.soundPlayer.volume, 0f);
            assertEquals(volumes[i] > 0, play.activity.settingsEx.enableSoundEffect);
            // At mute, opening the tray plays no sound, and earlier steps of this test have not
            // played tray_open either.
            if (volumes[i] == 0) {
                PuzzlePlay.<View>field(play.activity, "trayOpenButton").performClick();
                assertFalse(play.played(R.raw.tray_open));
            }
        }
    }

    @Test
    public void helpPageAndInGameSettingsAppliedOnReturn() throws Exception {
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        // The help button shows the help dialog with its top page loaded in the web view.
        PuzzlePlay.<View>field(play.activity, "helpButton").performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        assertEquals("file:///android_asset/help/help_top.html",
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening the page's asset throws if it is absent, so this checks that the URL points at a
        // real file.
        play.activity.getAssets().open("help/help_top.html").close();
        help.dismiss();

        play.menu().get(play.activity.getString(R.string.menu_puzzle_setting)).performClick();
        PuzzlePlay.idle();
        // The settings screen is started with "playing" set, which marks a game in progress.
        Intent intent = shadowOf(play.activity).getNextStartedActivity();
        assertEquals(PuzzleSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("playing", false));
        // The game screen is paused and stopped, as it would be when covered by the settings
        // screen.
        play.controller.pause().stop();
        PuzzleSettingsActivity settings = Robolectric.buildActivity(PuzzleSettingsActivity.class, intent).setup().get();
        PuzzlePlay.idle();
        // the playing screen's own change listener, as its thumbnail size list calls it
        Preference size = settings.findPreference("thumbnailScale");
        // The listener accepts the new size as a string.
        assertTrue(size.getOnPreferenceChangeListener().onPreferenceChange(size, "0.48"));
        settings.finish();

        // Changed settings are applied when the screen comes back; the new thumbnail width is 0.48
        // of the image width plus 10.
        play.controller.restart().resume();
        PuzzlePlay.idle();
        assertTrue(play.activity.ready);
        assertEquals(0.48f, play.activity.settings.thumbnailScale, 0f);
        assertEquals((int) (0.48f * play.activity.puzzleImage.getWidth()) + 10,
                play.activity.thumbnail.getBounds().width());
    }

    @Test
    public void backClosesTheTrayThenOffersSaveDropOrCancel() throws Exception {
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        // A marker in the temp-save preferences, so the test can see that dropping the game clears
        // it.
        PuzzlePlay.app().getSharedPreferences("pref_tempsave", 0).edit().putBoolean(":state", true).commit();
        PuzzlePlay.<View>field(play.activity, "trayOpenButton").performClick();
        // The first BACK only closes the open tray and shows no dialog.
        play.key(KeyEvent.KEYCODE_BACK);
        assertTrue(play.tray().isLocked());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        play.key(KeyEvent.KEYCODE_BACK);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(play.activity.getString(R.string.return_from_puzzle_dialog), shadowOf(leave).getMessage());
        // Negative cancels, and the screen stays open.
        PuzzlePlay.press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(leave.isShowing());
        assertFalse(play.activity.isFinishing());

        play.key(KeyEvent.KEYCODE_BACK);
        // Positive leads to a second question, confirming the drop.
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(play.activity.getString(R.string.confirm_drop_puzzle_dialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Confirming the drop finishes the screen and clears the saved-game marker.
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(play.activity.isFinishing());
        assertFalse(PuzzlePlay.app().getSharedPreferences("pref_tempsave", 0).getBoolean(":state", true));

        play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        play.key(KeyEvent.KEYCODE_BACK);
        // Neutral saves the game and leaves, with a toast.
        PuzzlePlay.press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(play.activity.getString(R.string.finish_save), ShadowToast.getTextOfLatestToast());
        assertTrue(play.activity.isFinishing());
    }

    @Test
    public void interstitialOnlyWhileNotPurchased() throws Exception {
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).commit();
        PuzzlePlay play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        // Unless the app is marked as paid, the screen holds an ad controller that has loaded its
        // ad.
        AdManager ads = PuzzlePlay.field(play.activity, "adController");
        assertTrue(ads.isLoaded());
        play.key(KeyEvent.KEYCODE_BACK);
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        // The second positive answer confirms the drop, so the screen finishes and the ad is no
        // longer loaded.
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(play.activity.isFinishing());
        assertFalse(ads.isLoaded());

        // The app's pay state is set to done by reflection on its singleton before the next screen
        // is built.
        java.lang.reflect.Field state = AppInstance.class.getDeclaredField("payState");
        state.setAccessible(true);
        state.set(AppInstance.getInstance(), PayState.PAYSTATE_DONE);
        play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        // When the app is paid, no ad controller is made, and leaving still works.
        assertEquals(null, PuzzlePlay.field(play.activity, "adController"));
        play.key(KeyEvent.KEYCODE_BACK);
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        PuzzlePlay.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(play.activity.isFinishing());
    }
}
