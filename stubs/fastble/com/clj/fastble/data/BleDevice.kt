package com.clj.fastble.data

import android.bluetooth.BluetoothDevice

class BleDevice(val device: BluetoothDevice) {
    val name: String? get() = device.name
    val mac: String get() = device.address
}
