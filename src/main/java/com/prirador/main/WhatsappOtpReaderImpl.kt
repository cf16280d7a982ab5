/*
 * Reads WhatsApp OTPs for one activity. Both init methods store the result callback and start a
 * handshake with the activity, and zero-tap also registers this instance with the broadcast
 * receiver. Intents arriving through the receiver or processOneTapIntent go to the lazily created
 * intent handler, which calls onOtpReceived or onOtpError. Those two methods push an event and
 * then deliver an OtpResult through the most recently stored callback.
 */
package com.prirador.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.prirador.utils.OtpResult
import com.prirador.utils.Utility
import java.lang.ref.WeakReference
import java.util.function.BiConsumer
import java.util.function.Consumer
import org.json.JSONObject
import s6.a_2
import s6.d_2
import t6.b_2

internal class WhatsappOtpReaderImpl(private val activity: Activity) : WhatsappOtpReader {

    private fun debugLog(message: String) {
        Utility.debugLog(message)
    }

    private val whatsAppOtpHandler = a_2()

    internal val incomingIntentHandler by lazy {
        d_2()
    }

    /**
     * Only the latest callback is kept, so calling either init method again replaces it, and
     * results that arrive before any init are dropped.
     */
    private var callback: ((OtpResult) -> Unit)? = null
    private var isHandshakeSupported: Boolean? = null

    override fun initOneTap(callback: (OtpResult) -> Unit) {
        debugLog("handshaking with whatsapp for onetap otp read")
        this.callback = callback
        whatsAppOtpHandler.d(activity)
    }

    override fun initZeroTap(callback: (OtpResult) -> Unit): Boolean {
        debugLog("handshaking with whatsapp for zerotap otp read")
        this.callback = callback
        whatsAppOtpHandler.d(activity)
        // the broadcast receiver reaches this reader through a weak reference
        PriradorZeroTapReceiver.otpReaderImpl = WeakReference(this)
        return true
    }

    override fun isAutoReadIntent(intent: Intent?): Boolean {
        intent ?: return false
        return incomingIntentHandler.c(intent)
    }

    override fun isWhatsAppHandshakeSupported(context: Context): Boolean {
        // The support check runs once, and its answer is cached for the life of this instance
        // whatever context later calls pass.
        if (isHandshakeSupported == null) {
            isHandshakeSupported = whatsAppOtpHandler.a(context)
        }
        return isHandshakeSupported!!
    }

    internal fun onOtpReceived(otp: String) {
        debugLog("whatsapp otp received")
        Utility.pushEvent("native_whatsapp_otp_autoread_success")
        callback?.invoke(OtpResult(true, otp, null))
    }

    internal fun onOtpError(error: b_2?, callbackException: Exception?) {
        // The message is the error's name ending in a newline, followed by the exception's
        // message. A null part is left out, so if both are null the message is an empty string.
        val errorMessage = StringBuilder()
        error?.let {
            errorMessage.appendLine(it.name)
        }

        callbackException?.message?.let { message ->
            errorMessage.append(message)
        }

        val errorMessageString = errorMessage.toString()
        debugLog("whatsapp otp error: $errorMessageString")
        val params = JSONObject()
        params.put("errorMessage", errorMessageString)
        Utility.pushEvent("native_whatsapp_otp_autoread_error", params)
        // Failures carry no OTP and use status code 0.
        callback?.invoke(
            OtpResult(
                false,
                null,
                errorMessageString
            ).addStatusCode(0)
        )
    }

    override fun processOneTapIntent(intent: Intent) {
        incomingIntentHandler.f(
            intent,
            Consumer<String> { otp -> onOtpReceived(otp) },
            BiConsumer<b_2, Exception> { error, exception -> onOtpError(error, exception) }
        )
    }
}
