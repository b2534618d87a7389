/*
 * Parcelable creator that rebuilds an InstallStatItem from a parcel through its Parcel constructor
 * and allocates arrays of the requested size.
 */
package com.alibaba.game.assistant.download;

import android.os.Parcel;
import android.os.Parcelable;

final class InstallStatItemCreator implements Parcelable.Creator {

    @Override
    public InstallStatItem createFromParcel(Parcel source) {
        return new InstallStatItem(source);
    }

    @Override
    public InstallStatItem[] newArray(int size) {
        return new InstallStatItem[size];
    }
}
