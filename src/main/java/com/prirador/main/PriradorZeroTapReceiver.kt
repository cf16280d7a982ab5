/*
 * Receives the zero-tap broadcast and hands its intent to the reader last registered by
 * initZeroTap. That reader's intent handler parses the intent and reports either the OTP or an
 * error back through the reader.
 */
package com.prirador.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prirador.utils.Utility
import java.lang.ref.WeakReference
import java.util.function.BiConsumer
import java.util.function.Consumer
import t6.b_2

class PriradorZeroTapReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Utility.debugLog("received zerotap broadcast from whatsapp")
        // The reference is weak, so if no reader was registered or it has been garbage collected,
        // the broadcast is ignored.
        val handler = otpReaderImpl.get()
        if (handler == null) {
            Utility.debugLog("weak callback reference expired")
            return
        }

        handler.incomingIntentHandler.f(
            intent,
            Consumer<String> { otp -> handler.onOtpReceived(otp) },
            BiConsumer<b_2, Exception> { error, exception -> handler.onOtpError(error, exception) }
        )
    }

    companion object {
        internal var otpReaderImpl: WeakReference<WhatsappOtpReaderImpl> = WeakReference(null)
    }
}
