/*
 * Shows an adapter's views side by side in a horizontally scrolling strip. onLayout does the work:
 * it takes the scroll position from a running Scroller animation, clamps it to the range from 0 to
 * maxScroll, and turns the movement since the previous pass into dx. It then asks the adapter for
 * more views to fill the right side (nextIndex) and the left side (firstIndex), and lays every
 * child out in a row starting at childLeft. scrollTo and setSelection only start an animation and
 * request layout; while the animation is unfinished, each layout pass posts a
 * ScrollLayoutRunnable.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import com.dalsatro.jigsaroid.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Horizontally scrolling list of the views supplied by an adapter.
 */
public class HorizontalScrollView extends AdapterView {

    /**
     * Item width; initially read from resources.
     */
    private int itemWidth;

    /**
     * Number of items visible at once.
     */
    private int visibleCount;

    /**
     * Data to be used by the view.
     */
    private BaseAdapter adapter;

    /**
     * Index of the first element shown on screen.
     */
    private int firstIndex;

    /**
     * Index of the next image to eventually be added to the scroll view.
     */
    private int nextIndex;

    /**
     * Child views available for reuse.
     */
    private Queue recycler = new LinkedList();

    private Scroller scroller;

    boolean dataChanged = false;

    /**
     * Registered with whichever adapter setBaseAdapter installs, and unregistered from the
     * previous one.
     */
    private DataSetObserver observer = new ScrollDataObserver(this);

