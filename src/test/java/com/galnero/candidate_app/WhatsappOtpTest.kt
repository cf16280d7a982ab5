/*
 * Checks the WhatsApp OTP flows through the plugin channel. startZeroTap and startOneTap send
 * WhatsApp an OTP_REQUESTED handshake carrying a PendingIntent the app created. Zero tap then
 * takes the code from a broadcast, and one tap takes it from the intent passed to onNewIntent.
 * Each read ends as an onOtpResult call to Dart, which the tests read from the messenger's toDart
 * list.
 */
package com.galnero.candidate_app

import android.app.PendingIntent
import android.content.pm.PackageInfo
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WhatsappOtpTest {
    private fun otpResults(activity: MainActivity) =
        activity.messenger.toDart.filter { it.first == PLUGIN_CHANNEL && it.second.a == "onOtpResult" }.map { it.second.b as Map<*, *> }

    @Test
    fun zeroTapHandshakesAndGivesDartTheCodeWhatsAppBroadcasts() {
        val activity = launchMainActivity()

        assertEquals(true, activity.messenger.send(PLUGIN_CHANNEL, "startZeroTap").value)
        // single fails unless exactly one broadcast was addressed to the com.whatsapp package.
        val handshake = shadowOf(activity.application).broadcastIntents.single { it.`package` == "com.whatsapp" }
        assertEquals("com.whatsapp.otp.OTP_REQUESTED", handshake.action)
        // The caller_info PendingIntent must be created by this app's own package.
        assertEquals(activity.packageName, handshake.getParcelableExtra("caller_info", PendingIntent::class.java)!!.creatorPackage)

        activity.sendBroadcast(fromWhatsApp(activity, "482913"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(mapOf("success" to true, "otp" to "482913", "errorMessage" to null, "statusCode" to null)), otpResults(activity))
    }

    @Test
    fun zeroTapBroadcastNotFromWhatsAppOrWithoutCodeGivesDartAnError() {
        val activity = launchMainActivity()
        activity.messenger.send(PLUGIN_CHANNEL, "startZeroTap")

        // This intent carries a code but was created by another package, so it is still rejected.
        activity.sendBroadcast(fromWhatsApp(activity, "482913", creator = "com.example.other"))
        activity.sendBroadcast(fromWhatsApp(activity, null))
        shadowOf(Looper.getMainLooper()).idle()

        val (notFromWhatsApp, noCode) = otpResults(activity)
        assertEquals(false, notFromWhatsApp["success"])
        // Both errors carry status code 0 and a message made of an error code, a newline and text.
        assertEquals(0, notFromWhatsApp["statusCode"])
        assertEquals("NOT_FROM_WHATSAPP\nThe intent was not sent by WhatsApp", notFromWhatsApp["errorMessage"])
        assertEquals(0, noCode["statusCode"])
        assertEquals("CODE_MISSING\nThe intent carries no code", noCode["errorMessage"])
    }

    @Test
    fun oneTapTakesWhatsAppsIntentFromOnNewIntentAndLeavesOthersAlone() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.messenger.send(PLUGIN_CHANNEL, "startOneTap")
        assertTrue(shadowOf(activity.application).broadcastIntents.any { it.action == "com.whatsapp.otp.OTP_REQUESTED" })

        controller.newIntent(fromWhatsApp(activity, "482913", creator = "com.example.other"))
        // An intent not from WhatsApp is not treated as auto-read, so one tap sends Dart nothing,
        // unlike zero tap, which reports an error.
        assertEquals(emptyList<Any>(), otpResults(activity))

        controller.newIntent(fromWhatsApp(activity, "771204"))
        assertEquals("771204", otpResults(activity).single()["otp"])
    }

    @Test
    fun handshakeIsSupportedOnlyWithWhatsAppInstalled() {
        assertEquals(false, launchMainActivity().messenger.send(PLUGIN_CHANNEL, "isWhatsAppHandshakeSupported").value)

        val activity = launchMainActivity()
        // Installing any package named com.whatsapp is enough to flip the answer.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        assertEquals(true, activity.messenger.send(PLUGIN_CHANNEL, "isWhatsAppHandshakeSupported").value)
    }
}
