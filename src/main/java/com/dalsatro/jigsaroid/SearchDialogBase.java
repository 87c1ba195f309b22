/*
 * Serves as a template for the gallery search dialogs. The constructor calls initTitle, and
 * onCreate inflates the shared layout, routes five views to onClick and then calls initHints. The
 * tag and author buttons fill MainActivity's shared input dialog with items from getCategoryList
 * or loadTagChoices, set mode 1 or 2, the current text and galleryType from searchTarget, then
 * show dialog 4. The feature and search buttons call the subclass's starters, and the keyboard
 * search action also reaches startSearchWithQuery.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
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

import java.util.ArrayList;

abstract class SearchDialogBase extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    public SearchDialogBase(MainActivity activity, Context context) {
        super(context);

        mainActivity = activity;
        // initTitle runs inside the super constructor, before the subclass constructor body, so
        // subclass fields such as activity are still null; both implementations only call setTitle
        // with a resource.
        initTitle();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    abstract void initTitle();

    abstract String[] getCategoryList();

    abstract String[] loadTagChoices();

    abstract void startSearchGallery();

    abstract void startSearchWithQuery();

    abstract void initHints();

    private MainActivity mainActivity;

    private Button searchButton;
    Button tagButton;
    Button authorButton;
    Button featureButton;
    EditText searchEdit;

    /**
     * Holds the entries from the last loadTagChoices call.
     */
    ArrayList entries;

    /**
     * Set by each subclass and copied into inputDialog.galleryType before list dialog 4 is shown.
     */
    int searchTarget;

    public void onClick(View v) {
        if (v == tagButton) {
            // テーマタグ
            String[] categoryList = getCategoryList();

            mainActivity.inputDialog.setItems(categoryList);
            mainActivity.inputDialog.mode = 1;
            mainActivity.inputDialog.setInitialText(tagButton.getText().toString());
            mainActivity.inputDialog.galleryType = searchTarget;

            mainActivity.showDialog(4);
        } else if (v == authorButton) {
            // 作者
            synchronized (mainActivity.inputDialog) {
                String[] tagChoices = loadTagChoices();

                mainActivity.inputDialog.setItems(tagChoices);
                mainActivity.inputDialog.mode = 2;
                mainActivity.inputDialog.setInitialText(authorButton.getText().toString());
                mainActivity.inputDialog.galleryType = searchTarget;

            }
            mainActivity.showDialog(4);
        } else if (v == searchEdit) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((EditText) v).selectAll();
            }
        } else if (v == featureButton) {
            // 特殊ボタン
            startSearchGallery();
        } else if (v == searchButton) {
            // 検索ボタン
            startSearchWithQuery();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both subclasses use this one layout and its view ids.
        setContentView(R.layout.picasa_search_dialog);

        searchButton = findViewById(R.id.picasaSearchButton);
        searchEdit = findViewById(R.id.picasaSearchEdit);
        tagButton = findViewById(R.id.picasaTagEdit);
        authorButton = findViewById(R.id.picasaAuthorEdit);
        featureButton = findViewById(R.id.picasaFeatureButton);

        searchButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        authorButton.setOnClickListener(this);
        featureButton.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(this);

        // Called after the views are assigned, so implementations can use featureButton and the
        // labels.
        initHints();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            startSearchWithQuery();
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
