/*
 * Parcelable creator that rebuilds a SimpleDownloadRecord from a parcel through its Parcel
 * constructor and allocates arrays of the requested size.
 */
package com.alibaba.game.assistant.download;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleDownloadRecordCreator implements Parcelable.Creator {

    @Override
    public SimpleDownloadRecord createFromParcel(Parcel source) {
        return new SimpleDownloadRecord(source);
    }

    @Override
    public SimpleDownloadRecord[] newArray(int size) {
        return new SimpleDownloadRecord[size];
    }
}
