/*
 * Facebook sign-in contract that also needs activity results forwarded to it and accepts a
 * separate result callback.
 */
package com.prirador.authfusion

import android.content.Intent
import org.json.JSONObject

interface FacebookSignInSdk: AuthFusionSdk {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun registerCallback(callback: (JSONObject) -> Unit)
}
