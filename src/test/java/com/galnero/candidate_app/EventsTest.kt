/*
 * Checks event pushing end to end: a MockWebServer listens where the app's manifest points, an OTP
 * broadcast drives the plugin, and the test inspects the requests that arrive. The second test
 * checks that a send to a server that is not listening is only logged.
 */
package com.galnero.candidate_app

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import com.prirador.utils.Utility
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    @Test
    fun otpResultsPushTheirEventsToTheServerTheManifestNames() {
        val activity = launchMainActivity()
        val setting = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            .metaData.getString(Utility.EVENT_SERVER_URL_KEY)!!.let(Uri::parse)
        val server = MockWebServer()
        // Binding to the manifest's host and port lets Utility's own EventService reach the server
        // unchanged.
        server.start(InetAddress.getByName(setting.host), setting.port)
        try {
            activity.messenger.send(PLUGIN_CHANNEL, "startZeroTap")
            activity.sendBroadcast(fromWhatsApp(activity, "482913"))
            // Runs the work the broadcast queued on the main thread; the request itself leaves
            // from an IO coroutine, hence the wait below.
            shadowOf(Looper.getMainLooper()).idle()
            // takeRequest gives null after ten seconds, so the !! turns a missing event into a
            // test failure.
            val success = server.takeRequest(10, TimeUnit.SECONDS)!!
            activity.sendBroadcast(fromWhatsApp(activity, null))
            shadowOf(Looper.getMainLooper()).idle()
            val error = server.takeRequest(10, TimeUnit.SECONDS)!!

            assertEquals("GET", success.method)
            assertEquals("/prod/appevent", success.requestUrl!!.encodedPath)
            assertEquals("native_whatsapp_otp_autoread_success", success.requestUrl!!.queryParameter("event_name"))
            assertEquals("{}", success.requestUrl!!.queryParameter("event_params"))
            assertEquals("native_whatsapp_otp_autoread_error", error.requestUrl!!.queryParameter("event_name"))
            // The expected message is an error code and text joined by a newline, escaped inside
            // the JSON event_params.
            assertEquals("{\"errorMessage\":\"CODE_MISSING\\nThe intent carries no code\"}", error.requestUrl!!.queryParameter("event_params"))
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun anUnreachableServerIsLoggedAndTheAppGoesOn() {
        launchMainActivity()

        Utility.pushEvent("native_test_event")

        waitFor { ShadowLog.getLogsForTag("Prirador").any { it.msg == "event native_test_event not sent" } }
    }
}
