package com.dalsatro.jigsaroid.puzzle.view;

/**
 * 横画面用設定画面。同じなので親と同じクラスを利用
 */
public class PuzzleSettingsActivityLandscape extends PuzzleSettingsActivity {
}
