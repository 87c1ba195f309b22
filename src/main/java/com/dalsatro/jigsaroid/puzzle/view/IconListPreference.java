/*
 * List preference whose dialog shows an icon beside each entry. The constructor turns a string
 * array of icon file paths into drawable resource ids. onPrepareDialogBuilder passes the entries,
 * those ids and the selected index to ImageTextAdapter, with this preference as the click
 * listener.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.dalsatro.jigsaroid.R;

public class IconListPreference extends ListPreference {
    private int[] iconResIds = null;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get the last entry from the attribute set
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.IconListPreference, 0, 0);
        int entriesIndex = attributes.getIndexCount() - 1;
        String[] iconPaths = context.getResources().getStringArray(
                attributes.getResourceId(entriesIndex, -1));

        iconResIds = new int[iconPaths.length];

        for (int i = 0 ; i < iconPaths.length ; i++) {
            // Keeps the text between the first slash and the last dot, so res/drawable/icon.png
            // becomes drawable/icon, the type/name form getIdentifier accepts with a null type; an
            // unknown name yields 0.
            String truncName =
                iconPaths[i].substring(iconPaths[i].indexOf('/') + 1,
                        iconPaths[i].lastIndexOf('.'));
            iconResIds[i] = context.getResources().getIdentifier(truncName,
                    null, context.getPackageName());
        }

        attributes.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Finds the index of the stored value, using "1" when none is stored.
        int prefValueIndex = this.findIndexOfValue(
                this.getSharedPreferences().getString(getKey(), "1"));
        builder.setAdapter(new ImageTextAdapter(this.getContext(),
                    this.getEntries(), iconResIds, prefValueIndex), this);

        super.onPrepareDialogBuilder(builder);
    }
}
