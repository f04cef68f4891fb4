/*
 * Exposes device and app information from AppManager to React Native JavaScript under the module
 * name RNIotAppManager. Each @ReactMethod asks the manager for one value, logs it and settles the
 * JavaScript promise. The version, IMEI, model, brand and IP getters catch exceptions and reject
 * with Constant.CODE_1 plus a message constant for that getter. getGpsIsOpen rejects when location
 * is off, and the GPS, log path, log writing and compression calls have no catch.
 */
package com.telbevan.react_native_jxiot_v3

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.telbevan.library.utils.logd
import com.telbevan.library_app.interfaces.IAppManager
import com.telbevan.library_app.manager.AppManager
import com.telbevan.library_app.utils.Constant
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class IotAppManagerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule() {

    private val TAG = IotAppManagerModule::class.java.simpleName
    /**
     * The no-argument superclass constructor is used, so the context is kept here and passed to
     * the manager calls that need it.
     */
    private var manager: IAppManager = AppManager(reactContext)
    private var reactContext: ReactApplicationContext = reactContext

    override fun getName(): String {
        // JavaScript reaches this module through NativeModules under this name, so changing it
        // breaks every caller.
        return "RNIotAppManager"
    }


    /**
     * 获取版本号
     */
    @ReactMethod
    fun getVersion(promise: Promise) {
        try {
            val appVersion = manager.getAppVersion(reactContext)
            Log.e(TAG, "app版本号:$appVersion")
            logd(TAG, "app版本号:$appVersion")
            promise.resolve(appVersion)
        } catch (e: Exception) {
            // The caught exception is not passed on, so JavaScript only sees the fixed code and
            // message.
            promise.reject(Constant.CODE_1, Constant.APP_VERSION_ERROR)
        }
    }


    /**
     * 获取IMEI号
     */
    @ReactMethod
    fun getIMEI(promise: Promise) {
        try {
            val imei = manager.getIMEI(reactContext)
            Log.e(TAG, "imei:$imei")
            logd(TAG, "imei:$imei")
            promise.resolve(imei)
        } catch (e: Exception) {
            promise.reject(Constant.CODE_1, Constant.APP_IMEI_ERROR)
        }
    }


    /**
     * 获取手机型号
     */
    @ReactMethod
    fun getSystemModel(promise: Promise) {
        try {
            val systemModel = manager.getSystemModel()
            Log.e(TAG, "手机型号:$systemModel")
            logd(TAG, "手机型号:$systemModel")
            promise.resolve(systemModel)
        } catch (e: Exception) {
            promise.reject(Constant.CODE_1, Constant.APP_TYPE_ERROR)
        }
    }

    /**
     * 获取手机品牌
     */
    @ReactMethod
    fun getDeviceBrand(promise: Promise) {
        try {
            val deviceBrand = manager.getDeviceBrand()
            Log.e(TAG, "手机厂商:$deviceBrand")
            logd(TAG, "手机厂商:$deviceBrand")
            promise.resolve(deviceBrand)
        } catch (e: Exception) {
            promise.reject(Constant.CODE_1, Constant.APP_DEVICE_ERROR)
        }
    }

    /**
     * 获取手机当前网络IP
     */
    @ReactMethod
    fun getCurrentNetIp(promise: Promise) {
        try {
            val currentNetIp = manager.getCurrentNetIp(reactContext)
            Log.e(TAG, "app当前网络的IP地址:$currentNetIp")
            logd(TAG, "app当前网络的IP地址:$currentNetIp")
            promise.resolve(currentNetIp)
        } catch (e: Exception) {
            promise.reject(Constant.CODE_1, Constant.APP_IP_ADDRESS_ERROR)
        }
    }


    /**
     * 获取手机定位是否开启
     */
    @ReactMethod
    fun getGpsIsOpen(promise: Promise) {
        // This call is not wrapped in try, so an exception from the manager propagates instead of
        // turning into a rejection.
        val gpsIsOpen = manager.getGpsIsOpen(reactContext)
        if (gpsIsOpen) {
            // The result is the string "true" rather than a boolean, and closed GPS is reported as
            // a rejection, not as false.
            promise.resolve(true.toString())
        } else {
            promise.reject(Constant.CODE_1, Constant.APP_GPS_ERROR)
        }
    }

    /**
     *  获取日志保存路径
     */
    @ReactMethod
    fun getRunLogFilePath(promise: Promise) {
        // Not wrapped in try either, so the returned path, which may be null, is resolved as it
        // comes.
        val path = manager.getRunLogFilePath()
        Log.e(TAG, "日志保存路径:$path")
        logd(TAG, "日志保存路径:$path")
        promise.resolve(path)
    }


    @ReactMethod
    fun writeLog(tag: String, msg: String, promise: Promise) {
        manager.writeLog(tag, msg)
        // Resolves the string "true" as soon as the manager's writeLog returns.
        promise.resolve(true.toString())
    }


    /**
     * GZip 压缩文件
     */
    @ReactMethod
    fun gzipCompressFile(logFilePath: String, promise: Promise) = GlobalScope.launch {
        // Compression runs in a GlobalScope coroutine, so the bridge call returns at once and the
        // promise is resolved later with the path the manager returns. The coroutine is not tied
        // to the module's lifetime.
        val resultPath = manager.gzipCompressFile(logFilePath)
        promise.resolve(resultPath)
    }
}
