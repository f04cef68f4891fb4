/*
 * Builds and splits the hex header of a framed message. getHeader turns each field into a
 * binary-digit string via HexUtil, left-pads most of them to fixed widths, joins them, parses the
 * joined string in base 2 and hands the number back to HexUtil for hex text; the parts are
 * appended as format bits, command hex, frame counters and length, then uppercased. parseHeader
 * does not reverse this arithmetic: it cuts the string at fixed character positions and returns
 * null on short input or any exception.
 */
package com.telbevan.library.utils

import kotlin.jvm.JvmStatic

class HeaderUtils {
    companion object {

        @JvmStatic
        fun getHeader(
            msgId: Int,
            encrypt: Int,
            version: Int,
            cmdHex: String,
            frameSeq: Int,
            frameTotal: Int,
            frameLen: Int
        ): String {
            val stringBuffer = StringBuffer()
            //消息ID
            val msgIdTmp = HexUtil.parseInt2Byte(msgId)
            // Left-pads to four digits: if the helper returns "101", replaceRange swaps indices 1
            // to 4 of "0000" and yields "0101".
            val msgIdHex = "0000".replaceRange(4 - msgIdTmp.length, 4, msgIdTmp).toString()

            //加密类型
            val encryptTmp = HexUtil.parseInt2Byte(encrypt)
            //版本号
            val versionTmp = HexUtil.parseInt2Byte(version)
            val versionHex = "000".replaceRange(3 - versionTmp.length, 3, versionTmp).toString()

            //帧格式头
            val frameFormatHeaderBinaryStr = versionHex + encryptTmp + msgIdHex
            val frameFormatHeaderHex =
                HexUtil.parseInt2HexString(Integer.parseInt(frameFormatHeaderBinaryStr, 2))

            //帧格式
            //当前帧数 长度4
            val frameSeqTmp = HexUtil.parseInt2Byte(frameSeq)
            val frameSeqStr = "0000".replaceRange(4 - frameSeqTmp.length, 4, frameSeqTmp).toString()
            //总帧数 长度4  总帧数需要-1
            val frameTotalSub1 = frameTotal - 1
            val frameTotalTmp = HexUtil.parseInt2Byte(frameTotalSub1)
            val frameTotalStr = "0000".replaceRange(4 - frameTotalTmp.length, 4, frameTotalTmp).toString()
            val frameInfoHeaderHex = HexUtil.parseInt2HexString(
                Integer.parseInt(
                    frameTotalStr + frameSeqStr, 2
                )
            )

            //数据长度
            val frameLenHex = HexUtil.parseInt2HexString(frameLen)
            val result = stringBuffer.append(frameFormatHeaderHex)
                .append(cmdHex)
                .append(frameInfoHeaderHex)
                .append(frameLenHex).toString().uppercase()
            return result
        }


        @JvmStatic
        fun parseHeader(msg: String): Array<String?>? {
            try {
                if (msg.length > 8) {
                    val i7 = HexUtil.parseHexString2Int(msg.substring(7, 8))
                    val str = HexUtil.parseInt2Byte(i7).padStart(4, '0')
                    // The hex digit at index 7, as four binary digits, is split: str2 is its first
                    // bit and str1 the other three, returned in that order.
                    val str1 = str.substring(1)
                    val str2 = str.substring(0, 1)
                    // Field positions: chars 0-1, 2, 3, 4-5 and 6 land in str7, str6, str5, str4
                    // and str3, and everything from index 8 on goes to str8.
                    val str3 = msg.substring(6, 7)
                    val str4 = msg.substring(4, 6)
                    val str5 = msg.substring(3, 4)
                    val str6 = msg.substring(2, 3)
                    val str7 = msg.substring(0, 2)
                    val str8 = msg.substring(8)
                    return arrayOf(str1, str2, str3, str4, str5, str6, str7, str8)
                }
                return null
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
