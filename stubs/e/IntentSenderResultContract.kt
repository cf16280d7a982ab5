// Stand-in for androidx.activity's StartIntentSenderForResult contract (an AAR with a tree of AARs
// behind it): it turns an activity result into ResultData.
package e

import android.content.Intent
import d.ResultData

class IntentSenderResultContract {
    fun parseResult(resultCode: Int, intent: Intent?) = ResultData(resultCode, intent)
}
