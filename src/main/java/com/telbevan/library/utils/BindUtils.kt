/*
 * Builds the steps of a binding handshake from hex strings. First R1 is signed, then the peer's R2
 * and its signature are split out and checked. K1 and K2 are derived from R1, R2 and the secret;
 * K1 decrypts and CRC-checks R3; R3 and K1 yield the session key, which decrypts the online flag.
 * Each step needs the output of the one before, and the caller carries the values between calls,
 * since this class keeps no state.
 */
package com.telbevan.library.utils

import android.util.Log

class BindUtils {

    companion object {

        private val TAG = BindUtils::class.java.simpleName

        /**
         * 获取 R1 和 R1Sign
         */
        @JvmStatic
        fun getR1AndR1Sign(secret: String): Array<String?> {
            // Index 0 is R1, index 1 is SHA-256 over R1 followed by the secret. The signature slot
            // may be null.
            val r1 = UUIDUtils.getUUIDWithNoSplit()
            //计算R1 的SHA256 Hash 值
            val r1Sign = SHA256Utils.getSha256HexEncrypt(r1 + secret, true)
            return arrayOf(r1, r1Sign)
        }

        /**
         * 获取 R2 和 R2Sign
         */
        @JvmStatic
        fun getR2AndR2Sign(playLoad: String): Array<String>? {
            if (playLoad.isEmpty()) {
                return null
            }
            //小端格式的R2的Hex编码
            if (playLoad.length != 96) {
                // 96 hex characters split into 32 for R2 (16 bytes) and 64 for its signature,
                // which is the length of a SHA-256 digest.
                return null
            }
            val r2 = playLoad.substring(0, 32)//小端格式的R2的值
            val r2Sign = playLoad.substring(32)//小端格式的R2的签名
            Log.e(TAG, "R2小端格式的值：$r2,R2Sign小端格式的签名$r2Sign")
            return arrayOf(r2, r2Sign)
        }

        @JvmStatic
        fun checkR2AndR2Sign(r2: String, secret: String, r2Sign: String): Boolean {
            //校验R2
            val r2SignBE = SHA256Utils.getSha256HexEncrypt(r2 + secret, true)
            // The comparison ignores case. If the digest is null, the result is false.
            return r2Sign.equals(r2SignBE, true)
        }

        @JvmStatic
        fun createK1AndK2(r1: String, r2: String, secret: String): Array<String?> {
            // For a 64-character digest, K1 is the first 32 hex characters, a 16-byte key usable
            // as keyHex for AES-128, and K2 is the remaining 32. A null digest makes both entries
            // null.
            val key = SHA256Utils.getSha256HexEncrypt(r1 + r2 + secret, true)
            val k1 = key?.substring(0, 32)
            val k2 = key?.substring(32)
            return arrayOf(k1, k2)
        }

        @JvmStatic
        fun getR3Value(playLoad: String, encodingFormat: String,
                       k1: String, iv: String): String? {
            var r3: String
            if (playLoad.isEmpty()) {
                return null
            }
            if (encodingFormat.isEmpty()) {
                return null
            }
            if (k1.isEmpty()) {
                return null
            }
            if (iv.isEmpty()) {
                return null
            }
            // Decrypts with K1 as a hex key. The plaintext's last 8 hex characters are a 4-byte
            // CRC32 of what comes before. For example, 48 decrypted characters give a 40-character
            // R3 and an 8-character CRC.
            val r3AndCRCValue =
                AESUtils.aes128CBCDecryptHEX(playLoad, encodingFormat, k1, iv)
            Log.e(TAG, "R3和CRC的长度：${r3AndCRCValue?.length}")
            if (r3AndCRCValue != null) {
                r3 = r3AndCRCValue.substring(0, r3AndCRCValue.length - 8)
                val crcValue = r3AndCRCValue.substring(r3AndCRCValue.length - 8)
                val crcCalculate = CRC32Utils.crc32(r3, true)
                Log.e(TAG, "R3的CRC计算：$crcCalculate")
                if (crcValue.equals(crcCalculate, true)) {
                    Log.e(TAG, "R3的CRC校验通过")
                } else {
                    Log.e(TAG, "CRC计算：" + crcCalculate + "与报文中的CRC值不匹配：$crcValue")
                    // On a CRC mismatch, null is returned so no corrupted R3 reaches
                    // createSessionKey.
                    return null
                }
                return r3
            }
            return null
        }

        /**
         * 创建sessionKey
         */
        @JvmStatic
        fun createSessionKey(r3: String, k1: String): String? {
            // The session key is the first 32 hex characters (16 bytes) of SHA-256 over R3
            // followed by K1. It is the key that getOnLineFlagAndSing expects.
            val sessionKey = SHA256Utils.getSha256HexEncrypt(r3 + k1, true)
            return sessionKey?.substring(0, 32)
        }

        @JvmStatic
        fun getOnLineFlagAndSing(playLoad: String, encodingFormat: String,
                                 sessionKey: String, iv: String): Array<String>? {
            var onLineValue: String
            var onLineSign: String
            if (playLoad.isEmpty()) {
                return null
            }
            if (encodingFormat.isEmpty()) {
                return null
            }
            if (sessionKey.isEmpty()) {
                return null
            }
            if (iv.isEmpty()) {
                return null
            }
            val valueAndCRC =
                AESUtils.aes128CBCDecryptHEX(playLoad, encodingFormat, sessionKey, iv)
            Log.e(TAG, "代理上线和签名和CRC的长度：${valueAndCRC?.length}")
            if (valueAndCRC != null) {
                // The same CRC32 trailer layout as in getR3Value.
                val value = valueAndCRC.substring(0, valueAndCRC.length - 8)
                val crcValue = valueAndCRC.substring(valueAndCRC.length - 8)
                val crcCalculate = CRC32Utils.crc32(value, true)
                Log.e(TAG, "代理上线和签名的CRC计算：$crcCalculate")
                if (crcValue.equals(crcCalculate, true)) {
                    Log.e(TAG, "代理上线和签名的CRC校验通过")
                    // After the CRC check, the first two hex characters (one byte) are the online
                    // flag, and the rest is its signature.
                    onLineValue = value.substring(0, 2)
                    onLineSign = value.substring(2)
                    Log.e(
                        TAG,
                        "代理上线的值和签名已取出"
                    )
                } else {
                    Log.e(
                        TAG,
                        "CRC计算：" + crcCalculate + "与报文中的CRC值不匹配：" + crcValue
                    )
                    return null
                }
                return arrayOf(onLineValue, onLineSign)
            }
            return null
        }

        /**
         * 网管代理上线确认
         */
        @JvmStatic
        fun getOnLineSign(pid: String, mac: String,
                          timestampHex: String, secret: String): String? {
            // The order pid, mac, timestampHex is part of the signed data, so reordering it
            // changes the result. HmacSHA1 is the type passed to the helper.
            val flagAndSign = pid + mac + timestampHex
            return HMacUtils.getHMacSha256Encrypt(
                flagAndSign, secret, true,
                HMacUtils.Companion.HMacType.HmacSHA1
            )
        }


    }

}
