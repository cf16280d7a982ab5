/*
 * Common contract for sign-in providers: start authentication with a JSON request and log out.
 */
package com.prirador.authfusion

import org.json.JSONObject

interface AuthFusionSdk {
    fun logout()
    fun startAuth(webRequest: JSONObject, callback: (JSONObject) -> Unit)
}
