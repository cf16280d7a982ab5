// Stand-in for Google Play services' Identity sign-in client (sign-in services are not rebuilt
// here): the phone number hint picker is an activity that answers ACTION_PHONE_NUMBER_HINT; the
// task fails where the device has none.
package com.google.android.gms.auth.api.identity

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.tasks.Task

object Identity {
    fun getSignInClient(activity: Activity): SignInClient = SignInClient(activity)
}

class GetPhoneNumberHintIntentRequest private constructor() {
    class Builder {
        fun build() = GetPhoneNumberHintIntentRequest()
    }

    companion object {
        fun builder() = Builder()
    }
}

class SignInClient(private val activity: Activity) {
    fun getPhoneNumberHintIntent(request: GetPhoneNumberHintIntentRequest): Task<PendingIntent> {
        val intent = Intent(ACTION_PHONE_NUMBER_HINT)
        if (activity.packageManager.resolveActivity(intent, 0) == null) {
            return Task.forException(Exception("No phone number hint picker on this device"))
        }
        return Task.forResult(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE))
    }

    /**
     * A plain Exception is thrown here; Play services throw ApiException when no number comes
     * back.
     */
    fun getPhoneNumberFromIntent(data: Intent?): String =
        data?.getStringExtra(EXTRA_PHONE_NUMBER_HINT_RESULT) ?: throw Exception("No phone number in the hint result")

    companion object {
        const val ACTION_PHONE_NUMBER_HINT = "com.google.android.gms.auth.api.identity.PHONE_NUMBER_HINT"
        const val EXTRA_PHONE_NUMBER_HINT_RESULT = "phone_number_hint_result"
    }
}
