/*
 * Bridges an IHttpServerManager to JavaScript under the name RNIotHttpServerManager. Each bridge
 * method forwards its call to the manager and then resolves its promise. Data the manager reports
 * is pushed to JS as device events: service reports arrive as VisionPanelRequestEvent and UDP
 * client reports as UDPReportedEvent, each carried as a map with one string field. The module also
 * observes the process lifecycle, so the manager is resumed when the app comes to the foreground
 * and idled when it goes to the background.
 */
package com.telbevan.react_native_jxiot_v3

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.telbevan.library.utils.logd
import com.telbevan.library_webservice.interfaces.IHttpServerManager
import com.telbevan.library_webservice.interfaces.IHttpServiceReported
import com.telbevan.library_webservice.interfaces.IUDPReported
import com.telbevan.library_webservice.manager.HttpServerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class IotHttpServerManagerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),LifecycleObserver {
    private val TAG: String = IotHttpServerManagerModule::class.java.simpleName
    /**
     * The service-report callback is fixed here at construction rather than through a bridge
     * method. Service reports therefore reach JS as VisionPanelRequestEvent, with the raw string
     * under visionPanelResult, whether or not the UDP methods below are ever called.
     */
    private var manager: IHttpServerManager = HttpServerManager(reactContext, object : IHttpServiceReported{
        override fun serviceReported(data: String) {
            val map= Arguments.createMap()
            map.putString("visionPanelResult",data)
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("VisionPanelRequestEvent", map)
        }

    })


    init {
        // Observe the process lifecycle; observers must be added on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@IotHttpServerManagerModule)
        }
    }

    override fun getName(): String {
        return "RNIotHttpServerManager"
    }


    @ReactMethod
    fun startUDPService(promise: Promise) {
        // A new listener is passed on every call. Each detection report is forwarded unchanged as
        // UDPReportedEvent under the key detectionResult.
        manager.startUDPService(object : IUDPReported {
            override fun clientReported(data: String) {
                val map= Arguments.createMap()
                map.putString("detectionResult", data)
                reactApplicationContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit("UDPReportedEvent", map)
            }

        })
        // The promise resolves with the string "true", not a boolean, right after the manager call
        // returns. Nothing in these methods routes a failure to promise.reject.
        promise.resolve(true.toString())
    }
    @ReactMethod
    fun stopUDPService(promise: Promise) {
        manager.stopUDPService()
        promise.resolve(true.toString())
    }
    @ReactMethod
    fun sendUDPConnectMsg(ip:String,promise: Promise) {
        manager.sendUDPConnectMsg(ip)
        promise.resolve(true.toString())
    }
    @ReactMethod
    fun getHttpServletUrl(promise: Promise)  {
        // Resolves with whatever the manager returns, passed through unchanged.
        promise.resolve(manager.getHttpServletUrl())
    }

    /**
     * Fires on the process lifecycle's ON_START, when the app comes to the foreground, and registers
     * the network monitoring again if the app was in the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForeground() {
        Log.e(TAG, "当前在前台")
        TAG.logd("当前在前台")
        // resume and idle are called in pairs by the two lifecycle callbacks, so the manager
        // follows every foreground and background switch of the process.
        manager.resume()
    }

    /**
     * Fires on the process lifecycle's ON_STOP, when the app goes to the background, and idles the
     * manager.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackground() {
        Log.e(TAG, "当前在后台")
        TAG.logd("当前在后台")
        manager.idle()
    }


}
