// Stand-in for the WhatsApp OTP SDK's handler of what WhatsApp sends back (WhatsApp is an outside
// app): c() says whether the intent came from WhatsApp, by the creator of the PendingIntent it
// carries; f() hands its "code" to onOtp, else an error to onError.
package s6

import android.app.PendingIntent
import android.content.Intent
import java.util.function.BiConsumer
import java.util.function.Consumer
import t6.b_2

class d_2 {
    fun c(intent: Intent): Boolean {
        val pendingIntent = intent.getParcelableExtra(a_2.EXTRA_PENDING_INTENT, PendingIntent::class.java) ?: return false
        return pendingIntent.creatorPackage in a_2.WHATSAPP_PACKAGES
    }

    fun f(intent: Intent, onOtp: Consumer<String>, onError: BiConsumer<b_2, Exception>) {
        if (!c(intent)) {
            onError.accept(b_2.NOT_FROM_WHATSAPP, Exception("The intent was not sent by WhatsApp"))
            return
        }
        val code = intent.getStringExtra("code")
        if (code == null) {
            onError.accept(b_2.CODE_MISSING, Exception("The intent carries no code"))
        } else {
            onOtp.accept(code)
        }
    }
}
