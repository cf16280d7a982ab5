/*
 * Bridges Dart and the native SDK pieces over one channel: onAttachedToEngine opens it and routes
 * each incoming call to onMethodCall, which dispatches on the method name. onAttachedToActivity
 * must run before any call arrives, because activity and otpReader are lateinit and set only
 * there. It also starts event sending, registers the hint manager and subscribes to SIM changes.
 * Later outcomes, OTP reads and SIM state changes, reach Dart as separate invokeMethod calls
 * rather than as replies. onNewIntent and onBackPressed override nothing, so they run only when
 * the host activity calls them.
 */
package com.prirador.otplessflutter

import V6.MethodCall
import V6.Messenger
import V6.Result
import V6.j_2
import android.app.Activity
import android.content.Intent
import com.prirador.main.WhatsappOtpReaderImpl
import com.prirador.tesseract.SimStateEntry
import com.prirador.tesseract.sim.PriradorSimStateReceiverApi
import com.prirador.tesseract.sim.SimDetailProvider
import com.prirador.utils.OtpResult
import com.prirador.utils.PriradorPhoneHintManagerImpl
import com.prirador.utils.Utility
import io.flutter.embedding.engine.FlutterPlugin

/**
 * The app's Flutter plugin: it joins the SDK parts to the activity and answers Dart on its own
 * channel. OTP results and SIM state changes go to Dart as calls of their own.
 */
class PriradorFlutterPlugin : FlutterPlugin {
    /**
     * Touching it before onAttachedToEngine throws, because it is lateinit.
     */
    private lateinit var channel: j_2
    private lateinit var activity: Activity
    private lateinit var otpReader: WhatsappOtpReaderImpl
    private val phoneHintManager = PriradorPhoneHintManagerImpl()

    /**
     * Held by the plugin, so SIM state changes reach Dart for as long as the plugin lives.
     */
    private val simStateListener: (List<SimStateEntry>) -> Unit = { entries ->
        channel.invokeMethod("onSimStateChanged", entries.toDart())
    }

    override fun onAttachedToEngine(messenger: Messenger) {
        channel = j_2(messenger, CHANNEL_NAME)
        channel.e { call, result -> onMethodCall(call, result) }
    }

    override fun onAttachedToActivity(activity: Activity) {
        this.activity = activity
        Utility.init(activity)
        otpReader = WhatsappOtpReaderImpl(activity)
        phoneHintManager.register(activity)
        PriradorSimStateReceiverApi.setSimStateChangeListener(simStateListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        phoneHintManager.onActivityResult(requestCode, resultCode, data)

    private fun onMethodCall(call: MethodCall, result: Result) {
        // Each branch answers result exactly once: showPhoneNumberHint answers later from its
        // callback, and the others answer at once.
        when (call.a) {
            "startZeroTap" -> result.success(otpReader.initZeroTap(::sendOtpResult))
            "startOneTap" -> {
                // The one-tap code arrives later through onNewIntent and sendOtpResult, so the
                // call is answered true right away.
                otpReader.initOneTap(::sendOtpResult)
                result.success(true)
            }
            "isWhatsAppHandshakeSupported" -> result.success(otpReader.isWhatsAppHandshakeSupported(activity))
            "showPhoneNumberHint" -> {
                // A missing or non-boolean fallback counts as true, so no arguments give true and
                // {fallback: false} gives false.
                val fallback = (call.b as? Map<*, *>)?.get("fallback") as? Boolean ?: true
                // A null error in the Tuple means success; otherwise the error's message goes back
                // under the code PHONE_HINT_ERROR.
                phoneHintManager.showPhoneNumberHint(fallback) { (phoneNumber, error) ->
                    if (error == null) result.success(phoneNumber) else result.error("PHONE_HINT_ERROR", error.message, null)
                }
            }
            "getSimDetails" -> result.success(SimDetailProvider(activity).getAvailableSimCardDetails().toString())
            "getSavedSimEntries" -> result.success(PriradorSimStateReceiverApi.savedEjectedSimEntries(activity).toDart())
            else -> result.notImplemented()
        }
    }

    fun onNewIntent(intent: Intent) {
        if (otpReader.isAutoReadIntent(intent)) {
            otpReader.processOneTapIntent(intent)
        }
    }

    /**
     * The plugin has no screen of its own, so it never consumes a back press.
     */
    fun onBackPressed(): Boolean = false

    private fun sendOtpResult(otpResult: OtpResult) {
        channel.invokeMethod(
            "onOtpResult",
            mapOf(
                "success" to otpResult.success,
                "otp" to otpResult.otp,
                "errorMessage" to otpResult.errorMessage,
                "statusCode" to otpResult.statusCode
            )
        )
    }

    /**
     * Keeps the list order and turns each entry into a map with the keys state and
     * transactionTime.
     */
    private fun List<SimStateEntry>.toDart() =
        map { mapOf("state" to it.state, "transactionTime" to it.transactionTime) }

    companion object {
        const val CHANNEL_NAME = "prirador_flutter"
    }
}
