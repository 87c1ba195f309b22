/*
 * Offers to resume a temporarily saved puzzle. onStart reads the "pref_tempsave" preferences and
 * cancels itself when ":state" is false; otherwise it shows the save time. Resume reads
 * orientation, toolbar position and save id, starts the portrait or landscape puzzle activity with
 * loadSave 3 and dismisses. The cancel button shows dialog 17, then cancels. The back key cannot
 * close it.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsatro.jigsaroid.puzzle2.NewPuzzleActivity;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleActivityLandscape;

import java.text.SimpleDateFormat;
import java.util.Date;

final class TempSaveResumeDialog extends Dialog implements View.OnClickListener {

    private MainActivity activity;

    private TextView infoText;
    private Button resumeButton;
    private Button cancelButton;

    public TempSaveResumeDialog(MainActivity activity, Context context) {
        super(context);

        this.activity = activity;
        setCancelable(false);
        setTitle(R.string.tempsave_dialog_title);
        setContentView(R.layout.tempsave_resume_dialog);

        infoText = findViewById(R.id.tempdataLabel);
        resumeButton = findViewById(R.id.tempdateResumeButton);
        cancelButton = findViewById(R.id.tempdateCancelButton);

        resumeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == resumeButton) {
            // 再開開始
            SharedPreferences pref = activity.getSharedPreferences("pref_tempsave",
                    Context.MODE_PRIVATE);
            // Missing keys default to portrait, toolbar position 1 and save id -1.
            int windowOrientation = pref.getInt(":window_orientation",
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            int toolbarPosition = pref.getInt(":toolbar_position", 1);
            long savedataId = pref.getLong(":savedata_id", -1);

            Intent intent = new Intent();

            // Any stored value other than SCREEN_ORIENTATION_PORTRAIT opens the landscape
            // activity; the extra is 1 for portrait and 2 for landscape.
            if (windowOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                intent.setClass(activity, NewPuzzleActivity.class);
                intent.putExtra("windowOrientation", 1);
            } else {
                intent.setClass(activity, NewPuzzleActivityLandscape.class);
                intent.putExtra("windowOrientation", 2);
            }

            intent.putExtra("loadSave", 3);
            intent.putExtra("saveDataId", savedataId);
            intent.putExtra("toolbarPosition", toolbarPosition);

            String result = "startPuzzleActivityWithTempData" + " savedataId:" + savedataId;

            activity.startActivity(intent);

            // このダイアログを閉じる
            dismiss();
        } else if (v == cancelButton) {
            // 一時データ削除
            activity.showDialog(17);

            cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        String info = "";

        SharedPreferences pref = activity.getSharedPreferences("pref_tempsave",
                Context.MODE_PRIVATE);

        // Checked on every show, so the dialog closes itself at once when no valid save exists.
        if (pref.getBoolean(":state", false)) {
            // 一時データ有効
            long saveDate = pref.getLong(":date", 0);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
            // A stored date of 0, which is also the default, shows no text; otherwise the time is
            // formatted as month/day hour:minute into the resource format.
            info = (saveDate == 0) ? "" : String.format(activity.getString(R.string.tempsave_resume_format), dateFormat
                    .format(new Date(saveDate)));

            infoText.setText(info);
        } else {
            // 一時データなし
            cancel();
        }
    }
}
