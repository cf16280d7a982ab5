/*
 * Fixed at construction except statusCode, which addStatusCode sets in place before returning the
 * same object for chaining.
 */
package com.prirador.utils

/**
 * The outcome of a WhatsApp OTP read: the code on success, else the error message and, where
 * given, a status code.
 */
class OtpResult(val success: Boolean, val otp: String?, val errorMessage: String?) {
    var statusCode: Int? = null
        private set

    fun addStatusCode(code: Int): OtpResult {
        statusCode = code
        return this
    }
}
