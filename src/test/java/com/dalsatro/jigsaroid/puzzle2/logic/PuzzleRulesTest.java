/*
 * Tests the puzzle engine's rules by driving a real puzzle through its operator. Each test calls
 * start, which writes the preferences, builds the puzzle from a 400x300 image, registers this
 * class as the PieceCallback and piles every set at one spot with rotation 0. The test then places
 * sets by hand and drops them with move. The three callbacks count joins, fixes and plain drops,
 * so the assertions can tell how the engine classified each drop. piece looks sets up by grid
 * position, and countRemainingTiles, countPlacedPieces and isComplete report the board state the
 * tests check.
 */
package com.dalsatro.jigsaroid.puzzle2.logic;

import static com.dalsatro.jigsaroid.puzzle2.PuzzlePlay.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.puzzle2.PieceSet;
import com.dalsatro.jigsaroid.puzzle2.PuzzlePlay;
import com.dalsatro.jigsaroid.puzzle2.StickState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Engine rules on a real 2x3 puzzle (80 px pieces, fix margin 20, touch margin 16, tabbed shape
 * with a 24 px margin) made from a 400x300 image on the portrait screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleRulesTest implements PieceCallback {
    private PuzzlePlay play;
    private NewPuzzleOperator op;
    /**
     * Callback counters; JUnit creates a new test instance per test, so each test starts them at
     * zero.
     */
    private int joins;
    private int fixes;
    private int drops;

    @Override
    public void onPiecesJoined() {
        joins++;
    }

    @Override
    public void onPieceFixed() {
        fixes++;
    }

    @Override
    public void onPieceDropped() {
        drops++;
    }

    /**
     * The preferences are committed before PuzzlePlay.start so that the new puzzle reads them;
     * parking every set at (100, 340) keeps them away from the corner that move picks from.
     */
    private void start(int shape, boolean smallTray) throws Exception {
        prefs().putInt("puzzleOrientation", 3).putInt("pieceRowCount", 3).putInt("pieceShape", shape)
                .putBoolean("useSmallTray", smallTray).putBoolean("thumbnailDefaultVisibility", false).commit();
        play = PuzzlePlay.start(PuzzlePlay.image(400, 300));
        op = play.operator();
        op.setPieceCallback(this);
        for (PieceSet set : op.pieceSets) {
            set.centerX = 100;
            set.centerY = 340;
            set.rotation = 0;
        }
    }

    /**
     * Matches on the first piece of each set, so a joined set is found through whichever piece
     * heads its list; if no set matches, the AssertionError fails the test.
     */
    private PieceSet piece(int row, int column) {
        for (PieceSet set : op.pieceSets) {
            if (set.pieces.get(0).row == row && set.pieces.get(0).column == column) {
                return set;
            }
        }
        throw new AssertionError();
    }

    /** Picks the set up in a free corner of the board and drops it with its centre at (x, y). */
    private void move(PieceSet set, float x, float y) {
        // Placing the set at the pick point makes it the one hit there; its rotation and other
        // fields are left as the caller set them.
        set.centerX = 250;
        set.centerY = 70;
        op.pickPieceAt(250, 70, play.tray());
        // Picking moves the selected set to the end of pieceSets, so this checks that the intended
        // set was taken.
        assertSame(set, op.pieceSets.get(op.pieceSets.size() - 1));
        play.dropAt(x, y);
    }

    @Test
    public void pickReachesTheTouchMarginBeyondThePieceEdge() throws Exception {
        start(1, false);
        PieceSet set = piece(1, 1);
        set.centerX = 160;
        set.centerY = 200;
        // The right edge is at 160 + 40 = 200 and the touch margin is 16, so x = 217 (17 past the
        // edge) misses while 215 (15 past) hits.
        op.pickPieceAt(160 + 40 + 17, 200, play.tray());
        assertFalse(op.hasSelection());
        op.pickPieceAt(160 + 40 + 15, 200, play.tray());
        assertTrue(op.hasSelection());
    }

    @Test
    public void shapesOutsideZeroToFourCutFlatEdges() throws Exception {
        // Shape 5 is outside 0..4, so every edge array of every piece must equal eight zeros.
        start(5, false);
        for (PieceSet set : op.pieceSets) {
            StickState edges = set.pieces.get(0).stickState;
            for (float[] edge : new float[][] {edges.stickOffsets, edges.stickLengths, edges.stickAnchors,
                    edges.stickAngles}) {
                assertArrayEquals(new float[8], edge, 0f);
            }
        }
    }

    @Test
    public void fixesOnlyWithinTheFixMarginAtRotationZero() throws Exception {
        start(1, false);
        PieceSet set = piece(1, 1);
        float[] home = play.home(set);
        // An offset of exactly 20, equal to the fix margin, does not fix, so the margin is
        // exclusive.
        move(set, home[0] + 20, home[1]);
        assertEquals(1, set.pieceCount);
        // The exact home position at rotation 90 is also refused; both refusals count as drops.
        set.rotation = 90;
        move(set, home[0], home[1]);
        assertEquals(1, set.pieceCount);
        assertEquals(2, drops);

        set.rotation = 0;
        // At 19 px on both axes the drop fixes: the set snaps to home, its pieceCount changes from
        // 1 to 4, it moves to the front of pieceSets and one of six tiles is no longer remaining.
        move(set, home[0] + 19, home[1] - 19);
        assertEquals(4, set.pieceCount);
        assertEquals(home[0], set.centerX, 0f);
        assertEquals(home[1], set.centerY, 0f);
        assertEquals(1, fixes);
        assertSame(set, op.pieceSets.get(0));
        assertEquals(5, op.countRemainingTiles());
        // a fixed piece can no longer be picked
        op.pickPieceAt(home[0], home[1], play.tray());
        assertFalse(op.hasSelection());
    }

    @Test
    public void joinsOnlyATrueNeighbourAtItsOffset() throws Exception {
        start(1, false);
        PieceSet moving = piece(1, 1);
        // the far piece of the row and the diagonal one do not join, even at their exact offsets
        for (PieceSet other : new PieceSet[] {piece(1, 3), piece(2, 2)}) {
            other.centerX = 230;
            other.centerY = 200;
            // Aims at the other set's centre shifted by the difference of the pivots, which is the
            // exact relative place a true neighbour would need.
            move(moving, 230 + moving.pivotX - other.pivotX, 200 + moving.pivotY - other.pivotY);
            other.centerY = 340;
        }
        assertEquals(2, drops);
        PieceSet neighbour = piece(1, 2);
        neighbour.centerX = 230;
        neighbour.centerY = 200;
        // With joining turned off, a drop exactly 80 px left of the right-hand neighbour is only a
        // plain drop.
        AppInstance.getInstance().puzzleSetting.isEnablePieceJoin = false;
        move(moving, 150, 200);
        assertEquals(3, drops);
        AppInstance.getInstance().puzzleSetting.isEnablePieceJoin = true;
        // Once joining is back on, an error of 19 px per axis still joins; the neighbour's piece
        // moves into the moving set and its own set leaves pieceSets, while the remaining-tile
        // count stays at 6.
        move(moving, 150 + 19, 200 - 19);
        assertEquals(1, joins);
        assertEquals(2, moving.pieces.size());
        assertFalse(op.pieceSets.contains(neighbour));
        assertEquals(6, op.countRemainingTiles());
    }

    @Test
    public void trayTakesOnlySetsThatFitAndTheLastFixCompletes() throws Exception {
        start(1, true);
        PieceSet top = piece(1, 1);
        PieceSet below = piece(2, 1);
        below.centerX = 160;
        below.centerY = 200;
        // Dropping 80 px above the piece below it joins the two into one set of two rows.
        move(top, 160, 120);
        assertEquals(1, joins);
        // the small tray at the bottom is 136 high: a single piece fits, the two-row set does not
        play.tray().startDrag();
        // Too tall for the tray, the joined set keeps pieceCount 1; the single piece fits, gets
        // pieceCount 2 and is counted as placed until scatterPieces empties the tray.
        move(top, 160, 360);
        assertEquals(1, top.pieceCount);
        PieceSet single = piece(1, 3);
        move(single, 160, 360);
        assertEquals(2, single.pieceCount);
        assertEquals(1, op.countPlacedPieces());
        op.scatterPieces(play.tray());
        assertEquals(0, op.countPlacedPieces());
        play.tray().snapBack();

        // joined sets count all their pieces; only fixing the last set completes the puzzle
        assertEquals(6, op.countRemainingTiles());
        // Iterates over a copy, because each fix reorders pieceSets.
        for (PieceSet set : op.pieceSets.toArray(new PieceSet[0])) {
            assertFalse(op.isComplete());
            float[] home = play.home(set);
            move(set, home[0], home[1]);
        }
        assertTrue(op.isComplete());
        assertEquals(0, op.countRemainingTiles());
    }
}
