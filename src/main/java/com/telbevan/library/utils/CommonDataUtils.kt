/*
 * Builds and checks the general-data packet described in the class comment. getCommonData joins
 * the header fields, each widened to four characters, with the raw parameters, and uppercases the
 * whole string. parseCommonData decrypts a payload through AESUtils and treats the last eight
 * characters as the CRC. It recomputes the CRC over the rest with CRC32Utils.crc32 in hex mode and
 * hands back the body only when the two CRCs match.
 */
package com.telbevan.library.utils

import android.util.Log

/**
 * 通用数据解析
 *
 * 通用数据的报文依次为：
 *
 * 字段       |       解释
 * -------------------------
 * Command Group         | 命令组
 * Command Operator      | 命令操作符
 * Class Identifier      | 类型标示符
 * Transaction ID        | 交易标示符
 * Parameter Length      | 可变参数的长度
 * Parameters            | 可变参数：用16进制的字符串表示
 * CRC32                 | 报文中CRC校验码（最后8个字符）
 *
 */
class CommonDataUtils {
    companion object {

        private val TAG: String = CommonDataUtils::class.java.simpleName

        /**
         * 组包通用数据
         */
        @JvmStatic
        fun getCommonData(
            cmd_group: String,
            cmd_op: String,
            class_id: String,
            transaction_id: Int,
            parameter_length: Int,
            parameters: String
        ): String {

            val sb = StringBuffer()
            sb.append(cmd_group)
                    .append(if (cmd_op.length < 4) {
                        // An operator shorter than four characters is left-padded with zeros, so
                        // "12" becomes "0012".
                        cmd_op.padStart(4, '0')
                    } else {
                        if (cmd_op.length == 4 && cmd_op.startsWith("00")) {
                            // A four-character operator beginning with "00" has those zeros moved
                            // to the end, so "0012" becomes "1200". Longer values pass through
                            // unchanged.
                            cmd_op.substring(2) + "00"
                        } else {
                            cmd_op
                        }
                    })
                    .append(if (class_id.length < 4) class_id.padStart(4, '0') else class_id)
                    .append(
                        if (HexUtil.parseInt2HexString(transaction_id).length < 4) HexUtil.parseInt2HexString(transaction_id).padStart(4, '0') else HexUtil.parseInt2HexString(
                            transaction_id
                        )
                    )
                    .append(
                        if (HexUtil.parseInt2HexString(parameter_length).length < 4) HexUtil.parseInt2HexString(parameter_length).padStart(4, '0') else HexUtil.parseInt2HexString(
                            parameter_length
                        )
                    )
                    .append(parameters)
            // Uppercasing covers every field, including the parameters passed in.
            return sb.toString().toUpperCase()
        }

        /**
         * 解析通用数据
         */
        @JvmStatic
        fun parseCommonData(
            playLoad: String,
            encodingFormat: String,
            sessionKey: String,
            iv: String
        ): String? {
            // Any empty argument returns null before decryption is attempted.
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
            val text = AESUtils.aes128CBCDecryptHEX(playLoad, encodingFormat, sessionKey, iv)
            Log.e(TAG, "通用数据和CRC的长度：" + text?.length)
            val body = if (text != null) {
                // The body is everything except the final eight characters, which hold the CRC
                // carried in the packet.
                text.substring(0, text.length - 8)
            } else null
            if (body != null) {
                val crcValue = if (text != null) {
                    text.substring(text.length - 8)
                } else null
                // The body is hashed as hex text, so it is turned into bytes rather than
                // checksummed as characters.
                val crc = CRC32Utils.crc32(
                    body, true
                )
                Log.e(TAG, "通用数据的CRC计算：" + crc)
                var result: String? = null
                // The comparison ignores case. A null CRC from a failed calculation never matches,
                // so the result stays null.
                if (crcValue.equals(crc, true)) {
                    Log.e(TAG, "通用数据的CRC校验通过")
                    result = body
                } else {
                    Log.e(TAG, "CRC计算：${crc}" + "与报文中的CRC值不匹配：${crcValue}")
                }
                return result
            }
            return null
        }
    }
}
