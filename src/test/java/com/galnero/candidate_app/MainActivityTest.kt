/*
 * Checks what MainActivity sets up on launch and how it answers the app's own channel: rebuilding
 * notification channels, clearing user data, unknown methods, and a back press the plugin leaves
 * alone.
 */
package com.galnero.candidate_app

import E2.E_2
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.view.WindowManager
import com.prirador.otplessflutter.PriradorFlutterPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startSecuresTheWindowSetsUpFacebookTheChannelAndThePlugin() {
        val activity = launchMainActivity()

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertEquals(mapOf("X" to true, "Y" to true, "W" to true, "a0" to true), com.facebook.g_2.flags)
        assertTrue(com.facebook.g_2.kCalls > 0)
        assertEquals(setOf(E_2.APP_EVENTS), com.facebook.g_2.loggingBehaviors)
        assertTrue(activity.messenger.hasHandler(APP_CHANNEL))
        // Shows that GeneratedPluginRegistrant ran during the engine setup in onCreate.
        assertTrue(activity.I()!!.r().get(PriradorFlutterPlugin::class.java) is PriradorFlutterPlugin)
    }

    @Test
    fun myNotiChannelReplacesEveryChannelWithDefaultAndTheCustomOne() {
        val activity = launchMainActivity()
        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel made beforehand shows that mynotichannel deletes channels it did not create,
        // and does not only add its own.
        notificationManager.createNotificationChannel(NotificationChannel("old", "Old", NotificationManager.IMPORTANCE_LOW))

        val reply = activity.messenger.send(APP_CHANNEL, "mynotichannel",
            hashMapOf("id" to "otp", "name" to "OTP", "description" to "Login codes"))

        assertEquals(true, reply.value)
        assertEquals(setOf("default", "otp"), notificationManager.notificationChannels.map { it.id }.toSet())
        val custom = notificationManager.getNotificationChannel("otp")
        assertEquals("OTP", custom.name)
        assertEquals("Login codes", custom.description)
        // The sound is the app's raw resource app_sound, addressed through the package name.
        assertEquals(Uri.parse("android.resource://com.galnero.candidate_app/raw/app_sound"), custom.sound)

        // An empty map falls back to the id custom_channel with a fixed name and description;
        // every channel other than default is removed again, so otp goes too.
        activity.messenger.send(APP_CHANNEL, "mynotichannel", HashMap<String, String>())
        assertEquals(setOf("default", "custom_channel"), notificationManager.notificationChannels.map { it.id }.toSet())
        val defaults = notificationManager.getNotificationChannel("custom_channel")
        assertEquals("Custom Sound Channel", defaults.name)
        assertEquals("Channel with custom sound", defaults.description)
    }

    @Test
    fun clearAppDataClearsTheUserData() {
        val activity = launchMainActivity()

        val reply = activity.messenger.send(APP_CHANNEL, "clearAppData")

        assertEquals(true, reply.value)
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The shadow only records that user data was cleared.
        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        // A method the channel does not know gets notImplemented, not an error reply.
        assertTrue(launchMainActivity().messenger.send(APP_CHANNEL, "unknown").notImplemented)
    }

    @Test
    fun backPressThePluginDoesNotConsumeFinishesTheActivity() {
        val activity = launchMainActivity()

        // The plugin's onBackPressed returns false, so the test expects the default back handling
        // to finish the activity.
        activity.onBackPressed()

        assertTrue(activity.isFinishing)
    }
}
