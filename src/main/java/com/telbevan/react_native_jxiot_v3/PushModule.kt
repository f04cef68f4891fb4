/*
 * Bridges push callbacks to JavaScript as device events. initPushSDK hands PushHelper a callback
 * whose three handlers each put their strings into a map and emit it as PushRegisterEvent,
 * PushMessageEvent or PushErrorEvent. Emission goes through a context shared by all instances and
 * overwritten by each new module, so a module has to be built before events reach JavaScript;
 * until then they are dropped.
 */
package com.telbevan.react_native_jxiot_v3

import android.app.Activity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.telbevan.library_umeng.interfaces.IUMengCallBack
import com.telbevan.library_umeng.invokenative.PushHelper

/**
 * Exposed to JavaScript as "RNIotPushManager". The push token, messages and errors go out as
 * device events.
 */
class PushModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        /**
         * The context of the latest module React Native created; push events go out through it.
         */
        private var reactContext: ReactApplicationContext? = null

        private fun emit(eventName: String, map: WritableMap) {
            // The ?. chain turns emit into a no-op while reactContext is still null; JsContext in
            // the tests answers getJSModule with its recording emitter.
            reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, map)
        }

        /**
         * 初始化友盟推送
         */
        @JvmStatic
        fun initPushSDK(activity: Activity) {
            PushHelper.initUmengSDK(activity, object : IUMengCallBack {
                override fun registerSuccess(deviceToken: String?) {
                    val map = Arguments.createMap()
                    map.putString("deviceToken", deviceToken)
                    emit("PushRegisterEvent", map)
                }

                override fun dealWithCustomMessage(data: String?) {
                    val map = Arguments.createMap()
                    map.putString("message", data)
                    emit("PushMessageEvent", map)
                }

                override fun onError(code: String?, msg: String?) {
                    val map = Arguments.createMap()
                    map.putString("code", code)
                    map.putString("msg", msg)
                    emit("PushErrorEvent", map)
                }
            })
        }
    }

    init {
        // Each construction replaces the shared context, so events go only to the latest module's
        // context.
        PushModule.reactContext = reactContext
    }

    override fun getName(): String {
        return "RNIotPushManager"
    }
}
