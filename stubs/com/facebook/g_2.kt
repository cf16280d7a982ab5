// Stand-in for the Facebook SDK's settings (ads and analytics are not rebuilt here): it keeps what
// the app tells it, under each call's name, and sends nothing.
package com.facebook

import E2.E_2

object g_2 {
    val flags = HashMap<String, Boolean>()
    var kCalls = 0
    val loggingBehaviors = mutableSetOf<E_2>()

    fun X(enabled: Boolean) {
        flags["X"] = enabled
    }

    fun k() {
        kCalls++
    }

    fun Y(enabled: Boolean) {
        flags["Y"] = enabled
    }

    fun W(enabled: Boolean) {
        flags["W"] = enabled
    }

    fun a0(enabled: Boolean) {
        flags["a0"] = enabled
    }

    fun j(behavior: E_2) {
        loggingBehaviors.add(behavior)
    }
}
