/*
 * Builds a JSON snapshot of the current connection type and the SIM carriers.
 * getAvailableSimCardDetails is the entry point. Without READ_PHONE_STATE it falls back to
 * getDefaultSimCardDetails, which reads the default SIM through TelephonyManager. Otherwise it
 * lists every active subscription from SubscriptionManager. Both paths write currentTransportType
 * from getNetworkType and an isSimInserted string of "true" or "false", and add a carriers array
 * when a SIM is found; booleans are stored as strings.
 */
package com.prirador.tesseract.sim

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.app.ActivityCompat

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class SimDetailProvider(val context: Context) {

    @Throws(JSONException::class)
    private fun getDefaultSimCardDetails(): JSONObject {
        val simDetails = JSONObject()
        simDetails.put("currentTransportType", getNetworkType())
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any other state, such as absent, locked or not yet loaded, is reported as not inserted.
        if (manager.simState == TelephonyManager.SIM_STATE_READY) {
            val carrierName = manager.networkOperatorName ?: ""
            val carrierCountryIso = manager.simCountryIso ?: ""
            val simOperator = manager.simOperator ?: ""
            // isDataEnabled is read only on API 26 and later; older devices omit
            // isMobileNetworkEnabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                simDetails.put("isMobileNetworkEnabled", manager.isDataEnabled.toString())
            }
            simDetails.put("isSimInserted", "true")
            val carrierArray = JSONArray()
            try {
                carrierArray.put(JSONObject().apply {
                    put("carrierName", carrierName)
                    put("isoCountryCode", carrierCountryIso)
                    // simOperator holds MCC followed by MNC, so "310260" gives MCC "310" and MNC
                    // "260". A value shorter than three characters throws, which the catch below
                    // logs, leaving carriers empty.
                    put("mobileNetworkCode", simOperator.substring(3))
                    put("mobileCountryCode", simOperator.substring(0,3))
                })
            } catch (ex: Exception) {
                Log.d("TESSERACT", "Error while getting default sim state", ex)
            }
            simDetails.put("carriers", carrierArray)
        }else {
            simDetails.put("isSimInserted", "false")
        }
        return simDetails
    }

    private fun getNetworkType(): String {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network or no capabilities, a readable string is returned instead of
        // null.
        val network = connectivityManager.activeNetwork ?: return "No internet connection"
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(network) ?: return "No internet connection"
        // The checks run in this order, so a network reporting both Wi-Fi and cellular transport
        // is labelled WiFi.
        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile Data"
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> "LoWPAN"
            else -> "Unknown"
        }
    }

    @Throws(JSONException::class)
    fun getAvailableSimCardDetails(): JSONObject {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val sManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        // Both the subscription query below and the per-carrier codes depend on this permission.
        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return getDefaultSimCardDetails()
        }
        val simDetails = JSONObject()
        simDetails.put("currentTransportType", getNetworkType())
        val subscriptionInfos = sManager.activeSubscriptionInfoList
        // A null list and an empty list are both reported as no SIM.
        if (subscriptionInfos == null || subscriptionInfos.isEmpty()) {
            simDetails.put("isSimInserted", "false")
        } else {
            simDetails.put("isSimInserted", "true")
            val carrierArray = JSONArray()
            subscriptionInfos.forEach { subscriptionInfo ->
                subscriptionInfo?.run {
                    val carrierName = this.carrierName
                    val carrierCountryIso = this.countryIso
                    // The same default manager is queried on every pass, so this key is rewritten
                    // with one value per subscription.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        simDetails.put("isMobileNetworkEnabled", manager.isDataEnabled.toString())
                    }
                    val info = JSONObject().apply {
                        put("carrierName", carrierName)
                        put("isoCountryCode", carrierCountryIso)
                        // mncString and mccString exist only from API 31; below that, and whenever
                        // they are null, the object carries just the name and country.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            mncString?.run {
                                put("mobileNetworkCode", this)
                            }
                            mccString?.run {
                                put("mobileCountryCode", this)
                            }
                        }
                    }
                    carrierArray.put(info)
                }
            }
            // With one or more active subscriptions, carriers holds one object for each non-null
            // entry.
            simDetails.put("carriers", carrierArray)
        }
        return simDetails
    }
}
