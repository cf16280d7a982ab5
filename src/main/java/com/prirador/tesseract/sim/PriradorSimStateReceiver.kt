/*
 * Records every SIM state change broadcast, together with the current time, and hands the saved
 * history to the registered listeners. The work runs in an IO coroutine, so the preference write
 * stays off the main thread. Each listener then runs on the main dispatcher and gets the list
 * returned by saveSimEjectionStateEntry, with the new entry first.
 */
package com.prirador.tesseract.sim

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.prirador.tesseract.SimStateEntry

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PriradorSimStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // Any other action returns at once, so only SIM state transitions are ever stored.
        if (action != "android.intent.action.SIM_STATE_CHANGED") return
        val bundle = intent.extras ?: return
        context?.let { nonNullContext ->
            CoroutineScope(Dispatchers.IO).launch {
                // "ss" carries the new sim state
                val state = bundle.getString("ss") ?: ""
                val entry = SimStateEntry(
                    state = state,
                    transactionTime = System.currentTimeMillis()
                )
                val savedEntries = saveSimEjectionStateEntry(nonNullContext, entry)
                PriradorSimStateReceiverApi.getSimStateChangeListeners().forEach {
                    // Each listener gets its own child coroutine on Main, so listener code may
                    // touch the UI.
                    launch(Dispatchers.Main) {
                        it.invoke(savedEntries)
                    }
                }
                Log.d("TESSERACT",
                    "Sim state receiver called with state: $state at ${System.currentTimeMillis()}")
            }
        }
    }
}
