/*
 * Holds a code string and the Chinese error messages reported when the version, brand, model,
 * IMEI, IP or GPS lookups fail.
 */
package com.telbevan.library_app.utils

class Constant {
    companion object{
        const val CODE_1 = "1"
        const val APP_DEVICE_ERROR = "手机厂商获取失败"
        const val APP_IMEI_ERROR = "IMEI号获取失败"
        const val APP_TYPE_ERROR = "手机型号获取失败"
        const val APP_IP_ADDRESS_ERROR = "手机网络Ip获取失败"
        const val APP_GPS_ERROR = "手机GPS定位未开启"
        const val APP_VERSION_ERROR = "版本信息获取失败"
    }
}
