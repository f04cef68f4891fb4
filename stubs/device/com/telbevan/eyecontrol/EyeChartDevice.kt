// Stand-in for the eye-chart device (a BLE peripheral), for the example and the tests: it plays the
// device on Robolectric's Bluetooth shadows and answers what the app writes. Not the device itself.
package com.telbevan.eyecontrol

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One device with a Bluetooth address, found by a scan, offering service FFE0 with characteristic
 * FFE1 (write and notify). It answers `$DEVICEINFO?#` and `$HTTPIP?#` with notifications of at
 * most 20 bytes and keeps every other command it receives in [received].
 */
class EyeChartDevice private constructor(
    val mac: String, val id: String, val distanceFlag: Int, val owner: String, val url: String
) {
    companion object {
        val SERVICE: UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
        val CHARACTERISTIC: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /** The placed devices by address, AA:BB:CC:DD:EE:FF. */
        val placed = ConcurrentHashMap<String, EyeChartDevice>()

        private val adapter: BluetoothAdapter
            get() = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter

        /** Places a device in range; mac with or without colons; distanceFlag 0 = 2.5 m, 1 = 5 m. */
        @JvmStatic
        fun place(mac: String, id: String, distanceFlag: Int, owner: String, url: String): EyeChartDevice {
            val address = mac.replace(":", "").uppercase().chunked(2).joinToString(":")
            placed[address]?.off()
            return EyeChartDevice(address, id, distanceFlag, owner, url).also { placed[address] = it }
        }

        /** Switches the phone's Bluetooth on or off; off drops every link. */
        @JvmStatic
        fun bluetooth(on: Boolean) {
            shadowOf(adapter).setEnabled(on)
            if (!on) placed.values.forEach { it.drop() }
        }
    }

    /** The commands received other than the info and HTTP address queries (the optotype commands). */
    val received = CopyOnWriteArrayList<String>()
    private val handler = Handler(Looper.getMainLooper())
    private val device = adapter.getRemoteDevice(mac)
    private val gatts = CopyOnWriteArrayList<BluetoothGatt>()
    private val heard = StringBuilder()
    private val advertised: ScanResult
    @Volatile private var on = true

    init {
        val name = "EyeChart"
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
        val record = byteArrayOf(2, 1, 6, (name.length + 1).toByte(), 9) + name.toByteArray()
        advertised = ScanResult(device, ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos())
        shadowOf(adapter.bluetoothLeScanner).addScanResult(advertised)
    }

    /** Switches the device off: no longer found, links dropped (an unexpected disconnect). */
    fun off() {
        on = false
        ReflectionHelpers.getField<MutableSet<ScanResult>>(shadowOf(adapter.bluetoothLeScanner), "scanResults").remove(advertised)
        drop()
    }

    private fun drop() {
        gatts.filter { shadowOf(it).isConnected }.forEach { shadowOf(it).notifyDisconnection(mac) }
        gatts.clear()
    }

    /** A phone's connectGatt: the link comes up, offering FFE0/FFE1; writes reach [hear]. */
    private fun accept(gatt: BluetoothGatt) {
        if (!on) return
        val ch = BluetoothGattCharacteristic(CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE)
        ch.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(ch) })
        shadow.allowCharacteristicNotification(ch)
        val app = shadow.gattCallback
        shadow.gattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(gatt, descriptor, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                hear(gatt, app, characteristic, shadowOf(gatt).latestWrittenBytes)
                app.onCharacteristicWrite(gatt, characteristic, status)
            }
        }
        gatts.add(gatt)
        handler.post { if (on) shadow.notifyConnection(mac) }
    }

    /** Collects written bytes up to '#'; answers the queries as notifications, keeps the rest. */
    @Suppress("DEPRECATION")
    private fun hear(gatt: BluetoothGatt, app: BluetoothGattCallback, ch: BluetoothGattCharacteristic, bytes: ByteArray) {
        heard.append(String(bytes))
        if (!heard.endsWith("#")) return
        val command = heard.toString()
        heard.setLength(0)
        val answer = when (command) {
            "\$DEVICEINFO?#" -> "\$DEVID=$id,DIST=$distanceFlag,OWNER=$owner#"
            "\$HTTPIP?#" -> "\$HTTPIP=$url#"
            else -> {
                received.add(command)
                return
            }
        }
        if (ch.getDescriptor(CLIENT_CONFIG).value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) != true) return
        handler.post {
            if (on) answer.toByteArray().toList().chunked(20).forEach { app.onCharacteristicChanged(gatt, ch, it.toByteArray()) }
        }
    }
}
