/*
 * Computes a CRC-32 over a string and returns it as an eight-character hex string with its byte
 * pairs reversed. It returns null for empty input, for input that yields no bytes, or when any
 * step throws.
 */
package com.telbevan.library.utils

import java.util.zip.CRC32

class CRC32Utils {

    companion object {
        /**
         * CRC校验
         * 步骤1，将报文的原始值转换成byte数组
         * 步骤2，通过CRC32算法计算，结果转为小端序的十六进制字符串
         */
        @JvmStatic
        fun crc32(data: String, isHexFormat: Boolean): String? {
            var ret: String? = null
            try {
                // An empty string skips the calculation, so the method returns null.
                if (data.isNotEmpty()) {
                    val crc = CRC32()
                    val strBytes = if (isHexFormat) {
                        //求CRC使用的参数是十六进制字符串，因此不需要将其转成ASCII码值
                        HexUtil.hexStringToBytes(data)
                    } else {
                        // Without hex mode, the string's characters are checksummed as UTF-8
                        // bytes.
                        data.toByteArray()
                    }

                    strBytes.let {
                        if (it.isNotEmpty()) {
                            crc.update(it)
                            var longHexStr = HexUtil.parseLong2HexString(crc.value)
                            // Short values are padded on the left before the pair reversal, so the
                            // result is always eight characters. For example, "1A2B3C" becomes
                            // "001A2B3C", which is then reversed to "3C2B1A00".
                            if (longHexStr.length < 8) {
                                longHexStr = longHexStr.padStart(8, '0')
                            }
                            //字节序需要从大端序变成小端序
                            ret = EndianUtils.big2LittleEndian(longHexStr)
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions are only printed, so the caller sees a null result.
                e.printStackTrace()
            }
            return ret
        }
    }
}
