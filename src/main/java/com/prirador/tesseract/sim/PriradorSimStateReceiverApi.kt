/*
 * Keeps up to two SIM state listeners, one held strongly and one through a WeakReference, and
 * exposes the saved history. The receiver builds a new listener list on each broadcast. Once the
 * weak listener is garbage collected it simply drops out of that list, so callers must keep their
 * own reference to it.
 */
package com.prirador.tesseract.sim

import android.content.Context

import com.prirador.tesseract.SimStateEntry

import java.lang.ref.WeakReference

object PriradorSimStateReceiverApi {

    private var onSimStateChange : ((List<SimStateEntry>) -> Unit)? = null

    private var wOnSimStateChange : WeakReference<((List<SimStateEntry>) -> Unit)?> = WeakReference(null)

    internal fun getSimStateChangeListeners() : MutableList<(List<SimStateEntry>) -> Unit> {
        val list = mutableListOf<(List<SimStateEntry>) -> Unit>()
        onSimStateChange?.let {
            list.add(it)
        }
        wOnSimStateChange.get()?.let {
            list.add(it)
        }
        return list
    }

    fun setSimStateChangeListener(listener: ((List<SimStateEntry>) -> Unit)?) {
        onSimStateChange = listener
    }

    fun setWeakSimStateChangeListener(listener: (List<SimStateEntry>) -> Unit) {
        wOnSimStateChange = WeakReference(listener)
    }

    fun savedEjectedSimEntries(context: Context): List<SimStateEntry> {
        return getSavedSimEjectionEntries(context)
    }
}
