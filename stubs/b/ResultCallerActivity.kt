// Stand-in for androidx.activity's ComponentActivity result registry (an AAR with a tree of AARs
// behind it): each registered callback gets its own request code, and the result that comes back
// with that code goes to it.
package b

import android.app.Activity
import android.content.Intent
import d.ResultData
import d.ResultLauncher
import e.IntentSenderResultContract

open class ResultCallerActivity : Activity() {
    private val registered = ArrayList<Pair<IntentSenderResultContract, (ResultData) -> Unit>>()

    fun registerForActivityResult(contract: IntentSenderResultContract, callback: (ResultData) -> Unit): ResultLauncher {
        registered.add(contract to callback)
        // Request codes here count up from 0x10000 in registration order; the androidx registry
        // picks a random unused code at or above 0x10000.
        return ResultLauncher(this, FIRST_REQUEST_CODE + registered.size - 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val (contract, callback) = registered.getOrNull(requestCode - FIRST_REQUEST_CODE)
            ?: return super.onActivityResult(requestCode, resultCode, data)
        callback(contract.parseResult(resultCode, data))
    }

    private companion object {
        const val FIRST_REQUEST_CODE = 0x10000
    }
}
