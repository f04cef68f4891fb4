// Stand-in for FastBle (com.clj.fastble), written from its callers in this repo (JXEyeControlBleManager, DeviceConfig).
package com.clj.fastble.data

import android.bluetooth.BluetoothDevice

/** A found device; JSON (the app logs scan results with Gson) shows its name and MAC only. */
class BleDevice(@Transient val device: BluetoothDevice) {
    val name: String? = device.name
    val mac: String = device.address
}
