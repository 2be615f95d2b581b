package com.galbevo.machine.entity

import android.os.Parcel
import android.os.Parcelable

/** The promise to sign when binding a machine: its rich text and the activity it belongs to. */
class WillFaceBean(val richText: String? = null, val sysVo: SysVo? = null) : Parcelable {

    class SysVo(val activeId: String? = null)

    private constructor(parcel: Parcel) : this(parcel.readString(), SysVo(parcel.readString()))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(richText)
        dest.writeString(sysVo?.activeId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WillFaceBean> {
        override fun createFromParcel(parcel: Parcel) = WillFaceBean(parcel)

        override fun newArray(size: Int) = arrayOfNulls<WillFaceBean>(size)
    }
}
