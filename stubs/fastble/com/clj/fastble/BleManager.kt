// Stand-in for FastBle (com.clj.fastble), written from its callers in this repo (JXEyeControlBleManager, DeviceConfig).
package com.clj.fastble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Scans, connects, enables notifications and writes over Android's Bluetooth LE API. Scans run on
 * the main thread; GATT results are handled on the thread the stack delivers them on. Time-outs
 * and reconnect gaps are posted to the main looper.
 */
class BleManager private constructor() {
    companion object {
        private val instance = BleManager()
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val PACKET = 20

        @JvmStatic
        fun getInstance() = instance
    }

    /** One device's link: the current connect attempt, its GATT and what is pending on it. */
    private class Link(val device: BleDevice, val callback: BleGattCallback, var triesLeft: Int) {
        var attempt: BluetoothGattCallback? = null
        var gatt: BluetoothGatt? = null
        var connected = false
        var active = false
        var timeout = Runnable {}
        val notifying = ConcurrentHashMap<UUID, BleNotifyCallback>()
        var pendingNotify: Pair<UUID, BleNotifyCallback>? = null
        var writing: Write? = null
    }

    private class Write(val gatt: BluetoothGatt, val ch: BluetoothGattCharacteristic, val packets: List<ByteArray>, val callback: BleWriteCallback) {
        var sent = 0
        var timeout = Runnable {}
    }

    private var context: Context? = null
    private var adapter: BluetoothAdapter? = null
    private var handler = Handler(Looper.getMainLooper())
    private var log = false
    private var reConnectCount = 0
    private var reConnectGap = 5000L
    private var connectOverTime = 10000L
    private var operateTimeout = 5000L
    private var rule = BleScanRuleConfig.Builder().build()
    private var stopScan: (() -> Unit)? = null
    private val scanTimeout = Runnable { cancelScan() }
    private val links = ConcurrentHashMap<String, Link>()

