/*
 * Checks the SIM details and the SIM state history the plugin exposes. getSimDetails returns a
 * JSON string whose carriers come from the active subscriptions when READ_PHONE_STATE is granted,
 * and otherwise from the default SIM's TelephonyManager values. SIM_STATE_CHANGED broadcasts are
 * stored as STATE-time strings in a shared-preferences string set. They are pushed to Dart through
 * onSimStateChanged and read back with getSavedSimEntries, newest first, with unparsable entries
 * skipped.
 */
package com.galnero.candidate_app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.edit
import com.prirador.tesseract.sim.PriradorSimStateReceiver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class SimTest {
    /**
     * The plugin replies with the details' toString, so the test parses it back as JSON.
     */
    private fun simDetails(activity: MainActivity) =
        JSONObject(activity.messenger.send(PLUGIN_CHANNEL, "getSimDetails").value as String)

    /**
     * Joins four carrier fields with '|' so a carrier compares as one string, for example
     * Alpha|in|404|45.
     */
    private fun describe(carrier: JSONObject) = listOf("carrierName", "isoCountryCode", "mobileCountryCode", "mobileNetworkCode")
        .joinToString("|") { carrier.getString(it) }

    private fun savedEntries(context: Context) = context.getSharedPreferences("prirador_shared_pref_store", Context.MODE_PRIVATE)

    @Test
    fun simDetailsWithPermissionListEveryActiveSubscription() {
        val activity = launchMainActivity()
        // With READ_PHONE_STATE granted, carriers are expected from the active subscription list.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val cellular = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
        shadowOf(activity.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setCarrierName("Alpha").setCountryIso("in").setMcc("404").setMnc("45").buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setCarrierName("Beta").setCountryIso("us").setMcc("310").setMnc("260").buildSubscriptionInfo()
        )

        val details = simDetails(activity)

        assertEquals("Mobile Data", details.getString("currentTransportType"))
        assertEquals("true", details.getString("isSimInserted"))
        val carriers = details.getJSONArray("carriers")
        assertEquals(2, carriers.length())
        assertEquals("Alpha|in|404|45", describe(carriers.getJSONObject(0)))
        assertEquals("Beta|us|310|260", describe(carriers.getJSONObject(1)))
    }

    @Test
    fun simDetailsWithoutPermissionGiveTheDefaultSimOrNone() {
        val activity = launchMainActivity()
        val telephony = shadowOf(activity.getSystemService(TelephonyManager::class.java))
        // No permission is granted here, so the single carrier comes from the default SIM's
        // TelephonyManager values.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        telephony.setNetworkOperatorName("Gamma")
        telephony.setSimCountryIso("in")
        // Operator 40410 is expected to split as MCC 404 and MNC 10: the first three digits and
        // the rest.
        telephony.setSimOperator("40410")

        assertEquals("Gamma|in|404|10", describe(simDetails(activity).getJSONArray("carriers").getJSONObject(0)))

        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertEquals("false", simDetails(activity).getString("isSimInserted"))
    }

    @Test
    fun simStateChangeIsSavedAndSentToDartNewestFirst() {
        val activity = launchMainActivity()
        // Seeds an older entry in the stored STATE-epochMillis form, READY at 1000 ms.
        savedEntries(activity).edit { putStringSet("prirador_sim_ejection_states_time_key_94", setOf("READY-1000")) }

        activity.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"))
        // The save and the call to Dart happen asynchronously, so the test polls.
        waitFor { activity.messenger.toDart.any { it.second.a == "onSimStateChanged" } }

        val sent = activity.messenger.toDart.single { it.second.a == "onSimStateChanged" }.second.b as List<*>
        // The new ABSENT entry carries the current time, so it sorts before READY at 1000.
        assertEquals(listOf("ABSENT", "READY"), sent.map { (it as Map<*, *>)["state"] })
        val read = activity.messenger.send(PLUGIN_CHANNEL, "getSavedSimEntries").value as List<*>
        assertEquals(sent, read)
    }

    @Test
    fun simStateChangesInQuickSuccessionAreAllSaved() {
        val activity = launchMainActivity()
        // Two hundred seeded entries show that the stored history is not cut down.
        val history = (1..200).map { "READY-$it" }.toSet()
        savedEntries(activity).edit { putStringSet("prirador_sim_ejection_states_time_key_94", history) }

        activity.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"))
        // Two back-to-back broadcasts check that the second save keeps the first one's entry.
        activity.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"))
        waitFor { activity.messenger.toDart.count { it.second.a == "onSimStateChanged" } == 2 }

        val read = activity.messenger.send(PLUGIN_CHANNEL, "getSavedSimEntries").value as List<*>
        assertEquals(setOf("ABSENT", "LOADED"), read.take(2).map { (it as Map<*, *>)["state"] }.toSet())
        // 200 seeded plus 2 new gives 202; a lost update would give 201.
        assertEquals(202, read.size)
    }

    @Test
    fun otherActionsAreIgnoredAndUnparsableEntriesSkipped() {
        val activity = launchMainActivity()
        savedEntries(activity).edit {
            // 'bad' has no dash, 'ABSENT-soon' has no numeric time and 'A-B-5' has two dashes, and
            // the test expects all three to be skipped.
            putStringSet("prirador_sim_ejection_states_time_key_94", setOf("READY-1000", "LOADED-3000", "bad", "ABSENT-soon", "A-B-5"))
        }

        // onReceive is called directly with another action, which must save nothing.
        PriradorSimStateReceiver().onReceive(activity, Intent("android.intent.action.AIRPLANE_MODE").putExtra("ss", "ABSENT"))
        Thread.sleep(200)

        val read = activity.messenger.send(PLUGIN_CHANNEL, "getSavedSimEntries").value as List<*>
        // Entries come sorted by time, descending, with the times returned as Long values.
        assertEquals(listOf("LOADED" to 3000L, "READY" to 1000L), read.map { (it as Map<*, *>).let { e -> e["state"] to e["transactionTime"] } })
    }
}
