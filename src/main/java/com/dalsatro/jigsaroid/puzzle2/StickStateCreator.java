package com.dalsatro.jigsaroid.puzzle2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds StickState objects from a Parcel and allocates StickState
 * arrays.
 */
final class StickStateCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel in) {
		return new StickState(in); 
	}

	public final Object[] newArray(int size) {
		return new StickState[size];
	};
}
