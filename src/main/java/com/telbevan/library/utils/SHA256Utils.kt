/*
 * Hashes a string with SHA-256 and returns the digest as upper-case hex. The input is read either
 * as hex bytes through HexUtil or as text bytes. Empty input, an empty byte conversion or any
 * exception yields null instead of a hash.
 */
package com.telbevan.library.utils

import java.security.MessageDigest

/**
 * SHA256加密工具类：用于封装Android平台中SHA-256加密算法
 */
class SHA256Utils {

    companion object {

        /**
         * SHA-256加密方法
         *
         * @param data 待加密的字符串
         * @param isHexFormat data是否Hex格式的字符串
         * @return SHA-256加密后的数据（大写十六进制字符串），失败时返回null
         */
        @JvmStatic
        fun getSha256HexEncrypt(data: String, isHexFormat: Boolean): String? {
            var sha256Str: String? = null
            val sha256: MessageDigest
            try {
                // An empty string skips hashing entirely, so the result stays null.
                if (data.length > 0) {
                    sha256 = MessageDigest.getInstance("SHA-256")
                    val dataBytes: ByteArray
                    if (isHexFormat) {
                        dataBytes = HexUtil.hexStringToBytes(data)
                    } else {
                        // Kotlin's toByteArray without arguments encodes the text as UTF-8.
                        dataBytes = data.toByteArray()
                    }
                    // If the hex conversion produces no bytes, no digest is made and null is
                    // returned.
                    if (dataBytes.isNotEmpty()) {
                        sha256.update(dataBytes)
                        val sha256Bytes = sha256.digest()
                        val encodeHexStr = HexUtil.formatHexString(sha256Bytes)
                        sha256Str = encodeHexStr.toUpperCase()
                    }
                }
            } catch (e: Exception) {
                // Exceptions are printed and swallowed, so the caller only sees a null result.
                e.printStackTrace()
            }

            return sha256Str
        }
    }
}
