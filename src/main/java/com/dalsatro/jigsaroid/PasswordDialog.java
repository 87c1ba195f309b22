/*
 * Handles two password flows in one dialog: mode 1 sets a four-digit password with a confirmation
 * field, and any other mode checks input against the stored one. The OK button and keyboard
 * actions both go through submitPassword. On success it dismisses and calls the supplied listener
 * directly; on failure it stays open with a message. The password lives under "password" in the
 * "passwordSetting" preferences, and onStart clears all fields and the message on each show.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public final class PasswordDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    private int mode;
    
    private EditText inputPasswordEdit;
    private EditText reEnterPasswordEdit;
    private TextView infoText;
    private TextView messageText;
    private View reEnterLayout;
    
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Creates a password dialog to set/enter the password
     * @param context the context in which the dialog will show
     * @param mode the dialog mode (1 sets a new password)
     */
    public PasswordDialog(Context context, int mode, DialogInterface.OnDismissListener dismissListener) {
        super(context);
        this.mode = mode;

        // The layout is set in the constructor, so the findViewById calls in onCreate find their
        // views.
        setContentView(R.layout.password_dialog);
        setTitle(this.mode == 1 ? R.string.set_password : R.string.enter_password);

        this.dismissListener = dismissListener;
    }

    private void submitPassword() {

        boolean result = true;

        String input = inputPasswordEdit.getText().toString();

        if (mode == 1) {
            // パスワード設定の場合
            if (isValidPassword(input)) {
                // 登録

                SharedPreferences pref = getContext().getSharedPreferences("passwordSetting",
                        Context.MODE_PRIVATE);
                pref.edit().putString("password", input).commit();
            } else {
                // エラーメッセージ表示
                messageText.setText(R.string.invalid_password_message);

                result = false;
            }
        } else {
            // パスワード入力の場合
            SharedPreferences pref = getContext().getSharedPreferences("passwordSetting",
                    Context.MODE_PRIVATE);
            // The value is null while no password has been set, and input.equals(null) is false,
            // so every entry fails until one is stored.
            String password = pref.getString("password", null);
            if (input.equals(password)) {
                // 正解
            } else {
                // 不正解
                messageText.setText(R.string.password_notmatch_message);
                result = false;
            }
        }

        if (result) {
            // The listener is called here rather than registered with setOnDismissListener, so
            // cancel() from the cancel button or back key never reaches it; only a successful
            // submit does.
            dismiss();
            dismissListener.onDismiss(this);
        }
    }

    /**
     * Accepts exactly four characters that parse to an int above zero and match the re-entry
     * field. For example "0123" parses to 123 and passes, "0000" gives 0 and fails, and "12a4"
     * throws NumberFormatException, which is caught, so it returns false.
     */
    private boolean isValidPassword(String input) {
        String reEnterInput = reEnterPasswordEdit.getText().toString();
        try {
            // 4桁
            if (input.length() == 4) {
                // 正の数
                if (Integer.valueOf(input) > 0) {
                    // 一致
                    if (input.equals(reEnterInput)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // 何もしない
        }
        return false;
    }

    public final void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.okButton) {
            submitPassword();
        } else if (id == R.id.cancelButton) {
            // キャンセル
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reEnterLayout = findViewById(R.id.reEnterLayout);
        infoText = findViewById(R.id.infoText);
        messageText = findViewById(R.id.messageText);
        inputPasswordEdit = findViewById(R.id.inputPasswordEdit);
        reEnterPasswordEdit = findViewById(R.id.reEnterPasswordEdit);

        // The re-entry row and its editor listener exist only in set mode.
        if (mode == 1) {
            reEnterLayout.setVisibility(View.VISIBLE);
            infoText.setText(R.string.set_password_info);

            reEnterPasswordEdit.setOnEditorActionListener(this);
        } else {
            reEnterLayout.setVisibility(View.GONE);
            infoText.setText(R.string.input_password_info);
        }
        inputPasswordEdit.setOnEditorActionListener(this);

        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Reacts to a hardware Enter key or to the DONE, GO or NEXT keyboard actions.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)
                || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_NEXT)) {

            String input = v.getText().toString();
            // Input that is not exactly four characters is ignored, but the event is still
            // consumed below.
            if (input != null && input.length() == 4) {
                if (mode == 1) {
                    // In set mode, the first field only moves focus to the re-entry field;
                    // submitting happens from the re-entry field.
                    if (v == inputPasswordEdit) {
                        reEnterPasswordEdit.requestFocus();
                        return true;
                    } else if (v == reEnterPasswordEdit) {
                        // ok
                    } else {
                        return true;
                    }
                }

                submitPassword();
            }
        }
        // Always consumes the action, so the keyboard's default handling, such as moving focus,
        // does not also run.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        messageText.setText("");
        inputPasswordEdit.setText("");
        reEnterPasswordEdit.setText("");
    }

}
