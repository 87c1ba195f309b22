/*
 * Renders jigsaw pieces and the puzzle background onto an Android Canvas. Each PieceSet holds one
 * or more PieceData outlines that are drawn and rotated together around the set's centre. For each
 * piece, the image is cut from a source bitmap at the piece's home position, clipped to the
 * piece's path, and placed at the set's current position. The pieceCount value on each set acts as
 * a state flag, and it picks the stroke colour, the stroke width and whether a shadow is drawn.
 * The stroke, fill and shadow paints are built once in the constructor and shared by every draw
 * call, and drawPieceImage changes the stroke paint's colour and width on each call.
 */
package com.dalsatro.jigsaroid.puzzle2.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSetting;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSettingEx;
import com.dalsatro.jigsaroid.puzzle2.PieceSet;
import com.dalsatro.jigsaroid.puzzle2.PieceSet.PieceData;

import java.util.ArrayList;

public final class PieceMaker {
	NewPuzzleSetting setting;
	NewPuzzleSettingEx settingEx;
	private Paint strokePaint;
	private float strokeWidth;
	private float halfStrokeWidth;
	private Paint fillPaint;
	private Paint shadowPaint;

	/**
	 * When shadowWidth is positive, both fill paints get a SOLID blur, which keeps the shape
	 * opaque and adds a blurred halo of that radius outside it. With a shadow width of zero,
	 * shapes are drawn with hard edges.
	 */
	public PieceMaker(NewPuzzleSetting setting, NewPuzzleSettingEx settingEx) {
		this.setting = setting;
		this.settingEx = settingEx;
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokeWidth = setting.pieceStrokeWidth;
		halfStrokeWidth = strokeWidth / 2.0f;
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(setting.activePieceColor);
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(Color.BLACK);
		if (setting.shadowWidth > 0) {
			fillPaint.setMaskFilter(new BlurMaskFilter(setting.shadowWidth,
					BlurMaskFilter.Blur.SOLID));
			shadowPaint.setMaskFilter(new BlurMaskFilter(setting.shadowWidth,BlurMaskFilter.Blur.SOLID));
		}
	}

	/**
	 * The piece's path is in full-cell coordinates, which include the margin, so subtracting
	 * marginX and marginY lines the path up with the source rectangle. The source and destination
	 * rectangles are both fullPieceWidth by fullPieceHeight, so the image is copied 1:1 with no
	 * scaling.
	 */
	private void drawPieceImage(Bitmap bitmap, Canvas canvas, RectF clipRect,
			int tx, int ty, float x, float y, PieceSet piece,
			PieceData newPieceData, float xPivot, float yPivot) {
		float newX = x - setting.marginX;
		float newY = y - setting.marginY;
		Path clipPath = new Path(newPieceData.path);
		Matrix clipMatrix = new Matrix();
		clipMatrix.setTranslate(newX, newY);
		clipPath.transform(clipMatrix);
		Rect srcRect = new Rect(tx, ty, tx + setting.fullPieceWidth, ty
				+ setting.fullPieceHeight);
		RectF destFRect = new RectF(newX, newY, newX + setting.fullPieceWidth,
				newY + setting.fullPieceHeight);
		// The state decides the outline: 4 gives a fixed piece with a half-width outline in the
		// fixed colour, 8 or any value with bit 0x10 gives the active colour, and any other value
		// gives the free colour. For example, 0x11 has bit 0x10 set, so it is drawn as active.
		if (piece.pieceCount == 4) {
			strokePaint.setColor(setting.fixedPieceColor);
			strokePaint.setStrokeWidth(halfStrokeWidth);// 宽度为描边宽度的一半
		} else if (piece.pieceCount == 8 || (piece.pieceCount & 0x10) != 0) {
			strokePaint.setColor(setting.activePieceColor);
			strokePaint.setStrokeWidth(strokeWidth);
		} else {
			strokePaint.setColor(setting.freePieceColor);
			strokePaint.setStrokeWidth(strokeWidth);
		}
		// The stroke paint is updated even when nothing is drawn, so its colour and width always
		// reflect the last piece handled.
		if (canvas != null && bitmap != null && !bitmap.isRecycled()) {
			canvas.save();
			if (clipRect != null) {
				canvas.clipRect(clipRect);
			}
			if (piece.rotation != 0) {
				canvas.rotate(piece.rotation, xPivot, yPivot);
			}
			// The inner save limits the path clip to the bitmap draw. The outline is stroked after
			// the restore, so its outer half is not cut off by the path.
			canvas.save();
			canvas.clipPath(clipPath);
			canvas.drawBitmap(bitmap, srcRect, destFRect, null);
			canvas.restore();
			canvas.drawPath(clipPath, strokePaint);
			canvas.restore();
		}
	}

