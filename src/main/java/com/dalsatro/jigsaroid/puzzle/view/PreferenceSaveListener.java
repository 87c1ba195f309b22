/*
 * Persists each change made on the settings screen when no puzzle is playing. For every change it
 * opens an editor on the NewPuzzleSetting preferences, matches the changed preference by identity
 * against the activity's fields, writes newValue under its key, then commits. List preferences
 * deliver a String that is parsed to int or float before storing; check boxes deliver a Boolean.
 * For some lists it also refreshes the summary through lookupEntryLabel. For a few check boxes it
 * enables or disables a dependent preference: zoom follows multi-touch, the group button follows
 * grouping, and the tray handle area follows edge opening.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * SharedPref save listener
 */
final class PreferenceSaveListener implements Preference.OnPreferenceChangeListener {
    private PuzzleSettingsActivity activity;

    PreferenceSaveListener(PuzzleSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // パズル設定更新
        SharedPreferences.Editor editor = activity.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE).edit();
        if (preference == activity.orientationPreference) {
            String value = (String)newValue;
            activity.orientationPreference.setSummary(PuzzleSettingsActivity.lookupEntryLabel(activity.orientationPreference, value));
            // Integer.valueOf throws NumberFormatException for non-integer text, so every list
            // stored with putInt needs integer entry values.
            editor.putInt("puzzleOrientation", Integer.valueOf(value));
        } else if (preference == activity.fixMarginPreference) {
            String value = (String)newValue;
            // Stored without touching the summary; onResume reads it back, treating 0 specially.
            editor.putInt("fixMargin", Integer.valueOf(value));
        } else if (preference == activity.imageQualityPreference) {
            String value = (String)newValue;
            String label = PuzzleSettingsActivity.lookupEntryLabel(activity.imageQualityPreference, value);
            activity.imageQualityPreference.setSummary(label);
            editor.putInt("puzzleImageQuality", Integer.valueOf(value));
        } else if (preference == activity.pieceRotatePreference) {
            // Boolean casts rely on the preference being a CheckBoxPreference, which delivers its
            // new state as a Boolean.
            editor.putBoolean("pieceRotate", (Boolean)newValue);
        } else if (preference == activity.backgroundImagePreference) {
            // 背景に画像を使用
            editor.putBoolean("backgroundImageShown", (Boolean)newValue);
        } else if (preference == activity.backgroundImagePreference) {
            editor.putBoolean("backgroundImageShown", (Boolean)newValue);
        } else if (preference == activity.frameWidthPreference) {
            String value = (String)newValue;
            activity.frameWidthPreference.setSummary(PuzzleSettingsActivity.lookupEntryLabel(activity.frameWidthPreference, value));
            // Stored as float under the key that onResume reads with getFloat; when this key is
            // absent, onResume falls back to getPieceStrokeWidth.
            editor.putFloat("pieceFrameWidth", Float.valueOf(value));
        } else if (preference == activity.pieceShadowPreference) {
            editor.putBoolean("showPieceShadow", (Boolean)newValue);
        } else if (preference == activity.stripePreference) {
            // The key keeps this spelling, and onResume reads the identical string, so both places
            // must change together.
            editor.putBoolean("backgourndStripeShown", (Boolean)newValue);
        } else if (preference == activity.trayOrientationPreference) {
            editor.putBoolean("trayOrientation", (Boolean)newValue);
        }else if (preference == activity.smallTrayPreference) {
            editor.putBoolean("useSmallTray", (Boolean)newValue);
        }else if (preference == activity.thumbnailScalePreference) {
            String value = (String)newValue;
            activity.thumbnailScalePreference.setSummary(PuzzleSettingsActivity.lookupEntryLabel(activity.thumbnailScalePreference, value));
            editor.putFloat("thumbnailScale", Float.valueOf(value));
        } else if (preference == activity.doubleTapPreference) {
            String value = (String)newValue;
            activity.doubleTapPreference.setSummary(PuzzleSettingsActivity.lookupEntryLabel(activity.doubleTapPreference, value));
            // Summary is set from the label before storing, so the screen shows the new choice
            // even before commit.
            editor.putInt("doubleTapAction", Integer.valueOf(value));
        }else if (preference == activity.pieceJoinPreference) {
            editor.putBoolean("pieceJoin", (Boolean)newValue);
        } else if (preference == activity.thumbnailVisibilityPreference) {
            editor.putBoolean("thumbnailDefaultVisibility", (Boolean)newValue);
        } else if (preference == activity.trayEdgeOpenPreference) {
            // The Boolean is unboxed once and used both for storage and for the handle-area
            // toggle.
            boolean newBooleanValue = (Boolean)newValue;
            editor.putBoolean("enableTrayEdgeOpen", newBooleanValue);
            //切り替えによってトレイ開始領域設定部分のON/OFFを切り替える
            activity.trayHandleAreaPreference.setEnabled(newBooleanValue);
        }else if (preference == activity.multiTouchPreference) {
            editor.putBoolean("enableMultiTouchOperation", (Boolean)newValue);
            // Only the enabled state of the zoom box changes here; its stored enableZoomOperation
            // value is kept, so re-enabling multi-touch restores the earlier zoom choice.
            if ((Boolean)newValue) {
                activity.zoomPreference.setEnabled(true);
            } else {
                activity.zoomPreference.setEnabled(false);
            }
        } else if (preference == activity.zoomPreference) {
            editor.putBoolean("enableZoomOperation", (Boolean)newValue);
        } else if (preference == activity.pieceGroupingPreference) {
            boolean newBooleanValue = (Boolean)newValue;
            editor.putBoolean("enablePieceGrouping", newBooleanValue);
            // The group button is editable only while grouping is on, the same rule onResume
            // applies when the screen opens.
            if (newBooleanValue) {
                activity.groupButtonPreference.setEnabled(true);
            } else {
                activity.groupButtonPreference.setEnabled(false);
            }
        } else if (preference == activity.groupButtonPreference) {
            editor.putBoolean("enableGroupButton", (Boolean)newValue);
        } else if (preference == activity.trayHandleAreaPreference) {
            String value = (String)newValue;
            // Stored without a summary update; onResume reads it with a default of 0.
            editor.putInt("trayHandleArea", Integer.valueOf(value));
        } else if (preference == activity.removeSavePreference) {
            editor.putBoolean("removeSaveWithoutConfirm", (Boolean)newValue);
        } else if (preference == activity.pieceShapePreference) {
            String value = (String)newValue;
            editor.putInt("pieceShape", Integer.valueOf(value));
        } else if (preference == activity.soundEffectPreference) {
            editor.putBoolean("enableSoundEffect", (Boolean)newValue);
        } else if (preference == activity.effectVolumePreference) {
            String value = (String)newValue;
            // Stored as float and read back in onResume with getFloat, whose default there is 0.5.
            editor.putFloat("effectVolume", Float.valueOf(value));
            activity.effectVolumePreference.setSummary(PuzzleSettingsActivity.lookupEntryLabel(activity.effectVolumePreference, value));
        } else if (preference == activity.trayCountPreference) {
            String value = (String)newValue;
            // Integer tray count; onResume uses 1 when the key is unset.
            editor.putInt("trayCount", Integer.valueOf(value));
        } else if (preference == activity.toolbarPositionPreference) {
            String value = (String)newValue;
            String label = PuzzleSettingsActivity.lookupEntryLabel(activity.toolbarPositionPreference, value);
            activity.toolbarPositionPreference.setSummary(label);
            // The toolbar position summary is set from the label of the chosen entry, matching
            // what onResume shows for the stored value.
            editor.putInt("toolbarPosition", Integer.valueOf(value));
        } else if (preference == activity.showSnsButtonPreference) {
            editor.putBoolean("showSnsButtonWhenFinish", (Boolean)newValue);
        }
        // commit writes synchronously; when no branch matched, the editor holds no changes and the
        // file stays as it was.
        editor.commit();
        // Returning true accepts the change so the widget keeps the new value.
        return true;
    }
}
