/*
 * Turns hex digit pairs into an uppercase colon-separated string, so "a1b2c3" gives "A1:B2:C3".
 * Empty, one-character and odd-length input returns null.
 */
package com.telbevan.library.utils

class MacUtils {
    companion object{
        @JvmStatic
        fun formatMac(mac:String): String? {
            if (mac.length < 2 || mac.length % 2 != 0) {
                return null
            }
            val stringBuilder = StringBuffer()
            for (i in mac.indices step 2) {
                stringBuilder.append(mac.substring(i, i + 2) + ":")
            }
            return stringBuilder.toString().substringBeforeLast(":").uppercase()
        }
    }
}
