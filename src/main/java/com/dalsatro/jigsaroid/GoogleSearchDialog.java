/*
 * Collects a free-text query and opens SearchGalleryActivity with q_target 0. onStart puts a
 * random word from MainActivity into the field each time the dialog is shown, and the random
 * button replaces it with a new one. The search button and the keyboard's search action both end
 * in startSearch, which ignores empty text.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsatro.jigsaroid.searchgallery.view.SearchGalleryActivity;

final class GoogleSearchDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    public GoogleSearchDialog(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;

        setTitle(R.string.main_googlesearch_button);

        // Keeps the soft keyboard hidden when the dialog first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private MainActivity activity;
    private EditText queryEdit;
    private Button randomButton;
    private Button searchButton;

    private void startSearch() {
        String q = queryEdit.getText().toString();

        // An empty field starts nothing, and the dialog stays open.
        if (q.length() > 0) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), SearchGalleryActivity.class);
            intent.putExtra("q_target", 0);
            intent.putExtra("query", q);

            activity.startActivity(intent);
        }

    }

    @Override
    public final void onClick(View v) {
        if (v == queryEdit) {
            // selectAll on tap happens only below API 14.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                queryEdit.selectAll();
            }
        } else if (v == randomButton) {
            queryEdit.setText(activity.getRandomWord());
        } else if (v == searchButton) {
            startSearch();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.goolge_search_dialog);

        queryEdit = findViewById(R.id.searchEdit);
        randomButton = findViewById(R.id.randonButton);
        searchButton = findViewById(R.id.searchButton);

        queryEdit.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        queryEdit.setOnEditorActionListener(this);
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden before the gallery activity starts.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            startSearch();
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Runs on every show, so any earlier query is overwritten.
        queryEdit.setText(activity.getRandomWord());
    }

}
