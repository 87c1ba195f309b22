/*
 * Settings screen for puzzle options that runs in one of two modes, chosen by the "playing" intent
 * extra. When not playing, it loads the simple or full preference layout according to the stored
 * modeSetting flag. onResume then fills each widget from the NewPuzzleSetting preferences and
 * attaches PreferenceSaveListener, which writes changes back. When playing, it loads a reduced
 * layout, fills widgets from the AppInstance settings objects and attaches PlayingSettingListener,
 * which edits those objects directly; onSaveInstanceState and onRestoreInstanceState carry them
 * across recreation. Taps on colors, piece count and the mode switch open dialogs or restart the
 * screen.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSetting;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSettingEx;

/**
 * パズル設定
 */
public class PuzzleSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    /*
     * メンバ変数
     */
    private int backColor;
    /**
     * Package-visible; set in onCreate from the intent, then overwritten by
     * onRestoreInstanceState, and read by onResume to pick storage or in-memory settings.
     */
    boolean isPlaying;
    /**
     * Read only when not playing, so it stays false during play; decides the layout, the piece
     * count dialog and the mode switch label.
     */
    private boolean simpleMode;
    /**
     * Both listeners hold this activity and read its preference fields, so those fields must be
     * assigned in onCreate before any change event reaches them.
     */
    private Preference.OnPreferenceChangeListener playingListener = new PlayingSettingListener(this);
    /**
     * Shared by every preference bound in the non-playing branch of onResume; one instance
     * dispatches on which preference changed.
     */
    private Preference.OnPreferenceChangeListener saveListener = new PreferenceSaveListener(this);
    /**
     * Package-visible so the listeners can compare by identity and update summaries; a key missing
     * from the loaded layout leaves its field null.
     */
    ListPreference orientationPreference, frameWidthPreference, pieceShapePreference,
            imageQualityPreference, trayCountPreference, toolbarPositionPreference,
            trayHandleAreaPreference, fixMarginPreference, doubleTapPreference,
            thumbnailScalePreference, effectVolumePreference;
    /**
     * A plain Preference because it opens a dialog on click instead of holding a value itself.
     */
    Preference pieceRowCountPreference;
    private Preference modeSettingPreference, puzzleColorsPreference;
    CheckBoxPreference backgroundImagePreference, stripePreference, pieceShadowPreference,
            pieceRotatePreference, trayOrientationPreference, smallTrayPreference, pieceJoinPreference,
            thumbnailVisibilityPreference, multiTouchPreference, zoomPreference,
            pieceGroupingPreference, groupButtonPreference, soundEffectPreference,
            removeSavePreference, showSnsButtonPreference, trayEdgeOpenPreference;

    /**
     * Default frame width used by onResume when pieceFrameWidth was never stored. The frameBold
     * flag picks one of two resource texts, and that text is parsed as a float, so non-numeric
     * text throws NumberFormatException.
     */
    public static float getPieceStrokeWidth(Context context) {
        SharedPreferences pref = context.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE);
        if (pref.getBoolean("frameBold", false)) {
            return Float.valueOf(context.getString(R.attr.piece_stroke_width_bold));
        } else {
            return Float.valueOf(context.getString(R.attr.piece_stroke_width));
        }
    }

    /**
     * Finds the display label for a stored value by scanning entry values in order and returning
     * the entry at the first equal index, or an empty string if none matches. For example, with
     * values {"0","1"} and entries {"Off","On"}, "1" gives "On" and "2" gives "". Matching is
     * exact text, so a float stored as 0.36 only finds an entry value spelled "0.36". Entries must
     * be at least as long as the entry values.
     */
    static String lookupEntryLabel(ListPreference lp, String value) {
        String label = "";
        CharSequence[] entries = lp.getEntries();
        CharSequence[] values = lp.getEntryValues();
        for (int i = 0; i < entries.length; i++) {
            if (values[i].equals(value)) {
                // The cast needs the entry to be a String; a styled CharSequence would throw
                // ClassCastException.
                label = (String)entries[i];
                break;
            }
        }
        return label;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // パズル再生中に変更された場合
        Intent intent = this.getIntent();
        // Defaults to false when the extra is absent, so a plain launch edits stored preferences.
        this.isPlaying = intent.getBooleanExtra("playing", false);
        if (isPlaying) {
            // 再生中の場合は変更するオプションのみ表示
            addPreferencesFromResource(R.xml.puzzle_playing_pref);
        } else {
            SharedPreferences prefs = getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE);
            // Simple mode is the default when the flag has never been stored.
            simpleMode = prefs.getBoolean("modeSetting", true);
            if (simpleMode) {
                addPreferencesFromResource(R.xml.puzzle_simple_pref);
            } else {
                // 全設定表示
                addPreferencesFromResource(R.xml.puzzle_pref);
            }
        }

        // Lookups must follow addPreferencesFromResource. Each layout has to contain every key
        // that onResume uses in its mode, or onResume hits a NullPointerException on the null
        // field.
        this.orientationPreference = ((ListPreference) findPreference("puzzleOrientation"));
        this.frameWidthPreference = ((ListPreference) findPreference("pieceFrameWidth"));
        this.pieceShadowPreference = ((CheckBoxPreference) findPreference("showPieceShadow"));
        this.pieceShapePreference = ((ListPreference) findPreference("pieceShape"));
        // Stays a plain Preference; its summary is set in onResume and by PieceCountClickListener.
        this.pieceRowCountPreference = findPreference("pieceRowCount");
        this.imageQualityPreference = ((ListPreference) findPreference("puzzleImageQuality"));
        this.pieceRotatePreference = ((CheckBoxPreference) findPreference("pieceRotate"));
        this.backgroundImagePreference = ((CheckBoxPreference) findPreference("backgroundImageShown"));
        this.stripePreference = ((CheckBoxPreference) findPreference("backgourndStripeShown"));
        this.trayOrientationPreference = ((CheckBoxPreference) findPreference("trayOrientation"));
        this.smallTrayPreference = ((CheckBoxPreference) findPreference("useSmallTray"));
        this.fixMarginPreference = ((ListPreference) findPreference("fixMargin"));
        this.thumbnailScalePreference = ((ListPreference) findPreference("thumbnailScale"));
        this.doubleTapPreference = ((ListPreference) findPreference("doubleTapAction"));
        this.pieceJoinPreference = ((CheckBoxPreference) findPreference("pieceJoin"));
        this.thumbnailVisibilityPreference = ((CheckBoxPreference) findPreference("thumbnailDefaultVisibility"));
        this.trayEdgeOpenPreference = ((CheckBoxPreference) findPreference("enableTrayEdgeOpen"));
        this.trayHandleAreaPreference = ((ListPreference) findPreference("trayHandleArea"));
        this.trayCountPreference = ((ListPreference) findPreference("trayCount"));
        this.multiTouchPreference = ((CheckBoxPreference) findPreference("enableMultiTouchOperation"));
        this.zoomPreference = ((CheckBoxPreference) findPreference("enableZoomOperation"));
        this.puzzleColorsPreference = findPreference("puzzleColors");
        this.pieceGroupingPreference = ((CheckBoxPreference) findPreference("enablePieceGrouping"));
        this.groupButtonPreference = ((CheckBoxPreference) findPreference("enableGroupButton"));
        this.removeSavePreference = (CheckBoxPreference) findPreference("removeSaveWithoutConfirm");
        this.modeSettingPreference = findPreference("modeSetting");
        this.soundEffectPreference = (CheckBoxPreference) findPreference("enableSoundEffect");
        this.effectVolumePreference = (ListPreference) findPreference("effectVolume");
        this.toolbarPositionPreference = (ListPreference) findPreference("toolbarPosition");
        this.showSnsButtonPreference = (CheckBoxPreference) findPreference("showSnsButtonWhenFinish");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        // Ids 1 to 3 match the showDialog calls in onPreferenceClick; showDialog builds a dialog
        // once per id and reuses it afterwards.
        switch (id) {
            case 1:
                // カラー選択
                dlg = new ColorSettingDialog(this, this);
                break;
            case 2:
                // 詳細設定時のピース数設定
                dlg = new PieceCountDialog(this, this);
                break;
            case 3:
                // 簡単設定時値選択
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Labels come from simple_piece_size_list and values from simple_piece_size_value,
                // matched by index in PieceCountClickListener.
                builder.setItems(R.array.simple_piece_size_list, new PieceCountClickListener(this));
                dlg = builder.create();
                break;
            default:
                // Unknown ids fall back to the platform behaviour.
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == this.puzzleColorsPreference) {
            // 色設定ダイアログ表示
            showDialog(1);
        } else if (preference == this.pieceRowCountPreference) {
            // ピース数設定
            if (!this.simpleMode) {
                // Full mode uses PieceCountDialog; simple mode shows the fixed list from case 3.
                showDialog(2);
            } else {
                showDialog(3);
            }
        } else if (preference == this.modeSettingPreference) {
            // 簡単/詳細設定切り替え
            finish();
            // The flag is flipped and committed before the restart, so the new instance reads the
            // other mode in onCreate. The new intent carries no playing extra; that is fine
            // because this listener is only attached when not playing.
            this.simpleMode = !this.simpleMode;
            getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE).edit()
                    .putBoolean("modeSetting", simpleMode).commit();
            Intent intent = new Intent();
            // getClass keeps the current class, so a landscape instance restarts as the landscape
            // subclass.
            intent.setClass(getApplicationContext(), this.getClass());
            startActivity(intent);
        }
        // Returning true marks the click as handled for every preference, matched or not.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // onRestoreInstanceState runs after onCreate and before onResume, so this restored flag is
        // the one onResume acts on.
        this.isPlaying = state.getBoolean("isPlaying");
        if (isPlaying) {
            // パズル再生中の場合
            AppInstance.getInstance().puzzleSetting = state.getParcelable("setting");
            // The saved objects replace whatever AppInstance holds, so after the process is
            // recreated, onResume finds the settings that were being edited.
            AppInstance.getInstance().puzzleSettingEx = state.getParcelable("settingEx");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume rebinds values and listeners from the current source, so the screen
        // reflects changes made while it was away.
        if (!isPlaying) {
            SharedPreferences prefs = getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE);
            this.modeSettingPreference.setOnPreferenceClickListener(this);
            // The button names the mode to switch to: simple mode shows the detail-setting text
            // and full mode the simple-setting text.
            if (simpleMode) {
                modeSettingPreference.setTitle(R.string.mode_detail_setting_text);
                modeSettingPreference.setSummary(R.string.mode_detail_setting_summary);
            } else {
                modeSettingPreference.setTitle(R.string.mode_simple_setting_text);
                modeSettingPreference.setSummary(R.string.mode_simple_setting_summary);
            }
            // 画面オリエンテーション
            int orientation = prefs.getInt("puzzleOrientation", 0);
            this.orientationPreference.setValue(String.valueOf(orientation));
            // The label loop parses orientation_list_values as ints and indexes this preference's
            // entries by the same position, so both arrays must line up; with no match the summary
            // is empty.
            String[] values = getResources().getStringArray(R.array.orientation_list_values);
            CharSequence[] texts = this.orientationPreference.getEntries();
            String orientationLabel = "";
            for (int i = 0, count = values.length; i < count; i++) {
                int value = Integer.valueOf(values[i]);
                if (orientation == value) {
                    orientationLabel = (String)texts[i];
                    break;
                }
            }
            this.orientationPreference.setSummary(orientationLabel);
            // Listeners are attached after setValue and setChecked, so filling the widgets here
            // does not trigger a save.
            this.orientationPreference.setOnPreferenceChangeListener(this.saveListener);
            //ピース数
            int pieceCount = prefs.getInt("pieceRowCount", 9);
            this.pieceRowCountPreference.setOnPreferenceClickListener(this);
            // pieceRowCount defaults to 9 when unset; clicks go to onPreferenceClick, which picks
            // the dialog by mode.
            this.pieceRowCountPreference.setSummary(String.format(getString(R.string.piece_count_dialog_sample, pieceCount)));
            // ピースの回転
            boolean pieceRotate = prefs.getBoolean("pieceRotate", false);
            this.pieceRotatePreference.setChecked(pieceRotate);
            this.pieceRotatePreference.setOnPreferenceChangeListener(this.saveListener);
            // ツールバー位置
            int toolbarPosition = prefs.getInt("toolbarPosition", 1);
            // toolbarPosition defaults to 1 and is shown as text, so the entry values must include
            // the string form of the stored int.
            this.toolbarPositionPreference.setValue(String.valueOf(toolbarPosition));
            this.toolbarPositionPreference.setOnPreferenceChangeListener(this.saveListener);
            this.toolbarPositionPreference.setSummary(lookupEntryLabel(this.toolbarPositionPreference,
                    String.valueOf(toolbarPosition)));
            // サムネイルのデフォルト表示を設定
            boolean isShowThumbnail = prefs.getBoolean("thumbnailDefaultVisibility", true);
            this.thumbnailVisibilityPreference.setChecked(isShowThumbnail);
            this.thumbnailVisibilityPreference.setOnPreferenceChangeListener(this.saveListener);
            // サムネイルサイズ
            float thumbnailScale = prefs.getFloat("thumbnailScale", 0.36f);
            // String.valueOf(float) gives, for the default, "0.36", and lookupEntryLabel needs an
            // entry value spelled exactly so to show a label.
            this.thumbnailScalePreference.setValue(String.valueOf(thumbnailScale));
            this.thumbnailScalePreference.setSummary(lookupEntryLabel(this.thumbnailScalePreference,
                    String.valueOf(thumbnailScale)));
            this.thumbnailScalePreference.setOnPreferenceChangeListener(this.saveListener);
            // 背景のストライプ
            boolean isShow = prefs.getBoolean("backgourndStripeShown", true);
            this.stripePreference.setChecked(isShow);
            this.stripePreference.setOnPreferenceChangeListener(this.saveListener);
            // 背景の色
            this.backColor = prefs.getInt("BackColor", 0);
            // Colors are edited through ColorSettingDialog, which onPreferenceClick opens as
            // dialog 1.
            this.puzzleColorsPreference.setOnPreferenceClickListener(this);
            // 背景画像を表示
            isShow = prefs.getBoolean("backgroundImageShown", true);
            this.backgroundImagePreference.setChecked(isShow);
            this.backgroundImagePreference.setOnPreferenceChangeListener(this.saveListener);
            // 効果音を有効化
            boolean enableSoundEffect = prefs.getBoolean("enableSoundEffect", false);
            this.soundEffectPreference.setChecked(enableSoundEffect);
            this.soundEffectPreference.setOnPreferenceChangeListener(this.saveListener);
            // 効果音音量設定
            String volume = String.valueOf(prefs.getFloat("effectVolume", 0.5f));
            this.effectVolumePreference.setValue(volume);
            this.effectVolumePreference.setSummary(lookupEntryLabel(this.effectVolumePreference, volume));
            this.effectVolumePreference.setOnPreferenceChangeListener(this.saveListener);
            // ピースの枠幅
            float width = prefs.getFloat("pieceFrameWidth", getPieceStrokeWidth(this));
            this.frameWidthPreference.setValue(String.valueOf(width));
            this.frameWidthPreference.setSummary(lookupEntryLabel(this.frameWidthPreference,
                    String.valueOf(width)));
            this.frameWidthPreference.setOnPreferenceChangeListener(this.saveListener);
            // ピースの影表示
            boolean isShadow = prefs.getBoolean("showPieceShadow", false);
            this.pieceShadowPreference.setChecked(isShadow);
            this.pieceShadowPreference.setOnPreferenceChangeListener(this.saveListener);
            // ピースの形状
            int pieceShape = prefs.getInt("pieceShape", 0);
            // Shape has no summary set here, unlike the other lists.
            this.pieceShapePreference.setValue(String.valueOf(pieceShape));
            this.pieceShapePreference.setOnPreferenceChangeListener(this.saveListener);

            // The remaining fields are bound only in full mode; in simple mode they are never
            // dereferenced.
            if (!simpleMode) {
                // パズル画像解像度
                int imageQuality = prefs.getInt("puzzleImageQuality", 1024);
                this.imageQualityPreference.setValue(String.valueOf(imageQuality));
                this.imageQualityPreference.setOnPreferenceChangeListener(this.saveListener);
                this.imageQualityPreference.setSummary(lookupEntryLabel(this.imageQualityPreference,
                        String.valueOf(imageQuality)));
                // トレイの向き
                boolean trayOrientation = prefs.getBoolean("trayOrientation", false);
                this.trayOrientationPreference.setChecked(trayOrientation);
                this.trayOrientationPreference.setOnPreferenceChangeListener(this.saveListener);
                // 小さいトレイ
                boolean useSmallTray = prefs.getBoolean("useSmallTray", false);
                this.smallTrayPreference.setChecked(useSmallTray);
                this.smallTrayPreference.setOnPreferenceChangeListener(this.saveListener);
                // 画面の端をドラッグしてトレイを開く
                boolean trayEdgeOpen = prefs.getBoolean("enableTrayEdgeOpen", true);
                this.trayEdgeOpenPreference.setChecked(trayEdgeOpen);
                this.trayEdgeOpenPreference.setOnPreferenceChangeListener(this.saveListener);
                // 画面端判定領域
                int trayHandleArea = prefs.getInt("trayHandleArea", 0);
                this.trayHandleAreaPreference.setValue(String.valueOf(trayHandleArea));
                this.trayHandleAreaPreference.setOnPreferenceChangeListener(this.saveListener);
                // The handle area is editable only while edge opening is on, the same rule
                // PreferenceSaveListener applies on toggle.
                this.trayHandleAreaPreference.setEnabled(trayEdgeOpen);
                //トレイの数
                int trayCount = prefs.getInt("trayCount", 1);
                this.trayCountPreference.setValue(String.valueOf(trayCount));
                this.trayCountPreference.setOnPreferenceChangeListener(this.saveListener);
                //固定マージン
                int fixMargin = prefs.getInt("fixMargin", 0);
                this.fixMarginPreference.setOnPreferenceChangeListener(this.saveListener);
                // A stored 0, which is also the default when unset, selects the entry at index 1
                // instead of looking up value "0"; any other value is selected by its string form.
                if (fixMargin == 0) {
                    this.fixMarginPreference.setValueIndex(1);
                } else {
                    this.fixMarginPreference.setValue(String.valueOf(fixMargin));
                }
                // ダブルタップ操作
                int doubleTap = prefs.getInt("doubleTapAction", 0);
                this.doubleTapPreference.setValue(String.valueOf(doubleTap));
                this.doubleTapPreference.setSummary(lookupEntryLabel(this.doubleTapPreference,
                        String.valueOf(doubleTap)));
                this.doubleTapPreference.setOnPreferenceChangeListener(this.saveListener);
                // 隣接するピースを結合
                boolean enableJoin = prefs.getBoolean("pieceJoin", true);
                this.pieceJoinPreference.setChecked(enableJoin);
                this.pieceJoinPreference.setOnPreferenceChangeListener(this.saveListener);
                // マルチタッチ操作の有効化
                boolean enableTouch = prefs.getBoolean("enableMultiTouchOperation", true);
                this.multiTouchPreference.setChecked(enableTouch);
                this.multiTouchPreference.setOnPreferenceChangeListener(this.saveListener);
                // ズーム操作の有効化
                boolean enableZoom = prefs.getBoolean("enableZoomOperation", false);
                this.zoomPreference.setChecked(enableZoom);
                this.zoomPreference.setOnPreferenceChangeListener(this.saveListener);
                // Zoom is enabled only while multi-touch is checked; both listeners keep this rule
                // on later changes.
                if (multiTouchPreference.isChecked()) {
                    zoomPreference.setEnabled(true);
                } else {
                    zoomPreference.setEnabled(false);
                }
                // ピーセスのグループ化
                boolean enableGrouping = prefs.getBoolean("enablePieceGrouping", false);
                this.pieceGroupingPreference.setChecked(enableGrouping);
                this.pieceGroupingPreference.setOnPreferenceChangeListener(this.saveListener);
                // グループ化ボタンの有効化
                boolean enableGroupButton = prefs.getBoolean("enableGroupButton", false);
                this.groupButtonPreference.setChecked(enableGroupButton);
                this.groupButtonPreference.setOnPreferenceChangeListener(this.saveListener);
                // The group button follows the grouping box the same way zoom follows multi-touch.
                if (pieceGroupingPreference.isChecked()) {
                    groupButtonPreference.setEnabled(true);
                } else {
                    groupButtonPreference.setEnabled(false);
                }
                // 保存データを削除する操作時に確認しない
                boolean removeWithoutConfirm = prefs.getBoolean("removeSaveWithoutConfirm", false);
                this.removeSavePreference.setChecked(removeWithoutConfirm);
                this.removeSavePreference.setOnPreferenceChangeListener(this.saveListener);
                // 完成時にSNSボタンを表示
                boolean showSnsButton = prefs.getBoolean("showSnsButtonWhenFinish", true);
                this.showSnsButtonPreference.setChecked(showSnsButton);
                this.showSnsButtonPreference.setOnPreferenceChangeListener(this.saveListener);
            }
        } else {
            // Playing mode reads the shared in-memory settings instead of preferences, so edits
            // made through playingListener apply to the running puzzle and are not stored.
            NewPuzzleSetting setting = AppInstance.getInstance().puzzleSetting;
            NewPuzzleSettingEx settingEx = AppInstance.getInstance().puzzleSettingEx;
            // 設定無し
            if (setting == null) {
                finish();
                return;
            }
            // 背景のストライプ
            this.stripePreference.setChecked(setting.isShowBkStripe);
            this.stripePreference.setOnPreferenceChangeListener(this.playingListener);
            // 背景画像を表示
            boolean isShow = setting.isShowBaseImage;
            this.backgroundImagePreference.setChecked(isShow);
            this.backgroundImagePreference.setOnPreferenceChangeListener(this.playingListener);
            // ピースの枠幅
            float width = setting.pieceStrokeWidth;
            // The width is shown from the live setting, so its Float.toString form must match an
            // entry value for a label to appear.
            this.frameWidthPreference.setValue(String.valueOf(width));
            this.frameWidthPreference.setSummary(lookupEntryLabel(this.frameWidthPreference,
                    String.valueOf(width)));
            this.frameWidthPreference.setOnPreferenceChangeListener(this.playingListener);
            // ピースの影表示
            this.pieceShadowPreference.setChecked(setting.isShowPieceShadow);
            this.pieceShadowPreference.setOnPreferenceChangeListener(this.playingListener);
            // サムネイルサイズ
            float thumbnailScale = setting.thumbnailScale;
            this.thumbnailScalePreference.setValue(String.valueOf(thumbnailScale));
            this.thumbnailScalePreference.setSummary(lookupEntryLabel(this.thumbnailScalePreference,
                    String.valueOf(thumbnailScale)));
            this.thumbnailScalePreference.setOnPreferenceChangeListener(this.playingListener);
            // ダブルタップ操作
            int doubleTap = setting.doubleTapAction;
            this.doubleTapPreference.setValue(String.valueOf(doubleTap));
            this.doubleTapPreference.setSummary(lookupEntryLabel(this.doubleTapPreference,
                    String.valueOf(doubleTap)));
            this.doubleTapPreference.setOnPreferenceChangeListener(this.playingListener);
            // マルチタッチ操作の有効化
            boolean enableTouch = setting.isEnableMultiTouchOperation;
            this.multiTouchPreference.setChecked(enableTouch);
            this.multiTouchPreference.setOnPreferenceChangeListener(this.playingListener);
            // ズーム操作の有効化
            boolean enableZoom = setting.isEnableZoomOperation;
            this.zoomPreference.setChecked(enableZoom);
            this.zoomPreference.setOnPreferenceChangeListener(this.playingListener);

            // The zoom-follows-multi-touch rule is applied from the in-memory value, just as the
            // storage branch applies it from the checked box.
            if (setting.isEnableMultiTouchOperation) {
                zoomPreference.setEnabled(true);
            } else {
                zoomPreference.setEnabled(false);
            }
            // ピーセスのグループ化
            boolean enableGrouping = setting.isEnablePieceGrouping;
            this.pieceGroupingPreference.setChecked(enableGrouping);
            this.pieceGroupingPreference.setOnPreferenceChangeListener(this.playingListener);
            // 背景の色
            this.puzzleColorsPreference.setOnPreferenceClickListener(this);
            // 効果音を有効化
            boolean enableSoundEffect = settingEx.enableSoundEffect;
            this.soundEffectPreference.setChecked(enableSoundEffect);
            this.soundEffectPreference.setOnPreferenceChangeListener(this.playingListener);
            // 効果音音量設定
            String volume = String.valueOf(settingEx.soundEffectVolume);
            this.effectVolumePreference.setValue(volume);
            this.effectVolumePreference.setSummary(lookupEntryLabel(this.effectVolumePreference, volume));
            this.effectVolumePreference.setOnPreferenceChangeListener(this.playingListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode flag is saved every time, so a recreated screen keeps it; the settings objects
        // are saved only while playing, since otherwise preferences hold the data.
        outState.putBoolean("isPlaying", this.isPlaying);
        if (isPlaying) {
            // パズル再生中の場合
            outState.putParcelable("setting", AppInstance.getInstance().puzzleSetting);
            outState.putParcelable("settingEx", AppInstance.getInstance().puzzleSettingEx);
        }
    }
}
