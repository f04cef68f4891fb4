/*
 * Exercises RNIotDevicesManager's BLE calls against EyeChartDevice devices placed under a MAC:
 * scan and connect, the optotype command built from eyesight and distance, error codes, and
 * disconnects started by either side. Each test builds a fresh JsContext and switches Bluetooth on
 * first.
 */
package com.telbevan.eyecontrol

import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** RNIotDevicesManager's BLE jobs against the eye-chart device stand-in; each test uses its own MAC. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BleTest {
    private val url = "http://198.18.0.2:8080/visualchart"
    private lateinit var js: JsContext

    @Before
    fun start() {
        js = JsContext(startApp())
        EyeChartDevice.bluetooth(true)
    }

    /** Places a device, has JS scan and connect to it, and waits for its info and HTTP address. */
    private fun connect(mac: String, distanceFlag: Int): EyeChartDevice {
        val device = EyeChartDevice.place(mac, "EC$distanceFlag", distanceFlag, "clinic", url)
        js.call("RNIotDevicesManager", "scanAndConnectBleDevice", mac)
        // Connecting is asynchronous, so the looper runs for up to 20 s until a
        // BleNotifyDeviceInfo for this MAC carries httpIp; the assertion fails on timeout.
        assertTrue(idleUntil(20_000) { js.events("BleNotifyDeviceInfo").any { mac == it["mac"] && "httpIp" in it["info"] as String } })
        return device
    }

    private fun send(mac: String, eyesight: String) = js.call("RNIotDevicesManager", "sendBLEMessage", mac,
        JavaOnlyMap.of("type", "OPTO_TYPE", "direction", "2", "eyesight", eyesight)).await()

    /** The singletons outlive a test, and with them other tests' devices: events are told apart by mac. */
    private fun disconnected(mac: String) = js.events("BleDisConnectedEvent").filter { it["mac"] == mac }

    @Test
    fun scanAndConnectReportsTheDevice() {
        connect("a4c138000001", 1)
        // distinct keeps first-seen order, so this checks the order in which each event kind first
        // appears, not how often.
        assertEquals(listOf("BleScanEvent", "BleConnectEvent", "BleOpenNotifyEvent", "BleNotifyDeviceInfo"), js.events.map { it.first }.distinct())
        assertEquals("""{"deviceId":"EC1","distance":5.0,"comsuer":"clinic","httpIp":"$url"}""", js.events("BleNotifyDeviceInfo").last()["info"])
    }

    @Test
    fun optotypeCommandFollowsDistanceEyesightAndDirection() {
        // eyesight 4.8 is line 8: 5 icons at 5 m, 7 at 2.5 m
        for ((mac, flag, count) in listOf(Triple("a4c138000002", 1, 5), Triple("a4c138000003", 0, 7))) {
            val device = connect(mac, flag)
            assertEquals("""{"mac":"$mac","type":"OPTO_TYPE"}""", send(mac, "4.8").value)
            val command = device.received.single()
            // For flag 1 and count 5 the pattern is $D508050, a digit below 5, five directions 0
            // to 3, then #, e.g. $D508050301220#. Flag 0 gives $D008070, an index below 7 and
            // seven directions.
            val match = Regex("\\\$D${flag * 5}080${count}0(\\d)([0-3]{$count})#").matchEntire(command)
            assertTrue(command, match != null && match.groupValues[1].toInt() < count)
            // The direction at the captured index must be 2, the direction sent; in the example
            // above, index 3 of 01220 is 2.
            assertEquals(command, '2', match!!.groupValues[2][match.groupValues[1].toInt()])
        }
    }

    @Test
    fun errorsRejectWithTheirKeys() {
        val mac = "a4c138000004"
        val device = connect(mac, 1)
        assertEquals("DEVICE_ORDER_PARAM_ERROR", send(mac, "3.9").code)
        assertEquals("DEVICE_SCAN_ERROR", send("a4c1380000ff", "4.8").code)
        connect("a4c138000014", 2) // a distance the app doesn't know
        assertEquals("DEVICE_ORDER_ERROR", send("a4c138000014", "4.8").code)
        // The device switching itself off must be reported with isNeedReConnect true, unlike the
        // app's own disconnect in disconnectByTheApp.
        device.off()
        assertTrue(idleUntil { disconnected(mac).isNotEmpty() })
        assertEquals(mapOf("mac" to mac, "isNeedReConnect" to true), disconnected(mac).single())
        EyeChartDevice.bluetooth(false)
        assertEquals("BLE_NOT_OPEN_ERROR", js.call("RNIotDevicesManager", "scanAndConnectBleDevice", mac).await().code)
    }

    @Test
    fun disconnectByTheApp() {
        val mac = "a4c138000005"
        val other = "a4c138000006"
        connect(mac, 0)
        connect(other, 1)
        assertEquals("true", js.call("RNIotDevicesManager", "isDeviceConnect", mac).value)
        // Not awaited, because the outcome is read from BleDisConnectedEvent, whose
        // isNeedReConnect is false when the app ends the link.
        js.call("RNIotDevicesManager", "disConnectDevice", mac)
        assertTrue(idleUntil { disconnected(mac).isNotEmpty() })
        assertEquals(mapOf("mac" to mac, "isNeedReConnect" to false), disconnected(mac).single())
        assertEquals("-1", js.call("RNIotDevicesManager", "isDeviceConnect", mac).code)
        // the other device stays connected
        idleUntil(500) { false }
        assertEquals(emptyList<Any>(), disconnected(other))
        assertEquals("true", js.call("RNIotDevicesManager", "isDeviceConnect", other).value)
    }
}
