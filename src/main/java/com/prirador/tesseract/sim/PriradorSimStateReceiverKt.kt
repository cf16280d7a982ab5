/*
 * Stores SIM state entries in private shared preferences as a string set of "state-timestamp"
 * values and parses them back. A save reads the current set, puts the new entry before the parsed
 * old ones and writes the whole set again. @Synchronized lets only one save run at a time, so two
 * receiver coroutines cannot overwrite each other's additions.
 */
@file:JvmName("PriradorSimStateReceiverKt")

package com.prirador.tesseract.sim

import android.content.Context

import androidx.core.content.edit

import com.prirador.tesseract.SimStateEntry

const val PREF_NAME = "prirador_shared_pref_store"

const val SIM_EJECTION_ENTRY_KEY = "prirador_sim_ejection_states_time_key_94"

fun getSavedSimEjectionEntries(context: Context): List<SimStateEntry> {
    val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    val savedEntries = sp.getStringSet(SIM_EJECTION_ENTRY_KEY, emptySet()) ?: emptySet()
    val list = mutableListOf<SimStateEntry>()
    for (entry in savedEntries) {
        // A state that itself contains "-" splits into more than two parts and is skipped, e.g.
        // "A-B-123" gives three.
        val split = entry.split("-")
        if (split.size != 2) continue
        val simState = split[0]
        val timestamp = try {
            split[1].toLong()
        }catch (ex : Exception) {
            continue
        }
        list.add(SimStateEntry(simState, timestamp))
    }
    // A string set has no defined order, so the entries are sorted newest first by
    // transactionTime.
    if (list.size > 1) {
        list.sortByDescending { it.transactionTime }
    }
    return list
}

@Synchronized
internal fun saveSimEjectionStateEntry(
    context: Context, simStateEntry: SimStateEntry
): List<SimStateEntry> {
    val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    val savedEntries = sp.getStringSet(SIM_EJECTION_ENTRY_KEY, emptySet()) ?: emptySet()

    // the new entry comes first, followed by the previously saved ones
    val newItems = mutableListOf(simStateEntry)
    savedEntries.mapNotNullTo(newItems) {
        val split = it.split("-")
        if (split.size != 2) return@mapNotNullTo null
        val simState = split[0]
        val timestamp = try {
            split[1].toLong()
        }catch (ex : Exception) {
            return@mapNotNullTo null
        }
        SimStateEntry(simState, timestamp)
    }

    // The set keeps only one copy of an entry whose state and timestamp match a saved one, but the
    // returned list still holds both.
    val newEntries = newItems.map { "${it.state}-${it.transactionTime}" }.toSet()
    sp.edit {
        putStringSet(SIM_EJECTION_ENTRY_KEY, newEntries)
    }

    // Unlike getSavedSimEjectionEntries, the old entries here keep the set's iteration order and
    // are not sorted.
    return newItems
}