	/**
	 * Fixed pieces (state 4) get no shadow. Active pieces get the active-colour glow and all
	 * others get the black shadow. Callers draw every shadow of a set before any image, so the
	 * images cover the inside and only the blurred rim stays visible.
	 */
	private void drawPieceShadow(Canvas canvas, RectF clipRect, float x,
			float y, PieceSet piece, PieceData newPieceData, float xPivot,
			float yPivot) {
		if (canvas == null || fillPaint == null || shadowPaint == null
				|| piece.pieceCount == 4) {
			return;
		}
		Paint bgPaint = (piece.pieceCount == 8 || (piece.pieceCount & 0x10) != 0) ? fillPaint
				: shadowPaint;
		float newX = x - setting.marginX;
		float newY = y - setting.marginY;
		Path clipPath = new Path(newPieceData.path);
		Matrix clipMatrix = new Matrix();
		clipMatrix.setTranslate(newX, newY);
		clipPath.transform(clipMatrix);
		canvas.save();
		if (clipRect != null) {
			canvas.clipRect(clipRect);
		}
		if (piece.rotation != 0) {
			canvas.rotate(piece.rotation, xPivot, yPivot);
		}
		canvas.drawPath(clipPath, bgPaint);
		canvas.restore();
	}

	/**
	 * Adds margin, shadow width and half the stroke. For example, marginX 10, shadowWidth 4 and
	 * stroke 2 give 15.
	 */
	public final float getOriginX() {
		return this.setting.marginX + this.setting.shadowWidth
				+ strokeWidth / 2.0f;
	}

	public final float getOriginY() {
		return this.setting.marginY + this.setting.shadowWidth
				+ strokeWidth / 2.0f;
	}
	/**
	 * Centres baseBitmap on the canvas; for example, a 480-wide canvas and a 400-wide bitmap give
	 * left = 40.
	 */
	public final void drawBackground(Context context,Bitmap baseBitmap,Canvas canvas) {
		if (canvas == null || baseBitmap == null || baseBitmap.isRecycled()) {
			return;
		}
		canvas.save();
		int canvasW = canvas.getWidth();
		int canvasH = canvas.getHeight();
		float left = Math.round((canvasW - baseBitmap.getWidth()) / 2.0f);
		float top = Math.round((canvasH - baseBitmap.getHeight()) / 2.0f);
		float right = left + baseBitmap.getWidth();
		float bottom = top + baseBitmap.getHeight();
		canvas.drawColor(this.setting.puzzleBackgroundColor);
		if (this.setting.isShowBkStripe) {
			Bitmap img = BitmapFactory.decodeResource(context.getResources(), R.drawable.stripe_tile);
			Shader.TileMode tileMode = Shader.TileMode.REPEAT;
			BitmapShader shader = new BitmapShader(img, tileMode, tileMode);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setShader(shader);
			// This clip is not undone until the final restore, so the later drawing in this method
			// also stays inside the image rectangle.
			canvas.clipRect(new RectF(left, top, right, bottom));
			canvas.drawPaint(p);
		}
		if (this.setting.isShowBaseImage) {
			Paint pat = new Paint();
			pat.setAlpha(this.setting.baseAlpha);
			canvas.drawBitmap(baseBitmap, null, new RectF(left, top, right, bottom), pat);
		}
		// With EVEN_ODD fill, the outer image rectangle together with the frame rectangle leaves
		// only the ring between them. The base image is then drawn at full opacity in that border
		// and nowhere inside the frame.
		Path rgn = new Path();
		rgn.addRect(left, top, right, bottom, Path.Direction.CW);
		RectF r = new RectF(this.setting.getFrame());
		// The frame is widened by a quarter of the stroke width on the left and top, and by a
		// quarter minus one pixel on the right and bottom. For example, stroke 4 gives 1 px on the
		// left and top and 0 px on the right and bottom. The frame is then shifted into canvas
		// space by the image's offset.
		r.left -= halfStrokeWidth / 2.0f;
		r.top -= halfStrokeWidth / 2.0f;
		r.right += halfStrokeWidth / 2.0f - 1.0f;
		r.bottom += halfStrokeWidth / 2.0f - 1.0f;
		r.offset(left, top);
		rgn.addRect(r, Path.Direction.CW);
		rgn.setFillType(Path.FillType.EVEN_ODD);
		canvas.clipPath(rgn);
		canvas.drawBitmap(baseBitmap, left, top, null);
		canvas.restore();
	}

