package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalsatro.jigsaroid.R;

/**
 * Widget acting as a view and a controller at the same time. User slides a
 * knob, which in turn fire a timed callback at regular interval.
 *
 */
public class SlideControllerView extends View implements Runnable {

    /**
     * Callback notified of the knob's movements.
     */
    ScrollGestureListener listener;

    /**
     * Area in which the center of the knob may move.
     */
    private Rect trackRect;

    /**
     * Drawing bounds of this view.
     */
    private Rect drawingRect;

    /**
     * Boundaries of the Knob.
     */
    private Rect knobRect;

    /**
     * Bounding box of the Arrows.
     */
    private Rect arrowRect;

    /**
     * Drawing information.
     */
    private Bitmap arrowBitmap, arrowPressedBitmap, image;

    /**
     * X offset from center of the pixel where the finger is currently
     * positioned.
     */
    float dragX;
    private float dragY;
    /**
     * Position at the center of the view.
     */
    private Point center;

    /**
     * if true, user grabbed the knob.
     */
    private boolean dragging;

    /**
     * true once the layout has been measured after gaining window focus.
     */
    private boolean attached;
    private Handler handler;
    private Thread dragThread;
    /**
     * Time in milliseconds between fling posts while dragging.
     */
    private long repeatDelay;
    /**
     * The number of units a drag to either end of the track represents.
     */
    private float range;

