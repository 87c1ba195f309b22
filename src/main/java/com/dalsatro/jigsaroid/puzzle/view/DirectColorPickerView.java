/*
 * Lets the user pick a colour by dragging along horizontal gradient tracks for hue, saturation,
 * value and, when its bit is enabled, alpha. initialize must run first to store the listener, the
 * enabled-track mask and the starting colour. The first window focus then lays out the tracks and
 * builds their paints. The colour lives in hsv and alpha. Each drag or setColor call rebuilds
 * gradients and cursor offsets in updateShaders, redraws and reports the colour to the listener.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalsatro.jigsaroid.R;

public class DirectColorPickerView extends View {
    private int padding;

    private int trackWidth;
    private int trackHeight;
    private int cursorWidth;
    private int cursorHeight;

    private RectF hueRowRect;
    private RectF saturationRowRect;
    private RectF valueRowRect;
    private RectF alphaRowRect;
    private RectF extraRowRect;

    private RectF hueTrack;
    private RectF saturationTrack;
    private RectF valueTrack;
    private RectF alphaTrack;

    private Paint huePaint;
    private Paint saturationPaint;
    private Paint valuePaint;
    private Paint alphaPaint;
    private Paint cursorPaint;

    private Rect cursorRect;
    private Path cursorPath;

    private float hueOffset;
    private float saturationOffset;
    private float valueOffset;
    private float alphaOffset;

    private int trackingWidget;

    /**
     * Seven stops running from red around the colour wheel back to red, so the gradient spans hue
     * 0 to 360 in six equal blends.
     */
    private int[] hueColors = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
        0xFFFF00FF, 0xFFFF0000 };
    /**
     * Hue 0 to 360, saturation and value 0 to 1; alpha is kept separately, 0 to 255.
     */
    private float[] hsv = new float[3];
    private int alpha;
    /**
     * Holds the current colour; onWindowFocusChanged reads it to build the first gradients, so
     * initialize must run before the first focus.
     */
    private Paint paint;

    private boolean initialized = false;

    private static final int HUE = 1;
    private static final int SAT = 2;
    private static final int VAL = 4;
    private static final int ALP = 8;

    private int enabledTracks;

    private ColorChangeListener listener;

    public DirectColorPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Rebuilds the track gradients and cursor offsets from hsv and alpha; color feeds only the
     * alpha gradient. Needs the tracks and paints from onWindowFocusChanged.
     */
    private void updateShaders(int color) {
        // hue track
        float h = hsv[0];
        int len = hueColors.length;
        float[] stops = new float[len];
        float step = 1 / len;
        for (int i = 0; i < len; i++) {
            stops[i] = i * step;
        }
        // With a null positions array, the seven hue colours are spaced evenly along the track.
        LinearGradient hueShader = new LinearGradient(hueTrack.left, 0,
                hueTrack.left + hueTrack.width(), 0,
                hueColors, null, Shader.TileMode.CLAMP);
        huePaint.setShader(hueShader);
        // Cursor x is proportional to hue: hue 180 on a track with left 10 and width 270 gives 10
        // + 135 = 145.
        hueOffset = hueTrack.left + hueTrack.width() * h / 360f;

        // saturation track
        float[] colorStart = new float[] { h, 0, hsv[2] };
        int colorStartInt = Color.HSVToColor(colorStart);
        colorStart[1] = 1;
        int colorEndInt = Color.HSVToColor(colorStart);
        LinearGradient satShader = new LinearGradient(saturationTrack.left, 0,
                saturationTrack.left + saturationTrack.width(), 0,
                colorStartInt, colorEndInt, Shader.TileMode.CLAMP);
        saturationPaint.setShader(satShader);
        saturationOffset = saturationTrack.left
                + saturationTrack.width() * hsv[1];

        // value track
        colorStart = new float[] { h, hsv[1], 0.0f };
        int valueStartInt = Color.HSVToColor(colorStart);
        colorStart[2] = 1.0f;
        int valueEndInt = Color.HSVToColor(colorStart);
        LinearGradient valShader = new LinearGradient(valueTrack.left, 0,
                valueTrack.left + valueTrack.width(), 0,
                valueStartInt, valueEndInt, Shader.TileMode.CLAMP);
        valuePaint.setShader(valShader);
        valueOffset = valueTrack.left + valueTrack.width() * hsv[2];

        // alpha track
        LinearGradient alphaShader = new LinearGradient(alphaTrack.left, 0,
                alphaTrack.left + alphaTrack.width(), 0,
                (color & 0x00FFFFFF), (color | 0xFF000000), Shader.TileMode.CLAMP);
        alphaPaint.setShader(alphaShader);
        alphaOffset = alphaTrack.left + alphaTrack.width() * this.alpha / 255f;

        // Cursors use the opposite hue at full saturation and value for contrast; hue 30 gives a
        // cursor at hue 210.
        float[] colorCursorHsv = new float[] { (hsv[0] + 180) % 360, 1, 1 };
        int colorCursor = Color.HSVToColor(colorCursorHsv);
        cursorPaint.setColor(colorCursor);
    }

    /**
     * Does nothing before the first focus. alpha is reset to 255 whatever newColor carries, while
     * the listener receives newColor unchanged.
     */
    public final void setColor(int newColor) {
        if (initialized) {
            Color.colorToHSV(newColor, hsv);
            paint.setColor(newColor);
            this.alpha = 255;
            updateShaders(newColor);
            listener.onColorChanged(newColor);
            invalidate();
        }
    }

    /**
     * Stores state only; layout, drawing and touch handling still wait for onWindowFocusChanged.
     */
    public final void initialize(ColorChangeListener cl, int color) {
        listener = cl;

        // hue, saturation and value tracks; no alpha track
        enabledTracks = HUE | SAT | VAL;
        this.alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);

        // paint values should not be affected by alpha
        float[] newColor = new float[3];
        Color.colorToHSV(color, newColor);
        // Only the hue survives in the preview paint, with saturation and value fixed at 0.5 and
        // alpha forced to 255; pure red becomes about rgb(128, 64, 64).
        newColor[1] = 0.5f;
        newColor[2] = 0.5f;
        int paintColor = Color.HSVToColor(this.alpha, newColor);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(paintColor);
        this.paint.setAlpha(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized) return;
        int color = Color.HSVToColor(hsv);

        // A copy of the cursor rect is shifted left by half its width, so it centres on each
        // offset, and down by padding to the first track's top.
        Rect cursorDraw = new Rect(cursorRect);
        Path cursorPathDraw = new Path(cursorPath);
        cursorPathDraw.offset(0, padding);
        cursorDraw.offset(-cursorRect.width() / 2, padding);

        if ((enabledTracks & HUE) == HUE) {
            canvas.drawRect(hueTrack, huePaint);
            // Move to this track's offset, draw, then move back and down one trackHeight so the
            // next enabled cursor lands on its row; this block order matches the layout order.
            cursorDraw.offset((int) hueOffset, 0);
            canvas.drawRect(cursorDraw, cursorPaint);
            cursorDraw.offset((int) -hueOffset, trackHeight);
        }

        if ((enabledTracks & SAT) == SAT) {
            canvas.drawRect(saturationTrack, saturationPaint);
            cursorDraw.offset((int) saturationOffset, 0);
            canvas.drawRect(cursorDraw, cursorPaint);
            cursorDraw.offset((int) -saturationOffset, trackHeight);
        }

        if ((enabledTracks & VAL) == VAL) {
            canvas.drawRect(valueTrack, valuePaint);
            cursorDraw.offset((int) valueOffset, 0);
            canvas.drawRect(cursorDraw, cursorPaint);
            cursorDraw.offset((int) -valueOffset, trackHeight);
        }

        if ((enabledTracks & ALP) == ALP) {
            canvas.drawRect(alphaTrack, alphaPaint);
            cursorDraw.offset((int) alphaOffset, 0);
            canvas.drawPath(cursorPathDraw, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (isEnabled()) {
            float pickerX = event.getX();
            float pickerY = event.getY();

            int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                boolean useHue = (enabledTracks & HUE) == HUE;
                boolean useSat = (enabledTracks & SAT) == SAT;
                boolean useVal = (enabledTracks & VAL) == VAL;
                boolean useAlp = (enabledTracks & ALP) == ALP;

                // bit 0 marks an active drag, the track flag sits above it
                trackingWidget = 0;
                // Codes are hue 5, saturation 9, value 17 and alpha 33. The first enabled track
                // containing the touch wins.
                if(useHue && hueTrack.contains(pickerX, pickerY)) {
                    trackingWidget = 1 | (HUE << 2);
                } else if (useSat && saturationTrack.contains(pickerX, pickerY)) {
                    trackingWidget = 1 | (SAT << 2);
                } else if (useVal && valueTrack.contains(pickerX, pickerY)) {
                    trackingWidget = 1 | (VAL << 2);
                } else if (useAlp && alphaTrack.contains(pickerX, pickerY)) {
                    trackingWidget = 1 | (ALP << 2);
                }

                // Returning false for a down outside every enabled track means the rest of that
                // gesture is not delivered to this view.
                if (trackingWidget == 0) {
                    break;
                }

                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if ((trackingWidget & 1) == 1) {
                    // Every track's left edge is at padding.
                    float trackX = pickerX - padding;

                    if (trackingWidget == (1 | (HUE << 2))) {
                        // hue picker
                        float hueTrackWidth = hueTrack.width();
                        if (trackX < 0) {
                            hsv[0] = 0;
                        } else if (trackX > hueTrackWidth) {
                            hsv[0] = 360.0f;
                        } else {
                            // The track is split into six slices, one per gradient blend. The
                            // position inside a slice becomes an RGB colour that is converted back
                            // to get the hue. With width 600 and trackX 250: slice 100, section 3,
                            // diff 0.5, giving rgb(0, 255, 128), hue near 150.
                            float slice = hueTrackWidth / 6.0f;
                            int section = (int) Math.floor(trackX / slice)
                                    + 1;
                            float diff = (trackX % slice) / slice;
                            float red = 0;
                            float green = diff;
                            float blue = 1;
                            switch (section) {
                            case 1:
                                blue = 0;
                                red = 1;
                                break; // red to yellow
                            case 2:
                                blue = 0;
                                red = 1 - diff;
                                green = 1;
                                break; // yellow to green
                            case 3:
                                blue = diff;
                                green = 1;
                                break; // green to cyan
                            case 4:
                                green = 1 - diff;
                                break; // cyan to blue
                            case 5:
                                red = diff;
                                green = 0;
                                break; // blue to magenta
                            case 6:
                                red = 1;
                                blue = 1 - diff;
                                green = 0;
                                break; // magenta to red
                            // Reached when trackX equals the track width (section 7); the colour is
                            // black, which converts to hue 0.
                            default:
                                green = 0;
                                blue = 0;
                                break;
                            }

                            int colorInt = Color.rgb(
                                    Math.round(255.0f * red),
                                    Math.round(255.0f * green),
                                    Math.round(255.0f * blue));
                            float[] hsvColor = new float[3];
                            Color.colorToHSV(colorInt, hsvColor);
                            hsv[0] = hsvColor[0];
                        }
                    } else {
                        // left-to-right fraction, 0 to 1
                        float perc = trackX / trackWidth;
                        // Drags past either end pin the fraction; trackX 135 on a 270 px track
                        // gives 0.5.
                        if (perc < 0) {
                            perc = 0;
                        }
                        if (perc > 1) {
                            perc = 1;
                        }

                        if (trackingWidget == (1 | (SAT << 2))) {
                            hsv[1] = perc;
                        } else if (trackingWidget == (1 | (VAL << 2))) {
                            hsv[2] = perc;
                        } else if (trackingWidget == (1 | (ALP << 2))) {
                            alpha = Math.round(perc * 255.0f);
                            // Alpha never falls below 1 of 255.
                            if (alpha <= 0) {
                                alpha = 1;
                            }
                        }
                    }

                    // The updated hsv and current alpha form one colour that the shaders, preview
                    // paint and listener all receive.
                    int color = Color.HSVToColor(alpha, hsv);

                    // set LinearGradient shaders to demonstrate color
                    updateShaders(color);
                    paint.setColor(color);
                    invalidate();
                    listener.onColorChanged(color);

                    handled = true;
                }
                break;
            // Up, cancel and other actions count as handled without changing the colour;
            // trackingWidget keeps its value until the next down.
            default:
                handled = true;
                break;
            }
        }

        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, and needs initialize to have set paint and enabledTracks; the sizes read here
        // are kept.
        if (hasFocus && !initialized) {
            Rect drawingRect = new Rect();
            this.getDrawingRect(drawingRect);
            Resources r = getResources();

            padding = r.getDimensionPixelSize(R.dimen.dcp_table_padding);
            // Tracks are 90% of the width and a third of the height, for example 270x60 in a
            // 300x180 view; the cursor is as tall as a track.
            trackWidth = (int) (drawingRect.width() * 0.9);

            trackHeight = drawingRect.height() / 3;
            cursorWidth = r.getDimensionPixelSize(R.dimen.dcp_cursor_width);
            cursorHeight = trackHeight;

            // row rects
            hueRowRect = new RectF(padding, padding, // L, T
                    padding, padding + trackHeight); // R, B
            saturationRowRect = new RectF(hueRowRect);
            valueRowRect = new RectF(saturationRowRect);
            alphaRowRect = new RectF(valueRowRect);
            extraRowRect = new RectF(padding, padding + trackHeight * 4, padding,
                    padding + trackHeight * 5);

            hueTrack = new RectF(padding, padding, // L, T
                    padding + trackWidth, padding + trackHeight); // R, B

            saturationTrack = new RectF(hueTrack);
            valueTrack = new RectF(saturationTrack);
            alphaTrack = new RectF(valueTrack);

            // Hourglass outline: two triangles meeting at the centre, cursorWidth wide and
            // cursorHeight tall, centred on x = 0.
            cursorPath = new Path();
            cursorPath.moveTo(-cursorWidth / 2, 0);
            cursorPath.rLineTo(cursorWidth, cursorHeight);
            cursorPath.rLineTo(-cursorWidth, 0);
            cursorPath.rLineTo(cursorWidth, -cursorHeight);
            cursorPath.close();

            cursorRect = new Rect(0, 0, cursorWidth / 2, cursorHeight);

            int color = paint.getColor();
            huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // The offsetTo calls below keep every track's left at padding, so the x offsets
            // computed here stay valid.
            updateShaders(color);

            // Enabled tracks stack downward with no gap for a disabled one; with hue, saturation
            // and value, rows start at padding, padding + trackHeight and padding + 2 *
            // trackHeight.
            float startLeft = padding;
            float top = padding;
            float startLeftBar = padding;

            if ((enabledTracks & HUE) == HUE) {
                hueRowRect.offsetTo(startLeft, top);
                hueTrack.offsetTo(startLeftBar, top);
                top += trackHeight;
            }

            if ((enabledTracks & SAT) == SAT) {
                saturationRowRect.offsetTo(startLeft, top);
                saturationTrack.offsetTo(startLeftBar, top);
                top += trackHeight;
            }

            if ((enabledTracks & VAL) == VAL) {
                valueRowRect.offsetTo(startLeft, top);
                valueTrack.offsetTo(startLeftBar, top);
                top += trackHeight;
            }

            if ((enabledTracks & ALP) == ALP) {
                alphaRowRect.offsetTo(startLeft, top);
                alphaTrack.offsetTo(startLeftBar, top);
                top += trackHeight;
            }

            if ((enabledTracks & 16) == 16) {
                extraRowRect.offsetTo(startLeft, top);
            }
            initialized = true;
        }
    }
}
