/*
 * Renders a fixed preview of the puzzle colour settings: a framed sample image in a square centred
 * in the view, a striped tray with a handle band across the lower half, and three puzzle pieces
 * cut from the same sample with coloured outlines. The setters only change paint colours.
 * onWindowFocusChanged builds all geometry, shaders and an offscreen buffer once, on the first
 * focus gain. onDraw then composes every layer into that buffer and copies it to the screen. Until
 * that first focus nothing is drawn.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.puzzle2.StickState;
import com.dalsatro.jigsaroid.puzzle2.logic.PieceShape;

public class ColorSampleView extends View {
    private Bitmap buffer;
    private Rect drawingRect;
    /**
     * Guards onDraw, since the buffer, paths and shaded paints exist only after
     * onWindowFocusChanged sets this.
     */
    private boolean initialized = false;
    private int cellWidth;
    private int padding;
    private int innerSize;

    private int cornerRadius;
    private int handleWidth;
    private int strokeWidth;
    private int inset;

    /**
     * Decoded once here; it fills the square and its frame, and through samplePaint's shader, the
     * pieces.
     */
    private Bitmap sampleBitmap;

    private Paint shadowPaint;
    private Paint samplePaint;
    private Paint handlePaint;
    private Paint trayPaint;
    private Paint stripePaint;

    private Paint topStrokePaint;
    private Paint rightStrokePaint;
    private Paint bottomStrokePaint;

    private Paint backgroundPaint;

    private Path trayPath;
    private Path handlePath;

    private Path topPath;
    private Path rightPath;
    private Path bottomPath;

    private Path boundsPath;
    private RectF bounds;

    public ColorSampleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        sampleBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.color_setting_sample);

        // The paints behind the colour setters are created here so the setters work before layout;
        // all size-dependent paints and paths wait for onWindowFocusChanged.
        shadowPaint = new Paint();
        // Alpha 60 of 255, about 24%, makes the sample inside the square look faded over the
        // stripes.
        shadowPaint.setAlpha(60);
        handlePaint = new Paint();
        trayPaint = new Paint();
        bottomStrokePaint = new Paint();
        bottomStrokePaint.setStyle(Paint.Style.STROKE);
        rightStrokePaint = new Paint();
        rightStrokePaint.setStyle(Paint.Style.STROKE);
        topStrokePaint = new Paint();
        topStrokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * None of the setters calls invalidate, so a new colour appears on the next redraw.
     */
    public final void setRightStrokeColor(int color) {
        rightStrokePaint.setColor(color);
    }

    public final void setBottomStrokeColor(int color) {
        bottomStrokePaint.setColor(color);
    }

    public final void setTopStrokeColor(int color) {
        topStrokePaint.setColor(color);
    }

    public final void setHandleColor(int color) {
        handlePaint.setColor(color);
    }

    public final void setTrayColor(int color) {
        trayPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing may be unsupported with hardware acceleration; show a
        // notice instead of crashing.
        try {
            super.onDraw(canvas);

            if (initialized) {

                // Each frame starts from scratch: CLEAR mode sets every buffer pixel to fully
                // transparent instead of blending over the last frame.
                Canvas b = new Canvas(buffer);
                b.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // draw background and faded sample
                b.save();
                // backgroundColor fills the whole buffer and stays 0, fully transparent, unless
                // package code sets it; the clip then keeps the stripes and faded sample inside
                // the square.
                b.drawColor(backgroundColor);
                b.clipRect(bounds);
                b.drawPaint(backgroundPaint);
                b.drawBitmap(sampleBitmap, null, bounds, shadowPaint);
                b.restore();

                // draw image frame
                Path innerPath = new Path();
                // An outer rectangle plus one shrunk by inset on each side, with even-odd fill,
                // leaves only the band between them. For a 150 px square that band is 15 px wide,
                // and the sample is drawn there at full opacity as a frame around the faded
                // middle.
                innerPath.addRect(bounds, Path.Direction.CCW);
                innerPath.addRect(new RectF(bounds.left + inset,
                            bounds.top + inset, bounds.right - inset,
                            bounds.bottom - inset), Path.Direction.CW);
                innerPath.setFillType(Path.FillType.EVEN_ODD);
                b.save();
                b.clipPath(innerPath);
                b.drawBitmap(sampleBitmap, null, bounds, null);
                b.restore();

                // draw tray
                b.save();
                // Tray colour first, then the stripe tile over it, then the handle band, all
                // clipped to the rounded tray outline.
                b.clipPath(trayPath);
                b.drawPaint(trayPaint);
                b.drawPaint(stripePaint);
                b.drawPath(handlePath, handlePaint);
                b.restore();

                // draw pieces
                b.save();
                // Each piece is clipped to its outline and flooded with samplePaint, whose
                // repeating shader works in canvas coordinates, so each piece shows the part of
                // the sample beneath it. The stroke is drawn while the clip is still active, so
                // only the inner half of the outline shows.
                b.clipPath(topPath);
                b.drawPaint(samplePaint);
                b.drawPath(topPath, topStrokePaint);
                b.restore();
                b.save();
                b.clipPath(rightPath);
                b.drawPaint(samplePaint);
                b.drawPath(rightPath, rightStrokePaint);
                b.restore();
                b.save();
                b.clipPath(bottomPath);
                b.drawPaint(samplePaint);
                b.drawPath(bottomPath, bottomStrokePaint);
                b.restore();

                // The target is cleared before the buffer is copied at 0,0 so the view shows
                // exactly the composed frame.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(buffer, 0, 0, null);
            }
        } catch (UnsupportedOperationException e) {
            ToastUtils.makeToast(this.getContext(),
                    R.string.hw_accelerate_on, Toast.LENGTH_SHORT).show();
        }
    }

    int backgroundColor;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain; the size read here is kept even if the view is later
        // resized.
        if (hasFocus && !initialized) {
            drawingRect = new Rect();
            this.getDrawingRect(drawingRect);

            Resources r = getResources();
            // For a 500x200 view: cellWidth 100, padding 25, strokeWidth 4 (25 / 6 in integer
            // division), innerSize 150 and inset 15.
            cellWidth = drawingRect.width() / 5;
            padding = (int)(cellWidth * 0.25f);
            strokeWidth = padding / 6;
            cornerRadius = r.getDimensionPixelSize(R.dimen.cs_tray_round_r);
            handleWidth = r.getDimensionPixelSize(R.dimen.cs_tray_handle_width);

            // sample square size and its frame width
            innerSize = (int)(drawingRect.height() * 0.75f);
            inset = (int)(innerSize * 0.1f);

            bottomStrokePaint.setStrokeWidth(strokeWidth);
            rightStrokePaint.setStrokeWidth(strokeWidth);
            topStrokePaint.setStrokeWidth(strokeWidth);

            buffer = Bitmap.createBitmap(drawingRect.width(),
                    drawingRect.height(), Bitmap.Config.ARGB_8888);

            // stripe pattern for the tray
            stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader stripeShader = new BitmapShader(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.stripe_tile), Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
            stripePaint.setShader(stripeShader);

            // tray
            RectF trayBounds = new RectF(0, drawingRect.height() / 2,
                    drawingRect.right, drawingRect.bottom);
            trayPath = new Path();
            trayPath.addRoundRect(new RectF(trayBounds), cornerRadius,
                    cornerRadius, Path.Direction.CCW);
            trayPath.setFillType(Path.FillType.EVEN_ODD);

            handlePath = new Path();
            handlePath.addPath(trayPath);
            // handlePath holds the tray outline plus a copy scaled winset pixels narrower and
            // shorter, then moved. With even-odd fill, the area between the two outlines becomes
            // the handle band. For example, a handleWidth of 30 gives winset 10, and the scaled
            // copy moves 5 px right and 15 px down.
            int winset = (int) ((float) handleWidth / 3);
            Matrix trayMatrix = new Matrix();
            float wWidth = trayBounds.width() - winset;
            float wHeight = trayBounds.height() - winset;
            float scalex = wWidth / trayBounds.width();
            float scaley = wHeight / trayBounds.height();
            trayMatrix.setScale(scalex, scaley);
            trayMatrix.postTranslate(winset / 2.0f, winset * 1.5f);
            handlePath.addPath(new Path(trayPath), trayMatrix);
            handlePath.setFillType(Path.FillType.EVEN_ODD);


            // create pieces
            PieceShape pieceBorders = new PieceShape(cellWidth, cellWidth,
                    padding, padding);
            StickState stickState = new StickState();
            stickState.stickAngles = new float[] { 1.2f, 1.2f, -1.2f, 1.2f, 1.2f,
                    -1.2f, 1.2f, 1.2f };
            stickState.stickOffsets = new float[] { 1.2f, 1.2f, -1.2f, 1.2f, 1.2f,
                    -1.2f, 1.2f, 1.2f };
            stickState.stickLengths = new float[] { 1.2f, 1.2f, -1.2f, 1.2f, 1.2f,
                    -1.2f, 1.2f, 1.2f };
            stickState.stickAnchors = new float[] { 1.2f, 1.2f, -1.2f, 1.2f, 1.2f,
                    -1.2f, 1.2f, 1.2f };
            Path piecePath = pieceBorders.createPath(stickState);
            // One outline from PieceShape is shifted by padding on both axes and then copied for
            // all three pieces.
            piecePath.offset(padding, padding);

            topPath = new Path(piecePath);
            // The other pieces sit one cell plus two paddings away, for example 100 + 2 * 25 = 150
            // px to the right of and below the top piece.
            int offset = cellWidth + padding * 2;
            rightPath = new Path(piecePath);
            rightPath.offset(offset, 0);
            bottomPath = new Path(piecePath);
            bottomPath.offset(0, offset);

            // initialize image
            BitmapShader imageShader = new BitmapShader(sampleBitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            samplePaint = new Paint();
            samplePaint.setShader(imageShader);

            // create square
            bounds = new RectF((drawingRect.width() - innerSize) / 2,
                    (drawingRect.height() - innerSize) / 2,
                    (((drawingRect.width() - innerSize) / 2) + innerSize),
                    (((drawingRect.height() - innerSize) / 2) + innerSize));
            boundsPath = new Path();
            boundsPath.addRect(bounds, Path.Direction.CCW);

            // stripe background inside the square
            BitmapShader backgroundShader = new BitmapShader(BitmapFactory
                    .decodeResource(getResources(), R.drawable.stripe_tile),
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setShader(backgroundShader);

            initialized = true;
        }
    }
}
