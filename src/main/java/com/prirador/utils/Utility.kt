/*
 * Process-wide helpers: init reads the event server address from the app's manifest meta-data and
 * builds a Retrofit EventService, which pushEvent then calls on an IO coroutine. Until init has
 * succeeded, every pushEvent is logged and dropped. parsePhoneNumberFromCredentialHintResult turns
 * a legacy picker result into a Tuple holding either the number or an error.
 */
package com.prirador.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.google.android.gms.auth.api.credentials.Credential
import com.prirador.dto.Tuple
import com.prirador.network.EventService
import d.ResultData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Retrofit

object Utility {
    private const val LOG_TAG = "Prirador"

    /**
     * The manifest meta-data that gives the event server's base address.
     */
    const val EVENT_SERVER_URL_KEY = "com.prirador.EVENT_SERVER_URL"

    /**
     * Null until init finds the key; a later successful init replaces it.
     */
    private var eventService: EventService? = null

    /**
     * Points pushEvent at the event server that the app's manifest names.
     */
    fun init(context: Context) {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // debugLog returns Unit, so a missing bundle or key logs a line and returns, leaving
        // eventService as it was.
        val baseUrl = appInfo.metaData?.getString(EVENT_SERVER_URL_KEY) ?: return debugLog("no event server is set")
        eventService = Retrofit.Builder().baseUrl(baseUrl).build().create(EventService::class.java)
    }

    fun debugLog(message: String) {
        Log.d(LOG_TAG, message)
    }

    /**
     * Sends the event off the main thread; a failure is logged and the event dropped.
     */
    fun pushEvent(eventName: String, eventParams: JSONObject = JSONObject()) {
        val service = eventService ?: return debugLog("event $eventName dropped: no event server")
        // A fresh scope is made per event and never cancelled, so a send may finish after the
        // activity is gone.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = service.pushEvent(mapOf("event_name" to eventName, "event_params" to eventParams.toString()))
                // A null response or a non-2xx code is only logged; for example, a 500 gives
                // "event x refused: 500".
                if (response?.isSuccessful != true) debugLog("event $eventName refused: ${response?.code()}")
            } catch (e: Exception) {
                Log.e(LOG_TAG, "event $eventName not sent", e)
            }
        }
    }

    fun parsePhoneNumberFromCredentialHintResult(result: ResultData): Tuple<String, Exception?> {
        // Any code other than RESULT_OK is reported as a user cancellation.
        if (result.resultCode != Activity.RESULT_OK) {
            return Tuple(null, Exception("User cancelled the hint selection"))
        }
        @Suppress("DEPRECATION") // the typed getter needs API 33
        val credential = result.intent()?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            ?: return Tuple(null, Exception("No credential found in the hint result"))
        return Tuple(credential.id, null)
    }
}
