/*
 * Parcelable creator that rebuilds PieceSet objects from a Parcel and allocates PieceSet arrays.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.os.Parcel;
import android.os.Parcelable;

final class PieceSetCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel in) {
		return new PieceSet(in); 
	}

	public final Object[] newArray(int size) {
		return new PieceSet[size];
	};
}
