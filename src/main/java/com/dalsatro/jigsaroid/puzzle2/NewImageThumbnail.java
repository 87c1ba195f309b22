/*
 * Keeps a bitmap thumbnail that can be shown, hidden and dragged, and draws it clipped to a
 * rounded rectangle with a green outline. setScale must run before getBounds, dragTo or draw give
 * a useful size, and a successful hitTest stores the grab offset that dragTo then uses. Only
 * visible, posX and posY go into the parcel. A parcel-built object has no bitmap, paint or path
 * until setBitmap is called, so draw returns early until then.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NewImageThumbnail implements Parcelable, Serializable{

	private static final long serialVersionUID = -6035676785111101646L;
	
	transient private Paint strokePaint;
	transient private Bitmap bitmap;
	transient private Path clipPath;
	transient private float scale;
	transient private float scaledWidth;
	transient private float scaledHeight;
	transient private float dragOffsetX;
	transient private float dragOffsetY;
	
	public transient boolean selected;
	public boolean visible;
	private float posX;
	private float posY;
	
	public static final Parcelable.Creator CREATOR = new ThumbnailCreator();
	
	public NewImageThumbnail(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(8);
		strokePaint.setColor(Color.GREEN);
		// The clip rectangle is in unscaled bitmap pixels, because draw scales the canvas before
		// clipping.
		RectF rect = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
		clipPath = new Path();
		// The corner radius of 48 is also in bitmap pixels, so on screen it shrinks or grows with
		// scale.
		clipPath.addRoundRect(rect, 48, 48, Path.Direction.CCW);	
		posX = 0;
		posY = 0;
		selected = false;
		visible = false;
	}
	
	/**
	 * Reads the fields in the order writeToParcel writes them. scale and scaledWidth stay 0 and
	 * the bitmap stays null here.
	 */
	public NewImageThumbnail(Parcel in)
	{
		visible = (Boolean)in.readValue(Boolean.class.getClassLoader());
		posX = in.readFloat();
		posY = in.readFloat();
	}
	
	public Rect getBounds(){
		// Pads the drawn area by 5 pixels on each side. For example posX 10.2 and scaledWidth 100
		// give left ceil(10.2)-5 = 6 and right floor(110.2)+5 = 115.
		return new Rect((int)Math.ceil(posX)-5, (int)Math.ceil(posY)-5, (int)Math.floor(posX + scaledWidth)+5, (int)Math.floor(posY + scaledHeight)+5);
	}
	
	public void setScale(float scale){
		this.scale = scale;
		// Caches the on-screen size so getBounds and dragTo need not recompute it. This throws if
		// no bitmap has been set.
		scaledWidth = bitmap.getWidth() * this.scale;
		scaledHeight = bitmap.getHeight() * this.scale;
	}
	
	
	public void dragTo(float x, float y, int maxX, int maxY){
		// Adds the offset from the last successful hitTest, so the point grabbed stays under the
		// finger.
		posX = dragOffsetX + x;
		posY = dragOffsetY + y;
		// Clamps to 0..maxX-scaledWidth. For example maxX 480, scaledWidth 120 and a target of 400
		// give 360.
		if(posX < 0)posX = 0;
		else if(posX > maxX - scaledWidth)posX = maxX - scaledWidth;
		if(posY < 0)posY = 0;
		else if(posY > maxY - scaledHeight)posY = maxY - scaledHeight;
	}
	
	public void setBitmap(Bitmap bmp)
	{
		// Rebuilds the paint and the clip path from the new bitmap's size, so a thumbnail made
		// from a parcel can draw again.
		bitmap = bmp;
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(8);
		strokePaint.setColor(Color.GREEN);
		RectF rect = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
		clipPath = new Path();
		clipPath.addRoundRect(rect, 48, 48, Path.Direction.CCW);
	}

	public void draw(Canvas canvas){
		if(!visible || canvas == null || bitmap == null || bitmap.isRecycled())
			return;
		canvas.save();
		// Translating before scaling keeps the position in screen units while the bitmap scales
		// around its own top-left corner.
		canvas.translate(posX, posY);
		canvas.scale(scale, scale);
		canvas.clipPath(clipPath);
		canvas.drawBitmap(bitmap, 0, 0, null);
		// The outline is drawn while the clip is still active, so only the inner half of the
		// 8-pixel stroke shows, and that stroke is scaled too.
		canvas.drawPath(clipPath, strokePaint);
		canvas.restore();
	}
	
	public boolean hitTest(float x, float y)
	{
		// Size comes from the bitmap and scale directly, not from the cached fields. The strict
		// comparisons leave out points exactly on an edge.
		float scaledWidth = bitmap.getWidth() * scale;
		float scaledHeight = bitmap.getHeight() * scale; 
		if(x > posX && x < posX + scaledWidth)
		{
			if(y > posY && y < posY + scaledHeight){
				// Side effect: stores the offset that dragTo uses next. A missed test leaves the
				// old offset in place.
				dragOffsetX = posX - x;
				dragOffsetY = posY - y;
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor: visible as a boxed Boolean, then posX and
		// posY.
		dest.writeValue(visible);
		dest.writeFloat(posX);
		dest.writeFloat(posY);
	}

	
}
