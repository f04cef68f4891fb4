/*
 * Builds and checks QR contents of the form MAC&PID&check code, where the check code is the first
 * 32 hex characters of the SHA-256 of MAC, PID and secret hashed as hex bytes. The readers split
 * on '&' and accept only exactly three fields. checkQrCodeCorrect regenerates the expected text
 * and compares it without regard to case. No state is kept.
 */
package com.telbevan.library.utils

/**
 * 二维码工具类：用于封装获取二维码内容、校验二维码等
 */
class QrCodeUtils {

    companion object {

        /**
         * 生成二维码内容
         *
         * 生成规则：
         *       （1、拼接：MAC+PID+secret（十六进制字符串），并进行SHA-256加密
         *       （2、取(1)加密结果十六进制字符串的前32个字符作为效验码
         *       （3、拼接：MAC和'&'和PID和'&'和效验码，并转为大写
         *
         * @param mac Mac地址（十六进制字符串）
         * @param pid PID（十六进制字符串）
         * @param secret 密钥（十六进制字符串）
         * @return MAC&PID&效验码（大写），任一参数为空时返回null
         */

        @JvmStatic
        fun getQrCodeMsg(mac: String, pid: String, secret: String): String? {

            // Empty inputs are rejected one at a time, and any empty field makes the result null.
            if (mac.isEmpty()) {
                return null
            }

            if (pid.isEmpty()) {
                return null
            }

            if (secret.isEmpty()) {
                return null
            }

            // The three hex strings are joined without separators before hashing; for example
            // "AABB", "01" and "FF" hash the bytes AA BB 01 FF. The first 32 hex characters are
            // the first 16 of the digest's 32 bytes, and the final upper-casing also applies to
            // MAC and PID.
            return StringBuilder()
                .append(mac)
                .append('&')
                .append(pid)
                .append('&')
                .append(SHA256Utils.getSha256HexEncrypt(mac + pid + secret, true)?.substring(0, 32))
                .toString()
                .toUpperCase()
        }


        /**
         * 获取二维码中MAC
         *
         * @param qrCode 二维码中的内容
         * @return MAC（字符串）
         */

        @JvmStatic
        fun getMac(qrCode: String): String? {
            // A string with more or fewer than two '&' separators yields a field count other than
            // 3 and returns null. Fields are not checked for emptiness, so "&&" gives three empty
            // fields.
            val qrCodeArray = qrCode.split("&").toTypedArray()
            if (qrCodeArray.size != 3) {
                return null
            }

            // The field is upper-cased so it matches the upper-case text that getQrCodeMsg
            // produces.
            return qrCodeArray[0].toUpperCase()
        }


        /**
         * 获取二维码中PID
         *
         * @param qrCode 二维码中的内容
         * @return PID（字符串）
         */

        @JvmStatic
        fun getPID(qrCode: String): String? {
            val qrCodeArray = qrCode.split("&").toTypedArray()
            if (qrCodeArray.size != 3) {
                return null
            }

            return qrCodeArray[1].toUpperCase()
        }


        /**
         * 获取二维码中效验码
         *
         * @param qrCode 二维码中的内容
         * @return 效验码（字符串）
         */

        @JvmStatic
        fun getCheckCode(qrCode: String): String? {
            val qrCodeArray = qrCode.split("&").toTypedArray()
            if (qrCodeArray.size != 3) {
                return null
            }

            return qrCodeArray[2].toUpperCase()
        }


        /**
         * 解析二维码中的：MAC、PID、效验码
         *
         * @param qrCode 二维码中的内容
         * @return 数组，数组下标为0表示MAC、数组下标为1表示PID、数组下标为2表示效验码
         */

        @JvmStatic
        fun parseQrCode(qrCode: String): Array<String>? {
            // Unlike getMac, getPID and getCheckCode, this returns the split fields without
            // upper-casing them.
            val qrCodeArray = qrCode.split("&").toTypedArray()
            if (qrCodeArray.size != 3) {
                return null
            }

            return qrCodeArray
        }


        /**
         * 校验二维码内容是否正确（忽略大小写）
         *
         * @param mac Mac地址（十六进制字符串）
         * @param pid PID（十六进制字符串）
         * @param secret 密钥（十六进制字符串）
         * @param qrCode 二维码中的内容
         * @return true表示校验二维码正确、false表示校验二维码错误
         */

        @JvmStatic
        fun checkQrCodeCorrect(mac: String, pid: String, secret: String, qrCode: String): Boolean {
            // If getQrCodeMsg returns null because an input is empty, comparing the non-null
            // qrCode with null gives false.
            return qrCode.equals(getQrCodeMsg(mac, pid, secret), true)
        }

    }
}
