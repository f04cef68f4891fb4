/*
 * Static helpers that read app version, locale, OS release, model, brand and GPS provider state
 * from the Android framework. Methods that take a nullable Context return null or false for a null
 * Context instead of throwing.
 */
package com.telbevan.library_app.utils

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import java.util.Locale

class AppUtils {

    companion object{

        /**
         * 获取当前app的版本信息
         *
         * @param context 上下文信息
         * @return Version
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun getAppVersionName(context: Context?): String? {
            // ---get the package info---
            val pm = context?.packageManager
            // Flags of 0 request no extra package data, since only versionName is read, and the
            // call throws NameNotFoundException if the lookup fails.
            val pi = pm?.getPackageInfo(context.packageName, 0)
            // versionName itself can be null, so the result is nullable even with a valid context.
            return pi?.versionName
        }


        /**
         * 获取系统语言
         * @return String
         */
        fun getSystemLanguage(): String{
            // Only the language code is returned, for example "zh" for a zh_CN default, without
            // the country.
            val locale: Locale = Locale.getDefault()
            return locale.language
        }


        /**
         * 获取系统语言列表
         * @return Array<Locale>
         */
        fun getSystemLanguageList(): Array<Locale>{
            // These are all installed locales, not the user's preferred list.
            return Locale.getAvailableLocales()
        }


        /**
         * 获取系统版本
         * @return String
         */
        fun getSystemVersion(): String {
            return Build.VERSION.RELEASE
        }

        /**
         * 获取当前手机型号
         */
        fun getSystemModel(): String{
            return Build.MODEL
        }

        /**
         * 获取当前手机厂商号
         */
        fun getDeviceBrand(): String{
            return Build.BRAND
        }

        /**
         * 检测GPS是否打开
         */
        fun checkGPSIsOpen(context: Context?): Boolean {
            val locationManager: LocationManager? = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            return if (locationManager != null) {
                // 判断GPS模块是否开启
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } else false
        }

    }
}
