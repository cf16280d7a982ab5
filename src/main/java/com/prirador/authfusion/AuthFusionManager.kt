/*
 * Gives subclasses debug logging that stays off unless isDebugLogging is set, and forwards named
 * events with JSON parameters to onEventReceivedCallback, dropping them when none is set.
 */
package com.prirador.authfusion

import android.util.Log
import org.json.JSONObject

abstract class AuthFusionManager {
    private val LOG_TAG = "PriradorFusion"

    var isDebugLogging: Boolean = false

    var onEventReceivedCallback: ((String, JSONObject) -> Unit)? = null

    /**
     * The lambda runs only when logging is on, so building the message costs nothing otherwise.
     */
    fun log(callback: () -> String) {
        if (isDebugLogging) {
            Log.d(LOG_TAG, callback())
        }
    }

    fun logException(callback: () -> Pair<String?, Throwable?>) {
        if (isDebugLogging) {
            val (message, t) = callback()
            val logMessage = message ?: "Auth Fusion Debug Log"
            t?.let {
                Log.d(LOG_TAG, logMessage, t)
            } ?: run {
                Log.d(LOG_TAG, logMessage)
            }
        }
    }

    fun pushEvent(eventName: String, eventParams: JSONObject = JSONObject()) {
        onEventReceivedCallback?.let {
            it.invoke(eventName, eventParams)
        }
    }
}
