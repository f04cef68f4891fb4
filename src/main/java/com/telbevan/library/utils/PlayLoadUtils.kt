/*
 * Builds the encrypted payloads for a numbered set of device commands and hands received payloads
 * to the matching parser. Most builders take a hex body, compute a CRC32 over it, append that CRC,
 * and encrypt the result with AES-128-CBC through AESUtils. The key is the caller's k1 or
 * sessionKey argument, and every call uses the same fixed IV and UTF-8 encoding. The parsers pass
 * the received hex to BindUtils or CommonDataUtils with that same key, encoding and IV, so both
 * sides must agree on the key for each command. No state is kept between calls; Cmd30 and Cmd33
 * are returned without CRC or encryption.
 */
package com.telbevan.library.utils

import android.util.Log

/**
 * PlayLoad工具类：用于封装获取Cmd30、Cmd31、Cmd32、Cmd33、Cmd34、Cmd35、Cmd36、Cmd37、Cmd38、Cmd39、Cmd3B、CmdAB、CmdAC指令对应的字段PlayLoad和解析对应指令数据等
 */
class PlayLoadUtils {
    companion object {

        /**
         * 编码格式
         */
        private const val ENCODE_FORMAT = "UTF-8"

        /**
         * AES-128-CBC加密使用的向量（十六进制字符串）
         */
        private const val IV = "3132336171776564232a242128346a75"

        /**
         * 日志标签
         */
        private val TAG = PlayLoadUtils::class.java.simpleName

        /**
         * 根据密钥，获取Cmd30指令的PlayLoad值
         *
         * @param secret 密钥（十六进制字符串）
         * @return Cmd30指令的PlayLoad值（十六进制字符串），R1或R1的签名为空时返回null
         */
        @JvmStatic
        fun getCmd30PlayLoad(secret: String): String? {
            // BindUtils returns a two-element array built from the secret; index 0 is read as R1
            // and index 1 as its signature.
            val r1AndR1Sign = BindUtils.getR1AndR1Sign(secret)
            val r1 = r1AndR1Sign[0]
            val r1Sign = r1AndR1Sign[1]

            // An empty R1 or an empty signature makes the method return null rather than send a
            // payload with a missing part.
            if (r1 != null && r1.isEmpty()) {
                return null
            }
            if (r1Sign != null && r1Sign.isEmpty()) {
                return null
            }

            Log.e(TAG, "Cmd30:R1的值：$r1,R1的签名$r1Sign,playLoad的值：$r1$r1Sign")

            // The payload is R1 followed directly by its signature, with no CRC and no encryption.
            return r1 + r1Sign
        }


        /**
         * 解析Cmd31指令的PlayLoad值
         *
         * @param playLoad Cmd31指令的PlayLoad值（十六进制字符串）
         * @return 数组，数组中存储R2和R2签名的值：R2的值数组下标为0，R2的签名数组下标为1
         */
        @JvmStatic
        fun parseCmd31PlayLoad(playLoad: String): Array<String>? {
            // Nothing is decrypted here, unlike the Cmd35 and Cmd38 parsers; the received hex is
            // handed to BindUtils as it is.
            return BindUtils.getR2AndR2Sign(playLoad)
        }


        /**
         * 根据密钥K1，获取Cmd32指令的PlayLoad值
         *
         * @param k1 密钥K1（十六进制字符串）
         * @return Cmd32指令的PlayLoad值（十六进制字符串）
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun getCmd32PlayLoad(k1: String): String? {
            // The body is the single byte "00", so the plaintext becomes "00" followed by the CRC
            // of that body.
            val crc32 = CRC32Utils.crc32("00", true)

            Log.e(TAG, "Cmd32:crc的值：$crc32")

            // If no CRC can be produced, encryption is skipped and the caller gets null.
            if (crc32 != null) {
                // This is encrypted under k1 with the shared IV, so the device must use the same
                // K1 and IV to decrypt it.
                val psdPlayLoad = AESUtils.aes128CBCEncryptHEX(
                    "00" + crc32, ENCODE_FORMAT,
                    k1, IV
                )

                Log.e(TAG, "Cmd32:psdPlayLoad的值：$psdPlayLoad")

                return psdPlayLoad
            }

            return null
        }


        /**
         * 根据密钥K1，获取Cmd34指令的PlayLoad值
         *
         * @param k1 密钥K1（十六进制字符串）
         * @return Cmd34指令的PlayLoad值（十六进制字符串）
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun getCmd34PlayLoad(k1: String): String? {
            // This passes AESUtils exactly the same arguments as getCmd32PlayLoad for the same k1;
            // only the log tag differs.
            val crc32 = CRC32Utils.crc32("00", true)
            if (crc32 != null) {
                val psdPlayLoad = AESUtils.aes128CBCEncryptHEX(
                    "00" + crc32, ENCODE_FORMAT,
                    k1, IV
                )

                Log.e(TAG, "Cmd34:psdPlayLoad的值：$psdPlayLoad")

                return psdPlayLoad
            }

            return null
        }

        /**
         * 解析Cmd35指令的PlayLoad值
         *
         * @param playLoad Cmd35指令的PlayLoad值（十六进制字符串）
         * @param k1 密钥K1（十六进制字符串）
         * @return R3的值
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun parseCmd35PlayLoad(playLoad: String, k1: String): String? {
            // The reply is decrypted with the same k1, IV and encoding used to build Cmd32 and
            // Cmd34, so a reply made under a different key cannot be read.
            return BindUtils.getR3Value(playLoad, ENCODE_FORMAT, k1, IV)
        }


        /**
         * 根据会话密钥，获取Cmd36指令的PlayLoad值
         *
         * @param sessionKey 会话密钥（十六进制字符串）
         * @return Cmd36指令的PlayLoad值（十六进制字符串）
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun getCmd36PlayLoad(sessionKey: String): String? {
            // The plaintext matches Cmd32, "00" plus its CRC, but it is encrypted with the session
            // key instead of k1.
            val crc32 = CRC32Utils.crc32("00", true)
            if (crc32 != null) {
                val psdPlayLoad = AESUtils.aes128CBCEncryptHEX(
                    "00" + crc32, ENCODE_FORMAT,
                    sessionKey, IV
                )

                Log.e(TAG, "Cmd36:psdPlayLoad的值：$psdPlayLoad")

                return psdPlayLoad
            }
            return null
        }


        /**
         * 根据会话密钥，获取系统时间Cmd37指令的PlayLoad值
         *
         * @param timeStamp 当前时间戳毫秒值
         * @param sessionKey 会话密钥（十六进制字符串）
         * @return Cmd37指令的PlayLoad值（十六进制字符串）
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun getCmd37PlayLoad(timeStamp: String, sessionKey: String): String? {

            Log.e(TAG, "Cmd37:当前时间戳毫秒值：$timeStamp")

            // 每个字符前补"0"，组成十六进制时间戳
            val buffer = StringBuffer()
            // Each character gets a leading "0", so every decimal digit becomes one hex byte; for
            // example "1700" becomes "01070000", and a 13-digit millisecond stamp becomes 26 hex
            // characters. A character that is not a digit would produce text that is not hex.
            for (i in 0.until(timeStamp.length)) {
                buffer.append("0" + timeStamp.get(i))
            }

            // Digits are unchanged by upper-casing, so this only matters if the input contains
            // letters.
            val hexTimeStamp = buffer.toString().toUpperCase()

            Log.e(TAG, "Cmd37:hex时间戳：$hexTimeStamp")

            // The CRC covers the expanded hex timestamp and is appended after it before
            // encryption.
            val crc32 = CRC32Utils.crc32(hexTimeStamp, true)
            if (crc32 != null) {
                val playLoad = AESUtils.aes128CBCEncryptHEX(
                    hexTimeStamp + crc32, ENCODE_FORMAT,
                    sessionKey, IV
                )

                Log.e(TAG, "Cmd37:psdPlayLoad的值：$playLoad")

                return playLoad
            }

            return null
        }

        /**
         * 根据返回的PlayLoad和会话密钥，解析Cmd38指令的在线标识及签名
         *
         * @param playLoad Cmd38指令的PlayLoad值
         * @param sessionKey 会话密钥（十六进制字符串）
         * @return 数组，数组中存储在线标识及签名
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun parseCmd38PlayLoad(playLoad: String, sessionKey: String): Array<String>? {
            // The Cmd38 reply is decrypted with the session key and the shared IV; the returned
            // array holds the online flag and its signature, as BindUtils splits them.
            return BindUtils.getOnLineFlagAndSing(playLoad, ENCODE_FORMAT, sessionKey, IV)
        }



        /**
         * 根据会话密钥，获取在线状态Cmd39指令的PlayLoad值
         *
         * @param onlineStatus 在线状态
         * @param sessionKey 会话密钥（十六进制字符串）
         * @return Cmd39指令的PlayLoad值（十六进制字符串）
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun getCmd39PlayLoad(onlineStatus: String, sessionKey: String): String? {
            // onlineStatus is used directly as the hex body, so the caller must pass it already
            // hex-encoded, for example "01".
            val crc32 = CRC32Utils.crc32(onlineStatus, true)
            Log.e(TAG, "Cmd39:crc的值：$crc32")

            // This log runs before the null check, so it can print a payload whose CRC part reads
            // "null".
            Log.e(TAG, "Cmd39:PlayLoad的值：$onlineStatus$crc32")

            if (crc32 != null) {
                val psdPlayLoad = AESUtils.aes128CBCEncryptHEX(
                    onlineStatus + crc32, ENCODE_FORMAT,
                    sessionKey, IV
                )

                Log.e(TAG, "Cmd39:psdPlayLoad的值：$psdPlayLoad")

                return psdPlayLoad
            }

            return null
        }


        /**
         * 根据会话密钥，获取Cmd3B指令的PlayLoad值
         *
         * @param sessionKey 会话密钥（十六进制字符串）
         * @return Cmd3B指令的PlayLoad值（十六进制字符串）
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun getCmd3BPlayLoad(sessionKey: String): String? {
            // The plaintext is the same as for Cmd36, "00" plus its CRC, under the session key.
            val crc32 = CRC32Utils.crc32("00", true)

            Log.e(TAG, "Cmd3B:crc的值：$crc32")

            Log.e(TAG, "Cmd3B:PlayLoad的值：00$crc32")
            if (crc32 != null) {
                val psdPlayLoad = AESUtils.aes128CBCEncryptHEX(
                    "00" + crc32,
                    ENCODE_FORMAT, sessionKey, IV
                )

                Log.e(TAG, "Cmd3B:psdPlayLoad的值：$psdPlayLoad")

                return psdPlayLoad
            }

            return null
        }


        /**
         * 根据会话密钥，获取CmdAB指令的PlayLoad值
         *
         * @param cmdGroup 命令组
         * @param cmdOp 命令标识
         * @param classId classId
         * @param transactionId transactionId
         * @param parameterLength 参数的字节长度
         * @param parameters 参数的字符串
         * @param sessionKey 会话密钥（十六进制字符串）
         * @return CmdAB指令的PlayLoad值（十六进制字符串）
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun getCmdABPlayLoad(cmdGroup:String,cmdOp:String,classId:String, transactionId:Int,parameterLength:Int,parameters:String, sessionKey: String): String? {
            // CommonDataUtils joins group, op, classId, transaction id, length and parameters into
            // one hex body; if it returns null, no payload is built.
            val commonData = CommonDataUtils.getCommonData(cmdGroup, cmdOp, classId, transactionId, parameterLength, parameters)
            if (commonData != null) {
                // The CRC is computed over the whole assembled body and appended to it, so any
                // change to one field changes the checksum.
                val crc32 = CRC32Utils.crc32(commonData, true)
                Log.e(TAG, "CmdAB:crc的值：$crc32")

                Log.e(TAG, "CmdAB:PlayLoad的值：$commonData$crc32")
                if (crc32 != null) {
                    val psdPlayLoad = AESUtils.aes128CBCEncryptHEX(
                        commonData + crc32, ENCODE_FORMAT,
                            sessionKey, IV
                    )

                    Log.e(TAG, "CmdAB:psdPlayLoad的值：$psdPlayLoad")

                    return psdPlayLoad
                }
            }

            return null
        }


        /**
         * 根据会话密钥，获取CmdAC指令的PlayLoad值
         *
         * @param cmdGroup 命令组
         * @param cmdOp 命令标识
         * @param classId classId
         * @param transactionId transactionId
         * @param parameterLength 参数的字节长度
         * @param parameters 参数的字符串
         * @param sessionKey 会话密钥（十六进制字符串）
         * @return CmdAC指令的PlayLoad值（十六进制字符串）
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun getCmdACPlayLoad(cmdGroup:String,cmdOp:String,classId:String, transactionId:Int,parameterLength:Int,parameters:String, sessionKey: String): String? {

            // This builds the body, CRC and encryption exactly as getCmdABPlayLoad does; only the
            // log tag differs.
            val commonData = CommonDataUtils.getCommonData(cmdGroup, cmdOp, classId, transactionId, parameterLength, parameters)

            if (commonData != null) {
                val crc32 = CRC32Utils.crc32(commonData, true)
                Log.e(TAG, "CmdAC:crc的值：$crc32")

                Log.e(TAG, "CmdAC:PlayLoad的值：$commonData$crc32")
                if (crc32 != null) {
                    val psdPlayLoad = AESUtils.aes128CBCEncryptHEX(
                        commonData + crc32, ENCODE_FORMAT,
                        sessionKey, IV
                    )

                    Log.e(TAG, "CmdAC:psdPlayLoad的值：$psdPlayLoad")

                    return psdPlayLoad
                }
            }

            return null
        }


        /**
         * 根据会话密钥，解析数据
         *
         * @param playLoad PlayLoad值
         * @param sessionKey 会话密钥（十六进制字符串）
         * @return PlayLoad内容值（字符串）
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun parseCommonPlayLoad(playLoad: String, sessionKey: String): String? {
            // This is the counterpart for replies to the AB and AC commands: CommonDataUtils
            // decrypts with the session key and shared IV and returns the content string.
            return CommonDataUtils.parseCommonData(playLoad, ENCODE_FORMAT, sessionKey, IV)
        }


        /**
         * 获取Cmd33指令的PlayLoad值
         *
         * @param errorCode 错误码（十六进制字符串）
         * @return Cmd33指令的PlayLoad值（十六进制字符串）
         */
        @JvmStatic
        fun getCmd33PlayLoad(errorCode: String): String {
            // The error code is returned unchanged, with no CRC and no encryption.
            return errorCode
        }


    }
}
