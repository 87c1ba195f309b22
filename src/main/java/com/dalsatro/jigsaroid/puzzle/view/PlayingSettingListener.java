/*
 * While a puzzle is being played, applies each preference change straight to the in-memory
 * settings objects held by AppInstance, without writing to SharedPreferences. The changed
 * preference is matched by identity against the activity's package-visible fields. newValue is
 * cast by kind: Boolean for check boxes, and for lists a String parsed to float or int. List
 * summaries are refreshed through lookupEntryLabel before or after the matching field of
 * puzzleSetting or puzzleSettingEx is set.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.preference.Preference;

import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSetting;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSettingEx;

/**
 * パズル再生中に変更された場合のリスナ
 */
final class PlayingSettingListener implements Preference.OnPreferenceChangeListener {
    private PuzzleSettingsActivity activity;

    PlayingSettingListener(PuzzleSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Both objects are fetched on every change, so objects that onRestoreInstanceState put
        // back into AppInstance are the ones edited.
        NewPuzzleSetting setting = AppInstance.getInstance().puzzleSetting;
        NewPuzzleSettingEx settingEx = AppInstance.getInstance().puzzleSettingEx;
        if (preference == activity.backgroundImagePreference) {
            setting.isShowBaseImage = (Boolean)newValue;
        } else if (preference == activity.frameWidthPreference) {
            String value = (String)newValue;
            activity.frameWidthPreference.setSummary(PuzzleSettingsActivity.lookupEntryLabel(activity.frameWidthPreference,
                    value));
            // Float.valueOf throws NumberFormatException on non-numeric text, so the list's entry
            // values must parse as floats; the same holds for the thumbnail scale and volume
            // lists.
            setting.pieceStrokeWidth = Float.valueOf(value);
        } else if (preference == activity.pieceShadowPreference) {
            setting.isShowPieceShadow = (Boolean)newValue;
            // Toggling the shadow in either direction also sets shadowWidth to the fixed value 0xc
            // (12).
            setting.shadowWidth = 0xc;
        } else if (preference == activity.stripePreference) {
            setting.isShowBkStripe = (Boolean)newValue;
        }else if (preference == activity.thumbnailScalePreference) {
            String value = (String)newValue;
            activity.thumbnailScalePreference.setSummary(PuzzleSettingsActivity.lookupEntryLabel(activity.thumbnailScalePreference,
                    value));
            setting.thumbnailScale = Float.valueOf(value);
        } else if (preference == activity.doubleTapPreference) {
            String value = (String)newValue;
            activity.doubleTapPreference.setSummary(PuzzleSettingsActivity.lookupEntryLabel(activity.doubleTapPreference,
                    value));
            // Parsed as int, so the double-tap entry values must be integer strings.
            setting.doubleTapAction = Integer.valueOf(value);
        } else if (preference == activity.multiTouchPreference) {
            setting.isEnableMultiTouchOperation = (Boolean)newValue;
            // Zoom is usable only with multi-touch, so only the zoom box's enabled state follows
            // the new value; its checked state and isEnableZoomOperation are left as they were.
            if (setting.isEnableMultiTouchOperation) {
                activity.zoomPreference.setEnabled(true);
            } else {
                activity.zoomPreference.setEnabled(false);
            }
        } else if (preference == activity.zoomPreference) {
            setting.isEnableZoomOperation = (Boolean)newValue;
        } else if (preference == activity.pieceGroupingPreference) {
            setting.isEnablePieceGrouping = (Boolean)newValue;
        } else if (preference == activity.soundEffectPreference) {
            settingEx.enableSoundEffect = (Boolean)newValue;
        } else if (preference == activity.effectVolumePreference) {
            String value = (String)newValue;
            settingEx.soundEffectVolume = Float.valueOf(value);
            activity.effectVolumePreference.setSummary(PuzzleSettingsActivity.lookupEntryLabel(activity.effectVolumePreference, value));
        }
        // Returning true lets the preference accept and display the new value.
        return true;
    }
}
