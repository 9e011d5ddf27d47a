/*
 * Packs five nullable fields into an Android Parcel and back: writeToParcel writes them in
 * declaration order, and CREATOR.createFromParcel must read them in exactly that order.
 */
package com.selrezo.partner.models

import android.os.Parcel
import android.os.Parcelable

data class GeofencingAdded(
    val leadId: String?,
    val lat: String?,
    val lng: String?,
    val radius: Long?,
    val servicingDate: Long?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(leadId)
        parcel.writeString(lat)
        parcel.writeString(lng)
        // Nullable longs are written as a presence flag followed by the value
        if (radius == null) {
            // Flag 0 marks null; createFromParcel checks this flag before reading a long, so both
            // sides must agree.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(radius)
        }
        if (servicingDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(servicingDate)
        }
    }

    override fun describeContents(): Int {
        // Only strings, ints and longs are written, so no special content flags are reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GeofencingAdded> {
        override fun createFromParcel(parcel: Parcel): GeofencingAdded {
            // Read order mirrors writeToParcel; a flag of 0 yields null and skips the long.
            return GeofencingAdded(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<GeofencingAdded?> {
            return arrayOfNulls(size)
        }
    }
}
