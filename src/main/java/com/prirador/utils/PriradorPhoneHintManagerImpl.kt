/*
 * Requests a phone number hint from the Google Identity API and, when that request fails and
 * fallback is allowed, from the legacy Credentials hint picker. register must run first because it
 * sets mActivity, which every other path reads; when called from onCreate of a
 * ResultCallerActivity it also creates two result launchers. Where a launcher exists the picker
 * starts through it and its callback parses the reply; otherwise startIntentSenderForResult is
 * used and the host must forward its results to onActivityResult, which matches the request codes.
 * Each outcome goes to the callback stored by the latest showPhoneNumberHint call.
 */
package com.prirador.utils

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.prirador.dto.Tuple
import com.prirador.main.PhoneHintLauncherType
import d.ResultData
import d.ResultLauncher
import d.SenderRequest
import e.IntentSenderResultContract
import b.ResultCallerActivity

class PriradorPhoneHintManagerImpl : PriradorPhoneHintManager {

    companion object {
        /**
         * Used only on the startIntentSenderForResult path; onActivityResult matches them to
         * choose the parser, so they must differ from each other and from any code the host
         * activity uses.
         */
        const val PRIRADOR_PHONE_HINT_REQUEST: Int = 9767355
        const val FALLBACK_PRIRADOR_PHONE_HINT_REQUEST: Int = 9767356
    }

    /**
     * Set by register; any show call made before register throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mActivity: Activity

    /**
     * Replaced on every showPhoneNumberHint call, so a request still pending when another starts
     * reports to the newer callback.
     */
    private var hintResultCallback: ((Tuple<String, Exception?>) -> Unit)? = null
    /**
     * Both stay null unless register ran from onCreate of a ResultCallerActivity; null selects the
     * request-code path.
     */
    private var phoneNumberHintIntentResultLauncher: ResultLauncher? = null
    private var fallbackPhoneNumberHintIntentResultLauncher: ResultLauncher? = null


    /**
     * GoogleIdentity maps to the primary launcher and any other type to the fallback one; throws
     * when that launcher is null, so callers check it first.
     */
    private fun getPhoneNumberHintLauncher(launcherType: PhoneHintLauncherType): ResultLauncher = if (launcherType == PhoneHintLauncherType.GoogleIdentity) {
        this.phoneNumberHintIntentResultLauncher ?: throw UninitializedPropertyAccessException("lateinit property phoneNumberHintIntentResultLauncher has not been initialized")
    } else {
        this.fallbackPhoneNumberHintIntentResultLauncher ?: throw UninitializedPropertyAccessException("lateinit property fallbackPhoneNumberHintIntentResultLauncher has not been initialized")
    }

    // Opens the legacy Credentials API hint picker when the Identity API hint is unavailable.
    private fun showFallbackPhoneHint() {
        // Only NoClassDefFoundError is caught, raised when the Credentials classes are absent at
        // run time; other errors propagate to the caller.
        try {
            val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()

            val options = CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build()

            val hintRequestIntentSender = Credentials.getClient(this.mActivity, options).getHintPickerIntent(hintRequest)
            if (this.fallbackPhoneNumberHintIntentResultLauncher != null) {
                this.getPhoneNumberHintLauncher(PhoneHintLauncherType.GoogleCredential).launch(SenderRequest.Builder(hintRequestIntentSender.intentSender).build())
            } else {
                this.mActivity.startIntentSenderForResult(hintRequestIntentSender.intentSender, FALLBACK_PRIRADOR_PHONE_HINT_REQUEST, null, 0, 0, 0)
            }
        } catch (error: NoClassDefFoundError) {
            this.hintResultCallback?.invoke(Tuple(null, Exception("fallback phone hint can not be opened")))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return when (requestCode) {
            PRIRADOR_PHONE_HINT_REQUEST -> {
                // RESULT_OK with a phone_number_hint_result extra yields (number, null); RESULT_OK
                // without data or without that extra, or any other result code such as
                // RESULT_CANCELED, yields (null, exception).
                val result = if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val phoneNumber = data.getStringExtra("phone_number_hint_result")
                        if (phoneNumber != null) {
                            Tuple(phoneNumber, null)
                        } else {
                            Tuple(null, Exception("No phone number data found in intent"))
                        }
                    } else {
                        Tuple(null, Exception("No phone number data found in intent"))
                    }
                } else {
                    Tuple(null, Exception("User cancelled the hint selection"))
                }

                this.hintResultCallback?.invoke(result)

                // True marks the result as consumed; false for unknown codes lets the host handle
                // its own requests.
                true
            }

            FALLBACK_PRIRADOR_PHONE_HINT_REQUEST -> {
                // Parsing is delegated to Utility with the raw result code and data, the same
                // input the fallback launcher passes.
                this.hintResultCallback?.invoke(Utility.parsePhoneNumberFromCredentialHintResult(ResultData(resultCode, data)))

                true
            }

            else -> {
                false
            }
        }
    }

    override fun register(activity: Activity, isInOnCreate: Boolean) {
        this.mActivity = activity
        // mActivity is stored before this check so the request-code path still works for any
        // activity or later call.
        if (activity !is ResultCallerActivity || !isInOnCreate) return

        this.phoneNumberHintIntentResultLauncher = activity.registerForActivityResult(IntentSenderResultContract()) { result ->
            val phoneHintResult: Tuple<String, Exception?> = try {
                // Any exception thrown while reading the number from the reply, for example after
                // the user dismisses the picker, becomes the tuple's error.
                val phoneNumber = Identity.getSignInClient(activity).getPhoneNumberFromIntent(result.intent())

                Tuple(phoneNumber, null)
            } catch (error: Exception) {
                Tuple(null, error)
            }
            this.hintResultCallback?.invoke(phoneHintResult)
        }

        this.fallbackPhoneNumberHintIntentResultLauncher = activity.registerForActivityResult(IntentSenderResultContract()) { result ->
            this.hintResultCallback?.invoke(Utility.parsePhoneNumberFromCredentialHintResult(result))
        }
    }

    override fun showPhoneNumberHint(fallback: Boolean, callback: (result: Tuple<String, Exception?>) -> Unit) {
        this.hintResultCallback = callback

        // The request and launch run on the UI thread, so this method can be called from any
        // thread.
        this.mActivity.runOnUiThread {
            val hintRequest = GetPhoneNumberHintIntentRequest.builder().build()
            Identity.getSignInClient(this.mActivity).getPhoneNumberHintIntent(hintRequest).addOnSuccessListener { result ->
                try {
                    if (this.phoneNumberHintIntentResultLauncher != null) {
                        this.getPhoneNumberHintLauncher(PhoneHintLauncherType.GoogleIdentity).launch(SenderRequest.Builder(result.intentSender).build())
                    } else {
                        this.mActivity.startIntentSenderForResult(result.intentSender, PRIRADOR_PHONE_HINT_REQUEST, null, 0, 0, 0)
                    }
                } catch (error: Exception) {
                    // Launch errors go to this call's callback directly rather than through
                    // hintResultCallback.
                    error.printStackTrace()
                    callback.invoke(Tuple(null, error))
                }
            }.addOnFailureListener {
                // When the hint intent cannot be obtained, fallback=true tries the Credentials
                // picker, whose result arrives through the stored callback; otherwise the failure
                // is passed straight to the caller.
                if (fallback) {
                    this.showFallbackPhoneHint()
                } else {
                    callback.invoke(Tuple(null, it))
                }
            }
        }
    }


}
