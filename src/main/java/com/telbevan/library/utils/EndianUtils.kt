/*
 * Reverses the order of the two-character byte pairs in a hex string and uppercases the result.
 * Both methods perform the same reversal, because reversing the pairs twice restores the original
 * order.
 */
package com.telbevan.library.utils

class EndianUtils {

    companion object {

        /**
         * 从大端序变换到小端序
         */
        @JvmStatic
        fun big2LittleEndian(hexString: String): String? {
            var ret: String? = null
            // Strings that are empty, one character long or of odd length return null.
            if (hexString.length >= 2 && hexString.length % 2 == 0) {
                val strb = StringBuffer()
                // Stepping down from the end copies the pairs in reverse order, so "12345678"
                // yields "78", "56", "34", "12", giving "78563412".
                for (i in hexString.length downTo 2 step 2) {
                    strb.append(hexString.substring(i - 2, i))
                }
                ret = strb.toString().toUpperCase()
            }
            return ret
        }

        /**
         * 从小端序变换到大端序
         */
        @JvmStatic
        fun little2BigEndian(hexString: String): String? {
            var ret: String? = null
            if (hexString.length >= 2 && hexString.length % 2 == 0) {
                val strb = StringBuffer()
                for (i in hexString.length downTo 2 step 2) {
                    strb.append(hexString.substring(i - 2, i))
                }
                ret = strb.toString().toUpperCase()
            }
            return ret
        }
    }
}
