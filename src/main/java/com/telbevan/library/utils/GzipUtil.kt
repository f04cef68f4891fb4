/*
 * Compresses and decompresses with GZIP. The string pair works in memory: compress gzips the UTF-8
 * bytes and returns Base64 text, and decompress expects exactly that form back. The file form
 * streams the source through the private helper into a new file beside it. Exceptions inside the
 * string methods' try blocks are printed and turned into null, while the file method lets I/O
 * exceptions reach the caller.
 */
package com.telbevan.library.utils

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.text.Charsets

object GzipUtil {
    const val EXT = ".gz"
    const val BUFFER_SIZE = 1024

    fun compress(data: String): String? {
        try {
            val bos = ByteArrayOutputStream()
            val gzip = GZIPOutputStream(bos)
            gzip.write(data.toByteArray(charset("UTF-8")))
            // Closing the GZIP stream writes its trailer, so it has to happen before bos is read;
            // reading earlier would give an incomplete stream.
            gzip.close()
            val compressed: ByteArray = bos.toByteArray()
            bos.flush()
            bos.close()
            return String(Base64.encode(compressed, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun compress(file: File): File {
        // Output sits next to the input with .gz appended, e.g. a.txt becomes a.txt.gz; an
        // existing file of that name is overwritten.
        val compressed = File(file.path + EXT)
        FileInputStream(file).use { fis ->
            FileOutputStream(compressed).use { fos ->
                compress(fis, fos)
                fos.flush()
            }
        }
        return compressed
    }

    private fun compress(fis: InputStream, fos: OutputStream) {
        GZIPOutputStream(fos).use { gzipOS ->
            val buffer = ByteArray(BUFFER_SIZE)
            var len: Int
            while (fis.read(buffer, 0, BUFFER_SIZE).also { len = it } != -1) {
                gzipOS.write(buffer, 0, len)
            }
            //使用finish方法以来完成GZIP压缩流，而不关闭底层流
            gzipOS.finish()
            gzipOS.flush()
        }
    }

    fun decompress(data: String): String? {
        val str = Base64.decode(data, Base64.DEFAULT)
        try {
            val buf = ByteArrayOutputStream()
            val ins = ByteArrayInputStream(str)
            val gzin = GZIPInputStream(ins)
            val buffer = ByteArray(4096)
            var offset = gzin.read(buffer, 0, 4096)
            // read returns -1 at end of stream, which ends the loop.
            while (offset > 0) {
                buf.write(buffer, 0, offset)
                offset = gzin.read(buffer, 0, 4096)
            }
            gzin.close()
            ins.close()
            buf.close()
            return buf.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
