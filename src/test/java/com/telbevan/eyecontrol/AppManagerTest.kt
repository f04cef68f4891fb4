/*
 * Tests the RNIotAppManager module through JsContext the way JavaScript would call it: app and
 * phone facts, an IMEI that persists, the GPS check, and the run log with its gzip export. Each
 * call waits for its promise and checks either the resolved value or the rejection code.
 */
package com.telbevan.eyecontrol

import android.location.LocationManager
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.io.File
import java.util.UUID
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppManagerTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own JsContext and modules.
     */
    private val app = startApp()
    private val js = JsContext(app)

    private fun call(method: String, vararg args: Any?) = js.call("RNIotAppManager", method, *args).await()

    @Test
    fun reportsAppAndPhoneFacts() {
        assertEquals("1.0", call("getVersion").value)
        assertEquals(Build.MODEL, call("getSystemModel").value)
        assertEquals(Build.BRAND, call("getDeviceBrand").value)
        assertEquals("198.18.0.1", call("getCurrentNetIp").value)
        // Removing the app's own package makes the version lookup fail, which rejects with code 1.
        shadowOf(app.packageManager).removePackage(app.packageName)
        assertEquals("1", call("getVersion").code)
    }

    @Test
    fun imeiIsWrittenOnceAndReadBack() {
        val imei = call("getIMEI").value as String
        assertEquals(34, imei.length)
        // A second JsContext builds new module instances, so an equal value shows the IMEI was
        // stored and read back, not generated again.
        assertEquals(imei, JsContext(app).call("RNIotAppManager", "getIMEI").await().value)
    }

    @Test
    fun gpsOffRejects() {
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals("true", call("getGpsIsOpen").value)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals("1", call("getGpsIsOpen").code)
    }

    @Test
    fun writeLogLandsInTheRunLogWhichCompresses() {
        val text = UUID.randomUUID().toString()
        call("writeLog", "EyeTest", text)
        val logs = File(call("getRunLogFilePath").value as String)
        // The random UUID picks out exactly one log file among earlier writes, and single fails if
        // none or several contain it.
        val log = logs.listFiles()!!.single { it.readText().contains(text) }
        assertTrue(log.readText().contains("EyeTest: $text"))

        val gz = call("gzipCompressFile", log.path).value as String
        assertEquals(log.absolutePath + ".gz", gz)
        assertEquals(log.readText(), GZIPInputStream(File(gz).inputStream()).reader().readText())
    }
}
