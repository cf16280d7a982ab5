// Stand-in for the WhatsApp OTP SDK's handshake (WhatsApp is an outside app): d() sends WhatsApp
// the OTP request broadcast carrying a PendingIntent of this app, a() says whether WhatsApp is
// installed.
package s6

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

class a_2 {
    fun d(context: Context) {
        val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        for (whatsAppPackage in WHATSAPP_PACKAGES) {
            context.sendBroadcast(
                Intent(ACTION_OTP_REQUESTED).setPackage(whatsAppPackage).putExtra(EXTRA_PENDING_INTENT, pendingIntent)
            )
        }
    }

    fun a(context: Context): Boolean = WHATSAPP_PACKAGES.any {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    companion object {
        val WHATSAPP_PACKAGES = listOf("com.whatsapp", "com.whatsapp.w4b")
        const val ACTION_OTP_REQUESTED = "com.whatsapp.otp.OTP_REQUESTED"
        /** The PendingIntent that tells each side who sent the intent. */
        const val EXTRA_PENDING_INTENT = "caller_info"
    }
}
