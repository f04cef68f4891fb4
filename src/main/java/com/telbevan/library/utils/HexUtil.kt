/*
 * Converts between byte arrays and hexadecimal text, and between numbers and hex or binary
 * strings. The encodeHex and encodeHexStr overloads all end in encodeHex with a 16-entry digit
 * table, and the table sets the letter case. Decoding follows three separate routes. decodeHex is
 * strict and throws on bad input. hexStringToBytes maps characters through a fixed uppercase
 * table. parseHexStr2Byte parses each character with Integer.parseInt. The only shared state is
 * the two constant digit tables.
 */
package com.telbevan.library.utils

import java.math.BigInteger

class HexUtil {

    companion object {
        /**
         * Each table is indexed by a nibble value from 0 to 15.
         */
        private val DIGITS_LOWER = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        )
        private val DIGITS_UPPER = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        )

        @JvmStatic
        fun encodeHex(data: ByteArray): CharArray {
            return encodeHex(data, true)
        }

        @JvmStatic
        fun encodeHex(data: ByteArray, toLowerCase: Boolean): CharArray {
            return encodeHex(data, if (toLowerCase) DIGITS_LOWER else DIGITS_UPPER)
        }

        /**
         * The output is twice the input length, with the high nibble before the low one. The masks
         * strip sign extension, so byte 0xFF (toInt() = -1) gives indexes 15 and 15 and becomes
         * "ff".
         */
        @JvmStatic
        fun encodeHex(data: ByteArray, toDigits: CharArray): CharArray {
            val length = data.size
            val cs = CharArray(length shl 1)
            var j = 0
            var i = 0
            while (i < length) {
                cs[j++] = toDigits[(0xF0 and data[i].toInt()) ushr 4]
                cs[j++] = toDigits[0x0F and data[i].toInt()]
                i++
            }
            return cs
        }

        @JvmStatic
        fun encodeHexStr(data: ByteArray): String {
            return encodeHexStr(data, true)
        }

        @JvmStatic
        fun encodeHexStr(data: ByteArray, toLowerCase: Boolean): String {
            return encodeHexStr(data, if (toLowerCase) DIGITS_LOWER else DIGITS_UPPER)
        }

        @JvmStatic
        fun encodeHexStr(data: ByteArray, toDigits: CharArray): String {
            return String(encodeHex(data, toDigits))
        }


        @JvmStatic
        fun formatHexString(data: ByteArray): String {
            return formatHexString(data, false)
        }

        /**
         * Each byte becomes two lowercase digits, padded with "0" when short. The trim removes the
         * final trailing space, so [0x0A, 0xFF] with spaces gives "0a ff".
         */
        @JvmStatic
        fun formatHexString(data: ByteArray, addSpace: Boolean): String {
            val sb = StringBuilder()
            for (b in data) {
                val hexStr = Integer.toHexString(b.toInt() and 0xFF)
                sb.append(if (hexStr.length == 1) "0$hexStr" else hexStr)
                if (addSpace) sb.append(" ")
            }
            return sb.toString().trim { it <= ' ' }
        }

        /**
         * It throws on an odd length. Each pair becomes high shl 4 or low. The index passed to
         * toDigit is used only in the error text. Character.digit accepts both letter cases.
         */
        @JvmStatic
        fun decodeHex(data: CharArray): ByteArray {
            val len = data.size
            if ((len and 0x01) != 0) {
                throw RuntimeException("Odd number of characters.")
            }
            val out = ByteArray(len shr 1)
            var i = 0
            var j = 0
            while (j < len) {
                var f = toDigit(data[j], j) shl 4
                j++
                f = f or toDigit(data[j], j)
                j++
                out[i] = (f and 0xFF).toByte()
                i++
            }
            return out
        }

        @JvmStatic
        fun toDigit(ch: Char, index: Int): Int {
            val digit = Character.digit(ch, 16)
            if (digit == -1) {
                throw RuntimeException("Illegal hexadecimal character $ch at index $index")
            }
            return digit
        }


        /**
         * Trimming and uppercasing let lowercase input match the uppercase table. Only length/2
         * pairs are read, so "1a2" gives [0x1A] and the last "2" is not read.
         */
        @JvmStatic
        fun hexStringToBytes(hexString: String): ByteArray {
            val hex = hexString.trim { it <= ' ' }.uppercase()
            val len = hex.length / 2
            val src = hex.toCharArray()
            val ret = ByteArray(len)
            for (i in 0 until len) {
                val high = charToByte(src[i * 2]).toInt() shl 4
                val low = charToByte(src[i * 2 + 1]).toInt()
                ret[i] = (high or low).toByte()
            }
            return ret
        }


        private fun charToByte(c: Char): Byte {
            return "0123456789ABCDEF".indexOf(c).toByte()
        }


        /**
         * Formats the single byte at position as two lowercase digits. A position outside data
         * throws ArrayIndexOutOfBoundsException.
         */
        fun extractData(data: ByteArray, position: Int): String {
            return formatHexString(byteArrayOf(data[position]))
        }


        /**
         * Pads to an even number of uppercase digits: 10 gives "0A", 255 gives "FF", and -1 gives
         * "FFFFFFFF" in two's complement.
         */
        @JvmStatic
        fun parseInt2HexString(num: Int): String {
            return Integer.toHexString(num).uppercase().run {
                if (this.length % 2 != 0) {
                    "0$this"
                } else {
                    this
                }
            }
        }

        /**
         * Works like parseInt2HexString, but a negative long yields sixteen digits.
         */
        @JvmStatic
        fun parseLong2HexString(num: Long): String {
            return java.lang.Long.toHexString(num).uppercase().run {
                if (this.length % 2 != 0) {
                    "0$this"
                } else {
                    this
                }
            }
        }


        /**
         * Returns two uppercase digits per byte with no separator, so [0x0A, 0xFF] gives "0AFF".
         */
        @JvmStatic
        fun parseByte2HexStr(buf: ByteArray): String {
            val sb = StringBuffer()
            for (b in buf) {
                var hex: String = Integer.toHexString(b.toInt() and 0xFF)
                if (hex.length == 1) {
                    hex = "0$hex"
                }
                sb.append(hex.uppercase())
            }
            return sb.toString().uppercase()
        }

        /**
         * Each character is parsed alone, so any non-hex character throws NumberFormatException.
         * "FF" gives 16*15+15 = 255, and toByte wraps that to -1.
         */
        @JvmStatic
        fun parseHexStr2Byte(hexStr: String): ByteArray {
            val bytes = ByteArray(hexStr.length / 2)
            val len: Int = hexStr.length / 2
            var i = 0
            while (i < len) {
                val hex: String = hexStr.substring((i * 2), (i * 2) + 1)
                val value: Int = Integer.parseInt(hex, 16)
                val hex1: String = hexStr.substring((i * 2) + 1, (i * 2) + 2)
                val value1: Int = Integer.parseInt(hex1, 16)
                val iTmp = 16 * value + value1
                bytes[i] = iTmp.toByte()
                i++
            }
            return bytes
        }

        /**
         * Reads a base-2 digit string, so "101" gives 5.
         */
        @JvmStatic
        fun parseByte2Int(bytes: String): Int {
            return Integer.parseInt(bytes, 2)
        }

        @JvmStatic
        fun parseInt2Byte(num: Int): String {
            return Integer.toBinaryString(num)
        }

        /**
         * toInt keeps only the low 32 bits of the BigInteger, so "FFFFFFFF" gives -1.
         */
        @JvmStatic
        fun parseHexString2Int(s: String): Int {
            return BigInteger(s, 16).toInt()
        }
    }
}
