/*
 * Holds a group of joined puzzle pieces that move and rotate as one. centerX and centerY place the
 * group's rotated bounds on the board. pivotX and pivotY are the middle of the members' own
 * centres. boundsWidth and boundsHeight span the group's columns and rows before rotation. merge
 * folds another group into this one using the transient column and row sets. Those sets are not
 * parceled or serialized, so rebuildIndices must run after either kind of restore and before merge
 * or containsColumnOrRow.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeSet;

public class PieceSet implements Parcelable, Serializable{
	private static final long serialVersionUID = 9070561347732187477L;
	
	private float boundsWidth;//回転未対応の横幅
	private float boundsHeight; //回転未対応の縦幅
	public	float centerX;
	public	float centerY;
	public float pivotX;
	public float pivotY;
	/**
	 * Any value other than 0 or 180 is treated as a quarter turn that swaps width and height.
	 */
	public	int rotation;
	public int pieceCount;
	/**
	 * Sorted Integer sets, so first() and last() give the lowest and highest column or row in the
	 * group.
	 */
	private transient TreeSet columnIndices;
	private transient TreeSet rowIndices;
	public ArrayList<PieceData> pieces;
		
	public static final Parcelable.Creator CREATOR = new PieceSetCreator();

	public PieceSet(Parcel in) {
		pivotX = in.readFloat();
		pivotY = in.readFloat();
		centerX = in.readFloat();
		centerY = in.readFloat();
		boundsWidth = in.readFloat();
		boundsHeight = in.readFloat();
		rotation = in.readInt();
		pieceCount = in.readInt();
		// Each element is cast to PieceData, so the array must have been written by writeToParcel.
		Parcelable[] parcels = in.readParcelableArray(PieceData.class.getClassLoader());
		pieces = new ArrayList();
		for(Parcelable p:parcels)pieces.add((PieceData) p);
	}

	/**
	 * Starts a one-piece group. The bounds are one unit, the pivot is the piece's own centre, and
	 * the group centre is the given board position.
	 */
	public PieceSet(PieceData pieceData, int unitWidth, int unitHeight, float underCenterX, float underCenterY, int rotation)
	{
		this.pieceCount = 1;
		this.pieces = new ArrayList();
		this.rotation = rotation;
		this.columnIndices = new TreeSet();
		this.rowIndices = new TreeSet();
		pieces.add(pieceData);
		boundsWidth = unitWidth;
		boundsHeight = unitHeight;
		columnIndices.add(pieceData.column);
		rowIndices.add(pieceData.row);
		pivotX = pieceData.centerX;
		pivotY = pieceData.centerY;
		this.centerX = underCenterX;
		this.centerY = underCenterY;
	}
	
	//回転を考慮した左端
	private float getLeft(){
		// For example, with rotation 90, centerX 100 and bounds 60 by 40, the left edge is 100-20
		// = 80.
		if(rotation==0 || rotation==180){
			return centerX - 0.5f * boundsWidth;
		}
		return centerX - 0.5f * boundsHeight;
	}

	//回転を考慮した上端
	private float getTop(){
		if(rotation==0 || rotation==180){
			return centerY - 0.5f * boundsHeight;
		}
		return centerY - 0.5f * boundsWidth;
	}
	
	public final float getCenterX() {
		return centerX;
	}

	/**
	 * The four rotations the bounds code expects. 0 and 180 keep width and height as they are; 90
	 * and 270 swap them.
	 */
	public static final int[] ROTATIONS = new int[]{0,90,180,270};
	
	//回転時はマージンも縦横入れ替わる
	public RectF expandedBounds(float marginX, float marginY) {
		RectF rect = new RectF();
		if(rotation==0 || rotation==180){
			rect.left = centerX - 0.5f * boundsWidth - marginX;
			rect.right = (rect.left + boundsWidth) + 2*marginX;
			rect.top = this.centerY - 0.5f * boundsHeight - marginY;
			rect.bottom = (rect.top + boundsHeight) + 2*marginY;
		}
		else{
			// For example, with rotation 90, centre (100,100), bounds 60x40 and margins 5 and 10:
			// left 100-20-10 = 70, right 130, top 100-30-5 = 65, bottom 135.
			rect.left = centerX - 0.5f * boundsHeight - marginY;
			rect.right = (rect.left + boundsHeight) + 2*marginY;
			rect.top = this.centerY - 0.5f * boundsWidth - marginX;
			rect.bottom = (rect.top + boundsWidth) + 2*marginX;
		}
		return rect;
	}
	
	/**
	 * Both groups need non-null index sets. another's PieceData objects are added by reference, so
	 * they are shared rather than copied.
	 */
	public void merge(PieceSet another, int unitWidth, int unitHeight)
	{
		//マップの更新
		this.columnIndices.addAll(another.columnIndices);
		this.rowIndices.addAll(another.rowIndices);
		this.pieces.addAll(another.pieces);
		//中心点の移動
		float min_x = Float.MAX_VALUE;
		float max_x = Float.MIN_VALUE;
		float min_y = Float.MAX_VALUE;
		float max_y = Float.MIN_VALUE;
		for(PieceData pieceData : pieces)
		{
			if(pieceData.centerX < min_x) { min_x = pieceData.centerX; }
			if(pieceData.centerX > max_x) { max_x = pieceData.centerX; }
			if(pieceData.centerY < min_y) { min_y = pieceData.centerY; }
			if(pieceData.centerY > max_y) { max_y = pieceData.centerY; }
		}
		this.pivotX = (min_x+max_x)/2.0f;
		this.pivotY = (min_y+max_y)/2.0f;
		
		//ピースセットの左上と中心の計算
		float leftA = this.getLeft();
		float topA = this.getTop();
		float leftB = another.getLeft();
		float topB = another.getTop();
		float left = (leftA < leftB) ? leftA : leftB;
		float top = (topA < topB) ? topA : topB;
		
		//boundsの更新
		this.boundsWidth = ((Integer)this.columnIndices.last()-(Integer)this.columnIndices.first()+1)*unitWidth;
		this.boundsHeight = ((Integer)this.rowIndices.last()-(Integer)this.rowIndices.first()+1)*unitHeight;
		if(this.rotation==0 || this.rotation==180){
			// The new centre sits half the new size past the shared top-left corner, with width
			// and height swapped for a quarter turn.
			this.centerX = left + 0.5f * this.boundsWidth; //boundsWidthの更新が先
			this.centerY = top + 0.5f * this.boundsHeight;
		}
		else{
			this.centerX = left + 0.5f * this.boundsHeight;
			this.centerY = top + 0.5f * this.boundsWidth;
		}
		
		//内包ピースデータの更新
		float midx = ((Integer)this.columnIndices.last()+(Integer)this.columnIndices.first())/2.0f;
		float midy = ((Integer)this.rowIndices.last()+(Integer)this.rowIndices.first())/2.0f;
		int len = this.pieces.size();
		for(int idx=0; idx<len; ++idx)
		{
			PieceData data = this.pieces.get(idx);
			data.offsetX =(data.column-midx)*unitWidth;
			data.offsetY =(data.row-midy)*unitHeight;
		}
	}
	
	//列番号が1かcolumn、または行番号が1かrowのピースを含むか調べる
	public boolean containsColumnOrRow(int column, int row){
		// The Integer cast unboxes the value, so == compares numbers. This throws if the index
		// sets have not been rebuilt.
		for(Object o :this.columnIndices){
			if((Integer)o == 1 || (Integer)o == column)return true;
		}
		for(Object o :this.rowIndices){
			if((Integer)o == 1 || (Integer)o == row)return true;
		}
		return false;
	}

	public final float getCenterY() {
		return centerY;
	}
	
	/**
	 * Recomputes the index sets from pieces, which are not restored by the Parcel constructor or
	 * by deserialization.
	 */
	public void rebuildIndices(){
		this.columnIndices = new TreeSet();
		this.rowIndices = new TreeSet();
		for(PieceData p : pieces){
			this.columnIndices.add(p.column);
			this.rowIndices.add(p.row);
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(pivotX);
		dest.writeFloat(pivotY);
		dest.writeFloat(centerX);
		dest.writeFloat(centerY);
		dest.writeFloat(boundsWidth);
		dest.writeFloat(boundsHeight);
		dest.writeInt(rotation);
		dest.writeInt(pieceCount);
		// Elements are written with flags 0. The order of the values above must match the Parcel
		// constructor.
		dest.writeParcelableArray(pieces.toArray(new PieceData[0]), 0);
	}

	/**
	 * One piece: its grid column and row, its own centre, its offset from the group's grid middle
	 * (set by merge), its outline path and its stick state. The path is neither parceled nor
	 * serialized.
	 */
	public static class PieceData implements Parcelable, Serializable
	{
		private static final long serialVersionUID = 7076901374761711169L;
		//position list
		public float centerX;
		public float centerY;
		public float offsetX;
		public float offsetY;
		//index list
		public int row;
		public int column;
		public transient Path path;
		public StickState stickState;
	
		public PieceData(int column, int row, float centerX, float centerY, StickState stickState)
		{
			this.centerX = centerX;
			this.centerY = centerY;
			this.offsetX = 0;
			this.offsetY = 0;
			this.row = row;
			this.column = column;
			this.stickState = stickState;
		}
	
		public void setPath(Path path){
			this.path = path;
		}

		public PieceData(Parcel in)
		{
			this.centerX = in.readFloat();
			this.centerY = in.readFloat();
			this.offsetX = in.readFloat();
			this.offsetY = in.readFloat();
			this.row = in.readInt();
			this.column = in.readInt();
			// Uses StickState's class loader, so the nested Parcelable can be rebuilt from the
			// parcel.
			this.stickState = in.readParcelable(StickState.class.getClassLoader());
		}
	
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator CREATOR = new PieceDataCreator();

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(centerX);
			dest.writeFloat(centerY);
			dest.writeFloat(offsetX);
			dest.writeFloat(offsetY);
			dest.writeInt(row);
			dest.writeInt(column);
			dest.writeParcelable(stickState, 0);
		}
	}
}
