package com.clj.fastble

import android.app.Application
import android.bluetooth.BluetoothGatt
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.scan.BleScanRuleConfig

// SKELETON: to be implemented over Android's Bluetooth LE API
class BleManager private constructor() {
    companion object {
        private val instance = BleManager()

        @JvmStatic
        fun getInstance() = instance
    }

    fun init(application: Application) { TODO() }
    fun enableLog(enable: Boolean): BleManager = TODO()
    fun setReConnectCount(count: Int, intervalMillis: Long): BleManager = TODO()
    fun setConnectOverTime(timeMillis: Long): BleManager = TODO()
    fun setOperateTimeout(timeMillis: Int): BleManager = TODO()
    val isBlueEnable: Boolean get() = TODO()
    fun initScanRule(config: BleScanRuleConfig) { TODO() }
    fun scan(callback: BleScanCallback) { TODO() }
    fun cancelScan() { TODO() }
    val scanSate: BleScanState get() = TODO()
    fun connect(mac: String?, callback: BleGattCallback): BluetoothGatt? = TODO()
    fun isConnected(mac: String?): Boolean = TODO()
    fun getBluetoothGatt(bleDevice: BleDevice?): BluetoothGatt = TODO()
    fun notify(bleDevice: BleDevice?, serviceUuid: String?, notifyUuid: String?, callback: BleNotifyCallback) { TODO() }
    fun write(bleDevice: BleDevice?, serviceUuid: String?, writeUuid: String?, data: ByteArray, split: Boolean, callback: BleWriteCallback) { TODO() }
    fun disconnect(bleDevice: BleDevice?) { TODO() }
    fun disconnectAllDevice() { TODO() }
    fun destroy() { TODO() }
}
