package com.dalsatro.jigsaroid.puzzle2;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One piece of a PieceSet. offsetX and offsetY are set by PieceSet.merge relative to the middle of
 * the set's index span. path is transient and not parceled, so it is null after restore until
 * setPath.
 */
public class PieceSet$PieceData implements Parcelable, Serializable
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
	
	public PieceSet$PieceData(int column, int row, float centerX, float centerY, StickState stickState)
	{
		this.centerX = centerX;
		this.centerY = centerY;
		this.offsetX = 0;
		this.offsetY = 0;
		this.row = row;
		this.column = column;
		this.stickState = stickState;
	}
	
	public void setPath(Path _path){
		path = _path;
	}

	/**
	 * Same field order as writeToParcel.
	 */
	public PieceSet$PieceData(Parcel in)
	{
		this.centerX = in.readFloat();
		this.centerY = in.readFloat();
		this.offsetX = in.readFloat();
		this.offsetY = in.readFloat();
		this.row = in.readInt();
		this.column = in.readInt();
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
