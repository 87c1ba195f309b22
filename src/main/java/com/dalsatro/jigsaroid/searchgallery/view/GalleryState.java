/*
 * Keeps one GalleryItemPainter per bitmap for a single GalleryView, adding bitmaps and reading
 * them back by position. Each method that changes or reads an entry locks the entries list, so
 * painters can be added and read from different threads.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;

final class GalleryState {
    Rect bounds;
    ArrayList entries;
    final GalleryView gallery;

    GalleryState(GalleryView galleryView) {
        this.gallery = galleryView;
        this.entries = new ArrayList();
    }

    // Sets the state of every entry back to 0.
    static void resetEntryStates(GalleryState galleryState) {
        synchronized (galleryState.entries) {
            Iterator iterator = galleryState.entries.iterator();
            while (iterator.hasNext()) {
                ((GalleryItemPainter) iterator.next()).state = 0;
            }
        }
    }

    /**
     * Returns the position the new entry takes: with 3 entries already present, the added bitmap
     * gets index 3.
     */
    public final int addBitmap(Bitmap bitmap) {
        int index = this.entries.size();
        synchronized (this.entries) {
            this.entries.add(new GalleryItemPainter(this.gallery, bitmap));
            return index;
        }
    }

    /**
     * Returns null instead of throwing for an index at or past the list's end; a negative index
     * makes get throw IndexOutOfBoundsException, which is also turned into null.
     */
    public final Bitmap getBitmap(int index) {
        Bitmap bitmap;
        try {
            synchronized (entries) {
                if (index < entries.size())
                    bitmap = ((GalleryItemPainter) entries.get(index)).bitmap;
                else
                    bitmap = null;
            }
        } catch (IndexOutOfBoundsException e) {
            bitmap = null;
        }
        return bitmap;
    }
}
