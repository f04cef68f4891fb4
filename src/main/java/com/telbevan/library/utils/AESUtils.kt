/*
 * Static AES helpers in CBC mode with PKCS7 padding. Key, IV and data come either as hex strings
 * decoded through HexUtil, or as text encoded with a named charset. Each call builds and
 * initialises its own Cipher, so calls share no state and need no order. Every failure ends in
 * null: an empty key or IV returns null at once, and any exception from decoding, init or doFinal
 * is printed and swallowed.
 */
package com.telbevan.library.utils

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESUtils {

    companion object {
        /**
         * Cipher.getInstance throws if the provider offers no such transformation; every caller
         * catches that and returns null.
         */
        const val CIPHER_MODE = "AES/CBC/PKCS7PADDING"

        const val ENCODE_FORMAT  = "UTF-8"

        const val DEFAULT_SECURITY_KEY = "XXX-123-!@#$%^&*()_+=,./"

        /**
         * 创建密钥
         */
        @JvmStatic
        fun createKey(key: String): SecretKeySpec? {
            // The raw charset bytes become the key. AES only accepts 16, 24 or 32 bytes, but
            // SecretKeySpec does not check this; a bad length fails later at cipher.init.
            var keySpec: SecretKeySpec? = null
            try {
                if (key.isEmpty()) {
                    return null
                }
                keySpec = SecretKeySpec(key.toByteArray(Charset.forName(ENCODE_FORMAT)), "AES")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return keySpec
        }

        /**
         * 创建IV
         */
        @JvmStatic
        fun createIV(offset: String) : IvParameterSpec? {
            var ivSpec: IvParameterSpec? = null
            try {
                // Only strings shorter than 16 characters are rejected. The check counts
                // characters, not the encoded bytes, so a longer string passes here and fails at
                // cipher.init, because CBC needs exactly 16 IV bytes.
                if (offset.isEmpty() || offset.length < 16) {
                    return null
                }
                ivSpec = IvParameterSpec(offset.toByteArray(Charset.forName(ENCODE_FORMAT)))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            return ivSpec
        }

        /**
         * AES128 CBC加密,返回密文的16进制字符串
         */
        @JvmStatic
        fun aes128CBCEncryptHEX(valueHex: String, encodingFormat: String,
                                keyHex: String, ivHex: String): String? {
            // The hex strings are decoded to bytes, so a 32-character keyHex gives a 16-byte
            // AES-128 key. PKCS7 pads n plaintext bytes up to the next multiple of 16: 5 bytes
            // become 16, and 16 bytes become 32.
            var encryptResult: String? = null
            try {
                if (ivHex.isEmpty()) {
                    return null
                }
                if (keyHex.isEmpty()) {
                    return null
                }
                // A wrong-length IV or key makes cipher.init throw; the catch below turns that
                // into a null result.
                val ivSpec = IvParameterSpec(HexUtil.parseHexStr2Byte(ivHex))
                val secretKey = SecretKeySpec(HexUtil.parseHexStr2Byte(keyHex), "AES")
                val cipher = Cipher.getInstance(CIPHER_MODE)
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
                val encryptBytes = cipher.doFinal(HexUtil.parseHexStr2Byte(valueHex))
                encryptResult = HexUtil.formatHexString(encryptBytes)
            } catch (e:Exception) {
                e.printStackTrace()
            }
            return encryptResult
        }

        /**
         * AES128 CBC加密,返回密文的字节数组
         */
        @JvmStatic
        fun aes128CBCEncryptByteArray(value: String, encodingFormat: String,
                                      key: String, initVector: String) : ByteArray? {
            // The key and IV use the caller's charset, but the plaintext is always encoded as
            // UTF-8. A 16-character ASCII key and IV give AES-128.
            var encryptResult: ByteArray? = null
            try {
                if (key.isEmpty()) {
                    return null
                }
                if (initVector.isEmpty()) {
                    return null
                }
                val ivSpec = IvParameterSpec(initVector.toByteArray(Charset.forName(encodingFormat)))
                val secretKey = SecretKeySpec(key.toByteArray(Charset.forName(encodingFormat)), "AES")
                val cipher = Cipher.getInstance(CIPHER_MODE)
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
                encryptResult = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return encryptResult
        }

        /**
         * AES128 CBC解密, 返回原文的16进制字符串
         */
        @JvmStatic
        fun aes128CBCDecryptHEX(cipherText: String, encodingFormat: String,
                                keyHex: String, ivHex: String) : String? {
            // Mirror of aes128CBCEncryptHEX, and the hex ciphertext from that method decrypts
            // here. A wrong key or IV usually makes doFinal throw on the padding check, which
            // yields null.
            try {
                if (keyHex.isEmpty()) {
                    return null
                }
                if (ivHex.isEmpty()) {
                    return null
                }
                val ivSpec = IvParameterSpec(HexUtil.parseHexStr2Byte(ivHex))
                val secretKey = SecretKeySpec(HexUtil.parseHexStr2Byte(keyHex), "AES")
                val cipher = Cipher.getInstance(CIPHER_MODE)
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
                val decryptBytes = cipher.doFinal(HexUtil.parseHexStr2Byte(cipherText))
                // Returns from inside the try. Only the catch path falls through to the final
                // null.
                return HexUtil.encodeHexStr(decryptBytes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * AES128 CBC解密,返回原文的字节数组
         */
        @JvmStatic
        fun aes128CBCDecryptByteArray(cipherText: ByteArray, encodingFormat: String,
                                      key: String, initVector: String) : ByteArray? {
            // Mirror of aes128CBCEncryptByteArray: the key and IV must be the same strings in the
            // same charset. The result is raw plaintext bytes, or null on any failure.
            var encryptResult: ByteArray? = null
            try {
                if (key.isEmpty()) {
                    return null
                }
                if (initVector.isEmpty()) {
                    return null
                }
                val ivSpec = IvParameterSpec(initVector.toByteArray(Charset.forName(encodingFormat)))
                val secretKey = SecretKeySpec(key.toByteArray(Charset.forName(encodingFormat)), "AES")
                val cipher = Cipher.getInstance(CIPHER_MODE)
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
                encryptResult = cipher.doFinal(cipherText)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return encryptResult
        }

    }

}
