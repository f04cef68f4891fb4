/*
 * Process-wide network callback that starts and stops the web service, like the broadcast
 * receiver, through a manager set with onSetHttpServerManager. A lost network stops the service. A
 * capabilities change on a validated Wi‑Fi or cellular network starts it. Available, losing and
 * unavailable events only log, and the other callbacks defer to the base class. Until a manager is
 * set, every event only logs.
 */
package com.telbevan.library_webservice.httpservice

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import com.telbevan.library.utils.logd
import com.telbevan.library_webservice.manager.HttpServerManager

object NetworkCallbackImpl : ConnectivityManager.NetworkCallback() {

    private val TAG = NetworkCallbackImpl::class.java.simpleName

    /**
     * Shared by every registration of this singleton. Replacing it redirects all later start and
     * stop calls.
     */
    private var manager: HttpServerManager? = null

    override fun onAvailable(network: Network) {
        Log.e(TAG, "网络连接成功")
        logd(TAG, "网络连接成功")
        super.onAvailable(network)
    }

    override fun onLost(network: Network) {
        Log.e(TAG, "网络已断开连接")
        logd(TAG, "网络已断开连接")
        manager?.stopWebService()
        super.onLost(network)
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        Log.e(TAG, "网络正在断开连接")
        logd(TAG, "网络正在断开连接")
        super.onLosing(network, maxMsToLive)
    }

    override fun onUnavailable() {
        Log.e(TAG, "网络连接超时或者网络连接不可达")
        logd(TAG, "网络连接超时或者网络连接不可达")
        super.onUnavailable()
    }


    /**
     * Called when the network the framework connected to for this request
     * changes capabilities but still satisfies the stated need.
     */
    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        Log.e(TAG, "net status change! 网络连接改变")
        logd(TAG, "net status change! 网络连接改变")

        // onAvailable does not start the service; only this validated check does. A network that
        // connects but never passes validation therefore never starts it here.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Log.e(TAG, "当前在使用WiFi上网或数据网络上网")
                logd(TAG, "当前在使用WiFi上网或数据网络上网")
                manager?.startWebService()
            } else {
                Log.e(TAG, "当前在使用其他网络")
                logd(TAG, "当前在使用其他网络")
            }
        }
    }

    override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
        super.onBlockedStatusChanged(network, blocked)
    }

    /**
     * Called when the network the framework connected to for this request
     * changes {@link LinkProperties}.
     */
    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties)
    }

    /**
     * Must be called before any event can reach the service. A second call replaces the earlier
     * manager.
     */
    fun onSetHttpServerManager(manager: HttpServerManager) {
        this.manager = manager
    }
}
