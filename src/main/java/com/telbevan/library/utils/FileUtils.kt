/*
 * Creates and reads back a 34-character identifier stored in the file IMEI/imei.txt under the
 * app's external files directory. Both writeIMEI and readIMEI first require external storage to be
 * mounted and getExternalFilesDir to return a path. writeIMEI writes only when the file does not
 * yet exist, so a stored value is never overwritten. readIMEI returns the file's whole contents,
 * or an empty string when a check fails or nothing has been written yet.
 */
package com.telbevan.library.utils

import android.content.Context
import android.os.Environment
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * 读写IMEI的值
 */
class FileUtils {

    companion object {

        /**
         * The directory and file names are shared by writing and reading. Renaming either makes
         * previously stored values unreachable.
         */
        const val imeiDirName = "IMEI"

        const val fileName = "imei.txt"

        @JvmStatic
        fun writeIMEI(context: Context): Boolean {
            var result = false
            // When storage is not mounted, the method returns false without touching the file
            // system.
            if (isSdCardExist()) {
                val fileDir: String? = getSdCardPath(context)
                if (fileDir != null && fileDir.isNotEmpty()) {
                    // The result of mkdirs is not checked. A directory that could not be created
                    // surfaces later as an exception from createNewFile, which is caught and
                    // leaves the result false.
                    val path: String = createDirectory(fileDir, imeiDirName)
                    if (path.isNotEmpty()) {
                        val file: File = File(path, fileName)
                        var fileOutputStream: FileOutputStream? = null
                        var toWriteBuffer
                                : BufferedOutputStream? = null
                        try {
                            // An existing file is left untouched and the method returns false, so
                            // repeated calls keep the first value.
                            if (!file.exists()) {
                                val resultCreate = file.createNewFile()
                                if (resultCreate) {
                                    //创建文件成功
                                    fileOutputStream = FileOutputStream(file)
                                    //BufferedOutputStream是处理流，采用缓存的方式
                                    toWriteBuffer = BufferedOutputStream(fileOutputStream)
                                    //写数据
                                    val uuids = UUIDUtils.getUUIDWithNoSplit() + UUIDUtils.getUUIDWithNoSplit()
                                    // Two UUIDUtils values are joined and cut to exactly 34
                                    // characters. The cut throws if the joined string is shorter,
                                    // and that exception lands in the catch below.
                                    val imei = uuids.substring(0, 34)
                                    // The identifier is written as UTF-8 bytes, the Kotlin
                                    // default.
                                    toWriteBuffer.write(imei.toByteArray(), 0, imei.toByteArray().size)
                                    toWriteBuffer.flush()
                                    // Success is reported only after the buffer has been flushed
                                    // to the file.
                                    result = true
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            try {
                                // The buffered stream is closed before the file stream. Closing it
                                // also closes the underlying stream, so the second close has no
                                // further effect.
                                toWriteBuffer?.close()
                                fileOutputStream?.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            return result
        }


        @JvmStatic
        fun readIMEI(context: Context): String {
            // Any failed check leaves this buffer empty, so the caller receives an empty string
            // rather than null.
            var retStr = StringBuffer()
            if (isSdCardExist()) {
                val fileDir: String? = getSdCardPath(context)
                if (fileDir != null && fileDir.isNotEmpty()) {
                    val file: File = File(fileDir, imeiDirName)
                    if (file.exists()) {
                        val imeiFile: File = File(file.absolutePath, fileName)
                        if (imeiFile.exists()) {
                            var fileInputStream: FileInputStream? = null
                            var bufferedInputStream: BufferedInputStream? = null
                            try {
                                fileInputStream = FileInputStream(imeiFile)
                                bufferedInputStream = BufferedInputStream(fileInputStream)
                                //字节数组
                                val bytes: ByteArray = ByteArray(1024)
                                //读取字节数据
                                var length: Int = -1
                                //while循环去进行读取
                                while (bufferedInputStream.read(bytes).also { length = it } != -1) {
                                    retStr.append(String(bytes, 0, length))
                                }
                            } catch (e: Exception) {
                                // On a read error, whatever was appended before the failure is
                                // still returned.
                                e.printStackTrace()
                            } finally {
                                try {
                                    bufferedInputStream?.close()
                                    fileInputStream?.close()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
            return retStr.toString()
        }

        /**
         * 获取SD卡根目录路径
         */
        private fun getSdCardPath(context: Context): String? {
            var path: String? = null
            val exist: Boolean = isSdCardExist()
            if (exist) {
                // getExternalFilesDir can return null, for example when storage is unavailable,
                // and the path then stays null.
                val sdCardPathDir: File? = context.getExternalFilesDir(null)
                path = sdCardPathDir?.getAbsolutePath()
            }
            return path
        }

        /**
         * 判断SD卡是否存在
         */
        private fun isSdCardExist(): Boolean {
            // Only the fully mounted state counts; a read-only mount is treated as absent.
            return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

        /**
         * 创建文件夹
         */
        private fun createDirectory(fileDir: String, fileName: String): String {
            // mkdirs also creates missing parent directories. The absolute path is returned
            // whether or not creation succeeded.
            val dir: File = File(fileDir, fileName)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir.absolutePath
        }
    }
}
