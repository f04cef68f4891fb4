/*
 * Declares the device and logging operations an app-level manager exposes: version, identifier,
 * model, brand, IP, GPS state, log path, log writing and log compression.
 */
package com.telbevan.library_app.interfaces

import android.content.Context
import android.content.pm.PackageManager

/**
 * getAppVersion may throw when the package lookup fails, and gzipCompressFile is suspend, so it
 * must be called from a coroutine.
 */
interface IAppManager {

    /**
     * 获取当前app的版本号
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppVersion(context: Context): String?

    /**
     * 获取当前手机的IMEI码
     */
    fun getIMEI(context: Context): String?

    /**
     * 获取当前手机机型
     */
    fun getSystemModel(): String

    /**
     * 获取当前手机厂商
     */
    fun getDeviceBrand(): String

    /**
     * 获取当前手机IP
     */
    fun getCurrentNetIp(context: Context): String?

    /**
     * 获取手机GPS信息
     */
    fun getGpsIsOpen(context: Context): Boolean

    /**
     * 获取当前手机日志存放路径
     */
    fun getRunLogFilePath(): String

    /**
     * 写入日志到指定路径文件中
     */
    fun writeLog(tag: String, msg: String)

    /**
     * 日志文件压缩
     */
    suspend fun gzipCompressFile(logFilePath: String): String
}
