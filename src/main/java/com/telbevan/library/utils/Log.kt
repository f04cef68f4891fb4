package com.telbevan.library.utils

import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.util.ContextInitializer
import ch.qos.logback.core.android.AndroidContextUtil
import org.slf4j.LoggerFactory

class Log {
    companion object {
        fun start() {
            val context =
                LoggerFactory.getILoggerFactory() as LoggerContext
            // The existing logback configuration is cleared first. EXT_FILES_DIR is set before
            // autoConfig so the loaded configuration can refer to it.
            context.reset()
            context.putProperty("EXT_FILES_DIR", AndroidContextUtil().externalFilesDirectoryPath)
            val ci = ContextInitializer(context)
            ci.autoConfig()
        }
    }
}

/**
 * Writes a debug line under the tag through slf4j, so it lands in the run log.
 */
fun logd(tag: String, msg: String) = LoggerFactory.getLogger(tag).debug(msg)

@JvmName("logdWithTag")
fun String.logd(msg: String) = logd(this, msg)
