// Stand-in for Google Play services' legacy Credentials API (sign-in services are not rebuilt
// here): the hint picker is an activity that answers ACTION_HINT_PICKER and returns the picked
// Credential under Credential.EXTRA_KEY.
package com.google.android.gms.auth.api.credentials

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

object Credentials {
    fun getClient(activity: Activity, options: CredentialsOptions): CredentialsClient = CredentialsClient(activity)
}

class CredentialsOptions private constructor() {
    class Builder {
        fun forceEnableSaveDialog() = this

        fun build() = CredentialsOptions()
    }
}

class HintRequest private constructor() {
    class Builder {
        fun setPhoneNumberIdentifierSupported(supported: Boolean) = this

        fun build() = HintRequest()
    }
}

class CredentialsClient(private val activity: Activity) {
    /**
     * The request, and with it setPhoneNumberIdentifierSupported, is ignored here; Play services
     * build the picker from it and offer phone numbers when that flag is set.
     */
    fun getHintPickerIntent(request: HintRequest): PendingIntent {
        return PendingIntent.getActivity(activity, 0, Intent(ACTION_HINT_PICKER), PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        const val ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.HINT_PICKER"
    }
}

class Credential(val id: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        const val EXTRA_KEY = "com.google.android.gms.credentials.Credential"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Credential> {
            override fun createFromParcel(source: Parcel) = Credential(source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<Credential>(size)
        }
    }
}
