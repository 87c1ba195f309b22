package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalsatro.jigsaroid.R;

/**
 * The Main view for the Search Gallery screen: a simplified grid of
 * thumbnails.
 */
public class GalleryView extends View {

    /**
     * Listener called with the index and bitmap of the item tapped.
     */
    private GalleryTapListener listener;
    
    /**
     * Actual representation of the gallery (grid, lines, etc).
     */
    private GalleryState state;

    
    
    /**
     * Width/Height (in pixels) of each item.
     */
    private int cellSize;
    
    /**
     * How many columns the grid is divided into.
     */
    private int columns;

    /**
     * How many rows the grid is divided into.
     */
    private int rows;
    
    /**
     * Paint for an item in its default state.
     */
    private Paint normalPaint;

    /**
     * Paint used to draw an item just tapped by the user.</br>
     */
    final Paint tappedPaint;

    /**
     * Draws a new Gallery View.</br>
     * 
     * Reads colour information from the XML file.
     * 
     * @param context
     *            context
     * @param attrs
     *            attributes
     */
    public GalleryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final Resources res = getResources();
        state = new GalleryState(this);
        final int normalColor = res.getColor(R.color.gallery_rect_default);
        final int tappedColor = res.getColor(R.color.gallery_rect_tapped);
        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        tappedPaint = new Paint();
        tappedPaint.setColor(tappedColor);
        tappedPaint.setStyle(Paint.Style.STROKE);
        tappedPaint.setStrokeWidth(4.0f);
    }

    /**
     * Reserve a spot in the Gallery, and then additionally retrieves the index
     * of that slot so that the caller does not have to keep track of the order
     * things were added to the Gallery.
     * 
     * @param b
     *            bitmap to add to the gallery (can be null)
     * @return slot reserved for that particular thumbnail.
     */
    public final int addBitmap(final Bitmap b) {
        return state.addBitmap(b);
    }

    /**
     * Recycle all images of the collection and clears the list.
     */
    public final void recycleAll() {
        // This is the same lock that onDraw, setBitmap and setTapped hold, so the list is not
        // cleared while it is being drawn or updated.
        synchronized (state.entries) {
            final int count = state.entries.size();
            for (int i = 0; i < count; i++) {
                final GalleryItemPainter item = (GalleryItemPainter) state.entries.get(i);
                final Bitmap bitmap = item.bitmap;
                // Only bitmaps handed over with recycle set to true are recycled. Any other bitmap
                // is just dropped from its item.
                if (bitmap != null && item.recyclable) {
                    bitmap.recycle();
                }
                item.bitmap = null;
            }
            state.entries.clear();
        }
    }

    /**
     * Sets the size of a cell and the layout.
     * 
     * @param itemSize
     *            width and height of a cell in pixels.
     * 
     * @param columnCount
     *            number of columns.
     * @param rowCount
     *            number of rows.
     */
    public final void setGrid(final int itemSize, final int columnCount,
            final int rowCount) {
        this.columns = columnCount;
        this.rows = rowCount;
        this.cellSize = itemSize;
        // bounds is a single cell at the origin. onDraw and onTouchEvent offset copies of it for
        // each item.
        state.bounds = new Rect(0, 0, cellSize, cellSize);
        // With zero rows the size is left for onMeasure to set.
        if (rows > 0) {
            this.setMeasuredDimension(columns * itemSize, rows * itemSize);
        }
    }

    /**
     * Directly add resource to the Gallery, replacing an existing bitmap.
     * @param index : index of the bitmap to replace
     * @param b : bitmap 
     * @param recycle : indicates if the bitmap is to be recycled when the gallery is cleared.
     */
    public final void setBitmap(final int index, final Bitmap b,
            final boolean recycle) {
        synchronized (state.entries) {
            // Indexes outside the list are ignored, so a slot removed by recycleAll is not
            // recreated.
            if (index >= 0 && index < state.entries.size()) {
                final GalleryItemPainter item = (GalleryItemPainter) state.entries.get(index);
                item.bitmap = b;
                item.recyclable = recycle;
            }
        }
    }

    /**
     * Flags a thumbnail as tapped (thus, to be drawn differently).
     * 
     * @param index
     *            index of the gallery item.
     * @param status
     *            true to flag the item as 'tapped'
     */
    public final void setTapped(final int index, final boolean status) {
        synchronized (state.entries) {
            // Indexes past the end of the list are ignored.
            if (index < state.entries.size()) {
                final GalleryItemPainter item = (GalleryItemPainter) state.entries.get(index);
                if (status) {
                    item.state = 1;
                } else {
                    item.state = 0;
                }
            }
        }
    }

    /**
     * Sets the listener to call after an item is tapped.
     * 
     * @param listener
     *            : the listener whose onItemTapped method is called when an
     *            item is released.
     */
    public final void setListener(final GalleryTapListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearFocus() {
        GalleryState.resetEntryStates(state);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        synchronized (state.entries) {
            final int count = state.entries.size();
            for (int i = 0; i < count; i++) {
                final Point topLeft = new Point();
                // Items are laid out row by row. With 4 columns, item 6 is in row 1, column 2, so
                // its top left corner is at (2 × cell width, 1 × cell height).
                topLeft.y = (int) Math.floor((float) i / state.gallery.columns)
                        * state.bounds.height();
                topLeft.x = (int) Math.floor((float) i % state.gallery.columns)
                        * state.bounds.width();
                final Rect rect = new Rect(state.bounds);
                rect.offset(topLeft.x, topLeft.y);
                GalleryItemPainter.draw((GalleryItemPainter) state.entries.get(i), canvas, rect);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, 
            final int heightMeasureSpec) {
        // Until setGrid has supplied columns and rows, the sizes of the measure specs, without
        // their mode bits, are used.
        if (columns > 0 && rows > 0) {
            this.setMeasuredDimension(cellSize * columns, cellSize * rows);
        } else {
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent evt) {
        final int action = evt.getAction();
        final float x = evt.getX();
        final float y = evt.getY();
        final int cellWidth = state.bounds.width();
        final int cellHeight = state.bounds.height();
        // A touch maps to an index in the same row-by-row order as onDraw. With 100 px cells and 4
        // columns, a touch at (250, 120) gives row 1, column 2, index 6.
        final int rowIndex = (int) Math.floor(y / cellHeight);
        final int columnIndex = (int) Math.floor(x / cellWidth);
        final int currentItemIndex = columnIndex + (rowIndex * state.gallery.columns);
        // The previous selection is cleared on every event, so at most the cell under the latest
        // ACTION_DOWN stays marked.
        GalleryState.resetEntryStates(this.state);
        if (action == MotionEvent.ACTION_DOWN) {
            setTapped(currentItemIndex, true);
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            // The listener receives the cell under the finger at release time, which may differ
            // from the pressed cell. A listener must be set before the first tap.
            this.listener.onItemTapped(currentItemIndex, 
                    this.state.getBitmap(currentItemIndex));
        }  else if (action == MotionEvent.ACTION_CANCEL) {
            clearFocus();
            invalidate();
        }
        // The event is always consumed, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

}
