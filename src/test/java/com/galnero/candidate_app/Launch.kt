/*
 * Shared helpers for the app tests: launching MainActivity with Robolectric, reaching the
 * Dart-side messenger of its engine, polling for background work, and building the intent WhatsApp
 * sends back.
 */
package com.galnero.candidate_app

import V6.Messenger
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val APP_CHANNEL = "com.galnero.candidate/channel_test"
const val PLUGIN_CHANNEL = "prirador_flutter"

/** Starts MainActivity as Android does; the Flutter engine stand-in comes up in its onCreate. */
fun launchMainActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Throws if the activity has no engine yet, since I() stays null until onCreate has run.
 */
val MainActivity.messenger: Messenger get() = I()!!.k().k()

/** Lets work sent to Dispatchers.IO finish, and what it posts to the main thread run. */
fun waitFor(condition: () -> Boolean) {
    // Polls every 10 ms for at most five seconds, after which check throws "timed out".
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** What WhatsApp sends back: its own PendingIntent, and the code where given. */
fun fromWhatsApp(context: Context, code: String?, creator: String = "com.whatsapp"): Intent {
    val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(creator), PendingIntent.FLAG_IMMUTABLE)
    // Lets a test make the PendingIntent look as if another app had created it.
    shadowOf(pendingIntent).setCreatorPackage(creator)
    return Intent("com.whatsapp.otp.OTP_RETRIEVED").putExtra("caller_info", pendingIntent).putExtra("code", code)
}
