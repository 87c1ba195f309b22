package com.dalsatro.jigsaroid.puzzle2;

/**
 * Puzzle screen for landscape. It behaves like its parent; the manifest sets the orientation.
 */
public class NewPuzzleActivityLandscape extends NewPuzzleActivity {
}
