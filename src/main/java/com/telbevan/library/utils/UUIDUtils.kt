/*
 * Produces uppercase UUID strings: random ones with or without hyphens, and a name-based one that
 * is always the same for the same input.
 */
package com.telbevan.library.utils

import java.util.UUID

/**
 * uuid生成类
 */
class UUIDUtils {

    companion object{

        /**
         * 获取UUID
         */
        @JvmStatic
        fun getUUID(): String {
            val uuid = UUID.randomUUID().toString()
            return uuid.uppercase()
        }

        /**
         * 获取无分隔符的UUID
         */
        @JvmStatic
        fun getUUIDWithNoSplit(): String{
            return UUID.randomUUID().toString().replace("-", "").uppercase()
        }

        /**
         * 传入指定字符，生成UUID
         * @param name
         */
        @JvmStatic
        fun getUUID(name: String): String{
            // The name's UTF-8 bytes are hashed into a version 3 UUID, so equal names always give
            // the same 32-character value.
            return UUID.nameUUIDFromBytes(name.toByteArray()).toString().replace("-", "").uppercase()
        }
    }
}
