/*
 * Holds the thumbnail, info and timestamp views that SaveDataAdapter.getView fills for one save
 * row.
 */
package com.dalsatro.jigsaroid;

import android.widget.ImageView;
import android.widget.TextView;

final class SaveDataViewHolder {
    private SaveDataAdapter adapter;

    ImageView thumbnail;
    TextView infoText;
    TextView timestampText;

    SaveDataViewHolder(SaveDataAdapter adapter) {
        this.adapter = adapter;
    }
}
