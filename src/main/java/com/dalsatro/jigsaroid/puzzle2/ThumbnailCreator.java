package com.dalsatro.jigsaroid.puzzle2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds NewImageThumbnail objects from a Parcel and allocates
 * NewImageThumbnail arrays.
 */
final class ThumbnailCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel in) {
		return new NewImageThumbnail(in); 
	}

	public final Object[] newArray(int size) {
		return new NewImageThumbnail[size];
	};
}
