/*
 * Coordinates three things: a UDPServer created on demand, a WebService that is bound and started
 * so the IHttpServiceReported callback can be attached to it, and connectivity monitoring.
 * Monitoring is registered at construction, through a broadcast receiver below API 21 or through
 * the shared NetworkCallbackImpl otherwise, and each is given this manager. The UDP send methods
 * do nothing until startUDPService has run.
 */
package com.telbevan.library_webservice.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.telbevan.library.utils.logd
import com.telbevan.library.utils.NetUtils
import com.telbevan.library_webservice.constant.HTTP_PORT
import com.telbevan.library_webservice.constant.HTTP_URI_PUSH_LCD_VISUA_CHART_DATA
import com.telbevan.library_webservice.constant.UDP_CLIENT_PORT
import com.telbevan.library_webservice.constant.UDP_SERVICE_PORT
import com.telbevan.library_webservice.broadcast.NetWorkConnectStatusReceiver
import com.telbevan.library_webservice.httpservice.NetworkCallbackImpl
import com.telbevan.library_webservice.httpservice.UDPServer
import com.telbevan.library_webservice.interfaces.IHttpServerManager
import com.telbevan.library_webservice.interfaces.IHttpServiceReported
import com.telbevan.library_webservice.interfaces.IUDPReported
import com.telbevan.library_webservice.service.WebService
import com.telbevan.library_webservice.service.WebService.HttpBinder

import java.net.SocketException
import java.net.UnknownHostException

/**
 * Registers network monitoring in the constructor; idle() unregisters it and resume() registers it
 * again.
 */
class HttpServerManager(private val context: Context, private val callback: IHttpServiceReported) : IHttpServerManager {

    private val TAG = HttpServerManager::class.java.simpleName

    /**
     * Fixed payloads sent by sendUDPConnectMsg and sendUDPStatusMsg; UDPServer encodes them as
     * UTF-8.
     */
    private val mConnectOrder = "{\"code\":10}"
    private val mStatusOrder = "{\"status\":1}"

    private var mNetworkReceiver: NetWorkConnectStatusReceiver? = null

    private var mUDPServer: UDPServer? = null

    private var httpBinder: HttpBinder? = null
    /**
     * If the binder is not an HttpBinder, httpBinder stays null and no callback reaches the
     * service.
     */
    private val mConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            httpBinder = if (service is HttpBinder) {
                service
            } else null
            httpBinder?.getService()?.setCallback(callback)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            httpBinder = null
        }
    }

    private var mConnMgr: ConnectivityManager? = null

    /**
     * Set by idle() so that resume() re-registers only after an idle(), never twice in a row.
     */
    private var mIdle = false

    init {
        // Below API 21, changes arrive as CONNECTIVITY_ACTION broadcasts; from API 21 on,
        // NetworkCallbackImpl is handed this manager and then registered.
        if (Build.VERSION.SDK_INT < 21) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            mNetworkReceiver = NetWorkConnectStatusReceiver(this)
            context.registerReceiver(mNetworkReceiver, intentFilter)
        } else {
            NetworkCallbackImpl.onSetHttpServerManager(this)
            mConnMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val builder = NetworkRequest.Builder()
            val request = builder.build()
            mConnMgr?.registerNetworkCallback(request, NetworkCallbackImpl)
        }
    }

    @Throws(SocketException::class)
    override fun startUDPService(clientReportedCallback: IUDPReported) {
        // Listens on UDP_SERVICE_PORT. Outgoing messages are sent from and to UDP_CLIENT_PORT.
        mUDPServer = UDPServer(UDP_CLIENT_PORT, UDP_SERVICE_PORT)
        // The constructor binds UDP_SERVICE_PORT, so a port that cannot be bound throws the
        // declared SocketException before listening starts.
        mUDPServer!!.startUDPService(clientReportedCallback)
    }

    override fun stopUDPService() {
        mUDPServer?.stopUDPService()
    }

    @Throws(SocketException::class, UnknownHostException::class)
    override fun sendUDPConnectMsg(ip: String) {
        // With no server yet, the ?. makes this a silent no-op rather than an error.
        mUDPServer?.sendUDPMessage(ip, mConnectOrder)
    }

    @Throws(SocketException::class, UnknownHostException::class)
    override fun sendUDPStatusMsg(ip: String) {
        mUDPServer?.sendUDPMessage(ip, mStatusOrder)
    }

    override fun getHttpServletUrl(): String {
        // NetUtils.getIPAddress is called on each request, so the URL is rebuilt rather than
        // cached.
        return "http://" + NetUtils.getIPAddress(context) + ":" + HTTP_PORT + HTTP_URI_PUSH_LCD_VISUA_CHART_DATA
    }

    override fun startWebService() {
        Log.e(TAG, "startWebService 开启WebService")
        logd(TAG, "startWebService 开启WebService")
        val intent = Intent(context, WebService::class.java)
        // BIND_AUTO_CREATE creates the service and delivers the binder to mConn; startService also
        // keeps it running after unbinding, until stopService.
        context.bindService(intent, mConn, Context.BIND_AUTO_CREATE)
        context.startService(intent)
    }

    override fun stopWebService() {
        val intent = Intent(context, WebService::class.java)
        // Must follow startWebService: unbinding a connection that was never bound throws
        // IllegalArgumentException.
        context.unbindService(mConn)
        context.stopService(intent)
    }

    override fun idle() {
        if (mNetworkReceiver != null) {
            context.unregisterReceiver(mNetworkReceiver)
        }

        // mConnMgr is only set from API 21 on, where unregisterNetworkCallback exists.
        if (mConnMgr != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mConnMgr?.unregisterNetworkCallback(NetworkCallbackImpl)
        }
        mIdle = true
    }

    override fun resume() {
        if (!mIdle) {
            return
        }
        mIdle = false
        // Below API 21 mConnMgr is null, so this registers nothing and the receiver removed by
        // idle() stays unregistered.
        mConnMgr?.registerNetworkCallback(NetworkRequest.Builder().build(), NetworkCallbackImpl)
    }
}
