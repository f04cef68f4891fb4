/*
 * Bridges the eye-control BLE SDK to React Native as RNIotDevicesManager. JavaScript calls go to
 * the shared JXEyeControlBleManager together with one ISDKCallBack object. That object turns
 * discovery, connection, disconnection, notify-open and device-info callbacks into device events
 * emitted to JavaScript, each carrying the MAC address. Only send success and errors settle a
 * promise. That promise is a single field that scanAndConnectBleDevice and sendBLEMessage
 * overwrite, so a callback settles whichever of those calls ran last.
 */
package com.telbevan.react_native_jxiot_v3

import android.app.Application
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.telbevan.library.sdk.bean.other.BleData
import com.telbevan.library.sdk.interfaces.ISDKCallBack
import com.telbevan.library.sdk.manager.JXEyeControlBleManager
import com.telbevan.library.sdk.utils.Constant

class IotDevicesManagerModule(application: Application, reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private val TAG = IotDevicesManagerModule::class.java.simpleName
    /**
     * The SDK singleton is initialized with the application when the module is constructed.
     */
    private var manager: JXEyeControlBleManager = JXEyeControlBleManager.instance.init(application)
    private var promise: Promise? = null

    override fun getName(): String {
        return "RNIotDevicesManager"
    }


    private val callback: ISDKCallBack = object : ISDKCallBack {
        override fun onDeviceFounded(mac: String) {
            val map: WritableMap = Arguments.createMap()
            map.putString("mac", mac)
            // JavaScript subscribes by the event name; the payload is a map with the key "mac".
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("BleScanEvent", map)
        }

        override fun onConnectSuccess(mac: String) {
            val map: WritableMap = Arguments.createMap()
            map.putString("mac", mac)
            map.putBoolean("isBleConnect", true)
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("BleConnectEvent", map)
        }

        // isNeedReConnect is passed on unchanged, so JavaScript decides whether to reconnect.
        override fun onDisConnected(mac: String, isNeedReConnect: Boolean) {
            val map: WritableMap = Arguments.createMap()
            map.putString("mac", mac)
            map.putBoolean("isNeedReConnect", isNeedReConnect)
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("BleDisConnectedEvent", map)
        }

        override fun onOpenNotifySuccess(mac: String) {
            val map: WritableMap = Arguments.createMap()
            map.putString("mac", mac)
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("BleOpenNotifyEvent", map)
        }

        override fun onNotifyDeviceInfo(mac: String, info: String) {
            val map: WritableMap = Arguments.createMap()
            map.putString("mac", mac)
            map.putString("info", info)
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("BleNotifyDeviceInfo", map)
        }

        override fun onSendSuccess(mac: String, type: Constant.OperateType) {
            // The JSON is built by string interpolation, so mac "AA" and a type named T give
            // {"mac":"AA","type":"T"}.
            val res = "{\"mac\":\"$mac\",\"type\":\"${type.name}\"}"
            promise?.resolve(res)
        }

        override fun onError(mac: String, code: String, msg: String) {
            // The SDK's error code and message become the rejection's code and message.
            promise?.reject(code, msg)
        }
    }


    /**
     * 扫描并连接设备
     */
    @ReactMethod
    fun scanAndConnectBleDevice(mac: String, promise: Promise) {
        // Scan and connection progress arrive as events, and this promise is settled only by a
        // later onSendSuccess or onError.
        this.promise = promise
        manager.scanAndConnectBleDevice(mac, callback)
    }


    /**
     * 发送BLE指令
     */
    @ReactMethod
    fun sendBLEMessage(mac: String, param: ReadableMap, promise: Promise) {
        this.promise = promise

        val direction = param.getString("direction")
        val eyesight = param.getString("eyesight")
        val type = param.getString("type")

        val bleData = BleData()
        // A missing direction or eyesight becomes null. Direction "2" parses to 2 and eyesight
        // "4.8" to 4.8f, while a non-numeric string throws NumberFormatException.
        bleData.setDirection(if (direction != null) Integer.parseInt(direction) else null)
        bleData.setEyesight(if (eyesight != null) java.lang.Float.parseFloat(eyesight) else null)
        // A missing type becomes the empty name, which no enum constant can have, so valueOf
        // throws IllegalArgumentException.
        bleData.setType(Constant.OperateType.valueOf(type ?: ""))

        manager.sendBLEMessage(mac, bleData, callback)
    }


    /**
     * 判断设备是否连接
     */
    @ReactMethod
    fun isDeviceConnect(mac: String, promise: Promise) {
        if (manager.isDeviceConnect(mac)) {
            promise.resolve(true.toString())
        } else {
            // A device that is not connected gives a rejection with code "-1" and message "false",
            // not a resolved false.
            promise.reject("-1", false.toString())
        }
    }


    /**
     * 断开设备连接
     */
    @ReactMethod
    fun disConnectDevice(mac: String) {
        // This method takes no promise, so JavaScript gets no direct result from the call.
        manager.disConnectBleDevice(mac)
    }


    /**
     * 断开所有连接设备
     */
    @ReactMethod
    fun disConnectAllDevice() {
        manager.disConnectAllBleDevice()
    }
}