	/**
	 * When clipRect is given, that area is first restored from baseBitmap drawn at 0,0, or cleared
	 * to transparent if there is no bitmap. The selected sets are then drawn over it.
	 */
	public final void drawPieceLayer(Bitmap memBitmap,Bitmap baseBitmap,Canvas canvas,RectF clipRect,ArrayList<PieceSet> pieceSetArrayList,int pieceCount) {
		if (canvas == null) {
			return;
		}
		if (clipRect != null) {
			canvas.save();
			canvas.clipRect(clipRect);
			if (baseBitmap != null && !baseBitmap.isRecycled()) {
				canvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
			} else {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
			canvas.restore();
		}
		int pieceCountSize = pieceSetArrayList.size();
		// If the mask has bit 2 or bit 64, only sets whose state equals the mask exactly are
		// drawn. Otherwise, any shared bit selects a set, so a mask of 0x18 picks state 8 and
		// every state with 0x10.
		boolean needPieceMatch = ((pieceCount & 2) != 0)
				|| ((pieceCount & 64) != 0);
		for (int i = 0; i < pieceCountSize; i++) {
			PieceSet pieceSet = pieceSetArrayList.get(i);
			boolean isPieceSelect = false;
			if (!needPieceMatch) {
				isPieceSelect = (pieceSet.pieceCount & pieceCount) != 0;
			} else {
				isPieceSelect = pieceSet.pieceCount == pieceCount;
			}
			if (isPieceSelect) {
				float x = pieceSet.getCenterX();
				float y = pieceSet.getCenterY();
				float left = x - this.setting.pieceWidth / 2.0f;
				float top = y - this.setting.pieceHeight / 2.0f;
				float xOffset = this.setting.pieceWidth / 2.0f
						+ this.setting.marginX;
				float yOffset = this.setting.pieceHeight / 2.0f
						+ this.setting.marginY;
				if (this.setting.isShowPieceShadow) {
					for (PieceData data : pieceSet.pieces) {
						float sourceX = left + data.offsetX;
						float sourceY = top + data.offsetY;
						drawPieceShadow(canvas, clipRect, sourceX, sourceY,
								pieceSet, data, x, y);
					}
				}
				for (PieceData data : pieceSet.pieces) {
					float sourceX = left + data.offsetX;
					float sourceY = top + data.offsetY;
					// The source top-left is the piece's home centre minus half a piece and the
					// margin. For example, centerX 150, pieceWidth 100 and marginX 20 give tx =
					// 80.
					int tx = Math.round(data.centerX - xOffset);
					int ty = Math.round(data.centerY - yOffset);
					drawPieceImage(memBitmap, canvas, clipRect, tx, ty, sourceX,
							sourceY, pieceSet, data, x, y);
				}
			}
		}
	}

	/**
	 * Same per-set drawing as drawPieceLayer, but at a caller-given centre instead of the set's
	 * stored one. It does no state filtering and no clip restore.
	 */
	public final void drawPiece(Bitmap memBitmap,Canvas canvas,float x,float y,RectF clip,PieceSet pieceSet) {
		float xOffset = this.setting.pieceWidth / 2.0f + this.setting.marginX;
		float yOffset = this.setting.pieceHeight / 2.0f + this.setting.marginY;
		float left = x - this.setting.pieceWidth / 2;
		float top = y - this.setting.pieceHeight / 2;
		if (this.setting.isShowPieceShadow) {
			for (PieceData data : pieceSet.pieces) {
				float sourceX = left + data.offsetX;
				float sourceY = top + data.offsetY;
				drawPieceShadow(canvas, clip, sourceX, sourceY, pieceSet,data, x, y);
			}
		}
		for (PieceData data : pieceSet.pieces) {
			float sourceX = left + data.offsetX;
			float sourceY = top + data.offsetY;
			int tx = Math.round(data.centerX - xOffset);
			int ty = Math.round(data.centerY - yOffset);
			drawPieceImage(memBitmap, canvas, clip, tx, ty, sourceX, sourceY,
					pieceSet, data, x, y);
		}
	}

	/**
	 * Passes no base bitmap and no clip, so nothing is cleared first and the selected sets are
	 * drawn over the existing canvas content.
	 */
	public final void drawPieces(Bitmap memBitmap,Canvas canvas,ArrayList<PieceSet> pieceSetArrayList,int pieceCount) {
		drawPieceLayer(memBitmap, null, canvas, null, pieceSetArrayList,
				pieceCount);
	}
}
