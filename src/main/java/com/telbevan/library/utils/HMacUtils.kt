/*
 * Computes a keyed HMAC of a message and returns it as uppercase hex. The enum constant's name is
 * passed both to Mac.getInstance and to SecretKeySpec, so each constant must be a JCA algorithm
 * name; HmacSHA1 is accepted despite the method's name. An empty secret, an empty decoded key or
 * any exception yields null.
 */
package com.telbevan.library.utils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.JvmStatic

class HMacUtils {
    companion object {
        enum class HMacType {
            HmacSHA256, HmacSHA1
        }

        /**
         * HMAC加密
         *
         * @param message            加密文本
         * @param secret             密钥
         * @param isSecretHexFormat  密钥格式（true 十六进制密钥，false 字符串）
         * @param algorithm          加密算法（HmacSHA256，HmacSHA1）
         * @return 大写十六进制的HMAC结果
         */
        @JvmStatic
        fun getHMacSha256Encrypt(
            message: String,
            secret: String,
            isSecretHexFormat: Boolean,
            algorithm: HMacType
        ): String? {
            try {
                if (secret.isEmpty()) {
                    return null
                }
                val sha256Hmac = Mac.getInstance(algorithm.name)
                // A hex secret is decoded to raw bytes by HexUtil; otherwise the key is the
                // string's UTF-8 bytes.
                val secretBytes = if (isSecretHexFormat) {
                    HexUtil.parseHexStr2Byte(secret)
                } else {
                    secret.toByteArray()
                }
                if (secretBytes.isEmpty()) {
                    return null
                }
                sha256Hmac.init(SecretKeySpec(secretBytes, algorithm.name))
                val aData = message.toByteArray()
                val bytes = sha256Hmac.doFinal(aData)
                return HexUtil.formatHexString(bytes).uppercase()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
