/*
 * Parcelable creator that rebuilds NewPuzzleSettingEx objects from a Parcel and allocates
 * NewPuzzleSettingEx arrays.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.os.Parcel;
import android.os.Parcelable;

final class NewPuzzleSettingExCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel in) {
		return new NewPuzzleSettingEx(in); 
	}

	public final Object[] newArray(int size) {
		return new NewPuzzleSettingEx[size];
	};
}