    /**
     * Constructor. Call both the
     * {@link SlideControllerView#setDragListener(Handler, ScrollGestureListener)}
     * and {@link SlideControllerView#setImage(Bitmap)} methods before use.
     *
     * @param context
     *            : context.
     */
    public SlideControllerView(final Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     *
     * @param context
     *            : context.
     * @param attrs
     *            : attributes.
     */
    public SlideControllerView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Please see {@link SlideControllerView#SlideControllerView(Context)}.
     *
     * @param context
     *            : context.
     * @param attrs
     *            : attributes.
     * @param defStyle
     *            : style.
     */
    public SlideControllerView(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initializes this class.</br>
     */
    private void init() {
        this.setClickable(true);
        this.dragX = 0;
        this.dragY = 0;
        this.repeatDelay = 100;
        this.range = 100;
        scale = 1.0f;
        knobRect = new Rect();
        arrowBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.page_controller_arrow);
        arrowPressedBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.page_controller_arrow_hi);
    }

    /**
     * Compute the center of the view
     */
    private void measureLayout() {
        drawingRect = new Rect();
        getDrawingRect(drawingRect);
        center = new Point((drawingRect.left + drawingRect.right) / 2,
                (drawingRect.top + drawingRect.bottom) / 2);
        // The knob is not recomputed while dragging, so a relayout during a drag does not snap it
        // back to the centre.
        if (!dragging) {
            computeRects();
        }
        updateScale();

    }

    /**
     * Scale represent "pixels / units".
     */
    float scale;

    private void updateScale() {
        if (trackRect != null) {
            // Pixels per unit is half the track width divided by range. A 300 px track gives 1.5
            // with range 100, and 12.5 in fast mode with range 12.
            scale = trackRect.width() / 2 / range;
        }
    }

    private void computeRects() {
        if (image != null && center != null && drawingRect != null) {
            // The knob is as tall as the view and keeps the image's aspect ratio, so an 80x40
            // image in a 60 px tall view is 120 px wide. The track is inset by half the knob so
            // the knob stays inside the view.
            final float ratio = (float) image.getWidth() / image.getHeight();
            final int knobHeight = drawingRect.height();
            final int knobWidth = Math.round(ratio * knobHeight);
            final int knobLeft = center.x - knobWidth / 2;
            final int knobTop = center.y - knobHeight / 2;
            knobRect = new Rect(knobLeft, knobTop, knobLeft + knobWidth, knobTop + knobHeight);
            trackRect = new Rect(drawingRect.left + knobWidth / 2,
                    drawingRect.top + knobHeight / 2, drawingRect.right - knobWidth
                            / 2, drawingRect.bottom - knobHeight / 2);

            final int arrowWidth = arrowBitmap.getWidth();
            final int arrowHeight = arrowBitmap.getHeight();
            arrowRect = new Rect(0, 0, arrowWidth, arrowHeight);
            // The arrow image is centred at its natural size.
            arrowRect.offset(center.x - arrowWidth / 2, center.y - arrowHeight / 2);

        }
        this.invalidate();
    }

    /**
     * Stops the dragging.
     */
    public final void stopDragging() {
        dragging = false;
    }

    /**
     * Used to change the image (Knob) of the control.
     * @param image : new image to set.
     */
    public final void setImage(final Bitmap image) {
        this.image = image;
        // The rectangles are computed only once a layout has set center and drawingRect.
        computeRects();
    }

    /**
     * Pass along the handler and the Gesture Listener.
     * @param handler : handler
     * @param listener : gesture listener
     */
    public final void setDragListener(final Handler handler,
            final ScrollGestureListener listener) {
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * Switches to a smaller range and a longer repeat interval.
     */
    public final void setFastMode() {
        // A smaller range means the same drag yields more units, and these are posted every 120
        // ms.
        this.range = 12.0f;
        this.repeatDelay = 120;
        updateScale();
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing drawingRect makes computeRects wait for the next layout.
        this.drawingRect = null;
        this.dragging = false;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            if (!isPressed()) {
                canvas.drawBitmap(arrowBitmap, null, arrowRect, null);
            } else {
                canvas.drawBitmap(arrowPressedBitmap, null, arrowRect, null);
            }
            canvas.drawBitmap(image, null, knobRect, null);
        }
    }

    @Override
    protected void onFocusChanged(final boolean gainFocus, final int direction,
            final Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.dragging = false;
    }

    @Override
    protected void onLayout(final boolean changed, final int left,
            final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.measureLayout();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent evt) {
        // Touches are ignored until computeRects has run with an image.
        if (trackRect == null) {
            return false;
        }
        int x = (int) evt.getX();
        int y = (int) evt.getY();
        // Clamping to the track keeps dragX / scale within about ±range.
        if (x < trackRect.left) {
            x = trackRect.left;
        } else if (x > trackRect.right) {
            x = trackRect.right;
        }
        if (y < trackRect.top) {
            y = trackRect.top;
        } else if (y > trackRect.bottom) {
            y = trackRect.bottom;
        }
        this.dragX = x - center.x;
        this.dragY = y - center.y;
        switch (evt.getAction()) {
        case MotionEvent.ACTION_MOVE:
            this.dragging = true;
            // Only one repeat thread runs at a time. A new one starts only after the previous one
            // has ended.
            if (dragThread == null || !dragThread.isAlive()) {
                dragThread = new Thread(this);
                dragThread.setName("SlideControllerThread");
                dragThread.start();
            }
            break;
        case MotionEvent.ACTION_DOWN:
            if (this.listener != null) {
                // ACTION_DOWN sends one immediate scrollBy, and the repeats from the thread use
                // fling.
                this.listener.scrollBy(this.dragX / this.scale);
            }
            this.setPressed(true);
            this.dragging = true;
            if (dragThread == null || !dragThread.isAlive()) {
                dragThread = new Thread(this);
                dragThread.setName("SlideControllerThread");
                dragThread.start();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (this.listener != null) {
                this.listener.canScroll();
            }
            this.setPressed(false);
            this.dragX = 0;
            this.dragging = false;
            break;
        default:
            break;
        }
        if (dragging) {
            // Only the knob's horizontal position follows the finger.
            knobRect.offsetTo(x - knobRect.width() / 2, knobRect.top);
        } else {
            dragX = 0;
            dragY = 0;
            knobRect.offsetTo(center.x - knobRect.width() / 2, center.y
                    - knobRect.height() / 2);
        }
        this.invalidate();
        return true;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Any window focus change ends the drag, and with it the repeat loop in run.
        this.dragging = false;
        if (hasWindowFocus && !attached) {
            this.measureLayout();
            this.attached = true;
        }
    }

    @Override
    public void run() {
        // This runs on the drag thread, and posting through handler calls the listener on the
        // handler's thread. An interrupt does not end the loop; only clearing dragging, handler or
        // listener does.
        while (this.dragging
                && (this.handler != null && this.listener != null)) {
            this.handler.post(new SlideUpdateTask(this));
            try {
                Thread.sleep(this.repeatDelay);
            } catch (final InterruptedException ignored) {

            }
        }
        this.dragThread = null;
    }
}
