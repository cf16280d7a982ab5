/*
 * Checks AuthFusionManager's gating: log and logException take lambdas that are not run while
 * isDebugLogging is off, and pushEvent reaches nothing until onEventReceivedCallback is set.
 */
package com.prirador.authfusion

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AuthFusionManagerTest {
    /**
     * An empty subclass is enough to create an instance.
     */
    private class Manager : AuthFusionManager()

    @Test
    fun logsOnlyWithDebugLoggingAndPushesEventsOnlyToASetCallback() {
        val manager = Manager()
        var built = false
        manager.log { built = true; "hidden" }
        manager.logException { built = true; null to null }
        manager.pushEvent("dropped")
        /**
         * built stays false, so the lambdas were not even evaluated while logging was off.
         */
        assertFalse(built)

        manager.isDebugLogging = true
        val failure = IllegalStateException("boom")
        manager.log { "sign-in started" }
        manager.logException { null to failure }
        val logs = ShadowLog.getLogsForTag("PriradorFusion")
        assertEquals(listOf("sign-in started", "Auth Fusion Debug Log"), logs.map { it.msg })
        /**
         * logException writes a fixed message and takes the throwable from the pair's second
         * value.
         */
        assertEquals(failure, logs[1].throwable)

        val received = mutableListOf<Pair<String, String>>()
        manager.onEventReceivedCallback = { name, params -> received.add(name to params.toString()) }
        manager.pushEvent("signed_in", JSONObject().put("provider", "facebook"))
        assertEquals(listOf("signed_in" to "{\"provider\":\"facebook\"}"), received)
    }
}
