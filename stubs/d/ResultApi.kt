// Stand-in for androidx.activity's result API (an AAR with a tree of AARs behind it): an activity
// result, the launcher that starts an IntentSender for a result, and the request it launches.
package d

import android.app.Activity
import android.content.Intent
import android.content.IntentSender

class ResultData(val resultCode: Int, private val data: Intent?) {
    fun intent(): Intent? = data
}

class SenderRequest private constructor(val intentSender: IntentSender) {
    class Builder(private val intentSender: IntentSender) {
        fun build() = SenderRequest(intentSender)
    }
}

class ResultLauncher(private val activity: Activity, private val requestCode: Int) {
    fun launch(request: SenderRequest) {
        // The fill-in intent is always null and the flags always zero here; IntentSenderRequest
        // can set both.
        activity.startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0)
    }
}
