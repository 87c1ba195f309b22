/*
 * Holds four float arrays that describe a piece's sticks, plus two fixed index pairs. The Parcel
 * constructor allocates arrays of 8 and fills them with readFloatArray, which requires the written
 * length to match. So arrays written by writeToParcel must each hold exactly 8 values.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StickState implements Parcelable, Serializable{

	private static final long serialVersionUID = -4711607075924149476L;
	
	public float[] stickOffsets;
	public float[] stickLengths;
	public float[] stickAnchors;
	public float[] stickAngles;
	public static final int[] stickIndicesA = {2,5};
	public static final int[] stickIndicesB = {1,6};
	
	public static final Parcelable.Creator CREATOR = new StickStateCreator();
	
	/**
	 * Leaves all four arrays null. The caller must assign them before the object is parceled.
	 */
	public StickState(){

	}
	
	public StickState (Parcel in)
	{
		stickOffsets = new float[8];
		stickLengths = new float[8];
		stickAnchors = new float[8];
		stickAngles = new float[8];
		in.readFloatArray(stickOffsets);
		in.readFloatArray(stickLengths);
		in.readFloatArray(stickAnchors);
		in.readFloatArray(stickAngles);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match the Parcel constructor: offsets, lengths, anchors, angles.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloatArray(stickOffsets);
		dest.writeFloatArray(stickLengths);
		dest.writeFloatArray(stickAnchors);
		dest.writeFloatArray(stickAngles);
	}

}