    /**
     * Instantiates a new View for this Widget.
     * @param context : context
     * @param attrs : attributes
     */
    public HorizontalScrollView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        final Resources res = context.getResources();
        this.itemWidth = res.getDimensionPixelSize(R.dimen.pagelist_item_size);
        this.visibleCount = 1;
        this.scrollDuration = 100;
        reset();
    }

    /**
     * Resets the state of this View.
     */
    private synchronized void reset() {
        // -1 means no item lies to the left of the first child, so the left-fill loop in onLayout
        // stays idle.
        this.firstIndex = -1;
        this.nextIndex = 0;
        this.childLeft = 0;
        this.lastOffset = 0;
        this.scrollX = 0;
        // Unbounded until the last adapter item has been attached and onLayout can compute the
        // real limit.
        this.maxScroll = Integer.MAX_VALUE;
        this.scroller = new Scroller(getContext());
    }

    private void attachView(final View view, final int index) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(itemWidth, itemWidth);
        }
        // The true flag keeps the existing layout params, including the itemWidth-square default
        // created just above.
        addViewInLayout(view, index, params, true);
        // Children are always measured as exact itemWidth squares, whatever their params say.
        view.measure(
                MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY));
    }

    /**
     * Refreshes the widget.
     */
    final synchronized void refresh() {
        reset();
        removeAllViewsInLayout();
        requestLayout();
    }


    private int lastOffset;

    private int scrollX, maxScroll, scrollDuration;

    private synchronized void scrollTo(final int x) {
        // The animation starts from the unclamped target; onLayout clamps the animated position
        // and stops the scroller when it passes 0 or maxScroll.
        scroller.startScroll(scrollX, 0, x - scrollX, 0, scrollDuration);
        requestLayout();
        // Stores the target position, clamped; during the animation, onLayout replaces it with the
        // scroller's current X.
        scrollX = x;
        if (scrollX <= 0) {
            scrollX = 0;
        }
        if (scrollX >= maxScroll) {
            scrollX = maxScroll;
        }
    }

    public final void setScrollDuration(final int duration) {
        scrollDuration = duration;
    }

    /**
     * Sets a new adapter as a Base Adapter.
     * @param baseAdapter : Base Adapter to set
     */
    public final void setBaseAdapter(final BaseAdapter baseAdapter) {
        if (adapter != null) {
            // Stops the old adapter from notifying this view once it has been replaced.
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = baseAdapter;
        // baseAdapter must not be null.
        adapter.registerDataSetObserver(observer);
        // Discards all children and scroll state so the strip is rebuilt from the new adapter's
        // first item.
        refresh();
    }

    /**
     * Modifies the number of visible children.
     * @param count : new number of child visible
     */
    public final void setVisibleCount(final int count) {
        visibleCount = count;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    private int selection;

    @Override
    public View getSelectedView() {
        return null;
    }

    private int childLeft ;

    @Override
    protected synchronized void onLayout(final boolean changed, final int left,
            final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter != null) {
            if (dataChanged) {
                // reset sets lastOffset to zero. Restoring scrollX afterwards makes dx equal minus
                // the old offset, so the children rebuilt from index 0 shift straight back to the
                // same scroll position.
                int oldCurrentX = lastOffset;
                reset();
                removeAllViewsInLayout();
                scrollX = oldCurrentX;
                dataChanged = false;
            }
            if (scroller.computeScrollOffset()) {
                scrollX = scroller.getCurrX();
            }

            // stop scrolling animations on reaching max/min :
            if (scrollX <= 0) {
                scrollX = 0;
                scroller.forceFinished(true);
            }
            if (scrollX >= maxScroll) {
                scrollX = maxScroll;
                scroller.forceFinished(true);
            }

            // Positive when scrolling toward the start. For example, going from 0 to 120 gives
            // -120, which moves the children 120 pixels left.
            final int dx = lastOffset - scrollX;
            // Centres an item vertically: a 200-pixel-tall view with 120-pixel items gives 40.
            final int childTop = (bottom - top - itemWidth) / 2;
            // Splits the current width among the visible items; for example, 480 pixels with 4
            // visible gives 120.
            itemWidth = getWidth() / visibleCount;

            View lastChild = getChildAt(getChildCount() - 1);

            int rightEdge;
            if (lastChild == null) {
                rightEdge = 0;
            } else {
                rightEdge = lastChild.getRight();
            }

            // fill in views on the right
            while (rightEdge + dx < getWidth() && nextIndex < adapter.getCount()) {
                // poll returns null when no view is queued, and the adapter then gets null as the
                // view to reuse.
                View child = adapter.getView(nextIndex, (View) recycler.poll(), this);
                attachView(child, -1);
                rightEdge += child.getMeasuredWidth();
                if (nextIndex == adapter.getCount() - 1) {
                    // Computed once the last item is attached. For example, lastOffset 0, ten
                    // 120-pixel items (rightEdge 1200) and a 480-pixel view give 720.
                    maxScroll = lastOffset + rightEdge - getWidth();
                }
                if (maxScroll < 0) {
                    maxScroll = 0;
                }
                nextIndex++;
            }

            View firstChild = getChildAt(0);
            int leftEdge ;
            if (firstChild == null) {
                leftEdge = 0;
            } else {
                leftEdge = firstChild.getLeft();
            }

            // fill in views on the left
            while (leftEdge + dx > 0 && firstIndex >= 0) {
                View child = adapter.getView(firstIndex, (View) recycler.poll(), this);
                attachView(child, 0);
                leftEdge -= child.getMeasuredWidth();
                firstIndex--;
                // Each view inserted on the left moves the row's start left by its width, so the
                // existing children keep their places.
                childLeft -= child.getMeasuredWidth();
            }

            if (getChildCount() > 0) {
                // childLeft accumulates every dx, so it always holds the on-screen x of the first
                // child.
                childLeft += dx;
                int childX = childLeft;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    child.layout(childX, childTop, childX + w, childTop + h);
                    childX += w;
                }
            }

            // Recorded so that the next pass's dx covers only new movement.
            lastOffset = scrollX;

            if (!scroller.isFinished()) {
                // Continues layout while the scroller still has frames to produce.
                post(new ScrollLayoutRunnable(this));
            }
        }
    }



    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width always fits exactly visibleCount items; the height is taken from the parent's
        // spec size.
        this.setMeasuredDimension(itemWidth * visibleCount,
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void setAdapter(final Adapter adapt) {
        setBaseAdapter((BaseAdapter) adapt);
    }

    @Override
    public void setSelection(final int position) {
        selection = position;
        // Converts an item index to a pixel offset; for example, position 3 with 120-pixel items
        // scrolls to 360.
        scrollTo(position * itemWidth);
    }
}
