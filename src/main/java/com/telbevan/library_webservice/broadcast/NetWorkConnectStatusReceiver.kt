/*
 * Starts or stops the web service of the given HttpServerManager on each connectivity broadcast,
 * based on the current active network. No network stops the service. An available Wi‑Fi or mobile
 * network starts it, and an unavailable one of those types stops it.
 */
package com.telbevan.library_webservice.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import com.telbevan.library.utils.logd
import com.telbevan.library_webservice.manager.HttpServerManager

class NetWorkConnectStatusReceiver(val manager: HttpServerManager) : BroadcastReceiver() {

    private val TAG = NetWorkConnectStatusReceiver::class.java.simpleName
    override fun onReceive(context: Context, intent: Intent) {
        val connectManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, and that case is handled as a
        // disconnect. A non-null network of a type other than Wi‑Fi or mobile matches neither
        // branch, so it leaves the service unchanged.
        val info = connectManager.activeNetworkInfo
        if (info == null) {
            Log.d(TAG, "NetworkInfo NULL")
            logd(TAG, "NetworkInfo NULL")
            manager.stopWebService()
        } else {
            // start service first time,need network connected
            if (info.isAvailable && (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_MOBILE)) {
                Log.d(TAG, "net available")
                manager.startWebService()
            }

            // stop service while network disconnected
            if (!info.isAvailable && (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_MOBILE)) {
                Log.d(TAG, "net unavailable")
                manager.stopWebService()
            }
        }
    }
}
