/*
 * Connects calls arriving from Flutter to Android notification-channel setup and app-data
 * clearing, and routes lifecycle events to PriradorFlutterPlugin. The handler registered on
 * CHANNEL_NAME chooses an action by call.a. "mynotichannel" deletes every existing notification
 * channel, then creates a fixed "default" channel and a custom channel whose fields come from the
 * map in call.b. "clearAppData" wipes the app's user data. onCreate blocks screenshots and
 * configures the Facebook SDK, while new intents and back presses go to the plugin first when it
 * can be found.
 */
package com.galnero.candidate_app

import E2.E_2

import K6.g_2

import V6.j_2

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import com.prirador.otplessflutter.PriradorFlutterPlugin

import io.flutter.embedding.engine.a_2

class MainActivity : g_2() {
    private val CHANNEL_NAME = "com.galnero.candidate/channel_test"

    // Handle method calls from Flutter
    override fun o(flutterEngine: a_2) {
        super.o(flutterEngine)
        j_2(flutterEngine.k().k(), CHANNEL_NAME).e { call, result ->
            Log.e("TAG", "channel name is ${call.a}")
            when {
                // Deletion runs before creation, so after this branch only "default" and the
                // channel named in the arguments remain. The Boolean returned by the delete step
                // is ignored.
                call.a == "mynotichannel" -> {
                    deleteAllNotificationChannels()
                    Log.e("TAG", "argument start: ${call.b}")
                    // Precondition: call.b must be a HashMap; any other argument type throws here,
                    // before result is answered.
                    val mapData = call.b as HashMap<String, String>
                    val completed = createCustomNotificationChannel(mapData)
                    Log.e("TAG", "completed: $completed")
                    // Below API 26 createCustomNotificationChannel returns false, so Flutter
                    // receives the error instead of true.
                    if (completed) {
                        Log.e("TAG", "in true part")
                        result.success(completed)
                    } else {
                        Log.e("TAG", "in false part")
                        result.error("Error Code", "Error Message", null)
                    }
                }
                call.a == "clearAppData" -> {
                    // Reports true whenever clearApplicationUserData does not throw, ignoring the
                    // Boolean that the system method itself returns.
                    result.success(clearAppData())
                }
                else -> {
                    // Any other value of call.a, including a misspelled name, ends up here.
                    result.notImplemented()
                }
            }
        }
    }

    private fun clearAppData(): Boolean {
        return try {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.clearApplicationUserData()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns true only on API 26 and above, and only once both channels are created. Missing map
     * keys fall back to the literals below, so an empty map yields "custom_channel".
     */
    private fun createCustomNotificationChannel(mapData: HashMap<String, String>): Boolean {
        var completed = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Default system sound channel
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val defaultAudioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            val defaultChannel = NotificationChannel(
                "default",
                "Default Channel",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Default system sound channel"
                setSound(defaultSoundUri, defaultAudioAttributes)
            }

            // Android fixes a channel's sound at creation, which is why the caller deletes all
            // channels before this runs.
            notificationManager.createNotificationChannel(defaultChannel)

            // Custom sound channel, falling back to defaults for missing arguments
            val channelId = mapData["id"] ?: "custom_channel"
            val channelName = mapData["name"] ?: "Custom Sound Channel"
            val channelDescription = mapData["description"] ?: "Channel with custom sound"
            // Points at a raw resource named app_sound in this package; the URI is built even if
            // that resource is absent.
            val soundUri =
                    Uri.parse("android.resource://${applicationContext.packageName}/raw/app_sound")
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()

            // If mapData["id"] is "default", this call targets the channel just created. Android
            // then updates only its name and description, so the default sound stays.
            val customChannel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = channelDescription
                setSound(soundUri, audioAttributes)
            }

            notificationManager.createNotificationChannel(customChannel)

            // Log created channels
            for (channel in notificationManager.notificationChannels) {
                Log.e(
                    "TAG",
                    "Channel ID: ${channel.id}, Name: ${channel.name}, Sound: ${channel.sound}"
                )
            }
            completed = true
        }
        return completed
    }

    /**
     * Returns true even below API 26, where no channels are deleted.
     */
    private fun deleteAllNotificationChannels(): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("CHANNEL_DELETE", "Deleted: Starts")
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                for (channel in notificationManager.notificationChannels) {
                    Log.e("TAG", "Channel ID: ${channel.id}, Name: ${channel.name},Sound: ${channel.sound}")
                    notificationManager.deleteNotificationChannel(channel.id)
                    Log.d("CHANNEL_DELETE", "Deleted: ${channel.id}")
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // Blocks screenshots and configures the Facebook SDK
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of this window and hides its content
        // in the recent-apps view.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        com.facebook.g_2.X(true)
        com.facebook.g_2.k()
        com.facebook.g_2.Y(true)
        com.facebook.g_2.W(true)
        com.facebook.g_2.a0(true)
        com.facebook.g_2.j(E_2.APP_EVENTS) // App Events
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent reaches the plugin only when each step of the lookup is non-null and the
        // object found is a PriradorFlutterPlugin.
        I()?.r()?.get(PriradorFlutterPlugin::class.java)?.let {
            if (it is PriradorFlutterPlugin) {
                it.onNewIntent(intent)
            }
        }
    }

    override fun onBackPressed() {
        I()?.r()?.get(PriradorFlutterPlugin::class.java)?.let {
            if (it is PriradorFlutterPlugin) {
                // A true result from the plugin consumes the back press, so super.onBackPressed is
                // skipped.
                if (it.onBackPressed()) {
                    return
                }
            }
        }
        super.onBackPressed()
    }
}
