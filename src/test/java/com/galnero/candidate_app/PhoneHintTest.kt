/*
 * Drives the phone hint flow through the plugin channel and feeds results back with
 * callOnActivityResult. When the identity picker intent resolves, the expected request code is
 * 9767355 and the number comes in the phone_number_hint_result extra. Otherwise the legacy
 * Credential picker is expected under 9767356, unless fallback is false.
 */
package com.galnero.candidate_app

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import com.google.android.gms.auth.api.credentials.Credential
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneHintTest {
    private fun installNumberPicker(activity: Activity) {
        // Registering a resolver for the identity action makes that picker available; without it,
        // the legacy path runs.
        val picker = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.google.android.gms"; name = "Picker" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent("com.google.android.gms.auth.api.identity.PHONE_NUMBER_HINT"), picker)
    }

    @Test
    fun identityPickerGivesDartTheNumberOrTheCancellation() {
        val activity = launchMainActivity()
        installNumberPicker(activity)

        val picked = activity.messenger.send(PLUGIN_CHANNEL, "showPhoneNumberHint")
        assertEquals(9767355, shadowOf(activity).lastIntentSenderRequest.requestCode)
        // The reply stays pending until this result arrives, because the plugin answers from the
        // hint callback.
        shadowOf(activity).callOnActivityResult(9767355, Activity.RESULT_OK, Intent().putExtra("phone_number_hint_result", "+15550100"))
        assertEquals("+15550100", picked.value)

        val cancelled = activity.messenger.send(PLUGIN_CHANNEL, "showPhoneNumberHint")
        // A cancelled result without data still reaches Dart, as an error message.
        shadowOf(activity).callOnActivityResult(9767355, Activity.RESULT_CANCELED, null)
        assertEquals("User cancelled the hint selection", cancelled.errorMessage)
    }

    @Test
    fun withoutIdentityPickerFallbackOpensTheLegacyPickerElseDartGetsTheError() {
        val activity = launchMainActivity()

        val picked = activity.messenger.send(PLUGIN_CHANNEL, "showPhoneNumberHint")
        assertEquals(9767356, shadowOf(activity).lastIntentSenderRequest.requestCode)
        shadowOf(activity).callOnActivityResult(9767356, Activity.RESULT_OK, Intent().putExtra(Credential.EXTRA_KEY, Credential("+15550142")))
        assertEquals("+15550142", picked.value)

        // With fallback false and no identity picker, the plugin answers with an error at once.
        val noFallback = activity.messenger.send(PLUGIN_CHANNEL, "showPhoneNumberHint", mapOf("fallback" to false))
        assertEquals("No phone number hint picker on this device", noFallback.errorMessage)
    }

    @Test
    fun resultsWithOtherRequestCodesAreNotTaken() {
        val activity = launchMainActivity()
        installNumberPicker(activity)
        val reply = activity.messenger.send(PLUGIN_CHANNEL, "showPhoneNumberHint")

        // A foreign request code is refused, so other listeners can take it, and the pending reply
        // stays unanswered.
        assertFalse(activity.I()!!.r().onActivityResult(1234, Activity.RESULT_OK, Intent().putExtra("phone_number_hint_result", "+15550100")))
        assertFalse(reply.replied)
    }
}