    fun init(application: Application) {
        context = application
        adapter = (application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        handler = Handler(Looper.getMainLooper())
    }

    fun enableLog(enable: Boolean) = apply { log = enable }
    fun setReConnectCount(count: Int, intervalMillis: Long) = apply { reConnectCount = count; reConnectGap = intervalMillis }
    fun setConnectOverTime(timeMillis: Long) = apply { connectOverTime = timeMillis }
    fun setOperateTimeout(timeMillis: Int) = apply { operateTimeout = timeMillis.toLong() }
    val isBlueEnable: Boolean get() = adapter?.isEnabled == true

    fun initScanRule(config: BleScanRuleConfig) {
        rule = config
    }

    var scanSate = BleScanState.STATE_IDLE
        private set

    /** Scans for the rule's MAC until the rule's time-out or cancelScan(). */
    fun scan(callback: BleScanCallback) {
        handler.post {
            val scanner = if (isBlueEnable) adapter?.bluetoothLeScanner else null
            if (scanner == null || scanSate == BleScanState.STATE_SCANNING) {
                callback.onScanStarted(false)
                return@post
            }
            val found = mutableListOf<BleDevice>()
            val le = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    if (scanSate != BleScanState.STATE_SCANNING || found.any { it.mac == result.device.address }) return
                    val device = BleDevice(result.device)
                    found.add(device)
                    callback.onScanning(device)
                }
            }
            scanSate = BleScanState.STATE_SCANNING
            stopScan = {
                scanner.stopScan(le)
                callback.onScanFinished(found)
            }
            callback.onScanStarted(true)
            handler.postDelayed(scanTimeout, rule.scanTimeOut)
            val filters = rule.deviceMac?.let { listOf(ScanFilter.Builder().setDeviceAddress(it).build()) }
            scanner.startScan(filters, ScanSettings.Builder().build(), le)
        }
    }

    fun cancelScan() {
        handler.removeCallbacks(scanTimeout)
        val stop = stopScan ?: return
        stopScan = null
        scanSate = BleScanState.STATE_IDLE
        stop()
    }

    fun connect(mac: String?, callback: BleGattCallback): BluetoothGatt? {
        val link = Link(BleDevice(adapter!!.getRemoteDevice(mac)), callback, reConnectCount)
        callback.onStartConnect()
        if (!isBlueEnable) {
            callback.onConnectFail(link.device, BleException("Bluetooth is not enabled"))
            return null
        }
        links[link.device.mac] = link
        return attempt(link)
    }

    /** One connect attempt: connected, then services discovered, within the connect time-out. */
    private fun attempt(link: Link): BluetoothGatt? {
        val attempt = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                if (link.attempt !== this) return
                if (newState == BluetoothProfile.STATE_CONNECTED && !link.connected) {
                    if (!gatt.discoverServices()) failed(link, gatt, "discover services failed")
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (link.connected) disconnected(link, gatt, status) else failed(link, gatt, "connect failed, status $status")
                }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                if (link.attempt !== this || link.connected) return
                if (status != BluetoothGatt.GATT_SUCCESS) return failed(link, gatt, "discover services failed, status $status")
                handler.removeCallbacks(link.timeout)
                link.gatt = gatt
                link.connected = true
                link.callback.onConnectSuccess(link.device, gatt, status)
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                val (uuid, callback) = link.pendingNotify ?: return
                link.pendingNotify = null
                handler.removeCallbacks(link.timeout)
                if (status != BluetoothGatt.GATT_SUCCESS) return callback.onNotifyFailure(BleException("descriptor write failed, status $status"))
                link.notifying[uuid] = callback
                callback.onNotifySuccess()
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val write = link.writing ?: return
                handler.removeCallbacks(write.timeout)
                if (status != BluetoothGatt.GATT_SUCCESS) return writeFailed(link, write, "write failed, status $status")
                val done = ++write.sent == write.packets.size
                if (done) link.writing = null
                write.callback.onWriteSuccess(write.sent, write.packets.size, write.packets[write.sent - 1])
                if (!done) writeNext(link, write)
            }

            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
                link.notifying[characteristic.uuid]?.onCharacteristicChanged(value)
            }
        }
        link.attempt = attempt
        link.timeout = Runnable { failed(link, link.gatt, "connect timed out") }
        handler.postDelayed(link.timeout, connectOverTime)
        if (log) Log.d("BleManager", "connect ${link.device.mac}, tries left ${link.triesLeft}")
        return link.device.device.connectGatt(context, false, attempt, BluetoothDevice.TRANSPORT_LE).also { link.gatt = it }
    }

    /** A failed attempt: retried after the gap while tries are left, else onConnectFail. */
    private fun failed(link: Link, gatt: BluetoothGatt?, why: String) {
        handler.removeCallbacks(link.timeout)
        link.attempt = null
        gatt?.disconnect()
        gatt?.close()
        if (link.triesLeft-- > 0) {
            handler.postDelayed({ if (links[link.device.mac] === link) attempt(link) }, reConnectGap)
        } else {
            links.remove(link.device.mac, link)
            link.callback.onConnectFail(link.device, BleException(why))
        }
    }

    private fun disconnected(link: Link, gatt: BluetoothGatt, status: Int) {
        link.attempt = null
        link.connected = false
        links.remove(link.device.mac, link)
        gatt.close()
        link.callback.onDisConnected(link.active, link.device, gatt, status)
    }

    fun isConnected(mac: String?): Boolean = mac != null && links[mac.uppercase()]?.connected == true

    /**
     * Throws when the device has no link or its link has no GATT, where FastBle's getBluetoothGatt
     * returns null.
     */
    fun getBluetoothGatt(bleDevice: BleDevice?): BluetoothGatt = links.getValue(bleDevice!!.mac).gatt!!

    private fun connectedLink(bleDevice: BleDevice?) = bleDevice?.let { links[it.mac] }?.takeIf { it.connected }

    private fun characteristic(gatt: BluetoothGatt?, serviceUuid: String?, uuid: String?) =
        if (serviceUuid == null || uuid == null) null else gatt?.getService(UUID.fromString(serviceUuid))?.getCharacteristic(UUID.fromString(uuid))

    /** Enables the characteristic's notifications, including its client configuration descriptor. */
    fun notify(bleDevice: BleDevice?, serviceUuid: String?, notifyUuid: String?, callback: BleNotifyCallback) {
        val link = connectedLink(bleDevice)
        val gatt = link?.gatt
        val ch = characteristic(gatt, serviceUuid, notifyUuid)
        val descriptor = ch?.getDescriptor(CLIENT_CONFIG)
        if (link == null || gatt == null || ch == null || descriptor == null || !gatt.setCharacteristicNotification(ch, true)) {
            return callback.onNotifyFailure(BleException("this characteristic does not support notify"))
        }
        link.pendingNotify = ch.uuid to callback
        link.timeout = Runnable {
            if (link.pendingNotify?.second === callback) {
                link.pendingNotify = null
                callback.onNotifyFailure(BleException("notify timed out"))
            }
        }
        handler.postDelayed(link.timeout, operateTimeout)
        val status = gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        if (status != BluetoothStatusCodes.SUCCESS && link.pendingNotify?.second === callback) {
            link.pendingNotify = null
            handler.removeCallbacks(link.timeout)
            callback.onNotifyFailure(BleException("descriptor write failed, status $status"))
        }
    }

    /** Writes data, in packets of 20 bytes when split, one after another. */
    fun write(bleDevice: BleDevice?, serviceUuid: String?, writeUuid: String?, data: ByteArray, split: Boolean, callback: BleWriteCallback) {
        val link = connectedLink(bleDevice)
        val gatt = link?.gatt
        val ch = characteristic(gatt, serviceUuid, writeUuid)
        if (link == null || gatt == null || ch == null ||
            ch.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
            return callback.onWriteFailure(BleException("this characteristic does not support write"))
        }
        val packets = if (split && data.size > PACKET) data.toList().chunked(PACKET).map { it.toByteArray() } else listOf(data)
        val write = Write(gatt, ch, packets, callback)
        link.writing = write
        writeNext(link, write)
    }

    private fun writeNext(link: Link, write: Write) {
        write.timeout = Runnable { if (link.writing === write) writeFailed(link, write, "write timed out") }
        handler.postDelayed(write.timeout, operateTimeout)
        val status = write.gatt.writeCharacteristic(write.ch, write.packets[write.sent], BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
        if (status != BluetoothStatusCodes.SUCCESS && link.writing === write) writeFailed(link, write, "write failed, status $status")
    }

    private fun writeFailed(link: Link, write: Write, why: String) {
        handler.removeCallbacks(write.timeout)
        link.writing = null
        write.callback.onWriteFailure(BleException(why))
    }

    /** The app's own disconnect: onDisConnected follows with isActiveDisConnected true. */
    fun disconnect(bleDevice: BleDevice?) {
        val link = bleDevice?.let { links[it.mac] } ?: return
        link.active = true
        if (link.connected) return link.gatt!!.disconnect()
        handler.removeCallbacks(link.timeout)
        link.attempt = null
        links.remove(link.device.mac, link)
        link.gatt?.close()
    }

    fun disconnectAllDevice() {
        links.values.forEach { disconnect(it.device) }
    }

    fun destroy() {
        disconnectAllDevice()
        cancelScan()
    }
}
