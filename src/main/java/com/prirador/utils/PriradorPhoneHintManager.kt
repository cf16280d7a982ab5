/*
 * Declares the phone number hint contract: bind to an activity, request a hint answered as a
 * number-or-exception tuple, and hand back activity results.
 */
package com.prirador.utils

import android.app.Activity
import android.content.Intent
import com.prirador.dto.Tuple

interface PriradorPhoneHintManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    fun register(activity: Activity, isInOnCreate: Boolean = true)
    fun showPhoneNumberHint(fallback: Boolean = true, callback: (result: Tuple<String, Exception?>) -> Unit)
}
