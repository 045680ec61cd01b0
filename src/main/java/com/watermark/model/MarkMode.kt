package com.watermark.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The watermark style handed to the camera screen in the "markMode" extra.
 */
class MarkMode() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MarkMode> {
        override fun createFromParcel(parcel: Parcel): MarkMode = MarkMode(parcel)

        override fun newArray(size: Int): Array<MarkMode?> = arrayOfNulls(size)
    }
}
