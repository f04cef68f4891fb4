/*
 * Finds a device IPv4 address, but only while the active network is connected and is mobile or
 * Wi-Fi. Otherwise it returns null.
 */
package com.telbevan.library.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration

class NetUtils {
    companion object{
        @JvmStatic
        fun getIPAddress(
            context: Context,
        ): String? {
            val info: NetworkInfo? = (context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo
            // A connected network of any other type skips the search and ends at the final return
            // null.
            if (info != null && info.isConnected) {
                if (info.type == ConnectivityManager.TYPE_MOBILE || info.type == ConnectivityManager.TYPE_WIFI) { //当前使用移动网络或无线网络
                    try {
                        val en = NetworkInterface
                            .getNetworkInterfaces()
                        // Interfaces are scanned in enumeration order, so the result is the first
                        // non-loopback IPv4 address on any interface. That may not be the
                        // interface the active network uses.
                        while (en.hasMoreElements()) {
                            val intf: NetworkInterface = en.nextElement()
                            val enumIpAddr: Enumeration<InetAddress> = intf.getInetAddresses()
                            while (enumIpAddr.hasMoreElements()) {
                                val inetAddress: InetAddress = enumIpAddr.nextElement()
                                if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                    return inetAddress.getHostAddress()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A failure during the scan is printed and the method returns null.
                        e.printStackTrace()
                    }
                }
            } else {
                return null
            }
            return null
        }
    }
}
