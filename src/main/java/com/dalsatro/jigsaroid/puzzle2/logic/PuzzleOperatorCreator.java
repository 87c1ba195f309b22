/*
 * Lets Android restore NewPuzzleOperator objects from a Parcel by passing it to the operator's
 * Parcel constructor, and makes arrays typed as NewPuzzleOperator.
 */
package com.dalsatro.jigsaroid.puzzle2.logic;

import android.os.Parcel;
import android.os.Parcelable;

final class PuzzleOperatorCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel (Parcel parcel) {
		return new NewPuzzleOperator (parcel);
	}//createFromParcel()
	
	@Override
	public final Object[] newArray (int length) {
		return new NewPuzzleOperator[length];
	}//newArray()
}
