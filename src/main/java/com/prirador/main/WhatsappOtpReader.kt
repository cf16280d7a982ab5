/*
 * Contract for reading WhatsApp-delivered OTPs through zero-tap broadcasts or one-tap intents,
 * with checks for autoread intents and handshake support.
 */
package com.prirador.main

import android.content.Context
import android.content.Intent
import com.prirador.utils.OtpResult

interface WhatsappOtpReader {
    fun initZeroTap(callback: (OtpResult) -> Unit): Boolean
    fun initOneTap(callback: (OtpResult) -> Unit)
    fun processOneTapIntent(intent: Intent)
    fun isAutoReadIntent(intent: Intent?): Boolean
    fun isWhatsAppHandshakeSupported(context: Context): Boolean
}
