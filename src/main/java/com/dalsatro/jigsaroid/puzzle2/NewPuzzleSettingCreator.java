/*
 * Parcelable creator that rebuilds NewPuzzleSetting objects through their Parcel constructor and
 * allocates typed arrays of them.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.os.Parcel;
import android.os.Parcelable;

final class NewPuzzleSettingCreator implements Parcelable.Creator {

    public final NewPuzzleSetting[] newArray(int size) {
        return new NewPuzzleSetting[size];
    }

    public final NewPuzzleSetting createFromParcel(Parcel parcel) {
        return new NewPuzzleSetting(parcel);
    }
}
