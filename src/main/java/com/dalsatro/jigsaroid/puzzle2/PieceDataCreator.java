/*
 * Parcelable creator that rebuilds PieceSet.PieceData entries from a Parcel and allocates typed
 * arrays of them.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.os.Parcel;
import android.os.Parcelable;

final class PieceDataCreator implements Parcelable.Creator {

  public final PieceSet.PieceData[] newArray(int size) {
    return new PieceSet.PieceData[size];
  }

  public final PieceSet.PieceData createFromParcel(Parcel parcel) {
    return new PieceSet.PieceData(parcel);
  }
}
