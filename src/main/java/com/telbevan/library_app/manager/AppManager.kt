/*
 * Implements IAppManager by delegating each call to AppUtils, FileUtils, NetUtils, GzipUtil or the
 * logging helpers. Construction calls Log.start and FileUtils.writeIMEI before any method can run,
 * and the instance keeps no state of its own.
 */
package com.telbevan.library_app.manager

import android.content.Context
import android.content.pm.PackageManager
import ch.qos.logback.core.android.AndroidContextUtil
import com.telbevan.library.utils.FileUtils
import com.telbevan.library.utils.GzipUtil
import com.telbevan.library.utils.Log
import com.telbevan.library.utils.logd
import com.telbevan.library.utils.NetUtils
import com.telbevan.library_app.interfaces.IAppManager
import com.telbevan.library_app.utils.AppUtils
import java.io.File

class AppManager (context: Context) : IAppManager{

    /**
     * Runs once per instance, so creating several AppManagers repeats both steps.
     */
    init {
        //日志初始化
        Log.start()
        //写当前手机IMEI码到文件中
        FileUtils.writeIMEI(context)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun getAppVersion(context: Context) = AppUtils.getAppVersionName(context)

    /**
     * The Context passed here can differ from the one given to the constructor.
     */
    override fun getIMEI(context: Context) = FileUtils.readIMEI(context)

    override fun getSystemModel() = AppUtils.getSystemModel()

    override fun getDeviceBrand() = AppUtils.getDeviceBrand()

    override fun getCurrentNetIp(context: Context) = NetUtils.getIPAddress(context)

    override fun getGpsIsOpen(context: Context) = AppUtils.checkGPSIsOpen(context)

    /**
     * The string is rebuilt on each call, and this line does not create the directory.
     */
    override fun getRunLogFilePath() = "${AndroidContextUtil().getExternalFilesDirectoryPath()}/logs"

    override fun writeLog(tag: String, msg: String) = logd(tag, msg)

    /**
     * Returns the absolute path of the file that GzipUtil.compress returns, not the input path.
     */
    override suspend fun gzipCompressFile(logFilePath: String): String{
        val compressFile = GzipUtil.compress(File(logFilePath))
        return compressFile.absolutePath
    }
}
