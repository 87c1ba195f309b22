/*
 * Abstract source of paged thumbnail results: subclasses report a total count and a status and
 * load one page at a time into a List. The protected status field is written by the loadPage
 * methods of the subclasses.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public abstract class ThumbnailSource {

    private Bitmap bitmap;
    private Context context;
    protected int status;

    public ThumbnailSource(Context context) {
        this.context = context;
    }

    public abstract long getTotalCount();

    public abstract List loadPage(int page);

    public abstract int getStatus();

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
